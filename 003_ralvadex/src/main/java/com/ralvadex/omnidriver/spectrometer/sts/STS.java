package com.ralvadex.omnidriver.spectrometer.sts;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;
import com.ralvadex.omnidriver.features.OceanBinaryProtocolMessage;
import com.ralvadex.omnidriver.features.badpixelremoval.BadPixelRemoval;
import com.ralvadex.omnidriver.features.badpixelremoval.BadPixelRemovalGUIProvider;
import com.ralvadex.omnidriver.features.badpixelremoval.BadPixelRemovalImpl;
import com.ralvadex.omnidriver.features.badpixelremoval.BadPixelRemovalImpl_STS;
import com.ralvadex.omnidriver.features.boardtemperature.BoardTemperature;
import com.ralvadex.omnidriver.features.boardtemperature.BoardTemperatureGUIProvider;
import com.ralvadex.omnidriver.features.boardtemperature.BoardTemperatureImpl;
import com.ralvadex.omnidriver.features.boardtemperature.BoardTemperatureImpl_STS;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeGUIProvider;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeImpl;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeImpl_STS;
import com.ralvadex.omnidriver.features.detectortemperature.DetectorTemperature;
import com.ralvadex.omnidriver.features.detectortemperature.DetectorTemperatureGUIProvider;
import com.ralvadex.omnidriver.features.detectortemperature.DetectorTemperatureImpl;
import com.ralvadex.omnidriver.features.detectortemperature.DetectorTemperatureImpl_STS;
import com.ralvadex.omnidriver.features.externaltriggerdelay.ExternalTriggerDelay;
import com.ralvadex.omnidriver.features.externaltriggerdelay.ExternalTriggerDelayGUIProvider;
import com.ralvadex.omnidriver.features.externaltriggerdelay.ExternalTriggerDelayImpl;
import com.ralvadex.omnidriver.features.externaltriggerdelay.ExternalTriggerDelayImpl_STS;
import com.ralvadex.omnidriver.features.gpio.GPIO;
import com.ralvadex.omnidriver.features.gpio.GPIOGUIProvider;
import com.ralvadex.omnidriver.features.gpio.GPIOImpl;
import com.ralvadex.omnidriver.features.gpio.GPIOImpl_STS;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTrigger;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImpl;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImpl_STS;
import com.ralvadex.omnidriver.features.irradiancecalibrationfactor.IrradianceCalibrationFactor;
import com.ralvadex.omnidriver.features.irradiancecalibrationfactor.IrradianceCalibrationFactorGUIProvider;
import com.ralvadex.omnidriver.features.irradiancecalibrationfactor.IrradianceCalibrationFactorImpl;
import com.ralvadex.omnidriver.features.irradiancecalibrationfactor.IrradianceCalibrationFactorImpl_STS;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionGUIProvider;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionImpl;
import com.ralvadex.omnidriver.features.resolution.PixelBinning;
import com.ralvadex.omnidriver.features.resolution.PixelBinningGUIProvider;
import com.ralvadex.omnidriver.features.resolution.PixelBinningImpl_STS;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobe;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobeGUIProvider;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobeImpl;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobeImpl_STS;
import com.ralvadex.omnidriver.features.spectrumtype.SpectrumType;
import com.ralvadex.omnidriver.features.spectrumtype.SpectrumTypeSelect;
import com.ralvadex.omnidriver.features.spectrumtype.SpectrumTypeSelectGUIProvider;
import com.ralvadex.omnidriver.features.spectrumtype.SpectrumTypeSelectImpl_STS;
import com.ralvadex.omnidriver.features.straylightcorrection.StrayLightCorrectionGUIProvider;
import com.ralvadex.omnidriver.features.straylightcorrection.StrayLightCorrectionImpl;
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
import java.util.BitSet;
import java.util.Vector;

/**
 * Combines USB bulk transport over the Ocean binary protocol with feature objects. Most interface
 * methods forward to those feature objects.
 */
