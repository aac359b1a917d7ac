/*
 * Implements Bluetooth by sending numbered commands and queries through an
 * OceanBinaryProtocolProvider; the USBInterface is only passed to the superclass. Each setter
 * builds a small payload, calls sendCommandToDevice, and throws IOException if the result is
 * false. Each getter calls queryDevice and falls back to false, an empty string or zero when the
 * reply is null or empty, or when the query throws. readDeviceAddress differs: it returns null
 * when the query throws and throws when the reply is null.
 */
package com.ralvadex.omnidriver.features.bluetooth;

import com.ralvadex.omnidriver.constants.BluetoothPin;
import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;

import java.io.IOException;

public class BluetoothImpl extends USBFeature implements Bluetooth {
	
	protected OceanBinaryProtocolProvider device;
	
	/*------------------------------------*/
	// Constructors
	
	public BluetoothImpl(OceanBinaryProtocolProvider device, USBInterface usbInt){
		super(usbInt);
		this.device = device;
	}
	
	/*------------------------------------*/
	// Public Methods
	
	/* (non-Javadoc)
	 * @see com.ralvadex.omnidriver.features.bluetooth.Bluetooth#isEnabled()
	 */
	public boolean isEnabled() throws IOException{
		try {
			// Queries with a null payload; any nonzero first byte counts as enabled. An
			// IOException from the query is swallowed, so this method reports false instead of
			// throwing.
			byte[] result = device.queryDevice( 0x0F00, null );
			if(( null == result ) || ( result.length < 1 )){
				return false;
			} else
				return ( result[ 0 ] != 0 );
		} catch( IOException ioe ) {
			return false;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ralvadex.omnidriver.features.bluetooth.Bluetooth#setEnable(boolean)
	 */
	public void setEnable( boolean shouldBeEnabled ) throws IOException {
		// One byte: 1 to enable, 0 to disable.
		byte[] payload = new byte[]{
			( shouldBeEnabled )? ( byte )1 : ( byte )0
		};
		boolean success = device.sendCommandToDevice( 0x0F10, payload );
		if( false == success )
			throw new IOException( "Failed to set bluetooth enable." );
	}
	
	/* (non-Javadoc)
	 * @see com.ralvadex.omnidriver.features.bluetooth.Bluetooth#setPin(com.ralvadex.omnidriver.constants.BluetoothPin)
	 */
	public void setPin( BluetoothPin pin ) throws IOException {
		// The PIN bytes are sent unchanged; a null pin throws NullPointerException here.
		byte[] payload = pin.getPin();
		boolean success = device.sendCommandToDevice( 0x0F11, payload );
		if( false == success )
			throw new IOException( "Failed to set bluetooth pin." );
	}
	
	/* (non-Javadoc)
	 * @see com.ralvadex.omnidriver.features.bluetooth.Bluetooth#persist()
	 */
	public void persist() throws IOException {
		// A new Java byte array is zero-filled, so the command carries a single zero byte.
		byte[] payload = new byte[ 1 ];
		boolean success = device.sendCommandToDevice( 0x0FD0, payload );
		if( false == success )
			throw new IOException( "Failed to set bluetooth persistance." );
	}
	
	/* (non-Javadoc)
	 * @see com.ralvadex.omnidriver.features.bluetooth.Bluetooth#setDiscoveryMode()
	 */
	public void setDiscoveryMode() throws IOException {
		// Same single zero-byte payload as persist.
		byte[] payload = new byte[ 1 ];
		boolean success = device.sendCommandToDevice( 0x0F33, payload );
		if( false == success)
			throw new IOException( "Failed to set discovery mode timeout." );
	}
	
	/* (non-Javadoc)
	 * @see com.ralvadex.omnidriver.features.bluetooth.Bluetooth#getDeviceName()
	 */
	public String getDeviceName() throws IOException {
		try {
			// The whole reply becomes the name, decoded with the platform default charset, with no
			// length or terminator trimmed.
			byte[] result = device.queryDevice( 0X0FE1, null );
			if(( null == result ) || ( result.length < 1))
				return "";
			else
				return new String( result );
		} catch( IOException ioe ) {
			return "";
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ralvadex.omnidriver.features.bluetooth.Bluetooth#getChannelNumber()
	 */
	public int getChannelNumber() throws IOException {
		try {
			// The first byte is returned as a signed Java byte, so replies 0x80 to 0xFF come back
			// as -128 to -1; for example, 0xC8 becomes -56.
			byte[] result = device.queryDevice( 0x0FE2, null );
			if(( null == result ) || ( result.length < 1 ))
				return 0;
			else
				return result[ 0 ];
		} catch ( IOException ioe ) {
			return 0;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ralvadex.omnidriver.features.bluetooth.Bluetooth#readDeviceAddress()
	 */
	public String readDeviceAddress() throws IOException {
		byte[] macAddress = new byte[ 6 ];
		
		byte address[];
		
		try {
			address = device.queryDevice( 0x940, null );
		} catch( IOException ex ) {
			return null;
		}
				
		if( null == address ) {
			throw new IOException( "non exist" );
		}
		
		// Copies at most six bytes. A shorter reply leaves the rest zero, so a four-byte reply
		// ends in :00:00, and a longer reply is cut after six bytes.
		int len = Math.min( macAddress.length, address.length );
		System.arraycopy( address, 0, macAddress, 0, len );
		
		String retval = "";
		
		for( int i = 0; i < macAddress.length; ++i) {
			// The & 0x0F removes the sign extension of negative bytes, and forDigit gives
			// lowercase digits, so {0x01,0x23,0x45,0x67,0x89,0xAB} becomes 01:23:45:67:89:ab.
			retval += Character.forDigit(( macAddress[ i ] >> 4 ) & 0x0F, 16);
			retval += Character.forDigit( macAddress[ i ] & 0x0F, 16);
			// A colon goes between bytes but not after the last one.
			if(( i + 1 ) < macAddress.length)
				retval += ":";
		}
			
		return retval;
	
	}
	
	/**
	 * Lists the constructor and each public method with its JVM descriptor, one per line after the
	 * header line.
	 */
	private static String __extern__ = ""+
		"__extern__\n"+
		"<init>,(Lcom/ralvadex/omnidriver/interfaces/OceanBinaryProtocolProvider;Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n"+
		"isEnabled,()Z\n"+
		"setEnable,(Z)V\n"+
		"setPin,(Lcom/ralvadex/omnidriver/constants/BluetoothPin;)V\n"+
		"persist,()V\n"+
		"setDiscoveryMode,()V\n"+
		"getDeviceName,()Ljava/lang/String;\n"+
		"getChannelNumber,()I\n"+
		"readDeviceAddress,()Ljava/lang/String;\n"
		;;
	
}
