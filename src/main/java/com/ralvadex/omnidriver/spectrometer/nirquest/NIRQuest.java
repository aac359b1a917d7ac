package com.ralvadex.omnidriver.spectrometer.nirquest;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;
import com.ralvadex.omnidriver.features.externaltriggerdelay.ExternalTriggerDelayImpl;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTrigger;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImpl;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImplFPGA;
import com.ralvadex.omnidriver.features.highgainmode.HighGainModeImpl;
import com.ralvadex.omnidriver.features.highgainmode.HighGainModeImpl_NIRQuest;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionImpl;
import com.ralvadex.omnidriver.features.straylightcorrection.StrayLightCorrectionImpl;
import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectricImpl;
import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectricImpl_NIRQuest;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationImpl;
import com.ralvadex.omnidriver.interfaces.GUIProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * Base of the NIRQuest256 and NIRQuest512: FPGA-based InGaAs spectrometers with a cooled
 * detector and a high gain mode. Commands go out on endpoint 0x01 and replies come in on 0x81;
 * a spectrum (two bytes per pixel, low byte first, with the top bit inverted, then one sync
 * byte) comes in on 0x82. The subclasses set the detector parameters, open the device and call
 * initFeatures.
 */
public abstract class NIRQuest extends USBSpectrometer implements HardwareTrigger
{
    private static final short DATA_OUT = 0x01;
    private static final short HIGH_SPEED_DATA_IN = 0x82;
    private static final short LOW_SPEED_DATA_IN = 0x81;
    private static final short MAX_PACKET_SIZE = 512;
    /** The byte that ends every spectrum. */
    private static final byte SYNC = 0x69;

    /** The count at which the detector saturates, as stored with the cooler state. */
    protected int saturationIntensity;

    private HardwareTriggerImplFPGA hardwareTrigger;
    private ExternalTriggerDelayImpl triggerDelay;
    private HighGainModeImpl_NIRQuest highGain;
    private ThermoElectricImpl_NIRQuest thermoElectric;
    private NonlinearityCorrectionImpl nonlinearity;
    private WavelengthCalibrationImpl wavelength;
    private StrayLightCorrectionImpl strayLight;

    public NIRQuest() throws IOException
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
     * Creates the features of the NIRQuest models and registers them. Runs after the subclass
     * has set its pixel count and channels.
     */
    protected void initFeatures(USBInterface usb) throws IOException
    {
        hardwareTrigger = new HardwareTriggerImplFPGA(usb, new ExternalTriggerMode[] {
            new ExternalTriggerMode(0), new ExternalTriggerMode(1),
            new ExternalTriggerMode(2), new ExternalTriggerMode(3) });
        featureMap.put(HardwareTriggerImpl.class, hardwareTrigger);
        triggerDelay = new ExternalTriggerDelayImpl(usb);
        featureMap.put(ExternalTriggerDelayImpl.class, triggerDelay);
        highGain = new HighGainModeImpl_NIRQuest(usb, this);
        featureMap.put(HighGainModeImpl.class, highGain);
        // Reads the status and the saved cooler state (with the saturation intensity), then
        // applies that state.
        thermoElectric = new ThermoElectricImpl_NIRQuest(usb);
        featureMap.put(ThermoElectricImpl.class, thermoElectric);
        nonlinearity = new NonlinearityCorrectionImpl(usb, this);
        featureMap.put(NonlinearityCorrectionImpl.class, nonlinearity);
        wavelength = new WavelengthCalibrationImpl(usb, this);
        featureMap.put(WavelengthCalibrationImpl.class, wavelength);
        strayLight = new StrayLightCorrectionImpl(usb, this);
        featureMap.put(StrayLightCorrectionImpl.class, strayLight);
    }

    public GUIProvider[] getGUIFeatures()
    {
        return new GUIProvider[] { wavelength, strayLight, nonlinearity, hardwareTrigger,
            triggerDelay, highGain, thermoElectric };
    }

    /** @return the count at which the detector saturates, as stored with the cooler state */
    public int getSaturationIntensity()
    {
        return thermoElectric.getSaturationIntensity();
    }

    /** Switches the detector between high gain (true) and low gain. */
    public void setHighGain(boolean gain) throws IOException
    {
        highGain.setHighGain(gain);
    }

    /** @return the gain the detector starts with, as stored in the spectrometer */
    public boolean getHighGainDefault() throws IOException
    {
        return highGain.getHighGainDefault();
    }

    /**
     * Decodes two bytes per pixel, low byte first, with the top bit inverted. A pixel at or
     * above the saturation intensity marks the spectrum saturated.
     */
    protected Spectrum formatData(byte[] data, Spectrum spectrum) throws IOException
    {
        double[] pixels = spectrum.getSpectrum();
        if (data[pipeSize - 1] != SYNC)
            logger.severe("Lost synchronization with the spectrometer!");
        for (int i = 0; i < numberOfCCDPixels; i++) {
            int value = ByteRoutines.makeDWord((byte) 0, (byte) 0, data[2 * i + 1], data[2 * i]) ^ 0x8000;
            if (value >= saturationIntensity)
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
