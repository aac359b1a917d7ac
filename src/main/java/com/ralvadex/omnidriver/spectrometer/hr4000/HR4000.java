package com.ralvadex.omnidriver.spectrometer.hr4000;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeImpl;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeImpl_FPGA;
import com.ralvadex.omnidriver.features.externaltriggerdelay.ExternalTriggerDelayImpl;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTrigger;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImpl;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImplFPGA;
import com.ralvadex.omnidriver.features.i2cbus.I2CBusImpl_SHA;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionImpl;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobeImpl;
import com.ralvadex.omnidriver.features.spectralhyperadapter.SHAImpl;
import com.ralvadex.omnidriver.features.straylightcorrection.StrayLightCorrectionImpl;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationImpl;
import com.ralvadex.omnidriver.interfaces.GUIProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;
import com.ralvadex.omnidriver.spectrometer.sha.SHAChannel;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;
import java.util.Arrays;

/**
 * The HR4000: an FPGA-based spectrometer with a 3648-pixel detector and a 14-bit converter.
 * Commands go out on endpoint 0x01 and replies come in on 0x81; a spectrum of 7681 bytes (two
 * bytes per pixel, low byte first, with bit 13 inverted, then one sync byte) comes in on 0x82.
 * A spectral hyper adapter (SHA) plugged into it is reached over its I2C bus.
 */
public class HR4000 extends USBSpectrometer implements HardwareTrigger
{
    private static final short DATA_OUT = 0x01;
    private static final short HIGH_SPEED_DATA_IN = 0x82;
    private static final short LOW_SPEED_DATA_IN = 0x81;
    private static final short MAX_PACKET_SIZE = 512;
    /** The byte that ends every spectrum. */
    private static final byte SYNC = 0x69;

    /** Static, so every HR4000 instance shares these 64 slots. */
    static Spectrometer[] scoreboard = new Spectrometer[64];

    private HardwareTriggerImplFPGA hardwareTrigger;
    private ExternalTriggerDelayImpl triggerDelay;
    private ContinuousStrobeImpl_FPGA continuousStrobe;
    private SingleStrobeImpl singleStrobe;
    private NonlinearityCorrectionImpl nonlinearity;
    private WavelengthCalibrationImpl wavelength;
    private StrayLightCorrectionImpl strayLight;
    private I2CBusImpl_SHA shaI2CBus;
    private SHAImpl sha;

    /**
     * Opens the next HR4000 that no instance holds; failures leave the object unopened.
     */
    public HR4000() throws IOException
    {
        try {
            setEndpoints();
            openNextUnclaimedUSB();
        } catch (Exception e) {
        }
    }

    /**
     * Opens the HR4000 at the given index.
     */
    public HR4000(int index) throws IOException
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
        maxIntensity = 16383;
        // The readout is 3840 two-byte words plus the sync byte.
        pipeSize = 7681;
        rawData = new byte[pipeSize];
        benchSlot = 15;
        spectrometerConfigSlot = 16;

        productID = 0x1012;
        usb.openDevice(vendorID, productID, index);
        deviceIndex = index;

        initialize();
        getFirmwareVersion();

        channels = new SpectrometerChannel[1];
        channels[channelIndex] = new SpectrometerChannel(this, new Coefficients(), channelIndex);
        logger.fine("HR4000 has been opened at index " + index);

        initFeatures(usb);
        finishConstruction();
    }

    private void initFeatures(USBInterface usb) throws IOException
    {
        hardwareTrigger = new HardwareTriggerImplFPGA(usb, new ExternalTriggerMode[] {
            new ExternalTriggerMode(0), new ExternalTriggerMode(1),
            new ExternalTriggerMode(2), new ExternalTriggerMode(3) });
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
        shaI2CBus = new I2CBusImpl_SHA(usb, this);
        featureMap.put(I2CBusImpl_SHA.class, shaI2CBus);
        sha = new SHAImpl(usb, this);
        featureMap.put(SHAImpl.class, sha);
        // An adapter that answers on the I2C bus gets its channel; a silent bus means none.
        try {
            if (sha.isHyperAdapterPresent())
                sha.initSHA(new SHAChannel(this, new Coefficients(), channelIndex));
        } catch (IOException e) {
            logger.fine("No spectral hyper adapter: " + e.getMessage());
        }
    }

    public GUIProvider[] getGUIFeatures()
    {
        GUIProvider[] features = { wavelength, strayLight, nonlinearity, hardwareTrigger,
            triggerDelay, continuousStrobe, singleStrobe, sha };
        // The SHA panels work on the adapter's channel, so they come only with an adapter.
        return null != sha.getSHAChannel() ? features : Arrays.copyOf(features, features.length - 1);
    }

    /**
     * Decodes two bytes per pixel, low byte first, with bit 13 inverted. A pixel at or above
     * maxIntensity marks the spectrum saturated.
     */
    protected Spectrum formatData(byte[] data, Spectrum spectrum) throws IOException
    {
        double[] pixels = spectrum.getSpectrum();
        if (data[pipeSize - 1] != SYNC)
            logger.severe("Lost synchronization with the spectrometer!");
        for (int i = 0; i < numberOfCCDPixels; i++) {
            int value = ByteRoutines.makeDWord((byte) 0, (byte) 0, data[2 * i + 1], data[2 * i]) ^ 0x2000;
            if (value >= maxIntensity)
                spectrum.setSaturated(true);
            pixels[i] = value;
        }
        return spectrum;
    }

    /** Reads bytes from a device on the I2C bus of the spectral hyper adapter. */
    public byte[] getSHAI2CBytes(byte address, byte length) throws IOException
    {
        return shaI2CBus.getI2CBytes(address, length);
    }

    /** Writes bytes to a device on the I2C bus of the spectral hyper adapter. */
    public int setSHAI2CBytes(byte address, byte length, byte[] data) throws IOException
    {
        return shaI2CBus.setI2CBytes(address, length, data);
    }

    /** Sets the DAC of the spectral hyper adapter to the given voltage. */
    public int setHyperAdapterDAC(double voltage)
    {
        return sha.setHyperAdapterDAC(voltage);
    }

    public int readHyperAdapterEEPROM(byte[] data, int start, int length)
    {
        return sha.readHyperAdapterEEPROM(data, start, length);
    }

    public int writeHyperAdapterEEPROM(byte[] values, int start, int length)
    {
        return sha.writeHyperAdapterEEPROM(values, start, length);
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
