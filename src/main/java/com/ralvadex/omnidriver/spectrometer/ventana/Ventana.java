/*
 * Drives a single-channel USB spectrometer that speaks a framed binary message protocol: each
 * command, query and spectrum request is built as an OceanBinaryProtocolMessage, written to one
 * bulk-out endpoint and answered on the bulk-in endpoint 0x82. openSpectrometer sets detector size
 * and integration-time limits, opens the USB device, then initFeatures builds the calibration and
 * correction helpers, probes for optional thermoelectric and light-source hardware, and registers
 * what it finds in featureMap. Numbered info slots map onto serial-number and coefficient reads
 * and writes, which reach the device through queryDevice and sendCommandToDevice. The
 * feature-interface methods forward to those helpers and refuse or return zero when an optional
 * part was not found. Each USB exchange here holds the in lock and then the out lock, so a request
 * and its reply made through these methods are not split by another thread's exchange.
 */
package com.ralvadex.omnidriver.spectrometer.ventana;

import com.ralvadex.omnidriver.features.OceanBinaryProtocolMessage;
import com.ralvadex.omnidriver.features.lightsource.LightSource;
import com.ralvadex.omnidriver.features.lightsource.LightSourceGUIProvider;
import com.ralvadex.omnidriver.features.lightsource.LightSourceImpl;
import com.ralvadex.omnidriver.features.lightsource.LightSourceImpl_Ventana;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionGUIProvider;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionImpl;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionProvider;
import com.ralvadex.omnidriver.features.straylightcorrection.StrayLightCorrection;
import com.ralvadex.omnidriver.features.straylightcorrection.StrayLightCorrectionGUIProvider;
import com.ralvadex.omnidriver.features.straylightcorrection.StrayLightCorrectionImpl;
import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectric;
import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectricGUIProvider;
import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectricImpl;
import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectricImpl_Ventana;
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

/**
 * Implements each feature interface itself and forwards the calls to helper objects built in
 * initFeatures, so callers can use one object for acquisition, calibration, temperature and
 * light-source control.
 */
public class Ventana extends USBSpectrometer implements WavelengthCalibrationProvider, NonlinearityCorrectionProvider, StrayLightCorrection, ThermoElectric, OceanBinaryProtocolProvider, LightSource {

    /**
     * Static, so one 64-entry array is shared by every instance and handed to the base class
     * through getScoreboard.
     */
    static Spectrometer[] scoreboard = new Spectrometer[64];
    private WavelengthCalibrationGUIProvider wavelength;
    private NonlinearityCorrectionGUIProvider nonlinearity;
    private StrayLightCorrectionGUIProvider strayLight;
    /**
     * Left null when the temperature probe in initFeatures throws an IOException; the TEC
     * pass-through methods test it before use.
     */
    private ThermoElectricGUIProvider tec;
    /**
     * Left null when no light-source module is reported or the probe throws; the strobe and
     * light-source methods test it before use.
     */
    private LightSource laser;

    /**
     * Bulk OUT endpoint address 1, used for every request this class sends.
     */
    private static final short DATA_OUT = 0x01;
    /**
     * 0x82 has the USB direction bit set, so this is IN endpoint 2; it is shared by spectrum data
     * and command replies.
     */
    private static final short DATA_IN = (short) 0x82;
    /**
     * Also the size of the first read in queryDevice and of the whole reply buffer in
     * sendCommandToDevice.
     */
    private static final short MAX_PACKET_SIZE = 64;

    /**
     * Opens the next unclaimed device; any exception from endpoint setup or opening is caught
     * here, so the object is created even when no device was opened.
     */
    public Ventana() throws IOException {
        super(false);
        try {
            setEndpoints();
            openNextUnclaimedUSB();
        } catch (Exception e) {
        }
    }

    /**
     * Opens the device at the given index; unlike the no-argument constructor, failures propagate
     * to the caller.
     */
    public Ventana(int deviceNumber) throws IOException {
        super(false);
        setEndpoints();
        openSpectrometer(deviceNumber);
    }

