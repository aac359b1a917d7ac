package com.ralvadex.omnidriver.spectrometer.usb2000;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;
import com.ralvadex.omnidriver.features.flgated.FlGatedImpl;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTrigger;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImpl;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImplNonFPGA;
import com.ralvadex.omnidriver.features.i2cbus.I2CBusImpl;
import com.ralvadex.omnidriver.features.i2cbus.I2CBusImplNonFPGA;
import com.ralvadex.omnidriver.features.irradiancecalibrationfactor.IrradianceCalibrationFactorImpl;
import com.ralvadex.omnidriver.features.irradiancecalibrationfactor.IrradianceCalibrationFactorImplNonFPGA;
import com.ralvadex.omnidriver.features.masterclockrate.MasterClockRateImpl;
import com.ralvadex.omnidriver.features.masterclockrate.MasterClockRateImpl_2000;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionImpl;
import com.ralvadex.omnidriver.features.pluginprovider.PlugInProvider;
import com.ralvadex.omnidriver.features.pluginprovider.PlugInProviderImpl;
import com.ralvadex.omnidriver.features.pluginprovider.PlugInProviderImplNonFPGA;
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
 * The USB2000, a full-speed spectrometer without FPGA: commands go out on endpoint 0x02 and
 * replies come in on 0x87, with 64-byte packets. A spectrum (2048 pixels of 12 bits, then one
 * sync byte) comes in on 0x82 as 64-byte packets that alternate the low and the high bytes of
 * 64 pixels.
 */
public class USB2000 extends USBSpectrometer implements PlugInProvider, HardwareTrigger
{
    private static final short DATA_OUT = 0x02;
    private static final short HIGH_SPEED_DATA_IN = 0x82;
    private static final short UNUSED_DATA_OUT = 0x07;
    private static final short LOW_SPEED_DATA_IN = 0x87;
    private static final short MAX_PACKET_SIZE = 64;
    /** The byte that ends every spectrum. */
    private static final byte SYNC = 0x69;

    /** Static, so every USB2000 instance shares these 64 slots. */
    static Spectrometer[] scoreboard = new Spectrometer[64];

    private HardwareTriggerImplNonFPGA hardwareTrigger;
    private MasterClockRateImpl_2000 masterClockRate;
    private FlGatedImpl flGated;
    private NonlinearityCorrectionImpl nonlinearity;
    private WavelengthCalibrationImpl wavelength;
    private StrayLightCorrectionImpl strayLight;
    private I2CBusImplNonFPGA i2cBus;
    private IrradianceCalibrationFactorImplNonFPGA irradianceCalibration;
    private PlugInProviderImplNonFPGA plugInProvider;
    /**
     * The gate delay last set through the gated feature (USB2000-FLG); the device can't be asked
     * for it, so it starts at the feature's minimum.
     */
    private int gateFrequency;

    /**
     * Opens the next USB2000 that no instance holds; failures leave the object unopened.
     */
    public USB2000() throws IOException
    {
        try {
            setEndpoints();
            openNextUnclaimedUSB();
        } catch (Exception e) {
        }
    }

    /**
     * Opens the USB2000 at the given index.
     */
    public USB2000(int index) throws IOException
    {
        setEndpoints();
        openSpectrometer(index);
    }

    protected Spectrometer[] getScoreboard()
    {
        return scoreboard;
    }

