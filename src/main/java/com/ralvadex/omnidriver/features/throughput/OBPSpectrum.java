package com.ralvadex.omnidriver.features.throughput;

/**
 * The following class is a typesafe structure to hold the returned spectrum 
 * array and capture-time.
 * 
 */
public class OBPSpectrum {
        
    /**
     * The array starts at the requested length with every element zero, and the timestamp stays
     * zero until a setter assigns it.
     */
    public OBPSpectrum(int size){
            spectrum = new double[size];
    }

    /**
     * @return the spectrum
     */
    public double[] getSpectrum() {
        return spectrum;
    }

    /**
     * @param spectrum the spectrum to set
     */
    public void setSpectrum(double[] spectrum) {
        this.spectrum = spectrum;
    }
    
    /**
     * Sets the array reference and the timestamp together, so both describe the same capture. The
     * array is stored as given, not copied.
     */
    public void setSpectrumWithMeta(double[] spectrum, long tstamp){
        this.spectrum = spectrum;
        timestamp = tstamp;
    }

    /**
     * @return the timestamp
     */
    public double getTimestamp() {
        return timestamp;
    }

    /**
     * @param timestamp the timestamp to set
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
    private double[] spectrum;
    private long timestamp;
}
