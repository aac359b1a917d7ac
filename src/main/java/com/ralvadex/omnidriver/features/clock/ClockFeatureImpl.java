package com.ralvadex.omnidriver.features.clock;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Communicate with device's RTC clock as a 64-bit value of microseconds.
 * The system clock is read in milliseconds; we multiply that value by 1000 and
 * use it as if it were in microseconds.
 */
public class ClockFeatureImpl extends USBFeature implements ClockFeature
{
	protected OceanBinaryProtocolProvider device;
	
	/**
	 * Constructor
	 * @param device parent device
	 * @param usbInt parent USB interface
	 */
	public ClockFeatureImpl(OceanBinaryProtocolProvider device, USBInterface usbInt)
	{
		super(usbInt);
		this.device = device;
	}

	public long readClock() throws IOException
	{
        byte [] byteArray = device.queryDevice(0x0400, null);

        // A null or empty reply is an error, not zero.
        if( null != byteArray && 0 != byteArray.length )
        {        
	        // convert little-endian byte array to 64-bit long
	        long value = 0;
	        // Byte i is shifted by 8*i, so the reply is little-endian. For example, {0x10, 0x27}
	        // gives 10000. A reply shorter than eight bytes fills only the low bytes.
	        for( int i = 0; i < byteArray.length; i++ )
	            value += ( byteArray[ i ] & 0xFFL ) << ( 8 * i );
	        return value;
        }
        throw new IOException("Failed to read back real time clock value.");
	}
	
	public void writeClock(long value) throws IOException
	{
	    // The long is written first in little-endian order, matching the order readClock decodes.
	    byte [] longBytes = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(value).array();
	    boolean success = device.sendCommandToDevice(0x0410, longBytes);
	    if(false ==success)
	    {
	        throw new IOException("Failed to set data buffer size.");
	        
	    }
	}
	
	public void setCurrentTime() throws IOException
	{
		long value = System.currentTimeMillis();
		// The clock has millisecond resolution only. For example, 1234 ms becomes 1,234,000, so
		// the last three microsecond digits are always zero.
		value *= 1000;
		writeClock(value);
	}
	
	
    // ------------------------------------------------------------------------------------

    private static String __extern__ = "" +
     "__extern__\n" +
     "<init>," + 	"(Lcom/ralvadex/omnidriver/interfaces/OceanBinaryProtocolProvider;" +
     	"Lcom/ralvadex/omnidriver/interfaces/USBInterface;" + 	")V\n" +
     "readClock," + 	"()J\n" +
     "writeClock," + 	"(J)V\n" +
     "setCurrentTime," + 	"()V\n" +
     "";
}
