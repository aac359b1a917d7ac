/*
 * Holds a spectrometer's identity and limits: serial number, firmware version, class, model,
 * channel count, pixel and dark pixel counts, maximum intensity, and the integration time minimum,
 * maximum, increment and base. The constructor stores every argument as given, with no range
 * checks.
 */
package com.ralvadex.omnidriver.spectra;

/**
 * The fixed description of a spectrometer that every spectrum of its channels refers to.
 */
public class SpectrometerInfo
{
    protected String serialNumber;
    protected String firmwareVersion;
    /**
     * A raw Class, so any class is accepted.
     */
    protected Class spectrometerClass;
    protected Object spectrometerModel;
    protected int numberOfChannels;
    protected int numberOfCCDPixels;
    protected int numberOfDarkCCDPixels;
    protected int maxIntensity;
    protected int integrationTimeMinimum;
    protected int integrationTimeMaximum;
    protected int integrationTimeIncrement;
    protected int integrationTimeBase;

    /**
     * The class has no setters, so values stay as constructed unless subclasses or same-package
     * code write the protected fields.
     */
    public SpectrometerInfo(String serialNumber, String firmwareVersion, Class spectrometerClass,
        Object spectrometerModel, int numberOfChannels, int numberOfCCDPixels,
        int numberOfDarkCCDPixels, int maxIntensity, int integrationTimeMinimum,
        int integrationTimeMaximum, int integrationTimeIncrement, int integrationTimeBase)
    {
        this.serialNumber = serialNumber;
        this.firmwareVersion = firmwareVersion;
        this.spectrometerClass = spectrometerClass;
        this.spectrometerModel = spectrometerModel;
        this.numberOfChannels = numberOfChannels;
        this.numberOfCCDPixels = numberOfCCDPixels;
        this.numberOfDarkCCDPixels = numberOfDarkCCDPixels;
        this.maxIntensity = maxIntensity;
        this.integrationTimeMinimum = integrationTimeMinimum;
        this.integrationTimeMaximum = integrationTimeMaximum;
        this.integrationTimeIncrement = integrationTimeIncrement;
        this.integrationTimeBase = integrationTimeBase;
    }
}
