/*
 * Sets up and opens a 512-pixel NIRQuest spectrometer over USB. The indexed constructor sets the
 * endpoints, then calls openSpectrometer. That method fills in the detector limits, opens the
 * device at the given index, initializes it, reads the firmware and creates a single channel. It
 * then runs the NIRQuest feature setup, reads the saturation level and applies the default gain.
 * Instances share one static 64-entry scoreboard returned by getScoreboard.
 */
package com.ralvadex.omnidriver.spectrometer.nirquest.nirquest512;

import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.nirquest.NIRQuest;

import java.io.IOException;

public class NIRQuest512 extends NIRQuest {

    static Spectrometer[] scoreboard;

    public NIRQuest512() throws IOException {
        super();
        try {
            setEndpoints();
            openNextUnclaimedUSB();
        } catch (Exception e) {
        }
    }


    public NIRQuest512(int index) throws IOException {
        super();
        setEndpoints();
        openSpectrometer(index);
    }

    protected Spectrometer[] getScoreboard() {
        return scoreboard;
    }

    public void openSpectrometer(int index) throws IOException {

        integrationTimeMinimum = 1000;
        // 1,600,000,000 stays below the int maximum of 2,147,483,647 and uses the same units as
        // the 1000 minimum and increment.
        integrationTimeMaximum = 1600000000;
        integrationTimeIncrement = 1000;
        integrationTimeBase = 1000;
        numberOfCCDPixels = 512;
        numberOfDarkCCDPixels = 0;
        maxIntensity = 0xFFFF;
        pipeSize = numberOfCCDPixels * 2 + 1;
        // 512 * 2 + 1 = 1025 bytes, which relies on numberOfCCDPixels being set just above.
        rawData = new byte[pipeSize];

        // Set EEPROM slots to read from
        benchSlot                = 15;
        spectrometerConfigSlot   = 16;

        // set USB pid
        productID = 0x1026;

        // Open USB port
        usb.openDevice(vendorID, productID, index);

        // register the new spectrometer
        deviceIndex = index;
        initialize();

        // get firmware version
        getFirmwareVersion();

        // Only a single channel is used.
        channels = new SpectrometerChannel[1];
        channels[channelIndex] = new SpectrometerChannel(this, new Coefficients(), channelIndex);

        logger.fine("NIRQuest-512 has been opened at index " + index);

        // The super. prefix calls the NIRQuest implementation directly, even if a subclass
        // overrides initFeatures.
        super.initFeatures(usb);

        // The saturation value is fetched once feature setup is done and before the default gain
        // is set.
        saturationIntensity = getSaturationIntensity();
        setHighGain(getHighGainDefault());
        finishConstruction();
    }

    public void setContinuousStrobePeriod(int duration) throws IOException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public int getContinuousStrobePeriod() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    static {
        scoreboard = new Spectrometer[64];
    }
}
