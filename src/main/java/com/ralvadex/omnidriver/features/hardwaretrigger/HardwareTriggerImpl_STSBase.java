package com.ralvadex.omnidriver.features.hardwaretrigger;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.sts.STSBase;
import com.ralvadex.omnidriver.spectrometer.sts.STSTriggerMode;

import java.io.IOException;

/**
 * JAVA class HardwareTriggerImpl_STSBase - hardware trigger implementation for STS
 * spectrometers. 
 */
public class HardwareTriggerImpl_STSBase extends HardwareTriggerImpl
{
   private Integer currentTriggerMode = null;
   private STSTriggerMode[] allModes = new STSTriggerMode[0];
   protected STSBase spectrometer;

   //---------------------------------------------------------------------------
   /**
    * the constructor
    * 
    * @param qePro STS spectrometer
    * @param usbInt the USB interface 
    * @param supportedTriggerModes all supported trigger modes 
    */
   public HardwareTriggerImpl_STSBase(STSBase qePro, USBInterface usbInt, STSTriggerMode[] supportedTriggerModes)
   {
	   super(usbInt, supportedTriggerModes);
	   spectrometer = qePro;
	   allModes = supportedTriggerModes;
   }
   
   //---------------------------------------------------------------------------
   /**
    * get the current trigger mode 
    * @see com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImpl#getExternalTriggerMode()
    */

	@Override
	public Integer getExternalTriggerMode()
	{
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
		if((null != currentTriggerMode) && (currentTriggerMode.intValue() == mode))
		{
			return;
		}
	
		byte[] data = new byte[1];
		data[0] = (byte)mode;
		boolean success = spectrometer.sendCommandToDevice(1114384, data);
		if(false == success)
		{
			throw new IOException("Failed to set trigger mode.");
		}
		currentTriggerMode = new Integer(mode);
	}

	//---------------------------------------------------------------------------
	/**
    *
    * send out an simulated trigger signal using EP2.
    *
    * @exception IOException I/O error
    */
	@Override
	public void sendSimulatedTriggerSignal() throws IOException
	{
		boolean success = spectrometer.sendCommandToDevice(1114400,null,2);
		if(false == success)
		{
			throw new IOException("Failed to send simulated trigger signal. (EP2)");
		}
	}
}
