/*
 * Drives a USB spectrometer by exchanging binary protocol messages, and every device exchange goes
 * through queryDevice (request with a data reply) or sendCommandToDevice (command answered by an
 * acknowledgement). Both hold the in lock and then the out lock. openSpectrometer reads the
 * integration limits, pixel layout and maximum ADC count, then builds a single channel and the
 * feature objects that most interface methods forward to. selfDescribe must run before
 * initFeatures because bad pixel removal is sized from the pixel count. Info slots 0 to 14 map
 * onto serial number, wavelength and nonlinearity coefficient blocks held on the device, and
 * formatData turns a spectrum reply into clamped pixel counts.
 */
package com.ralvadex.omnidriver.spectrometer.lighthouse;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;
import com.ralvadex.omnidriver.features.OceanBinaryProtocolMessageV2;
import com.ralvadex.omnidriver.features.advancedversion.AdvancedVersion;
import com.ralvadex.omnidriver.features.advancedversion.AdvancedVersionGUIProvider;
import com.ralvadex.omnidriver.features.advancedversion.AdvancedVersionImpl;
import com.ralvadex.omnidriver.features.advancedversion.AdvancedVersionImpl_OBP2;
import com.ralvadex.omnidriver.features.autonull.AutoNull;
import com.ralvadex.omnidriver.features.autonull.AutoNullGUIProvider;
import com.ralvadex.omnidriver.features.autonull.AutoNullImpl;
import com.ralvadex.omnidriver.features.autonull.AutoNullImpl_STS3;
import com.ralvadex.omnidriver.features.badpixelremoval.BadPixelRemoval;
import com.ralvadex.omnidriver.features.badpixelremoval.BadPixelRemovalGUIProvider;
import com.ralvadex.omnidriver.features.badpixelremoval.BadPixelRemovalImpl;
import com.ralvadex.omnidriver.features.badpixelremoval.BadPixelRemovalImpl_STS3;
import com.ralvadex.omnidriver.features.boardtemperature.BoardTemperature;
import com.ralvadex.omnidriver.features.boardtemperature.BoardTemperatureGUIProvider;
import com.ralvadex.omnidriver.features.boardtemperature.BoardTemperatureImpl;
import com.ralvadex.omnidriver.features.boardtemperature.BoardTemperatureImpl_STS3;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeGUIProvider;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeImpl;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeImpl_STS3;
import com.ralvadex.omnidriver.features.deviceinformation.DeviceInformation;
import com.ralvadex.omnidriver.features.deviceinformation.DeviceInformation_OBP2;
import com.ralvadex.omnidriver.features.gpio.GPIO;
import com.ralvadex.omnidriver.features.gpio.GPIOGUIProvider;
import com.ralvadex.omnidriver.features.gpio.GPIOImpl;
import com.ralvadex.omnidriver.features.gpio.GPIOImpl_STS3;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTrigger;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImpl;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImpl_LH;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionGUIProvider;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionImpl;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionProvider;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobe;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobeGUIProvider;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobeImpl;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobeImpl_STS3;
import com.ralvadex.omnidriver.features.version.Version;
import com.ralvadex.omnidriver.features.version.VersionGUIProvider;
import com.ralvadex.omnidriver.features.version.VersionImpl;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationGUIProvider;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationImpl;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationProvider;
import com.ralvadex.omnidriver.interfaces.AcquisitionListener;
import com.ralvadex.omnidriver.interfaces.GUIProvider;
import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;
import com.ralvadex.omnidriver.spectrometer.nextgen.PixelRange;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.File;
import java.io.IOException;
import java.util.BitSet;
import java.util.Vector;

