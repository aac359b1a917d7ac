package com.ralvadex.omnidriver.features.continuousstrobe;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * Continuous strobe implementation for ADC1000 devices.
 */

/**This class writes the Delay Between Pulses register for the ADC1000-USB.
 * This register is set in multiples of 1 msec up to 255 msec.
 */

public class ContinuousStrobeImpl_ADC1000 extends ContinuousStrobeImpl 
{
    /**
     * Dividing by 0.001 makes one count 1000 microseconds, so 5 counts is 5000 microseconds.
     */
    private double countsPerMicros = 0.001;
    private Integer currentDelay = null;
	
	/**
	 * These limits are in microseconds, while the device register holds 0 to 255 milliseconds.
	 */
	private int DELAY_MIN = 0;
	private int DELAY_MAX = 255000;
	private int DELAY_STEP = 1000;
	
	/** relative path to the GUI panel, relative to panelPath */
	protected String featurePath = "continuousstrobe.ContinuousStrobePanel";
	
	/**
	 * 0x81 has the USB IN direction bit set; 0x01 is an OUT endpoint.
	 */
	private static final short DATA_OUT = 0x01;
    private static final short LOW_SPEED_DATA_IN = 0x81;
	private static final short MAX_PACKET_SIZE = 0x200;
	
	/**
	 * Constructor
	 * @param usb the parent USB connection
	 */
	public ContinuousStrobeImpl_ADC1000(USBInterface usb) 
	{
		super(usb);
		// This assigns the inherited endpoint fields with this device's endpoints, so bulkOut
		// below goes to DATA_OUT.
		dataOutEndPoint = new USBEndpointDescriptor((byte)7,(byte)5,DATA_OUT,(byte)2,MAX_PACKET_SIZE,(byte)0);
		lowSpeedInEndPoint = new USBEndpointDescriptor((byte)7,(byte)5,LOW_SPEED_DATA_IN,(byte)2,MAX_PACKET_SIZE,(byte)0);
	}
	
	public double continuousStrobeCountsToMicros(int counts)
	{
		return counts / countsPerMicros;
	}
	
	/**
	 * This method sets the delay of the continuous strobe.  The value is given in
	 * microseconds and is converted to milliseconds.
	 * If the result is within 0 - 255, the method sends it to the device.  If not, an
	 * error is thrown.
	 * @param timerCount the delay value in microseconds
	 */
	
	public void setContinuousStrobeDelay(int timerCount) throws IOException
	{
		// out is a shared command buffer, so filling it and sending it happen under one lock.
		synchronized(out)
		{
			// Integer division truncates toward zero, and the range check runs on the millisecond
			// value. For example, 1500 becomes 1 ms, and 255999 becomes 255 and is accepted.
			int timerCountTemp = timerCount / 1000;
			if (timerCountTemp > 0xff || timerCountTemp < 0)
			{
			    throw new IllegalArgumentException("Delay is out of allowed range (0 - 255000)");
			}
	        
			out[0] = (byte) 0xc;
			
			// The low byte, then the high byte of the millisecond count; within the accepted range
			// the high byte is always 0.
			out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(timerCountTemp));
			out[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(timerCountTemp));
		
			usb.bulkOut(dataOutEndPoint, out, 3);
			logger.fine("The continuos strobe delay on the ADC1000-USB has been set to: " + timerCountTemp);
			// This stores the microsecond value as requested, not the truncated value sent, and
			// only after bulkOut returns.
			currentDelay = new Integer(timerCount);
		}
	}
	
	/** delayTime in microsecs. */
	public Integer getContinuousStrobeDelay() 
	{
        // This is null until setContinuousStrobeDelay succeeds once; the device is never read
        // back.
        return currentDelay;
	}
	
	/** Get the minimum allowed value for the continuous strobe delay, in microseconds.
	 *@return the minimum delay that can be set on the timer
	 */
	public  int getContinuousStrobeDelayMinimum()
	{
	    return DELAY_MIN;
	}
	
	/** Get the maximum allowed value for the continuous strobe delay, in microseconds.
	 *@return the maximum delay that can be set on the timer
	 */
	public int getContinuousStrobeDelayMaximum()
	{
	    return DELAY_MAX;
	}
	
	/** This method returns the increment of the timer strobe in microseconds.
	 * @return the increment of the timer
	 */
	public int getContinuousStrobeDelayIncrement(int magnitude)
	{
		// The step is fixed at 1000 microseconds whatever the magnitude.
		return DELAY_STEP;
	}
	
	
	/**
	 * Get all the GUI classes associated with this feature.
	 * @return array of strings of GUI class names
	 */
	public String[] getFeatureGUIClassnames() 
	{
		String[] featureClasses = new String[1];
		// This reads this class's own featurePath field, which hides any field of the same name
		// higher up.
		featureClasses[0] = panelPath + "." + featurePath;
		return featureClasses;
	}

	public void setContinuousModeType(boolean mode) throws IOException {
	}

	public boolean getContinuousModeType() {
		return false;
	}

	
	public void setDelayAfterIntegration(int delay) throws IOException {
	}

	public int getDelayAfterIntegration() {
		return 0;
	}



	public void setContinuousEnable(boolean value) {
		
	}
	
	public boolean getContinuousEnable() {
		return false;
	}

    /**
     * Period control is not available for this device; both period methods throw
     * UnsupportedOperationException.
     */
    public void setContinuousStrobePeriod(int duration) throws IOException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public int getContinuousStrobePeriod()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    // ------------------------------------------------------------------------------------

    private static String __extern__ = ""+
    "__extern__\n"+
    "<init>,"+	"(Lcom/ralvadex/omnidriver/interfaces/USBInterface;"+	")V\n"+
    "continuousStrobeCountsToMicros,"+	"(I)D\n"+
    "setContinuousStrobeDelay,"+	"(I)V\n"+
    "getContinuousStrobeDelay,"+	"()Ljava/lang/Integer;\n"+
    "getContinuousStrobeDelayMinimum,"+	"()I\n"+
    "getContinuousStrobeDelayMaximum,"+	"()I\n"+
    "getContinuousStrobeDelayIncrement,"+	"(I)I\n"+
    "getFeatureGUIClassnames,"+	"()[Ljava/lang/String;\n"+
    "setContinuousModeType,"+	"(Z)V\n"+
    "getContinuousModeType,"+	"()Z\n"+
    "setDelayAfterIntegration,"+	"(I)V\n"+
    "getDelayAfterIntegration,"+	"()I\n"+
    "setContinuousEnable,"+	"(Z)V\n"+
    "getContinuousEnable,"+	"()Z\n"+
    "setContinuousStrobePeriod,"+	"(I)V\n"+
    "getContinuousStrobePeriod,"+	"()I\n"+
    "";
}
