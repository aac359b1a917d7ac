package com.ralvadex.omnidriver.spectrometer.adc1000usb;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;
import com.ralvadex.omnidriver.features.analogout.AnalogOutImpl;
import com.ralvadex.omnidriver.features.analogout.AnalogOutImpl_ADC1000;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeImpl;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeImpl_ADC1000;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTrigger;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImpl;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImplNonFPGA;
import com.ralvadex.omnidriver.features.masterclockrate.MasterClockRateImpl;
import com.ralvadex.omnidriver.features.masterclockrate.MasterClockRateImpl_ADC;
import com.ralvadex.omnidriver.features.multichannelprovider.MultiChannelImpl;
import com.ralvadex.omnidriver.interfaces.GUIProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectra.SpectrometerInfo;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * The ADC1000-USB: a full-speed A/D converter for up to eight spectrometer channels selected by
 * a multiplexer. It speaks the USB2000 command set (commands on endpoint 0x02, replies on 0x87,
 * spectra on 0x82 as 64-byte packets that alternate the low and the high bytes of 64 pixels).
 * Info slot 1 holds the present channels as a bit vector in decimal text, slots 2 to 33 the
 * wavelength coefficients of the channels (four each) and slot 42 the deep-well mode ("255" on).
 */
public class ADC1000USB extends USBSpectrometer implements HardwareTrigger
{
    private static final short DATA_OUT = 0x02;
    private static final short HIGH_SPEED_DATA_IN = 0x82;
    private static final short UNUSED_DATA_OUT = 0x07;
    private static final short LOW_SPEED_DATA_IN = 0x87;
    private static final short MAX_PACKET_SIZE = 64;
    /** The byte that ends every spectrum. */
    private static final byte SYNC = 0x69;
    /** The multiplexer selects one of eight channels. */
    private static final int NUMBER_OF_CHANNELS = 8;
    private static final int CHANNELS_PRESENT_SLOT = 1;
    private static final int DEEP_WELL_SLOT = 42;
    private static final int DAC_PINS = 1;

    /** Static, so every ADC1000USB instance shares these 64 slots. */
    static Spectrometer[] scoreboard = new Spectrometer[64];

    private MultiChannelImpl multiChannel;
    private AnalogOutImpl_ADC1000 analogOut;
    private ContinuousStrobeImpl_ADC1000 continuousStrobe;
    private MasterClockRateImpl_ADC masterClockRate;
    private HardwareTriggerImplNonFPGA hardwareTrigger;
    private boolean deepWell;

    /**
     * Opens the next ADC1000-USB that no instance holds; failures leave the object unopened.
     */
    public ADC1000USB() throws IOException
    {
        try {
            setEndpoints();
            openNextUnclaimedUSB();
        } catch (Exception e) {
        }
    }

    /**
     * Opens the ADC1000-USB at the given index.
     */
    public ADC1000USB(int index) throws IOException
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

    /**
     * Opens the device, reads which channels are present and creates one ADC1000Channel for each
     * multiplexer position; the absent ones are disabled.
     */
    public void openSpectrometer(int index) throws IOException
    {
        integrationTimeMinimum = 3000;
        integrationTimeMaximum = 65535000;
        integrationTimeIncrement = 1000;
        integrationTimeBase = 1000;
        numberOfCCDPixels = 2048;
        numberOfDarkCCDPixels = 24;
        maxIntensity = 4095;
        // Two bytes per pixel plus the sync byte: 2048 * 2 + 1 = 4097.
        pipeSize = numberOfCCDPixels * 2 + 1;
        rawData = new byte[pipeSize];
        // The channels size themselves from these while they are created.
        numberOfPixels = numberOfCCDPixels;
        numberOfDarkPixels = numberOfDarkCCDPixels;

        productID = 0x1004;
        usb.openDevice(vendorID, productID, index);
        deviceIndex = index;

        initialize();
        // The firmware version "x.y.z" (last word of the product string) as x*1000000+y*1000+z.
        String[] version = getFirmwareVersion().trim().split("[ .]");
        try {
            int n = version.length;
            firmwareVersionNumber = Integer.parseInt(version[n - 3]) * 1000000
                + Integer.parseInt(version[n - 2]) * 1000 + Integer.parseInt(version[n - 1]);
        } catch (RuntimeException e) {
            firmwareVersionNumber = 0;
        }

        deepWell = "255".equals(getInfo(DEEP_WELL_SLOT));
        int present = Integer.parseInt(getInfo(CHANNELS_PRESENT_SLOT).trim());
        multiChannel = new MultiChannelImpl(usb, this, NUMBER_OF_CHANNELS);
        channels = new SpectrometerChannel[NUMBER_OF_CHANNELS];
        for (int i = 0; i < NUMBER_OF_CHANNELS; i++) {
            ADC1000Channel channel = new ADC1000Channel(this, getNewCoefficients(i), i);
            channel.setEnabled(0 != (present & (1 << i)));
            multiChannel.setChannelStatus(i, channel.isEnabled());
            channels[i] = channel;
        }
        multiChannel.setChannels(channels);
        multiChannel.getNumberOfEnabledChannels(); // fills the feature's enabled-channel count
        logger.fine("ADC1000USB has been opened at index " + index);

        initFeatures(usb);
        finishConstruction();
    }

