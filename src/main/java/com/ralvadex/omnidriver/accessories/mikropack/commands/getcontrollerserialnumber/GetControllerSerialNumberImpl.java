/*
 * Sends the GSER query to a node through the inherited string-response helper and returns the
 * reply text unchanged as the serial number.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getcontrollerserialnumber;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandStringResponse;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class GetControllerSerialNumberImpl extends FaulhaberCommandStringResponse implements GetControllerSerialNumberGUIProvider
   {
   
   public GetControllerSerialNumberImpl( UniRS232 serPort ) throws IOException
      {
      super( serPort );
      commandBase = new String("GSER");
      }

   public String getControllerSerialNumber( Node node ) throws IOException
      {
      // The reply is neither checked nor parsed, so an empty or short reply reaches the caller as
      // it is. This command passes 20 to the helper, where the status commands pass 7.
      return sendCommandStringResponse( node, 20 );
      }

   private static String __extern__ = "__extern__\n"
   +"<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\n"
   +"getControllerSerialNumber,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)Ljava/lang/String;\n"
   ;
   }
