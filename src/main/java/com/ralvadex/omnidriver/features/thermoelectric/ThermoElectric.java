package com.ralvadex.omnidriver.features.thermoelectric;

import com.ralvadex.omnidriver.features.detectortemperature.DetectorTemperature;

import java.io.IOException;

/**
 * Thermo-electric cooler and fan control on top of detector temperature. The Boolean and Double
 * getters may return null while the state is still unknown, and getSaturationIntensity returns -1
 * where it is not supported.
 */
public interface ThermoElectric
    extends DetectorTemperature {

	
	/**
	 * Set saturation intensity used for saturation level warning
	 * Only applicable for NIRQuest
	 * @param saturationIntensity the new saturation intensity
	 * @param password key that protects the setting
	 * @return true if the value was set; false, otherwise
	 */
	public boolean setSaturationIntensity(int saturationIntensity, final String password);
	
	/**
	 * Get saturation intensity used for saturation level warning
	 * Only applicable for NIRQuest
	 * @return the saturation intensity, or -1 if not supported
	 */
	public int getSaturationIntensity();
	

    /**
     * Receives the on/off state of the thermo electric state.  Note that both
     * the thermo electric cooler and the cooler fan are controlled by thermo
     * electric classes.
     *
     * @param on the state of the thermo-electric control
     *
     * @throws IOException if there is a failure in communication
     */
    void setTECEnable(boolean on)
        throws IOException;

    /**
     * Gives the on/off state of the thermo electric state.  Note that both
     * the thermo electric cooler and the cooler fan are controlled by thermo
     * electric classes.
     *
     * @return true if the thermo-electric control is enabled; false, otherwise
     */
    Boolean getTECEnable();

    /**
     * Receives the on/off state of the cooler fan.  Note that both the thermo
     * electric cooler and the cooler fan are controlled by thermo electric
     * classes.
     *
     * @param on the state of the cooler fan
     *
     * @throws IOException if there is a failure in communication
     */
    void setFanEnable(boolean on)
        throws IOException;

    /**
     * Gives the on/off state of the cooler fan.  Note that both the thermo
     * electric cooler and the cooler fan are controlled by thermo electric
     * classes.
     *
     * @return true if the fan is on; false, otherwise
     */
    Boolean getFanEnable();

    /**
     * The degrees Celsius of the detector temperature provided by the hardware.
     *
     * @return the degrees Celsius of the detector temperature
     *
     * @throws IOException if there is a failure in communication
     */
    double getDetectorTemperatureCelsius()
        throws IOException;

    /**
     * The degrees Celsius of the detector set-point temperature as communicated
     * to the hardware.  Note that <code>getDetectorTemperatureSetPoint</code>
     * may differ from <code>getDetectorTemperature</code>.  Also, this method
     * will simply return {@link #getDetectorSetPointCelsius} if the hardware
     * does not provide a detector set-point temperature.
     *
     * @return the degrees Celsius of the detector set-point temperature
     *
     * @throws IOException if there is a failure in communication
     */
    double getDetectorTemperatureSetPointCelsius()
        throws IOException;

    /**
     * Sets the detector set-point temperature.
     *
     * @param degreesCelsius the desired set-point temperature in degrees
     *                       Celsius
     *
     * @throws IOException if there is a failure in communication
     */
    void setDetectorSetPointCelsius(double degreesCelsius)
        throws IOException;

    /**
     * Returns the detector set-point temperature.  The degrees Celsius returned
     * simply reflects the desired state of the detectory; it does not mean that
     * the detector is at that temperature.  In cases where the hardware provides
     * a detector set-point temperature, this is equivalent to what
     * {@link #getDetectorTemperatureCelsius} will report.  Callers should be careful
     * to query the set-point temperature (this method will return
     * <code>null</code> until the set-point is colleted from the spectrometer).
     *
     * @return the temperature in degrees Celsius
     */
    Double getDetectorSetPointCelsius();

    /**
     * Returns the minimum allowable detector set point.
     *
     * @return degrees Celsius of the minimum settable detector set point
     */
    double getSetPointMinimumCelsius();

    /**
     * Returns the maximum allowable detector set point.
     *
     * @return degrees Celsius of the maximum settable detector set point
     */
    double getSetPointMaximumCelsius();

    /**
     * Gets how much the detector set point will change when incremented or
     * decremented.
     *
     * @return amount of the smalles incremental change in the detector set
     *         point in degrees Celsius
     */
    double getSetPointIncrementCelsius();

    /**
     * Reports if there is support for saving the detector set point for
     * restoration at the next power cycle.
     */
    boolean isSaveTECStateEnabled();

    /**
     * Saves the detector set point for restoration at the next power cycle.
     *
     * @throws IOException if there is a failure in communication
     */
    void saveTECState()
        throws IOException;

}