    private void initFeatures(USBInterface usb) throws IOException
    {
        featureMap.put(MultiChannelImpl.class, multiChannel);
        analogOut = new AnalogOutImpl_ADC1000(usb, firmwareVersionNumber, DAC_PINS);
        featureMap.put(AnalogOutImpl.class, analogOut);
        continuousStrobe = new ContinuousStrobeImpl_ADC1000(usb);
        featureMap.put(ContinuousStrobeImpl.class, continuousStrobe);
        masterClockRate = new MasterClockRateImpl_ADC(usb);
        featureMap.put(MasterClockRateImpl.class, masterClockRate);
        // The USB2000 command set: trigger mode command 0x0A on the data out endpoint.
        hardwareTrigger = new HardwareTriggerImplNonFPGA(usb, new ExternalTriggerMode[] {
            new ExternalTriggerMode(0), new ExternalTriggerMode(1),
            new ExternalTriggerMode(2), new ExternalTriggerMode(3) });
        featureMap.put(HardwareTriggerImpl.class, hardwareTrigger);
    }

    public GUIProvider[] getGUIFeatures()
    {
        return new GUIProvider[] { multiChannel, analogOut, continuousStrobe, hardwareTrigger };
    }

    /**
     * Counts the enabled channels here: the feature's count refits the channels in rotator mode,
     * and the channels size themselves from this count.
     */
    public int getNumberOfEnabledChannels()
    {
        int n = 0;
        for (int i = 0; i < channels.length; i++)
            if (null != channels[i] && ((ADC1000Channel) channels[i]).isEnabled())
                n++;
        return n;
    }

    /**
     * @return new calibration coefficients for a channel being created
     */
    public Coefficients getNewCoefficients(int channel)
    {
        return new Coefficients();
    }

    /** @return the device description the channels build their metadata from */
    public SpectrometerInfo getSpectrumBase()
    {
        return spectrumBase;
    }

    public boolean isChannelPresent(int channel)
    {
        return multiChannel.isChannelPresent(channel);
    }

    public void setChannelPresent(int channel, boolean present) throws IOException
    {
        multiChannel.setChannelPresent(channel, present);
    }

    /** Selects the channel the next spectrum is read from. */
    public void setChannelMux(int channel) throws IOException
    {
        multiChannel.setChannelMux(channel);
    }

    public boolean isRotatorEnabled()
    {
        return multiChannel.isRotatorEnabled();
    }

    public boolean isDeepWell()
    {
        return deepWell;
    }

    /**
     * Sets the deep-well mode and refits the pixel counts of the channels to it.
     */
    public void setDeepWell(boolean deepWell) throws IOException
    {
        this.deepWell = deepWell;
        for (int i = 0; i < channels.length; i++)
            if (null != channels[i])
                ((ADC1000Channel) channels[i]).fixNumberOfPixels();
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
        for (int i = 0; i < Math.min(pixels.length, numberOfCCDPixels); i++) {
            int lsb = ((i >> 6) << 6) + i;
            int value = ByteRoutines.makeDWord((byte) 0, (byte) 0, data[lsb + 64], data[lsb]) & 0x0FFF;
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
