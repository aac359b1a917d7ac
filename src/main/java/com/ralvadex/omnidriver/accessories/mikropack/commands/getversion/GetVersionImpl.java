package com.ralvadex.omnidriver.accessories.mikropack.commands.getversion;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandStringResponse;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

/**
 * Fetch version information from connected node.
 */
public class GetVersionImpl
   extends FaulhaberCommandStringResponse
   implements GetVersionGUIProvider
{
   /**
	 * Constructor
	 * @param serPort serial port
    * @exception IOException port is closed
    */
   public GetVersionImpl( UniRS232 serPort ) throws IOException
   {
      super( serPort );
      // VER is the base sent on every getVersion call.
      commandBase = new String( "VER" );
   }

	/**
	 * Get version information.
	 * @param node target node
	 * @return version
	 * @exception IOException
	 */
	public String getVersion( Node node ) throws IOException
   {
      // Unlike the integer commands, this reply comes back as a string. The 20 is handed to the
      // base class together with the node.
      return sendCommandStringResponse( node, 20 );
   }

   private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\ngetVersion,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)Ljava/lang/String;\n";
}
