/*
 * Opens one spectrometer over USB and turns its raw readouts into spectra. A constructor sets the
 * three bulk endpoint descriptors first. openSpectrometer then fixes the detector limits, opens
 * the device, builds one channel and registers the feature objects in featureMap. formatData
 * decodes a pipeSize-byte readout into pixel values. The plug-in and external-trigger methods only
 * forward to objects made in initFeatures, so they need a successful open, and the no-argument
 * constructor can return without one.
 */
package com.ralvadex.omnidriver.spectrometer.usb4000;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeImpl;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeImpl_FPGA;
import com.ralvadex.omnidriver.features.externaltriggerdelay.ExternalTriggerDelayImpl;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTrigger;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImpl;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImplFPGA;
import com.ralvadex.omnidriver.features.i2cbus.I2CBusImpl;
import com.ralvadex.omnidriver.features.i2cbus.I2CBusImplFPGA;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionImpl;
import com.ralvadex.omnidriver.features.pluginprovider.PlugInProvider;
import com.ralvadex.omnidriver.features.pluginprovider.PlugInProviderImpl;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobeImpl;
import com.ralvadex.omnidriver.features.straylightcorrection.StrayLightCorrectionImpl;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationImpl;
import com.ralvadex.omnidriver.interfaces.GUIProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.plugin.SpectrometerPlugIn;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * The USB4000: an FPGA-based spectrometer with a 3648-pixel detector and a 16-bit converter.
 * Commands go out on endpoint 0x01 and replies come in on 0x81; a spectrum of 7681 bytes (two
 * bytes per pixel, low byte first, then one sync byte) comes in on 0x82. Plug-ins (USB-ISS-UV,
 * USB-LS-450) are found through its plug-in commands.
 */
public class USB4000 extends USBSpectrometer implements PlugInProvider, HardwareTrigger
{
    private static final short DATA_OUT = 0x01;
    private static final short HIGH_SPEED_DATA_IN = 0x82;
    /**
     * Bit 7 set marks an IN endpoint, so 0x81 and 0x82 are device-to-host; holding them as shorts
     * keeps them at 129 and 130 rather than negative bytes.
     */
    private static final short LOW_SPEED_DATA_IN = 0x81;
    /**
     * One packet size serves all three endpoints built in setEndpoints.
     */
    private static final short MAX_PACKET_SIZE = 512;
    /** The byte that ends every spectrum. */
    private static final byte SYNC = 0x69;

    /** Static, so every USB4000 instance shares these 64 slots. */
    static Spectrometer[] scoreboard = new Spectrometer[64];

    /**
     * These stay null until initFeatures runs; the forwarding methods below use them directly, so
     * they need an opened instance.
     */
    private HardwareTriggerImplFPGA hardwareTrigger;
    private ExternalTriggerDelayImpl triggerDelay;
    private ContinuousStrobeImpl_FPGA continuousStrobe;
    private SingleStrobeImpl singleStrobe;
    private NonlinearityCorrectionImpl nonlinearity;
    private WavelengthCalibrationImpl wavelength;
    private StrayLightCorrectionImpl strayLight;
    private I2CBusImplFPGA i2cBus;
    private PlugInProviderImpl plugInProvider;

    /**
     * Opens the next USB4000 that no instance holds; failures leave the object unopened.
     */
    public USB4000() throws IOException
    {
        try {
            // Endpoints must be set before opening, because initFeatures copies dataOutEndPoint
            // and lowSpeedInEndPoint into the plug-in provider during the open.
            setEndpoints();
            openNextUnclaimedUSB();
        } catch (Exception e) {
        }
    }

    /**
     * Opens the USB4000 at the given index.
     */
    public USB4000(int index) throws IOException
    {
        // Unlike the no-argument constructor, this one lets an open failure propagate as an
        // exception.
        setEndpoints();
        openSpectrometer(index);
    }

    protected Spectrometer[] getScoreboard()
    {
        // Returns the shared array itself, so a change made through it is seen by every instance.
        return scoreboard;
    }

