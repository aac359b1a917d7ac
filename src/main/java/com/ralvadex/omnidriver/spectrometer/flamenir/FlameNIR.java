/*
 * Drives a 128-pixel detector over USB by extending USB2kp and adding a high-gain feature.
 * openSpectrometer runs the parent open first, then overrides the pixel counts and productID,
 * claims the device, initializes, reads firmware and builds one channel. It then sets up the
 * parent features, registers the high-gain implementation in featureMap and calls
 * finishConstruction. The HighGainMode methods forward to that implementation, and getGUIFeatures
 * lists it with the inherited providers.
 */
package com.ralvadex.omnidriver.spectrometer.flamenir;

import com.ralvadex.omnidriver.features.highgainmode.HighGainMode;
import com.ralvadex.omnidriver.features.highgainmode.HighGainModeGUIProvider;
import com.ralvadex.omnidriver.features.highgainmode.HighGainModeImpl;
import com.ralvadex.omnidriver.features.highgainmode.HighGainModeImpl_NIRQuest;
import com.ralvadex.omnidriver.interfaces.GUIProvider;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.usb2kp.USB2kp;

import java.io.IOException;

public class FlameNIR extends USB2kp implements HighGainMode
{
    public FlameNIR() throws IOException
    {
        super();
        // Exceptions from endpoint setup or opening are swallowed, so this constructor can finish
        // with no device open.
        try {
            setEndpoints();
            openNextUnclaimedUSB();
        }
        catch(Exception e) {
        }
    }

    public FlameNIR(int deviceIndex) throws IOException
    {
        super();
        setEndpoints();
        openSpectrometer(deviceIndex);
    }

    @Override
    public void openSpectrometer(int deviceIndex) throws IOException
    {
        // Runs first, so the assignments below replace whatever pixel counts and product ID it
        // set.
        super.openSpectrometer(deviceIndex);

        // Restore number of dark pixels to 0.
        numberOfDarkCCDPixels = 0;
        numberOfDarkPixels = 0;
        numberOfCCDPixels = 128;
        // Set before openDevice so the claim uses this model's ID with the inherited vendorID.
        productID = 4171;

        // Claim interface and keep track of index.
        usb.openDevice(vendorID, productID, deviceIndex); // claims interface
        this.deviceIndex = deviceIndex;

        // Initialize, set default integration time, clear FX2 buffer, etc.
        initialize();

        // Read firmware version.
        getFirmwareVersion();

        // The rest of construction is spectrometer dependent.
        channels = new SpectrometerChannel[1];
        // Uses the inherited channelIndex to place the only channel.
        channels[channelIndex] = new SpectrometerChannel(this, new Coefficients(), channelIndex);
        logger.info("FlameNIR has been opened at index " + deviceIndex);

        // Initialize USB features.
        super.initFeatures(usb);

        // High gain feature.
        highGainMode = new HighGainModeImpl_NIRQuest(usb, this);
        // Keyed by the general HighGainModeImpl class so lookups by that type reach this
        // implementation; the cast requires highGainMode to be one.
        featureMap.put(HighGainModeImpl.class, (HighGainModeImpl) highGainMode);

        finishConstruction();
    }
    @Override
    protected boolean getNIRFeature(){
        // Answers true unconditionally; what that changes is left to USB2kp.
        return true;
    }

    @Override
    protected Spectrometer[] getScoreboard() { return scoreboard; }

    @Override
    public GUIProvider[] getGUIFeatures()
    {
        // highGainMode is null unless openSpectrometer reached the high-gain step, in which case
        // the array holds a null entry.
        return new GUIProvider[] { wavelength, strayLight, nonlinearity, hardwareTrigger,
            triggerDelay, continuousStrobe, singleStrobe, i2cBus, highGainMode };
    }

/////////////////////////////////////////////////////////////////////////////////////////////////////////
// HighGainMode interface.
/////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void setHighGain(boolean value) throws IOException { highGainMode.setHighGain(value); }

    /**
     * These methods forward to highGainMode, which is null until openSpectrometer creates it, so
     * calls on an unopened instance throw NullPointerException.
     */
    public void setHighGainDefault(boolean value) throws IOException { highGainMode.setHighGainDefault(value);}

    public boolean getHighGainDefault() throws IOException { return highGainMode.getHighGainDefault(); }

    public boolean hasHighGainDefault() { return highGainMode.hasHighGainDefault(); }

    //overrides from usb2kp:
    @Override
    public void setContinuousStrobePeriod(int x_period) throws IOException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getContinuousStrobePeriod() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
/////////////////////////////////////////////////////////////////////////////////////////////////////////
// Protected Members
/////////////////////////////////////////////////////////////////////////////////////////////////////////

    // High gain feature.
    protected HighGainModeGUIProvider highGainMode = null;

/////////////////////////////////////////////////////////////////////////////////////////////////////////
// Static Members;
/////////////////////////////////////////////////////////////////////////////////////////////////////////

    static Spectrometer [] scoreboard = new Spectrometer[64];
}
