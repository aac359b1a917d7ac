/*
 * Drives the QE65000: either constructor sets the endpoint descriptors and then opens a device,
 * and openSpectrometer fixes the detector parameters, opens the USB device, reads its setup,
 * builds the single channel and creates the features. formatData turns each raw readout into pixel
 * counts, and the trigger methods pass straight to the hardware-trigger feature. Every feature
 * field stays null until openSpectrometer has run initFeatures, so the feature-backed methods need
 * an opened device.
 */
package com.ralvadex.omnidriver.spectrometer.qe65000;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;
import com.ralvadex.omnidriver.features.boardtemperature.BoardTemperatureImpl;
import com.ralvadex.omnidriver.features.boardtemperature.BoardTemperatureImpl_QE65000;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeImpl;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeImpl_FPGA;
import com.ralvadex.omnidriver.features.externaltriggerdelay.ExternalTriggerDelayImpl;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTrigger;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImpl;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImplFPGA;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionImpl;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobeImpl;
import com.ralvadex.omnidriver.features.straylightcorrection.StrayLightCorrectionImpl;
import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectricImpl;
import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectricImpl_QE65000;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationImpl;
import com.ralvadex.omnidriver.interfaces.GUIProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * The QE65000: an FPGA-based spectrometer with a cooled 1044-pixel detector (its thermoelectric
 * cooler and board temperature are features). Commands go out on endpoint 0x01 and replies come
 * in on 0x81; a spectrum of 2561 bytes (1280 two-byte words, low byte first, with the top bit
 * inverted, then one sync byte) comes in on 0x82, of which the first 1044 words are pixels.
 */
public class QE65000 extends USBSpectrometer implements HardwareTrigger
{
    private static final short DATA_OUT = 0x01;
    private static final short HIGH_SPEED_DATA_IN = 0x82;
    private static final short LOW_SPEED_DATA_IN = 0x81;
    /**
     * Every endpoint descriptor built in setEndpoints uses this packet size.
     */
    private static final short MAX_PACKET_SIZE = 512;
    /** The byte that ends every spectrum. */
    private static final byte SYNC = 0x69;

    /** Static, so every QE65000 instance shares these 64 slots. */
    static Spectrometer[] scoreboard = new Spectrometer[64];

    /**
     * Set only in initFeatures; until then the trigger methods below would hit a null field.
     */
    private HardwareTriggerImplFPGA hardwareTrigger;
    private ExternalTriggerDelayImpl triggerDelay;
    private ContinuousStrobeImpl_FPGA continuousStrobe;
    private SingleStrobeImpl singleStrobe;
    private NonlinearityCorrectionImpl nonlinearity;
    private WavelengthCalibrationImpl wavelength;
    private StrayLightCorrectionImpl strayLight;
    private ThermoElectricImpl_QE65000 thermoElectric;
    private BoardTemperatureImpl_QE65000 boardTemperature;

    /**
     * Opens the next QE65000 that no instance holds; failures leave the object unopened.
     */
    public QE65000() throws IOException
    {
        // The descriptors are in place before any opening starts, the same order the index
        // constructor uses.
        try {
            setEndpoints();
            openNextUnclaimedUSB();
        } catch (Exception e) {
        }
    }

    /**
     * Opens the QE65000 at the given index.
     */
    public QE65000(int index) throws IOException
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
        // Integration time spans 8000 to 1600000000 in steps of 1000, with a base of 1.
        integrationTimeMinimum = 8000;
        integrationTimeMaximum = 1600000000;
        integrationTimeIncrement = 1000;
        integrationTimeBase = 1;
        // The readout holds 1044 pixels, 3 of which are dark pixels.
        numberOfCCDPixels = 1044;
        numberOfDarkCCDPixels = 3;
        // A decoded pixel never exceeds 0xFFFF, so with this limit formatData marks saturation
        // only for a pixel of exactly 65535.
        maxIntensity = 65535;
        // The readout is 1280 two-byte words plus the sync byte.
        pipeSize = 2561;
        // The raw buffer matches pipeSize, so its last byte is where formatData looks for the sync
        // byte.
        rawData = new byte[pipeSize];
        benchSlot = 15;
        spectrometerConfigSlot = 16;

        // The product ID must be set before openDevice, which matches on vendor and product ID.
        // deviceIndex is recorded only if opening did not throw.
        productID = 0x1018;
        usb.openDevice(vendorID, productID, index);
        deviceIndex = index;

        initialize();
        getFirmwareVersion();

        // The array has length one, so channelIndex must be 0 here or the store throws.
        channels = new SpectrometerChannel[1];
        channels[channelIndex] = new SpectrometerChannel(this, new Coefficients(), channelIndex);
        logger.fine("QE65000 has been opened at index " + index);

        // Features are built after the channel exists, since several receive this spectrometer;
        // finishConstruction then runs last.
        initFeatures(usb);
        finishConstruction();
    }

    private void initFeatures(USBInterface usb) throws IOException
    {
        // These four QE65000 modes are the list that getExternalTriggerModes reports.
        hardwareTrigger = new HardwareTriggerImplFPGA(usb, new ExternalTriggerMode[] {
            new QE65000TriggerMode(QE65000TriggerMode.QE65000_TRIGGER_MODE_NORMAL),
            new QE65000TriggerMode(QE65000TriggerMode.QE65000_TRIGGER_MODE_LEVEL),
            new QE65000TriggerMode(QE65000TriggerMode.QE65000_TRIGGER_MODE_SYNC),
            new QE65000TriggerMode(QE65000TriggerMode.QE65000_TRIGGER_MODE_EDGE) });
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
        // Reads the status and the saved cooler state, then applies that state.
        thermoElectric = new ThermoElectricImpl_QE65000(usb);
        featureMap.put(ThermoElectricImpl.class, thermoElectric);
        boardTemperature = new BoardTemperatureImpl_QE65000(usb);
        featureMap.put(BoardTemperatureImpl.class, boardTemperature);
    }

    public GUIProvider[] getGUIFeatures()
    {
        // A new array is built on each call, in this order; before opening, every entry is null.
        return new GUIProvider[] { wavelength, strayLight, nonlinearity, hardwareTrigger,
            triggerDelay, continuousStrobe, singleStrobe, thermoElectric, boardTemperature };
    }

    /**
     * Decodes two bytes per pixel, low byte first, with the top bit inverted. A pixel at or
     * above maxIntensity marks the spectrum saturated.
     */
    protected Spectrum formatData(byte[] data, Spectrum spectrum) throws IOException
    {
        double[] pixels = spectrum.getSpectrum();
        // A missing sync byte is only logged; the pixels are still decoded from whatever arrived.
        if (data[pipeSize - 1] != SYNC)
            logger.severe("Lost synchronization with the spectrometer!");
        // Only the first 1044 of the 1280 words are read, so the remaining 236 words are ignored;
        // the highest index read is 2 * 1043 + 1 = 2087.
        for (int i = 0; i < numberOfCCDPixels; i++) {
            // Example: low byte 0x34 and high byte 0x92 form 0x9234, and XOR with 0x8000 gives
            // 0x1234, which is 4660; a raw word of 0x8000 decodes to 0.
            int value = ByteRoutines.makeDWord((byte) 0, (byte) 0, data[2 * i + 1], data[2 * i]) ^ 0x8000;
            if (value >= maxIntensity)
                spectrum.setSaturated(true);
            pixels[i] = value;
        }
        return spectrum;
    }

    /**
     * Any checking of the mode number is left to the hardware-trigger feature.
     */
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
