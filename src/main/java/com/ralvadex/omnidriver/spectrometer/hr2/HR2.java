/*
 * Drives one USB spectrometer through binary request/reply messages built with
 * OceanBinaryProtocolMessageV2: requests go out on one bulk endpoint and replies come back on
 * another. Opening the device queries the integration time, the pixel layout and the maximum ADC
 * count. It then builds one channel and a set of feature objects, each registered in featureMap
 * and reached through thin forwarding methods. queryDevice, sendCommandToDevice and readSpectrum
 * take the in and out locks in that order, so no other thread's traffic can split a request and
 * its reply. Calibration values are stored on the device as fixed-size blocks of four-byte floats
 * and exposed through numbered info slots as decimal text. Raw spectra are split into metadata and
 * two-byte pixels and capped at the maximum intensity.
 */
package com.ralvadex.omnidriver.spectrometer.hr2;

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
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImpl_HR2;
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
 * Most interface methods forward to a feature object built at open time. The
 * OceanBinaryProtocolProvider methods and the serial-number, coefficient and bench calls talk to
 * the device directly in this class.
 */
public class HR2 extends USBSpectrometer implements
        AdvancedVersion,
        AutoNull,
        SingleStrobe,
        ContinuousStrobe,
        GPIO,
        WavelengthCalibrationProvider,
        HardwareTrigger,
        NonlinearityCorrectionProvider,
        BoardTemperature,
        OceanBinaryProtocolProvider,
        BadPixelRemoval,
        Version,
        DeviceInformation {
    
    /**
     * One table shared by every HR2 instance and handed to the superclass through getScoreboard;
     * it has 64 slots however many devices are attached.
     */
    static Spectrometer[] scoreboard = new Spectrometer[64];
    
    // features
    protected AdvancedVersion advVersion;
    /**
     * Feature objects created in initFeatures. Each stays null until openSpectrometer runs, so
     * most forwarding methods further down throw NullPointerException on an unopened instance.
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
    protected DeviceInformation devInfo;
    protected Boolean lastStrobeEnable = null;

    // Pixel counts and Types
    protected PixelRange[] active;
    /**
     * Pixel ranges filled by getDevicePixelCnt in the order the device reply lists them: this list
     * first, then eoc, then active.
     */
    protected PixelRange[] odc;
    protected PixelRange[] eoc;
    protected double[] darkarray;
    /**
     * Set equal to numberOfCCDPixels in selfDescribe.
     */
    protected int totalNumOfPixels;

    /**
     * Integration time bounds in microseconds, reported by getIntegrationTimeMinimum and
     * getIntegrationTimeMaximum; setIntegrationTime clamps against those getters.
     */
    private static final int INTEGRATION_TIME_MINIMUM_USEC = 10;
    private static final int INTEGRATION_TIME_MAXIMUM_USEC = 6000000;

    
    /**
     * Standard USB endpoint addresses. Bit 7 set marks an IN endpoint, so 0x01 is OUT endpoint 1
     * and 0x81 is IN endpoint 1. Both use 512-byte (0x200) bulk packets.
     */
    private static final short DATA_OUT = 0x01;
    private static final short DATA_IN = 0x81;
    private static final short MAX_PACKET_SIZE = 0x200;
    
    
    // Flag to track open
    private boolean opened;
    
    
    /* <constructors> */
    public HR2() throws IOException {
        // Any exception from endpoint setup or from opening the next unclaimed device is caught
        // and dropped, so this constructor can return an object whose device was never opened.
        try {
            setEndpoints();
            openNextUnclaimedUSB();
        } catch (Exception ex) {
        }
    }

    /**
     * Unlike the no-argument constructor, failures here propagate to the caller. index picks among
     * attached devices that match the IDs set in openSpectrometer.
     */
    public HR2( int index ) throws IOException {
        setEndpoints();
        openSpectrometer( index );
    }
    /* </constructors> */


    /* <set the endpoints> */
    public void setEndpoints() {
        // All three descriptors follow the standard USB endpoint descriptor field order: length 7,
        // type 5, address, bulk attribute 2, 512-byte packets, interval 0. Both IN descriptors
        // name the same address, so spectra and query replies arrive on one pipe.
        dataOutEndPoint     = new USBEndpointDescriptor((byte)0x07, (byte)0x05, DATA_OUT, (byte)0x02, MAX_PACKET_SIZE, (byte)0x00);
        highSpeedInEndPoint1= new USBEndpointDescriptor((byte)0x07, (byte)0x05, DATA_IN, (byte)0x02, MAX_PACKET_SIZE, (byte)0x00);
        lowSpeedInEndPoint  = new USBEndpointDescriptor((byte)0x07, (byte)0x05, DATA_IN, (byte)0x02, MAX_PACKET_SIZE, (byte)0x00);
    }
    /* </set the endpoints> */



    /* <methods> */
    @Override
    protected Spectrometer[] getScoreboard() { return scoreboard; }
    
    /**
     * Opens the device and derives everything else from it. selfDescribe must run before the
     * channel and features are built, because initFeatures passes numberOfCCDPixels to bad-pixel
     * removal and pipeSize also depends on it. Any IOException from selfDescribe aborts the open
     * before opened is set.
     */
    @Override
    public void openSpectrometer(int index) throws IOException {
        // Fixed USB vendor and product IDs. When opened is already true the USB open is skipped,
        // but the device is still re-queried and the features are rebuilt.
        vendorID  = 2457;
        productID = 4099;
        
        // Open the USB device unless it is already open
        if (!opened) usb.openDevice(vendorID, productID, index);
        deviceIndex  = index;
        selfDescribe();
        channelIndex = 0;
        
        // Number of Channels
        numChannels = 1;
        
        // Create the Channels
        channels = new SpectrometerChannel[numChannels];
        // The single channel, index 0, starts with an empty Coefficients object.
        channels[channelIndex] = new SpectrometerChannel(this, new Coefficients(), channelIndex);

        initFeatures(usb);
        finishConstruction();
        opened = true;
        // The receive buffer holds four bytes per pixel plus 168 more; for example, 2048 pixels
        // give 2048*4+40+128 = 8360 bytes. It is recomputed on every open from the newly read
        // pixel count.
        pipeSize = (numberOfCCDPixels * 4) + 40 + 128;
        rawData = new byte[pipeSize];
    }

    /**
     * Builds each feature on the shared usb interface and registers it in featureMap under its
     * generic Impl class, so a lookup of SingleStrobeImpl returns the STS3 variant. Each cast
     * needs the object to extend that Impl class, or a ClassCastException aborts the open.
     */
    private void initFeatures(USBInterface usb) throws IOException {

        /* STS Comms */
        
        hardwareTrigger = new HardwareTriggerImpl_HR2(this,usb,new HR2TriggerMode[]{
                new HR2TriggerMode(HR2TriggerMode.HR2_TRIGGER_MODE_NORMAL),
                new HR2TriggerMode(HR2TriggerMode.HR2_TRIGGER_MODE_EDGE),
                new HR2TriggerMode(HR2TriggerMode.HR2_TRIGGER_MODE_LEVEL)});
        featureMap.put(HardwareTriggerImpl.class, (HardwareTriggerImpl)hardwareTrigger);

        autonulling = new AutoNullImpl_STS3(this, usb);
        featureMap.put(AutoNullImpl.class, (AutoNullImpl)autonulling);
        autonulling.recordSettings();

        singleStrobe = new SingleStrobeImpl_STS3(this, usb);
        featureMap.put(SingleStrobeImpl.class, (SingleStrobeImpl)singleStrobe);

        continuousStrobe = new ContinuousStrobeImpl_STS3(this, usb);
        featureMap.put(ContinuousStrobeImpl.class, (ContinuousStrobeImpl)continuousStrobe);

        gpio = new GPIOImpl_STS3(this, usb);
        featureMap.put(GPIOImpl.class, (GPIOImpl)gpio);

        wavelength = new WavelengthCalibrationImpl(usb, this);
        featureMap.put(WavelengthCalibrationImpl.class, (WavelengthCalibrationImpl)wavelength);

        nonlinearity = new NonlinearityCorrectionImpl(usb, this);
        featureMap.put(NonlinearityCorrectionImpl.class, (NonlinearityCorrectionImpl)nonlinearity);
        
        boardTemperature = new BoardTemperatureImpl_STS3(this,usb);
        featureMap.put(BoardTemperatureImpl.class, (BoardTemperatureImpl)boardTemperature);

        // Needs numberOfCCDPixels, which is why selfDescribe has to run before this method.
        badPixels = new BadPixelRemovalImpl_STS3(this,usb, numberOfCCDPixels);
        featureMap.put(BadPixelRemovalImpl.class, (BadPixelRemovalImpl)badPixels);
        
        advVersion = new AdvancedVersionImpl_OBP2(this,usb);
        featureMap.put(AdvancedVersionImpl.class, (AdvancedVersionImpl)advVersion);
        
        version = new VersionImpl(usb, this);
        featureMap.put(VersionImpl.class, (VersionImpl)version);
        
        // Kept only in devInfo and not added to featureMap, so it is reachable only through the
        // DeviceInformation forwarding methods.
        devInfo = new DeviceInformation_OBP2(this, usb);
        
    }

    /**
     * Reads device parameters in a fixed order. getDeviceIntTime, getDevicePixelCnt and
     * getDeviceMaxADC throw IOException on a short or refused reply, while setIntegrationLimits
     * falls back to an increment of 1. getDevicePixelCnt also fills odc, eoc, active and the dark
     * pixel counts as a side effect.
     */
    protected void selfDescribe() throws IOException {
        integrationTimeMinimum   = INTEGRATION_TIME_MINIMUM_USEC;
        integrationTimeMaximum   = 10000000;
        integrationTimeIncrement = 1;
        integrationTimeBase      = 1;
        // Cached so setIntegrationTime can skip the write when asked for the current value.
        integrationTime          = getDeviceIntTime();
        setIntegrationLimits();
        numberOfCCDPixels        = getDevicePixelCnt();
        totalNumOfPixels         = numberOfCCDPixels;  
        maxIntensity             = getDeviceMaxADC();
    }
    
    /**
     * Returns the raw reply data, or null when queryDevice gets a NAK, a mismatched reply or an
     * unparseable header.
     */
    protected byte[] readSerialNumber() throws IOException {
        return queryDevice(GET_SERIAL_NUMBER, null);
    }

    /**
     * Sends only the bytes before the first zero, so {'A','B',0,'C'} sends the two bytes AB and an
     * array with no zero is sent whole. Up to 16 bytes travel as immediate data, longer ones as a
     * payload.
     */
    protected void writeSerialNumber(byte[] sn) throws IOException {
        int len = 0;
        for (len = 0; len < sn.length && 0 != sn[len]; ++len); // strip a null terminator
        byte[] buf = new byte[len];

        // Copy only the bytes before the terminator
        System.arraycopy(sn, 0, buf, 0, len);

        boolean success = sendCommandToDevice(SET_SERIAL_NUMBER, buf);
        if (false == success)
            throw new IOException("Failed to set serial number.");
    }

    /**
     * Reads the whole coefficient block and picks one of four four-byte floats. Order n sits at
     * bytes 4n+4 to 4n+7, after a four-byte header, so order 2 uses bytes 12 to 15. An order
     * outside 0..3 matches no slot and returns 0.0.
     */
    protected float readWavelengthCoeff(int order) throws IOException {
        float   retval = 0;

        int temp = 0;

        byte[] data = queryDevice(READ_WAVELENGTH_COEFFICIENTS, null);

        // A missing or short reply (under 20 bytes, the header plus four floats) falls back to
        // defaults instead of failing.
        if( null != data
                && data.length >= 20) {
            for (int index = 0; index < 4; ++index) {
                // Bytes are passed to makeDWord highest offset first, mirroring how
                // writeWavelengthCoeff stores them. The resulting int bits are then reinterpreted
                // as an IEEE float.
                temp = ByteRoutines.makeDWord(data[index*4+7],
                        data[index*4+6],
                        data[index*4+5],
                        data[index*4+4]);

                if (order == index) {
                    retval = Float.intBitsToFloat(temp);
                    break;
                }
            }
        } else {
            // return default values
            switch (order) {
                // Fallback values: order 1 reads as 1.0 and every other order as 0.0.
                case 1:
                    retval = 1.0f;
                    break;
                case 0:
                case 2:
                case 3:
                default:
                    retval = 0.0f;
                    break;
            }
        }

        return retval;
    }

    /**
     * Read-modify-write: fetches the current block so only the chosen coefficient changes, then
     * sends the whole block back. raw holds the coefficient as ASCII decimal text, as setInfo
     * produces it.
     */
    protected void writeWavelengthCoeff(byte[] raw, int order) throws IOException {
        int totalSize = 20;
        byte[] data_in = queryDevice(READ_WAVELENGTH_COEFFICIENTS, null);

        if (null == data_in
                || data_in.length < totalSize) {
            // Builds a fresh block when the device returns none: 20 zeroed bytes, the first four
            // holding the body length 16 lowest byte first, so every other coefficient becomes
            // 0.0.
            int blobSize = totalSize - 4;
            data_in = new byte[totalSize];
            data_in[0] = (byte)(blobSize & 0xFF);
            data_in[1] = (byte)((blobSize >> 8) & 0xFF);
            data_in[2] = (byte)((blobSize >> 16) & 0xFF);
            data_in[3] = (byte)((blobSize >> 24) & 0xFF);
        }

        // Each byte becomes one char; for example, the bytes '1', '.', '5' give "1.5".
        String str = new String();
        for (int i = 0; i < raw.length; ++i) {
            str = str + (char) raw[i];
        }
        // Non-numeric text throws NumberFormatException before anything is sent.
        float f = Float.parseFloat(str);

        // Takes the raw IEEE bits; for example, 1.5f gives 0x3FC00000. The loop below writes only
        // when order is 0..3, so any other order resends the block unchanged.
        int fbytes = Float.floatToRawIntBits(f);
        for (int index = 0; index < 4; ++index) {

            if (index == order) {
                data_in[order*4+4] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(fbytes));
                data_in[order*4+5] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(fbytes));
                data_in[order*4+6] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(fbytes));
                data_in[order*4+7] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(fbytes));
            }
        }

        // The block sent is the full read-back buffer, including any bytes past 20 that the device
        // returned. A missing acknowledgement becomes an IOException.
        boolean success = sendCommandToDevice(WRITE_WAVELENGTH_COEFFICIENTS, data_in);
        if (false == success)
            throw new IOException("Failed to write wavelength coefficient.");
    }

    /**
     * Same layout as readWavelengthCoeff but with eight floats in a 36-byte block, order n at
     * bytes 4n+4 to 4n+7, so order 7 uses bytes 32 to 35. Orders outside 0..7 return 0.0.
     */
    protected float readNonlinearityCoeff(int order) throws IOException {
        float   retval = 0;

        int temp = 0;

        byte[] data = queryDevice(READ_NONLINEARITY_COEFFICIENTS, null);

        if( null != data
                && data.length >= 36) {
            for (int index = 0; index < 8; ++index) {
                temp = ByteRoutines.makeDWord(data[index*4+7],
                        data[index*4+6],
                        data[index*4+5],
                        data[index*4+4]);

                if (order == index) {
                    retval = Float.intBitsToFloat(temp);
                    break;
                }
            }
        } else {
            // return default values
            switch (order) {
                // Same fallback as the wavelength block: only order 1 defaults to 1.0.
                case 1:
                    retval = 1.0f;
                    break;
                case 0:
                case 2:
                case 3:
                default:
                    retval = 0.0f;
                    break;
            }
        }

        return retval;
    }

    /**
     * Same read-modify-write scheme as writeWavelengthCoeff over a 36-byte block of eight floats;
     * a fresh block starts with body length 32 and all coefficients 0.0.
     */
    protected void writeNonlinearityCoeff(byte[] raw, int order) throws IOException {
        int totalSize = 36;
        byte[] data_in = queryDevice(READ_NONLINEARITY_COEFFICIENTS, null);

        if (null == data_in
                || data_in.length < totalSize) {
            int blobSize = totalSize - 4;
            data_in = new byte[totalSize];
            data_in[0] = (byte)(blobSize & 0xFF);
            data_in[1] = (byte)((blobSize >> 8) & 0xFF);
            data_in[2] = (byte)((blobSize >> 16) & 0xFF);
            data_in[3] = (byte)((blobSize >> 24) & 0xFF);
        }

        String str = new String();
        for (int i = 0; i < raw.length; ++i) {
            str = str + (char) raw[i];
        }
        float f = Float.parseFloat(str);

        int fbytes = Float.floatToRawIntBits(f);
        // order selects bytes 4*order+4 onward; for example, order 3 writes bytes 16 to 19.
        for (int index = 0; index < 8; ++index) {

            if (index == order) {
                data_in[order*4+4] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(fbytes));
                data_in[order*4+5] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(fbytes));
                data_in[order*4+6] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(fbytes));
                data_in[order*4+7] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(fbytes));
            }
        }

        boolean success = sendCommandToDevice(WRITE_NONLINEARITY_COEFFICIENTS, data_in);
        if (false == success)
            throw new IOException("Failed to write linearity coefficient.");
    }
    
    /**
     * Joins the identity text and the version number with a space. If the identity reply is null
     * or only one byte long the prefix stays empty, giving a result such as " 1.2.3".
     */
    @Override
    public String getFirmwareVersion() throws IOException {
        
        String prefix = new String();
        
        byte[] payload = queryDevice(FIRMWARE_IDENTITY, null);
        // Decoded with the platform default charset; any zero bytes in the reply stay in the
        // string.
        if ( null != payload
                && payload.length > 1)
            prefix = new String(payload);
        
        String suffix = getFirmwareNumber();

        return new String(prefix + " " + suffix);
    }
    
    /**
     * Formats the version reply by its length, using unpadded hex digits. One byte {0x05} gives
     * ".005" and {0x1A} gives ".001a"; two bytes {0x01,0x02} give ".012". Three or more bytes use
     * only the first three, highest offset first, so {0x03,0x02,0x01} gives "1.2.3". A null or
     * empty reply gives "".
     */
    private String getFirmwareNumber() throws IOException {
        String res = new String();
        
        byte[] payload = queryDevice(GET_FIRMWARE_VERSION, null);
        if ( null != payload
                && payload.length == 1) {
            res = res + ".00" + Integer.toHexString(payload[0] & 0xFF);
        } else if ( null != payload
                && payload.length == 2){
            res = res + ".0" + Integer.toHexString(payload[0] & 0xFF) + Integer.toHexString(payload[1] & 0xFF);
        } else if ( null != payload
                && payload.length > 2){
            res = res+Integer.toHexString(payload[2] & 0xFF) + "." + Integer.toHexString(payload[1] & 0xFF)+"." + Integer.toHexString(payload[0] & 0xFF);
        }
        else
            return new String();
            
        return res;
    }

    /**
     * Turns the slot's bytes into text up to the first zero byte, one char per byte; a null result
     * becomes an empty string.
     */
    @Override
    public String getInfo(int slot) throws IOException {

        byte[] bytes = getInfoBytes(slot);
        if (null == bytes) {
            bytes = new byte[0];
        }
        String retval = new String();
        for (int i = 0; i < bytes.length && bytes[i] != 0; ++i) {
            retval = retval + ((char)bytes[i]);
        }
        return retval;
    }

    /**
     * Maps slot numbers to stored values: 0 is the serial number, 1 to 4 are wavelength orders 0
     * to 3, 5 is empty, 6 to 13 are nonlinearity orders 0 to 7, and 14 is the fixed text "7".
     * Coefficients come back as Float.toString text, so 1.0f reads "1.0".
     */
    @Override
    public byte[] getInfoBytes(int slot) throws IOException {
        byte[] retval = new byte[0];

        float coeff = 0;

        switch (slot) {
            // May be null when the device refuses the query; getInfo turns that into an empty
            // string.
            case 0: // serial number
            {
                retval = readSerialNumber();
                break;
            }
            
            // wavelengthcalibrationcoefficients
            case 1:
            case 2:
            case 3:
            case 4:
                coeff = readWavelengthCoeff(slot-1);
                retval = Float.toString(coeff).getBytes("US-ASCII");
                break;

            // nothing stored here
            case 5:
                // Returns the empty array set at the top of the method.
                break;
            // nonlinearity coefficients
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                coeff = readNonlinearityCoeff(slot-6);
                retval = Float.toString(coeff).getBytes("US-ASCII");
                break;

            case 14:
            {
                retval= "7".getBytes("US-ASCII");
                break;
            }


            default:
                // Any other slot, including negative ones, yields the text "0.0", because the int
                // 0 is widened to float.
                retval = Float.toString(0).getBytes("US-ASCII");
        }

        return retval;
    }

    /**
     * Encodes the text as US-ASCII before dispatch; String.getBytes replaces characters outside
     * that set with '?'.
     */
    @Override
    public void setInfo(int slot, String str) throws IOException {
        setInfoBytes(slot, str.getBytes("US-ASCII"));
    }

    /**
     * Write counterpart of getInfoBytes with the same slot numbers. Slots 5 and 14 accept and
     * ignore data, and slots outside 0 to 14 throw UnsupportedOperationException.
     */
    @Override
    public void setInfoBytes(int slot, byte[] byteArray) throws IOException {
        switch (slot) {
            case 0: {

                writeSerialNumber(byteArray);
                break;
            }
            // wavelength calibration coefficients
            case 1:
            case 2:
            case 3:
            case 4:
                writeWavelengthCoeff(byteArray, slot-1);
                break;

            case 5: // nothing writable here
            case 14:
                break;
            // nonlinearity coefficients
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:     
            case 13:
                writeNonlinearityCoeff(byteArray, slot-6);
                break;
            default:
                throw new UnsupportedOperationException("Not supported yet.");

        }
    }
    
    /**
     * Reads the increment as a four-byte value. A short reply, a refused query or an IOException
     * all leave the increment at 1 instead of failing the open.
     */
    private void setIntegrationLimits() {
        try {
            byte[] data = queryDevice(GET_INTEGRATION_TIME_INCREMENT, null);
            
            if (null != data
                    && data.length >= 4)
            {
                integrationTimeIncrement = ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
            }
            else
                integrationTimeIncrement = 1;
            
        } catch (IOException ex) {
            integrationTimeIncrement = 1;
        }
    }
    
    /**
     * Only sends the spectrum request and holds just the out lock; reading the reply is left to
     * readSpectrum.
     */
    @Override
    protected void requestSpectrum() throws IOException {
        OceanBinaryProtocolMessageV2 request = new OceanBinaryProtocolMessageV2();
        request.setMessageType(GET_SPECTRUM);
        byte[] stream = request.toByteStream();
        
        synchronized(out) {
            usb.bulkOut(dataOutEndPoint, stream, stream.length);
        }
    }
    
    /**
     * Holds in, then out, the same order queryDevice and sendCommandToDevice use. A spectrum read
     * therefore cannot interleave with a query on the shared endpoints, and the consistent order
     * prevents lock-order deadlock among these methods.
     */
    @Override
    public void readSpectrum() throws IOException {
        // Check for Overlapping Reads
        synchronized(in){
            synchronized(out) {
                super.readSpectrum();
            }
        }
    }

    /**
     * Same lock order as the no-argument readSpectrum, for reads into a caller-supplied buffer.
     */
    @Override
    protected void readSpectrum(byte[] data) throws IOException {
        // Check for Overlapping Reads
        
        synchronized(in){
            synchronized(out) {
                super.readSpectrum(data);
            }
        }
    }

    /**
     * Sends a four-byte payload whose first byte is 1 or 0 and whose other bytes are zero, as
     * immediate data. strobeOn is updated only after the device acknowledges, so a failed command
     * leaves it unchanged.
     */
    @Override
    public void setStrobeEnable(boolean value) throws IOException {
        int val = value ? 1 : 0;
        byte[] payload = new byte[4];
        payload[0] = (byte)(val & 0xFF);
        
        boolean success = sendCommandToDevice(SET_STROBE_ENABLE, payload);
        if (false == success)
            throw new IOException("Failed to set lamp enable.");
        
        strobeOn = new Boolean(value);
    }
    
    /**
     * Reads the maximum ADC count as a four-byte value; anything shorter throws, which aborts
     * selfDescribe and so the whole open.
     */
    protected int getDeviceMaxADC() throws IOException {
        int retval = 0;
        
        byte[] data = queryDevice(GET_MAX_ADC, null);
        if (null != data
                && data.length >= 4) {
            retval = ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
        } else {
            throw new IOException("Failed to read max. adc");
        }
        
        return retval;
    }

    /**
     * Parses the pixel-count reply: bytes 2 and 3 give the total, and from byte 4 come three lists
     * in a row: odc, eoc and active. Each list is a two-byte count followed by count/2 four-byte
     * ranges, each a two-byte min then a two-byte max. Example: a count of 4 at bytes 4 and 5
     * means two ranges at bytes 6 to 13, and the next list's count starts at byte 14.
     */
    protected int getDevicePixelCnt() throws IOException {
        int retval = 0;

        byte zero = (byte)0x00;
        byte[] requestPayload = new byte[1];
        requestPayload[0] = zero;

        // A single zero byte is sent as immediate data with the request.
        byte[] data = queryDevice(READ_PIXEL_COUNT_ALL, requestPayload);
        if(null != data
                && data.length >= 2) {
            int min = 0,max = 0;
            int arraySize;
            int range, index=0;

            index += 4;

            // An odd count is rounded down by count/2, so a count of 3 yields one range.
            arraySize = ByteRoutines.makeDWord(zero, zero, data[index + 1], data[index]);
            PixelRange[] ranges = new PixelRange[arraySize/2];
            index += 2;
            for (range = 0; range < ranges.length; ++range) {
                min = ByteRoutines.makeDWord(zero, zero, data[range*4+index + 1], data[range*4+index ]);
                max = ByteRoutines.makeDWord(zero, zero, data[range*4+index + 3], data[range*4+index + 2]);
                ranges[range] = new PixelRange(min, max);
            }

            odc = ranges;

            int tempODC = 0;
            for(int ind = 0; ind < odc.length; ++ind) {
                tempODC += odc[ind].getPixels();
            }

            // Both dark counts are the summed sizes of the odc ranges, as PixelRange.getPixels
            // reports them.
            numberOfDarkCCDPixels = tempODC;
            numberOfDarkPixels = tempODC;

            // After the loop, range equals the number of ranges read, so this skips past them to
            // the next list's count.
            index += (range*4);

            arraySize = ByteRoutines.makeDWord(zero, zero, data[index + 1], data[index]);
            ranges = new PixelRange[arraySize/2];
            index += 2;
            for (range = 0; range < ranges.length; ++range) {
                min = ByteRoutines.makeDWord(zero, zero, data[range*4+index + 1], data[range*4+index ]);
                max = ByteRoutines.makeDWord(zero, zero, data[range*4+index + 3], data[range*4+index + 2]);
                ranges[range] = new PixelRange(min, max);
            }

            // The second list is stored as is, with no count derived from it.
            eoc = ranges;

            index += (range*4);

            arraySize = ByteRoutines.makeDWord(zero, zero, data[index + 1], data[index]);
            ranges = new PixelRange[arraySize/2];
            index += 2;
            for (range = 0; range < ranges.length; ++range) {
                min = ByteRoutines.makeDWord(zero, zero, data[range*4+index + 1], data[range*4+index ]);
                max = ByteRoutines.makeDWord(zero, zero, data[range*4+index + 3], data[range*4+index + 2]);
                ranges[range] = new PixelRange(min, max);
            }
            active = ranges;

            // The total comes from the header bytes, not from the ranges; selfDescribe copies it
            // into numberOfCCDPixels and totalNumOfPixels.
            retval = ByteRoutines.makeDWord(zero, zero, data[3], data[2]);
        }
        else
            throw new IOException("Failed to read pixel count");

        return retval;
    }


    /**
     * These getters return the arrays built by getDevicePixelCnt directly; they are null before
     * the first successful open.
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

    @Override
    public int getNumberOfCCDPixels() {
        return numberOfCCDPixels;
    }

    @Override
    public int getNumberOfDarkCCDPixels() {
        return numberOfDarkCCDPixels;
    }

    @Override
    public int getMaxIntensity() {
        return maxIntensity;
    }
    
    /**
     * Returns an empty array rather than any device status.
     */
    @Override
    public byte[] getStatusArray() throws IOException {
        byte[] retval = new byte[0];

        return retval;
    }
    
    /**
     * Does nothing; all device setup runs in openSpectrometer.
     */
    @Override
    public void initialize() throws IOException {
    }

    /**
     * Sends a single zero byte with the query and expects at least four reply bytes; a shorter or
     * refused reply throws, aborting selfDescribe.
     */
    protected int getDeviceIntTime() throws IOException {
        int retval = 0;
        
        byte[] zero = { 0 };
        
        byte[] data = queryDevice(GET_INTEGRATION_TIME, zero);
        if (null != data
                && data.length >= 4) {
            retval = ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
        } else {
            throw new IOException("Failed to read integration time");
        }
        
        return retval;
    }

    /**
     * Clamps, rounds down to the increment, divides by the base and writes four bytes; the cached
     * value is the rounded time before division. Example with increment 1000 and base 1: 12345
     * becomes 12000, and 7000000 is first clamped to 6000000.
     */
    @Override
    public void setIntegrationTime(int intTime) throws IOException {
        
        // The comparison uses the raw request, so asking again for a value that was earlier
        // clamped or rounded still sends a command.
        if (intTime == integrationTime) // no change
            return;
        
        int maxTime = getIntegrationTimeMaximum();
        int minTime = getIntegrationTimeMinimum();
        
        // constrain input values
        if (intTime < minTime) {
            intTime = minTime;
        } else if (intTime > maxTime) {
            intTime = maxTime;
        }
        
        // normalize to increment
        intTime -= intTime % getIntegrationTimeIncrement();
        
        // store locally
        int newTime = intTime;
        // With the base of 1 set in selfDescribe, this division leaves the value unchanged.
        intTime = intTime / getIntegrationTimeBase();
        
        // write to hardware
        byte[] iData;
        // Four bytes fit within the 16-byte immediate-data limit of sendCommandToDevice.
        iData = new byte[4];

        // We use the inherent byte ordering to know which byte is LSB and which byte is MSB
        iData[0] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(intTime));
        iData[1] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(intTime));
        iData[2] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(intTime));
        iData[3] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(intTime));

        boolean success = sendCommandToDevice(SET_INTEGRATION_TIME, iData);
        if (false == success)
            throw new IOException("Failed to set integration time.");
        // Updated only after an acknowledged write, so a failure keeps the old cached value.
        integrationTime = newTime;
    }

    @Override
    public int getIntegrationTimeMinimum() {
        return INTEGRATION_TIME_MINIMUM_USEC;
    }

    @Override
    public int getIntegrationTimeMaximum() {
        return INTEGRATION_TIME_MAXIMUM_USEC;
    }
    
    /**
     * When the device gives no data, a 16-byte default (the character '1' followed by 15 zeros) is
     * written back and returned, so a first read can change device state. A failure of that write
     * throws IOException from this read.
     */
    public byte[] readBenchID() throws IOException {
        byte[] res = queryDevice(GET_BENCH_ID, null);
        
        if ( null == res ) {
            res = new byte[16];
            res[0] = '1';
            writeBenchID(res);
        }
        
        return res;
    }
    
    /**
     * Sends id unmodified: up to 16 bytes go as immediate data, longer arrays as a payload.
     */
    public void writeBenchID(byte[] id) throws IOException {
        boolean success = sendCommandToDevice(SET_BENCH_ID, id);
        if (false == success)
            throw new IOException("Failed to set bench ID.");
    }
    
    /**
     * Same null fallback as readBenchID, written back through writeBenchSerialNumber.
     */
    public byte[] readBenchSerialNumber() throws IOException {
        byte[] res = queryDevice(GET_BENCH_SERIAL_NUMBER, null);
        
        if ( null == res ) {
            res = new byte[16];
            res[0] = '1';
            writeBenchSerialNumber(res);
        }
        
        return res;
    }
    
    public void writeBenchSerialNumber(byte[] sn) throws IOException {
        boolean success = sendCommandToDevice(SET_BENCH_SERIAL_NUMBER, sn);
        if (false == success)
            throw new IOException("Failed to set bench serial number.");
    }
    
    /**
     * Same null fallback as readBenchID: a 16-byte '1' default is written through
     * writeDetectorSerialNumber and returned.
     */
    public byte[] readDetectorSerialNumber() throws IOException {
        byte[] res = queryDevice(GET_BENCH_ID, null);
        
        if ( null == res ) {
            res = new byte[16];
            res[0] = '1';
            writeDetectorSerialNumber(res);
        }
        
        return res;
    }
    
    public void writeDetectorSerialNumber(byte[] sn) throws IOException {
        boolean success = sendCommandToDevice(GET_BENCH_ID, sn);
        if (false == success)
            throw new IOException("Failed to set bench serial number.");
    }
    
    /**
     * Reads a two-byte value; a missing or short reply writes the default 100 to the device and
     * returns it.
     */
    public Integer readSlitWidthMicrons() throws IOException {
        final short DEFAULT_VALUE = 100;
        byte[] data = queryDevice(GET_SLIT_WIDTH_MICRONS, null);
        if ( null != data && data.length >= 2) {
            // Bytes go to makeWord second byte first, mirroring the low-byte-first order that
            // writeSlitWidthMicrons stores.
            return new Integer(ByteRoutines.makeWord(data[1], data[0]));
        } else {
            writeSlitWidthMicrons(DEFAULT_VALUE);
            return (int)DEFAULT_VALUE;
        }
    }
    
    /**
     * Sends the value lowest byte first: 100 goes as {0x64, 0x00} and 2000 as {0xD0, 0x07}.
     */
    public void writeSlitWidthMicrons(short microns) throws IOException {
        byte[] payload = new byte[2];
        payload[0] = (byte)(microns & 0xFF);
        payload[1] = (byte)((microns >> 8) & 0xFF);
        
        boolean success = sendCommandToDevice(SET_SLIT_WIDTH_MICRONS, payload);
        if (false == success)
            throw new IOException("Failed to set slit width.");
    }
    
    /**
     * Same pattern as readSlitWidthMicrons, with a default of 2000.
     */
    public Integer readFiberDiameterMicrons() throws IOException {
        final short DEFAULT_VALUE = 2000;
        byte[] data = queryDevice(GET_FIBER_DIAMETER_MICRONS, null);
        if ( null != data && data.length >= 2) {
            return new Integer(ByteRoutines.makeWord(data[1], data[0]));
        } else {
            writeFiberDiameterMicrons(DEFAULT_VALUE);
            return (int)DEFAULT_VALUE;
        }
    }
    
    public void writeFiberDiameterMicrons(short microns) throws IOException {
        byte[] payload = new byte[2];
        payload[0] = (byte)(microns & 0xFF);
        payload[1] = (byte)((microns >> 8) & 0xFF);
        boolean success = sendCommandToDevice(SET_FIBER_DIAMETER_MICRONS, payload);
        if (false == success)
            throw new IOException("Failed to set fiber diameter.");
    }
    
    /**
     * A null reply gets the same 16-byte '1' default as the bench reads, written back before it is
     * returned.
     */
    public byte[] readGrating() throws IOException {
        byte[] res = queryDevice(GET_GRATING, null);
        
        if ( null == res ) {
            res = new byte[16];
            res[0] = '1';
            writeGrating(res);
        }
        
        return res;
    }
    
    public void writeGrating(byte[] grating) throws IOException {
        boolean success = sendCommandToDevice(SET_GRATING, grating);
        if (false == success)
            throw new IOException("Failed to set grating.");
    }
    
    /**
     * Same default write-back as readGrating, using the coating codes.
     */
    public byte[] readCoating() throws IOException {
        byte[] res = queryDevice(GET_COATING, null);
        
        if ( null == res ) {
            res = new byte[16];
            res[0] = '1';
            writeCoating(res);
        }
        
        return res;
    }
    
    public void writeCoating(byte[] coating) throws IOException {
        boolean success = sendCommandToDevice(SET_COATING, coating);
        if (false == success)
            throw new IOException("Failed to set coating.");
    }
    
    /**
     * Same default write-back as readGrating, using the filter codes.
     */
    public byte[] readFilter() throws IOException {
        byte[] res = queryDevice(GET_FILTER, null);
        
        if ( null == res ) {
            res = new byte[16];
            res[0] = '1';
            writeFilter(res);
        }
        
        return res;
    }
    
    public void writeFilter(byte[] filter) throws IOException {
        boolean success = sendCommandToDevice(SET_FILTER, filter);
        if (false == success)
            throw new IOException("Failed to set coating.");
    }
    
    /**
     * Parses raw as one protocol message, skips the first 32 data bytes of metadata and writes two
     * bytes per pixel into the spectrum array in place. Pixel i comes from data bytes 32+2i and
     * 33+2i. Values at or above getMaxIntensity are capped to it and mark the spectrum saturated.
     */
    @Override
    protected Spectrum formatData(byte[] raw, Spectrum spec) throws IOException {
        final int metadataLength = 32; // length of additional information we get with each spectrum
        
        byte zero = (byte)0x00; // used in byte to int routines
        double[] spectrum = spec.getSpectrum(); // the desired intensity array
        
        logger.finest("Formatting data");
        
        // used for pixel value saturation
        double saturationValue = this.getMaxIntensity();
        // Cleared first so the flag reflects only this frame.
        spec.setSaturated(false);
        
        // check for enough bytes for a frame
        OceanBinaryProtocolMessageV2 obp = OceanBinaryProtocolMessageV2.parseByteStream(raw);
        byte[] data = obp.getData();
        // A missing body, or one shorter than the metadata, throws and leaves the saturation flag
        // false.
        if (null != data && data.length >= metadataLength) {
            byte[] metadata = new byte[metadataLength];
            System.arraycopy(data, 0, metadata, 0, metadataLength);
            // The pixel bytes are everything after the metadata; an odd trailing byte is ignored
            // by the loop below.
            byte[] pixels = new byte[obp.getData().length - metadataLength];
            System.arraycopy(data, metadataLength, pixels, 0, pixels.length);
            
            // Bounded by both lengths, so a short frame leaves the tail of spectrum holding its
            // earlier values and extra pixel bytes are dropped.
            for (int i = 0; i < spectrum.length && i < pixels.length/2; ++i) {
                // convert the low byte/high byte raw intensity into an int
                byte LSWLSB = pixels[2*i];
                byte LSWMSB = pixels[2*i + 1];

                // keep the low 20 bits
                int mask = 0x000FFFFF;

                int pixel = 0;
                pixel = ByteRoutines.makeDWord(zero, zero, LSWMSB, LSWLSB) & mask;
                spectrum[i] = pixel;
                    
                // saturate the pixel values
                if (pixel >= saturationValue) {
                    // Example: with a maximum intensity of 4000, a reading of 4095 sets the flag
                    // and is stored as 4000; a reading exactly equal to the maximum also sets the
                    // flag.
                    spec.setSaturated (true);
                    pixel = (int)saturationValue;
                }
                    
                spectrum[i] = pixel;
            }
            
            return spec;

        } else {
            throw new IOException("Bad spectral message format");
        }
    }
    
    /* <interfaces> */
    @Override
    public GUIProvider[] getGUIFeatures() {
        // Lists seven providers in a fixed order; the board temperature and bad-pixel features are
        // not included.
        Vector features = new Vector();
        
        // features
        features.add(wavelength);
        features.add(nonlinearity);
        features.add(singleStrobe);
        features.add(continuousStrobe);
        features.add(gpio);
        features.add(autonulling);
        features.add(version);
        
        return (GUIProvider[])features.toArray(new GUIProvider[0]);
    }

    // <WavelengthCalibrationProvider>
    @Override
    public void writeWavelengthCoefficientsToSpectrometer(Coefficients coefficients[]) throws IOException {
        // The WavelengthCalibrationProvider methods forward unchanged to the wavelength feature
        // object.
        wavelength.writeWavelengthCoefficientsToSpectrometer(coefficients);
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
    public Coefficients[] getWavelengthCalibrationCoefficients() {
        return wavelength.getWavelengthCalibrationCoefficients();
    }

    @Override
    public double[] getWavelengths(int channelIndex) {
        return wavelength.getWavelengths(channelIndex);
    }
    
    @Override
    public void setWavelengths(double[] wavelengths, int channelIndex) {
        wavelength.setWavelengths(wavelengths, channelIndex);
    }
    // </WavelengthCalibrationProvider>

    // <HardwareTrigger>
    @Override
    public void setExternalTriggerMode(int mode) throws IOException {
        // Trigger calls forward to the HR2 trigger object, which was given the normal, edge and
        // level modes at open.
        hardwareTrigger.setExternalTriggerMode(mode);
    }

    @Override
    public Integer getExternalTriggerMode() {
        return hardwareTrigger.getExternalTriggerMode();
    }

    @Override
    public ExternalTriggerMode[] getExternalTriggerModes() {
         return hardwareTrigger.getExternalTriggerModes();
    }
    // </HardwareTrigger>

    // <NonlinearityCorrectionProvider>
    @Override
    public void writeNonlinearityCoefficientsToSpectrometer(Coefficients[] coefficients) throws IOException {
        // The NonlinearityCorrectionProvider methods forward unchanged to the nonlinearity feature
        // object.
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
    public double[] getNonlinearityCoefficientsSingleChannel(int channelIndex) {
        return nonlinearity.getNonlinearityCoefficientsSingleChannel(channelIndex);
    }

    @Override
    public void setNonlinearityCoefficientsSingleChannel(double[] nonlinearities, int channelIndex) {
        nonlinearity.setNonlinearityCoefficientsSingleChannel(nonlinearities, channelIndex);
    }
    // </NonlinearityCorrectionProvider>

    // <OceanBinaryProtocolProvider>
    @Override
    public byte[] queryDevice(int messageType, byte[] payload) throws IOException {
        // This function encapsulates low-level USB device queries that are carried out in an OBP message
        
        // setup the query to send
        OceanBinaryProtocolMessageV2 request = new OceanBinaryProtocolMessageV2();
        // Builds one request and reads its reply under the in and out locks. Returns the reply
        // data, or null if the header does not parse, the message type differs from the request,
        // or the device set the NAK flag.
        request.setMessageType(messageType);
        if (null != payload) {
            // Payloads up to 16 bytes ride in the message's immediate-data field; longer ones go
            // in a separate payload.
            if (payload.length <= 16)
                request.setImmediateData(payload);
            else
                request.setPayload(payload);
        }
        byte[] stream = request.toByteStream();
        
        // transmit it
        OceanBinaryProtocolMessageV2 response = null;
        // Locks are taken in, then out, matching sendCommandToDevice and readSpectrum; returning
        // from inside the blocks releases both.
        synchronized(in) {
            synchronized(out) {
                usb.bulkOut(dataOutEndPoint, stream, stream.length);
                
                // get the rest of the device response
                byte[] headerBuffer = new byte[64];
                byte[] fullBuffer = null;
                
                // The first read is a fixed 64 bytes holding the header and any short reply.
                usb.bulkIn(lowSpeedInEndPoint, headerBuffer, headerBuffer.length);
                response = OceanBinaryProtocolMessageV2.parseHeaderFromByteStream(headerBuffer);
                if (null == response
                        || response.getMessageType() != messageType
                        || response.isNackFlagSet())
                    return null;
                
                // The header reports the bytes remaining, and 20 of them are counted as already
                // inside the 64-byte buffer. So a value of 100 means 80 more bytes are read and
                // appended; zero or less means the 64 bytes hold the whole message.
                int bytesToRead = response.getBytesRemaining() - 20; // how many more full bytes do we need?
                if (bytesToRead > 0 ) {
                    fullBuffer = new byte[headerBuffer.length + bytesToRead];
                    System.arraycopy(headerBuffer, 0, fullBuffer, 0, headerBuffer.length);
                    
                    byte[] extended = new byte[bytesToRead];
                    usb.bulkIn(lowSpeedInEndPoint, extended, extended.length);
                    System.arraycopy(extended, 0, fullBuffer, headerBuffer.length, extended.length);
                } else {
                    fullBuffer = headerBuffer;
                }
                
                // parse it into an object
                response = OceanBinaryProtocolMessageV2.parseByteStream(fullBuffer);
            }
        }
        
        if (null != response)
            return response.getData();
        else
            return null;
    }

    /**
     * Sends a command with the ack-requested flag and reads one 64-byte reply. Returns true only
     * if its header parses, carries the same message type and has no NAK flag; only the header of
     * the reply is examined.
     */
    @Override
    public boolean sendCommandToDevice(int messageType, byte[] payload) throws IOException {
        byte[] rawResponse = new byte[64];
        
        // setup the query to send
        OceanBinaryProtocolMessageV2 request = new OceanBinaryProtocolMessageV2();
        request.setMessageType(messageType);
        request.setAckRequestedFlag();
        if (null != payload) {
            // Same 16-byte split between immediate data and payload as queryDevice.
            if (payload.length <= 16)
                request.setImmediateData(payload);
            else
                request.setPayload(payload);
        }
        
        // transmit it
        OceanBinaryProtocolMessageV2 response;
        // Same in-then-out lock order as queryDevice, so the command and its acknowledgement stay
        // paired.
        synchronized(in) {
            synchronized(out){
                byte[] stream = request.toByteStream();
                usb.bulkOut(dataOutEndPoint, stream, stream.length);
                usb.bulkIn(lowSpeedInEndPoint, rawResponse, rawResponse.length);

                response = OceanBinaryProtocolMessageV2.parseHeaderFromByteStream(rawResponse);
                if (null == response
                        || response.getMessageType() != messageType
                        || response.isNackFlagSet())
                    return false;
                return true;
            }
        }
    }
    // </OceanBinaryProtocolProvider>

    // <BadPixelRemoval>
    @Override
    public int[] getAllPixels() {
        // Bad-pixel methods forward to the STS3 bad-pixel object, which was built with the pixel
        // count read at open.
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
    // </BadPixelRemoval>

    // <AutoNull>
    @Override
    public int getBaseOffsetValue() {
        // Auto-null methods forward to the STS3 auto-null object.
        return autonulling.getBaseOffsetValue();
    }

    @Override
    public void setBaseOffsetValue(int value) {
        autonulling.setBaseOffsetValue(value);
    }

    @Override
    public double getSaturationValue() {
        return autonulling.getSaturationValue();
    }

    @Override
    public void setSaturationValue(double value) {
        autonulling.setSaturationValue(value);
    }

    @Override
    public void recordSettings() {
        autonulling.recordSettings();
    }

    @Override
    public int getMaxSaturationValue() {
        return autonulling.getMaxSaturationValue();
    }
    // </AutoNull>

    // <SingleStrobe>
    @Override
    public int getSingleStrobeHigh() throws IOException {
        // Single-strobe methods forward to the STS3 single-strobe object.
        return singleStrobe.getSingleStrobeHigh();
    }

    @Override
    public void setSingleStrobeHigh(int counts) throws IOException {
        singleStrobe.setSingleStrobeHigh(counts);
    }

    @Override
    public int getSingleStrobeLow() throws IOException {
        return singleStrobe.getSingleStrobeLow();
    }

    @Override
    public void setSingleStrobeLow(int counts) throws IOException {
        singleStrobe.setSingleStrobeLow(counts);
    }

    @Override
    public int getSingleStrobeMinimum() {
        return singleStrobe.getSingleStrobeMinimum();
    }

    @Override
    public int getSingleStrobeMaximum() {
        return singleStrobe.getSingleStrobeMaximum();
    }

    @Override
    public int getSingleStrobeIncrement() {
        return singleStrobe.getSingleStrobeIncrement();
    }

    @Override
    public double getSingleStrobeCountsToMicros(int counts) {
        return singleStrobe.getSingleStrobeCountsToMicros(counts);
    }

    @Override
    public void setSingleStrobeEnable(boolean value) throws IOException {
        singleStrobe.setSingleStrobeEnable(value);
    }

    @Override
    public boolean getSingleStrobeEnable() throws IOException {
        return singleStrobe.getSingleStrobeEnable();
    }
    // </SingleStrobe>

    // <ContinuousStrobe>
    @Override
    public void setContinuousStrobePeriod(int duration) throws IOException {
        // Continuous-strobe methods forward to the STS3 continuous-strobe object.
        continuousStrobe.setContinuousStrobePeriod(duration);
    }

    @Override
    public int getContinuousStrobePeriod() {
        return continuousStrobe.getContinuousStrobePeriod();

    }

    @Override
    public void setContinuousStrobeDelay(int durationOfPhase) throws IOException {
        continuousStrobe.setContinuousStrobeDelay(durationOfPhase);
    }

    @Override
    public Integer getContinuousStrobeDelay() {
        return continuousStrobe.getContinuousStrobeDelay();
    }

    @Override
    public int getContinuousStrobeDelayMinimum() {
        return continuousStrobe.getContinuousStrobeDelayMinimum();
    }

    @Override
    public int getContinuousStrobeDelayMaximum() {
        return continuousStrobe.getContinuousStrobeDelayMaximum();
    }

    @Override
    public int getContinuousStrobeDelayIncrement(int magnitude) {
        return continuousStrobe.getContinuousStrobeDelayIncrement(magnitude);
    }

    @Override
    public double continuousStrobeCountsToMicros(int counts) {
        return continuousStrobe.continuousStrobeCountsToMicros(counts);
    }

    @Override
    public void setContinuousModeType(boolean mode) throws IOException {
        continuousStrobe.setContinuousModeType(mode);
    }

    @Override
    public boolean getContinuousModeType()
    {
        return continuousStrobe.getContinuousModeType();
    }

    @Override
    public void setDelayAfterIntegration(int delay) throws IOException {
        continuousStrobe.setDelayAfterIntegration(delay);
    }

    @Override
    public int getDelayAfterIntegration() {
        return continuousStrobe.getDelayAfterIntegration();
    }

    @Override
    public void setContinuousEnable(boolean value) throws IOException {
        continuousStrobe.setContinuousEnable(value);
    }

    @Override
    public boolean getContinuousEnable() {
        return continuousStrobe.getContinuousEnable();
    }
    // </ContinuousStrobe>

    // <GPIO>
    @Override
    public BitSet getValueBits() throws IOException {
        // GPIO value and direction calls forward to the STS3 GPIO object; the mux calls are
        // answered here instead.
        return gpio.getValueBits();
    }

    @Override
    public int getValueBit(int nBitNumber) throws IOException {
        return gpio.getValueBit(nBitNumber);
    }

    @Override
    public void setValueAllBits(BitSet bitMap) throws IOException {
        gpio.setValueAllBits(bitMap);
    }

    @Override
    public void setValueBitmask(short bitMap) throws IOException {
        gpio.setValueBitmask(bitMap);
    }

    @Override
    public void setValueBit(int nBitNumber, boolean value) throws IOException {
        gpio.setValueBit(nBitNumber, value);
    }

    @Override
    public BitSet getDirectionBits() throws IOException {
        return gpio.getDirectionBits();
    }

    @Override
    public void setDirectionAllBits(BitSet bitMap) throws IOException {
        gpio.setDirectionAllBits(bitMap);
    }

    @Override
    public void setDirectionBitmask(short bitMap) throws IOException {
        gpio.setDirectionBitmask(bitMap);
    }

    @Override
    public void setDirectionBit(int nBitNumber, boolean value) throws IOException {
        gpio.setDirectionBit(nBitNumber, value);
    }

    @Override
    public BitSet getMuxBits() throws IOException {
        // Mux bits are not modelled: this returns null and the three mux setters below do nothing,
        // so callers must handle null.
        return null;
    }

    @Override
    public int getNumberOfPins() {
        return gpio.getNumberOfPins();
    }

    @Override
    public void setMuxAllBits(BitSet bitmap) throws IOException {
    }

    @Override
    public void setMuxBitmask(short bitMap) throws IOException {
    }

    @Override
    public void setMuxBit(int nBitNumber, boolean value) throws IOException {
    }

    @Override
    public int getTotalGPIOBits() {
        return gpio.getTotalGPIOBits();
    }
    // </GPIO>

    // <BoardTemperature>
    @Override
    public double getBoardTemperatureCelsius() throws IOException {
        // Forwards to the STS3 board temperature object.
        return boardTemperature.getBoardTemperatureCelsius();
    }
    // </BoardTemperature>

    // <AdvancedVersion>
    @Override
    public String getFPGAFirmwareVersion() throws IOException {
        // Forwards to the OBP2 advanced-version object.
        return advVersion.getFPGAFirmwareVersion();
    }

    @Override
    public String getCpuVersion() throws IOException {
        return advVersion.getCpuVersion();
    }

    @Override
    public String getCpuSubVersion() throws IOException {
        return advVersion.getCpuSubVersion();
    }

    /**
     * Always true for HR2 and any subclass, since the class implements AdvancedVersion.
     */
    @Override
    public boolean isAdvancedVersion() {
        //check if the class implements this interface.
        return (this instanceof AdvancedVersion);
    }
    // </AdvancedVersion>

    // <Version>
    @Override
    public void uploadFirmware(File file, long fileSize) throws IOException {
        // Firmware and FPGA uploads and acquisition listeners all forward to the version feature
        // object.
        version.uploadFirmware(file, fileSize);

    }

    @Override
    public void uploadFPGA(File file, long fileSize) throws IOException {
        version.uploadFPGA(file, fileSize);

    }

    @Override
    public void addAcquisitionListener(AcquisitionListener acquisitionListener) {
        version.addAcquisitionListener(acquisitionListener);

    }

    @Override
    public void removeAcquisitionListener(AcquisitionListener acquisitionListener) {
        version.removeAcquisitionListener(acquisitionListener);
    }
    // </Version>

    // <DeviceInformation>
    @Override
    public int readUsbOriginalVID() throws IOException {
        // Device-information methods forward to the OBP2 object created at the end of
        // initFeatures.
        return devInfo.readUsbOriginalVID();
    }

    @Override
    public int readUsbVID() throws IOException {
        return devInfo.readUsbVID();
    }

    @Override
    public void writeUsbVID(int vid) throws IOException {
        devInfo.writeUsbVID(vid);
    }

    @Override
    public int readUsbOriginalPID() throws IOException {
        return devInfo.readUsbOriginalPID();
    }

    @Override
    public int readUsbPID() throws IOException {
        return devInfo.readUsbPID();
    }

    @Override
    public void writeUsbPID(int vid) throws IOException {
        devInfo.writeUsbPID(vid);
    }

    @Override
    public String readOriginalManufacturerString() throws IOException {
        return devInfo.readOriginalManufacturerString();
    }

    @Override
    public void writeManufacturerString(String manufacture) throws IOException{
        devInfo.writeManufacturerString(manufacture);
    }

    @Override
    public String readOriginalModelString() throws IOException {
        return devInfo.readOriginalModelString();
    }

    @Override
    public String readManufacturerString() throws IOException {
        return devInfo.readManufacturerString();
    }

    @Override
    public String readModelString() throws IOException {
        return devInfo.readModelString();
    }

    @Override
    public void writeModelString(String model) throws IOException {
        devInfo.writeModelString(model);
    }

    @Override
    public void resetDevice() throws IOException {
        devInfo.resetDevice();
    }
    // </DeviceInformation>
    /* </interfaces> */

    /* <OBP2-STS3 codes> */
    private final static int GET_SPECTRUM = 0x1C00;
    /**
     * Protocol message types used by this class. Most read/write pairs differ by one, with the
     * read code even: for example, 0xC00 and 0xC01 for integration time.
     */
    private final static int GET_MAX_ADC = 0x1D00;
    private final static int READ_PIXEL_COUNT_ALL = 0x0E00;
    private final static int FIRMWARE_IDENTITY = 0x607;
    private final static int GET_FIRMWARE_VERSION = 0x4;

    private final static int GET_INTEGRATION_TIME = 0xC00;
    private final static int SET_INTEGRATION_TIME = 0xC01;
    private final static int GET_INTEGRATION_TIME_INCREMENT = 0xC02;
    
    private final static int GET_SERIAL_NUMBER = 0x100;
    private final static int SET_SERIAL_NUMBER = 0x101;
    private final static int GET_BENCH_ID = 0x800;
    private final static int SET_BENCH_ID = 0x801;
    private final static int GET_BENCH_SERIAL_NUMBER = 0x802;
    private final static int SET_BENCH_SERIAL_NUMBER = 0x803;
    private final static int GET_SLIT_WIDTH_MICRONS = 0x804;
    private final static int SET_SLIT_WIDTH_MICRONS = 0x805;
    private final static int GET_FIBER_DIAMETER_MICRONS = 0x806;
    private final static int SET_FIBER_DIAMETER_MICRONS = 0x807;
    private final static int GET_GRATING = 0x808;
    private final static int SET_GRATING = 0x809;
    private final static int GET_FILTER = 0x80A;
    private final static int SET_FILTER = 0x80B;
    private final static int GET_COATING = 0x80C;
    private final static int SET_COATING = 0x80D;
    
    private final static int READ_WAVELENGTH_COEFFICIENTS = 0x1100;
    private final static int WRITE_WAVELENGTH_COEFFICIENTS = 0x1101;
    private final static int READ_NONLINEARITY_COEFFICIENTS = 0x1200;
    private final static int WRITE_NONLINEARITY_COEFFICIENTS = 0x1201;
    
    // Which message type triggers a strobe
    private final static int SET_STROBE_ENABLE = 0xF01;
    /* </OBP2-STS3 codes> */
}
