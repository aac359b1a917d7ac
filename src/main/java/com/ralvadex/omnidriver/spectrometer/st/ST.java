/*
 * Drives a USB spectrometer over a binary request/reply protocol and exposes its settings,
 * calibration data and spectra through the driver's feature interfaces. A constructor sets the
 * endpoints, then openSpectrometer opens the device. Next, selfDescribe reads the integration time
 * and step, the pixel ranges and the maximum ADC count. Then one channel is built and the feature
 * objects are created; most interface methods here simply forward to them. Apart from the spectrum
 * request, device exchanges in this class go through queryDevice, which returns reply data, or
 * sendCommandToDevice, which returns only whether the device acknowledged, both holding the in and
 * out locks, in that order, for the whole round trip. Calibration coefficients live on the device
 * as small blobs of little-endian floats, reached through numbered info slots, and formatData
 * turns spectrum replies into 16-bit pixel counts clamped at the maximum intensity.
 */
package com.ralvadex.omnidriver.spectrometer.st;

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
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImpl_ST;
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
 * Implements every listed feature interface itself, mostly by forwarding to one feature object per
 * interface; those objects are created in initFeatures, so a forwarding call made before a
 * successful open finds a null field and throws NullPointerException.
 */
public class ST extends USBSpectrometer implements AdvancedVersion, AutoNull, SingleStrobe, ContinuousStrobe, GPIO, WavelengthCalibrationProvider, HardwareTrigger,
        NonlinearityCorrectionProvider, BoardTemperature, OceanBinaryProtocolProvider, BadPixelRemoval, Version, DeviceInformation {

    // This is where we store all of the different ST spectrometers.
    static Spectrometer[] scoreboard = new Spectrometer[64];
    
    //Features
    protected AdvancedVersion advVersion;
    /**
     * The feature fields below are each assigned once in initFeatures, and most of the same
     * objects are also registered in featureMap under their generic Impl classes.
     */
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
    /**
     * The only feature object not registered in featureMap; it is reached solely through the
     * device-information methods at the end of the class.
     */
    protected DeviceInformation devInfo;
    // Cached values
    protected Boolean lastStrobeEnable = null;
    //pixel ranges
    protected PixelRange[] active;
    /**
     * The odc, eoc and active range arrays are filled by getDevicePixelCnt from one device reply
     * and stay null until selfDescribe has run.
     */
    protected PixelRange[] odc;
    protected PixelRange[] eoc;
    protected double[] darkarray;
    protected int totalNumOfPixels;
    // USB useful constants
    private static final short DATA_OUT = 0x01;
    /**
     * Bit 7 set marks an IN endpoint in USB, so 0x81 is the IN side of endpoint 1, paired with the
     * OUT address 0x01.
     */
    private static final short DATA_IN = 0x81;
    private static final short MAX_PACKET_SIZE = 512;
    private boolean opened;
    
    /**
     * Claims the next unclaimed device; because opening failures are swallowed, a caller can get
     * an instance with no device open and null feature fields.
     */
    public ST() throws IOException {
    	super();
    	// Failures while opening are ignored here
    	try {
    		setEndpoints();
    		openNextUnclaimedUSB();
    	}catch (Exception e) {
    
    	}
    }
    
    /**
     * Opens the device at the given index and, unlike the no-argument constructor, lets any
     * IOException from opening reach the caller.
     */
    public ST(int index) throws IOException {
    	super();
    	setEndpoints();
    	openSpectrometer(index);
    }
    
    /**
     * The two IN descriptors are identical, both at 0x81 with 512-byte packets, so every IN
     * transfer uses the same pipe; both constructors call this before opening because the open
     * path needs the endpoints.
     */
    public void setEndpoints() {
    	dataOutEndPoint = new USBEndpointDescriptor((byte) 0x07, (byte) 5, DATA_OUT, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
        highSpeedInEndPoint1 = new USBEndpointDescriptor((byte) 0x07, (byte) 5, DATA_IN, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
        lowSpeedInEndPoint = new USBEndpointDescriptor((byte) 0x07, (byte) 5, DATA_IN, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
    }

    /**
     * Returns the static 64-slot array shared by every ST instance, not a per-instance array.
     */
    protected Spectrometer[] getScoreboard() {
        return scoreboard;
    }
    
    
    /**
     * Order matters: the device must be open before selfDescribe queries it, and selfDescribe must
     * set numberOfCCDPixels before initFeatures and the pipeSize computation use it.
     */
    public void openSpectrometer(int index) throws IOException {
    	this.vendorID = 0x0999;
        this.productID = 0x1000;
        // The opened flag stops a repeated call from reopening the USB device, but the
        // description, channel and feature setup below still run again.
        if (!opened)
        usb.openDevice(vendorID, productID, index);
        deviceIndex = index;
        selfDescribe();
        channelIndex = 0;
        numChannels = 1;
        // Exactly one channel is created, at index 0, with a new Coefficients object.
        channels = new SpectrometerChannel[1];
        channels[channelIndex] = new SpectrometerChannel(this, new Coefficients(), channelIndex);
        initFeatures(usb);
        finishConstruction();
        opened = true;
        // The raw transfer buffer allows 4 bytes per pixel plus fixed extras: for 1024 pixels,
        // 1024*4+40+128 = 4264, and the 104 added next gives 4368 bytes.
        pipeSize = numberOfCCDPixels * 4 + 40 + 128;
        pipeSize += 104; //big feature bitset           
        rawData = new byte[pipeSize];
    }

    /**
     * Creates each feature object and registers it in featureMap under its generic Impl class, so
     * a lookup by that class finds the device-specific subclass; each cast throws
     * ClassCastException unless the object extends the class it is registered under.
     */
    private void initFeatures(USBInterface usb) throws IOException {
        //Hardware trigger
        hardwareTrigger = new HardwareTriggerImpl_ST(this, usb, new STTriggerMode[]{
                new STTriggerMode(STTriggerMode.ST_TRIGGER_MODE_NORMAL),
                new STTriggerMode(STTriggerMode.ST_TRIGGER_MODE_EDGE),
                new STTriggerMode(STTriggerMode.ST_TRIGGER_MODE_LEVEL)
                });
        // The hardware trigger feature was given three ST modes, normal, edge and level, and is
        // registered under HardwareTriggerImpl although the field has the interface type.
        featureMap.put(HardwareTriggerImpl.class, (HardwareTriggerImpl) hardwareTrigger);
        //AutoNulling
        autonulling = new AutoNullImpl_STS3(this, usb);
        featureMap.put(AutoNullImpl.class, (AutoNullImpl) autonulling);
        // Auto-nulling is the only feature that has recordSettings called during setup, right
        // after it is registered.
        autonulling.recordSettings();
        //Single Strobe
        singleStrobe = new SingleStrobeImpl_STS3(this, usb);
        featureMap.put(SingleStrobeImpl.class, (SingleStrobeImpl) singleStrobe);
        //Continuous Strobe
        continuousStrobe = new ContinuousStrobeImpl_STS3(this, usb);
        featureMap.put(ContinuousStrobeImpl.class, (ContinuousStrobeImpl) continuousStrobe);
        //GPIO
        gpio = new GPIOImpl_STS3(this, usb);
        featureMap.put(GPIOImpl.class, (GPIOImpl) gpio);
        // Wavelength calibration
        wavelength = new WavelengthCalibrationImpl(usb, this);
        featureMap.put(WavelengthCalibrationImpl.class, (WavelengthCalibrationImpl) wavelength);
        //Non Linearity Correction
        nonlinearity = new NonlinearityCorrectionImpl(usb, this);
        featureMap.put(NonlinearityCorrectionImpl.class, (NonlinearityCorrectionImpl) nonlinearity);
        //Board Temperature
        boardTemperature = new BoardTemperatureImpl_STS3(this, usb);
        featureMap.put(BoardTemperatureImpl.class, (BoardTemperatureImpl) boardTemperature);
        //Bad Pixel Removal
        badPixels = new BadPixelRemovalImpl_STS3(this, usb, numberOfCCDPixels);
        featureMap.put(BadPixelRemovalImpl.class, (BadPixelRemovalImpl) badPixels);
        //Advanced version
        advVersion = new AdvancedVersionImpl_OBP2(this, usb);
        featureMap.put(AdvancedVersionImpl.class, (AdvancedVersionImpl) advVersion);
        //Version
        version = new VersionImpl(usb, this);
        featureMap.put(VersionImpl.class, (VersionImpl) version);
        //Device Information
        devInfo = new DeviceInformation_OBP2(this, usb);
    }

    /**
     * Lets us read the spectrometer to see what kinds of features it has and
     * what things it can do.
     * @exception IOException thrown on error
     */
    protected void selfDescribe() throws IOException {
        // These fixed limits are starting values; setIntegrationLimits below replaces the
        // 10-microsecond increment with the device's own step, or with 1 if it cannot read one.
        integrationTimeMinimum = 10; //microseconds
        integrationTimeMaximum = 85000000; //microseconds
        integrationTimeIncrement = 10; //microseconds
        integrationTimeBase = 1;
        integrationTime = getDeviceIntTime();
        setIntegrationLimits();
        // Besides returning the total, getDevicePixelCnt fills the odc, eoc and active ranges and
        // both dark-pixel counts.
        numberOfCCDPixels = getDevicePixelCnt();
        totalNumOfPixels = numberOfCCDPixels;
        // A failed max-ADC query throws here, which aborts openSpectrometer before any feature
        // object exists.
        maxIntensity = getDeviceMaxADC();
    }

    /**
     * Returns the raw reply data, or null when the device gives no matching, unrejected reply;
     * getInfo treats null as an empty string.
     */
    protected byte[] readSerialNumber() throws IOException {
        return queryDevice(0x100, null);
    }

    /**
     * Sends the bytes before the first zero byte, or the whole array if there is none: for
     * {'A','B',0,'C'} only "AB" is written, and a rejected write throws IOException.
     */
    protected void writeSerialNumber(byte sn[]) throws IOException {
        int len;
        for (len = 0; (len < sn.length) && (0 != sn[len]); len++) {
        }
        byte buf[] = new byte[len];
        System.arraycopy(sn, 0, buf, 0, len);
        boolean success = sendCommandToDevice(0x101, buf);
        if (false == success) {
            throw new IOException("Failed to set serial number.");
        }
    }

    
    /**
     * Reads the 20-byte wavelength blob, a 4-byte header followed by four floats, with coefficient
     * n in bytes 4n+4 to 4n+7 and byte 4n+4 least significant, the same layout
     * writeWavelengthCoeff stores.
     */
    protected float readWavelengthCoeff(int order) throws IOException {
        byte data[] = queryDevice(0x01100, null);
        if ((null != data) && (data.length >= 20)) {
            float retval = 0.0f;

            // Returns as soon as the requested order is reached; an order outside 0 to 3 matches
            // nothing and falls through to 0.0.
            for (int index = 0; index < 4; index++) {
                int temp = ByteRoutines.makeDWord(data[index * 4 + 7], data[index * 4 + 6], data[index * 4 + 5], data[index * 4 + 4]);
                if (order == index) {
                    retval = Float.intBitsToFloat(temp);
                    return retval;
                }
            }
            return retval;
        } else {
            // With no reply or one shorter than 20 bytes, order 1 reads as 1.0 and every other
            // order as 0.0.
            switch (order) {
                case 1:
                    return 1.0f;
                default:
                    return 0.0f;
            }

        }
    }

    /**
     * Read-modify-write: the current blob is fetched so the other three coefficients keep their
     * stored values and only the requested one changes.
     */
    protected void writeWavelengthCoeff(byte raw[], int order) throws IOException {
        int totalSize = 20;
        int blobSize;
        byte[] data_in = queryDevice(0x01100, null);
        // A missing or short blob is replaced by a new zero-filled 20-byte one, so the
        // coefficients not being written become 0.
        if ((null == data_in) || (data_in.length < totalSize)) {
            blobSize = totalSize - 4;
            data_in = new byte[totalSize];
            // The new 20-byte blob stores 16, its length without the header, as a little-endian
            // 32-bit header.
            data_in[0] = (byte) (blobSize & 0x0FF);
            data_in[1] = (byte) ((blobSize >> 8) & 0x0FF);
            data_in[2] = (byte) ((blobSize >> 16) & 0x0FF);
            data_in[3] = (byte) ((blobSize >> 24) & 0x0FF);
        }

        //Build string to parse into a float for convertion
        String str = new String();
        // raw holds the coefficient as ASCII text such as "1.5", one char per byte; text that is
        // not a float makes parseFloat throw NumberFormatException before anything is sent.
        for (int i = 0; i < raw.length; i++) {
            str += (char) raw[i];
        }
        float f = Float.parseFloat(str);
        int fbytes = Float.floatToRawIntBits(f);

        // For 1.5 the raw bits are 0x3FC00000, so with order 1 bytes 8 to 11 become 00 00 C0 3F;
        // an order outside 0 to 3 changes no byte, yet the blob is still sent back.
        for (int index = 0; index < 4; index++) {
            if (index == order) {
                data_in[order * 4 + 4] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(fbytes));
                data_in[order * 4 + 5] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(fbytes));
                data_in[order * 4 + 6] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(fbytes));
                data_in[order * 4 + 7] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(fbytes));
            }
        }
        boolean success = sendCommandToDevice(0x01101, data_in);
        if (false == success) {
            throw new IOException("Failed to write wavelength coefficient.");
        }
    }

    /**
     * Same layout and fallback as readWavelengthCoeff, but the blob is 36 bytes: a 4-byte header
     * and eight floats, order n at bytes 4n+4 to 4n+7.
     */
    protected float readNonlinearityCoeff(int order) throws IOException {
        byte[] data = queryDevice(0x01200, null);
        if ((null != data) && (data.length >= 36)) {

            float retval = 0.0f;
            for (int index = 0; index < 8; index++) {
                int temp = ByteRoutines.makeDWord(data[index * 4 + 7], data[index * 4 + 6], data[index * 4 + 5], data[index * 4 + 4]);
                if (order == index) {
                    retval = Float.intBitsToFloat(temp);
                    return retval;
                }
            }
            return retval;
        } else {
            switch (order) {
                case 1:
                    return 1.0f;
                default:
                    return 0.0f;
            }
        }
    }

    /**
     * Works like writeWavelengthCoeff on the 36-byte nonlinearity blob, whose new header holds 32;
     * valid orders are 0 to 7 and others leave the blob unchanged.
     */
    protected void writeNonlinearityCoeff(byte raw[], int order) throws IOException {
        int totalSize = 36;
        int blobSize;
        byte[] data_in = queryDevice(0x01200, null);
        if ((null == data_in) || (data_in.length < totalSize)) {
            blobSize = totalSize - 4;
            data_in = new byte[totalSize];
            data_in[0] = (byte) (blobSize & 0x0FF);
            data_in[1] = (byte) ((blobSize >> 8) & 0x0FF);
            data_in[2] = (byte) ((blobSize >> 16) & 0x0FF);
            data_in[3] = (byte) ((blobSize >> 24) & 0x0FF);
        }

        //Build string to parse into a float for conversion
        String str = new String();
        for (int i = 0; i < raw.length; i++) {
            str += (char) raw[i];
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
     * The 0x0607 reply is used as text, decoded with the platform default charset, only when
     * longer than one byte; a name "ST" and number bytes {0x03, 0x02, 0x01} give "ST 1.2.3", while
     * no name gives " 1.2.3" with a leading space.
     */
    public String getFirmwareVersion() throws IOException {
        String prefix = new String();
        byte payload[] = queryDevice(0x0607, null);
        if ((null != payload) && (payload.length > 1)) {
            prefix = new String(payload);
        }
        String suffix = getFirmwareNumber();
        return new String(prefix + " " + suffix);
    }

    /**
     * Examples: {0x05} gives ".005", {0x01, 0x23} gives ".0123", and {0x03, 0x02, 0x01} gives
     * "1.2.3". Each byte is masked to 0-255 before Integer.toHexString, so 0xF0 becomes "f0".
     * No reply gives an empty string.
     */
    private String getFirmwareNumber() throws IOException {
        String res = new String();
        byte payload[] = queryDevice(0x04, null);
        if ((null != payload) && (payload.length == 1)) {
            res += ".00" + Integer.toHexString(payload[0] & 0xFF);
        } else if ((null != payload) && (payload.length == 2)) {
            res += ".0" + Integer.toHexString(payload[0] & 0xFF) + Integer.toHexString(payload[1] & 0xFF);
        } else if ((null != payload) && (payload.length > 2)) {
            // Only the first three bytes are used, printed last to first; any further bytes are
            // ignored.
            res += Integer.toHexString(payload[2] & 0xFF) + "." + Integer.toHexString(payload[1] & 0xFF) + "." + Integer.toHexString(payload[0] & 0xFF);
        } else {
            return new String();
        }
        return res;
    }

    /**
     * Builds text from the slot bytes up to the first zero byte, casting each byte straight to
     * char; a null from the device becomes an empty string, and a wavelength coefficient of 2.5 in
     * slot 1 reads as "2.5".
     */
    public String getInfo(int slot) throws IOException {
        byte bytes[] = getInfoBytes(slot);
        if (null == bytes) {
            bytes = new byte[0];
        }
        String retval = new String();
        for (int i = 0; (i < bytes.length) && (bytes[i] != 0); i++) {
            retval += (char) bytes[i];
        }
        return retval;
    }

    /**
     * Slot 0 is the serial number, slots 1 to 4 are wavelength orders 0 to 3 and slots 6 to 13
     * nonlinearity orders 0 to 7; coefficients come back as Float.toString text, so 1.0f gives
     * "1.0".
     */
    public byte[] getInfoBytes(int slot) throws IOException {
        byte retval[] = new byte[0];
        float coeff = 0.0f;
        switch (slot) {
            case 0: // serial number
                retval = readSerialNumber();
                break;
            case 1: // wavelength coefficients
            case 2:
            case 3:
            case 4:
                coeff = readWavelengthCoeff(slot - 1);
                retval = Float.toString(coeff).getBytes("US-ASCII");
                break;
            // Slot 5 does not query the device and returns the empty array set above.
            case 5: // stray light coefficient
                break;
            case 6: // nonlinearity coefficients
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
                // Not supported; a fixed placeholder value is returned
                retval = "7".getBytes("US-ASCII");
                break;
            // Any other slot, negative ones included, reads as "0.0" instead of failing, whereas
            // setInfoBytes throws for such slots.
            default:
                retval = Float.toString(0.0f).getBytes("US-ASCII");
        }
        return retval;
    }

    /**
     * US-ASCII encoding turns each character outside ASCII into '?' before the bytes reach
     * setInfoBytes.
     */
    public void setInfo(int slot, String str) throws IOException {
        setInfoBytes(slot, str.getBytes("US-ASCII"));

    }

    /**
     * Slots 5 and 14 are accepted and ignored, and any slot outside 0 to 14 throws
     * UnsupportedOperationException; coefficient slots expect the value as ASCII float text.
     */
    public void setInfoBytes(int slot, byte[] byteArray) throws IOException {
        switch (slot) {
            case 0: // serial number
                writeSerialNumber(byteArray);
                break;
            case 1: // wavelength coefficients
            case 2:
            case 3:
            case 4:
                writeWavelengthCoeff(byteArray, slot - 1);
                break;
            case 5: // stray light coefficient
                break;
            case 6: // nonlinearity coefficients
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
                break;
            default:
                throw new UnsupportedOperationException("Not supported yet.");
        }
    }

    /**
     * Reads the integration-time step as a little-endian 32-bit value, so bytes {0x0A,0,0,0} give
     * 10; a short reply, no reply or an IOException all leave the step at 1 instead of
     * propagating.
     */
    private void setIntegrationLimits() {
        try {
            byte data2[] = queryDevice(0xc02, null);
            if ((null != data2) && (data2.length >= 4)) {
                integrationTimeIncrement = ByteRoutines.makeDWord(data2[3], data2[2], data2[1], data2[0]);
            } else {
                integrationTimeIncrement = 1;
            }
        } catch (IOException e) {
            integrationTimeIncrement = 1;
        }

    }

    /**
     * Requests a spectrum from the spectrometer
     * @exception IOException thrown on errors
     */
    protected void requestSpectrum() throws IOException {
        //send CMD_request_spectra code to pipe        
        OceanBinaryProtocolMessageV2 request = new OceanBinaryProtocolMessageV2();
        // Sends a bare request with no payload and no acknowledgement flag, taking only the out
        // lock, and reads nothing back here.
        request.setMessageType(0x1C00);
        byte stream[] = request.toByteStream();
        synchronized (out) {
            usb.bulkOut(dataOutEndPoint, stream, stream.length);
        }
    }

    /**
     * Reads a spectrum while holding both USB stream locks.
     * @exception IOException thrown on errors
     */
    public void readSpectrum() throws IOException {
        // Taking in before out, the same order as queryDevice and sendCommandToDevice, keeps a
        // spectrum read and a query from interleaving their transfers and keeps these methods from
        // deadlocking on each other.
        synchronized (in) {
            synchronized (out) {
                super.readSpectrum();
            }
        }
    }

    /**
     *
     * @param data Container for the spectral data, array is plain byte format.
     * @exception IOException thrown on errors
     */
    protected void readSpectrum(byte[] data) throws IOException {
        // Same lock order as readSpectrum(), around the superclass read into the caller's buffer.
        synchronized (in) {
            synchronized (out) {
                super.readSpectrum(data);
            }
        }
    }

    /**
     *
     * @param value  Enable/disable the continuous strobe lamp.
     * @exception IOException thrown on errors.
     */
    @Override
    public void setStrobeEnable(boolean value) throws IOException {
        // The flag goes in byte 0 of a 4-byte payload, {1,0,0,0} for on; at 4 bytes it travels as
        // immediate data in sendCommandToDevice.
        int val = value ? 1 : 0;
        byte payload[] = new byte[4];
        payload[0] = (byte) (val & 0xFF);
        boolean success = sendCommandToDevice(0x0F01, payload);
        if (false == success) {
            throw new IOException("Failed to set lamp enable.");
        }
        // strobeOn changes only after the device acknowledges, so a failed call throws and leaves
        // the cached state as it was.
        strobeOn = new Boolean(value);
    }

    /**
     * Reads the maximum ADC count as a little-endian 32-bit value; selfDescribe stores it as
     * maxIntensity, which formatData uses as the saturation threshold.
     */
    protected int getDeviceMaxADC() throws IOException {
        byte[] data = queryDevice(0x1D00, null);/*CMD_MAX_ADC*/
        if ((null != data) && (data.length >= 4)) {
            return ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
        } else {
            throw new IOException("Failed to read max. adc");
        }
    }

    /**
     * One reply holds three range lists: bytes 2 and 3 give the total pixel count, then from byte
     * 4 each list is a 16-bit count of values followed by those 16-bit values in min/max pairs,
     * all low byte first. For example total bytes 00 04 give 1024, and 02 00 at byte 4 announces
     * two values, so one range is read from bytes 6 to 9 and the next list's count starts at byte
     * 10.
     */
    protected int getDevicePixelCnt() throws IOException {
        PixelRange[] ranges;
        byte zero = (byte) 0;
        byte[] data = queryDevice(0x0E00, new byte[]{(byte) 0x00});
        if ((null != data) && (data.length >= 2)) {
            int min = 0;
            int max = 0;
            int index = 4;
            int arraySize = ByteRoutines.makeDWord(zero, zero, data[index + 1], data[index]);
            // arraySize counts 16-bit values, two per range, so it is halved to get the number of
            // ranges.
            ranges = new PixelRange[arraySize / 2];
            index += 2;
            int range;
            for (range = 0; range < ranges.length; range++) {
                min = ByteRoutines.makeDWord(zero, zero, data[range * 4 + index + 1], data[range * 4 + index]);
                max = ByteRoutines.makeDWord(zero, zero, data[range * 4 + index + 3], data[range * 4 + index + 2]);
                ranges[range] = new PixelRange(min, max);
            }
            odc = ranges;
            int tempODC = 0;
            // Both dark-pixel counts are the sum of getPixels over the odc ranges, and 0 when the
            // list is empty.
            for (int ind = 0; ind < odc.length; ind++) {
                tempODC += odc[ind].getPixels();
            }
            numberOfDarkCCDPixels = tempODC;
            numberOfDarkPixels = tempODC;
            //get eoc
            index += range * 4;
            arraySize = ByteRoutines.makeDWord(zero, zero, data[index + 1], data[index]);
            ranges = new PixelRange[arraySize / 2];
            index += 2;
            for (range = 0; range < ranges.length; range++) {
                min = ByteRoutines.makeDWord(zero, zero, data[range * 4 + index + 1], data[range * 4 + index]);
                max = ByteRoutines.makeDWord(zero, zero, data[range * 4 + index + 3], data[range * 4 + index + 2]);
                ranges[range] = new PixelRange(min, max);
            }
            eoc = ranges;
            //get active pixel ranges
            index += range * 4;
            arraySize = ByteRoutines.makeDWord(zero, zero, data[index + 1], data[index]);
            ranges = new PixelRange[arraySize / 2];
            index += 2;
            for (range = 0; range < ranges.length; range++) {
                min = ByteRoutines.makeDWord(zero, zero, data[range * 4 + index + 1], data[range * 4 + index]);
                max = ByteRoutines.makeDWord(zero, zero, data[range * 4 + index + 3], data[range * 4 + index + 2]);
                ranges[range] = new PixelRange(min, max);
            }
            active = ranges;

            // The returned total is read from bytes 2 and 3 and is not compared with the ranges.
            int all = ByteRoutines.makeDWord(zero, zero, data[3], data[2]);
            return all;

        } else {
            throw new IOException("Failed to read pixel count");
        }

    }

    /**
     * These three getters return the arrays stored by getDevicePixelCnt, not copies, and null
     * before selfDescribe has run; none of them queries the device.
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

    /**
     *
     * @return number of Dark Pixels in the spectrum. This is used for bench
     * independent parsing so that we know how many dark pixels are available.
     */
    public int getNumberOfDarkCCDPixels() {
        return numberOfDarkCCDPixels;
    }

    public int getMaxIntensity() {
        return maxIntensity;
    }

    
    /**
     * Always returns an empty array.
     */
    public byte[] getStatusArray() throws IOException {
        return new byte[0];
    }

    /**
     * Does nothing; all setup happens in openSpectrometer.
     */
    public void initialize() throws IOException {
    }

    /**
     *
     * @return Integration Time in microseconds
     * @exception IOException will be thrown if an error occurs reading from
     * USB.
     */
    protected int getDeviceIntTime() throws IOException {
        // Sends one immediate zero byte with the query and reads back microseconds as a
        // little-endian 32-bit value; a short reply throws, aborting selfDescribe.
        byte[] data = queryDevice(0x0C00, new byte[]{(byte) 0x00});
        if ((null != data) && (data.length >= 4)) {
            return ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
        } else {
            throw new
                    IOException("Failed to read integration time");
        }

    }

    /**
     * Allows user to write an integration time to the spectrometer.
     *
     * @param intTime time in microseconds
     * @exception IOException will be thrown on any device communication error.
     */
    public void setIntegrationTime(int intTime) throws IOException {
        // The early return compares the unclamped request with the cached time, so asking for the
        // current value sends nothing to the device.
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
        // Rounds down to the step after clamping to the minimum and maximum, 10 and 85000000 as
        // set in selfDescribe: with a step of 10, a request of 12345 becomes 12340.
        intTime = intTime - (intTime % getIntegrationTimeIncrement());
        int newTime = intTime;
        // The cache keeps microseconds while the device gets the value divided by
        // integrationTimeBase, which selfDescribe sets to 1.
        intTime /= getIntegrationTimeBase();

        // Sent low byte first, so 12340 (0x3034) goes out as 34 30 00 00.
        byte iData[] = new byte[4];
        iData[0] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(intTime));
        iData[1] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(intTime));
        iData[2] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(intTime));
        iData[3] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(intTime));
        boolean success = sendCommandToDevice(0xC01, iData);
        if (false == success) {
            throw new IOException("Failed to set integration time.");
        }
        // Cached only after the device acknowledges, so a rejected write keeps the old value and
        // an identical later request is tried again.
        integrationTime = newTime;
    }

    /**
     * A read with a side effect: when the query returns null, a 16-byte default whose first byte
     * is '1' and whose rest is zero is written to the device and returned, and a failed write
     * throws IOException.
     */
    public byte[] readBenchID() throws IOException {
        byte res[] = queryDevice(0x0800, null);
        if (null == res) {
            res = new byte[16];
            res[0] = (byte) '1';
            writeBenchID(res);
        }
        return res;
    }

    public void writeBenchID(byte id[]) throws IOException {
        boolean success = sendCommandToDevice(0x0801, id);
        if (false == success) {
            throw new IOException("Failed to set bench ID.");
        }
    }

    /**
     * Same read-or-write-default pattern as readBenchID, through the bench serial-number query.
     */
    public byte[] readBenchSerialNumber() throws IOException {
        byte res[] = queryDevice(0x0802, null);
        if (null == res) {
            res = new byte[16];
            res[0] = (byte) '1';
            writeBenchSerialNumber(res);
        }
        return res;
    }

    public void writeBenchSerialNumber(byte sn[]) throws IOException {
        boolean success = sendCommandToDevice(0x0803, sn);
        if (false == success) {
            throw new IOException("Failed to set bench serial number.");
        }
    }

    /**
     * Same read-or-write-default pattern as readBenchID.
     */
    public byte[] readDetectorSerialNumber() throws IOException {
        byte res[] = queryDevice(0x0800, null);
        if (null == res) {
            res = new byte[16];
            res[0] = (byte) '1';
            writeDetectorSerialNumber(res);
        }
        return res;
    }

    public void writeDetectorSerialNumber(byte sn[]) throws IOException {
        boolean success = sendCommandToDevice(0x0800, sn);
        if (false == success) {
            throw new IOException("Failed to set bench serial number.");
        }
    }

    /**
     * Reads a 16-bit little-endian width; without a reply of at least 2 bytes it writes 100 to the
     * device and returns 100.
     */
    public Integer readSlitWidthMicrons() throws IOException {
        byte data[] = queryDevice(0x0804, null);
        if ((null != data) && (data.length >= 2)) {
            return new Integer(ByteRoutines.makeWord(data[1], data[0]));
        } else {
            short val = (short) 100;
            writeSlitWidthMicrons(val);
            return (int) val;
        }
    }

    /**
     * Sent low byte first, so 100 (0x0064) goes out as 64 00.
     */
    public void writeSlitWidthMicrons(short microns) throws IOException {
        byte payload[] = new byte[2];
        payload[0] = (byte) (microns & 0xff);
        payload[1] = (byte) ((microns >> 8) & 0xff);

        boolean success = sendCommandToDevice(0x0805, payload);
        if (false == success) {
            throw new IOException("Failed to set slit width.");
        }
    }

    /**
     * Same as readSlitWidthMicrons, with 2000 written and returned when the device gives no valid
     * reply.
     */
    public Integer readFiberDiameterMicrons() throws IOException {
        byte data[] = queryDevice(0x0806, null);
        if ((null != data) && (data.length >= 2)) {
            return new Integer(ByteRoutines.makeWord(data[1], data[0]));
        } else {
            short val = (short) 2000;
            writeFiberDiameterMicrons(val);
            return (int) val;
        }
    }

    /**
     * Sent low byte first, so 2000 (0x07D0) goes out as D0 07.
     */
    public void writeFiberDiameterMicrons(short microns) throws IOException {
        byte payload[] = new byte[2];
        payload[0] = (byte) (microns & 0xff);
        payload[1] = (byte) ((microns >> 8) & 0xff);

        boolean success = sendCommandToDevice(0x0807, payload);
        if (false == success) {
            throw new IOException("Failed to set fiber diameter.");
        }
    }

    /**
     * readGrating, readCoating and readFilter each follow the readBenchID pattern, writing the
     * same 16-byte default through their own command when the query returns null.
     */
    public byte[] readGrating() throws IOException {
        byte res[] = queryDevice(0x0808, null);
        if (null == res) {
            res = new byte[16];
            res[0] = (byte) '1';
            writeGrating(res);
        }
        return res;
    }

    public void writeGrating(byte grating[]) throws IOException {
        boolean success = sendCommandToDevice(0x0809, grating);
        if (false == success) {
            throw new IOException("Failed to set grating.");
        }
    }

    public byte[] readCoating() throws IOException {
        byte res[] = queryDevice(0x080C, null);
        if (null == res) {
            res = new byte[16];
            res[0] = (byte) '1';
            writeCoating(res);
        }
        return res;
    }

    public void writeCoating(byte coating[]) throws IOException {
        boolean success = sendCommandToDevice(0x080D, coating);
        if (false == success) {
            throw new IOException("Failed to set coating.");
        }
    }

    public byte[] readFilter() throws IOException {
        byte res[] = queryDevice(0x080A, null);
        if (null == res) {
            res = new byte[16];
            res[0] = (byte) '1';
            writeFilter(res);
        }
        return res;
    }

    public void writeFilter(byte filter[]) throws IOException {
        boolean success = sendCommandToDevice(0x080B, filter);
        if (false == success) {
            throw new IOException("Failed to set coating.");
        }
    }

    /**
     * The protocol wrapper is parsed, the first 32 data bytes are skipped, and each following pair
     * of bytes becomes one pixel, low byte first. Pixels fill the spectrum array from index 0 up
     * to the shorter of its length and the number of complete pairs, so later entries keep their
     * old values and an odd trailing byte is ignored; the same spec object is returned.
     */
    protected Spectrum formatData(byte[] raw, Spectrum spec) throws IOException {
        int metadataLength = 32;
        byte zero = (byte) 0;
        double[] spectrum = spec.getSpectrum();
        logger.finest("Formatting data");
        // maxIntensity, read by getDeviceMaxADC in selfDescribe, is the saturation threshold.
        double saturationValue = (double) getMaxIntensity();
        spec.setSaturated(false);
        OceanBinaryProtocolMessageV2 obp = OceanBinaryProtocolMessageV2.parseByteStream(raw);
        byte[] data = obp.getData();
        if (null == data || data.length < 32) { // 32 is the size of the metadata header
            throw new IOException("Bad spectral message format");
        }
        // the metadata is copied out but not otherwise used
        byte metadata[] = new byte[metadataLength];
        System.arraycopy(data, 0, metadata, 0, metadataLength);
        byte pixels[] = new byte[obp.getData().length - metadataLength];
        System.arraycopy(data, metadataLength, pixels, 0, pixels.length);

        for (int i = 0; (i < spectrum.length) && (i < pixels.length / 2); i++) {
            byte LSWLSB = pixels[2 * i];
            byte LSWMSB = pixels[2 * i + 1];
            // Only two bytes feed each value, so pixels range from 0 to 65535: bytes 10 27 give
            // 0x2710, which is 10000.
            int pixel = ByteRoutines.makeDWord(zero, zero, LSWMSB, LSWLSB) & 0x000fffff;
            spectrum[i] = pixel;
            // Reaching the threshold counts as saturated: with a maximum of 65535 a pixel of 65535
            // sets the flag, and any larger value would be stored as the threshold.
            if (pixel >= saturationValue) {
                spec.setSaturated(true);
                pixel = (int) saturationValue;
            }
            spectrum[i] = pixel;
        }
        return spec;
    }

     /**
      * Returns seven providers in a fixed order; the board-temperature and bad-pixel objects,
      * though GUI providers, are not included.
      */
     public GUIProvider[] getGUIFeatures() {
        Vector<GUIProvider> features = new Vector<GUIProvider>();
        features.add(wavelength);
        features.add(nonlinearity);
        features.add(singleStrobe);
        features.add(continuousStrobe);
        features.add(gpio);
        features.add(autonulling);
        features.add(version);
        return features.toArray(new GUIProvider[0]);
    }

    /**
     * The wavelength calibration methods forward to the feature created in initFeatures.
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

    public double[] getWavelengths(int channelIndex) {
        return wavelength.getWavelengths(channelIndex);
    }

    public void setWavelengths(double[] wavelengths, int channelIndex) {
        wavelength.setWavelengths(wavelengths, channelIndex);
    }

    /**
     * The trigger methods forward to the ST hardware-trigger feature and its normal, edge and
     * level modes.
     */
    public void setExternalTriggerMode(int trigMode) throws IOException {
        hardwareTrigger.setExternalTriggerMode(trigMode);
    }

    public Integer getExternalTriggerMode() {
        return hardwareTrigger.getExternalTriggerMode();
    }

    public ExternalTriggerMode[] getExternalTriggerModes() {
        return hardwareTrigger.getExternalTriggerModes();
    }

    /**
     * The nonlinearity methods forward to the feature created in initFeatures.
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
     * Returns the reply's data, or null when the reply header cannot be parsed, carries a
     * different message type or has the NACK flag set. Payloads of up to 16 bytes go as immediate
     * data, longer ones as a separate payload.
     */
    public byte[] queryDevice(int messageType, byte[] payload) throws IOException {
        OceanBinaryProtocolMessageV2 request = new OceanBinaryProtocolMessageV2();
        request.setMessageType(messageType);
        if (null != payload) {
            if (payload.length <= 16) {
                request.setImmediateData(payload);
            } else {
                request.setPayload(payload);
            }
        }
        byte stream[] = request.toByteStream();
        OceanBinaryProtocolMessageV2 response = null;
        synchronized (in) {
            synchronized (out) {
                usb.bulkOut(dataOutEndPoint, stream, stream.length);
                byte[] headerBuffer = new byte[64]; // first read of up to 64 bytes holds the header
                byte fullBuffer[] = null;
                // The first bulk read is parsed for the header only, which gives the message type,
                // the NACK flag and the count of bytes still to come.
                usb.bulkIn(lowSpeedInEndPoint, headerBuffer, headerBuffer.length);
                response = OceanBinaryProtocolMessageV2.parseHeaderFromByteStream(headerBuffer);
                if (null == response || response.getMessageType() != messageType || response.isNackFlagSet()) {
                    return null;
                }

                // need to read more data since the header might not contain all the data
                int bytesToRead = response.getBytesRemaining() - 20; // the remaining bytes include a part of the header that we already have, we can subtract 20 bytes
                // Example: a header reporting 100 bytes remaining means 80 more are read and
                // appended after the 64 already held, giving a 144-byte buffer; 20 or fewer means
                // the first read already held everything.
                if (bytesToRead > 0) {
                    fullBuffer = new byte[bytesToRead + headerBuffer.length];
                    System.arraycopy(headerBuffer, 0, fullBuffer, 0, headerBuffer.length);
                    byte[] extended = new byte[bytesToRead];
                    usb.bulkIn(lowSpeedInEndPoint, extended, extended.length);
                    System.arraycopy(extended, 0, fullBuffer, headerBuffer.length, extended.length);
                } else {
                    fullBuffer = headerBuffer;
                }
                response = OceanBinaryProtocolMessageV2.parseByteStream(fullBuffer);
            }
        }        
        if(null != response)
            return response.getData();
        
        else return null;
    }

    /**
     * Sends a command with the acknowledgement flag set and reads one 64-byte reply, checking only
     * its header. True means the reply had the same message type and no NACK; a rejected,
     * mismatched or unparsable reply gives false, and reply data is never returned.
     */
    public boolean sendCommandToDevice(int messageType, byte[] payload) throws IOException {
        byte rawResponse[] = new byte[64];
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

        // Building, sending and reading all happen under both locks, in then out, so no other
        // exchange can slip its reply in between.
        synchronized (in) {
            synchronized (out) {
                byte stream[] = request.toByteStream();
                usb.bulkOut(dataOutEndPoint, stream, stream.length);
                usb.bulkIn(lowSpeedInEndPoint, rawResponse, rawResponse.length);
                OceanBinaryProtocolMessageV2 response = OceanBinaryProtocolMessageV2.parseHeaderFromByteStream(rawResponse);
                if (null == response || response.getMessageType() != messageType || response.isNackFlagSet()) {
                    return false;
                } else {
                    return true;
                }
            }
        }
    }

    /**
     * The bad-pixel methods forward to the feature that initFeatures created with the pixel count.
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

    public void setBadPixels(int[] indices) throws IOException {
        badPixels.setBadPixels(indices);
    }

    public void setBadPixelsToSpectrometer() throws IOException {
        badPixels.setBadPixelsToSpectrometer();
    }

    /**
     * The auto-nulling methods forward to the feature that had recordSettings called once during
     * initFeatures.
     */
    public int getBaseOffsetValue() {
        return autonulling.getBaseOffsetValue();
    }

    public void setBaseOffsetValue(int baseOffset) {
        autonulling.setBaseOffsetValue(baseOffset);
    }

    public double getSaturationValue() {
        return autonulling.getSaturationValue();
    }

    public void setSaturationValue(double saturation) {
        autonulling.setSaturationValue(saturation);
    }

    public void recordSettings() {
        autonulling.recordSettings();
    }

    public int getMaxSaturationValue() {
        return autonulling.getMaxSaturationValue();
    }

    /**
     * The single-strobe methods forward to the strobe feature created in initFeatures.
     */
    public int getSingleStrobeHigh() throws IOException {
        return singleStrobe.getSingleStrobeHigh();
    }

    public void setSingleStrobeHigh(int high) throws IOException {
        singleStrobe.setSingleStrobeHigh(high);
    }

    public int getSingleStrobeLow() throws IOException {
        return singleStrobe.getSingleStrobeLow();
    }

    public void setSingleStrobeLow(int low) throws IOException {
        singleStrobe.setSingleStrobeLow(low);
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
     * The continuous-strobe methods forward to their feature; setStrobeEnable above is separate
     * and sends its own command.
     */
    public void setContinuousStrobePeriod(int period) throws IOException {
        continuousStrobe.setContinuousStrobePeriod(period);
    }

    public int getContinuousStrobePeriod() {
        return continuousStrobe.getContinuousStrobePeriod();
    }

    public void setContinuousStrobeDelay(int delay) throws IOException {
        continuousStrobe.setContinuousStrobeDelay(delay);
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

    public int getContinuousStrobeDelayIncrement(int delay) {
        return continuousStrobe.getContinuousStrobeDelayIncrement(delay);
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

    public void setDelayAfterIntegration(int period) throws IOException {
        continuousStrobe.setDelayAfterIntegration(period);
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
     * The GPIO value, direction and pin-count methods forward to the GPIO feature.
     */
    public BitSet getValueBits() throws IOException {
        return gpio.getValueBits();
    }

    public int getValueBit(int bit) throws IOException {
        return gpio.getValueBit(bit);
    }

    public void setValueAllBits(BitSet value) throws IOException {
        gpio.setValueAllBits(value);
    }

    public void setValueBitmask(short mask) throws IOException {
        gpio.setValueBitmask(mask);
    }

    public void setValueBit(int bit, boolean value) throws IOException {
        gpio.setValueBit(bit, value);
    }

    public BitSet getDirectionBits() throws IOException {
        return gpio.getDirectionBits();
    }

    public void setDirectionAllBits(BitSet value) throws IOException {
        gpio.setDirectionAllBits(value);
    }

    public void setDirectionBitmask(short mask) throws IOException {
        gpio.setDirectionBitmask(mask);
    }

    public void setDirectionBit(int bit, boolean value) throws IOException {
        gpio.setDirectionBit(bit, value);
    }

    /**
     * Mux access is not provided here: getMuxBits returns null and the three mux setters below do
     * nothing.
     */
    public BitSet getMuxBits() throws IOException {
        return null;
    }

    public int getNumberOfPins() {
        return gpio.getNumberOfPins();
    }

    public int getTotalGPIOBits() {
        return gpio.getTotalGPIOBits();
    }

    public void setMuxAllBits(BitSet value) throws IOException {
    }

    public void setMuxBitmask(short mask) throws IOException {
    }

    public void setMuxBit(int bit, boolean value) throws IOException {
    }

    /**
     * Forwards to the board-temperature feature created in initFeatures.
     */
    public double getBoardTemperatureCelsius() throws IOException {
        return boardTemperature.getBoardTemperatureCelsius();
    }

    /**
     * The FPGA and CPU version strings come from the advanced-version feature.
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
     * Always true, because ST itself implements AdvancedVersion.
     */
    public boolean isAdvancedVersion() {
        return (this instanceof AdvancedVersion);
    }

    /**
     * Firmware and FPGA uploads and acquisition listeners all go through the version feature.
     */
    public void uploadFirmware(File srcFile, long offset) throws IOException {
        version.uploadFirmware(srcFile, offset);
    }

    public void uploadFPGA(File srcFile, long offset) throws IOException {
        version.uploadFPGA(srcFile, offset);
    }

    public void addAcquisitionListener(AcquisitionListener listnr) {
        version.addAcquisitionListener(listnr);
    }

    public void removeAcquisitionListener(AcquisitionListener listnr) {
        version.removeAcquisitionListener(listnr);
    }

    /**
     * USB identity values, manufacturer and model strings and device reset forward to the
     * device-information feature, the one feature not registered in featureMap.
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

    public void writeUsbPID(int pid) throws IOException {
        devInfo.writeUsbPID(pid);
    }

    public String readOriginalManufacturerString() throws IOException {
        return devInfo.readOriginalManufacturerString();
    }

    public void writeManufacturerString(String manufacturer) throws IOException {
        devInfo.writeManufacturerString(manufacturer);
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

    public void resetDevice() throws IOException {
        devInfo.resetDevice();
    }

}
