/*
 * Drives a single-channel USB spectrometer with a 640-pixel detector by exchanging binary protocol
 * messages over bulk endpoints. openSpectrometer sets the detector geometry and timing limits,
 * opens the USB device, then builds the wavelength, nonlinearity, stray-light and (if the probe
 * answers) thermoelectric feature objects that most interface methods forward to. Every command is
 * built as an OceanBinaryProtocolMessage, written to the out endpoint and, where a reply is
 * expected, read back from the in endpoint while holding the in and then the out monitor. Numbered
 * info slots map text fields onto serial-number and coefficient commands, with coefficients sent
 * and received as little-endian float bits. Spectra are requested with a get-spectrum message and
 * decoded from 16-bit little-endian pixel values.
 */
package com.ralvadex.omnidriver.spectrometer.w1064m;

import com.ralvadex.omnidriver.features.OceanBinaryProtocolMessage;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionGUIProvider;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionImpl;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionProvider;
import com.ralvadex.omnidriver.features.straylightcorrection.StrayLightCorrection;
import com.ralvadex.omnidriver.features.straylightcorrection.StrayLightCorrectionGUIProvider;
import com.ralvadex.omnidriver.features.straylightcorrection.StrayLightCorrectionImpl;
import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectric;
import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectricGUIProvider;
import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectricImpl;
import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectricImpl_W1064m;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationGUIProvider;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationImpl;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationProvider;
import com.ralvadex.omnidriver.interfaces.GUIProvider;
import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;
import java.util.Vector;

public class W1064m extends USBSpectrometer implements WavelengthCalibrationProvider, NonlinearityCorrectionProvider, StrayLightCorrection, ThermoElectric, OceanBinaryProtocolProvider {

    /**
     * One array shared by every instance of this class, handed to the superclass through
     * getScoreboard.
     */
    static Spectrometer[] scoreboard = new Spectrometer[64];
    /**
     * The four feature objects are created in initFeatures; the forwarding methods below
     * dereference them without a null check, so they need a completed openSpectrometer.
     */
    private WavelengthCalibrationGUIProvider wavelength;
    private NonlinearityCorrectionGUIProvider nonlinearity;
    private StrayLightCorrectionGUIProvider strayLight;
    /**
     * Stays null when the temperature probe in initFeatures throws IOException; TEC methods then
     * throw UnsupportedOperationException and getGUIFeatures leaves it out.
     */
    private ThermoElectricGUIProvider tec;
    private static final short DATA_OUT = 0x01;
    private static final short DATA_IN = (short) 0x82;
    /**
     * Size of each single-packet reply buffer in queryDevice and sendCommandToDevice, and the
     * packet size given to every endpoint descriptor.
     */
    private static final short MAX_PACKET_SIZE = 64;
    private static String __extern__ =
            "__extern__\n" +
            "<init>,()V\n" +
            "<init>,(I)V\n" +
            "setEndpoints,()V\n" +
            "openSpectrometer,(I)V\n" +
            "getFirmwareVersion,()Ljava/lang/String;\n" +
            "getInfo,(I)Ljava/lang/String;\n" +
            "getInfoBytes,(I)[B\n" +
            "getStatusArray,()[B\n" +
            "initialize,()V\n" +
            "setInfo,(ILjava/lang/String;)V\n" +
            "setInfoBytes,(I[B)V\n" +
            "setIntegrationTime,(I)V\n" +
            "getGUIFeatures,()[Lcom/ralvadex/omnidriver/interfaces/GUIProvider;\n" +
            "setStrobeEnable,(Z)V\n" +
            "queryDevice,(I[B)[B\n" +
            "sendCommandToDevice,(I[BI)Z\n" +
            "sendCommandToDevice,(I[B)Z\n" +
            "readSpectrum,()V\n" +
            "getWavelengthCalibrationCoefficients,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n" +
            "getWavelengths,(I)[D\n" +
            "readWavelengthCalibrationCoefficientsFromSpectrometer,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n" +
            "setWavelengthCalibrationCoefficients,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n" +
            "setWavelengths,([DI)V\n" +
            "writeWavelengthCoefficientsToSpectrometer,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n" +
            "writeNonlinearityCoefficientsToSpectrometer,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n" +
            "readNonlinearityCoefficientsFromSpectrometer,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n" +
            "setNonlinearityCoefficients,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n" +
            "getNonlinearityCoefficients,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n" +
            "getNonlinearityCoefficientsSingleChannel,(I)[D\n" +
            "setNonlinearityCoefficientsSingleChannel,([DI)V\n" +
            "writeStrayLightCoefficientToSpectrometer,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n" +
            "readStrayLightCorrectionCoefficientFromSpectrometer,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n" +
            "setStrayLightCorrectionCoefficient,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n" +
            "getStrayLightCorrectionCoefficient,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n" +
            "getStrayLight,(I)D\n" +
            "setStrayLight,(DI)V\n" +
            "getSaturationIntensity,()I\n" +
            "setSaturationIntensity,(ILjava/lang/String;)Z\n" +
            "setTECEnable,(Z)V\n" +
            "getTECEnable,()Ljava/lang/Boolean;\n" +
            "setFanEnable,(Z)V\n" +
            "getFanEnable,()Ljava/lang/Boolean;\n" +
            "getDetectorTemperatureCelsius,()D\n" +
            "getDetectorTemperatureSetPointCelsius,()D\n" +
            "setDetectorSetPointCelsius,(D)V\n" +
            "getDetectorSetPointCelsius,()Ljava/lang/Double;\n" +
            "getSetPointMinimumCelsius,()D\n" +
            "getSetPointMaximumCelsius,()D\n" +
            "getSetPointIncrementCelsius,()D\n" +
            "isSaveTECStateEnabled,()Z\n" +
            "saveTECState,()V\n";
    /**
     * Cached results of classForName, filled on first use in initFeatures and reused by later
     * instances, since they are static.
     */
    static Class wavelengthCalibrationImplClass;
    static Class nonlinearityCorrectionImplClass;
    static Class strayLightCorrectionImplClass;
    static Class thermoElectricImplClass;

