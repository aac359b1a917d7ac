package com.ralvadex.omnidriver.features.hardwaretrigger;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;
import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.nextgen.NextGenTriggerMode;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * JAVA class HardwareTriggerImpl_NxGen - hardware trigger implementation for NxGen
 * spectrometers.
 */
public class HardwareTriggerImpl_NxGen extends HardwareTriggerImpl
{
  protected OceanBinaryProtocolProvider device;
  private Integer currentTriggerMode = null;
  private NextGenTriggerMode[] allModes = new NextGenTriggerMode[0];

  //---------------------------------------------------------------------------
  /**
   * the constructor
   *
   * @param device the protocol provider
   * @param usbInt the USB interface
   * @param modes all supported trigger modes
   */
  public HardwareTriggerImpl_NxGen(OceanBinaryProtocolProvider device, USBInterface usbInt, NextGenTriggerMode[] modes)
  {
    super(usbInt, modes);
    this.device = device;
    allModes = modes;
  }

  //---------------------------------------------------------------------------
  /**
   * get the current trigger mode
   * @see com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImpl#getExternalTriggerMode()
   */

  @Override
  public Integer getExternalTriggerMode()
  {
    byte[] data;
    try {
      data = device.queryDevice(1114368, null);
    }
    catch (IOException ex) {
      return currentTriggerMode;
    }

    if (null == data || data.length<1)
    {
      return new Integer(0);
    }

    currentTriggerMode = new Integer(ByteRoutines.makeWord((byte)0, data[0]));

    return currentTriggerMode;
  }

  //---------------------------------------------------------------------------
  /**
   * get all supported trigger modes
   * @see com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImpl#getExternalTriggerModes()
   */

  @Override
  public ExternalTriggerMode[] getExternalTriggerModes()
  {
    return allModes;
  }

  //---------------------------------------------------------------------------
  /**
   *
   * set the trigger mode to the spectrometer
   *
   * @param mode new mode
   * @exception IOException I/O error
   */
  @Override
  public void setExternalTriggerMode(int mode) throws IOException
  {
    if ((null != currentTriggerMode) && (currentTriggerMode.intValue() == mode))
    {
      return;
    }

    byte[] data = new byte[1];
    data[0] = (byte) mode;
    boolean success = device.sendCommandToDevice(1114384, data);
    if (false == success)
    {
      throw new IOException("Failed to set trigger mode.");
    }
    currentTriggerMode = new Integer(mode);
  }

  /**
     * does nothing
     */
    @Override
    public void sendSimulatedTriggerSignal() throws IOException {
    }

}
