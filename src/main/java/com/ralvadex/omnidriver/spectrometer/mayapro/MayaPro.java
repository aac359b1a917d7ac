package com.ralvadex.omnidriver.spectrometer.mayapro;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeImpl;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeImpl_FPGA;
import com.ralvadex.omnidriver.features.externaltriggerdelay.ExternalTriggerDelayImpl;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTrigger;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImpl;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImplFPGA;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionImpl;
import com.ralvadex.omnidriver.features.saturationthreshold.SaturationThresholdImpl;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobeImpl;
import com.ralvadex.omnidriver.features.straylightcorrection.StrayLightCorrectionImpl;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationImpl;
import com.ralvadex.omnidriver.interfaces.GUIProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * Base of the Maya family (MayaPro2000, MayaLSL, FlameU): FPGA-based spectrometers with a
 * 2068-pixel detector. Commands go out on endpoint 0x01 and replies come in on 0x81; a spectrum
 * of pipeSize bytes (set by the subclass: two bytes per pixel, low byte first, then one sync
 * byte) comes in on 0x82. The subclasses choose the hardware trigger modes and the trigger
 * delay from the firmware version in their initFeatures.
 */
public abstract class MayaPro extends USBSpectrometer implements HardwareTrigger
{
    private static final short DATA_OUT = 0x01;
    private static final short HIGH_SPEED_DATA_IN = 0x82;
    private static final short LOW_SPEED_DATA_IN = 0x81;
    private static final short MAX_PACKET_SIZE = 512;
    /** The byte that ends every spectrum. */
    private static final byte SYNC = 0x69;

    /** Set by the subclass's initFeatures. */
    protected HardwareTriggerImplFPGA hardwareTrigger;
    /** Set by the subclass's initFeatures. */
    protected ExternalTriggerDelayImpl triggerDelay;
    /** The count at which the detector saturates, as stored in the spectrometer. */
    protected int saturationThreshold;

    private SaturationThresholdImpl saturation;
    private ContinuousStrobeImpl_FPGA continuousStrobe;
    private SingleStrobeImpl singleStrobe;
    private NonlinearityCorrectionImpl nonlinearity;
    private WavelengthCalibrationImpl wavelength;
    private StrayLightCorrectionImpl strayLight;

    public MayaPro() throws IOException
    {
        super();
    }

    public void setEndpoints()
    {
        dataOutEndPoint = new USBEndpointDescriptor((byte) 7, (byte) 5, DATA_OUT, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
        highSpeedInEndPoint1 = new USBEndpointDescriptor((byte) 7, (byte) 5, HIGH_SPEED_DATA_IN, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
        lowSpeedInEndPoint = new USBEndpointDescriptor((byte) 7, (byte) 5, LOW_SPEED_DATA_IN, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
    }

    /**
     * Sets the detector and integration-time parameters of the family; the pipe size is the
     * subclass's. The subclass then sets its product ID and opens the device.
     * @param index the device index the subclass opens
     */
    public void openSpectrometer(int index) throws IOException
    {
        integrationTimeMinimum = 13000;
        integrationTimeMaximum = 1600000000;
        integrationTimeIncrement = 1000;
        integrationTimeBase = 1;
        numberOfCCDPixels = 2068;
        numberOfDarkCCDPixels = 8;
        maxIntensity = 65535;
        rawData = new byte[pipeSize];
        benchSlot = 15;
        spectrometerConfigSlot = 16;
    }

    /**
     * Creates the features common to the family and registers them.
     */
    protected void initFeatures(USBInterface usb) throws IOException
    {
        saturation = new SaturationThresholdImpl(this, usb);
        featureMap.put(SaturationThresholdImpl.class, saturation);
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
    }

    /**
     * Registers the trigger features the subclass chose, then completes opening.
     */
    protected void finishConstruction() throws IOException
    {
        featureMap.put(HardwareTriggerImpl.class, hardwareTrigger);
        featureMap.put(ExternalTriggerDelayImpl.class, triggerDelay);
        super.finishConstruction();
    }

    public GUIProvider[] getGUIFeatures()
    {
        return new GUIProvider[] { wavelength, strayLight, nonlinearity, hardwareTrigger,
            triggerDelay, continuousStrobe, singleStrobe, saturation };
    }

    /** @return the count at which the detector saturates, as stored in the spectrometer */
    public int getSaturationThreshold()
    {
        return saturation.getSaturationThreshold();
    }

    public void setContinuousStrobePeriod(int period) throws IOException
    {
        continuousStrobe.setContinuousStrobePeriod(period);
    }

    public int getContinuousStrobePeriod()
    {
        return continuousStrobe.getContinuousStrobePeriod();
    }

    /**
     * Decodes two bytes per pixel, low byte first. A pixel at or above the saturation threshold
     * marks the spectrum saturated.
     */
    protected Spectrum formatData(byte[] data, Spectrum spectrum) throws IOException
    {
        double[] pixels = spectrum.getSpectrum();
        if (data[pipeSize - 1] != SYNC)
            logger.severe("Lost synchronization with the spectrometer!");
        for (int i = 0; i < numberOfCCDPixels; i++) {
            int value = ByteRoutines.makeDWord((byte) 0, (byte) 0, data[2 * i + 1], data[2 * i]);
            if (value >= saturationThreshold)
                spectrum.setSaturated(true);
            pixels[i] = value;
        }
        return spectrum;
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
