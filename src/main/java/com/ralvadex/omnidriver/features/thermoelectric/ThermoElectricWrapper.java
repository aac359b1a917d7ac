package com.ralvadex.omnidriver.features.thermoelectric;

import java.io.IOException;

/**
 * <code>ThermoElectricWrapper</code> delegates to a <code>ThermoElectric</code>
 * and converts its nullable results to primitive values.
 *
 */
public class ThermoElectricWrapper
{
    /**
     * Delegate to the actual ThermoElectric.
     */
    ThermoElectric wrappedThermoElectric;

    private static String __extern__ =
            "__extern__\n" +
            "<init>,(Lcom/ralvadex/omnidriver/features/thermoelectric/ThermoElectric;)V\n" +
            "getSaturationIntensity,()I\n" +
            "setSaturationIntensity,(ILjava/lang/String;)Z\n" +
            "setTECEnable,(Z)V\n" +
            "getTECEnable,()Z\n" +
            "setFanEnable,(Z)V\n" +
            "getFanEnable,()Z\n" +
            "getDetectorTemperatureCelsius,()D\n" +
            "getDetectorTemperatureSetPointCelsius,()D\n" +
            "setDetectorSetPointCelsius,(D)V\n" +
            "getDetectorSetPointCelsius,()D\n" +
            "getSetPointMinimumCelsius,()D\n" +
            "getSetPointMaximumCelsius,()D\n" +
            "getSetPointIncrementCelsius,()D\n" +
            "isSaveTECStateEnabled,()Z\n" +
            "saveTECState,()V\n";

    /**
     * Wraps the given ThermoElectric.
     */
    public ThermoElectricWrapper(ThermoElectric thermoElectric)
    {
        // Initialize the wrapped ThermoElectric.
        this.wrappedThermoElectric = thermoElectric;
    }

    /**
     * Get the saturation intensity of the detector.
     * @return the saturation intensity
     */
    public int getSaturationIntensity()
    {
        return wrappedThermoElectric.getSaturationIntensity();
    }

    /**
     * Set the saturation intensity of the detector.
     * @param saturationIntensity the saturation intensity
     *
     * @return <code>true</code> if successful.
     */
    public boolean setSaturationIntensity(int saturationIntensity, String key)
    {
        // The key is passed through unchanged, and the result is whatever the delegate reports.
        return wrappedThermoElectric.setSaturationIntensity(saturationIntensity, key);
    }

    /**
     * Enable the TEC.
     * @throws IOException if an I/O error occurs
     */
    public void setTECEnable(boolean enable) throws IOException
    {
        // The wrapper keeps no state. Exceptions from the delegate propagate unchanged.
        wrappedThermoElectric.setTECEnable(enable);
        return;
    }

    /**
     * Return true if the TEC is enabled.
     */
    public boolean getTECEnable()
    {
        Boolean returnValue = wrappedThermoElectric.getTECEnable();
        if (returnValue == null)
        {
            // A null (unknown) state, for example a failed device query or a TEC never set, is
            // reported as false. It cannot be told apart from disabled.
            return false;
        }
        else
        {
            return returnValue.booleanValue();
        }
    }

    /**
     * Enable the fan.
     * @throws IOException if an I/O error occurs
     */
    public void setFanEnable(boolean enable) throws IOException
    {
        wrappedThermoElectric.setFanEnable(enable);
        return;
    }

    /**
     * Return true if the fan is enabled.
     */
    public boolean getFanEnable()
    {
        Boolean returnValue = wrappedThermoElectric.getFanEnable();
        if (returnValue == null)
        {
            // An unknown fan state maps to false, the same as disabled.
            return false;
        }
        else
        {
            return returnValue.booleanValue();
        }
    }

    /**
     * Get the current temperature of the Detector.
     * @return the temperature in Celsius
     * @throws IOException if an I/O error occurs
     */
    public double getDetectorTemperatureCelsius() throws IOException
    {
        return wrappedThermoElectric.getDetectorTemperatureCelsius();
    }

    /**
     * Get the current set point temperature of the Detector.
     * @return the temperature in Celsius
     * @throws IOException if an I/O error occurs
     */
    public double getDetectorTemperatureSetPointCelsius() throws IOException
    {
        // This can return NaN when no set point is known. Callers must test with Double.isNaN,
        // since NaN never equals itself.
        return wrappedThermoElectric.getDetectorTemperatureSetPointCelsius();
    }

    /**
     * Set the set point temperature of the Detector.
     * @param point the target temperature in Celsius
     * @throws IOException if an I/O error occurs
     */
    public void setDetectorSetPointCelsius(double point) throws IOException
    {
        wrappedThermoElectric.setDetectorSetPointCelsius(point);
        return;
    }

    /**
     * Returns the target temperature as last set by
     * setDetectorSetPointCelsius.
     * Returns -1 if the value is not available.
     *
     * @return the target temperature in Celsius or -1
     */
    public double getDetectorSetPointCelsius()
    {
        Double returnValue = wrappedThermoElectric.getDetectorSetPointCelsius();
        if (returnValue == null)
        {
            // -1 marks an unknown set point, but -1 is also a valid set point within ranges such
            // as -40 to 25. The other set point getter uses NaN for the same case.
            return -1;
        }
        else
        {
            return returnValue.doubleValue();
        }
    }

    /**
     * Get the Detector's minimum set point temperature.
     * @return the temperature in Celsius
     */
    public double getSetPointMinimumCelsius()
    {
        // The limits come straight from the delegate and are not checked against each other.
        return wrappedThermoElectric.getSetPointMinimumCelsius();
    }

    /**
     * Get the detector's maximum set point temperature.
     * @return the temperature in Celsius
     */
    public double getSetPointMaximumCelsius()
    {
        return wrappedThermoElectric.getSetPointMaximumCelsius();
    }

    /**
     * Get the smallest resolvable temperature change.
     * @return the temperature in Celsius
     */
    public double getSetPointIncrementCelsius()
    {
        return wrappedThermoElectric.getSetPointIncrementCelsius();
    }

    /**
     * Is the TEC persistence turned on?
     *
     * @return true if saving the TEC state is enabled.
     */
    public boolean isSaveTECStateEnabled()
    {
        return wrappedThermoElectric.isSaveTECStateEnabled();
    }

    /**
     * Saves the contents of the TEC operational state to device
     * storage.
     *
     * @throws IOException if the operation was unsuccessful.
     */
    public void saveTECState() throws IOException
    {
        wrappedThermoElectric.saveTECState();
        return;
    }

}
