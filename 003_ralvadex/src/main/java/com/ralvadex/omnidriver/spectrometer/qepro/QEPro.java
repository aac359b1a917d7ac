package com.ralvadex.omnidriver.spectrometer.qepro;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;
import com.ralvadex.omnidriver.features.OceanBinaryProtocolMessage;
import com.ralvadex.omnidriver.features.boardtemperature.BoardTemperature;
import com.ralvadex.omnidriver.features.boardtemperature.BoardTemperatureGUIProvider;
import com.ralvadex.omnidriver.features.boardtemperature.BoardTemperatureImpl;
import com.ralvadex.omnidriver.features.boardtemperature.BoardTemperatureImpl_QEPro;
import com.ralvadex.omnidriver.features.buffer.DataBuffer;
import com.ralvadex.omnidriver.features.buffer.DataBufferGUIProvider;
import com.ralvadex.omnidriver.features.buffer.DataBufferImpl;
import com.ralvadex.omnidriver.features.buffer.DataBufferImpl_QEPro;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeGUIProvider;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeImpl;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeImpl_QEPro;
import com.ralvadex.omnidriver.features.externaltriggerdelay.ExternalTriggerDelay;
import com.ralvadex.omnidriver.features.externaltriggerdelay.ExternalTriggerDelayGUIProvider;
import com.ralvadex.omnidriver.features.externaltriggerdelay.ExternalTriggerDelayImpl;
import com.ralvadex.omnidriver.features.externaltriggerdelay.ExternalTriggerDelayImpl_QEPro;
import com.ralvadex.omnidriver.features.gpio.GPIO;
import com.ralvadex.omnidriver.features.gpio.GPIOGUIProvider;
import com.ralvadex.omnidriver.features.gpio.GPIOImpl;
import com.ralvadex.omnidriver.features.gpio.GPIOImpl_QEPro;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTrigger;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImpl;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImpl_QEPro;
import com.ralvadex.omnidriver.features.i2cbus.I2CBus;
import com.ralvadex.omnidriver.features.i2cbus.I2CBusGUIProvider;
import com.ralvadex.omnidriver.features.i2cbus.I2CBusImpl;
import com.ralvadex.omnidriver.features.i2cbus.I2CBusImpl_QEPro;
import com.ralvadex.omnidriver.features.irradiancecalibrationfactor.IrradianceCalibrationFactor;
import com.ralvadex.omnidriver.features.irradiancecalibrationfactor.IrradianceCalibrationFactorGUIProvider;
import com.ralvadex.omnidriver.features.irradiancecalibrationfactor.IrradianceCalibrationFactorImpl;
import com.ralvadex.omnidriver.features.irradiancecalibrationfactor.IrradianceCalibrationFactorImpl_QEPro;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionGUIProvider;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionImpl;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionProvider;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobe;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobeGUIProvider;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobeImpl;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobeImpl_QEPro;
import com.ralvadex.omnidriver.features.spibus.SPIBus;
import com.ralvadex.omnidriver.features.spibus.SPIBusGUIProvider;
import com.ralvadex.omnidriver.features.spibus.SPIBusImpl;
import com.ralvadex.omnidriver.features.spibus.SPIBusImpl_QEPro;
import com.ralvadex.omnidriver.features.straylightcorrection.StrayLightCorrection;
import com.ralvadex.omnidriver.features.straylightcorrection.StrayLightCorrectionGUIProvider;
import com.ralvadex.omnidriver.features.straylightcorrection.StrayLightCorrectionImpl;
import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectric;
import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectricGUIProvider;
import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectricImpl;
import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectricImpl_QEPro;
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
 * low level communications to QEPro
 *
 */
