/*
 * Reads and writes int FPGA values addressed by a byte pipe number, or reads them all.
 */
package com.ralvadex.omnidriver.interfaces;

import java.io.IOException;

public interface FPGA {
    abstract public int getFPGA(byte pipeNumber) throws IOException;

    abstract public int[] getAllFPGA() throws IOException;

    abstract public void setFPGA(byte pipe, int value) throws IOException;
}
