package com.ralvadex.omnidriver.accessories.mikropack.commands.loadrelativeposition;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandOnly;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class LoadRelativePositionImpl
   extends FaulhaberCommandOnly
   implements LoadRelativePositionGUIProvider
{
   /**
	 * Constructor
	 * @param serPort serial port
	 * @exception IOException port is closed
	 */
	public LoadRelativePositionImpl( UniRS232 serPort ) throws IOException
	{ 
		super( serPort );
      // Like LA, LR only loads a target. Move starts the motion.
      commandBase = new String( "LR" );
   }

	/**
	 * Set target the specified position to move to.
	 * @param node target node
	 * @param offset relative offset
	 * @exception IOException
	 */
	public void loadRelativePosition( Node node, int offset ) throws IOException
	{
		// The offset is held in a field, so set it right before the send. For example, an offset
		// of -100 is sent as "-100".
		commandParameter = String.valueOf( offset );
      sendCommandOnly( node );
   }

   private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\nloadRelativePosition,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;I)V\n";
}