    /**
     * Any exception thrown by setEndpoints or openNextUnclaimedUSB is caught here, so construction
     * completes whether or not a device was opened.
     */
    public W1064m() throws IOException {
        super(false);

        try {
            setEndpoints();
            openNextUnclaimedUSB();
        } catch (Exception ex) {
        }
    }

    /**
     * Unlike the no-argument form, errors from opening the device at deviceIndex reach the caller.
     */
    public W1064m(int deviceIndex) throws IOException {
        super(false);
        setEndpoints();
        openSpectrometer(deviceIndex);
    }

    /**
     * Builds descriptors for the out endpoint and for both in endpoints; both in descriptors use
     * the same address, DATA_IN, so high-speed and low-speed reads go to one pipe.
     */
    public void setEndpoints() {
        dataOutEndPoint = new USBEndpointDescriptor((byte) 7, (byte) 5, DATA_OUT, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
        highSpeedInEndPoint1 = new USBEndpointDescriptor((byte) 7, (byte) 5, DATA_IN, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
        lowSpeedInEndPoint = new USBEndpointDescriptor((byte) 7, (byte) 5, DATA_IN, (byte) 2, MAX_PACKET_SIZE, (byte) 0);

    }

    /**
     * Returns the static array, so every W1064m instance sees the same scoreboard.
     */
    protected Spectrometer[] getScoreboard() {
        return scoreboard;
    }

    /**
     * All geometry and limit fields are set before usb.openDevice, and the features are built
     * after it, because initFeatures passes the opened usb object to each feature and the
     * temperature probe talks to the device at once.
     */
    public void openSpectrometer(int index) throws IOException {
        integrationTimeMinimum = 1;
        // 0xFFFFFF is 16777215, the upper clamp used by setIntegrationTime; increment 1000 and
        // base 1 drive its rounding and division.
        integrationTimeMaximum = 0xFFFFFF;
        integrationTimeIncrement = 1000;
        integrationTimeBase = 1;
        numberOfCCDPixels = 640;
        numberOfDarkCCDPixels = 0;
        maxIntensity = 0xFFFF;
        // Two bytes per pixel plus 64 more: 640 * 2 + 64 = 1344 bytes for the raw spectrum buffer.
        pipeSize = numberOfCCDPixels * 2 + 64;
        rawData = new byte[pipeSize];
        channelIndex = 0;
        channels = new SpectrometerChannel[1];
        channels[channelIndex] = new SpectrometerChannel(this, new Coefficients(), channelIndex);
        numChannels = 1;
        // Set before openDevice, which takes productID together with the inherited vendorID to
        // pick the device.
        productID = (short) 0x5001;
        stabilityScan = true;

        usb.openDevice(vendorID, productID, index);
        deviceIndex = index;
        initFeatures(usb);
        finishConstruction();
    }

    /**
     * Each feature is created with the shared usb object and this spectrometer, then stored in
     * featureMap under its implementation Class so other code can find it by type.
     */
    private void initFeatures(USBInterface usb) throws IOException {
        wavelength = new WavelengthCalibrationImpl(usb, this);
        // The conditional fills the static Class cache on first call and reuses it afterwards;
        // classForName turns a missing class into an Error.
        featureMap.put((null != wavelengthCalibrationImplClass) ? wavelengthCalibrationImplClass : (wavelengthCalibrationImplClass = classForName("com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationImpl")), (WavelengthCalibrationImpl)wavelength);
        nonlinearity = new NonlinearityCorrectionImpl(usb, this);
        featureMap.put((null != nonlinearityCorrectionImplClass) ? nonlinearityCorrectionImplClass : (nonlinearityCorrectionImplClass = classForName("com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionImpl")), (NonlinearityCorrectionImpl)nonlinearity);
        strayLight = new StrayLightCorrectionImpl(usb, this);
        featureMap.put((null != strayLightCorrectionImplClass) ? strayLightCorrectionImplClass : (strayLightCorrectionImplClass = classForName("com.ralvadex.omnidriver.features.straylightcorrection.StrayLightCorrectionImpl")), (StrayLightCorrectionImpl)strayLight);
        // The temperature controller is kept only if constructing it and reading the detector
        // temperature both succeed without an IOException.
        try {
            ThermoElectricGUIProvider tempTEC = new ThermoElectricImpl_W1064m(this, usb, 0, 6, 1);
            tempTEC.getDetectorTemperatureCelsius();
            tec = tempTEC;
            // Runs before registration; an IOException here lands in the catch and clears tec.
            tec.setDetectorSetPointCelsius(1);
            // Registered under the ThermoElectricImpl class key, so lookups by that type find this
            // W1064m-specific object.
            featureMap.put((null != thermoElectricImplClass) ? thermoElectricImplClass : (thermoElectricImplClass = classForName("com.ralvadex.omnidriver.features.thermoelectric.ThermoElectricImpl")), (ThermoElectricImpl)tec);
        } catch (java.io.IOException ioe) {
            // Clears a tec assigned before the failure, so a partly working controller is never
            // exposed.
            tec = null;
        }
    }

    /**
     * Sends the get-serial-number message with no payload and returns the raw reply data, which is
     * null if the device sends a NACK or a reply of another type.
     */
    protected byte[] readSerialNumber() throws IOException {
        return queryDevice(OceanBinaryProtocolMessage.MessageTypes.OBP_GET_SERIAL_NUMBER, null);
    }

    /**
     * Sends the serial number without its terminator: bytes up to the first zero are kept, so
     * {'A','B',0,'X'} sends "AB", and an array with no zero is sent whole.
     */
    protected void writeSerialNumber(byte[] sn) throws IOException {
        int len;

        // find the length of the string without the terminating NULL.
        for (len = 0; len < sn.length && 0 != sn[len]; len++) {
            // do nothing
        }
        // A copy is needed because the protocol message takes the array as its data, and the
        // trailing zero and anything after it must not be sent.
        byte[] buf = new byte[len];
        for (int i = 0; i < len; i++) {
            buf[i] = sn[i];
        }

        // Five or fewer bytes here go as immediate data, since sendCommandToDevice switches to a
        // separate payload only above 16 bytes.
        boolean success = sendCommandToDevice(OceanBinaryProtocolMessage.MessageTypes.OBP_SET_SERIAL_NUMBER, buf);
        if (false == success) {
            throw new IOException("Failed to set serial number.");
        }
    }

    /**
     * The order is sent as a one-byte immediate payload; the reply's first four bytes are float
     * bits, least significant first.
     */
    protected float readWavelengthCoeff(int order) throws IOException {
        byte[] data = queryDevice(OceanBinaryProtocolMessage.MessageTypes.OBP_GET_WL_COEFF, new byte[]{(byte)order});
        if (null != data && data.length >= 4) {
            // makeDWord takes bytes from most to least significant, so a reply of 00 00 80 3F
            // becomes 0x3F800000, which is 1.0f.
            int temp = ByteRoutines.makeDWord(data[3],data[2],data[1],data[0]);
            return Float.intBitsToFloat(temp);
        }
        // When the device gives no usable reply, order 1 returns 1 and every other order returns
        // 0.
        switch (order) {
            case 1:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * raw holds ASCII text of a number; each byte is widened to a char and the text parsed, so
     * non-numeric text throws NumberFormatException rather than IOException.
     */
    protected void writeWavelengthCoeff(byte[] raw, int order) throws IOException {
        byte[] data = new byte[5];
        String str = new String();

        for (int i = 0; i < raw.length; i++) {
            str += (char)raw[i];
        }
        float f = Float.parseFloat(str);
        int fbytes = Float.floatToRawIntBits(f);
        // Payload layout is the order byte followed by the float bits, least significant byte
        // first; "1.5" gives 0x3FC00000 and so {order, 00, 00, C0, 3F}.
        data[0] = (byte)order;
        data[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(fbytes));
        data[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(fbytes));
        data[3] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(fbytes));
        data[4] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(fbytes));

        // Success means the device acknowledged with the same message type and no NACK; anything
        // else becomes an IOException.
        boolean success = sendCommandToDevice(OceanBinaryProtocolMessage.MessageTypes.OBP_SET_WL_COEFF, data);
        if (false == success) {
            throw new IOException("Failed to write wavelength coefficient.");
        }
    }

    /**
     * Same exchange as readWavelengthCoeff but with the nonlinearity message types, and the same
     * fallback of 1 for order 1 and 0 otherwise.
     */
    protected float readNonlinearityCoeff(int order) throws IOException {
        byte[] data = queryDevice(OceanBinaryProtocolMessage.MessageTypes.OBP_GET_NL_COEFF, new byte[]{(byte) order});
        if (null != data && data.length >= 4) {
            int temp = ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
            return Float.intBitsToFloat(temp);
        }
        switch (order) {
            case 1:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Same text-to-float encoding and five-byte layout as writeWavelengthCoeff, sent with the
     * nonlinearity set message.
     */
    protected void writeNonlinearityCoeff(byte[] raw, int order) throws IOException {
        byte[] data = new byte[5];
        String str = new String();

        for (int i = 0; i < raw.length; i++) {
            str += (char) raw[i];
        }
        float f = Float.parseFloat(str);
        int fbytes = Float.floatToRawIntBits(f);
        data[0] = (byte) order;
        data[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(fbytes));
        data[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(fbytes));
        data[3] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(fbytes));
        data[4] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(fbytes));

        boolean success = sendCommandToDevice(OceanBinaryProtocolMessage.MessageTypes.OBP_SET_NL_COEFF, data);
        if (false == success) {
            throw new IOException("Failed to write wavelength coefficient.");
        }
    }

    /**
     * Decoded like the other coefficient reads; with no usable reply the fallback is 0 for every
     * order.
     */
    protected float readStrayLightCoeff(int order) throws IOException {
        byte[] data = queryDevice(OceanBinaryProtocolMessage.MessageTypes.OBP_GET_STRAY_COEFF, new byte[]{(byte) order});
        if (null != data && data.length >= 4) {
            int temp = ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
            return Float.intBitsToFloat(temp);
        }
        return 0;
    }

    /**
     * Same encoding as the other coefficient writes; setInfoBytes calls it only with order 0.
     */
    protected void writeStrayLightCoeff(byte[] raw, int order) throws IOException {
        byte[] data = new byte[5];
        String str = new String();

        for (int i = 0; i < raw.length; i++) {
            str += (char) raw[i];
        }
        float f = Float.parseFloat(str);
        int fbytes = Float.floatToRawIntBits(f);
        data[0] = (byte) order;
        data[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(fbytes));
        data[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(fbytes));
        data[3] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(fbytes));
        data[4] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(fbytes));

        boolean success = sendCommandToDevice(OceanBinaryProtocolMessage.MessageTypes.OBP_SET_STRAY_COEFF, data);
        if (false == success) {
            throw new IOException("Failed to write wavelength coefficient.");
        }
    }

