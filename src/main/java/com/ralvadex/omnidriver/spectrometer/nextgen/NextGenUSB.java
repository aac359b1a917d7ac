/*
 * Abstract USB driver base for a spectrometer family that exchanges binary request and response
 * messages over bulk endpoints. selfDescribe asks the device for its integration-time limits,
 * pixel counts and pixel ranges, and initFeatures then builds one feature object per capability
 * and registers each in featureMap. Most interface methods simply forward to those feature
 * objects. Device I/O goes through queryDevice, which returns a reply's payload, and
 * sendCommandToDevice, which returns whether the device acknowledged. Both take the in lock before
 * the out lock. A spectrum is fetched by requestSpectrum followed by readSpectrum, which fills
 * rawData for formatMetaType and formatWithMetaData to decode. selfDescribe must run before
 * initFeatures, because initFeatures sizes the irradiance feature from the active pixel range.
 */
package com.ralvadex.omnidriver.spectrometer.nextgen;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;
import com.ralvadex.omnidriver.features.ByteConversions;
import com.ralvadex.omnidriver.features.OceanBinaryProtocolMessage;
import com.ralvadex.omnidriver.features.advancedversion.AdvancedVersion;
import com.ralvadex.omnidriver.features.advancedversion.AdvancedVersionImpl;
import com.ralvadex.omnidriver.features.advancedversion.AdvancedVersionImpl_OBP;
import com.ralvadex.omnidriver.features.autonull.AutoNull;
import com.ralvadex.omnidriver.features.autonull.AutoNullGUIProvider;
import com.ralvadex.omnidriver.features.autonull.AutoNullImpl;
import com.ralvadex.omnidriver.features.autonull.AutoNullImpl_FX;
import com.ralvadex.omnidriver.features.boardtemperature.BoardTemperatureFX;
import com.ralvadex.omnidriver.features.boardtemperature.BoardTemperatureImpl_FX;
import com.ralvadex.omnidriver.features.buffer.DataBuffer;
import com.ralvadex.omnidriver.features.buffer.DataBufferGUIProvider;
import com.ralvadex.omnidriver.features.buffer.DataBufferImpl;
import com.ralvadex.omnidriver.features.buffer.DataBufferImpl_FX;
import com.ralvadex.omnidriver.features.clock.ClockFeature;
import com.ralvadex.omnidriver.features.clock.ClockFeatureImpl;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeGUIProvider;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeImpl;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeImpl_FX;
import com.ralvadex.omnidriver.features.dac.AnalogDac;
import com.ralvadex.omnidriver.features.dac.AnalogDacGUIProvider;
import com.ralvadex.omnidriver.features.dac.AnalogDacImpl;
import com.ralvadex.omnidriver.features.dac.OffsetConstraints;
import com.ralvadex.omnidriver.features.dac.ReferenceConstraints;
import com.ralvadex.omnidriver.features.externaltriggerdelay.ExternalTriggerDelay;
import com.ralvadex.omnidriver.features.externaltriggerdelay.ExternalTriggerDelayGUIProvider;
import com.ralvadex.omnidriver.features.externaltriggerdelay.ExternalTriggerDelayImpl;
import com.ralvadex.omnidriver.features.externaltriggerdelay.ExternalTriggerDelayImpl_FX;
import com.ralvadex.omnidriver.features.gpio.GPIO;
import com.ralvadex.omnidriver.features.gpio.GPIOGUIProvider;
import com.ralvadex.omnidriver.features.gpio.GPIOImpl;
import com.ralvadex.omnidriver.features.gpio.GPIOImpl_FX;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTrigger;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImpl;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImpl_NxGen;
import com.ralvadex.omnidriver.features.i2cbus.I2CBus;
import com.ralvadex.omnidriver.features.i2cbus.I2CBusGUIProvider;
import com.ralvadex.omnidriver.features.i2cbus.I2CBusImpl;
import com.ralvadex.omnidriver.features.i2cbus.I2CBusImpl_FX;
import com.ralvadex.omnidriver.features.irradiancecalibrationfactor.IrradianceCalibrationFactor;
import com.ralvadex.omnidriver.features.irradiancecalibrationfactor.IrradianceCalibrationFactorGUIProvider;
import com.ralvadex.omnidriver.features.irradiancecalibrationfactor.IrradianceCalibrationFactorImpl;
import com.ralvadex.omnidriver.features.irradiancecalibrationfactor.IrradianceCalibrationFactorImpl_FX;
import com.ralvadex.omnidriver.features.networkconfigure.IPv4Address;
import com.ralvadex.omnidriver.features.networkconfigure.IPv4SubnetAddress;
import com.ralvadex.omnidriver.features.networkconfigure.NetworkConfigure;
import com.ralvadex.omnidriver.features.networkconfigure.NetworkConfigureImpl;
import com.ralvadex.omnidriver.features.networkconfigure.WiFiPassphrase;
import com.ralvadex.omnidriver.features.networkconfigure.WiFiSSID;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionGUIProvider;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionImpl;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionProvider;
import com.ralvadex.omnidriver.features.oceanspi.OceanSPI;
import com.ralvadex.omnidriver.features.oceanspi.OceanSPIImpl;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobe;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobeGUIProvider;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobeImpl;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobeImpl_FX;
import com.ralvadex.omnidriver.features.throughput.OBPSpectrum;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationGUIProvider;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationImpl;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationProvider;
import com.ralvadex.omnidriver.interfaces.GUIProvider;
import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.BitSet;
import java.util.Vector;

/**
 * Implements each feature interface by delegating to a field of matching type built in
 * initFeatures. Those fields stay null until initFeatures has run, so any delegating method called
 * earlier throws NullPointerException. Device-level reads and writes of calibration values, bench
 * data and integration time are coded directly in this class, on top of queryDevice and
 * sendCommandToDevice.
 */
