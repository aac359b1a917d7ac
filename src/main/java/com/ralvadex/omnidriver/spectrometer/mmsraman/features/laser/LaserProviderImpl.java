/*
 * Keeps an array of Laser objects sized by setNumberOfSupportedLasers and moves per-laser state
 * between them and the spectrometer. getLaserInfo and setLaserInfo fill the out buffer under the
 * in and out locks and call spectrometer.process with a command byte and length. getLaserInfo then
 * decodes the reply, and setLaserInfo waits. Plain fields hold the regulation flags, setpoints and
 * default laser index.
 */
package com.ralvadex.omnidriver.spectrometer.mmsraman.features.laser;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer.Laser;
import com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer.MMSRamanSpectrometer;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;
import java.util.Vector;

/**
 * Laser Configuration implementation for MMS Raman.
 */
public class LaserProviderImpl extends USBFeature implements LaserGUIProvider {

  private MMSRamanSpectrometer spectrometer;

  /**
   * Null until setNumberOfSupportedLasers or setLasers runs, so getLaser, getNumberOfEnabledLasers
   * and both info methods throw NullPointerException before then.
   */
  protected Laser[] lasers;

  /**
   * Can be below lasers.length, because a shrink only nulls the upper slots.
   */
  private int numberOfSupportedLasers;

  private boolean laserTemperatureRegulation;

  protected int minimumLaserSetpoint;

  protected int maximumLaserSetpoint;

  private int laserPower;
  
  private int minimumLaserPowerSetpoint;

  private int maximumLaserPowerSetpoint;

  private boolean laserPowerRegulation;

  private int defaultLaser = 0;

  protected String featurePath = "mmsraman.laser.LaserPanel";

  protected String featurePath1 = "mmsraman.laser.LaserPowerPanel";

  protected String featurePath2 = "mmsraman.laser.LaserTemperaturePanel";

  /**
   * Create an <code>LaserProviderImpl</code>.
   * 
   * @param usbInt
   * @param spec
   */
  public LaserProviderImpl(USBInterface usbInt, MMSRamanSpectrometer spec) throws IOException {
    super(usbInt);
    spectrometer = spec;
  }

  /**
   * Returns null for an emptied slot and throws ArrayIndexOutOfBoundsException at or past
   * lasers.length.
   */
  public Laser getLaser(int laserIndex) {
    return lasers[laserIndex];
  }

  public Laser[] getLasers() {
    return lasers;
  }

  /**
   * @param lasers
   *          The lasers to set.
   */
  public void setLasers(Laser[] lasers) {
    // Keeps the caller's array itself, not a copy, and leaves numberOfSupportedLasers unchanged.
    this.lasers = lasers;
  }

  public int getNumberOfEnabledLasers() {
    // Scans the whole array, not just the supported count: slots {A, null, B, null} give 2.
    int i = 0;
    for (int cntr = 0; cntr < lasers.length; cntr++) {
      if (lasers[cntr] != null) {
        i++;
      }
    }
    return i;
  }

  private void createLasers() {
    lasers = new Laser[numberOfSupportedLasers];
  }

  private void createNewLasers(int numOfLasers) {
    // The new length is the old count plus the increase. Math.min matters after a shrink: 5 shrunk
    // to 3 keeps length 5, and growing to 4 then copies only the first 4 slots.
    Laser[] temp = new Laser[numberOfSupportedLasers + numOfLasers];
    System.arraycopy(lasers, 0, temp, 0, Math.min(lasers.length, temp.length));
    lasers = temp;
  }

  /**
   * @return Returns the number of supported lasers.
   */
  public int getNumberOfSupportedLasers() {
    return numberOfSupportedLasers;
  }

