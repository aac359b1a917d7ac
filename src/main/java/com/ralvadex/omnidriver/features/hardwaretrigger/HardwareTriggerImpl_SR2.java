package com.ralvadex.omnidriver.features.hardwaretrigger;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.sr2.SR2;
import com.ralvadex.omnidriver.spectrometer.sr2.SR2TriggerMode;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * JAVA class HardwareTriggerImpl_SR2 - hardware trigger implementation for SR2
 * spectrometers.
 */
public class HardwareTriggerImpl_SR2 extends HardwareTriggerImpl
{
  private Integer currentTriggerMode = 0;
  private SR2TriggerMode[] allModes = new SR2TriggerMode[0];
  protected SR2 spectrometer;

  //---------------------------------------------------------------------------
  /**
   * the constructor
   *
   * @param spectrometer SR2
   * @param usbInt the USB interface
   * @param triggerModes all supported trigger modes
   */
  public HardwareTriggerImpl_SR2(SR2 spectrometer, USBInterface usbInt, SR2TriggerMode[] triggerModes)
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
