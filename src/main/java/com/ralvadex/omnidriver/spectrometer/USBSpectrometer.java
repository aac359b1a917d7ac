package com.ralvadex.omnidriver.spectrometer;

import com.ralvadex.omnidriver.features.USBImpl;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectra.SpectrometerInfo;
import com.ralvadex.uniusb.USBEndpointDescriptor;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

/**
 * A spectrometer reached over USB. The models set the endpoints, open their device with
 * openSpectrometer(index), register their features in featureMap and decode spectra in
 * formatData. The defaults here speak the single-byte command set: 0x01 initialize, 0x02
 * integration time (four bytes, low byte first), 0x03 strobe enable (two bytes), 0x05 read an
 * information slot (17-byte reply: command, slot, 15 characters), 0x06 write one, 0x09 request
 * a spectrum, 0xFE read the 16-byte status. Information slots: 0 serial number, 1 to 4
 * wavelength coefficients, 5 stray light, 6 to 13 nonlinearity coefficients, 14 their order.
 */
public abstract class USBSpectrometer extends Spectrometer
{
    protected USBInterface usb;
    /** The features of this device, keyed by their implementation class. */
    protected HashMap featureMap = new HashMap();
    /** Command and reply buffers of the device; they also serve as its locks. */
    protected byte[] in;
    protected byte[] out;
    /** The buffer the last spectrum was read into. */
    protected byte[] raw;
    /** Buffer for one raw spectrum. */
    protected byte[] rawData = new byte[0];
    /** Number of bytes in one raw spectrum. */
    protected int pipeSize;
    /** Vendor ID; models of another vendor set their own. */
    protected int vendorID = 0x2457;
    protected short productID;
    /** Index of the opened device among those of its model, -1 before opening. */
    protected int deviceIndex = -1;
    protected USBEndpointDescriptor dataOutEndPoint;
    protected USBEndpointDescriptor dataOutEndPoint2;
    protected USBEndpointDescriptor highSpeedInEndPoint1;
    protected USBEndpointDescriptor highSpeedInEndPoint2;
    protected USBEndpointDescriptor lowSpeedInEndPoint;
    protected USBEndpointDescriptor lowSpeedInEndPoint2;
    protected String firmwareVersion;
    protected int firmwareVersionNumber;
    /** Information slots of the bench and spectrometer configuration; below zero when absent. */
    protected int benchSlot = -1;
    protected int spectrometerConfigSlot = -1;
    protected SpectrometerInfo spectrumBase;
    /** True if the last acquisition failed because the device did not answer in time. */
    protected boolean timeoutOccurredFlag;
    /** Polling interval of each channel in milliseconds; below zero when not polling. */
    private long[] pollingIntervals = new long[0];
    private Thread pollingThread;

    public USBSpectrometer()
    {
        this(false);
    }

    /**
     * @param usb1xMode passed on to the USB connection
     */
    public USBSpectrometer(boolean usb1xMode)
    {
        usb = new USBImpl(usb1xMode);
        in = usb.getInputBuffer();
        out = usb.getOutputBuffer();
    }

    /** Opens the device of this model at the given index. */
    public abstract void openSpectrometer(int index) throws IOException;

    /** @return the table of the open devices of this model, by device index */
    protected abstract Spectrometer[] getScoreboard();

    /** Decodes the raw bytes of one spectrum into the pixel values of the given spectrum. */
    protected abstract Spectrum formatData(byte[] rawData, Spectrum spectrum) throws IOException;

    /** Sets the endpoint descriptors; models that talk over USB set their own. */
    public void setEndpoints()
    {
    }

    /**
     * Opens the first device of this model whose index no open instance holds.
     * @throws IOException if no such device can be opened
     */
    public void openNextUnclaimedUSB() throws IOException
    {
        Spectrometer[] scoreboard = getScoreboard();
        synchronized (scoreboard) {
            for (int i = 0; i < scoreboard.length; i++) {
                if (null == scoreboard[i]) {
                    try {
                        openSpectrometer(i);
                    } catch (IOException | RuntimeException e) {
                        // a device that fails to open is closed again, so no later instance takes it
                        try { usb.closeDevice(); } catch (IOException notOpen) { }
                        if (scoreboard[i] == this)
                            scoreboard[i] = null;
                        throw e;
                    }
                    scoreboard[i] = this;
                    return;
                }
            }
        }
        throw new IOException("No unclaimed " + getName() + " left");
    }

