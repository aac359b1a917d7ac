package com.ralvadex.omnidriver.spectrometer.torus;

import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Configuration;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.usb2kp.USB2kp;

import java.io.IOException;

/**
 * This object attaches to a Torus USB spectrometer.
 */
public class Torus extends USB2kp {

    /**
     * A single 64-slot array shared by all Torus instances and returned by getScoreboard.
     */
    static Spectrometer[] scoreboard = new Spectrometer[64];


    /**
     * Default constructor
     */
    public Torus() throws IOException {
        // Every exception is swallowed here, so a failed open leaves an unopened object and raises
        // no error.
        try {
            setEndpoints();
            openNextUnclaimedUSB();
        } catch (Exception e) { }
    }


    /**
     * Constructor
     */
    public Torus(int constructWithDeviceIndexAlreadyNegotiated) throws IOException {
        setEndpoints();
        openSpectrometer(constructWithDeviceIndexAlreadyNegotiated);
    }

    public void openSpectrometer(int deviceIndex) throws IOException {
        super.openSpectrometer(deviceIndex);

        // set the productID and open USB communications
        this.productID = 4160;
        this.usb.openDevice(this.vendorID, this.productID, deviceIndex);
        this.deviceIndex = deviceIndex;

        initialize();

        getFirmwareVersion();

        // create and initialize the virtual SpectrometerChannel objects
        channels = new SpectrometerChannel [1];
        // The array has length 1, so channelIndex must be 0 here.
        channels[channelIndex] = new SpectrometerChannel(this, new Coefficients(), channelIndex);

        this.logger.info("Torus has been opened at index " + deviceIndex);
        initFeatures(usb);

        finishConstruction();

        // set the Configuration object once the channels are configured
        this.configuration = new Configuration(this);
    }


    /**
     * Returns the static scoreboard
     */
    protected Spectrometer [] getScoreboard() {
        return scoreboard;
    }


}
