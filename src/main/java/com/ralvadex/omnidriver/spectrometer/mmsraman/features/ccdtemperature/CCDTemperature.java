package com.ralvadex.omnidriver.spectrometer.mmsraman.features.ccdtemperature;

/**
 * Access to CCD temperature regulation, the setpoint, setpoint limits and thermistor status.
 */
public interface CCDTemperature {

    /**
     * Refreshes the stored values from the device; the getters return only what the last
     * successful call stored.
     */
    public void getCCDTemperatureInfo() throws java.io.IOException;

    /**
     * @param regulation
     * @param setpoint
     */
    public void setCCDTemperatureInfo(boolean regulation, float setpoint) throws java.io.IOException;

    public boolean isTemperatureRegulation();

    /**
     * @param temperatureRegulation The temperatureRegulation to set.
     */
    public void setTemperatureRegulation(boolean temperatureRegulation);

    /**
     * @return Returns the cCDSetpoint.
     */
    public float getCCDSetpoint();

    /**
     * @param setpoint The cCDSetpoint to set.
     */
    public void setCCDSetpoint(float setpoint);
    
    /**
     * @return Returns the minimum CCD temperature setpoint.
     */
    public int getMinimumCCDSetpoint();
    
    /**
     * @param setpoint Sets the minimum temperature setpoint.
     */
    public void setMinimumCCDSetpoint(int setpoint);
    
    /**
     * @return Returns the maximum CCD temperature setpoint.
     */
    public int getMaximumCCDSetpoint();
    
    /**
     * @param setpoint Sets the maximum temperature setpoint.
     */
    public void setMaximumCCDSetpoint(int setpoint);
    

    /**
     * @return Returns the thermistor.
     */
    public float getThermistor();

    /**
     * @return Returns the thermFault.
     */
    public boolean isThermFault();

    /**
     * @return Returns the tempLock.
     */
    public boolean isTempLock();
}
