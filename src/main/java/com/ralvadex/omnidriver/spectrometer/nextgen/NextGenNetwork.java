/*
 * Drives a spectrometer reached over a TCP socket, exchanging Ocean Binary Protocol messages: each
 * device setting is a request whose reply is read back on the same socket. Construction runs
 * openSpectrometer, which first queries the device for integration-time limits, pixel counts and
 * dark-pixel ranges, then builds one channel and the feature objects. Each feature except network
 * is registered in featureMap, and the feature interfaces this class implements are answered by
 * forwarding to those objects. queryDevice and sendCommandToDevice hold the in and out locks for a
 * whole request and reply. Spectra take two steps: requestWithMeta writes the request, then
 * readSpectrum reads a sized reply into rawData, which formatMetaType and formatWithMetaData
 * decode.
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
import com.ralvadex.omnidriver.features.networksource.NetworkSourceGUIProvider;
import com.ralvadex.omnidriver.features.networksource.NetworkSourceImpl;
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
import com.ralvadex.omnidriver.jwrappers.JSocket;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.NetworkSpectrometer;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.utilities.ByteRoutines;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.BitSet;
import java.util.Vector;

/**
 * Declared abstract, so only subclasses are instantiated. It implements the feature interfaces
 * itself and answers most of their methods by forwarding to the matching feature field that
 * reInitFeatures sets.
 */
