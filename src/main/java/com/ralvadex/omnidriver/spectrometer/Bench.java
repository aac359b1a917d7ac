package com.ralvadex.omnidriver.spectrometer;

/**
 * The optical bench of a spectrometer: grating, filter and entrance slit.
 */
public class Bench
{
    protected String grating;
    protected String filterWavelength;
    protected String slitSize;

    public Bench()
    {
    }

    /** @return the grating, or null when the spectrometer does not store it */
    public String getGrating() { return grating; }
    public void setGrating(String grating) { this.grating = grating; }
    /** @return the filter wavelength, or null when the spectrometer does not store it */
    public String getFilterWavelength() { return filterWavelength; }
    public void setFilterWavelength(String filterWavelength) { this.filterWavelength = filterWavelength; }
    /** @return the slit size, or null when the spectrometer does not store it */
    public String getSlitSize() { return slitSize; }
    public void setSlitSize(String slitSize) { this.slitSize = slitSize; }
}
