package com.ralvadex.omnidriver.accessories.mikropack.commands.move;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandOnly;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

/**
 * Sends M with no parameter to start motion toward the target last loaded with LA or LR.
 */
public class MoveImpl
   extends FaulhaberCommandOnly
   implements MoveGUIProvider
{
   /**
	 * Constructor
	 * @param serPort serial port
	 * @exception IOException port is closed
	 */
	public MoveImpl( UniRS232 serPort ) throws IOException
   {
      super( serPort );
      commandBase = new String( "M" );
   }

	/**
	 * move node
	 * @param node target node
	 * @exception IOException
	 */
	public void move( Node node ) throws IOException
	{
      // MoveAndWait sends this same M command and then polls for a reply.
      sendCommandOnly( node );
   }

   private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\nmove,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n";
}
