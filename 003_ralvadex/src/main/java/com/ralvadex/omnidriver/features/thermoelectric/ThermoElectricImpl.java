package com.ralvadex.omnidriver.features.thermoelectric;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;

import java.io.IOException;

/**
 * Base class for USB thermoelectric features. Subclasses supply the device protocol and must
 * assign both endpoints before any transfer.
 */
public abstract class ThermoElectricImpl extends USBFeature
	implements ThermoElectricGUIProvider
{
	/**
	 * Both endpoints stay null here until a subclass constructor fills them.
	 */
	protected USBEndpointDescriptor dataOutEndPoint = null;
	protected USBEndpointDescriptor lowSpeedInEndPoint = null;
	public ThermoElectricImpl(USBInterface usbInt){
		super(usbInt);
	}

	/**
	 * On some spectrometers, if this value is >0 and != the max of the 
	 * a spectrum, it indicates that saturation is occurring. Otherwise, 
	 * it should return a negative value to indicate that we should check for 
	 * saturation by checking for two values at the max.
	 *
	 * @return the intensity level (A/D counts) above which the
	 * spectrometer goes into saturation.
	 */
	public int getSaturationIntensity()
	{
		// Per the doc above, -1 tells callers to detect saturation from two values at the spectrum
		// maximum.
		return -1;  // we really don't have any particular detector information here
	}
	
	/**
	 * Rejects every change by default and ignores the key; only subclasses that store a saturation
	 * level accept one.
	 */
	public boolean setSaturationIntensity(int saturationIntensity, String key){
		//override in TEC implementation
		return false;
	}
	
	public abstract void setTECEnable(boolean tecOn) throws IOException;
	public abstract Boolean getTECEnable();
	public abstract void setFanEnable(boolean fanOn) throws IOException;
	public abstract Boolean getFanEnable();
	public abstract double getDetectorTemperatureCelsius() throws IOException;
	public abstract double getDetectorTemperatureSetPointCelsius() throws IOException;
	public abstract void setDetectorSetPointCelsius(double temperature) throws IOException;
	public abstract Double getDetectorSetPointCelsius();
	public abstract double getSetPointMinimumCelsius();
	public abstract double getSetPointMaximumCelsius();
	public abstract double getSetPointIncrementCelsius();
	//these are a normally expected part of the functionality
	public abstract boolean isSaveTECStateEnabled();
	public abstract void saveTECState() throws IOException;
	
	/**
	 * Lists each method name with its JVM type descriptor. For example "(ILjava/lang/String;)Z"
	 * takes an int and a String and returns a boolean.
	 */
	private static String __extern__ = "__extern__\n" +
	                                   "<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n" +
	                                   "getSaturationIntensity,()I\n" +
	                                   "setSaturationIntensity,(ILjava/lang/String;)Z\n" +
	                                   "setTECEnable,(Z)V\n" +
	                                   "getTECEnable,()Ljava/lang/Boolean;\n" +
	                                   "setFanEnable,(Z)V\n" +
	                                   "getFanEnable,()Ljava/lang/Boolean;\n" +
	                                   "getDetectorTemperatureCelsius,()D\n" +
	                                   "getDetectorTemperatureSetPointCelsius,()D\n" +
	                                   "setDetectorSetPointCelsius,(D)V\n" +
	                                   "getDetectorSetPointCelsius,()Ljava/lang/Double;\n" +
	                                   "getSetPointMinimumCelsius,()D\n" +
	                                   "getSetPointMaximumCelsius,()D\n" +
	                                   "getSetPointIncrementCelsius,()D\n" +
	                                   "isSaveTECStateEnabled,()Z\n" +
	                                   "saveTECState,()V\n";
	
}
