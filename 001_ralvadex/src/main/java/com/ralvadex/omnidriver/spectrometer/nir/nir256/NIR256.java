/*
 * Configures and opens a 256-pixel NIR spectrometer over USB. Both constructors set the endpoints
 * first. The indexed constructor then calls openSpectrometer, which fixes the detector limits,
 * opens the device, initializes it, reads the firmware, builds one channel and applies the default
 * gain. A class-wide scoreboard is handed to the base class through getScoreboard.
 */
package com.ralvadex.omnidriver.spectrometer.nir.nir256;

import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.nir.NIR;

import java.io.IOException;

public class NIR256 extends NIR {

    /**
     * Static, so every NIR256 instance shares these 64 slots, separate from the scoreboards of
     * other models.
     */
    static Spectrometer[] scoreboard;

    public NIR256() throws IOException {
        super();
        try {
            setEndpoints();
            openNextUnclaimedUSB();
        } catch (Exception e) {
        }
    }


    public NIR256(int index) throws IOException {
        super();
        setEndpoints();
        openSpectrometer(index);
    }

    protected Spectrometer[] getScoreboard() {
        return scoreboard;
    }

    public void openSpectrometer(int index) throws IOException {

        integrationTimeMinimum = 1000;
        integrationTimeMaximum = 0xFFFF * 1000;
        integrationTimeIncrement = 1000;
        integrationTimeBase = 1000;
        numberOfCCDPixels = 256;
        numberOfDarkCCDPixels = 0;
        maxIntensity = 0xFFFF;
        // Two bytes per pixel plus one: 256 * 2 + 1 = 513 bytes, so numberOfCCDPixels must be set
        // before this line.
        pipeSize = numberOfCCDPixels * 2 + 1;
        rawData = new byte[pipeSize];

        //set EEPROM slots to read from
        benchSlot = 15;
        detectorSerialNumberSlot = 16;

        //open usb and configure spectrometer
        productID = 0x1010;
        usb.openDevice(vendorID, productID, index);

        //register the new spectrometer
        deviceIndex = index;
        initialize();

        //get firmware version
        getFirmwareVersion();

        // Only a single channel is used.
        channels = new SpectrometerChannel[1];
        // The array has length one, so channelIndex must be 0 here or the store throws
        // ArrayIndexOutOfBoundsException.
        channels[channelIndex] = new SpectrometerChannel(this, new Coefficients(), channelIndex);

        logger.fine("NIR256 has been opened at index " + index);

        initFeatures(usb);
        setHighGain(getHighGainDefault());
        finishConstruction();
    }

    static {
        scoreboard = new Spectrometer[64];
    }
}
