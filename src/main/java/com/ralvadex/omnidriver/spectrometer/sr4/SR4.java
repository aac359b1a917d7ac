/*
 * Drives a USB spectrometer that exchanges OceanBinaryProtocolMessageV2 messages over bulk
 * endpoints. openSpectrometer opens the device, then selfDescribe reads the integration time, time
 * increment, pixel layout and ADC maximum from it, then one channel is built and initFeatures
 * creates the feature objects and registers them in featureMap. Each device exchange goes through
 * queryDevice (request plus data reply) or sendCommandToDevice (acknowledged command), and both
 * hold the in lock and then the out lock so a request and its reply stay paired. Most interface
 * methods delegate to a feature object that stays null until openSpectrometer has run. Spectra are
 * requested with requestSpectrum and decoded by formatData, which skips a 32-byte metadata block
 * and reads 16-bit pixels.
 */
package com.ralvadex.omnidriver.spectrometer.sr4;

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
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImpl_SR4;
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
 * One class implements every feature interface, and nearly all interface methods forward to the
 * matching feature object built in initFeatures. Calling them before a successful openSpectrometer
 * reaches a null field and throws NullPointerException.
 */
public class SR4 extends USBSpectrometer
        implements AdvancedVersion, AutoNull, SingleStrobe, ContinuousStrobe, GPIO, WavelengthCalibrationProvider, HardwareTrigger, NonlinearityCorrectionProvider, BoardTemperature, OceanBinaryProtocolProvider, BadPixelRemoval, Version, DeviceInformation {

    /**
     * Static, so every SR4 instance shares these 64 slots; getScoreboard is the only place this
     * class exposes the array.
     */
    static Spectrometer[] scoreboard = new Spectrometer[64];
    /**
     * The feature fields from here down are assigned in initFeatures during openSpectrometer and
     * are null before that call.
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
    protected DeviceInformation devInfo; // use the main impl here as no gui anyway
    protected Boolean lastStrobeEnable = null;
    /**
     * The active, optically dark and electrically dark ranges are filled together by
     * getDevicePixelCnt while selfDescribe runs.
     */
    protected PixelRange[] active;
    protected PixelRange[] odc;
    protected PixelRange[] eoc;
    protected double[] darkarray;
    /**
     * Set in selfDescribe to the same count as numberOfCCDPixels.
     */
    protected int totalNumOfPixels;
    
    /**
     * getIntegrationTimeMinimum and getIntegrationTimeMaximum return these two constants, and
     * setIntegrationTime clamps requests to them.
     */
    private final static int INTEGRATION_TIME_MINIMUM_USEC = 10; // 10 usec lowest
    private final static int INTEGRATION_TIME_MAXIMUM_USEC = 6000000; // 6 seconds greatest
    /**
     * Endpoint address 0x01 has bit 7 clear (host to device under the USB standard), and 0x81 is
     * endpoint 1 with bit 7 set (device to host).
     */
    private static final short DATA_OUT = 0x01;
    private static final short DATA_IN = 0x81;
    private static final short MAX_PACKET_SIZE = 512;
    /**
     * Keeps openSpectrometer from calling usb.openDevice a second time when it runs again on an
     * already opened instance.
     */
    private boolean opened;

    /**
     * setEndpoints runs before openNextUnclaimedUSB so the endpoint descriptors exist when the
     * device is opened. Any exception from either call is discarded, so the constructor can return
     * an object with no open device and with all its feature fields still null.
     */
    public SR4() throws IOException {
        try
        {
            setEndpoints();
            openNextUnclaimedUSB();
        }
        catch (Exception e) { } // don't barf when the openNextUnclaimedUSB fails for this subclass
    }

    /**
     * Unlike the no-argument constructor, this one lets any failure from opening the device at the
     * given index propagate to the caller.
     */
    public SR4(int index) throws IOException {
        setEndpoints();
        openSpectrometer(index);
    }

    /**
     * All three descriptors use attribute 0x02, the bulk transfer type in the USB standard, with
     * 512-byte packets. Both input descriptors name the same address 0x81, so reads through
     * highSpeedInEndPoint1 and lowSpeedInEndPoint address the same device endpoint.
     */
    public void setEndpoints() {
        dataOutEndPoint = new USBEndpointDescriptor((byte)0x07, (byte)0x05, DATA_OUT, (byte)0x02, MAX_PACKET_SIZE, (byte)0x0);
        highSpeedInEndPoint1 = new USBEndpointDescriptor((byte)0x07, (byte)0x05, DATA_IN, (byte)0x02, MAX_PACKET_SIZE, (byte)0x0);
        lowSpeedInEndPoint = new USBEndpointDescriptor((byte)0x07, (byte)0x05, DATA_IN, (byte)0x02, MAX_PACKET_SIZE, (byte)0x0);
    }
    
    protected Spectrometer[] getScoreboard() { return scoreboard; }

    /**
     * The order of steps matters. The device must be open before selfDescribe queries it, and
     * selfDescribe must run before initFeatures and pipeSize because both use numberOfCCDPixels.
     */
    public void openSpectrometer(int index) throws IOException {
        vendorID = 0x099B;
        productID = 0x1002;
        // On a second call, opened is already true, so the USB device is not reopened but the
        // description, channel and features are all rebuilt.
        if (!opened){
            usb.openDevice(vendorID, productID, index);
        }

        deviceIndex = index;
        selfDescribe();
        channelIndex = 0;
        numChannels = 1;
        channels = new SpectrometerChannel[1];
        // The single channel starts with default Coefficients.
        channels[channelIndex] = new SpectrometerChannel(this, new Coefficients(), channelIndex);
        initFeatures(usb);

        finishConstruction();

        opened = true;
        // The receive buffer is sized from the pixel count. For example, 1024 pixels give 40 +
        // 1024 * 4 + 128 = 4264 bytes.
        pipeSize = 40 + numberOfCCDPixels * 4 + 128;
        rawData = new byte[pipeSize];
    }

    /**
     * Create the features using the provided USB connection.
     * @param usb
     * @throws IOException
     */
    private void initFeatures(USBInterface usb) throws IOException {
        // The trigger feature gets exactly three SR4TriggerMode entries, which supply what
        // getExternalTriggerModes returns.
        this.hardwareTrigger = new HardwareTriggerImpl_SR4(this, usb, new SR4TriggerMode[]{
            new SR4TriggerMode(SR4TriggerMode.SR4_TRIGGER_MODE_NORMAL), 
            new SR4TriggerMode(SR4TriggerMode.SR4_TRIGGER_MODE_EDGE), 
            new SR4TriggerMode(SR4TriggerMode.SR4_TRIGGER_MODE_LEVEL)        
        });
        // Each featureMap key is the generic implementation class while the value is the
        // device-specific subclass, so lookups by the generic class find the SR4 variant. The cast
        // makes open fail with ClassCastException if an object does not extend its key class.
        this.featureMap.put(HardwareTriggerImpl.class, (HardwareTriggerImpl)this.hardwareTrigger);
                
        this.autonulling = new AutoNullImpl_STS3(this, usb);
        this.featureMap.put(AutoNullImpl.class, (AutoNullImpl)this.autonulling);
        // recordSettings is called once here, before the object is returned to any caller.
        this.autonulling.recordSettings();

        this.singleStrobe = new SingleStrobeImpl_STS3(this, usb);
        this.featureMap.put(SingleStrobeImpl.class, (SingleStrobeImpl)this.singleStrobe);

        this.continuousStrobe = new ContinuousStrobeImpl_STS3(this, usb);
        this.featureMap.put(ContinuousStrobeImpl.class, (ContinuousStrobeImpl)this.continuousStrobe);        

        this.gpio = new GPIOImpl_STS3(this, usb);
        this.featureMap.put(GPIOImpl.class, (GPIOImpl)this.gpio);

        this.wavelength = new WavelengthCalibrationImpl(usb, this);
        this.featureMap.put(WavelengthCalibrationImpl.class, (WavelengthCalibrationImpl)this.wavelength);
        
        this.nonlinearity = new NonlinearityCorrectionImpl(usb, this);
        this.featureMap.put(NonlinearityCorrectionImpl.class, (NonlinearityCorrectionImpl)this.nonlinearity);        
        this.boardTemperature = new BoardTemperatureImpl_STS3(this, usb);
        this.featureMap.put(BoardTemperatureImpl.class, (BoardTemperatureImpl)this.boardTemperature);

        // This feature takes numberOfCCDPixels as an argument, so it depends on selfDescribe
        // having already set that value.
        this.badPixels = new BadPixelRemovalImpl_STS3(this, usb, numberOfCCDPixels);
        this.featureMap.put(BadPixelRemovalImpl.class, (BadPixelRemovalImpl)this.badPixels);
        
        this.advVersion = new AdvancedVersionImpl_OBP2(this, usb);
        this.featureMap.put(AdvancedVersionImpl.class, (AdvancedVersionImpl)this.advVersion);
        
        this.version = new VersionImpl(usb, this);
        this.featureMap.put(VersionImpl.class, (VersionImpl)this.version);
        
        // Unlike every other feature, devInfo is not put into featureMap, so a featureMap lookup
        // never finds it. It is reached only through the DeviceInformation methods below.
        this.devInfo = new DeviceInformation_OBP2(this, usb);
        
    }

    /**
     * Fills the timing and pixel fields from the device. Any failed query except the time
     * increment throws IOException, and that aborts openSpectrometer.
     */
    protected void selfDescribe() throws IOException {
        integrationTimeMinimum = INTEGRATION_TIME_MINIMUM_USEC;
        // setIntegrationTime clamps through getIntegrationTimeMaximum, which returns
        // INTEGRATION_TIME_MAXIMUM_USEC rather than this field.
        integrationTimeMaximum = 10000000;
        integrationTimeIncrement = 1;
        integrationTimeBase = 1;
        integrationTime = getDeviceIntTime();
        // This may replace the increment of 1 set just above with the value the device reports.
        setIntegrationLimits();
        // Besides returning the total count, this call stores the odc, eoc and active ranges and
        // sets both dark-pixel counts.
        numberOfCCDPixels = getDevicePixelCnt();
        totalNumOfPixels = numberOfCCDPixels;
        maxIntensity = getDeviceMaxADC();
    }

    /**
     * Returns the reply data as it arrives. That is null when the device sends a NACK or replies
     * with a different message type, and getInfo turns null into an empty string.
     */
    protected byte[] readSerialNumber() throws IOException {
        return this.queryDevice(0x0100, null);
    }

    /**
     * Sends only the bytes before the first zero byte. For example, {'A','B',0,'C'} sends "AB", an
     * array with no zero byte is sent whole, and an empty array sends an empty payload.
     */
    protected void writeSerialNumber(byte[] sn) throws IOException {
        int len;
        for(len = 0; len<sn.length && 0!=sn[len]; len++) { }
        byte[] buf = new byte[len];
        System.arraycopy(sn, 0, buf, 0, len);
        boolean success = this.sendCommandToDevice(0x0101, buf);
        if(false == success)
            throw new IOException("Failed to set serial number.");
    }

    /**
     * The reply holds a 4-byte header and then four 4-byte floats, so order n is read from bytes
     * 4+4n to 7+4n. For example, order 2 comes from bytes 12 to 15. The bytes are reassembled in
     * the little-endian order that writeWavelengthCoeff lays out. A good reply asked for an order
     * outside 0 to 3 gives 0.0.
     */
    protected float readWavelengthCoeff(int order) throws IOException {
        byte[] data = this.queryDevice(0x1100, null);
        if((null != data) && (data.length >= 20)) {
            float retval = 0.0f;
            int temp; 
            for(int index = 0; index<4; index++) {
                temp = ByteRoutines.makeDWord(data[index*4+7], data[index*4+6], data[index*4+5], data[index*4+4]);
                if(order==index) {
                    retval = Float.intBitsToFloat(temp);
                    return retval;
                }   
            }
            return retval;
        }
        // Used only when the reply is null or shorter than 20 bytes. Order 1 then reads as 1.0 and
        // every other order as 0.0.
        switch(order) {
            case 1: return 1.0f;
            default: return 0.0f;
        }
    }

    /**
     * The current 20-byte blob is read back so the other coefficients are kept, and only the
     * requested order is overwritten. 20 = a 4-byte length header plus four 4-byte floats. A
     * missing or short reply is replaced by a zeroed blob whose header holds 16.
     */
    protected void writeWavelengthCoeff(byte[] raw, int order) throws IOException {
        int totalSize = 20;
        byte[] data_in = this.queryDevice(0x1100, null);
        if((null == data_in) || (data_in.length < totalSize)) {
            int blobSize = totalSize-4;
            data_in = new byte[totalSize];
            data_in[0] = (byte)(blobSize & 0xFF);
            data_in[1] = (byte)(blobSize>>8 & 0xFF);
            data_in[2] = (byte)(blobSize>>16 & 0xFF);
            data_in[3] = (byte)(blobSize>>24 & 0xFF);
        }
        // Each byte becomes one char, and the text is parsed as a float. Text that is not a number
        // throws NumberFormatException before anything is sent to the device.
        String str = new String();
        for(int i = 0; i<raw.length; i++) {
            str += ((char)raw[i]);
        }
        float f = Float.parseFloat(str);
        int fbytes = Float.floatToRawIntBits(f);
        // The float's bits are stored low byte first. For example, "1.5" has the bits 0x3FC00000
        // and becomes 00 00 C0 3F at offset 4+4*order. For an order outside 0 to 3 nothing
        // changes, but the blob is still sent.
        for(int index = 0; index<4; index++) {
            if(index==order) {
                data_in[order*4 + 4] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(fbytes));
                data_in[order*4 + 5] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(fbytes));
                data_in[order*4 + 6] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(fbytes));
                data_in[order*4 + 7] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(fbytes));
            }   
        }
        // The whole blob, including any bytes past the first 20 of a longer reply, is sent back
        // with message type 0x1101. A blob over 16 bytes goes as a payload rather than as
        // immediate data.
        boolean success = this.sendCommandToDevice(0x1101, data_in);
        if(false == success)
            throw new IOException("Failed to write wavelength coefficient.");
    }

    /**
     * Uses the same layout as readWavelengthCoeff but with eight floats, so 36 = 4 + 8 * 4 bytes
     * are needed. Order n comes from bytes 4+4n to 7+4n. The fallback is again 1.0 for order 1 and
     * 0.0 for every other order.
     */
    protected float readNonlinearityCoeff(int order) throws IOException {
        byte[] data = this.queryDevice(0x1200, null);
        if((null != data) && (data.length >= 36)) {
            float retval = 0.0f;
            int temp; 
            for(int index = 0; index<8; index++) {
                temp = ByteRoutines.makeDWord(data[index*4+7], data[index*4+6], data[index*4+5], data[index*4+4]);
                if(order==index) {
                    retval = Float.intBitsToFloat(temp);
                    return retval;
                }   
            }
            return retval;
        }
        switch(order) {
            case 1: return 1.0f;
            default: return 0.0f;
        }
    }

    /**
     * Mirrors writeWavelengthCoeff for the eight nonlinearity floats. A missing or short reply is
     * replaced by a zeroed 36-byte blob whose header holds 32, and only the slot for the given
     * order (0 to 7) is overwritten before sending with 0x1201.
     */
    protected void writeNonlinearityCoeff(byte[] raw, int order) throws IOException {
        int totalSize = 36;
        byte[] data_in = this.queryDevice(0x1200, null);
        if((null == data_in) || (data_in.length < totalSize)) {
            int blobSize = totalSize-4;
            data_in = new byte[totalSize];
            data_in[0] = (byte)(blobSize & 0xFF);
            data_in[1] = (byte)(blobSize>>8 & 0xFF);
            data_in[2] = (byte)(blobSize>>16 & 0xFF);
            data_in[3] = (byte)(blobSize>>24 & 0xFF);
        }
        String str = new String();
        for(int i = 0; i<raw.length; i++) {
            str += ((char)raw[i]);
        }
        float f = Float.parseFloat(str);
        int fbytes = Float.floatToRawIntBits(f);
        for(int index = 0; index<8; index++) {
            if(index==order) {
                data_in[order*4 + 4] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(fbytes));
                data_in[order*4 + 5] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(fbytes));
                data_in[order*4 + 6] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(fbytes));
                data_in[order*4 + 7] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(fbytes));
            }   
        }
        boolean success = this.sendCommandToDevice(0x1201, data_in);
        if(false == success)
            throw new IOException("Failed to write linearity coefficient.");
    }

    /**
     * The text part comes from message 0x0607 and is used only if the reply has more than one
     * byte. The result always contains the joining space, even when one or both parts are empty.
     */
    public String getFirmwareVersion() throws IOException {
        String prefix = new String();
        byte[] payload = this.queryDevice(0x0607, null);
        if((null != payload) && (payload.length>1))
            prefix = new String(payload);
        String suffix = this.getFirmwareNumber();
        return new String(prefix + " " + suffix);    
    }

    /**
     * Formats message 4 in hexadecimal according to reply length. One byte 0x2A gives ".002a". Two
     * bytes {0x01, 0x2A} give ".01" followed by "2a", that is ".012a". Three or more bytes {0x05,
     * 0x02, 0x01} give "1.2.5", read from the third byte back to the first. No reply, or an empty
     * one, gives an empty string.
     */
    private String getFirmwareNumber() throws IOException {
        String res = new String();
        byte[] payload = this.queryDevice(4, null);
        if((null != payload) && (payload.length == 1))
            res = res + ".00" + Integer.toHexString(payload[0] & 0xFF);
        else if((null != payload) && (payload.length == 2))
            res = res + ".0" + Integer.toHexString(payload[0] & 0xFF) + Integer.toHexString(payload[1] & 0xFF);
        else if((null != payload) && (payload.length > 2))
            res = res + Integer.toHexString(payload[2] & 0xFF) + "." + Integer.toHexString(payload[1] & 0xFF) + "." + Integer.toHexString(payload[0] & 0xFF);
        else res = new String();
        return res;
    }

    /**
     * Stops at the first zero byte. Each byte is cast straight to char, so bytes above 0x7F become
     * chars in the high range.
     */
    public String getInfo(int slot) throws IOException {
        byte[] bytes = this.getInfoBytes(slot);
        if(null == bytes)
            bytes = new byte[0];
        String retval = new String();
        for(int i = 0; i<bytes.length; i++) {
            if((bytes[i] != 0x00))
                retval += ((char) bytes[i]) ;
            else
                break;
        }
        return retval;
    }

    /**
     * Slot map: 0 is the serial number, 1 to 4 are wavelength orders 0 to 3, 5 is empty, 6 to 13
     * are nonlinearity orders 0 to 7, and 14 is the fixed text "7". Any other slot returns "0.0".
     * For example, slot 3 reads wavelength order 2 and slot 9 reads nonlinearity order 3.
     * Coefficients come back as Float.toString text in ASCII.
     */
    public byte[] getInfoBytes(int slot) throws IOException {
        byte[] retval = new byte[0];
        float coeff = 0.0f;
        switch(slot) {
            case 0x0000:
                retval = this.readSerialNumber();
                break;
            case 0x0001:
            case 0x0002:
            case 0x0003:
            case 0x0004:
                coeff = this.readWavelengthCoeff(slot-1);
                retval = Float.toString(coeff).getBytes("US-ASCII");
                break;
            case 0x0005: 
                break;
            case 0x0006:
            case 0x0007:
            case 0x0008:
            case 0x0009:
            case 0x000A:
            case 0x000B:
            case 0x000C:
            case 0x000D:
                coeff = this.readNonlinearityCoeff(slot-6);
                retval = Float.toString(coeff).getBytes("US-ASCII");
                break;
            case 0x000E:
                retval = "7".getBytes("US-ASCII");
                break;
            default:
                retval = Float.toString(0.0f).getBytes("US-ASCII");
                break;    
        }
        return retval;
    }

    /**
     * String.getBytes with US-ASCII replaces each character it cannot map with '?' before the
     * bytes reach setInfoBytes.
     */
    public void setInfo(int slot, String str) throws IOException {
        this.setInfoBytes(slot, str.getBytes("US-ASCII"));
    }

    /**
     * Uses the same slot map as getInfoBytes. Slots 5 and 14 (0x0000E is the value 14) are
     * accepted and ignored, and any slot outside 0 to 14 throws UnsupportedOperationException.
     * Coefficient slots expect the value as ASCII number text.
     */
    public void setInfoBytes(int slot, byte[] byteArray) throws IOException {
        switch(slot) {
            case 0x0000:
                this.writeSerialNumber(byteArray);
                break;
            case 0x0001:
            case 0x0002:
            case 0x0003:
            case 0x0004:
                this.writeWavelengthCoeff(byteArray, slot-1);
                break;
            case 0x0005:
            case 0x0000E:
                break;
            case 0x0006:
            case 0x0007:
            case 0x0008:
            case 0x0009:
            case 0x000A:
            case 0x000B:
            case 0x000C:
            case 0x000D:
                this.writeNonlinearityCoeff(byteArray, slot-6);
                break;
            default:
                throw new UnsupportedOperationException("Not supported yet.");    
        }
    }

    /**
     * Reads the increment as a little-endian 32-bit value. For example, bytes {0x0A, 0, 0, 0} give
     * 10. A short reply, or an IOException, leaves the increment at 1 rather than failing the
     * open.
     */
    private void setIntegrationLimits() {
            try {
                byte[] data = this.queryDevice(0x0C02, null);
                if((null != data) && (data.length >= 4)) {
                    integrationTimeIncrement = ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
                }
                else integrationTimeIncrement = 1;
            }
            catch(java.io.IOException io) {
                this.integrationTimeIncrement = 1;
            }
    }

    /**
     * Only sends the request. The reply is read elsewhere, so only the out lock is held here.
     */
    @Override
    protected void requestSpectrum() throws IOException {
        OceanBinaryProtocolMessageV2 request = new OceanBinaryProtocolMessageV2();
        request.setMessageType(0x1C00);
        byte[] stream = request.toByteStream();
        synchronized (out) {
            this.usb.bulkOut(dataOutEndPoint, stream, stream.length);
        }
    }
    
    /**
     * Holds in and then out, the same order that queryDevice and sendCommandToDevice use. That
     * keeps a spectrum read from interleaving with a query's request and reply, and the fixed
     * order avoids a lock-order deadlock between these paths.
     */
    @Override
    public void readSpectrum() throws IOException {
        synchronized(in) {
            synchronized(out) {
                super.readSpectrum();
            }
        }
    }
    
    @Override
    protected void readSpectrum(byte[] data) throws IOException {
        synchronized(in) {
            synchronized(out) {
                super.readSpectrum(data);
            }
        }
    }

    /**
     * The 4-byte payload carries 1 or 0 in its first byte and zeros after, and it goes as
     * immediate data. strobeOn changes only after the device acknowledges the command.
     */
    public void setStrobeEnable(boolean value) throws IOException {
        int val = value?1:0;
        byte[] payload = new byte[4];
        payload[0] = (byte)(val&0xFF);
        boolean success = this.sendCommandToDevice(0x0F01, payload);
        if(false == success)
            throw new IOException("Failed to set lamp enable.");
        strobeOn = new Boolean(value);
    }

    /**
     * Little-endian 32-bit value from message 0x1D00. formatData treats this value as the
     * saturation threshold.
     */
    protected int getDeviceMaxADC() throws IOException {
        byte[] data = this.queryDevice(0x1D00, null);
        if((null != data) && (data.length >= 4))
            return ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
        throw new IOException("Failed to read max. adc");
    }

    /**
     * Parses the reply to message 0x0E00. Bytes 2 and 3 hold the total pixel count. Three sections
     * follow from byte 4 in this order: optically dark, electrically dark and active. Each section
     * starts with a 16-bit count of 16-bit values, followed by (min, max) pairs of 4 bytes each.
     * All fields are little-endian and 16-bit, so each value is 0 to 65535.
     */
    protected int getDevicePixelCnt() throws IOException {
        byte zer = 0;
        byte[] data = this.queryDevice(0x0E00, new byte[]{0});
        if((null != data) && (data.length >= 2)) { 
            int min = 0;
            int max = 0;
            int index = 4;
            int arraySize = ByteRoutines.makeDWord(zer, zer, data[index+1], data[index]);
            // The count is of 16-bit values, so two values make one range. An odd count such as 3
            // gives one range, and its extra value is not skipped.
            PixelRange[] ranges = new PixelRange[arraySize/2];
            int range;
            index += 2;
            for(range = 0; range<ranges.length; range++) {
                min = ByteRoutines.makeDWord(zer, zer, data[range*4+index+1], data[range*4+index]);
                max = ByteRoutines.makeDWord(zer, zer, data[range*4+index+3], data[range*4+index+2]);
                ranges[range] = new PixelRange(min,max);   
            }
            this.odc = ranges;
            // Both dark-pixel counts are the sum of getPixels over the optically dark ranges only.
            int tempODC = 0;
            for(int ind = 0; ind<odc.length; ind++)
                tempODC += odc[ind].getPixels();
            this.numberOfDarkCCDPixels = tempODC;
            this.numberOfDarkPixels = tempODC;
            // NextGen EOC
            index += (range*4);
            // The cursor has moved past the ranges actually read. For example, an ODC count of 2
            // is read at bytes 4 to 5 with one range at bytes 6 to 9, so the EOC count is read at
            // bytes 10 to 11.
            arraySize = ByteRoutines.makeDWord(zer, zer, data[index+1], data[index]);
            ranges = new PixelRange[arraySize/2];
            index += 2;
            for(range = 0; range<ranges.length; range++) {
                min = ByteRoutines.makeDWord(zer, zer, data[range*4+index+1], data[range*4+index]);
                max = ByteRoutines.makeDWord(zer, zer, data[range*4+index+3], data[range*4+index+2]);
                ranges[range] = new PixelRange(min,max);
            }
            this.eoc = ranges;
            // NextGen active pixels
            index += (range*4);
            arraySize = ByteRoutines.makeDWord(zer, zer, data[index+1], data[index]);
            ranges = new PixelRange[arraySize/2];
            index += 2;
            for(range = 0; range<ranges.length; range++) {
                min = ByteRoutines.makeDWord(zer, zer, data[range*4+index+1], data[range*4+index]);
                max = ByteRoutines.makeDWord(zer, zer, data[range*4+index+3], data[range*4+index+2]);
                ranges[range] = new PixelRange(min,max);   
            }
            this.active = ranges;
            // The returned count comes from the header bytes 2 and 3, not from the sum of the
            // ranges.
            int all = ByteRoutines.makeDWord(zer, zer, data[3], data[2]);
            return all;
        }
        throw new IOException("Failed to read pixel count");
    }

    /**
     * Get the device's active pixel ranges.
     * @return - the device's active pixel ranges.
     * @throws IOException
     */
    public PixelRange[] getActiveDevicePixelRanges() throws IOException
    {
        // Returns the stored array itself, which is null before the open. A caller that changes an
        // element changes this object's state. The two getters below work the same way.
        return this.active;
    }

    /**
     * Get the device's opitically dark CCD pixel ranges.
     * @return - the device's opitically dark CCD pixel ranges.
     * @throws IOException
     */
    public PixelRange[] getODCPixelRanges() throws IOException
    {
        return this.odc;
    }

    /**
     * Get the device's electrically dark CCD pixel ranges.
     * @return - the device's electrically dark CCD pixel ranges.
     * @throws IOException
     */
    public PixelRange[] getEOCPixelRanges() throws IOException
    {
        return this.eoc;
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
     * Always returns an empty array. No device query is made.
     */
    public byte[] getStatusArray() throws IOException {
        return new byte[0];
    }

    public void initialize() throws IOException { }

    /**
     * Sends a single zero byte as immediate data and reads back a little-endian 32-bit value. A
     * short reply throws, which fails the open.
     */
    protected int getDeviceIntTime() throws IOException {
        byte[] data = this.queryDevice(0x0C00, new byte[]{0});
        if((null != data) && (data.length >= 4))
            return ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
        throw new IOException("Failed to read integration time");
    }

    /**
     * The early return compares the raw request with the cached value, before any clamping or
     * rounding. For example, with increment 10, asking for 1234 stores 1230, so asking for 1234
     * again sends the command again.
     */
    public void setIntegrationTime(int intTime) throws IOException {
        if(intTime == integrationTime)
            return;

        int maxTime = getIntegrationTimeMaximum();
        int minTime = getIntegrationTimeMinimum();
        // Clamps to the constants 10 and 6000000. For example, 5 becomes 10 and 7000000 becomes
        // 6000000.
        if(intTime < minTime) {
            intTime = minTime;
        }
        else if(intTime > maxTime) {
            intTime = maxTime;
        }
        // Rounds down to a multiple of the increment. For example, 1234 with increment 10 becomes
        // 1230.
        intTime -= intTime % getIntegrationTimeIncrement();
        // The cached value is set only after the device accepts the command.
        int newTime = intTime;

        // selfDescribe sets the base to 1, so by default the value sent equals the rounded value,
        // and the cached newTime is always the value before this division.
        intTime /= getIntegrationTimeBase();

        // The four bytes are sent low byte first. For example, 1230 (0x04CE) is sent as CE 04 00
        // 00.
        byte[] iData = new byte[4];
        iData[0] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(intTime));
        iData[1] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(intTime));
        iData[2] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(intTime));
        iData[3] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(intTime));
        boolean success = this.sendCommandToDevice(0x0C01, iData);
        if(false == success)
            throw new IOException("Failed to set integration time.");
        integrationTime = newTime;
    }

    public int getIntegrationTimeMinimum() {
        return SR4.INTEGRATION_TIME_MINIMUM_USEC;
    }

    public int getIntegrationTimeMaximum() {
        return SR4.INTEGRATION_TIME_MAXIMUM_USEC;
    }

    /**
     *
     * @return The current bench ID
     * @throws java.io.IOException If this is not supported by the spectrometer.
     */
    public byte[] readBenchID() throws IOException {
        // A null reply comes from a NACK or from a reply with a different message type. In that
        // case a 16-byte buffer holding '1' followed by zeros is written to the device and
        // returned. If that write fails, IOException is thrown instead.
        byte[] res = this.queryDevice(0x0800, null);
        if(null == res) { 
            res = new byte[16];
            res[0] = '1';
            this.writeBenchID(res);
        }
        return res;
    }

    /**
     *
     * @param id The bench ID to be set.
     * @throws IOException If this is not supported by the spectrometer.
     */
    public void writeBenchID(byte[] id) throws IOException {
        // Payloads of 16 bytes or fewer go as immediate data, so the 16-byte default from
        // readBenchID still fits within that limit.
        boolean success = this.sendCommandToDevice(0x0801, id);
        if(false == success)
            throw new IOException("Failed to set bench ID.");
    }

    /**
     *
     * @return The current bench Serial number
     * @throws java.io.IOException If this is not supported by the spectrometer.
     */
    public byte[] readBenchSerialNumber() throws IOException {
        // Uses the same pattern as readBenchID with messages 0x0802 and 0x0803: a missing reply
        // writes and returns the '1' default.
        byte[] res = this.queryDevice(0x0802, null);
        if(null == res) {
            res = new byte[16];
            res[0] = '1';
            this.writeBenchSerialNumber(res);
        }
        return res;
    }

    /**
     *
     * @param sn The bench serial number to be set.
     * @throws IOException If this is not supported by the spectrometer.
     */
    public void writeBenchSerialNumber(byte[] sn) throws IOException {
        boolean success = this.sendCommandToDevice(0x0803, sn);
        if(false == success)
            throw new IOException("Failed to set bench serial number.");
    }

    /**
     *
     * @return The current detector Serial number
     * @throws java.io.IOException If this is not supported by the spectrometer.
     */
    public byte[] readDetectorSerialNumber() throws IOException {
        byte[] res = this.queryDevice(0x0800, null);
        // A missing reply is handled like the other identity reads: the 16-byte '1' default is
        // written and returned.
        if(null == res) {
            res = new byte[16];
            res[0] = '1';
            this.writeDetectorSerialNumber(res);
        }
        return res;
    }

    /**
     *
     * @param sn The detector serial number to be set.
     * @throws IOException If this is not supported by the spectrometer.
     */
    public void writeDetectorSerialNumber(byte[] sn) throws IOException {
        boolean success = this.sendCommandToDevice(0x0800, sn);
        if(false == success)
            throw new IOException("Failed to set bench serial number.");
    }

    /**
     *
     * @return The slit width in microns.
     * @throws java.io.IOException If this is not supported by the spectrometer.
     */
    public Integer readSlitWidthMicrons() throws IOException {
        // Decodes two little-endian bytes. When the reply is missing or shorter than 2 bytes, 100
        // is written to the device and returned, and a failed write throws.
        byte[] data = this.queryDevice(0x0804, null);
        if((null != data) && (data.length>=2))
                return new Integer(ByteRoutines.makeWord(data[1], data[0]));
        short val = 100;
        this.writeSlitWidthMicrons(val);
        return (int)val;
    }

    /**
     *
     * @param microns The slit width in microns to be set.
     * @throws IOException If this is not supported by the spectrometer.
     */
    public void writeSlitWidthMicrons(short microns) throws IOException {
        // Low byte first. For example, 100 becomes {0x64, 0x00} and 2000 (0x07D0) becomes {0xD0,
        // 0x07}.
        byte[] payload = new byte[2];
        payload[0] = (byte)(microns & 0xFF);
        payload[1] = (byte)((microns >> 8) & 0xFF);
        boolean success = this.sendCommandToDevice(0x0805, payload);
        if(false == success)
            throw new IOException("Failed to set slit width.");
    }

    /**
     *
     * @return The fiber diameter in microns.
     * @throws java.io.IOException If this is not supported by the spectrometer.
     */
    public Integer readFiberDiameterMicrons() throws IOException {
        // Uses the same pattern as readSlitWidthMicrons with messages 0x0806 and 0x0807. The
        // default written and returned is 2000.
        byte[] data = this.queryDevice(0x0806, null);
        if((null != data) && (data.length>=2))
            return new Integer(ByteRoutines.makeWord(data[1], data[0]));
        short val = 2000;
        this.writeFiberDiameterMicrons(val);
        return (int)val;
    }

    /**
     *
     * @param microns The fiber diameter in microns to be set.
     * @throws IOException If this is not supported by the spectrometer.
     */
    public void writeFiberDiameterMicrons(short microns) throws IOException {
        byte[] payload = new byte[2];
        payload[0] = (byte)(microns & 0xFF);
        payload[1] = (byte)((microns >> 8) & 0xFF);
        boolean success = this.sendCommandToDevice(0x0807, payload);
        if(false == success)
            throw new IOException("Failed to set fiber diameter.");
    }

    /**
     *
     * @return The current grating.
     * @throws java.io.IOException If this is not supported by the spectrometer.
     */
    public byte[] readGrating() throws IOException {
        // Reads the grating text with message 0x0808. A missing reply writes and returns the
        // 16-byte '1' default. readCoating (0x080C) and readFilter (0x080A) follow the same
        // pattern.
        byte[] res = this.queryDevice(0x0808, null);
        if(null == res) { 
            res = new byte[16];
            res[0] = '1';
            this.writeGrating(res);
        }
        return res;
    }

    /**
     *
     * @param grating The grating string to be set.
     * @throws IOException If this is not supported by the spectrometer.
     */
    public void writeGrating(byte[] grating) throws IOException {
        boolean success = this.sendCommandToDevice(0x0809, grating);
        if(false == success)
            throw new IOException("Failed to set grating.");
    }

    /**
     *
     * @return The current external optical coating string.
     * @throws java.io.IOException If this is not supported by the spectrometer.
     */
    public byte[] readCoating() throws IOException {
        byte[] res = this.queryDevice(0x080C, null);
        if(null == res) { 
            res = new byte[16];
            res[0] = '1';
            this.writeCoating(res);
        }
        return res;
    }

    /**
     *
     * @param coating The coating string to be set.
     * @throws IOException If this is not supported by the spectrometer.
     */
    public void writeCoating(byte[] coating) throws IOException {
        boolean success = this.sendCommandToDevice(0x080D, coating);
        if(false == success)
            throw new IOException("Failed to set coating.");
    }

    /**
     *
     * @return The current filter string.
     * @throws java.io.IOException If this is not supported by the spectrometer.
     */
    public byte[] readFilter() throws IOException {
        byte[] res = this.queryDevice(0x080A, null);
        if(null == res) { 
            res = new byte[16];
            res[0] = '1';
            this.writeFilter(res);
        }
        return res;
    }

    /**
     *
     * @param filter The filter string to be set.
     * @throws IOException If this is not supported by the spectrometer.
     */
    public void writeFilter(byte[] filter) throws IOException {
        boolean success = this.sendCommandToDevice(0x080B, filter);
        if(false == success)
            throw new IOException("Failed to set coating.");
    }

    /**
     * Parses the whole raw stream as one message. The first 32 data bytes are metadata and are
     * copied but not used. Anything shorter than 32 bytes throws.
     */
    protected Spectrum formatData(byte[] raw, Spectrum spec) throws IOException {
        int metadataLength = 32;
        byte zer = 0;
        double[] spectrum = spec.getSpectrum();
        logger.finest("Formatting data");
        double saturationValue = (double)getMaxIntensity();
        // The flag is reset for every frame, so it reports saturation in this frame only.
        spec.setSaturated(false);
        OceanBinaryProtocolMessageV2 obp = OceanBinaryProtocolMessageV2.parseByteStream(raw);
        byte[] data = obp.getData();
        if((null == data) || (data.length < metadataLength)) // NextGen metadata header
        throw new IOException("Bad spectral message format");
        byte[] metadata = new byte[metadataLength]; // metadata (currently not used)
        System.arraycopy(data, 0, metadata, 0, metadataLength);
        byte[] pixels = new byte[obp.getData().length-metadataLength];
        System.arraycopy(data, metadataLength, pixels, 0, pixels.length);

        // actual spectral pixels
        for(int i = 0; i<spectrum.length && i<pixels.length/2; i++) {
            byte LSWLSB = pixels[2*i];
            byte LSWMSB = pixels[2*i+1];
            int pixel = ByteRoutines.makeDWord(zer, zer, LSWMSB, LSWLSB);
            pixel = (pixel & 0x000FFFFF); // mask off the most significant 12 bits
            spectrum[i] = pixel;
            // Any value at or above getMaxIntensity sets the flag and is clamped. For example,
            // with a maximum of 16383, the bytes {0x00, 0x40} decode to 16384, which is stored as
            // 16383.
            if(pixel >= saturationValue) {
                spec.setSaturated(true);
                pixel = (int)saturationValue;
            }
            spectrum[i] = pixel;
        }
        return spec;
    }

    /**
     * Returns seven providers in a fixed order. Trigger, board temperature, bad pixel, advanced
     * version and device information features are not included. Entries are null if this is called
     * before the open.
     */
    public GUIProvider[] getGUIFeatures() {
        Vector features = new Vector();
        features.add(this.wavelength);
        features.add(this.nonlinearity);
        features.add(this.singleStrobe);
        features.add(this.continuousStrobe);
        features.add(this.gpio);
        features.add(this.autonulling);
        features.add(this.version);
        return (GUIProvider[])features.toArray(new GUIProvider[0]);
    }

    /**
     * The wavelength methods from here down forward to the WavelengthCalibrationImpl created in
     * initFeatures, which was given both the USB connection and this spectrometer.
     */
    public void writeWavelengthCoefficientsToSpectrometer(Coefficients[] coefficients) throws IOException {
        this.wavelength.writeWavelengthCoefficientsToSpectrometer(coefficients);
    }

    public Coefficients[] readWavelengthCalibrationCoefficientsFromSpectrometer() {
        return this.wavelength.readWavelengthCalibrationCoefficientsFromSpectrometer();
    }

    public void setWavelengthCalibrationCoefficients(Coefficients[] coefficients) {
        this.wavelength.setWavelengthCalibrationCoefficients(coefficients);
    }

    public Coefficients[] getWavelengthCalibrationCoefficients() {
        return this.wavelength.getWavelengthCalibrationCoefficients();
    }

    public double[] getWavelengths(int channelIndex) {
        return this.wavelength.getWavelengths(channelIndex);
    }

    public void setWavelengths(double[] wavelengths, int channelIndex) {
        this.wavelength.setWavelengths(wavelengths, channelIndex);
    }
    
    /**
     * Mode changes are handled by HardwareTriggerImpl_SR4, which holds the three modes passed in
     * initFeatures.
     */
    public void setExternalTriggerMode(int triggerMode) throws IOException {
        this.hardwareTrigger.setExternalTriggerMode(triggerMode);
    }

    public Integer getExternalTriggerMode() {
        return this.hardwareTrigger.getExternalTriggerMode();
    }

    public ExternalTriggerMode[] getExternalTriggerModes() {
        return this.hardwareTrigger.getExternalTriggerModes();
    }
    
    /**
     * The nonlinearity methods forward to the NonlinearityCorrectionImpl created in initFeatures.
     */
    public void writeNonlinearityCoefficientsToSpectrometer(Coefficients[] coefficients) throws IOException {
        this.nonlinearity.writeNonlinearityCoefficientsToSpectrometer(coefficients);
    }

    public Coefficients[] readNonlinearityCoefficientsFromSpectrometer() {
        return this.nonlinearity.readNonlinearityCoefficientsFromSpectrometer();
    }

    public void setNonlinearityCoefficients(Coefficients[] coefficients) {
        this.nonlinearity.setNonlinearityCoefficients(coefficients);
    }

    public Coefficients[] getNonlinearityCoefficients() {
        return this.nonlinearity.getNonlinearityCoefficients();
    }

    public double[] getNonlinearityCoefficientsSingleChannel(int channelIndex) {
        return this.nonlinearity.getNonlinearityCoefficientsSingleChannel(channelIndex);
    }

    public void setNonlinearityCoefficientsSingleChannel(double[] nonlinearities, int channelIndex) {
        this.nonlinearity.setNonlinearityCoefficientsSingleChannel(nonlinearities, channelIndex);
    }
    
    /**
     * A payload of up to 16 bytes goes as immediate data, and a larger one goes as a separate
     * payload. A null payload sends only the message type.
     */
    public byte[] queryDevice(int messageType, byte[] payload) throws IOException {
        OceanBinaryProtocolMessageV2 request = new OceanBinaryProtocolMessageV2();
        request.setMessageType(messageType);
        if(null != payload)
            if(payload.length<=16) request.setImmediateData(payload);
            else request.setPayload(payload);
        byte[] stream = request.toByteStream();
        OceanBinaryProtocolMessageV2 response = null;
        synchronized(in) {
            synchronized(out) {
                this.usb.bulkOut(dataOutEndPoint, stream, stream.length);
                byte[] headerBuffer = new byte[64];
                byte[] fullBuffer = null;
                // The first read is a fixed 64 bytes. Null is returned if the header does not
                // parse, names a different message type, or carries a NACK. Returning from inside
                // the synchronized blocks releases both locks.
                this.usb.bulkIn(lowSpeedInEndPoint, headerBuffer, headerBuffer.length);
                response = OceanBinaryProtocolMessageV2.parseHeaderFromByteStream(headerBuffer);
                if(null == response || response.getMessageType() != messageType || response.isNackFlagSet())
                    return null;
                // the bytes remaining count includes 20 bytes already received with the header
                int bytesToRead = response.getBytesRemaining() - 20;
                // For example, a header with bytesRemaining 84 leads to 64 more bytes being read,
                // and the 128-byte combined buffer is parsed. A value of 20 or less means the
                // 64-byte header buffer is parsed alone.
                if(bytesToRead>0) {
                    fullBuffer = new byte[bytesToRead+headerBuffer.length];
                    System.arraycopy(headerBuffer, 0, fullBuffer, 0, headerBuffer.length);
                    byte[] extended = new byte[bytesToRead];
                    this.usb.bulkIn(lowSpeedInEndPoint, extended, extended.length);
                    System.arraycopy(extended, 0, fullBuffer, headerBuffer.length, extended.length);
                }
                else fullBuffer = headerBuffer;
                response = OceanBinaryProtocolMessageV2.parseByteStream(fullBuffer);
            }
        }
        if(null != response) {
            return response.getData();
        }
        return null;
    }

    /**
     * Requests an acknowledgement and reads one 64-byte reply header. The result is true only when
     * the header parses, its message type matches the request, and no NACK is set. No data beyond
     * those 64 bytes is read.
     */
    public boolean sendCommandToDevice(int messageType, byte[] payload) throws IOException {
        byte[] rawResponse = new byte[64];
        OceanBinaryProtocolMessageV2 response;
        OceanBinaryProtocolMessageV2 request = new OceanBinaryProtocolMessageV2();
        request.setMessageType(messageType);
        request.setAckRequestedFlag();
        if(null != payload)
            if(payload.length<=16) request.setImmediateData(payload);
            else request.setPayload(payload);
        synchronized(in) {
            synchronized(out) {
                byte[] stream = request.toByteStream();
                this.usb.bulkOut(dataOutEndPoint, stream, stream.length);
                this.usb.bulkIn(lowSpeedInEndPoint, rawResponse, rawResponse.length);
                response = OceanBinaryProtocolMessageV2.parseHeaderFromByteStream(rawResponse);
                return (null != response) && (response.getMessageType() == messageType) && (!response.isNackFlagSet());
            }
        }
    }
    
    /**
     * The bad pixel methods forward to BadPixelRemovalImpl_STS3, which was created with the pixel
     * count found during the open.
     */
    public int[] getAllPixels()
    {
        return this.badPixels.getAllPixels();
    }
    
    public int[] getBadPixels() throws IOException
    {
        return this.badPixels.getBadPixels();
    }
    
    public int[] getBadPixelsFromSpectrometer() throws IOException
    {
        return this.badPixels.getBadPixelsFromSpectrometer();
    }
    
    public int getNumberOfBadPixels()
    {
        return this.badPixels.getNumberOfBadPixels();
    }
    
    public int getMaximumBadPixels()
    {
        return this.badPixels.getMaximumBadPixels();
    }
    
    public Spectrum removeBadPixels(Spectrum spectrum) throws IOException
    {
        return this.badPixels.removeBadPixels(spectrum);
    }
    
    public void setBadPixels(int[] badPixels) throws IOException
    {
        this.badPixels.setBadPixels(badPixels);
    }
    
    public void setBadPixelsToSpectrometer() throws IOException
    {
        this.badPixels.setBadPixelsToSpectrometer();
    }
    
    // AutoNull Implementations
    @Override
    public int getBaseOffsetValue() {
        // The AutoNull methods forward to AutoNullImpl_STS3. recordSettings has already run once
        // during initFeatures.
        return this.autonulling.getBaseOffsetValue();
    }
    @Override
    public void setBaseOffsetValue(int nl) {
        this.autonulling.setBaseOffsetValue(nl);
    }
    @Override
    public double getSaturationValue() {
        return this.autonulling.getSaturationValue();
    }
    @Override
    public void setSaturationValue(double value) {
        this.autonulling.setSaturationValue(value);
    }
    @Override
    public void recordSettings() {
        this.autonulling.recordSettings();
    }
    @Override
    public int getMaxSaturationValue() {
        return this.autonulling.getMaxSaturationValue();
    }

    // SingleStrobe implementations
    @Override
    public int getSingleStrobeHigh() throws IOException {
        // The single strobe methods forward to SingleStrobeImpl_STS3. The limits and the
        // counts-to-microseconds conversion come from that object.
        return this.singleStrobe.getSingleStrobeHigh();
    }
    @Override
    public void setSingleStrobeHigh(int counts) throws IOException {
        this.singleStrobe.setSingleStrobeHigh(counts);
    }
    @Override
    public int getSingleStrobeLow() throws IOException {
        return this.singleStrobe.getSingleStrobeLow();
    }
    @Override
    public void setSingleStrobeLow(int counts) throws IOException {
        this.singleStrobe.setSingleStrobeLow(counts);
    }
    @Override
    public int getSingleStrobeMinimum() {
        return this.singleStrobe.getSingleStrobeMinimum();
    }
    @Override
    public int getSingleStrobeMaximum() {
        return this.singleStrobe.getSingleStrobeMaximum();
    }
    @Override
    public int getSingleStrobeIncrement() {
        return this.singleStrobe.getSingleStrobeIncrement();
    }
    @Override
    public double getSingleStrobeCountsToMicros(int counts) {
        return this.singleStrobe.getSingleStrobeCountsToMicros(counts);
    }
    @Override
    public void setSingleStrobeEnable(boolean value) throws IOException {
        this.singleStrobe.setSingleStrobeEnable(value);
    }
    @Override
    public boolean getSingleStrobeEnable() throws IOException {
        return this.singleStrobe.getSingleStrobeEnable();
    }
    
    // Continuous Strobe implementations
    @Override
    public void setContinuousStrobePeriod(int duration) throws IOException {
        // The continuous strobe methods forward to ContinuousStrobeImpl_STS3.
        this.continuousStrobe.setContinuousStrobePeriod(duration);
    }
    @Override
    public int getContinuousStrobePeriod() {
        return this.continuousStrobe.getContinuousStrobePeriod();
    }
    @Override
    public void setContinuousStrobeDelay(int durationOfPhase) throws IOException {
        this.continuousStrobe.setContinuousStrobeDelay(durationOfPhase);
    }
    @Override
    public Integer getContinuousStrobeDelay() {
        return this.continuousStrobe.getContinuousStrobeDelay();
    }
    @Override
    public int getContinuousStrobeDelayMinimum() {
        return this.continuousStrobe.getContinuousStrobeDelayMinimum();
    }
    @Override
    public int getContinuousStrobeDelayMaximum() {
        return this.continuousStrobe.getContinuousStrobeDelayMaximum();
    }
    @Override
    public int getContinuousStrobeDelayIncrement(int magnitude) {
        return this.continuousStrobe.getContinuousStrobeDelayIncrement(magnitude);
    }
    @Override
    public double continuousStrobeCountsToMicros(int counts) {
        return this.continuousStrobe.continuousStrobeCountsToMicros(counts);
    }
    @Override
    public void setContinuousModeType(boolean mode) throws IOException {
        this.continuousStrobe.setContinuousModeType(mode);
    }
    @Override
    public boolean getContinuousModeType() {
        return this.continuousStrobe.getContinuousModeType();
    }
    @Override
    public void setDelayAfterIntegration(int delay) throws IOException {
        this.continuousStrobe.setDelayAfterIntegration(delay);
    }
    @Override
    public int getDelayAfterIntegration() {
        return this.continuousStrobe.getDelayAfterIntegration();
    }
    @Override
    public void setContinuousEnable(boolean value) throws IOException {
        this.continuousStrobe.setContinuousEnable(value);
    }
    @Override
    public boolean getContinuousEnable() {
        return this.continuousStrobe.getContinuousEnable();
    }
    
    // GPIO Implementations
    @Override
    public BitSet getValueBits() throws IOException {
        // The GPIO value and direction methods forward to GPIOImpl_STS3. The mux methods below do
        // not.
        return this.gpio.getValueBits();
    }
    @Override
    public int getValueBit(int bitNumber) throws IOException {
        return this.gpio.getValueBit(bitNumber);
    }
    @Override
    public void setValueAllBits(BitSet bitSet) throws IOException {
        this.gpio.setValueAllBits(bitSet);
    }
    @Override
    public void setValueBitmask(short bitmask) throws IOException {
        this.gpio.setValueBitmask(bitmask);
    }
    @Override
    public void setValueBit(int bit, boolean value) throws IOException {
        this.gpio.setValueBit(bit, value);
    }
    @Override
    public BitSet getDirectionBits() throws IOException {
        return this.gpio.getDirectionBits();
    }
    @Override
    public void setDirectionAllBits(BitSet bitSet) throws IOException {
        this.gpio.setDirectionAllBits(bitSet);
    }
    @Override
    public void setDirectionBitmask(short bitmask) throws IOException {
        this.gpio.setDirectionBitmask(bitmask);
    }
    @Override
    public void setDirectionBit(int bit, boolean value) throws IOException {
        this.gpio.setDirectionBit(bit, value);
    }
    @Override
    public BitSet getMuxBits() throws IOException {
        return null; // multiplexing is not supported here
    }
    @Override
    public int getNumberOfPins() {
        return this.gpio.getNumberOfPins();
    }
    /**
     * The three mux setters do nothing, so the requested bits are dropped without error and
     * without any device traffic.
     */
    @Override
    public void setMuxAllBits(BitSet bitSet) throws IOException {
    }
    @Override
    public void setMuxBitmask(short bitmask) throws IOException {
    }
    @Override
    public void setMuxBit(int bit, boolean value) throws IOException {
    }
    @Override
    public int getTotalGPIOBits() {
        return this.gpio.getTotalGPIOBits();
    }

    // Board Temperature implementations
    @Override
    public double getBoardTemperatureCelsius() throws IOException {
        // Forwards to BoardTemperatureImpl_STS3, which is not offered through getGUIFeatures.
        return this.boardTemperature.getBoardTemperatureCelsius();
    }
    
    // Advanced Version implementations
    public String getFPGAFirmwareVersion() throws IOException
    {
        // The advanced version queries forward to AdvancedVersionImpl_OBP2.
        return this.advVersion.getFPGAFirmwareVersion();
    }
    
    public String getCpuVersion() throws IOException
    {
        return this.advVersion.getCpuVersion();
    }
    
    public String getCpuSubVersion() throws IOException
    {
        return this.advVersion.getCpuSubVersion();
    }
    
    /**
     * Returns true on every call and does not query the device.
     */
    public boolean isAdvancedVersion()
    {
        return true;
    }
    
    // Version implementation
    public void uploadFirmware(File file, long totalBytes) throws IOException
    {
        // Firmware and FPGA uploads are handled entirely by the VersionImpl created in
        // initFeatures.
        this.version.uploadFirmware(file, totalBytes);
    }

    public void uploadFPGA(File file, long totalBytes) throws IOException
    {
        this.version.uploadFPGA(file, totalBytes);
    }
    
    public void addAcquisitionListener(AcquisitionListener listener) {
        // Listeners are registered on the version feature object, not on this spectrometer, so
        // only what that object reports reaches them.
        this.version.addAcquisitionListener(listener);
    }

    public void removeAcquisitionListener(AcquisitionListener listener) {
        this.version.removeAcquisitionListener(listener);
    }
    
    // Device Information implementation
    public int readUsbOriginalVID() throws IOException
    {
        // The device information methods from here down forward to DeviceInformation_OBP2, the one
        // feature held only in devInfo and not in featureMap.
        return this.devInfo.readUsbOriginalVID();
    }
    
    public int readUsbVID() throws IOException
    {
        return this.devInfo.readUsbVID();
    }
            
    public void writeUsbVID(int vid) throws IOException
    {
        this.devInfo.writeUsbVID(vid);
    }
            
    public int readUsbOriginalPID() throws IOException
    {
        return this.devInfo.readUsbOriginalPID();
    }
            
    public int readUsbPID() throws IOException
    {
        return this.devInfo.readUsbPID();
    }
            
    public void writeUsbPID(int vid) throws IOException
    {
        this.devInfo.writeUsbPID(vid);
    }
            
    public String readOriginalManufacturerString() throws IOException
    {
        return this.devInfo.readOriginalManufacturerString();
    }
            
    public void writeManufacturerString(String manufacture) throws IOException
    {
        this.devInfo.writeManufacturerString(manufacture);
    }
            
    public String readOriginalModelString() throws IOException
    {
        return this.devInfo.readOriginalModelString();
    }
            
    public String readManufacturerString() throws IOException
    {
        return this.devInfo.readManufacturerString();
    }
            
    public String readModelString() throws IOException
    {
        return this.devInfo.readModelString();
    }
            
    public void writeModelString(String model) throws IOException
    {
        this.devInfo.writeModelString(model);
    }
            
    public void resetDevice() throws IOException
    {
        this.devInfo.resetDevice();
    }

    /**
     * A newline-separated list headed by its own name. Each entry pairs a public method or
     * constructor of this class with its JVM type descriptor. For example,
     * "setInfo,(ILjava/lang/String;)V" describes setInfo taking an int and a String and returning
     * void.
     */
    private static String __extern__ = "__extern__\n<init>,()V\n<init>,(I)V\nsetEndpoints,()V\nopenSpectrometer,(I)V\ngetFirmwareVersion,()Ljava/lang/String;\ngetInfo,(I)Ljava/lang/String;\ngetInfoBytes,(I)[B\nsetInfo,(ILjava/lang/String;)V\nsetInfoBytes,(I[B)V\nreadSpectrum,()V\nsetStrobeEnable,(Z)V\ngetActiveDevicePixelRanges,()[Lcom/ralvadex/omnidriver/spectrometer/nextgen/PixelRange;\ngetODCPixelRanges,()[Lcom/ralvadex/omnidriver/spectrometer/nextgen/PixelRange;\ngetEOCPixelRanges,()[Lcom/ralvadex/omnidriver/spectrometer/nextgen/PixelRange;\ngetNumberOfCCDPixels,()I\ngetNumberOfDarkCCDPixels,()I\ngetMaxIntensity,()I\ngetStatusArray,()[B\ninitialize,()V\nsetIntegrationTime,(I)V\ngetIntegrationTimeMinimum,()I\ngetIntegrationTimeMaximum,()I\nreadBenchID,()[B\nwriteBenchID,([B)V\nreadBenchSerialNumber,()[B\nwriteBenchSerialNumber,([B)V\nreadDetectorSerialNumber,()[B\nwriteDetectorSerialNumber,([B)V\nreadSlitWidthMicrons,()Ljava/lang/Integer;\nwriteSlitWidthMicrons,(S)V\nreadFiberDiameterMicrons,()Ljava/lang/Integer;\nwriteFiberDiameterMicrons,(S)V\nreadGrating,()[B\nwriteGrating,([B)V\nreadCoating,()[B\nwriteCoating,([B)V\nreadFilter,()[B\nwriteFilter,([B)V\ngetGUIFeatures,()[Lcom/ralvadex/omnidriver/interfaces/GUIProvider;\nwriteWavelengthCoefficientsToSpectrometer,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\nreadWavelengthCalibrationCoefficientsFromSpectrometer,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\nsetWavelengthCalibrationCoefficients,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\ngetWavelengthCalibrationCoefficients,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\ngetWavelengths,(I)[D\nsetWavelengths,([DI)V\nsetExternalTriggerMode,(I)V\ngetExternalTriggerMode,()Ljava/lang/Integer;\ngetExternalTriggerModes,()[Lcom/ralvadex/omnidriver/constants/ExternalTriggerMode;\nwriteNonlinearityCoefficientsToSpectrometer,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\nreadNonlinearityCoefficientsFromSpectrometer,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\nsetNonlinearityCoefficients,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\ngetNonlinearityCoefficients,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\ngetNonlinearityCoefficientsSingleChannel,(I)[D\nsetNonlinearityCoefficientsSingleChannel,([DI)V\nqueryDevice,(I[B)[B\nsendCommandToDevice,(I[B)Z\ngetAllPixels,()[I\ngetBadPixels,()[I\ngetBadPixelsFromSpectrometer,()[I\ngetNumberOfBadPixels,()I\ngetMaximumBadPixels,()I\nremoveBadPixels,(Lcom/ralvadex/omnidriver/spectra/Spectrum;)Lcom/ralvadex/omnidriver/spectra/Spectrum;\nsetBadPixels,([I)V\nsetBadPixelsToSpectrometer,()V\ngetBaseOffsetValue,()I\nsetBaseOffsetValue,(I)V\ngetSaturationValue,()D\nsetSaturationValue,(D)V\nrecordSettings,()V\ngetMaxSaturationValue,()I\ngetSingleStrobeHigh,()I\nsetSingleStrobeHigh,(I)V\ngetSingleStrobeLow,()I\nsetSingleStrobeLow,(I)V\ngetSingleStrobeMinimum,()I\ngetSingleStrobeMaximum,()I\ngetSingleStrobeIncrement,()I\ngetSingleStrobeCountsToMicros,(I)D\nsetSingleStrobeEnable,(Z)V\ngetSingleStrobeEnable,()Z\nsetContinuousStrobePeriod,(I)V\ngetContinuousStrobePeriod,()I\nsetContinuousStrobeDelay,(I)V\ngetContinuousStrobeDelay,()Ljava/lang/Integer;\ngetContinuousStrobeDelayMinimum,()I\ngetContinuousStrobeDelayMaximum,()I\ngetContinuousStrobeDelayIncrement,(I)I\ncontinuousStrobeCountsToMicros,(I)D\nsetContinuousModeType,(Z)V\ngetContinuousModeType,()Z\nsetDelayAfterIntegration,(I)V\ngetDelayAfterIntegration,()I\nsetContinuousEnable,(Z)V\ngetContinuousEnable,()Z\ngetValueBits,()Ljava/util/BitSet;\ngetValueBit,(I)I\nsetValueAllBits,(Ljava/util/BitSet;)V\nsetValueBitmask,(S)V\nsetValueBit,(IZ)V\ngetDirectionBits,()Ljava/util/BitSet;\nsetDirectionAllBits,(Ljava/util/BitSet;)V\nsetDirectionBitmask,(S)V\nsetDirectionBit,(IZ)V\ngetMuxBits,()Ljava/util/BitSet;\ngetNumberOfPins,()I\nsetMuxAllBits,(Ljava/util/BitSet;)V\nsetMuxBitmask,(S)V\nsetMuxBit,(IZ)V\ngetTotalGPIOBits,()I\ngetBoardTemperatureCelsius,()D\ngetFPGAFirmwareVersion,()Ljava/lang/String;\ngetCpuVersion,()Ljava/lang/String;\ngetCpuSubVersion,()Ljava/lang/String;\nisAdvancedVersion,()Z\nuploadFirmware,(Ljava/io/File;J)V\nuploadFPGA,(Ljava/io/File;J)V\naddAcquisitionListener,(Lcom/ralvadex/omnidriver/interfaces/AcquisitionListener;)V\nremoveAcquisitionListener,(Lcom/ralvadex/omnidriver/interfaces/AcquisitionListener;)V\nreadUsbOriginalVID,()I\nreadUsbVID,()I\nwriteUsbVID,(I)V\nreadUsbOriginalPID,()I\nreadUsbPID,()I\nwriteUsbPID,(I)V\nreadOriginalManufacturerString,()Ljava/lang/String;\nwriteManufacturerString,(Ljava/lang/String;)V\nreadOriginalModelString,()Ljava/lang/String;\nreadManufacturerString,()Ljava/lang/String;\nreadModelString,()Ljava/lang/String;\nwriteModelString,(Ljava/lang/String;)V\nresetDevice,()V\n";
    
}
