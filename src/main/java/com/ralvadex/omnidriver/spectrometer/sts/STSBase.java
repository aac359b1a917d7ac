/*
 * Drives a USB spectrometer family over a binary message protocol, where each query and command is
 * built as an OceanBinaryProtocolMessage, written to a bulk out endpoint and answered by a header
 * packet read back from a bulk in endpoint. openSpectrometer fixes the detector limits and the raw
 * buffer size, and initFeatures then builds the feature objects that the interface methods at the
 * end forward to. Calibration coefficients, the serial number and optical bench data are read and
 * written through numbered info slots or their own message types, with each float carried as four
 * bytes. Spectra are decoded from two-byte pixel pairs, capped at saturation and passed through
 * bad-pixel removal, with the expected pixel count following the current binning factor. Methods
 * that talk to the device hold the in and out locks together.
 */
package com.ralvadex.omnidriver.spectrometer.sts;

import com.ralvadex.omnidriver.features.OceanBinaryProtocolMessage;
import com.ralvadex.omnidriver.features.badpixelremoval.BadPixelRemoval;
import com.ralvadex.omnidriver.features.badpixelremoval.BadPixelRemovalGUIProvider;
import com.ralvadex.omnidriver.features.badpixelremoval.BadPixelRemovalImpl;
import com.ralvadex.omnidriver.features.badpixelremoval.BadPixelRemovalImpl_STSBase;
import com.ralvadex.omnidriver.features.boardtemperature.BoardTemperature;
import com.ralvadex.omnidriver.features.boardtemperature.BoardTemperatureGUIProvider;
import com.ralvadex.omnidriver.features.boardtemperature.BoardTemperatureImpl;
import com.ralvadex.omnidriver.features.boardtemperature.BoardTemperatureImpl_STSBase;
import com.ralvadex.omnidriver.features.detectortemperature.DetectorTemperature;
import com.ralvadex.omnidriver.features.detectortemperature.DetectorTemperatureGUIProvider;
import com.ralvadex.omnidriver.features.detectortemperature.DetectorTemperatureImpl;
import com.ralvadex.omnidriver.features.detectortemperature.DetectorTemperatureImpl_STSBase;
import com.ralvadex.omnidriver.features.irradiancecalibrationfactor.IrradianceCalibrationFactor;
import com.ralvadex.omnidriver.features.irradiancecalibrationfactor.IrradianceCalibrationFactorGUIProvider;
import com.ralvadex.omnidriver.features.irradiancecalibrationfactor.IrradianceCalibrationFactorImpl;
import com.ralvadex.omnidriver.features.irradiancecalibrationfactor.IrradianceCalibrationFactorImpl_STSBase;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionGUIProvider;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionImpl;
import com.ralvadex.omnidriver.features.resolution.PixelBinning;
import com.ralvadex.omnidriver.features.resolution.PixelBinningGUIProvider;
import com.ralvadex.omnidriver.features.resolution.PixelBinningImpl_STSBase;
import com.ralvadex.omnidriver.features.straylightcorrection.StrayLightCorrectionGUIProvider;
import com.ralvadex.omnidriver.features.straylightcorrection.StrayLightCorrectionImpl;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationGUIProvider;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationImpl;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationProvider;
import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * Abstract base for concrete spectrometer classes: it implements each feature interface by
 * forwarding to the feature objects created in initFeatures, and overrides the transport methods
 * of USBSpectrometer so that queries, commands and spectrum requests go out as protocol messages.
 */
