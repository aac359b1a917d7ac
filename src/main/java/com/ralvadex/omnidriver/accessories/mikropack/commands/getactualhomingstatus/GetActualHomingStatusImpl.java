package com.ralvadex.omnidriver.accessories.mikropack.commands.getactualhomingstatus;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandStringResponse;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class GetActualHomingStatusImpl extends FaulhaberCommandStringResponse implements GetActualHomingStatusGUIProvider
   {
   
   public GetActualHomingStatusImpl( UniRS232 serPort ) throws IOException
      {
      super( serPort );
      // This is the mnemonic sent for this query. It is assigned after super() returns, so the
      // superclass constructor does not see this value.
      commandBase = new String("GAHS");
      }

   /**
    * An empty reply gives all flags false. Any other reply needs at least five characters, read in
    * the order HA, HL, HN, HB, HD; getActualHomingStatus throws IOException for a shorter one.
    * Only '1' sets a flag.
    */
   private ActualHomingStatus decodeStatus(String str)
      {
      if( str.length() == 0 )
         return new ActualHomingStatus();
      ActualHomingStatus stat = new ActualHomingStatus();
      stat.HA = str.charAt(0) == '1';
      stat.HL = str.charAt(1) == '1';
      stat.HN = str.charAt(2) == '1';
      stat.HB = str.charAt(3) == '1';
      stat.HD = str.charAt(4) == '1';
      return stat;
      }

   public ActualHomingStatus getActualHomingStatus( Node node ) throws IOException
      {
      String str = sendCommandStringResponse( node, 7 );
      if ( str.length() > 0 && str.length() < 5 )
         {
         throw new IOException( "Homing status reply too short: \"" + str + "\"" );
         }
      return decodeStatus( str );
      }

   /**
    * Lists the constructor and query method with their JVM type descriptors, one per line after
    * the header line.
    */
   private static String __extern__ = "__extern__\n"
   +"<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\n"
   +"getActualHomingStatus,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)Lcom/ralvadex/omnidriver/accessories/mikropack/commands/getactualhomingstatus/GetActualHomingStatus$ActualHomingStatus;\n"
   ;
   }
