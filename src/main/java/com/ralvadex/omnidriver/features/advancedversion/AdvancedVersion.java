/*
 * Declares three version queries, for FPGA firmware, CPU and CPU sub-version, each returning a
 * string and allowed to fail with IOException.
 */
package com.ralvadex.omnidriver.features.advancedversion;

import java.io.IOException;

public interface AdvancedVersion {

    public abstract String getFPGAFirmwareVersion() throws IOException;

    public abstract String getCpuVersion() throws IOException;

    public abstract String getCpuSubVersion() throws IOException;

}