    public void setEndpoints()
    {
        // The arguments are descriptor length 7, type 5 (endpoint), the address, attributes 2
        // (bulk), the packet size and interval 0; only the address differs among the three.
        dataOutEndPoint = new USBEndpointDescriptor((byte) 7, (byte) 5, DATA_OUT, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
        highSpeedInEndPoint1 = new USBEndpointDescriptor((byte) 7, (byte) 5, HIGH_SPEED_DATA_IN, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
        lowSpeedInEndPoint = new USBEndpointDescriptor((byte) 7, (byte) 5, LOW_SPEED_DATA_IN, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
    }

    public void openSpectrometer(int index) throws IOException
    {
        integrationTimeMinimum = 10;
        integrationTimeMaximum = 65535000;
        integrationTimeIncrement = 10;
        integrationTimeBase = 1;
        numberOfCCDPixels = 3648;
        numberOfDarkCCDPixels = 13;
        maxIntensity = 65535;
        // The readout is 3840 two-byte words plus the sync byte.
        pipeSize = 7681;
        // Sized to the whole readout so the sync byte at index 7680 fits; formatData checks that
        // byte.
        rawData = new byte[pipeSize];
        benchSlot = 15;
        spectrometerConfigSlot = 16;

        // productID must be set before openDevice, which receives vendorID, productID and index;
        // deviceIndex is recorded only once the open returns.
        productID = 0x1022;
        usb.openDevice(vendorID, productID, index);
        deviceIndex = index;

        initialize();
        getFirmwareVersion();

        channels = new SpectrometerChannel[1];
        // The array holds one channel, so channelIndex must be 0 here or the store throws
        // ArrayIndexOutOfBoundsException.
        channels[channelIndex] = new SpectrometerChannel(this, new Coefficients(), channelIndex);
        logger.fine("USB4000 has been opened at index " + index);

        // Features are built after the device is open so each one receives the opened usb
        // interface.
        initFeatures(usb);
        finishConstruction();
    }

    private void initFeatures(USBInterface usb) throws IOException
    {
        // Five trigger modes are handed to the FPGA trigger feature, in this order.
        hardwareTrigger = new HardwareTriggerImplFPGA(usb, new ExternalTriggerMode[] {
            new USB4000TriggerMode(USB4000TriggerMode.USB4K_TRIGGER_MODE_NORMAL),
            new USB4000TriggerMode(USB4000TriggerMode.USB4K_TRIGGER_MODE_SOFTWARE),
            new USB4000TriggerMode(USB4000TriggerMode.USB4K_TRIGGER_MODE_LEVEL),
            new USB4000TriggerMode(USB4000TriggerMode.USB4K_TRIGGER_MODE_NORMAL_SHUTTERED),
            new USB4000TriggerMode(USB4000TriggerMode.USB4K_TRIGGER_MODE_EDGE) });
        // Keys are the general implementation classes while values are FPGA variants, so a lookup
        // by HardwareTriggerImpl, ContinuousStrobeImpl or I2CBusImpl finds the FPGA object.
        featureMap.put(HardwareTriggerImpl.class, hardwareTrigger);
        triggerDelay = new ExternalTriggerDelayImpl(usb);
        featureMap.put(ExternalTriggerDelayImpl.class, triggerDelay);
        continuousStrobe = new ContinuousStrobeImpl_FPGA(usb);
        featureMap.put(ContinuousStrobeImpl.class, continuousStrobe);
        singleStrobe = new SingleStrobeImpl(usb);
        featureMap.put(SingleStrobeImpl.class, singleStrobe);
        nonlinearity = new NonlinearityCorrectionImpl(usb, this);
        featureMap.put(NonlinearityCorrectionImpl.class, nonlinearity);
        wavelength = new WavelengthCalibrationImpl(usb, this);
        featureMap.put(WavelengthCalibrationImpl.class, wavelength);
        strayLight = new StrayLightCorrectionImpl(usb, this);
        featureMap.put(StrayLightCorrectionImpl.class, strayLight);
        i2cBus = new I2CBusImplFPGA(usb);
        featureMap.put(I2CBusImpl.class, i2cBus);
        // The plug-in commands use this spectrometer's command and reply endpoints.
        plugInProvider = new PlugInProviderImpl(usb, this) {};
        plugInProvider.dataOutEndPoint = dataOutEndPoint;
        plugInProvider.lowSpeedInEndPoint = lowSpeedInEndPoint;
        featureMap.put(PlugInProviderImpl.class, plugInProvider);
    }

    public GUIProvider[] getGUIFeatures()
    {
        // Lists eight of the features; the plug-in provider is registered in featureMap but not
        // offered here.
        return new GUIProvider[] { wavelength, strayLight, nonlinearity, hardwareTrigger,
            triggerDelay, continuousStrobe, singleStrobe, i2cBus };
    }

    /**
     * Decodes two bytes per pixel, low byte first. A pixel at or above maxIntensity marks the
     * spectrum saturated.
     */
    protected Spectrum formatData(byte[] data, Spectrum spectrum) throws IOException
    {
        double[] pixels = spectrum.getSpectrum();
        // A missing sync byte is only logged; the pixels are still decoded from the same buffer.
        if (data[pipeSize - 1] != SYNC)
            logger.severe("Lost synchronization with the spectrometer!");
        // Only the first 3648 of the 3840 words are decoded, bytes 0 to 7295; the following 192
        // words, bytes 7296 to 7679, are skipped before the sync byte.
        for (int i = 0; i < numberOfCCDPixels; i++) {
            // data[2*i] is the low byte and data[2*i+1] the high byte; for example, bytes 0x34
            // then 0x12 give 0x1234, which is 4660.
            int value = ByteRoutines.makeDWord((byte) 0, (byte) 0, data[2 * i + 1], data[2 * i]);
            // With maxIntensity 65535, only a full-scale reading raises the flag, and this loop
            // never clears it.
            if (value >= maxIntensity)
                spectrum.setSaturated(true);
            pixels[i] = value;
        }
        return spectrum;
    }

    public SpectrometerPlugIn[] getPlugIns() throws IOException
    {
        // Each plug-in call is passed straight to the provider built in initFeatures.
        return plugInProvider.getPlugIns();
    }

    public byte[] initializePlugIns() throws IOException
    {
        return plugInProvider.initializePlugIns();
    }

    public void detectPlugIns() throws IOException
    {
        plugInProvider.detectPlugIns();
    }

    public boolean isPlugInDetected(int id) throws IOException
    {
        return plugInProvider.isPlugInDetected(id);
    }

    public int getNumberOfPlugIns() throws IOException
    {
        return plugInProvider.getNumberOfPlugIns();
    }

    public void setExternalTriggerMode(int mode) throws IOException
    {
        // The trigger calls go to the FPGA trigger feature, which holds the mode list given in
        // initFeatures.
        hardwareTrigger.setExternalTriggerMode(mode);
    }

    public Integer getExternalTriggerMode()
    {
        return hardwareTrigger.getExternalTriggerMode();
    }

    public ExternalTriggerMode[] getExternalTriggerModes()
    {
        return hardwareTrigger.getExternalTriggerModes();
    }
}