public abstract class LightHouse extends USBSpectrometer implements
        AdvancedVersion, AutoNull,
        SingleStrobe, ContinuousStrobe, GPIO,
        WavelengthCalibrationProvider, HardwareTrigger,
        NonlinearityCorrectionProvider, BoardTemperature, OceanBinaryProtocolProvider, BadPixelRemoval, Version, DeviceInformation {

    /**
     * Feature objects are created by initFeatures during openSpectrometer; until then they are
     * null, and every forwarding method below would throw a NullPointerException.
     */
    protected AdvancedVersion advVersion;
    protected AutoNullGUIProvider autonulling;
    protected WavelengthCalibrationGUIProvider wavelength;
    protected SingleStrobeGUIProvider singleStrobe;
    protected ContinuousStrobeGUIProvider continuousStrobe;
    protected GPIOGUIProvider gpio;
    protected HardwareTrigger hardwareTrigger;
    protected NonlinearityCorrectionGUIProvider nonlinearity;
    protected BoardTemperatureGUIProvider boardTemperature;
    protected BadPixelRemovalGUIProvider badPixels;
    protected VersionGUIProvider version;
    protected DeviceInformation devInfo;
    protected Boolean lastStrobeEnable = null;
    /**
     * Pixel ranges are filled as a side effect of getDevicePixelCnt while selfDescribe runs, and
     * stay null before the device is opened.
     */
    protected PixelRange[] active, odc, eoc;
    protected double[] darkarray;
    /**
     * Set equal to numberOfCCDPixels once the device reports its pixel count; 2128 is only the
     * value held before that reply arrives.
     */
    protected int totalNumOfPixels;

    protected LightHouse() throws IOException {
    }

    protected LightHouse(int x) throws IOException {
    }

    /**
     * getIntegrationTimeMinimum and getIntegrationTimeMaximum return these two constants, and
     * setIntegrationTime clamps against those getters rather than against the fields that
     * selfDescribe and setIntegrationLimits fill.
     */
    private final static int INTEGRATION_TIME_MINIMUM_USEC = 10;
    private final static int INTEGRATION_TIME_MAXIMUM_USEC = 6000000;
    /**
     * Endpoint address 0x01 is host-to-device; 0x81 has the USB direction bit set, so it is
     * device-to-host. 0x200 gives a 512-byte maximum packet.
     */
    private final static short DATA_OUT = (short) 0x0001;
    private final static short DATA_IN = (short) 0x0081;
    private final static short MAX_PACKET_SIZE = (short) 0x200;
    /**
     * Guards only the USB open call, so a second openSpectrometer re-runs the self description and
     * feature setup on the already open device.
     */
    private boolean opened = false;

    public void setEndpoints() {
        // End points have nothing to do with the USB interface being used.
        // LightHouse only uses bulk-in and bulk-out end points,
        // despite whether the device is communicating with the
        // host over high speed USB or low speed USB
        dataOutEndPoint = new USBEndpointDescriptor((byte) 7, (byte) 0x05, DATA_OUT, (byte) 0x02, MAX_PACKET_SIZE, (byte) 0);
        // The high-speed and low-speed inputs share address 0x81. queryDevice and
        // sendCommandToDevice read their replies through lowSpeedInEndPoint.
        highSpeedInEndPoint1 = new USBEndpointDescriptor((byte) 7, (byte) 0x05, DATA_IN, (byte) 0x02, MAX_PACKET_SIZE, (byte) 0);
        lowSpeedInEndPoint = new USBEndpointDescriptor((byte) 7, (byte) 0x05, DATA_IN, (byte) 0x02, MAX_PACKET_SIZE, (byte) 0);
    }

    /**
     * Order matters: the device must be open before selfDescribe queries it, and selfDescribe sets
     * numberOfCCDPixels, which both initFeatures and the pipe buffer size depend on. Any
     * IOException from the queries propagates, and opened then stays false.
     */
    public void openSpectrometer(int index) throws IOException {
        if (opened == false) {
            usb.openDevice(vendorID, productID, index);
        }
        deviceIndex = index;
        selfDescribe();
        channelIndex = 0;
        numChannels = 1;
        channels = new SpectrometerChannel[numChannels];
        // Only one channel exists, at index 0, with fresh Coefficients; the wavelength and
        // nonlinearity features created next work against this channel.
        channels[channelIndex] = new SpectrometerChannel(this, new Coefficients(), channelIndex);
        initFeatures(usb);
        finishConstruction();
        opened = true;
        // data pipe buffer: 4 bytes per data point plus room for header and footer
        pipeSize = 4 * numberOfCCDPixels + 40 + 128;
        // With 2048 pixels the buffer is 4 * 2048 + 168 = 8360 bytes, which is more than the 2
        // bytes per pixel plus 32 bytes of metadata that formatData consumes.
        rawData = new byte[pipeSize];
    }

    /**
     * Each feature is stored in featureMap under its base Impl class, so the casts require every
     * concrete object to extend that class, or construction fails with ClassCastException. The
     * device information object is kept only in devInfo and is not added to featureMap.
     */
    private void initFeatures(USBInterface usb) throws IOException {

        // The trigger feature is given three modes, normal, edge and level, in that order, and
        // getExternalTriggerModes later reports them.
        hardwareTrigger = new HardwareTriggerImpl_LH(this, usb, new LightHouseTriggerMode[]{new LightHouseTriggerMode(LightHouseTriggerMode.LH_TRIGGER_MODE_NORMAL), new LightHouseTriggerMode(LightHouseTriggerMode.LH_TRIGGER_MODE_EDGE), new LightHouseTriggerMode(LightHouseTriggerMode.LH_TRIGGER_MODE_LEVEL)});
        featureMap.put(HardwareTriggerImpl.class, (HardwareTriggerImpl) hardwareTrigger);

        autonulling = new AutoNullImpl_STS3(this, usb);
        featureMap.put(AutoNullImpl.class, (AutoNullImpl) autonulling);
        // Records the autonull settings right after construction, while the device is already
        // open, so later calls start from the recorded values.
        autonulling.recordSettings();

        singleStrobe = new SingleStrobeImpl_STS3(this, usb);
        featureMap.put(SingleStrobeImpl.class, (SingleStrobeImpl) singleStrobe);

        continuousStrobe = new ContinuousStrobeImpl_STS3(this, usb);
        featureMap.put(ContinuousStrobeImpl.class, (ContinuousStrobeImpl) continuousStrobe);


        gpio = new GPIOImpl_STS3(this, usb);
        featureMap.put(GPIOImpl.class, (GPIOImpl) gpio);

        wavelength = new WavelengthCalibrationImpl(usb, this);
        featureMap.put(WavelengthCalibrationImpl.class, (WavelengthCalibrationImpl) wavelength);

        nonlinearity = new NonlinearityCorrectionImpl(usb, this);
        featureMap.put(NonlinearityCorrectionImpl.class, (NonlinearityCorrectionImpl) nonlinearity);

        boardTemperature = new BoardTemperatureImpl_STS3(this, usb);
        featureMap.put(BoardTemperatureImpl.class, (BoardTemperatureImpl) boardTemperature);

        // Receives numberOfCCDPixels, which selfDescribe has already replaced with the
        // device-reported count.
        badPixels = new BadPixelRemovalImpl_STS3(this, usb, numberOfCCDPixels);
        featureMap.put(BadPixelRemovalImpl.class, (BadPixelRemovalImpl) badPixels);

        advVersion = new AdvancedVersionImpl_OBP2(this, usb);
        featureMap.put(AdvancedVersionImpl.class, (AdvancedVersionImpl) advVersion);

        version = new VersionImpl(usb, this);
        featureMap.put(VersionImpl.class, (VersionImpl) version);

        devInfo = new DeviceInformation_OBP2(this, usb);
    }

    /**
     * Reads the current integration time first, and getDeviceIntTime throws if the reply is
     * shorter than 4 bytes, which aborts the open. The maximum of 85000000 set here is not what
     * getIntegrationTimeMaximum returns.
     */
    protected void selfDescribe() throws IOException {

        integrationTimeMinimum = INTEGRATION_TIME_MINIMUM_USEC;
        integrationTimeMaximum = 85000000;
        integrationTimeIncrement = 1;
        integrationTimeBase = 1;
        integrationTime = getDeviceIntTime();
        setIntegrationLimits();

        // defaults, replaced below by the values read from the device
        numberOfCCDPixels = 2128;
        // Dark pixel counts and maxIntensity keep these fixed values unless overwritten just
        // below; only maxIntensity is replaced from the device.
        numberOfDarkCCDPixels = 16;
        numberOfDarkPixels = 16;
        maxIntensity = 65535;

        totalNumOfPixels = 2128;

        // If this query fails it throws, so the 2128 defaults above are never used for an opened
        // device.
        numberOfCCDPixels = getDevicePixelCnt();
        totalNumOfPixels = numberOfCCDPixels;

        maxIntensity = getDeviceMaxADC();
    }

    /**
     * Returns the raw reply data, which may be null on a NACK or a mismatched reply; getInfo then
     * yields an empty string.
     */
    protected byte[] readSerialNumber() throws IOException {
        return queryDevice(0x100, null);
    }

    /**
     * Sends only the bytes before the first zero. For example {'A','B',0,'C'} sends the 2 bytes
     * "AB", and an array with no zero is sent whole. A refused command raises IOException.
     */
    protected void writeSerialNumber(byte[] sn) throws IOException {
        int len = 0;
        for (; len < sn.length; len++) {
            if (0 == sn[len]) {
                break;
            }
        }
        byte[] buf = new byte[len];
        System.arraycopy(sn, 0, buf, 0, len);
        boolean success = sendCommandToDevice(0x101, buf);
        if (false == success) {
            throw new IOException("Failed to set serial number.");
        }
    }

    /**
     * The stored block is a 4-byte size word followed by four little-endian floats, and order n
     * sits at bytes 4+4n to 7+4n. For example, order 2 is assembled from bytes 15, 14, 13 and 12,
     * with byte 12 least significant. With a valid block, an order outside 0 to 3 gives 0.
     */
    protected float readWavelengthCoeff(int order) throws IOException {
        byte[] data = queryDevice(0x1100, null);
        if (null != data && data.length >= 20) {
            float retval = 0;
            for (int index = 0; index < 4; index++) {
                int temp = ByteRoutines.makeDWord(data[index * 4 + 7], data[index * 4 + 6], data[index * 4 + 5], data[index * 4 + 4]);
                if (order == index) {
                    retval = Float.intBitsToFloat(temp);
                    break;
                }
            }
            return retval;
        } else {
            // default wavelength calibration coefficients
            // for Lighthouse units that read an empty (or nonexistant)
            // wavelength calibration section in flash
            switch (order) {
                case 1:
                    return 1.0f;
                default:
                    return 0.0f;
            }
        }
    }

    /**
     * Reads the stored block first so that the other three coefficients are written back
     * unchanged. raw is text, one char per byte, parsed with Float.parseFloat, so non-numeric text
     * throws NumberFormatException before anything is sent.
     */
    protected void writeWavelengthCoeff(byte[] raw, int order) throws IOException {
        int totalSize = (1 + 4) * 4;
        byte[] data_in = queryDevice(0x1100, null);
        // With no usable stored block, a zeroed 20-byte block is built whose size word holds 16.
        // Only the order being written is filled in.
        if (null == data_in || data_in.length < totalSize) {
            int blobSize = totalSize - 4;
            data_in = new byte[totalSize];
            data_in[0] = (byte) (blobSize & 0xFF);
            data_in[1] = (byte) ((blobSize >> 8) & 0xFF);
            data_in[2] = (byte) ((blobSize >> 16) & 0xFF);
            data_in[3] = (byte) ((blobSize >> 24) & 0xFF);
        }
        String str = new String();
        for (int i = 0; i < raw.length; i++) {
            str = str + (char) raw[i];
        }
        // For example "1.5" parses to bits 0x3FC00000, stored low byte first as 00 00 C0 3F at
        // offsets 4+4*order.
        float f = Float.parseFloat(str);
        int fbytes = Float.floatToRawIntBits(f);
        // An order outside 0 to 3 matches no index, so the block is sent back unmodified.
        for (int index = 0; index < 4; index++) {
            if (index == order) {
                data_in[order * 4 + 4] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(fbytes));
                data_in[order * 4 + 5] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(fbytes));
                data_in[order * 4 + 6] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(fbytes));
                data_in[order * 4 + 7] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(fbytes));
            }
        }
        // The 20-byte block is longer than 16 bytes, so sendCommandToDevice sends it as a payload
        // rather than as immediate data.
        boolean success = sendCommandToDevice(0x1101, data_in);
        if (false == success) {
            throw new IOException("Failed to write wavelength coefficient.");
        }
    }

    /**
     * Same layout as the wavelength block but with eight floats, so at least 36 bytes are needed;
     * order 7 comes from bytes 32 to 35. On a valid block, an order outside 0 to 7 yields 0.
     */
    protected float readNonlinearityCoeff(int order) throws IOException {
        byte[] data = queryDevice(0x1200, null);
        if (null != data && data.length >= 36) {
            float retval = 0;
            for (int index = 0; index < 8; index++) {
                int temp = ByteRoutines.makeDWord(data[index * 4 + 7], data[index * 4 + 6], data[index * 4 + 5], data[index * 4 + 4]);
                if (order == index) {
                    retval = Float.intBitsToFloat(temp);
                    break;
                }
            }
            return retval;
        } else {
            // default nonlinearity coefficients
            // for Lighthouse units that read an empty (or nonexistant)
            // nonlinearity calibration section in flash
            switch (order) {
                case 1:
                    return 1.0f;
                default:
                    return 0.0f;
            }
        }
    }

    /**
     * Mirrors writeWavelengthCoeff for eight coefficients. A blank block is 36 bytes with a size
     * word of 32, and only the slot for order is overwritten before the whole block is sent with
     * 0x1201.
     */
    protected void writeNonlinearityCoeff(byte[] raw, int order) throws IOException {
        int totalSize = (1 + 8) * 4;
        byte[] data_in = queryDevice(0x1200, null);
        if (null == data_in || data_in.length < totalSize) {
            int blobSize = totalSize - 4;
            data_in = new byte[totalSize];
            data_in[0] = (byte) (blobSize & 0xFF);
            data_in[1] = (byte) ((blobSize >> 8) & 0xFF);
            data_in[2] = (byte) ((blobSize >> 16) & 0xFF);
            data_in[3] = (byte) ((blobSize >> 24) & 0xFF);
        }
        String str = new String();
        for (int i = 0; i < raw.length; i++) {
            str = str + (char) raw[i];
        }
        float f = Float.parseFloat(str);
        int fbytes = Float.floatToRawIntBits(f);
        for (int index = 0; index < 8; index++) {
            if (index == order) {
                data_in[order * 4 + 4] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(fbytes));
                data_in[order * 4 + 5] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(fbytes));
                data_in[order * 4 + 6] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(fbytes));
                data_in[order * 4 + 7] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(fbytes));
            }
        }
        boolean success = sendCommandToDevice(0x1201, data_in);
        if (false == success) {
            throw new IOException("Failed to write linearity coefficient.");
        }
    }

    /**
     * The text prefix is used only when the reply has more than one byte. Otherwise the result
     * starts with a single space followed by the formatted number, for example " 1.2.5".
     */
    public String getFirmwareVersion() throws IOException {
        String prefix = new String();
        byte[] payload = queryDevice(0x607, null);
        if (null != payload && payload.length > 1) {
            prefix = new String(payload);
        }
        String suffix = getFirmwareNumber();
        return new String(prefix + " " + suffix);
    }

    /**
     * Bytes are printed in hex without zero padding. One byte 0x12 gives ".0012", two bytes {0x03,
     * 0x45} give ".0345", and three or more bytes {0x05, 0x02, 0x01} give "1.2.5" in reverse byte
     * order. Bytes beyond the third are ignored, and a null or empty reply gives an empty string.
     */
    private String getFirmwareNumber() throws IOException {
        String res = new String();
        byte[] payload = queryDevice(0x4, null);
        if (null != payload && payload.length == 1) {
            res = res + ".00" + Integer.toHexString(payload[0] & 0xFF);
        } else if (null != payload && payload.length == 2) {
            res = res + ".0" + Integer.toHexString(payload[0] & 0xFF) + Integer.toHexString(payload[1] & 0xFF);
        } else if (null != payload && payload.length > 2) {
            res = res + Integer.toHexString(payload[2] & 0xFF) + "." +
                    Integer.toHexString(payload[1] & 0xFF) + "." +
                    Integer.toHexString(payload[0] & 0xFF);
        } else {
            res = new String();
        }
        return res;
    }

    // Slots not handled explicitly return "0.0".
    public String getInfo(int slot) throws IOException {
        // A null reply, such as an unanswered serial number query, becomes an empty array, so the
        // result is "" rather than an exception.
        byte[] bytes = getInfoBytes(slot);
        if (null == bytes) {
            bytes = new byte[0];
        }
        String retval = new String();
        // Stops at the first zero byte, so fixed-length zero-padded fields come back as their text
        // only.
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] != 0) {
                retval = retval + (char) bytes[i];
            } else {
                break;
            }
        }
        return retval;
    }

    /**
     * Slot 0 returns the serial number bytes as read, which may be null. Slots 1 to 4 and 6 to 13
     * return coefficients as decimal text, for example 1.0f gives "1.0". Slot 5 returns an empty
     * array, and slot 14 a fixed "7".
     */
    public byte[] getInfoBytes(int slot) throws IOException {
        byte[] retval = new byte[0];
        float coeff = 0;
        switch (slot) {
            // Serial Number
            case 0:
                retval = readSerialNumber();
                break; // end of case 0 - serial number

            // Wavelength Calibration Coefficients
            case 1:
            case 2:
            case 3:
            case 4:
                // Slot 1 maps to order 0, so slot 4 reads order 3; nonlinearity slots 6 to 13
                // likewise map to orders 0 to 7.
                coeff = readWavelengthCoeff(slot - 1);
                retval = Float.toString(coeff).getBytes("US-ASCII");
                break; // end of cases 1-4: Wavelength Calibration Coefficients

            // Calibration Type Code
            case 5:
                break; // end of cases 5: NO CALIBRATION TYPE SPECIFIED

            // Nonlinearity Calibration Coefficients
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
                break; // end of cases 6-13: Nonlinearity Calibration Coefficients

            // Device Descriptor
            case 14:
                retval = "7".getBytes("US-ASCII");
                break; // end of case 14: Device Descriptor

            default:
                retval = Float.toString(0).getBytes("US-ASCII");
                break;
        }
        return retval;
    }

    /**
     * Java replaces characters that US-ASCII cannot encode with '?', so non-ASCII text reaches the
     * device altered.
     */
    public void setInfo(int slot, String str) throws IOException {
        setInfoBytes(slot, str.getBytes("US-ASCII"));
    }

    /**
     * Coefficient slots expect ASCII decimal text that Float.parseFloat accepts. Slots 5 and 14
     * are accepted but change nothing, and any slot outside 0 to 14 throws
     * UnsupportedOperationException.
     */
    public void setInfoBytes(int slot, final byte[] byteArray) throws IOException {
        switch (slot) {
            // Serial Number
            case 0:
                writeSerialNumber(byteArray);
                break; // end of case 0: Serial Number

            // Wavelength Calibration Coefficients
            case 1:
            case 2:
            case 3:
            case 4:
                writeWavelengthCoeff(byteArray, slot - 1);
                break; // end of cases 1-4: Wavelength Calibration Coefficients

            // Calibration Type Code
            case 5:
                break; // end of cases 5: NO CALIBRATION TYPE SPECIFIED

            // Nonlinearity Calibration Coefficients
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                writeNonlinearityCoeff(byteArray, slot - 6);
                break; // end of cases 6-13: Nonlinearity Calibration Coefficients

            // Device Descriptor
            case 14:
                break; // end of case 14: Device Descriptor

            default:
                throw new UnsupportedOperationException("Not supported yet.");
        }
    }

    /**
     * Both values are 4-byte little-endian replies, for example {0x08, 0, 0, 0} gives 8. A short
     * reply or an IOException falls back to 10 µs and an increment of 1, so opening never fails
     * here. The maximum is not read from the device.
     */
    private void setIntegrationLimits() {
        try {
            // message type 0x00110001 gets the integration time minimum
            byte[] data = queryDevice(0x00110001, null);
            if (null != data && data.length >= 4) {
                integrationTimeMinimum = ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
            } else {
                //Still safe to assume a default value here
                integrationTimeMinimum = INTEGRATION_TIME_MINIMUM_USEC;
            }
        } catch (IOException io) {
            integrationTimeMinimum = INTEGRATION_TIME_MINIMUM_USEC;
        }
        try {
            // message type 0x00000C02 gets the integration time increment
            byte[] data = queryDevice(0xC02, null);
            if (null != data && data.length >= 4) {
                integrationTimeIncrement = ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
            } else {
                //Still safe to assume a default value here
                integrationTimeIncrement = 1;
            }
        } catch (IOException io) {
            integrationTimeIncrement = 1;
        }
    }

    /**
     * Only writes the request; the reply is read later through readSpectrum. It holds just the out
     * lock, so another thread holding in can still be reading.
     */
    protected void requestSpectrum() throws IOException {

        OceanBinaryProtocolMessageV2 request = new OceanBinaryProtocolMessageV2();

        // Request spectrum: message type 0x00001c00, no payload
        request.setMessageType(0x00001c00);
        byte[] stream = request.toByteStream();
        synchronized (out) {
            usb.bulkOut(dataOutEndPoint, stream, stream.length);
        }

    }

    /**
     * Takes in before out, the same order as queryDevice and sendCommandToDevice, so these paths
     * cannot deadlock against each other.
     */
    public void readSpectrum() throws IOException {
        synchronized (in) {
            synchronized (out) {
                super.readSpectrum();
            }
        }
    }

    protected void readSpectrum(byte[] data) throws IOException {
        synchronized (in) {
            synchronized (out) {
                super.readSpectrum(data);
            }
        }
    }

    /**
     * The 4-byte payload carries 1 or 0 in its first byte and zeros elsewhere. strobeOn changes
     * only after an acknowledged reply, so a failure keeps the previous state.
     */
    public void setStrobeEnable(boolean value) throws IOException {
        int val = value ? 1 : 0;
        byte[] payload = new byte[4];
        payload[0] = (byte) (val & 0xFF);
        boolean success = sendCommandToDevice(0xF01, payload);
        if (false == success) {
            throw new IOException("Failed to set lamp enable.");
        } else {
            strobeOn = new Boolean(value);
        }
    }

    /**
     * Little-endian 4-byte value, for example {0xFF, 0xFF, 0x00, 0x00} gives 65535. formatData
     * uses this value as the saturation threshold.
     */
    protected int getDeviceMaxADC() throws IOException {
        byte[] data = queryDevice(0x1D00, null);
        if (null != data && data.length >= 4) {
            return (ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]));
        } else {
            throw new IOException("Failed to read max. adc");
        }
    }

    /**
     * The reply holds a little-endian total at bytes 2 and 3, then three lists (ODC, EOC, active).
     * Each list is a 2-byte count of 16-bit values followed by min/max pairs, 4 bytes per range.
     * For example, a count of 2 at bytes 4 and 5 gives one ODC range read from bytes 6 to 9. An
     * EOC count of 0 at bytes 10 and 11 gives an empty array, and the active list then starts at
     * byte 12.
     */
    protected int getDevicePixelCnt() throws IOException {
        final byte zero = (byte) 0x00;
        byte[] data = queryDevice(0xE00, new byte[]{(byte) 0x00});
        if (null != data && data.length >= 2)
        {
            int min = 0, max = 0, index = 4, arraySize = ByteRoutines.makeDWord(zero, zero, data[index + 1], data[index + 0]);
            // The count is in 16-bit values, two per range, so a count of 6 gives 3 ranges; an odd
            // count drops the unpaired value.
            PixelRange[] ranges = new PixelRange[arraySize / 2];
            //Find odc pixels
            index += 2;
            int range;
            for (range = 0; range < ranges.length; range++) {
                min = ByteRoutines.makeDWord(zero, zero, data[range * 4 + index + 1], data[range * 4 + index + 0]);
                max = ByteRoutines.makeDWord(zero, zero, data[range * 4 + index + 3], data[range * 4 + index + 2]);
                ranges[range] = new PixelRange(min, max);
            }
            odc = ranges;

            //Find eoc pixels
            index += range * 4;
            arraySize = ByteRoutines.makeDWord(zero, zero, data[index + 1], data[index + 0]);
            ranges = new PixelRange[arraySize / 2];
            index += 2;
            for (range = 0; range < ranges.length; range++) {
                min = ByteRoutines.makeDWord(zero, zero, data[range * 4 + index + 1], data[range * 4 + index + 0]);
                max = ByteRoutines.makeDWord(zero, zero, data[range * 4 + index + 3], data[range * 4 + index + 2]);
                ranges[range] = new PixelRange(min, max);
            }
            eoc = ranges;

            //Find active pixels
            index += range * 4;
            arraySize = ByteRoutines.makeDWord(zero, zero, data[index + 1], data[index + 0]);
            ranges = new PixelRange[arraySize / 2];
            index += 2;
            for (range = 0; range < ranges.length; range++) {
                min = ByteRoutines.makeDWord(zero, zero, data[range * 4 + index + 1], data[range * 4 + index + 0]);
                max = ByteRoutines.makeDWord(zero, zero, data[range * 4 + index + 3], data[range * 4 + index + 2]);
                ranges[range] = new PixelRange(min, max);
            }
            active = ranges;

            // The returned count comes from bytes 2 and 3, not from the range lists, so for
            // example 0x50, 0x08 gives 2128 even when the active ranges cover fewer pixels.
            int all = ByteRoutines.makeDWord(zero, zero, data[3], data[2]);
            return (all);
        } else {
            throw new IOException("Failed to read pixel count");
        }
    }

    /**
     * These three getters return the arrays themselves, so callers share and can alter the stored
     * ranges.
     */
    public PixelRange[] getActiveDevicePixelRanges() throws IOException {
        return active;
    }

    public PixelRange[] getODCPixelRanges() throws IOException {
        return odc;
    }

    public PixelRange[] getEOCPixelRanges() throws IOException {
        return eoc;
    }

    public int getNumberOfCCDPixels() {
        return numberOfCCDPixels;
    }

    public int getNumberOfDarkCCDPixels() {
        return numberOfDarkCCDPixels;
    }

    public int getMaxIntensity() {
        return maxIntensity;
    }

    public byte[] getStatusArray() throws IOException {
        return new byte[0];
    }

    public void initialize() throws IOException {
    }

    /**
     * Sends one zero byte as immediate data and expects a 4-byte little-endian reply; a shorter or
     * missing reply throws.
     */
    protected int getDeviceIntTime() throws IOException {

        byte[] data = queryDevice(0xC00, new byte[]{(byte) 0x00});
        if (null != data && data.length >= 4) {
            return (ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]));
        } else {
            throw new IOException("Failed to read integration time");
        }
    }

    /**
     * The comparison with the cached value runs before clamping, so repeating the current time
     * sends nothing. The value is then clamped to 10 to 6000000 µs and rounded down to the
     * increment. For example, with an increment of 100 a request of 12345 sends 12300, and 7000000
     * sends 6000000.
     */
    public void setIntegrationTime(int intTime) throws IOException {
        if (intTime == integrationTime) {
            return;
        }
        int maxTime = getIntegrationTimeMaximum();
        int minTime = getIntegrationTimeMinimum();
        if (intTime < minTime) {
            intTime = minTime;
        } else if (intTime > maxTime) {
            intTime = maxTime;
        }
        intTime = intTime - (intTime % getIntegrationTimeIncrement());

        int newTime = intTime;
        // Only the device payload is divided by the base, which selfDescribe sets to 1; the cache
        // keeps the undivided microsecond value.
        intTime = intTime / getIntegrationTimeBase();

        byte[] iData = new byte[4];

        iData[0] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(intTime));
        iData[1] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(intTime));
        iData[2] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(intTime));
        iData[3] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(intTime));
        boolean success = sendCommandToDevice(0xC01, iData);
        if (false == success) {
            throw new IOException("Failed to set integration time.");
        }
        // Updated only after an acknowledged write, so a refused command leaves the previous time
        // cached.
        integrationTime = newTime;
    }

    public int getIntegrationTimeMinimum() {
        return INTEGRATION_TIME_MINIMUM_USEC;
    }

    public int getIntegrationTimeMaximum() {
        return INTEGRATION_TIME_MAXIMUM_USEC;
    }

    /**
     * A null reply, caused by a NACK, a mismatched reply or an empty answer, makes this build a
     * 16-byte default with first byte 0x31 and the rest zero. That default is written to the
     * device before being returned, so a failing write throws IOException out of this read.
     */
    public byte[] readBenchID() throws IOException {
        byte[] res = queryDevice(0x800, null);
        if (null == res) {
            // default value
            res = new byte[16];
            res[0] = 0x31;
            writeBenchID(res);
        }
        return res;
    }

    /**
     * The id array is sent as given; arrays up to 16 bytes go as immediate data, longer ones as a
     * payload.
     */
    public void writeBenchID(byte[] id) throws IOException {
        boolean success = sendCommandToDevice(0x801, id);
        // msgtype 0x00000801 BenchID write command
        // Payload 16 bytes
        // Response no data
        if (false == success) {
            throw new IOException("Failed to set bench ID.");
        }
    }

    /**
     * Same default-and-write-back pattern as readBenchID, using message types 0x802 and 0x803.
     */
    public byte[] readBenchSerialNumber() throws IOException {
        byte[] res = queryDevice(0x802, null);
        // msgtype 0x00000802 BenchSN read command
        // Payload no data
        // Response 16 bytes
        if (null == res) {
            // default value
            res = new byte[16];
            res[0] = 0x31;
            writeBenchSerialNumber(res);
        }
        return res;
    }

    public void writeBenchSerialNumber(byte[] sn) throws IOException {
        boolean success = sendCommandToDevice(0x803, sn);
        // msgtype 0x00000803 BenchSN write command
        // Payload 16 bytes
        // Response no data
        if (false == success) {
            throw new IOException("Failed to set bench serial number.");
        }
    }

    /**
     * A null reply triggers the same 16-byte default, written back through
     * writeDetectorSerialNumber.
     */
    public byte[] readDetectorSerialNumber() throws IOException {
        // the bench ID message type is used for the detector serial number
        byte[] res = queryDevice(0x800, null);
        if (null == res) {
            // default value
            res = new byte[16];
            res[0] = 0x31;
            writeDetectorSerialNumber(res);
        }
        return res;
    }

    public void writeDetectorSerialNumber(byte[] sn) throws IOException {
        // Sends sn under message type 0x800 and throws on a NACK or a mismatched reply.
        boolean success = sendCommandToDevice(0x800, sn);
        if (false == success) {
            throw new IOException("Failed to set bench serial number.");
        }
    }

    /**
     * Reads a little-endian 16-bit value, for example {0x64, 0x00} gives 100. Any shorter or
     * missing reply writes 100 to the device and returns it.
     */
    public Integer readSlitWidthMicrons() throws IOException {
        // msgtype 0x00000804 get slit width in microns
        // Payload no data
        // Response 2 bytes
        byte[] data = queryDevice(0x804, null);
        if (null != data && data.length >= 2) {
            return new Integer(ByteRoutines.makeWord(data[1], data[0]));
        } else {
            // default value
            short val = (short) 100;
            writeSlitWidthMicrons(val);
            return (int) val;
        }
    }

    /**
     * Encodes low byte first, for example 2000 (0x07D0) is sent as {0xD0, 0x07}.
     */
    public void writeSlitWidthMicrons(short microns) throws IOException {
        byte[] payload = new byte[2];
        payload[0] = (byte) (microns & 0xFF);
        payload[1] = (byte) ((microns >> 8) & 0xFF);
        // msgtype 0x00000805 write slit width in microns
        // Payload 2 bytes
        // Response no data
        boolean success = sendCommandToDevice(0x805, payload);
        if (false == success) {
            throw new IOException("Failed to set slit width.");
        }
    }

    /**
     * Same pattern as readSlitWidthMicrons, with a default of 2000 written back when the reply is
     * missing or shorter than 2 bytes.
     */
    public Integer readFiberDiameterMicrons() throws IOException {
        // msgtype 0x00000806 get fiber diameter in microns
        // Payload no data
        // Response 2 bytes
        byte[] data = queryDevice(0x806, null);
        if (null != data && data.length >= 2) {
            return new Integer(ByteRoutines.makeWord(data[1], data[0]));
        } else {
            // default value
            short val = (short) 2000;
            writeFiberDiameterMicrons(val);
            return (int) val;
        }
    }

    public void writeFiberDiameterMicrons(short microns) throws IOException {
        byte[] payload = new byte[2];
        payload[0] = (byte) (microns & 0xFF);
        payload[1] = (byte) ((microns >> 8) & 0xFF);
        // msgtype 0x00000807 write fiber diameter in microns
        // Payload 2 bytes
        // Response no data
        boolean success = sendCommandToDevice(0x807, payload);
        if (false == success) {
            throw new IOException("Failed to set fiber diameter.");
        }
    }

    /**
     * readGrating, readCoating and readFilter each fall back to the 16-byte default with first
     * byte 0x31 and write it back on a null reply.
     */
    public byte[] readGrating() throws IOException {
        // msgtype 0x00000808 get grating
        // Payload no data
        // Response 16 bytes
        byte[] res = queryDevice(0x808, null);
        if (null == res) {
            // default value
            res = new byte[16];
            res[0] = 0x31;
            writeGrating(res);
        }
        return res;
    }

    public void writeGrating(byte[] grating) throws IOException {
        // msgtype 0x00000809 write grating
        // Payload 16 bytes
        // Response no data
        boolean success = sendCommandToDevice(0x809, grating);
        if (false == success) {
            throw new IOException("Failed to set grating.");
        }
    }

    public byte[] readCoating() throws IOException {
        // msgtype 0x0000080C get coating
        // Payload no data
        // Response 16 bytes
        byte[] res = queryDevice(0x80C, null);
        if (null == res) {
            // default value
            res = new byte[16];
            res[0] = 0x31;
            writeCoating(res);
        }
        return res;
    }

    public void writeCoating(byte[] coating) throws IOException {
        // msgtype 0x0000080D write coating
        // Payload 16 bytes
        // Response no data
        boolean success = sendCommandToDevice(0x80D, coating);
        if (false == success) {
            throw new IOException("Failed to set coating.");
        }
    }

    public byte[] readFilter() throws IOException {
        // msgtype 0x0000080a get filter
        // Payload no data
        // Response 16 bytes
        byte[] res = queryDevice(0x80A, null);
        if (null == res) {
            // default value
            res = new byte[16];
            res[0] = 0x31;
            writeFilter(res);
        }
        return res;
    }

    public void writeFilter(byte[] filter) throws IOException {
        // msgtype 0x0000080b write filter
        // Payload 16 bytes
        // Response no data
        boolean success = sendCommandToDevice(0x80B, filter);
        if (false == success) {
            throw new IOException("Failed to set coating.");
        }
    }

    /**
     * The reply must parse as a protocol message whose data holds at least 32 bytes of metadata;
     * otherwise IOException is thrown. The metadata is copied but not read. Each pixel is 2 bytes,
     * low byte first.
     */
    protected Spectrum formatData(byte[] raw, Spectrum spec) throws IOException {
        final int metadataLength = 32;
        final byte zero = (byte) 0x00;

        double[] spectrum = spec.getSpectrum();
        logger.finest("Formatting data");
        double saturationValue = getMaxIntensity();
        // Cleared first so the flag reflects only this frame.
        spec.setSaturated(false);

        // The message data holds a metadata section followed by 2 bytes per pixel
        OceanBinaryProtocolMessageV2 obp =
                OceanBinaryProtocolMessageV2.parseByteStream(raw);

        byte[] data = obp.getData();
        if (null == data || data.length < metadataLength) {
            throw new IOException("Bad spectral message format");
        }

        byte[] metadata = new byte[metadataLength];
        System.arraycopy(data, 0, metadata, 0, metadataLength);
        byte[] pixels = new byte[obp.getData().length - metadataLength];
        System.arraycopy(data, metadataLength, pixels, 0, pixels.length);

        // Stops at whichever is shorter, the spectrum array or the pixel pairs. Spectrum entries
        // beyond the received pixels keep their earlier values, and an odd trailing byte is
        // ignored.
        for (int i = 0; i < spectrum.length && i < pixels.length / 2; i++) {
            byte LSWLSB = pixels[2 * i];
            byte LSWMSB = pixels[2 * i + 1];
            int pixel = (ByteRoutines.makeDWord(zero, zero, LSWMSB, LSWLSB)) & 0x000FFFFF;
            spectrum[i] = pixel;
            // Any pixel at or above maxIntensity marks the spectrum saturated and is clamped. For
            // example, with maxIntensity 60000 the bytes {0x70, 0xEA} give 60016, which is stored
            // as 60000.
            if (pixel >= saturationValue) {
                spec.setSaturated(true);
                pixel = (int) saturationValue;
            }
            spectrum[i] = pixel;
        }

        return spec;
    }

    /**
     * Lists seven providers in a fixed order. The trigger, board temperature, bad pixel and
     * advanced version features are not included, and the fields are null until openSpectrometer
     * has run.
     */
    public GUIProvider[] getGUIFeatures() {
        Vector features = new Vector();
        features.add(wavelength);
        features.add(nonlinearity);
        features.add(singleStrobe);
        features.add(continuousStrobe);
        features.add(gpio);
        features.add(autonulling);
        features.add(version);
        return (GUIProvider[]) features.toArray(new GUIProvider[0]);
    }

    /**
     * The wavelength methods below forward to the WavelengthCalibrationImpl built in initFeatures
     * with this spectrometer and its USB interface.
     */
    public void writeWavelengthCoefficientsToSpectrometer(Coefficients[] coefficients) throws IOException {
        wavelength.writeWavelengthCoefficientsToSpectrometer(coefficients);
    }

    public Coefficients[] readWavelengthCalibrationCoefficientsFromSpectrometer() {
        return wavelength.readWavelengthCalibrationCoefficientsFromSpectrometer();
    }

    public void setWavelengthCalibrationCoefficients(Coefficients[] coefficients) {
        wavelength.setWavelengthCalibrationCoefficients(coefficients);
    }

    public Coefficients[] getWavelengthCalibrationCoefficients() {
        return wavelength.getWavelengthCalibrationCoefficients();
    }

    public double[] getWavelengths(int index) {
        return wavelength.getWavelengths(index);
    }

    public void setWavelengths(double[] wavelengths, int index) {
        wavelength.setWavelengths(wavelengths, index);
    }

    /**
     * Trigger calls forward to the feature built with the three LightHouse trigger modes.
     */
    public void setExternalTriggerMode(int mode) throws IOException {
        hardwareTrigger.setExternalTriggerMode(mode);
    }

    public Integer getExternalTriggerMode() {
        return hardwareTrigger.getExternalTriggerMode();
    }

    public ExternalTriggerMode[] getExternalTriggerModes() {
        return hardwareTrigger.getExternalTriggerModes();
    }

    /**
     * Nonlinearity methods forward to the NonlinearityCorrectionImpl built in initFeatures.
     */
    public void writeNonlinearityCoefficientsToSpectrometer(Coefficients[] coefficients) throws IOException {
        nonlinearity.writeNonlinearityCoefficientsToSpectrometer(coefficients);
    }

    public Coefficients[] readNonlinearityCoefficientsFromSpectrometer() {
        return nonlinearity.readNonlinearityCoefficientsFromSpectrometer();
    }

    public void setNonlinearityCoefficients(Coefficients[] coefficients) {
        nonlinearity.setNonlinearityCoefficients(coefficients);
    }

    public Coefficients[] getNonlinearityCoefficients() {
        return nonlinearity.getNonlinearityCoefficients();
    }

    public double[] getNonlinearityCoefficientsSingleChannel(int channelIndex) {
        return nonlinearity.getNonlinearityCoefficientsSingleChannel(channelIndex);
    }

    public void setNonlinearityCoefficientsSingleChannel(double[] nonlinearities, int channelIndex) {
        nonlinearity.setNonlinearityCoefficientsSingleChannel(nonlinearities, channelIndex);
    }

    /**
     * Payloads up to 16 bytes travel as immediate data in the message and longer ones as a
     * separate payload; null sends none. It returns the reply's data, or null when the header
     * cannot be parsed, the reply carries a different message type, or the device sends a NACK.
     * Callers such as readBenchID treat null as a signal to fall back to defaults.
     */
    public byte[] queryDevice(int messageType, byte[] payload) throws IOException {
        byte[] stream;
        OceanBinaryProtocolMessageV2 request = new OceanBinaryProtocolMessageV2();
        request.setMessageType(messageType);
        if (null != payload) {
            if (payload.length <= 16) {
                request.setImmediateData(payload);
            } else {
                request.setPayload(payload);
            }
        }
        OceanBinaryProtocolMessageV2 response = null;
        stream = request.toByteStream();
        synchronized (in) {
            synchronized (out) {
                usb.bulkOut(dataOutEndPoint, stream, stream.length);
                byte[] headerBuffer = new byte[16 * 4];
                byte[] fullBuffer = null;
                // The first read takes 64 bytes. The rest of the message length is taken from the
                // header's remaining byte count minus 20, for example a remaining count of 120
                // reads 100 more bytes into a 164-byte buffer.
                usb.bulkIn(lowSpeedInEndPoint, headerBuffer, headerBuffer.length);
                response = OceanBinaryProtocolMessageV2.parseHeaderFromByteStream(headerBuffer);
                if (null != response) {
                    if (response.getMessageType() == messageType) {
                        if (!response.isNackFlagSet()) {
                            // valid response, read the rest of the message
                            int bytesToRead = response.getBytesRemaining() - (4 * 5);
                            if (bytesToRead > 0) {
                                fullBuffer = new byte[bytesToRead + headerBuffer.length];
                                System.arraycopy(headerBuffer, 0, fullBuffer, 0, headerBuffer.length);
                                byte[] extended = new byte[bytesToRead];
                                usb.bulkIn(lowSpeedInEndPoint, extended, extended.length);
                                System.arraycopy(extended, 0, fullBuffer, headerBuffer.length, extended.length);
                            } else {
                                // When nothing remains, the 64-byte header buffer alone is parsed
                                // as the whole message.
                                fullBuffer = headerBuffer;
                            }
                            response = OceanBinaryProtocolMessageV2.parseByteStream(fullBuffer);
                        } else {
                            // spectrometer NACKs a valid message
                            return null;
                        }
                    } else {
                        // misordered message
                        // a ZLP may need to be implemented to overcome many cases
                        return null;
                    }
                } else {
                    // no valid response header data received
                    return null;
                }
            }
        }
        if (null != response) {
            return response.getData();
        }
        return null;
    }

    /**
     * Requests an acknowledgement and reads a 64-byte reply, of which only the header is parsed;
     * any returned data is ignored. It returns true only when the reply has the same message type
     * and no NACK flag. The write* methods turn false into an IOException.
     */
    public boolean sendCommandToDevice(int messageType, byte[] payload) throws IOException {
        byte[] stream;
        byte[] rawResponse = new byte[16 * 4];
        OceanBinaryProtocolMessageV2 request = new OceanBinaryProtocolMessageV2();
        request.setMessageType(messageType);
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
                stream = request.toByteStream();
                // write the command to bulk out and
                // read the ACK from low speed in
                usb.bulkOut(dataOutEndPoint, stream, stream.length);
                usb.bulkIn(lowSpeedInEndPoint, rawResponse, rawResponse.length);
                OceanBinaryProtocolMessageV2 response =
                        OceanBinaryProtocolMessageV2.parseHeaderFromByteStream(rawResponse);
                if (null != response) {
                    if (response.getMessageType() == messageType) {
                        if (!response.isNackFlagSet()) {
                            //valid message received
                            return true;
                        } else {
                            // spectrometer NACKs a valid message
                            return false;
                        }
                    } else {
                        // misordered message
                        // a ZLP may need to be implemented to overcome many cases
                        return false;
                    }
                } else {
                    // no valid response header data received
                    return false;
                }
            }
        }
    }

    /**
     * Bad pixel calls forward to the feature sized with the device pixel count during
     * initFeatures.
     */
    public int[] getAllPixels() {
        return badPixels.getAllPixels();
    }

    public int[] getBadPixels() throws IOException {
        return badPixels.getBadPixels();
    }

    public int[] getBadPixelsFromSpectrometer() throws IOException {
        return badPixels.getBadPixelsFromSpectrometer();
    }

    public int getNumberOfBadPixels() {
        return badPixels.getNumberOfBadPixels();
    }

    public int getMaximumBadPixels() {
        return badPixels.getMaximumBadPixels();
    }

    public Spectrum removeBadPixels(Spectrum spectrum) throws IOException {
        return badPixels.removeBadPixels(spectrum);
    }

    public void setBadPixels(int[] pixels) throws IOException {
        badPixels.setBadPixels(pixels);
    }

    public void setBadPixelsToSpectrometer() throws IOException {
        badPixels.setBadPixelsToSpectrometer();
    }

    /**
     * Autonull calls forward to the feature whose settings were recorded when it was created.
     */
    public int getBaseOffsetValue() {
        return autonulling.getBaseOffsetValue();
    }

    public void setBaseOffsetValue(int baseOffsetValue) {
        autonulling.setBaseOffsetValue(baseOffsetValue);
    }

    public double getSaturationValue() {
        return autonulling.getSaturationValue();
    }

    public void setSaturationValue(double saturationValue) {
        autonulling.setSaturationValue(saturationValue);
    }

    public void recordSettings() {
        autonulling.recordSettings();
    }

    public int getMaxSaturationValue() {
        return autonulling.getMaxSaturationValue();
    }

    /**
     * Single strobe calls forward unchanged to the strobe feature built in initFeatures.
     */
    public int getSingleStrobeHigh() throws IOException {
        return singleStrobe.getSingleStrobeHigh();
    }

    public void setSingleStrobeHigh(int counts) throws IOException {
        singleStrobe.setSingleStrobeHigh(counts);
    }

    public int getSingleStrobeLow() throws IOException {
        return singleStrobe.getSingleStrobeLow();
    }

    public void setSingleStrobeLow(int counts) throws IOException {
        singleStrobe.setSingleStrobeLow(counts);
    }

    public int getSingleStrobeMinimum() {
        return singleStrobe.getSingleStrobeMinimum();
    }

    public int getSingleStrobeMaximum() {
        return singleStrobe.getSingleStrobeMaximum();
    }

    public int getSingleStrobeIncrement() {
        return singleStrobe.getSingleStrobeIncrement();
    }

    public double getSingleStrobeCountsToMicros(int counts) {
        return singleStrobe.getSingleStrobeCountsToMicros(counts);
    }

    public void setSingleStrobeEnable(boolean enable) throws IOException {
        singleStrobe.setSingleStrobeEnable(enable);
    }

    public boolean getSingleStrobeEnable() throws IOException {
        return singleStrobe.getSingleStrobeEnable();
    }

    /**
     * Continuous strobe calls forward unchanged to the feature built in initFeatures.
     */
    public void setContinuousStrobePeriod(int duration) throws IOException {
        continuousStrobe.setContinuousStrobePeriod(duration);
    }

    public int getContinuousStrobePeriod() {
        return continuousStrobe.getContinuousStrobePeriod();
    }

    public void setContinuousStrobeDelay(int durationOfPhase) throws IOException {
        continuousStrobe.setContinuousStrobeDelay(durationOfPhase);
    }

    public Integer getContinuousStrobeDelay() {
        return continuousStrobe.getContinuousStrobeDelay();
    }

    public int getContinuousStrobeDelayMinimum() {
        return continuousStrobe.getContinuousStrobeDelayMinimum();
    }

    public int getContinuousStrobeDelayMaximum() {
        return continuousStrobe.getContinuousStrobeDelayMaximum();
    }

    public int getContinuousStrobeDelayIncrement(int magnitude) {
        return continuousStrobe.getContinuousStrobeDelayIncrement(magnitude);
    }

    public double continuousStrobeCountsToMicros(int counts) {
        return continuousStrobe.continuousStrobeCountsToMicros(counts);
    }

    public void setContinuousModeType(boolean typeFlag) throws IOException {
        continuousStrobe.setContinuousModeType(typeFlag);
    }

    public boolean getContinuousModeType() {
        return continuousStrobe.getContinuousModeType();
    }

    public void setDelayAfterIntegration(int delay) throws IOException {
        continuousStrobe.setDelayAfterIntegration(delay);
    }

    public int getDelayAfterIntegration() {
        return continuousStrobe.getDelayAfterIntegration();
    }

    public void setContinuousEnable(boolean enable) throws IOException {
        continuousStrobe.setContinuousEnable(enable);
    }

    public boolean getContinuousEnable() {
        return continuousStrobe.getContinuousEnable();
    }

    /**
     * GPIO value and direction calls forward to the GPIO feature; the mux methods further down do
     * not reach it.
     */
    public BitSet getValueBits() throws IOException {
        return gpio.getValueBits();
    }

    public int getValueBit(int bitNumber) throws IOException {
        return gpio.getValueBit(bitNumber);
    }

    public void setValueAllBits(BitSet bitSet) throws IOException {
        gpio.setValueAllBits(bitSet);
    }

    public void setValueBitmask(short bitmask) throws IOException {
        gpio.setValueBitmask(bitmask);
    }

    public void setValueBit(int bit, boolean value) throws IOException {
        gpio.setValueBit(bit, value);
    }

    public BitSet getDirectionBits() throws IOException {
        return gpio.getDirectionBits();
    }

    public void setDirectionAllBits(BitSet bitSet) throws IOException {
        gpio.setDirectionAllBits(bitSet);
    }

    public void setDirectionBitmask(short bitmask) throws IOException {
        gpio.setDirectionBitmask(bitmask);
    }

    public void setDirectionBit(int bit, boolean value) throws IOException {
        gpio.setDirectionBit(bit, value);
    }

    /**
     * Mux state is not handled here: this getter returns null and the three mux setters do
     * nothing.
     */
    public BitSet getMuxBits() throws IOException {
        return null;
    }

    public int getNumberOfPins() {
        return gpio.getNumberOfPins();
    }

    public void setMuxAllBits(BitSet bitSet) throws IOException {
    }

    public void setMuxBitmask(short bitmask) throws IOException {
    }

    public void setMuxBit(int bit, boolean value) throws IOException {
    }

    public int getTotalGPIOBits() {
        return gpio.getTotalGPIOBits();
    }

    /**
     * Board temperature is read through the board temperature feature, which is not listed among
     * the GUI features.
     */
    public double getBoardTemperatureCelsius() throws IOException {
        return boardTemperature.getBoardTemperatureCelsius();
    }

    /**
     * Version strings come from the AdvancedVersionImpl_OBP2 feature created in initFeatures.
     */
    public String getFPGAFirmwareVersion() throws IOException {
        return advVersion.getFPGAFirmwareVersion();
    }

    public String getCpuVersion() throws IOException {
        return advVersion.getCpuVersion();
    }

    public String getCpuSubVersion() throws IOException {
        return advVersion.getCpuSubVersion();
    }

    /**
     * LightHouse itself implements AdvancedVersion, so this is true for every instance.
     */
    public boolean isAdvancedVersion() {

        return this instanceof AdvancedVersion;
    }

    // File upload methods
    public void uploadFirmware(File file, long fileSize) throws IOException {
        // Uploads and acquisition listeners are handled by the VersionImpl feature built in
        // initFeatures.
        version.uploadFirmware(file, fileSize);
    }

    public void uploadFPGA(File file, long fileSize) throws IOException {
        version.uploadFPGA(file, fileSize);
    }

    public void addAcquisitionListener(AcquisitionListener l) {
        version.addAcquisitionListener(l);
    }

    public void removeAcquisitionListener(AcquisitionListener l) {
        version.removeAcquisitionListener(l);
    }

    // USB information methods
    public int readUsbOriginalVID() throws IOException {
        return devInfo.readUsbOriginalVID();
    }

    public int readUsbVID() throws IOException {
        return devInfo.readUsbVID();
    }

    public void writeUsbVID(int vid) throws IOException {
        devInfo.writeUsbVID(vid);
    }

    public int readUsbOriginalPID() throws IOException {
        return devInfo.readUsbOriginalPID();
    }

    public int readUsbPID() throws IOException {
        return devInfo.readUsbPID();
    }

    public void writeUsbPID(int vid) throws IOException {
        devInfo.writeUsbPID(vid);
    }

    public String readOriginalManufacturerString() throws IOException {
        return devInfo.readOriginalManufacturerString();
    }

    public void writeManufacturerString(String manufacture) throws IOException {
        devInfo.writeManufacturerString(manufacture);
    }

    public String readOriginalModelString() throws IOException {
        return devInfo.readOriginalModelString();
    }

    public String readManufacturerString() throws IOException {
        return devInfo.readManufacturerString();
    }

    public String readModelString() throws IOException {
        return devInfo.readModelString();
    }

    public void writeModelString(String model) throws IOException {
        devInfo.writeModelString(model);
    }

    /**
     * Forwards the reset to devInfo; nothing in this class clears opened or the cached state
     * afterwards.
     */
    public void resetDevice() throws IOException {
        devInfo.resetDevice();
    }
}
