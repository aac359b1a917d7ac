package com.ralvadex.omnidriver.spectrometer.nir;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;
import com.ralvadex.omnidriver.features.advancedversion.AdvancedVersionImpl;
import com.ralvadex.omnidriver.features.advancedversion.AdvancedVersionImpl_NIR;
import com.ralvadex.omnidriver.features.badpixelremoval.BadPixelRemovalImpl;
import com.ralvadex.omnidriver.features.badpixelremoval.BadPixelRemovalImpl_NIR;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTrigger;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImpl;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImplNonFPGA;
import com.ralvadex.omnidriver.features.highgainmode.HighGainModeImpl;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionImpl;
import com.ralvadex.omnidriver.features.straylightcorrection.StrayLightCorrectionImpl;
import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectricImpl;
import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectricImpl_NIR;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationImpl;
import com.ralvadex.omnidriver.interfaces.GUIProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * Base of the NIR256 and NIR512: full-speed InGaAs spectrometers with a cooled detector and a
 * high gain mode. Commands go out on endpoint 0x02 and replies come in on 0x87, with 64-byte
 * packets; a spectrum (16-bit pixels, then one sync byte) comes in on 0x82 as 64-byte packets
 * that alternate the low and the high bytes of 64 pixels. The subclasses set the detector
 * parameters, open the device and call initFeatures.
 */
public abstract class NIR extends USBSpectrometer implements HardwareTrigger
{
    private static final short DATA_OUT = 0x02;
    private static final short HIGH_SPEED_DATA_IN = 0x82;
    private static final short LOW_SPEED_DATA_IN = 0x87;
    private static final short MAX_PACKET_SIZE = 64;
    /** The byte that ends every spectrum. */
    private static final byte SYNC = 0x69;

    /** Info slot holding the serial number of the detector. */
    protected int detectorSerialNumberSlot;

    private HardwareTriggerImplNonFPGA hardwareTrigger;
    private HighGainModeImpl highGain;
    private ThermoElectricImpl_NIR thermoElectric;
    private AdvancedVersionImpl_NIR advancedVersion;
    private BadPixelRemovalImpl_NIR badPixelRemoval;
    private NonlinearityCorrectionImpl nonlinearity;
    private WavelengthCalibrationImpl wavelength;
    private StrayLightCorrectionImpl strayLight;

    public NIR() throws IOException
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
     * Creates the features of the NIR models and registers them. Runs after the subclass has
     * set its pixel count and channels.
     */
    protected void initFeatures(USBInterface usb) throws IOException
    {
        hardwareTrigger = new HardwareTriggerImplNonFPGA(usb, new ExternalTriggerMode[] {
            new ExternalTriggerMode(0), new ExternalTriggerMode(1),
            new ExternalTriggerMode(2), new ExternalTriggerMode(3) });
        featureMap.put(HardwareTriggerImpl.class, hardwareTrigger);
        highGain = new HighGainModeImpl(usb, this);
        featureMap.put(HighGainModeImpl.class, highGain);
        // Reads the status and the cooler state.
        thermoElectric = new ThermoElectricImpl_NIR(usb);
        featureMap.put(ThermoElectricImpl.class, thermoElectric);
        advancedVersion = new AdvancedVersionImpl_NIR(usb);
        featureMap.put(AdvancedVersionImpl.class, advancedVersion);
        badPixelRemoval = new BadPixelRemovalImpl_NIR(usb, numberOfCCDPixels);
        featureMap.put(BadPixelRemovalImpl.class, badPixelRemoval);
        nonlinearity = new NonlinearityCorrectionImpl(usb, this);
        featureMap.put(NonlinearityCorrectionImpl.class, nonlinearity);
        wavelength = new WavelengthCalibrationImpl(usb, this);
        featureMap.put(WavelengthCalibrationImpl.class, wavelength);
        strayLight = new StrayLightCorrectionImpl(usb, this);
        featureMap.put(StrayLightCorrectionImpl.class, strayLight);
    }

    public GUIProvider[] getGUIFeatures()
    {
        return new GUIProvider[] { wavelength, strayLight, nonlinearity, hardwareTrigger, highGain,
            thermoElectric, badPixelRemoval };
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

    public int[] getBadPixelsFromSpectrometer() throws IOException
    {
        return badPixelRemoval.getBadPixelsFromSpectrometer();
    }

    public void setBadPixels(int[] pixels) throws IOException
    {
        badPixelRemoval.setBadPixels(pixels);
    }

    public void setBadPixelsToSpectrometer() throws IOException
    {
        badPixelRemoval.setBadPixelsToSpectrometer();
    }

    /**
     * Pixel i has its low byte at 128 * (i / 64) + i % 64 and its high byte 64 bytes later. A
     * pixel at or above maxIntensity marks the spectrum saturated.
     */
    protected Spectrum formatData(byte[] data, Spectrum spectrum) throws IOException
    {
        double[] pixels = spectrum.getSpectrum();
        if (data[pipeSize - 1] != SYNC)
            logger.severe("Lost synchronization with the spectrometer!");
        for (int i = 0; i < numberOfCCDPixels; i++) {
            int lsb = ((i >> 6) << 6) + i;
            int value = ByteRoutines.makeDWord((byte) 0, (byte) 0, data[lsb + 64], data[lsb]);
            if (value >= maxIntensity)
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
