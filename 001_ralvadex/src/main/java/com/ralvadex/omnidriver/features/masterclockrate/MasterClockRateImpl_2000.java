/*
 * Sets the master clock rate by sending a three-byte bulk packet to out endpoint 0x02: command
 * byte 0x0E, then the rate as two bytes. The packet is built and sent while holding a lock on the
 * inherited out buffer, so concurrent calls cannot interleave their writes to it.
 */
package com.ralvadex.omnidriver.features.masterclockrate;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

public class MasterClockRateImpl_2000 extends MasterClockRateImpl
{

	private static final short DATA_OUT      = 0x0002 ;
	private static final short MAX_PACKET_SIZE = 0x0040 ;

	// $$USBFeature_BEGIN$$
	private static String __extern__ = "__extern__\n"
	+ "<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n"
	+ "setMasterClock,(I)V\n" ;
	// $$USBFeature_END$$

	// Endpoint descriptor: length 7, type 5 (endpoint)
	private USBEndpointDescriptor dataOutEndPoint =
		new USBEndpointDescriptor(
		(byte) 7, (byte) 5,
		DATA_OUT, (byte) 0x02,
		MAX_PACKET_SIZE, (byte) 0) ;

	public MasterClockRateImpl_2000( USBInterface usbInt)
	{
		super(usbInt) ;
	}


	public void setMasterClock( int clock) throws java.io.IOException
	{
                synchronized(out)
                {
                    // A rate below 8 or above 1000 is logged at severe level and rejected with
                    // IllegalArgumentException before the buffer is changed.
                    if ((clock < 8) || (clock > 1000))
                    {
                            logger.severe("Invalid clock rate. Master Clock rate must be between 8 - 1000KHz.") ;
                            throw new IllegalArgumentException("Invalid clock rate. Master Clock rate must be between 8 - 1000KHz.") ;
                    }

                    out[0] = (byte) 0x0E ;
                    // Going by the ByteRoutines helper names, byte 1 takes the low byte and byte 2
                    // the high byte of the rate's low 16 bits, so 1000 (0x03E8) goes out as 0xE8,
                    // 0x03.
                    out[1] = (byte) ByteRoutines.getLowByte( ByteRoutines.getLowWord(clock)) ;
                    out[2] = (byte) ByteRoutines.getHighByte( ByteRoutines.getLowWord(clock)) ;

                    usb.bulkOut(dataOutEndPoint, out, 3 ) ;

                    logger.fine("Set master clock to : " + clock);
                }
    }

}
