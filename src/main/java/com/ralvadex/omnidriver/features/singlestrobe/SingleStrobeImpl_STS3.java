package com.ralvadex.omnidriver.features.singlestrobe;

import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;

import java.io.IOException;

/**
 * Single strobe implementation for STS spectrometers.
 * There is no dedicated feature contollers so the feature become enabled through
 * the strobe controller for these spectrometers. This class just creates
 * various specialized things needed by the single strobe controller for these
 * spectrometers.
 */
public class SingleStrobeImpl_STS3 extends SingleStrobeImpl_OBP2
{
	/**
	 * The high delay in microsecconds.  This will get applied
	 * to the device when the user calls the {@link #setSingleStrobeHigh(int)} call.  
	 */
	private int highDelay_usec = 8;
	
	/**
	 * the low delay in microseconds.  This will get applied
	 * to the device when the user calls the {@link #setSingleStrobeLow(int)} call.  
	 */
	private int lowDelay_usec = 20000;
	
	/** see {@link SingleStrobeImpl#getSingleStrobeMinimum()} */
	private static final int DELAY_MINIMUM_USEC = 1; 

	/** see {@link SingleStrobeImpl#getSingleStrobeMaximum()} */
	private static final int DELAY_MAXIMUM_USEC = 60000000; //60 seconds

	/** see {@link SingleStrobeImpl#getSingleStrobeIncrement()} */
	private static final int DELAY_INCREMENT_USEC = 1;
	
	/** there is a 1 : 1 relationship with micros */
	private static final int COUNTS_PER_USEC = 1;

	/** the class name for the STS single strobe gui. */
	protected String featurePath = "singlestrobe.SingleStrobeTimingPanel";
	
	/** the location of the panel in the jar file */
	protected String panelPath = "com.ralvadex.omnidriver.guisupport.features";
	

	/**
	 * the constructor
	 * @param obp the ocean binary protocol provider interface
	 * @param usbInt the usb interface.
	 */ 
	public SingleStrobeImpl_STS3(OceanBinaryProtocolProvider obp, USBInterface usbInt)
	{
		super(obp, usbInt);
	}

	/**
	 * Returns the HIGH part of the strobe period.  
	 * 
	 * @return the HIGH part of hardware strobe interval in microseconds.
	 */
	public int getSingleStrobeHigh() throws IOException
	{
		return highDelay_usec;
	}
	
	/**
	 * Changes the HIGH part of the single strobe  
	 *   
	 * @param counts the new HIGH period in microseconds. 
	 * @exception IOException 
	 */
	public void setSingleStrobeHigh(int counts) throws IOException
	{
		// A HIGH value greater than the current LOW delay is dropped without error. This keeps
		// HIGH at or below LOW, so the width computed below stays zero or more.
		if (counts/COUNTS_PER_USEC > lowDelay_usec) {
			return;
		}
		// COUNTS_PER_USEC is 1, so counts pass through unchanged. The field is updated before the
		// device calls so the width uses the new value.
		this.highDelay_usec = counts/COUNTS_PER_USEC;
		setSingleStrobeDelay(this.highDelay_usec);
		// The width is LOW minus HIGH. With the defaults, HIGH 8 and LOW 20000 give 19992
		// microseconds. The delay is sent first, then the width.
		setSingleStrobeWidth(lowDelay_usec - highDelay_usec);
	}
	
	
	/**
	 * Returns the LOW part of the strobe period.  
	 * 
	 * @return the LOW part of the strobe period.  
	 */
	public int getSingleStrobeLow() throws IOException
	{
		return lowDelay_usec;
	}	
	
	/**
	 * Sets the LOW part of the strobe period. The provided value is a
	 *  LOW high delay value in microseconds. It is assumed that the delay is from
	 *  a rising edge to a falling edge.    
	 *
	 * @param counts new number of counts counts HIGH
	 */
	public void setSingleStrobeLow(int counts) throws IOException
	{	
		// A LOW value under the current HIGH delay is dropped. Equal values are accepted and give
		// a zero width.
		if (counts/COUNTS_PER_USEC < highDelay_usec) {
			return;
		}
		this.lowDelay_usec = counts/COUNTS_PER_USEC;
		// Only the width is resent. The delay on the device is left at HIGH.
		int width_usec = (this.lowDelay_usec - this.highDelay_usec); 
		setSingleStrobeWidth(width_usec);
	}
	
	/**
	 * Returns the minimum possible value for the STS hardware
	 * based strobe.
	 */
	public int getSingleStrobeMinimum()
	{
		// The setters here do not compare against this value. It is only reported to callers.
		return DELAY_MINIMUM_USEC;
	}

	/**
	 * Returns the maximum possible value for the STS hardware
	 * based strobe.
	 */
	public int getSingleStrobeMaximum()
	{
		return DELAY_MAXIMUM_USEC;
	}

	/**
	 * Converts counts to microseconds.
	 */
	public double getSingleStrobeCountsToMicros(int counts)
	{
		// The division happens in int before widening to double. With a factor of 1 the result
		// equals counts.
		return counts / COUNTS_PER_USEC;
	}


	/**
	 * returns the class names for GUI support components associated with this
	 * this class
	 * @return an array of class names. Each class is presumed to be a gui 
	 * based widget like canvas or panel.
	 */
	public String[] getFeatureGUIClassnames()
	{
		// Builds the full class name,
		// "com.ralvadex.omnidriver.guisupport.features.singlestrobe.SingleStrobeTimingPanel".
		return new String[] { panelPath + "." + featurePath };
	}
	
	private static String __extern__ = "__extern__\n" +
		"<init>,(Lcom/ralvadex/omnidriver/interfaces/OceanBinaryProtocolProvider;Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n" +
		"getSingleStrobeHigh,()I\n" +
		"setSingleStrobeHigh,(I)V\n" +
		"getSingleStrobeLow,()I\n" +
		"setSingleStrobeLow,(I)V\n" +
		"getSingleStrobeMinimum,()I\n" +
		"getSingleStrobeMaximum,()I\n" +
		"getSingleStrobeCountsToMicros,(I)D\n" +
		"getFeatureGUIClassnames,()[Ljava/lang/String;\n";
	
}
