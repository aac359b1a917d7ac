/*
 * Holds the reference range a device reports, in volts and in raw DAC counts. AnalogDacImpl fills
 * it from a 16-byte little-endian reply, and AnalogDacWrapper exposes each value on its own.
 */
package com.ralvadex.omnidriver.features.dac;

public class ReferenceConstraints
{
    /**
     * These fields are assigned only by the constructor and have no setters. Values are stored
     * exactly as received, with no check that min is at most max.
     */
    protected float minReferenceValueVolts;
    protected float maxReferenceValueVolts;
    protected int minReferenceValueDAC;
    protected int maxReferenceValueDAC;

    /**
     * The parameter order mirrors the reply: the volt bounds first, then the DAC count bounds.
     */
    public ReferenceConstraints(float minReferenceValueVolts, float maxReferenceValueVolts, int minReferenceValueDAC, int maxReferenceValueDAC)
    {
        this.minReferenceValueVolts = minReferenceValueVolts;
        this.maxReferenceValueVolts = maxReferenceValueVolts;
        this.minReferenceValueDAC = minReferenceValueDAC;
        this.maxReferenceValueDAC = maxReferenceValueDAC;
    }

    public float getMinReferenceValueVolts() 
    {
        return minReferenceValueVolts;
    }

    public float getMaxReferenceValueVolts()
    {
        return maxReferenceValueVolts;
    }

    public int getMinReferenceValueDAC()
    {
        return minReferenceValueDAC;
    }

    public int getMaxReferenceValueDAC()
    {
        return maxReferenceValueDAC;
    }

    static private String __extern__ = "__extern__\n" +
            "<init>,(FFII)V\n" +
            "getMinReferenceValueVolts,()F\n" +
            "getMaxReferenceValueVolts,()F\n" +
            "getMinReferenceValueDAC,()I\n" +
            "getMaxReferenceValueDAC,()I\n";
}
