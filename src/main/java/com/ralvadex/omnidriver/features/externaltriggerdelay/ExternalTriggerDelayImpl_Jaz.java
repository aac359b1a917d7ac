/*
 * Records and sends the Jaz external trigger delay, counted at two counts per microsecond, over
 * either USB or a network socket. The abstract base checks the count against a 16-bit range and
 * stores it. The nested USB and Network classes call that base setter first, then build a
 * four-byte command with getControlString and write it to their transport while holding a lock on
 * an output buffer.
 */
package com.ralvadex.omnidriver.features.externaltriggerdelay;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;
import java.net.Socket;

/**
	<code>ExternalTriggerDelayImpl_Jaz</code> external trigger delay for the Jaz,
	over USB or network.
*/
public abstract class ExternalTriggerDelayImpl_Jaz
implements ExternalTriggerDelayGUIProvider
{
	/**
	 * Stays null until a setExternalTriggerDelay call passes the range check. It is stored before
	 * the send, so it is already updated even if the transfer then throws.
	 */
	private Integer triggerDelay = null ;
	private final int MIN_TRIGGER_DELAY = 0 ;
	private final int MAX_TRIGGER_DELAY = 65535 ; /* WORD-sized */
	private final int TRIGGER_DELAY_INCREMENT = 1 ;	
	
	private double countsPerMicros = 2.0 ;

	protected String featurePath = "externaltriggerdelay.ExternalTriggerDelayPanel" ;
	protected String panelPath = "com.ralvadex.omnidriver.guisupport.features" ;

	/**
	 * Because the constructor is private, only the nested USB and Network classes can subclass and
	 * construct this class.
	 */
	private ExternalTriggerDelayImpl_Jaz() { }
		
	/**
	<code>triggerDelayCountsToMicroseconds</code> Converts trigger delay counts to microseconds.
	
	@param int counts
	*/
	public double triggerDelayCountsToMicroseconds( int counts ) { 
	
		// For example, 1000 counts gives 500.0 microseconds, and the maximum of 65535 gives
		// 32767.5.
		return( (double)counts / countsPerMicros ) ; 
	}
	
	/**
	<code>setExternalTriggerDelay</code> Validates and stores the trigger delay.
	
	@param int counts
	@throws IOException
	*/
	public void setExternalTriggerDelay( int counts ) throws IOException {
		
		// Both bounds are inclusive. An out-of-range count throws IllegalArgumentException before
		// anything is stored or sent.
		if (( counts > MAX_TRIGGER_DELAY ) || ( counts < MIN_TRIGGER_DELAY )) {
		
			throw new IllegalArgumentException( "Hardware trigger delay must be between 0-65535" ) ;
		}
		
		/* All subclasses must call this method for implementation-specific send functionality */
		this.triggerDelay = new Integer( counts ) ;
	}
	
	/**
	<code>getFeatureGUIClassnames</code> Returns the canonical Java package/classname 
	for the GUI class to be displayed for this feature.
	
	@return String	The canonical Java package/classname for the GUI class.
	*/
	public String[] getFeatureGUIClassnames() {

		// Yields
		// com.ralvadex.omnidriver.guisupport.features.externaltriggerdelay.ExternalTriggerDelayPanel.
		return new String[] { (panelPath+"."+featurePath) } ;
	}

	public int getExternalTriggerDelayMinimum() { return MIN_TRIGGER_DELAY ; }
	public int getExternalTriggerDelayMaximum() { return MAX_TRIGGER_DELAY ; }
	public int getExternalTriggerDelayIncrement() { return TRIGGER_DELAY_INCREMENT ; }

	public Integer getExternalTriggerDelay() { return triggerDelay ; }

	/**
	 * The command is the characters 'j' and '4' followed by two bytes taken from the count. The
	 * checked range fits in 16 bits, so the short cast keeps every bit; for example, 65535 becomes
	 * -1 with the same 0xFFFF pattern.
	 */
	protected byte[] getControlString( int counts ) { 
	
		byte[] retval = new byte[4] ;
		retval[0] = (byte)'j';
		retval[1] = (byte)'4';
		retval[2] = ByteRoutines.getLowByte( (short)counts ) ;
		retval[3] = ByteRoutines.getHighByte( (short)counts ) ;
		
		return( retval ) ; 
	}

	/*******************************************************************************
	*	
	*	USB SUPPORT
	*
	*******************************************************************************/
	public static class USB
	extends ExternalTriggerDelayImpl_Jaz
	{
		private USBInterface usb = null ;
		
		private static final short DATA_OUT	= 0x0001 ;
		private static final short LOW_SPEED_DATA_IN = 0x0081 ;
		private static final short	MAX_PACKET_SIZE = 0x200 ;
		
		private USBEndpointDescriptor dataOutEndPoint = new USBEndpointDescriptor( 
			(byte)7, (byte)5, DATA_OUT, (byte)2, MAX_PACKET_SIZE, (byte)0 ) ;

		public USB( USBInterface usbInt ) { 
		
				super() ; 
			usb = usbInt ;
		}

		public void setExternalTriggerDelay( int counts ) throws IOException {
		
			super.setExternalTriggerDelay( counts ) ;
			
			byte[] cmd = getControlString( counts ) ;
				
			byte[] out = usb.getOutputBuffer() ;
			// The lock serializes this write with any other code that synchronizes on the same
			// output buffer; the buffer's contents are not used here.
			synchronized( out ) {
				usb.bulkOut( dataOutEndPoint, cmd, cmd.length ) ;
			}
		}
	}
	
	/*******************************************************************************
	*	
	*	NETWORK SUPPORT
	*
	*******************************************************************************/
	public static class Network
	extends ExternalTriggerDelayImpl_Jaz	
	{
		private Socket socket = null ;
		private byte[] out ;

		public Network( Socket sock, byte[] outBuffer ) { 
		
				super() ; 
			socket = sock ;
			out = outBuffer ;
		}

		public void setExternalTriggerDelay( int counts ) throws IOException {
		
			super.setExternalTriggerDelay( counts ) ;

			byte[] cmd = getControlString( counts ) ;
			// Uses the same locking as the USB path, on the buffer passed to the constructor. The
			// output stream is fetched from the socket on every call.
			synchronized( out ) {
				socket.getOutputStream().write( cmd, 0, cmd.length ) ;
			}
		}
	}
	
	/*******************************************************************************
	*	
	*	ANT EXTERN START
	*
	*******************************************************************************/
	private static String __extern__ =
		"__extern__\n"
		+	"triggerDelayCountsToMicroseconds,(I)D\n"
		+	"setExternalTriggerDelay,(I)V\n"
		+	"getFeatureGUIClassnames,()[Ljava/lang/String;\n"
		+	"getExternalTriggerDelayMinimum,()I\n"
		+	"getExternalTriggerDelayMaximum,()I\n"
		+	"getExternalTriggerDelayIncrement,()I\n"
		+	"getExternalTriggerDelay,()Ljava/lang/Integer;\n"
		+	""
		;
}
