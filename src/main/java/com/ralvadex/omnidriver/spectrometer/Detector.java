package com.ralvadex.omnidriver.spectrometer;

/**
 * The detector array of a spectrometer.
 */
public class Detector
{
    protected String serialNumber;
    protected String arrayCoatingMfg;
    protected String arrayWavelength;
    protected boolean lensInstalled;

    /** @return the detector serial number, or null when the spectrometer does not store it */
    public String getSerialNumber() { return serialNumber; }
    public void setSerialNumber(String serialNumber) { this.serialNumber = serialNumber; }
    /** @return the array coating, or null when the spectrometer does not store it */
    public String getArrayCoatingMfg() { return arrayCoatingMfg; }
    public void setArrayCoatingMfg(String arrayCoatingMfg) { this.arrayCoatingMfg = arrayCoatingMfg; }
    /** @return the array wavelength, or null when the spectrometer does not store it */
    public String getArrayWavelength() { return arrayWavelength; }
    public void setArrayWavelength(String arrayWavelength) { this.arrayWavelength = arrayWavelength; }
    /** @return true if the L2 lens is installed */
    public boolean isLensInstalled() { return lensInstalled; }
    public void setLensInstalled(Boolean lensInstalled) { this.lensInstalled = lensInstalled.booleanValue(); }
}
