package com.ralvadex.omnidriver.spectra;

/**
 * The pixel values of one acquisition, with the optical dark pixels the device reported apart
 * and whether any pixel reached saturation.
 */
public class Spectrum
{
    /** The pixel values. */
    protected double[] spectrum;
    /** The optical dark pixel values. */
    protected double[] darkPixels;
    /** True if any pixel reached the saturation level. */
    protected boolean saturated;

    /**
     * Creates an unfilled spectrum; a negative count gives an empty array.
     * @param numberOfPixels the number of pixel values
     * @param numberOfDarkPixels the number of dark pixel values
     */
    public Spectrum(int numberOfPixels, int numberOfDarkPixels)
    {
        this(new double[Math.max(numberOfPixels, 0)], new double[Math.max(numberOfDarkPixels, 0)]);
    }

    /**
     * Creates a spectrum holding the given arrays (not copies); null dark pixels mean none.
     */
    public Spectrum(double[] spectrum, double[] darkPixels)
    {
        this.spectrum = spectrum;
        this.darkPixels = (null == darkPixels) ? new double[0] : darkPixels;
    }

    /** @return the pixel values (the array itself) */
    public double[] getSpectrum()
    {
        return spectrum;
    }

    /**
     * Stores the given dark pixel values.
     * @return the pixel values (the array itself)
     */
    public double[] getSpectrum(double[] darkPixels)
    {
        this.darkPixels = darkPixels;
        return spectrum;
    }

    /** Replaces the pixel values with the given array (not a copy). */
    public void setSpectrum(double[] spectrum)
    {
        this.spectrum = spectrum;
    }

    /** @return the dark pixel values */
    public double[] getDarkPixels()
    {
        return darkPixels;
    }

    /** @return the number of dark pixel values */
    public int getNumberOfDarkPixels()
    {
        return darkPixels.length;
    }

    /** @return true if this spectrum holds exactly the given numbers of pixels and dark pixels */
    public boolean isOfSize(int numberOfPixels, int numberOfDarkPixels)
    {
        return spectrum.length == numberOfPixels && darkPixels.length == numberOfDarkPixels;
    }

    /** @return true if any pixel reached the saturation level */
    public boolean isSaturated()
    {
        return saturated;
    }

    public void setSaturated(boolean saturated)
    {
        this.saturated = saturated;
    }
}