    /**
     * @return every open instance of this model
     */
    public USBSpectrometer[] getOpenSpectrometersOfThisType()
    {
        Spectrometer[] scoreboard = getScoreboard();
        synchronized (scoreboard) {
            return Arrays.stream(scoreboard).filter(s -> s != null).toArray(USBSpectrometer[]::new);
        }
    }

    /**
     * Sends the initialize command.
     */
    public void initialize() throws IOException
    {
        synchronized (out) {
            out[0] = 0x01;
            usb.bulkOut(dataOutEndPoint, out, 1);
        }
    }

    /**
     * Completes opening once the model has set its pixel counts and channels: reads each
     * channel's calibration, builds the channel metadata and then claims the device index.
     */
    protected void finishConstruction() throws IOException
    {
        numberOfPixels = numberOfCCDPixels;
        numberOfDarkPixels = numberOfDarkCCDPixels;
        numChannels = channels.length;
        getCoefficientsFromSpectrometer();
        spectrumBase = new SpectrometerInfo(getSerialNumber(), getFirmwareVersion(), getClass(),
            null, numChannels, getNumberOfCCDPixels(), getNumberOfDarkCCDPixels(),
            getMaxIntensity(), getIntegrationTimeMinimum(), getIntegrationTimeMaximum(),
            getIntegrationTimeIncrement(), getIntegrationTimeBase());
        for (int i = 0; i < channels.length; i++)
            if (channels[i] != null) channels[i].generateMetadata(spectrumBase, i);
        Spectrometer[] scoreboard = getScoreboard();
        synchronized (scoreboard) {
            scoreboard[deviceIndex] = this;
        }
    }

    /**
     * Stops polling, closes the device and frees its index for another instance.
     */
    public void closeSpectrometer() throws IOException
    {
        synchronized (this) {
            pollingThread = null;
        }
        Spectrometer[] scoreboard = getScoreboard();
        synchronized (scoreboard) {
            if (deviceIndex >= 0 && scoreboard[deviceIndex] == this)
                scoreboard[deviceIndex] = null;
        }
        usb.closeDevice();
    }

    public int getNumberOfCCDPixels()
    {
        return numberOfCCDPixels;
    }

    public int getNumberOfDarkCCDPixels()
    {
        return numberOfDarkCCDPixels;
    }

    /** @return the number of pixels of the given channel */
    public int getNumberOfPixels(int channel)
    {
        return channels[channel].getNumberOfPixels();
    }

    /**
     * Acquires one spectrum: requests it, reads the raw bytes and decodes them into the given
     * spectrum (a new one when null). The timeout flag tells whether a failure was a timeout.
     */
    public Spectrum getSpectrum(Spectrum spectrum) throws IOException
    {
        timeoutOccurredFlag = false;
        if (null == spectrum)
            spectrum = getUnfilledSpectrum();
        try {
            synchronized (rawData) {
                requestSpectrum();
                readSpectrum();
                spectrum.setSaturated(false);
                return formatData(rawData, spectrum);
            }
        } catch (IOException e) {
            timeoutOccurredFlag = determineWhetherTimeoutOccurred(e);
            throw e;
        }
    }

    /** Asks the device for a spectrum. */
    protected void requestSpectrum() throws IOException
    {
        synchronized (out) {
            out[0] = 0x09;
            usb.bulkOut(dataOutEndPoint, out, 1);
        }
    }

    /** Reads one raw spectrum into rawData. */
    protected void readSpectrum() throws IOException
    {
        readSpectrum(rawData);
    }

    /**
     * Reads one raw spectrum of pipeSize bytes (at most the buffer) into the given buffer, from
     * the high speed endpoint when the model has one.
     */
    protected void readSpectrum(byte[] data) throws IOException
    {
        int size = (pipeSize > 0) ? Math.min(pipeSize, data.length) : data.length;
        usb.bulkIn((null != highSpeedInEndPoint1) ? highSpeedInEndPoint1 : lowSpeedInEndPoint, data, size);
        raw = data;
    }

    /**
     * @return true if the exception tells that the device did not answer in time
     */
    protected boolean determineWhetherTimeoutOccurred(IOException exception)
    {
        String message = String.valueOf(exception.getMessage()).toLowerCase();
        return message.contains("timeout") || message.contains("timed out");
    }

