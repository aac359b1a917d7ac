package com.ralvadex.omnidriver.features.thermoelectric;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;

import java.io.IOException;

/**
 * Base for device-specific thermoelectric features. Subclass constructors must assign both
 * endpoints before any device transfer.
 */
public abstract class ThermoElectricImpl extends USBFeature implements ThermoElectricGUIProvider
{
	/**
	 * Both stay null until a subclass constructor sets them.
	 */
	protected USBEndpointDescriptor dataOutEndPoint = null;
	protected USBEndpointDescriptor lowSpeedInEndPoint = null;

	public ThermoElectricImpl(USBInterface usbInt) { super(usbInt); }
	
	public abstract void setTECEnable(boolean bOn) throws IOException;
	public abstract Boolean getTECEnable();
	
	public abstract void setFanEnable(boolean bOn) throws IOException;
	public abstract Boolean getFanEnable();
	
	/** Retrieve the current temperature of the Thermoelectric Cooler. */
	public abstract double getDetectorTemperatureCelsius() throws IOException;

	/** Retrieve the preset temperature set-point Thermoelectric Cooler. */
	public abstract double getDetectorTemperatureSetPointCelsius() throws IOException;
	
	/** Set the temperature set-point of the Thermoelectric Cooler to preset value. */
	public abstract void setDetectorSetPointCelsius(double temp) throws IOException;
	public abstract Double getDetectorSetPointCelsius();
	
	/** Get the temperature set-point minimum value. */
	public abstract double getSetPointMinimumCelsius();
	
	/** Get the temperature set-point maximum value. */
	public abstract double getSetPointMaximumCelsius();
	
	/** Get the temperature set-point increment. */
	public abstract double getSetPointIncrementCelsius();
	
	/** Report whether current TEC state is to be saved to CPLD/EEPROM  */
	public abstract boolean isSaveTECStateEnabled();
	
	/** Persist the state of the TECController to CPLD/EEPROM */
	public abstract void saveTECState() throws IOException;

	/**
	 * Lists the constructor and each method with its JVM type descriptor. For example, (Z)V takes
	 * a boolean and returns void, and ()Ljava/lang/Double; returns a Double.
	 */
	private static String __extern__ =
		"__extern__\n" +
		"<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n" +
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
