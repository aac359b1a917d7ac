/*
 * Holds one reconstructed spectrum: algorithm and reconstruction type codes, a saturation flag and
 * float intensities. The no-argument constructor leaves them 0, false and null until the setters
 * fill them.
 */
package com.ralvadex.omnidriver.spectra;

/**
 * A spectrum that an imaging spectrometer reconstructed from its exposures.
 */
public class SpectrometerReconstruction
{
    protected byte algorithm;
    protected byte reconstructionType;
    protected boolean saturated;
    protected float[] intensities;

    public SpectrometerReconstruction()
    {
    }

    public void setAlgorithm(byte algorithm)
    {
        this.algorithm = algorithm;
    }

    public byte getReconstructionType()
    {
        return reconstructionType;
    }

    public void setReconstructionType(byte reconstructionType)
    {
        this.reconstructionType = reconstructionType;
    }

    public void setSaturated(boolean saturated)
    {
        this.saturated = saturated;
    }

    public float[] getIntensities()
    {
        return intensities;
    }

    /**
     * Stores the given array itself, not a copy.
     */
    public void setIntensities(float[] intensities)
    {
        this.intensities = intensities;
    }
}
