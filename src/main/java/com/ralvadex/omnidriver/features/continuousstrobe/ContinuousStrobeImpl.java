/*
 * Gives the shared base for continuous strobe features, built on FPGAImpl with a USB connection,
 * and leaves every strobe setting to device subclasses. Delays are given in microseconds. The
 * ADC1000 version sends whole milliseconds, while the FPGA version turns a delay into two register
 * values.
 */
package com.ralvadex.omnidriver.features.continuousstrobe;

import com.ralvadex.omnidriver.features.FPGAImpl;
import com.ralvadex.omnidriver.interfaces.USBInterface;

import java.io.IOException;

/**
 * Abstract class for continuous strobe.
 */
public abstract class ContinuousStrobeImpl extends FPGAImpl implements ContinuousStrobeGUIProvider 
{	
	/**
	 * Constructor
	 * @param usb parent USB interface
	 */
	public ContinuousStrobeImpl(USBInterface usb)
	{
		super(usb);
	}
	
	public abstract void setContinuousStrobeDelay(int delayMicros) throws IOException;
	
	/**
	 * This may return null, as the ADC1000 version does until a delay is first set. In the FPGA
	 * version, setting 100000 stores 48000 and 99, which read back as 48000*100/48 = 100000.
	 */
	public abstract Integer getContinuousStrobeDelay();

	public abstract int getContinuousStrobeDelayMinimum();
	public abstract int getContinuousStrobeDelayMaximum();
	/**
	 * The increment can depend on the magnitude: the FPGA version gives 1 at 65535 and 1000 at
	 * 70000, while ADC1000 always gives 1000.
	 */
	public abstract int getContinuousStrobeDelayIncrement(int magnitude);

	public abstract double continuousStrobeCountsToMicros(int counts);
	
	public abstract void setContinuousModeType(boolean mode) throws IOException;

	public abstract boolean getContinuousModeType() ;

	public abstract void setDelayAfterIntegration(int delay) throws IOException;
	
	public abstract int getDelayAfterIntegration();
	
	public abstract void setContinuousEnable(boolean value) throws IOException;
	
	public abstract boolean getContinuousEnable();
	
	//------------------------------------------------------------------------------------
	
	private static String __extern__ =
			"__extern__\n" +
     "<init>,"+
     	"(Lcom/ralvadex/omnidriver/interfaces/USBInterface;"+ 
     	")V\n"+ 
     "setContinuousStrobeDelay," 			+	"(I)V\n"+ 
     "getContinuousStrobeDelay," 			+	"()Ljava/lang/Integer;\n"+ 
     "getContinuousStrobeDelayMinimum,"		+   "()I\n"+
     "getContinuousStrobeDelayMaximum,"		+   "()I\n"+
     "getContinuousStrobeDelayIncrement,(I)I\n"+
     "continuousStrobeCountsToMicros,"     + "(I)D\n"+
     "setContinuousModeType,(Z)V\n"+
     "getContinuousModeType,"+"()Z\n"+
     "setDelayAfterIntegration,(I)V\n"+
     "getDelayAfterIntegration,()I\n"+
     "setContinuousEnable,(Z)V\n"+
     "getContinuousEnable,()Z\n"+
    		""; 
}