    public void setEndpoints()
    {
        dataOutEndPoint = new USBEndpointDescriptor((byte) 7, (byte) 5, DATA_OUT, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
        highSpeedInEndPoint1 = new USBEndpointDescriptor((byte) 7, (byte) 5, HIGH_SPEED_DATA_IN, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
        highSpeedInEndPoint2 = new USBEndpointDescriptor((byte) 7, (byte) 5, UNUSED_DATA_OUT, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
        lowSpeedInEndPoint = new USBEndpointDescriptor((byte) 7, (byte) 5, LOW_SPEED_DATA_IN, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
    }

    /**
     * Maps 0 to data out, 1 and 2 to the two high speed endpoints and 3 to low speed in.
     * @throws IllegalArgumentException for any other number
     */
    public USBEndpointDescriptor getEndpoint(int endPoint)
    {
        switch (endPoint) {
            case 0:
                return dataOutEndPoint;
            case 1:
                return highSpeedInEndPoint1;
            case 2:
                return highSpeedInEndPoint2;
            case 3:
                return lowSpeedInEndPoint;
            default:
                throw new IllegalArgumentException("End Point number invalid.");
        }
    }

    public void openSpectrometer(int index) throws IOException
    {
        integrationTimeMinimum = 3000;
        // 65535 steps of the 1000 microsecond base, the largest count the device takes.
        integrationTimeMaximum = 65535000;
        integrationTimeIncrement = 1000;
        integrationTimeBase = 1000;
        numberOfCCDPixels = 2048;
        numberOfDarkCCDPixels = 24;
        maxIntensity = 4095;
        // Two bytes per pixel plus the sync byte: 2048 * 2 + 1 = 4097.
        pipeSize = numberOfCCDPixels * 2 + 1;
        rawData = new byte[pipeSize];

        productID = 0x1002;
        usb.openDevice(vendorID, productID, index);
        deviceIndex = index;

        initialize();
        getFirmwareVersion();

        channels = new SpectrometerChannel[1];
        channels[channelIndex] = new SpectrometerChannel(this, new Coefficients(), channelIndex);
        logger.fine("USB2000 has been opened at index " + index);

        initFeatures(usb);
        finishConstruction();
    }

    private void initFeatures(USBInterface usb) throws IOException
    {
        hardwareTrigger = new HardwareTriggerImplNonFPGA(usb, new ExternalTriggerMode[] {
            new ExternalTriggerMode(0), new ExternalTriggerMode(1),
            new ExternalTriggerMode(2), new ExternalTriggerMode(3) });
        featureMap.put(HardwareTriggerImpl.class, hardwareTrigger);
        masterClockRate = new MasterClockRateImpl_2000(usb);
        featureMap.put(MasterClockRateImpl.class, masterClockRate);
        flGated = new FlGatedImpl(usb, this);
        gateFrequency = flGated.getGateMinimum();
        flGated.addGateDelayListener(value -> gateFrequency = value);
        featureMap.put(FlGatedImpl.class, flGated);
        nonlinearity = new NonlinearityCorrectionImpl(usb, this);
        featureMap.put(NonlinearityCorrectionImpl.class, nonlinearity);
        wavelength = new WavelengthCalibrationImpl(usb, this);
        featureMap.put(WavelengthCalibrationImpl.class, wavelength);
        strayLight = new StrayLightCorrectionImpl(usb, this);
        featureMap.put(StrayLightCorrectionImpl.class, strayLight);
        i2cBus = new I2CBusImplNonFPGA(usb);
        featureMap.put(I2CBusImpl.class, i2cBus);
        irradianceCalibration = new IrradianceCalibrationFactorImplNonFPGA(usb, numberOfCCDPixels);
        featureMap.put(IrradianceCalibrationFactorImpl.class, irradianceCalibration);
        plugInProvider = new PlugInProviderImplNonFPGA(usb, this);
        featureMap.put(PlugInProviderImpl.class, plugInProvider);
    }

    public GUIProvider[] getGUIFeatures()
    {
        return new GUIProvider[] { wavelength, strayLight, nonlinearity, hardwareTrigger, flGated,
            i2cBus, irradianceCalibration };
    }

    /**
     * @return the gate delay last set through the gated feature, its minimum before any
     */
    public int getGateFrequency()
    {
        return gateFrequency;
    }

    /**
     * Pixel i has its low byte at 128 * (i / 64) + i % 64 and its high byte 64 bytes later; only
     * the low 12 bits count. A pixel at or above maxIntensity marks the spectrum saturated.
     */
    protected Spectrum formatData(byte[] data, Spectrum spectrum) throws IOException
    {
        double[] pixels = spectrum.getSpectrum();
        if (data[pipeSize - 1] != SYNC)
            logger.severe("Lost synchronization with the spectrometer!");
        for (int i = 0; i < numberOfCCDPixels; i++) {
            int lsb = ((i >> 6) << 6) + i;
            int value = ByteRoutines.makeDWord((byte) 0, (byte) 0, data[lsb + 64], data[lsb]) & 0x0FFF;
            if (value >= maxIntensity)
                spectrum.setSaturated(true);
            pixels[i] = value;
        }
        return spectrum;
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
