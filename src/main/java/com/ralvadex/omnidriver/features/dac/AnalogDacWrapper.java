/*
 * Forwards offset and reference count access to any AnalogDac and flattens the two constraint
 * objects into separate min and max getters. Each constraint getter makes its own call to
 * getOffsetConstraints or getReferenceConstraints. With AnalogDacImpl, every value read is
 * therefore a separate device query.
 */
package com.ralvadex.omnidriver.features.dac;

import java.io.IOException;

public class AnalogDacWrapper
{
    /**
     * Set once by the constructor and never null-checked, yet every method dereferences it.
     */
    AnalogDac wrappedAnalogDac;

    public AnalogDacWrapper(AnalogDac analogDAC)
    {
        wrappedAnalogDac = analogDAC;
    }
    public int getOffsetCount() throws IOException
    {
        return wrappedAnalogDac.getOffsetCount();
    }
    public void setOffsetCount(int baselineOffset) throws IOException
    {
        wrappedAnalogDac.setOffsetCount(baselineOffset);
    }
    public int getReferenceCount() throws IOException
    {
        return wrappedAnalogDac.getReferenceCount();
    }
    public void setReferenceCount(int referenceCnt) throws IOException
    {
        wrappedAnalogDac.setReferenceCount(referenceCnt);
    }
    /**
     * If the wrapped getOffsetConstraints returns null, as AnalogDacImpl does on a short reply,
     * this and the other offset-range getters throw NullPointerException.
     */
    public int getMinOffsetValueDAC() throws IOException
    {
        return wrappedAnalogDac.getOffsetConstraints().getMinOffsetValueDAC();
    }
    public float getMinOffsetValueVolts() throws IOException
    {
        return wrappedAnalogDac.getOffsetConstraints().getMinOffsetValueVolts();
    }
    /**
     * Reading min and max separately costs two queries; calling the wrapped getOffsetConstraints
     * once avoids that when both are needed.
     */
    public int getMaxOffsetValueDAC() throws IOException
    {
        return wrappedAnalogDac.getOffsetConstraints().getMaxOffsetValueDAC();
    }
    public float getMaxOffsetValueVolts() throws IOException
    {
        return wrappedAnalogDac.getOffsetConstraints().getMaxOffsetValueVolts();
    }
    /**
     * The reference-range getters follow the same pattern and throw NullPointerException when
     * getReferenceConstraints returns null.
     */
    public float getMinReferenceValueVolts() throws IOException
    {
        return wrappedAnalogDac.getReferenceConstraints().getMinReferenceValueVolts();
    }
    public float getMaxReferenceValueVolts() throws IOException
    {
        return wrappedAnalogDac.getReferenceConstraints().getMaxReferenceValueVolts();
    }
    public int getMinReferenceValueDAC() throws IOException
    {
        return wrappedAnalogDac.getReferenceConstraints().getMinReferenceValueDAC();
    }
    public int getMaxReferenceValueDAC() throws IOException
    {
        return wrappedAnalogDac.getReferenceConstraints().getMaxReferenceValueDAC();
    }

    static private String __extern__ = "__extern__\n" +
            "<init>,(Lcom/ralvadex/omnidriver/features/dac/AnalogDac;)V\n" +
            "getOffsetCount,()I\n" +
            "setOffsetCount,(I)V\n" +
            "getReferenceCount,()I\n" +
            "setReferenceCount,(I)V\n" +
            "getMinOffsetValueDAC,()I\n" +
            "getMinOffsetValueVolts,()F\n" +
            "getMaxOffsetValueDAC,()I\n" +
            "getMaxOffsetValueVolts,()F\n" +
            "getMinReferenceValueVolts,()F\n" +
            "getMaxReferenceValueVolts,()F\n" +
            "getMinReferenceValueDAC,()I\n" +
            "getMaxReferenceValueDAC,()I\n";
}
