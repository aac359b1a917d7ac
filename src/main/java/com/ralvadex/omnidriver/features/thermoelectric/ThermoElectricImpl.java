package com.ralvadex.omnidriver.features.thermoelectric;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;

import java.io.IOException;

/**
 * Base class for USB thermo-electric cooler features. Holds the bulk
 * endpoints used to communicate with the device.
 */
public abstract class ThermoElectricImpl
    extends USBFeature implements ThermoElectricGUIProvider
{
    /**
     * Subclasses must assign both endpoints in their constructor before any transfer. They stay
     * null here.
     */
    protected USBEndpointDescriptor dataOutEndPoint = null;
    protected USBEndpointDescriptor lowSpeedInEndPoint = null;
    /**
     * Return the saturation level used for warning in the Spectra display<br/>
     * Returns -1 if not supported;
     * @return the saturation intensity, or -1
     */
    public int getSaturationIntensity() {
    	// -1 is the interface's "not supported" value. Only subclasses that store a saturation
    	// level override this.
    	return -1;
    }
    /**
     * Set the saturation level used for warning in the Spectra display<br/>
     * @param saturationIntensity new saturation threshold
     * @param key special key that protects the configuration of the User and prevents unauthorized access to the protected information
     * @return true, if set correctly, otherwise false
     */
    public boolean setSaturationIntensity(final int saturationIntensity, final String key) {
    	// By default every key and value is rejected, so nothing is stored.
    	return false;
    }    
    /**
     * Constuctor that calls its super, Feature, constructor.
     * 
     * @param usbInt the communication interface
     */
    public ThermoElectricImpl(USBInterface usbInt)
    {
        // Endpoints are still null at this point. Subclasses assign them after this call returns.
        super(usbInt);
    }

    /**
     * @see com.ralvadex.omnidriver.features.thermoelectric.ThermoElectric#setTECEnable(boolean)
     */
    public abstract void setTECEnable(boolean on)
        throws IOException;

    /**
     * @see com.ralvadex.omnidriver.features.thermoelectric.ThermoElectric#getTECEnable()
     */
    public abstract Boolean getTECEnable();

    /**
     * @see com.ralvadex.omnidriver.features.thermoelectric.ThermoElectric#setFanEnable(boolean)
     */
    public abstract void setFanEnable(boolean on)
        throws IOException;

    /**
     * @see com.ralvadex.omnidriver.features.thermoelectric.ThermoElectric#getFanEnable()
     */
    public abstract Boolean getFanEnable();

    /**
     * @see com.ralvadex.omnidriver.features.detectortemperature.DetectorTemperature#getDetectorTemperatureCelsius()
     */
    public abstract double getDetectorTemperatureCelsius()
        throws IOException;

    /**
     * @see com.ralvadex.omnidriver.features.thermoelectric.ThermoElectric#getDetectorTemperatureSetPointCelsius()
     */
    public abstract double getDetectorTemperatureSetPointCelsius()
        throws IOException;

    /**
     * @see com.ralvadex.omnidriver.features.thermoelectric.ThermoElectric#setDetectorSetPointCelsius(double)
     */
    public abstract void setDetectorSetPointCelsius(double tempCelsius)
        throws IOException;

    /**
     * @see com.ralvadex.omnidriver.features.thermoelectric.ThermoElectric#getDetectorSetPointCelsius()
     */
    public abstract Double getDetectorSetPointCelsius();

    /**
     * @see com.ralvadex.omnidriver.features.thermoelectric.ThermoElectric#getSetPointMinimumCelsius()
     */
    public abstract double getSetPointMinimumCelsius();

    /**
     * @see com.ralvadex.omnidriver.features.thermoelectric.ThermoElectric#getSetPointMaximumCelsius()
     */
    public abstract double getSetPointMaximumCelsius();

    /**
     * @see com.ralvadex.omnidriver.features.thermoelectric.ThermoElectric#getSetPointIncrementCelsius()
     */
    public abstract double getSetPointIncrementCelsius();

    /**
     * @see com.ralvadex.omnidriver.features.thermoelectric.ThermoElectric#isSaveTECStateEnabled()
     */
    public abstract boolean isSaveTECStateEnabled();

    /**
     * @see com.ralvadex.omnidriver.features.thermoelectric.ThermoElectric#saveTECState()
     */
    public abstract void saveTECState()
        throws IOException;

    /**
     * Each line pairs a member name with its JVM descriptor. For example, (ILjava/lang/String;)Z
     * takes an int and a String and returns boolean.
     */
    private static String __extern__ = "__extern__\n"+
    	"<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n"+
    	"getSaturationIntensity,()I\n"+
    	"setSaturationIntensity,(ILjava/lang/String;)Z\n"+
    	"setTECEnable,(Z)V\n"+
    	"getTECEnable,()Ljava/lang/Boolean;\n"+
    	"setFanEnable,(Z)V\n"+
    	"getFanEnable,()Ljava/lang/Boolean;\n"+
    	"getDetectorTemperatureCelsius,()D\n"+	
    	"getDetectorTemperatureSetPointCelsius,()D\n"+	
    	"setDetectorSetPointCelsius,(D)V\n"+
    	"getDetectorSetPointCelsius,()Ljava/lang/Double;\n"+
    	"getSetPointMinimumCelsius,()D\n"+
    	"getSetPointMaximumCelsius,()D\n"+	
    	"getSetPointIncrementCelsius,()D\n"+
    	"isSaveTECStateEnabled,()Z\n"+
    	"saveTECState,()V\n"
    	;
    	
}
