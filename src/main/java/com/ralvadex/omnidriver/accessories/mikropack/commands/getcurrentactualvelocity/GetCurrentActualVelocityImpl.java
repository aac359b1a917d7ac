/*
 * Sends the GN query to a node and returns the reply as an int. It uses the integer-response
 * superclass rather than the string one the other commands here use.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getcurrentactualvelocity;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandIntegerResponse;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class GetCurrentActualVelocityImpl extends FaulhaberCommandIntegerResponse implements GetCurrentActualVelocityGUIProvider
   {
   
   public GetCurrentActualVelocityImpl( UniRS232 serPort ) throws IOException
      {
      super( serPort );
      commandBase = new String("GN");
      }

   public int getCurrentActualVelocity( Node node ) throws IOException
      {
      // No length argument is passed and the result is returned unchanged. Any parsing of the
      // reply is left to sendCommandIntResponse, and this method adds no range or sign check.
      return sendCommandIntResponse( node );
      }

   private static String __extern__ = "__extern__\n"
   +"<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\n"
   +"getCurrentActualVelocity,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)I\n"
   ;
   }
