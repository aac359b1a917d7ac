/*
 * Contract for reading and writing a DAC's offset and reference counts and for fetching their
 * allowed volt and count ranges; every call may throw IOException.
 */
package com.ralvadex.omnidriver.features.dac;

import java.io.IOException;

public interface AnalogDac {
    public void setOffsetCount(int baselineOffset) throws IOException;
    public void setReferenceCount(int referenceCnt) throws IOException;
    public int getReferenceCount() throws IOException;
    public int getOffsetCount() throws IOException;
    public OffsetConstraints getOffsetConstraints() throws IOException;
    public ReferenceConstraints getReferenceConstraints() throws IOException;
}