public abstract class NextGenNetwork extends NetworkSpectrometer
        implements AdvancedVersion, WavelengthCalibrationProvider,
                   NonlinearityCorrectionProvider, NetworkConfigure,
                   IrradianceCalibrationFactor, AutoNull, HardwareTrigger,
                   SingleStrobe, ContinuousStrobe, DataBuffer,
                   ExternalTriggerDelay, GPIO, AnalogDac, ClockFeature,
                   BoardTemperatureFX, OceanSPI, I2CBus, OceanBinaryProtocolProvider
{
    /**
     * Last message parsed by readSpectrum: first the header alone, then the whole reply. It is
     * null when the header could not be parsed.
     */
    protected OceanBinaryProtocolMessage message;
    /**
     * First active pixel range reported by the device. Its pixel count sizes the irradiance
     * calibration feature, so selfDescribe must run before reInitFeatures.
     */
    protected PixelRange active;
    /**
     * Ranges from getODCPixelRanges. Their pixel total becomes numberOfDarkCCDPixels, and
     * formatMetaType copies these ranges into darkarray; the array is empty when the device
     * reports none.
     */
    protected PixelRange[] odc;
    /**
     * Ranges from getEOCPixelRanges; only their pixel total is used, as numberOfDarkPixels.
     */
    protected PixelRange[] eoc;
    /**
     * Rebuilt by each formatMetaType call with one value per ODC pixel. It is null until the first
     * call and all zeros when the pixel format is not 1.
     */
    protected double[] darkarray;

    /**
     * Pixel count from the device, also copied to numberOfCCDPixels, which sets how many values
     * formatWithMetaData decodes.
     */
    protected int totalNumOfPixels;
    /**
     * Message type of the last spectrum request, set by requestWithMeta. queryDevice and
     * sendCommandToDevice use their own parameter of the same name instead of this field.
     */
    protected int messageType;
    /**
     * Length in bytes of the whole last reply, header included, as set at the end of readSpectrum.
     */
    protected int specOffset;
    
    /**
     * Eight-byte time stamp taken from the metadata by formatWithMetaData and handed to the
     * spectrum together with the pixel values.
     */
    protected long timeStamp;


    /**
     * Read tuning for readSpectrum. A throttle above zero sleeps that many milliseconds before
     * each read attempt; the default of zero skips sleeping.
     */
    protected int spectrumReadThrottleMilliseconds=0;
    /**
     * Applied by connectToSource through setSoTimeout. The default of zero means socket reads
     * block with no time limit.
     */
    protected int socketTimeoutMilliseconds=0;
    /**
     * When true, readSpectrum reads only after available() reports bytes, so each empty poll uses
     * up a retry. When false it calls read directly, which blocks until data arrives.
     */
    protected boolean checkForBytesAvailable=false;
    /**
     * Caps the number of read-loop passes in readSpectrum; zero or less means no cap. Every pass
     * counts, whether or not it got data.
     */
    protected int readSpectrumRetryLimit=0;

    /**
     * Carries every request and reply. The no-argument Socket starts unconnected, and
     * connectToSource and disconnect swap in new Socket objects, so no other code should keep an
     * old reference to it.
     */
    protected Socket dataSocket = new Socket();

    /**
     * Used only as a lock. requestWithMeta, queryDevice and sendCommandToDevice write to the
     * socket while holding it, so two requests never interleave their bytes.
     */
    protected byte[] out = new byte[256];

    protected String serialNumber = new String();
    
    
    /**
     * Static, so all instances of every subclass share these 64 slots. getScoreboard hands the
     * array to the base class, and closeSpectrometer clears this instance's slot at deviceIndex.
     */
    static Spectrometer[] scoreboard = new Spectrometer[64];
    
    
    // These are features that most network spectrometers will need to have.
    
    protected AdvancedVersion advVersion;    
    /**
     * Created in initFeatures before any other feature. reconnect forwards to it, so it has to
     * exist before a socket failure is handled.
     */
    protected NetworkSourceGUIProvider network;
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
     * Last value sent by setStrobeEnable. It is null until the first call, so that first call is
     * always sent to the device.
     */
    protected Boolean lastStrobeEnable = null;
    
    protected static final short DATA_OUT = (short) 0x01;
    protected static final short DATA_IN = (short) 0x81;
    /**
     * Fixed size of the first reply read in queryDevice, and of the whole reply read in
     * sendCommandToDevice.
     */
    protected static final short MAX_PACKET_SIZE = 64;

    /**
     * Builds the spectrometer for scoreboard index i by running openSpectrometer directly.
     */
    public NextGenNetwork(int i) throws java.io.IOException
    {
        openSpectrometer(i);
    }
    
    
    /**
     * Takes an already connected socket, records its remote host address and port, and opens at
     * index 0. An unconnected socket is rejected before any query is sent.
     */
    public NextGenNetwork(Socket s) throws java.io.IOException {
        
        if(!s.isConnected())
            throw new IOException("Socket is not connected.");
        
        this.dataSocket = s;
        this.address = s.getInetAddress().getHostAddress();
        
        this.port = s.getPort();
        
        openSpectrometer(0);
    }
    
    /**
     * @param jSocket wrapper around the connected socket
     * @throws java.io.IOException
     */
    public NextGenNetwork(JSocket jSocket) throws java.io.IOException
    {
        // Unwraps the embedded socket and reuses the Socket constructor, so the same
        // connected-socket check applies.
        this( jSocket.getEmbeddedSocket() );
    }



    /**
     * The order matters. selfDescribe queries the device first, because reInitFeatures later sizes
     * irradiance calibration from active. The single channel exists before the features are built,
     * and finishConstruction runs last.
     */
    @Override
    public void openSpectrometer(int i) throws java.io.IOException
    {
        deviceIndex = i;

        selfDescribe();

        // Only one channel for network
        channelIndex = 0;
        numChannels = 1;

        channels = new SpectrometerChannel[ numChannels ];
        channels[ channelIndex ] = new SpectrometerChannel( this, new Coefficients(), channelIndex );

        initFeatures(usb);

        finishConstruction();
    }

    

    /**
     * Each getter here sends a query and throws IOException on a missing or short reply. The
     * exceptions are the ODC and EOC getters, which fall back to empty arrays and leave the
     * matching dark counts at zero.
     */
    protected void selfDescribe() throws java.io.IOException
    {
        integrationTimeMinimum = getDeviceIntTimeMin();
        
        integrationTimeMaximum = getDeviceIntTimeMax();
                
        integrationTimeIncrement = getDeviceIntTimeStep();

        // The base is 1, so setIntegrationTime sends the value in the same units it stores.
        integrationTimeBase = 1;

        integrationTime = getDeviceIntTime();

        active = getActiveDevicePixelRanges();
        
        // Example: ODC ranges of 4 and 6 pixels give numberOfDarkCCDPixels 10, and that number
        // sizes darkarray in formatMetaType.
        int count = 0;
        odc = getODCPixelRanges();
        for(PixelRange odc1: odc)
            count += odc1.getPixels();
        
        numberOfDarkCCDPixels = count;

        eoc = getEOCPixelRanges();
        count = 0;
                
        for(PixelRange eoc1 : eoc)
            count += eoc1.getPixels();
        
        numberOfDarkPixels = count;
        
        totalNumOfPixels = getDevicePixelCnt();
        numberOfCCDPixels = totalNumOfPixels;
        
        maxIntensity = getDeviceMaxADC();
        // 44 bytes is only the starting size. readSpectrum replaces rawData with each reply's
        // payload and resets pipeSize to its length.
        pipeSize = 44;                        // Bytes
        rawData = new byte[ pipeSize ];
    }


    
    
    
    /**
     * Queries the minimum integration time with a single zero byte as immediate data. Like the
     * other integration-time getters, it treats a null or short reply as an error.
     */
    protected int getDeviceIntTimeMin() throws java.io.IOException
    {

        // Get min. int time in microseconds
        byte[] data = queryDevice(0x00110001,new byte[] {0});
        
        if((null == data) || (data.length < 4))
            throw new IOException("Failed to read min. integration time");
        
        // The reply comes lowest byte first, so data[3] goes in as the high byte, matching the
        // order setIntegrationTime writes. Example: {0x0A,0,0,0} gives 10.
        return ByteRoutines.makeDWord(data[3],data[2],data[1],data[0]);
        
    }

    
    protected int getDeviceIntTimeMax() throws java.io.IOException
    {
        byte[] data = (queryDevice(0x00110002,new byte[] {0}));

        if((null == data) || (data.length < 4))
            throw new IOException("Failed to read max. integration time");
        // A reply of {0xFF,0xFF,0xFF,0xFF} reads as -1 and becomes Integer.MAX_VALUE, so the upper
        // clamp in setIntegrationTime then lets any positive request through.
        int max = ByteRoutines.makeDWord(data[3],data[2],data[1],data[0]);
        
        // A value that overflows into the negative is treated as unlimited
        if(max < 0)
            max = Integer.MAX_VALUE;
        
        return max;
    }

    
    /**
     * Step size that setIntegrationTime uses to round requests down. It uses the same four-byte
     * order as the minimum.
     */
    protected int getDeviceIntTimeStep() throws java.io.IOException
    {
        byte[] data = (queryDevice(0x00110003,new byte[] {0}));
        
        if((null == data) || (data.length < 4))
            throw new IOException("Failed to read step integration time");
        
        return ByteRoutines.makeDWord(data[3],data[2],data[1],data[0]);
        
    }


    /**
     * Current integration time, read once at startup. It seeds the integrationTime field that
     * setIntegrationTime compares new requests against.
     */
    protected int getDeviceIntTime() throws java.io.IOException
    {
        byte[] data = queryDevice(0x00110000,new byte[] {0});
        
        if((null == data) || (data.length < 4))
            throw new IOException("Failed to read integration time");
        
        return ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
    }

    
    /**
     * Only two reply bytes are used; the zeroed locals data1 and data fill the top two bytes.
     * Example: {0x00,0x40} gives 0x4000, which is 16384.
     */
    protected int getDeviceMaxADC() throws java.io.IOException
    {
        byte data, data1;
        data = 0;
        data1 = 0;

        byte[] payload = queryDevice(0x00101010,new byte[] {0});
        if((null==payload) || (payload.length < 2))
            throw new IOException("Failed to read max. adc");
        
        return ByteRoutines.makeDWord(data1, data, payload[1], payload[0]);
    }



    
    /**
     * Two-byte count, lowest byte first; {0x00,0x08} gives 2048.
     */
    protected int getDevicePixelCnt() throws java.io.IOException
    {
        byte []data = queryDevice(0x00110220,new byte[] {0});
        
        if((null == data) || (data.length < 2))
            throw new IOException("Failed to read pixel count");
        
        return ByteRoutines.makeWord(data[1], data[0]);
    }





    /**
     * Each 8-byte record holds two ints, read by ByteConversions.bytesToInteger and passed to
     * PixelRange as min and max. Trailing bytes that do not fill a record are dropped. Only the
     * first range is returned: a 16-byte reply builds two ranges and returns the first.
     */
    public PixelRange getActiveDevicePixelRanges() throws java.io.IOException
    {

        byte[] data = queryDevice(0x00110221,new byte[] {0});

        if((null == data) || (data.length < 8))
            throw new IOException("Failed to read active pixel range");

        int min;
        int max;

        PixelRange activerng[] = new PixelRange[ data.length / 8 ];

        for( int a = 0; a < activerng.length; a++ )
        {
            min = ByteConversions.bytesToInteger( data, a * 8 );
            max = ByteConversions.bytesToInteger( data, (a * 8) + 4 );
            activerng[a] = new PixelRange( min, max );
        }



        return activerng[0];
    }


    /**
     * Unlike the active range, a failed query or an empty reply is not an error here. Both give a
     * zero-length array, so dark-pixel counting and copying do nothing.
     */
    public PixelRange[] getODCPixelRanges() throws java.io.IOException
    {

        // A spectrometer may have no ODC ranges; report that as an empty array

        byte[] data=null;
        
        try
        {
            data = queryDevice(0x00110222,new byte[] {0});
        }
        catch(java.io.IOException io)
        {
            return new PixelRange[0];
        }
        
        if((null == data) || (0 == data.length))
            return new PixelRange[0];


        // Records are 8 bytes, so a 20-byte reply makes two ranges and ignores the last 4 bytes.
        PixelRange odcrng[] = new PixelRange[ data.length / 8 ];

        int min;
        int max;

        for( int a = 0; a < odcrng.length; a++ )
        {
            min = ByteConversions.bytesToInteger( data, a * 8 );
            max = ByteConversions.bytesToInteger( data, (a * 8) + 4 );
            odcrng[a] = new PixelRange( min, max );
        }


        return odcrng;
    }

    /**
     * Uses the same record layout and empty-array fallback as getODCPixelRanges, with its own
     * query type.
     */
    public PixelRange[] getEOCPixelRanges() throws java.io.IOException
    {

        byte[] data=null;
        
        try
        {
            data = queryDevice(0x00110223,new byte[] {0});
        }
        catch(java.io.IOException io)
        {
            return new PixelRange[0];
        }
        
        if((null == data) || (0 == data.length))
            return new PixelRange[0];

        PixelRange eocrng[] = new PixelRange[ data.length / 8 ];

        int min;
        int max;

        for( int a = 0; a < eocrng.length; a++ )
        {
            min = ByteConversions.bytesToInteger( data, a * 8 );
            max = ByteConversions.bytesToInteger( data, (a * 8) + 4 );
            eocrng[a] = new PixelRange( min, max );
        }

        return eocrng;
    }



    /**
     * Returns the array built by the last formatMetaType call itself, not a copy. It is null
     * before the first call.
     */
    public double[] getDarkArray()
    {
        return darkarray;
    }


    /**
     * Builds every device feature except network and registers each one in featureMap under its
     * implementation class, replacing any earlier entry, so this can run again to rebuild them.
     * The hardware trigger is given six modes in a fixed order. Each cast assumes the created
     * object extends its key class, and active must already be set for irradiance calibration.
     */
    protected void reInitFeatures(USBInterface usb) throws java.io.IOException
    {
        
        // Init advVersion
        advVersion = new AdvancedVersionImpl_OBP(this,usb);
        featureMap.put(AdvancedVersionImpl.class, (AdvancedVersionImpl) advVersion);
                
        // Init hwtrigger
        hardwareTrigger = new HardwareTriggerImpl_NxGen(this,usb,new NextGenTriggerMode[]{new NextGenTriggerMode(NextGenTriggerMode.FLAMEX_TRIGGER_MODE_NORMAL),
                                                                                    new NextGenTriggerMode(NextGenTriggerMode.FLAMEX_TRIGGER_MODE_HW_RISE),
                                                                                    new NextGenTriggerMode(NextGenTriggerMode.FLAMEX_TRIGGER_MODE_HW_FALL),
                                                                                    new NextGenTriggerMode(NextGenTriggerMode.FLAMEX_TRIGGER_MODE_LEVEL),
                                                                                    new NextGenTriggerMode(NextGenTriggerMode.FLAMEX_TRIGGER_MODE_PW),
                                                                                    new NextGenTriggerMode(NextGenTriggerMode.FLAMEX_TRIGGER_MODE_DISABLE)
        });
        featureMap.put(HardwareTriggerImpl.class, (HardwareTriggerImpl) hardwareTrigger);
  
        // Init single strobe
        singleStrobe = new SingleStrobeImpl_FX(this,usb);
        featureMap.put(SingleStrobeImpl.class, (SingleStrobeImpl) singleStrobe);

        // Init continuous strobe
        continuousStrobe = new ContinuousStrobeImpl_FX(this,usb);
        featureMap.put(ContinuousStrobeImpl.class, (ContinuousStrobeImpl) continuousStrobe);

        // Init data buffering
        dataBuffer = new DataBufferImpl_FX(this, usb);
        featureMap.put(DataBufferImpl.class, (DataBufferImpl) dataBuffer);

        // Init external trigger delay
        triggerDelay = new ExternalTriggerDelayImpl_FX(this,usb);
        featureMap.put(ExternalTriggerDelayImpl.class, (ExternalTriggerDelayImpl) triggerDelay);

        // Init GPIO
        gpio = new GPIOImpl_FX(this, usb);
        featureMap.put(GPIOImpl.class, (GPIOImpl) gpio);

        // Init Analog I/O
        analogDac = new AnalogDacImpl(this,usb);
        featureMap.put(AnalogDacImpl.class, (AnalogDacImpl) analogDac);

        // Init wavelength calibration
        wavelength = new WavelengthCalibrationImpl(usb, this);
        featureMap.put(WavelengthCalibrationImpl.class,(WavelengthCalibrationImpl) wavelength);

        // Init nonlinearity correction
        nonlinearity = new NonlinearityCorrectionImpl(usb, this);
        featureMap.put(NonlinearityCorrectionImpl.class,(NonlinearityCorrectionImpl) nonlinearity);

        // Init irradiance calibration        
        irradCal = new IrradianceCalibrationFactorImpl_FX(this,usb,active.getPixels());
        featureMap.put(IrradianceCalibrationFactorImpl.class, (IrradianceCalibrationFactorImpl) irradCal);

        // Init auto nulling
        autonulling = new AutoNullImpl_FX(this,usb);
        featureMap.put(AutoNullImpl.class, (AutoNullImpl) autonulling);
        // The auto-null feature records its settings as soon as it is registered, after the
        // features before it in this method already exist.
        autonulling.recordSettings();

        // Init board temperature
        boardTemperature = new BoardTemperatureImpl_FX(this,usb);
        featureMap.put(BoardTemperatureImpl_FX.class, (BoardTemperatureImpl_FX) boardTemperature);

        // Init clock
        clock = new ClockFeatureImpl( this, usb );
        featureMap.put(ClockFeatureImpl.class,(ClockFeatureImpl) clock );

        // Init SPI
        spi = new OceanSPIImpl( this, usb );
        featureMap.put(OceanSPIImpl.class,(OceanSPIImpl) spi );
        
        // Init I2C
        i2c = new I2CBusImpl_FX( this, usb);
        featureMap.put(I2CBusImpl.class,(I2CBusImpl) i2c );

        // Init network configuration
        networkConfigure = new NetworkConfigureImpl(this,usb);
        featureMap.put(NetworkConfigureImpl.class, (NetworkConfigureImpl) networkConfigure);

    }



    /**
     * network is created before reInitFeatures, so the reconnect path exists while the other
     * features are being built.
     */
    protected void initFeatures(USBInterface usb) throws java.io.IOException
    {
        // Init network connections, must be first
        network = new NetworkSourceImpl(usb, this);        
        reInitFeatures(usb);
    }


    /**
     * Gives the base class the static table that every instance shares.
     */
    @Override
    protected Spectrometer[] getScoreboard()
    {
        return scoreboard;
    }


    // Advanced Version methods, delegated to the advanced version feature

    @Override
    public String getFPGAFirmwareVersion() throws java.io.IOException{return advVersion.getFPGAFirmwareVersion();}
    @Override
    public String getCpuVersion() throws java.io.IOException{return advVersion.getCpuVersion();}
    @Override
    public String getCpuSubVersion() throws java.io.IOException{return advVersion.getCpuSubVersion();}
    


    /**
     * Sends the query with no payload and returns the raw reply bytes, or null when the device
     * refuses. getInfo cuts these bytes at the first zero.
     */
    protected byte[] readSerialNumber() throws java.io.IOException
    {

        byte []data = queryDevice(0x00000100,null);
   
        return data;
    }


    /**
     * Example: {'A','B',0,'C'} sends only the two bytes "AB". An array with no zero byte is sent
     * whole, and an empty array sends no payload bytes.
     */
    protected void writeSerialNumber( byte[] raw ) throws java.io.IOException
    {
        // Strip everything from the first null byte on
        int len;
        for( len = 0; len < raw.length; len++ )
            if( 0 == raw[len] )
                break;
        
        byte[] data = new byte[len];
        System.arraycopy( raw, 0, data, 0, len );
        
        // sendCommandToDevice returns false on a NACK or a mismatched reply, and this method turns
        // that into an exception.
        boolean success = sendCommandToDevice(0x00000110,data);
        
        if(false == success)                        
            throw new IOException("Failed to set serial number.");        
    }


    /**
     * order travels as a single immediate byte. A missing or short reply does not throw: it
     * returns 1.0 for order 1 and 0.0 for any other order.
     */
    protected float readWavelengthCoeff(int order) throws java.io.IOException
    {
        byte[] data = queryDevice(0x00180101, new byte[] {(byte) order });
        
        int temp;
        float retval;
        
        if( (null == data) || (data.length < 4) )
        {
            switch( order )
            {
                case 1:
                    return 1.0f;
                default:
                    return 0.0f;  
            }
        }
        
        // The 4 bytes representing the floating point coeff.
        temp = ByteRoutines.makeDWord( data[3], data[2], data[1], data[0] );
        
        // Get the float represented by the 4 bytes
        retval = Float.intBitsToFloat( temp );
        
        return retval;
    }


    /**
     * raw is the ASCII text of a number. Each byte becomes one char, and Float.parseFloat throws
     * NumberFormatException on text it cannot parse. Example: "1.5" has the bits 0x3FC00000, so
     * order 2 sends {2, 0x00, 0x00, 0xC0, 0x3F}: the order byte, then the float lowest byte first.
     */
    protected void writeWavelengthCoeff( byte[] raw, int order ) throws java.io.IOException
    {
        int fbytes;
        String str = new String();
        byte []data =  new byte[5];
        // Build a string from the data
        for( int a = 0; a < raw.length; a++ )
            str = str + (char) raw[a];

        // Turn that data string to a float and then to a floats raw bytes
        float f = Float.parseFloat( str );
        fbytes = Float.floatToRawIntBits( f );


        // Create a byte array for transmission
        data[0] = (byte) order;

        // Bytes go lowest first, the reverse of the argument order readWavelengthCoeff passes to
        // makeDWord, so a written value reads back unchanged.
        data[1] = ByteRoutines.getLowByte( ByteRoutines.getLowWord( fbytes ) );
        data[2] = ByteRoutines.getHighByte( ByteRoutines.getLowWord( fbytes ) );
        data[3] = ByteRoutines.getLowByte( ByteRoutines.getHighWord( fbytes ) );
        data[4] = ByteRoutines.getHighByte( ByteRoutines.getHighWord( fbytes ) );

        
        boolean success = sendCommandToDevice(0x00180111,data);
        
        if(false == success)                        
            throw new IOException("Failed to write wavelength coefficient.");        
    }


    /**
     * Uses the same layout and fallback as readWavelengthCoeff: a failed read gives 1.0 for order
     * 1 and 0.0 for any other order.
     */
    protected float readNonlinearityCoeff(int order) throws java.io.IOException
    {
        byte[] data = queryDevice(0x00181101, new byte[] {(byte) order });
        
        int temp;
        float retval;
        
        if( (null == data) || (data.length < 4) )
        {
            switch( order )
            {
                case 1:
                    return 1.0f;
                default:
                    return 0.0f;  
            }
        }
        
        // The 4 bytes representing the floating point coeff.
        temp = ByteRoutines.makeDWord( data[3], data[2], data[1], data[0] );

        // Get the float represented by the 4 bytes
        retval = Float.intBitsToFloat( temp );

       
        return retval;
    }


    /**
     * Uses the same text-to-float conversion and 5-byte layout as writeWavelengthCoeff, with its
     * own message type.
     */
    protected void writeNonlinearityCoeff( byte[] raw, int order ) throws java.io.IOException
    {
        
        int fbytes;
        String str = new String();
        byte []data = new byte[5];
        
        // Build a string from the data
        for( int a = 0; a < raw.length; a++ )
            str = str + (char) raw[a];


        // Turn that data string to a float and then to a floats raw bytes
        float f = Float.parseFloat( str );
        fbytes = Float.floatToRawIntBits( f );


        // Create a byte array for transmission
        data[0] = (byte) order;

        data[1] = ByteRoutines.getLowByte( ByteRoutines.getLowWord( fbytes ) );
        data[2] = ByteRoutines.getHighByte( ByteRoutines.getLowWord( fbytes ) );
        data[3] = ByteRoutines.getLowByte( ByteRoutines.getHighWord( fbytes ) );
        data[4] = ByteRoutines.getHighByte( ByteRoutines.getHighWord( fbytes ) );

        
        boolean success = sendCommandToDevice(0x00181111,data);
        
        if(false == success)                        
            throw new IOException("Failed to write linearity coefficient.");        
    }


    /**
     * Unlike the other coefficient reads, a failed read returns 0.0 whatever the order.
     */
    protected float readStrayLightCoeff(int order) throws java.io.IOException
    {
        byte[] data = queryDevice(0x00183101,new byte[] {(byte) order });
        
        int temp;
        float retval;
        
        if( (null == data) || (data.length < 4) )
            return 0.0f;
                
        // The 4 bytes representing the floating point coeff.
        temp = ByteRoutines.makeDWord( data[3], data[2], data[1], data[0] );

        // Get the float represented by the 4 bytes
        retval = Float.intBitsToFloat( temp );
        
        return retval;
    }



    /**
     * Uses the same conversion and layout as the other coefficient writers. getInfoBytes and
     * setInfoBytes only pass order 0 here.
     */
    protected void writeStrayLightCoeff( byte[] raw, int order ) throws java.io.IOException
    {
        
        int fbytes;
        String str = new String();
        byte []data = new byte[5];
        
        // Build a string from the data
        for( int a = 0; a < raw.length; a++ )
            str = str + (char) raw[a];


        // Turn that data string to a float and then to a floats raw bytes
        float f = Float.parseFloat( str );
        fbytes = Float.floatToRawIntBits( f );


        // Create a byte array for transmission
        data[0] = (byte) order;

        data[1] = ByteRoutines.getLowByte( ByteRoutines.getLowWord( fbytes ) );
        data[2] = ByteRoutines.getHighByte( ByteRoutines.getLowWord( fbytes ) );
        data[3] = ByteRoutines.getLowByte( ByteRoutines.getHighWord( fbytes ) );
        data[4] = ByteRoutines.getHighByte( ByteRoutines.getHighWord( fbytes ) );
        
        boolean success = sendCommandToDevice(0x00183111,data);
        
        if(false == success)                        
            throw new IOException("Failed to write stray light coefficient.");
    }



    /**
     * Builds a label from three queries, and a null type reply counts as type 1. Because data[0]
     * is signed, type bytes of 0x80 or more become negative and take the default branch. Example:
     * type byte 2, processor reply {0x05,0x01} and FPGA reply {0x10,0x02} give "Flame-X-S
     * Processor v105, FPGA v210".
     */
    @Override
    public String getFirmwareVersion() throws java.io.IOException
    {
        StringBuilder sb = new StringBuilder();

        sb.append("Flame-X");

        byte[] data = queryDevice( 0x001C0000,null );
        if(null == data)
        {
            sb.append("-F ");
        }
        else
        {
            int deviceType = data[0];
        
            switch( deviceType )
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
        byte[] payload = queryDevice(0x00000090, null);
        // A reply of any length other than 2 shows "??" here; the FPGA part below shows "0"
        // instead.
        if((null != payload) && (payload.length == 2) )
        {
            // The mask keeps only the low 16 bits, so toHexString never prints sign-extended
            // digits for a word whose top bit is set.
            int value = ByteRoutines.makeWord(payload[1], payload[0]) & 0xFFFF;
            sb.append(Integer.toHexString(value));
        }
        else
            sb.append("??");
        
        

        sb.append(", FPGA v");
        payload = queryDevice(0x00000091, null);
        if((null != payload) && (payload.length == 2) )
        {
            int value = ByteRoutines.makeWord(payload[1], payload[0]) & 0xFFFF;
            sb.append(Integer.toHexString(value));
        } else
            sb.append("0");


        return sb.toString();
    }


    /**
     * Turns the slot's bytes into a string, one char per byte, stopping at the first zero byte. A
     * null result, such as a refused serial number query, gives an empty string.
     */
    public String getInfo( int slot ) throws java.io.IOException
    {
        byte []bytes = getInfoBytes( slot );
        if(null == bytes)
            bytes = new byte[0];

        String retval = new String();

        for( int a = 0; a < bytes.length; a++ )
        {
            if( 0 == bytes[a] )
                break;

            retval = retval + (char) bytes[a];
        }
        
        return retval;
    }


    /**
     * Slot map: 0 is the serial number bytes; 1 to 4 are wavelength orders 0 to 3; 5 is stray
     * light order 0; 6 to 13 are nonlinearity orders 0 to 7; 14 is the fixed text "7"; anything
     * else is "0.0". Coefficients come back as Float.toString text, so a failed read of slot 7
     * (nonlinearity order 1) gives "1.0".
     */
    public byte[] getInfoBytes( int slot ) throws java.io.IOException
    {
        byte[] retval = new byte[0];
        float coeff = 0.0f;

        // Coefficient slots return the ASCII text of the float value

        switch( slot )
        {
            case 0:             // Serial Number
                retval = readSerialNumber();
                break;
            case 1:             // Wavelength calibration constant
            case 2:             // Wavelength calibration constant
            case 3:             // Wavelength calibration constant
            case 4:             // Wavelength calibration constant
                coeff = readWavelengthCoeff(slot - 1);
                retval = Float.toString(coeff).getBytes("US-ASCII");
                break;
            case 5:             //  Stray calibration constant
                coeff = readStrayLightCoeff(0);
                retval = Float.toString(coeff).getBytes("US-ASCII");
                break;
            case 6:             // Nonlinearity correction coefficients
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                coeff = readNonlinearityCoeff((slot - 6));
                retval = Float.toString(coeff).getBytes("US-ASCII");
                break;
            case 14:
                // Slot 14 is answered here without a device query, and setInfoBytes accepts writes
                // to it and ignores them.
                retval = "7".getBytes("US-ASCII");
                break;
            
            default:
                retval = Float.toString(0.0f).getBytes("US-ASCII");
        }


        return retval;
    }


    /**
     * No status bytes are read from the device; callers always get an empty array.
     */
    public byte[] getStatusArray() throws java.io.IOException
    {
        return new byte[0];
    }




    /**
     * Nothing to set up here, since construction already queried the device and built the
     * features.
     */
    public void initialize() throws java.io.IOException
    {
        return;
    }



    /**
     * The text is encoded as US-ASCII, so characters outside ASCII are replaced by '?' before they
     * reach the device.
     */
    public void setInfo( int slot, String str ) throws java.io.IOException
    {
        setInfoBytes(slot,str.getBytes("US-ASCII"));
    }
    

    /**
     * Mirrors the slot map of getInfoBytes. Slot 14 is silently ignored, and slots outside 0 to 14
     * throw UnsupportedOperationException rather than IOException.
     */
    public void setInfoBytes( int slot, byte[] byteArray ) throws java.io.IOException
    {
        switch( slot )
        {
            case 0:             // Serial Number
                writeSerialNumber(byteArray);
                break;
            case 1:             // Wavelength calibration constant
            case 2:             // Wavelength calibration constant
            case 3:             // Wavelength calibration constant
            case 4:             // Wavelength calibration constant
                writeWavelengthCoeff(byteArray, slot - 1);
                break;
            case 5:             //  Stray calibration constant
                writeStrayLightCoeff(byteArray, 0);
                break;
            case 6:             // Nonlinearity correction coefficients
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
     * The early return compares the raw request with the stored value, so asking for the current
     * time sends nothing. Example with minimum 10, increment 10 and a maximum above 12345: 12345
     * stays in range, is rounded down to 12340, is sent as {0x34,0x30,0,0}, and is stored once the
     * device acknowledges it.
     */
    @Override
    public void setIntegrationTime( int intTime ) throws java.io.IOException
    {
        if(intTime == integrationTime)
            return;


        int maxTime = getIntegrationTimeMaximum();
        int minTime = getIntegrationTimeMinimum();


        if(intTime < minTime)
            intTime = minTime;
        else if(intTime > maxTime)
            intTime = maxTime;


        // Deal with non-integer increments.
        intTime -= intTime % getIntegrationTimeIncrement();


        // Store the current setting once the device has taken it
        int newIntegrationTime = intTime;
        // Dividing by the base (1, from selfDescribe) gives device units, while newIntegrationTime
        // keeps the unscaled value for the field.
        intTime /= getIntegrationTimeBase();


        // Set the time
        byte []iData = new byte[4];

        iData[0] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(intTime));
        iData[1] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(intTime));
        iData[2] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(intTime));
        iData[3] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(intTime));

        
        boolean success = sendCommandToDevice(0x00110010,iData);
        
        if(false == success)                        
            throw new IOException("Failed to set integration time.");        
        // The field changes only after an acknowledged write. A failed set keeps the old value, so
        // a retry with the same request is not skipped by the early return.
        integrationTime = newIntegrationTime;
    }


    /**
     * Sends one byte, 1 for on and 0 for off; a NACK becomes an IOException. setStrobeEnable calls
     * this first.
     */
    protected void setLampEnable(boolean enable) throws java.io.IOException
    {
        byte[] state = new byte[1];

        state[0] = (byte) (enable ? 1 : 0);
        
        boolean success = sendCommandToDevice(0x00110410,state);
        
        if(false == success)                        
            throw new IOException("Failed to set lamp enable.");        
    }


    /**
     * Sends the enable byte directly rather than through singleStrobe, while getSingleStrobeEnable
     * below asks the feature.
     */
    public void setSingleStrobeEnable( boolean enable ) throws java.io.IOException
    {
        byte []state = new byte[1];
        

        state[0] = (byte) (enable ? 1 : 0);
        
        boolean success = sendCommandToDevice(0x00300012,state);
        
        if(false == success)                        
            throw new IOException("Failed to set single strobe.");                
    }

    public boolean getSingleStrobeEnable() throws java.io.IOException{return singleStrobe.getSingleStrobeEnable();}
    
    
    /**
     * Called from setStrobeEnable, with the same one-byte on/off payload.
     */
    protected void setContinuousStrobeEnable(boolean enable) throws java.io.IOException
    {
        byte []state = new byte[1];
        
        state[0] = (byte) (enable ? 1 : 0);
        
        boolean success = sendCommandToDevice(0x00310011,state);
        
        if(false == success)                        
            throw new IOException("Failed to set cont. strobe enable.");                
    }


    /**
     * Irradiance calibration calls forward to the feature that reInitFeatures built with active's
     * pixel count.
     */
    public double[] getIrradianceCalibrationFactors() throws java.io.IOException{return irradCal.getIrradianceCalibrationFactors();}
    
    
    public void setIrradianceCalibrationFactors(double[] data) throws java.io.IOException
    {
        irradCal.setIrradianceCalibrationFactors(data);
    }
    
    public double getCollectionArea() throws java.io.IOException{return irradCal.getCollectionArea();}

    public boolean hasCollectionArea(){return irradCal.hasCollectionArea();}

    public void setCollectionArea(double area) throws java.io.IOException
    {
        irradCal.setCollectionArea(area);
    }
    
    /**
     * Nonlinearity calls forward to the feature created in reInitFeatures. This class has one
     * channel, index 0, for the per-channel variants.
     */
    @Override
    public void writeNonlinearityCoefficientsToSpectrometer(Coefficients[] coefficients) throws java.io.IOException
    {
        
        nonlinearity.writeNonlinearityCoefficientsToSpectrometer(coefficients);
        
    }

    @Override
    public Coefficients[] readNonlinearityCoefficientsFromSpectrometer()
    {
        return nonlinearity.readNonlinearityCoefficientsFromSpectrometer();
    }
    
    @Override
    public void setNonlinearityCoefficients(Coefficients[] coefficients)
    {
        nonlinearity.setNonlinearityCoefficients(coefficients);
    }

    @Override
    public Coefficients[] getNonlinearityCoefficients()
    {
        return nonlinearity.getNonlinearityCoefficients();
    }


    @Override
    public double[] getNonlinearityCoefficientsSingleChannel( int channelIndex )
    {
        return nonlinearity.getNonlinearityCoefficientsSingleChannel(channelIndex);
    }

    @Override
    public void setNonlinearityCoefficientsSingleChannel( double[] nonlinearities, int channelIndex )
    {
        nonlinearity.setNonlinearityCoefficientsSingleChannel(nonlinearities,channelIndex);
    }
    
    
    /**
     * Skips all three device writes when enable matches the last successful call. The writes go
     * lamp, then single strobe, then continuous strobe. If one throws, lastStrobeEnable keeps its
     * old value, so the next call with the same value sends all three again, including those that
     * had succeeded.
     */
    public void setStrobeEnable(boolean enable) throws java.io.IOException
    {

        if((null != lastStrobeEnable) && (lastStrobeEnable.booleanValue() == enable))
            return;

        // Set our strobe/lamp enable
        setLampEnable(enable);               
        setSingleStrobeEnable(enable);
        setContinuousStrobeEnable(enable);

        lastStrobeEnable = new Boolean(enable);
    }



    /**
     * Plain accessors for the readSpectrum tuning fields. A new socket timeout only takes effect
     * at the next connectToSource, which applies it to the fresh socket.
     */
    public int getSpectrumReadThrottleMilliseconds() {return spectrumReadThrottleMilliseconds;}

    public void setSpectrumReadThrottleMilliseconds(int value){spectrumReadThrottleMilliseconds = value;}

    public int getSocketTimeoutMilliseconds(){return socketTimeoutMilliseconds;}

    public void setSocketTimeoutMilliseconds(int value){socketTimeoutMilliseconds = value;}

    public boolean isCheckForBytesAvailableEnabled(){return checkForBytesAvailable;}

    public void setCheckForBytesAvailable(boolean value){checkForBytesAvailable = value;}

    public int getReadSpectrumRetryLimit(){return readSpectrumRetryLimit;}

    public void setReadSpectrumRetryLimit(int value){readSpectrumRetryLimit = value;}

    
    // NextGen-only calls
    
    
    public byte[] readBenchID() throws java.io.IOException
    {
        // For the bench fields, reads return the reply bytes as sent, or null when the device
        // refuses. Writes throw IOException on a NACK. Arrays of up to 16 bytes go as immediate
        // data and longer ones as a payload.
        return queryDevice(0x001B0000, null);
    }
    
    public void writeBenchID( byte[] id ) throws java.io.IOException
    {
        boolean success = sendCommandToDevice(0x001B0010,id);
        
        if(false == success)                        
            throw new IOException("Failed to set bench ID.");
    }
    
    
    public byte[] readBenchSerialNumber() throws java.io.IOException
    {
        return queryDevice(0x001B0100, null);
    }
    
    public void writeBenchSerialNumber( byte[] sn ) throws java.io.IOException
    {
        boolean success = sendCommandToDevice(0x001B0110,sn);
        
        if(false == success)                        
            throw new IOException("Failed to set bench serial number.");
    }


    
    public byte[] readDetectorSerialNumber() throws java.io.IOException
    {
        return queryDevice(0x001B0700, null);
    }
    
    public void writeDetectorSerialNumber( byte[] sn ) throws java.io.IOException
    {
        boolean success = sendCommandToDevice(0x001B0710,sn);
        
        if(false == success)                        
            throw new IOException("Failed to set bench serial number.");
    }
    
    

    /**
     * Two-byte value, lowest byte first. A missing or shorter reply gives null rather than
     * throwing.
     */
    public Integer readSlitWidthMicrons() throws java.io.IOException
    {
        byte[] data = queryDevice(0x001B0200, null);
        if( (null != data) && (data.length >= 2) )
            return (int) ByteRoutines.makeWord(data[1], data[0]);
        return null;
    }
    
    /**
     * Example: 500 microns is 0x01F4, sent as {0xF4, 0x01}. Masking after the shift keeps only the
     * high byte even for negative shorts.
     */
    public void writeSlitWidthMicrons( short microns ) throws java.io.IOException
    {
        byte[] payload = new byte[2];
        payload[0] = (byte) (microns & 0xff);
        payload[1] = (byte) ((microns >> 8) & 0xff);
        
        boolean success = sendCommandToDevice(0x001B0210, payload);
        
        if(false == success)                        
            throw new IOException("Failed to set slit width.");
    }
    
    
    /**
     * Uses the same two-byte layout and null-on-failure rule as readSlitWidthMicrons.
     */
    public Integer readFiberDiameterMicrons() throws java.io.IOException
    {
        byte[] data = queryDevice(0x001B0300, null);
        if( (null != data) && (data.length >= 2) )
            return (int) ByteRoutines.makeWord(data[1], data[0]);
        return null;
    }
    
    /**
     * Uses the same lowest-byte-first encoding as writeSlitWidthMicrons.
     */
    public void writeFiberDiameterMicrons( short microns ) throws java.io.IOException
    {
        byte[] payload = new byte[2];
        payload[0] = (byte) (microns & 0xff);
        payload[1] = (byte) ((microns >> 8) & 0xff);
        
        boolean success = sendCommandToDevice(0x001B0310, payload);
        
        if(false == success)                        
            throw new IOException("Failed to set fiber diameter.");
    }
    
    
    /**
     * Grating, coating and filter are raw byte blobs passed to and from the device unchanged.
     */
    public byte[] readGrating() throws java.io.IOException
    {
        return queryDevice(0x001B0400, null);
    }
    
    
    public void writeGrating( byte[] grating ) throws java.io.IOException
    {
        boolean success = sendCommandToDevice(0x001B0410,grating);
        
        if(false == success)                        
            throw new IOException("Failed to set grating.");
    }
    
    
    public byte[] readCoating() throws java.io.IOException
    {
        return queryDevice(0x001B0600, null);
    }
    
    
    public void writeCoating( byte[] coating ) throws java.io.IOException
    {
        boolean success = sendCommandToDevice(0x001B0610, coating);
        
        if(false == success)                        
            throw new IOException("Failed to set coating.");
    }
    
    
    public byte[] readFilter() throws java.io.IOException
    {
        return queryDevice(0x001B0500, null);
    }
    
    
    public void writeFilter( byte[] filter ) throws java.io.IOException
    {
        boolean success = sendCommandToDevice(0x001B0510,filter);
        
        if(false == success)                        
            throw new IOException("Failed to set coating.");
    }
    


    /**
     * Only writes the request and leaves the reply on the socket for readSpectrum. count goes as a
     * 4-byte little-endian payload, so 1 becomes {1,0,0,0}. The request type is kept in the
     * messageType field.
     */
    protected void requestWithMeta(int count) throws IOException
    {
        messageType = 0x100980;
        OceanBinaryProtocolMessage request = new OceanBinaryProtocolMessage();
        request.setMessageType(messageType);          
        byte [] data = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(count).array();
        request.setPayload(data);
        
        byte []stream = request.toByteStream();
        
        // Holding out keeps this write from interleaving with query and command writes. The in
        // lock is not taken because no reply is read here.
        synchronized(out)
        {
            try
            {
                dataSocket.getOutputStream().write(stream,0,stream.length);            
            }
            catch(Exception e)
            {
                // A failed write triggers network.reconnect and still throws, so the caller has to
                // request again.
                reconnect();
                throw new IOException("Failed to write to device, attempting to reconnect");                
            }
        }
    }


    /**
     * Asks for one spectrum with metadata. readSpectrum has to consume the reply; otherwise the
     * next queryDevice reads it as its own header, sees a different message type and returns null.
     */
    @Override
    protected void requestSpectrum() throws java.io.IOException
    {
        requestWithMeta(1);
    }    


    /**
     * Reads two single-byte fields from the payload, each as the low byte of a word with a zero
     * high byte. rawData[2] is the offset where pixel data starts and is returned; rawData[20] is
     * the pixel format.
     */
    protected int formatMetaType()
    {
        int pixelFormat;
        byte data1;
        data1 = 0;
        
        
        // NextGen with meta data format
        int metaOffset = ByteRoutines.makeWord(data1, rawData[2]);
        pixelFormat = ByteRoutines.makeWord(data1, rawData[20]);  // Needed to deal with ODCs

        // darkarray is reallocated on every call, so a caller holding the previous array keeps the
        // old values.
        darkarray = new double[numberOfDarkCCDPixels];
        byte[] darks = new byte[numberOfDarkCCDPixels * 2];

        // Only format 1 fills darkarray; any other format leaves it all zeros.
        if (pixelFormat == 1)
        {
            // ODCs are parsed into dark pixels, using the ranges read from the dark pixel
            // message 0x00110222.
            int start;
            int pix;
            int offset;
            int darkIndex = 0;

            
            for (int indx = 0; indx < odc.length; ++indx)
            {
                // Our dark pixel ranges save start and count.
                // Since we want bytes here, double both to get the correct indices to work in
                start = odc[indx].getStartPixel()*2;
                // Example: metaOffset 64 and a range starting at pixel 2 with 4 pixels copy 8
                // bytes, raw[68] up to raw[75], into darks.
                pix = odc[indx].getPixels()*2;

                // The data has a header, so skip that up to the number of bytes
                offset = metaOffset + start;

                // Append from raw to our dark pixels
                System.arraycopy(raw, offset, darks, darkIndex, pix);
                darkIndex += pix;
            }



            // Take the bytes that were converted into the array and load the data into the double array
            for (int i=0; i<darkarray.length; i++)
            {
                // Two bytes per pixel, lowest first, masked so each value falls in 0 to 65535;
                // darks {0x10,0x27} gives 10000.
                darkarray[i] = (darks[i*2]&0xFF) | ((darks[(i*2)+1]&0xFF) << 8);
            }
        }

        
        return metaOffset;
    }



    /**
     * Decodes numberOfCCDPixels little-endian 16-bit values starting at index. Example: index 64
     * puts pixel 0 at rawData[64..65], pixel 1 at [66..67] and the time stamp at rawData[8..15].
     * rawData must hold index plus two bytes per pixel, or an ArrayIndexOutOfBoundsException
     * follows.
     */
    protected void formatWithMetaData(OBPSpectrum spec, int index)
    {


        double[] value = new double[numberOfCCDPixels];
        for( int a = 0; a < value.length; a++ )
            value[a] = (rawData[(index + (a * 2))]&0xFF) | ((rawData[(index + (a * 2) + 1)]&0xFF) << 8);
        
        // The time stamp sits 56 bytes before the start of the spectral data
        timeStamp = ByteConversions.bytesToLong(rawData, (index - 56), 8);

        // Push data thru to the spectrum class
        spec.setSpectrumWithMeta(value, timeStamp);
    }



    /**
     * Reads the reply to requestWithMeta in two passes: a fixed-size header, then exactly the byte
     * count that header announces. The joined bytes are parsed again as one message, and its
     * payload replaces rawData, with pipeSize and specOffset updated to match. Any exception in
     * either read loop, including the retry-limit and end-of-stream ones, triggers reconnect and
     * is rethrown as a generic IOException.
     */
    @Override
    protected void readSpectrum() throws java.io.IOException
    {
        
        // First check to see if the socket is closed
        if((true == dataSocket.isClosed()) || (false == dataSocket.isConnected()))
            throw new IOException("Cannot read spectrum when socket is closed");
        
        synchronized(rawData)
        {
                        
            int numberOfBytesAvailable = 0;
            int len = 0;
            int retryCount = 0;
            int maxLen = 0;
            byte[] header;
            byte[] extended;
            
            // Read the first 44 bytes to discover the size and status of the rest of this packet
            
                header = new byte[OceanBinaryProtocolMessage.HEADER_LENGTH_BYTES];
                maxLen = header.length;
            
                try
                {
                    retryCount = 0;
                    
                    // Loops until the header is full. A retry limit of 3 allows four passes, and
                    // passes that read bytes count just like empty polls.
                    while(len < maxLen)
                    {
                        if((getReadSpectrumRetryLimit() > 0) && (retryCount > getReadSpectrumRetryLimit()))
                        {
                            throw new IOException("Failed to read from device.  Retry count exceeded.");
                        }

                        if(getSpectrumReadThrottleMilliseconds() > 0)
                            Thread.sleep(getSpectrumReadThrottleMilliseconds());

                        if(isCheckForBytesAvailableEnabled())
                            numberOfBytesAvailable = dataSocket.getInputStream().available(); // This can be called in a loop to guage the status of the socket buffer


                        // With the availability check off, read blocks until data arrives or the
                        // socket timeout expires.
                        if((false == isCheckForBytesAvailableEnabled()) || (numberOfBytesAvailable > 0))
                            len += dataSocket.getInputStream().read(header, len, maxLen - len);

                            ++retryCount;
                    }
                    
                }
                catch(Exception e)
                {
                    reconnect();
                    throw new IOException("Failed to read from device, attempting to reconnect");
                }

                if(len<maxLen)
                    throw new IOException("Got a short read (" + len + " bytes)");


                // At this point we can break out the packet length and continue with the rest of the transaction based on that
                // size field

                try
                {
                    // A header that parseHeaderFromByteStream rejects leaves message null, which
                    // is then reported as an IOException instead of an IllegalArgumentException.
                    message = OceanBinaryProtocolMessage.parseHeaderFromByteStream(header);
                }
                catch(IllegalArgumentException iae)
                {
                    message = null;
                }
                

                // An unexpected message type is currently not handled
                if( (null != message) && (true != message.isNackFlagSet()) && (message.getMessageType() != messageType) )
                { 
                }
                

                
            len = 0;
            numberOfBytesAvailable = 0;
            
            // Now do the full read based on the size determined by the header

            if(null == message)
                throw new IOException("Failed to parse OBP message header");

            // bytesRemaining counts the bytes still to come after this header. A negative value is
            // rejected before any buffer is sized from it.
            int bytesRemaining = message.getBytesRemaining();
            if(bytesRemaining < 0)
                throw new IOException("Invalid OBP message length (" + bytesRemaining + " bytes)");

            ByteArrayOutputStream received = new ByteArrayOutputStream();
            // Reads go through a buffer of at most 4096 bytes, so 10000 remaining bytes take at
            // least three reads, of up to 4096, 4096 and 1808 bytes. With zero remaining the loop
            // does not run.
            byte[] chunk = new byte[Math.min(bytesRemaining, 4096)];
            maxLen = bytesRemaining;
        
            try
            {
                retryCount = 0;

                while(len < maxLen)
                {
                    if((getReadSpectrumRetryLimit() > 0) && (retryCount > getReadSpectrumRetryLimit()))
                    {
                        throw new IOException("Failed to read from device.  Retry count exceeded.");
                    }
                    
                    
                    
                    if(getSpectrumReadThrottleMilliseconds() > 0)
                        Thread.sleep(getSpectrumReadThrottleMilliseconds()); // this is a throttle to keep this from polling too often

                    if(isCheckForBytesAvailableEnabled())
                        numberOfBytesAvailable = dataSocket.getInputStream().available(); // This can be called in a loop to guage the status of the socket buffer

                    
                    if((false == isCheckForBytesAvailableEnabled()) || (numberOfBytesAvailable > 0))
                    {
                        int count = dataSocket.getInputStream().read(chunk, 0, Math.min(chunk.length, maxLen - len));
                        // A read returning -1 means the peer closed the stream. The exception is
                        // caught below and turns into a reconnect.
                        if(count < 0)
                            throw new IOException("End of stream reached");
                        received.write(chunk, 0, count);
                        len += count;
                    }

                    ++retryCount;
                }
            }
            catch(Exception e)
            {
                reconnect();
                throw new IOException("Failed to read from device, attempting to reconnect");
            }

            extended = received.toByteArray();


            if(len<maxLen)
                throw new IOException("Got a short read (" + len + " bytes)");

            
            // Now we should have a full message if the connection wasnt lost
            // Build it together and commit it to message
            
            byte[] wholeTransfer = new byte[ header.length + extended.length ];
            // The header bytes go back in front so that parseByteStream sees the complete message.
            System.arraycopy( header, 0, wholeTransfer, 0, header.length );
            System.arraycopy( extended, 0, wholeTransfer, header.length, extended.length );
            

            // After parsing, the payload is available through message.getData().
            try
            {
                message = OceanBinaryProtocolMessage.parseByteStream(wholeTransfer);
            }
            catch(IllegalArgumentException ex)
            {
                throw new IOException("Failed to parse extended OBP message: " + ex.getMessage());
            }
            
            // specOffset is the full reply length, header included, not an offset into the
            // payload.
            specOffset = wholeTransfer.length;
            // rawData now refers to the payload array from message.getData(), so its size follows
            // each reply.
            rawData = message.getData();
            pipeSize = rawData.length;
        }
    }



    /**
     * Single-pass reader that fills rawData from its start with pipeSize minus 32 bytes, without
     * parsing a header. It uses the same throttle, availability check, retry cap and
     * reconnect-on-error rules as readSpectrum. With the starting pipeSize of 44, that is 12
     * bytes.
     */
    protected void readSpectrum_Original() throws java.io.IOException
    {
        
        // First check to see if the socket is closed
        if((true == dataSocket.isClosed()) || (false == dataSocket.isConnected()))
            throw new IOException("Cannot read spectrum when socket is closed");
        
        synchronized(rawData)
        {
                        
            int numberOfBytesAvailable = 0;
            
            int len = 0;
            int retryCount = 0;
            int maxLen = pipeSize - 32;
            
            try
            {
                retryCount = 0;
                while(len < maxLen)
                {
                    
                    if((getReadSpectrumRetryLimit() > 0) && (retryCount > getReadSpectrumRetryLimit()))
                    {
                        throw new IOException("Failed to read from device.  Retry count exceeded.");
                    }
                    
                    if(getSpectrumReadThrottleMilliseconds() > 0)
                        Thread.sleep(getSpectrumReadThrottleMilliseconds());
                    
                    if(isCheckForBytesAvailableEnabled())
                        numberOfBytesAvailable = dataSocket.getInputStream().available(); // This can be called in a loop to guage the status of the socket buffer
                    
                    if((false == isCheckForBytesAvailableEnabled()) || (numberOfBytesAvailable > 0))
                        len += dataSocket.getInputStream().read(rawData, len, maxLen - len);

                    ++retryCount;
                }
            }
            catch(Exception e)
            {
                reconnect();
                throw new IOException("Failed to read from device, attempting to reconnect");
            }


            if(len<maxLen)
                throw new IOException("Got a short read (" + len + " bytes)");                
        }
        
    }
    /**
     * Returns eight providers in a fixed order: wavelength, nonlinearity, auto null, single
     * strobe, continuous strobe, data buffer, GPIO and trigger delay. Irradiance, analog DAC, I2C
     * and network are not listed, even though their fields hold GUI provider types.
     */
    @Override
    public GUIProvider[] getGUIFeatures(){
        Vector<GUIProvider> features = new Vector<GUIProvider>();
        
        // These all extend from GUI Provider but need to be manually added to myFeatures
        // Add them: 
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
     * Closes the current socket if it is connected, opens a new one to address and port, sets the
     * timeout, turns linger off, then calls finishConstruction. Every failure, a refused
     * connection included, is swallowed: disconnect leaves a fresh unconnected socket, so callers
     * must check isConnected afterwards.
     */
    @Override
    public void connectToSource(String address, int port)
    {
        synchronized(this)
        {

            try
            {
                if(dataSocket.isConnected())
                    dataSocket.close();

                dataSocket = new Socket(address,port );
                dataSocket.setSoTimeout(socketTimeoutMilliseconds);
                dataSocket.setSoLinger(false, 1);

                dataSocket.setSoTimeout(socketTimeoutMilliseconds);
                dataSocket.setSoLinger(false, 1);
                
                
                finishConstruction();
            }
            catch(Exception e)
            {
                disconnect();
            }

        }

    }

    /**
     * Reports on the current socket object. After disconnect it is false, because disconnect swaps
     * in a new unconnected Socket.
     */
    public boolean isConnected()
    {
        synchronized(this)
        {
            return dataSocket.isConnected();
        }
    }




    /**
     * Close errors are ignored. The new unconnected Socket makes the closed check in readSpectrum
     * fail at once instead of touching the old stream.
     */
    @Override
    public void disconnect()
    {
        try
        {
            dataSocket.close();
        }
        catch(Exception e)
        {

        }
        dataSocket = new Socket();
    }

    /** Disconnects and frees this spectrometer's index; there is no USB device to close. */
    @Override
    public void closeSpectrometer()
    {
        disconnect();
        // The identity check clears the slot only while it still holds this object, so a newer
        // spectrometer placed at the same index is left alone.
        synchronized (scoreboard) {
            if (scoreboard[deviceIndex] == this)
                scoreboard[deviceIndex] = null;
        }
    }
    
    
    
    /**
     * Forwards to the NetworkSourceImpl built in initFeatures. The read and write paths above call
     * this after a socket failure, before throwing.
     */
    public void reconnect()
    {
        network.reconnect();
    }



    /**
     * Sends a request and returns the reply payload. It returns null when the reply header cannot
     * be parsed, carries another message type or has the NACK flag. Payloads of up to 16 bytes go
     * as immediate data, longer ones as a separate payload, and a null payload sends none. The in
     * and out locks are held for the whole exchange, so no other query or command can read this
     * reply.
     */
    public byte[] queryDevice(int messageType, byte []payload) throws java.io.IOException
    {
        OceanBinaryProtocolMessage request = new OceanBinaryProtocolMessage();
        request.setMessageType(messageType);
      
        if( null != payload)
            if( payload.length <= 16 )
                request.setImmediateData(payload);
            else
                request.setPayload(payload);

        byte []stream = request.toByteStream();

        OceanBinaryProtocolMessage response = null;
        
        byte[] headerBuffer;
        byte[] fullBuffer = null;
        synchronized(in)
        {
            synchronized(out)
            {
                // Write the request
                dataSocket.getOutputStream().write(stream,0,stream.length);

                
                // Read back a header
                headerBuffer = new byte[MAX_PACKET_SIZE];
                // readFully blocks until all 64 bytes arrive and throws EOFException if the stream
                // ends first, so a short reply is never parsed.
                new DataInputStream(dataSocket.getInputStream()).readFully(headerBuffer, 0, headerBuffer.length);

                response = OceanBinaryProtocolMessage.parseHeaderFromByteStream(headerBuffer);
            
        

                if( (null == response) || (response.getMessageType() != messageType) || (response.isNackFlagSet()) )
                {
                    // Response was NACKd or is bad
                    return null;
                }
                
                // The 64-byte read already took 20 of the bytes that bytesRemaining counts, so
                // only the rest is read. Example: bytesRemaining 100 reads 80 more, giving a
                // 144-byte message. With bytesRemaining of 20 or less, the 64-byte buffer is
                // parsed on its own.
                int bytesToRead = response.getBytesRemaining() - 20;
                                
                if(bytesToRead > 0)
                {
                    fullBuffer = new byte[bytesToRead + headerBuffer.length];
                    System.arraycopy(headerBuffer, 0, fullBuffer, 0, headerBuffer.length);
                    
                    byte[] extended = new byte[ bytesToRead ];
                    new DataInputStream(dataSocket.getInputStream()).readFully(extended, 0, extended.length );
                    System.arraycopy(extended, 0, fullBuffer, headerBuffer.length, extended.length);                    
                }
                else
                    fullBuffer = headerBuffer;
                
                
                // The full parse replaces the header-only response, and its getData result is what
                // callers receive.
                response = OceanBinaryProtocolMessage.parseByteStream( fullBuffer );                
            }
        }
        
        if( null != response )
            return response.getData();
        
        return null;
    }


    
    /**
     * Sends a command with the acknowledge-requested flag and reports whether a matching reply
     * without a NACK came back. Exactly 64 bytes are read and only the header is checked; the
     * reply payload is not examined.
     */
    public boolean sendCommandToDevice(int messageType, byte []payload) throws java.io.IOException
    {
        byte []rawResponse = new byte[MAX_PACKET_SIZE];
        OceanBinaryProtocolMessage request = new OceanBinaryProtocolMessage();
        request.setMessageType(messageType);
        request.setAckRequestedFlag();

        if( null != payload)
            if( payload.length <= 16 )
                request.setImmediateData(payload);
            else
                request.setPayload(payload);


        // Takes the locks in the same order as queryDevice, in first and then out.
        synchronized(in)
        {

            synchronized(out)
            {
                // Write the request
                byte []stream = request.toByteStream();

                dataSocket.getOutputStream().write(stream,0,stream.length);

                
                // Read back
                new DataInputStream(dataSocket.getInputStream()).readFully(rawResponse, 0, rawResponse.length);
                OceanBinaryProtocolMessage response = OceanBinaryProtocolMessage.parseHeaderFromByteStream(rawResponse);


        
                // Test for a NACK, and test for a response
                if( (null == response) || (response.getMessageType() != messageType) || (response.isNackFlagSet()) )
                {
                    // Response was NACKd or is bad
                    return false;
                }
                
                
                return true;
            }
        }
    }


    /**
     * Auto-null calls forward to autonulling. Like the other forwarding methods below, they throw
     * NullPointerException if called before reInitFeatures has built the feature.
     */
    @Override
    public int getBaseOffsetValue(){return autonulling.getBaseOffsetValue();}

    public void setBaseOffsetValue(int value){autonulling.setBaseOffsetValue(value);}

    public double getSaturationValue(){return autonulling.getSaturationValue();}

    public void setSaturationValue(double value){autonulling.setSaturationValue(value);}

    public void recordSettings()             {autonulling.recordSettings();}

    public int getMaxSaturationValue() {return autonulling.getMaxSaturationValue();}

    /**
     * Wavelength calls forward to the calibration feature. channelIndex selects the channel, and
     * only index 0 exists in this class.
     */
    @Override
    public Coefficients[] getWavelengthCalibrationCoefficients(){return wavelength.getWavelengthCalibrationCoefficients();}
    
    @Override
    public double[] getWavelengths(int channelIndex){return wavelength.getWavelengths(channelIndex);}
    
    @Override
    public Coefficients[] readWavelengthCalibrationCoefficientsFromSpectrometer(){return wavelength.readWavelengthCalibrationCoefficientsFromSpectrometer();}

    @Override
    public void setWavelengthCalibrationCoefficients(Coefficients[] coefficients){ wavelength.setWavelengthCalibrationCoefficients(coefficients);}

    @Override
    public void setWavelengths(double[] wavelengths,  int channelIndex){wavelength.setWavelengths(wavelengths,channelIndex);}

    @Override
    public void writeWavelengthCoefficientsToSpectrometer(Coefficients[] coefficients) throws java.io.IOException
    {
        wavelength.writeWavelengthCoefficientsToSpectrometer(coefficients);
    }

    /**
     * Single-strobe timing calls forward to singleStrobe, which reInitFeatures creates as
     * SingleStrobeImpl_FX.
     */
    public double getSingleStrobeCountsToMicros(int counts){return singleStrobe.getSingleStrobeCountsToMicros(counts);}

    public int getSingleStrobeHigh() throws java.io.IOException{return singleStrobe.getSingleStrobeHigh();}

    public int getSingleStrobeIncrement(){return singleStrobe.getSingleStrobeIncrement();}

    public int getSingleStrobeLow() throws java.io.IOException{return singleStrobe.getSingleStrobeLow();}

    public int getSingleStrobeMaximum(){return singleStrobe.getSingleStrobeMaximum();}

    public int getSingleStrobeMinimum(){return singleStrobe.getSingleStrobeMinimum();}

    public void setSingleStrobeHigh(int counts) throws java.io.IOException
    {
        singleStrobe.setSingleStrobeHigh(counts);
    }

    public void setSingleStrobeLow(int counts) throws java.io.IOException
    {
        singleStrobe.setSingleStrobeLow(counts);
    }

    /**
     * Continuous-strobe settings go through the feature, separately from the one-byte enable that
     * setContinuousStrobeEnable sends directly.
     */
    public double continuousStrobeCountsToMicros(int counts){return continuousStrobe.continuousStrobeCountsToMicros(counts);}

    public Integer getContinuousStrobeDelay(){return continuousStrobe.getContinuousStrobeDelay();}

    public int getContinuousStrobeDelayIncrement(int magnitude){return continuousStrobe.getContinuousStrobeDelayIncrement(magnitude);}

    public int getContinuousStrobeDelayMaximum(){return continuousStrobe.getContinuousStrobeDelayMaximum();}

    public int getContinuousStrobeDelayMinimum(){return continuousStrobe.getContinuousStrobeDelayMinimum();}

    public void setContinuousStrobeDelay(int durationOfPhase) throws java.io.IOException
    {
        continuousStrobe.setContinuousStrobeDelay(durationOfPhase);
    }

    public void setContinuousModeType(boolean mode) throws java.io.IOException
    {
        continuousStrobe.setContinuousModeType(mode);
    }

    public void setDelayAfterIntegration(int delay) throws java.io.IOException
    {
        continuousStrobe.setDelayAfterIntegration(delay);
    }

    public boolean getContinuousModeType(){return continuousStrobe.getContinuousModeType();}

    public int getDelayAfterIntegration(){return continuousStrobe.getDelayAfterIntegration();}

    public void setContinuousEnable(boolean value) throws java.io.IOException
    {
        continuousStrobe.setContinuousEnable(value);
    }

    public boolean getContinuousEnable(){return continuousStrobe.getContinuousEnable();}

    /**
     * GPIO calls forward unchanged to gpio, which defines the bit numbering and mask layout.
     */
    public BitSet getDirectionBits() throws java.io.IOException{return gpio.getDirectionBits();}

    public BitSet getMuxBits() throws java.io.IOException{return gpio.getMuxBits();}

    public int getNumberOfPins(){return gpio.getNumberOfPins();}

    public int getTotalGPIOBits(){return gpio.getTotalGPIOBits();}

    public int getValueBit(int bitNumber) throws java.io.IOException{return gpio.getValueBit(bitNumber);}

    public BitSet getValueBits() throws java.io.IOException{return gpio.getValueBits();}

    public void setDirectionAllBits(BitSet bitSet) throws java.io.IOException
    {
        gpio.setDirectionAllBits(bitSet);
    }

    public void setDirectionBit(int bit, boolean value) throws java.io.IOException
    {
        gpio.setDirectionBit(bit,value);
        
    }

    public void setDirectionBitmask(short bitmask) throws java.io.IOException
    {
        gpio.setDirectionBitmask(bitmask);
        
    }

    public void setMuxAllBits(BitSet bitSet) throws java.io.IOException
    {
        gpio.setMuxAllBits(bitSet);
        
    }

    public void setMuxBit(int bit, boolean value) throws java.io.IOException
    {
        gpio.setMuxBit(bit,value);
        
    }

    public void setMuxBitmask(short bitmask) throws java.io.IOException
    {
        gpio.setMuxBitmask(bitmask);
        
    }

    public void setValueAllBits(BitSet bitSet) throws java.io.IOException
    {
        gpio.setValueAllBits(bitSet);
        
    }

    public void setValueBit(int bit, boolean value) throws java.io.IOException
    {
        gpio.setValueBit(bit,value);
        
    }

    public void setValueBitmask(short bitmask) throws java.io.IOException
    {
        gpio.setValueBitmask(bitmask);
        
    }

    /**
     * External trigger delay forwards to triggerDelay. The mode calls below go to hardwareTrigger,
     * which holds the six modes listed in reInitFeatures.
     */
    public void setExternalTriggerDelay(int counts) throws java.io.IOException
    {
        triggerDelay.setExternalTriggerDelay(counts);
    }

    public Integer getExternalTriggerDelay(){return triggerDelay.getExternalTriggerDelay();}

    public double triggerDelayCountsToMicroseconds(int counts){return triggerDelay.triggerDelayCountsToMicroseconds(counts);}

    public int getExternalTriggerDelayMinimum(){return triggerDelay.getExternalTriggerDelayMinimum();}

    public int getExternalTriggerDelayMaximum(){return triggerDelay.getExternalTriggerDelayMaximum();}

    public int getExternalTriggerDelayIncrement(){return triggerDelay.getExternalTriggerDelayIncrement();}

    public void setExternalTriggerMode(int mode) throws java.io.IOException{hardwareTrigger.setExternalTriggerMode(mode);}
    
    @Override
    public Integer getExternalTriggerMode(){return hardwareTrigger.getExternalTriggerMode();}

    @Override
    public ExternalTriggerMode[] getExternalTriggerModes(){return hardwareTrigger.getExternalTriggerModes();}

    
    /**
     * Both temperatures come from the board temperature feature.
     */
    @Override
    public double getBoardTemperatureCelsius() throws java.io.IOException{return boardTemperature.getBoardTemperatureCelsius();}

    public double getDetectorTemperatureCelsius() throws java.io.IOException{return boardTemperature.getDetectorTemperatureCelsius();}

    /**
     * Offset and reference counts forward to analogDac, which also reports their allowed ranges.
     */
    public void setOffsetCount(int baselineOffset) throws java.io.IOException
    {
        analogDac.setOffsetCount(baselineOffset);
    }

    public void setReferenceCount(int referenceCnt) throws java.io.IOException
    {
        analogDac.setReferenceCount(referenceCnt);
    }

    public int getReferenceCount() throws java.io.IOException{return analogDac.getReferenceCount();}

    public int getOffsetCount() throws java.io.IOException{return analogDac.getOffsetCount();}

    public OffsetConstraints getOffsetConstraints() throws java.io.IOException{return analogDac.getOffsetConstraints();}

    public ReferenceConstraints getReferenceConstraints() throws java.io.IOException{return analogDac.getReferenceConstraints();}
    
    /**
     * Clock reads and writes forward to the clock feature.
     */
    public long readClock() throws java.io.IOException{return clock.readClock();}
    
    public void writeClock( long value ) throws java.io.IOException
    {
        clock.writeClock(value);
    }
    
    @Override
    public void setCurrentTime() throws java.io.IOException
    {
        clock.setCurrentTime();
    }
    
    /**
     * I2C and SPI transfers forward to their features, and setI2CBytes returns the feature's
     * result unchanged.
     */
    @Override
    public int setI2CBytes( byte address, byte numBytes, byte[] i2C ) throws java.io.IOException
    {
        return i2c.setI2CBytes(address,numBytes,i2C);
    }
    
    public byte[] getI2CBytes( byte address, byte numBytes ) throws java.io.IOException {return i2c.getI2CBytes(address,numBytes);}
    
    public byte[] getSPIBytes( byte[] message, int length ) throws java.io.IOException {return spi.getSPIBytes(message, length);}

    /**
     * Network configuration calls forward to networkConfigure; runSelfTest below is the one
     * exception.
     */
    public void writeMACAddress( int iface, String address ) throws java.io.IOException{
        networkConfigure.writeMACAddress(iface, address);
    }

    public String readMACAddress( int iface ) throws java.io.IOException{
        return networkConfigure.readMACAddress(iface);
    }

    /**
     * Returns false for any interface without sending anything to the device.
     */
    public boolean runSelfTest( int iface ) throws java.io.IOException{
        return false;
    }

    public boolean isDHCPEnabled( int iface ){return networkConfigure.isDHCPEnabled(iface);}

    public void setDHCPEnable( int iface, boolean enable ){
        networkConfigure.setDHCPEnable(iface, enable);
    }

    public IPv4SubnetAddress getIPv4Address( int iface, int addrIndex ){return networkConfigure.getIPv4Address(iface, addrIndex);}

    public void addIPv4Address( int iface, IPv4SubnetAddress address )
    {
        networkConfigure.addIPv4Address(iface, address);
    }

    public void removeIPv4Address( int iface, int addrIndex )
    {
        networkConfigure.removeIPv4Address(iface, addrIndex);
    }

    public IPv4Address getIPv4Gateway( int iface ){return networkConfigure.getIPv4Gateway(iface);}

    public void setIPv4Gateway( int iface, IPv4Address address )
    {
        networkConfigure.setIPv4Gateway(iface, address);
    }

    public boolean supportsMulticast(){return networkConfigure.supportsMulticast();}

    public int getNumberOfInterfaces(){return networkConfigure.getNumberOfInterfaces();}

    public boolean isInterfaceEnabled( int iface ){return networkConfigure.isInterfaceEnabled(iface);}

    public void setInterfaceEnable( int iface, boolean enable
        )
    {
        networkConfigure.setInterfaceEnable(iface, enable);
    }

    /**
     * Forwards with no arguments, so the feature decides what to store.
     */
    public void saveSettings(){networkConfigure.saveSettings();}
    
    public boolean hasGigabitEnable(){return networkConfigure.hasGigabitEnable();}

    public boolean isGigabitEnabled(){return networkConfigure.isGigabitEnabled();}
    
    public void setGigabitEnable( boolean enable )
    {
        networkConfigure.setGigabitEnable(enable);
    }
    
    public WiFiSSID getSSID(){return networkConfigure.getSSID();}
    
    public void setSSID( WiFiSSID id )
    {
        networkConfigure.setSSID(id);
    }
    
    public String getWiFiMode(){return networkConfigure.getWiFiMode();}

    public void setWiFiMode( String mode )
    {
        networkConfigure.setWiFiMode(mode);
    }

    public String getWiFiSecurity(){return networkConfigure.getWiFiSecurity();}
    
    public void setWiFiSecurity( String mode )
    {
        networkConfigure.setWiFiSecurity(mode);
    }
    
    public void setWiFiPassphrase( WiFiPassphrase passPhrase )
    {
        networkConfigure.setWiFiPassphrase(passPhrase);
    }
    
    public boolean isDhcpServer(){return networkConfigure.isDhcpServer();}
    
    public void setDhcpServer( boolean enable )
    {
        networkConfigure.setDhcpServer(enable);
    }
    
    public IPv4SubnetAddress getDhcpBaseAddress(){return networkConfigure.getDhcpBaseAddress();}

    public void setDhcpBaseAddress( IPv4SubnetAddress address )
    {
        networkConfigure.setDhcpBaseAddress(address);
    }
    
    /**
     * SPI bus queries and settings forward to spi, and saveSPISettings is its own call, separate
     * from the setters.
     */
    public int getNumberOfBuses() throws java.io.IOException{return spi.getNumberOfBuses();}
    
    public int getNumberOfChipSelects( int busIndex ) throws java.io.IOException{return spi.getNumberOfChipSelects(busIndex);}
    
    public int getMaxMasterFrequency( int busIndex ) throws java.io.IOException{return spi.getMaxMasterFrequency(busIndex);}
    
    public int getMaxSlaveFrequency( int busIndex ) throws java.io.IOException{return spi.getMaxSlaveFrequency(busIndex);}
    
    public int getBusControllerMode( int busIndex ) throws java.io.IOException{return spi.getBusControllerMode(busIndex);}
    
    public int getBusTransferMode( int busIndex, int chipIndex ) throws java.io.IOException{return spi.getBusTransferMode(busIndex, chipIndex);}
    
    public int getPolarity( int busIndex, int chipIndex ) throws java.io.IOException{return spi.getPolarity(busIndex, chipIndex);}
    
    public int getChipSelectDelay( int busIndex ) throws java.io.IOException{return spi.getChipSelectDelay(busIndex);}
    
    public int getBusWaitStateDelay( int busIndex ) throws java.io.IOException{return spi.getBusWaitStateDelay(busIndex);}
    
    public void setClockSpeed( int busIndex, int speed ) throws java.io.IOException
    {
        spi.setClockSpeed(busIndex,speed);
    }
    
    public void setBusControllerMode( int busIndex, int busMode ) throws java.io.IOException
    {
        spi.setBusControllerMode(busIndex,busMode);
    }
    
    public void setBusTransferMode( int busIndex, int chipIndex, int transferMode ) throws java.io.IOException
    {
        spi.setBusTransferMode(busIndex, chipIndex, transferMode);
    }
    
    public void setPolarity( int busIndex, int chipIndex, int polarity ) throws java.io.IOException
    {
        spi.setPolarity(busIndex, chipIndex,polarity);
    }

    public void setChipSelectDelay( int busIndex, int delay ) throws java.io.IOException
    {
        spi.setChipSelectDelay(busIndex,delay);
    }
    
    public void setBusWaitStateDelay( int busIndex, int period ) throws java.io.IOException
    {
        spi.setBusWaitStateDelay(busIndex, period);
    }

    public void saveSPISettings() throws java.io.IOException
    {
        spi.saveSPISettings();
    }
    
    /**
     * Data buffer calls forward to dataBuffer, which reInitFeatures creates as DataBufferImpl_FX.
     */
    @Override
    public void clearBuffer() throws java.io.IOException
    {
        dataBuffer.clearBuffer();
    }

    @Override
    public int getBufferCapacity() throws java.io.IOException{return dataBuffer.getBufferCapacity();}

    @Override
    public int getBufferCapacityMaximum(){return dataBuffer.getBufferCapacityMaximum();}

    @Override
    public int getBufferCapacityMinimum(){return dataBuffer.getBufferCapacityMinimum();}

    @Override
    public int getNumberOfElements() throws java.io.IOException{return dataBuffer.getNumberOfElements();}

    @Override
    public void setBufferCapacity(int bufferSize) throws java.io.IOException
    {
        dataBuffer.setBufferCapacity(bufferSize);
    }

    @Override
    public void abortAcquisition() throws java.io.IOException
    {
        dataBuffer.abortAcquisition();
    }

    @Override
    public void startAcquisition() throws java.io.IOException
    {
        dataBuffer.startAcquisition();
    }

    @Override
    public void enableBuffer(boolean value) throws java.io.IOException
    {
        dataBuffer.enableBuffer(value);
    }

    @Override
    public boolean isEnableBuffer() throws java.io.IOException{return dataBuffer.isEnableBuffer();}
    
    



    
    /**
     * Holds a header line followed by newline-separated entries. Each entry is a public member
     * name, a comma and its JVM type descriptor, such as getInfo with (I)Ljava/lang/String;.
     */
    private static String __extern__ = 
        "__extern__\n" +
        "<init>,(I)V\n" +
        "<init>,(Ljava/net/Socket;)V\n" +
        "<init>,(Lcom/ralvadex/omnidriver/jwrappers/JSocket;)V\n" +
        "openSpectrometer,(I)V\n" +
        "getActiveDevicePixelRanges,()Lcom/ralvadex/omnidriver/spectrometer/nextgen/PixelRange;\n" +
        "getODCPixelRanges,()[Lcom/ralvadex/omnidriver/spectrometer/nextgen/PixelRange;\n" +
        "getEOCPixelRanges,()[Lcom/ralvadex/omnidriver/spectrometer/nextgen/PixelRange;\n" +
        "getDarkArray,()[D\n" +
        "getFPGAFirmwareVersion,()Ljava/lang/String;\n" +
        "getCpuVersion,()Ljava/lang/String;\n" +
        "getCpuSubVersion,()Ljava/lang/String;\n" +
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
        "getIrradianceCalibrationFactors,()[D\n" +
        "setIrradianceCalibrationFactors,([D)V\n" +
        "getCollectionArea,()D\n" +
        "hasCollectionArea,()Z\n" +
        "setCollectionArea,(D)V\n" +
        "writeNonlinearityCoefficientsToSpectrometer,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n" +
        "readNonlinearityCoefficientsFromSpectrometer,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n" +
        "setNonlinearityCoefficients,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n" +
        "getNonlinearityCoefficients,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n" +
        "getNonlinearityCoefficientsSingleChannel,(I)[D\n" +
        "setNonlinearityCoefficientsSingleChannel,([DI)V\n" +
        "setStrobeEnable,(Z)V\n" +
        "getSpectrumReadThrottleMilliseconds,()I\n" +
        "setSpectrumReadThrottleMilliseconds,(I)V\n" +
        "getSocketTimeoutMilliseconds,()I\n" +
        "setSocketTimeoutMilliseconds,(I)V\n" +
        "isCheckForBytesAvailableEnabled,()Z\n" +
        "setCheckForBytesAvailable,(Z)V\n" +
        "getReadSpectrumRetryLimit,()I\n" +
        "setReadSpectrumRetryLimit,(I)V\n" +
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
        "connectToSource,(Ljava/lang/String;I)V\n" +
        "isConnected,()Z\n" +
        "disconnect,()V\n" +
        "reconnect,()V\n" +
        "queryDevice,(I[B)[B\n" +
        "sendCommandToDevice,(I[B)Z\n" +
        "getBaseOffsetValue,()I\n" +
        "setBaseOffsetValue,(I)V\n" +
        "getSaturationValue,()D\n" +
        "setSaturationValue,(D)V\n" +
        "recordSettings,()V\n" +
        "getMaxSaturationValue,()I\n" +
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
        "setExternalTriggerDelay,(I)V\n" +
        "getExternalTriggerDelay,()Ljava/lang/Integer;\n" +
        "triggerDelayCountsToMicroseconds,(I)D\n" +
        "getExternalTriggerDelayMinimum,()I\n" +
        "getExternalTriggerDelayMaximum,()I\n" +
        "getExternalTriggerDelayIncrement,()I\n" +
        "setExternalTriggerMode,(I)V\n" +
        "getExternalTriggerMode,()Ljava/lang/Integer;\n" +
        "getExternalTriggerModes,()[Lcom/ralvadex/omnidriver/constants/ExternalTriggerMode;\n" +
        "getBoardTemperatureCelsius,()D\n" +
        "getDetectorTemperatureCelsius,()D\n" +
        "setOffsetCount,(I)V\n" +
        "setReferenceCount,(I)V\n" +
        "getReferenceCount,()I\n" +
        "getOffsetCount,()I\n" +
        "getOffsetConstraints,()Lcom/ralvadex/omnidriver/features/dac/OffsetConstraints;\n" +
        "getReferenceConstraints,()Lcom/ralvadex/omnidriver/features/dac/ReferenceConstraints;\n" +
        "readClock,()J\n" +
        "writeClock,(J)V\n" +
        "setCurrentTime,()V\n" +
        "setI2CBytes,(BB[B)I\n" +
        "getI2CBytes,(BB)[B\n" +
        "getSPIBytes,([BI)[B\n" +
        "writeMACAddress,(ILjava/lang/String;)V\n" +
        "readMACAddress,(I)Ljava/lang/String;\n" +
        "runSelfTest,(I)Z\n" +
        "isDHCPEnabled,(I)Z\n" +
        "setDHCPEnable,(IZ)V\n" +
        "getIPv4Address,(II)Lcom/ralvadex/omnidriver/features/networkconfigure/IPv4SubnetAddress;\n" +
        "addIPv4Address,(ILcom/ralvadex/omnidriver/features/networkconfigure/IPv4SubnetAddress;)V\n" +
        "removeIPv4Address,(II)V\n" +
        "getIPv4Gateway,(I)Lcom/ralvadex/omnidriver/features/networkconfigure/IPv4Address;\n" +
        "setIPv4Gateway,(ILcom/ralvadex/omnidriver/features/networkconfigure/IPv4Address;)V\n" +
        "supportsMulticast,()Z\n" +
        "getNumberOfInterfaces,()I\n" +
        "isInterfaceEnabled,(I)Z\n" +
        "setInterfaceEnable,(IZ)V\n" +
        "saveSettings,()V\n" +
        "hasGigabitEnable,()Z\n" +
        "isGigabitEnabled,()Z\n" +
        "setGigabitEnable,(Z)V\n" +
        "getSSID,()Lcom/ralvadex/omnidriver/features/networkconfigure/WiFiSSID;\n" +
        "setSSID,(Lcom/ralvadex/omnidriver/features/networkconfigure/WiFiSSID;)V\n" +
        "getWiFiMode,()Ljava/lang/String;\n" +
        "setWiFiMode,(Ljava/lang/String;)V\n" +
        "getWiFiSecurity,()Ljava/lang/String;\n" +
        "setWiFiSecurity,(Ljava/lang/String;)V\n" +
        "setWiFiPassphrase,(Lcom/ralvadex/omnidriver/features/networkconfigure/WiFiPassphrase;)V\n" +
        "isDhcpServer,()Z\n" +
        "setDhcpServer,(Z)V\n" +
        "getDhcpBaseAddress,()Lcom/ralvadex/omnidriver/features/networkconfigure/IPv4SubnetAddress;\n" +
        "setDhcpBaseAddress,(Lcom/ralvadex/omnidriver/features/networkconfigure/IPv4SubnetAddress;)V\n" +
        "getNumberOfBuses,()I\n" +
        "getNumberOfChipSelects,(I)I\n" +
        "getMaxMasterFrequency,(I)I\n" +
        "getMaxSlaveFrequency,(I)I\n" +
        "getBusControllerMode,(I)I\n" +
        "getBusTransferMode,(II)I\n" +
        "getPolarity,(II)I\n" +
        "getChipSelectDelay,(I)I\n" +
        "getBusWaitStateDelay,(I)I\n" +
        "setClockSpeed,(II)V\n" +
        "setBusControllerMode,(II)V\n" +
        "setBusTransferMode,(III)V\n" +
        "setPolarity,(III)V\n" +
        "setChipSelectDelay,(II)V\n" +
        "setBusWaitStateDelay,(II)V\n" +
        "saveSPISettings,()V\n" +
        "clearBuffer,()V\n" +
        "getBufferCapacity,()I\n" +
        "getBufferCapacityMaximum,()I\n" +
        "getBufferCapacityMinimum,()I\n" +
        "getNumberOfElements,()I\n" +
        "setBufferCapacity,(I)V\n" +
        "abortAcquisition,()V\n" +
        "startAcquisition,()V\n" +
        "enableBuffer,(Z)V\n" +
        "isEnableBuffer,()Z\n";

}
