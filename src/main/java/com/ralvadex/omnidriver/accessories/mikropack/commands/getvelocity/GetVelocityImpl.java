package com.ralvadex.omnidriver.accessories.mikropack.commands.getvelocity;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandIntegerResponse;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

/**
 * Queries velocity with the GV command and parses the reply as an integer.
 */
public class GetVelocityImpl
   extends FaulhaberCommandIntegerResponse
   implements GetVelocityGUIProvider
{
   /**
	 * Constructor
	 * @param serPort serial port
    * @exception IOException port is closed
    */
   public GetVelocityImpl( UniRS232 serPort ) throws IOException
   {
      super( serPort );
      // GV is the base for every call. It is set after super so that it is in place before
      // anything is sent.
      commandBase = new String( "GV" );
   }

	/**
	 * get velocity of motor position
	 * @param node target node
	 * @return velocity
	 * @exception IOException
	 */
	public int getVelocity( Node node )
   	throws IOException
   {
      // The node picks which controller answers the query.
      return sendCommandIntResponse( node );
   }

   private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\ngetVelocity,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)I\n";
}
