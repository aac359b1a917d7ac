package com.ralvadex.omnidriver.spectrometer.usb2000plus;

import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.usb2kp.USB2kp;

import java.io.IOException;

public class USB2000Plus extends USB2kp {

    /**
     * Static, so every USB2000Plus instance shares these 64 slots; getScoreboard hands out this
     * array.
     */
    static Spectrometer[] scoreboard = new Spectrometer[64];
    /**
     * Stays false unless the firmware version names a Flame-NIR128.
     */
    protected boolean nirStatus;

    /**
     * Creates a new instance of USB2000Plus
     * @throws java.io.IOException if error occurs while opening the spectrometer
     */
    public USB2000Plus() throws IOException {
        try {
            // Set the endpoints.
            setEndpoints();
            // Open the next available USB2000Plus spectrometer.
            openNextUnclaimedUSB();
        } catch (Exception e) {
            // Failures while opening are silently ignored here.
        }
    }

    /**
     * Create a new instance of USB2000Plus at the specified index.
     * @param index Device index to open
     * @throws java.io.IOException if error occurs while opening the spectrometer
     */
    public USB2000Plus(int index) throws IOException {
        // Set the endpoints.
        setEndpoints();

        // Open the specified USB2000Plus spectrometer.
        openSpectrometer(index);
    }

    /**
     * Opens the spectrometer at the specified index.
     * @param index The index to try.
     * @throws java.io.IOException if error occurs while opening the spectrometer
     */
    @Override
    public void openSpectrometer(int index) throws IOException {
        // Be sure the preparations from the superclass occur first.
        super.openSpectrometer(index);

        // For a USB2000Plus, we have to set the productID before we open it.
        productID = 0x101E;
        // productID must already be 0x101E here; vendorID comes from the superclass.
        usb.openDevice(vendorID, productID, index);
        deviceIndex = index;

        // Initialize the spectrometer.
        initialize();

        // A Flame-NIR128 reports itself through the first word of the firmware version.
        String[] fv = this.getFirmwareVersion().split(" ");
        // split(" ") on a string without spaces gives a one-element array holding the whole
        // string, so fv[0] always exists.
        String fModel = fv[0];
        // For any other model, numberOfCCDPixels keeps the value it already had.
        if (fModel.equalsIgnoreCase("Flame-NIR128")) {
            numberOfCCDPixels = 128;
            nirStatus = true;
        }

        // One slot only, so channelIndex must be 0 here.
        channels = new SpectrometerChannel[1];
        channels[channelIndex] = new SpectrometerChannel(this, new Coefficients(), channelIndex);
        logger.fine("USB2000+ has been opened at index " + index);

        initFeatures(usb);

        // Runs last, after the channel and features are in place.
        finishConstruction();
    }

    @Override
    protected Spectrometer[] getScoreboard() {
        return scoreboard;
    }

    /**
     * Returns true if this spectrometer is a NIR; else false.
     */
    @Override
    protected boolean getNIRFeature() {
        return nirStatus;
    }

    /**
     * Not supported on this spectrometer.
     * @param duration how many microseconds between pulses
     * @throws UnsupportedOperationException always
     */
    @Override
    public void setContinuousStrobePeriod(int duration) throws IOException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Not supported on this spectrometer.
     * @throws UnsupportedOperationException always
     */
    @Override
    public int getContinuousStrobePeriod() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * One entry per line: member name and JVM type descriptor, e.g. (I)V takes an int and returns
     * void.
     */
    private static String __extern__ = "__extern__\n"
            + "<init>,()V\n"
            + "<init>,(I)V\n"
            + "openSpectrometer,(I)V\n"
            + "setContinuousStrobePeriod,(I)V\n"
            + "getContinuousStrobePeriod,()I\n";
}
