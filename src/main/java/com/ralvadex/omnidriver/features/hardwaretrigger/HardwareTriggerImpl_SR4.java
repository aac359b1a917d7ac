package com.ralvadex.omnidriver.features.hardwaretrigger;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.sr4.SR4;
import com.ralvadex.omnidriver.spectrometer.sr4.SR4TriggerMode;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * JAVA class HardwareTriggerImpl_SR4 - hardware trigger implementation for SR4
 * spectrometers.
 */
public class HardwareTriggerImpl_SR4 extends HardwareTriggerImpl
{
  private Integer currentTriggerMode = 0;
  private SR4TriggerMode[] allModes = new SR4TriggerMode[0];
  protected SR4 spectrometer;

  //---------------------------------------------------------------------------
  /**
   * the constructor
   *
   * @param spectrometer SR4
   * @param usbInt the USB interface
   * @param triggerModes all supported trigger modes
   */
  public HardwareTriggerImpl_SR4(SR4 spectrometer, USBInterface usbInt, SR4TriggerMode[] triggerModes)
  {
    super(usbInt, triggerModes);
    this.spectrometer = spectrometer;
    allModes = triggerModes;
  }

  //---------------------------------------------------------------------------
  /**
   * get the current trigger mode
   * @see com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImpl#getExternalTriggerMode()
   */

  @Override
  public Integer getExternalTriggerMode()
  {
    try {
      byte[] data = spectrometer.queryDevice(3328, null);

      if (null == data || data.length<4)
      {
        return currentTriggerMode;
      }

      currentTriggerMode = new Integer(ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]));
      return currentTriggerMode;
    } catch (IOException io) {
      return currentTriggerMode;
    }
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

    byte[] data = new byte[4];

    data[0] = ByteRoutines.getLowByte( ByteRoutines.getLowWord(mode) );
    data[1] = ByteRoutines.getHighByte( ByteRoutines.getLowWord(mode) );
    data[2] = ByteRoutines.getLowByte( ByteRoutines.getHighWord(mode) );
    data[3] = ByteRoutines.getHighByte( ByteRoutines.getHighWord(mode) );

    boolean success = spectrometer.sendCommandToDevice(3329, data);
    if (false == success)
    {
      throw new IOException("Failed to set trigger mode.");
    }
    currentTriggerMode = new Integer(mode);
  }

  //---------------------------------------------------------------------------
  /**
   *
   * Does nothing.
   *
   * @exception IOException I/O error
   */
  @Override
  public void sendSimulatedTriggerSignal() throws IOException
  {
  }
}
