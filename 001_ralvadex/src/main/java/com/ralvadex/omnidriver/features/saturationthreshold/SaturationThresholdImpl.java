package com.ralvadex.omnidriver.features.saturationthreshold;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

public class SaturationThresholdImpl extends USBFeature implements SaturationThresholdGUIProvider 
{
	
	//What this object 'knows' about
	protected final int MAYA_SATURATION_THRESHOLD_SLOT = 17;
	
	/**
	 * -1 is only the starting value. The loaded flag, not this value, decides whether the device
	 * is read again.
	 */
	private int saturationThreshold = -1;
	private boolean isSaturationThresholdLoaded = false;
	private USBSpectrometer spectrometer = null;		// SaturationThresholdImpl uses the spectrometer object to test saturation threshold against max intensity
	protected String featurePath = "saturationthreshold."+"SaturationThresholdPanel";
	 
	//USB Specifics where it can be found on the spectrometer	
	private static final short DATA_OUT = 1;
	private static final short LOW_SPEED_DATA_IN = 0x81;
	private static final short MAX_PACKET_SIZE = 512;
	public USBEndpointDescriptor dataOutEndPoint = new USBEndpointDescriptor(
			(byte) 0x07, // bLength
			(byte) 0x05, // bDescriptorType
			(short) 1, // Endpoint address
			(byte) 0x02, // master wants to write to endPoint:
			// 0x200 >= wMaxPacketSize >= 0
			MAX_PACKET_SIZE, // wMaxPacketSize
			(byte) 0x00); // bInterval
	
	public USBEndpointDescriptor lowSpeedInEndPoint = new USBEndpointDescriptor(
			(byte) 0x07, // bLength
			(byte) 0x05, // bDescriptorType
			(short) LOW_SPEED_DATA_IN, // Endpoint address
			(byte) 0x02, // master wants to read from endPoint:
			// 0x200 > wMaxPacketSize > 0
			MAX_PACKET_SIZE, // wMaxPacketSize
			(byte) 0x00); // bInterval
		

	public SaturationThresholdImpl(USBSpectrometer parentSpectrometer, USBInterface usbInt) {
		super(usbInt);				
		spectrometer = parentSpectrometer;			// This object needs a reference to the spectrometer because it use the spectrometer object to test saturation threshold against max intensity
		saturationThreshold = -1;
		isSaturationThresholdLoaded = false;
	}

	/**
	 * Reads from the device once. After a failed read the max-intensity fallback is returned, but
	 * the next call tries the device again.
	 */
	public int getSaturationThreshold() {
		if (!isSaturationThresholdLoaded) {
			try {
				saturationThreshold = readSaturationThresholdFromSpectrometer();
				isSaturationThresholdLoaded = true;
			} catch (IOException exception) {
				// fall back to the maximum intensity when the threshold can't be read
				saturationThreshold = spectrometer.getMaxIntensity();
				isSaturationThresholdLoaded = false;
			}
		}
		return saturationThreshold;
	}

	public void setSaturationThreshold(int newSaturationThreshold, String password) {
		// Anything but an exact match returns silently with no change. A null password throws
		// NullPointerException.
		if (0 != password.compareTo("<SATURATION_THRESHOLD_PASSCODE>")) {
			return;
		}
		// Set before the write, so the new value stays in effect even if the write fails.
		saturationThreshold = newSaturationThreshold;
		isSaturationThresholdLoaded = true;
		
		try {
			writeSaturationThresholdToSpectrometer(password);
		} catch (IOException exception) {
			// the new value is kept locally; a failed write is logged
			logger.severe("Saturation threshold could not be written to the EEPROM: " + exception.getMessage());
		}
	}

	public int readSaturationThresholdFromSpectrometer() throws IOException {
		// Both shared buffers are locked, in the same order as in the write, because the command
		// goes out and the reply comes back in one exchange.
		synchronized (in) {
			synchronized (out) {
				out[0] = 5; // EEPROM read command

				out[1] = MAYA_SATURATION_THRESHOLD_SLOT;
				// Write Slot Index to EP-1

				usb.bulkOut(dataOutEndPoint, out, 2);

				// Reading DATA
				usb.bulkIn(lowSpeedInEndPoint, in, 17);

				// Built from reply bytes 2 and 3, the same low/high positions the write uses. The
				// mask keeps it an unsigned 16-bit value.
				saturationThreshold = ByteRoutines.makeWord(in[3], in[2]);
				
				saturationThreshold &= 0xFFFF;
				// Values of 32768 or less, or above the device maximum, are treated as unset. For
				// example, 32768 is replaced, while 40000 is kept if the maximum intensity is at
				// least 40000.
				if (saturationThreshold <= 32768 || saturationThreshold > spectrometer.getMaxIntensity())
				{
					//there is no valid saturation threshold stored in EEPROM...
					// use the max intensity instead
					saturationThreshold = spectrometer.getMaxIntensity();

				} 
			}
		}
		return saturationThreshold;
	}

	public void writeSaturationThresholdToSpectrometer(String password) throws IOException {
		// the passcode is checked here as well before writing
		if (0 != password.compareTo("<SATURATION_THRESHOLD_PASSCODE>")) {
			return;
		}
		
		synchronized (in) {
			synchronized (out) {
				// Slot index in byte 1, threshold in bytes 2-3 low byte first, sent as a 17-byte
				// packet.
				out[0] = 6; // EEPROM write command
				//The slot index.  This is a 16 bit value an so goes into two bytes
				out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(MAYA_SATURATION_THRESHOLD_SLOT));
				//The data, is also a 16 bit value, and also goes into two bytes
				out[2] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(saturationThreshold));
				out[3] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(saturationThreshold));
				
				usb.bulkOut(dataOutEndPoint, out, 17);
				// The pause keeps both buffer locks held so no other transfer starts while the
				// EEPROM write completes. An interrupt is reported as an IOException.
				try {
					// Wait for the EEPROM write operation
					Thread.sleep(200);
				} catch (InterruptedException e) {
					logger.severe("EEPROM write might not have completed. Please verify.");
					throw new IOException("EEPROM write might not have completed. Please verify.");
				}
			}
		}
	}
	public String[] getFeatureGUIClassnames() {
			
			return new String[] {panelPath+"."+featurePath};
		}

	static private String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/omnidriver/spectrometer/USBSpectrometer;Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\ngetSaturationThreshold,()I\nsetSaturationThreshold,(ILjava/lang/String;)V\nreadSaturationThresholdFromSpectrometer,()I\nwriteSaturationThresholdToSpectrometer,(Ljava/lang/String;)V\ngetFeatureGUIClassnames,()[Ljava/lang/String;\n";

}
