/*
 * Drives a 1044-pixel USB spectrometer by exchanging framed binary request and reply messages over
 * bulk endpoints. Opening a device does four things: it sets the detector geometry and timing
 * limits, opens the USB handle, builds one feature object per capability and registers each in
 * featureMap under its generic implementation class. Most interface methods then forward to those
 * feature objects. Stored settings such as the serial number and calibration coefficients are
 * reached through numbered info slots, which become queryDevice reads or acknowledged
 * sendCommandToDevice writes. Spectra are fetched by requestSpectrum followed by readSpectrum, and
 * formatData decodes the reply's pixel block; every request/reply exchange locks in and then out,
 * in that order.
 */
package com.ralvadex.omnidriver.spectrometer.qepro;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;
import com.ralvadex.omnidriver.features.ByteConversions;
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
import com.ralvadex.omnidriver.features.throughput.OBPSpectrum;
import com.ralvadex.omnidriver.features.throughput.Throughput;
import com.ralvadex.omnidriver.features.throughput.ThroughputImpl;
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
 * User communication layer for Qepro models.
 */
public class QEPro extends USBSpectrometer implements WavelengthCalibrationProvider, StrayLightCorrection, SingleStrobe, ContinuousStrobe, GPIO, ExternalTriggerDelay, HardwareTrigger, NonlinearityCorrectionProvider,
	IrradianceCalibrationFactor, I2CBus, SPIBus, OceanBinaryProtocolProvider, DataBuffer, BoardTemperature, ThermoElectric, Throughput
{
	/**
	 * Slot table returned by getScoreboard. Because it is static, one 64-entry array is shared by
	 * every object of this class, not one per device.
	 */
	static Spectrometer[] scoreboard = new Spectrometer[64];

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
	 * Last strobe state that setStrobeEnable sent with every command acknowledged. Null means no
	 * state is known, which forces the next setStrobeEnable call to send all three commands.
	 */
	private Boolean lastStrobeEnable = null;
	private BoardTemperatureGUIProvider boardTemperature;
	private ThermoElectricGUIProvider tec;
	private DataBufferGUIProvider dataBuffer;

	/**
	 * Bulk endpoint address for host-to-device transfers. With the USB direction bit (0x80) clear,
	 * it names endpoint 1 OUT.
	 */
	private final static short DATA_OUT =  (short)0x0001;
	/**
	 * Endpoint address with the USB direction bit set, naming endpoint 1 IN. Both reply
	 * descriptors built in setEndpoints use it.
	 */
	private final static short DATA_IN =   (short)0x0081;
	
	/**
	 * Size of one bulk packet. queryDevice and sendCommandToDevice read exactly this many bytes
	 * for the reply header before deciding whether more data follows.
	 */
	private final static short MAX_PACKET_SIZE = 64;


	/** Default constructor.
	 * <p>
	 * Opens the next unclaimed USB spectrometer; any error while opening is ignored.
	 * 
	 * @throws IOException declared for subclasses; errors are swallowed here.
	 */
	public QEPro() throws IOException
	{
		// Any exception from endpoint setup or opening is discarded. The object can then exist
		// with no open device and with every feature field still null; the index constructor lets
		// such exceptions reach the caller instead.
		try
		{
			setEndpoints();
			this.openNextUnclaimedUSB();
		}
		catch(Exception e) {}
	}

	public QEPro(int index) throws IOException
	{
		// Endpoints are set before the device is opened because every later transfer in this class
		// sends to, or reads from, these descriptors.
		setEndpoints();
		this.openSpectrometer(index);
	}

	/**
	 * Builds the three descriptors this class uses: one OUT endpoint for requests and two IN
	 * descriptors that both point at DATA_IN, so high-speed and low-speed reads come from the same
	 * endpoint. Each call replaces the earlier descriptor objects.
	 */
	public void setEndpoints()
	{
		this.dataOutEndPoint = new USBEndpointDescriptor((byte)7, (byte)5, DATA_OUT, (byte)2, MAX_PACKET_SIZE, (byte)0);
		this.highSpeedInEndPoint1 = new USBEndpointDescriptor((byte)7, (byte)5, DATA_IN, (byte)2, MAX_PACKET_SIZE, (byte)0);
		this.lowSpeedInEndPoint = new USBEndpointDescriptor((byte)7, (byte)5, DATA_IN, (byte)2, MAX_PACKET_SIZE, (byte)0);
	}

	/**
	 * Hands the base class the class-wide static table, so all objects of this class share one
	 * scoreboard.
	 */
	@Override
	protected Spectrometer[] getScoreboard() { return scoreboard; }


	/** Initialize communication for the QEPro at the specified position in the system's
	 * connected spectrometer list.  Note that this position may change through attaches
	 * and detaches, so the calling program must keep track of any spectrometer-specific settings.
	 * 
	 * @param index position of the desired device in the system's list of connected devices.
	 * @throws IOException Passed on from the USB layers.
	 */
	@Override
	public void openSpectrometer(int index)  throws IOException
	{
		// These limits drive the clamping in setIntegrationTime. With minimum 8000, increment 1
		// and base 1, a request below 8000 becomes 8000, and larger values up to Integer.MAX_VALUE
		// pass through unchanged.
		integrationTimeMinimum = 8000;
		integrationTimeMaximum = Integer.MAX_VALUE;
		integrationTimeIncrement = 1;
		integrationTimeBase = 1;
		numberOfCCDPixels = 1044;
		numberOfDarkCCDPixels = 8;
		maxIntensity = 200000;
		// Raw receive buffer size: 1044 pixels at 4 bytes each plus 32 and 64 more bytes, so 4176
		// + 32 + 64 = 4272. It depends on numberOfCCDPixels, so it must stay after that
		// assignment.
		pipeSize = numberOfCCDPixels * 4  + 32 + 64;
		rawData = new byte[pipeSize];

		// A single channel at index 0 with fresh Coefficients. The channel-indexed wavelength,
		// stray-light and nonlinearity methods below take this index.
		channelIndex = 0;
		channels = new SpectrometerChannel[1];
		channels[channelIndex] = new SpectrometerChannel(this,new Coefficients(),channelIndex);
		numChannels = 1;
		productID = 0x4004;
		// The device is opened only after all geometry fields are set. If openDevice throws, those
		// fields keep their new values, but no feature objects are built and finishConstruction
		// does not run.
		usb.openDevice(vendorID, productID, index);
		deviceIndex = index;

		// Features are created after the device is open and before finishConstruction, so
		// featureMap is filled by the time finishConstruction runs. The configuration object is
		// created last.
		initFeatures(usb);

		finishConstruction();
		configuration = new QEProConfiguration(this);
	}

	/** Initialize interface to features available on this spectrometer.
	 * <p>
	 * This method must be called before any Feature-dependent (such as get/set wavelengths)
	 * methods are called in the driver.  Constructor/Add the Feature here.
	 * 
	 * @param usb Base USB communications object
	 * @throws java.io.IOException passed on from the USB
	 */

	private void initFeatures(USBInterface usb) throws IOException
	{
		// Each feature is stored both in a typed field, for the forwarding methods below, and in
		// featureMap under its generic implementation class, so a lookup by that class returns the
		// model-specific object. The trigger feature is given four modes: normal, sync, level and
		// edge.
		hardwareTrigger = new HardwareTriggerImpl_QEPro(this, usb, new QEProTriggerMode[] { new QEProTriggerMode(QEProTriggerMode.QEPRO_TRIGGER_MODE_NORMAL), new QEProTriggerMode(QEProTriggerMode.QEPRO_TRIGGER_MODE_SYNC), new QEProTriggerMode(QEProTriggerMode.QEPRO_TRIGGER_MODE_LEVEL), new QEProTriggerMode(QEProTriggerMode.QEPRO_TRIGGER_MODE_EDGE), });
		featureMap.put(HardwareTriggerImpl.class, (HardwareTriggerImpl)hardwareTrigger);

		triggerDelay = new ExternalTriggerDelayImpl_QEPro(this,usb);
		featureMap.put(ExternalTriggerDelayImpl.class, (ExternalTriggerDelayImpl)triggerDelay);

		tec = new ThermoElectricImpl_QEPro(this, usb, -40.0, 40.0, 1.0 );
		featureMap.put(ThermoElectricImpl.class, (ThermoElectricImpl)tec);
						
		gpio = new GPIOImpl_QEPro(this, usb);
		featureMap.put(GPIOImpl.class, (GPIOImpl)gpio);

		singleStrobe = new SingleStrobeImpl_QEPro(this, usb);
		featureMap.put(SingleStrobeImpl.class, (SingleStrobeImpl)singleStrobe);

		continuousStrobe = new ContinuousStrobeImpl_QEPro(this, usb);
		featureMap.put(ContinuousStrobeImpl.class, (ContinuousStrobeImpl)continuousStrobe);

		// The wavelength, nonlinearity and stray-light features use generic implementations,
		// constructed with usb first and this second; the model-specific ones take this first.
		wavelength = new WavelengthCalibrationImpl(usb, this);
		featureMap.put(WavelengthCalibrationImpl.class, (WavelengthCalibrationImpl)wavelength);

		nonlinearity = new NonlinearityCorrectionImpl(usb, this);
		featureMap.put(NonlinearityCorrectionImpl.class, (NonlinearityCorrectionImpl)nonlinearity);

		strayLight = new StrayLightCorrectionImpl(usb, this);
		featureMap.put(StrayLightCorrectionImpl.class, (StrayLightCorrectionImpl)strayLight);
		
		// Irradiance calibration uses a model-specific implementation but, unlike the features
		// above, is not included in getGUIFeatures.
		irradCal = new IrradianceCalibrationFactorImpl_QEPro(this, usb);
		featureMap.put(IrradianceCalibrationFactorImpl.class, (IrradianceCalibrationFactorImpl)irradCal);

		i2c = new I2CBusImpl_QEPro(this, usb);
		featureMap.put(I2CBusImpl.class, (I2CBusImpl)i2c);
		
		spi = new SPIBusImpl_QEPro(this, usb);
		featureMap.put(SPIBusImpl.class, (SPIBusImpl)spi);
		
		boardTemperature = new BoardTemperatureImpl_QEPro(this, usb);
		featureMap.put(BoardTemperatureImpl.class, (BoardTemperatureImpl)boardTemperature);

		dataBuffer = new DataBufferImpl_QEPro(this, usb);
		featureMap.put(DataBufferImpl.class, (DataBufferImpl)dataBuffer);

		// The throughput feature receives this object twice. It is kept only in featureMap, with
		// no typed field.
		ThroughputImpl thruPut = new ThroughputImpl(this, this, usb);
		featureMap.put(ThroughputImpl.class, thruPut);
	}
	
    /** Get the spectrometer's serial number
     * 
     * @return A byte array containing Serial Number characters
     * @throws IOException if "Request Serial Number" command fails.
     */
	protected byte[] readSerialNumber() throws IOException 
	{ 
		// Sends a query without a payload and returns the reply data unchanged, or null when
		// queryDevice rejects the reply; getInfo stops at the first zero byte when turning it into
		// text.
		byte[] data = queryDevice(256, null);
		return data;
	}


    /** Set the spectrometer's serial number
     * 
     * @param sn A byte array containing Serial Number characters
     * @throws IOException if the "Set Serial Number" command fails.
     */
	protected void writeSerialNumber(byte[] sn) throws IOException 
	{ 
		// Only the bytes before the first zero are sent. Example: {'Q','1','2',0,'9'} gives len 3
		// and payload "Q12". An array with no zero is sent whole, and an array starting with zero
		// sends an empty payload.
		int len;

		// find the length of the C-style string (look for zero terminator)
		for(len=0; len<sn.length && 0!=sn[len]; len++);

		// now copy the bytes
		byte[] buf = new byte[len];
		System.arraycopy(sn, 0, buf, 0, len);

		// An unacknowledged or rejected command becomes an IOException, so callers never see a
		// false result from this method.
		boolean success = sendCommandToDevice(272, buf);
		if(false == success) { throw new IOException("Failed to set serial number."); }
	}
	

	/** Get the specified wavelength calibration coefficient
     * 
	 * @param order the coefficient order to retrieve
	 * @return a float representing the requested coefficient value
	 * @throws IOException if the request or reply fails
	 */
	protected float readWavelengthCoeff(int order) throws IOException 
	{ 
		// The order travels as one immediate-data byte. The cast keeps only the low 8 bits, so
		// order 200 is sent as the byte value -56.
		byte[] data = queryDevice(1573121, new byte[] { (byte)order });
		if(null != data && data.length >= 4) 
		{ 
			// The four reply bytes are little-endian, with data[0] the lowest, and the assembled
			// int is reinterpreted as float bits. Example: reply {0x00, 0x00, 0xC0, 0x3F} forms
			// 0x3FC00000, which is 1.5f.
			int temp = ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
			float retval = Float.intBitsToFloat(temp);
			return retval;
		}
		// When the reply is null or shorter than 4 bytes, order 1 yields 1 and every other order
		// yields 0. A missing reply therefore gives a number, not an exception.
		switch(order) // defaults in case the spectrometer goofs
		{
		case 1: return 1f;
		default: return 0f;
		}
	}


    	/** set the specified wavelength calibration coefficient
    	 * 
         * @param raw raw coefficient value
	     * @param order the coefficient order
         * @throws IOException if the request fails
    	 */
	protected void writeWavelengthCoeff(byte[] raw, int order) throws IOException 
	{
		// The payload is one order byte followed by the float's 4 bytes, lowest first. This is the
		// same layout that readWavelengthCoeff decodes from the reply.
		byte[] data = new byte[5];
		int temp;

		String str = new String();
		// Each byte is widened to a char and the text is parsed as a float. Non-numeric text such
		// as "abc" makes Float.parseFloat throw NumberFormatException before anything is sent.
		// Example: "1.5" gives 1.5f, bits 0x3FC00000, payload {order, 0x00, 0x00, 0xC0, 0x3F}.
		for (int i = 0; i < raw.length; i++ ) str += (char) raw[i];
		float f = Float.parseFloat(str);

		temp = Float.floatToRawIntBits(f);
		data[0] = (byte) order;
		data[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(temp));
		data[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(temp));
		data[3] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(temp)); 
		data[4] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(temp)); 

		boolean success = sendCommandToDevice(1573137, data);
		if(false == success) { throw new IOException("Failed to write wavelength coefficient."); }
	}


    	/** read the specified coefficient for nonlinearity correction 
    	 * 
    	 * @param order the coefficient order to read
    	 * @return requested nonlinearity coefficient value
         * @throws IOException if the request fails
    	 */
	protected float readNonlinearityCoeff(int order) throws IOException 
	{ 
		// Same decoding and defaults as readWavelengthCoeff, using the nonlinearity query type.
		// getInfoBytes reaches this method for slots 6 to 13, as orders 0 to 7.
		byte[] data = queryDevice(1577217, new byte[] { (byte)order });
		if(null != data && data.length >= 4) 
		{ 
			int temp = ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
			float retval = Float.intBitsToFloat(temp);
			return retval;
		}
		switch(order) // defaults in case the spectrometer goofs
		{
		case 1: return 1f;
		default: return 0f;
		}
	}


	/**
	 * Mirrors writeWavelengthCoeff with the nonlinearity command type: decimal text in, one order
	 * byte plus 4 little-endian float bytes out, and an IOException when the device does not
	 * acknowledge.
	 */
	protected void writeNonlinearityCoeff(byte[] raw, int order) throws IOException 
	{
		byte[] data = new byte[5];
		int temp;

		String str = new String();
		for (int i = 0; i < raw.length; i++ ) str += (char) raw[i];
		float f = Float.parseFloat(str);
		
		temp = Float.floatToRawIntBits(f);
		data[0] = (byte) order;
		data[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(temp));
		data[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(temp));
		data[3] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(temp)); 
		data[4] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(temp)); 

		boolean success = sendCommandToDevice(1577233, data);
		if(false == success) { throw new IOException("Failed to write linearity coefficient."); }
	}
	

	/**
	 * Same little-endian float decoding as the other coefficient readers. Unlike them, a missing
	 * or short reply gives 0 for every order, including order 1; getInfoBytes only ever asks for
	 * order 0.
	 */
	protected float readStrayLightCoeff(int order) throws IOException 
	{ 
		byte[] data = queryDevice(1585409, new byte[] { (byte)order });
		if(null != data && data.length >= 4) 
		{ 
			int temp = ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
			float retval = Float.intBitsToFloat(temp);
			return retval;
		}
		return 0f; // no default value for stray light
	}


	/**
	 * Same text-to-float payload build as writeWavelengthCoeff. setInfoBytes always passes order
	 * 0.
	 */
	protected void writeStrayLightCoeff(byte[] raw, int order) throws IOException 
	{
		byte[] data = new byte[5];
		int temp;

		String str = new String();
		for (int i = 0; i < raw.length; i++ ) str += (char) raw[i];
		float f = Float.parseFloat(str);

		temp = Float.floatToRawIntBits(f);
		data[0] = (byte) order;			
		data[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(temp));
		data[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(temp));
		data[3] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(temp)); 
		data[4] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(temp)); 

		boolean success = sendCommandToDevice(1585425, data);
		if(false == success) { throw new IOException("Failed to write stray light coefficient."); }
	}
	
	
	@Override
	public String getFirmwareVersion() throws IOException 
	{ 
		// The version is built from the first two reply bytes in reverse order, each printed as
		// lowercase hex without padding. Example: reply {0x0A, 0x01} gives "1.a". A rejected query
		// or a reply shorter than 2 bytes yields an empty string.
		byte[] payload = queryDevice(144, null);
		if(null != payload && payload.length > 1)
			return Integer.toHexString(payload[1] & 0xFF) + "." + Integer.toHexString(payload[0] & 0xFF);

		return new String();
	}



	@Override
	public String getInfo(int slot) throws IOException
	{
		// A null from getInfoBytes is treated as empty, and characters stop at the first zero
		// byte, so zero-padded fields read back without their padding. Each byte becomes one char
		// directly, with no charset decoding.
		byte[] bytes = getInfoBytes(slot);
		if(null == bytes) { bytes = new byte[0]; }

		String retval = new String();
		for(int i=0; i<bytes.length && bytes[i] != 0; i++)
		{ retval += (char)bytes[i]; }

		return retval;
	}



	@Override
	public byte[] getInfoBytes(int slot) throws IOException
	{
		// Slot map shared with setInfoBytes: 0 is the serial number, 1-4 are wavelength
		// coefficients of order 0-3, 5 is the stray-light coefficient, and 6-13 are nonlinearity
		// coefficients of order 0-7. Numeric slots return the float's decimal text; slot 8 reads
		// nonlinearity order 2, for example. Any slot past 14 gives "0.0".
		byte[] retval = new byte[0];
		float coeff = 0;
		
		switch(slot)
		{
			case 0  : retval = readSerialNumber(); break;
			case 1  :
			case 2  :
			case 3  :
			case 4  : coeff = readWavelengthCoeff((slot-1)); retval = Float.toString(coeff).getBytes("US-ASCII"); break;
			case 5  : coeff = readStrayLightCoeff(0); retval = Float.toString(coeff).getBytes("US-ASCII"); break;
			case 6  :
			case 7  :
			case 8  :
			case 9  :
			case 10 :
			case 11 :
			case 12 :
			case 13 : coeff = readNonlinearityCoeff((slot-6)); retval = Float.toString(coeff).getBytes("US-ASCII"); break;
			// Slot 14 is answered locally without contacting the device, and setInfoBytes accepts
			// and ignores writes to it.
			case 14 : retval = "7".getBytes("US-ASCII"); break;
			default : retval = Float.toString(0f).getBytes("US-ASCII"); break;
		}

		return retval;
	}

    	
	/** Not supported on this model.
    	 * 
    	 * @return an empty array
         * @throws IOException never thrown here.
    	 */
	@Override
	public byte[] getStatusArray() throws IOException 
	{
		return new byte[0];
	}

	/**
	 * Does nothing; all device setup happens in openSpectrometer.
	 */
	@Override
	public void initialize() throws IOException
	{
	}

	@Override
	public void setInfo(int slot, String str) throws IOException
	{
		// The text is encoded as US-ASCII before dispatch, so characters outside ASCII become the
		// charset's replacement byte.
		setInfoBytes(slot, str.getBytes("US-ASCII"));
	}

	@Override
	public void setInfoBytes(int slot, byte[] byteArray) throws IOException
	{
		// Uses the same slot numbers as getInfoBytes. Coefficient slots expect decimal text such
		// as "0.25", and slot 14 is silently ignored. Any other slot throws
		// UnsupportedOperationException, including slots that getInfoBytes answers with "0.0".
		switch(slot)
		{ 
			case 0  : writeSerialNumber(byteArray); break;
			case 1  :
			case 2  :
			case 3  :
			case 4  : writeWavelengthCoeff(byteArray, (slot-1)); break;
			case 5  : writeStrayLightCoeff(byteArray, 0); break;
			case 6  :
			case 7  :
			case 8  :
			case 9  :
			case 10 :
			case 11 :
			case 12 :
			case 13 : writeNonlinearityCoeff(byteArray, (slot-6)); break;
			case 14 : break;
			default : throw new UnsupportedOperationException("Not supported yet."); 
		}
	}


	@Override
	public void setIntegrationTime(int intTime) throws IOException
	{
		// The early return compares the raw request with the cached value before clamping. A
		// repeated out-of-range request is therefore clamped and sent again each time, while a
		// repeat of the current value sends nothing.
		if(intTime == integrationTime) { return; }

		// Bounds checking 
		int maxTime = getIntegrationTimeMaximum();
		int minTime = getIntegrationTimeMinimum();
		
		// Clamp to the limits set in openSpectrometer; for example, 5000 becomes 8000.
		if(intTime < minTime) { intTime = minTime; }
		else if(intTime > maxTime) { intTime = maxTime; }

		// enforce increment spacing
		intTime -= intTime % getIntegrationTimeIncrement();

		// remember 
		int newIntegrationTime = intTime;
		// The cache keeps the unscaled value, while the device receives the value divided by the
		// base, which is 1 here.
		intTime /= getIntegrationTimeBase();

		// send it to the spectrometer
		byte[] iData = new byte[4];
		// Sent as 4 bytes, lowest first; 8000 (0x1F40) becomes {0x40, 0x1F, 0x00, 0x00}.
		iData[0] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(intTime));
		iData[1] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(intTime));
		iData[2] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(intTime)); 
		iData[3] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(intTime)); 

		boolean success = sendCommandToDevice(1114128, iData);

		if(false == success) { throw new IOException("Failed to set integration time."); }
		// The cache is updated only after the device acknowledges. A failed send leaves the old
		// value, so a retry with the same request is not skipped.
		integrationTime = newIntegrationTime;
	}
	
	
	/**
	 * Sends one byte, 1 or 0, as an acknowledged command. Within this class, only setStrobeEnable
	 * calls it.
	 */
	private void setLampEnable(boolean enable) throws IOException
	{
		byte[] state = new byte[1];

		state[0] = (byte) (enable? 1: 0);
		boolean success = sendCommandToDevice(1115152, state);
		if(false == success) { throw new IOException("Failed to set integration time."); }
	}

	@Override
	public void setSingleStrobeEnable(boolean enable) throws IOException
	{
		// Sends the enable byte to the device directly, whereas getSingleStrobeEnable below asks
		// the single-strobe feature object, so the setter and getter take different paths.
		byte[] state = new byte[1];

		state[0] = (byte) (enable? 1 :0);
		boolean success = sendCommandToDevice(3145746, state);
		if(false == success) { throw new IOException("Failed to set integration time."); }
	}

	@Override
	public boolean getSingleStrobeEnable() throws IOException
	{
		return singleStrobe.getSingleStrobeEnable();
	}

	/**
	 * Private; reached only through setStrobeEnable, which sends the lamp, single-strobe and
	 * continuous-strobe enables in that order.
	 */
	private void setContinuousStrobeEnable(boolean enable) throws IOException
	{
		byte[] state = new byte[1];

		state[0] = (byte) (enable? 1 :0);
		boolean success = sendCommandToDevice(3211281, state);

		if(false == success) { throw new IOException("Failed to set integration time."); }
	}

	@Override
	public void setStrobeEnable(boolean enable) throws IOException
	{
		if(null != lastStrobeEnable && lastStrobeEnable.booleanValue() == enable) { return; }

		// The cached state is updated only after all three commands succeed. If one of them
		// throws, a repeat call with the same value sends again. The first call always sends,
		// because the cache starts as null.
		lastStrobeEnable = null;

		// If a later command throws, the earlier ones in this sequence have already taken effect
		// on the device, while lastStrobeEnable stays null.
		setLampEnable(enable);
		setSingleStrobeEnable(enable);
		setContinuousStrobeEnable(enable);
		lastStrobeEnable = new Boolean(enable);
	}
	
	public byte[] readBenchID() throws IOException
	{
			// Returns the raw reply bytes, or null when the query is rejected. No decoding or
			// terminator handling is done here.
			return queryDevice(1769472, null);
	}

	public void writeBenchID(byte[] id) throws IOException
	{
		// The id bytes are sent as given. Up to 16 bytes travel as immediate data and longer
		// arrays as a separate payload, as sendCommandToDevice decides.
		boolean success = sendCommandToDevice(1769488, id);
		if(false == success) { throw new IOException("Failed to set bench ID."); }
	}
	
	public byte[] readBenchSerialNumber() throws IOException
	{
		return queryDevice(1769728, null);
	}

	public void writeBenchSerialNumber(byte[] sn) throws IOException
	{
		boolean success = sendCommandToDevice(1769744, sn);
		if(false == success) { throw new IOException("Failed to set bench serial number."); }
	}
	
	public byte[] readDetectorSerialNumber() throws IOException
	{
		// Raw reply bytes or null, like readBenchSerialNumber.
		return queryDevice(1771264, null);
	}

	public void writeDetectorSerialNumber(byte[] sn) throws IOException
	{
		boolean success = sendCommandToDevice(1771280, sn);
		if(false == success) { throw new IOException("Failed to set bench serial number."); }
	}
	
	
	public Integer readSlitWidthMicrons() throws IOException
	{
		// Reply byte 1 is the high byte and byte 0 the low byte, so {0x19, 0x00} gives 25. A
		// rejected or short reply returns null rather than a default.
		byte[] data = queryDevice(1769984, null);
		if(null != data && data.length >= 2) 
		{
			return new Integer(ByteRoutines.makeWord(data[1], data[0]));
		}
		return null;
	}
	
	public void writeSlitWidthMicrons(short microns) throws IOException
	{
		byte[] payload = new byte[2];
		// Written low byte first, the order readSlitWidthMicrons expects, so 25 becomes {0x19,
		// 0x00}. The masks keep 8 bits per byte, so a negative short such as -1 sends {0xFF,
		// 0xFF}.
		payload[0] = (byte)(microns & 0x00FF);
		payload[1] = (byte)(microns >> 8 & 0x00FF);
		
		boolean success = sendCommandToDevice(1770000, payload);
		if(false == success) { throw new IOException("Failed to set slit width."); }
	}
	
	public Integer readFiberDiameterMicrons() throws IOException
	{
		// Same two-byte layout and null handling as readSlitWidthMicrons.
		byte[] data = queryDevice(1770240, null);
		if(null != data && data.length >= 2) 
		{
			return new Integer(ByteRoutines.makeWord(data[1], data[0]));
		}
		return null;
	}
	
	public void writeFiberDiameterMicrons(short microns) throws IOException
	{
		// Same low-byte-first encoding as writeSlitWidthMicrons.
		byte[] payload = new byte[2];
		payload[0] = (byte)(microns & 0x00FF);
		payload[1] = (byte)(microns >> 8 & 0x00FF);
		
		boolean success = sendCommandToDevice(1770256, payload);
		if(false == success) { throw new IOException("Failed to set fiber diameter."); }
	}
	
	public byte[] readGrating() throws IOException
	{
		// Grating, coating and filter share one pattern: reads return the raw reply or null, and
		// writes send the caller's bytes unchanged and throw IOException when not acknowledged.
		return queryDevice(1770496, null);
	}

	public void writeGrating(byte[] grating) throws IOException
	{
		boolean success = sendCommandToDevice(1770512, grating);
		if(false == success) { throw new IOException("Failed to set grating."); }
	}
	
	public byte[] readCoating() throws IOException
	{
		return queryDevice(1771008, null);
	}

	public void writeCoating(byte[] coating) throws IOException
	{
		boolean success = sendCommandToDevice(1771024, coating);
		if(false == success) { throw new IOException("Failed to set coating."); }
	}
	
	public byte[] readFilter() throws IOException
	{
		return queryDevice(1770752, null);
	}

	public void writeFilter(byte[] filter) throws IOException
	{
		boolean success = sendCommandToDevice(1770768, filter);
		if(false == success) { throw new IOException("Failed to set coating."); }
	}
	

	@Override
	protected Spectrum formatData(byte[] raw, Spectrum spec) throws IOException
	{
		 // The reply data starts with a 32-byte metadata block, and the pixel values follow it.
		 final int metadataLength = 32;
		 final byte zero = (byte)0;
		 
		double[] spectrum = spec.getSpectrum();

		logger.finest("Formatting data");

		 // Counts at or above this value mark the spectrum saturated and are clipped to it. The
		 // flag is cleared first so that saturation from an earlier spectrum does not carry over.
		 double saturationValue = getMaxIntensity();
		 spec.setSaturated(false);

		// The whole raw buffer is parsed as one message. Missing data, or data shorter than the
		// metadata block, raises IOException instead of producing a partial spectrum.
		OceanBinaryProtocolMessage obp = OceanBinaryProtocolMessage.parseByteStream(raw);
		byte[] data = obp.getData();

		if(null == data || data.length < metadataLength)
		{
			throw new IOException("Bad spectral message format");
		}


		byte[] metadata = new byte[metadataLength];
		System.arraycopy(data, 0, metadata, 0, metadataLength);

		// The pixel block is everything after the metadata. The loop stops at the shorter of the
		// spectrum array and the whole 4-byte pixels available, and leaves later spectrum entries
		// unchanged.
		byte[] pixels = new byte[obp.getData().length - metadataLength];
		System.arraycopy(data, metadataLength, pixels, 0, pixels.length);

			 // each pixel is 4 bytes, little endian; only the low 20 bits are used
			 for(int i=0; i < spectrum.length && i < (pixels.length / 4); i++)
			 {
				// Only the low three bytes of each pixel are read; the fourth is skipped, and
				// makeDWord gets zero as its top byte before the 20-bit mask. Example: {0x40,
				// 0x0D, 0x03, any} gives 0x030D40 = 200000, which with a limit of 200000 sets the
				// saturated flag.
				byte LSWLSB = pixels[4*i];
			    	byte LSWMSB = pixels[4*i + 1];
			       	byte MSB = pixels[4*i + 2];

				int pixel =ByteRoutines.makeDWord(zero, MSB, LSWMSB, LSWLSB) & 0x000FFFFF;
				spectrum[i] = (double) pixel;

				if (pixel >=  saturationValue)
				{
					spec.setSaturated(true);
					// Clipping example: a raw count of 250000 against a limit of 200000 is stored
					// as 200000.
					pixel = (int) saturationValue; 
				}

				spectrum[i] = (double) pixel;

			 }
		 
		 return spec;
	}


	@Override
	protected void requestSpectrum() throws IOException
	{
		// Sends a request carrying only its message type, without setAckRequestedFlag or a
		// payload. Only out is locked because no reply is read here; readSpectrum collects the
		// spectrum afterwards.
		OceanBinaryProtocolMessage request = new OceanBinaryProtocolMessage();
		request.setMessageType(1050920);
		byte[] stream = request.toByteStream();

		synchronized(out)
		{
			usb.bulkOut(dataOutEndPoint, stream, stream.length); 
		}
	}
	

	@Override
	public GUIProvider[] getGUIFeatures()
	{
		// add the GUI providers to the mix
		Vector features= new Vector();

		// The returned array holds these twelve providers in the order they are added here. The
		// hardware-trigger, irradiance and throughput features are not included.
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



		return (GUIProvider[])features.toArray(new GUIProvider[0]);
	}



	/** Send a query to the spectrometer and read its reply.
	 * 
	 * @param messageType Operation to perform on Spectrometer.  See documentation for available types.
	 * @param payload Optional message payload; pass null if not required.
	 * 
	 * @throws IOException passed on from the lower levels.
	 * @return contents of reply, or null if the reply is missing, mismatched or rejected
	 */
	@Override
	public byte[] queryDevice(int messageType, byte[] payload) throws IOException
	{
		byte[] retval = null;
		OceanBinaryProtocolMessage request = new OceanBinaryProtocolMessage();
		request.setMessageType(messageType);


		if(null != payload)
		{
			// Payloads of up to 16 bytes travel as immediate data inside the message, and longer
			// ones go in the separate payload area. A null payload sends the message type alone.
			if(payload.length <= 16)
			{ request.setImmediateData(payload); }
			else { request.setPayload(payload); }
		}

		byte[] stream = request.toByteStream();
		OceanBinaryProtocolMessage response = null;

		// Locks are taken in, then out, the same order as in sendCommandToDevice and both
		// readSpectrum overrides. This stops two threads from each holding one lock while waiting
		// for the other, and keeps another exchange from taking this reply.
		synchronized(in)
		{
			synchronized(out)
			{
				// begin the query
				usb.bulkOut(dataOutEndPoint, stream, stream.length); 


				// read the response
				// note: we can always read the header block, but if there are any bytes remaining, we must read further
				byte[] headerBuffer = new byte[MAX_PACKET_SIZE];
				byte[] fullBuffer = null;
				// The first read takes one full 64-byte packet, which always contains the header.
				usb.bulkIn(lowSpeedInEndPoint, headerBuffer, headerBuffer.length);


				// check for errors
				response = OceanBinaryProtocolMessage.parseHeaderFromByteStream(headerBuffer);
				// A missing header, a reply to a different message type or a NACK ends the
				// exchange with null. Returning from inside the blocks releases both locks.
				if(null == response || response.getMessageType() != messageType || response.isNackFlagSet())
				{ return retval; }


				// get more data
				int bytesToRead = response.getBytesRemaining() - 20;
				if(bytesToRead > 0)
				{
					fullBuffer = new byte[bytesToRead+headerBuffer.length];
					System.arraycopy(headerBuffer, 0, fullBuffer, 0, headerBuffer.length);
					byte[] extended = new byte[bytesToRead];
					usb.bulkIn(lowSpeedInEndPoint, extended, extended.length);
					System.arraycopy(extended, 0, fullBuffer, headerBuffer.length, extended.length);
				} 
				else { fullBuffer = headerBuffer; }



				// parse the complete message
				response = OceanBinaryProtocolMessage.parseByteStream(fullBuffer);
			}
		}

		// Returns the data of the fully parsed message. Null results only when parsing yields no
		// message.
		if(null != response) { return response.getData(); }

		return retval;
	}


	public boolean sendCommandToDevice(int messageType, byte[] payload, int endPointNumber) throws IOException
	{

		// One 64-byte packet is read back and only its header is parsed, so success depends only
		// on the reply's message type and NACK flag.
		byte[] rawResponse = new byte[MAX_PACKET_SIZE];

		OceanBinaryProtocolMessage request = new OceanBinaryProtocolMessage();
		request.setMessageType(messageType);
		// Every command requests an acknowledgement, and the reply header read below decides the
		// boolean result.
		request.setAckRequestedFlag();


		if(null != payload)
		{
			if(payload.length <= 16)
			{ request.setImmediateData(payload); }
			else { request.setPayload(payload); }
		}


		synchronized(in)
		{
			synchronized(out)
			{
				// begin the query
				byte[] stream = request.toByteStream();

				// endPointNumber 2 selects the second endpoint pair, whose inherited descriptors
				// setEndpoints does not assign. Every other value, including the 1 passed by the
				// two-argument overload, uses the primary pair.
				switch(endPointNumber)
				{
					case 2:
						usb.bulkOut(dataOutEndPoint2, stream, stream.length); 
						usb.bulkIn(lowSpeedInEndPoint2, rawResponse, rawResponse.length);
						break;
					default:
						usb.bulkOut(dataOutEndPoint, stream, stream.length); 
						usb.bulkIn(lowSpeedInEndPoint, rawResponse, rawResponse.length);		
						break;
				}	

				// read the response
				OceanBinaryProtocolMessage response = OceanBinaryProtocolMessage.parseHeaderFromByteStream(rawResponse);

				// make sure response is properly advertised
				if(null == response 
				|| response.getMessageType() != messageType
				|| response.isNackFlagSet())
				{ return false; }
			}
		}
		// True only after a matching header without a NACK. IOExceptions from the transfers
		// propagate instead of turning into false.
		return true;
	}


	/** Send a command to the spectrometer on the default endpoint and wait for its acknowledgement.
	 * 
	 * @param messageType Operation to perform on Spectrometer.  See documentation for available types.
	 * @param payload Optional message payload required for command.  If not required, pass NULL.
	 * 
	 * @throws IOException passed on from the lower levels. 
	 * @return true if the spectrometer acknowledged the command, false otherwise.
	 */
	@Override
	public boolean sendCommandToDevice(int messageType, byte[] payload) throws IOException
	{
		// Always uses the primary endpoint pair, through endpoint number 1.
		return sendCommandToDevice(messageType, payload, 1);
	}


	/** Read a spectrum.
	 * <p>
	 * Override the general super class method to make this thread safe.
	 * 
	 * @throws IOException if we can't get a spectrum from the device or we don't recognize the device format.
	 */
	@Override
	public void readSpectrum() throws IOException
	{
		// The parent's read runs under both locks, in the same in-then-out order as queryDevice,
		// so another thread's query or command cannot interleave its packets with the spectrum
		// transfer.
		synchronized(in)
		{
			synchronized(out)
			{
				super.readSpectrum();
			}
		}
	}
	
	@Override
	protected void readSpectrum(byte[] data) throws IOException
	{
		// Same locking for the variant that takes a buffer. Java monitors are reentrant, so a
		// nested call from the thread that already holds both locks does not block.
		synchronized(in)
		{
			synchronized(out)
			{
				super.readSpectrum(data);
			}
		}
	}


	@Override
	public Coefficients[] getWavelengthCalibrationCoefficients()
	{
		// Wavelength calibration calls forward to the object built in initFeatures. Until
		// openSpectrometer has completed, that field is null and these calls throw
		// NullPointerException, as do all the forwarding methods below.
		return wavelength.getWavelengthCalibrationCoefficients();
	}

	
	@Override
	public double[] getWavelengths(int channelIndex)
	{
		return wavelength.getWavelengths(channelIndex);
	}

	
	@Override
	public Coefficients[] readWavelengthCalibrationCoefficientsFromSpectrometer()
	{
		return wavelength.readWavelengthCalibrationCoefficientsFromSpectrometer();
	}

	
	@Override
	public void setWavelengthCalibrationCoefficients(Coefficients[] coefficients)
	{ 
		wavelength.setWavelengthCalibrationCoefficients(coefficients);
	}

	@Override
	public void setWavelengths(double[] wavelengths, int channelIndex)
	{
		wavelength.setWavelengths(wavelengths, channelIndex);
	}

	
	@Override
	public void writeWavelengthCoefficientsToSpectrometer(Coefficients[] coefficients) throws IOException
	{
		wavelength.writeWavelengthCoefficientsToSpectrometer(coefficients); 
	}

	//------------------- SingleStrobe

	@Override
	public double getSingleStrobeCountsToMicros(int counts)
	{
		// Single-strobe timing and limits come from the feature object; only setSingleStrobeEnable
		// above talks to the device directly.
		return singleStrobe.getSingleStrobeCountsToMicros(counts);
	}

	@Override
	public int getSingleStrobeHigh() throws IOException
	{
		return singleStrobe.getSingleStrobeHigh();
	}

	@Override
	public int getSingleStrobeIncrement()
	{
		return singleStrobe.getSingleStrobeIncrement();
	}

	@Override
	public int getSingleStrobeLow() throws IOException
	{
		return singleStrobe.getSingleStrobeLow();
	}

	@Override
	public int getSingleStrobeMaximum()
	{
		return singleStrobe.getSingleStrobeMaximum();
	}

	@Override
	public int getSingleStrobeMinimum()
	{
		return singleStrobe.getSingleStrobeMinimum();
	}

	@Override
	public void setSingleStrobeHigh(int counts) throws IOException
	{
		singleStrobe.setSingleStrobeHigh(counts);
	}

	@Override
	public void setSingleStrobeLow(int counts) throws IOException
	{
		singleStrobe.setSingleStrobeLow(counts);
	}
	
	
	//------------------- ContinuousStrobe
	@Override
	public double continuousStrobeCountsToMicros(int counts)
	{
		// Continuous-strobe settings forward to the feature object. The private
		// setContinuousStrobeEnable above sends its own command, separate from setContinuousEnable
		// here.
		return continuousStrobe.continuousStrobeCountsToMicros(counts);
	}

	@Override
	public Integer getContinuousStrobeDelay()
	{
		return continuousStrobe.getContinuousStrobeDelay();
	}

	@Override
	public int getContinuousStrobeDelayIncrement(int magnitude)
	{
		return continuousStrobe.getContinuousStrobeDelayIncrement(magnitude);
	}

	@Override
	public int getContinuousStrobeDelayMaximum()
	{
		return continuousStrobe.getContinuousStrobeDelayMaximum();
	}

	@Override
	public int getContinuousStrobeDelayMinimum()
	{
		return continuousStrobe.getContinuousStrobeDelayMinimum();
	}

	@Override
	public void setContinuousStrobeDelay(int durationOfPhase) throws IOException
	{
		continuousStrobe.setContinuousStrobeDelay(durationOfPhase);
	}

	@Override
	public void setContinuousModeType(boolean mode) throws IOException
	{
		continuousStrobe.setContinuousModeType(mode);
	}
	
	@Override
	public void setDelayAfterIntegration(int delay) throws IOException
	{
		continuousStrobe.setDelayAfterIntegration(delay);
	}

	@Override
	public boolean getContinuousModeType()
	{
		return continuousStrobe.getContinuousModeType();
	}

	@Override
	public int getDelayAfterIntegration()
	{
		return continuousStrobe.getDelayAfterIntegration();
	}

	@Override
	public void setContinuousEnable(boolean value) throws IOException
	{
		continuousStrobe.setContinuousEnable(value);
	}

	@Override
	public boolean getContinuousEnable()
	{
		return continuousStrobe.getContinuousEnable();	
	}
	
	//------------------- GPIO
	@Override
	public BitSet getDirectionBits() throws IOException
	{
		// GPIO calls forward unchanged to the GPIO feature; no bit-number or mask checking is done
		// in this class.
		return gpio.getDirectionBits();
	}

	@Override
	public BitSet getMuxBits() throws IOException
	{
		return gpio.getMuxBits();
	}

	@Override
	public int getNumberOfPins()
	{
		return gpio.getNumberOfPins();
	}

	@Override
	public int getTotalGPIOBits()
	{
		return gpio.getTotalGPIOBits();
	}

	@Override
	public int getValueBit(int bitNumber) throws IOException
	{
		return gpio.getValueBit(bitNumber);	
	}

	@Override
	public BitSet getValueBits() throws IOException
	{
		return gpio.getValueBits(); 
	}

	@Override
	public void setDirectionAllBits(BitSet bitSet) throws IOException
	{
		gpio.setDirectionAllBits(bitSet);
	}

	@Override
	public void setDirectionBit(int bit, boolean value) throws IOException
	{
		gpio.setDirectionBit(bit, value);
	}

	@Override
	public void setDirectionBitmask(short bitmask) throws IOException
	{
		gpio.setDirectionBitmask(bitmask);
	}

	@Override
	public void setMuxAllBits(BitSet bitSet) throws IOException
	{
		gpio.setMuxAllBits(bitSet);
	}

	@Override
	public void setMuxBit(int bit, boolean value) throws IOException
	{
		gpio.setMuxBit(bit, value);
	}
	
	@Override
	public void setMuxBitmask(short bitmask) throws IOException
	{
		gpio.setMuxBitmask(bitmask);
	}

	@Override
	public void setValueAllBits(BitSet bitSet) throws IOException
	{
		gpio.setValueAllBits(bitSet); 
	}

	@Override
	public void setValueBit(int bit, boolean value) throws IOException
	{
		gpio.setValueBit(bit, value);
	}

	@Override
	public void setValueBitmask(short bitmask) throws IOException
	{
		gpio.setValueBitmask(bitmask);
	}


	/**
	 * External trigger delay calls forward to the model-specific trigger-delay feature.
	 */
	@Override
	//------------------- ExternalTriggerDelay
	public Integer getExternalTriggerDelay() { return triggerDelay.getExternalTriggerDelay(); }
	@Override
	public int getExternalTriggerDelayIncrement() { return triggerDelay.getExternalTriggerDelayIncrement(); } 
	@Override
	public int getExternalTriggerDelayMaximum() { return triggerDelay.getExternalTriggerDelayMaximum(); } 
	@Override
	public int getExternalTriggerDelayMinimum() { return triggerDelay.getExternalTriggerDelayMinimum(); } 
	@Override
	public void setExternalTriggerDelay(int counts) throws IOException { triggerDelay.setExternalTriggerDelay(counts); } 
	@Override
	public double triggerDelayCountsToMicroseconds(int counts) { return triggerDelay.triggerDelayCountsToMicroseconds(counts); } 

	//------------------- HardwareTrigger
	@Override
	public Integer getExternalTriggerMode() { return hardwareTrigger.getExternalTriggerMode(); }
	/**
	 * The modes returned are the four passed to the hardware-trigger feature in initFeatures.
	 */
	@Override
	public ExternalTriggerMode[] getExternalTriggerModes() { return hardwareTrigger.getExternalTriggerModes(); }
	@Override
	public void setExternalTriggerMode(int mode) throws IOException { hardwareTrigger.setExternalTriggerMode(mode); }

	//------------------- IrradianceCalibrationFactor
	@Override
	public double[] getIrradianceCalibrationFactors() throws IOException { return irradCal.getIrradianceCalibrationFactors(); }
	/**
	 * Irradiance factors and collection area forward to the model-specific irradiance feature.
	 */
	@Override
	public void setIrradianceCalibrationFactors(double[] data) throws IOException { irradCal.setIrradianceCalibrationFactors(data); }
	@Override
	public double getCollectionArea() throws IOException { return irradCal.getCollectionArea(); }
	@Override
	public boolean hasCollectionArea() { return irradCal.hasCollectionArea(); }
	@Override
	public void setCollectionArea(double area) throws IOException { irradCal.setCollectionArea(area); }


	/**
	 * Stray-light coefficient calls forward to the generic stray-light feature. The device-level
	 * accessors in this class, readStrayLightCoeff and writeStrayLightCoeff, are reached through
	 * info slot 5.
	 */
	@Override
	public void writeStrayLightCoefficientToSpectrometer(Coefficients[] coefficients) throws IOException
	{
		strayLight.writeStrayLightCoefficientToSpectrometer(coefficients); 
	}


	@Override
	public Coefficients[] readStrayLightCorrectionCoefficientFromSpectrometer()
	{ 
		return strayLight.readStrayLightCorrectionCoefficientFromSpectrometer();
	}

	@Override
	public void setStrayLightCorrectionCoefficient(Coefficients[] coefficients)
	{
		strayLight.setStrayLightCorrectionCoefficient(coefficients);
	}

	@Override
	public Coefficients[] getStrayLightCorrectionCoefficient()
	{ 
		return strayLight.getStrayLightCorrectionCoefficient();
	}

	@Override
	public double getStrayLight(int channelIndex) { return strayLight.getStrayLight(channelIndex); }

	@Override
	public void setStrayLight( double strayLight, int channelIndex)
	{
		// The parameter named strayLight hides the field of the same name, so this. is needed to
		// reach the feature object.
		this.strayLight.setStrayLight(strayLight,channelIndex);
	}


	@Override
	public void writeNonlinearityCoefficientsToSpectrometer(Coefficients[] coefficients) throws IOException
	{
		// Nonlinearity coefficient calls forward to the generic nonlinearity feature. The
		// device-level accessors in this class are reached through info slots 6 to 13.
		nonlinearity.writeNonlinearityCoefficientsToSpectrometer( coefficients); 
	}


	@Override
	public Coefficients[] readNonlinearityCoefficientsFromSpectrometer()
	{
		return nonlinearity.readNonlinearityCoefficientsFromSpectrometer();
	}


	@Override
	public void setNonlinearityCoefficients( Coefficients[] coefficients)
	{
		nonlinearity.setNonlinearityCoefficients(coefficients);
	}


	@Override
	public Coefficients[] getNonlinearityCoefficients()
	{
		return nonlinearity.getNonlinearityCoefficients();
	}

	@Override
	public double[] getNonlinearityCoefficientsSingleChannel(int channelIndex) {
		return nonlinearity.getNonlinearityCoefficientsSingleChannel( channelIndex);
	}

	@Override
	public void setNonlinearityCoefficientsSingleChannel( double[] nonlinearities, int channelIndex)
	{
		nonlinearity.setNonlinearityCoefficientsSingleChannel(nonlinearities,channelIndex);
	}

	//------------------- I2CBus

	@Override
	public int setI2CBytes(byte address, byte numBytes, byte[] i2C) throws IOException { return i2c.setI2CBytes(address, numBytes, i2C); }

	/**
	 * I2C and SPI transfers forward to their model-specific bus features, with the arguments
	 * unchanged.
	 */
	@Override
	public byte[] getI2CBytes(byte address, byte numBytes) throws IOException { return i2c.getI2CBytes(address, numBytes); }

	//------------------- SPIBus

	@Override
	public byte[] getSPIBytes(byte[] message, int length) throws IOException { return spi.getSPIBytes(message, length); }

	/**
	 * Saturation intensity is answered by the thermoelectric feature object, separately from the
	 * maxIntensity field set in openSpectrometer.
	 */
	@Override
	public int getSaturationIntensity() { return tec.getSaturationIntensity(); }

	@Override
	public boolean setSaturationIntensity(int saturationIntensity, String key) { return tec.setSaturationIntensity(saturationIntensity, key); }

	@Override
	public void setTECEnable(boolean enable) throws IOException { tec.setTECEnable(enable); }

	@Override
	public Boolean getTECEnable() { return tec.getTECEnable(); }

	@Override
	public void setFanEnable(boolean enable) throws IOException { tec.setFanEnable(enable); }

	@Override
	public Boolean getFanEnable() { return tec.getFanEnable(); }

	@Override
	public double getDetectorTemperatureCelsius() throws IOException { return tec.getDetectorTemperatureCelsius(); }

	@Override
	public double getDetectorTemperatureSetPointCelsius() throws IOException { return tec.getDetectorTemperatureSetPointCelsius(); }

	@Override
	public void setDetectorSetPointCelsius(double point) throws IOException { tec.setDetectorSetPointCelsius(point); }

	//=====================================

	@Override
	public double getBoardTemperatureCelsius() throws IOException { return boardTemperature.getBoardTemperatureCelsius(); }

	//=====================================

	@Override
	public Double getDetectorSetPointCelsius() { return tec.getDetectorSetPointCelsius(); }

	/**
	 * Set-point limits and increment come from the thermoelectric feature, which initFeatures
	 * built with -40.0, 40.0 and 1.0.
	 */
	@Override
	public double getSetPointMinimumCelsius() { return tec.getSetPointMinimumCelsius(); }

	@Override
	public double getSetPointMaximumCelsius() { return tec.getSetPointMaximumCelsius(); }

	@Override
	public double getSetPointIncrementCelsius() { return tec.getSetPointIncrementCelsius(); }

	@Override
	public boolean isSaveTECStateEnabled() { return tec.isSaveTECStateEnabled(); }

	@Override
	public void saveTECState() throws IOException { tec.saveTECState(); }

	/**
	 * Data-buffer calls forward to the model-specific buffer feature.
	 */
	@Override
	public void clearBuffer() throws IOException { dataBuffer.clearBuffer(); }

	@Override
	public int getBufferCapacity() throws IOException { return dataBuffer.getBufferCapacity(); }

	@Override
	public int getBufferCapacityMaximum() { return dataBuffer.getBufferCapacityMaximum(); }

	@Override
	public int getBufferCapacityMinimum() { return dataBuffer.getBufferCapacityMinimum(); }

	@Override
	public int getNumberOfElements() throws IOException { return dataBuffer.getNumberOfElements(); }

	@Override
	public void setBufferCapacity(int bufferSize) throws IOException { dataBuffer.setBufferCapacity(bufferSize); }
	
	@Override
	public void abortAcquisition() throws IOException { dataBuffer.abortAcquisition(); }

	@Override
	public void startAcquisition() throws IOException { dataBuffer.startAcquisition(); }
	
	@Override
	public void enableBuffer(boolean value) throws IOException { dataBuffer.enableBuffer(value); }	

	@Override
	public boolean isEnableBuffer() throws IOException { return dataBuffer.isEnableBuffer(); }

	/**
	 * setSpectraCount, setBufferEnable and setB2BCapacity do nothing, while getBufferEnable
	 * returns false and getB2BCapacity returns -1, all without contacting the device. Buffering is
	 * switched through enableBuffer and isEnableBuffer above.
	 */
	@Override
	public void setSpectraCount(int value)
	{
	}
	@Override
	public boolean getBufferEnable() throws IOException {
		return false;
	}
	@Override
	public void setBufferEnable(boolean enable) throws IOException {
	}
	@Override
	public void setB2BCapacity(int bufferSize) throws IOException {
	}
	@Override
	public int getB2BCapacity() throws IOException {
		return -1;
	}

	/**
	 * Does nothing; getSpectrumWithMetaData sends its own request.
	 */
	@Override
	public void requestSpectrumWithMetaData(int count) throws IOException
	{
	}

	@Override
	public OBPSpectrum[] getSpectrumWithMetaData(int count) throws IOException
	{
		// A fresh spectrum is requested and read into rawData, which is then parsed again here to
		// reach the metadata that formatData skips.
		requestSpectrum();
		readSpectrum();

		OceanBinaryProtocolMessage message = OceanBinaryProtocolMessage.parseByteStream(rawData);
		message.getBytesRemaining();
		byte[] payload = message.getPayload();
		if(payload != null && payload.length > 0)
		{
			// Any exception during decoding is printed and control falls through to return an
			// empty array.
			try
			{
				OBPSpectrum[] retvalSpectrum  = new OBPSpectrum[1];
				retvalSpectrum[0] = new OBPSpectrum(1);
				// The timestamp comes from ByteConversions.bytesToLong(payload, 4, 8), starting at
				// payload offset 4.
				long timeStamp = ByteConversions.bytesToLong(payload, 4, 8);
				
				// The fixed length of 1044 matches numberOfCCDPixels from openSpectrometer.
				double[] spectrum = new double[1044];
				retvalSpectrum[0].setTimestamp(timeStamp);
				retvalSpectrum[0].setSpectrum(spectrum);

				// pixel data starts after the 32-byte metadata block, 4 bytes per pixel
				for(int i=32, x=0; x<1044; x++, i+=4)
				{
					// Pixel x is read at offset 32 + 4x; the last, x = 1043, spans offsets 4204 to
					// 4207, so the payload needs at least 4208 bytes. Each value keeps its low 18
					// bits, so 0x00040001 becomes 1.
					int val = ByteConversions.bytesToInteger(payload, i, 4);
					spectrum[x] = val&0x3FFFF;
				}

				return retvalSpectrum;
				
			}
			catch(Exception ex)
			{ ex.printStackTrace(); }
		}
		// An empty array, never null, is returned when there is no payload or decoding failed.
		return (new OBPSpectrum[0]);
	}

	/**
	 * setIntegration does nothing and getIntegration returns -1; integration time is set through
	 * setIntegrationTime.
	 */
	@Override
	public void setIntegration(int time) throws IOException
	{
	}

	@Override
	public int getIntegration() throws IOException {
		return -1;
	}

	/**
	 * The continuous strobe period is not available through this class; both accessors throw
	 * UnsupportedOperationException.
	 */
	@Override
	public void setContinuousStrobePeriod(int duration) throws IOException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public int getContinuousStrobePeriod() {
		throw new UnsupportedOperationException("Not supported yet.");
	}



	/**
	 * Text table of this class's public methods and constructors, one per line after a
	 * "__extern__" header line, each name followed by a comma and its JVM type descriptor.
	 */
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
			"setSingleStrobeEnable,(Z)V\n" +
			"getSingleStrobeEnable,()Z\n" +
			"setStrobeEnable,(Z)V\n" +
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
			"getSingleStrobeCountsToMicros,(I)D\n" +
			"getSingleStrobeHigh,()I\n" +
			"getSingleStrobeIncrement,()I\n" +
			"getSingleStrobeLow,()I\n" +
			"getSingleStrobeMaximum,()I\n" +
			"getSingleStrobeMinimum,()I\n" +
			"setSingleStrobeHigh,(I)V\n" +
			"setSingleStrobeLow,(I)V\n" +
			"continuousStrobeCountsToMicros,(I)D\n" +
			"getContinuousStrobeDelay,()Ljava/lang/Integer;\n" +
			"getContinuousStrobeDelayIncrement,(I)I\n" +
			"getContinuousStrobeDelayMaximum,()I\n" +
			"getContinuousStrobeDelayMinimum,()I\n" +
			"setContinuousStrobeDelay,(I)V\n" +
			"setContinuousModeType,(Z)V\n" +
			"setDelayAfterIntegration,(I)V\n" +
			"getContinuousModeType,()Z\n" +
			"getDelayAfterIntegration,()I\n" +
			"setContinuousEnable,(Z)V\n" +
			"getContinuousEnable,()Z\n" +
			"getDirectionBits,()Ljava/util/BitSet;\n" +
			"getMuxBits,()Ljava/util/BitSet;\n" +
			"getNumberOfPins,()I\n" +
			"getTotalGPIOBits,()I\n" +
			"getValueBit,(I)I\n" +
			"getValueBits,()Ljava/util/BitSet;\n" +
			"setDirectionAllBits,(Ljava/util/BitSet;)V\n" +
			"setDirectionBit,(IZ)V\n" +
			"setDirectionBitmask,(S)V\n" +
			"setMuxAllBits,(Ljava/util/BitSet;)V\n" +
			"setMuxBit,(IZ)V\n" +
			"setMuxBitmask,(S)V\n" +
			"setValueAllBits,(Ljava/util/BitSet;)V\n" +
			"setValueBit,(IZ)V\n" +
			"setValueBitmask,(S)V\n" +
			"getExternalTriggerDelay,()Ljava/lang/Integer;\n" +
			"getExternalTriggerDelayIncrement,()I\n" +
			"getExternalTriggerDelayMaximum,()I\n" +
			"getExternalTriggerDelayMinimum,()I\n" +
			"setExternalTriggerDelay,(I)V\n" +
			"triggerDelayCountsToMicroseconds,(I)D\n" +
			"getExternalTriggerMode,()Ljava/lang/Integer;\n" +
			"getExternalTriggerModes,()[Lcom/ralvadex/omnidriver/constants/ExternalTriggerMode;\n" +
			"setExternalTriggerMode,(I)V\n" +
			"getIrradianceCalibrationFactors,()[D\n" +
			"setIrradianceCalibrationFactors,([D)V\n" +
			"getCollectionArea,()D\n" +
			"hasCollectionArea,()Z\n" +
			"setCollectionArea,(D)V\n" +
			"writeStrayLightCoefficientToSpectrometer,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n" +
			"readStrayLightCorrectionCoefficientFromSpectrometer,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n" +
			"setStrayLightCorrectionCoefficient,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n" +
			"getStrayLightCorrectionCoefficient,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n" +
			"getStrayLight,(I)D\n" +
			"setStrayLight,(DI)V\n" +
			"writeNonlinearityCoefficientsToSpectrometer,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n" +
			"readNonlinearityCoefficientsFromSpectrometer,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n" +
			"setNonlinearityCoefficients,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n" +
			"getNonlinearityCoefficients,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n" +
			"getNonlinearityCoefficientsSingleChannel,(I)[D\n" +
			"setNonlinearityCoefficientsSingleChannel,([DI)V\n" +
			"setI2CBytes,(BB[B)I\n" +
			"getI2CBytes,(BB)[B\n" +
			"getSPIBytes,([BI)[B\n" +
			"getSaturationIntensity,()I\n" +
			"setSaturationIntensity,(ILjava/lang/String;)Z\n" +
			"setTECEnable,(Z)V\n" +
			"getTECEnable,()Ljava/lang/Boolean;\n" +
			"setFanEnable,(Z)V\n" +
			"getFanEnable,()Ljava/lang/Boolean;\n" +
			"getDetectorTemperatureCelsius,()D\n" +
			"getDetectorTemperatureSetPointCelsius,()D\n" +
			"setDetectorSetPointCelsius,(D)V\n" +
			"getBoardTemperatureCelsius,()D\n" +
			"getDetectorSetPointCelsius,()Ljava/lang/Double;\n" +
			"getSetPointMinimumCelsius,()D\n" +
			"getSetPointMaximumCelsius,()D\n" +
			"getSetPointIncrementCelsius,()D\n" +
			"isSaveTECStateEnabled,()Z\n" +
			"saveTECState,()V\n" +
			"clearBuffer,()V\n" +
			"getBufferCapacity,()I\n" +
			"getBufferCapacityMaximum,()I\n" +
			"getBufferCapacityMinimum,()I\n" +
			"getNumberOfElements,()I\n" +
			"setBufferCapacity,(I)V\n" +
			"abortAcquisition,()V\n" +
			"startAcquisition,()V\n" +
			"enableBuffer,(Z)V\n" +
			"isEnableBuffer,()Z\n" +
			"setSpectraCount,(I)V\n" +
			"getBufferEnable,()Z\n" +
			"setBufferEnable,(Z)V\n" +
			"setB2BCapacity,(I)V\n" +
			"getB2BCapacity,()I\n" +
			"requestSpectrumWithMetaData,(I)V\n" +
			"getSpectrumWithMetaData,(I)[Lcom/ralvadex/omnidriver/features/throughput/OBPSpectrum;\n" +
			"setIntegration,(I)V\n" +
			"getIntegration,()I\n" +
			"setContinuousStrobePeriod,(I)V\n" +
			"getContinuousStrobePeriod,()I\n";
}
