/*
 * Declares a spectrometer feature that reads the firmware version, uploads firmware or FPGA files
 * along with their sizes, and adds or removes acquisition listeners.
 */
package com.ralvadex.omnidriver.features.version;

import com.ralvadex.omnidriver.interfaces.AcquisitionListener;

import java.io.File;
import java.io.IOException;

public interface Version 
{
	public boolean isAdvancedVersion();
	public String getFirmwareVersion() throws IOException;
	public void uploadFirmware(File file, long size) throws IOException;
	public void uploadFPGA(File file, long size) throws IOException;
	public void addAcquisitionListener(AcquisitionListener listener);
	public void removeAcquisitionListener(AcquisitionListener listener); 
}
