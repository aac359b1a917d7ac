/*
 * Sends the GTYP query to a node through the inherited string-response helper and returns the
 * reply text unchanged as the controller type.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getcontrollertype;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandStringResponse;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class GetControllerTypeImpl extends FaulhaberCommandStringResponse implements GetControllerTypeGUIProvider
   {
   
   public GetControllerTypeImpl( UniRS232 serPort ) throws IOException
      {
      super( serPort );
      commandBase = new String("GTYP");
      }

   public String getControllerType( Node node ) throws IOException
      {
      // No length check or parsing is done here, so an empty reply is returned as it is. This
      // command passes 6, against 20 for the serial-number query.
      return sendCommandStringResponse( node, 6 );
      }

   private static String __extern__ = "__extern__\n"
   +"<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\n"
   +"getControllerType,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)Ljava/lang/String;\n"
   ;
   }
