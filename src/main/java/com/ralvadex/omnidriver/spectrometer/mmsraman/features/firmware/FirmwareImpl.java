package com.ralvadex.omnidriver.spectrometer.mmsraman.features.firmware;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer.MMSRaman;
import com.ralvadex.utilities.ByteRoutines;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Firmware implementation for MMS Raman.
 */
public class FirmwareImpl extends USBFeature implements FirmwareGUIProvider {

  private MMSRaman spectrometer;

  private String firmwareVersion;

  private String dspFirmwareVersion;

  private String fpgaFirmwareVersion;

  private String usbFirmwareVersion;

  protected String featurePath = "mmsraman.firmware.FirmwarePanel";

  /**
   * Create a FirmwareImpl.
   * 
   * @param usbInt
   *          The <code>USBInterface</code> with which the object is to
   *          communicate.
   * @param spec
   *          The spectrometer associated with the
   *          <code>FirmwareImpl</code>
   */
  public FirmwareImpl(USBInterface usbInt, MMSRaman spec) {
    super(usbInt);
    this.spectrometer = spec;
  }

  /**
   * Updates the FX2 firmware with the executable file contents.
   * 
   * @param file
   *          The file which contains the executable.
   */
  public void updateFX2(File file, long filesize) throws IOException {

    uploadFirmware(file, filesize, (byte) 23);

    refreshFirmwareVersions();
  }

  /**
   * Updates the DSP firmware with the executable file contents.
   * 
   * @param file
   *          The file which contains the executable.
   */
  public void updateDSP(File file, long filesize) throws IOException {

    uploadFirmware(file, filesize, (byte) 24);

    logger.info("Firmware successfully updated.");

    refreshFirmwareVersions();
  }

  /**
   * Updates the FPGA firmware with the executable file contents.
   * 
   * @param file
   *          The file which contains the executable.
   */
  public void updateFPGA(File file, long filesize) throws IOException {
    uploadFirmware(file, filesize, (byte) 25);

    refreshFirmwareVersions();
  }

  /**
   * Sends the first filesize bytes of file to the device under opCode. An exposure in progress
   * raises IllegalStateException before any buffer is touched. A short file or a read or send
   * error is thrown to the caller as IOException.
   */
  private void uploadFirmware(File file, long filesize, byte opCode) throws IOException {

    if (spectrometer.isExposureInProgress())
      throw new IllegalStateException("Exposure in progress. Please stop acquisition.");

    System.out.println("Updating firmware. Please wait...");
    logger.severe("Updating firmware. Please wait...");

    InputStream is = null;
    try {
      // filesize must stay below Integer.MAX_VALUE so the int cast keeps the value. The assert
      // checks this only when assertions are enabled.
      assert (filesize < Integer.MAX_VALUE);

      int datalen = (int) filesize;

      // The whole file is held in memory before anything is sent.
      byte[] data = new byte[datalen];
      is = new FileInputStream(file);
      int offset = 0;
      int numRead = 0;
      // The locks are taken in the order in, then out, the same order LaserProviderImpl uses, so
      // commands sharing these buffers cannot interleave.
      synchronized (in) {
        synchronized (out) {
          // Data length, little endian
          out[6] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(datalen));
          out[7] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(datalen));
          out[8] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(datalen));
          out[9] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(datalen));
          // Clear the rest of the header
          for (int i = 10; i < 64; i++) {
            // out is shared with other commands, such as the laser ones that write out[6] to
            // out[11], so their leftover bytes would otherwise go out in this header.
            out[i] = 0;
          }
          // read may return fewer bytes than requested, so the loop continues until the buffer is
          // full or read returns -1 at end of file. A filesize of 0 sends the header alone.
          while (offset < data.length && (numRead = is.read(data, offset, data.length - offset)) >= 0) {
            offset += numRead;
          }

          // A file shorter than filesize ends here and nothing is sent.
          if (offset < data.length) {
            throw new IOException("Could not completely read file " + file.getName());
          } else {
            is.close();
            // The length counts the 64-byte header ahead of the data, so a 70,000-byte file is
            // sent as 70,064.
            spectrometer.process(opCode, datalen + 64, data, (byte) 1, (byte) 1);
          }
        }
      }
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Refreshes the internal information about the version numbers of the
   * internal firmware.
   */
  private void refreshFirmwareVersions() throws IOException {
    // The version fields in this class change only through their setters, and getFirmwareVersion
    // reports what they hold.
    spectrometer.getSpectrometerInfo();
  }

  /**
   * Returns the firmware versions in a String representation.
   * 
   * @return the DSP, FPGA and USB firmware versions, one per line.
   */
  public String getFirmwareVersion() throws IOException {
    // A version that was never set appears as "null". Every line but the last ends in " \n".
    firmwareVersion = "DSP: " + dspFirmwareVersion + " \n" + "FPGA: " + fpgaFirmwareVersion + " \n" + "USB: " + usbFirmwareVersion;
    logger.fine("Firmware version: " + firmwareVersion);
    return this.firmwareVersion;
  }

  public void setDSPFirmwareVersion(String dspFWVersion) {
    dspFirmwareVersion = dspFWVersion;
  }

  public String getDSPFirmwareVersion() {
    return dspFirmwareVersion;
  }

  public void setFPGAFirmwareVersion(String fpgaFWVersion) {
    fpgaFirmwareVersion = fpgaFWVersion;
  }

  public String getFPGAFirmwareVersion() {
    return fpgaFirmwareVersion;
  }

  public void setUSBFirmwareVersion(String usbFWVersion) {
    usbFirmwareVersion = usbFWVersion;
  }

  public String getUSBFirmwareVersion() {
    return usbFirmwareVersion;
  }
  
  public MMSRaman getSpectrometer() {
    return spectrometer;
  }

  public String[] getFeatureGUIClassnames() {
    // panelPath comes from USBFeature and is joined to featurePath with a dot.
    return new String[] { panelPath + "." + featurePath };
  }

	private static String __extern__ = "__extern__\n" +
		"<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;Lcom/ralvadex/omnidriver/spectrometer/mmsraman/ramanspectrometer/MMSRaman;)V\n" +
		"updateFX2,(Ljava/io/File;J)V\n" +
		"updateDSP,(Ljava/io/File;J)V\n" +
		"updateFPGA,(Ljava/io/File;J)V\n" +
		"getFirmwareVersion,()Ljava/lang/String;\n" +
		"setDSPFirmwareVersion,(Ljava/lang/String;)V\n" +
		"getDSPFirmwareVersion,()Ljava/lang/String;\n" +
		"setFPGAFirmwareVersion,(Ljava/lang/String;)V\n" +
		"getFPGAFirmwareVersion,()Ljava/lang/String;\n" +
		"setUSBFirmwareVersion,(Ljava/lang/String;)V\n" +
		"getUSBFirmwareVersion,()Ljava/lang/String;\n" +
		"getSpectrometer,()Lcom/ralvadex/omnidriver/spectrometer/mmsraman/ramanspectrometer/MMSRaman;\n" +
		"getFeatureGUIClassnames,()[Ljava/lang/String;\n";
}
