/*
 * Drives a 256-pixel NIR spectrometer over USB. Both constructors first set the endpoints; the
 * no-argument one then opens the next unclaimed device, and the indexed one opens the device at
 * that index. openSpectrometer sets the detector limits and buffer sizes, opens the USB device,
 * then reads the firmware and builds the channel, features and configuration.
 */
package com.ralvadex.omnidriver.spectrometer.nir.nir256;

import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Configuration;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.nir.NIR;

import java.io.IOException;

public class NIR256 extends NIR {

	/**
	 * Shared by every NIR256 instance through getScoreboard, and kept apart from NIR512's table.
	 */
	static Spectrometer[] scoreboard = new Spectrometer[64];

	public NIR256() throws IOException {
		try {
		setEndpoints();
		openNextUnclaimedUSB();
		} catch (Exception e) {
			// failures while opening the device are ignored
		}
	}

	/**
	 * Unlike the no-argument constructor, this one lets any IOException from opening reach the
	 * caller.
	 */
	public NIR256(int index) throws IOException {
		
		setEndpoints();
		openSpectrometer(index);
	}

  /**
   * Some subclasses will need their own scoreboard.
   */
  protected Spectrometer[] getScoreboard() {
    return scoreboard;
  }

	public void openSpectrometer(int index) throws IOException{
		
		integrationTimeMinimum = 1000;
		integrationTimeMaximum = 65535000;
		integrationTimeIncrement = 1000;
		integrationTimeBase = 1000;
		numberOfCCDPixels = 256;
		numberOfDarkCCDPixels = 0;
		maxIntensity = 65535;
		// With 256 pixels this gives 256 * 2 + 1 = 513 bytes for rawData.
		pipeSize = numberOfCCDPixels * 2 + 1;
		rawData = new byte[pipeSize];
		benchSlot = 0x0F;  // 15
		detectorSerialNumberSlot = 0x10;  //	16
		productID = 0x1010;

		// productID must already be assigned above, because the device is looked up by vendorID,
		// productID and index.
		usb.openDevice(vendorID, productID, index);
		deviceIndex = index;
		
		initialize();
		getFirmwareVersion();
		// Only one channel exists, stored at channelIndex.
		channels = new SpectrometerChannel[1];
		channels[channelIndex] = new SpectrometerChannel(this, new Coefficients(), channelIndex);
		
		logger.info("NIR256 has been opened at index " + index);

		initFeatures(usb);
		setHighGain(getHighGainDefault());
		finishConstruction();
		configuration = new Configuration(this);
	}
}
