package com.ralvadex.omnidriver.spectra;

import com.ralvadex.omnidriver.spectrometer.Spectrometer;

/**
 * One exposure of an imaging spectrometer: its settings and the image it returned.
 */
public class SpectrometerExposure
{
    protected Spectrometer spectrometer;
    protected int bitsPerPixel;
    protected int exposureTime;
    protected byte exposureType;
    protected byte shutterState;
    protected int[][] imageData;

    /**
     * @param spectrometer the spectrometer that takes this exposure
     */
    public SpectrometerExposure(Spectrometer spectrometer)
    {
        this.spectrometer = spectrometer;
    }

    public int getBitsPerPixel()
    {
        return bitsPerPixel;
    }

    public void setBitsPerPixel(int bitsPerPixel)
    {
        this.bitsPerPixel = bitsPerPixel;
    }

    public int getExposureTime()
    {
        return exposureTime;
    }

    public void setExposureTime(int exposureTime)
    {
        this.exposureTime = exposureTime;
    }

    public byte getExposureType()
    {
        return exposureType;
    }

    public void setExposureType(byte exposureType)
    {
        this.exposureType = exposureType;
    }

    public void setShutterState(byte shutterState)
    {
        this.shutterState = shutterState;
    }

    /** @return the image, one row of pixel values per detector row */
    public int[][] getImageData()
    {
        return imageData;
    }

    public void setImageData(int[][] imageData)
    {
        this.imageData = imageData;
    }
}
