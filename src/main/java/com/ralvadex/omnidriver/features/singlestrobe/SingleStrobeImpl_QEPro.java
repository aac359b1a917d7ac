/*
 * Replaces the FPGA register strobe timing with two microsecond values kept in fields: a delay
 * until the strobe goes high and a time when it goes low. The device receives a pulse delay and a
 * pulse width derived from these, sent as spectrometer commands. The getters return the cached
 * fields and never query the device. The setters keep the high delay no later than the low time
 * and silently ignore values that would break that order.
 */
package com.ralvadex.omnidriver.features.singlestrobe;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.qepro.QEPro;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

public class SingleStrobeImpl_QEPro extends SingleStrobeImpl {

	/**
	 * These defaults, a 10 µs delay and a 10 µs width, are only reported and are not sent to the
	 * device until a setter runs.
	 */
	private int highDelay_usec = 10;
	private int lowDelay_usec = 20;

	private static final int DELAY_MINIMUM_USEC = 0;
	private static final int DELAY_MAXIMUM_USEC = 60000000; /* 60 seconds */
	private static final int DELAY_INCREMENT_USEC = 1;
	private static final int COUNTS_PER_USEC = 1;

	
	protected QEPro spectrometer;
   

    public SingleStrobeImpl_QEPro(QEPro qe, USBInterface usbInt) {
        super(usbInt);
        
        spectrometer = qe;
    }


	private void writePulseDelay (int usec)
		throws IOException {
		
		// Packs usec into four bytes in this order: low word low byte, low word high byte, high
		// word low byte, high word high byte.
		byte [] data = new byte[ 4 ];

		data[ 0 ] = ByteRoutines.getLowByte( ByteRoutines.getLowWord( usec ));
		data[ 1 ] = ByteRoutines.getHighByte( ByteRoutines.getLowWord( usec ));
		data[ 2 ] = ByteRoutines.getLowByte( ByteRoutines.getHighWord( usec ));
		data[ 3 ] = ByteRoutines.getHighByte( ByteRoutines.getHighWord( usec ));

		boolean success = spectrometer.sendCommandToDevice( 3145744, data );
		if ( false == success ) {
			throw new IOException("Failed to write single strobe pulse delay.");
		}		
	}

	private void writePulseWidth (int usec)
					throws IOException {
		
		byte [] data = new byte[ 4 ];
		
		data[ 0 ] = ByteRoutines.getLowByte( ByteRoutines.getLowWord( usec ));
		data[ 1 ] = ByteRoutines.getHighByte( ByteRoutines.getLowWord( usec ));
		data[ 2 ] = ByteRoutines.getLowByte( ByteRoutines.getHighWord( usec ));
		data[ 3 ] = ByteRoutines.getHighByte( ByteRoutines.getHighWord( usec ));

		boolean success = spectrometer.sendCommandToDevice( 3145745, data );
			if ( false == success ) {
				throw new IOException("Failed to write single strobe pulse width.");
			}			
	}


	
    public int getSingleStrobeHigh() throws IOException {
        return highDelay_usec;
    }                                               

    public void setSingleStrobeHigh(int counts) throws IOException {
		// With lowDelay_usec at 20, a request of 25 is dropped with no exception, while 15 gives a
		// delay of 15 and a width of 5.
		if ( (counts / SingleStrobeImpl_QEPro.COUNTS_PER_USEC) > lowDelay_usec ) {
			return;
		}
		// The field changes before either send, so if a send throws, the cached value no longer
		// matches the device.
		this.highDelay_usec = (counts / SingleStrobeImpl_QEPro.COUNTS_PER_USEC);
        writePulseDelay( this.highDelay_usec );
		// The width is resent because it is measured from the high delay, which just changed.
		this.writePulseWidth( (lowDelay_usec - highDelay_usec) );
    }                                               

    public int getSingleStrobeLow() throws IOException {
		return this.lowDelay_usec;
    }

	
    public void setSingleStrobeLow(int counts) throws IOException {
        // With highDelay_usec at 10, a request of 5 is dropped; 50 gives a width of 40, and only
        // the width is sent since the delay is unchanged.
        if ( (counts / SingleStrobeImpl_QEPro.COUNTS_PER_USEC) < highDelay_usec ) {
			return;
		}
		this.lowDelay_usec = (counts / SingleStrobeImpl_QEPro.COUNTS_PER_USEC);
		int width_usec = (lowDelay_usec - highDelay_usec);
		writePulseWidth( width_usec );		
    }
	
    public int getSingleStrobeMinimum() {
        return SingleStrobeImpl_QEPro.DELAY_MINIMUM_USEC;
    }
    public int getSingleStrobeMaximum() {
        return SingleStrobeImpl_QEPro.DELAY_MAXIMUM_USEC;
    }
    public int getSingleStrobeIncrement() {
        return SingleStrobeImpl_QEPro.DELAY_INCREMENT_USEC;
    }
    public double getSingleStrobeCountsToMicros(int counts) {
        // COUNTS_PER_USEC is 1, so counts equal microseconds; the integer division happens before
        // the result is widened to double.
        return ( counts / SingleStrobeImpl_QEPro.COUNTS_PER_USEC);
    }
    
 
	
private static String __extern__ = "__extern__\n" +
		"<init>,(Lcom/ralvadex/omnidriver/spectrometer/qepro/QEPro;Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n" +
		"getSingleStrobeHigh,()I\n" +
		"setSingleStrobeHigh,(I)V\n" +
		"getSingleStrobeLow,()I\n" +
		"setSingleStrobeLow,(I)V\n" +
		"getSingleStrobeMinimum,()I\n" +
		"getSingleStrobeMaximum,()I\n" +
		"getSingleStrobeIncrement,()I\n" +
		"getSingleStrobeCountsToMicros,(I)D\n" +
		"";

}
