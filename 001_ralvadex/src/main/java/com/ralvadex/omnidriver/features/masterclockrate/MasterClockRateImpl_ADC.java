/*
 * Sets the master clock rate with the same three-byte bulk packet layout and endpoint 0x02 as the
 * other rate feature, but with command byte 0x1C. The whole build-and-send runs under a lock on
 * the inherited out buffer, so two callers cannot mix their bytes.
 */
package com.ralvadex.omnidriver.features.masterclockrate;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

public class MasterClockRateImpl_ADC extends MasterClockRateImpl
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

	public MasterClockRateImpl_ADC( USBInterface usbInt)
	{
		super(usbInt) ;
	}


	public void setMasterClock( int clock) throws java.io.IOException
	{
            synchronized(out)
            {
                // Rates outside 8 to 1000 are logged and rejected before any byte of the buffer is
                // written.
                if ((clock < 8) || (clock > 1000)) {
                        logger.severe("Invalid clock rate. Master Clock rate must be between 8 - 1000KHz.") ;
                        throw new IllegalArgumentException("Invalid clock rate. Master Clock rate must be between 8 - 1000KHz.") ;
                }

                out[0] = (byte) 0x1C ;
                out[1] = (byte) ByteRoutines.getLowByte( ByteRoutines.getLowWord(clock)) ;
                // The rate's low 16 bits are sent low byte first, as the helper names say, so 8
                // goes out as 0x08, 0x00.
                out[2] = (byte) ByteRoutines.getHighByte( ByteRoutines.getLowWord(clock)) ;

                usb.bulkOut(dataOutEndPoint, out, 3 ) ;

                logger.fine("Set master clock to : " + clock);
            }
    }

}