abstract public class NextGenUSB extends USBSpectrometer implements
		  AdvancedVersion,
		  WavelengthCalibrationProvider,
		  NonlinearityCorrectionProvider,
		  NetworkConfigure,
		  IrradianceCalibrationFactor,
		  AutoNull,
		  HardwareTrigger,
		  SingleStrobe,
		  ContinuousStrobe,
		  DataBuffer,
		  ExternalTriggerDelay,
		  GPIO,
		  AnalogDac,
		  ClockFeature,
		  BoardTemperatureFX,
		  OceanSPI,
		  I2CBus,
		  OceanBinaryProtocolProvider
{

	/**
	 * Last parsed spectrum reply. readSpectrum sets it first from a header-only parse and then
	 * replaces it with the full parse. It is set to null when the header cannot be parsed.
	 */
	protected OceanBinaryProtocolMessage message;
	/**
	 * First range in the device's active-pixel reply, set by selfDescribe. initFeatures passes its
	 * pixel count to the irradiance calibration feature, so it must be set before that call.
	 */
	protected PixelRange active;
	/**
	 * Optical dark pixel ranges. This is an empty array, never null, when the device rejects the
	 * query or returns no bytes. selfDescribe sums their sizes into numberOfDarkCCDPixels, and
	 * formatMetaType copies exactly these pixels into darkarray.
	 */
	protected PixelRange odc[];
	/**
	 * Second set of dark ranges from the device. selfDescribe only sums their pixel counts into
	 * numberOfDarkPixels, and nothing here decodes their values.
	 */
	protected PixelRange eoc[];
	/**
	 * Dark values decoded by the latest formatMetaType call, with length numberOfDarkCCDPixels. It
	 * is null until formatMetaType first runs and is replaced by a new array on every call.
	 */
	protected double darkarray[];
	/**
	 * Pixel count reported by the device. selfDescribe copies it into numberOfCCDPixels, which
	 * sets how many values formatWithMetaData decodes.
	 */
	protected int totalNumOfPixels;
	/**
	 * Message type of the most recent spectrum request. readSpectrum drops any reply whose type
	 * differs from it, so requestWithMeta must set it before the matching read.
	 */
	protected int messageType;
	/**
	 * Byte length of the whole transfer in the last successful readSpectrum, counting the header
	 * block and the remainder read after it.
	 */
	protected int specOffset;
	/**
	 * Timestamp decoded by the last formatWithMetaData call and passed along with the pixel values
	 * to the spectrum object.
	 */
	protected long timeStamp;

	// features
	protected AdvancedVersion advVersion;
	/**
	 * Feature fields filled by initFeatures. Several are typed as GUI providers so that
	 * getGUIFeatures can hand them out directly, while the rest use the plain feature interface.
	 */
	protected WavelengthCalibrationGUIProvider wavelength;
	protected NonlinearityCorrectionGUIProvider nonlinearity;
	protected IrradianceCalibrationFactorGUIProvider irradCal;
	protected NetworkConfigure networkConfigure;
	protected AutoNullGUIProvider autonulling;
	protected HardwareTrigger hardwareTrigger;
	protected SingleStrobeGUIProvider singleStrobe;
	protected ContinuousStrobeGUIProvider continuousStrobe;
	protected DataBufferGUIProvider dataBuffer;
	protected ExternalTriggerDelayGUIProvider triggerDelay;
	protected GPIOGUIProvider gpio;
	protected BoardTemperatureFX boardTemperature;
	protected AnalogDacGUIProvider analogDac;
	protected ClockFeature clock;
	protected OceanSPI spi;
	protected I2CBusGUIProvider i2c;
	/**
	 * Strobe state last sent in full by setStrobeEnable. null means nothing has been sent yet, so
	 * the first call always reaches the device.
	 */
	protected Boolean lastStrobeEnable = null;

	/**
	 * Endpoint addresses follow the USB convention that bit 7 set (0x81) marks an IN endpoint and
	 * bit 7 clear (0x01) marks an OUT endpoint.
	 */
	protected static final short DATA_OUT = 0x01;
	protected static final short DATA_IN = (short) 0x81;
	/**
	 * Size of each endpoint's packet. queryDevice and sendCommandToDevice also read exactly this
	 * many bytes as their first reply packet.
	 */
	protected static final short MAX_PACKET_SIZE = 64;

	/**
	 * Defers all setup to the USBSpectrometer no-argument constructor.
	 */
	protected NextGenUSB() throws IOException
	{
		super();
	}

	/**
	 * Its body is empty, so Java inserts an implicit call to the superclass's no-argument
	 * constructor, and the bus number is not passed on.
	 */
	protected NextGenUSB(int busNumber) throws IOException
	{
	}

	/**
	 * Sets only the endpoints used by the default message path. dataOutEndPoint2 and
	 * lowSpeedInEndPoint2, which sendCommandToDevice uses when asked for endpoint 2, are not
	 * assigned here.
	 */
	public void setEndpoints()
	{
		this.dataOutEndPoint = new USBEndpointDescriptor((byte) 7, (byte) 5, DATA_OUT, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
		// Both IN descriptors use address DATA_IN, so spectrum reads and command replies arrive on
		// the same device endpoint.
		this.highSpeedInEndPoint1 = new USBEndpointDescriptor((byte) 7, (byte) 5, DATA_IN, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
		this.lowSpeedInEndPoint = new USBEndpointDescriptor((byte) 7, (byte) 5, DATA_IN, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
	}

	/**
	 * Order matters: integration limits come first, then pixel ranges, then counts, then the ADC
	 * maximum. Any query that throws aborts the rest. The base of 1 means setIntegrationTime sends
	 * times to the device without scaling.
	 */
	protected void selfDescribe() throws IOException
	{
		this.integrationTimeMinimum = this.getDeviceIntTimeMin();
		this.integrationTimeMaximum = this.getDeviceIntTimeMax();
		this.integrationTimeIncrement = this.getDeviceIntTimeStep();
		this.integrationTimeBase = 1;
		this.integrationTime = this.getDeviceIntTime();

		// Unlike the dark-range queries, a failure here throws, so a device that reports no active
		// range cannot finish selfDescribe.
		this.active = this.getActiveDevicePixelRanges();

		// Sums the dark range sizes. For example, ranges of 10 and 6 pixels give
		// numberOfDarkCCDPixels = 16, which later sizes darkarray. An empty array gives 0.
		int count = 0;
		this.odc = this.getODCPixelRanges();
		for (PixelRange odc1 : this.odc)
		{
			count += odc1.getPixels();
		}
		this.numberOfDarkCCDPixels = count;

		this.eoc = this.getEOCPixelRanges();
		// The counter is reset before reuse so EOC pixels are not added to the optical dark total.
		count = 0;
		for (PixelRange eoc1 : this.eoc)
		{
			count += eoc1.getPixels();
		}
		this.numberOfDarkPixels = count;
		this.totalNumOfPixels = this.getDevicePixelCnt();
		// The full device count is used as the CCD pixel count, so decoded spectra include every
		// pixel the device reports, not only the active range.
		this.numberOfCCDPixels = this.totalNumOfPixels;
		this.maxIntensity = this.getDeviceMaxADC();

		// Starting buffer only. readSpectrum replaces both pipeSize and rawData with the size of
		// each received payload.
		this.pipeSize = 44;
		this.rawData = new byte[this.pipeSize];
	}

	/**
	 * Sends message 0x110001 with one zero byte as immediate data. The first four reply bytes are
	 * read little-endian, with data[3] as the most significant byte, so {0x0A, 0x00, 0x00, 0x00}
	 * gives 10. A null reply or one shorter than four bytes throws IOException.
	 */
	protected int getDeviceIntTimeMin() throws IOException
	{
		final byte[] data = queryDevice(
				  0x110001,
				  new byte[]
				  {
					  0
				  });
		if (null != data && data.length >= 4)
		{
			return ByteRoutines.makeDWord(
					  data[3],
					  data[2], data[1], data[0]);
		} else
		{
			throw new IOException("Failed to read min. integration time");
		}
	}

	/**
	 * Same decoding as the minimum, using message 0x110002. A value with the top bit set, such as
	 * bytes {0xFF, 0xFF, 0xFF, 0xFF} which decode to -1, is replaced by Integer.MAX_VALUE so that
	 * clamping in setIntegrationTime never sees a negative ceiling.
	 */
	protected int getDeviceIntTimeMax() throws IOException
	{
		final byte[] data = queryDevice(
				  0x110002,
				  new byte[]
				  {
					  0
				  });
		if (null != data && data.length >= 4)
		{
			int max = ByteRoutines.makeDWord(
					  data[3],
					  data[2], data[1], data[0]);
			if (max < 0)
			{
				max = Integer.MAX_VALUE;
			}
			return max;
		} else
		{
			throw new IOException("Failed to read max. integration time");
		}
	}

	/**
	 * Reads the integration-time step through message 0x110003 using the same four-byte
	 * little-endian layout. setIntegrationTime uses this value as a modulus, so a step of zero
	 * would raise ArithmeticException there.
	 */
	protected int getDeviceIntTimeStep() throws IOException
	{
		final byte[] data = queryDevice(
				  0x110003,
				  new byte[]
				  {
					  0
				  });
		if (null != data && data.length >= 4)
		{
			return ByteRoutines.makeDWord(
					  data[3],
					  data[2], data[1], data[0]);
		} else
		{
			throw new IOException("Failed to read step integration time");
		}
	}

	/**
	 * Reads the integration time currently set in the device. selfDescribe caches it so
	 * setIntegrationTime can skip resending an identical value.
	 */
	protected int getDeviceIntTime() throws IOException
	{
		final byte[] data = queryDevice(
				  0x110000,
				  new byte[]
				  {
					  0
				  });
		if (null != data && data.length >= 4)
		{
			return ByteRoutines.makeDWord(
					  data[3],
					  data[2], data[1], data[0]);
		} else
		{
			throw new IOException("Failed to read integration time");
		}
	}

	/**
	 * Only two bytes are used. Passing two zero bytes as the high half makes the result lie
	 * between 0 and 65535; for example {0xFF, 0x0F} gives 0x0FFF = 4095.
	 */
	protected int getDeviceMaxADC() throws IOException
	{
		byte zero = 0;

		final byte[] data = queryDevice(
				  0x101010,
				  new byte[]
				  {
					  0
				  });
		if (null != data && data.length >= 2)
		{
			return ByteRoutines.makeDWord(zero, zero,
					  data[1], data[0]);
		} else
		{
			throw new IOException("Failed to read max. adc");
		}
	}

	/**
	 * Pixel count as a 16-bit little-endian word, with data[1] as the high byte. For example
	 * {0x00, 0x08} gives 0x0800 = 2048.
	 */
	protected int getDevicePixelCnt() throws IOException
	{
		final byte[] data = queryDevice(
				  0x110220,
				  new byte[]
				  {
					  0
				  });
		if (null != data && data.length >= 2)
		{
			return ByteRoutines.makeWord(data[1], data[0]);
		} else
		{
			throw new IOException("Failed to read pixel count");
		}
	}

	/**
	 * The reply is a run of 8-byte records, each holding two integers read at record offsets 0 and
	 * 4. A reply of 16 bytes yields two ranges, and only the first is returned. Bytes beyond a
	 * multiple of eight are dropped by the integer division, and fewer than eight bytes throws
	 * IOException.
	 */
	public PixelRange getActiveDevicePixelRanges() throws IOException
	{
		final byte[] data = queryDevice(
				  0x110221,
				  new byte[]
				  {
					  0
				  });
		if (null == data || data.length < 8)
		{
			throw new IOException("Failed to read active pixel range");
		}
		PixelRange[] ranges = new PixelRange[data.length / 8];

		for (int range = 0; range < ranges.length; ++range)
		{
			int min = ByteConversions.bytesToInteger(data, (range * 8));
			int max = ByteConversions.bytesToInteger(data, (range * 8) + 4);
			ranges[range] = new PixelRange(min, max);
		}
		return ranges[0];
	}

	/**
	 * Same 8-byte record layout as the active range, but any IOException, a null reply or an empty
	 * reply yields an empty array rather than an error. A reply of one to seven bytes also yields
	 * an empty array, because 7 / 8 is 0.
	 */
	public PixelRange[] getODCPixelRanges() throws IOException
	{
		byte[] data = null;
		try
		{
			data = queryDevice(
					  0x110222,
					  new byte[]
					  {
						  0
					  });
		} catch (IOException io)
		{
			return new PixelRange[0];
		}
		if (null == data || 0 == data.length)
		{
			return new PixelRange[0];
		}
		PixelRange[] ranges = new PixelRange[data.length / 8];

		for (int range = 0; range < ranges.length; ++range)
		{
			int min = ByteConversions.bytesToInteger(data, (range * 8));
			int max = ByteConversions.bytesToInteger(data, (range * 8) + 4);
			ranges[range] = new PixelRange(min, max);
		}

		return ranges;
	}

	/**
	 * Mirrors getODCPixelRanges for message 0x110223, including the empty-array result on any
	 * failure or short reply.
	 */
	public PixelRange[] getEOCPixelRanges() throws IOException
	{
		byte[] data = null;
		try
		{
			data = queryDevice(
					  0x110223,
					  new byte[]
					  {
						  0
					  });
		} catch (IOException io)
		{
			return new PixelRange[0];
		}
		if (null == data || 0 == data.length)
		{
			return new PixelRange[0];
		}
		PixelRange[] ranges = new PixelRange[data.length / 8];

		for (int range = 0; range < ranges.length; ++range)
		{
			int min = ByteConversions.bytesToInteger(data, (range * 8));
			int max = ByteConversions.bytesToInteger(data, (range * 8) + 4);
			ranges[range] = new PixelRange(min, max);
		}

		return ranges;
	}

	/**
	 * Returns the field itself rather than a copy, so callers see the array from the latest
	 * formatMetaType call and get null before the first one.
	 */
	public double[] getDarkArray()
	{
		return darkarray;
	}

	/**
	 * Builds each feature with this spectrometer and the USB interface, then stores it in
	 * featureMap under its implementation base class. Each cast requires the concrete class to
	 * extend that base class, and otherwise throws ClassCastException at runtime. irradCal reads
	 * active, so selfDescribe must have set it first.
	 */
	protected void initFeatures(USBInterface usb) throws IOException
	{
		advVersion = new AdvancedVersionImpl_OBP(this, usb);
		// Keyed by the base AdvancedVersionImpl class, so a lookup by that class finds this
		// protocol-specific subclass.
		this.featureMap.put(AdvancedVersionImpl.class, (AdvancedVersionImpl) advVersion);

		// Hands the trigger feature the six trigger modes this family offers, in this order.
		hardwareTrigger = new HardwareTriggerImpl_NxGen(this, usb, new NextGenTriggerMode[]
		{
			new NextGenTriggerMode(NextGenTriggerMode.FLAMEX_TRIGGER_MODE_NORMAL),
			new NextGenTriggerMode(NextGenTriggerMode.FLAMEX_TRIGGER_MODE_HW_RISE),
			new NextGenTriggerMode(NextGenTriggerMode.FLAMEX_TRIGGER_MODE_HW_FALL),
			new NextGenTriggerMode(NextGenTriggerMode.FLAMEX_TRIGGER_MODE_LEVEL),
			new NextGenTriggerMode(NextGenTriggerMode.FLAMEX_TRIGGER_MODE_PW),
			new NextGenTriggerMode(NextGenTriggerMode.FLAMEX_TRIGGER_MODE_DISABLE)
		});
		this.featureMap.put(HardwareTriggerImpl.class, (HardwareTriggerImpl) hardwareTrigger);

		singleStrobe = new SingleStrobeImpl_FX(this, usb);
		this.featureMap.put(SingleStrobeImpl.class, (SingleStrobeImpl) singleStrobe);

		continuousStrobe = new ContinuousStrobeImpl_FX(this, usb);
		this.featureMap.put(ContinuousStrobeImpl.class, (ContinuousStrobeImpl) continuousStrobe);

		dataBuffer = new DataBufferImpl_FX(this, usb);
		this.featureMap.put(DataBufferImpl.class, (DataBufferImpl) dataBuffer);

		triggerDelay = new ExternalTriggerDelayImpl_FX(this, usb);
		this.featureMap.put(ExternalTriggerDelayImpl.class, (ExternalTriggerDelayImpl) triggerDelay);

		gpio = new GPIOImpl_FX(this, usb);
		this.featureMap.put(GPIOImpl.class, (GPIOImpl) gpio);

		analogDac = new AnalogDacImpl(this, usb);
		this.featureMap.put(AnalogDacImpl.class, (AnalogDacImpl) analogDac);

		wavelength = new WavelengthCalibrationImpl(usb, this);
		this.featureMap.put(WavelengthCalibrationImpl.class, (WavelengthCalibrationImpl) wavelength);

		nonlinearity = new NonlinearityCorrectionImpl(usb, this);
		this.featureMap.put(NonlinearityCorrectionImpl.class, (NonlinearityCorrectionImpl) nonlinearity);

		// The irradiance feature is sized from the active range's pixel count, not from
		// totalNumOfPixels.
		irradCal = new IrradianceCalibrationFactorImpl_FX(this, usb, this.active.getPixels());
		this.featureMap.put(IrradianceCalibrationFactorImpl.class, (IrradianceCalibrationFactorImpl) irradCal);

		autonulling = new AutoNullImpl_FX(this, usb);
		this.featureMap.put(AutoNullImpl.class, (AutoNullImpl) autonulling);
		// Called once right after construction, before the remaining features are created.
		autonulling.recordSettings();

		boardTemperature = new BoardTemperatureImpl_FX(this, usb);
		// Unlike most features, this one is keyed by its own concrete class rather than by a
		// shared base class.
		this.featureMap.put(BoardTemperatureImpl_FX.class, (BoardTemperatureImpl_FX) boardTemperature);

		clock = new ClockFeatureImpl(this, usb);
		this.featureMap.put(ClockFeatureImpl.class, (ClockFeatureImpl) clock);

		spi = new OceanSPIImpl(this, usb);
		this.featureMap.put(OceanSPIImpl.class, (OceanSPIImpl) spi);

		i2c = new I2CBusImpl_FX(this, usb);
		this.featureMap.put(I2CBusImpl.class, (I2CBusImpl) i2c);

		networkConfigure = new NetworkConfigureImpl(this, usb);
		this.featureMap.put(NetworkConfigureImpl.class, (NetworkConfigureImpl) networkConfigure);
	}

	/**
	 * The three version getters forward to the version feature built in initFeatures.
	 */
	@Override
	public String getFPGAFirmwareVersion() throws IOException
	{
		return this.advVersion.getFPGAFirmwareVersion();
	}

	@Override
	public String getCpuVersion() throws IOException
	{
		return this.advVersion.getCpuVersion();
	}

	@Override
	public String getCpuSubVersion() throws IOException
	{
		return this.advVersion.getCpuSubVersion();
	}

	/**
	 * Sends message 0x100 with no payload and returns the raw reply bytes. The result is null when
	 * the reply is unparseable, has a different type or carries a NACK.
	 */
	protected byte[] readSerialNumber() throws IOException
	{
		final byte[] data = queryDevice(
				  0x100,
				  null);

		return data;
	}

	/**
	 * Sends only the bytes before the first zero, so {'A', 'B', 0, 'C'} writes "AB". An array with
	 * no zero byte is sent whole. A payload of at most 16 bytes travels as immediate data, as
	 * decided in sendCommandToDevice.
	 */
	protected void writeSerialNumber(byte[] sn) throws IOException
	{
		int len = 0;
		int maxlen = sn.length;
		while (len < maxlen && 0 != sn[len])
		{
			len++;
		}

		byte[] buf = new byte[len];
		System.arraycopy(sn, 0, buf, 0, len);

		final boolean success = sendCommandToDevice(
				  0x110,
				  buf);
		if (false == success)
		{
			throw new IOException("Failed to set serial number.");
		}
	}

	/**
	 * The coefficient index goes out as a single byte, so indexes above 127 wrap when cast. The
	 * reply's four bytes are float bits with data[3] most significant; for example {0x00, 0x00,
	 * 0x80, 0x3F} gives 0x3F800000 = 1.0f.
	 */
	protected float readWavelengthCoeff(int order) throws IOException
	{
		final byte[] data = queryDevice(
				  0x180101,
				  new byte[]
				  {
					  (byte) order
				  });
		if (null != data && data.length >= 4)
		{
			int temp = ByteRoutines.makeDWord(
					  data[3],
					  data[2], data[1], data[0]);
			float retval = Float.intBitsToFloat(temp);
			return retval;
		}

		// Fallback when no usable reply arrives: order 1 reads as 1.0 and every other order as
		// 0.0.
		switch (order)
		{
			case 1:
				return 1.0f;
			default:
				return 0.0f;
		}
	}

	/**
	 * raw holds the coefficient as decimal text, one byte per character, and is parsed with
	 * Float.parseFloat. Text that is empty or not a number throws NumberFormatException before
	 * anything is sent. The five-byte payload is sent as immediate data.
	 */
	protected void writeWavelengthCoeff(byte[] raw, int order) throws IOException
	{
		byte[] data = new byte[5]; // Payload is 1 byte for index and 4 bytes for the data.

		String str = new String();
		for (int i = 0; i < raw.length; i++)
		{
			str += (char) raw[i];
		}
		
		// For example, "1.5" parses to bits 0x3FC00000, which are written below as data {order,
		// 0x00, 0x00, 0xC0, 0x3F}, least significant byte first.
		final float f = Float.parseFloat(str);
		int fbytes = Float.floatToRawIntBits(f);

		data[0] = (byte) order;

		data[1] = ByteRoutines.getLowByte(
				  ByteRoutines.getLowWord(fbytes));

		data[2] = ByteRoutines.getHighByte(
				  ByteRoutines.getLowWord(fbytes));

		data[3] = ByteRoutines.getLowByte(
				  ByteRoutines.getHighWord(fbytes));

		data[4] = ByteRoutines.getHighByte(
				  ByteRoutines.getHighWord(fbytes));

		final boolean success = sendCommandToDevice(
				  0x180111,
				  data);
		if (false == success)
		{
			throw new IOException("Failed to write wavelength coefficient.");
		}
	}

	/**
	 * Same layout and fallback as readWavelengthCoeff, using message 0x181101: order 1 defaults to
	 * 1.0 and other orders default to 0.0.
	 */
	protected float readNonlinearityCoeff(int order) throws IOException
	{
		final byte[] data = queryDevice(
				  0x181101,
				  new byte[]
				  {
					  (byte) order
				  });
		if (null != data && data.length >= 4)
		{
			int temp = ByteRoutines.makeDWord(
					  data[3],
					  data[2], data[1], data[0]);
			float retval = Float.intBitsToFloat(temp);
			return retval;
		}

		switch (order)
		{
			case 1:
				return 1.0f;
			default:
				return 0.0f;
		}
	}

	/**
	 * Same text-to-float encoding as writeWavelengthCoeff, sent with message 0x181111.
	 */
	protected void writeNonlinearityCoeff(byte[] raw, int order) throws IOException
	{
		byte[] data = new byte[5]; // Payload is 1 byte for index and 4 bytes for the data.

		String str = new String();
		for (int i = 0; i < raw.length; i++)
		{
			str += (char) raw[i];
		}
		final float f = Float.parseFloat(str);
		int fbytes = Float.floatToRawIntBits(f);

		data[0] = (byte) order;

		data[1] = ByteRoutines.getLowByte(
				  ByteRoutines.getLowWord(fbytes));

		data[2] = ByteRoutines.getHighByte(
				  ByteRoutines.getLowWord(fbytes));

		data[3] = ByteRoutines.getLowByte(
				  ByteRoutines.getHighWord(fbytes));

		data[4] = ByteRoutines.getHighByte(
				  ByteRoutines.getHighWord(fbytes));

		final boolean success = sendCommandToDevice(
				  0x181111,
				  data);
		if (false == success)
		{
			throw new IOException("Failed to write linearity coefficient.");
		}
	}

	/**
	 * Same decoding as the other coefficient readers, but with no usable reply every order reads
	 * as 0.0.
	 */
	protected float readStrayLightCoeff(int order) throws IOException
	{
		final byte[] data = queryDevice(
				  0x183101,
				  new byte[]
				  {
					  (byte) order
				  });
		if (null != data && data.length >= 4)
		{
			int temp = ByteRoutines.makeDWord(
					  data[3],
					  data[2], data[1], data[0]);
			float retval = Float.intBitsToFloat(temp);
			return retval;
		}

		return 0.0f;
	}

	/**
	 * Same encoding as the other coefficient writers, using message 0x183111. setInfoBytes only
	 * ever passes order 0.
	 */
	protected void writeStrayLightCoeff(byte[] raw, int order) throws IOException
	{
		byte[] data = new byte[5]; // Payload is 1 byte for index and 4 bytes for the data.

		String str = new String();
		for (int i = 0; i < raw.length; i++)
		{
			str += (char) raw[i];
		}
		final float f = Float.parseFloat(str);
		int fbytes = Float.floatToRawIntBits(f);

		data[0] = (byte) order;

		data[1] = ByteRoutines.getLowByte(
				  ByteRoutines.getLowWord(fbytes));

		data[2] = ByteRoutines.getHighByte(
				  ByteRoutines.getLowWord(fbytes));

		data[3] = ByteRoutines.getLowByte(
				  ByteRoutines.getHighWord(fbytes));

		data[4] = ByteRoutines.getHighByte(
				  ByteRoutines.getHighWord(fbytes));

		final boolean success = sendCommandToDevice(
				  0x183111,
				  data);
		if (false == success)
		{
			throw new IOException("Failed to write stray light coefficient.");
		}
	}

	/**
	 * Builds a fixed model prefix, a suffix chosen from the first byte of reply 0x1C0000, then the
	 * processor version from message 0x90 and the FPGA version from 0x91. A null device-type reply
	 * uses the same suffix as type 1, and unknown types use "-? ".
	 */
	@Override
	public String getFirmwareVersion() throws IOException
	{
		StringBuilder sb = new StringBuilder();
		sb.append("Flame-X");

		byte[] data = queryDevice(
				  0x1C0000,
				  null);
		if (null == data)
		{
			sb.append("-F ");
		} else
		{
			int deviceType = data[0];
			switch (deviceType)
			{
				case 1:
					sb.append("-F ");
					break;

				case 2:
					sb.append("-S ");
					break;

				case 3:
					sb.append("-T ");
					break;

				case 4:
					sb.append("-U");
					break;

				default:
					sb.append("-? ");
					break;
			}
		}

		sb.append("Processor v");
		byte[] payload = queryDevice(0x90, null);
		// The reply must be exactly two bytes. Masking with 0xFFFF keeps the value within 0 to
		// 65535 even when the word is negative as a signed 16-bit value. For example {0x05, 0x01}
		// gives 0x0105, which is appended as the hex text "105".
		if (null != payload && payload.length == 2)
		{
			int value = ByteRoutines.makeWord(payload[1], payload[0]) & 0xFFFF;
			sb.append(Integer.toHexString(value));
		} else
		{
			sb.append("??");
		}

		sb.append(", FPGA v");
		payload = queryDevice(0x91, null);
		if (null != payload && payload.length == 2)
		{
			int value = ByteRoutines.makeWord(payload[1], payload[0]) & 0xFFFF;
			sb.append(Integer.toHexString(value));
		} else
		{
			// A missing FPGA reply shows as "0", while a missing processor reply above shows as
			// "??".
			sb.append("0");
		}

		return sb.toString();
	}

	/**
	 * Turns the slot's bytes into text by casting each byte to a char and stops at the first zero
	 * byte, so {'A', 'B', 0, 'C'} becomes "AB". A null result from getInfoBytes becomes an empty
	 * string.
	 */
	@Override
	public String getInfo(int slot) throws IOException
	{
		byte[] bytes = getInfoBytes(slot);
		if (null == bytes)
		{
			bytes = new byte[0];
		}
		String retval = new String();
		for (int i = 0; i < bytes.length; ++i)
		{
			if (bytes[i] != 0)
			{
				retval += (char) bytes[i];
			} else
			{
				break;
			}
		}
		return retval;
	}

	/**
	 * Maps slot numbers to device values: 0 is the serial number, 1 to 4 are wavelength orders 0
	 * to 3, 5 is stray-light order 0, and 6 to 13 are nonlinearity orders 0 to 7. Coefficients
	 * come back as Float.toString text, so slot 2 holding 0.25 returns the bytes of "0.25".
	 */
	@Override
	public byte[] getInfoBytes(int slot) throws IOException
	{
		byte[] retval = new byte[0];
		float coeff = 0.0f;

		switch (slot)
		{
			case 0:
				// May return null when the device gives no valid reply, and getInfo turns that
				// into an empty string.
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

			// A fixed "7", the same number as the highest nonlinearity order reached through slots
			// 6 to 13.
			case 14:
				retval = "7".getBytes("US-ASCII");
				break;

			// Unknown slots return the text "0.0" instead of failing, unlike setInfoBytes, which
			// throws for them.
			default:
				coeff = 0.0f;
				retval = Float.toString(coeff).getBytes("US-ASCII");
				break;
		}

		return retval;
	}

	/**
	 * Always an empty array; no device query is made.
	 */
	@Override
	public byte[] getStatusArray() throws IOException
	{
		return new byte[0];
	}

	/**
	 * Intentionally does nothing; the device setup is in selfDescribe and initFeatures.
	 */
	@Override
	public void initialize() throws IOException
	{
		return;
	}

	/**
	 * Encodes the text as US-ASCII, under which Java replaces any character outside ASCII with '?'
	 * before setInfoBytes sees it.
	 */
	@Override
	public void setInfo(int slot, String str) throws IOException
	{
		setInfoBytes(
				  slot,
				  str.getBytes("US-ASCII"));
	}

	/**
	 * Uses the same slot map as getInfoBytes. Coefficient slots expect ASCII decimal text. Slot 14
	 * is accepted and ignored, and any other unlisted slot throws UnsupportedOperationException.
	 */
	@Override
	public void setInfoBytes(int slot, byte[] byteArray) throws IOException
	{
		switch (slot)
		{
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

	/**
	 * Returns at once, with no device traffic, when the request equals the cached value; this
	 * check runs before clamping. Otherwise the value is clamped, rounded down to a multiple of
	 * the step, divided by the base and sent as four little-endian bytes. The cache is updated
	 * only after the device acknowledges.
	 */
	@Override
	public void setIntegrationTime(int intTime) throws IOException
	{
		if (intTime == this.integrationTime)
		{
			return;
		}

		final int maxTime = getIntegrationTimeMaximum();
		final int minTime = getIntegrationTimeMinimum();
		if (intTime < minTime)
		{
			intTime = minTime;
		} else if (intTime > maxTime)
		{
			intTime = maxTime;
		}

		// adjust to be multiple of increment
		//
		intTime -= intTime % getIntegrationTimeIncrement();

		// Keeps the rounded value before base division, because integrationTime caches it in the
		// same units callers pass in.
		final int newIntegrationTime = intTime;

		// conversion to integers
		//
		intTime = (intTime / getIntegrationTimeBase());

		final byte[] iData = new byte[4];
		iData[0] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(intTime));
		iData[1] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(intTime));
		iData[2] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(intTime));
		iData[3] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(intTime));

		final boolean success = sendCommandToDevice(
				  0x110010,
				  iData);
		if (false == success)
		{
			throw new IOException("Failed to set integration time.");
		}
		this.integrationTime = newIntegrationTime;
	}

	/**
	 * Sends one byte, 1 for on and 0 for off, with message 0x110410. A missing acknowledgement
	 * throws IOException.
	 */
	protected void setLampEnable(boolean enable) throws IOException
	{
		final byte[] state = new byte[1];
		state[0] = (byte) (enable ? 1 : 0);

		final boolean success = sendCommandToDevice(
				  0x110410,
				  state);
		if (false == success)
		{
			throw new IOException("Failed to set lamp enable.");
		}
	}

	/**
	 * Sends its own command, 0x300012, instead of going through singleStrobe, while
	 * getSingleStrobeEnable below reads through the feature object.
	 */
	@Override
	public void setSingleStrobeEnable(boolean enable) throws IOException
	{
		final byte[] state = new byte[1];
		state[0] = (byte) (enable ? 1 : 0);

		final boolean success = sendCommandToDevice(
				  0x300012,
				  state);
		if (false == success)
		{
			throw new IOException("Failed to set single strobe.");
		}
	}

	@Override
	public boolean getSingleStrobeEnable() throws IOException
	{
		return singleStrobe.getSingleStrobeEnable();
	}

	/**
	 * One-byte enable flag sent with message 0x310011.
	 */
	protected void setContinuousStrobeEnable(boolean enable) throws IOException
	{
		final byte[] state = new byte[1];
		state[0] = (byte) (enable ? 1 : 0);

		final boolean success = sendCommandToDevice(
				  0x310011,
				  state);
		if (false == success)
		{
			throw new IOException("Failed to set cont. strobe enable.");
		}
	}

	/**
	 * The irradiance methods forward to the feature that was sized from the active pixel count in
	 * initFeatures.
	 */
	@Override
	public double[] getIrradianceCalibrationFactors() throws IOException
	{
		return irradCal.getIrradianceCalibrationFactors();
	}

	@Override
	public void setIrradianceCalibrationFactors(double[] data) throws IOException
	{
		irradCal.setIrradianceCalibrationFactors(data);
	}

	@Override
	public double getCollectionArea() throws IOException
	{
		return irradCal.getCollectionArea();
	}

	@Override
	public boolean hasCollectionArea()
	{
		return irradCal.hasCollectionArea();
	}

	@Override
	public void setCollectionArea(double area) throws IOException
	{
		irradCal.setCollectionArea(area);
	}

	/**
	 * The nonlinearity methods forward to the feature built in initFeatures. The per-order device
	 * reads and writes used by the info slots are coded separately in this class.
	 */
	@Override
	public void writeNonlinearityCoefficientsToSpectrometer(final Coefficients[] coefficients) throws IOException
	{
		nonlinearity.writeNonlinearityCoefficientsToSpectrometer(coefficients);
	}

	@Override
	public Coefficients[] readNonlinearityCoefficientsFromSpectrometer()
	{
		return nonlinearity.readNonlinearityCoefficientsFromSpectrometer();
	}

	@Override
	public void setNonlinearityCoefficients(final Coefficients[] coefficients)
	{
		nonlinearity.setNonlinearityCoefficients(coefficients);
	}

	@Override
	public Coefficients[] getNonlinearityCoefficients()
	{
		return nonlinearity.getNonlinearityCoefficients();
	}

	@Override
	public double[] getNonlinearityCoefficientsSingleChannel(int channelIndex)
	{
		return nonlinearity.getNonlinearityCoefficientsSingleChannel(channelIndex);
	}

	@Override
	public void setNonlinearityCoefficientsSingleChannel(final double[] nonlinearities, int channelIndex)
	{
		nonlinearity.setNonlinearityCoefficientsSingleChannel(nonlinearities, channelIndex);
	}

	/**
	 * Sends three commands in a fixed order: lamp, single strobe, continuous strobe. If one
	 * throws, the later ones are skipped and lastStrobeEnable keeps its old value, so the next
	 * call with the same value retries all three. A repeated value after a full success sends
	 * nothing.
	 */
	@Override
	public void setStrobeEnable(boolean enable) throws IOException
	{
		if ((null != lastStrobeEnable) && (lastStrobeEnable == enable))
		{
			return;
		}

		setLampEnable(enable);
		setSingleStrobeEnable(enable);
		setContinuousStrobeEnable(enable);

		this.lastStrobeEnable = new Boolean(enable);
	}

	/**
	 * The bench reads return raw reply bytes, or null when the reply is invalid. Each read here
	 * pairs with a write whose message type is the read type plus 0x10.
	 */
	public byte[] readBenchID() throws IOException
	{
		return queryDevice(
				  0x1B0000,
				  null);
	}

	/**
	 * Sends the given bytes unchanged. Sixteen bytes or fewer go as immediate data, and longer
	 * arrays go as the payload.
	 */
	public void writeBenchID(byte[] id) throws IOException
	{
		final boolean success = sendCommandToDevice(
				  0x1B0010,
				  id);
		if (false == success)
		{
			throw new IOException("Failed to set bench ID.");
		}
	}

	public byte[] readBenchSerialNumber() throws IOException
	{
		return queryDevice(
				  0x1B0100,
				  null);
	}

	public void writeBenchSerialNumber(byte[] sn) throws IOException
	{
		final boolean success = sendCommandToDevice(
				  0x1B0110,
				  sn);
		if (false == success)
		{
			throw new IOException("Failed to set bench serial number.");
		}
	}

	public byte[] readDetectorSerialNumber() throws IOException
	{
		return queryDevice(
				  0x1B0700,
				  null);
	}

	public void writeDetectorSerialNumber(byte[] sn) throws IOException
	{
		final boolean success = sendCommandToDevice(
				  0x1B0710,
				  sn);
		if (false == success)
		{
			throw new IOException("Failed to set bench serial number.");
		}
	}

	/**
	 * Returns the 16-bit little-endian value as an Integer, so {0x19, 0x00} gives 25. It returns
	 * null rather than throwing when the reply is missing or shorter than two bytes.
	 */
	public Integer readSlitWidthMicrons() throws IOException
	{
		final byte[] data = queryDevice(
				  0x1B0200,
				  null);
		if (null != data && data.length >= 2)
		{
			return (int) ByteRoutines.makeWord(
					  data[1],
					  data[0]);

		} else
		{
			return null;
		}
	}

	/**
	 * Splits the short into low and high bytes, so 200 becomes {0xC8, 0x00} and -1 becomes {0xFF,
	 * 0xFF}.
	 */
	public void writeSlitWidthMicrons(short microns) throws IOException
	{
		byte payload[] = new byte[2];
		payload[0] = (byte) (microns & 0xFF);
		payload[1] = (byte) ((microns >> 8) & 0xFF);

		final boolean success = sendCommandToDevice(
				  0x1B0210,
				  payload);
		if (false == success)
		{
			throw new IOException("Failed to set slit width.");
		}
	}

	/**
	 * Same two-byte decoding and null result as readSlitWidthMicrons, using message 0x1B0300.
	 */
	public Integer readFiberDiameterMicrons() throws IOException
	{
		final byte[] data = queryDevice(
				  0x1B0300,
				  null);
		if (null != data && data.length >= 2)
		{
			return (int) ByteRoutines.makeWord(
					  data[1],
					  data[0]);

		} else
		{
			return null;
		}
	}

	/**
	 * Same little-endian split as writeSlitWidthMicrons, sent with message 0x1B0310.
	 */
	public void writeFiberDiameterMicrons(short microns) throws IOException
	{
		byte payload[] = new byte[2];
		payload[0] = (byte) (microns & 0xFF);
		payload[1] = (byte) ((microns >> 8) & 0xFF);

		final boolean success = sendCommandToDevice(
				  0x1B0310,
				  payload);
		if (false == success)
		{
			throw new IOException("Failed to set fiber diameter.");
		}
	}

	/**
	 * Grating, coating and filter values are passed through as raw bytes in both directions, and
	 * no text conversion is done here.
	 */
	public byte[] readGrating() throws IOException
	{
		return queryDevice(
				  0x1B0400,
				  null);
	}

	public void writeGrating(byte[] grating) throws IOException
	{
		final boolean success = sendCommandToDevice(
				  0x1B0410,
				  grating);
		if (false == success)
		{
			throw new IOException("Failed to set grating.");
		}
	}

	public byte[] readCoating() throws IOException
	{
		return queryDevice(
				  0x1B0600,
				  null);
	}

	public void writeCoating(byte[] coating) throws IOException
	{
		final boolean success = sendCommandToDevice(
				  0x1B0610,
				  coating);
		if (false == success)
		{
			throw new IOException("Failed to set coating.");
		}
	}

	public byte[] readFilter() throws IOException
	{
		return queryDevice(
				  0x1B0500,
				  null);
	}

	public void writeFilter(byte[] filter) throws IOException
	{
		final boolean success = sendCommandToDevice(
				  0x1B0510,
				  filter);
		if (false == success)
		{
			throw new IOException("Failed to set coating.");
		}
	}

	/**
	 * Records the request type in messageType before sending, so the following readSpectrum
	 * accepts only the matching reply. The count is sent as four little-endian bytes, so 1 becomes
	 * {1, 0, 0, 0}, always as the payload rather than as immediate data. Only the out lock is
	 * held, and the reply is left for readSpectrum.
	 */
	protected void requestWithMeta(int count) throws IOException
	{
		messageType = 0x100980;

		OceanBinaryProtocolMessage request = new OceanBinaryProtocolMessage();
		request.setMessageType(messageType);
		final byte data[] = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(count).array();
		request.setPayload(data);
		final byte[] stream = request.toByteStream();
		synchronized (out)
		{
			this.usb.bulkOut(this.dataOutEndPoint, stream, stream.length);
		}
	}

	@Override
	protected void requestSpectrum() throws IOException
	{
		// Requests a single spectrum; the reply is collected by readSpectrum.
		requestWithMeta(0x01);
	}

	/**
	 * Reads the metadata offset from rawData byte 2 and the pixel format from byte 20, each with a
	 * zero high byte so the value is 0 to 255. Only format 1 decodes darks; for any other format
	 * darkarray stays all zeros. Returns the offset so the caller can locate pixel data.
	 */
	protected int formatMetaType()
	{
		byte zeroLeadingByte = 0;
		int metaOffset = ByteRoutines.makeWord(zeroLeadingByte, rawData[2]);
		
		int pixelFormat = ByteRoutines.makeWord(zeroLeadingByte, rawData[20]);
		
		this.darkarray = new double[numberOfDarkCCDPixels];
		byte[] darks = new byte [numberOfDarkCCDPixels * 2];
		
		if (pixelFormat == 1)
		{
			int dest = 0;
			for (int indx = 0; indx < odc.length; indx++)
			{
				// Each pixel takes two bytes, so a range starting at pixel 2 with 3 pixels copies
				// 6 bytes from offset metaOffset + 4; with metaOffset 64 that is offset 68. Ranges
				// are packed one after another in darks.
				int start = odc[indx].getStartPixel() * 2;
				int pix = odc[indx].getPixels() * 2;
				int offset = metaOffset + start;

				System.arraycopy(raw, offset, darks, dest, pix);
				dest += pix;
			}
			for (int i = 0; i < darkarray.length; i++)
			{
				// Builds each dark value from two bytes, low byte first, masking both so neither
				// is sign-extended. {0x34, 0x12} gives 4660.
				darkarray[i] = ((darks[i * 2] & 0xFF)) | ((darks[i * 2 + 1] & 0xFF) << 8);
			}
		}		
		return metaOffset;
	}

	/**
	 * Decodes numberOfCCDPixels 16-bit little-endian values starting at index, so pixel i uses
	 * bytes index + 2i and index + 2i + 1. The timestamp is the 8 bytes that start 56 bytes before
	 * index, which requires index to be at least 56. Both are handed to the spectrum object
	 * together.
	 */
	protected void formatWithMetaData(OBPSpectrum spec, int index)
	{
		double[] value = new double[numberOfCCDPixels];
		int idx = 0;

		for (idx = 0; idx < value.length; ++idx)
		{
			value[idx] = (rawData[index + idx * 2] & 0xFF) | ((rawData[index + idx * 2 + 1] & 0xFF) << 8);
		}

		this.timeStamp = ByteConversions.bytesToLong(rawData, index - 56, 8);

		spec.setSpectrumWithMeta(value, this.timeStamp);
	}

	/**
	 * Holds in then out, the same order as the other methods that take both locks, so they cannot
	 * interleave and cannot deadlock against each other. An unparseable header, a NACK or a type
	 * mismatch makes it return silently, leaving rawData from the previous read in place.
	 */
	@Override
	protected void readSpectrum() throws IOException
	{
		synchronized (in)
		{
			synchronized (out)
			{
				byte[] header = new byte[OceanBinaryProtocolMessage.OBP_SPECTRUM_FIRST_PACKET_BLOCK_SIZE];
				usb.bulkIn(this.highSpeedInEndPoint1, header, header.length);
				try
				{
					message = OceanBinaryProtocolMessage.parseHeaderFromByteStream(header);
				} catch (IllegalArgumentException iae)
				{
					message = null;
				}

				if (null == message)
				{
					return;
				}

				if (true == message.isNackFlagSet())
				{
					return;
				}

				if (message.getMessageType() != messageType)
				{
					return;
				}

				// The first block already holds 468 of the bytes counted by bytesRemaining, so
				// only the remainder is read. For example, 4564 remaining bytes means 4096 more.
				final int initialPayloadReadSize = 468;
				byte[] extended = new byte[message.getBytesRemaining() - initialPayloadReadSize];
				usb.bulkIn(this.highSpeedInEndPoint1, extended, extended.length);

				final byte wholeTransfer[] = new byte[header.length + extended.length];
				System.arraycopy(header, 0, wholeTransfer, 0, header.length);
				System.arraycopy(extended, 0, wholeTransfer, header.length, extended.length);

				try
				{
					// Reparses header and remainder together. Unlike the header step, a failure
					// here throws IOException because the transfer has already been consumed.
					message = OceanBinaryProtocolMessage.parseByteStream(wholeTransfer);
				} catch (IllegalArgumentException ex)
				{
					throw new IOException("Failed to parse extended OBP message: " + ex.getMessage());
				}

				this.specOffset = wholeTransfer.length;

				this.rawData = message.getData();
				// pipeSize tracks the payload size, so it changes with each read rather than
				// staying at the 44 set in selfDescribe.
				this.pipeSize = this.rawData.length;
			}
		}
	}

	/**
	 * Wraps the superclass read in the same in-then-out locking so it cannot interleave with
	 * queries or commands.
	 */
	@Override
	protected void readSpectrum(final byte data[]) throws IOException
	{
		synchronized (in)
		{
			synchronized (out)
			{
				super.readSpectrum(data);
			}
		}
	}

	/**
	 * Offers eight features in a fixed order. The irradiance, DAC, I2C and other features are not
	 * part of this list.
	 */
	@Override
	public GUIProvider[] getGUIFeatures()
	{
		Vector<GUIProvider> features = new Vector<>();

		features.add(wavelength);
		features.add(nonlinearity);
		features.add(autonulling);
		features.add(singleStrobe);
		features.add(continuousStrobe);
		features.add(dataBuffer);
		features.add(gpio);
		features.add(triggerDelay);

		return features.toArray(new GUIProvider[0]);
	}

	/**
	 * A payload of 16 bytes or fewer goes in the immediate-data field and a longer one as the
	 * payload; null sends neither. The reply is checked like a command reply, except that its
	 * payload is returned. A null result means an unparseable header, a mismatched type or a NACK.
	 */
	@Override
	public byte[] queryDevice(final int messageType, final byte[] payload) throws IOException
	{
		OceanBinaryProtocolMessage request = new OceanBinaryProtocolMessage();
		request.setMessageType(messageType);
		if (null != payload)
		{
			if (payload.length <= 0x10)
			{
				request.setImmediateData(payload);
			} else
			{
				request.setPayload(payload);
			}
		}

		final byte[] stream = request.toByteStream();

		OceanBinaryProtocolMessage response = null;
		// Returning from inside these synchronized blocks releases both locks.
		synchronized (in)
		{
			synchronized (out)
			{
				this.usb.bulkOut(this.dataOutEndPoint, stream, stream.length);

				final byte buffer[] = new byte[MAX_PACKET_SIZE];
				byte[] fullBuffer = null;
				this.usb.bulkIn(this.lowSpeedInEndPoint, buffer, buffer.length);
				response = OceanBinaryProtocolMessage.parseHeaderFromByteStream(buffer);
				if (null == response)
				{
					return null;
				}

				if (response.getMessageType() != messageType)
				{
					return null;
				}

				if (response.isNackFlagSet())
				{
					return null;
				}

				final int bytesRemaining = response.getBytesRemaining();
				// The first 64-byte packet already contains 20 of the bytes counted by
				// bytesRemaining. For example, 120 remaining means 100 more bytes, for a 164-byte
				// buffer. When nothing is left, the single packet is parsed on its own.
				final int bytesToRead = bytesRemaining - 20;
				if (bytesToRead > 0)
				{
					fullBuffer = new byte[bytesToRead + buffer.length];
					System.arraycopy(buffer, 0, fullBuffer, 0, buffer.length);
					final byte[] extended = new byte[bytesToRead];
					this.usb.bulkIn(this.lowSpeedInEndPoint, extended, extended.length);
					System.arraycopy(extended, 0, fullBuffer, buffer.length, extended.length);
				} else
				{
					fullBuffer = buffer;
				}

				response = OceanBinaryProtocolMessage.parseByteStream(fullBuffer);
			}
		}

		if (null != response)
		{
			return response.getData();
		} else
		{
			return null;
		}
	}

	/**
	 * Sets the acknowledge-request flag so the device answers, then reads one 64-byte packet and
	 * parses only its header. Endpoint number 2 uses the second endpoint pair and any other number
	 * uses the default pair. The result is true only when the header parses, the type matches and
	 * there is no NACK.
	 */
	public boolean sendCommandToDevice(final int messageType, final byte[] payload, final int endPointNumber) throws IOException
	{
		final byte[] rawResponse = new byte[MAX_PACKET_SIZE];
		OceanBinaryProtocolMessage request = new OceanBinaryProtocolMessage();
		request.setMessageType(messageType);
		request.setAckRequestedFlag();
		if (null != payload)
		{
			if (payload.length <= 0x10)
			{
				request.setImmediateData(payload);
			} else
			{
				request.setPayload(payload);
			}
		}

		synchronized (in)
		{
			synchronized (out)
			{
				final byte[] stream = request.toByteStream();

				switch (endPointNumber)
				{
					case 0x02:
						this.usb.bulkOut(this.dataOutEndPoint2, stream, stream.length);
						this.usb.bulkIn(this.lowSpeedInEndPoint2, rawResponse, rawResponse.length);
						break;

					default:
						this.usb.bulkOut(this.dataOutEndPoint, stream, stream.length);
						this.usb.bulkIn(this.lowSpeedInEndPoint, rawResponse, rawResponse.length);
						break;
				}

				final OceanBinaryProtocolMessage response = OceanBinaryProtocolMessage.parseHeaderFromByteStream(rawResponse);
				if (null == response)
				{
					return false;
				}

				if (response.getMessageType() != messageType)
				{
					return false;
				}

				if (response.isNackFlagSet())
				{
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Passes 1, which falls to the default branch and so uses the endpoints assigned in
	 * setEndpoints.
	 */
	@Override
	public boolean sendCommandToDevice(final int messageType, final byte[] payload) throws IOException
	{
		return sendCommandToDevice(messageType, payload, 1);
	}

	/**
	 * The auto-null methods forward to the feature. recordSettings makes the same call that
	 * initFeatures makes once after building it.
	 */
	@Override
	public int getBaseOffsetValue()
	{
		return this.autonulling.getBaseOffsetValue();
	}

	@Override
	public void setBaseOffsetValue(int value)
	{
		this.autonulling.setBaseOffsetValue(value);
	}

	@Override
	public double getSaturationValue()
	{
		return this.autonulling.getSaturationValue();
	}

	@Override
	public void setSaturationValue(double value)
	{
		this.autonulling.setSaturationValue(value);
	}

	@Override
	public void recordSettings()
	{
		this.autonulling.recordSettings();
	}

	@Override
	public int getMaxSaturationValue()
	{
		return this.autonulling.getMaxSaturationValue();
	}

	/**
	 * The wavelength calibration methods forward to the feature built with this spectrometer in
	 * initFeatures.
	 */
	@Override
	public Coefficients[] getWavelengthCalibrationCoefficients()
	{
		return wavelength.getWavelengthCalibrationCoefficients();
	}

	@Override
	public double[] getWavelengths(int index)
	{
		return wavelength.getWavelengths(index);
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
	public void setWavelengths(double[] wavelengths, int index)
	{
		wavelength.setWavelengths(wavelengths, index);
	}

	@Override
	public void writeWavelengthCoefficientsToSpectrometer(Coefficients[] coefficients) throws IOException
	{
		wavelength.writeWavelengthCoefficientsToSpectrometer(coefficients);
	}

	/**
	 * The single-strobe timing methods forward to the feature, unlike setSingleStrobeEnable above,
	 * which sends its command directly.
	 */
	@Override
	public double getSingleStrobeCountsToMicros(int counts)
	{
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

	/**
	 * The continuous-strobe methods forward to the feature. setContinuousEnable here is separate
	 * from the protected setContinuousStrobeEnable, which sends message 0x310011 itself.
	 */
	@Override
	public double continuousStrobeCountsToMicros(int counts)
	{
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

	/**
	 * The GPIO methods forward bit and mask operations to the GPIO feature.
	 */
	@Override
	public BitSet getDirectionBits() throws IOException
	{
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
	 * The external trigger delay methods forward to the delay feature.
	 */
	@Override
	public void setExternalTriggerDelay(int counts) throws IOException
	{
		triggerDelay.setExternalTriggerDelay(counts);
	}

	@Override
	public Integer getExternalTriggerDelay()
	{
		return triggerDelay.getExternalTriggerDelay();
	}

	@Override
	public double triggerDelayCountsToMicroseconds(int counts)
	{
		return triggerDelay.triggerDelayCountsToMicroseconds(counts);
	}

	@Override
	public int getExternalTriggerDelayMinimum()
	{
		return triggerDelay.getExternalTriggerDelayMinimum();
	}

	@Override
	public int getExternalTriggerDelayMaximum()
	{
		return triggerDelay.getExternalTriggerDelayMaximum();
	}

	@Override
	public int getExternalTriggerDelayIncrement()
	{
		return triggerDelay.getExternalTriggerDelayIncrement();
	}

	/**
	 * The trigger mode methods forward to the feature given the six-mode list in initFeatures.
	 */
	@Override
	public void setExternalTriggerMode(int mode) throws IOException
	{
		hardwareTrigger.setExternalTriggerMode(mode);
	}

	@Override
	public Integer getExternalTriggerMode()
	{
		return hardwareTrigger.getExternalTriggerMode();
	}

	@Override
	public ExternalTriggerMode[] getExternalTriggerModes()
	{
		return hardwareTrigger.getExternalTriggerModes();
	}

	/**
	 * Both temperatures come from the same board temperature feature.
	 */
	@Override
	public double getBoardTemperatureCelsius() throws IOException
	{
		return boardTemperature.getBoardTemperatureCelsius();
	}

	@Override
	public double getDetectorTemperatureCelsius() throws IOException
	{
		return boardTemperature.getDetectorTemperatureCelsius();
	}

	/**
	 * The offset and reference DAC methods forward to the analog DAC feature.
	 */
	@Override
	public void setOffsetCount(int baselineOffset) throws IOException
	{
		analogDac.setOffsetCount(baselineOffset);
	}

	@Override
	public void setReferenceCount(int referenceCnt) throws IOException
	{
		analogDac.setReferenceCount(referenceCnt);
	}

	@Override
	public int getReferenceCount() throws IOException
	{
		return analogDac.getReferenceCount();
	}

	@Override
	public int getOffsetCount() throws IOException
	{
		return analogDac.getOffsetCount();
	}

	@Override
	public OffsetConstraints getOffsetConstraints() throws IOException
	{
		return analogDac.getOffsetConstraints();
	}

	@Override
	public ReferenceConstraints getReferenceConstraints() throws IOException
	{
		return analogDac.getReferenceConstraints();
	}

	/**
	 * The clock methods forward to the clock feature.
	 */
	@Override
	public long readClock() throws IOException
	{
		return clock.readClock();
	}

	@Override
	public void writeClock(long value) throws IOException
	{
		clock.writeClock(value);
	}

	@Override
	public void setCurrentTime() throws IOException
	{
		clock.setCurrentTime();
	}

	/**
	 * The I2C transfers forward to the bus feature.
	 */
	@Override
	public int setI2CBytes(byte address, byte numBytes, byte[] i2C) throws IOException
	{
		return i2c.setI2CBytes(address, numBytes, i2C);
	}

	@Override
	public byte[] getI2CBytes(byte address, byte numBytes) throws IOException
	{
		return i2c.getI2CBytes(address, numBytes);
	}

	/**
	 * The parameter named message hides the message field inside this method, so the caller's
	 * bytes are what reach the SPI feature.
	 */
	@Override
	public byte[] getSPIBytes(byte[] message, int length) throws IOException
	{
		return spi.getSPIBytes(message, length);
	}

	/**
	 * The network methods forward to the network configuration feature. Several of them declare no
	 * IOException, so any device error has to be dealt with inside the feature.
	 */
	@Override
	public void writeMACAddress(int iface, String address) throws IOException
	{
		this.networkConfigure.writeMACAddress(iface, address);
	}

	@Override
	public String readMACAddress(int iface) throws IOException
	{
		return this.networkConfigure.readMACAddress(iface);
	}

	@Override
	public boolean runSelfTest(int iface) throws IOException
	{
		return this.networkConfigure.runSelfTest(iface);
	}

	@Override
	public boolean isDHCPEnabled(int iface)
	{
		return this.networkConfigure.isDHCPEnabled(iface);
	}

	@Override
	public void setDHCPEnable(int iface, boolean enable)
	{
		this.networkConfigure.setDHCPEnable(iface, enable);
	}

	@Override
	public IPv4SubnetAddress getIPv4Address(int iface, int addrIndex)
	{
		return this.networkConfigure.getIPv4Address(iface, addrIndex);
	}

	@Override
	public void addIPv4Address(int iface, IPv4SubnetAddress address)
	{
		this.networkConfigure.addIPv4Address(iface, address);
	}

	@Override
	public void removeIPv4Address(int iface, int addrIndex)
	{
		this.networkConfigure.removeIPv4Address(iface, addrIndex);
	}

	@Override
	public IPv4Address getIPv4Gateway(int iface)
	{
		return this.networkConfigure.getIPv4Gateway(iface);
	}

	@Override
	public void setIPv4Gateway(int iface, IPv4Address address)
	{
		this.networkConfigure.setIPv4Gateway(iface, address);
	}

	@Override
	public boolean supportsMulticast()
	{
		return this.networkConfigure.supportsMulticast();
	}

	@Override
	public int getNumberOfInterfaces()
	{
		return this.networkConfigure.getNumberOfInterfaces();
	}

	@Override
	public boolean isInterfaceEnabled(int iface)
	{
		return this.networkConfigure.isInterfaceEnabled(iface);
	}

	@Override
	public void setInterfaceEnable(int iface, boolean enable)
	{
		this.networkConfigure.setInterfaceEnable(iface, enable);
	}

	@Override
	public void saveSettings()
	{
		this.networkConfigure.saveSettings();
	}

	@Override
	public boolean hasGigabitEnable()
	{
		return this.networkConfigure.hasGigabitEnable();
	}

	@Override
	public boolean isGigabitEnabled()
	{
		return this.networkConfigure.isGigabitEnabled();
	}

	@Override
	public void setGigabitEnable(boolean enable)
	{
		this.networkConfigure.setGigabitEnable(enable);
	}

	@Override
	public WiFiSSID getSSID()
	{
		return this.networkConfigure.getSSID();
	}

	@Override
	public void setSSID(WiFiSSID id)
	{
		this.networkConfigure.setSSID(id);
	}

	@Override
	public String getWiFiMode()
	{
		return this.networkConfigure.getWiFiMode();
	}

	@Override
	public void setWiFiMode(String mode)
	{
		this.networkConfigure.setWiFiMode(mode);
	}

	@Override
	public String getWiFiSecurity()
	{
		return this.networkConfigure.getWiFiSecurity();
	}

	@Override
	public void setWiFiSecurity(String mode)
	{
		this.networkConfigure.setWiFiSecurity(mode);
	}

	@Override
	public void setWiFiPassphrase(WiFiPassphrase passPhrase)
	{
		this.networkConfigure.setWiFiPassphrase(passPhrase);
	}

	@Override
	public boolean isDhcpServer()
	{
		return this.networkConfigure.isDhcpServer();
	}

	@Override
	public void setDhcpServer(boolean enable)
	{
		this.networkConfigure.setDhcpServer(enable);
	}

	@Override
	public IPv4SubnetAddress getDhcpBaseAddress()
	{
		return this.networkConfigure.getDhcpBaseAddress();
	}

	@Override
	public void setDhcpBaseAddress(IPv4SubnetAddress address)
	{
		this.networkConfigure.setDhcpBaseAddress(address);
	}

	/**
	 * The SPI bus configuration methods forward to the same SPI feature that getSPIBytes uses.
	 */
	@Override
	public int getNumberOfBuses() throws IOException
	{
		return this.spi.getNumberOfBuses();
	}

	@Override
	public int getNumberOfChipSelects(int busIndex) throws IOException
	{
		return this.spi.getNumberOfChipSelects(busIndex);
	}

	@Override
	public int getMaxMasterFrequency(int busIndex) throws IOException
	{
		return this.spi.getMaxMasterFrequency(busIndex);
	}

	@Override
	public int getMaxSlaveFrequency(int busIndex) throws IOException
	{
		return this.spi.getMaxSlaveFrequency(busIndex);
	}

	@Override
	public int getBusControllerMode(int busIndex) throws IOException
	{
		return this.spi.getBusControllerMode(busIndex);
	}

	@Override
	public int getBusTransferMode(int busIndex, int chipIndex) throws IOException
	{
		return this.spi.getBusTransferMode(busIndex, chipIndex);
	}

	@Override
	public int getPolarity(int busIndex, int chipIndex) throws IOException
	{
		return this.spi.getPolarity(busIndex, chipIndex);
	}

	@Override
	public int getChipSelectDelay(int busIndex) throws IOException
	{
		return this.spi.getChipSelectDelay(busIndex);
	}

	@Override
	public int getBusWaitStateDelay(int busIndex) throws IOException
	{
		return this.spi.getBusWaitStateDelay(busIndex);
	}

	@Override
	public void setClockSpeed(int busIndex, int speed) throws IOException
	{
		this.spi.setClockSpeed(busIndex, speed);
	}

	@Override
	public void setBusControllerMode(int busIndex, int busMode) throws IOException
	{
		this.spi.setBusControllerMode(busIndex, busMode);
	}

	@Override
	public void setBusTransferMode(int busIndex, int chipIndex, int transferMode) throws IOException
	{
		this.spi.setBusTransferMode(busIndex, chipIndex, transferMode);
	}

	@Override
	public void setPolarity(int busIndex, int chipIndex, int polarity) throws IOException
	{
		this.spi.setPolarity(busIndex, chipIndex, polarity);
	}

	@Override
	public void setChipSelectDelay(int busIndex, int delay) throws IOException
	{
		this.spi.setChipSelectDelay(busIndex, delay);
	}

	@Override
	public void setBusWaitStateDelay(int busIndex, int period) throws IOException
	{
		this.spi.setBusWaitStateDelay(busIndex, period);
	}

	@Override
	public void saveSPISettings() throws IOException
	{
		this.spi.saveSPISettings();
	}

	/**
	 * The buffering and acquisition control methods forward to the data buffer feature.
	 */
	@Override
	public void clearBuffer() throws IOException
	{
		this.dataBuffer.clearBuffer();
	}

	@Override
	public int getBufferCapacity() throws IOException
	{
		return this.dataBuffer.getBufferCapacity();
	}

	@Override
	public int getBufferCapacityMaximum()
	{
		return this.dataBuffer.getBufferCapacityMaximum();
	}

	@Override
	public int getBufferCapacityMinimum()
	{
		return this.dataBuffer.getBufferCapacityMinimum();
	}

	@Override
	public int getNumberOfElements() throws IOException
	{
		return this.dataBuffer.getNumberOfElements();
	}

	@Override
	public void setBufferCapacity(int bufferSize) throws IOException
	{
		this.dataBuffer.setBufferCapacity(bufferSize);
	}

	@Override
	public void abortAcquisition() throws IOException
	{
		this.dataBuffer.abortAcquisition();
	}

	@Override
	public void startAcquisition() throws IOException
	{
		this.dataBuffer.startAcquisition();
	}

	@Override
	public void enableBuffer(boolean value) throws IOException
	{
		this.dataBuffer.enableBuffer(value);
	}

	@Override
	public boolean isEnableBuffer() throws IOException
	{
		return this.dataBuffer.isEnableBuffer();
	}

	/**
	 * After a header line, each line pairs a public method name of this class with its JVM type
	 * descriptor. For example, "getInfo,(I)Ljava/lang/String;" names a method that takes an int
	 * and returns a String. The two sendCommandToDevice overloads appear as separate entries.
	 */
	private static String __extern__ = "__extern__\n"
			  + "setEndpoints,()V\n"
			  + "getActiveDevicePixelRanges,()Lcom/ralvadex/omnidriver/spectrometer/nextgen/PixelRange;\n"
			  + "getODCPixelRanges,()[Lcom/ralvadex/omnidriver/spectrometer/nextgen/PixelRange;\n"
			  + "getEOCPixelRanges,()[Lcom/ralvadex/omnidriver/spectrometer/nextgen/PixelRange;\n"
			  + "getDarkArray,()[D\n"
			  + "getFPGAFirmwareVersion,()Ljava/lang/String;\n"
			  + "getCpuVersion,()Ljava/lang/String;\n"
			  + "getCpuSubVersion,()Ljava/lang/String;\n"
			  + "getFirmwareVersion,()Ljava/lang/String;\n"
			  + "getInfo,(I)Ljava/lang/String;\n"
			  + "getInfoBytes,(I)[B\n"
			  + "getStatusArray,()[B\n"
			  + "initialize,()V\n"
			  + "setInfo,(ILjava/lang/String;)V\n"
			  + "setInfoBytes,(I[B)V\n"
			  + "setIntegrationTime,(I)V\n"
			  + "setSingleStrobeEnable,(Z)V\n"
			  + "getSingleStrobeEnable,()Z\n"
			  + "getIrradianceCalibrationFactors,()[D\n"
			  + "setIrradianceCalibrationFactors,([D)V\n"
			  + "getCollectionArea,()D\n"
			  + "hasCollectionArea,()Z\n"
			  + "setCollectionArea,(D)V\n"
			  + "writeNonlinearityCoefficientsToSpectrometer,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n"
			  + "readNonlinearityCoefficientsFromSpectrometer,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n"
			  + "setNonlinearityCoefficients,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n"
			  + "getNonlinearityCoefficients,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n"
			  + "getNonlinearityCoefficientsSingleChannel,(I)[D\n"
			  + "setNonlinearityCoefficientsSingleChannel,([DI)V\n"
			  + "setStrobeEnable,(Z)V\n"
			  + "readBenchID,()[B\n"
			  + "writeBenchID,([B)V\n"
			  + "readBenchSerialNumber,()[B\n"
			  + "writeBenchSerialNumber,([B)V\n"
			  + "readDetectorSerialNumber,()[B\n"
			  + "writeDetectorSerialNumber,([B)V\n"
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
			  + "getGUIFeatures,()[Lcom/ralvadex/omnidriver/interfaces/GUIProvider;\n"
			  + "queryDevice,(I[B)[B\n"
			  + "sendCommandToDevice,(I[BI)Z\n"
			  + "sendCommandToDevice,(I[B)Z\n"
			  + "getBaseOffsetValue,()I\n"
			  + "setBaseOffsetValue,(I)V\n"
			  + "getSaturationValue,()D\n"
			  + "setSaturationValue,(D)V\n"
			  + "recordSettings,()V\n"
			  + "getMaxSaturationValue,()I\n"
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
			  + "setContinuousModeType,(Z)V\n"
			  + "setDelayAfterIntegration,(I)V\n"
			  + "getContinuousModeType,()Z\n"
			  + "getDelayAfterIntegration,()I\n"
			  + "setContinuousEnable,(Z)V\n"
			  + "getContinuousEnable,()Z\n"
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
			  + "setExternalTriggerDelay,(I)V\n"
			  + "getExternalTriggerDelay,()Ljava/lang/Integer;\n"
			  + "triggerDelayCountsToMicroseconds,(I)D\n"
			  + "getExternalTriggerDelayMinimum,()I\n"
			  + "getExternalTriggerDelayMaximum,()I\n"
			  + "getExternalTriggerDelayIncrement,()I\n"
			  + "setExternalTriggerMode,(I)V\n"
			  + "getExternalTriggerMode,()Ljava/lang/Integer;\n"
			  + "getExternalTriggerModes,()[Lcom/ralvadex/omnidriver/constants/ExternalTriggerMode;\n"
			  + "getBoardTemperatureCelsius,()D\n"
			  + "getDetectorTemperatureCelsius,()D\n"
			  + "setOffsetCount,(I)V\n"
			  + "setReferenceCount,(I)V\n"
			  + "getReferenceCount,()I\n"
			  + "getOffsetCount,()I\n"
			  + "getOffsetConstraints,()Lcom/ralvadex/omnidriver/features/dac/OffsetConstraints;\n"
			  + "getReferenceConstraints,()Lcom/ralvadex/omnidriver/features/dac/ReferenceConstraints;\n"
			  + "readClock,()J\n"
			  + "writeClock,(J)V\n"
			  + "setCurrentTime,()V\n"
			  + "setI2CBytes,(BB[B)I\n"
			  + "getI2CBytes,(BB)[B\n"
			  + "getSPIBytes,([BI)[B\n"
			  + "writeMACAddress,(ILjava/lang/String;)V\n"
			  + "readMACAddress,(I)Ljava/lang/String;\n"
			  + "runSelfTest,(I)Z\n"
			  + "isDHCPEnabled,(I)Z\n"
			  + "setDHCPEnable,(IZ)V\n"
			  + "getIPv4Address,(II)Lcom/ralvadex/omnidriver/features/networkconfigure/IPv4SubnetAddress;\n"
			  + "addIPv4Address,(ILcom/ralvadex/omnidriver/features/networkconfigure/IPv4SubnetAddress;)V\n"
			  + "removeIPv4Address,(II)V\n"
			  + "getIPv4Gateway,(I)Lcom/ralvadex/omnidriver/features/networkconfigure/IPv4Address;\n"
			  + "setIPv4Gateway,(ILcom/ralvadex/omnidriver/features/networkconfigure/IPv4Address;)V\n"
			  + "supportsMulticast,()Z\n"
			  + "getNumberOfInterfaces,()I\n"
			  + "isInterfaceEnabled,(I)Z\n"
			  + "setInterfaceEnable,(IZ)V\n"
			  + "saveSettings,()V\n"
			  + "hasGigabitEnable,()Z\n"
			  + "isGigabitEnabled,()Z\n"
			  + "setGigabitEnable,(Z)V\n"
			  + "getSSID,()Lcom/ralvadex/omnidriver/features/networkconfigure/WiFiSSID;\n"
			  + "setSSID,(Lcom/ralvadex/omnidriver/features/networkconfigure/WiFiSSID;)V\n"
			  + "getWiFiMode,()Ljava/lang/String;\n"
			  + "setWiFiMode,(Ljava/lang/String;)V\n"
			  + "getWiFiSecurity,()Ljava/lang/String;\n"
			  + "setWiFiSecurity,(Ljava/lang/String;)V\n"
			  + "setWiFiPassphrase,(Lcom/ralvadex/omnidriver/features/networkconfigure/WiFiPassphrase;)V\n"
			  + "isDhcpServer,()Z\n"
			  + "setDhcpServer,(Z)V\n"
			  + "getDhcpBaseAddress,()Lcom/ralvadex/omnidriver/features/networkconfigure/IPv4SubnetAddress;\n"
			  + "setDhcpBaseAddress,(Lcom/ralvadex/omnidriver/features/networkconfigure/IPv4SubnetAddress;)V\n"
			  + "getNumberOfBuses,()I\n"
			  + "getNumberOfChipSelects,(I)I\n"
			  + "getMaxMasterFrequency,(I)I\n"
			  + "getMaxSlaveFrequency,(I)I\n"
			  + "getBusControllerMode,(I)I\n"
			  + "getBusTransferMode,(II)I\n"
			  + "getPolarity,(II)I\n"
			  + "getChipSelectDelay,(I)I\n"
			  + "getBusWaitStateDelay,(I)I\n"
			  + "setClockSpeed,(II)V\n"
			  + "setBusControllerMode,(II)V\n"
			  + "setBusTransferMode,(III)V\n"
			  + "setPolarity,(III)V\n"
			  + "setChipSelectDelay,(II)V\n"
			  + "setBusWaitStateDelay,(II)V\n"
			  + "saveSPISettings,()V\n"
			  + "clearBuffer,()V\n"
			  + "getBufferCapacity,()I\n"
			  + "getBufferCapacityMaximum,()I\n"
			  + "getBufferCapacityMinimum,()I\n"
			  + "getNumberOfElements,()I\n"
			  + "setBufferCapacity,(I)V\n"
			  + "abortAcquisition,()V\n"
			  + "startAcquisition,()V\n"
			  + "enableBuffer,(Z)V\n"
			  + "isEnableBuffer,()Z\n"
			  + "";
}