  /**
   * @param numOfLasers
   *          The number of supported lasers to set.
   */
  public void setNumberOfSupportedLasers(int numOfLasers) {
    // The first call allocates numOfLasers slots, and a negative count throws
    // NegativeArraySizeException. Later calls either grow by copying or null slots from the top
    // down, so 5 to 3 clears slots 4 and 3. An equal count changes nothing.
    if (lasers == null) {
      numberOfSupportedLasers = numOfLasers;
      createLasers();
    } else if (numOfLasers > numberOfSupportedLasers)
      createNewLasers(numOfLasers - numberOfSupportedLasers);
    else if (numOfLasers < numberOfSupportedLasers)
      for (int cntr = numberOfSupportedLasers - 1; cntr >= numOfLasers; cntr--)
        lasers[cntr] = null;

    // Assigned last because createNewLasers sizes the array from the previous count.
    numberOfSupportedLasers = numOfLasers;
  }

  public void getLaserInfo(int laserIndex) throws IOException {
    // An empty slot throws NullPointerException, but only after the device has already been sent
    // command 32.
    Laser laser = lasers[laserIndex];
    // Locks in before out, so no other block taking the same locks can use the buffers between the
    // request and the decoding.
    synchronized (in) {
      synchronized (out) {
        // The device gets laserIndex + 1, so slot 0 is sent as 1.
        out[6] = (byte) (laserIndex + 1);
        // This local in shadows the field, so the lines below read the returned reply.
        byte[] in = spectrometer.process((byte) 32, 7);
        laser.setRemoteEnabled(in[7] == 1);
        // Bytes 8 to 11 hold the wavelength's float bits, least significant first: 00 00 80 3F
        // decodes to 1.0f.
        int bits = ByteRoutines.makeDWordLE(in[8], in[9], in[10], in[11]);
        float f = Float.intBitsToFloat(bits);
        
        // Float.equals compares canonical bits, so any NaN matches. The stored wavelength is then
        // kept and a warning is logged.
        if (new Float(f).equals(new Float(Double.NaN))) {
          System.out.println("Need to load Laser value.");
          logger.warning("Need to load Laser value.");
        } else {
          laser.setLaserWavelength(f, 0);
        }
        // Each flag is true only when its byte is exactly 1.
        laser.setSafetyKeyOn(in[12] == 1);
        laser.setLaserPresent(in[13] == 1);
        laser.setLaserFault(in[14] == 1);
        laser.setLaserTemperatureLock(in[15] == 1);
        laser.setLaserPowered(in[16] == 1);
      }
    }
  }

