package com.ralvadex.omnidriver.spectrometer;

/**
*  Data structure containing the status of a Spectrometer.
*/
public class SpectrometerStatus
{
    /**
     *  True if the lamps are enabled.
     */
    public boolean lampEnabled;

    /**
     *  True if the spectrometer is taking a scan.
     */
    public boolean takingScan;

    /**
     *  True if the spectrometer has data ready to readout.
     */
    public boolean dataReady;

    /**
     *  Indicates if the Spectrometer failed during its execution.
     */
    public boolean failed;

    /**
     *  The number of pixels the spectrometer returns in a spectrum readout.
     */
    public int numPixels;

    /**
     *  The current integration time of the Spectrometer.
     */
    public int integrationTime;
    
    /**
     *  The external trigger mode the spectrometer is currently in.
     */
    public int externalTriggerMode;
    
    /**
     *  The current timer swap surface active
     */
    public int timerSwap;

    /**
     * Returns the current state of the lamp.
     * @return true if the lamp is enabled
     * @see #lampEnabled
     */
    public boolean isLampEnabled()
    {
        // All fields are public, so any holder of this object can change the values these getters
        // return.
        return lampEnabled;
    }

    /**
     *  Returns the current taking scan state of the spectrometer.
     * @return true if the spectrometer is taking scans
     * @see #takingScan
     */
    public boolean isTakingScan()
    {
        return takingScan;
    }

    /**
     *  Returns the current dataReady state of the spectrometer.  True if the spectrometer has
     * data ready to readout.
     * @return true if the spectrometer has data ready to readout.
     * @see #dataReady
     */
    public boolean isDataReady()
    {
        return dataReady;
    }

    /**
     * Getter to the failed member of the SpectrometerStatus structure.
     * @return true if the spectrometer failed
     * @see #failed
     */
    public boolean isFailed()
    {
        return failed;
    }

    /**
     * Getter to the numPixels member of the SpectrometerStatus structure.
     * @return the number of pixels the spectrometer returns in a spectrum readout.
     * @see #numPixels
     */
    public int getNumPixels()
    {
        return numPixels;
    }

    /**
     * Returns the current integration time of the Spectrometer.
     * @return the current integration time of the Spectrometer.
     * @see #integrationTime
     */
    public int getIntegrationTime()
    {
        return integrationTime;
    }


    /**
    *   Returns the status of the Spectrometer in a human readable String.
    * @return the status of the Spectrometer.
    */
    public String toString()
    {
        // failed does not appear in this text. externalTriggerMode and timerSwap appear here even
        // though they have no getters. Each value sits on its own tab-indented line after
        // "Status:".
        String s = "Status: \n" +
        "\tNumber of pixels: " + numPixels + "\n" +
        "\tIntegration time: " + integrationTime + "\n" +
        "\tLamp enabled: " + lampEnabled + "\n" +
        "\tTrigger mode value: " + externalTriggerMode + "\n" +
        "\tSpectral acquisition status: " + takingScan + "\n" +
        "\tTimer Swap: " + timerSwap + "\n" +
        "\tSpectral data ready: " + dataReady;

        return s;
    }


    /**
     * Member names with their JVM descriptors, including the no-argument constructor as
     * <init>,()V.
     */
    private static String __extern__ =
    "__extern__\n"+
    "<init>,()V\n"+
    "isLampEnabled,()Z\n" +
    "isTakingScan,()Z\n" +
    "isDataReady,()Z\n" +
    "isFailed,()Z\n" +
    "getNumPixels,()I\n" +
    "getIntegrationTime,()I\n" +
    "toString,()Ljava/lang/String;\n" +
    "";

}
