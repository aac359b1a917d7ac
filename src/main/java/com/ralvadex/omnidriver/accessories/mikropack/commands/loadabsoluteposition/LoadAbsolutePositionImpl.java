package com.ralvadex.omnidriver.accessories.mikropack.commands.loadabsoluteposition;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandOnly;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

/*
 * Set position absolute
 */
public class LoadAbsolutePositionImpl
   extends FaulhaberCommandOnly
   implements LoadAbsolutePositionGUIProvider
{
   /**
	 * Constructor
	 */
	public LoadAbsolutePositionImpl( UniRS232 serPort ) throws IOException
	{ 
		super( serPort );
      // LA only loads a target. The motion starts with a separate Move.
      commandBase = new String( "LA" );
   }

	/**
	 * Set target the specified position to move to.
	 * @param node target node 
	 * @param position absolute position
	 * @exception IOException
	 */
	public void loadAbsolutePosition( Node node, int position ) throws IOException
	{
		// The position travels in a field rather than as an argument, so it must be set just
		// before the send. For example, -250 becomes "-250".
		commandParameter = String.valueOf( position );
      sendCommandOnly( node );
   }

   private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\nloadAbsolutePosition,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;I)V\n";
}