  public void setLaserInfo(int laserIndex) throws IOException {
    Laser laser = lasers[laserIndex];
    synchronized (in) {
      synchronized (out) {
        out[6] = (byte) (laserIndex + 1);
        out[7] = (laser.isRemoteEnabled() ? (byte) (1) : (byte) (0));
        // Encodes in the same byte order getLaserInfo decodes, so 1.0f (0x3F800000) goes out as 00
        // 00 80 3F.
        out[8] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(Float.floatToIntBits(laser.getLaserWavelength())));
        out[9] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(Float.floatToIntBits(laser.getLaserWavelength())));
        out[10] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(Float.floatToIntBits(laser.getLaserWavelength())));
        out[11] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(Float.floatToIntBits(laser.getLaserWavelength())));
        spectrometer.process((byte) 33, 12);
        try {
          // The 50 ms sleep happens while both locks are still held. An interrupt ends it early
          // and sets the thread's interrupt flag again.
          Thread.sleep(50);
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
      }
    }
  }

  /**
   * @return Returns the defaultLaser.
   */
  public int getDefaultLaser() {
    return defaultLaser;
  }

  /**
   * @param defaultLaser
   *          The defaultLaser to set.
   */
  public void setDefaultLaser(int defaultLaser) {
    this.defaultLaser = defaultLaser;
  }

  /**
   * @param laserTemperatureRegulation
   *          The laserTemperatureRegulation to set.
   */
  public void setLaserTemperatureRegulation(boolean laserTemperatureRegulation) {
    this.laserTemperatureRegulation = laserTemperatureRegulation;
  }

  public void getLaserTemperatureInfo() {
  }

  public void setLaserTemperatureInfo() {
  }

  /**
   * @return Returns the laserTemperatureRegulation.
   */
  public boolean isLaserTemperatureRegulation() {
    return laserTemperatureRegulation;
  }

  public int getMinimumLaserSetpoint() {
    return minimumLaserSetpoint;
  }

  public void setMinimumLaserSetpoint(int minimumLaserSetpoint) {
    this.minimumLaserSetpoint = minimumLaserSetpoint;
  }

  public int getMaximumLaserSetpoint() {
    return maximumLaserSetpoint;
  }

  public void setMaximumLaserSetpoint(int maximumLaserSetpoint) {
    this.maximumLaserSetpoint = maximumLaserSetpoint;
  }

  /**
   * @param laserPowerRegulation
   *          The laserPowerRegulation to set.
   */
  public void setLaserPowerRegulation(boolean laserPowerRegulation) {
    this.laserPowerRegulation = laserPowerRegulation;
  }

  public int getLaserPowerInfo() {
    return 0;
  }

  public void setLaserPowerInfo(int laserPower) {
    this.laserPower = laserPower;
  }

  /**
   * @return Returns the laserPowerRegulation.
   */
  public boolean isLaserPowerRegulation() {
    return laserPowerRegulation;
  }

  public int getMinimumLaserPowerSetpoint() {
    return minimumLaserPowerSetpoint;
  }

  public void setMinimumLaserPowerSetpoint(int minimumLaserPowerSetpoint) {
    this.minimumLaserPowerSetpoint = minimumLaserPowerSetpoint;
  }

  public int getMaximumLaserPowerSetpoint() {
    return maximumLaserPowerSetpoint;
  }

  public void setMaximumLaserPowerSetpoint(int maximumLaserPowerSetpoint) {
    this.maximumLaserPowerSetpoint = maximumLaserPowerSetpoint;
  }

  public String[] getFeatureGUIClassnames() {
    Vector features = new Vector();
    features.add(panelPath + "." + featurePath);
    // Returns a single entry: the inherited panelPath, a dot, then featurePath.
    return (String[]) features.toArray(new String[0]);
  }

	/**
	 * Lists the constructor and every public method by name and JVM type descriptor, one per line.
	 */
	private static String __extern__ = "__extern__\n" +
		"<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;Lcom/ralvadex/omnidriver/spectrometer/mmsraman/ramanspectrometer/MMSRamanSpectrometer;)V\n" +
		"getLaser,(I)Lcom/ralvadex/omnidriver/spectrometer/mmsraman/ramanspectrometer/Laser;\n" +
		"getLasers,()[Lcom/ralvadex/omnidriver/spectrometer/mmsraman/ramanspectrometer/Laser;\n" +
		"setLasers,([Lcom/ralvadex/omnidriver/spectrometer/mmsraman/ramanspectrometer/Laser;)V\n" +
		"getNumberOfEnabledLasers,()I\n" +
		"getNumberOfSupportedLasers,()I\n" +
		"setNumberOfSupportedLasers,(I)V\n" +
		"getLaserInfo,(I)V\n" +
		"setLaserInfo,(I)V\n" +
		"getDefaultLaser,()I\n" +
		"setDefaultLaser,(I)V\n" +
		"setLaserTemperatureRegulation,(Z)V\n" +
		"getLaserTemperatureInfo,()V\n" +
		"setLaserTemperatureInfo,()V\n" +
		"isLaserTemperatureRegulation,()Z\n" +
		"getMinimumLaserSetpoint,()I\n" +
		"setMinimumLaserSetpoint,(I)V\n" +
		"getMaximumLaserSetpoint,()I\n" +
		"setMaximumLaserSetpoint,(I)V\n" +
		"setLaserPowerRegulation,(Z)V\n" +
		"getLaserPowerInfo,()I\n" +
		"setLaserPowerInfo,(I)V\n" +
		"isLaserPowerRegulation,()Z\n" +
		"getMinimumLaserPowerSetpoint,()I\n" +
		"setMinimumLaserPowerSetpoint,(I)V\n" +
		"getMaximumLaserPowerSetpoint,()I\n" +
		"setMaximumLaserPowerSetpoint,(I)V\n" +
		"getFeatureGUIClassnames,()[Ljava/lang/String;\n";
}
