/*
 * Drives one USB spectrometer through a binary request and reply protocol over one bulk-out and
 * one bulk-in endpoint. setEndpoints must run before openSpectrometer, which opens the device,
 * reads the integration time, increment, pixel layout and maximum counts, builds one channel and
 * creates the features that most public methods forward to. queryDevice and sendCommandToDevice
 * carry all queries and commands, writing and reading while holding the in lock and then the out
 * lock, so concurrent callers cannot interleave their bytes. Calibration slots map onto stored
 * coefficient blobs that are read whole and written back whole, and formatData turns a spectrum
 * reply into counts clamped at the maximum intensity.
 */
package com.ralvadex.omnidriver.spectrometer.hr4;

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
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImpl_HR4;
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
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;
import com.ralvadex.omnidriver.spectrometer.nextgen.PixelRange;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.File;
import java.io.IOException;
import java.util.BitSet;
import java.util.Vector;

/**
 * Spectrometer abstraction for the HR2000 and HR4000. This class provides the
 * basic programming interface to a spectrometer. All USB interfaces are
 * provided through the USBInterface class. <javanative/>
 */

public class HR4 extends USBSpectrometer implements AdvancedVersion, AutoNull,
        SingleStrobe, ContinuousStrobe, GPIO,
        WavelengthCalibrationProvider, HardwareTrigger,
        NonlinearityCorrectionProvider, BoardTemperature,
        OceanBinaryProtocolProvider, BadPixelRemoval, Version,
        DeviceInformation {

    /**
     * Because it is static, one 64-entry array is shared by every instance of this class;
     * getScoreboard hands the superclass this same array, not a copy.
     */
    static Spectrometer[] scoreboard = new Spectrometer[64];

    /**
     * Holds the advanced-version feature built in initFeatures. It is null until openSpectrometer
     * has run, so the FPGA and CPU version getters below need an opened device.
     */
    protected AdvancedVersion advVersion;

    /**
     * Created in initFeatures, registered in featureMap and asked to record its settings at once;
     * the base offset and saturation methods forward to it.
     */
    protected AutoNullGUIProvider autonulling; // Values FROM the spectrometer!

    /**
     * Every wavelength-calibration method of this class forwards to this feature, while
     * getInfoBytes and setInfoBytes reach the same coefficients directly through queryDevice.
     */
    protected WavelengthCalibrationGUIProvider wavelength;

    /**
     * Single-strobe feature; the single-strobe timing and enable methods forward to it.
     */
    protected SingleStrobeGUIProvider singleStrobe;

    /**
     * Continuous-strobe feature; the period, delay, mode and enable methods forward to it.
     */
    protected ContinuousStrobeGUIProvider continuousStrobe;

    /**
     * GPIO feature; the value and direction methods forward to it, but the mux methods do not.
     */
    protected GPIOGUIProvider gpio;

    /**
     * Typed by its interface; initFeatures creates it with three modes in the order normal, edge,
     * level, and the external-trigger methods forward to it.
     */
    protected HardwareTrigger hardwareTrigger;

    /**
     * The coefficient-array methods forward to this feature, while slots 6 to 13 of getInfoBytes
     * and setInfoBytes read and rewrite the stored blob directly.
     */
    protected NonlinearityCorrectionGUIProvider nonlinearity;

    /**
     * Board temperature feature; only getBoardTemperatureCelsius uses it.
     */
    protected BoardTemperatureGUIProvider boardTemperature;

    /**
     * Created with numberOfCCDPixels, so it must be built after selfDescribe has read the pixel
     * count from the device.
     */
    protected BadPixelRemovalGUIProvider badPixels;

    /**
     * Handles firmware and FPGA uploads and holds the acquisition listeners; getFirmwareVersion
     * does not consult it and queries the device itself.
     */
    protected VersionGUIProvider version;

    /**
     * Unlike the other features it is not put in featureMap; the USB ID, manufacturer, model and
     * reset methods forward to it.
     */
    protected DeviceInformation devInfo;

    protected Boolean lastStrobeEnable = null;

    /**
     * The third range list in the reply parsed by getDevicePixelCnt; null before opening.
     */
    protected PixelRange[] active;

    /**
     * The first range list in that reply; the sum of its pixel counts becomes both dark-pixel
     * counts.
     */
    protected PixelRange[] odc;

    /**
     * The second range list in that same reply, returned by getEOCPixelRanges.
     */
    protected PixelRange[] eoc;

    protected double[] darkarray;

    protected int totalNumOfPixels;

    /**
     * Lower clamp for setIntegrationTime, reached through getIntegrationTimeMinimum, and the value
     * that selfDescribe stores as integrationTimeMinimum.
     */
    private final static int INTEGRATION_TIME_MINIMUM_USEC = 10;

    /**
     * Upper clamp used by setIntegrationTime through getIntegrationTimeMaximum. The clamp uses
     * this constant, not the integrationTimeMaximum field that selfDescribe sets to a different
     * figure.
     */
    private final static int INTEGRATION_TIME_MAXIMUM_USEC = 6000000;

    /**
     * Bulk-out address 0x01 carries every request. The 0x81 below is endpoint 1 in the IN
     * direction, because USB marks IN addresses by setting bit 7.
     */
    private final static short DATA_OUT = (short) 0x01;

    private final static short DATA_IN = (short) 0x81;

    /**
     * Largest packet size, given to all three endpoint descriptors.
     */
    private final static short MAX_PACKET_SIZE = (short) 512;

    /**
     * Set to true once openSpectrometer finishes. A later call to openSpectrometer then skips
     * usb.openDevice but still reruns self-description and rebuilds the channel and all features.
     */
    private boolean opened = false;

    /**
     * @throws IOException
     *             if no spectrometers are found or a spectrometer has not been
     *             plugged in.
     */
    public HR4() throws IOException {
        super();
        try // workaround for non-opened devices
        {
            // Any exception from setEndpoints or openNextUnclaimedUSB, IOException included, is
            // discarded. This constructor can therefore return an object with no open device, and
            // only super() can make it throw.
            setEndpoints();
            openNextUnclaimedUSB();
        } catch (Exception e) {
        }
    }

    /**
     * Unlike the no-argument constructor, failures propagate here: openSpectrometer throws
     * IOException when the device at this index cannot be opened or does not answer its
     * self-description queries.
     */
    public HR4(int index) throws IOException {
        super();
        setEndpoints();
        openSpectrometer(index);
    }

    /**
     * Must run before any transfer, because queryDevice, sendCommandToDevice and requestSpectrum
     * use these descriptors. The two IN descriptors are identical, so whichever one a read uses,
     * it reads the same endpoint.
     */
    public void setEndpoints() {
        dataOutEndPoint = new USBEndpointDescriptor((byte) 7, (byte) 5,
                DATA_OUT, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
        highSpeedInEndPoint1 = new USBEndpointDescriptor((byte) 7, (byte) 5,
                DATA_IN, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
        lowSpeedInEndPoint = new USBEndpointDescriptor((byte) 7, (byte) 5,
                DATA_IN, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
    }

    /************************ private and protected methods **********************/

    protected Spectrometer[] getScoreboard() {
        // Returns the shared static array itself, so changes made through it are seen by every
        // instance.
        return scoreboard;
    }

    /**
     *
     * @param index
     *            index of spectrometer shown in OmniDriver starting at zero
     * @throws IOException
     *             if spectrometer cannot be opened
     */
    public void openSpectrometer(int index) throws IOException {
        // The vendor and product IDs are set on every call, replacing any earlier values, before
        // the device is opened with them.
        vendorID = 0x0999;
        productID = 0x1004;

        if (!opened) {
            // this may throw an IOException if something goes wrong
            usb.openDevice(vendorID, productID, index);
        }

        // save for later reqeusts to get usb index if unclaimed
        deviceIndex = index;

        // Must come first: it fills numberOfCCDPixels, which initFeatures passes to the bad-pixel
        // feature and which sizes pipeSize and rawData below.
        selfDescribe(); // prime the props
        // Initialize spectrometer spectral vars, values all zero!
        channelIndex = 0;
        // A single channel at index 0 is created on every call, so reopening replaces the previous
        // channel object and the coefficients it held.
        numChannels = 1;
        channels = new SpectrometerChannel[1];
        channels[channelIndex] = new SpectrometerChannel(this, new Coefficients(), channelIndex);

        // Features are built before opened is set. If an IOException is thrown during
        // initFeatures, opened stays false, and the next openSpectrometer call opens the USB
        // device again.
        initFeatures(usb);
        finishConstruction();

        opened = true;
        // Transfer buffer size is four bytes per pixel plus 40 plus 128. For 2048 pixels that is
        // 8192 + 168 = 8360 bytes, and rawData is reallocated at that size.
        pipeSize = numberOfCCDPixels * 4 + 40 + 128;
        rawData = new byte[pipeSize];
    }

    /**
     * Each feature is constructed with this spectrometer and the USB interface, then stored in
     * featureMap under its base implementation class, so a lookup by that class finds the
     * device-specific subclass. The casts throw ClassCastException if a concrete class does not
     * extend its key class. The bad-pixel feature reads numberOfCCDPixels here, so this method
     * must run after selfDescribe.
     */
    private void initFeatures(USBInterface usb) throws IOException {
        // The three trigger modes are offered in array order: normal, edge, level.
        hardwareTrigger = new HardwareTriggerImpl_HR4(this, usb,
                new HR4TriggerMode[] {
                        new HR4TriggerMode(HR4TriggerMode.HR4_TRIGGER_MODE_NORMAL),
                        new HR4TriggerMode(HR4TriggerMode.HR4_TRIGGER_MODE_EDGE),
                        new HR4TriggerMode(HR4TriggerMode.HR4_TRIGGER_MODE_LEVEL) });
        featureMap.put(HardwareTriggerImpl.class,
                (HardwareTriggerImpl) hardwareTrigger);

        autonulling = new AutoNullImpl_STS3(this, usb);
        featureMap.put(AutoNullImpl.class, (AutoNullImpl) autonulling);
        // recordSettings is called once here at open time, and again whenever recordSettings of
        // this class is called.
        autonulling.recordSettings();

        singleStrobe = new SingleStrobeImpl_STS3(this, usb);
        featureMap.put(SingleStrobeImpl.class, (SingleStrobeImpl) singleStrobe);

        continuousStrobe = new ContinuousStrobeImpl_STS3(this, usb);
        featureMap.put(ContinuousStrobeImpl.class,
                (ContinuousStrobeImpl) continuousStrobe);

        gpio = new GPIOImpl_STS3(this, usb);
        featureMap.put(GPIOImpl.class, (GPIOImpl) gpio);

        wavelength = new WavelengthCalibrationImpl(usb, this);
        featureMap.put(WavelengthCalibrationImpl.class,
                (WavelengthCalibrationImpl) wavelength);

        nonlinearity = new NonlinearityCorrectionImpl(usb, this);
        featureMap.put(NonlinearityCorrectionImpl.class,
                (NonlinearityCorrectionImpl) nonlinearity);

        boardTemperature = new BoardTemperatureImpl_STS3(this, usb);
        featureMap.put(BoardTemperatureImpl.class,
                (BoardTemperatureImpl) boardTemperature);

        badPixels = new BadPixelRemovalImpl_STS3(this, usb, numberOfCCDPixels);
        featureMap.put(BadPixelRemovalImpl.class,
                (BadPixelRemovalImpl) badPixels);

        advVersion = new AdvancedVersionImpl_OBP2(this, usb);
        featureMap.put(AdvancedVersionImpl.class,
                (AdvancedVersionImpl) advVersion);

        version = new VersionImpl(usb, this);
        featureMap.put(VersionImpl.class, (VersionImpl) version);

        // devInfo is created last and kept out of featureMap.
        devInfo = new DeviceInformation_OBP2(this, usb);

    }

    /**
     * Reads the device's own description into superclass fields. integrationTime comes from
     * message 0x0C00. The increment comes from 0x0C02 through setIntegrationLimits, which
     * overwrites the placeholder 1 set above it. getDevicePixelCnt sets the pixel count and also
     * fills the three range lists and both dark counts. A failed integration-time, pixel-count or
     * maximum-ADC query throws IOException out of openSpectrometer; a failed increment query does
     * not.
     */
    protected void selfDescribe() throws IOException // called on startUp.
    {
        // TODO: What do these really mean/do?!
        integrationTimeMinimum = INTEGRATION_TIME_MINIMUM_USEC;
        integrationTimeMaximum = 10000000;
        integrationTimeIncrement = 1; // set AFTER querying device
        integrationTimeBase = 1; // set here and used in
        // setIntegrationTime
        integrationTime = getDeviceIntTime();
        setIntegrationLimits();

        numberOfCCDPixels = getDevicePixelCnt();
        totalNumOfPixels = numberOfCCDPixels;

        maxIntensity = getDeviceMaxADC();
    }

    // TODO - store these in EEProm to be read, right now we read them but don't
    // store them
    // TODO - fix return values?
    protected byte[] readSerialNumber() throws IOException {
        // Returns the raw payload of message 0x100. The result is null when the reply header
        // cannot be parsed, names another message type or carries a NAK, as queryDevice decides.
        return queryDevice(0x100, null);
    }

    /**
     * Copies sn up to the first zero byte. For the bytes 'A', 'B', 0, 'C' only "AB" is sent. A
     * leading zero, or an empty array, sends a zero-length payload.
     */
    protected void writeSerialNumber(byte[] sn) throws IOException {
        int len = 0;
        while (len < sn.length && (byte) 0 != sn[len]) {
            len++;
        }

        byte[] buf = new byte[len];
        System.arraycopy(sn, 0, buf, 0, len); // strip any null bytes

        // A false result from sendCommandToDevice is turned into IOException, so a rejected write
        // never returns normally.
        boolean success = sendCommandToDevice(0x0101, buf);
        if (false == success) {
            throw new IOException("Failed to set serial number.");
        }
    }

    /**
     * Message 0x1100 returns a blob whose first four bytes come before four 4-byte coefficients.
     * Coefficient k sits at bytes 4+4k to 7+4k and is assembled with byte 7+4k as the most
     * significant, the order writeWavelengthCoeff stores. For order 2 that is bytes 12 to 15. An
     * order outside 0 to 3 matches no index and yields 0.0f.
     */
    protected float readWavelengthCoeff(int order) throws IOException {
        byte[] data = queryDevice(0x1100, null); // get raw data
        if (null != data && data.length >= (4 + 4 * 4)) {
            float retval = 0.0f;
            for (int index = 0; index < 4; index++) {
                int temp = ByteRoutines.makeDWord(data[(4 + index * 4 + 3)],
                        data[(4 + index * 4 + 2)], data[(4 + index * 4 + 1)],
                        data[4 + index * 4]);
                if (order == index) {
                    retval = Float.intBitsToFloat(temp);
                    break;
                }
            }
            return retval;
        } else { // return a default value
            // When the reply is null or shorter than 20 bytes, order 1 gets 1.0f and every other
            // order, including out-of-range ones, gets 0.0f.
            switch (order) {
                case 1:
                    return 1; // always 1st!
                default:
                    return 0.0f;
            }
        }
    }

    /**
     * Read-modify-write: the whole blob is fetched so the three untouched coefficients keep their
     * stored values. One coefficient is replaced and the whole blob is sent back with message
     * 0x1101. A reply longer than 20 bytes is sent back at its full length.
     */
    protected void writeWavelengthCoeff(byte[] raw, int order)
            throws IOException {
        int totalSize = 4 + 4 * 4; // less MsgType
        byte[] data_in = queryDevice(0x1100, null); // get raw data
        if (null == data_in || data_in.length < totalSize) // first time: full
        // NULL; SPST: we
        // have a blob, it's
        // just too short.
        {
            // A null or too-short reply is replaced by a new 20-byte blob. Its first 4 bytes hold
            // 16, little-endian, and every coefficient is zero apart from the one written below.
            int blobSize = totalSize - 4; // entire payload minus msg type
            data_in = new byte[totalSize];
            data_in[0] = (byte) (blobSize & 0x000000FF);
            data_in[1] = (byte) ((blobSize >> 8) & 0x000000FF);
            data_in[2] = (byte) ((blobSize >> 16) & 0x000000FF);
            data_in[3] = (byte) ((blobSize >> 24) & 0x000000FF);
        }

        // raw is read as text, one char per byte, and then parsed; text that is not a number makes
        // Float.parseFloat throw NumberFormatException. For "1.5" the bits are 0x3FC00000, stored
        // below as 00 00 C0 3F at offsets 4+4k to 7+4k.
        String str = new String();
        for (int i = 0; i < raw.length; i++) {
            char c = (char) raw[i];
            str += c;
        }
        float f = Float.parseFloat(str);
        int fbytes = Float.floatToRawIntBits(f);

        // write raw values to the blob...
        for (int index = 0; index < 4; index++) {
            // Only index == order matches, so an order outside 0 to 3 writes nothing and the blob
            // goes back unchanged.
            if (index == order) {
                data_in[4 + order * 4] = ByteRoutines
                        .getLowByte(ByteRoutines.getLowWord(fbytes));
                data_in[4 + order * 4 + 1] = ByteRoutines
                        .getHighByte(ByteRoutines.getLowWord(fbytes));
                data_in[4 + order * 4 + 2] = ByteRoutines
                        .getLowByte(ByteRoutines.getHighWord(fbytes));
                data_in[4 + order * 4 + 3] = ByteRoutines
                        .getHighByte(ByteRoutines.getHighWord(fbytes));
            }
        }

        boolean success = sendCommandToDevice(0x1101, data_in);
        if (false == success) {
            throw new IOException("Failed to write wavelength coefficient.");
        }
    }

    /**
     * Same layout as readWavelengthCoeff, but from message 0x1200 with eight coefficients, so at
     * least 36 bytes are needed; order 7 reads bytes 32 to 35.
     */
    protected float readNonlinearityCoeff(int order) throws IOException {
        byte[] data = queryDevice(0x1200, null); // get raw data
        if (null != data && data.length >= (4 + 8 * 4)) {
            float retval = 0.0f;
            for (int index = 0; index < 8; index++) {
                int temp = ByteRoutines.makeDWord(
                        data[(4 + index * 4 + 3)], data[(4 + index * 4 + 2)],
                        data[(4 + index * 4 + 1)], data[4 + index * 4]);
                if (order == index) {
                    retval = Float.intBitsToFloat(temp);
                    break;
                }
            }
            return retval;
        } else { // return a default value
            // On a short or null reply, order 1 gets 1.0f and all others get 0.0f, matching the
            // wavelength default.
            switch (order) {
                case 1:
                    return 1; // always 1st!
                default:
                    return 0.0f;
            }
        }
    }

    /**
     * Same read-modify-write as writeWavelengthCoeff, applied to the 36-byte blob of message
     * 0x1200 and sent back with 0x1201; orders 0 to 7 are writable.
     */
    protected void writeNonlinearityCoeff(byte[] raw, int order)
            throws IOException {
        int totalSize = 4 + 8 * 4; // less MsgType
        byte[] data_in = queryDevice(0x1200, null); // get raw data
        if (null == data_in || data_in.length < totalSize) // first time: full
        // NULL; SPST: we
        // have a blob, it's
        // just too short.
        {
            // A missing or short blob is rebuilt as 36 bytes. Its first four bytes hold 32
            // little-endian, that is 0x20 0 0 0, and every coefficient is zero except the one
            // written below.
            int blobSize = totalSize - 4; // entire payload minus msg type
            data_in = new byte[totalSize];
            data_in[0] = (byte) (blobSize & 0x000000FF);
            data_in[1] = (byte) ((blobSize >> 8) & 0x000000FF);
            data_in[2] = (byte) ((blobSize >> 16) & 0x000000FF);
            data_in[3] = (byte) ((blobSize >> 24) & 0x000000FF);
        }

        // As in writeWavelengthCoeff, the bytes are parsed as decimal float text, and
        // NumberFormatException propagates for any other text.
        String str = new String();
        for (int i = 0; i < raw.length; i++) {
            char c = (char) raw[i];
            str += c;
        }
        float f = Float.parseFloat(str);
        int fbytes = Float.floatToRawIntBits(f);

        // write raw values to the blob...
        for (int index = 0; index < 8; index++) {
            if (index == order) {
                data_in[4 + order * 4] = ByteRoutines
                        .getLowByte(ByteRoutines.getLowWord(fbytes));
                data_in[4 + order * 4 + 1] = ByteRoutines
                        .getHighByte(ByteRoutines.getLowWord(fbytes));
                data_in[4 + order * 4 + 2] = ByteRoutines
                        .getLowByte(ByteRoutines.getHighWord(fbytes));
                data_in[4 + order * 4 + 3] = ByteRoutines
                        .getHighByte(ByteRoutines.getHighWord(fbytes));
            }
        }

        boolean success = sendCommandToDevice(0x1201, data_in);
        if (false == success) {
            throw new IOException("Failed to write linearity coefficient.");
        }
    }

    /*********************** AbstractSpectrometer methods ***********************/

    // these seem to be lifted directly from the VersionImpl Feature... why do we
    // have both?
    public String getFirmwareVersion() throws IOException {
        String prefix = new String();
        byte[] payload = queryDevice(0x607, null); // issue query
        if (null != payload && payload.length > 1) {
            prefix = new String(payload);
        }

        String suffix = getFirmwareNumber();

        return new String(prefix + " " + suffix);
    }

    // TODO - 1. we should probably just call/pull code from Version Feature.
    private String getFirmwareNumber() throws IOException {
        // Each byte is masked to 0-255, so 0x80 prints as "80". With one byte 0x07 the result is
        // ".007". With 0x01, 0x02 it is ".012". With 0x05, 0x02, 0x01 it is "1.2.5". Bytes beyond
        // the third are ignored.
        String res = new String();
        byte[] payload = queryDevice(0x4, null); // issue query
        if (null != payload && payload.length == 1) {
            res += (".00" + Integer.toHexString(payload[0] & 0xFF));
        } else if (null != payload && payload.length == 2) {
            res += (".0" + Integer.toHexString(payload[0] & 0xFF) + Integer
                    .toHexString(payload[1] & 0xFF));
        } else if (null != payload && payload.length > 2) {
            res += (Integer.toHexString(payload[2] & 0xFF) + "."
                    + Integer.toHexString(payload[1] & 0xFF) + "."
                    + Integer.toHexString(payload[0] & 0xFF));
        } else {
            // A null or empty reply gives an empty number rather than an exception.
            return new String();
        }

        return res;
    }

    /**
     * The slot text ends at the first zero byte or at the end of the array. Each byte is cast
     * straight to char, so a byte above 0x7F sign-extends to a char in the U+FF80 to U+FFFF range.
     * A null from getInfoBytes, which slot 0 can return, becomes an empty string.
     */
    public String getInfo(int slot) throws IOException {
        byte[] bytes = getInfoBytes(slot);
        if (null == bytes) {
            bytes = new byte[0];
        }
        String retval = new String();
        for (int i = 0; i < bytes.length && !(bytes[i] == 0); i++) {
            retval += (char) bytes[i];
        }

        return retval;
    }

    /**
     * Maps slot numbers onto device data. Slot 0 returns the raw serial-number reply. Slots 1 to 4
     * return wavelength coefficients 0 to 3 and slots 6 to 13 return nonlinearity coefficients 0
     * to 7, each as the ASCII text of Float.toString, for example "1.0". Slot 5 returns an empty
     * array, slot 14 the fixed text "7", and any other slot the text "0.0".
     */
    public byte[] getInfoBytes(int slot) throws IOException {
        byte[] retval = new byte[0];
        float coeff = 0.0f;
        switch (slot) {
            case 0: // Serial Number (string)
                retval = readSerialNumber();
                break;
            case 1: // Wavelength Coefficient 0 (float 4 bytes)
            case 2: // Wavelength Coefficient 1 (float 4 bytes)
            case 3: // Wavelength Coefficient 2 (float 4 bytes)
            case 4:
                // Wavelength Coefficient 3 (float 4 bytes)
                coeff = readWavelengthCoeff(slot - 1);
                retval = Float.toString(coeff).getBytes("US-ASCII");
                break;
            case 5: // Stray Light Constant 0 (float 4 bytes)
                break;
            case 14: // FPGA Version Info (string)
                // TODO: call into VersionImpl and pull out the version info
                retval = "7".getBytes("US-ASCII");
                break;
            case 6: // Non-linearity Coefficient 0 (float 4 bytes) ... to ...
            case 7:
            case 8:
            case 9:
            case 10: // Non-linearity Coefficient 4 (float 4 bytes)
            case 11:
            case 12:
            case 13: // Non-linearity Coefficient 7 (float 4 bytes)
                coeff = readNonlinearityCoeff(slot - 6);
                retval = Float.toString(coeff).getBytes("US-ASCII");
                break;
            default:
                retval = Float.toString(0.0f).getBytes("US-ASCII");
                break;
        }
        return retval;
    }

    /**
     * Characters outside ASCII become '?' during US-ASCII encoding, before the bytes reach
     * setInfoBytes.
     */
    public void setInfo(int slot, String str) throws IOException {
        setInfoBytes(slot, str.getBytes("US-ASCII"));
    }

    /**
     * Write counterpart of getInfoBytes with the same slot numbering. Slots 5 and 14 are accepted
     * and ignored, and any slot outside 0 to 14 throws UnsupportedOperationException. Coefficient
     * slots expect the decimal text of a float.
     */
    public void setInfoBytes(int slot, byte[] byteArray) throws IOException {
        switch (slot) {
            case 0: // Serial Number (string)
                writeSerialNumber(byteArray);
                break;
            case 1: // Wavelength Coefficient 0 (float 4 bytes)
            case 2: // Wavelength Coefficient 1 (float 4 bytes)
            case 3: // Wavelength Coefficient 2 (float 4 bytes)
            case 4:
                // Wavelength Coefficient 3 (float 4 bytes)
                writeWavelengthCoeff(byteArray, slot - 1);
                break;
            case 5: // Stray Light Constant 0 (float 4 bytes)
            case 14: // FPGA Version Info (string)
                break;
            case 6: // Non-linearity Coefficient 0 (float 4 bytes) ... to ...
            case 7:
            case 8:
            case 9:
            case 10: // Non-linearity Coefficient 4 (float 4 bytes)
            case 11:
            case 12:
            case 13: // Non-linearity Coefficient 7 (float 4 bytes)
                writeNonlinearityCoeff(byteArray, slot - 6);
                break;
            default:
                throw new UnsupportedOperationException("Not supported yet.");
        }
    }

    /**
     * Reads the increment from the first four bytes of message 0x0C02, little-endian. A null or
     * short reply, or an IOException, leaves the increment at 1 instead of failing the open.
     */
    private void setIntegrationLimits() {
        try {
            byte[] data = queryDevice(0x0C02, null);
            if (null != data && data.length >= ((0 * 4) + 4)) {
                integrationTimeIncrement = ByteRoutines.makeDWord(data[0 * 4 + 3],
                        data[0 * 4 + 2], data[0 * 4 + 1], data[0 * 4]);
            } else {
                integrationTimeIncrement = 1;
            }
        } catch (IOException io) {
            integrationTimeIncrement = 1;
        }
    }

    /**
     * Only sends message 0x1C00 with no payload, holding just the out lock; no reply is read here.
     */
    protected void requestSpectrum() throws IOException {
        OceanBinaryProtocolMessageV2 request = new OceanBinaryProtocolMessageV2();
        request.setMessageType(0x1C00);

        byte[] stream = request.toByteStream();
        synchronized (out) {
            usb.bulkOut(dataOutEndPoint, stream, stream.length);
        }
    }

    /**
     * Takes in and then out, the same order as queryDevice and sendCommandToDevice; keeping one
     * order everywhere prevents two threads from deadlocking. Java monitors are reentrant, so
     * calls made on the same thread while these locks are held do not block.
     */
    public void readSpectrum() throws IOException {
        synchronized (in) {
            synchronized (out) {
                super.readSpectrum();
            }
        }
    }

    /**
     * Same locking as readSpectrum() above, for the overload that takes a byte array.
     */
    protected void readSpectrum(byte[] data) throws IOException {
        synchronized (in) {
            synchronized (out) {
                super.readSpectrum(data);
            }
        }
    }

    /**
     * Sends the flag in the first byte of a four-byte payload with message 0x0F01; the other three
     * bytes stay zero. strobeOn changes only after the device acknowledges, so a failed call
     * leaves it as it was.
     */
    public void setStrobeEnable(boolean value) throws IOException {
        int val = (value) ? 1 : 0;

        // Try the request, throw exception upon failure.
        byte[] payload = new byte[4];
        payload[0] = (byte) (val & 0xFF);

        boolean success = sendCommandToDevice(0x0F01, payload);
        if (false == success) {
            throw new IOException("Failed to set lamp enable.");
        }

        strobeOn = new Boolean(value);
    }

    /**
     * Reads the first four bytes of message 0x1d00 as a little-endian int. Unlike
     * setIntegrationLimits, a missing or short reply throws, which aborts openSpectrometer.
     */
    protected int getDeviceMaxADC() throws IOException {
        byte[] data = queryDevice(0x1d00, null);
        if (null != data && data.length >= ((0 * 4) + 4)) {
            return ByteRoutines.makeDWord(data[0 * 4 + 3], data[0 * 4 + 2],
                    data[0 * 4 + 1], data[0 * 4]);
        }

        throw new IOException("Failed to read max. adc");
    }

    /**
     * Parses the layout reply of message 0x0E00. Bytes 2 and 3 hold the total pixel count, which
     * is returned as is. From byte 4 come three sections in turn, each a 16-bit value count
     * followed by count/2 ranges of two 16-bit bounds, four bytes per range. The sections fill
     * odc, eoc and active in that order. With count 4 at bytes 4 and 5, two ranges occupy bytes 6
     * to 13 and the next section starts at byte 14. An odd count drops its last value, so 3 gives
     * one range.
     */
    protected int getDevicePixelCnt() throws IOException {
        int min = 0, max = 0, index = 0, range = 0;
        byte zero = 0;

        int arraySize = 0;
        PixelRange[] ranges = null;

        byte[] data = queryDevice(0x0E00, new byte[] { (byte) 0x0 });
        if (null != data && data.length >= 2) {
            index = 4;

            arraySize = ByteRoutines.makeDWord(zero, zero, data[index + 1],
                    data[index]);
            ranges = new PixelRange[arraySize / 2];
            index += 2;
            for (range = 0; range < ranges.length; range++) {
                min = ByteRoutines.makeDWord(zero, zero, data[range * 4 + index
                        + 1], data[range * 4 + index]);
                max = ByteRoutines
                        .makeDWord(zero, zero, data[range * 4 + index + 3],
                                data[range * 4 + index + 2]);
                ranges[range] = new PixelRange(min, max);
            }

            odc = ranges;

            // the optical dark ranges give the dark pixel count
            int tempODC = 0;
            for (int ind = 0; ind < odc.length; ind++) {
                tempODC += odc[ind].getPixels();
            }
            // Both dark-pixel fields receive the same sum of getPixels over the first section; an
            // empty section gives 0.
            numberOfDarkCCDPixels = tempODC;
            numberOfDarkPixels = tempODC;

            // After the loop, range equals the number of ranges, so this moves index past their
            // four bytes each to the next section's count.
            index += (range * 4);

            arraySize = ByteRoutines.makeDWord(zero, zero, data[index + 1],
                    data[index]);
            ranges = new PixelRange[arraySize / 2];
            index += 2;
            for (range = 0; range < ranges.length; range++) {
                min = ByteRoutines.makeDWord(zero, zero, data[range * 4 + index
                        + 1], data[range * 4 + index]);
                max = ByteRoutines
                        .makeDWord(zero, zero, data[range * 4 + index + 3],
                                data[range * 4 + index + 2]);
                ranges[range] = new PixelRange(min, max);
            }

            eoc = ranges;

            index += (range * 4);

            arraySize = ByteRoutines.makeDWord(zero, zero, data[index + 1],
                    data[index]);
            ranges = new PixelRange[arraySize / 2];
            index += 2;
            for (range = 0; range < ranges.length; range++) {
                min = ByteRoutines.makeDWord(zero, zero, data[range * 4 + index
                        + 1], data[range * 4 + index]);
                max = ByteRoutines
                        .makeDWord(zero, zero, data[range * 4 + index + 3],
                                data[range * 4 + index + 2]);
                ranges[range] = new PixelRange(min, max);
            }

            active = ranges;

            // The returned total comes from these header bytes, not from the sum of the ranges.
            int all = ByteRoutines.makeDWord(zero, zero, data[3], data[2]);

            return all;
        }

        throw new IOException("Failed to read pixel count");
    }

    /**
     * Returns the array itself, so a caller's changes show through to this object; it is null if
     * the device was never opened.
     */
    public PixelRange[] getActiveDevicePixelRanges() throws IOException {
        return active;
    }

    /**
     * Returns the first range list parsed by getDevicePixelCnt, as the stored array itself.
     */
    public PixelRange[] getODCPixelRanges() throws IOException {
        return odc;
    }

    /**
     * Returns the second range list parsed by getDevicePixelCnt, as the stored array itself.
     */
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

    /**
     * Always an empty array; no status query is sent.
     */
    public byte[] getStatusArray() throws IOException {
        return new byte[0];
    }

    /**
     * Does nothing; all device setup happens in openSpectrometer.
     */
    public void initialize() throws IOException {
    }

    // Integration Time
    protected int getDeviceIntTime() throws IOException {
        // Sends message 0x0C00 with one zero byte and reads the reply's first four bytes as a
        // little-endian int; a short or missing reply throws.
        byte[] data = queryDevice(0x0C00, new byte[] { (byte) 0x0 });
        if (null != data && data.length >= ((0 * 4) + 4)) {
            return ByteRoutines.makeDWord(data[0 * 4 + 3], data[0 * 4 + 2],
                    data[0 * 4 + 1], data[0 * 4]);
        }

        throw new IOException("Failed to read integration time");
    }

    /**
     * The value is clamped to 10..6000000, rounded down to a multiple of the increment, divided by
     * the base and sent as four little-endian bytes with message 0x0C01. With increment 1000, a
     * request of 12345 becomes 12000 and is sent as E0 2E 00 00. The cache stores the value from
     * before the base division and changes only after the device acknowledges.
     */
    public void setIntegrationTime(int intTime) throws IOException {

        // Short circuit... do we need to do the work?
        if (intTime == integrationTime) {
            // The check compares the request before clamping. Asking for 5 twice therefore
            // contacts the device both times, because the cache then holds 10. A request equal to
            // the cache skips the device even if its setting changed some other way.
            return;
        }

        int maxTime = getIntegrationTimeMaximum();
        int minTime = getIntegrationTimeMinimum();

        if (intTime < minTime) {
            intTime = minTime;
        } else if (intTime > maxTime) {
            intTime = maxTime;
        }

        // Get it to a multiple of the -actual- Integration Time Increment
        // Note: this isn't HR4 specific, is it? Check other subclasses!
        intTime = intTime - (intTime % getIntegrationTimeIncrement());

        // Set our spec back to the selected integration time
        int selectedTime = intTime;

        // Now, get it to a multiple of the Integration Time Base!
        intTime /= getIntegrationTimeBase(); // 1 for HR4

        byte[] iData = new byte[4];
        iData[0] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(intTime));
        iData[1] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(intTime));
        iData[2] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(intTime));
        iData[3] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(intTime));

        boolean success = sendCommandToDevice(0x0C01, iData);
        if (false == success) {
            throw new IOException("Failed to set integration time.");
        }
        integrationTime = selectedTime;
    }

    /**
     * Returns the constant rather than the integrationTimeMinimum field; setIntegrationTime clamps
     * with this value.
     */
    public int getIntegrationTimeMinimum() {
        return INTEGRATION_TIME_MINIMUM_USEC;
    }

    /**
     * Returns the constant 6000000 rather than the integrationTimeMaximum field that selfDescribe
     * sets to 10000000.
     */
    public int getIntegrationTimeMaximum() {
        return INTEGRATION_TIME_MAXIMUM_USEC;
    }

    /**
     * Returns the raw reply of message 0x800. Only a null reply triggers the default: a 16-byte
     * buffer holding '1' followed by zeros is written with writeBenchID and then returned. If that
     * write fails, IOException is thrown instead. A short but non-null reply is returned
     * unchanged.
     */
    public byte[] readBenchID() throws IOException {
        // TODO: write value back to device if payload is null! HR2=8, HR4 is 16!

        byte[] res = queryDevice(0x800, null); // issue query

        if (null == res) {
            res = new byte[16];
            res[0] = (byte) '1';
            writeBenchID(res);
        }
        return res;
    }

    /**
     * Sends the bytes unchanged with message 0x801. Payloads over 16 bytes go as a separate
     * payload rather than as immediate data, as sendCommandToDevice decides.
     */
    public void writeBenchID(byte[] id) throws IOException {
        boolean success = sendCommandToDevice(0x801, id);
        if (false == success) {
            throw new IOException("Failed to set bench ID.");
        }
    }

    /**
     * Same default pattern as readBenchID, using message 0x802 and writing the default through
     * writeBenchSerialNumber.
     */
    public byte[] readBenchSerialNumber() throws IOException {
        // TODO: write value back to device if payload is null! HR2=8, HR4 is 16!

        byte[] res = queryDevice(0x802, null); // issue query

        if (null == res) {
            res = new byte[16];
            res[0] = (byte) '1';
            writeBenchSerialNumber(res);
        }
        return res;
    }

    /**
     * Sends sn unchanged with message 0x803; a NAK or a reply with a mismatched type becomes
     * IOException.
     */
    public void writeBenchSerialNumber(byte[] sn) throws IOException {
        boolean success = sendCommandToDevice(0x803, sn);
        if (false == success) {
            throw new IOException("Failed to set bench serial number.");
        }
    }

    /**
     * Same default pattern as readBenchID; the default is written through
     * writeDetectorSerialNumber.
     */
    public byte[] readDetectorSerialNumber() throws IOException {
        // TODO: write value back to device if payload is null! HR2=8, HR4 is 16!

        byte[] res = queryDevice(0x800, null); // issue query

        if (null == res) {
            res = new byte[16];
            res[0] = (byte) '1';
            writeDetectorSerialNumber(res);
        }
        return res;
    }

    public void writeDetectorSerialNumber(byte[] sn) throws IOException {
        boolean success = sendCommandToDevice(0x800, sn);
        if (false == success) {
            throw new IOException("Failed to set bench serial number.");
        }
    }

    /**
     * Reads the first two reply bytes of message 0x804 as a 16-bit value with byte 1 high. A null
     * or one-byte reply writes 100 to the device and then returns 100.
     */
    public Integer readSlitWidthMicrons() throws IOException {
        byte[] data = queryDevice(0x804, null);
        if (null != data && data.length >= (2)) {
            return new Integer(ByteRoutines.makeWord(data[1],
                    data[0]));
        }
        // TODO: write value back to device if payload is null! HR2 is 16
        // bits, HR4 is 32.
        else {
            short val = 100;
            writeSlitWidthMicrons(val);
            return new Integer(val); // Default val for HR4!
        }
    }

    /**
     * Sends the value as two little-endian bytes with message 0x805; 2000, which is 0x07D0, goes
     * as D0 07.
     */
    public void writeSlitWidthMicrons(short microns) throws IOException {
        byte[] payload = new byte[2];
        payload[0] = (byte) (microns & 0xFF);
        payload[1] = (byte) ((microns >> 8) & 0xFF);

        boolean success = sendCommandToDevice(0x805, payload);
        if (false == success) {
            throw new IOException("Failed to set slit width.");
        }
    }

    /**
     * Same as readSlitWidthMicrons, but with message 0x806 and default 2000, written through
     * writeFiberDiameterMicrons.
     */
    public Integer readFiberDiameterMicrons() throws IOException {
        byte[] data = queryDevice(0x806, null);
        if (null != data && data.length >= (2)) {
            return new Integer(ByteRoutines.makeWord(data[1],
                    data[0]));
        }
        // TODO: write value back to device if payload is null! HR2 is 16
        // bits, HR4 is 32.
        else {
            short val = 2000;
            writeFiberDiameterMicrons(val);
            return new Integer(val); // Default Val for HR4!
        }
    }

    /**
     * Same two-byte little-endian encoding as writeSlitWidthMicrons, sent with message 0x807.
     */
    public void writeFiberDiameterMicrons(short microns) throws IOException {
        byte[] payload = new byte[2];
        payload[0] = (byte) (microns & 0xFF);
        payload[1] = (byte) ((microns >> 8) & 0xFF);

        boolean success = sendCommandToDevice(0x807, payload);
        if (false == success) {
            throw new IOException("Failed to set fiber diameter.");
        }
    }

    /**
     * Same default pattern as readBenchID with message 0x808; a null reply writes the default
     * through writeGrating.
     */
    public byte[] readGrating() throws IOException {
        // TODO: write value back to device if payload is null! HR2=8, HR4 is 16!

        byte[] res = queryDevice(0x808, null); // issue query

        if (null == res) {
            res = new byte[16];
            res[0] = (byte) '1';
            writeGrating(res);
        }
        return res;
    }

    /**
     * Sends the bytes unchanged with message 0x809 and turns a rejected reply into IOException.
     */
    public void writeGrating(byte[] grating) throws IOException {
        boolean success = sendCommandToDevice(0x809, grating);
        if (false == success) {
            throw new IOException("Failed to set grating.");
        }
    }

    /**
     * Same default pattern with message 0x80c; the default is written through writeCoating, which
     * uses 0x80D.
     */
    public byte[] readCoating() throws IOException {
        // TODO: write value back to device if payload is null! HR2=8, HR4 is 16!

        byte[] res = queryDevice(0x80c, null); // issue query

        if (null == res) {
            res = new byte[16];
            res[0] = (byte) '1';
            writeCoating(res);
        }
        return res;
    }

    public void writeCoating(byte[] coating) throws IOException {
        boolean success = sendCommandToDevice(0x80D, coating);
        if (false == success) {
            throw new IOException("Failed to set coating.");
        }
    }

    /**
     * Same default pattern with message 0x80a; the default is written through writeFilter, which
     * uses 0x80B.
     */
    public byte[] readFilter() throws IOException {
        // TODO: write value back to device if payload is null! HR2=8, HR4 is 16!

        byte[] res = queryDevice(0x80a, null); // issue query

        if (null == res) {
            res = new byte[16];
            res[0] = (byte) '1';
            writeFilter(res);
        }
        return res;
    }

    public void writeFilter(byte[] filter) throws IOException {
        boolean success = sendCommandToDevice(0x80B, filter);
        if (false == success) {
            throw new IOException("Failed to set coating.");
        }
    }

    /**
     * Parses raw as a full protocol message, skips the first 32 data bytes and reads the rest as
     * little-endian 16-bit counts. The loop stops when either the spectrum array or the pixel
     * pairs run out, so extra pairs are ignored and extra spectrum entries keep their old values.
     * A value at or above getMaxIntensity is stored as that maximum and marks the spectrum
     * saturated. With a maximum of 16383, the bytes FF 3F give 16383 and set the flag. Data that
     * is missing or shorter than 32 bytes throws IOException.
     */
    protected Spectrum formatData(byte[] raw, Spectrum spec) throws IOException {
        int metadataLength = 32;
        byte zero = 0, LSWLSB, LSWMSB;

        double[] spectrum = spec.getSpectrum();
        logger.finest("Formatting data");

        double saturationValue = getMaxIntensity(); // FullScale

        // The flag is cleared first so that saturation from an earlier spectrum does not carry
        // over.
        spec.setSaturated(false);

        OceanBinaryProtocolMessageV2 obp = OceanBinaryProtocolMessageV2
                .parseByteStream(raw);

        byte[] data = obp.getData();
        if (null != data && data.length >= (metadataLength)) {
            byte[] metadata = new byte[metadataLength];
            System.arraycopy(data, 0, metadata, 0, metadataLength);

            byte[] pixels = new byte[obp.getData().length - metadata.length];
            System.arraycopy(data, metadataLength, pixels, 0, pixels.length);

            for (int i = 0; i < spectrum.length && i < pixels.length / 2; i++) {
                LSWLSB = pixels[(2 * i)];
                LSWMSB = pixels[(2 * i) + 1];

                int pixel = ByteRoutines.makeDWord(zero, zero, LSWMSB, LSWLSB);
                pixel = pixel & 0x000FFFFF;
                spectrum[i] = (double) pixel;

                if (pixel >= saturationValue) {
                    spec.setSaturated(true);
                    pixel = (int) saturationValue;
                }
                spectrum[i] = pixel;
            }

            return spec;
        }

        throw new IOException("Bad spectral message format");

    }

    /*********************** GUIProviderInterface implementation *********************/
    public GUIProvider[] getGUIFeatures() {
        // Lists seven features in a fixed order; the trigger, temperature, bad-pixel,
        // advanced-version and device-information features are not offered. If called before
        // opening, every entry is null.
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
     * Like every forwarding method below, this needs openSpectrometer to have built the feature;
     * on an unopened object the field is null and the call throws NullPointerException.
     */
    public void writeWavelengthCoefficientsToSpectrometer(
            Coefficients[] coefficients) throws IOException {
        wavelength
                .writeWavelengthCoefficientsToSpectrometer(coefficients);
    }

    public Coefficients[] readWavelengthCalibrationCoefficientsFromSpectrometer() {
        return wavelength
                .readWavelengthCalibrationCoefficientsFromSpectrometer();
    }

    public void setWavelengthCalibrationCoefficients(
            Coefficients[] coefficients) {
        wavelength.setWavelengthCalibrationCoefficients(coefficients);
    }

    public Coefficients[] getWavelengthCalibrationCoefficients() {
        return wavelength.getWavelengthCalibrationCoefficients();
    }

    public double[] getWavelengths(int index)  {
        return wavelength.getWavelengths(index);
    }

    public void setWavelengths(double[] wavelengths, int index) {
        wavelength.setWavelengths(wavelengths, index);
    }

    /**
     * The mode number is passed to the trigger feature, whose modes initFeatures set as normal,
     * edge and level.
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
     * Forwards whole coefficient arrays to the nonlinearity feature, unlike
     * writeNonlinearityCoeff, which rewrites one value in the stored blob.
     */
    public void writeNonlinearityCoefficientsToSpectrometer(
            Coefficients[] coefficients) throws IOException {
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
     * Sends one request and reads its reply while holding both locks. A payload of up to 16 bytes
     * travels as immediate data and a longer one as a separate payload; a null payload sends
     * neither. The first read takes 64 bytes; if the header says more remains, a second read
     * fetches the rest and both are joined before full parsing. Returns null when the header
     * cannot be parsed, names another message type or carries a NAK, and callers treat null as no
     * answer.
     */
    public byte[] queryDevice(int messageType, byte[] payload)
            throws IOException {

        OceanBinaryProtocolMessageV2 request = new OceanBinaryProtocolMessageV2();
        request.setMessageType(messageType);

        if (null != payload) {
            if (payload.length <= 16) // not large enough to need to send
            {
                // separate packets
                request.setImmediateData(payload);
            } else // break up over multiple packets
            {
                // setPayload computes checksum and sets the lengths, its all you
                // need!
                request.setPayload(payload);
            }
        }

        byte[] stream = request.toByteStream();

        OceanBinaryProtocolMessageV2 response = null;

        synchronized (in) {
            synchronized (out) {
                // Now that we're synchronized, write and read!
                usb.bulkOut(dataOutEndPoint, stream, stream.length);

                byte[] headerBuffer = new byte[64];
                byte[] fullBuffer = null;

                usb.bulkIn(lowSpeedInEndPoint, headerBuffer, headerBuffer.length);

                response = OceanBinaryProtocolMessageV2
                        .parseHeaderFromByteStream(headerBuffer);
                if (null == response
                        || response.getMessageType() != messageType
                        || response.isNackFlagSet()) {
                    return null;
                }

                // With getBytesRemaining of 100, 80 more bytes are read and the parsed buffer is
                // 144 bytes long; a value of 20 or less parses the 64-byte buffer alone.
                int bytesToRead = response.getBytesRemaining() - 20; // remaining
                // is after the 4 byte header, 16 of which we've read

                if (bytesToRead > 0) // more data trailing?
                {
                    fullBuffer = new byte[bytesToRead + headerBuffer.length];
                    System.arraycopy(headerBuffer, 0, fullBuffer, 0,
                            headerBuffer.length);

                    byte[] extended = new byte[bytesToRead];
                    usb.bulkIn(lowSpeedInEndPoint, extended, extended.length);
                    System.arraycopy(extended, 0, fullBuffer,
                            headerBuffer.length, extended.length);
                } else {
                    fullBuffer = headerBuffer;
                }

                response = OceanBinaryProtocolMessageV2
                        .parseByteStream(fullBuffer);
            }
        }
        // Returns the data of the fully parsed message; a null from parseByteStream gives null.
        if (null != response) {
            return response.getData();
        }
        return null;
    }

    /**
     * Sends a command with the ack-request flag set, reads a single 64-byte reply and parses only
     * its header. Returns true when the header parses, repeats the same message type and carries
     * no NAK; otherwise it returns false, which every caller in this class turns into IOException.
     * Payload handling matches queryDevice.
     */
    public boolean sendCommandToDevice(int messageType, byte[] payload)
            throws IOException {

        byte[] rawResponse = new byte[64];
        OceanBinaryProtocolMessageV2 request = new OceanBinaryProtocolMessageV2();
        request.setMessageType(messageType);
        request.setAckRequestedFlag();

        if (null != payload) {
            if (payload.length <= 16) {
                request.setImmediateData(payload);
            } else // break up over multiple packets
            {
                request.setPayload(payload);
            }
        }

        synchronized (in) {
            synchronized (out) {
                // Now that we're synchronized, write and read!
                byte[] stream = request.toByteStream();
                usb.bulkOut(dataOutEndPoint, stream, stream.length);
                usb.bulkIn(lowSpeedInEndPoint, rawResponse, rawResponse.length);

                OceanBinaryProtocolMessageV2 response = OceanBinaryProtocolMessageV2
                        .parseHeaderFromByteStream(rawResponse);
                if (null == response
                        || response.getMessageType() != messageType
                        || response.isNackFlagSet()) {
                    return false;
                }

                return true;
            }
        }
    }

    /**
     * Bad-pixel methods forward to the feature that was sized with the pixel count at open time.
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
     * Auto-null values forward to the feature whose settings initFeatures recorded once when it
     * was created.
     */
    public int getBaseOffsetValue() {
        return autonulling.getBaseOffsetValue();
    }

    public void setBaseOffsetValue(int value) {
        autonulling.setBaseOffsetValue(value);
    }

    public double getSaturationValue() {
        return autonulling.getSaturationValue();
    }

    public void setSaturationValue(double value) {
        autonulling.setSaturationValue(value);
    }

    /**
     * Repeats the recordSettings call that initFeatures makes right after creating the feature.
     */
    public void recordSettings() {
        autonulling.recordSettings();
    }

    public int getMaxSaturationValue() {
        return autonulling.getMaxSaturationValue();
    }

    /**
     * Single-strobe timing forwards to its feature; setStrobeEnable above is separate and sends
     * its own message to the device.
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

    public void setSingleStrobeEnable(boolean value) throws IOException {
        singleStrobe.setSingleStrobeEnable(value);
    }

    public boolean getSingleStrobeEnable() throws IOException {
        return singleStrobe.getSingleStrobeEnable();
    }

    /**
     * Continuous-strobe settings forward to the feature built in initFeatures.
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

    public void setContinuousModeType(boolean mode) throws IOException {
        continuousStrobe.setContinuousModeType(mode);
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

    public void setContinuousEnable(boolean value) throws IOException {
        continuousStrobe.setContinuousEnable(value);
    }

    public boolean getContinuousEnable() {
        return continuousStrobe.getContinuousEnable();
    }

    /**
     * GPIO value and direction calls forward to the GPIO feature.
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
     * Returns null rather than an empty BitSet, so callers must check the result before using it.
     */
    public BitSet getMuxBits() throws IOException {
        return null;
    }
    public int getNumberOfPins() {
        return gpio.getNumberOfPins();
    }
    // the following are NOT implemented in HR4 and do nothing.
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
     * Reads the temperature through the board-temperature feature on each call.
     */
    public double getBoardTemperatureCelsius() throws IOException {
        return boardTemperature.getBoardTemperatureCelsius();
    }

    /**
     * Version details come from the advanced-version feature, not from the queries that
     * getFirmwareVersion makes.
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
     * Always true, because this class implements AdvancedVersion.
     */
    public boolean isAdvancedVersion() {
        return this instanceof AdvancedVersion;
    }

    /**
     * Firmware and FPGA images are passed to the version feature along with the size the caller
     * gives.
     */
    public void uploadFirmware(File file, long fileSize) throws IOException {
        version.uploadFirmware(file, fileSize);
    }

    public void uploadFPGA(File file, long fileSize) throws IOException {
        version.uploadFPGA(file, fileSize);
    }

    /**
     * Listeners are held by the version feature, not by this class.
     */
    public void addAcquisitionListener(AcquisitionListener listener) {
        version.addAcquisitionListener(listener);
    }

    public void removeAcquisitionListener(AcquisitionListener listener) {
        version.removeAcquisitionListener(listener);
    }

    /**
     * USB ID and string methods forward to devInfo, which initFeatures creates but does not put in
     * featureMap.
     */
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
     * Reset is delegated the same way; opened stays true afterwards because nothing here clears
     * it.
     */
    public void resetDevice() throws IOException {
        devInfo.resetDevice();
    }
}
