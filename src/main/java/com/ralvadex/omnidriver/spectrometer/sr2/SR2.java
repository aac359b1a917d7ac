/*
 * Drives one SR2 spectrometer over USB by exchanging OceanBinaryProtocolMessageV2 requests and
 * replies on one bulk output endpoint and one bulk input endpoint. openSpectrometer opens the
 * device, then selfDescribe queries the integration time, its increment, the firmware text, the
 * pixel layout and the maximum ADC value. initFeatures then builds the feature helpers, and most
 * interface methods simply forward to them. Configuration reads go through queryDevice and writes
 * through sendCommandToDevice; both take the in lock and then the out lock, so a request and its
 * reply cannot be split by another caller using the same locks. Spectra are requested by
 * requestSpectrum and decoded by formatData, which unpacks 2 or 4 bytes per pixel according to the
 * locked-firmware flag set in selfDescribe.
 */
package com.ralvadex.omnidriver.spectrometer.sr2;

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
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImpl_SR2;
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
 * Implements each feature interface by delegating to a helper object created in initFeatures.
 * Those helper fields stay null until openSpectrometer has run, so the delegating methods need an
 * opened device.
 */
public class SR2 extends USBSpectrometer
implements AdvancedVersion,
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


	/** Used to keep track of open spectrometers */
	static Spectrometer [] scoreboard = new Spectrometer [64];

    /**
     * Answers the FPGA and CPU version queries, and is also registered in featureMap under
     * AdvancedVersionImpl.
     */
    protected AdvancedVersion advVersion;

    /**
     * Holds the base offset and saturation settings; recordSettings is called on it as soon as it
     * is built.
     */
    protected AutoNullGUIProvider autonulling;

    /**
     * Backs the WavelengthCalibrationProvider methods and is the first entry returned by
     * getGUIFeatures.
     */
    protected WavelengthCalibrationGUIProvider wavelength;

	protected SingleStrobeGUIProvider singleStrobe;

	protected ContinuousStrobeGUIProvider continuousStrobe;

	/**
	 * GPIO value and direction calls go to this helper; mux calls are answered here and never
	 * reach it.
	 */
	protected GPIOGUIProvider gpio;

    /**
     * Created with three SR2TriggerMode values: normal, edge and level, in that order.
     */
    protected HardwareTrigger hardwareTrigger;

    protected NonlinearityCorrectionGUIProvider nonlinearity;

	/**
	 * Read only through getBoardTemperatureCelsius, and not offered in getGUIFeatures.
	 */
	protected BoardTemperatureGUIProvider boardTemperature;

	/**
	 * Sized from numberOfCCDPixels, so it can only be built after selfDescribe has set that count.
	 */
	protected BadPixelRemovalGUIProvider badPixels;

    /**
     * Besides GUI access, this helper receives firmware and FPGA uploads and the acquisition
     * listener calls.
     */
    protected VersionGUIProvider version;

	/**
	 * The only helper not put in featureMap; it is reached only through the DeviceInformation
	 * methods near the end.
	 */
	protected DeviceInformation devInfo;


	protected Boolean lastStrobeEnable = null;

	/**
	 * Filled by getDevicePixelCnt in reply order: odc first, then eoc, then active. They stay null
	 * when selfDescribe takes the locked-firmware path, because that path skips the query.
	 */
	protected PixelRange [] active, odc, eoc;
    protected double [] darkarray;
	/**
	 * Set equal to numberOfCCDPixels in selfDescribe.
	 */
	protected int totalNumOfPixels;
	/**
	 * Lower clamp used by setIntegrationTime and reported by getIntegrationTimeMinimum;
	 * selfDescribe also copies it into integrationTimeMinimum.
	 */
	private static final int INTEGRATION_TIME_MINIMUM_USEC = 10;
	/**
	 * Upper clamp that setIntegrationTime applies through getIntegrationTimeMaximum.
	 */
	private static final int INTEGRATION_TIME_MAXIMUM_USEC = 6000000;
	/**
	 * Address of the output endpoint that carries every request.
	 */
	private static final short DATA_OUT = 0x01;
	/**
	 * Input endpoint address. Bit 7 set marks an IN endpoint in USB addressing, and both input
	 * descriptors use this address.
	 */
	private static final short DATA_IN = 0x81;
	/**
	 * Maximum packet size given to all three endpoint descriptors.
	 */
	private static final short MAX_PACKET_SIZE = 512;

	/**
	 * Guards usb.openDevice, so a repeated openSpectrometer call describes the device again
	 * without reopening it. It is set only after feature setup and finishConstruction complete.
	 */
	private boolean		opened;
    /**
     * Set true in selfDescribe when the firmware string ends with 1.0.2, and not cleared anywhere
     * in this class. It selects fixed pixel counts and the 4-byte pixel format in formatData.
     */
    private boolean     locked_version;

	/**
	 * Creates an instance.
     * @throws IOException 
	 */
	public SR2 () throws IOException {
		// The device choice is left to openNextUnclaimedUSB. Any exception from endpoint setup or
		// opening is caught and dropped, so the object is returned even when no device was opened.
		super();
		try	{
            // Endpoints must exist before opening, because every query during selfDescribe writes
            // and reads through them.
            setEndpoints();
            openNextUnclaimedUSB();
        } catch (Exception e)   {}
	}

    /**
     * Constructor to open a specific device.
     *
     * @param index the index of the device to open
     * @throws IOException
     */
    public SR2(int index) throws IOException {
        super();
	    // Unlike the no-argument constructor, this form lets failures from opening reach the
	    // caller.
	    setEndpoints();
        openSpectrometer(index);
    }



	/**
	 * Builds the descriptors that queryDevice, sendCommandToDevice and requestSpectrum pass to
	 * bulkOut and bulkIn. The two input descriptors are built with identical values.
	 */
	public void setEndpoints()  {
		dataOutEndPoint = new USBEndpointDescriptor((byte) 0x07,
													   (byte) 0x05,
													   DATA_OUT,
													   (byte) 0x02,
													   MAX_PACKET_SIZE,
													   (byte) 0x00);

        highSpeedInEndPoint1 = new USBEndpointDescriptor((byte) 0x07,
													   (byte) 0x05,
													   DATA_IN,
													   (byte) 0x02,
													   MAX_PACKET_SIZE,
													   (byte) 0x00);

		lowSpeedInEndPoint = new USBEndpointDescriptor((byte) 0x07,
													   (byte) 0x05,
													   DATA_IN,
													   (byte) 0x02,
													   MAX_PACKET_SIZE,
													   (byte) 0x00);
	}


	/**
	 * Returns the single static 64-slot array shared by every SR2 instance, not a per-object copy.
	 */
	protected Spectrometer [] getScoreboard () {
		return scoreboard;
	}




	/**
	 * Opens this USB device.  It completely describes the device so that commands and
	 * data can be sent to it.
	 */
	public void openSpectrometer(int index) throws IOException {
		// The vendor and product IDs are fixed for this model and are passed to openDevice
		// together with the caller's index.
		vendorID = 0x0999;
		productID = 0x1001;
		
		//Only do this once
		if( !opened ) {
    		// Skipped on later calls, so the handle that is already open is reused.
    		usb.openDevice(vendorID, productID, index);
		}
		
		// Save the device index
		deviceIndex = index;
		// Must run before initFeatures, which sizes the bad-pixel helper from numberOfCCDPixels,
		// and before pipeSize is computed below.
		selfDescribe();
		//One Channel
		channelIndex = 0;
		// There is only one channel, and channelIndex 0 is the single slot of channels.
		numChannels = 1;
		// Init the channel structure
		channels = new SpectrometerChannel[1];
		channels[channelIndex] = new SpectrometerChannel(this, new Coefficients(), channelIndex);
        
        // Init all the features.
		initFeatures(usb);
		
		finishConstruction();
		opened = true;
		
		// Allows 4 bytes per pixel plus 40, then 128 more bytes. For the locked layout of 2128
		// pixels: 4*2128 + 40 = 8552, plus 128 gives a pipeSize of 8680.
		int size = 4 * numberOfCCDPixels + 40;
		size += 128;
		pipeSize = size;
		// Reallocated on every open, so its size follows the current pixel count.
		rawData = new byte[pipeSize];
		
		
	}

	/**
	 * Each helper is stored in its typed field and also in featureMap under its base Impl class.
	 * Each cast on a put succeeds only if the concrete helper extends that base class; otherwise a
	 * ClassCastException stops opening.
	 */
	private void initFeatures(USBInterface usb) throws IOException {
        // The trigger helper is given the three SR2 modes it will offer through
        // getExternalTriggerModes.
        hardwareTrigger = new HardwareTriggerImpl_SR2(this, usb, new SR2TriggerMode [] {
            new SR2TriggerMode(SR2TriggerMode.SR2_TRIGGER_MODE_NORMAL), new SR2TriggerMode(SR2TriggerMode.SR2_TRIGGER_MODE_EDGE), new SR2TriggerMode(SR2TriggerMode.SR2_TRIGGER_MODE_LEVEL) });
		featureMap.put(HardwareTriggerImpl.class, (HardwareTriggerImpl)hardwareTrigger);


        autonulling = new AutoNullImpl_STS3 (this, usb);
		featureMap.put(AutoNullImpl.class, (AutoNullImpl)autonulling);
        // Captures the autonull settings right after the helper is constructed.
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

		boardTemperature = new BoardTemperatureImpl_STS3(this, usb);
		featureMap.put(BoardTemperatureImpl.class, (BoardTemperatureImpl)boardTemperature);

		// Takes the numberOfCCDPixels value that selfDescribe set during this same open.
		badPixels = new BadPixelRemovalImpl_STS3(this, usb, numberOfCCDPixels);
		featureMap.put(BadPixelRemovalImpl.class, (BadPixelRemovalImpl)badPixels);

		advVersion = new AdvancedVersionImpl_OBP2(this, usb);
		featureMap.put(AdvancedVersionImpl.class, (AdvancedVersionImpl)advVersion);

		version = new VersionImpl(usb, this);
		featureMap.put(VersionImpl.class, (VersionImpl)version);

		// Not added to featureMap, unlike every other helper here.
		devInfo = new DeviceInformation_OBP2 (this, usb);

	}

	/**
	 * Asks the spectrometer for most of the information needed to describe itself, for cases where the
	 * label on the spectrometer cannot be used directly.
	 */
	protected void selfDescribe()
	throws IOException	{
		// Runs in a fixed order: the limits first, then the device integration time, the increment
		// query, the firmware string, the pixel layout and finally the ADC maximum. Each device
		// read can throw IOException, which propagates out of openSpectrometer.
		integrationTimeMinimum = INTEGRATION_TIME_MINIMUM_USEC;
		integrationTimeMaximum = 10000000;
		integrationTimeIncrement = 1;
		integrationTimeBase = 1;
		// Seeds the cached time from the device, so setIntegrationTime can skip the send when
		// asked for the same value.
		integrationTime = getDeviceIntTime();
        // Replaces the increment of 1 set above whenever the device reports one.
        setIntegrationLimits();
        
        String fw_ver = getFirmwareVersion();
        // Locked firmware gets fixed counts: 2128 CCD pixels, 16 of them dark, and the
        // pixel-layout query is not sent. For example, a firmware number reply of {0x02, 0x00,
        // 0x01} formats as 1.0.2 and takes this branch.
        if(fw_ver.endsWith("1.0.2"))  {
            numberOfCCDPixels = 2128;
            numberOfDarkCCDPixels = 16;
            numberOfDarkPixels = 16;
            locked_version = true;
        } else {
            // Also fills odc, eoc and active, and sets both dark pixel counters, as a side effect.
            numberOfCCDPixels = getDevicePixelCnt();
        }

        totalNumOfPixels = numberOfCCDPixels;
        // formatData uses this value as the saturation threshold.
        maxIntensity = getDeviceMaxADC();

	}




	/**
	 * Reads the serial number byte array from the spectrometer.
	 * @throws IOException
	 */
	protected byte [] readSerialNumber()
	throws IOException {
		// Returns null when the device answers with another message type or a NACK; getInfo then
		// treats the result as empty.
		byte [] data = queryDevice(0x0100, null);
		return data;
	}

	/**
	 * Writes the serial number byte array to the spectrometer.
	 * @throws IOException
	 */
	protected void writeSerialNumber(byte [] sn) throws IOException {
		int len;
		// The length stops at the first zero byte, so a zero-padded buffer sends only the bytes
		// before it. For example, {5, 7, 0, 0} sends 2 bytes.
		for(len = 0; len < sn.length && 0 != sn[len]; len++);
		byte [] buf = new byte [len];
		System.arraycopy(sn, 0, buf, 0, len);
		// sendCommandToDevice returns false on a NACK or a mismatched reply, and that becomes an
		// IOException here.
		boolean success = sendCommandToDevice(0x0101, buf);
		if(false == success) {
			throw new IOException("Failed to set serial number.");
		}
	}

    





	/**
	 * Gets one of the wavelength calibration coefficients from the spectrometer.
	 * @param order the index of the coefficient, 0 is the constant term.
	 * @return the value of the coefficient.
	 */
	protected float readWavelengthCoeff(int order) throws IOException {
		// The whole 20-byte blob is read on each call and only one coefficient is kept. Bytes 0 to
		// 3 are the length field, and coefficient n occupies bytes 4n+4 to 4n+7, least significant
		// byte first.
		byte [] data = queryDevice(0x1100, null);
		float retval = 0;
		if(null != data && data.length >= 20) {
			for(int index = 0; index < 4; index++) {
				// makeDWord takes the most significant byte first, so passing bytes 7, 6, 5 and 4
				// of the slot rebuilds the little-endian value. For order 1, bytes 8 to 11 of
				// {0x00, 0x00, 0x80, 0x3F} give 0x3F800000, which Float.intBitsToFloat turns into
				// 1.0.
				int temp = ByteRoutines.makeDWord(data[index*4 + 7],
						data[index*4 + 6],
						data[index*4 + 5],
						data[index*4 + 4]);
				// An order outside 0 to 3 matches no slot, so the loop ends and 0 is returned.
				if(order == index) {
					retval = Float.intBitsToFloat(temp);
					return retval;
				}
			}
		} else  {
			// A missing or short blob falls back to 1.0 for order 1 and 0.0 for every other order,
			// so c0 + c1*p maps each pixel index p to itself.
			switch(order)   {
				case 1: return 1.0f;
				default: return 0.0f;  // NOT AN INITIALIZED CALIBRATION.
			}
		}
		return retval;
	}

	/**
	 * Sets one of the wavelength calibration coefficients in the spectrometer.
	 * @param raw the String that represents the value of the coefficient.
     * @param order The index of the coefficient, 0 is the constant term.
	 */
	protected void writeWavelengthCoeff(byte[] raw, int order) throws IOException {
		// The blob is a 4-byte length field followed by four 4-byte floats, 20 bytes in all. A
		// freshly built blob records 16 in its length field, least significant byte first.
		int totalSize = 20;
		// Reading the current blob first keeps the other three coefficients. A fresh zeroed blob
		// is built only when the read returns null or too few bytes.
		byte [] data_in = queryDevice(0x1100, null);
		if(null == data_in || data_in.length < totalSize)	{
			int blobSize = totalSize - 4;
			data_in = new byte [totalSize];
            data_in[0] = (byte)(blobSize & 0xFF);
            data_in[1] = (byte)((blobSize >> 8) & 0xFF);
            data_in[2] = (byte)((blobSize >> 16) & 0xFF);
            data_in[3] = (byte)((blobSize >> 24) & 0xFF);
		}
        String str = new String();
        // Each byte becomes one char. Float.parseFloat then throws NumberFormatException when the
        // text is not a number, before anything is sent.
        for(int i = 0; i < raw.length; i++) {
            str += (char)raw[i];
        }
        float f = Float.parseFloat(str);
        // The raw bits are stored, so the exact float pattern reaches the device.
        int fbytes = Float.floatToRawIntBits(f);
		// An order outside 0 to 3 writes nothing, yet the unchanged blob is still sent below.
		for(int index = 0; index < 4; index++) {
			if(index == order) {
                // The least significant byte goes to the lowest address, the order that
                // readWavelengthCoeff reverses. For example, 2.5f has the bits 0x40200000 and is
                // stored as 0x00, 0x00, 0x20, 0x40.
                data_in[order*4 + 4] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(fbytes));
                data_in[order*4 + 5] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(fbytes));
                data_in[order*4 + 6] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(fbytes));
                data_in[order*4 + 7] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(fbytes));
				break;
			}
		}
        // At 20 bytes the blob exceeds the 16-byte immediate-data limit, so sendCommandToDevice
        // sends it as a payload.
        boolean success = sendCommandToDevice(0x1101, data_in);
        if(false == success) {
            throw new IOException("Failed to write wavelength coefficient.");
        }
    }

	/**
	 * Gets one of the non-linearity coefficients from the spectrometer.
	 * @param order the index of the coefficient, 0 is the constant term.
	 * @return the value of the coefficient.
	 */
	protected float readNonlinearityCoeff(int order) throws IOException {
		// Uses the same layout as the wavelength blob but holds eight coefficients, 36 bytes in
		// all. Coefficient n is read from bytes 4n+4 to 4n+7.
		byte [] data = queryDevice(0x1200, null);
		float retval = 0;
		if(null != data && data.length >= 36) {
			for(int index = 0; index < 8; index++) {
				int temp = ByteRoutines.makeDWord(data[index*4 + 7],
						data[index*4 + 6],
						data[index*4 + 5],
						data[index*4 + 4]);
				if(order == index) {
					retval = Float.intBitsToFloat(temp);
					return retval;
				}
			}
		} else  {
			// Falls back to 1.0 for order 1 and 0.0 for every other order when the blob is missing
			// or short.
			switch(order)   {
				case 1: return 1.0f;
				default: return 0.0f;  // NOT AN INITIALIZED CALIBRATION.
			}
		}
		return retval;

	}

	/**
	 * Sets one of the non-linearity coefficients in the spectrometer.
	 * @param raw the String that represents the value of the coefficient.
     * @param order The index of the coefficient, 0 is the constant term.
	 */
	protected void writeNonlinearityCoeff(byte[] raw, int order) throws IOException {
		// The blob is a 4-byte length field plus eight 4-byte floats. A freshly built blob records
		// 32 in its length field, low byte first.
		int totalSize = 36;
		byte [] data_in = queryDevice(0x1200, null);
		if(null == data_in || data_in.length < totalSize)	{
			int blobSize = totalSize - 4;
			data_in = new byte [totalSize];
            data_in[0] = (byte)(blobSize & 0xFF);
            data_in[1] = (byte)((blobSize >> 8) & 0xFF);
            data_in[2] = (byte)((blobSize >> 16) & 0xFF);
            data_in[3] = (byte)((blobSize >> 24) & 0xFF);

		}
        String str = new String();
        for(int i = 0; i < raw.length; i++) {
            str += (char)raw[i];
        }
        float f = Float.parseFloat(str);
        int fbytes = Float.floatToRawIntBits(f);
		// Orders 0 to 7 are written; any other order sends the blob unchanged.
		for(int index = 0; index < 8; index++) {
			if(index == order) {
                data_in[order*4 + 4] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(fbytes));
                data_in[order*4 + 5] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(fbytes));
                data_in[order*4 + 6] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(fbytes));
                data_in[order*4 + 7] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(fbytes));
				break;
			}
		}
        // At 36 bytes the blob goes out as a payload rather than as immediate data.
        boolean success = sendCommandToDevice(0x1201, data_in);
        if(false == success) {
            throw new IOException("Failed to write linearity coefficient.");
        }
    }


	/**
	 * Retrieves the spectrometer's firmware version.
	 *
	 * @return a String containing the version.
     * @throws IOException
	 */
    @Override
	public String getFirmwareVersion() throws IOException {
		// Returns the text reply, a space, then the dotted firmware number, which lets
		// selfDescribe match on the ending. A text reply of one byte or less is dropped, and the
		// result then starts with the space.
		String prefix = new String();
        byte[] payload = queryDevice(0x0607, null);
        if (null != payload && payload.length > 1) {
            // The bytes are decoded with the platform default charset.
            prefix = new String(payload);
        }

		String suffix = getFirmwareNumber();
        return new String(prefix + " "  + suffix);
	}

	/**
	 * Private method to handle the pains of writing "0x5", "0x20", "0xFE" as "5.20.FE".
	 *
	 */
	private String getFirmwareNumber() throws IOException  {
		String res = new String();

        // Digits are printed in hex without zero padding, so 0x0A prints as a. One byte 0x05 gives
        // .005 and two bytes {0x01, 0x20} give .0120. Three or more bytes use only the first
        // three, highest index first, so {0x02, 0x00, 0x01} gives 1.0.2.
        byte [] payload = queryDevice( 0x0004, null);
		if ( null != payload && payload.length == 1 ) {
			res += ".00" + Integer.toHexString( payload[0] & 0xFF );
            return res;
		} else if ( null != payload && payload.length == 2 ) {
			res += ".0" + Integer.toHexString( payload[0] & 0xFF )
					+ Integer.toHexString( payload[1] & 0xFF );
            return res;
        } else if ( null != payload && payload.length > 2 ) {
			res+= Integer.toHexString(payload[2] & 0xFF) + "." + Integer.toHexString( payload[1] & 0xFF ) + "."
			+ Integer.toHexString( payload[0] & 0xFF );
            return res;
        }
        // A null or empty reply yields an empty number.
        return new String();
    }



	/**
	 * Get the info for a give slot as a string.  Message is
	 * supposed to allow reading the serial #, the wavelength,
	 * and the nonlinearity correction coefficients.
	 * @param slot the slot number of the information requested.
	 * @return the info in String form.
	 */
	public String getInfo(int slot) throws IOException {
		// A null reply becomes an empty array. The text stops at the first zero byte and takes one
		// char per byte.
		byte [] bytes = getInfoBytes(slot);
		if(null == bytes) {
			bytes = new byte [0];
		}

		//if the data is read, convert back to string.
		String retval = new String();
		for(int i=0; i<bytes.length && bytes[i] != 0;i++){
			retval = retval + (char)bytes[i];
		}
		return retval;
	}

	/**
	 * Slot 0 is the serial number, slots 1 to 4 are wavelength coefficients 0 to 3, slot 5 is
	 * empty, and slots 6 to 13 are nonlinearity coefficients 0 to 7. Slot 14 is the fixed text 7,
	 * and any other slot returns the text 0.0. Coefficients come back as Float.toString text, so
	 * slot 7 holding 1 yields 1.0.
	 */
	public byte[] getInfoBytes(int slot) throws IOException {
		byte [] retval = new byte [0];
		float coeff = 0;
		switch(slot)    {
			// May be null, which getInfo turns into empty text.
			case 0: retval = readSerialNumber();
					break;
			case 1:
			case 2:
			case 3:
			case 4: // WARNING: FALLTHROUGH!
                coeff = readWavelengthCoeff(slot - 1);
				retval = Float.toString(coeff).getBytes("US-ASCII");
				break;
			case 5: // Reserved.
				break;
			case 6:
			case 7:
			case 8:
			case 9:     // 9
			case 10:    // A
			case 11:    // B
			case 12:    // C
			case 13:    // D
                coeff = readNonlinearityCoeff(slot - 6);
                retval = Float.toString(coeff).getBytes("US-ASCII");
                break;
            case 14:
            	retval = "7".getBytes("US-ASCII");
                break;
			default: retval = Float.toString(0.0f).getBytes("US-ASCII");
                break;
		}
		return retval;
	}

	public void setInfo(int slot, String str) throws IOException {
		// The text is encoded as US-ASCII before it reaches the byte-level writers.
		setInfoBytes(slot, str.getBytes("US-ASCII"));
	}

	public void setInfoBytes(int slot, byte[] byteArray)throws IOException{
		// Uses the same slot numbering as getInfoBytes. Slots 5 and 14 are accepted and ignored,
		// and any slot outside 0 to 14 throws UnsupportedOperationException.
		switch(slot)    {
			case 0: writeSerialNumber(byteArray);
					break;
			case 1:
			case 2:
			case 3:
			case 4: // WARNING: FALLTHROUGH!
                // slot - 1 maps slot 1 to coefficient 0 and slot 4 to coefficient 3.
                writeWavelengthCoeff(byteArray, slot - 1);
				break;
			case 5: // Reserved.
			case 14:
				break;
			case 6:
			case 7:
			case 8:
			case 9:     // 9
			case 10:    // A
			case 11:    // B
			case 12:    // C
			case 13:
                // slot - 6 maps slot 6 to coefficient 0 and slot 13 to coefficient 7.
                writeNonlinearityCoeff(byteArray, slot - 6);
                break;
			default:
                throw new UnsupportedOperationException("Not supported yet.");
		}
	}



    private void setIntegrationLimits() {
        try {
            // The increment reply is a 4-byte little-endian count. A short reply, a null reply or
            // an IOException leaves the increment at 1, so an I/O error here does not abort
            // opening.
            byte [] data = queryDevice(0x0c02, null);
			if(null != data && data.length >= 4) {
                integrationTimeIncrement = ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
            } else {
				integrationTimeIncrement = 1;
            }
        } catch (IOException io)    {
			integrationTimeIncrement = 1;
        }
    }


    @Override
	protected void requestSpectrum() throws IOException {
		// This is the new Ocean Binary Protocol.
        OceanBinaryProtocolMessageV2 request = new OceanBinaryProtocolMessageV2();
		// Sends a bare spectrum request with no payload and no ack request. Only the out lock is
		// taken, because nothing is read here.
		request.setMessageType(0x1c00);
		byte [] stream = request.toByteStream();
        synchronized(out)   {
			usb.bulkOut(dataOutEndPoint, stream, stream.length);
        }
	}


    @Override
	public void readSpectrum() throws IOException {
        // Both locks are taken in the same in-then-out order as in queryDevice and
        // sendCommandToDevice. That shared order avoids a deadlock between these paths, and it
        // keeps queries and commands off the endpoints while the inherited read runs.
        synchronized(in)    {
            synchronized(out)   {
                super.readSpectrum();
            }
        }
    }

    @Override
	protected void readSpectrum(byte [] data) throws IOException {
        // Takes the locks in the same order as the no-argument form.
        synchronized(in)    {
            synchronized(out)   {
                super.readSpectrum(data);
            }
        }
    }


	/**
     * Turn the lamp on and off
     * @param value
     * @throws IOException
     */
    @Override
	public void setStrobeEnable(boolean value) throws IOException {

            // Only the first byte of the 4-byte payload carries the flag, 1 or 0. Four bytes fit
            // within the 16-byte immediate-data limit.
            int val = (value) ? 1 : 0;
			byte [] payload = new byte [4];
			payload[0] = (byte)(val & 0xFF);
            boolean success = sendCommandToDevice(0x0F01, payload);
            if(false == success) {
                throw new IOException("Failed to set lamp enable.");
            }
            // strobeOn is updated only after the device acknowledges, so a failed send leaves the
            // old value in place.
            strobeOn = new Boolean(value);
    }



	/**
     * Gets the maximum ADC value.
     * @return the value.
     * @throws IOException
     */
    protected int getDeviceMaxADC() throws IOException {
        // Reads a 4-byte little-endian value. Unlike the increment query, a missing reply throws
        // here and so aborts openSpectrometer.
        byte [] data = queryDevice(0x1d00, null);
        if(null != data && data.length >= 4) {
            return ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
        }
        throw new IOException("Failed to read max. adc");
	}

	/**
     * Gets the number of CCD pixels (not colums)
     * @return the value.
     * @throws IOException
     */
	protected int getDevicePixelCnt() throws IOException
	{
        // The request carries one zero byte as immediate data. The reply holds the total pixel
        // count in bytes 2 and 3. From byte 4 come three range lists, in order odc, eoc and
        // active. Each list is a 16-bit little-endian count of values, followed by that many
        // 16-bit values paired as min and max.
        byte [] data = queryDevice(0x0e00, new byte[] { 0 });
        if(null != data && data.length >= 2) {

            // This is ugly, but the older routines don't make it easy to iterate through an array.
            int min = 0, max = 0, index = 4; // skip the header (type, ver)
			// arraySize counts 16-bit values, so halving it gives the number of ranges. For
			// example, an arraySize of 4 gives two ranges in the next 8 bytes.
			int arraySize = ByteRoutines.makeDWord((byte)0, (byte)0, data[index+1], data[index]);
            PixelRange [] ranges = new PixelRange [arraySize/2];
            index += 2; // skip the short that represented the array size.
            int range = 0;
            for(range = 0; range < ranges.length; range++) {
				// Range r takes 4 bytes: min at offset 4r and max at offset 4r+2, each low byte
				// first.
				min = ByteRoutines.makeDWord((byte)0, (byte)0, data[(range*4) + index + 1], data[(range*4) + index]);
				max = ByteRoutines.makeDWord((byte)0, (byte)0, data[(range*4) + index + 3], data[(range*4) + index + 2]);
                ranges[range] = new PixelRange(min, max);
            }
            odc = ranges;
            // Number of dark pixels.
            int tempODC = 0;
            // The dark count is the sum of getPixels over the odc ranges, and it is written to
            // both dark counters.
            for(int ind = 0; ind < odc.length; ind++)   {
                tempODC += odc[ind].getPixels();
            }
			numberOfDarkCCDPixels = tempODC;
			numberOfDarkPixels = tempODC;

            // Move on to the next range list.
            index += 4 * range;
			// After the loop, range equals the list's range count, so index has moved past its
			// 4*range bytes. Starting at 6 with two ranges, the next count is read at 14.
			arraySize = ByteRoutines.makeDWord((byte)0, (byte)0, data[index+1], data[index]);
            ranges = new PixelRange [arraySize/2];
            index += 2; // skip the short that represented the array size.
            for(range = 0; range < ranges.length; range++) {
				min = ByteRoutines.makeDWord((byte)0, (byte)0, data[(range*4) + index + 1], data[(range*4) + index]);
				max = ByteRoutines.makeDWord((byte)0, (byte)0, data[(range*4) + index + 3], data[(range*4) + index + 2]);
                ranges[range] = new PixelRange(min, max);
            }
            // The eoc ranges are stored but are not summed into any counter here.
            eoc = ranges;

            // Move on to the next range list.
            index += 4 * range;
			arraySize = ByteRoutines.makeDWord((byte)0, (byte)0, data[index+1], data[index]);
            ranges = new PixelRange [arraySize/2];
            index += 2; // skip the short that represented the array size.
            for(range = 0; range < ranges.length; range++) {
				min = ByteRoutines.makeDWord((byte)0, (byte)0, data[(range*4) + index + 1], data[(range*4) + index]);
				max = ByteRoutines.makeDWord((byte)0, (byte)0, data[(range*4) + index + 3], data[(range*4) + index + 2]);
                ranges[range] = new PixelRange(min, max);
            }
            active = ranges;


			// The return value is the total taken from bytes 2 and 3, not a sum of the active
			// ranges.
			int all = ByteRoutines.makeDWord((byte)0, (byte)0, data[2+1], data[2]);
                return all;
        }
		// Thrown when the reply is null or shorter than 2 bytes.
		throw new IOException("Failed to read pixel count");
	}

	/**
	 * Returns the array parsed at open time rather than querying again; it is null unless
	 * getDevicePixelCnt has run.
	 */
	public PixelRange [] getActiveDevicePixelRanges() throws IOException {
		return active;
    }

	public PixelRange [] getODCPixelRanges() throws IOException {
		return odc;
    }

	public PixelRange [] getEOCPixelRanges() throws IOException {
		return eoc;
	}

	public int getNumberOfCCDPixels()   {
		return numberOfCCDPixels;
	}

    public int getNumberOfDarkCCDPixels()   {
        return numberOfDarkCCDPixels;
    }

    public int getMaxIntensity()    {
        return maxIntensity;
    }

	/**
	 * Not supported; always returns an empty array.
	 */
	public byte [] getStatusArray() throws IOException	{
		return new byte [0];
	}

	/**
	 * Does nothing; all setup happens in openSpectrometer.
	 */
	public void initialize() throws IOException {

	}

    /**
     * Gets the spectrometer's current integration time.
     * @return the integration time in microseconds.
     * @throws IOException
     */
    protected int getDeviceIntTime() throws IOException {
        // Sends one zero byte as immediate data and reads a 4-byte little-endian value in
        // microseconds. A failure throws and aborts opening.
        byte [] data = queryDevice(0x0c00, new byte[] { 0 });
		if(null != data && data.length >= 4) {
            return ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
		}
		throw new IOException("Failed to read integration time");
	}

	/**
	 * Tries to set the integration time.  Checks to see if it is the same as the old time first.
     * @param intTime
     * @throws IOException
	 */
    @Override
	public void setIntegrationTime(int intTime) throws IOException {
		// The equality check compares the value as passed, before clamping and rounding, against
		// the time cached by the last successful set or by selfDescribe.
		if (intTime == integrationTime) return;

        int maxTime = getIntegrationTimeMaximum();
		int minTime = getIntegrationTimeMinimum();

		// DO NOT ALLOW ILLEGAL VALUES !!!!!!!!!!!
		if (intTime < minTime) {
			// Out-of-range values are clamped to 10 to 6000000 microseconds rather than rejected.
			intTime = minTime;
        } else if (intTime > maxTime) {
			intTime = maxTime;
		}

        // Rounds down to a multiple of the increment. For example, 12345 with an increment of 10
        // becomes 12340.
        intTime = intTime - (intTime % getIntegrationTimeIncrement());

        // intTime is always in microseconds
        int newTime = intTime;
		// Then divides by the base. With base 1, as set in selfDescribe, 12340 is sent as the
		// bytes 0x34, 0x30, 0x00, 0x00.
		intTime /= getIntegrationTimeBase();

		byte [] iData = new byte [4];
		iData[0] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(intTime));
		iData[1] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(intTime));
		iData[2] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(intTime));
		iData[3] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(intTime));

        boolean success = sendCommandToDevice(0x0c01, iData);
        if(false == success) {
			throw new IOException("Failed to set integration time.");
		}
		// Caches the rounded time in microseconds, updated only after the device acknowledges.
		integrationTime = newTime;
	}

	/**
	 * Gets the minimum allowed integration time for this type of spectrometer.
     */
	public int getIntegrationTimeMinimum() {
		return INTEGRATION_TIME_MINIMUM_USEC;
	}

	/**
	 * Gets the maximum allowed integration time for this type of spectrometer.
     */
	public int getIntegrationTimeMaximum() {
		// Fixed constant that setIntegrationTime uses as its ceiling.
		return INTEGRATION_TIME_MAXIMUM_USEC;
	}

    // Message types used below:
    // MESSAGE_TYPE_SET_BENCH_ID                 = 0x0801,
    // MESSAGE_TYPE_GET_BENCH_SERIAL_NUMBER      = 0x0802,
    // MESSAGE_TYPE_SET_BENCH_SERIAL_NUMBER      = 0x0803,
    // MESSAGE_TYPE_GET_DETECTOR_SERIAL_NUMBER   = 0x0800,
    // MESSAGE_TYPE_SET_DETECTOR_SERIAL_NUMBER   = 0x0800
    // MESSAGE_TYPE_SET_SLIT_WIDTH               = 0x0805,
    // MESSAGE_TYPE_SET_FIBER_DIAMETER           = 0x0807,
    // MESSAGE_TYPE_SET_GRATING                  = 0x0809,
    // MESSAGE_TYPE_SET_COATING                  = 0x080D,
    // MESSAGE_TYPE_SET_FILTER                   = 0x080B,
    //
    // MESSAGE_TYPE_GET_BENCH_ID                 = 0x0800,
    // MESSAGE_TYPE_GET_SLIT_WIDTH               = 0x0804,
    // MESSAGE_TYPE_GET_FIBER_DIAMETER           = 0x0806,
    // MESSAGE_TYPE_GET_GRATING                  = 0x0808,
    // MESSAGE_TYPE_GET_FILTER                   = 0x080A,
    // MESSAGE_TYPE_GET_COATING                  = 0x080C,

    /** Reads the bench ID. */
    public byte [] readBenchID() throws IOException {
        // A null reply, from a NACK or a mismatch, makes this method write a 16-byte default
        // (first byte 0x31, the rest zero) and return it. Reading can therefore change device
        // state. A short but valid reply is returned as it is.
        byte [] res = queryDevice(0x0800, null);
        if(null == res) {
            res = new byte [16];
            res[0] = (byte)0x31;
            writeBenchID(res);
        }
        return res;
    }
    /**
     * Arrays of up to 16 bytes go out as immediate data, and longer ones as a payload.
     */
    public void writeBenchID(byte [] id) throws IOException {
        boolean success = sendCommandToDevice(0x0801, id);
        if(false == success) {
            throw new IOException("Failed to set bench ID.");
        }
    }
    public byte [] readBenchSerialNumber() throws IOException {
        // Follows the same default-and-write fallback as readBenchID.
        byte [] res = queryDevice(0x0802, null);
        if(null == res) {
            res = new byte [16];
            res[0] = (byte)0x31;
            writeBenchSerialNumber(res);
        }
        return res;
    }
    public void writeBenchSerialNumber(byte [] sn) throws IOException {
        boolean success = sendCommandToDevice(0x0803, sn);
        if(false == success) {
            throw new IOException("Failed to set bench serial number.");
        }
    }
    public byte [] readDetectorSerialNumber() throws IOException {
        // Reads with message type 0x0800, and writeDetectorSerialNumber writes with 0x0800 as
        // well. On a null reply the same 16-byte default is written and returned.
        byte [] res = queryDevice(0x0800, null);
        if(null == res) {
            res = new byte [16];
            res[0] = (byte)0x31;
            writeDetectorSerialNumber(res);
        }
        return res;
    }
    public void writeDetectorSerialNumber(byte [] sn) throws IOException {
        boolean success = sendCommandToDevice(0x0800, sn);
        if(false == success) {
            throw new IOException("Failed to set detector serial number.");
        }
    }

    public Integer readSlitWidthMicrons() throws IOException {
        // Reads a 16-bit little-endian width. If the reply is missing or under 2 bytes, 100 is
        // written to the device and returned.
        byte [] data = queryDevice(0x0804, null);
        if(null != data && data.length >= 2) {
            return new Integer(ByteRoutines.makeWord(data[1], data[0]));
        }
        short val = 100;
        writeSlitWidthMicrons(val);
        return (int)val;
    }
    public void writeSlitWidthMicrons(short microns) throws IOException {
        byte [] payload = new byte [2];
        // The low byte comes first, so 1000 (0x03E8) is sent as 0xE8, 0x03.
        payload [0] = (byte) (microns & 0xFF); // Not shifting 0
        payload [1] = (byte) ((microns >> 8) & 0xFF);

        boolean success = sendCommandToDevice(0x0805, payload);
        if(false == success) {
            throw new IOException("Failed to set slit width.");
        }
    }

    public Integer readFiberDiameterMicrons() throws IOException {
        // Uses the same pattern as readSlitWidthMicrons, but the default written and returned is
        // 2000.
        byte [] data = queryDevice(0x0806, null);
        if(null != data && data.length >= 2) {
            return new Integer(ByteRoutines.makeWord(data[1], data[0]));
        }
        short val = 2000;
        writeFiberDiameterMicrons(val);
        return (int)val;
    }
    public void writeFiberDiameterMicrons(short microns)  throws IOException {
        byte [] payload = new byte [2];
        payload [0] = (byte) (microns & 0xFF); // Not shifting 0
        payload [1] = (byte) ((microns >> 8) & 0xFF);

        boolean success = sendCommandToDevice(0x0807, payload);
        if(false == success) {
            throw new IOException("Failed to set fiber diameter.");
        }
    }

    public byte [] readGrating() throws IOException {
        // Uses the same 16-byte default-and-write fallback as readBenchID.
        byte [] res = queryDevice(0x0808, null);
        if(null == res) {
            res = new byte [16];
            res[0] = (byte)0x31;
            writeGrating(res);
        }
        return res;
    }
    public void writeGrating(byte [] grating) throws IOException {
        boolean success = sendCommandToDevice(0x0809, grating);
        if(false == success) {
            throw new IOException("Failed to set grating.");
        }
    }

    public byte [] readCoating() throws IOException {
        // Uses the same fallback. If writing the default fails, that failure reaches the caller of
        // this read as an IOException.
        byte [] res = queryDevice(0x080c, null);
        if(null == res) {
            res = new byte [16];
            res[0] = (byte)0x31;
            writeCoating(res);
        }
        return res;
    }
    public void writeCoating(byte [] coating) throws IOException {
        boolean success = sendCommandToDevice(0x080d, coating);
        if(false == success) {
            throw new IOException("Failed to set coating.");
        }
    }

    public byte [] readFilter() throws IOException {
        // Uses the same 16-byte default-and-write fallback, through writeFilter.
        byte [] res = queryDevice(0x080a, null);
        if(null == res) {
            res = new byte [16];
            res[0] =(byte) 0x31;
            writeFilter(res);
        }
        return res;
    }
    public void writeFilter(byte [] filter) throws IOException {
        boolean success = sendCommandToDevice(0x080b, filter);
        if(false == success) {
            throw new IOException("Failed to set filter.");
        }
    }



	/**
	 * Parses the whole raw buffer as one message, skips the first 32 data bytes and unpacks the
	 * rest into the spectrum array in place, clamping at getMaxIntensity. The saturated flag is
	 * cleared first, so it reflects only this spectrum.
	 */
	protected Spectrum formatData(byte [] raw, Spectrum spec) throws IOException {
		int index;
		int pixel;
		int metadataLength = 32;
        double [] spectrum;
        spectrum = spec.getSpectrum(); // return array of doubles keeping spectral data
		byte LSWLSB, LSWMSB, MSB, zero = (byte) 0;
        logger.finest("Formatting data");
		double saturationValue = getMaxIntensity();

		spec.setSaturated(false);

		OceanBinaryProtocolMessageV2 obp = OceanBinaryProtocolMessageV2.parseByteStream(raw);
        byte [] data = obp.getData();
        // No data, or fewer than 32 data bytes, throws before any pixel is written, and the
        // saturated flag stays false.
        if(null == data || data.length < metadataLength) {
            throw new IOException("Bad spectral message format");
        } else {
			// Protocol states that first 32 bytes are metadata.
            byte [] metadata = new byte [metadataLength];
            System.arraycopy(data, 0, metadata, 0, metadataLength);
            // pixels holds everything after the 32 metadata bytes.
            byte [] pixels = new byte[obp.getData().length - metadataLength];
            System.arraycopy(data, metadataLength, pixels, 0, pixels.length);
            // Locked versions send 4 bytes per pixel, others 2 bytes per pixel.
		if(isLockedVersion()) {
            // Locked firmware sends 4 bytes per pixel, of which the low 3 are used; for example,
            // {0x10, 0x27, 0x00, 0x00} gives 0x2710 = 10000. The loop stops at whichever runs out
            // first, spectrum slots or pixels, so any extra spectrum slots keep their old values.
            for(index = 0; index < spectrum.length && index < (pixels.length / 4); index++) {

                LSWLSB = pixels[4*index];
                LSWMSB = pixels[4*index + 1];
			    MSB = pixels[4*index + 2];

                pixel = ByteRoutines.makeDWord(zero, MSB, LSWMSB, LSWLSB);
				// The mask keeps 20 bits, so the top 4 bits of the third byte are dropped.
				pixel = pixel & 0x000FFFFF; // 20 bits only

                spectrum[index] = (double) pixel;


		        // Set the saturated flag if necessary:
		        if (pixel >= saturationValue) {
			        // A value at or above the maximum sets the flag and is stored as the maximum
			        // itself.
			        spec.setSaturated (true);
			        pixel = (int) saturationValue;
		        }
                // This store replaces the raw value written above with the possibly clamped one.
                spectrum[index] = (double) pixel;
            }
		} else {
            // Other firmware sends 2 bytes per pixel, low byte first, so values reach at most
            // 65535. For example, {0xFF, 0xFF} with a maximum of 65535 stores 65535 and marks the
            // spectrum saturated.
            for(index = 0; index < spectrum.length && index < (pixels.length / 2); index++) {
                LSWLSB = pixels[2*index];
                LSWMSB = pixels[2*index + 1];

                pixel = ByteRoutines.makeDWord(zero, zero, LSWMSB, LSWLSB);
				pixel = pixel & 0x000FFFFF; // 20 bits only
                spectrum[index] = (double) pixel;


		        // Set the saturated flag if necessary:
		        if (pixel >= saturationValue) {
			        spec.setSaturated (true);
			        pixel = (int) saturationValue;
		        }
                spectrum[index] = (double) pixel;

            }

        }

		return spec;
	}
	}


	/**
	 * Returns seven providers in this order; hardwareTrigger, boardTemperature, badPixels,
	 * advVersion and devInfo are not offered. Before opening, these fields are null, so the array
	 * holds nulls.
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

		return features.toArray(new GUIProvider[]{});
	}


    /** WavelengthCalibrationProvider **/

    public void writeWavelengthCoefficientsToSpectrometer(Coefficients [] coefficients)
            throws IOException {
        // The wavelength calibration methods forward to the WavelengthCalibrationImpl built at
        // open time. They throw NullPointerException if called before openSpectrometer.
        wavelength.writeWavelengthCoefficientsToSpectrometer(coefficients);
    }

    public Coefficients [] readWavelengthCalibrationCoefficientsFromSpectrometer() {
        return wavelength.readWavelengthCalibrationCoefficientsFromSpectrometer();
    }

    public void setWavelengthCalibrationCoefficients(Coefficients [] coefficients) {
        wavelength.setWavelengthCalibrationCoefficients(coefficients);
    }

    public Coefficients [] getWavelengthCalibrationCoefficients() {
        return wavelength.getWavelengthCalibrationCoefficients();
    }

    public double [] getWavelengths(int channelIdx) {
        return wavelength.getWavelengths(channelIdx);
    }

    public void setWavelengths(double [] wavelengths, int channelIndex) {
        wavelength.setWavelengths(wavelengths, channelIndex);
    }

    public void setExternalTriggerMode(int triggerMode)
            throws IOException {
        // Trigger calls go to the HardwareTriggerImpl_SR2 built with the three modes listed in
        // initFeatures.
        hardwareTrigger.setExternalTriggerMode(triggerMode);
    }

    public Integer getExternalTriggerMode() {
        return hardwareTrigger.getExternalTriggerMode();
    }

    public ExternalTriggerMode[] getExternalTriggerModes() {
        return hardwareTrigger.getExternalTriggerModes();
    }

    public void writeNonlinearityCoefficientsToSpectrometer(Coefficients[] coefficients)
            throws IOException {
        // The nonlinearity methods forward to the NonlinearityCorrectionImpl built at open time.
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
     * Builds a request without the ack flag. Payloads of up to 16 bytes go as immediate data and
     * longer ones as a payload; a null payload sends neither. Returns the reply's data, or null
     * when the reply is missing, has another message type or carries a NACK. Most read helpers
     * treat null as a signal to use a default.
     */
    public byte[] queryDevice(int messageType, byte[] payload) throws IOException{
        OceanBinaryProtocolMessageV2 request = new OceanBinaryProtocolMessageV2();

        request.setMessageType(messageType);
        if(null != payload)    {
            if(payload.length <= 16)   {
                request.setImmediateData(payload);
            } else  {
                request.setPayload(payload);
            }
        }
        byte [] stream = request.toByteStream();
        OceanBinaryProtocolMessageV2 response = null;
        // The locks are taken in, then out, the same order as in sendCommandToDevice and
        // readSpectrum.
        synchronized(in)    {
            synchronized(out)   {
                usb.bulkOut(dataOutEndPoint, stream, stream.length);
                // read only 64 bytes and check if it needs more bytes
                byte[] buffer = new byte[64];
                byte[] fullbuffer = null;
                // The header parsed from these first 64 bytes tells whether any more bytes must be
                // read.
                usb.bulkIn(lowSpeedInEndPoint, buffer, buffer.length);
                // Array of bytes that will have the data and header
                response = OceanBinaryProtocolMessageV2.parseHeaderFromByteStream(buffer);

                // Returning here leaves both synchronized blocks, which releases the locks.
                if(null == response ||
                        response.getMessageType() != messageType ||
                        response.isNackFlagSet()) {
                    return null;
                }

                // in case we need to read more bytes
                int remain = response.getBytesRemaining();
                // For example, a reply reporting 100 bytes remaining needs 80 more, so fullbuffer
                // grows to 144 bytes. A report of 20 or fewer means the first 64 bytes already
                // hold the whole message.
                remain -= (20); // 20 of the remaining bytes are already in the first 64 bytes

                if(remain > 0) {
                    // We need to make new buffer to handle new data
                    fullbuffer = new byte[remain+buffer.length];
                    // Copy old buffer to new buffer
                    System.arraycopy(buffer, 0, fullbuffer,0,buffer.length);
                    byte[] restoftheData = new byte[remain];
                    usb.bulkIn(lowSpeedInEndPoint, restoftheData, restoftheData.length);
                    // Append the rest of the data to fullbuffer;
                    System.arraycopy(restoftheData, 0, fullbuffer, buffer.length, restoftheData.length);
                }else  {
                    // simple case, everything is here
                    fullbuffer = buffer;
                }
                // Parses the full buffer again, now including the data, and replaces the
                // header-only result.
                response = OceanBinaryProtocolMessageV2.parseByteStream(fullbuffer);
            }
        }
        if(null != response) {
            return response.getData();
        }
        return null;
    }

    /**
     * Sets the ack-requested flag and reads a single 64-byte reply whose header alone decides the
     * result. It returns true only when the header parsed, echoes the message type and carries no
     * NACK; any data in the reply is ignored.
     */
    public boolean sendCommandToDevice(int messageType, byte[] payload) throws IOException {
		byte [] rawResponse = new byte [64];
        OceanBinaryProtocolMessageV2 request = new OceanBinaryProtocolMessageV2();

        request.setMessageType(messageType);
        request.setAckRequestedFlag();
        if(null != payload)    {
            if(payload.length <= 16)   {
                request.setImmediateData(payload);
            } else  {
                request.setPayload(payload);
            }
        }

        OceanBinaryProtocolMessageV2 response = null;
        synchronized(in)    {
            synchronized(out)   {
                byte [] stream = request.toByteStream();
                usb.bulkOut(dataOutEndPoint, stream, stream.length);

                usb.bulkIn(lowSpeedInEndPoint, rawResponse, rawResponse.length);
                response = OceanBinaryProtocolMessageV2.parseHeaderFromByteStream(rawResponse);
                if(null == response ||
                        response.getMessageType() != messageType ||
                        response.isNackFlagSet()) {
                    return false;
                } else {
                    return true;
                }
            }
        }
    }





    /** Bad pixel methods **/
    public int [] getAllPixels()    {
        // The bad pixel calls forward to BadPixelRemovalImpl_STS3, which was sized with the pixel
        // count from open time.
        return badPixels.getAllPixels();
    }
	public int [] getBadPixels() throws IOException	{
		return badPixels.getBadPixels();
    }
    public int [] getBadPixelsFromSpectrometer() throws IOException {
        return badPixels.getBadPixelsFromSpectrometer();
    }
    public int getNumberOfBadPixels()   {
        return badPixels.getNumberOfBadPixels();
    }
    public int getMaximumBadPixels()    {
        return badPixels.getMaximumBadPixels();
    }
    public Spectrum removeBadPixels(Spectrum spectrum) throws IOException   {
        return badPixels.removeBadPixels(spectrum);
    }
    public void setBadPixels(int [] pixels) throws IOException  {
        badPixels.setBadPixels(pixels);
    }
    public void setBadPixelsToSpectrometer() throws IOException  {
        badPixels.setBadPixelsToSpectrometer();
    }


    /** AutoNull Methods **/
    public int getBaseOffsetValue()    {
        // The AutoNull calls forward to the helper whose settings were recorded during
        // initFeatures.
        return autonulling.getBaseOffsetValue();
    }
    public void setBaseOffsetValue(int value)  {
        autonulling.setBaseOffsetValue(value);
    }
    public double getSaturationValue()  {
		return autonulling.getSaturationValue();
    }
    public void setSaturationValue(double value)   {
        autonulling.setSaturationValue(value);
    }
    public void recordSettings()    {
        autonulling.recordSettings();
    }
    public int getMaxSaturationValue() {
        return autonulling.getMaxSaturationValue();
    }

   /*  One Strobe Methods **/
    public int getSingleStrobeHigh() throws IOException {
        // The single strobe calls forward to SingleStrobeImpl_STS3; the counts pass through
        // unchanged.
        return singleStrobe.getSingleStrobeHigh();
	}

    public void setSingleStrobeHigh(int counts) throws IOException  {
        singleStrobe.setSingleStrobeHigh(counts);
    }

    public int getSingleStrobeLow() throws IOException {
        return singleStrobe.getSingleStrobeLow();
    }

    public void setSingleStrobeLow(int counts) throws IOException   {
        singleStrobe.setSingleStrobeLow(counts);
    }

    public int getSingleStrobeMinimum()    {
        return singleStrobe.getSingleStrobeMinimum();
    }

    public int getSingleStrobeMaximum()    {
        return singleStrobe.getSingleStrobeMaximum();
    }

    public int getSingleStrobeIncrement()  {
        return singleStrobe.getSingleStrobeIncrement();
    }

    public double getSingleStrobeCountsToMicros(int counts)   {
        return singleStrobe.getSingleStrobeCountsToMicros(counts);
    }

    public void setSingleStrobeEnable(boolean value) throws IOException   {
        singleStrobe.setSingleStrobeEnable(value);
    }

    public boolean getSingleStrobeEnable() throws IOException  {
        return singleStrobe.getSingleStrobeEnable();
    }

    public void setContinuousStrobePeriod(int duration) throws IOException      {
        // The continuous strobe calls forward to ContinuousStrobeImpl_STS3 with no range checks in
        // this class.
        continuousStrobe.setContinuousStrobePeriod(duration);
    }
    public int getContinuousStrobePeriod()    {
        return continuousStrobe.getContinuousStrobePeriod();
    }
    public void setContinuousStrobeDelay(int durationOfPhase) throws IOException   {
        continuousStrobe.setContinuousStrobeDelay(durationOfPhase);
    }
    public Integer getContinuousStrobeDelay()    {
        return continuousStrobe.getContinuousStrobeDelay();
    }
    public int getContinuousStrobeDelayMinimum()  {
        return continuousStrobe.getContinuousStrobeDelayMinimum();
    }
    public int getContinuousStrobeDelayMaximum()   {
        return continuousStrobe.getContinuousStrobeDelayMaximum();
    }
    public int getContinuousStrobeDelayIncrement(int magnitude) {
        return continuousStrobe.getContinuousStrobeDelayIncrement(magnitude);
    }
    public double continuousStrobeCountsToMicros(int counts) {
        return continuousStrobe.continuousStrobeCountsToMicros(counts);
    }
    public void setContinuousModeType(boolean mode) throws IOException    {
        continuousStrobe.setContinuousModeType(mode);
    }
    public boolean getContinuousModeType()    {
        return continuousStrobe.getContinuousModeType();
    }
    public void setDelayAfterIntegration(int delay) throws IOException    {
        continuousStrobe.setDelayAfterIntegration(delay);
    }
    public int getDelayAfterIntegration() {
        return continuousStrobe.getDelayAfterIntegration();
    }
    public void setContinuousEnable(boolean value)  throws IOException  {
        continuousStrobe.setContinuousEnable(value);
    }
    public boolean getContinuousEnable()    {
        return continuousStrobe.getContinuousEnable();
    }



    /** GPIO **/
    public BitSet getValueBits() throws IOException {
        // The GPIO value and direction calls forward to GPIOImpl_STS3.
        return gpio.getValueBits();
    }
    public int getValueBit(int bitNumber) throws IOException   {
        return gpio.getValueBit(bitNumber);
    }
    public void setValueAllBits(BitSet bitSet) throws IOException  {
        gpio.setValueAllBits(bitSet);
    }
    public void setValueBitmask(short bitmask) throws IOException   {
        gpio.setValueBitmask(bitmask);
    }
    public void setValueBit(int bit, boolean value) throws IOException {
        gpio.setValueBit(bit, value);
    }
    public BitSet getDirectionBits() throws IOException   {
        return gpio.getDirectionBits();
    }
    public void setDirectionAllBits(BitSet bitSet) throws IOException
    {
        gpio.setDirectionAllBits(bitSet);
    }
    public void setDirectionBitmask(short bitmask) throws IOException   {
        gpio.setDirectionBitmask(bitmask);
    }
    public void setDirectionBit(int bit, boolean value) throws IOException  {
        gpio.setDirectionBit(bit, value);
    }

    // Mux settings are not supported.
    public BitSet getMuxBits() throws IOException       {
        // Mux control is not offered: this getter returns null and the three mux setters below do
        // nothing, so a caller receives a null BitSet.
        return null;
    }

    public int getNumberOfPins()    {
        return gpio.getNumberOfPins();
    }

    public void setMuxAllBits(BitSet bitSet) throws IOException      {
    }

    public void setMuxBitmask(short bitmask) throws IOException      {
    }

    public void setMuxBit(int bit, boolean value) throws IOException
    {
    }

    public int getTotalGPIOBits()    {
        return gpio.getTotalGPIOBits();
    }

    /** Board temperature */
    public double getBoardTemperatureCelsius() throws IOException   {
        // Forwards to BoardTemperatureImpl_STS3.
        return boardTemperature.getBoardTemperatureCelsius();
    }

    /** Advanced version features */
	@Override
	public String getFPGAFirmwareVersion() throws IOException {
        // The version queries forward to AdvancedVersionImpl_OBP2.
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

	@Override
	public boolean isAdvancedVersion() {
		// Always true, because this class itself implements AdvancedVersion.
		return this instanceof AdvancedVersion;
	}
    
    @Override
	public void uploadFirmware(File file, long size) throws IOException {
		// Uploads go through the VersionImpl helper with the given file and size.
		version.uploadFirmware(file, size);
	}	
    
    @Override
	public void uploadFPGA(File file, long size) throws IOException {
		version.uploadFPGA(file, size);
	}	
    
    @Override
	public void addAcquisitionListener(AcquisitionListener acquisitionListener) {
		// Listeners are kept by the version helper, not by this class.
		version.addAcquisitionListener(acquisitionListener);
	}
    
    @Override
	public void removeAcquisitionListener(AcquisitionListener acquisitionListener) {
		version.removeAcquisitionListener(acquisitionListener);
	}

	@Override
	public int readUsbOriginalVID() throws IOException {
		// The device information calls forward to DeviceInformation_OBP2, which is reached only
		// through these methods.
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
	public void writeManufacturerString(String manufacture) throws IOException {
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

    public boolean isLockedVersion()    {
        // formatData reads this on every spectrum to choose between 4 and 2 bytes per pixel.
        return locked_version;
    }








    /**
     * After the __extern__ header line, each line pairs a method name of this class with its JVM
     * descriptor. For example, setIntegrationTime is paired with (I)V, meaning one int argument
     * and no return value.
     */
    private static String __extern__ = "__extern__\n" +
        "<init>,()V\n" +
        "<init>,(I)V\n" +
        "setEndpoints,()V\n" +
        "openSpectrometer,(I)V\n" +
        "getFirmwareVersion,()Ljava/lang/String;\n" +
        "getInfo,(I)Ljava/lang/String;\n" +
        "getInfoBytes,(I)[B\n" +
        "setInfo,(ILjava/lang/String;)V\n" +
        "setInfoBytes,(I[B)V\n" +
        "readSpectrum,()V\n" +
        "setStrobeEnable,(Z)V\n" +
        "getActiveDevicePixelRanges,()[Lcom/ralvadex/omnidriver/spectrometer/nextgen/PixelRange;\n" +
        "getODCPixelRanges,()[Lcom/ralvadex/omnidriver/spectrometer/nextgen/PixelRange;\n" +
        "getEOCPixelRanges,()[Lcom/ralvadex/omnidriver/spectrometer/nextgen/PixelRange;\n" +
        "getNumberOfCCDPixels,()I\n" +
        "getNumberOfDarkCCDPixels,()I\n" +
        "getMaxIntensity,()I\n" +
        "getStatusArray,()[B\n" +
        "initialize,()V\n" +
        "setIntegrationTime,(I)V\n" +
        "getIntegrationTimeMinimum,()I\n" +
        "getIntegrationTimeMaximum,()I\n" +
        "readBenchID,()[B\n" +
        "writeBenchID,([B)V\n" +
        "readBenchSerialNumber,()[B\n" +
        "writeBenchSerialNumber,([B)V\n" +
        "readDetectorSerialNumber,()[B\n" +
        "writeDetectorSerialNumber,([B)V\n" +
        "readSlitWidthMicrons,()Ljava/lang/Integer;\n" +
        "writeSlitWidthMicrons,(S)V\n" +
        "readFiberDiameterMicrons,()Ljava/lang/Integer;\n" +
        "writeFiberDiameterMicrons,(S)V\n" +
        "readGrating,()[B\n" +
        "writeGrating,([B)V\n" +
        "readCoating,()[B\n" +
        "writeCoating,([B)V\n" +
        "readFilter,()[B\n" +
        "writeFilter,([B)V\n" +
        "getGUIFeatures,()[Lcom/ralvadex/omnidriver/interfaces/GUIProvider;\n" +
        "writeWavelengthCoefficientsToSpectrometer," +
        "([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n" +
        "readWavelengthCalibrationCoefficientsFromSpectrometer,()[Lcom/ralvadex/omnidriver" +
        "/spectrometer/Coefficients;\n" +
        "setWavelengthCalibrationCoefficients,([Lcom/ralvadex/omnidriver/spectrometer/Coe" +
        "fficients;)V\n" +
        "getWavelengthCalibrationCoefficients,()[Lcom/ralvadex/omnidriver/spectrometer/Co" +
        "efficients;\n" +
        "getWavelengths,(I)[D\n" +
        "setWavelengths,([DI)V\n" +
        "setExternalTriggerMode,(I)V\n" +
        "getExternalTriggerMode,()Ljava/lang/Integer;\n" +
        "getExternalTriggerModes,()[Lcom/ralvadex/omnidriver/constants/ExternalTriggerMode;\n" +
        "writeNonlinearityCoefficientsToSpectrometer,([Lcom/ralvadex/omnidriver/spectrometer" +
        "/Coefficients;)V\n" +
        "readNonlinearityCoefficientsFromSpectrometer,()[Lcom/ralvadex/omnidriver/spectromete" +
        "r/Coefficients;\n" +
        "setNonlinearityCoefficients,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)" +
        "V\n" +
        "getNonlinearityCoefficients,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n" +
        "getNonlinearityCoefficientsSingleChannel,(I)[D\n" +
        "setNonlinearityCoefficientsSingleChannel,([DI)V\n" +
        "queryDevice,(I[B)[B\n" +
        "sendCommandToDevice,(I[B)Z\n" +
        "getAllPixels,()[I\n" +
        "getBadPixels,()[I\n" +
        "getBadPixelsFromSpectrometer,()[I\n" +
        "getNumberOfBadPixels,()I\n" +
        "getMaximumBadPixels,()I\n" +
        "removeBadPixels,(Lcom/ralvadex/omnidriver/spectra/Spectrum;)Lcom/ralvadex/omni" +
        "driver/spectra/Spectrum;\n" +
        "setBadPixels,([I)V\n" +
        "setBadPixelsToSpectrometer,()V\n" +
        "getBaseOffsetValue,()I\n" +
        "setBaseOffsetValue,(I)V\n" +
        "getSaturationValue,()D\n" +
        "setSaturationValue,(D)V\n" +
        "recordSettings,()V\n" +
        "getMaxSaturationValue,()I\n" +
        "getSingleStrobeHigh,()I\n" +
        "setSingleStrobeHigh,(I)V\n" +
        "getSingleStrobeLow,()I\n" +
        "setSingleStrobeLow,(I)V\n" +
        "getSingleStrobeMinimum,()I\n" +
        "getSingleStrobeMaximum,()I\n" +
        "getSingleStrobeIncrement,()I\n" +
        "getSingleStrobeCountsToMicros,(I)D\n" +
        "setSingleStrobeEnable,(Z)V\n" +
        "getSingleStrobeEnable,()Z\n" +
        "setContinuousStrobePeriod,(I)V\n" +
        "getContinuousStrobePeriod,()I\n" +
        "setContinuousStrobeDelay,(I)V\n" +
        "getContinuousStrobeDelay,()Ljava/lang/Integer;\n" +
        "getContinuousStrobeDelayMinimum,()I\n" +
        "getContinuousStrobeDelayMaximum,()I\n" +
        "getContinuousStrobeDelayIncrement,(I)I\n" +
        "continuousStrobeCountsToMicros,(I)D\n" +
        "setContinuousModeType,(Z)V\n" +
        "getContinuousModeType,()Z\n" +
        "setDelayAfterIntegration,(I)V\n" +
        "getDelayAfterIntegration,()I\n" +
        "setContinuousEnable,(Z)V\n" +
        "getContinuousEnable,()Z\n" +
        "getValueBits,()Ljava/util/BitSet;\n" +
        "getValueBit,(I)I\n" +
        "setValueAllBits,(Ljava/util/BitSet;)V\n" +
        "setValueBitmask,(S)V\n" +
        "setValueBit,(IZ)V\n" +
        "getDirectionBits,()Ljava/util/BitSet;\n" +
        "setDirectionAllBits,(Ljava/util/BitSet;)V\n" +
        "setDirectionBitmask,(S)V\n" +
        "setDirectionBit,(IZ)V\n" +
        "getMuxBits,()Ljava/util/BitSet;\n" +
        "getNumberOfPins,()I\n" +
        "setMuxAllBits,(Ljava/util/BitSet;)V\n" +
        "setMuxBitmask,(S)V\n" +
        "setMuxBit,(IZ)V\n" +
        "getTotalGPIOBits,()I\n" +
        "getBoardTemperatureCelsius,()D\n" +
        "getFPGAFirmwareVersion,()Ljava/lang/String;\n" +
        "getCpuVersion,()Ljava/lang/String;\n" +
        "getCpuSubVersion,()Ljava/lang/String;\n" +
        "isAdvancedVersion,()Z\n" +
        "uploadFirmware,(Ljava/io/File;J)V\n" +
        "uploadFPGA,(Ljava/io/File;J)V\n" +
        "addAcquisitionListener,(Lcom/ralvadex/omnidriver/interfaces/AcquisitionListener;)V\n" +
        "removeAcquisitionListener,(Lcom/ralvadex/omnidriver/interfaces/AcquisitionListener;)V\n" +
        "readUsbOriginalVID,()I\n" +
        "readUsbVID,()I\n" +
        "writeUsbVID,(I)V\n" +
        "readUsbOriginalPID,()I\n" +
        "readUsbPID,()I\n" +
        "writeUsbPID,(I)V\n" +
        "readOriginalManufacturerString,()Ljava/lang/String;\n" +
        "writeManufacturerString,(Ljava/lang/String;)V\n" +
        "readOriginalModelString,()Ljava/lang/String;\n" +
        "readManufacturerString,()Ljava/lang/String;\n" +
        "readModelString,()Ljava/lang/String;\n" +
        "writeModelString,(Ljava/lang/String;)V\n" +
        "resetDevice,()V\n" +
        "isLockedVersion,()Z\n";
}
