/*
 * Holds the offset range a device reports, in both volts and raw DAC counts, as built by
 * AnalogDacImpl from a 16-byte reply.
 */
package com.ralvadex.omnidriver.features.dac;

public class OffsetConstraints
{
    /**
     * These fields are set only in the constructor and have no setters; nothing enforces that min
     * does not exceed max.
     */
    protected float minOffsetValueVolts;
    protected float maxOffsetValueVolts;
    protected int minOffsetValueDAC;
    protected int maxOffsetValueDAC;

    /**
     * The argument order matches the reply layout: volts min, volts max, DAC min, DAC max.
     */
    public OffsetConstraints(float minOffsetValueVolts, float maxOffsetValueVolts, int minOffsetValueDAC, int maxOffsetValueDAC)
    {
        this.minOffsetValueVolts = minOffsetValueVolts;
        this.maxOffsetValueVolts = maxOffsetValueVolts;
        this.minOffsetValueDAC = minOffsetValueDAC;
        this.maxOffsetValueDAC = maxOffsetValueDAC;
    }

    public float getMinOffsetValueVolts()
    {
        return minOffsetValueVolts;
    }

    public float getMaxOffsetValueVolts()
    {
        return maxOffsetValueVolts;
    }

    public int getMinOffsetValueDAC()
    {
        return minOffsetValueDAC;
    }

    public int getMaxOffsetValueDAC()
    {
        return maxOffsetValueDAC;
    }

    static private String __extern__ = "__extern__\n" +
            "<init>,(FFII)V\n" +
            "getMinOffsetValueVolts,()F\n" +
            "getMaxOffsetValueVolts,()F\n" +
            "getMinOffsetValueDAC,()I\n" +
            "getMaxOffsetValueDAC,()I\n";
}
