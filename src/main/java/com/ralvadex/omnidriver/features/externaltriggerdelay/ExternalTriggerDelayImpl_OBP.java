package com.ralvadex.omnidriver.features.externaltriggerdelay;

import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
	<code>ExternalTriggerDelayImpl_OBP</code> external trigger delay for
	Ocean Binary Protocol devices.
*/
public class ExternalTriggerDelayImpl_OBP
extends ExternalTriggerDelayImpl
{
	/**
		Ocean Binary Protocol interface for this device 
	*/
	protected OceanBinaryProtocolProvider device ;

	/**
	 * Holds only values the device accepted. It stays null until the first successful send.
	 */
	private Integer triggerDelay = null ;
	
	/**
		<code>ExternalTriggerDelayImpl_OBP</code> constructor.
		
		@param	OceanBinaryProtocolProvider obp
		@param	USBInterface usbInt
	*/
	public ExternalTriggerDelayImpl_OBP( OceanBinaryProtocolProvider obp, USBInterface usbInt ) { 
	
		super( usbInt ) ;
		device = obp ;
	}
		
	/**
		<code>setExternalTriggerDelay</code> Sets the External Hardware Trigger 
		delay to the specified number of response-time ticks for the particular
		sensor in use. 
	
		@param int counts
		@throws IOException
	*/
	public void setExternalTriggerDelay( int counts ) throws IOException {
		
		// The delay is sent as a 32-bit little-endian value. For example, 1000 becomes E8 03 00
		// 00. No range check is done here, so the minimum and maximum reported by subclasses are
		// not enforced by this method.
		final byte[] arg = new byte[4] ;
		arg[0] = ByteRoutines.getLowByte( ByteRoutines.getLowWord( counts )) ;
		arg[1] = ByteRoutines.getHighByte( ByteRoutines.getLowWord( counts )) ;
		arg[2] = ByteRoutines.getLowByte( ByteRoutines.getHighWord( counts )) ;
		arg[3] = ByteRoutines.getHighByte( ByteRoutines.getHighWord( counts )) ;
		
		// A false result throws IOException and leaves the stored delay unchanged.
		boolean success = device.sendCommandToDevice( 0x110510, arg ) ;
		if ( false == success ) { throw new IOException( "Failed to set external trigger delay." ) ; }
		
		// Stored only after the device reports success.
		triggerDelay = new Integer( counts ) ;
		return ;
	}
	
	public Integer getExternalTriggerDelay() { return triggerDelay ; }

	/*******************************************************************************
	*	
	*	ANT EXTERN START
	*
	*******************************************************************************/

	private static String __extern__ =
		"__extern__\n"
		+	"<init>,(Lcom/ralvadex/omnidriver/interfaces/OceanBinaryProtocolProvider;Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n"
		+	"setExternalTriggerDelay,(I)V\n"
		+	"getExternalTriggerDelay,()Ljava/lang/Integer;\n"
		;
}