    /**
     * Needs at least two reply bytes; byte 1 is printed first, both in hex, so {0x10, 0x02} gives
     * "2.10".
     */
    public String getFirmwareVersion() throws IOException {
        byte[] payload = queryDevice(OceanBinaryProtocolMessage.MessageTypes.OBP_GET_FW_VERSION, null);
        if (null != payload && payload.length > 1) {
            return "" + Integer.toHexString(payload[1] & 0xFF) + "." + Integer.toHexString(payload[0] & 0xFF);
        }
        // A null, NACKed or one-byte reply gives an empty string instead of an exception.
        return new String();
    }

    /**
     * Builds text from the slot bytes, stopping at the first zero byte; a null result, as from a
     * NACKed serial-number read, gives an empty string.
     */
    public String getInfo(int slot) throws IOException {
        byte[] bytes = getInfoBytes(slot);
        if (null == bytes) {
            bytes = new byte[0];
        }
        String retval = new String();
        for (int i = 0; i < bytes.length && bytes[i] != 0; i++) {
            retval += (char)bytes[i];
        }
        return retval;
    }

    /**
     * The following is a list of slot numbers and what they mean...
     * 0     - full serial number
     * 1-4   - wavelength coefficients 0 to 3
     * 5     - stray light coefficient
     * 6-13  - nonlinearity coefficients 0 to 7
     * 14    - always "7"
     * other - always "0.0"
     * @param slot
     * @return
     * @throws java.io.IOException
     */
    public byte[] getInfoBytes(int slot) throws IOException {
        // Coefficient slots are read from the device as floats and returned as Float.toString
        // text, so 1.0f comes back as the bytes of "1.0".
        byte[] retval = new byte[0];
        float coeff = 0;
        switch (slot) {
            // Returns the raw reply, which can be null; getInfo handles that case.
            case 0: retval = readSerialNumber();
            break;
            case 1:
            case 2:
            case 3:
            // Slot 1 asks for order 0 and slot 4 for order 3.
            case 4: coeff = readWavelengthCoeff(slot - 1);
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
            // Slot 6 asks for order 0 and slot 13 for order 7.
            case 13: coeff = readNonlinearityCoeff(slot - 6);
                retval = Float.toString(coeff).getBytes("US-ASCII");
            break;
            case 14: retval = "7".getBytes("US-ASCII");
            break;
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            // Slots 15 to 19 share the default, so every unlisted slot, negatives included,
            // returns the bytes of "0.0".
            default: retval = Float.toString(0).getBytes("US-ASCII");
        }
        return retval;
    }

