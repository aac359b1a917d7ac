package com.ralvadex.omnidriver.spectrometer.usb2000plus;

import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Configuration;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.usb2kp.USB2kp;

import java.io.IOException;

/**
 * Driver for the USB2000+, built on USB2kp, with its own product ID, single channel and its own
 * device scoreboard.
 */
public class USB2000Plus extends USB2kp
{
    public USB2000Plus()
        throws IOException
    {
	    // Any exception from setup is caught here, so the object is created even when no device
	    // could be opened.
	    try {
	        // set the USB endpoints
	        setEndpoints();
	        // attempt to open the next available USB spectrometer
	        openNextUnclaimedUSB();
	    } catch (Exception ex) {
			// do nothing
	    }
    }

    /**
     * Unlike the no-argument constructor, a failure to open the device at this index is thrown to
     * the caller.
     */
    public USB2000Plus(int index) throws IOException {
        // set the USB endpoints
        setEndpoints();
        // select the device
        openSpectrometer( index );
    }

    @Override
    public void openSpectrometer(int index) throws IOException {
        // Runs before productID is set, so the USB2000+ ID is what openDevice uses.
        super.openSpectrometer(index);
        // set the product ID for the USB2000+
        productID = 0x101E;
        // open and initialize the device
        usb.openDevice(vendorID, productID, index);
        // set the device index
        deviceIndex = index;
        // sets up any devices-specific hardware
        initialize();
        // reports the firmware version
        getFirmwareVersion();
        // since a USB2000+ only has 1 channel, only allocate this channel
        channels = new SpectrometerChannel[1];
        // The array holds one slot, so channelIndex must be 0 here.
        channels[channelIndex] = new SpectrometerChannel(this, new Coefficients(),
                channelIndex);
        logger.fine("USB2000+ has been opened at index " + index);
        // set up the features available in the USB2000+
        initFeatures(usb);
        // finish the common construction steps
        finishConstruction();
        // create the configuration for this device
        configuration = new Configuration(this);
    }

    // allocate our own 'scoreboard' for our device
    static Spectrometer[] scoreboard = new Spectrometer[64];

    /**
     * Returns the scoreboard shared by all USB2000+ drivers, which keeps
     * track of the attached devices.
     */
    protected Spectrometer[] getScoreboard() {
         // The array is static, so every USB2000+ instance shares these 64 slots.
         return scoreboard;
    }

    private static String __extern__ = "__extern__\n<init>,()V\n<init>,(I)V\nopenSpectrometer,(I)V\n";
}
