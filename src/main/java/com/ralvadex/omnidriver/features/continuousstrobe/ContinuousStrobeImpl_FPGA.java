package com.ralvadex.omnidriver.features.continuousstrobe;

import com.ralvadex.omnidriver.interfaces.MasterClockDivisorListener;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.FPGARegisters;

import java.io.IOException;

/**
 * Implementation of the continuous strobe feature for FPGA device
 */
public class ContinuousStrobeImpl_FPGA extends ContinuousStrobeImpl
										implements ContinuousStrobeGUIProvider, MasterClockDivisorListener 
{	
	/**
	 * Both limits are in microseconds.
	 */
	private final int MAX_DELAY = 64000000;
	private final int MIN_DELAY = 1;
	private int delayIncrement = 1;
	
	/**
	 * At 48 counts per microsecond, 96 counts gives 2.0 microseconds.
	 */
	private double countsPerMicros = 48;
	private Integer delay = null;
	private Integer baseClock = null;
	
	/** relative path to the GUI panel, relative to panelPath */
	protected String featurePath = "continuousstrobe.ContinuousStrobePanel";
	
	/**
	 * Create this object, report to operator.
	 * 
	 * @param usb USB interface protocol
	 * @throws IOException if there is an I/O error
	 */
	public ContinuousStrobeImpl_FPGA(USBInterface usb) throws IOException 
	{
		super(usb);
		// This reads the current register values so getContinuousStrobeDelay reports device state
		// before any set. An I/O failure aborts construction.
		init();
	}
	
	private void init() throws IOException
	{
		// Register 8 holds the timer value and register 12 the base clock, matching what
		// setContinuousStrobeDelay writes.
		delay = new Integer(getFPGA(FPGARegisters.FPGA_CSTROBE_INT));
		baseClock = new Integer(getFPGA(FPGARegisters.FPGA_CSTROBE_CLOCK));
	}
	
	/** Get the continuous strobe's delay time increment
	 *@param magnitude is the current delay time that allows this method to determine the increment
	 *@return the delay in mircroseconds of the strobe's increment
	 */
	public int getContinuousStrobeDelayIncrement(int magnitude)
	{
		updateDelayIncrement(magnitude);
		return delayIncrement;
	}
	
	/** Get the maximum allowed value for the continuous strobe delay, in microseconds.
	 *@return the maximum delay that can be set on the timer
	 */
	public int getContinuousStrobeDelayMaximum()
	{
		return MAX_DELAY;
	}
	
	/** Get the minimum allowed value for the continuous strobe delay, in microseconds.
	 *@return the minimum delay that can be set on the timer
	 */
	public int getContinuousStrobeDelayMinimum()
	{
		return MIN_DELAY;
	}
	
	/**
	 * Get the value of the continuous strobe delay, in microseconds.
	 * @return the delay in microseconds
	 */
	public Integer getContinuousStrobeDelay()
	{
		// Delay = timer × (baseClock + 1) / 48. For example, timer 48 with baseClock 999 gives
		// 1000 microseconds, and timer 48000 with baseClock 99 gives 100000.
		if(null != delay && null != baseClock)
			return new Integer( (int) ( (long) delay.intValue() * ( baseClock.intValue()+1) / 48 ) );
		else 
			return null;
	}
	
	// increment is a function of the magnitude of the delay time
	private void updateDelayIncrement(long magnitude)
	{
		// bits is the binary length of magnitude. Below 65536 the step is 1 microsecond, and from
		// 65536 up it is 1000.
		int bits = (int) Math.floor( Math.log(magnitude) / Math.log(2) ) + 1;
		if ( bits < 17 )
			delayIncrement = 1;
		else 
			delayIncrement = 1000;
	}

	/**
	 * Set the continuous strobe delay on the timer.
	 * @param delayMicros the delay input in microseconds
	 */
	public void setContinuousStrobeDelay(int delayMicros) throws IOException
	{
		int timerValue = 48;
		int baseClockValue = 0;
	
		// determine how many bits are required to represent the number.
		int bits = (int) Math.floor( Math.log(delayMicros) / Math.log(2) ) + 1;
		
		// This keeps the spinner step in line with the range the new delay falls in.
		updateDelayIncrement(delayMicros);
		
		// up to 16 bits: count in microseconds
		if ( bits < 17 )
		{
			// Below 65536 the timer stays 48 and the base clock counts microseconds minus one.
			// Zero and negative inputs also land here, because the logarithm is -Infinity or NaN.
			baseClockValue = delayMicros-1;
		}
		// more than MAX_DELAY is out of range
		else if ( delayMicros > MAX_DELAY )
		{
			// Input is rejected when it exceeds MAX_DELAY.
			throw new IllegalArgumentException("Input strobe delay too large (" + delayMicros + " > " + MAX_DELAY + ")");
		}
		// otherwise count in milliseconds
		else
		{
			// In the millisecond range, sub-millisecond parts are truncated. For example, 123456
			// is stored as base clock 122 and reads back as 123000.
			timerValue = 48000;
			baseClockValue = delayMicros/1000-1;
		}
		
		// Both registers are written before the cached values change, so a failed write leaves the
		// cache as it was.
		setFPGA(FPGARegisters.FPGA_CSTROBE_INT, timerValue);
		setFPGA(FPGARegisters.FPGA_CSTROBE_CLOCK, baseClockValue);
		delay = new Integer(timerValue);
		baseClock = new Integer( baseClockValue );
	}

	/** 
	 * Compute the strobe time based on the number of timer counts. 
	 * @param count the timer count input
	 * @return the time in microseconds
	 */
	public double continuousStrobeCountsToMicros(int count)
	{
		return count / countsPerMicros;
	}
	
	/**
	 * Called upon a change in the clock divisor; no action is taken.
	 * 
	 * @param newValueL the value of the new divisor
	 */
	public void masterClockChanged(long newValueL) 
	{
	}

	
	/**
	 * Get all the GUI classes associated with this feature.
	 * @return array of strings of GUI class names
	 */
	public String[] getFeatureGUIClassnames() 
	{
		String[] featureClasses = new String[1];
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
    "getContinuousStrobeDelayIncrement,"+	"(I)I\n"+
    "getContinuousStrobeDelayMaximum,"+	"()I\n"+
    "getContinuousStrobeDelayMinimum,"+	"()I\n"+
    "getContinuousStrobeDelay,"+	"()Ljava/lang/Integer;\n"+
    "setContinuousStrobeDelay,"+	"(I)V\n"+
    "continuousStrobeCountsToMicros,"+	"(I)D\n"+
    "masterClockChanged,"+	"(J)V\n"+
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