public class QEPro extends USBSpectrometer implements WavelengthCalibrationProvider, StrayLightCorrection, SingleStrobe, 
	ContinuousStrobe, GPIO, ExternalTriggerDelay, HardwareTrigger, NonlinearityCorrectionProvider, IrradianceCalibrationFactor,
    I2CBus, SPIBus, OceanBinaryProtocolProvider, DataBuffer, BoardTemperature, ThermoElectric {
    
    /**
     * mapping of all the possible QEPro spectrometers stored in the slot loaded from a list of
     * spectrometers found in the USB bus.
     */
    static Spectrometer[] scoreboard = new Spectrometer[64];

	/**
	 * Every feature field stays null until openSpectrometer runs initFeatures. The delegating
	 * methods below rely on the device having been opened.
	 */
	private WavelengthCalibrationGUIProvider wavelength;
	private HardwareTrigger hardwareTrigger;
	private ExternalTriggerDelayGUIProvider triggerDelay;
	private SingleStrobeGUIProvider singleStrobe;	
	private GPIOGUIProvider gpio;
	private ContinuousStrobeGUIProvider continuousStrobe;
	private StrayLightCorrectionGUIProvider strayLight;
	private NonlinearityCorrectionGUIProvider nonlinearity;
	private IrradianceCalibrationFactorGUIProvider irradCal;
	private I2CBusGUIProvider i2c;
	private SPIBusGUIProvider spi;
	/**
	 * null means no strobe state has been sent yet, so the first setStrobeEnable always reaches
	 * the device.
	 */
	private Boolean lastStrobeEnable = null;
    private BoardTemperatureGUIProvider boardTemperature;
    private ThermoElectricGUIProvider tec;
    private DataBufferGUIProvider dataBuffer;
	
	/**
	 * 0x01 is an OUT endpoint; 0x81 has the direction bit set, making it IN on the same endpoint
	 * number.
	 */
	private final static short DATA_OUT = 0x01;
	private final static short DATA_IN = 0x81;
	/**
	 * Also sizes the first read in queryDevice and the ACK buffer in sendCommandToDevice.
	 */
	private static final short MAX_PACKET_SIZE = 64;

    private static String __extern__ = "__extern__\n<init>,()V\n<init>,(I)V\nsetEndpoints,()V\nopenSpectrometer,(I)V\ngetFirmwareVersion,()Ljava/lang/String;\ngetInfo,(I)Ljava/lang/String;\ngetInfoBytes,(I)[B\ngetStatusArray,()[B\ninitialize,()V\nsetInfo,(ILjava/lang/String;)V\nsetInfoBytes,(I[B)V\nsetIntegrationTime,(I)V\nsetStrobeEnable,(Z)V\nreadBenchID,()[B\nwriteBenchID,([B)V\nreadBenchSerialNumber,()[B\nwriteBenchSerialNumber,([B)V\nreadDetectorSerialNumber,()[B\nwriteDetectorSerialNumber,([B)V\nreadSlitWidthMicrons,()Ljava/lang/Integer;\nwriteSlitWidthMicrons,(S)V\nreadFiberDiameterMicrons,()Ljava/lang/Integer;\nwriteFiberDiameterMicrons,(S)V\nreadGrating,()[B\nwriteGrating,([B)V\nreadCoating,()[B\nwriteCoating,([B)V\nreadFilter,()[B\nwriteFilter,([B)V\ngetGUIFeatures,()[Lcom/ralvadex/omnidriver/interfaces/GUIProvider;\nqueryDevice,(I[B)[B\nsendCommandToDevice,(I[BI)Z\nsendCommandToDevice,(I[B)Z\nreadSpectrum,()V\ngetWavelengthCalibrationCoefficients,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\ngetWavelengths,(I)[D\nreadWavelengthCalibrationCoefficientsFromSpectrometer,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\nsetWavelengthCalibrationCoefficients,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\nsetWavelengths,([DI)V\nwriteWavelengthCoefficientsToSpectrometer,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\ngetSingleStrobeCountsToMicros,(I)D\ngetSingleStrobeHigh,()I\ngetSingleStrobeIncrement,()I\ngetSingleStrobeLow,()I\ngetSingleStrobeMaximum,()I\ngetSingleStrobeMinimum,()I\nsetSingleStrobeHigh,(I)V\nsetSingleStrobeLow,(I)V\ncontinuousStrobeCountsToMicros,(I)D\ngetContinuousStrobeDelay,()Ljava/lang/Integer;\ngetContinuousStrobeDelayIncrement,(I)I\ngetContinuousStrobeDelayMaximum,()I\ngetContinuousStrobeDelayMinimum,()I\nsetContinuousStrobeDelay,(I)V\ngetDirectionBits,()Ljava/util/BitSet;\ngetMuxBits,()Ljava/util/BitSet;\ngetNumberOfPins,()I\ngetTotalGPIOBits,()I\ngetValueBit,(I)I\ngetValueBits,()Ljava/util/BitSet;\nsetDirectionAllBits,(Ljava/util/BitSet;)V\nsetDirectionBit,(IZ)V\nsetDirectionBitmask,(S)V\nsetMuxAllBits,(Ljava/util/BitSet;)V\nsetMuxBit,(IZ)V\nsetMuxBitmask,(S)V\nsetValueAllBits,(Ljava/util/BitSet;)V\nsetValueBit,(IZ)V\nsetValueBitmask,(S)V\ngetExternalTriggerDelay,()Ljava/lang/Integer;\ngetExternalTriggerDelayIncrement,()I\ngetExternalTriggerDelayMaximum,()I\ngetExternalTriggerDelayMinimum,()I\nsetExternalTriggerDelay,(I)V\ntriggerDelayCountsToMicroseconds,(I)D\ngetExternalTriggerMode,()Ljava/lang/Integer;\ngetExternalTriggerModes,()[Lcom/ralvadex/omnidriver/constants/ExternalTriggerMode;\nsetExternalTriggerMode,(I)V\ngetIrradianceCalibrationFactors,()[D\nsetIrradianceCalibrationFactors,([D)V\ngetCollectionArea,()D\nhasCollectionArea,()Z\nsetCollectionArea,(D)V\nwriteStrayLightCoefficientToSpectrometer,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\nreadStrayLightCorrectionCoefficientFromSpectrometer,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\nsetStrayLightCorrectionCoefficient,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\ngetStrayLightCorrectionCoefficient,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\ngetStrayLight,(I)D\nsetStrayLight,(DI)V\nwriteNonlinearityCoefficientsToSpectrometer,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\nreadNonlinearityCoefficientsFromSpectrometer,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\nsetNonlinearityCoefficients,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\ngetNonlinearityCoefficients,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\ngetNonlinearityCoefficientsSingleChannel,(I)[D\nsetNonlinearityCoefficientsSingleChannel,([DI)V\nsetI2CBytes,(BB[B)I\ngetI2CBytes,(BB)[B\ngetSPIBytes,([BI)[B\ngetSaturationIntensity,()I\nsetSaturationIntensity,(ILjava/lang/String;)Z\nsetTECEnable,(Z)V\ngetTECEnable,()Ljava/lang/Boolean;\nsetFanEnable,(Z)V\ngetFanEnable,()Ljava/lang/Boolean;\ngetDetectorTemperatureCelsius,()D\ngetDetectorTemperatureSetPointCelsius,()D\nsetDetectorSetPointCelsius,(D)V\ngetBoardTemperatureCelsius,()D\ngetDetectorSetPointCelsius,()Ljava/lang/Double;\ngetSetPointMinimumCelsius,()D\ngetSetPointMaximumCelsius,()D\ngetSetPointIncrementCelsius,()D\nisSaveTECStateEnabled,()Z\nsaveTECState,()V\nclearBuffer,()V\ngetBufferCapacity,()I\ngetBufferCapacityMaximum,()I\ngetBufferCapacityMinimum,()I\ngetNumberOfElements,()I\nsetBufferCapacity,(I)V\nabortAcquisition,()V\nstartAcquisition,()V\n";
	
    /**
     * create a spectrometer tied to the first free USB port available
     */
    public QEPro() throws IOException {
        super(true);
        try {
        	setEndpoints();
            openNextUnclaimedUSB();
        } catch(Exception e) {
        }
    }
    
    /**
     * create a spectrometer using a particular USB port
     * @param index is the USB port
     */
    public QEPro(int index) throws IOException {
        super(true);
        setEndpoints();        
        openSpectrometer(index);
    }
    
    public void setEndpoints() {
        // Standard USB endpoint descriptor fields: length 7, type 5 (endpoint), address,
        // attributes 2 (bulk), 64-byte max packet and interval 0.
        dataOutEndPoint = new USBEndpointDescriptor((byte)0x07, (byte) 0x05, DATA_OUT, (byte) 0x02, MAX_PACKET_SIZE, (byte) 0x00);
        // Both in descriptors use address 0x81, so spectra and command replies arrive through the
        // same pipe. This is why reads and writes share the in/out locks.
        highSpeedInEndPoint1 = new USBEndpointDescriptor((byte)0x07, (byte) 0x05, DATA_IN, (byte) 0x02, MAX_PACKET_SIZE, (byte) 0x00);
        lowSpeedInEndPoint = new USBEndpointDescriptor((byte)0x07, (byte) 0x05, DATA_IN, (byte) 0x02, MAX_PACKET_SIZE, (byte) 0x00);
    }
    
    /**
     * The array is static, so all QEPro instances share these 64 slots.
     */
    protected Spectrometer[] getScoreboard() {
        return scoreboard;
    }

    /**
     * attempts to open a connection to a QEPro found in one of the available USB ports. The port
     * number comes from the list of spectrometers initially found.
     */
    public void openSpectrometer(int index) throws IOException {
		// initialize values
		integrationTimeMinimum = 10000;
		integrationTimeMaximum = Integer.MAX_VALUE;	
		integrationTimeIncrement = 1;	
		integrationTimeBase = 1;
		numberOfCCDPixels = 1044;
		numberOfDarkCCDPixels = 8;
		// 200000 fits inside the 20-bit pixel mask used in formatData, so saturated pixels can
		// actually reach it.
		maxIntensity = 200000;
        // 1044 pixels at 4 bytes each is 4176, plus the 32-byte metadata block formatData skips,
        // plus 64 more bytes, for 4272 in all. Change this if numberOfCCDPixels changes.
        pipeSize = (numberOfCCDPixels * 4)+32+64;
        rawData = new byte[pipeSize];
        channelIndex = 0;
        channels = new SpectrometerChannel[1];
        channels[channelIndex] = new SpectrometerChannel(this, new Coefficients(), channelIndex);
        numChannels = 1;
        // Must be set before openDevice below, which matches on vendorID and productID.
        productID = 0x4004;
        
		usb.openDevice(vendorID, productID, index);
        deviceIndex = index;  
       
        // Features are created only after the device is open, since each receives the usb handle.
        // configuration is built last, after finishConstruction.
        initFeatures(usb);

		finishConstruction();
		
		configuration = new QEProConfiguration(this);
    }
    
    /**
     * perform cross linkages between the low level communication class (USB) and higher level features
	 * @param usb the low level communication interface to the USB
     */
	private void initFeatures(USBInterface usb) throws IOException {        
		// The modes are handed over in the order 0, 2, 1, 3, not numeric order.
		hardwareTrigger = new HardwareTriggerImpl_QEPro(this, usb, 
			new QEProTriggerMode[] {
				new QEProTriggerMode(0),
				new QEProTriggerMode(2),
				new QEProTriggerMode(1),
				new QEProTriggerMode(3)
			}
		);
		// featureMap is keyed by the generic Impl class. Each QEPro-specific object must extend
		// that class, or this cast fails when the spectrometer is opened.
		featureMap.put(HardwareTriggerImpl.class, (HardwareTriggerImpl) hardwareTrigger);

		triggerDelay = new ExternalTriggerDelayImpl_QEPro(this, usb);
		featureMap.put(ExternalTriggerDelayImpl.class, (ExternalTriggerDelayImpl) triggerDelay);
    		
        // The three numbers are fixed Celsius values given to the TEC feature here. They are not
        // read from the hardware.
        tec = new ThermoElectricImpl_QEPro(this, usb, -40.0, 40.0, 1.0);
        featureMap.put(ThermoElectricImpl.class, (ThermoElectricImpl) tec);
		
        gpio = new GPIOImpl_QEPro(this, usb);
		featureMap.put(GPIOImpl.class, (GPIOImpl) gpio);
 		
		singleStrobe = new SingleStrobeImpl_QEPro(this, usb);
		featureMap.put(SingleStrobeImpl.class, (SingleStrobeImpl) singleStrobe);

		continuousStrobe = new ContinuousStrobeImpl_QEPro(this, usb);
		featureMap.put(ContinuousStrobeImpl.class, (ContinuousStrobeImpl) continuousStrobe);

		wavelength = new WavelengthCalibrationImpl(usb, this); 
		featureMap.put(WavelengthCalibrationImpl.class, (WavelengthCalibrationImpl) wavelength);

		nonlinearity = new NonlinearityCorrectionImpl(usb, this);
		featureMap.put(NonlinearityCorrectionImpl.class, (NonlinearityCorrectionImpl) nonlinearity);

		strayLight = new StrayLightCorrectionImpl(usb, this);
		featureMap.put(StrayLightCorrectionImpl.class, (StrayLightCorrectionImpl) strayLight);
		
		irradCal = new IrradianceCalibrationFactorImpl_QEPro(this, usb);
		featureMap.put(IrradianceCalibrationFactorImpl.class, (IrradianceCalibrationFactorImpl) irradCal );

		i2c = new I2CBusImpl_QEPro(this, usb);
		featureMap.put(I2CBusImpl.class, (I2CBusImpl) i2c );
		
		spi = new SPIBusImpl_QEPro(this, usb);
		featureMap.put(SPIBusImpl.class, (SPIBusImpl) spi );
		
		boardTemperature = new BoardTemperatureImpl_QEPro(this, usb);
		featureMap.put(BoardTemperatureImpl.class, (BoardTemperatureImpl) boardTemperature );
		
		dataBuffer = new DataBufferImpl_QEPro(this, usb);
		featureMap.put(DataBufferImpl.class, (DataBufferImpl) dataBuffer );
		}

    protected byte[] readSerialNumber() throws IOException {
    	// Command codes follow one pattern: each setter's code is its getter's code plus 0x10, as
    	// in 0x0100 and 0x0110.
    	final int GET_SERIAL_NUMBER = 0x0100;
    	// A null payload sends a header-only request. A null result means the device refused the
    	// request or the reply did not match.
    	byte[] data = queryDevice(GET_SERIAL_NUMBER, null);
    	return data;
    }
    
    protected void writeSerialNumber(byte[] sn) throws IOException {
    	final int SET_SERIAL_NUMBER = 0x0110;
    	int len = 0;
    	// The serial number is cut at the first zero byte. {'A','B',0,0} sends two bytes, an array
    	// without a zero is sent whole, and an empty array sends an empty payload.
    	while (len < sn.length && 0x00000000 != sn[len]) {
    		len++;
    	}
    	byte[] buf = new byte[len];
    	System.arraycopy(sn, 0, buf, 0, len);
    	// A serial number of 16 bytes or fewer goes out as immediate data; a longer one goes as a
    	// separate payload.
    	boolean success = sendCommandToDevice(SET_SERIAL_NUMBER, buf);
    	if (false == success) {
    		throw new IOException("Failed to set serial number.");
    	}
    }
    
    protected float readWavelengthCoeff(int order) throws IOException {
    	final int GET_WAVELENGTH_COEFF = 0x180101;
    	byte[] data = queryDevice(GET_WAVELENGTH_COEFF, new byte[] { (byte) order });

    	if ((null != data) && (data.length >= 4)) {
	    	// 32 bit float received in little endian byte order
	    	int temp = ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
	    	float retval = Float.intBitsToFloat(temp);
	    	return retval;
    	} else {
    		// failed to read coefficient from hardware so have sane default values
    		switch (order) {
    		case 1:
    			return 1.0F;
    		case 0:
    		default:
    			return 0.0F;
    		}
    	}
    }

    protected void writeWavelengthCoeff(byte[] raw, int order) throws IOException {
    	final int SET_WAVELENGTH_COEFF = 0x180111;
    	byte[] data = new byte[5];

    	// convert the ASCII bytes into a string
    	String str = new String();
    	// Each byte becomes one char, so the input must be ASCII text of a number such as "1.0".
    	// Anything else makes parseFloat throw NumberFormatException before any USB traffic.
    	for (int i = 0; i < raw.length; i++) {
    		str = str + ((char) raw[i]);
    	}
    	float f = Float.parseFloat(str);
    	// Raw bits are used so that any NaN bit pattern is sent unchanged.
    	int fbytes = Float.floatToRawIntBits(f);
    	
    	// order byte followed by the 32 bit float in little endian byte order
    	data[0] = (byte) order;
    	// Example: 1.0f = 0x3F800000 gives {order, 0x00, 0x00, 0x80, 0x3F}. Five bytes fit the
    	// 16-byte immediate limit.
    	data[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(fbytes));
    	data[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(fbytes));
    	data[3] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(fbytes));
    	data[4] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(fbytes));
    	boolean success = sendCommandToDevice(SET_WAVELENGTH_COEFF, data);
    	if (false == success) {
    		throw new IOException("Failed to write wavelength coefficient.");
    	}
    }

    protected float readNonlinearityCoeff(int order) throws IOException {
    	final int GET_NONLINEARITY_COEFF = 0x181101;
    	byte[] data = queryDevice(GET_NONLINEARITY_COEFF, new byte[] { (byte) order });

    	if ((null != data) && (data.length >= 4)) {
    		
    		// 32 bit float received in little endian byte order
	    	int temp = ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
	    	float retval = Float.intBitsToFloat(temp);
	    	return retval;
    	} else {
    		// failed to read coefficient from hardware so have sane default values
    		switch (order) {
    		case 1:
    			return 1.0F;
    		case 0:
    		default:
    			return 0.0F;
    		}
    	}
    }

    protected void writeNonlinearityCoeff(byte[] raw, int order) throws IOException {
    	final int SET_NONLINEARITY_COEFF = 0x181111;
    	byte[] data = new byte[5];

    	// convert the ASCII bytes into a string
    	String str = new String();
    	for (int i = 0; i < raw.length; i++) {
    		str = str + ((char) raw[i]);
    	}
    	float f = Float.parseFloat(str);
    	int fbytes = Float.floatToRawIntBits(f);
    	
    	// order byte followed by the 32 bit float in little endian byte order
    	data[0] = (byte) order;
    	// Same layout as the wavelength coefficient: order byte, then the float's bytes from low
    	// to high.
    	data[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(fbytes));
    	data[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(fbytes));
    	data[3] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(fbytes));
    	data[4] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(fbytes));
    	boolean success = sendCommandToDevice(SET_NONLINEARITY_COEFF, data);
    	if (false == success) {
    		throw new IOException("Failed to write linearity coefficient.");
    	}
    }

    protected float readStrayLightCoeff(int order) throws IOException {
    	final int GET_STRAYLIGHT_COEFF = 0x183101;
    	byte[] data = queryDevice(GET_STRAYLIGHT_COEFF, new byte[] { (byte) order });

    	if ((null != data) && (data.length >= 4)) {
	    	// 32 bit float received in little endian byte order
	    	int temp = ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
	    	float retval = Float.intBitsToFloat(temp);
	    	return retval;
    	} else {
    		// failed to read coefficient from hardware so have sane default values
    		return 0.0F;
    	}
    }
    
    protected void writeStrayLightCoeff(byte[] raw, int order) throws IOException {
    	final int SET_STRAYLIGHT_COEFF = 0x183111;
    	byte[] data = new byte[5];

    	// convert the ASCII bytes into a string
    	String str = new String();
    	for (int i = 0; i < raw.length; i++) {
    		str = str + ((char) raw[i]);
    	}
    	float f = Float.parseFloat(str);
    	int fbytes = Float.floatToRawIntBits(f);
    	
    	// order byte followed by the 32 bit float in little endian byte order
    	data[0] = (byte) order;
    	// Same layout as the wavelength coefficient: order byte, then the float's bytes from low
    	// to high.
    	data[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(fbytes));
    	data[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(fbytes));
    	data[3] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(fbytes));
    	data[4] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(fbytes));
    	boolean success = sendCommandToDevice(SET_STRAYLIGHT_COEFF, data);
    	if (false == success) {
    		throw new IOException("Failed to write stray light coefficient.");
    	}
    }

    // data should be 2 bytes
    public String getFirmwareVersion() throws IOException {
    	final int GET_FIRMWARE_VERSION = 0x0090;
    	byte[] payload = queryDevice(GET_FIRMWARE_VERSION, null);    	
    	// The second byte is printed first. {0x05, 0x01} gives "1.5", and a reply shorter than 2
    	// bytes gives an empty string.
    	if ((null != payload) && (payload.length > 1)) {
    		return new StringBuffer().append(Integer.toHexString(payload[1] & 0xFF)).append(".").append(Integer.toHexString(payload[0] & 0xFF)).toString();
    	} else {
    		return new String();
    	}
    }

    public String getInfo(int slot) throws IOException {
    	byte[] bytes = getInfoBytes(slot);
    	if (null == bytes)
    		bytes = new byte[0];
    	String retval = new String();
    	// Text ends at the first zero byte or at the array end. A null reply becomes an empty
    	// string.
    	for (int i = 0; i < bytes.length && bytes[i] != 0x0; i++)
    		retval = retval + ((char) bytes[i]);
    	return retval;	
    }
    
    /**
     * Slot map: 0 is the serial number, 1–4 are wavelength orders 0–3, 5 is the stray light
     * coefficient, and 6–13 are nonlinearity orders 0–7. Slot 14 is always "7", and any other slot
     * reads as "0.0".
     */
    public byte[] getInfoBytes(int slot) throws IOException {
        byte[] retval = new byte[0];
        float coeff = 0.0F;
        switch (slot) {
        	case 0:
        		retval = readSerialNumber();
        		break;
        	case 1:
        	case 2:
        	case 3:
        	case 4:
        		coeff = readWavelengthCoeff(slot - 1);
        		// Float.toString gives text such as "1.0", which writeWavelengthCoeff parses back,
        		// so a value read here can be written back unchanged.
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
        		retval = Float.toString(0.0F).getBytes("US-ASCII");
        		break;
        }
        return retval;
    }
    
    public byte[] getStatusArray() throws IOException {
        return new byte[0];
    }
    
    public void initialize() throws IOException {
    	// nothing to initialize
    }
    
    public void setInfo(int slot, String str) throws IOException {
    	// Encoding as US-ASCII replaces any non-ASCII character with '?'. The coefficient slots
    	// then fail in parseFloat.
    	setInfoBytes(slot, str.getBytes("US-ASCII"));
    }
    
    
    /**
     * Uses the same slot map as getInfoBytes. Writes to slot 14 are accepted and do nothing, and
     * any slot outside 0–14 throws UnsupportedOperationException.
     */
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
         		break;
        	default:
        		throw new UnsupportedOperationException("Not supported yet.");
        }
    }
    
    public void setIntegrationTime(int intTime) throws IOException {
    	final int SET_INTEGRATION_TIME = 0x110010;
        int maxTime, minTime;
        
        // The cache is compared before clamping. A value that clamps to the current time is still
        // sent again.
        if (intTime == integrationTime) {
        	return;
        }
        
        maxTime = getIntegrationTimeMaximum();
        minTime = getIntegrationTimeMinimum();
        
        if(intTime < minTime) {
            intTime = minTime;
        } else if(intTime > maxTime) {
            intTime = maxTime;                
        }        
        // Rounds down to a multiple of the increment. With an increment of 100, 12345 would become
        // 12300; with the increment of 1 set here nothing changes.
        intTime -= intTime%getIntegrationTimeIncrement();
        
        // The cache keeps the value before division by the base, in the same units the caller
        // passed.
        int requestedTime = intTime;
        
        intTime /= getIntegrationTimeBase();
        
        byte[] iData = new byte[4];

        // 32 bit int sent in little endian byte order
        iData[0] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(intTime));
        iData[1] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(intTime));
        iData[2] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(intTime));
        iData[3] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(intTime));
        
        boolean success = sendCommandToDevice(SET_INTEGRATION_TIME, iData);
        if (false == success) {
        	throw new IOException("Failed to set integration time.");
        }
        integrationTime = requestedTime;
    }
    
    private void setLampEnable(boolean enable) throws IOException {
    	final int SET_LAMP_ENABLE = 0x110410;

    	byte[] state = new byte[1];
        state[0] = (byte) (enable ? 1 : 0);
        
        boolean success = sendCommandToDevice(SET_LAMP_ENABLE, state);
        if (false == success) {
        	throw new IOException("Failed to set integration time.");
        }
    }

    private void setSingleStrobeEnable(boolean enable) throws IOException {
    	final int SET_SINGLE_STROBE_ENABLE = 0x300012;
    	
        byte[] state = new byte[1];
        state[0] = (byte)(enable ? 1 : 0);
        
        boolean success = sendCommandToDevice(SET_SINGLE_STROBE_ENABLE, state);
        if (false == success) {
        	throw new IOException("Failed to set integration time.");
        }
    }

    private void setContinuousStrobeEnable(boolean enable) throws IOException {
    	final int SET_CONTINUOUS_STROBE_ENABLE = 0x310011;
    	
        byte[] state = new byte[1];
        state[0] = (byte)(enable ? 1 : 0);
        
        boolean success = sendCommandToDevice(SET_CONTINUOUS_STROBE_ENABLE, state);
        if (false == success) {
        	throw new IOException("Failed to set integration time.");
        }
    }
    
    public void setStrobeEnable(boolean enable) throws IOException {
    	// cache the last value and only modify the state if it really changes
    	if (null != lastStrobeEnable && lastStrobeEnable.booleanValue() == enable) {
    		return;
    	}
    	// The cache is updated after the three commands. If one of them throws, the ones after it
    	// are not sent.
    	setLampEnable(enable);
    	setSingleStrobeEnable(enable);
    	setContinuousStrobeEnable(enable);
    	lastStrobeEnable = new Boolean(enable);
    }
    
    /**
     * Returns whatever queryDevice returns, so a NACK or a mismatched reply comes back as null.
     */
    public byte[] readBenchID() throws IOException {
    	final int GET_BENCH_ID = 0x1B0000;
    	return queryDevice(GET_BENCH_ID, null);
    }

    public void writeBenchID(byte[] id) throws IOException {
    	final int SET_BENCH_ID = 0x1B0010;
    	boolean success = sendCommandToDevice(SET_BENCH_ID, id);
    	if (false == success) {
    		throw new IOException("Failed to set bench ID.");
    	}
    }

    public byte[] readBenchSerialNumber() throws IOException {
    	final int GET_BENCH_SERIAL_NUMBER = 0x1B0100;
    	return queryDevice(GET_BENCH_SERIAL_NUMBER, null);
    }

    public void writeBenchSerialNumber(byte[] sn) throws IOException {
    	final int SET_BENCH_SERIAL_NUMBER = 0x1B0110;
    	boolean success = sendCommandToDevice(SET_BENCH_SERIAL_NUMBER, sn);
    	if (false == success) {
    		throw new IOException("Failed to set bench serial number.");
    	}
    }

    public byte[] readDetectorSerialNumber() throws IOException {
    	final int GET_DETECTOR_SERIAL_NUMBER = 0x1B0700;
    	return queryDevice(GET_DETECTOR_SERIAL_NUMBER, null);
    }

    public void writeDetectorSerialNumber(byte[] sn) throws IOException {
    	final int SET_DETECTOR_SERIAL_NUMBER = 0x1B0710;
    	boolean success = sendCommandToDevice(SET_DETECTOR_SERIAL_NUMBER, sn);
    	if (false == success) {
    		throw new IOException("Failed to set bench serial number.");
    	}
    }

    public Integer readSlitWidthMicrons() throws IOException {
    	final int GET_SLIT_WIDTH_MICRONS = 0x1B0200;
    	byte[] data = queryDevice(GET_SLIT_WIDTH_MICRONS, null);
        if ((null != data) && (data.length >= 2)) {
        	// makeWord takes the high byte first, so {0x32, 0x00} reads as 50. Fewer than 2 bytes
        	// gives null.
        	return new Integer(ByteRoutines.makeWord(data[1], data[0]));
        } else {
        	return null;
        }
    }

    public void writeSlitWidthMicrons(short microns) throws IOException {
    	final int SET_SLIT_WIDTH_MICRONS = 0x1B0210;
    	byte[] payload = new byte[2];
    	// Sent low byte first: 50 becomes {0x32, 0x00}.
    	payload[0] = (byte) (microns & 0x000000FF);
    	payload[1] = (byte) ((microns >> 8) & 0x000000FF);
    	
        boolean success = sendCommandToDevice(SET_SLIT_WIDTH_MICRONS, payload);
        if (false == success) {
        	throw new IOException("Failed to set slit width.");
        }
    }

    public Integer readFiberDiameterMicrons() throws IOException {
    	final int GET_FIBER_DIAMETER_MICRONS = 0x1B0300;
    	byte[] data = queryDevice(GET_FIBER_DIAMETER_MICRONS, null);
        if ((null != data) && (data.length >= 2)) {
        	// Same two-byte little-endian decoding as the slit width; fewer than 2 bytes gives
        	// null.
        	return new Integer(ByteRoutines.makeWord(data[1], data[0]));
        } else {
        	return null;
        }
    }

    public void writeFiberDiameterMicrons(short microns) throws IOException {
    	final int SET_FIBER_DIAMETER_MICRONS = 0x1B0310;
    	byte[] payload = new byte[2];
    	// Same little-endian layout as the slit width.
    	payload[0] = (byte) (microns & 0x000000FF);
    	payload[1] = (byte) ((microns >> 8) & 0x000000FF);
    	
        boolean success = sendCommandToDevice(SET_FIBER_DIAMETER_MICRONS, payload);
        if (false == success) {
        	throw new IOException("Failed to set fiber diameter.");
        }
    }

    public byte[] readGrating() throws IOException {
    	final int GET_GRATING = 0x1B0400;
    	return queryDevice(GET_GRATING, null);
    }

    public void writeGrating(byte[] grating) throws IOException {
    	final int SET_GRATING = 0x1B0410;
    	boolean success = sendCommandToDevice(SET_GRATING, grating);
    	if (false == success) {
    		throw new IOException("Failed to set grating.");
    	}
    }

    public byte[] readCoating() throws IOException {
    	final int GET_COATING = 0x1B0600;
    	return queryDevice(GET_COATING, null);
    }

    public void writeCoating(byte[] coating) throws IOException {
    	final int SET_COATING = 0x1B0610;
    	boolean success = sendCommandToDevice(SET_COATING, coating);
    	if (false == success) {
    		throw new IOException("Failed to set coating.");
    	}
    }

    public byte[] readFilter() throws IOException {
    	final int GET_FILTER = 0x1B0500;
    	return queryDevice(GET_FILTER, null);
    }

    public void writeFilter(byte[] filter) throws IOException {
    	final int SET_FILTER = 0x1B0510;
    	boolean success = sendCommandToDevice(SET_FILTER, filter);
    	if (false == success) {
    		throw new IOException("Failed to set coating.");
    	}
    }


    /**
     * translate the raw binary data in the QEPro's buffer into integers for the intensity of every
     * pixel. It also sets the flag in the supplied spectrum if any of the pixels measured at least
     * the maximum allowed intensity.
     * @param spec the spectrum where the pixel data will be stored. It will be checked for saturation.
     */
    protected Spectrum formatData(byte[] raw, Spectrum spec) throws IOException {
        // The first 32 bytes of the message data are metadata and are skipped. Pixel data starts
        // right after them.
        final int metadataLength = 32;
        final byte zero = 0;
        double[] spectrum = spec.getSpectrum();
        logger.finest("Formatting data");

        // determine which pixels were too bright. Scale the found value to fit.
        double saturationValue = getMaxIntensity();
        // Cleared first so the flag reflects only this read, not an earlier one.
        spec.setSaturated(false);


        // Parse the buffer to get the actual data payload
        OceanBinaryProtocolMessage obp = OceanBinaryProtocolMessage.parseByteStream(raw);
        byte[] data = obp.getData();
        
        // Data shorter than the metadata block is rejected. Data of exactly 32 bytes passes, but
        // yields no pixels and leaves the spectrum array unchanged.
        if ((null == data) || (data.length < metadataLength)) {
            throw new IOException("Bad spectral message format");
        } else {
            // extract the meta data but don't do anything with it yet
            byte[] metadata = new byte[metadataLength];
            System.arraycopy(data, 0, metadata, 0, metadataLength);

            byte[] pixels = new byte[obp.getData().length - metadataLength];
            System.arraycopy(data, metadataLength, pixels, 0, pixels.length);
            
    		// each pixel is 4 bytes, little endian, of which the low 20 bits are used
        	for(int i = 0; (i < spectrum.length) && (i < (pixels.length/4)); i++) {
                byte LSWLSB = pixels[4*i];
                byte LSWMSB = pixels[4*i+1];
                byte MSB = pixels[4*i+2];
                // Only the low three bytes are assembled, and the fourth is replaced by zero.
                // Example: 0x40, 0x0D, 0x03 gives 0x030D40 = 200000, which equals maxIntensity and
                // so flags saturation.
                int pixel = ByteRoutines.makeDWord(zero, MSB, LSWMSB, LSWLSB);
                // The mask keeps 20 bits, so a pixel never exceeds 0xFFFFF = 1048575.
                pixel &= 0x000FFFFF;
                spectrum[i] = pixel;
                     
                // if we find one that is too hot then clamp it and flag saturation
                if (pixel >= saturationValue) {
                    spec.setSaturated(true);
                    pixel = (int) saturationValue;
                }
                spectrum[i] = pixel;
            }
            return spec;
        }
    }
    
    protected void requestSpectrum() throws IOException {  	
        final int READ_SPECTRUM = 0x100928;
        OceanBinaryProtocolMessage request = new OceanBinaryProtocolMessage();
        request.setMessageType(READ_SPECTRUM);
        
        byte[] stream = request.toByteStream();
        // Only the out lock is held here, because this method just sends the request and reads no
        // reply.
        synchronized(out) {
            usb.bulkOut(dataOutEndPoint, stream, stream.length);
        }
    }

    /**
     * return all the GUI components the software will need
     */
    public GUIProvider[] getGUIFeatures() {
        // The returned array follows this add order.
        Vector features = new Vector();
        features.add(wavelength);
        features.add(nonlinearity);
        features.add(strayLight);
        features.add(tec);
		features.add(singleStrobe);
		features.add(continuousStrobe);
        features.add(triggerDelay);
        features.add(gpio);
        features.add(i2c);
        features.add(spi);
        features.add(boardTemperature);
        features.add(dataBuffer);
        return (GUIProvider[]) features.toArray(new GUIProvider[0]);
    }
    
    public byte[] queryDevice(int messageType, byte[] payload) throws IOException {
        OceanBinaryProtocolMessage request = new OceanBinaryProtocolMessage();
        request.setMessageType(messageType);
        if (null != payload) {
	        // Payloads of up to 16 bytes go in the header as immediate data; longer ones are sent
	        // as a separate payload. A null payload sends a header-only request.
	        if (payload.length <= 16) {
	        	// payload fits in header so can do an 'immediate' set
	        	request.setImmediateData(payload);
	        } else {
	        	request.setPayload(payload);
	        }
        }

        byte[] stream = request.toByteStream();
        OceanBinaryProtocolMessage response = null;
        // Locks are always taken as in, then out, here and in sendCommandToDevice and both
        // readSpectrum overrides. Taking them in the other order anywhere else could deadlock two
        // threads. Holding both keeps a request and its reply together on the shared endpoints.
        synchronized(in) {
        	synchronized (out) {
                usb.bulkOut(dataOutEndPoint, stream, stream.length);
                // The first read is always exactly one packet. It holds the header, and a short
                // reply may be complete in it.
                byte[] headerBuffer = new byte[MAX_PACKET_SIZE];
                byte[] fullBuffer = null;
                usb.bulkIn(lowSpeedInEndPoint, headerBuffer, headerBuffer.length);
                response = OceanBinaryProtocolMessage.parseHeaderFromByteStream(headerBuffer);
                // A reply counts only if it echoes the requested message type and has no NACK
                // flag. Anything else, including an unparsable header, makes this method return
                // null. Returning from inside the synchronized blocks still releases both locks.
                if ((null != response) && (response.getMessageType() == messageType) && !response.isNackFlagSet()) {
                    // the first packet already holds 20 of the remaining bytes
                    int bytesToRead = response.getBytesRemaining() - 20;
                    // Example: bytesRemaining of 120 means 100 more bytes are read, giving a
                    // 164-byte buffer. A bytesRemaining of 20 or less means the single 64-byte
                    // packet is parsed on its own.
                    if (bytesToRead > 0) {
                    	fullBuffer = new byte[headerBuffer.length+bytesToRead];
                    	System.arraycopy(headerBuffer, 0, fullBuffer, 0, headerBuffer.length);
                    	byte[] extended = new byte[bytesToRead];
                        usb.bulkIn(lowSpeedInEndPoint, extended, extended.length);
                        System.arraycopy(extended, 0, fullBuffer, headerBuffer.length, extended.length);
                        
                    } else {
                    	fullBuffer = headerBuffer;
                    }
                    response = OceanBinaryProtocolMessage.parseByteStream(fullBuffer);
                } else {
                	return null;
                }
        	}
        }
        // parseByteStream may still yield null for the assembled buffer, so both the NACK path and
        // a bad parse reach the caller as null.
        if (null != response)
        	return response.getData();
        else
        	return null;
    }
    
    public boolean sendCommandToDevice(int messageType, byte[] payload, int endPointNumber) throws IOException {
        byte[] rawResponse = new byte[MAX_PACKET_SIZE]; // there should not be more then max packet size back
    	OceanBinaryProtocolMessage request = new OceanBinaryProtocolMessage();
        request.setMessageType(messageType);
        // The ACK flag is set so the device always answers. The answer is read into one 64-byte
        // buffer, because only the header is examined.
        request.setAckRequestedFlag();
        if (null != payload) {
	        if (payload.length <= 16) {
	        	// payload fits in header so can do an 'immediate' set
	        	request.setImmediateData(payload);
	        } else {
	        	request.setPayload(payload);
	        }
        }
        synchronized(in) {
        	synchronized (out) {

                byte[] stream = request.toByteStream();
                // Endpoint number 2 selects the second out/in pair. Every other value, including
                // the 1 passed by the two-argument overload, uses the primary endpoints.
                switch (endPointNumber) {
                case 2:
            		// send out the command
                    usb.bulkOut(dataOutEndPoint2, stream, stream.length);
            		
            		// read the ACK
            		usb.bulkIn(lowSpeedInEndPoint2, rawResponse, rawResponse.length);
                    break;
                default:
            		// send out the command
                    usb.bulkOut(dataOutEndPoint, stream, stream.length);
            		
            		// read the ACK
            		usb.bulkIn(lowSpeedInEndPoint, rawResponse, rawResponse.length);
                    break;
                }
                OceanBinaryProtocolMessage response = OceanBinaryProtocolMessage.parseHeaderFromByteStream(rawResponse);
        		// check to see if the command had a problem
                if ((null != response) && (response.getMessageType() == messageType) && !response.isNackFlagSet()) {
                	return true;
                } else {
                	return false;
                }
        	}
        }    	
    }
    
    public boolean sendCommandToDevice(int messageType, byte[] payload) throws IOException {
    	// Passes endpoint 1, which falls to the default branch and uses the primary endpoints.
    	return sendCommandToDevice(messageType, payload, 1);
    }
    
    /**
     * Override for base class to enforce multiplexing
     */
    public void readSpectrum() throws IOException {
        // Wraps the base read in the same in-then-out lock order as queryDevice. A spectrum
        // transfer can then never interleave with a command exchange on the shared in endpoint.
        synchronized(in) {
        	synchronized (out) {
            	super.readSpectrum();
            }
        }
    }    

    /**
     * Override for base class to enforce multiplexing
     */
    protected void readSpectrum(byte[] data) throws IOException {
        synchronized(in) {
        	synchronized (out) {
            	super.readSpectrum(data);
            }
        }
    }    
    
    /**
     * @return the coefficients of the spectrometer's wavelength calibration
     * polynomial.
     */
    public Coefficients[] getWavelengthCalibrationCoefficients() {
        return wavelength.getWavelengthCalibrationCoefficients();
    }

    /**
     * @return the wavelengths found for each pixel of the given channel.
     */
    public double[] getWavelengths(int index) {
        return wavelength.getWavelengths(index);
    }

    /**
     * Read from the spectrometer hardware the coefficients used in calculating
     * the wavelength.
     * @return an array of coefficients read from the spectrometer.
     */
    public Coefficients[] readWavelengthCalibrationCoefficientsFromSpectrometer() {
        return wavelength.readWavelengthCalibrationCoefficientsFromSpectrometer();
    }

    /**
     * Set an array of coefficients to use as the spectrometer's wavelength
     * calibration polynomial.
     *
     * @param coefficients is where coefficients are held. For example, index 0
     * is the 0th order coefficient, index 1 is the first order coefficient and
     * so forth.
     */
    public void setWavelengthCalibrationCoefficients(Coefficients[] coefficients) {
        wavelength.setWavelengthCalibrationCoefficients(coefficients);
    }

    /**
     * change the wavelengths saved in the spectrometer object for a particular
     * channel. This will only have real significance if those wavelengths are
     * later saved to the spectrometer hardware
     */
    public void setWavelengths(double[] wavelengths, int index) {
        wavelength.setWavelengths(wavelengths, index);
    }

    /**
     * receive wavelength coefficients and make them the current calibration
     */
    public void writeWavelengthCoefficientsToSpectrometer(Coefficients[] coefficients) throws IOException {
        wavelength.writeWavelengthCoefficientsToSpectrometer(coefficients);
    }

    public double getSingleStrobeCountsToMicros(int counts) {
        return singleStrobe.getSingleStrobeCountsToMicros(counts);
    }

    /**
     * @return the current high count limit for the rising slope.
     */
    public int getSingleStrobeHigh() throws IOException {
        return singleStrobe.getSingleStrobeHigh();
    }

    /**
     * @return the size of steps value of the rising slope can take on for any
     * particular spectrometer. It will not return a negative number.
     */
    public int getSingleStrobeIncrement() {
        return singleStrobe.getSingleStrobeIncrement();
    }

    /**
     * @return the current low count limit for the rising slope
     */
    public int getSingleStrobeLow() throws IOException {
        return singleStrobe.getSingleStrobeLow();
    }

    /**
     * @return the maximum value the rising slope can take on for any particular
     * spectrometer. It will not return a negative number.
     */
    public int getSingleStrobeMaximum() {
        return singleStrobe.getSingleStrobeMaximum();
    }

    /**
     * @return the minimum value the rising slope can take on for any particular
     * spectrometer. It will not return a negative number.
     */
    public int getSingleStrobeMinimum() {
        return singleStrobe.getSingleStrobeMinimum();
    }

    /**
     * defines the point in time where the rising slope will occur in a sequence
     * of strobes
     */
    public void setSingleStrobeHigh(int counts) throws IOException{
        singleStrobe.setSingleStrobeHigh(counts);
    }
    /**
     * defines the time in counts between the rising and falling slopes in a
     * sequence of strobes
     */
    public void setSingleStrobeLow(int counts) throws IOException{
        singleStrobe.setSingleStrobeLow(counts);
    }

    public double continuousStrobeCountsToMicros(int counts) {
        return continuousStrobe.continuousStrobeCountsToMicros(counts);
    }

    /**
     * return the duration of each phase within the specified period of the
     * strobe signal. If there are 4 phases, for example, the output will be a
     * square wave as each phase makes the signal first high then low. 1 phase
     * makes the signal constantly on. null is returned if there is some
     * difficulty reading the current value
     */
    public Integer getContinuousStrobeDelay() {
        return continuousStrobe.getContinuousStrobeDelay();
    }

    /**
     * @return the size of steps value of the falling slope can take on. It will
     * not return a negative number.
     */
    public int getContinuousStrobeDelayIncrement(int magnitude) {
        return continuousStrobe.getContinuousStrobeDelayIncrement(magnitude);
    }

    /**
     * @return the maximum value the falling slope can take on for any
     * particular spectrometer. It will not return a negative number.
     */
    public int getContinuousStrobeDelayMaximum() {
        return continuousStrobe.getContinuousStrobeDelayMaximum();
    }

    /**
     * @return the minimum value the falling slope can take on for any
     * particular spectrometer. It will not return a negative number.
     */
    public int getContinuousStrobeDelayMinimum() {
        return continuousStrobe.getContinuousStrobeDelayMinimum();
    }
    /**
     * set the duration of each phase within the specified period of the strobe
     * signal. If there are 4 phases, for example, the output will be a square
     * wave as each phase makes the signal first high then low. 1 phase makes
     * the signal constantly on.
     */
    public void setContinuousStrobeDelay(int durationOfPhase) throws IOException {
        continuousStrobe.setContinuousStrobeDelay(durationOfPhase);
    }

    public BitSet getDirectionBits() throws IOException {
        return gpio.getDirectionBits();
    }

    public BitSet getMuxBits() throws IOException {
        return gpio.getMuxBits();
    }

    public int getNumberOfPins() {
        return gpio.getNumberOfPins();
    }

    /**
     * @return number of gpio bits available
     */
    public int getTotalGPIOBits() {
        return gpio.getTotalGPIOBits();
    }

    public int getValueBit(int bitNumber) throws IOException {
        return gpio.getValueBit(bitNumber);
    }

    public BitSet getValueBits() throws IOException {
        return gpio.getValueBits();
    }

    public void setDirectionAllBits(BitSet bitSet) throws IOException {
        gpio.setDirectionAllBits(bitSet);
    }

    public void setDirectionBit(int bit, boolean value) throws IOException {
        gpio.setDirectionBit(bit, value);
    }

    public void setDirectionBitmask(short bitmask) throws IOException {
        gpio.setDirectionBitmask(bitmask);
    }

    public void setMuxAllBits(BitSet bitSet) throws IOException {
        gpio.setMuxAllBits(bitSet);
    }

    public void setMuxBit(int bit, boolean value) throws IOException {
        gpio.setMuxBit(bit, value);
    }

    public void setMuxBitmask(short bitmask) throws IOException {
        gpio.setMuxBitmask(bitmask);
    }

    public void setValueAllBits(BitSet bitSet) throws IOException {
        gpio.setValueAllBits(bitSet);
    }

    public void setValueBit(int bit, boolean value) throws IOException {
        gpio.setValueBit(bit, value);
    }

    public void setValueBitmask(short bitmask) throws IOException {
        gpio.setValueBitmask(bitmask);
    }

    /**
     * @return the current value of delay
     */
    public Integer getExternalTriggerDelay() {
        return triggerDelay.getExternalTriggerDelay();
    }

    /**
     * @return the size of steps value of any delay can take on for any
     * particular spectrometer. It will not return a negative number.
     */
    public int getExternalTriggerDelayIncrement() {
        return triggerDelay.getExternalTriggerDelayIncrement();
    }

    /**
     * @return the maximum value the delay can take on for any particular
     * spectrometer. It will not return a negative number.
     */
    public int getExternalTriggerDelayMaximum() {
        return triggerDelay.getExternalTriggerDelayMaximum();
    }

    /**
     * @return the minimum value the delay can take on for any particular
     * spectrometer. It will not return a negative number.
     */
    public int getExternalTriggerDelayMinimum() {
        return triggerDelay.getExternalTriggerDelayMinimum();
    }

    /**
     * Set the delay for when slope 1 of a sequence of strobes will take place
     * following a trigger
     *
     * @param counts how much time will pass between spectrometer triggering and
     * the external strobe firing.
     */
    public void setExternalTriggerDelay(int counts) throws IOException {
        triggerDelay.setExternalTriggerDelay(counts);
    }

    public double triggerDelayCountsToMicroseconds(int counts) {
        return triggerDelay.triggerDelayCountsToMicroseconds(counts);
    }


    /**
     * @return the currently selected trigger mode
     */
    public Integer getExternalTriggerMode() {
        return hardwareTrigger.getExternalTriggerMode();
    }

    /**
     * @return an array of all trigger modes that are supported by the
     * spectrometer.
     */
    public ExternalTriggerMode[] getExternalTriggerModes() {
        return hardwareTrigger.getExternalTriggerModes();
    }

    /**
     * Choose which of several external trigger modes to use for starting
     * spectral acquisition.
     */
    public void setExternalTriggerMode(int mode) throws IOException {
        hardwareTrigger.setExternalTriggerMode(mode);
    }

    public double[] getIrradianceCalibrationFactors() throws IOException {
        return irradCal.getIrradianceCalibrationFactors();
    }

    public void setIrradianceCalibrationFactors(double[] data) throws IOException {
        irradCal.setIrradianceCalibrationFactors(data);
    }

    /**
     * @return the currently set collection area in square cm from the
     * spectrometer hardware.
     */
    public double getCollectionArea() throws IOException {
        return irradCal.getCollectionArea();
    }

    /**
     * @return true if this spectrometer supports saving collection area values
     * to its hardware.
     */
    public boolean hasCollectionArea() {
        return irradCal.hasCollectionArea();
    }

    /**
     * set the collection area. Units are in square cm. The value should include
     * corrections for reflective or transmissive optics attached to the light
     * aperture.
     */
    public void setCollectionArea(double area) throws IOException {
        irradCal.setCollectionArea(area);
    }
    
    public void writeStrayLightCoefficientToSpectrometer(Coefficients[] coefficients) throws IOException {
        strayLight.writeStrayLightCoefficientToSpectrometer(coefficients);
    }

    public Coefficients[] readStrayLightCorrectionCoefficientFromSpectrometer() {
        return strayLight.readStrayLightCorrectionCoefficientFromSpectrometer();
    }

    public void setStrayLightCorrectionCoefficient(Coefficients[] coefficients) {
        strayLight.setStrayLightCorrectionCoefficient(coefficients);
    }

    public Coefficients[] getStrayLightCorrectionCoefficient() {
        return strayLight.getStrayLightCorrectionCoefficient();
    }
    
    public double getStrayLight(int index) {
        return strayLight.getStrayLight(index);
    }
    
    public void setStrayLight(double strayLight, int index) {
        this.strayLight.setStrayLight(strayLight, index);
    }
    
    public void writeNonlinearityCoefficientsToSpectrometer(Coefficients[] coefficients) throws IOException {
        nonlinearity.writeNonlinearityCoefficientsToSpectrometer(coefficients);
    }

    public Coefficients[] readNonlinearityCoefficientsFromSpectrometer() {
        return nonlinearity.readNonlinearityCoefficientsFromSpectrometer();
    }

    public void setNonlinearityCoefficients(Coefficients[] coefficients) {
        this.nonlinearity.setNonlinearityCoefficients(coefficients);
    }

     public Coefficients[] getNonlinearityCoefficients() {
        return nonlinearity.getNonlinearityCoefficients();
    }
    
    public double[] getNonlinearityCoefficientsSingleChannel(int channelIndex) {
    	return nonlinearity.getNonlinearityCoefficientsSingleChannel(channelIndex);
    }

    public void setNonlinearityCoefficientsSingleChannel(double[] nonlinearities, int channelIndex) {
        this.nonlinearity.setNonlinearityCoefficientsSingleChannel(nonlinearities, channelIndex);
    }
    
    public int setI2CBytes(byte address, byte numBytes, byte[] i2C) throws IOException {    
    	return i2c.setI2CBytes(address, numBytes, i2C);
    }
    
    public byte[] getI2CBytes(byte address, byte numBytes) throws IOException {
    	return i2c.getI2CBytes(address, numBytes);
    }
    
    public byte[] getSPIBytes(byte[] message, int length) throws IOException {
    	return spi.getSPIBytes(message, length);
    }
          
    public int getSaturationIntensity() {
        return tec.getSaturationIntensity();
    }
    
    public boolean setSaturationIntensity(int saturationIntensity,
            String key) {
        return tec.setSaturationIntensity(saturationIntensity,
                key);
    }
    
    /** Turn the TEC cooler on or off.
     *@param enable true means attempt to turn the cooler on,
     * false means turn the cooler off
     *@throws IOException if cannot communicate with the spectrometer.
     */
    public void setTECEnable(boolean enable) throws IOException {
        tec.setTECEnable(enable);
    }
    
    
    /** Query if the TEC cooler is On or Enabled.
     * @return the state of the cooler.
     */
    public Boolean getTECEnable() {
        return tec.getTECEnable();
    }
    
    /** Turn on/off the cooling fan for cooling the TEC cooler's hot side.
     *
     * @param enable true means attempt turn on fan, false means turn off fan.
     */
    public void setFanEnable(boolean enable) throws IOException {
        tec.setFanEnable(enable);
    }
    
    
    /** Query if the cooling fan is on or off.
     * @return the fan state.
     */
    public Boolean getFanEnable() {
        return tec.getFanEnable();
    }
    
    
    /** Query the Detector Temperature in Degrees Celsius.
     * @return temperature (measured in Degrees Celsius) for the detector
     * @throws IOException if cannot communicate with the spectrometer.
     */
    public double getDetectorTemperatureCelsius() throws IOException {
        return tec.getDetectorTemperatureCelsius();
    }
    
    /** Query the Desired Setpoint Detector Temperature in Degrees Celsius.
     * @return temperature (measured in Degrees Celsius) that the spectrometer
     * is currently trying to achieve.
     * @throws IOException if cannot communicate with the spectrometer.
     */
    public double getDetectorTemperatureSetPointCelsius() throws IOException {
        return tec.getDetectorTemperatureSetPointCelsius();
    }
    
    
    /** Set the Setpoint Detector Temperature in Degrees Celsius.
     *
     * @param point temperature (measured in Degrees Celsius)
     * that we would like the spectrometer to reach.
     * @throws IOException if cannot communicate with the spectrometer.
     */
    public void setDetectorSetPointCelsius(double point)
            throws IOException {
        tec.setDetectorSetPointCelsius(point);
    }
    
    /** Query the Board Temperature in Degrees Celsius.
     * @return temperature (measured in Degrees Celsius) of the board
     * @throws IOException if cannot communicate with the spectrometer.
     */
    public double getBoardTemperatureCelsius() throws IOException {
        return boardTemperature.getBoardTemperatureCelsius();
    }
    
    /** Query the Setpoint Temperature in Degrees Celsius.
     * @return temperature (measured in Degrees Celsius) that we would like
     * the spectrometer to reach.
     */
    public Double getDetectorSetPointCelsius() {
        return tec.getDetectorSetPointCelsius();
    }
    
    /** Get the lowest temperature in degrees celsius you may set the
     * setpoint detector temperature to.
     *
     * @return smallest possible Celsius temperature allowed.
     */
    public double getSetPointMinimumCelsius() {
        return tec.getSetPointMinimumCelsius();
    }

    /** Get the highest temperature in degrees celsius you may set the
     * setpoint detector temperature to.
     *
     * @return highest possible Celsius tempertaure allowed.
     */
    public double getSetPointMaximumCelsius() {
        return tec.getSetPointMaximumCelsius();
    }
    
    /** What amount do you need to increment the Setpoint temperature
     * by each "step"?
     * @return the amount one must change the detector setpoint temperature.
     */
    public double getSetPointIncrementCelsius() {
        return tec.getSetPointIncrementCelsius();
    }
    
    /** Query if the spectrometer hardware can save the state of the TEC Cooler.
     *
     * @return true if you can save the state and false otherwise.
     */
    public boolean isSaveTECStateEnabled() {
        return tec.isSaveTECStateEnabled();
    }
    
    /** After changing the temperature setpoint value, you may wish to
     * call this method to save the value to the hardware.
     * @throws IOException if cannot communicate via the usb.
     */
    public void saveTECState() throws IOException {
        tec.saveTECState();
    }

    public void clearBuffer() throws IOException {
        dataBuffer.clearBuffer();
    }

    public int getBufferCapacity() throws IOException {
        return dataBuffer.getBufferCapacity();
    }

    public int getBufferCapacityMaximum() {
        return dataBuffer.getBufferCapacityMaximum();
    }

    public int getBufferCapacityMinimum() {
        return dataBuffer.getBufferCapacityMinimum();
    }

    public int getNumberOfElements() throws IOException {
        return dataBuffer.getNumberOfElements();
    }

    public void setBufferCapacity(int bufferSize) throws IOException {
        dataBuffer.setBufferCapacity(bufferSize);
    }
    
    public void abortAcquisition() throws IOException {
        dataBuffer.abortAcquisition();
    }
    
    public void startAcquisition() throws IOException {
        dataBuffer.startAcquisition();
    }
}