public class STS extends USBSpectrometer
	implements WavelengthCalibrationProvider, SingleStrobe, ContinuousStrobe, 
	GPIO, ExternalTriggerDelay, HardwareTrigger, BoardTemperature, DetectorTemperature,
	BadPixelRemoval, IrradianceCalibrationFactor, SpectrumTypeSelect, PixelBinning,
	OceanBinaryProtocolProvider {

	// ==========
	// = Fields =
	// ==========
	static Spectrometer[] scoreboard = new Spectrometer[64];
	
    private WavelengthCalibrationGUIProvider wavelength;
    private HardwareTrigger hardwareTrigger;
    private ExternalTriggerDelayGUIProvider triggerDelay;
    private SingleStrobeGUIProvider singleStrobe;
    private GPIOGUIProvider gpio;
    private ContinuousStrobeGUIProvider continuousStrobe;
    private BoardTemperatureGUIProvider boardTemperature;
    private DetectorTemperatureGUIProvider detectorTemperature;
    private NonlinearityCorrectionGUIProvider nonlinearity;
    private StrayLightCorrectionGUIProvider strayLight;
	private BadPixelRemovalGUIProvider badPixels;
	private IrradianceCalibrationFactorGUIProvider irradCal;
	private SpectrumTypeSelectGUIProvider spectrumTypeProvider;
	private PixelBinningGUIProvider pixelBinning;
    
    // Keep track of global strobe enable state.
    // setStrobeEnable drives lamp, shutter, single strobe and continuous strobe together.
    private Boolean lastStrobeEnable = null;
    
    //This flag is used to decide whether to retrieve normal (0) or raw (1) data
    //from the spectrometer even though both will be read from the same pipe.
    private int spectrumType = 0;
    
    private String serialNumber = new String();

    // =============
    // = Constants =
    // =============
    //  These constants make the USBSpectrometer initialization easier to follow
    private static final short DATA_OUT = (short) 1;
    private static final short DATA_OUT_EP2 = (short) 2;
    private static final short DATA_IN = (short) 129;
    private static final short DATA_IN_EP2 = (short) 130;
    /**
     * Also the size of every reply header read; queryDevice and sendCommandToDevice always read
     * one packet of this size first.
     */
    private static final short MAX_PACKET_SIZE = (short) 64;
    
    /**
     * Each line after the first names a method of this class with its JVM type descriptor.
     */
    private static String __extern__ = "__extern__\n"
    	+ "<init>,()V\n"
    	+ "<init>,(I)V\n"
    	+ "setEndpoints,()V\n"
    	+ "openSpectrometer,(I)V\n"
    	+ "getFirmwareVersion,()Ljava/lang/String;\n"
    	+ "getInfo,(I)Ljava/lang/String;\n"
    	+ "getInfoBytes,(I)[B\n"
    	+ "getStatusArray,()[B\n"
    	+ "initialize,()V\n"
    	+ "setInfo,(ILjava/lang/String;)V\n"
    	+ "setInfoBytes,(I[B)V\n"
    	+ "setIntegrationTime,(I)V\n"
    	+ "setStrobeEnable,(Z)V\n"
    	+ "getGUIFeatures,()[Lcom/ralvadex/omnidriver/interfaces/GUIProvider;\n"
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
    	+ "setCurrentSpectrumType,(I)V\n"
    	+ "getWavelengthCalibrationCoefficients,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n"
    	+ "getWavelengths,(I)[D\n"
    	+ "readWavelengthCalibrationCoefficientsFromSpectrometer,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n"
    	+ "setWavelengthCalibrationCoefficients,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n"
    	+ "setWavelengths,([DI)V\n"
    	+ "writeWavelengthCoefficientsToSpectrometer,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n"
    	+ "getSingleStrobeCountsToMicros,(I)D\n"
    	+ "getSingleStrobeHigh,()I\n"
    	+ "getSingleStrobeIncrement,()I\n"
    	+ "getSingleStrobeLow,()I\n"
    	+ "getSingleStrobeMaximum,()I\n"
    	+ "getSingleStrobeMinimum,()I\n"
    	+ "setSingleStrobeHigh,(I)V\n"
    	+ "setSingleStrobeLow,(I)V\n"
    	+ "continuousStrobeCountsToMicros,(I)D\n"
    	+ "getContinuousStrobeDelay,()Ljava/lang/Integer;\n"
    	+ "getContinuousStrobeDelayIncrement,(I)I\n"
    	+ "getContinuousStrobeDelayMaximum,()I\n"
    	+ "getContinuousStrobeDelayMinimum,()I\n"
    	+ "setContinuousStrobeDelay,(I)V\n"
    	+ "getDirectionBits,()Ljava/util/BitSet;\n"
    	+ "getMuxBits,()Ljava/util/BitSet;\n"
    	+ "getNumberOfPins,()I\n"
    	+ "getTotalGPIOBits,()I\n"
    	+ "getValueBit,(I)I\n"
    	+ "getValueBits,()Ljava/util/BitSet;\n"
    	+ "setDirectionAllBits,(Ljava/util/BitSet;)V\n"
    	+ "setDirectionBit,(IZ)V\n"
    	+ "setDirectionBitmask,(S)V\n"
    	+ "setMuxAllBits,(Ljava/util/BitSet;)V\n"
    	+ "setMuxBit,(IZ)V\n"
    	+ "setMuxBitmask,(S)V\n"
    	+ "setValueAllBits,(Ljava/util/BitSet;)V\n"
    	+ "setValueBit,(IZ)V\n"
    	+ "setValueBitmask,(S)V\n"
    	+ "getExternalTriggerDelay,()Ljava/lang/Integer;\n"
    	+ "getExternalTriggerDelayIncrement,()I\n"
    	+ "getExternalTriggerDelayMaximum,()I\n"
    	+ "getExternalTriggerDelayMinimum,()I\n"
    	+ "setExternalTriggerDelay,(I)V\n"
    	+ "triggerDelayCountsToMicroseconds,(I)D\n"
    	+ "getExternalTriggerMode,()Ljava/lang/Integer;\n"
    	+ "getExternalTriggerModes,()[Lcom/ralvadex/omnidriver/constants/ExternalTriggerMode;\n"
    	+ "setExternalTriggerMode,(I)V\n"
    	+ "sendSimulatedTriggerSignal,()V\n"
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
    	+ "setSpectrumType,(I)V\n"
    	+ "setSpectrumType,(Lcom/ralvadex/omnidriver/features/spectrumtype/SpectrumType;)V\n"
    	+ "getAllSpectrumTypes,()[Lcom/ralvadex/omnidriver/features/spectrumtype/SpectrumType;\n"
    	+ "getPixelBinningFactor,()I\n"
    	+ "getMaximumBinningFactor,()I\n"
    	+ "getMinimumBinningFactor,()I\n"
    	+ "setPixelBinningFactor,(I)V\n"
    	+ "updateBinningFactor,()V\n"
    	+ "getPixelCountForBinningFactor,(I)I\n"
    	+ "getWavelengthsForBinningFactor,(I)[D\n";

	// ==============
	// = Public API =
	// ==============
	public STS() throws IOException {
		super(false);
		// Open failures are swallowed here, so the object can exist without a device and with null
		// feature fields.
		try {
			setEndpoints();
			openNextUnclaimedUSB();
		} catch (Exception e) {
			// failures while opening are ignored here
		}
	}

	/**
	 * Unlike the no-argument constructor, this constructor lets open failures propagate.
	 */
	public STS(int index) throws IOException {
		super(false);
		setEndpoints();
		openSpectrometer(index);
	}
	
	public void setEndpoints() {
	    // Descriptor fields follow the USB endpoint layout: length 7, type 5 (endpoint), address,
	    // attribute 2 (bulk), 64-byte packets, interval 0.
	    dataOutEndPoint = new USBEndpointDescriptor((byte) 7, (byte) 5, DATA_OUT, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
	    dataOutEndPoint2 = new USBEndpointDescriptor((byte) 7, (byte) 5, DATA_OUT_EP2, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
	    highSpeedInEndPoint1 = new USBEndpointDescriptor((byte) 7, (byte) 5, DATA_IN, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
	    highSpeedInEndPoint2 = new USBEndpointDescriptor((byte) 7, (byte) 5, DATA_IN, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
	    lowSpeedInEndPoint = new USBEndpointDescriptor((byte) 7, (byte) 5, DATA_IN, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
	    // The first pair is out endpoint 1 with in endpoint 0x81. The second pair is out endpoint
	    // 2 with in endpoint 0x82. sendCommandToDevice chooses between these two pairs.
	    lowSpeedInEndPoint2 = new USBEndpointDescriptor((byte) 7, (byte) 5, DATA_IN_EP2, (byte) 2, MAX_PACKET_SIZE, (byte) 0);		
	}
	
	/**
	 * The array is static, so all STS instances share the same 64 slots.
	 */
	protected Spectrometer[] getScoreboard() {
		return scoreboard;
	}
	
	public void openSpectrometer(int index) throws IOException {
		
		// The limits must be set before initFeatures and finishConstruction, which run after the
		// device is open. Integration times are in microseconds: 10 µs to 85 s.
		integrationTimeMinimum = 10;
		integrationTimeMaximum = 85000000;
		integrationTimeIncrement = 1;
		integrationTimeBase = 1;
		numberOfCCDPixels = 1024;
		numberOfDarkCCDPixels = 0;
		// 16383 is 2^14 - 1, the largest count accepted before formatData flags saturation.
		maxIntensity = 16383;
		// 1024 pixels at two bytes each, plus 64, gives 2112 bytes. updateBinningFactor recomputes
		// this figure.
		pipeSize = numberOfCCDPixels * 2 + MAX_PACKET_SIZE;

		// This just creates one channel
		rawData = new byte[pipeSize];
		channels = new SpectrometerChannel[] {
			new SpectrometerChannel(this, new Coefficients(), 0)
		};
		numChannels = 1;
		productID = 0x4000;
		stabilityScan = false;
		// The device must be open before initFeatures, because that method ends by reading
		// coefficients over USB.
		usb.openDevice(vendorID, productID, index);
		deviceIndex = index;
		// Feature objects are built against the usb interface that is already open.
		// BadPixelRemovalImpl_STS receives numberOfCCDPixels, so the pixel count above must
		// already be set.
		initFeatures(usb);
		finishConstruction();
		configuration = new STSConfiguration(this);
	}
	
	private void initFeatures(USBInterface usb) throws IOException {
		hardwareTrigger = new HardwareTriggerImpl_STS(this, usb, new STSTriggerMode[] { new STSTriggerMode(0), new STSTriggerMode(1), new STSTriggerMode(2) });
		// Each cast requires the _STS object to be a subclass of the base Impl used as its key.
		// Otherwise it throws ClassCastException.
		featureMap.put(HardwareTriggerImpl.class, (HardwareTriggerImpl) hardwareTrigger);
		
		triggerDelay = new ExternalTriggerDelayImpl_STS(this, usb);
		featureMap.put(ExternalTriggerDelayImpl.class, (ExternalTriggerDelayImpl) triggerDelay);
		
		gpio = new GPIOImpl_STS(this, usb);
		featureMap.put(GPIOImpl.class, (GPIOImpl) gpio);
		
		singleStrobe = new SingleStrobeImpl_STS(this, usb);
		featureMap.put(SingleStrobeImpl.class, (SingleStrobeImpl) singleStrobe);
		
		continuousStrobe = new ContinuousStrobeImpl_STS(this, usb);
		featureMap.put(ContinuousStrobeImpl.class, (ContinuousStrobeImpl) continuousStrobe);
		
		wavelength = new WavelengthCalibrationImpl(usb, this);
		featureMap.put(WavelengthCalibrationImpl.class, (WavelengthCalibrationImpl) wavelength);
		
		nonlinearity = new NonlinearityCorrectionImpl(usb, this);
		featureMap.put(NonlinearityCorrectionImpl.class, (NonlinearityCorrectionImpl) nonlinearity);
		
		strayLight = new StrayLightCorrectionImpl(usb, this);
		featureMap.put(StrayLightCorrectionImpl.class, (StrayLightCorrectionImpl) strayLight);

		boardTemperature = new BoardTemperatureImpl_STS(this, usb);
		featureMap.put(BoardTemperatureImpl.class, (BoardTemperatureImpl) boardTemperature);

		detectorTemperature = new DetectorTemperatureImpl_STS(this, usb);
		featureMap.put(DetectorTemperatureImpl.class, (DetectorTemperatureImpl) detectorTemperature);

		badPixels = new BadPixelRemovalImpl_STS(this, usb, numberOfCCDPixels);
		featureMap.put(BadPixelRemovalImpl.class, (BadPixelRemovalImpl) badPixels);

		irradCal = new IrradianceCalibrationFactorImpl_STS(this, usb);
		featureMap.put(IrradianceCalibrationFactorImpl.class, (IrradianceCalibrationFactorImpl) irradCal);
		
		spectrumTypeProvider = new SpectrumTypeSelectImpl_STS(this, usb, new SpectrumType[] { SpectrumType.NORMAL, SpectrumType.RAW });
		// These last two features are keyed by their _STS class rather than a base Impl class, so
		// lookups for them must use that class.
		featureMap.put(SpectrumTypeSelectImpl_STS.class, (SpectrumTypeSelectImpl_STS) spectrumTypeProvider);
		
		pixelBinning = new PixelBinningImpl_STS(this, usb);
		featureMap.put(PixelBinningImpl_STS.class, (PixelBinningImpl_STS) pixelBinning);
		
		// Replaces the channel built in openSpectrometer. updateBinningFactor casts channels[0] to
		// SpectrometerChannelSTS and depends on this replacement.
		channels = new SpectrometerChannel[] { new SpectrometerChannelSTS(this, new Coefficients(), 0) };
		// Reads the coefficients from the device, so every command path must already work at this
		// point.
		channels[0].getCoefficientsFromSpectrometer();
	}
	
	/*
	 * reads the serial number of the spectrometer
	 * @return a byte array containing the serial number of the spectrometer
	 */
	protected byte[] readSerialNumber() throws IOException {
		// Returns null when the device does not answer with a matching acknowledged reply.
		byte [] data =  queryDevice(0x100, null);
		return data;
	}
	
	/**
	 * Writes the serial number of the spectrometer
	 * @param sn byte array representing serial number
	 */
	protected void writeSerialNumber(byte [] sn) throws IOException {
		int len = 0;
		// Only bytes before the first zero are sent. For example, {'A','B',0,'C'} writes "AB". A
		// null sn throws NullPointerException.
		for (len = 0; len < sn.length && 0 != sn[len]; len++) { /* find the terminating zero */ }
		byte [] buf = new byte[len];
		for (int i = 0; i < len; i++) {
			buf[i] = sn[i];
		}
		boolean success = sendCommandToDevice(0x110, buf);
		if (false == success) {
			throw new IOException("Failed to set serial number.");
		}
	}

	/**
	 * Reads the order-th wavelength coefficient
	 * If there is an exceptional condition such as the spectrometer refusing to cooperate,
	 * return the ordinary value so as not to halt execution.
	 * @param order int
	 * @return float 
	 */
	protected float readWavelengthCoeff(int order) throws IOException {
		byte [] data = queryDevice(0x180101, new byte[] { (byte) order });
		// On a missing or short reply, order 1 reads as 1.0 and every other order as 0.0, so a
		// calibration can still be built.
		if (null == data || data.length < 4) {
			switch (order) {
				case 1: return 1.0f;
				default: return 0.0f;
			}
		}
		
		// The reply holds an IEEE 754 float, least significant byte first. For example, bytes 00
		// 00 80 3F give 0x3F800000 = 1.0f.
		int temp = ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
		float retval = Float.intBitsToFloat(temp);
		return retval;
	}
	
	/**
	 * Writes the order-th wavelength coefficient
	 * @param raw byte array object from which the float is extracted
	 * @param order int
	 */	
	protected void writeWavelengthCoeff(byte[] raw, int order) throws IOException {
		byte[] data = new byte[5];
		String str = new String();
		// raw is the ASCII text of a number, one byte per character. Text that does not parse,
		// including empty text, throws NumberFormatException before anything is sent.
		for (int i = 0; i < raw.length; i++) {
			str = str + (char)raw[i];
		}
		//attempt to parse the string as float
		float f = Float.parseFloat(str);
		//we have the float,
		//now write it as byte array in the 4 bytes
		int fbytes = Float.floatToRawIntBits((float)f);
		//get the order as byte
		data[0] = (byte)order;
		//fetch the data bytes
		data[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(fbytes));
		data[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(fbytes));
		data[3] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(fbytes));
		data[4] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(fbytes));
		// data is the order byte followed by the float bits, least significant first. For example,
		// order 1 with "1.5" (0x3FC00000) sends 01 00 00 C0 3F.
		boolean success = sendCommandToDevice(0x180111, data);
		if (false == success) {
			throw new IOException("Failed to write wavelength coefficient.");
		}
	}
	
	/**
	 * Reads the order-th linearity coefficient
	 * If there is an exceptional condition such as the spectrometer refusing to cooperate,
	 * return the ordinary value so as not to halt execution.
	 * @param order int
	 * @return float 
	 */
	protected float readNonlinearityCoeff(int order) throws IOException {
		byte [] data = queryDevice(0x181101, new byte[] { (byte) order });
		// Same fallback as for wavelength coefficients: order 1 gives 1.0 and the others give 0.0.
		if (null == data || data.length < 4) {
			switch (order) {
				case 1: return 1.0f;
				default: return 0.0f;
			}
		}
		
		int temp = ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
		float retval = Float.intBitsToFloat(temp);
		return retval;
	}
	
	/**
	 * Writes the order-th linearity coefficient
	 * @param raw byte array object from which the float is extracted
	 * @param order int
	 */	
	protected void writeNonlinearityCoeff(byte[] raw, int order) throws IOException {
		//1+4, byte for order, and 4 bytes for float (4 bytes are float size in java and c++)
		byte[] data = new byte[5];
		String str = new String();
		for (int i = 0; i < raw.length; i ++) {
			str = str + (char)raw[i];
		}
		//attempt to parse the string as float
		float f = Float.parseFloat(str);
		//we have the float,
		//now write it as byte array in the 4 bytes
		int fbytes = Float.floatToRawIntBits((float)f);
		//get the order as byte
		data[0] = (byte)order;
		//fetch the data bytes
		data[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(fbytes));
		data[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(fbytes));
		data[3] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(fbytes));
		data[4] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(fbytes));
		// Same layout as the wavelength write: the order byte, then four float bytes, least
		// significant first.
		boolean success = sendCommandToDevice(0x181111, data);
		if (false == success) {
			throw new IOException("Failed to write linearity coefficient.");
		}
	}
	
	/**
	 * Reads the order-th Stray light coefficient
	 * If there is an exceptional condition such as the spectrometer refusing to cooperate,
	 * return the ordinary value so as not to halt execution.
	 * @param order int
	 * @return float 
	 */
	protected float readStrayLightCoeff(int order) throws IOException {
		byte [] data = queryDevice(0x183101, new byte[] { (byte) order });
		// Unlike the other coefficient readers, every order falls back to 0.0.
		if (null == data || data.length < 4) {
			return 0.0f;
		}
		
		int temp = ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
		float retval = Float.intBitsToFloat(temp);
		return retval;
	}
	
		/**
	 * Writes the order-th Stray light coefficient
	 * @param raw byte array object from which the float is extracted
	 * @param order int
	 */	
	protected void writeStrayLightCoeff(byte[] raw, int order) throws IOException {
		//1+4, byte for order, and 4 bytes for float (4 bytes are float size in java and c++)
		byte[] data = new byte[5];
		String str = new String();
		for (int i = 0; i < raw.length; i ++) {
			str = str + (char)raw[i];
		}
		//attempt to parse the string as float
		float f = Float.parseFloat(str);
		//we have the float,
		//now write it as byte array in the 4 bytes
		int fbytes = Float.floatToRawIntBits((float)f);
		//get the order as byte
		data[0] = (byte)order;
		//fetch the data bytes
		data[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(fbytes));
		data[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(fbytes));
		data[3] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(fbytes));
		data[4] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(fbytes));
		// Same layout: the order byte, then four float bytes, least significant first.
		boolean success = sendCommandToDevice(0x183111, data);
		if (false == success) {
			throw new IOException("Failed to write stray light coefficient.");
		}
	}
	
	public String getFirmwareVersion() throws IOException {
		byte [] payload = queryDevice(0x90, null);
		// Returns an empty string when fewer than two bytes come back.
		if (null == payload || payload.length <= 1) {
			return new String();
		}
		// Byte 1 is printed before byte 0, each in hex. For example, payload {0x05, 0x01} gives
		// "1.5".
		return new StringBuffer().append(Integer.toHexString(payload[1 ] & 0xFF)).append(".").append(Integer.toHexString(payload[0 ] & 0xFF)).toString();
	}

	public String getInfo(int slot) throws IOException {
		byte [] bytes = getInfoBytes(slot);
		// A null reply is treated as empty, so the result is an empty string rather than an
		// exception.
		if (null == bytes) {
			bytes = new byte[0];
		}
		
		String retval = new String();
		// The text stops at the first zero byte or at the end of the array, whichever comes first.
		for (int i = 0; i < bytes.length && bytes[i] != (byte) 0; i++) {
			retval = retval + (char) bytes[i];
		}
		return retval;
	}

	public byte[] getInfoBytes(int slot) throws IOException {
		byte [] retval = new byte[0];

		float coeff = 0f;
		// Slot map: 0 is the serial number, 1-4 are wavelength orders 0-3, 5 is stray light order
		// 0, and 6-13 are nonlinearity orders 0-7. Coefficients are returned as the ASCII text of
		// Float.toString, for example "1.0".
		switch (slot) {
			case 0: 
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
			// Slot 14 is a fixed answer and is not read from the device.
			case 14: 
				retval = "7".getBytes("US-ASCII");
				break;
			// Unknown slots return the text "0.0" instead of failing, unlike setInfoBytes.
			default: 
				retval = Float.toString(0f).getBytes("US-ASCII");
		}
		return retval;
	}

	public byte[] getStatusArray() throws IOException { return new byte[0]; }
	
	public void initialize() throws IOException { /* empty */ }

	/**
	 * Requests a spectrum from the spectrometer
	 */
	protected void requestSpectrum() throws IOException {
		//depending on which spectrum type was set, we need to set the corresponding message type in the OBP message
		OceanBinaryProtocolMessage request = new OceanBinaryProtocolMessage();
		// Only 1 selects the raw spectrum message. Any other value, including an unchecked one
		// from setCurrentSpectrumType, requests the normal spectrum.
		if (spectrumType == 1) {
			request.setMessageType(0x101100);
		} else { //default spectrum type, what we always do
			request.setMessageType(0x101000);
		}

		byte [] stream = request.toByteStream();
		// Only the out lock is held here, because the request is a single write with no reply
		// read.
		synchronized (out) {
			//send the spectrum request to the spectrometer
			usb.bulkOut(dataOutEndPoint, stream, stream.length);
		}
		
	}
	
	public void setInfo(int slot, String str) throws IOException { setInfoBytes(slot, str.getBytes("US-ASCII")); }
	
	public void setInfoBytes(int slot, byte[] byteArray) throws IOException {
		// Mirrors the slot map in getInfoBytes, so both switches must change together.
		switch (slot) {
			case 0: writeSerialNumber(byteArray); break;
			
			case 1:
			case 2:
			case 3:
			case 4: writeWavelengthCoeff(byteArray, (slot - 1)); break;
			
			case 5: writeStrayLightCoeff(byteArray, 0); break;
			
			case 6: 
			case 7: 
			case 8: 
			case 9: 
			case 10: 
			case 11: 
			case 12: 
			case 13: writeNonlinearityCoeff(byteArray, (slot - 6)); break;

			// Slot 14 is accepted and ignored, to match its fixed value in getInfoBytes.
			case 14: break;
			
			// Any slot outside 0-14 throws.
			default: throw new UnsupportedOperationException("Not supported yet.");
		}
	}
	
	/**
	 * Pass integration time to the spectrometer (in microseconds)
	 * @param intTime int[in microseconds]
	 */
	public void setIntegrationTime(int intTime) throws IOException {
		// Skips the device call only when the requested value equals the stored one exactly. A
		// value that clamps to the stored time is still sent.
		if (intTime == integrationTime) {
			return;
		} else {
			int maxTime = this.getIntegrationTimeMaximum();
			int minTime = this.getIntegrationTimeMinimum();
			if (intTime < minTime) {
				intTime = minTime;
			} else if (intTime > maxTime) {
				intTime = maxTime;
			}
			
			// Rounds down to a multiple of the increment after clamping into [10, 85000000]
			// microseconds. For example, 5 becomes 10. The stored integrationTime is the clamped
			// and rounded value, before division by the base.
			intTime = intTime - intTime % this.getIntegrationTimeIncrement();
			int newTime = intTime;
			intTime = intTime / this.getIntegrationTimeBase();
			//create byte array for the integration time data
			byte [] iData = new byte[4];
			//get integration bytes from the integer value
			iData[0] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(intTime));
			iData[1] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(intTime));
			iData[2] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(intTime));
			iData[3] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(intTime));
			
			// iData holds the time least significant byte first. For example, 1000 µs goes out as
			// E8 03 00 00.
			boolean success = sendCommandToDevice(0x110010, iData);
			if (false == success) {
				throw new IOException("Failed to set integration time.");
			}
			integrationTime = newTime;
		}
	}
	
	private void setShutterOpen(boolean open) throws IOException {
		byte[] state = new byte[1];
		state[0] = open ? (byte) 1 : (byte) 0;
		// The acknowledgement result is not checked here, so a refused shutter command does not
		// stop setStrobeEnable from continuing.
		sendCommandToDevice(0x110610, state);
	}
	
	private void setLampEnable(boolean enable) throws IOException {
		byte[] state = new byte[1];
		state[0] = enable ? (byte) 1 : (byte) 0;
		boolean success = sendCommandToDevice(0x110410, state);
		if (false == success) {
			throw new IOException("Failed to set integration time.");
		}
	}
	
	private void setSingleStrobeEnable(boolean enable) throws IOException {
		byte[] state = new byte[1];
		state[0] = (enable ? (byte)1 : (byte)0);
		boolean success = sendCommandToDevice(0x300012, state);
		if (false == success) {
			throw new IOException("Failed to set integration time.");
		}
	}
	
	private void setContinuousStrobeEnable(boolean enable) throws IOException {
		byte[] state = new byte[1];
		state[0] =  (enable ? (byte)1 : (byte)0);
		boolean success = sendCommandToDevice(0x310011, state);
		if (false == success) {
			throw new IOException("Failed to set integration time.");
		}
	}
	
	public void setStrobeEnable(boolean enable) throws IOException {
		// lastStrobeEnable starts as null, so the first call always reaches the device. After
		// that, a repeat of the same state sends nothing.
		if (null != lastStrobeEnable && lastStrobeEnable.booleanValue() == enable) {
			return;
		}
		// Lamp, shutter, single strobe and continuous strobe are switched in this order. An
		// exception from the lamp or single-strobe command stops the rest, and lastStrobeEnable
		// keeps the old state, so a repeat sends again.
		setLampEnable(enable);
		setShutterOpen(enable);
		setSingleStrobeEnable(enable);
		setContinuousStrobeEnable(enable);
		lastStrobeEnable = new Boolean(enable);
	}
	
	/**
	 * Format the data received from the STS to a useable spectrum
	 * @param raw a byte array object of the stream to transform
	 * @param spec the spectrum container to fill
	 * @return Spectrum object containing the transformed spectrum
	 */
	protected Spectrum formatData(byte[] raw, Spectrum spec) throws IOException {
		final byte zero = (byte)0;
		double[] spectrum = spec.getSpectrum();
		logger.finest("Formatting data");
		double saturationValue = this.getMaxIntensity();
		boolean saturated = false;
		spec.setSaturated(false);
		// Only the data section of the parsed message holds pixel bytes; the protocol header and
		// footer are dropped here.
		OceanBinaryProtocolMessage obp = OceanBinaryProtocolMessage.parseByteStream(raw);
		byte[] data = obp.getData();
	
		//request our pixel count to initialize the # of pixels processed
		int spectrumLength = this.getPixelCountForBinningFactor(this.getPixelBinningFactor());
		
		//resize the spectrum if the pixel count differs from the current buffer
		if (spectrumLength != spectrum.length) {
			// Replaces the array held by spec, so a caller holding the old array no longer sees
			// updates.
			spectrum = new double[spectrumLength];
			spec.setSpectrum(spectrum); //update the spectrum data
		}
		// The loop is sized by the binning factor, not by the reply. Pixels beyond the data
		// actually received keep their previous value, or 0 if the buffer was just replaced.
		for (int i = 0; i < spectrumLength; i++) {
			// Each pixel is two bytes, least significant first. For example, bytes 0x34, 0x12 give
			// 0x1234 = 4660.
			if ((i < data.length / 2)) {
				//get the LSB and MSB
				byte LSB = data[(2 * i)];
				byte MSB = data[(2 * i) + 1];
				//now fetch the final word from the two bytes
				int pixel = (int) ByteRoutines.makeDWord(zero, zero, MSB, LSB);
				//place in the spectrum
				spectrum[i] = pixel;
				//compare the pixel against saturation value
				if (pixel >= saturationValue) {
					// Any count at or above maxIntensity (16383) is clamped to 16383 and marks the
					// whole spectrum saturated. A raw 0x3FFF is therefore saturated as well.
					saturated = true;
					pixel = (int) saturationValue;
				}
				spectrum[i] = pixel;
			}
		}
		if (saturated) {
			spec.setSaturated(true);
		}
		// Bad pixel removal runs after clamping and works on spec, whose spectrum is the array
		// filled above.
		badPixels.removeBadPixels(spec);
		return spec;
	}
	
	public GUIProvider[ ] getGUIFeatures() {
		// The returned array keeps the order of these additions.
		Vector features = new Vector();
		features.add(wavelength);
		features.add(nonlinearity);
		features.add(strayLight);
		features.add(singleStrobe);
		features.add(continuousStrobe);
		features.add(triggerDelay);
		features.add(gpio);
		features.add(boardTemperature);
		features.add(detectorTemperature);
		features.add(badPixels);
		features.add(spectrumTypeProvider);
		features.add(pixelBinning);
		return (GUIProvider[ ]) features.toArray(new GUIProvider[0]);
	}
	
	public byte[] readBenchID() throws IOException {
		return queryDevice(0x1B0000, null);
	}

	public void writeBenchID(byte[] id) throws IOException {
		boolean success = sendCommandToDevice(0x1B0010, id);
		if (false == success) {
			throw new IOException("Failed to set bench ID.");
		}
	}

	public byte[] readBenchSerialNumber() throws IOException {
		return queryDevice(0x1B0100, null);
	}

	public void writeBenchSerialNumber(byte[] sn) throws IOException {
		boolean success = sendCommandToDevice(0x1B0110, sn);
		if (false == success) {
			throw new IOException("Failed to set bench serial number.");
		}	
	}

	public Integer readSlitWidthMicrons() throws IOException {
		byte[] data = queryDevice(0x1B0200, null);
		if(null == data || data.length < 2) {
			return null;
		}
		// The reply is a 16-bit value, least significant byte first.
		return new Integer(ByteRoutines.makeWord(data[1], data[0]));
	}

	public void writeSlitWidthMicrons(short microns) throws IOException {
		byte[] payload = new byte[2];
		// Sent least significant byte first. For example, 50 µm goes out as 32 00.
		payload[0] = (byte)(microns & 0xFF);
		payload[1] = (byte)((microns >> 8) & 0xFF);
		boolean success = sendCommandToDevice(0x1B0210, payload);
		if (false == success) {
			throw new IOException("Failed to set slit width.");
		}
	}

	public Integer readFiberDiameterMicrons() throws IOException {
		byte[] data = queryDevice(0x1B0300, null);
		if(null == data || data.length < 2) {
			return null;
		}
		return new Integer(ByteRoutines.makeWord(data[1], data[0]));
	}

	public void writeFiberDiameterMicrons(short microns) throws IOException {
		byte[] payload = new byte[2];
		payload[0] = (byte)(microns & 0xFF);
		payload[1] = (byte)((microns >> 8) & 0xFF);
		boolean success = sendCommandToDevice(0x1B0310, payload);
		if (false == success) {
			throw new IOException("Failed to set fiber diameter.");
		}	
	}

	public byte[] readGrating() throws IOException {
		return queryDevice(0x1B0400, null);
	}

	public void writeGrating(byte[] grating) throws IOException {
		boolean success = sendCommandToDevice(0x1B0410, grating);
		if (false == success) {
			throw new IOException("Failed to set grating.");
		}	
	}

	public byte[] readCoating() throws IOException {
		return queryDevice(0x1B0600, null);
	}

	public void writeCoating(byte[] coating) throws IOException {
		boolean success = sendCommandToDevice(0x1B0610, coating);
		if (false == success) {
			throw new IOException("Failed to set coating.");
		}	
	}

	public byte[] readFilter() throws IOException {
		return queryDevice(0x1B0500, null);
	}

	public void writeFilter(byte[] filter) throws IOException {
		boolean success = sendCommandToDevice(0x1B0510, filter);
		if (false == success) {
			throw new IOException("Failed to set coating.");
		}	
	}

	public Boolean readShutterUsable() throws IOException {
		try {
			byte[] response = queryDevice(0x110601, null);
			if (null == response || 0 == response.length) {
				return null;
			} else {
				// Any non-zero first byte reads as usable.
				return (0==response[0]) ? Boolean.FALSE : Boolean.TRUE;
			}
		} catch (IOException ioe) {
			// An I/O error and an empty reply both return null, so callers cannot tell them apart.
			return null;
		}
	}
	
	public void writeShutterUsable(boolean usable) throws IOException {
		byte[] payload = new byte[1];
		payload[0] = (byte)((false==usable) ? 0 : 1);
		boolean success = sendCommandToDevice(0x110611, payload);
		if (false == success) {
			throw new IOException("Failed to set shutter usability.");
		}	
	}
	
	/**
	 * Query the device - send a message to the low speed data pipe, receive a response back and return it
	 * @param messageType int[24]
	 * @param payload byte[]
	 * @return byte[] containing return message, or null if error
	 */
	public byte[] queryDevice(int messageType, byte[] payload) throws IOException {
		// Sends an Ocean binary protocol request on the first out endpoint and reads the reply
		// from the first low-speed in endpoint. The caller's messageType must match the one echoed
		// in the reply header.
		OceanBinaryProtocolMessage request = new OceanBinaryProtocolMessage();
		request.setMessageType(messageType);
		
		if (null != payload) {
			// Payloads of 16 bytes or fewer go in the header as immediate data. Anything longer is
			// sent as a separate payload. A null payload sends the bare message type.
			if (payload.length <= 16) {
				request.setImmediateData(payload);
			} else {
				request.setPayload(payload);
			}
		}
		byte [] stream = request.toByteStream();
		OceanBinaryProtocolMessage response = null;
		// The locks are always taken in the order in, then out. sendCommandToDevice and both
		// readSpectrum overrides use the same order, so two threads never hold them crosswise. A
		// command's reply also cannot be read by another exchange.
		synchronized (in) {
			synchronized (out) {
				//send the message command
				usb.bulkOut(dataOutEndPoint, stream, stream.length);
				// The first read is exactly one packet, which is enough to parse the header and
				// learn how much more to read.
				byte [] headerBuffer = new byte[MAX_PACKET_SIZE];
				byte[] fullBuffer = null;
				//read the response
				usb.bulkIn(lowSpeedInEndPoint, headerBuffer, headerBuffer.length);
				// now pull out the response packet and examine it
				response = OceanBinaryProtocolMessage.parseHeaderFromByteStream(headerBuffer);
				// A missing header, an echo of a different message type, or a NACK all yield null.
				// Callers treat null as "no value", so read methods fall back to defaults or
				// return null rather than throwing.
				if (null == response || response.getMessageType() != messageType || response.isNackFlagSet()) {
					return null;
				}
				//check if we have a bigger package
				int bytesToRead = (response.getBytesRemaining() - 20);
				// Counts only the bytes past the first 64-byte packet. For example, if
				// getBytesRemaining() reports 84, another 64 bytes are read and fullBuffer becomes
				// 128 bytes. At 20 or below, the header packet alone is parsed as the whole
				// message.
				if (bytesToRead > 0) {
					//create the buffer
					fullBuffer = new byte[bytesToRead + headerBuffer.length];
					//copy the header data that we have so far to the buffer
					System.arraycopy(headerBuffer, 0, fullBuffer, 0, headerBuffer.length);
					byte[] extended = new byte[bytesToRead];
					//read from bulk in
					usb.bulkIn(lowSpeedInEndPoint, extended, extended.length);
					//copy data to the full buffer
					System.arraycopy(extended, 0, fullBuffer, headerBuffer.length, extended.length);
				} else {
					//reference the fullBuffer to the headerBuffer for further processing
					fullBuffer = headerBuffer;
				}
				//now parse the buffer we got
				response = OceanBinaryProtocolMessage.parseByteStream(fullBuffer);
			}
		}
		//return data only if it's valid
		if (null != response)
			return response.getData();
		else
			return null;
	}
    
	/**
	 * Sends a command with an acknowledgement request on the selected endpoint pair
	 * (2 selects the second pair, anything else the first) and checks the reply header.
	 * @param messageType int
	 * @param payload byte []
	 * @param endPointNumber int
	 * @return boolean success of the command
	 */
	public boolean sendCommandToDevice(int messageType, byte[] payload, int endPointNumber) throws IOException {
		// Requests an acknowledgement and parses only the 64-byte header of the reply. Success
		// means the echoed type matches and no NACK is set. No reply data is returned.
		byte [] rawResponse = new byte[MAX_PACKET_SIZE];
		OceanBinaryProtocolMessage request = new OceanBinaryProtocolMessage();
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
				byte [] stream = request.toByteStream();
				// An endPointNumber of 2 uses the second out endpoint and its paired in endpoint.
				// Every other value, including the 1 passed by the two-argument overload, uses the
				// first pair.
				switch ( endPointNumber ) {
					case 2:
						usb.bulkOut(dataOutEndPoint2, stream, stream.length);
						usb.bulkIn(lowSpeedInEndPoint2, rawResponse, rawResponse.length);
						break;
						
					default:
						usb.bulkOut(dataOutEndPoint, stream, stream.length);
						usb.bulkIn(lowSpeedInEndPoint, rawResponse, rawResponse.length);
						break;
				}
				OceanBinaryProtocolMessage response = OceanBinaryProtocolMessage.parseHeaderFromByteStream(rawResponse);
				if (null == response || response.getMessageType() != messageType || response.isNackFlagSet() ) {
					return false;
				} else {
					return true;
				}
			}
		}
	}
	
	/**
	 * Method used to issue a command to the STS.  This methods sends out the command to the STS
	 * and receives the returned data from the STS.
	 * @param messageType int commandCode
	 * @param payload byte[] values to send to go with the command, if any, may be null here if none
	 * @return boolean success of the command
	 */
	public boolean sendCommandToDevice(int messageType, byte[] payload) throws IOException {
		// Passing 1 falls to the default branch, so this overload always uses the first endpoint
		// pair.
		return sendCommandToDevice( messageType, payload, 1 );
	}
	
	/**
	 * Method used to issue a command to the STS on the first endpoint pair.  This method sends out
	 * the command to the STS and checks the acknowledgement header returned by the STS.
	 * @param messageType int commandCode
	 * @param payload byte[] values to send to go with the command, if any, may be null here if none
	 * @return boolean success of the command
	 */
	public boolean sendCommandToDeviceORIGINAL(int messageType, byte[] payload) throws IOException {
		OceanBinaryProtocolMessage request = new OceanBinaryProtocolMessage();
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
				byte [] stream = request.toByteStream();
				usb.bulkOut(dataOutEndPoint, stream, stream.length);
				byte [] rawResponse = new byte[MAX_PACKET_SIZE];
				usb.bulkIn(lowSpeedInEndPoint, rawResponse, rawResponse.length);
				OceanBinaryProtocolMessage response = OceanBinaryProtocolMessage.parseHeaderFromByteStream(rawResponse);
				if (null == response || response.getMessageType() != messageType || response.isNackFlagSet() ) {
					return false;
				} else {
					return true;
				}
			}
		}
	}
	
	/**
	 * Reads a spectrum while holding both pipe locks
	 */
	public void readSpectrum() throws IOException {
		// Holds in, then out, in the same order as queryDevice. This keeps a command reply from
		// being read during a spectrum transfer.
		synchronized (in) {
			synchronized(out) {		
				super.readSpectrum();
			}
		}
	}
	
	
	/**
	 * Same lock order as the other exchanges over these endpoints.
	 */
	protected void readSpectrum(byte[] data) throws IOException {
		synchronized (in) {
			synchronized(out) {		
				super.readSpectrum(data);
			}
		}
	}
	
	/**
	 * Stores the value without checks; requestSpectrum treats anything but 1 as normal.
	 */
	public void setCurrentSpectrumType(int type){
		spectrumType = type;
	}
	
	//for Wavelength Calibration
				
	public Coefficients[] getWavelengthCalibrationCoefficients(){
		// This and the forwarding methods below use the feature objects built in initFeatures.
		// Before openSpectrometer succeeds, those fields are null and each call throws
		// NullPointerException.
		return wavelength.getWavelengthCalibrationCoefficients();
	}
				
	public double[] getWavelengths(int index){
		return wavelength.getWavelengths(index);
	}
				
	public Coefficients[] readWavelengthCalibrationCoefficientsFromSpectrometer(){
		return wavelength.readWavelengthCalibrationCoefficientsFromSpectrometer();
	}
				
	public void setWavelengthCalibrationCoefficients(Coefficients[] coefficients){
		wavelength.setWavelengthCalibrationCoefficients(coefficients);
	}

	public void setWavelengths(double[] wavelengths, int index){
		wavelength.setWavelengths(wavelengths, index);
	}

	public void writeWavelengthCoefficientsToSpectrometer(Coefficients[] coefficients) throws IOException{
		wavelength.writeWavelengthCoefficientsToSpectrometer(coefficients);
	}
	
	//for Single Strobe
	
	public double getSingleStrobeCountsToMicros(int counts){
		return singleStrobe.getSingleStrobeCountsToMicros(counts);
	}
	
	public int getSingleStrobeHigh() throws IOException{
		return singleStrobe.getSingleStrobeHigh();
	}
	
	public int getSingleStrobeIncrement(){
		return singleStrobe.getSingleStrobeIncrement();
	}
	
	public int getSingleStrobeLow() throws IOException{
		return singleStrobe.getSingleStrobeLow();
	}
	
	public int getSingleStrobeMaximum(){
		return singleStrobe.getSingleStrobeMaximum();
	}
	
	public int getSingleStrobeMinimum(){
		return singleStrobe.getSingleStrobeMinimum();
	}
	
	public void setSingleStrobeHigh(int counts) throws IOException{
		singleStrobe.setSingleStrobeHigh(counts);
	}

	public void setSingleStrobeLow(int counts) throws IOException{
		singleStrobe.setSingleStrobeLow(counts);
	}

	//for Continuous Strobe
	
	public double continuousStrobeCountsToMicros(int counts){
		return continuousStrobe.continuousStrobeCountsToMicros(counts);
	}
	
	public Integer getContinuousStrobeDelay(){
		return continuousStrobe.getContinuousStrobeDelay();
	}
	
	public int getContinuousStrobeDelayIncrement(int magnitude){
		return continuousStrobe.getContinuousStrobeDelayIncrement(magnitude);
	}
	
	public int getContinuousStrobeDelayMaximum(){
		return continuousStrobe.getContinuousStrobeDelayMaximum();
	}
	
	public int getContinuousStrobeDelayMinimum(){
		return continuousStrobe.getContinuousStrobeDelayMinimum();
	}
		
	public void setContinuousStrobeDelay(int durationOfPhase) throws IOException{
		continuousStrobe.setContinuousStrobeDelay(durationOfPhase);	
	}
	
	//for GPIO
	
	public java.util.BitSet getDirectionBits() throws IOException{
		return gpio.getDirectionBits();
	}
	
	public java.util.BitSet getMuxBits() throws IOException {
		return gpio.getMuxBits();
	}
	
	public int getNumberOfPins(){
		return gpio.getNumberOfPins();
	}
	
	public int getTotalGPIOBits(){
		return gpio.getTotalGPIOBits();
	}
	
	public int getValueBit(int bitNumber) throws IOException{
		return gpio.getValueBit(bitNumber);
	}
	
	public java.util.BitSet getValueBits() throws IOException{
		return gpio.getValueBits();
	}
	
	public void setDirectionAllBits(BitSet bitSet) throws IOException{
		gpio.setDirectionAllBits(bitSet);
	}
	
	public void setDirectionBit(int bit, boolean value) throws IOException{
		gpio.setDirectionBit(bit, value);
	}
	
	public void setDirectionBitmask(short bitmask) throws IOException{
		gpio.setDirectionBitmask(bitmask);
	}
				
	public void setMuxAllBits(BitSet bitSet) throws IOException{
		gpio.setMuxAllBits(bitSet);
	}
				
	public void setMuxBit(int bit, boolean value) throws IOException{
		gpio.setMuxBit(bit, value);
	}
				
	public void setMuxBitmask(short bitmask) throws IOException{
		gpio.setMuxBitmask(bitmask);
	}
				
	public void setValueAllBits(BitSet bitSet) throws IOException{
		gpio.setValueAllBits(bitSet);
	}
				
	public void setValueBit(int bit, boolean value) throws IOException{
		gpio.setValueBit(bit, value);
	}					
				
	public void setValueBitmask(short bitmask) throws IOException{
		gpio.setValueBitmask(bitmask);
	}
	
	//for External Trigger Delay
	
	public Integer getExternalTriggerDelay(){
		return triggerDelay.getExternalTriggerDelay();
	}
				
	public int getExternalTriggerDelayIncrement(){
		return triggerDelay.getExternalTriggerDelayIncrement();
	}
				
	public int getExternalTriggerDelayMaximum(){
		return triggerDelay.getExternalTriggerDelayMaximum();
	}
				
	public int getExternalTriggerDelayMinimum(){
		return triggerDelay.getExternalTriggerDelayMinimum();
	}
				
	public void setExternalTriggerDelay(int counts) throws IOException{
		triggerDelay.setExternalTriggerDelay(counts);
	}
				
	public double triggerDelayCountsToMicroseconds(int counts){
		return triggerDelay.triggerDelayCountsToMicroseconds(counts);
	}
	
	//for HardwareTrigger
	
	public Integer getExternalTriggerMode(){
		return hardwareTrigger.getExternalTriggerMode();
	}
			
	public ExternalTriggerMode[] getExternalTriggerModes(){
		return hardwareTrigger.getExternalTriggerModes();
	}
			
	public void setExternalTriggerMode(int mode) throws IOException{
		hardwareTrigger.setExternalTriggerMode(mode);
	}
			
	public void sendSimulatedTriggerSignal() throws IOException{
		hardwareTrigger.sendSimulatedTriggerSignal();
	}
	
	//for Board Temperature
	
	public double getBoardTemperatureCelsius() throws IOException{
		return boardTemperature.getBoardTemperatureCelsius();	
	}
	
	//for Detector Temperature
	
	public double getDetectorTemperatureCelsius() throws IOException{
		return detectorTemperature.getDetectorTemperatureCelsius();	
	}
	
	//for Bad Pixel Removal
	
	public int[ ] getAllPixels(){
		return badPixels.getAllPixels();
	}
	
	public int[ ] getBadPixels() throws IOException{
		return badPixels.getBadPixels();
	}
	
	public int[ ] getBadPixelsFromSpectrometer() throws IOException{
		return badPixels.getBadPixelsFromSpectrometer();
	}
	
	public int getNumberOfBadPixels(){
		return badPixels.getNumberOfBadPixels();
	}
	
	public int getMaximumBadPixels(){
		return badPixels.getMaximumBadPixels();
	}
	
	public Spectrum removeBadPixels(Spectrum spectrum) throws IOException{
		return badPixels.removeBadPixels(spectrum);
	}
	
	public void setBadPixels(int[ ] pixels) throws IOException{
		badPixels.setBadPixels(pixels);
	}
	
	public void setBadPixelsToSpectrometer() throws IOException{
		badPixels.setBadPixelsToSpectrometer();
	}
	
	//for Irradiance Calibration Factor
	
	public double[ ] getIrradianceCalibrationFactors() throws IOException{
		return irradCal.getIrradianceCalibrationFactors();
	}

	public void setIrradianceCalibrationFactors( double[ ] data ) throws IOException{
		irradCal.setIrradianceCalibrationFactors(data);
	}

	public double getCollectionArea() throws IOException{
		return irradCal.getCollectionArea();
	}

	public boolean hasCollectionArea(){
		return irradCal.hasCollectionArea();
	}

	public void setCollectionArea( double area ) throws IOException{
		irradCal.setCollectionArea(area);
	}
	
	//for Spectrum Type Select
	public void setSpectrumType( int type ){
		spectrumTypeProvider.setSpectrumType(type);
	}
	
	public void setSpectrumType( SpectrumType type ){
		spectrumTypeProvider.setSpectrumType(type);
	}
	
	public SpectrumType[ ] getAllSpectrumTypes(){
		return spectrumTypeProvider.getAllSpectrumTypes();
	}	
	
	//for PixelBinning
	public int getPixelBinningFactor(){
		return pixelBinning.getPixelBinningFactor();
	}
	
	public int getMaximumBinningFactor(){
		return pixelBinning.getMaximumBinningFactor();
	}
	
	public int getMinimumBinningFactor(){
		return pixelBinning.getMinimumBinningFactor();	
	}

	public void setPixelBinningFactor(int factor) throws IOException{
		pixelBinning.setPixelBinningFactor(factor);
	}
	
	/**
	 * The pipe grows or shrinks with the binned pixel count. For example, 512 pixels gives 512 * 2
	 * + 64 = 1088 bytes. The channel cast relies on initFeatures having installed a
	 * SpectrometerChannelSTS.
	 */
	public void updateBinningFactor(){
		//we resize the pipe to the number of pixels and 2 bytes per pixel
		pipeSize = this.getPixelCountForBinningFactor(this.getPixelBinningFactor()) * 2 + MAX_PACKET_SIZE;
		//update the wavelengths to match the new binning factor
		((SpectrometerChannelSTS) channels[0]).updateWavelengths();
	}
	
	public int getPixelCountForBinningFactor( int factor ){
		return pixelBinning.getPixelCountForBinningFactor(factor);
	}

	public double[ ] getWavelengthsForBinningFactor(int factor ){
		return pixelBinning.getWavelengthsForBinningFactor(factor);
	}
	
}