    /**
     * Returns an empty array without any device exchange.
     */
    public byte[] getStatusArray() throws IOException {
        return new byte[]{};
    }

    public void initialize() throws IOException {
    }

    /**
     * Sends only the request and reads no reply here; the spectrum bytes are read later through
     * readSpectrum.
     */
    protected void requestSpectrum() throws IOException {
        OceanBinaryProtocolMessage request = new OceanBinaryProtocolMessage();
        request.setMessageType(OceanBinaryProtocolMessage.MessageTypes.OBP_GET_SPECTRUM_NOW);

        byte[] stream = request.toByteStream();
        // Locks are taken in the order in then out, the same order used by every other transfer in
        // this class, so two threads cannot each hold one monitor while waiting for the other.
        synchronized (in) {
            synchronized (out) {
                usb.bulkOut(dataOutEndPoint, stream, stream.length);
            }
        }
    }

    /**
     * Encodes the text as US-ASCII and applies the slot rules of setInfoBytes.
     */
    public void setInfo(int slot, String str) throws IOException {
        setInfoBytes(slot, str.getBytes("US-ASCII"));
    }

    /**
     * Slot numbers match getInfoBytes for writing.
     */
    public void setInfoBytes(int slot, byte[] byteArray) throws IOException {
        switch (slot) {
            case 0:
                writeSerialNumber(byteArray);
                break;
            case 1:
            case 2:
            case 3:
            case 4: writeWavelengthCoeff(byteArray, slot - 1);
                break;
            case 5: writeStrayLightCoeff(byteArray, 0);
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13: writeNonlinearityCoeff(byteArray, slot - 6);
                break;
            // Slot 14 is accepted and ignored, so writing it never reaches the device.
            case 14: break;
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            // Slots 15 to 19 and any other number throw UnsupportedOperationException.
            default:
                throw new UnsupportedOperationException("Not supported yet.");
        }
    }

