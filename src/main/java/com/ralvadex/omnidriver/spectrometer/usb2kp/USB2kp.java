package com.ralvadex.omnidriver.spectrometer.usb2kp;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeImpl;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeImpl_FPGA;
import com.ralvadex.omnidriver.features.externaltriggerdelay.ExternalTriggerDelayImpl;
import com.ralvadex.omnidriver.features.externaltriggerdelay.ExternalTriggerDelayImpl_USB2kp;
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
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * Base of the USB2000+ family (USB2000Plus, FlameNIR, Torus): FPGA-based spectrometers with a
 * 2048-pixel detector. Commands go out on endpoint 0x01 and replies come in on 0x81; a spectrum
 * (two bytes per pixel, low byte first, then one sync byte) comes in on 0x82. The subclasses
 * set their product ID, open the device and call initFeatures.
 */
public abstract class USB2kp extends USBSpectrometer implements PlugInProvider, HardwareTrigger
{
    private static final short DATA_OUT = 0x01;
    private static final short HIGH_SPEED_DATA_IN = 0x82;
    private static final short LOW_SPEED_DATA_IN = 0x81;
    private static final short MAX_PACKET_SIZE = 512;
    /** The byte that ends every spectrum. */
    private static final byte SYNC = 0x69;

    protected HardwareTriggerImplFPGA hardwareTrigger;
    protected ExternalTriggerDelayImpl_USB2kp triggerDelay;
    protected ContinuousStrobeImpl_FPGA continuousStrobe;
    protected SingleStrobeImpl singleStrobe;
    protected NonlinearityCorrectionImpl nonlinearity;
    protected WavelengthCalibrationImpl wavelength;
    protected StrayLightCorrectionImpl strayLight;
    protected I2CBusImplFPGA i2cBus;
    protected PlugInProviderImpl plugInProvider;

    public USB2kp() throws IOException
    {
        super();
    }

    /**
     * Sets the endpoints of the USB2000+ family.
     */
    public void setEndpoints()
    {
        dataOutEndPoint = new USBEndpointDescriptor((byte) 7, (byte) 5, DATA_OUT, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
        highSpeedInEndPoint1 = new USBEndpointDescriptor((byte) 7, (byte) 5, HIGH_SPEED_DATA_IN, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
        lowSpeedInEndPoint = new USBEndpointDescriptor((byte) 7, (byte) 5, LOW_SPEED_DATA_IN, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
    }

    /**
     * Sets the detector and integration-time parameters of the family. The subclass then sets
     * its product ID and opens the device.
     * @param index the device index the subclass opens
     */
    public void openSpectrometer(int index) throws IOException
    {
        integrationTimeMinimum = 1000;
        integrationTimeMaximum = 65535000;
        integrationTimeIncrement = 1000;
        integrationTimeBase = 1;
        numberOfCCDPixels = 2048;
        numberOfDarkCCDPixels = 24;
        maxIntensity = 65535;
        // Two bytes per pixel plus the sync byte: 2048 * 2 + 1 = 4097.
        pipeSize = numberOfCCDPixels * 2 + 1;
        rawData = new byte[pipeSize];
        benchSlot = 15;
        spectrometerConfigSlot = 16;
    }

    /**
     * @return true if the subclass has a NIR detector, whose readout holds only its own pixels
     */
    protected boolean getNIRFeature()
    {
        return false;
    }

    /**
     * Creates the features of the family and registers them. Runs after the subclass has set
     * its pixel count and channels.
     */
    protected void initFeatures(USBInterface usb) throws IOException
    {
        if (getNIRFeature()) {
            // A NIR detector reads out its own pixels only, none of them dark.
            numberOfDarkCCDPixels = 0;
            pipeSize = numberOfCCDPixels * 2 + 1;
            rawData = new byte[pipeSize];
        }
        hardwareTrigger = new HardwareTriggerImplFPGA(usb, new ExternalTriggerMode[] {
            new USB2kpTriggerMode(USB2kpTriggerMode.USB2KP_TRIGGER_MODE_NORMAL),
            new USB2kpTriggerMode(USB2kpTriggerMode.USB2KP_TRIGGER_MODE_SOFTWARE),
            new USB2kpTriggerMode(USB2kpTriggerMode.USB2KP_TRIGGER_MODE_LEVEL),
            new USB2kpTriggerMode(USB2kpTriggerMode.USB2KP_TRIGGER_MODE_SYNC),
            new USB2kpTriggerMode(USB2kpTriggerMode.USB2KP_TRIGGER_MODE_EDGE)
        });
        featureMap.put(HardwareTriggerImpl.class, hardwareTrigger);
        triggerDelay = new ExternalTriggerDelayImpl_USB2kp(usb);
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
        if (data[pipeSize - 1] != SYNC)
            logger.severe("Lost synchronization with the spectrometer!");
        for (int i = 0; i < numberOfCCDPixels; i++) {
            int value = ByteRoutines.makeDWord((byte) 0, (byte) 0, data[2 * i + 1], data[2 * i]);
            if (value >= maxIntensity)
                spectrum.setSaturated(true);
            pixels[i] = value;
        }
        return spectrum;
    }

    public void setContinuousStrobePeriod(int period) throws IOException
    {
        continuousStrobe.setContinuousStrobePeriod(period);
    }

    public int getContinuousStrobePeriod()
    {
        return continuousStrobe.getContinuousStrobePeriod();
    }

    public SpectrometerPlugIn[] getPlugIns() throws IOException
    {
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