    /** @return true if the last acquisition failed because the device did not answer in time */
    public boolean isTimeout()
    {
        return timeoutOccurredFlag;
    }

    /**
     * Sets how long reads from the device wait for an answer.
     * @return the result of the USB layer for the last endpoint set
     */
    public int setTimeout(int timeoutMilliseconds)
    {
        int result = -1;
        USBEndpointDescriptor[] endpoints = { highSpeedInEndPoint1, highSpeedInEndPoint2,
            lowSpeedInEndPoint, lowSpeedInEndPoint2 };
        try {
            for (int i = 0; i < endpoints.length; i++)
                if (null != endpoints[i])
                    result = usb.setTimeout(endpoints[i], timeoutMilliseconds);
        } catch (IOException e) {
            logger.warning("Cannot set the timeout: " + e.getMessage());
        }
        return result;
    }

    /**
     * Sets the integration time: clamped to the limits, cut to a whole number of increments,
     * then sent in units of the integration time base.
     */
    public void setIntegrationTime(int intTime) throws IOException
    {
        if (intTime < getIntegrationTimeMinimum())
            intTime = getIntegrationTimeMinimum();
        else if (intTime > getIntegrationTimeMaximum())
            intTime = getIntegrationTimeMaximum();
        intTime -= intTime % getIntegrationTimeIncrement();
        int value = intTime / getIntegrationTimeBase();
        synchronized (out) {
            out[0] = 0x02;
            for (int i = 0; i < 4; i++)
                out[1 + i] = (byte) (value >> (8 * i));
            usb.bulkOut(dataOutEndPoint, out, 5);
        }
        integrationTime = intTime;
    }

    public void setStrobeEnable(boolean enable) throws IOException
    {
        synchronized (out) {
            out[0] = 0x03;
            out[1] = (byte) (enable ? 1 : 0);
            out[2] = 0;
            usb.bulkOut(dataOutEndPoint, out, 3);
        }
        strobeOn = Boolean.valueOf(enable);
    }

    /** @return the serial number read from information slot 0 */
    public String getSerialNumber() throws IOException
    {
        return getInfo(0);
    }

    /**
     * @return the firmware version: the product string of the device (string descriptor 2)
     */
    public String getFirmwareVersion() throws IOException
    {
        firmwareVersion = usb.getUSBStringDescriptor(2);
        return firmwareVersion;
    }

    public int getFirmwareVersionNumber()
    {
        return firmwareVersionNumber;
    }

    /** @return the text of an information slot, up to its first zero byte */
    public String getInfo(int slot) throws IOException
    {
        byte[] bytes = getInfoBytes(slot);
        int length = 0;
        while (length < bytes.length && 0 != bytes[length])
            length++;
        return new String(bytes, 0, length, "US-ASCII");
    }

    /** @return the 15 bytes of an information slot */
    public byte[] getInfoBytes(int slot) throws IOException
    {
        synchronized (out) {
            synchronized (in) {
                out[0] = 0x05;
                out[1] = (byte) slot;
                usb.bulkOut(dataOutEndPoint, out, 2);
                usb.bulkIn(lowSpeedInEndPoint, in, 17);
                return Arrays.copyOfRange(in, 2, 17);
            }
        }
    }

    public void setInfo(int slot, String value) throws IOException
    {
        setInfoBytes(slot, value.getBytes("US-ASCII"));
    }

    /** Writes up to 15 bytes, padded with zeros, to an information slot. */
    public void setInfoBytes(int slot, byte[] bytes) throws IOException
    {
        synchronized (out) {
            Arrays.fill(out, 0, 17, (byte) 0);
            out[0] = 0x06;
            out[1] = (byte) slot;
            System.arraycopy(bytes, 0, out, 2, Math.min(bytes.length, 15));
            usb.bulkOut(dataOutEndPoint, out, 17);
        }
    }

    /** @return the 16 status bytes of the device */
    public byte[] getStatusArray() throws IOException
    {
        synchronized (out) {
            synchronized (in) {
                out[0] = (byte) 0xFE;
                usb.bulkOut(dataOutEndPoint, out, 1);
                usb.bulkIn(lowSpeedInEndPoint, in, 16);
                return Arrays.copyOf(in, 16);
            }
        }
    }

    protected byte[] readSerialNumber() throws IOException
    {
        return getInfoBytes(0);
    }

    protected void writeSerialNumber(byte[] serialNumber) throws IOException
    {
        setInfoBytes(0, serialNumber);
    }