    public void setIntegrationTime(int intTime) throws IOException {

        // The check compares the caller's unrounded value with the stored rounded one, so asking
        // for 12345 after 12000 was stored still sends a command.
        if (intTime == this.integrationTime) {
            return;
        }
        int maxTime = getIntegrationTimeMaximum();
        int minTime = getIntegrationTimeMinimum();

        // Clamp to [1, 0xFFFFFF], then round down to a multiple of the increment. 12345 becomes
        // 12000, and the maximum 16777215 becomes 16777000. A result below the minimum is raised
        // by one increment.
        if (intTime < minTime) {
            intTime = minTime;
        } else if (intTime > maxTime) {
            intTime = maxTime;
        }
        // With increment 1000, 500 rounds down to 0 and is raised to 1000.
        int temp = intTime % getIntegrationTimeIncrement();
        intTime -= temp;
        if (intTime < minTime) {
            intTime += getIntegrationTimeIncrement();
        }
        // The stored value is the rounded one, taken before division by the base, and is stored
        // only once the device accepts it.
        int newTime = intTime;
        // With base 1 the division leaves the value unchanged, so the device receives microseconds
        // as rounded.
        intTime /= getIntegrationTimeBase();

        byte[] iData = new byte[4];

        // Little-endian order: 12000 is 0x2EE0 and goes out as {E0, 2E, 00, 00}.
        iData[0] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(intTime));
        iData[1] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(intTime));
        iData[2] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(intTime));
        iData[3] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(intTime));

        boolean success = sendCommandToDevice(OceanBinaryProtocolMessage.MessageTypes.OBP_SET_ITIME_USEC, iData);
        if (false == success) {
            throw new IOException("Failed to set integration time.");
        }
        // Only reached after an acknowledged command, so a failed send leaves the previous
        // integration time in place.
        this.integrationTime = newTime;
    }

    /**
     * Parses the whole raw buffer as one protocol message and decodes its data as pixel values
     * into the spectrum array of spec, which is changed in place and returned.
     */
    protected Spectrum formatData(byte[] raw, Spectrum spec) throws IOException {
        double[] spectrum = spec.getSpectrum();
        final byte zero = (byte) 0x00;
        logger.finest("Formatting data");
        double saturationValue = getMaxIntensity();
        spec.setSaturated(false);
        // Entries beyond the decoded data stay as they were, and a trailing odd data byte is
        // ignored, because the loop stops at the smaller of the spectrum length and half the data
        // length.
        OceanBinaryProtocolMessage obp = OceanBinaryProtocolMessage.parseByteStream(raw);
        byte[] data = obp.getData();
        // pixels are 16-bit little-endian values
        for (int i = 0; i < spectrum.length && i < (data.length / 2); i++) {
            byte LSB = data[2 * i];
            byte MSB = data[2 * i + 1];
            // Bytes 0x34, 0x12 give 0x1234, or 4660; the mask keeps every pixel within 0 to 65535.
            int pixel = ByteRoutines.makeDWord(zero, zero,
                    MSB, LSB) & 0x0000FFFF;
            spectrum[i] = pixel;
            // With maxIntensity 0xFFFF, only a pixel of exactly 65535 marks the spectrum
            // saturated.
            if (pixel >= saturationValue) {
                spec.setSaturated(true);
                pixel = (int) saturationValue;
            }
            spectrum[i] = pixel;
        }
        return spec;
    }

    /**
     * Features are listed in a fixed order, wavelength, nonlinearity, stray light, then the
     * temperature controller only when its probe succeeded.
     */
    public GUIProvider[] getGUIFeatures() {
        Vector features = new Vector();
        features.add(wavelength);
        features.add(nonlinearity);
        features.add(strayLight);
        if (null != tec) {
            features.add(tec);
        }
        return (GUIProvider[]) features.toArray(new GUIProvider[0]);
    }

    /**
     * Has no body, so strobe changes never reach the device.
     */
    public void setStrobeEnable(boolean strobe) throws IOException {
    }

    /**
     * Payloads of up to 16 bytes travel as immediate data and larger ones as a separate payload; a
     * null payload sends the message type alone.
     */
    public byte[] queryDevice(int messageType, byte[] payload) throws IOException {
        OceanBinaryProtocolMessage request = new OceanBinaryProtocolMessage();
        request.setMessageType(messageType);
        if (null != payload) {
            if (payload.length <= 16) {
                request.setImmediateData(payload);
            } else {
                request.setPayload(payload);
            }
        }

        byte[] stream = request.toByteStream();

        OceanBinaryProtocolMessage response = null;

        synchronized (in) {
            synchronized (out) {

                // Request and reply happen under both monitors so that no other command's reply
                // can be read in place of this one.
                usb.bulkOut(dataOutEndPoint, stream, stream.length);
                byte[] headerBuffer = new byte[MAX_PACKET_SIZE];
                byte[] fullBuffer = null;
                // The first read always takes one full 64-byte packet, which holds the header and
                // the start of the data.
                usb.bulkIn(lowSpeedInEndPoint, headerBuffer, headerBuffer.length);
                //parse up the header.
                try {
                // A header that cannot be parsed becomes an IOException carrying the original
                // exception as its cause.
                response = OceanBinaryProtocolMessage.parseHeaderFromByteStream(headerBuffer);
                } catch (IllegalArgumentException afe) {
                    throw new IOException("Failed to query device.", afe);
                }
                // A reply of a different type or with the NACK flag gives null rather than an
                // exception; returning here also releases both monitors.
                if (null == response || response.getMessageType() != messageType || response.isNackFlagSet()) {
                    return null;
                }
                // Bytes past the first packet are the header's remaining count less 20; a count of
                // 84 means 64 more bytes, giving a 128-byte buffer.
                int bytesToRead = response.getBytesRemaining() - 20;
                if (bytesToRead > 0) {
                    // copy the first packet into our final storage.
                    fullBuffer = new byte[bytesToRead + headerBuffer.length];
                    // The first packet is placed ahead of the extra bytes so the parser sees one
                    // continuous message.
                    System.arraycopy(headerBuffer, 0, fullBuffer, 0, headerBuffer.length);
                    // perform another bulk in for the remaining data.
                    byte[] extended = new byte[bytesToRead];
                    usb.bulkIn(lowSpeedInEndPoint, extended, extended.length);
                    System.arraycopy(extended, 0, fullBuffer, headerBuffer.length, extended.length);
                } else {
                    // Replies that fit in one packet are parsed straight from the header buffer.
                    fullBuffer = headerBuffer;
                }

                // Parsed again in full, now with all data present, to replace the header-only
                // result.
                response = OceanBinaryProtocolMessage.parseByteStream(fullBuffer);
            }
        }
        //return them as data.
        if (null != response) {
            return response.getData();
        }
        return null;
    }

    /**
     * send a msg to the low speed ep
     * @param messageType - the type of message being sent
     * @param payload - the data to be sent
     * @param endPointNumber - select msg pipe
     * @return true if successful - false otherwise
     * @throws java.io.IOException
     */
    public boolean sendCommandToDevice(int messageType, byte[] payload, int endPointNumber) throws IOException {
        // The reply is read into one 64-byte packet, and only its header is checked.
        byte[] rawResponse = new byte[MAX_PACKET_SIZE];
        OceanBinaryProtocolMessage request = new OceanBinaryProtocolMessage();
        request.setMessageType(messageType);
        // Asks the device to acknowledge, so a reply always follows and the read below does not
        // wait for data that never comes.
        request.setAckRequestedFlag();
        if (null != payload) {
            if (payload.length <= 16) {
                request.setImmediateData(payload);
            } else {
                request.setPayload(payload);
            }
        }
        OceanBinaryProtocolMessage response = null;
        synchronized (in) {
            synchronized (out) {
                byte[] stream = request.toByteStream();
                // Number 2 uses the second endpoint pair; 1 and any other number use the primary
                // out and low-speed in endpoints.
                switch (endPointNumber) {
                    case 2:
                        usb.bulkOut(dataOutEndPoint2, stream, stream.length);
                        usb.bulkIn(lowSpeedInEndPoint2, rawResponse, rawResponse.length);
                        break;
                    case 1:  // intentional fall through
                    default:
                        usb.bulkOut(dataOutEndPoint, stream, stream.length);
                        usb.bulkIn(lowSpeedInEndPoint, rawResponse, rawResponse.length);
                        break;
                }

                response = OceanBinaryProtocolMessage.parseHeaderFromByteStream(rawResponse);
                // A mismatched type or a NACK gives false; callers in this class turn false into
                // an IOException.
                if (null == response || response.getMessageType() != messageType || response.isNackFlagSet()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * send a msg to the normal (low speed) endpoint
     * @param messageType - the type of message being sent
     * @param payload - the data to be sent
     * @return true if successful - false otherwise
     * @throws java.io.IOException
     */
    public boolean sendCommandToDevice(int messageType, byte[] payload) throws IOException {
        // Sends on endpoint pair 1, the primary out and low-speed in endpoints.
        return sendCommandToDevice(messageType, payload, 1);
    }

    /**
     * Reads a spectrum while holding the USB pipe locks.
     */
    public void readSpectrum() throws IOException {
        // Takes in then out, matching the lock order of the command methods, so a command cannot
        // interleave with a spectrum transfer.
        synchronized (in) {
            synchronized (out) {
                super.readSpectrum();
            }
        }
    }

    /**
     * Reads a spectrum into the given buffer while holding the USB pipe locks.
     * @param data  the buffer to copy the raw data into
     * @exception IOException cannot read from pipe
     */
    protected void readSpectrum(byte[] data) throws IOException {
        // Same lock order as the no-argument form, for reads into a caller-supplied buffer.
        synchronized (in) {
            synchronized (out) {
                super.readSpectrum(data);
            }
        }
    }

    /**
     * This and the following wavelength, nonlinearity and stray-light methods forward to the
     * feature objects built in initFeatures.
     */
    @Override
    public Coefficients[] getWavelengthCalibrationCoefficients() {
        return wavelength.getWavelengthCalibrationCoefficients();
    }

    @Override
    public double[] getWavelengths(int channelIndex) {
        return wavelength.getWavelengths(channelIndex);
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
    public void setWavelengths(double[] wavelengths, int channelIndex) {
        wavelength.setWavelengths(wavelengths, channelIndex);
    }

    @Override
    public void writeWavelengthCoefficientsToSpectrometer(Coefficients[] coefficients) throws java.io.IOException {
        wavelength.writeWavelengthCoefficientsToSpectrometer(coefficients);
    }

    @Override
    public void writeNonlinearityCoefficientsToSpectrometer(Coefficients[] coefficient) throws java.io.IOException {
        nonlinearity.writeNonlinearityCoefficientsToSpectrometer(coefficient);
    }

    @Override
    public Coefficients[] readNonlinearityCoefficientsFromSpectrometer() {
        return nonlinearity.readNonlinearityCoefficientsFromSpectrometer();
    }

    @Override
    public void setNonlinearityCoefficients(Coefficients[] coefficient) {
        nonlinearity.setNonlinearityCoefficients(coefficient);
    }

    @Override
    public Coefficients[] getNonlinearityCoefficients() {
        return nonlinearity.getNonlinearityCoefficients();
    }

    @Override
    public double[] getNonlinearityCoefficientsSingleChannel(int argChannelIndex) {
        return nonlinearity.getNonlinearityCoefficientsSingleChannel(argChannelIndex);
    }

    @Override
    public void setNonlinearityCoefficientsSingleChannel(double[] coefficients, int channelIndex) {
        nonlinearity.setNonlinearityCoefficientsSingleChannel(coefficients, channelIndex);
    }

    @Override
    public void writeStrayLightCoefficientToSpectrometer(Coefficients[] coefficient) throws java.io.IOException {
        strayLight.writeStrayLightCoefficientToSpectrometer(coefficient);
    }

    @Override
    public Coefficients[] readStrayLightCorrectionCoefficientFromSpectrometer() {
        return strayLight.readStrayLightCorrectionCoefficientFromSpectrometer();
    }

    @Override
    public void setStrayLightCorrectionCoefficient(Coefficients[] coefficient) {
        strayLight.setStrayLightCorrectionCoefficient(coefficient);
    }

    @Override
    public Coefficients[] getStrayLightCorrectionCoefficient() {
        return strayLight.getStrayLightCorrectionCoefficient();
    }

    @Override
    public double getStrayLight(int channelIndex) {
        return strayLight.getStrayLight(channelIndex);
    }

    @Override
    public void setStrayLight(double strayLight, int channelIndex) {
        this.strayLight.setStrayLight(strayLight, channelIndex);
    }

    /**
     * Saturation intensity cannot be read or set on this class; both methods throw.
     */
    @Override
    public int getSaturationIntensity() {
        throw new UnsupportedOperationException("Not supported on this device.");
    }

    @Override
    public boolean setSaturationIntensity(int saturationIntensity, String password) {
        throw new UnsupportedOperationException("Not supported on this device.");
    }

    /**
     * This and the other set-point and temperature methods forward to tec when the probe succeeded
     * and otherwise throw UnsupportedOperationException.
     */
    @Override
    public void setTECEnable(boolean enable) throws java.io.IOException {
        if (null != tec) {
            tec.setTECEnable(enable);
        } else {
            throw new UnsupportedOperationException("Not supported on this device.");
        }
    }

    @Override
    public Boolean getTECEnable() {
        if (null != tec) {
            return tec.getTECEnable();
        } else {
            throw new UnsupportedOperationException("Not supported on this device.");
        }
    }

    /**
     * Fan control is not offered; both fan methods throw regardless of tec.
     */
    @Override
    public void setFanEnable(boolean enable) throws java.io.IOException {
        throw new UnsupportedOperationException("Not supported on this device.");
    }

    @Override
    public Boolean getFanEnable() {
        throw new UnsupportedOperationException("Not supported on this device.");
    }

    @Override
    public double getDetectorTemperatureCelsius() throws java.io.IOException {
        if (null != tec) {
            return tec.getDetectorTemperatureCelsius();
        } else {
            throw new UnsupportedOperationException("Not supported on this device.");
        }
    }

    @Override
    public double getDetectorTemperatureSetPointCelsius() throws java.io.IOException {
        if (null != tec) {
            return tec.getDetectorTemperatureSetPointCelsius();
        } else {
            throw new UnsupportedOperationException("Not supported on this device.");
        }
    }

    @Override
    public void setDetectorSetPointCelsius(double setPoint) throws java.io.IOException {
        if (null != tec) {
            tec.setDetectorSetPointCelsius(setPoint);
        } else {
            throw new UnsupportedOperationException("Not supported on this device.");
        }
    }

    @Override
    public Double getDetectorSetPointCelsius() {
        if (null != tec) {
            return tec.getDetectorSetPointCelsius();
        } else {
            throw new UnsupportedOperationException("Not supported on this device.");
        }
    }

    @Override
    public double getSetPointMinimumCelsius() {
        if (null != tec) {
            return tec.getSetPointMinimumCelsius();
        } else {
            throw new UnsupportedOperationException("Not supported on this device.");
        }
    }

    @Override
    public double getSetPointMaximumCelsius() {
        if (null != tec) {
            return tec.getSetPointMaximumCelsius();
        } else {
            throw new UnsupportedOperationException("Not supported on this device.");
        }
    }

    @Override
    public double getSetPointIncrementCelsius() {
        if (null != tec) {
            return tec.getSetPointIncrementCelsius();
        } else {
            throw new UnsupportedOperationException("Not supported on this device.");
        }
    }

    /**
     * Returns false to match saveTECState, which always throws.
     */
    @Override
    public boolean isSaveTECStateEnabled() {
        return false;
    }

    @Override
    public void saveTECState() throws java.io.IOException {
        throw new UnsupportedOperationException("Not supported on this device.");
    }

    /**
     * Converts the checked ClassNotFoundException into a NoClassDefFoundError with it as cause, so
     * the inline lookups in initFeatures need no try block.
     */
    static Class classForName(String argClassName) {
        try {
            return Class.forName(argClassName);
        } catch (ClassNotFoundException argExc) {
            throw ((NoClassDefFoundError) new NoClassDefFoundError().initCause(argExc));
        }
    }

}
