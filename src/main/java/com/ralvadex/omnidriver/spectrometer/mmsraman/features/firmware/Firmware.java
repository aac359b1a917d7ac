/*
 * Declares the firmware-upgrade contract for the MMS Raman spectrometer. Three update methods each
 * take an image file and the number of its bytes to send, and setters and getters hold the DSP,
 * FPGA and USB version strings.
 */
package com.ralvadex.omnidriver.spectrometer.mmsraman.features.firmware;

import com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer.MMSRaman;

import java.io.File;
import java.io.IOException;

/**
 * Interface for Firmware upgrade related methods.
 */
public interface Firmware {

    public void updateFX2(File file, long filesize) throws IOException;

    public void updateDSP(File file, long filesize) throws IOException;

    public void updateFPGA(File file, long filesize) throws IOException;

    /**
     * In the shown implementation, this joins the three stored version strings into one labelled
     * line each.
     */
    public String getFirmwareVersion() throws IOException;

    public void setDSPFirmwareVersion(String dspFWVersion);

    public String getDSPFirmwareVersion();

    public void setFPGAFirmwareVersion(String fpgaFWVersion);

    public String getFPGAFirmwareVersion();

    public void setUSBFirmwareVersion(String usbFWVersion);

    public String getUSBFirmwareVersion();

    public MMSRaman getSpectrometer();

}