    protected float readWavelengthCoeff(int order) throws IOException
    {
        return Float.parseFloat(getInfo(1 + order));
    }

    protected void writeWavelengthCoeff(byte[] coefficient, int order) throws IOException
    {
        setInfoBytes(1 + order, coefficient);
    }

    /** @return the stray light intercept (order 0) or slope (order 1) of slot 5 */
    protected float readStrayLightCoeff(int order) throws IOException
    {
        String[] terms = getInfo(5).trim().split("\\s+");
        return (order < terms.length && !terms[order].isEmpty()) ? Float.parseFloat(terms[order]) : 0.0f;
    }

    protected void writeStrayLightCoeff(byte[] coefficient, int order) throws IOException
    {
        String[] terms = Arrays.copyOf(getInfo(5).trim().split("\\s+"), 2);
        int length = 0;
        while (length < coefficient.length && 0 != coefficient[length])
            length++;
        terms[order] = new String(coefficient, 0, length, "US-ASCII").trim();
        String intercept = (null == terms[0] || terms[0].isEmpty()) ? "0" : terms[0];
        setInfo(5, (null == terms[1] || terms[1].isEmpty()) ? intercept : intercept + " " + terms[1]);
    }

    protected float readNonlinearityCoeff(int order) throws IOException
    {
        return Float.parseFloat(getInfo(6 + order));
    }

    protected void writeNonlinearityCoeff(byte[] coefficient, int order) throws IOException
    {
        setInfoBytes(6 + order, coefficient);
    }

    /** Not supported by the single-byte command set. */
    public boolean sendCommandToDevice(int messageType, byte[] payload, int endPointNumber) throws IOException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * @return the feature registered under the given class, else this spectrometer if it is
     * of that type, else null
     */
    public Object getFeatureController(Class featureClass)
    {
        Object feature = getFeatureControllerUncast(featureClass);
        return (null == feature && featureClass.isInstance(this)) ? this : feature;
    }

    /** @return the feature registered under the given class, or null */
    public Object getFeatureControllerUncast(Class featureClass)
    {
        return featureMap.get(featureClass);
    }

    public byte[] getInputBuffer()
    {
        return in;
    }

    public byte[] getOutputBuffer()
    {
        return out;
    }

    /** @return the polling interval of a channel in milliseconds, below zero when not polling */
    public synchronized long getPollingInterval(int channel)
    {
        return (channel < pollingIntervals.length) ? pollingIntervals[channel] : -1;
    }

    /**
     * Sets the polling interval of a channel; while any channel has one of zero or more, a
     * thread acquires its spectra at that interval and hands them to the channel's listeners.
     */
    public synchronized void setPollingInterval(int channel, long interval)
    {
        if (pollingIntervals.length < channels.length) {
            int old = pollingIntervals.length;
            pollingIntervals = Arrays.copyOf(pollingIntervals, channels.length);
            Arrays.fill(pollingIntervals, old, channels.length, -1);
        }
        pollingIntervals[channel] = interval;
        if (interval >= 0 && null == pollingThread) {
            pollingThread = new Thread(this::poll, getName() + " polling");
            pollingThread.setDaemon(true);
            pollingThread.start();
        }
    }

    private void poll()
    {
        long[] due = new long[channels.length];
        while (true) {
            long wait = Long.MAX_VALUE;
            for (int i = 0; i < due.length; i++) {
                long interval;
                synchronized (this) {
                    if (pollingThread != Thread.currentThread())
                        return;
                    interval = getPollingInterval(i);
                }
                if (interval < 0)
                    continue;
                if (System.currentTimeMillis() >= due[i]) {
                    try {
                        channels[i].newSpectrum(channels[i].getSpectrum());
                    } catch (IOException e) {
                        logger.warning("Polling channel " + i + ": " + e.getMessage());
                    }
                    due[i] = System.currentTimeMillis() + interval;
                }
                wait = Math.min(wait, due[i] - System.currentTimeMillis());
            }
            synchronized (this) {
                if (Long.MAX_VALUE == wait) {
                    boolean anyPolling = false;
                    for (int i = 0; i < pollingIntervals.length; i++)
                        anyPolling |= pollingIntervals[i] >= 0;
                    if (anyPolling)
                        continue;
                    pollingThread = null;
                    return;
                }
            }
            try {
                Thread.sleep(Math.max(wait, 1));
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