public abstract class STSBase
        extends USBSpectrometer
        implements
        WavelengthCalibrationProvider,
        BoardTemperature,
        DetectorTemperature,
        BadPixelRemoval,
        IrradianceCalibrationFactor,
        PixelBinning,
        OceanBinaryProtocolProvider {
    
    /**
     * The feature fields below stay null until initFeatures runs; the forwarding methods near the
     * end of the class dereference them without checks, so calling any of those first throws
     * NullPointerException.
     */
    protected WavelengthCalibrationGUIProvider wavelength;

    protected BoardTemperatureGUIProvider boardTemperature;

    protected DetectorTemperatureGUIProvider detectorTemperature;

    protected NonlinearityCorrectionGUIProvider nonlinearity;

    protected StrayLightCorrectionGUIProvider strayLight;

    protected BadPixelRemovalGUIProvider badPixels;

    protected IrradianceCalibrationFactorGUIProvider irradCal;

    protected PixelBinningGUIProvider pixelBinning;

    /**
     * Last strobe state sent by setStrobeEnable; null means nothing has been sent yet, so the
     * first call always reaches the device.
     */
    protected Boolean lastStrobeEnable = null;

    /** 0 requests the normal spectrum, 1 the raw one. */
    protected int spectrumType = 0;

    private String serialNumber = new String();

    /**
     * Endpoint addresses: the out endpoints are 1 and 2, while 0x81 and 0x82 carry the USB IN
     * direction bit on endpoints 1 and 2.
     */
    private static final short DATA_OUT = 1;

    private static final short DATA_OUT_EP2 = 2;

    private static final short DATA_IN = (short) 0x81;

    private static final short DATA_IN_EP2 = (short) 0x82;

    /**
     * Packet size in bytes used in every endpoint descriptor, for the first read of each reply,
     * and as the spare room added to pipeSize.
     */
    private static final short MAX_PACKET_SIZE = 64;

    /**
     * Neither constructor does any setup of its own; limits, buffers and features are set by
     * setEndpoints, openSpectrometer and initFeatures.
     */
    protected STSBase() throws IOException {
    }

    protected STSBase(int index) throws IOException {
    }

    /**
     * Builds descriptors for the two out/in pairs the transport uses: queryDevice and the default
     * command path use dataOutEndPoint with lowSpeedInEndPoint, while endpoint number 2 in
     * sendCommandToDevice uses dataOutEndPoint2 with lowSpeedInEndPoint2.
     */
    public void setEndpoints() {

        dataOutEndPoint = new USBEndpointDescriptor((byte) 7, (byte) 5,
                DATA_OUT, (byte) 2, MAX_PACKET_SIZE, (byte) 0);

        dataOutEndPoint2 = new USBEndpointDescriptor((byte) 7, (byte) 5,
                DATA_OUT_EP2, (byte) 2, MAX_PACKET_SIZE, (byte) 0);

        highSpeedInEndPoint1 = new USBEndpointDescriptor((byte) 7, (byte) 5,
                DATA_IN, (byte) 2, MAX_PACKET_SIZE, (byte) 0);

        highSpeedInEndPoint2 = new USBEndpointDescriptor((byte) 7, (byte) 5,
                DATA_IN, (byte) 2, MAX_PACKET_SIZE, (byte) 0);

        lowSpeedInEndPoint = new USBEndpointDescriptor((byte) 7, (byte) 5,
                DATA_IN, (byte) 2, MAX_PACKET_SIZE, (byte) 0);

        lowSpeedInEndPoint2 = new USBEndpointDescriptor((byte) 7, (byte) 5,
                DATA_IN_EP2, (byte) 2, MAX_PACKET_SIZE, (byte) 0);

    }

    @Override
    public void openSpectrometer(int index) throws IOException {

        // Limits for this family: integration time from 10 to 85000000 with step and base both 1,
        // and 1024 pixels with no dark pixels.
        integrationTimeMinimum = 10;
        integrationTimeMaximum = 85000000;
        integrationTimeIncrement = 1;
        integrationTimeBase = 1;
        numberOfCCDPixels = 1024;
        numberOfDarkCCDPixels = 0;
        // 16383 is 2^14 − 1; formatData treats any pixel at or above it as saturated.
        maxIntensity = 16383;

        // Room for two bytes per pixel plus one 64-byte packet: 1024 × 2 + 64 = 2112 bytes.
        pipeSize = numberOfCCDPixels * 2 + MAX_PACKET_SIZE;
        rawData = new byte[pipeSize];

    }

    /**
     * Reads numberOfCCDPixels for the bad-pixel feature, so it relies on openSpectrometer having
     * set that to 1024 first. Each feature is registered in featureMap under its base
     * implementation class, so a lookup by, for example, BoardTemperatureImpl.class finds the
     * STS-specific object; pixel binning is keyed by its own class.
     */
    public void initFeatures(USBInterface usb) throws IOException {

        wavelength = new WavelengthCalibrationImpl(usb, this);
        featureMap.put(WavelengthCalibrationImpl.class, (WavelengthCalibrationImpl) wavelength);

        nonlinearity = new NonlinearityCorrectionImpl(usb, this);
        featureMap.put(NonlinearityCorrectionImpl.class, (NonlinearityCorrectionImpl) nonlinearity);

        strayLight = new StrayLightCorrectionImpl(usb, this);
        featureMap.put(StrayLightCorrectionImpl.class, (StrayLightCorrectionImpl) strayLight);

        // The casts are checked at run time, so each STS-specific class must extend the base
        // implementation class it is stored under, or this line throws ClassCastException.
        boardTemperature = new BoardTemperatureImpl_STSBase(this, usb);
        featureMap.put(BoardTemperatureImpl.class, (BoardTemperatureImpl) boardTemperature);

        detectorTemperature = new DetectorTemperatureImpl_STSBase(this, usb);
        featureMap.put(DetectorTemperatureImpl.class, (DetectorTemperatureImpl) detectorTemperature);

        badPixels = new BadPixelRemovalImpl_STSBase(this, usb, numberOfCCDPixels);
        featureMap.put(BadPixelRemovalImpl.class, (BadPixelRemovalImpl) badPixels);

        irradCal = new IrradianceCalibrationFactorImpl_STSBase(this, usb);
        featureMap.put(IrradianceCalibrationFactorImpl.class, (IrradianceCalibrationFactorImpl) irradCal);

        pixelBinning = new PixelBinningImpl_STSBase(this, usb);
        featureMap.put(PixelBinningImpl_STSBase.class, (PixelBinningImpl_STSBase) pixelBinning);

        // Creates a single channel at index 0; updateBinningFactor later casts channels[0] back to
        // SpectrometerChannelSTSBase, so slot 0 must keep that type.
        channels = new SpectrometerChannel[]{
                new SpectrometerChannelSTSBase(this, new Coefficients(), 0)};
        channels[0].getCoefficientsFromSpectrometer();

    }

    /**
     * read serial number from device as bytes
     *
     * @return the serial number as an array of bytes. The byte array may
     *         contain the terminator 0 inside the array.
     * @throws IOException
     */
    protected byte[] readSerialNumber() throws IOException {

        // Message type 0x100 with no payload; the reply data is returned unchanged, or null when
        // queryDevice rejects the reply.
        byte[] data = queryDevice(0x100, null);
        return data;

    }

    /**
     * write serial number to the device as an array of bytes
     *
     * @param sn the new serial number; only the bytes before the first
     *           terminating zero are sent.
     * @throws IOException
     */
    protected void writeSerialNumber(byte[] sn) throws IOException {

        // just use the raw bytes up to the terminator 0
        int len = 0;
        while ((len < sn.length) && (0 != sn[len])) len++;
        // len counts bytes up to the first zero or the end of the array: for bytes 0x41 0x42 0x00
        // 0x43 len is 2 and only two bytes are sent, while an array with no zero is sent whole.
        byte[] buf = new byte[len];
        for (int i = 0; i < len; i++) {
            buf[i] = sn[i];
        }

        // sendCommandToDevice returns false for a missing, mismatched or negatively acknowledged
        // reply, and that is turned into an IOException here.
        boolean success = sendCommandToDevice(0x110, buf);
        if (false == success) throw new IOException("Failed to set serial number.");

    }

    /**
     * The order goes out as a single byte of immediate data, and the reply holds the float's 32
     * bits in four bytes.
     */
    protected float readWavelengthCoeff(int order) throws IOException {

        byte[] data = queryDevice(
                0x180101,
                new byte[]{(byte) order}
        );

        // Fewer than four reply bytes count as no value.
        if ((null == data) || (data.length < 4)) {
            // defaults when the device returns no coefficient
            switch (order) {
                case 1:
                    return 1.0F;
                default:
                    return 0.0F;
            }
        }

        // The bytes are combined in reverse order of position, mirroring the layout
        // writeWavelengthCoeff sends after its order byte, and the resulting int is reinterpreted
        // bit for bit as a float.
        int temp = ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
        float retval = Float.intBitsToFloat(temp);
        return retval;

    }

    /**
     * raw holds the coefficient as ASCII text, such as the bytes of "1.5"; each byte is widened to
     * a char, parsed with Float.parseFloat (which throws NumberFormatException on bad text), and
     * the IEEE 754 bits, 0x3FC00000 for 1.5, are packed after the order byte.
     */
    protected void writeWavelengthCoeff(byte[] raw, int order) throws IOException {

        byte[] data = new byte[5];

        String text = new String();
        for (int i = 0; i < raw.length; i++) text = text + ((char) raw[i]);

        float value = Float.parseFloat(text);
        int bits = Float.floatToRawIntBits(value);
        // Five bytes: the order in data[0], then the four bit bytes running from the low word's
        // low byte up to the high word's high byte.
        data[0] = (byte) order;
        data[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(bits));
        data[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(bits));
        data[3] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(bits));
        data[4] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(bits));

        boolean success = sendCommandToDevice(0x180111, data);

        if (false == success) throw new IOException("Failed to write wavelength coefficient.");

    }

    /**
     * Same scheme as readWavelengthCoeff under its own message type, with the same fallback of 1.0
     * for order 1 and 0.0 for other orders.
     */
    protected float readNonlinearityCoeff(int order) throws IOException {

        byte[] data = queryDevice(
                0x181101,
                new byte[]{(byte) order}
        );

        if ((null == data) || (data.length < 4)) {

            // defaults when the device returns no coefficient
            switch (order) {
                case 1:
                    return 1.0F;
                default:
                    return 0.0F;
            }
        }

        int temp = ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
        float retval = Float.intBitsToFloat(temp);
        return retval;

    }

    /**
     * Same text parsing and byte packing as writeWavelengthCoeff, sent under the nonlinearity
     * message type.
     */
    protected void writeNonlinearityCoeff(byte[] raw, int order) throws IOException {

        byte[] data = new byte[5];

        String text = new String();
        for (int i = 0; i < raw.length; i++) text = text + ((char) raw[i]);

        float value = Float.parseFloat(text);
        int bits = Float.floatToRawIntBits(value);
        data[0] = (byte) order;
        data[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(bits));
        data[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(bits));
        data[3] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(bits));
        data[4] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(bits));

        boolean success = sendCommandToDevice(0x181111, data);

        if (false == success) throw new IOException("Failed to write linearity coefficient.");
    }

    /**
     * Unlike the other coefficient reads, a missing or short reply gives 0.0 for every order.
     */
    protected float readStrayLightCoeff(int order) throws IOException {

        byte[] data = queryDevice(
                0x183101,
                new byte[]{(byte) order}
        );

        if ((null == data) || (data.length < 4)) return 0.0F;

        int temp = ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
        float retval = Float.intBitsToFloat(temp);
        return retval;

    }

    /**
     * Same text-to-float packing as writeWavelengthCoeff, sent under the stray light message type.
     */
    protected void writeStrayLightCoeff(byte[] raw, int order) throws IOException {

        byte[] data = new byte[5];

        String text = new String();
        for (int i = 0; i < raw.length; i++) text = text + ((char) raw[i]);

        float value = Float.parseFloat(text);
        int bits = Float.floatToRawIntBits(value);
        data[0] = (byte) order;
        data[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(bits));
        data[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(bits));
        data[3] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(bits));
        data[4] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(bits));

        boolean success = sendCommandToDevice(0x183111, data);

        if (false == success) throw new IOException("Failed to write stray light coefficient.");
    }

    /**
     * Retrieves the firmware version of this spectrometer
     */
    @Override
    public String getFirmwareVersion() throws IOException {

        // Version bytes come back low part first: a payload of 0x05, 0x01 gives "1.5" and 0x10,
        // 0x02 gives "2.10", with each part in unpadded hex. A null reply or one under two bytes
        // gives an empty string.
        byte[] payload = queryDevice(0x90, null);

        if ((null != payload) && (payload.length > 1)) {
            return Integer.toHexString(payload[1] & 0xFF) + "." + Integer.toHexString(payload[0] & 0xFF);
        } else {
            return new String();
        }
    }

    /**
     * Get information from the spectrometer
     *
     * @see USBSpectrometer#getInfo
     */
    @Override
    public String getInfo(int slot) throws IOException {
        // A null from getInfoBytes becomes an empty string. Characters are taken one per byte
        // until the first zero or the end of the array, so anything after a zero byte is dropped.
        byte[] bytes = getInfoBytes(slot);
        if (null == bytes) bytes = new byte[0];
        String retval = new String();
        for (int i = 0; (i < bytes.length) && (bytes[i] != 0); i++) {
            retval = retval + ((char) bytes[i]);
        }
        return retval;
    }

    /**
     * Get raw information from the spectrometer
     *
     * @see USBSpectrometer#getInfoBytes
     */
    @Override
    public byte[] getInfoBytes(int slot) throws IOException {
        // Slot map: 0 is the serial number; 1 to 4 are wavelength orders 0 to 3; 5 is stray light
        // order 0; 6 to 13 are nonlinearity orders 0 to 7; 14 is a fixed "7"; any other slot gives
        // "0.0". Coefficients come back as their Float.toString text, so 1.0F becomes the bytes of
        // "1.0".
        byte[] retval = new byte[0];
        float coeff = 0.0F;
        switch (slot) {
            case 0:
                // Raw serial bytes, which may be null when the reply is rejected; getInfo turns
                // that into an empty string.
                retval = readSerialNumber();
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                // Slot 3, for example, reads wavelength order 2.
                coeff = readWavelengthCoeff(slot - 1);
                retval = Float.toString(coeff).getBytes("US-ASCII");
                break;
            case 5:
                coeff = readStrayLightCoeff(0);
                retval = Float.toString(coeff).getBytes("US-ASCII");
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                // Slot 6 maps to order 0 and slot 13 to order 7.
                coeff = readNonlinearityCoeff(slot - 6);
                retval = Float.toString(coeff).getBytes("US-ASCII");
                break;
            case 14:
                // Fixed text that does not depend on the device; setInfoBytes drops writes to this
                // slot.
                retval = "7".getBytes("US-ASCII");
                break;
            default:
                retval = Float.toString(0.0F).getBytes("US-ASCII");
                break;
        }

        return retval;

    }

    /**
     * Reports no status bytes and returns an empty array rather than null.
     */
    @Override
    public byte[] getStatusArray() throws IOException {
        return new byte[0];
    }

    @Override
    public void initialize() throws IOException {
        //do nothing
    }

    /**
     * Sends the request only and waits for no reply, so it takes just the out lock. spectrumType 1
     * picks the raw-spectrum message type and any other value picks the normal one.
     */
    @Override
    protected void requestSpectrum() throws IOException {

        OceanBinaryProtocolMessage request = new OceanBinaryProtocolMessage();
        request.setMessageType(spectrumType == 1 ? 0x101100 : 0x101000);
        byte[] stream = request.toByteStream();
        synchronized (out) {

            usb.bulkOut(dataOutEndPoint, stream, stream.length);

        }
    }

    /**
     * Write information to the spectrometer
     *
     * @see USBSpectrometer#setInfo
     */
    @Override
    public void setInfo(int slot, String info) throws IOException {

        // Encodes the text as US-ASCII and reuses the byte path; characters outside ASCII become
        // the charset's replacement byte.
        setInfoBytes(slot, info.getBytes("US-ASCII"));

    }

    /**
     * Mirrors the slot map of getInfoBytes. Slot 14 is accepted and discarded, and any slot
     * outside 0 to 14 throws UnsupportedOperationException.
     */
    @Override
    public void setInfoBytes(int slot, byte[] byteArray) throws IOException {
        switch (slot) {
            case 0:
                writeSerialNumber(byteArray);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                writeWavelengthCoeff(byteArray, slot - 1);
                break;
            case 5:
                writeStrayLightCoeff(byteArray, 0);
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                writeNonlinearityCoeff(byteArray, slot - 6);
                break;
            case 14:
                // ignored
                break;
            default:
                throw new UnsupportedOperationException("Not supported yet.");
        }
    }

    /**
     * The cached-value check compares the request before clamping, so a request that clamps to the
     * current value is still sent.
     */
    @Override
    public void setIntegrationTime(int intTime) throws IOException {
        if (intTime == this.integrationTime) {
            return;
        }

        int maxTime = getIntegrationTimeMaximum();
        int minTime = getIntegrationTimeMinimum();
        // Steps run in this order: clamp, round down to the increment, then divide by the base.
        // With limits of 10 and 85000000, a request of 5 becomes 10 and 90000000 becomes 85000000,
        // and with step and base both 1 the value is otherwise unchanged.
        if (intTime < minTime) {
            intTime = minTime;
        } else if (intTime > maxTime) {
            intTime = maxTime;
        }
        intTime -= (intTime % getIntegrationTimeIncrement());
        // The cached integrationTime keeps the value from before division by the base, while the
        // device receives the divided value.
        int newIntegrationTime = intTime;
        intTime /= getIntegrationTimeBase();

        // Four bytes, from the low word's low byte up to the high word's high byte.
        byte[] iData = new byte[4];
        iData[0] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(intTime));
        iData[1] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(intTime));
        iData[2] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(intTime));
        iData[3] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(intTime));

        boolean success = sendCommandToDevice(0x110010, iData);
        if (false == success) throw new IOException("Failed to set integration time.");
        // Updated only after the device acknowledges, so a failed send leaves the cached value as
        // it was and the next call tries again.
        this.integrationTime = newIntegrationTime;

    }

    /**
     * One byte: 1 opens the shutter and 0 closes it.
     */
    protected void setShutterOpen(boolean open) throws IOException {

        byte[] state = new byte[1];
        state[0] = (byte) (open ? 1 : 0);
        sendCommandToDevice(0x110610, state);
    }

    protected void setLampEnable(boolean enable) throws IOException {

        byte[] state = new byte[1];
        state[0] = (byte) (enable ? 1 : 0);

        boolean success = sendCommandToDevice(0x110410, state);

        if (false == success) throw new IOException("Failed to set integration time.");
    }

    protected void setSingleStrobeEnable(boolean enable) throws IOException {

        byte[] state = new byte[1];
        state[0] = (byte) (enable ? 1 : 0);

        boolean success = sendCommandToDevice(0x300012, state);

        if (false == success) throw new IOException("Failed to set integration time.");
    }

    protected void setContinuousStrobeEnable(boolean enable) throws IOException {

        byte[] state = new byte[1];
        state[0] = (byte) (enable ? 1 : 0);

        boolean success = sendCommandToDevice(0x310011, state);

        if (false == success) throw new IOException("Failed to set integration time.");

    }

    @Override
    public void setStrobeEnable(boolean enable) throws IOException {

        // Skips all four commands when the requested state matches the last one sent.
        if ((null != lastStrobeEnable) && (lastStrobeEnable.booleanValue() == enable)) return;

        // Lamp, shutter, single strobe and continuous strobe are set in this order. If any of them
        // throws, lastStrobeEnable is not updated, so the next call sends all four again.
        setLampEnable(enable);
        setShutterOpen(enable);
        setSingleStrobeEnable(enable);
        setContinuousStrobeEnable(enable);
        lastStrobeEnable = new Boolean(enable);

    }

    @Override
    protected Spectrum formatData(byte[] raw, Spectrum spec) throws IOException {

        final byte zero = 0;
        double[] spectrum = spec.getSpectrum();
        logger.finest("Formatting data");
        double saturationValue = getMaxIntensity();
        spec.setSaturated(false);

        // raw is parsed as a full protocol message, and only its data section is decoded.
        OceanBinaryProtocolMessage obp = OceanBinaryProtocolMessage.parseByteStream(raw);
        byte[] data = obp.getData();
        // The expected length follows the current binning factor. When it differs from the
        // Spectrum's array, a new array is installed; otherwise the existing array is overwritten
        // in place.
        int spectrumLength = getPixelCountForBinningFactor(getPixelBinningFactor());
        if( spectrumLength != spectrum.length ) {
            spectrum = new double[spectrumLength];
            spec.setSpectrum(spectrum);
        }
        // Stops at the shorter of the pixel count and the number of two-byte pairs in the data;
        // entries past the decoded pairs keep whatever the array already held.
        for (int i = 0; i < spectrumLength && i < data.length / 2; i++) {

            byte LSB = data[2 * i];
            byte MSB = data[2 * i + 1];
            // The two bytes are combined through makeDWord with both upper bytes zero.
            int pixel = ByteRoutines.makeDWord(zero, zero, MSB, LSB);

            spectrum[i] = pixel;
            // Any pixel at or above maxIntensity flags the whole spectrum as saturated and is
            // stored as the cap: a reading of 20000 is stored as 16383, and 16383 itself also sets
            // the flag.
            if (pixel >= saturationValue) {
                spec.setSaturated(true);
                pixel = (int) saturationValue;
            }

            spectrum[i] = pixel;
        }


        // Bad-pixel removal runs on the finished spectrum, after saturation capping.
        badPixels.removeBadPixels(spec);
        return spec;
    }

    /**
     * The bench accessors below pass raw bytes through queryDevice and sendCommandToDevice. Each
     * read returns null when the reply is missing, mismatched or negatively acknowledged, and each
     * write throws IOException when the command is not acknowledged.
     */
    public byte[] readBenchID() throws IOException {
        return queryDevice(0x1B0000, null);
    }

    public void writeBenchID(byte[] id) throws IOException {
        boolean success = sendCommandToDevice(0x1B0010, id);
        if (false == success) throw new IOException("Failed to set bench ID.");
    }

    public byte[] readBenchSerialNumber() throws IOException {
        return queryDevice(0x1B0100, null);
    }

    public void writeBenchSerialNumber(byte[] sn) throws IOException {
        boolean success = sendCommandToDevice(0x1B0110, sn);
        if (false == success) throw new IOException("Failed to set bench serial number.");
    }

    /**
     * Two reply bytes form the width, with makeWord's arguments in the reverse of the payload
     * layout used by writeSlitWidthMicrons; fewer than two bytes gives null.
     */
    public Integer readSlitWidthMicrons() throws IOException {
        byte[] data = queryDevice(0x1B0200, null);
        if ((null != data) && (data.length >= 2)) return new Integer(ByteRoutines.makeWord(data[1], data[0]));
        else return null;
    }

    /**
     * payload[0] takes bits 0 to 7 and payload[1] bits 8 to 15: 500 (0x01F4) goes out as 0xF4,
     * 0x01. A negative short keeps its two's-complement bits, so -1 goes out as 0xFF, 0xFF.
     */
    public void writeSlitWidthMicrons(short microns) throws IOException {

        byte[] payload = new byte[2];
        payload[0] = (byte) (microns & 0xFF);
        payload[1] = (byte) ((microns >> 8) & 0xFF);
        boolean success = sendCommandToDevice(0x1B0210, payload);
        if (false == success) throw new IOException("Failed to set slit width.");

    }

    /**
     * Same two-byte decoding as readSlitWidthMicrons, under its own message type.
     */
    public Integer readFiberDiameterMicrons() throws IOException {
        byte[] data = queryDevice(0x1B0300, null);
        if ((null != data) && (data.length >= 2)) return new Integer(ByteRoutines.makeWord(data[1], data[0]));
        else return null;
    }

    /**
     * Same two-byte layout as writeSlitWidthMicrons, under its own message type.
     */
    public void writeFiberDiameterMicrons(short microns) throws IOException {

        byte[] payload = new byte[2];
        payload[0] = (byte) (microns & 0xFF);
        payload[1] = (byte) ((microns >> 8) & 0xFF);
        boolean success = sendCommandToDevice(0x1B0310, payload);
        if (false == success) throw new IOException("Failed to set fiber diameter.");

    }

    public byte[] readGrating() throws IOException {
        return queryDevice(0x1B0400, null);
    }

    /**
     * No length check is made; as in queryDevice, a value longer than 16 bytes travels as a
     * separate payload instead of immediate data.
     */
    public void writeGrating(byte[] grating) throws IOException {
        boolean success = sendCommandToDevice(0x1B0410, grating);
        if (false == success) throw new IOException("Failed to set grating.");
    }

    public byte[] readCoating() throws IOException {
        return queryDevice(0x1B0600, null);
    }

    public void writeCoating(byte[] coating) throws IOException {
        boolean success = sendCommandToDevice(0x1B0610, coating);
        if (false == success) throw new IOException("Failed to set coating.");
    }

    public byte[] readFilter() throws IOException {
        return queryDevice(0x1B0500, null);
    }

    public void writeFilter(byte[] filter) throws IOException {
        boolean success = sendCommandToDevice(0x1B0510, filter);
        if (false == success) throw new IOException("Failed to set coating.");
    }

    /**
     * Gives a three-state answer: TRUE for any nonzero first byte, FALSE for zero, and null when
     * the reply is null or empty.
     */
    public Boolean readShutterUsable() throws IOException {

        // Unlike the other reads, an IOException from the transport is caught here and also
        // reported as null.
        try {
            byte[] response = queryDevice(0x110601, null);

            if ((null == response) || (0 == response.length)) return null;
            else return (0 == response[0]) ? Boolean.FALSE : Boolean.TRUE;
        } catch (IOException ioe) {
            return null; // unknown
        }


    }

    /**
     * Sends 1 for usable and 0 for not usable.
     */
    public void writeShutterUsable(boolean usable) throws IOException {

        byte[] payload = new byte[1];
        payload[0] = (byte) (false == usable ? 0 : 1);

        boolean success = sendCommandToDevice(0x110611, payload);
        if (false == success) throw new IOException("Failed to set shutter usability.");
    }

    @Override
    public byte[] queryDevice(int messageType, byte[] payload) throws IOException {

        OceanBinaryProtocolMessage request = new OceanBinaryProtocolMessage();
        request.setMessageType(messageType);
        // Payloads of up to 16 bytes ride as immediate data inside the message; anything from 17
        // bytes up is attached as a separate payload.
        if (null != payload) {
            if (payload.length <= 16) request.setImmediateData(payload);
            else request.setPayload(payload);
        }

        byte[] stream = request.toByteStream();

        OceanBinaryProtocolMessage response = null;
        // in is locked before out, the same order every two-lock method here uses, so a request
        // and its reply are not interleaved with another thread's traffic and the two locks are
        // never taken in opposite orders.
        synchronized (in) {
            synchronized (out) {
                usb.bulkOut(dataOutEndPoint, stream, stream.length);

                // The first read is one 64-byte packet, whose header says how many bytes follow.
                byte[] headerBuffer = new byte[MAX_PACKET_SIZE];

                byte[] fullBuffer = null;
                usb.bulkIn(lowSpeedInEndPoint, headerBuffer, headerBuffer.length);
                response = OceanBinaryProtocolMessage.parseHeaderFromByteStream(headerBuffer);
                // A null header, a reply to a different message type, or a NACK all give null;
                // returning from inside the synchronized blocks releases both locks.
                if (null == response) return null;
                if (response.getMessageType() != messageType) return null;
                if (response.isNackFlagSet()) return null;

                // Example: a bytesRemaining of 100 means 80 more bytes, read in one call into
                // extended and appended after the 64-byte first packet for a 144-byte buffer.
                int bytesToRead = response.getBytesRemaining() - 20; //20 for the number of bytes parsed in the header

                if (bytesToRead > 0) {

                    fullBuffer = new byte[bytesToRead + headerBuffer.length];
                    System.arraycopy(headerBuffer, 0, fullBuffer, 0, headerBuffer.length);

                    byte[] extended = new byte[bytesToRead];
                    usb.bulkIn(lowSpeedInEndPoint, extended, extended.length);
                    System.arraycopy(extended, 0, fullBuffer, headerBuffer.length, extended.length);

                } else {
                    // When nothing more is expected, the 64-byte packet is parsed on its own.
                    fullBuffer = headerBuffer;
                }

                response = OceanBinaryProtocolMessage.parseByteStream(fullBuffer);

            }
        }
        // Only the data section reaches the caller; the header fields are dropped.
        if (null != response) return response.getData();
        else return null;
    }

    /**
     * sendCommandToDevice
     *
     * @param messageType
     * @param payload
     * @param endPointNumber 1 or 2
     * @return true if the device acknowledged the command
     * @throws IOException
     */
    public boolean sendCommandToDevice(int messageType, byte[] payload, int endPointNumber) throws IOException {

        // Each command reply is read as one 64-byte packet, and only its header is checked; any
        // data it carries is discarded.
        byte[] rawResponse = new byte[MAX_PACKET_SIZE];

        OceanBinaryProtocolMessage request = new OceanBinaryProtocolMessage();
        request.setMessageType(messageType);
        // The ack-requested flag asks the device to answer the command, and that answer is the
        // reply read below.
        request.setAckRequestedFlag();
        if (null != payload) {
            if (payload.length <= 16) request.setImmediateData(payload);
            else request.setPayload(payload);
        }
        synchronized (in) {
            synchronized (out) {

                byte[] stream = request.toByteStream();

                // Endpoint number 2 uses the second out/in pair; every other number, not just 1,
                // uses the first pair.
                switch (endPointNumber) {
                    case 2:
                        usb.bulkOut(dataOutEndPoint2, stream, stream.length);
                        usb.bulkIn(lowSpeedInEndPoint2, rawResponse, rawResponse.length);
                        break;
                    default:
                        usb.bulkOut(dataOutEndPoint, stream, stream.length);
                        usb.bulkIn(lowSpeedInEndPoint, rawResponse, rawResponse.length);
                        break;
                } // end endpoint switcher

                // Same three checks as queryDevice; an IOException from the bulk transfers is not
                // caught and passes to the caller.
                OceanBinaryProtocolMessage response = OceanBinaryProtocolMessage.parseHeaderFromByteStream(rawResponse);
                if (null == response) return false;
                if (response.getMessageType() != messageType) return false;
                if (response.isNackFlagSet()) return false;

            } // end synchronized to write
        } // end synchronized to read


        return true;
    } // end sendCommandToDevice(int, byte[], int )

    /**
     * Commands sent without an endpoint number use the first out/in pair.
     */
    @Override
    public boolean sendCommandToDevice(int messageType, byte[] payload) throws IOException {
        return sendCommandToDevice(messageType, payload, 1);
    }

    /**
     * Runs the same acknowledged single-packet exchange on the first endpoint pair only, building
     * the request stream while the locks are held.
     */
    public boolean sendCommandToDeviceORIGINAL(int messageType, byte[] payload) throws IOException {

        OceanBinaryProtocolMessage request = new OceanBinaryProtocolMessage();
        request.setMessageType(messageType);
        request.setAckRequestedFlag();
        if (null != payload) {
            if (payload.length <= 16) request.setImmediateData(payload);
            else request.setPayload(payload);
        }
        synchronized (in) {
            synchronized (out) {
                byte[] stream = request.toByteStream();
                usb.bulkOut(dataOutEndPoint, stream, stream.length);
                byte[] rawResponse = new byte[MAX_PACKET_SIZE];
                usb.bulkIn(lowSpeedInEndPoint, rawResponse, rawResponse.length);
                OceanBinaryProtocolMessage response = OceanBinaryProtocolMessage.parseHeaderFromByteStream(rawResponse);
                if (null == response) return false;
                if (response.getMessageType() != messageType) return false;
                if (response.isNackFlagSet()) return false;
            }
        }
        return true;

    }

    /**
     * read spectrum data
     */
    @Override
    public void readSpectrum()
            throws IOException {
        // Holding in and then out around the superclass read keeps queries and commands from other
        // threads off the endpoints for the whole acquisition. Java monitors are reentrant, so
        // superclass code that locks in or out again on this thread does not block.
        synchronized (in) {
            synchronized (out) {
                super.readSpectrum();
            }
        }
    }

    @Override
    protected void readSpectrum(byte[] data)
            throws IOException {
        // Same lock order as the no-argument read, wrapped around the superclass's read into data.
        synchronized (in) {
            synchronized (out) {
                super.readSpectrum(data);
            }
        }
    }

    //WavelengthCalibrationProvider
    @Override
    public Coefficients[] getWavelengthCalibrationCoefficients() {
        // These forwarding methods pass straight to the feature objects from initFeatures and add
        // no checks or caching of their own.
        return wavelength.getWavelengthCalibrationCoefficients();
    }

    @Override
    public double[] getWavelengths(int channel) {
        return wavelength.getWavelengths(channel);
    }

    @Override
    public Coefficients[] readWavelengthCalibrationCoefficientsFromSpectrometer() {
        return wavelength.readWavelengthCalibrationCoefficientsFromSpectrometer();
    }

    @Override
    public void setWavelengthCalibrationCoefficients(Coefficients[] coefficients) {
        wavelength.setWavelengthCalibrationCoefficients(coefficients);
    }

    @Override
    public void setWavelengths(double[] wavelengths, int channel) {
        wavelength.setWavelengths(wavelengths, channel);
    }

    @Override
    public void writeWavelengthCoefficientsToSpectrometer(Coefficients[] coefficients) throws IOException {
        wavelength.writeWavelengthCoefficientsToSpectrometer(coefficients);
    }

    //BoardTemperature
    @Override
    public double getBoardTemperatureCelsius() throws IOException {
        return boardTemperature.getBoardTemperatureCelsius();
    }

    //DetectorTemperature
    @Override
    public double getDetectorTemperatureCelsius() throws IOException {
        return detectorTemperature.getDetectorTemperatureCelsius();
    }

    //BadPixelRemoval
    @Override
    public int[] getAllPixels() {
        return badPixels.getAllPixels();
    }

    @Override
    public int[] getBadPixels() throws IOException {
        return badPixels.getBadPixels();
    }

    @Override
    public int[] getBadPixelsFromSpectrometer() throws IOException {
        return badPixels.getBadPixelsFromSpectrometer();
    }

    @Override
    public int getNumberOfBadPixels() {
        return badPixels.getNumberOfBadPixels();
    }

    @Override
    public int getMaximumBadPixels() {
        return badPixels.getMaximumBadPixels();
    }

    @Override
    public Spectrum removeBadPixels(Spectrum spectrum) throws IOException {
        return badPixels.removeBadPixels(spectrum);
    }

    @Override
    public void setBadPixels(int[] pixels) throws IOException {
        badPixels.setBadPixels(pixels);
    }

    @Override
    public void setBadPixelsToSpectrometer() throws IOException {
        badPixels.setBadPixelsToSpectrometer();
    }

    //IrradianceCalibration
    @Override
    public double[] getIrradianceCalibrationFactors() throws IOException {
        return irradCal.getIrradianceCalibrationFactors();
    }

    @Override
    public void setIrradianceCalibrationFactors(double[] data) throws IOException {
        irradCal.setIrradianceCalibrationFactors(data);
    }

    @Override
    public double getCollectionArea() throws IOException {
        return irradCal.getCollectionArea();
    }

    @Override
    public boolean hasCollectionArea() {
        return irradCal.hasCollectionArea();
    }

    @Override
    public void setCollectionArea(double area) throws IOException {
        irradCal.setCollectionArea(area);
    }

    /**
     * Binning queries and changes go to the pixel binning feature. setPixelBinningFactor here does
     * not call updateBinningFactor itself.
     */
    @Override
    public int getPixelBinningFactor() {
        return pixelBinning.getPixelBinningFactor();
    }

    @Override
    public int getMaximumBinningFactor() {
        return pixelBinning.getMaximumBinningFactor();
    }

    @Override
    public int getMinimumBinningFactor() {
        return pixelBinning.getMinimumBinningFactor();
    }

    @Override
    public void setPixelBinningFactor(int newBinningFactor) throws IOException {
        pixelBinning.setPixelBinningFactor(newBinningFactor);
    }


    /**
     * Recomputes pipeSize from the binned pixel count at two bytes per pixel plus one 64-byte
     * packet (a count of 512 gives 1088), then refreshes channel 0's wavelengths.
     */
    public void updateBinningFactor() {
        pipeSize =  getPixelCountForBinningFactor(getPixelBinningFactor()) * 2
                  + MAX_PACKET_SIZE;
        ((SpectrometerChannelSTSBase) channels[0]).updateWavelengths();

    }

    /**
     * Both formatData and updateBinningFactor size their data against this count.
     */
    @Override
    public int getPixelCountForBinningFactor( int binningFactor ) {
        return pixelBinning.getPixelCountForBinningFactor(binningFactor);

    }

    @Override
    public double[] getWavelengthsForBinningFactor(int binningFactor) {
        return pixelBinning.getWavelengthsForBinningFactor(binningFactor);
    }


    //customized externs
    private static String __extern__
            = "__extern__\n"
            + "setEndpoints,()V\n"
            + "openSpectrometer,(I)V\n"
            + "initFeatures,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n"
            + "getFirmwareVersion,()Ljava/lang/String;\n"
            + "getInfo,(I)Ljava/lang/String;\n"
            + "getInfoBytes,(I)[B\n"
            + "getStatusArray,()[B\n"
            + "initialize,()V\n"
            + "setInfo,(ILjava/lang/String;)V\n"
            + "setInfoBytes,(I[B)V\n"
            + "setIntegrationTime,(I)V\n"
            + "setStrobeEnable,(Z)V\n"
            + "readBenchID,()[B\n"
            + "writeBenchID,([B)V\n"
            + "readBenchSerialNumber,()[B\n"
            + "writeBenchSerialNumber,([B)V\n"
            + "readSlitWidthMicrons,()Ljava/lang/Integer;\n"
            + "writeSlitWidthMicrons,(S)V\n"
            + "readFiberDiameterMicrons,()Ljava/lang/Integer;\n"
            + "writeFiberDiameterMicrons,(S)V\n"
            + "readGrating,()[B\n"
            + "writeGrating,([B)V\n"
            + "readCoating,()[B\n"
            + "writeCoating,([B)V\n"
            + "readFilter,()[B\n"
            + "writeFilter,([B)V\n"
            + "readShutterUsable,()Ljava/lang/Boolean;\n"
            + "writeShutterUsable,(Z)V\n"
            + "queryDevice,(I[B)[B\n"
            + "sendCommandToDevice,(I[BI)Z\n"
            + "sendCommandToDevice,(I[B)Z\n"
            + "sendCommandToDeviceORIGINAL,(I[B)Z\n"
            + "readSpectrum,()V\n"
            + "getWavelengthCalibrationCoefficients,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n"
            + "getWavelengths,(I)[D\n"
            + "readWavelengthCalibrationCoefficientsFromSpectrometer,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n"
            + "setWavelengthCalibrationCoefficients,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n"
            + "setWavelengths,([DI)V\n"
            + "writeWavelengthCoefficientsToSpectrometer,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n"
            + "getBoardTemperatureCelsius,()D\n"
            + "getDetectorTemperatureCelsius,()D\n"
            + "getAllPixels,()[I\n"
            + "getBadPixels,()[I\n"
            + "getBadPixelsFromSpectrometer,()[I\n"
            + "getNumberOfBadPixels,()I\n"
            + "getMaximumBadPixels,()I\n"
            + "removeBadPixels,(Lcom/ralvadex/omnidriver/spectra/Spectrum;)Lcom/ralvadex/omnidriver/spectra/Spectrum;\n"
            + "setBadPixels,([I)V\n"
            + "setBadPixelsToSpectrometer,()V\n"
            + "getIrradianceCalibrationFactors,()[D\n"
            + "setIrradianceCalibrationFactors,([D)V\n"
            + "getCollectionArea,()D\n"
            + "hasCollectionArea,()Z\n"
            + "setCollectionArea,(D)V\n"
            + "getPixelBinningFactor,()I\n"
            + "getMaximumBinningFactor,()I\n"
            + "getMinimumBinningFactor,()I\n"
            + "setPixelBinningFactor,(I)V\n"
            + "updateBinningFactor,()V\n"
            + "getPixelCountForBinningFactor,(I)I\n"
            + "getWavelengthsForBinningFactor,(I)[D\n";


}
