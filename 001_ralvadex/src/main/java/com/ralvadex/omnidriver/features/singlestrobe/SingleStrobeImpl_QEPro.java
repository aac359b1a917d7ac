package com.ralvadex.omnidriver.features.singlestrobe;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.qepro.QEPro;

import java.io.IOException;

/**
 Single strobe implementation for QEPro spectrometers. There is no
 dedicated feature contollers so the feature become enabled through
 the strobe controller for these spectrometers. This class just
 creates various specialized things needed by the single strobe
 controller for this spectrometer.  
 */
public class SingleStrobeImpl_QEPro extends SingleStrobeImpl_OBP
{
    /** 
     * The high delay in microsecconds. This will get applied to the
     * device when the user calls the {@link #setSingleStrobeHigh(int)}
     * call.  
     */
    private int highDelay_usec = 10;
    
    /** 
     * the low delay in microseconds. This will get applied to the
     * device when the user calls the {@link #setSingleStrobeLow(int)}
     * call.  
     */
    private int lowDelay_usec = 20;
    
    /** see {@link SingleStrobeImpl#getSingleStrobeMinimum()} */
    private static final int DELAY_MINIMUM_USEC = 0; 

    /** see {@link SingleStrobeImpl#getSingleStrobeMaximum()} */
    private static final int DELAY_MAXIMUM_USEC = 60000000; //60 seconds

    /** see {@link SingleStrobeImpl#getSingleStrobeIncrement()} */
    private static final int DELAY_INCREMENT_USEC = 1;
    
    /** there is a 1 : 1 relationship with micros */
    private static final int COUNTS_PER_USEC = 1;
    
    /**
	 * all subclasses of {@link SingleStrobeImpl} must implement this constructor
	 * and call the super(fd, usbInt) method.
	 * @param fd the parent spectrometer
	 * @param usbInt the usb interface of the spectrometer.
	 */
	public SingleStrobeImpl_QEPro(QEPro fd, USBInterface usbInt)
	{
		super(fd, usbInt);
	}

	/** Returns the HIGH part of the strobe period. 
	 * @return the HIGH part of hardware strobe interval in microseconds.
	 */
	public int getSingleStrobeHigh() throws IOException
	{
		return highDelay_usec;
	}
	
	/**
	 * Changes the HIGH part of the single strobe    
	 * @param counts the new HIGH period in microseconds. 
	 * @exception IOException 
	 */
	public void setSingleStrobeHigh(int counts) throws IOException
	{
        // A HIGH value above the current LOW delay is ignored without error. This keeps HIGH at or
        // below LOW, so the width below is never negative.
        if (counts/COUNTS_PER_USEC > lowDelay_usec) {
            return;
        }
        // COUNTS_PER_USEC is 1, so counts equal microseconds. The field is stored before the
        // device calls so the width uses the new HIGH.
        this.highDelay_usec = counts/COUNTS_PER_USEC;
        setSingleStrobeDelay(this.highDelay_usec);
        // The width is LOW minus HIGH. For example, HIGH 10 and LOW 20 give a 10 microsecond
        // width. The delay is sent first, then the width.
        setSingleStrobeWidth(lowDelay_usec - highDelay_usec);
	}
	
	
    /** Returns the LOW part of the strobe period. 
	 * @return the LOW part of the strobe period. 
	 */
	public int getSingleStrobeLow() throws IOException
	{
		return lowDelay_usec;
	}	
	
	/** Sets the LOW part of the strobe period. The provided value is a
	 *  LOW high delay value in microseconds. It is assumed that the delay is from
	 *  a rising edge to a falling edge.  
	 * @param counts new number of counts counts HIGH
	 */
	public void setSingleStrobeLow(int counts) throws IOException
	{	
        // A LOW value below the current HIGH delay is ignored. A value equal to HIGH is accepted
        // and gives a width of 0.
        if (counts/COUNTS_PER_USEC < highDelay_usec) {
            return;
        }
        this.lowDelay_usec = counts/COUNTS_PER_USEC;
        // Only the width changes here. The delay sent to the device stays at HIGH.
        int width_usec = (this.lowDelay_usec - this.highDelay_usec); 
        setSingleStrobeWidth(width_usec);
	}
	
	/** Converts counts to microseconds. */
	public double getSingleStrobeCountsToMicros(int counts)
	{
		// The division is done in int before widening to double, so any fraction would be lost.
		// With COUNTS_PER_USEC at 1 the result is exact.
		return counts / COUNTS_PER_USEC;
	}
	  
	private static String __extern__ = "__extern__\n" +
		"<init>,(Lcom/ralvadex/omnidriver/spectrometer/qepro/QEPro;Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n" +
		"getSingleStrobeHigh,()I\n" +
		"setSingleStrobeHigh,(I)V\n" +
		"getSingleStrobeLow,()I\n" +
		"setSingleStrobeLow,(I)V\n" +
		"getSingleStrobeCountsToMicros,(I)D\n";

}
