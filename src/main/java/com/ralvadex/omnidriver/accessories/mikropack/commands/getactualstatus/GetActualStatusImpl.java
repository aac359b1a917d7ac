/*
 * Sends the GAST query to a node through the string-response helper inherited from the superclass,
 * which also takes the serial port, and turns the reply into an ActualStatus. getActualStatus
 * rejects a reply shorter than four characters before calling decodeStatus, so decodeStatus can
 * read characters 0 to 3 without checking the length.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getactualstatus;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandStringResponse;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class GetActualStatusImpl extends FaulhaberCommandStringResponse implements GetActualStatusGUIProvider
   {
   
   public GetActualStatusImpl( UniRS232 serPort ) throws IOException
      {
      super( serPort );
      commandBase = new String("GAST");
      }

   /**
    * A flag is true only for the character '1'. Any other character, such as '0', leaves it false.
    */
   private ActualStatus decodeStatus(String str)
      {
      ActualStatus actualStatus = new ActualStatus();
      actualStatus.limitSwitch2High = str.charAt(0) == '1';
      actualStatus.limitSwitch3High = str.charAt(1) == '1';
      actualStatus.clockwiseRotationWithPositiveValues = str.charAt(2) == '1';
      actualStatus.homingActive = str.charAt(3) == '1';
      return actualStatus;
      }

   public ActualStatus getActualStatus( Node node ) throws IOException
      {
      String str = sendCommandStringResponse( node, 7 );
      // An empty reply also throws here, unlike the homing-status command, which turns an empty
      // reply into all flags false.
      if ( str.length() < 4 )
         {
         throw new IOException( "Status reply too short: \"" + str + "\"" );
         }
      return decodeStatus( str );
      }

   private static String __extern__ = "__extern__\n"
      +"<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\n"
      +"getActualStatus,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)Lcom/ralvadex/omnidriver/accessories/mikropack/commands/getactualstatus/GetActualStatus$ActualStatus;\n";
   }
