package com.ralvadex.omnidriver.accessories.mikropack.commands.gettemperature;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandIntegerResponse;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

/*
 * Get temperature of motor controller
 */
public class GetTemperatureImpl
	extends FaulhaberCommandIntegerResponse
	implements GetTemperatureGUIProvider
{
	/**
	 * Constructor
 	 * @param serPort serial port
	 * @exception IOException port is closed
	 */
	public GetTemperatureImpl( UniRS232 serPort ) throws IOException
	{
		super( serPort );
      // Every request from this object sends TEM. The base is set only after the superclass has
      // bound the serial port.
      commandBase = new String( "TEM" );
   }

	/**
	 * Get the temperature of the specified node.
	 * @param node target node
	 * @return temperature of device
	 * @exception IOException
	 */
	public int getTemperature( Node node ) throws IOException
	{
		// The node picks which controller answers, and its reply is parsed as an int.
		return sendCommandIntResponse( node );
	}

	private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\ngetTemperature,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)I\n";
}