    @Override
    public void setEndpoints() {
        // The two IN descriptors are built identically, so high-speed spectrum reads and low-speed
        // command replies both arrive on endpoint 0x82.
        dataOutEndPoint = new USBEndpointDescriptor((byte) 7, (byte) 5, DATA_OUT, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
        highSpeedInEndPoint1 = new USBEndpointDescriptor((byte) 7, (byte) 5, DATA_IN, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
        lowSpeedInEndPoint = new USBEndpointDescriptor((byte) 7, (byte) 5, DATA_IN, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
    }

    @Override
    protected Spectrometer[] getScoreboard() {
        return scoreboard;
    }

    @Override
    public void openSpectrometer(int number) throws IOException {
        // Limits used by setIntegrationTime for clamping and rounding; all are in the same unit as
        // the value passed there.
        integrationTimeMinimum = 22000;
        integrationTimeMaximum = 60000000;
        integrationTimeIncrement = 1000;
        integrationTimeBase = 1;

        numberOfCCDPixels = 1024;
        numberOfDarkCCDPixels = 0;
        maxIntensity = 0x0000ffff;
        // 1024 pixels × 2 bytes + 64 = 2112 bytes, so rawData holds every 16-bit pixel plus 64
        // more bytes for the message framing that formatData parses away.
        pipeSize = numberOfCCDPixels * 2 + MAX_PACKET_SIZE;
        rawData = new byte[pipeSize];

        channelIndex = 0;
        channels = new SpectrometerChannel[1];
        // One channel at index 0; the channel index is fixed for this device.
        channels[channelIndex] = new SpectrometerChannel(this, new Coefficients(), channelIndex);

        this.numChannels = 1;
        // Must be set before usb.openDevice below, which matches on vendorID and this productID.
        this.productID = 0x5000;
        this.stabilityScan = true;

        // Device fields are all set before opening, and initFeatures runs after it because the
        // probes there talk to the open device; finishConstruction comes last.
        usb.openDevice(vendorID, productID, number);
        this.deviceIndex = number;
        initFeatures(usb);
        finishConstruction();
    }

    /**
     * Creates the three calibration helpers unconditionally and the TEC and light-source helpers
     * only if their probe succeeds. Only IOException is caught; any other exception from a probe
     * leaves initFeatures and openSpectrometer.
     */
    private void initFeatures(USBInterface usb) throws IOException {
        wavelength = new WavelengthCalibrationImpl(usb, this);
        // The key is a Class cached in a static field and loaded on first use, so later instances
        // reuse it; the value is the same helper cast to its implementation type.
        featureMap.put(wavelengthCalibrationImplClass == null ? (wavelengthCalibrationImplClass = loadClass("com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationImpl"))
                : wavelengthCalibrationImplClass, (WavelengthCalibrationImpl) wavelength);

        nonlinearity = new NonlinearityCorrectionImpl(usb, this);
        featureMap.put(nonlinearityCorrectionImplClass == null ? (nonlinearityCorrectionImplClass = loadClass("com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionImpl"))
                : nonlinearityCorrectionImplClass, (NonlinearityCorrectionImpl) nonlinearity);

        strayLight = new StrayLightCorrectionImpl(usb, this);
        featureMap.put(strayLightCorrectionImplClass == null ? (strayLightCorrectionImplClass = loadClass("com.ralvadex.omnidriver.features.straylightcorrection.StrayLightCorrectionImpl"))
                : strayLightCorrectionImplClass, (StrayLightCorrectionImpl) strayLight);

        try {
            ThermoElectricGUIProvider tempTEC;
            tempTEC = new ThermoElectricImpl_Ventana(this, usb, 15.0, 25.0, 1.0);
            tempTEC.getDetectorTemperatureCelsius();        // this line will throw an exception if TEC is not present.
            // Assigned only after the probe read returns, so a failed probe leaves tec null and
            // nothing is registered.
            tec = tempTEC;
            featureMap.put(thermoElectricImplClass == null ? (thermoElectricImplClass = loadClass("com.ralvadex.omnidriver.features.thermoelectric.ThermoElectricImpl"))
                    : thermoElectricImplClass, (ThermoElectricImpl) tec);
            tec.setDetectorSetPointCelsius(15.0);
        } catch (IOException ioe) {
            tec = null;
        }

        try {
            LightSourceGUIProvider tempLaser;

            tempLaser = new LightSourceImpl_Ventana(this, usb);
            // A count above zero keeps the helper; zero or an IOException leaves laser null, which
            // the light-source methods treat as no hardware.
            int count = tempLaser.getLightSourceModuleCount();        // probes for an attached light source module

            if (count > 0) {
                laser = tempLaser;
                featureMap.put(lightSourceImplClass == null ? (lightSourceImplClass = loadClass("com.ralvadex.omnidriver.features.lightsource.LightSourceImpl"))
                        : lightSourceImplClass, (LightSourceImpl) laser);
            } else {
                laser = null;
            }
        } catch (IOException ioe) {
            laser = null;
        }
    }

    @Override
    protected byte[] readSerialNumber() throws IOException {
        // Returns the reply's data bytes, or null when queryDevice gets no matching, non-NACK
        // reply.
        return queryDevice(OceanBinaryProtocolMessage.MessageTypes.OBP_GET_SERIAL_NUMBER, null);
    }

    @Override
    protected void writeSerialNumber(byte[] sn) throws IOException {
        // Sends only the bytes up to the first zero: {'A','B',0,'C'} becomes the two-byte payload
        // "AB", an array with no zero is sent whole, and an empty array gives an empty payload.
        // Throws IOException when the device does not acknowledge.
        byte[] buf;
        int len;
        boolean success;

        // Send only the bytes before the first null.
        for (len = 0; len < sn.length && 0 != sn[len]; len++) {
            // Intentionally empty.
        }

        buf = new byte[len];

        for (int i = 0; i < len; i++) {
            buf[i] = sn[i];
        }

        success = sendCommandToDevice(OceanBinaryProtocolMessage.MessageTypes.OBP_SET_SERIAL_NUMBER, buf);
        if (false == success) {
            throw new IOException("Failed to set serial number.");
        }
    }

    @Override
    protected float readWavelengthCoeff(int order) throws IOException {
        float retval;
        final int GET_WAVELENGTH_COEFF = 0x00180001;

        // The order goes out as a single byte, so only its low eight bits reach the device. The
        // first four reply bytes are joined with data[3] as the most significant byte, the same
        // order writeWavelengthCoeff uses, then reinterpreted as float bits.
        byte[] data = queryDevice(GET_WAVELENGTH_COEFF, new byte[]{(byte) order});

        if (null != data && data.length >= 4) {
            int temp = ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
            retval = Float.intBitsToFloat(temp);
        } else {
            // Used when there is no usable reply, whether the reply is null or shorter than four
            // bytes: order 1 falls back to 1.0 and every other order to 0.0.
            switch (order) {
                case 1:
                    retval = 1.0f;
                    break;
                default:
                    retval = 0.0f;
                    break;
            }
        }

        return retval;
    }

    @Override
    protected void writeWavelengthCoeff(byte[] raw, int order) throws IOException {
        // raw holds the coefficient as text; each byte becomes one char and Float.parseFloat
        // throws NumberFormatException on non-numeric text. The five-byte payload is the order
        // followed by the float bits, low byte first: "1.0" gives bits 0x3F800000, sent as {order,
        // 0x00, 0x00, 0x80, 0x3F}.
        boolean success;
        byte[] data = new byte[5];
        final int WRITE_WAVELENGTH_COEFF = 0x00180011;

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

        success = sendCommandToDevice(WRITE_WAVELENGTH_COEFF, data);
        if (false == success) {
            throw new IOException("Failed to write wavelength coefficient.");
        }
    }

    @Override
    protected float readNonlinearityCoeff(int order) throws IOException {
        float retval;
        final int GET_NONLINEARITY_COEFF = 0x00181101;

        // Read the same way as wavelength coefficients but with its own message type; order 1
        // likewise defaults to 1.0 and other orders to 0.0 when the reply is missing or short.
        byte[] data = queryDevice(GET_NONLINEARITY_COEFF, new byte[]{(byte) order});

        if (null != data && data.length >= 4) {
            int temp = ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
            retval = Float.intBitsToFloat(temp);
        } else {
            switch (order) {
                case 1:
                    retval = 1.0f;
                    break;
                default:
                    retval = 0.0f;
                    break;
            }
        }

        return retval;
    }

    @Override
    protected void writeNonlinearityCoeff(byte[] raw, int order) throws IOException {
        // Same text-to-float encoding and five-byte layout as writeWavelengthCoeff, sent with the
        // nonlinearity write message type.
        boolean success;
        byte[] data = new byte[5];
        final int WRITE_NONLINEARITY_COEFF = 0x00181111;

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

        success = sendCommandToDevice(WRITE_NONLINEARITY_COEFF, data);
        if (false == success) {
            throw new IOException("Failed to write wavelength coefficient.");
        }
    }

    @Override
    protected float readStrayLightCoeff(int order) throws IOException {
        float retval;
        final int GET_STRAY_LIGHT_COEFF = 0x00183101;

        byte[] data = queryDevice(GET_STRAY_LIGHT_COEFF, new byte[]{(byte) order});

        if (null != data && data.length >= 4) {
            int temp = ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
            retval = Float.intBitsToFloat(temp);
        } else {
            // Unlike the other coefficient reads, every order falls back to 0.0 here.
            retval = 0.0f;
        }

        return retval;
    }

    @Override
    protected void writeStrayLightCoeff(byte[] raw, int order) throws IOException {
        // Same encoding as the other coefficient writes; setInfoBytes only ever passes order 0.
        boolean success;
        byte[] data = new byte[5];
        final int WRITE_STRAY_LIGHT_COEFF = 0x00183111;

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

        success = sendCommandToDevice(WRITE_STRAY_LIGHT_COEFF, data);
        if (false == success) {
            throw new IOException("Failed to write wavelength coefficient.");
        }
    }

    @Override
    public String getFirmwareVersion() throws IOException {
        String retval;

        // The reply's second byte is printed before its first, each in hex: {0x05, 0x01} gives
        // "1.5" and {0x10, 0x02} gives "2.10". A missing or one-byte reply yields an empty string.
        byte[] payload = queryDevice(OceanBinaryProtocolMessage.MessageTypes.OBP_GET_FW_VERSION, null);

        if (null != payload && payload.length > 1) {
            retval = new StringBuffer()
                    .append(Integer.toHexString(payload[1] & 0xFF))
                    .append(".")
                    .append(Integer.toHexString(payload[0] & 0xFF))
                    .toString();
        } else {
            retval = new String();
        }

        return retval;
    }

    @Override
    public String getInfo(int slot) throws IOException {
        // getInfoBytes can return null for slot 0 when the serial-number query fails, hence the
        // empty fallback.
        byte[] bytes = getInfoBytes(slot);
        if (null == bytes) {
            bytes = new byte[0];
        }

        String retval = new String();

        // Stops at the first zero byte, so a zero-terminated serial number comes back without its
        // terminator.
        for (int i = 0; i < bytes.length && bytes[i] != 0; ++i) {
            retval += (char) bytes[i];
        }

        return retval;
    }

    @Override
    public byte[] getInfoBytes(int slot) throws IOException {

        // Slot map: 0 is the serial number, 1–4 are wavelength orders 0–3, 5 is stray light, 6–13
        // are nonlinearity orders 0–7, and 14 is the fixed text "7". Coefficients are returned as
        // ASCII text from Float.toString, so a coefficient of 0.5 comes back as "0.5". Any other
        // slot gives "0.0".
        byte[] retval = new byte[0];
        float coeff = 0.0f;

        switch (slot) {
            case 0:     // USBSpectrometerInfo.SERIAL_NUMBER
                retval = readSerialNumber();
                break;
            case 1:
            case 2:
            case 3:
            case 4:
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
                coeff = readNonlinearityCoeff(slot - 6);
                retval = Float.toString(coeff).getBytes("US-ASCII");
                break;
            case 14:
                retval = "7".getBytes("US-ASCII");
                break;
            default:
                coeff = 0.0f;
                retval = Float.toString(coeff).getBytes("US-ASCII");
                break;
        }

        return retval;
    }

    @Override
    public byte[] getStatusArray() throws IOException {
        // This device reports no status bytes, so callers get an empty array rather than null.
        return new byte[0];
    }

    @Override
    public void initialize() throws IOException {
    }

    @Override
    protected void requestSpectrum() throws IOException {
        final int GET_SPECTRUM = 0x00101000;
        // Sent without the ack-requested flag, and no reply is read here; the spectrum message
        // this triggers is parsed later by formatData.
        OceanBinaryProtocolMessage request = new OceanBinaryProtocolMessage();

        request.setMessageType(GET_SPECTRUM);
        byte[] stream = request.toByteStream();
        synchronized (in) {
            synchronized (out) {
                usb.bulkOut(dataOutEndPoint, stream, stream.length);
            }
        }
    }

    @Override
    public void setInfo(int slot, String str) throws IOException {
        // Encodes as US-ASCII so each char becomes one byte, matching how the coefficient writers
        // turn bytes back into chars.
        setInfoBytes(slot, str.getBytes("US-ASCII"));
    }

    @Override
    public void setInfoBytes(int slot, byte[] byteArray) throws IOException {
        // Uses the same slot numbers as getInfoBytes. Slot 14 is accepted and ignored, while slots
        // outside 0–14 throw UnsupportedOperationException.
        switch (slot) {
            case 0:     // USBSpectrometerInfo.SERIAL_NUMBER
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
                // Can't write this one
                break;
            default:
                throw new UnsupportedOperationException("Not supported yet.");
        }
    }

    @Override
    public void setIntegrationTime(int intTime) throws IOException {
        final int SET_INTEGRATION_TIME = 0x00110010;
        boolean success;

        // Compared before clamping and rounding, so only an exact repeat of the stored value skips
        // the device call.
        if (intTime == integrationTime) {
            return;
        }

        int maxTime = getIntegrationTimeMaximum();
        int minTime = getIntegrationTimeMinimum();

        // Clamps and then rounds down to the increment: 22500 stays in range and becomes 22000; 10
        // is raised to 22000; 70000000 is lowered to 60000000.
        if (intTime < minTime) {
            intTime = minTime;
        } else if (intTime > maxTime) {
            intTime = maxTime;
        }
        intTime -= intTime % getIntegrationTimeIncrement();
        // newTime keeps the value before dividing by the base, so integrationTime stays in caller
        // units while the device receives intTime divided by the base.
        int newTime = intTime;
        intTime /= getIntegrationTimeBase();

        byte[] iData = new byte[4];

        // Sent low byte first as four bytes of immediate data.
        iData[0] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(intTime));
        iData[1] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(intTime));
        iData[2] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(intTime));
        iData[3] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(intTime));
        success = sendCommandToDevice(SET_INTEGRATION_TIME, iData);
        if (false == success) {
            throw new IOException("Failed to set integration time.");
        }
        // Updated only after the device acknowledges, so a failed set keeps the previous value and
        // a later retry is not skipped.
        integrationTime = newTime;
    }

    @Override
    protected Spectrum formatData(byte[] raw, Spectrum spec) throws IOException {
        final byte zero = (byte) 0;
        double[] spectrum = spec.getSpectrum();
        logger.finest("Formatting data");
        int pixel;
        double saturationValue = getMaxIntensity();
        spec.setSaturated(false);

        // Parses the whole raw buffer as one message and uses only its data section, so the
        // protocol framing never reaches the spectrum.
        OceanBinaryProtocolMessage obp = OceanBinaryProtocolMessage.parseByteStream(raw);
        byte[] data = obp.getData();
        // Stops at whichever is shorter, the spectrum array or the pixel pairs present; pixels
        // past that point keep the values already in spec.
        for (int i = 0; i < spectrum.length && i < data.length / 2; i++) {
            byte LSB = data[2 * i];
            byte MSB = data[2 * i + 1];

            // Little-endian 16-bit pixel masked to unsigned: LSB 0x34, MSB 0x12 gives 0x1234 =
            // 4660, and 0xFF, 0xFF gives 65535, which meets maxIntensity and marks the spectrum
            // saturated.
            pixel = ByteRoutines.makeDWord(zero, zero, MSB, LSB) & 0x0000ffff;
            spectrum[i] = pixel;

            if (pixel >= saturationValue) {
                spec.setSaturated(true);
                pixel = (int) saturationValue;
            }
            spectrum[i] = pixel;
        }
        return spec;
    }

    @Override
    public GUIProvider[] getGUIFeatures() {
        // The three calibration helpers are always listed first; TEC and light source follow only
        // when their probes found hardware.
        Vector features = new Vector();

        features.add(wavelength);
        features.add(nonlinearity);
        features.add(strayLight);
        if (null != tec) {
            features.add(tec);
        }
        if (null != laser) {
            features.add(laser);
        }

        return (GUIProvider[]) features.toArray(new GUIProvider[0]);
    }

    @Override
    public void setStrobeEnable(boolean strobe) throws IOException {
        // Strobe maps onto module 0, lamp 0; without a light source this does nothing instead of
        // throwing.
        if (null != laser) {
            laser.setLightSourceEnable(0, 0, strobe);
        }
    }

    @Override
    public byte[] queryDevice(int messageType, byte[] payload) throws IOException {
        OceanBinaryProtocolMessage request;

        request = new OceanBinaryProtocolMessage();
        request.setMessageType(messageType);

        // Payloads of 16 bytes or less go as immediate data and longer ones as a separate payload;
        // a null payload sends the message type alone.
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
                usb.bulkOut(dataOutEndPoint, stream, stream.length);
                byte[] headerBuffer = new byte[MAX_PACKET_SIZE];
                byte[] fullBuffer = null;
                // The first read takes exactly one 64-byte packet, enough to parse the header and
                // learn how much more the reply holds.
                usb.bulkIn(lowSpeedInEndPoint, headerBuffer, headerBuffer.length);
                try {
                    response = OceanBinaryProtocolMessage.parseHeaderFromByteStream(headerBuffer);
                } catch (IllegalArgumentException afe) {
                    // A malformed header becomes an IOException so callers only need to handle I/O
                    // failure.
                    throw new IOException("Failed to query device.", afe);
                }

                // If we were unable to read the response, or the response was not to our
                //  request message, or the device received a nack, return.
                if (null == response
                        || response.getMessageType() != messageType
                        || response.isNackFlagSet()) {
                    return null;
                }

                // Reads the rest of the reply only when the header says more is left: if
                // getBytesRemaining() reports 84, another 64 bytes are read and appended, giving a
                // 128-byte buffer to parse; at 20 or less the first packet is parsed alone.
                int bytesToRead = response.getBytesRemaining() - 20;
                if (bytesToRead > 0) {
                    fullBuffer = new byte[headerBuffer.length + bytesToRead];
                    System.arraycopy(headerBuffer, 0, fullBuffer, 0, headerBuffer.length);
                    byte[] extended = new byte[bytesToRead];
                    usb.bulkIn(lowSpeedInEndPoint, extended, extended.length);
                    System.arraycopy(extended, 0, fullBuffer, headerBuffer.length, extended.length);
                } else {
                    fullBuffer = headerBuffer;
                }
                // Re-parsed from the full buffer so getData sees the whole payload, not just what
                // fit in the first packet.
                response = OceanBinaryProtocolMessage.parseByteStream(fullBuffer);

            }
        }

        // Returns the reply's data section, or null when the reply was missing, answered another
        // message type, or carried a NACK.
        byte[] payloadAndImmediateData = null;
        if (null != response) {
            payloadAndImmediateData = response.getData();
        }

        return payloadAndImmediateData;
    }

    @Override
    public boolean sendCommandToDevice(int messageType, byte[] payload, int endPointNumber) throws IOException {
        // Only one 64-byte packet is read, since an acknowledgement is judged from the header
        // alone.
        byte[] rawResponse = new byte[MAX_PACKET_SIZE];
        OceanBinaryProtocolMessage request;
        OceanBinaryProtocolMessage response;

        request = new OceanBinaryProtocolMessage();
        request.setMessageType(messageType);
        // The ack flag makes the device send the reply read below; without it the bulkIn would
        // wait for a reply that may never come.
        request.setAckRequestedFlag();

        if (null != payload) {
            if (payload.length <= 16) {
                request.setImmediateData(payload);
            } else {
                request.setPayload(payload);
            }
        }

        synchronized (in) {
            synchronized (out) {
                byte[] stream = request.toByteStream();

                // Endpoint number 2 uses the secondary endpoint pair; every other number,
                // including the 1 passed by the two-argument overload, uses the primary pair.
                switch (endPointNumber) {
                    case 2:
                        usb.bulkOut(dataOutEndPoint2, stream, stream.length);
                        usb.bulkIn(lowSpeedInEndPoint2, rawResponse, rawResponse.length);
                        break;
                    default:
                        usb.bulkOut(dataOutEndPoint, stream, stream.length);
                        usb.bulkIn(lowSpeedInEndPoint, rawResponse, rawResponse.length);
                        break;
                }

                // Only the header is parsed, and unlike queryDevice an IllegalArgumentException
                // from the parse is not converted here.
                response = OceanBinaryProtocolMessage.parseHeaderFromByteStream(rawResponse);
            }
        }

        // If we were unable to read the response, or the response was not to our
        //  request message, or the device received a nack, return false.
        if (null == response
                || response.getMessageType() != messageType
                || response.isNackFlagSet()) {
            return false;
        }

        return true;
    }

    @Override
    public boolean sendCommandToDevice(int messageType, byte[] payload) throws IOException {
        // Uses endpoint number 1, which falls to the primary endpoints in the switch above.
        return this.sendCommandToDevice(messageType, payload, 1);
    }

    @Override
    public void readSpectrum() throws IOException {
        // Takes the same in-then-out lock order as the query and command methods, so a spectrum
        // read does not interleave with a command reply on the shared IN endpoint. Java monitors
        // are reentrant, so code called from here can take the same locks again.
        synchronized (in) {
            synchronized (out) {
                super.readSpectrum();
            }
        }
    }

    @Override
    protected void readSpectrum(byte[] data) throws IOException {
        synchronized (in) {
            synchronized (out) {
                super.readSpectrum(data);
            }
        }
    }

    @Override
    public Coefficients[] getWavelengthCalibrationCoefficients() {
        // The wavelength, nonlinearity and stray-light methods below all forward to helpers that
        // exist only after openSpectrometer has run initFeatures.
        return wavelength.getWavelengthCalibrationCoefficients();
    }

    @Override
    public double[] getWavelengths(int channelNumber) {
        return wavelength.getWavelengths(channelNumber);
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
    public void setWavelengths(double[] fWavelengths, int channel) {
        wavelength.setWavelengths(fWavelengths, channel);
    }

    @Override
    public void writeWavelengthCoefficientsToSpectrometer(Coefficients[] coefficients) throws IOException {
        wavelength.writeWavelengthCoefficientsToSpectrometer(coefficients);
    }

    @Override
    public void writeNonlinearityCoefficientsToSpectrometer(Coefficients[] coefficients) throws IOException {
        // Forwards to the nonlinearity helper, which holds the working coefficients.
        nonlinearity.writeNonlinearityCoefficientsToSpectrometer(coefficients);
    }

    @Override
    public Coefficients[] readNonlinearityCoefficientsFromSpectrometer() {
        return nonlinearity.readNonlinearityCoefficientsFromSpectrometer();
    }

    @Override
    public void setNonlinearityCoefficients(Coefficients[] coefficients) {
        nonlinearity.setNonlinearityCoefficients(coefficients);
    }

    @Override
    public Coefficients[] getNonlinearityCoefficients() {
        return nonlinearity.getNonlinearityCoefficients();
    }

    @Override
    public double[] getNonlinearityCoefficientsSingleChannel(int i) {
        return nonlinearity.getNonlinearityCoefficientsSingleChannel(i);
    }

    @Override
    public void setNonlinearityCoefficientsSingleChannel(double[] nonlinearities, int i) {
        nonlinearity.setNonlinearityCoefficientsSingleChannel(nonlinearities, i);
    }

    @Override
    public void writeStrayLightCoefficientToSpectrometer(Coefficients[] slc) throws IOException {
        // Forwards to the stray-light helper; the device side is reached through the slot 5 read
        // and write.
        strayLight.writeStrayLightCoefficientToSpectrometer(slc);
    }

    @Override
    public Coefficients[] readStrayLightCorrectionCoefficientFromSpectrometer() {
        return strayLight.readStrayLightCorrectionCoefficientFromSpectrometer();
    }

    @Override
    public void setStrayLightCorrectionCoefficient(Coefficients[] scLinearCoefficients) {
        strayLight.setStrayLightCorrectionCoefficient(scLinearCoefficients);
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
        // this. is needed because the parameter strayLight hides the helper field of the same
        // name.
        this.strayLight.setStrayLight(strayLight, channelIndex);
    }

    @Override
    public int getSaturationIntensity() {
        // Not offered here; formatData uses getMaxIntensity, 65535, as the saturation level
        // instead.
        throw new UnsupportedOperationException("Not supported on this device.");
    }

    @Override
    public boolean setSaturationIntensity(int saturationIntensity, String key) {
        throw new UnsupportedOperationException("Not supported on this device.");
    }

    @Override
    public void setTECEnable(boolean enable) throws IOException {
        // The TEC methods below throw UnsupportedOperationException when the probe found no TEC,
        // rather than returning a default.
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

    @Override
    public void setFanEnable(boolean enable) throws IOException {
        // Fan control is refused whether or not a TEC was found.
        throw new UnsupportedOperationException("Not supported on this device.");
    }

    @Override
    public Boolean getFanEnable() {
        throw new UnsupportedOperationException("Not supported on this device.");
    }

    @Override
    public double getDetectorTemperatureCelsius() throws IOException {
        if (null != tec) {
            return tec.getDetectorTemperatureCelsius();
        } else {
            throw new UnsupportedOperationException("Not supported on this device.");
        }
    }

    @Override
    public double getDetectorTemperatureSetPointCelsius() throws IOException {
        if (null != tec) {
            return tec.getDetectorTemperatureSetPointCelsius();
        } else {
            throw new UnsupportedOperationException("Not supported on this device.");
        }
    }

    @Override
    public void setDetectorSetPointCelsius(double point) throws IOException {
        if (null != tec) {
            tec.setDetectorSetPointCelsius(point);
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

    @Override
    public boolean isSaveTECStateEnabled() {
        // State saving is always reported off, matching saveTECState, which always throws.
        return false;
    }

    @Override
    public void saveTECState() throws IOException {
        throw new UnsupportedOperationException("Not supported on this device.");
    }

    @Override
    public int getLightSourceModuleCount() throws IOException {
        // Returns 0 without hardware, so callers can check for modules without catching an
        // exception; the enable and intensity methods below throw instead.
        if (null != laser) {
            return laser.getLightSourceModuleCount();
        } else {
            return 0;
        }
    }

    @Override
    public int getLightSourceCount(int moduleIndex) throws IOException {
        if (null != laser) {
            return laser.getLightSourceCount(moduleIndex);
        } else {
            return 0;
        }
    }

    @Override
    public void setLightSourceEnable(int moduleIndex, int lampIndex, boolean enable) throws IOException {
        if (null != laser) {
            laser.setLightSourceEnable(moduleIndex, lampIndex, enable);
        } else {
            throw new UnsupportedOperationException("Not supported on this device.");
        }
    }

    @Override
    public boolean getLightSourceEnable(int moduleIndex, int lampIndex) throws IOException {
        if (null != laser) {
            return laser.getLightSourceEnable(moduleIndex, lampIndex);
        } else {
            throw new UnsupportedOperationException("Not supported on this device.");
        }
    }

    @Override
    public void setLightSourceIntensity(int moduleIndex, int lampIndex, double intensity) throws IOException {
        if (null != laser) {
            laser.setLightSourceIntensity(moduleIndex, lampIndex, intensity);
        } else {
            throw new UnsupportedOperationException("Not supported on this device.");
        }
    }

    @Override
    public double getLightSourceIntensity(int moduleIndex, int lampIndex) throws IOException {
        if (null != laser) {
            return laser.getLightSourceIntensity(moduleIndex, lampIndex);
        } else {
            throw new UnsupportedOperationException("Not supported on this device.");
        }
    }

    /**
     * Newline-separated entries after a header line, each a method name and its JVM type
     * descriptor joined by a comma, covering the constructors and a subset of this class's
     * methods.
     */
    private static String __extern__
            = "__extern__\n<init>,()V\n<init>,(I)V\nsetEndpoints,()V\nopenSpectrometer,(I)V\ngetFirmwareVersion,()Ljava/lang/String;\ngetInfo,(I)Ljava/lang/String;\ngetInfoBytes,(I)[B\ngetStatusArray,()[B\ninitialize,()V\nsetInfo,(ILjava/lang/String;)V\nsetInfoBytes,(I[B)V\nsetIntegrationTime,(I)V\ngetGUIFeatures,()[Lcom/ralvadex/omnidriver/interfaces/GUIProvider;\nsetStrobeEnable,(Z)V\nqueryDevice,(I[B)[B\nsendCommandToDevice,(I[BI)Z\nsendCommandToDevice,(I[B)Z\nreadSpectrum,()V\ngetWavelengthCalibrationCoefficients,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\ngetWavelengths,(I)[D\nreadWavelengthCalibrationCoefficientsFromSpectrometer,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\nsetWavelengthCalibrationCoefficients,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\nsetWavelengths,([DI)V\nwriteWavelengthCoefficientsToSpectrometer,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\nwriteNonlinearityCoefficientsToSpectrometer,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\nreadNonlinearityCoefficientsFromSpectrometer,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\nsetNonlinearityCoefficients,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\ngetNonlinearityCoefficients,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\ngetNonlinearityCoefficientsSingleChannel,(I)[D\nsetNonlinearityCoefficientsSingleChannel,([DI)V\nwriteStrayLightCoefficientToSpectrometer,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\nreadStrayLightCorrectionCoefficientFromSpectrometer,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\nsetStrayLightCorrectionCoefficient,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\ngetStrayLightCorrectionCoefficient,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\ngetStrayLight,(I)D\nsetStrayLight,(DI)V\ngetSaturationIntensity,()I\nsetSaturationIntensity,(ILjava/lang/String;)Z\nsetTECEnable,(Z)V\ngetTECEnable,()Ljava/lang/Boolean;\nsetFanEnable,(Z)V\ngetFanEnable,()Ljava/lang/Boolean;\ngetDetectorTemperatureCelsius,()D\ngetDetectorTemperatureSetPointCelsius,()D\nsetDetectorSetPointCelsius,(D)V\ngetDetectorSetPointCelsius,()Ljava/lang/Double;\ngetSetPointMinimumCelsius,()D\ngetSetPointMaximumCelsius,()D\ngetSetPointIncrementCelsius,()D\nisSaveTECStateEnabled,()Z\nsaveTECState,()V\ngetLightSourceModuleCount,()I\ngetLightSourceCount,(I)I\nsetLightSourceEnable,(IIZ)V\ngetLightSourceEnable,(II)Z\nsetLightSourceIntensity,(IID)V\ngetLightSourceIntensity,(II)D\n";

    // Cached feature classes used as featureMap keys.
    static Class wavelengthCalibrationImplClass, nonlinearityCorrectionImplClass, strayLightCorrectionImplClass, thermoElectricImplClass, lightSourceImplClass;

    /**
     * Turns a missing class into NoClassDefFoundError with the original exception as its cause, an
     * unchecked error, so the featureMap registrations need no checked-exception handling.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }
}
