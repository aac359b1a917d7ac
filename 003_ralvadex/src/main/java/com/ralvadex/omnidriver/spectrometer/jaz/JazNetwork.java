package com.ralvadex.omnidriver.spectrometer.jaz;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;
import com.ralvadex.omnidriver.features.autonulling.Autonulling;
import com.ralvadex.omnidriver.features.autonulling.AutonullingConfiguration;
import com.ralvadex.omnidriver.features.autonulling.AutonullingGUIProvider;
import com.ralvadex.omnidriver.features.autonulling.AutonullingImpl_Jaz;
import com.ralvadex.omnidriver.features.autonulling.AutonullingImpl_JazNetwork;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeGUIProvider;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeImpl_Jaz;
import com.ralvadex.omnidriver.features.externaltriggerdelay.ExternalTriggerDelay;
import com.ralvadex.omnidriver.features.externaltriggerdelay.ExternalTriggerDelayGUIProvider;
import com.ralvadex.omnidriver.features.externaltriggerdelay.ExternalTriggerDelayImpl_Jaz;
import com.ralvadex.omnidriver.features.gpio.GPIO;
import com.ralvadex.omnidriver.features.gpio.GPIOGUIProvider;
import com.ralvadex.omnidriver.features.gpio.GPIOImpl_Jaz;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTrigger;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerGUIProvider;
import com.ralvadex.omnidriver.features.indy.Indy;
import com.ralvadex.omnidriver.features.indy.IndyCurrentSample;
import com.ralvadex.omnidriver.features.indy.IndyGUIProvider;
import com.ralvadex.omnidriver.features.indy.IndyImpl;
import com.ralvadex.omnidriver.features.indy.IndyVoltageSample;
import com.ralvadex.omnidriver.features.internaltrigger.InternalTrigger;
import com.ralvadex.omnidriver.features.internaltrigger.InternalTriggerGUIProvider;
import com.ralvadex.omnidriver.features.internaltrigger.InternalTriggerImpl_Jaz;
import com.ralvadex.omnidriver.features.internaltrigger.TriggerSource;
import com.ralvadex.omnidriver.features.multichannelprovider.MultiChannelGUIProvider;
import com.ralvadex.omnidriver.features.multichannelprovider.MultiChannelImpl_JazNetwork;
import com.ralvadex.omnidriver.features.multichannelprovider.MultiChannelListener;
import com.ralvadex.omnidriver.features.multichannelprovider.MultiChannelProvider;
import com.ralvadex.omnidriver.features.networksource.NetworkSourceGUIProvider;
import com.ralvadex.omnidriver.features.networksource.NetworkSourceImpl;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionGUIProvider;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionImpl;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionProvider;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobe;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobeGUIProvider;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobeImpl_Jaz;
import com.ralvadex.omnidriver.features.straylightcorrection.StrayLightCorrection;
import com.ralvadex.omnidriver.features.straylightcorrection.StrayLightCorrectionGUIProvider;
import com.ralvadex.omnidriver.features.straylightcorrection.StrayLightCorrectionImpl;
import com.ralvadex.omnidriver.features.uvvislightsource.UV_VIS_LightSourceGUIProvider;
import com.ralvadex.omnidriver.features.uvvislightsource.UV_VIS_LightSourceImpl_JAZ;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationGUIProvider;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationImpl;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationProvider;
import com.ralvadex.omnidriver.interfaces.GUIProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.interfaces.UV_VIS_LightSourceJAZCompatible;
import com.ralvadex.omnidriver.jwrappers.JSocket;
import com.ralvadex.omnidriver.spectra.SpectrometerInfo;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Configuration;
import com.ralvadex.omnidriver.spectrometer.NetworkSpectrometer;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.utilities.ByteRoutines;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.BitSet;
import java.util.Vector;

/**
 * Software interface to Jaz spectrometer.
 */
public class JazNetwork extends NetworkSpectrometer implements WavelengthCalibrationProvider,
NonlinearityCorrectionProvider, StrayLightCorrection, SingleStrobe, ContinuousStrobe,
InternalTrigger, GPIO, Autonulling, ExternalTriggerDelay, MultiChannelProvider,
HardwareTrigger, Indy, UV_VIS_LightSourceJAZCompatible
{   

    /**
     * Milliseconds to sleep before each read pass in readSpectrum; 0 means no sleep.
     */
    protected int spectrumReadThrottleMilliseconds = 0;      
    protected int socketTimeoutMilliseconds = 0;    
    /**
     * When true, readSpectrum polls available() and reads only when bytes are waiting. When false,
     * it blocks in read.
     */
    protected boolean checkForBytesAvailable = false;     
    /**
     * Upper bound on read passes in readSpectrum; 0 means unlimited.
     */
    protected int readSpectrumRetryLimit = 0;
    
    // A scoreboard that can be used to index spectrometer by serial number
    static Spectrometer scoreboard[] = new Spectrometer[64];
           
    private NetworkSourceGUIProvider network;
    private WavelengthCalibrationGUIProvider wavelength;    
    private NonlinearityCorrectionGUIProvider nonlinearity;
    private StrayLightCorrectionGUIProvider straylight;
    private AutonullingGUIProvider autonulling;
    private HardwareTriggerGUIProvider hardwareTrigger;
    // In order to keep autonulling settings per channel, keep an array of values that is
    //  filled when the features are initialized
    private AutonullingConfiguration autonullingConfiguration[] = null;
    private MultiChannelGUIProvider multiChannel;
    private ExternalTriggerDelayGUIProvider triggerDelay;
    private UV_VIS_LightSourceGUIProvider uv_vis_lampModule;
    private SingleStrobeGUIProvider singleStrobe;
    private GPIOGUIProvider gpio;
    private ContinuousStrobeGUIProvider continuousStrobe;
    private InternalTriggerGUIProvider internalTrigger;
    private IndyGUIProvider indy = null;
        
    /* The data socket:  This socket is used for data transfers, for everything except INDY setups
     * 
     * When INDY is connected, the data socket is used for spectral transfers, and the
     * messaging socket is used for all of the "messages", such as testing and configuring of the
     * INDY module.
     */ 
    private Socket dataSocket = new Socket();
    // Below is used only if and INDY module is connected to a Jaz.  This socket is used for all
    //  interaction with the service that controls the INDY, and all messages for these transfers 
    //  are done through this socket.
    private Socket messagingSocket = new Socket();

    /**
     * Buffer used to construct data and commands.  This is at least big enough for the largest command
     * that goes to the device, but may be bigger.
     */
    private byte []out = new byte [256];
    
    /**
     * Empty until finishConstruction runs while connected, which fills it from Jaz info slot 1.
     */
    private String serialNumber = new String();
    
    /* configurations is an array used to store the configurations of the
     * 	individual channels.  Normaly when referencing configuration, a
     * 	referenced is obtained and called directly.  However, if multiple 
     * 	channels are in use, the extra channels have their configurations 
     * 	stored in the array to prevent from setting and resetting the feature
     */
    private Configuration[] configurations = null;
    
    // The version of the FPGA used to control the device
    private int DPUFPGAVersion = 0;
    
    // The minimum version of spectrometer FPGAs in the JAZ stack
    private int minimumSpecFPGAVersion = 0;
    
    // Updated whenever the number of enabled channels is requested
    private int numberOfEnabledChannels;
   
    /* ToDo: Eventually, we should carry this on a per-spectrum-scan basis */
    private int lastSelectedChannel;
    
    /* Last external trigger mode set, pushed again after a reconnect */
    private int lastTriggerMode = 0;
    
    // True if an INDY module was found in the Jaz stack
    private boolean hasIndy = false;
    
    /**
     * True while we are pushing our parameters to the Jaz. This allows us to
     *  force a push to the device when set to the same value.
     */
    private boolean pushingParameters = false;
    
    /*==================  Constructors ==========================================================*/
    /**
	 * Opens the spectrometer with the given index.
	 * 
	 * @param index		Index of this spectrometer.
	 * @throws IOException  If the spectrometer could not be opened.
	 */
	public JazNetwork(int index) throws IOException
	{
		// main body of constructor in openSpectrometer with the given index 
		openSpectrometer(index);
	}
	
	/**
	 * Constructs a spectrometer with a connected Java socket.  
	 * 
	 * Note: This socket is the communications data socket, and it is assumed that a
	 * "messaging" socket will be at one port above the data socket.
	 *
	 * @param s	Java socket to use for communications.
	 * @throws IOException   If the socket is not connected.
	 */
	public JazNetwork(Socket s) throws IOException
	{
		// set the source address and port 
		if(!s.isConnected()) {
			// Only a connected socket is accepted. The messaging socket is then opened to the same
			// host at port + 1, and a failure there throws out of the constructor.
			throw new IOException("Socket is not connected.");
		}
		dataSocket = s;
		// getHostAddress() gives the numeric address alone, whether or not a host name is held.
		address = s.getInetAddress().getHostAddress();
		port = s.getPort();
		
		/* For INDY support, set up the messaging socket.  INDY messages will be done over this socket.  
		 * Otherwise, messaging will be done through the normal data socket.
		 * It is an error if this socket connection fails.
		 */
		messagingSocket = new Socket(dataSocket.getInetAddress(), port+ 1);

		// Configure like we are "opening" for any other transport, using a spectrometer index of 0
		openSpectrometer(0);
	}
	

	/**
	 * Constructs a spectrometer with a connected Java socket wrapped by a JSocket.
	 *
	 * @param s	JSocket to use for communications.
	 * @throws IOException   If the socket is not connected.
	 */
	public JazNetwork(JSocket s) throws IOException 
	{
		// The wrapped socket goes through the same checks and the same port + 1 messaging
		// connection.
		this(s.getEmbeddedSocket());
	}
	
	/*=================== public methods ==========================================================*/
	
	
    /**
     * Get the scoreboard for serial number indexing of spectrometers
     * @return scoreboard[] array of spectrometers
     */
    protected Spectrometer[] getScoreboard() 
    {
        // A single static array of 64 entries shared by every instance.
        return scoreboard;
    }
    
    public int getSpectrumReadThrottleMilliseconds()
    {
        return spectrumReadThrottleMilliseconds;
    }

    public void setSpectrumReadThrottleMilliseconds(int value)
    {
        spectrumReadThrottleMilliseconds = value;
    }

    public int getSocketTimeoutMilliseconds()
    {
        return socketTimeoutMilliseconds;
    }

    public void setSocketTimeoutMilliseconds(int value)
    {
        socketTimeoutMilliseconds = value;
    }

    public boolean isCheckForBytesAvailableEnabled()
    {
        return checkForBytesAvailable;
    }

    public void setCheckForBytesAvailable(boolean value)
    {
        checkForBytesAvailable = value;
    }

    public int getReadSpectrumRetryLimit()
    {
        return readSpectrumRetryLimit;
    }

    public void setReadSpectrumRetryLimit(int value)
    {
        readSpectrumRetryLimit = value;
    }
    
    /**
     * Sets the default acquisition parameters, allocates memory for a spectrum, creates the
     * channels, initializes the available features and finally reads the serial number,
     * channel information and coefficients from the device.
     * 
     * @param idx
     * 		Index of this spectrometer.
     *    
     * @throws IOException  If the spectrometer itself cannot be opened.
     */
    public void openSpectrometer(int idx) throws IOException 
    {
			
        // These are defaults for the first open; probeJazStack may lower integrationTimeMinimum to
        // 1000. Times are in microseconds, so 3000 to 65535000 spans 3 ms to 65.535 s.
        integrationTimeMinimum = 3000;
        integrationTimeMaximum = 65535000;
        integrationTimeIncrement = 1000;
        integrationTimeBase = 1;
        numberOfCCDPixels = 2048;
        numberOfDarkCCDPixels = 13;
        maxIntensity = 0xFFFF;        
        // Two bytes per pixel: 2048 pixels give 4096 bytes, the exact size readSpectrum fills.
        rawData = new byte[numberOfCCDPixels * 2];
        
        // Must exist before the setChannelMux call below, which delegates to it, and before the
        // placeholder channels are sized from its channel count.
        multiChannel = new MultiChannelImpl_JazNetwork(this);

		/*
		 * Set the mux to be 0 so that the first channel is selected
		 */
        setChannelMux(0);
		
		/* By default, start each spectrometer channel with a default set of coefficients 
		These will be overwritten by additional call to getCoefficientsFromSpectrometer */
		channels = new SpectrometerChannel[multiChannel.getNumberOfChannels()];
		for(int i = 0; i < channels.length; i++)
		{
			// Placeholder channels with default coefficients. reInitFeatures iterates
			// channels.length, so they must exist before initFeatures runs; finishConstruction
			// replaces them when connected.
			channels[i] = new SpectrometerChannel(this, new Coefficients(), i);
		}
		
        // Set the number of spectrometer channels to the number of received channels
        numChannels 		= channels.length;
        
        // idx is used only in this log message.
        logger.fine("Simple network spectrometer has been opened at index " + idx);
        
        // Initialize features for our JAZ, using our communications medium:
        initFeatures(usb);
        
        /*
         * Do the rest of the equipment identification (e.g. serial number 
         * and channels)
         */
        finishConstruction();    
    }
	
    protected void initFeatures(USBInterface usb) throws IOException
    {
        // Create network panel
        network = new NetworkSourceImpl(usb, this);
        
        // Create parts we need ahead, but call re-init to complete them
        reInitFeatures(usb);
    }
    
    /**
     * Called once from initFeatures and again at the end of finishConstruction, so every feature
     * object is rebuilt with the versions and channels then known. State held inside earlier
     * feature objects, such as the hardware trigger's current mode, starts over.
     */
    protected void reInitFeatures(USBInterface usb) throws IOException
    {    	
    	// Check the Jaz stack for the modules that are present
    	probeJazStack();
    	
        // Create wavelength panel
        wavelength = new WavelengthCalibrationImpl(this.usb, this);
        
        // Create nonlinearity panel
        nonlinearity = new NonlinearityCorrectionImpl(this.usb, this);
        
        // Create straylight panel
        straylight = new StrayLightCorrectionImpl(this.usb, this);

        // Create autonulling panel
        autonulling = new AutonullingImpl_JazNetwork(this.usb, getNumberOfChannels(), this);
        
        /*
		 * Since autonulling values are determined per channel, read the values of each
		 * channel ahead so they are available when spectra are formatted.
		 */
		autonullingConfiguration = new AutonullingConfiguration[getNumberOfChannels()];
		for(int i = 0; i < channels.length; i++)
		{
			/* ToDo: This is icky, Can we do something about hacking into implementation
			 * characteristics like this? 
			 */
    		((AutonullingImpl_Jaz)autonulling).setSelectedChannel(i);
			// The cast relies on AutonullingImpl_JazNetwork being an AutonullingImpl_Jaz. The
			// selection moves to channel i before each read, so entry i holds that channel's
			// configuration.
			autonullingConfiguration[i] = ((AutonullingImpl_Jaz)autonulling).readAutonullingConfigurationFromSpectrometer();
		}
        
        // Create a lamp module panel
        uv_vis_lampModule = new UV_VIS_LightSourceImpl_JAZ(this.usb, this);
        
        // Set up the features that the spectrometer FPGAs in the stack support
        if(minimumSpecFPGAVersion >= 147)
        {
	        // Create a ExternalTriggerDelay loop panel 
	        triggerDelay = new ExternalTriggerDelayImpl_Jaz.Network(dataSocket, out);
	        
	        // Create hardware trigger panel with supported modes for Jaz
			hardwareTrigger = new HardwareTriggerProvider (new ExternalTriggerMode[]{new ExternalTriggerMode(0),
																					 new ExternalTriggerMode(1),
																					 new ExternalTriggerMode(2),
																					 new ExternalTriggerMode(3)});
        }
        else
        {
        	// Create hardware trigger panel with supported modes for Jaz
			hardwareTrigger = new HardwareTriggerProvider (new ExternalTriggerMode[]{new ExternalTriggerMode(0)});
        }
        
        // With a DPU FPGA below 133 these four stay null, and the strobe, GPIO and internal
        // trigger methods further down call them without a guard. The socket-based features
        // created here receive this object's own in and out arrays.
        if(DPUFPGAVersion >= 133)
        {
	        // Create a single strobe panel
	        singleStrobe = new SingleStrobeImpl_Jaz.Network(dataSocket, in, out);
	        // Create a continuous strobe panel
	        continuousStrobe = new ContinuousStrobeImpl_Jaz.Network(dataSocket, in, out);
	        // Create a GPIO panel
	        gpio = new GPIOImpl_Jaz.Network(dataSocket, in, out);
	        // Create internal trigger panel
	        internalTrigger = new InternalTriggerImpl_Jaz.Network(dataSocket, in, out);	        
        }


        // The Indy feature talks over messagingSocket, the connection at port + 1; every other
        // feature here uses dataSocket.
        if (true == hasIndy)
        {
        	// If there is an Indy, the panel talks over the messaging socket
        	indy = new IndyImpl.Network( messagingSocket, in, out);
        }
    }
    
    /**
     * Get various spectrometer parameters, set up channel coefficients.
     * 
     * @throws IOException  If the spectrometer serial number cannot be determined, or the integration time
     * 						can't be retrieved if present
     */
    protected void finishConstruction() throws IOException
    {
        // ToDo: need to clarify how numberOfPixels differs from numberOfCCDPixels
        numberOfPixels = numberOfCCDPixels;
        numberOfDarkPixels = numberOfDarkCCDPixels;
        
        benchSlot = 15;
        spectrometerConfigSlot = 16;
        
		/*
		 * The serial number and channels can only be read from the device when the
		 * socket is connected.
		 */
        if(isConnected()) {

    		serialNumber = getJazInfo(1);
    		logger.finest("Serial number: " + serialNumber);
    		
			// Set up to hold each individual channel
			channels = new SpectrometerChannel[multiChannel.getNumberOfChannels()];
			
			// Properly setup each individual channel			
			for(int i = 0; i < channels.length; i++)
			{
				// This goes through multiChannel directly, so lastSelectedChannel is not updated
				// by these loops.
				multiChannel.setChannelMux(i);	// Use multiChannels setChannelMux.
				// Obtain the channel serial number
				String channelSerialNumber = getInfo(0);
				channels[i] = new SpectrometerChannelJaz(this, new Coefficients(), channelSerialNumber, i);
			}
			
			configurations = new Configuration[channels.length];
			for(int i = 0; i < channels.length; i++)
			{
				multiChannel.setChannelMux(i);
				// Each Configuration is constructed while its own channel is selected on the mux.
				configurations[i] = new Configuration(this); 	
			}
			
			// Set the configuration to the first channel
			configuration = configurations[0];
		}
        
    	// Runs whether or not the socket is connected. When it is not, these are the placeholder
    	// channels from openSpectrometer.
    	for (int i = 0; i < channels.length; i++) 
    	{
    		channels[i].getCoefficientsFromSpectrometer();
    	}
        
        // set the SpectrometerInfo object
        spectrumBase = new SpectrometerInfo(getSerialNumber(), getFirmwareVersion(), getClass(),
				null, numChannels, getNumberOfCCDPixels(), getNumberOfDarkCCDPixels(), 
				getMaxIntensity(), getIntegrationTimeMinimum(), getIntegrationTimeMaximum(),
				getIntegrationTimeIncrement(), getIntegrationTimeBase());
        
        // generate metadata to match parsers
        for(int i = 0; i < channels.length; i++)
        {
			// Metadata takes spectrumBase, so this must follow its construction.
			channels[i].generateMetadata(spectrumBase ,i);
        }
        
        // Re-initialize the features, with all info now available, from the spectrometer
        reInitFeatures(usb);
        
    }
    
    /**
     * Probe the Jaz to determine information about it's configuration and capabilities
     */
    private void probeJazStack()
    {
    	// Try and read all possible slots from the Jaz stack to see what features are available
    	try 
    	{
    		// Read the DPU FPGA version
    		byte[] bytesFpgaCode = this.getJazInfoBytes(176);
    		
    		// The DPU FPGA version is the first two reply bytes, high byte first: 0x00, 0x87 give
    		// 135.
    		DPUFPGAVersion = ByteRoutines.makeDWord((byte)0x00, (byte)0x00, 
    										bytesFpgaCode[0], bytesFpgaCode[1]);
    		
    		int minSpecVersion = 0;
    		// Read first byte for the number of modules present
    		byte[] bytesModules = this.getJazInfoBytes(192);
    		
    		// The module count is a signed byte, so a negative value runs no iterations. The loop
    		// also stops at 15 modules, which read slots 193 through 207.
    		int numberModules = bytesModules[0]; // Read first byte for number moules
    		for(int i = 0; i < numberModules && i < 15; i++)
    		{
    			byte[] rawBytesModule = this.getJazInfoBytes(193 + i);
    			
    			if(rawBytesModule[0] == -80)
    			{
    				// Spectrometer module
    				int thisVersion = ByteRoutines.makeDWord((byte)0x00, (byte)0x00, 
									    					rawBytesModule[2], rawBytesModule[3]);
    				// A minSpecVersion of 0 means no spectrometer module has been seen yet. The
    				// first one sets it and later ones can only lower it. With no spectrometer
    				// module it stays 0, and every feature gated at 147 stays off.
    				if((thisVersion < minSpecVersion) || 
						(minSpecVersion == 0))
    				{
    					minSpecVersion = thisVersion;
    				}
    			}
    			else if(rawBytesModule[0] == 113)
    			{
    				// Indy module
    				hasIndy = true;
    			}
    		}
    		minimumSpecFPGAVersion = minSpecVersion;
    		
			/*
			 * Newer spectrometer FPGAs support smaller integration times
			 */
			if(minimumSpecFPGAVersion >= 147)
			{
				// This runs before finishConstruction builds spectrumBase, so the reported minimum
				// already reflects it, and setIntegrationTime clamps to it.
				integrationTimeMinimum = 1000;
			}
			
    	}
    	catch (IOException ex) 
    	{
    		// Fields not yet assigned in this pass keep their earlier values (0 on the first
    		// open), so only the features those values allow are built.
    		ex.printStackTrace();
    		// Take no action here
    	}
    }
	
	/*
	 * For manipulating the GUI
	 */
	public GUIProvider[] getGUIFeatures()
	{
		Vector features = new Vector();

		// Add to the vector
		features.add(network);
		features.add(wavelength);
		features.add(nonlinearity);
        features.add(straylight);
        features.add(autonulling);
        features.add(multiChannel);
        // These conditions must match the ones in reInitFeatures, or null entries would enter the
        // returned array.
        if(DPUFPGAVersion >= 133)
        {
	        features.add(singleStrobe);
	        features.add(continuousStrobe);
	        features.add(internalTrigger);
	        features.add(gpio);
        }
        
        if(minimumSpecFPGAVersion >= 147)
        {
        	features.add(triggerDelay);
        }
        
        // indy is checked as well, since it stays null until a reInitFeatures run finds an Indy.
        if (true == hasIndy && null != indy)
        {
        	features.add(indy);
        }
        
		// Convert from Vector to an array
		return (GUIProvider[])(GUIProvider[])features.toArray(new GUIProvider[0]);
	}	
    
    /**
	 * Get the Jaz communications socket
	 * 
	 * @return Socket for talking to this spectrometer
	 */
	public Socket getDataSocket()
	{
		return dataSocket;
	}
	
	/**
     * @return the serial number of the spectrometer.
     */
    public String getSerialNumber() throws IOException 
    {
        return serialNumber;
    }  
    
    /**
     * Always reports "Unknown"; nothing is read from the device.
     */
    public String getFirmwareVersion() throws IOException 
    {
		// Default JAZ firmware version
		firmwareVersion = "Unknown";
		return firmwareVersion;
    }
    
    /**
     * Requests and reads one frame into rawData without formatting it.
     */
    protected void doStabilityScan(int n) throws IOException 
    {
		synchronized (in) 
		{
			synchronized (out) 
			{
				if (dataSocket.isConnected()) 
				{
					requestSpectrum();
					readSpectrum();
				}
			}
		}
    }
     
	/**
	 * Alternative method to "disconnect" the socket from the spectrometer.
	 */
    public void closeSpectrometer() throws IOException 
    {
    	// The instance stays usable afterwards; connectToSource can connect it again.
    	disconnect();
    }
    
    protected void finalize() {
	}
    
    /**
     * Unlike getInfo, this does no connection check and no reconnect, so a stream failure surfaces
     * directly as its IOException. The slot is cut to one byte by the cast.
     */
    public String getJazInfo(int slot) throws IOException 
    {   
    	String retval = new String ();
		synchronized(in)
		{
	    	synchronized(out)
			{
	    		out[0] = -58;
				out[1] = (byte) slot;
				dataSocket.getOutputStream().write(out, 0, 2);
				
				// Read 17 bytes from the line
				new DataInputStream(dataSocket.getInputStream()).readFully(in, 0, 17);
				
				// Build a string out of this, starting with byte 3 and continuing until we encounter a 0
				for (int i = 2; in[i] != 0 && i < 17; i++ )
				{
					retval += (char)in[i];
				}
			}
		}
    
		return retval;
	}
			
	/**
	 * Method similar to above, but returns byte array values from chameleon slots.  This
	 * can be used to read multi-byte values out of the Jaz stack.
	 *
	 * @param slot  Slot number from EEPROM
	 * @return byte[]   The entire raw byte array, 15 bytes long.
	 */
	public byte[] getJazInfoBytes(int slot) throws IOException
	{
		// Read up to 15 bytes from the JAZ
	    byte[] retval = new byte [15];
		synchronized(in)
		{
	    	synchronized(out)
			{
	    		out[0] = -58;
				out[1] = (byte) slot;
				dataSocket.getOutputStream().write(out, 0, 2);
				
				// Read 17 bytes from the line
				new DataInputStream(dataSocket.getInputStream()).readFully(in, 0, 17);
				
				// Copy 15 bytes over
				for (int i = 0; i < 15; i++ )
				{
					// Reply bytes 2 to 16 become retval[0] to retval[14]; the first two reply
					// bytes are dropped.
					retval[i] = in[i+2];
				}
			}
		}
	    return retval;
	}
	
	/**
	 * Sends two bytes, a command byte and the low byte of infoID. It reads a 17-byte reply whose
	 * text starts at index 2 and ends at the first 0 byte or at byte 17.
	 */
	public String getInfo(int infoID) throws IOException
    {   
		if (true == dataSocket.isClosed() || 
			false == dataSocket.isConnected() )
			throw new IOException ("Cannot read info when socket is closed");		

		String strRet="";
		synchronized(in){
			synchronized(out){
				int i, len;
				out[0] = 5;
				// infoID is cut to its low byte, so 261 asks for the same slot as 5.
				out[1] = ByteRoutines.getLowByte(
						ByteRoutines.getLowWord(
						infoID));
		    	/* Any failure to write is translated into an IOException after
				 * trying to reconnect.
				 */
				try
				{
					dataSocket.getOutputStream().write(out, 0, 2);				
				}
				catch(Exception ex)
				{
					// Reconnect and push happen before the throw. The caller still sees the
					// failure, but the next call may find a live socket.
					reconnect();
					pushAcquisitionParameters();
					throw new IOException("Failed to write to device, attempting to reconnect");
				}	
            	/* Same situation as above: any failure to read is translated into an
				 * IOException after trying to reconnect.
				 */
				try
				{
	    			new DataInputStream(dataSocket.getInputStream()).readFully(in, 0, 17);
				}
				catch(Exception ex)
				{
					reconnect();
					pushAcquisitionParameters();
					throw new IOException("Failed to read from device, attempting to reconnect");
				}
				// Take only what we need out of the array
                for( i = 2; in[i] != 0 && i < 17; i++ ) 
                {
                    strRet += (char)in[i];
				}
					
				// SPECIAL CASE: slot 5 may hold a second string after the first terminator
				if (infoID ==5 && i<16 && in[i]==0 && in[i+1]!=0)
				{
					// This is reached only when the first string ended before index 16 and a
					// non-zero byte follows its terminator. Bytes 'A', 'B', 0, 'C', 'D', 0 become
					// "AB CD".
					strRet += " ";
					for(i++; in[i] != 0 && i < 17; i++ ) 
					{
						strRet += (char)in[i];
					}
				}
	        }
		}
        return strRet;
    }
    
    /**
	 * Method similar to above, but returns byte array values (instead of string) from USB EEPROM
	 * Obtain 15 bytes, these can be interpreted as multi-byte values as desired.
	 *
	 * @param infoID
	 * 		Must be a valid Chameleon Slot Number
	 * @return raw bytes obtained, 15 bytes long
	 */
	public byte[] getInfoBytes(int infoID) throws IOException
	{   
		if (true == dataSocket.isClosed() || 
			false == dataSocket.isConnected() )
			throw new IOException ("Cannot read info when socket is closed");		

		byte[] rawBytes;
		String strRet;
		
		synchronized(in){
			synchronized(out){
				int i, len;
				strRet="";
				
				rawBytes = new byte[15];
						
				out[0] = 5;
				out[1] = ByteRoutines.getLowByte(
						 ByteRoutines.getLowWord(
						 infoID));
		    	/* Any failure to write is translated into an IOException after
				 * trying to reconnect.
				 */
				try
				{
					dataSocket.getOutputStream().write(out, 0, 2);				
				}
				catch(Exception ex)
				{
					reconnect();
					pushAcquisitionParameters();
					throw new IOException("Failed to write to device, attempting to reconnect");
				}	
            	/* Same situation as above: any failure to read is translated into an
				 * IOException after trying to reconnect.
				 */
				try
				{
	    			new DataInputStream(dataSocket.getInputStream()).readFully(in, 0, 17);
				}
				catch(Exception ex)
				{
					reconnect();
					pushAcquisitionParameters();
					throw new IOException("Failed to read from device, attempting to reconnect");
				}
				// Take only what we need out of the array
				for(i = 0; i < 15; i++)
				{
					// Same layout as getJazInfoBytes: reply bytes 2 to 16 only.
					rawBytes[i] = in[i+2];
				}
	        }
		}
        return rawBytes;
    }

	public Coefficients[] readWavelengthCalibrationCoefficientsFromSpectrometer()
	{
		return wavelength.readWavelengthCalibrationCoefficientsFromSpectrometer();
	}

	public void writeWavelengthCoefficientsToSpectrometer(Coefficients wavelengthCorrectionCoefficient[]) throws IOException
	{
		wavelength.writeWavelengthCoefficientsToSpectrometer(wavelengthCorrectionCoefficient);
	}

	public Coefficients[] getWavelengthCalibrationCoefficients()
	{
		return wavelength.getWavelengthCalibrationCoefficients();
	}

	public void setWavelengthCalibrationCoefficients(Coefficients wavelengthCorrectionCoefficient[])
	{
		wavelength.setWavelengthCalibrationCoefficients(wavelengthCorrectionCoefficient);
	}
	
	public double[] getWavelengths(int channelNumber)
	{
		return wavelength.getWavelengths(channelNumber);
	}
	
	public void setWavelengths(double wavelengths[], int channelNumber)
	{
		wavelength.setWavelengths(wavelengths, channelNumber);
	}	
	

	/**
	 * This method connects to a device identified by the IP address and port number.
	 * 
	 * @param address IP address or host name
	 * @param port port number
	 */
	public void connectToSource(String address, int port) 
	{
		// isConnected() takes the same monitor, so it waits while the socket pair is being
		// rebuilt.
		synchronized(this)
		{
			try
			{
				 // Close the connection if its currently established, in an attempt to re-establish
				if(dataSocket.isConnected())
				{
					// Closing first lets the same instance be pointed at a new address or port.
					dataSocket.close();
				}
				messagingSocket.close();
				
 				/* Construct a new socket data object.  Inside, the Socket connects and throws any
				 * exception if there is a problem, so we don't need to call connect explicitly
				 * here
				 */
				dataSocket = new Socket(address, port);
				// The configured time-out; the default 0 is "never" time-out.
				dataSocket.setSoTimeout(socketTimeoutMilliseconds);
				//Disallow linger - if a final message hangs, it will hang the client, and keep it
				// from attempting to reconnect
				dataSocket.setSoLinger(false, 1);
				
				// FIXME: Ensure we have and INDY before creating this.
				messagingSocket = new Socket(address, port+ 1);
				dataSocket.setSoTimeout(socketTimeoutMilliseconds);
				dataSocket.setSoLinger(false, 1);
				
				// Spectrometer may now have different slots set up, so perform all init again.
				finishConstruction();
			}
			catch(Exception ex)
			{
				// Any failure, including one inside finishConstruction, closes both sockets and
				// leaves them unconnected so isConnected() reports false. The exception itself is
				// dropped.
				disconnect();
			}	
		}
	}
	
	/**
	 * @return true if connected
	 */
	public boolean isConnected() 
	{
		synchronized(this)
		{
			// Only the data socket is checked; the messaging socket is not.
			return dataSocket.isConnected();
		}
	}
	
	/**
	 * @return the name of this spectrometer
	 */
	public String getName() 
	{
		return "Jaz-(Network)";
	}

    /**
     * @return the number of channels of this spectrometer.
     */
    public int getNumberOfChannels() 
    {
    	return multiChannel.getNumberOfChannels();
    }
    
    /**
     * @return Number of enabled channels.  Number can be between 0 and getNumberOfChannels
     */
    public int getNumberOfEnabledChannels()
    {
    	// Refreshed on each call; the field holds the last answer.
    	numberOfEnabledChannels = multiChannel.getNumberOfEnabledChannels();
    	return numberOfEnabledChannels;
    }
	
	/**
	 * Disconnect from the device.  The Jaz Network Spectrometer instance is still
	 *  valid after a disconnect.
	 *
	 *  Note, not "synchronized" here, When this is done, the GUI can block
	 */
	public void disconnect()
	{
		try 
		{
			dataSocket.close();
			// If closing dataSocket throws, messagingSocket is not closed here but is still
			// replaced below.
			messagingSocket.close();
		} 
		catch (Exception e) 
		{
		}
		
		// Fake the dataSocket being closed
		dataSocket = new Socket();
		// Replaced by unconnected sockets rather than null, so isConnected() and the closed checks
		// keep working and connectToSource can reconnect this instance.
		messagingSocket = new Socket();
	}
	
    /**
     * Converts the raw 16-bit little-endian pixel data into the spectrum, scaled by the
     * saturation value of the selected channel.
     */
    protected Spectrum formatData (byte rawData[], Spectrum spectrum) throws IOException 
    {
        double doubleSpec[] = spectrum.getSpectrum();
        logger.finest("Formatting data");
        
        // The saturation value comes from the per-channel autonulling configurations read in
        // reInitFeatures. It is indexed by lastSelectedChannel, which only setChannelMux updates,
        // so the selected channel must be below the size of that array.
        double saturationValue = autonullingConfiguration[lastSelectedChannel].getSaturationValue();
        spectrum.setSaturated(false);
        // Each pixel is clamped to the saturation value and then scaled by maxIntensity /
        // saturation. With a saturation of 50000, a reading of 25000 becomes 25000 * 65535 / 50000
        // = 32767.5, and any saturated pixel ends at exactly 65535.
        for (int pixel = 0; pixel < numberOfCCDPixels; pixel++) 
        {
            // extract pixel data
            byte LSB = rawData[2 * pixel];
            byte MSB = rawData[2 * pixel + 1];
			// Pixels arrive as 16-bit little-endian pairs: LSB 0x34 followed by MSB 0x12 give
			// 0x1234 = 4660 counts.
			int intensity = ByteRoutines.makeDWord((byte)0x00, (byte)0x00, MSB, LSB);

            // Signal overflow
            if ( intensity >= saturationValue ) {
                // One pixel at or above saturation marks the whole spectrum as saturated.
                spectrum.setSaturated(true);
                intensity = (int)saturationValue;
            }
			/*
			 * Normalize to the maximum intensity so the count for the pixel is between
			 * 0 and maximum intensity.
			 */
	    	doubleSpec[pixel] = (double)intensity * (double)maxIntensity / saturationValue;
        }
        
        /*
		 * The first two values carry the autonulling scan status and value.
		 */
        ((AutonullingImpl_Jaz)autonulling).setAutonullingScanStatus((int)doubleSpec[0], lastSelectedChannel);
        ((AutonullingImpl_Jaz)autonulling).setAutonullingScanValue((int)doubleSpec[1], lastSelectedChannel);
        
        // As a substitute - place doubleSpec2 into positions 0 and 1
        doubleSpec[0] = doubleSpec[2];
        // Status and value are taken from doubleSpec after the scaling above, so they are the
        // scaled numbers. With the disconnected default saturation of maxIntensity, the factor is
        // exactly 1.
        doubleSpec[1] = doubleSpec[2];
        
        return spectrum;
    }
    
	/**
	 * Enable or disable the strobe.
	 * 
	 * @param turnOn
	 * 		Desired state of simple strobe. 
	 */
	public void setStrobeEnable(boolean turnOn) throws IOException
	{
		synchronized(in)
		{
		synchronized(out)
		{
			if (true == dataSocket.isClosed() || 
				false == dataSocket.isConnected() )
				throw new IOException ("Cannot control strobe when socket is closed");		
			
			int intVal; // should be 2 bytes from command to spec.
			// A null strobeOn means nothing has been sent since construction, so the first call
			// always goes to the device.
			if(null == strobeOn)
			{
				// If this is not initialized, initialize and do this on the Jaz
				strobeOn = new Boolean(turnOn);
			}
			else
			{
				// If the values match and parameters are not being pushed, do nothing, otherwise
				// we can go on and do it on the Jaz
				if((strobeOn.booleanValue() == turnOn) && (false == pushingParameters))
				{
					// No current change, nothing to do
					logger.fine("Desired strobe enable state already set, not pushing to spectrometer");
					return;
				}
			}
			
			intVal = turnOn ? 1 : 0;
			out[0] = 3;
			out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(intVal));
			// The state travels as a 16-bit little-endian value, 1 or 0.
			out[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(intVal));

			/* Any failure to write is translated into an IOException after
			 * trying to reconnect.
			 */
			try
			{
				dataSocket.getOutputStream().write(out, 0, 3); // turn strobe on	
			}
			catch(Exception ex)
			{
				reconnect();
				pushAcquisitionParameters();
				throw new IOException("Failed to write to device, attempting to reconnect");
			}	

			// On the first call strobeOn was just set to turnOn, so no stability scan runs. Later
			// calls reach this point only when the state changes.
			if(turnOn != strobeOn.booleanValue())
			{
				if(isStabilityScan())
				{
					doStabilityScan(1);
				}
			}	
			
			if(turnOn)
			{
				strobeOn = Boolean.TRUE;
			}
			else
			{
				strobeOn = Boolean.FALSE;
			}
            logger.fine("Strobe enabled: "+turnOn);
        }
		}
    }
    
	
	/**
     * Sets integration time in microseconds.
     * @param t integration time in microseconds.
     */
    public void setIntegrationTime(int t) throws IOException 
    {
    	synchronized (out) 
		{
			if (true == dataSocket.isClosed() || 
				false == dataSocket.isConnected() )
				throw new IOException ("Cannot set integration time when socket is closed");		
			
			/*
			 * If we aren't pushing parameters to the device, and we have already set it on the
			 * Jaz, just leave it there
			 */
			boolean stabilityRequired = (integrationTime != t);
			// The unchanged check compares the requested value before clamping. pushingParameters
			// forces a resend of the current value during pushAcquisitionParameters.
			if((false == stabilityRequired) && (false == pushingParameters))
			{
				logger.fine("Desired integration time already set, not pushing to spectrometer");
				return;
			}

			/*
			 * Make sure requested integration time is within supported bounds / range
			 */
			int upper = getIntegrationTimeMaximum();
			int lower = getIntegrationTimeMinimum();
			// For example, 500 becomes 3000, or 1000 once probeJazStack found all spectrometer
			// FPGAs at 147 or above; 70000000 becomes 65535000.
			if (t < lower) 
			{
				t = lower;
			} 
			else if (t > upper) 
			{
				t = upper;
			}
            
			/*
			 * Send the desired integration time that we checked above; it is cached only once
			 * the write succeeds
			 */
			int newTime = t;
			
			// Account for the integration time base
			t /= getIntegrationTimeBase();
			// integrationTime keeps microseconds. The value sent is divided by the base (1 here)
			// and goes out as four little-endian bytes: 100000 = 0x000186A0 sends A0 86 01 00.
			out[0] = 2;
			out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(t));
			out[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(t));
			out[3] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(t));
			out[4] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(t));

			/* Any failure to write is translated into an IOException after
			 * trying to reconnect.
			 */
			try
			{
				// Five bytes are written: the command byte plus the 32-bit value.
				dataSocket.getOutputStream().write(out, 0, 5);
			}
			catch(Exception ex)
			{
				reconnect();
				pushAcquisitionParameters();
				throw new IOException("Failed to write to device, attempting to reconnect");
			}
			integrationTime = newTime;
			logger.fine("Integration time set to: " + t);
        }
    }
    

    /**
     * Acquires a spectrum by requesting it from the device and reading the raw data
     * from the data socket.
     */
    public Spectrum getSpectrum(Spectrum data) throws IOException 
    {
        logger.finest ("Getting spectrum...");
        
		/* Clear the timeout flag at the beginning of the spectrum scan.
		 */
		timeoutOccurredFlag = false;
		
		// If you're not connected, you can't read a spectrum
		if (false == dataSocket.isConnected())	
			throw new IOException ("Network spectrometer not connected!");
			
        // The connected check repeats inside the locks. If the socket dropped in between, the
        // request and read are skipped and formatData works on what rawData already holds.
        synchronized (in) {
            synchronized (out) {
                if ( dataSocket.isConnected() ) {
                    requestSpectrum();
                    readSpectrum();
                }
            }
        
            data.setSaturated(false);
            // formatData reads lastSelectedChannel, so the channel must have been chosen through
            // setChannelMux before the scan.
            formatData(rawData,data);
        }
        
        return data;
    }
    
    /**
     * Requests spectrum from the device.
     * 
     * @throws IOException if the socket is closed or the request cannot be written
	 */
	protected void requestSpectrum() throws IOException {
		if (true == dataSocket.isClosed() || 
			false == dataSocket.isConnected() )
			throw new IOException ("Cannot request spectrum when socket is closed");
		
		synchronized (out) {
			logger.finer("Spectrum requested.");
			out[0] = 9;
			
			/* Any failure to write is translated into an IOException after
			 * trying to reconnect.
			 */
			try
			{
	            dataSocket.getOutputStream().write(out, 0, 1);				
			}
			catch(Exception ex)
			{
				reconnect();
				pushAcquisitionParameters();
				throw new IOException("Failed to write to device, attempting to reconnect");
			}
		}
	}
    
    /**
     * Reads spectral data from the device.
     *
	 * @exception IOException
     * 		Thrown when we have trouble getting information
     */    
    protected void readSpectrum() throws IOException 
    {
		if (true == dataSocket.isClosed() ||
			false == dataSocket.isConnected() )
			throw new IOException ("Cannot read spectrum when socket is closed");		

		int len = 0;
		synchronized(rawData){
			
			// Start with 0 bytes available
			int availableBytes = 0;
			try
			{
				// A retry limit of 0 means retry forever. Otherwise the check runs before each
				// pass, so limit + 1 passes are made: with a limit of 3, passes 0 to 3 run and the
				// fifth throws.
				int count = 0;
				// Loops until the full frame of numberOfCCDPixels * 2 bytes (4096 for 2048 pixels)
				// is in rawData. Each read asks only for the bytes still missing, at offset len.
				while(len < numberOfCCDPixels * 2)
				{
					// Check for a retry count set and we've met or exceeded the retry limit
					if((getReadSpectrumRetryLimit() > 0) && 
						(count > getReadSpectrumRetryLimit()))
					{
						throw new IOException ("Failed to read from device.  Retry count exceeded.");
					}

					// Sleep for throttle count
					if(getSpectrumReadThrottleMilliseconds() > 0)
					{
						Thread.sleep(getSpectrumReadThrottleMilliseconds());
					}
					
					if(isCheckForBytesAvailableEnabled())
					{
						// With the available-bytes check on, a pass that finds nothing waiting
						// still counts toward the retry limit and still sleeps the throttle,
						// instead of blocking in read.
						availableBytes = dataSocket.getInputStream().available();
					}
					
					if(!isCheckForBytesAvailableEnabled() || (availableBytes > 0))
					{
						len += dataSocket.getInputStream().read(rawData, len, 
																2 * numberOfCCDPixels - len);
					}
					
					count++;
				}
			}
			catch(Exception ex)
			{
				// Every failure in the loop ends here, including the retry-limit exception above
				// and an interrupted sleep. The connection is rebuilt, parameters are pushed
				// again, and one generic IOException reaches the caller.
				reconnect();
				pushAcquisitionParameters();
				throw new IOException("Failed to read from device, attempting to reconnect");
			}

			
			// Compares against getNumberOfPixels(), which finishConstruction sets equal to
			// numberOfCCDPixels.
			if (len < getNumberOfPixels() * 2) {
				throw new IOException("Got a short read (" + len + " bytes)");
			}
		}
    }
    
    /**
	 * Re-establishes the connection through the network panel.
	 */
	public void reconnect()
	{
		// Try and re-connect to the spectrometer
		network.reconnect();
	}
	
	/**
	 * Pushes the current acquisition parameters to the device once a connection
	 * is established.
	 */
	protected void pushAcquisitionParameters()
	{
		// If the network isn't connected, don't do anything.
		try
		{
			// The push order is channel, integration time, trigger mode, then strobe. Nothing is
			// sent while the network panel reports no connection.
			if(true == network.isConnected())
			{
				// Set so that setIntegrationTime resends a value it already holds. It is cleared
				// on both the normal path and the IOException path.
				pushingParameters = true;

				// Push the selected channel back to the device
				setChannelMux(lastSelectedChannel);

				// Push the integration time
				setIntegrationTime(integrationTime);

				// Push the external trigger mode
				setExternalTriggerMode(lastTriggerMode);
				
				// If we've had it set, push the existing value up, otherwise, set it to be false
				if(null != strobeOn)
				{
					setStrobeEnable(strobeOn);
				}
				else
				{
					// A strobe state that was never set is pushed as off.
					setStrobeEnable(false);
				}
				pushingParameters = false;
			}
		}
		// Just log a stack trace
		catch(IOException ioe)
		{
			ioe.printStackTrace();
			pushingParameters = false;
		}
	}


	/*=========================================================================================
	 * Autonulling
	 */

	 /**
	  * Sets the Autonulling configuration.
	  */
	 public void setAutonullingConfiguration(
		 AutonullingConfiguration value) 
	 {
	     autonulling.setAutonullingConfiguration(value);
	 }
	  
	 /**
	  * Sets the Autonulling scan value.
	  */
	 public void setAutonullingScanValue(int value) {
	 	autonulling.setAutonullingScanValue(value);
	 }

	 /**
	  * Set the Autonulling scan status.
	  */
	 public void setAutonullingScanStatus(int value){
	 	autonulling.setAutonullingScanStatus(value);
	 }

	 /**
	  * Write the current autonulling configuration to the spectrometer.
	  */
	 public void writeAutonullingConfigurationToSpectrometer() throws IOException {
	 	autonulling.writeAutonullingConfigurationToSpectrometer();
	 }

	 /**
	  * Read the autonulling configuration from the spectrometer, only if
	  * connected.  If not, provide base defaults.
	  * 
	  * @return AutonullingConfiguration containing actual or default values for this spectrometer
	  */
	 public AutonullingConfiguration readAutonullingConfigurationFromSpectrometer() throws IOException 
	 {
		// When disconnected, the default saturation equals maxIntensity, so formatData scales by
		// exactly 1.
		if(isConnected())
		{
			int enabled;
			int temperature;
			int darkCounts;
			long saturationValue;
			
			// Slot 17 layout: byte 0 is enable, byte 1 is temperature as a signed byte, bytes 2-3
			// are dark counts and bytes 4-5 are saturation, each low byte first. For example,
			// 0x50, 0xC3 gives 0xC350 = 50000.
			byte bits[] = getInfoBytes(17);
			enabled = bits[0];
			temperature = (int)bits[1];
			darkCounts = ByteRoutines.makeWord(bits[3], bits[2]);
			saturationValue = ByteRoutines.makeDWord((byte)0, (byte)0, bits[5], bits[4]);
			AutonullingConfiguration autonullingConfig = new AutonullingConfiguration(enabled, temperature, darkCounts, saturationValue);
			return autonullingConfig;
		}
		else
		{
			// Not connected, return defults to keep the logic going.
			return new AutonullingConfiguration(0, 0, 0, maxIntensity);
		}
	 }

	 public int getAutonullingScanValue() {
	    return autonulling.getAutonullingScanValue();
	 }

	 public int getAutonullingScanStatus() {
	     return autonulling.getAutonullingScanStatus();
	 }

	 public AutonullingConfiguration getAutonullingConfiguration() {
	 	return autonulling.getAutonullingConfiguration();
	 }

	/*=========================================================================================
	 * Single Strobe
	 */
	public void setSingleStrobeLow(int period) throws IOException 
	{
		singleStrobe.setSingleStrobeLow( period);
	}
	
	public void setSingleStrobeHigh(int period) throws IOException 
	{
		singleStrobe.setSingleStrobeHigh ( period);
	}
	
	public double getSingleStrobeCountsToMicros(int counts){
		return singleStrobe.getSingleStrobeCountsToMicros( counts);
	}
	
	public int getSingleStrobeMinimum(){
		return singleStrobe.getSingleStrobeMinimum();
	}
	
	public int getSingleStrobeMaximum(){
	 	return singleStrobe.getSingleStrobeMaximum();
	}

	public int getSingleStrobeLow() throws IOException {
		return singleStrobe.getSingleStrobeLow();
	}

	public int getSingleStrobeIncrement(){
		return singleStrobe.getSingleStrobeIncrement();
	}

	public int getSingleStrobeHigh() throws IOException {
		return singleStrobe.getSingleStrobeHigh();
	}
	
	/*=================== MultiChannel Provider ===============================================*/
	
	/**
	 * @return array of channels present
	 */
	public boolean[] getChannelsPresent()
	{
		return multiChannel.getChannelsPresent();
	}
	
	/**
	 * @param idx channel index between between 0 and number of configured channels
	 * @return true if channel is present, false otherwise
	 */
	public boolean isChannelPresent(int idx)
	{
		return multiChannel.isChannelPresent(idx);
	}
	
	/**
	 * Set the channels to be used by this spectrometer.
	 */
	public void setChannels(SpectrometerChannel[] channels)
	{
		multiChannel.setChannels(channels);
	}
	
	public void setChannelMux(int index) throws IOException
	{
		// lastSelectedChannel is updated only after the mux call returns, so a failed switch
		// leaves the old index for formatData.
		multiChannel.setChannelMux(index);
		/* Keep a copy of the current channel index around.  This can be used down in
		 * the formatData method.
		 */
		this.lastSelectedChannel = index;
	}

	/**
	 * @param channelIdx  Index of channel, between 0 and number of channels in spectrometer
	 * @param enable  whether channel is enabled
	 */
	public void setChannelStatus(int channelIdx, boolean enable)
	{
		multiChannel.setChannelStatus(channelIdx, enable);
	}
	
	/**
	 * Enable or disable deep well for all channel slots on this spectrometer.
	 * 
	 * @param deepWell flag for whether deep well should be on or not
	 */
	public void setDeepWellStatus( boolean deepWell) throws IOException
	{
		multiChannel.setDeepWellStatus(deepWell);
	}
	
	/**
	 * Sets if the given channel is present or not.
	 *
	 * @param	channel  Index of channel to set present state
	 * @param	present  True if the channel is present
	 */
	public void setChannelPresent(int channel, boolean present) throws IOException
	{
		multiChannel.setChannelPresent(channel,present);
	}
	
	public boolean isDeepWell(){
		return multiChannel.isDeepWell();
	}
	
	public boolean isInterpolationEnabled(){
		return multiChannel.isInterpolationEnabled();
	}
	
	public void setInterpolationEnabled(boolean interpolation){
		multiChannel.setInterpolationEnabled(interpolation);
	}
	
	/**
	 * Adds a listener that is notified of channel changes.
	 * 
	 * @param listener  the class to be notified of a channel change.  
	 */
	public void addChannelListener(MultiChannelListener listener)
	{
		multiChannel.addChannelListener(listener);
	}
	
	/**
	 * @param listener  The class to be removed from list to be notified of channel changes
	 */
	public void removeChannelListener(MultiChannelListener listener)
	{
		multiChannel.removeChannelListener(listener);
	}   
	
	/**
	 * Reads the number of channels from the Jaz.
	 * 
	 * @return An interger representing the number of channels reported by the device
	 */
	public int readNumberOfChannels() throws IOException
	{
		if(false == isConnected())
		{
			// Throw an exception and get out
			throw new IOException("Cannot read number of channels if not connected to device");
		}
			
		int numberOfChannels = 0;
		synchronized(in)
		{
			synchronized(out)
			{
				out[0] = -64;
				dataSocket.getOutputStream().write(out, 0, 1);
				dataSocket.getInputStream().read(in,0,1);
				
				// A single reply byte read as signed, so values above 127 come back negative.
				numberOfChannels = in[0];
			}
		}
		return numberOfChannels;
	}

	public void writeChannelMux(int channelNumber) throws IOException  
	{
		if(false == isConnected())
		{
			// Throw an exception and get out
			throw new IOException("Cannot set channel number if not connected");
		}

		// Valid indexes are 0 to getNumberOfChannels() - 1; with 3 channels, index 3 throws
		// IllegalArgumentException. This write has no reconnect handling.
		if(channelNumber >= this.getNumberOfChannels() || channelNumber < 0)
		{
			throw new IllegalArgumentException("Channel " + channelNumber + " out of bounds [" + 
									0 + ", " + (getNumberOfChannels() - 1)+ "]");
		}
	
		synchronized(in)
		{
		 	synchronized(out)
		 	{
				out[0] = -63;
				out[1] = (byte)channelNumber;
				dataSocket.getOutputStream().write(out, 0, 2);
		 	}
		}
	}
	
	/**
	 * Return the configurations of all multichannel spectrometer channels stored in an array.
	 * @return array of configurations of type Configuration.
	 */
	public Configuration[] getChannelConfigurations() 
	{
		return configurations;
	}
	
	/**
	 * Return the Configuration object associated with specified channel.
	 * @param channelIndex the channel to request the Configuration from.
	 */
	public Configuration getConfiguration(int channelIndex) 
	{
		// An index past the last channel gives null. configurations is only built when
		// finishConstruction ran while connected.
		if (channelIndex >= configurations.length) 
		{
			return null;
		}

		return configurations[channelIndex];
	}

	/*===========================================================================================
	 * External Trigger Delay methods
	 */

	public void setExternalTriggerDelay(int counts) throws IOException
	{
		triggerDelay.setExternalTriggerDelay(counts);
	}
	
	public Integer getExternalTriggerDelay()
	{
		return triggerDelay.getExternalTriggerDelay();
	}
	
	public double triggerDelayCountsToMicroseconds(int counts) 
	{
		return triggerDelay.triggerDelayCountsToMicroseconds(counts);		
	}
	
	public int getExternalTriggerDelayMinimum()
	{
		return triggerDelay.getExternalTriggerDelayMinimum();
	}

	public int getExternalTriggerDelayMaximum()
	{
		return triggerDelay.getExternalTriggerDelayMaximum();
	}
	
	public int getExternalTriggerDelayIncrement()
	{
		return triggerDelay.getExternalTriggerDelayIncrement();		
	}
	
	/*=================== UV/VIS LampModule ===================================================*/
	/*
	 * Power-up POT values are not set by this spectrometer.
	 */
	public void setPowerUpPOTValues() throws IOException
	{
	}
	
	/**
	 * Values 2 and 3 are 0 if the vis or uv intensity is above 0, otherwise 0xFFFF.
	 * @return An array of values that represent the intensity levels of the vis and uv lamps, the status of the turn-on/turn-off flags for the vis lamp and the uv lamp.
	 * 
	 * @throws IOException
	 */
	public short[] getPOTValues() throws IOException
	{
		// Built from the intensities last passed to setPOTValue (255 until then), not read from
		// the device. (short)0xFFFF is -1.
		short[] values = new short[4];
		values[0] = (short)visIntensity;
		values[1] = (short)uvIntensity;

		if (visIntensity>0) values[2] = 0; else values[2] = (short) 0xFFFF;
		if (uvIntensity>0) values[3] = 0; else values[3] = (short) 0xFFFF;
		return values;
	}
	
	public void setPOTValue(int potIndex, int potValue) throws IOException
	{
		synchronized(out)
		{
			if ( potIndex < 0 || potIndex > 3 )
			{
				throw new IllegalArgumentException("Invaild POT value. Must be between 0-3.");
			}
			// Only indexes 0 and 1 update the cache; other indexes are still sent.
			if (potIndex==0) visIntensity = potValue;
			else if (potIndex==1) uvIntensity = potValue;
			
			out[0] = 64;
			out[1] = (byte)potIndex;
			// potValue is cut to one byte: 300 is sent as 44.
			out[2] = (byte)potValue;
			try
			{
				dataSocket.getOutputStream().write(out, 0, 3);
			}
			catch(Exception ex)
			{
				reconnect();
				// Unlike the other writes, no pushAcquisitionParameters follows the reconnect
				// here.
				throw new IOException("Failed to write to device, attempting to reconnect");
			}
			// The 10 ms pause runs while holding out, so the next command using this buffer waits
			// for it.
			try{
				// Do not remove
				Thread.sleep(10);
			}
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	private int uvIntensity = 255;
	private int visIntensity = 255;
	
	public Coefficients[] readNonlinearityCoefficientsFromSpectrometer() 
	{
		return nonlinearity.readNonlinearityCoefficientsFromSpectrometer();
	}

	public void writeNonlinearityCoefficientsToSpectrometer(Coefficients coefficients[]) throws IOException 
	{
		nonlinearity.writeNonlinearityCoefficientsToSpectrometer(coefficients);
	}

	public Coefficients[] getNonlinearityCoefficients() 
	{
		return nonlinearity.getNonlinearityCoefficients();
	}
	
	public void setNonlinearityCoefficients(Coefficients nonlinearityCoeffs[]) 
	{
		nonlinearity.setNonlinearityCoefficients(nonlinearityCoeffs);
	}
	
	/**
	 * @return the nonlinearity coefficients for a single channel
	 */
	public double [] getNonlinearityCoefficientsSingleChannel(int channel)
	{
		return nonlinearity.getNonlinearityCoefficientsSingleChannel(channel);
	}
	
	public void setNonlinearityCoefficientsSingleChannel(double [] nlCoeffs, int channel)
	{
		nonlinearity.setNonlinearityCoefficientsSingleChannel(nlCoeffs, channel);
	}
	
	/*========================================================================================
	 * StrayLightCorrection methods
	 */
	public Coefficients[] readStrayLightCorrectionCoefficientFromSpectrometer()
	{
		return straylight.readStrayLightCorrectionCoefficientFromSpectrometer();
	}
	
	public void writeStrayLightCoefficientToSpectrometer(Coefficients coefficients[]) throws IOException
	{
		straylight.writeStrayLightCoefficientToSpectrometer(coefficients);
	}
	
	public void setStrayLightCorrectionCoefficient(Coefficients strayLightCorrectionCoefficient[])
	{
		straylight.setStrayLightCorrectionCoefficient(strayLightCorrectionCoefficient);
	}
	
	public Coefficients[] getStrayLightCorrectionCoefficient()
	{
		return straylight.getStrayLightCorrectionCoefficient();
	}

	/**
	 * @param coefficients stray light correction coefficient
	 * @param channelNumber channel number
	 */
	public void setStrayLight(double coefficients, int channelNumber)
	{
		straylight.setStrayLight(coefficients, channelNumber);
	}
	
	/**
	 * @return the straylight correction coefficients for one channel
	 */
	public double getStrayLight(int channelNumber) 
	{
		return straylight.getStrayLight(channelNumber);
	}
	
	/*=================================================================================
	 * Hardware Trigger -- these are sent directly to the device
	 */
	 
	public void setExternalTriggerMode(int externalTriggerMode) throws IOException
	{
		/* Keep track of this.  If we loose communication, or the socket and need to rebuild
		 * communications, this is pushed to the device again
		 */
		lastTriggerMode = externalTriggerMode;
		// lastTriggerMode is recorded before the write, so even a mode whose write failed is
		// replayed by pushAcquisitionParameters.
		hardwareTrigger.setExternalTriggerMode(externalTriggerMode);
	 }
	 
	public Integer getExternalTriggerMode()
	{
		return hardwareTrigger.getExternalTriggerMode();
	}
	
	public ExternalTriggerMode[] getExternalTriggerModes()
	{
		return hardwareTrigger.getExternalTriggerModes();
	}

	/*========================================================================================
	 * GPIO interface
	 */

	public BitSet getValueBits() throws IOException
	{
		return gpio.getValueBits();
	}
	
	public int getValueBit(int idx) throws IOException
	{
		return gpio.getValueBit(idx);
	}
	
	public void setValueAllBits(BitSet bits) throws IOException
	{
		gpio.setValueAllBits(bits);
	}
	
	public void setValueBitmask(short bits) throws IOException
	{
		gpio.setValueBitmask(bits);
	}
	
	public void setValueBit(int idx, boolean state) throws IOException
	{
		gpio.setValueBit(idx, state);
	}

	public BitSet getDirectionBits() throws IOException
	{
		return gpio.getDirectionBits();
	}
	
	public void setDirectionAllBits(BitSet bits) throws IOException
	{
		gpio.setDirectionAllBits(bits);
	}
	
	public void setDirectionBitmask(short bits) throws IOException
	{
		gpio.setDirectionBitmask(bits);
	}
	
	public void setDirectionBit(int idx, boolean state) throws IOException
	{
		gpio.setDirectionBit(idx, state);
	}

	public BitSet getMuxBits() throws IOException
	{
		return gpio.getMuxBits();
	}
	
	public int getNumberOfPins()
	{
		return gpio.getNumberOfPins();
	}
	
	public void setMuxAllBits(BitSet bits) throws IOException
	{
		gpio.setMuxAllBits(bits);
	}
	
	public void setMuxBitmask(short bits) throws IOException
	{
		gpio.setMuxBitmask(bits);
	}
	
	public void setMuxBit(int idx, boolean state) throws IOException
	{
		gpio.setMuxBit(idx, state);
	}
	
	public int getTotalGPIOBits()
	{
		return gpio.getTotalGPIOBits();
	}
	
	/***************************************************************************************
	 *   Continuous Strobe Interface                                                                                  *
	 ***************************************************************************************/

	public void setContinuousStrobeDelay(int durationOfPhase) throws IOException
	{
		continuousStrobe.setContinuousStrobeDelay( durationOfPhase);
	}
	
	public int getContinuousStrobeDelayIncrement(int durationOfPhase)
	{
		return continuousStrobe.getContinuousStrobeDelayIncrement(durationOfPhase);
	}
	
	public double continuousStrobeCountsToMicros(int counts)
	{
		return continuousStrobe.continuousStrobeCountsToMicros( counts);
	}

	public int getContinuousStrobeDelayMinimum()
	{
		return continuousStrobe.getContinuousStrobeDelayMinimum();
	}

	public int getContinuousStrobeDelayMaximum()
	{
		return continuousStrobe.getContinuousStrobeDelayMaximum();
	}
	
	public Integer getContinuousStrobeDelay()
	{
		return continuousStrobe.getContinuousStrobeDelay();
	}
	
	/***************************************************************************************
	 *   Internal Trigger Interface                                                                                  *
	 ***************************************************************************************/

	public void setTriggerSource(TriggerSource source) throws IOException
	{
		internalTrigger.setTriggerSource(source);
	}
	
	public void setInternalTriggerPeriodMicros(int delay) throws IOException	
	{
		internalTrigger.setInternalTriggerPeriodMicros(delay);
	}
		
	public TriggerSource getTriggerSource()
	{		
		return internalTrigger.getTriggerSource();
	}
	
	public int getInternalTriggerPeriodMinimum()
	{
		return internalTrigger.getInternalTriggerPeriodMinimum();
	}
		
	public Integer getInternalTriggerPeriodMicros()
	{		
		return internalTrigger.getInternalTriggerPeriodMicros();
	}
	
	public int getInternalTriggerPeriodMaximum()
	{
		return internalTrigger.getInternalTriggerPeriodMaximum();
	}
		
	public int getInternalTriggerPeriodIncrement()
	{		
		return internalTrigger.getInternalTriggerPeriodIncrement();
	}							
							
	/***************************************************************************************
	 *   Indy Interface                                                                                  *
	 ***************************************************************************************/
	public int getNumberOfIndyModules() throws IOException 
	{
		// The count queries answer 0 without an Indy. The sample and set methods below call indy
		// directly, and indy is null unless probeJazStack found an Indy module.
		if (false == hasIndy)
		{
			return  0;
		}
		return indy.getNumberOfIndyModules();
	}

	public int getNumberOfVoltageOutputs(int moduleIndex) throws IOException 
	{
		if (false == hasIndy)
		{
			return  0;
		}
		return indy.getNumberOfVoltageOutputs(moduleIndex);
	}

	public int getNumberOfVoltageInputs(int moduleIndex) throws IOException 
	{
		if (false == hasIndy)
		{
			return  0;
		}
		return indy.getNumberOfVoltageInputs(moduleIndex);
	}

	public int getNumberOfCurrentOutputs(int moduleIndex) throws IOException 
	{
		if (false == hasIndy)
		{
			return  0;
		}
		return indy.getNumberOfCurrentOutputs(moduleIndex);
	}

	public int getNumberOfCurrentInputs(int moduleIndex) throws IOException 
	{
		if (false == hasIndy)
		{
			return  0;
		}
		return indy.getNumberOfCurrentInputs(moduleIndex);
	}

	public int getNumberOfIndyGPIO(int moduleIndex) throws IOException 
	{
		if (false == hasIndy)
		{
			return 0;
		}
		return indy.getNumberOfIndyGPIO(moduleIndex);
	}

	public int getVoltageOutputMaximumCounts(int moduleIndex, int channel) 
	{
		if (false == hasIndy)
		{
			return 0;
		}
		return indy.getVoltageOutputMaximumCounts(moduleIndex, channel);
	}

	public int getCurrentOutputMaximumCounts(int moduleIndex, int channel) 
	{
		if (false == hasIndy)
		{
			return 0;
		}
		return indy.getCurrentOutputMaximumCounts(moduleIndex, channel);
	}

	/**
	 * Confirm getNumberOfIndyModules() > 0 before calling; there is no hasIndy check here.
	 */
	public IndyVoltageSample[] sampleVoltageInputs(int moduleIndex) throws IOException
	{
		return indy.sampleVoltageInputs(moduleIndex);
	}

	public IndyVoltageSample[] getVoltageOutputs(int moduleIndex) throws IOException
	{
		return indy.getVoltageOutputs(moduleIndex);
	}

	public IndyCurrentSample[] sampleCurrentInputs(int moduleIndex) throws IOException
	{
		return indy.sampleCurrentInputs(moduleIndex);
	}

	public IndyCurrentSample[] getCurrentOutputs(int moduleIndex) throws IOException
	{
		return indy.getCurrentOutputs(moduleIndex);
	}

	public boolean[] getCurrentOutputEnables(int moduleIndex) throws IOException
	{
		return indy.getCurrentOutputEnables(moduleIndex);
	}

	public boolean[] getCurrentOutputEnergized(int moduleIndex) throws IOException
	{
		return indy.getCurrentOutputEnergized(moduleIndex);
	}

	public int getIndyGPIOInputValues(int moduleIndex) throws IOException
	{
		return indy.getIndyGPIOInputValues(moduleIndex);
	}

	public int getIndyGPIOOutputValues(int moduleIndex) throws IOException
	{
		return indy.getIndyGPIOOutputValues(moduleIndex);
	}

	public int getIndyGPIOOutputEnables(int moduleIndex) throws IOException
	{
		return indy.getIndyGPIOOutputEnables(moduleIndex);
	}

	public boolean getExcitationEnable(int moduleIndex, int channel) throws IOException
	{
		return indy.getExcitationEnable(moduleIndex, channel);
	}

	public float getExcitationVoltage(int moduleIndex, int channel) throws IOException
	{
		return indy.getExcitationVoltage(moduleIndex, channel);
	}

	public float[] getExcitationVoltageOptions(int moduleIndex, int channel)
	{
		return indy.getExcitationVoltageOptions(moduleIndex, channel);
	}

	public int getCurrentOutputCalibration4mA(int moduleIndex, int channel) throws IOException
	{
		return indy.getCurrentOutputCalibration4mA(moduleIndex, channel);
	}

	public int getCurrentOutputCalibration20mA(int moduleIndex, int channel) throws IOException
	{
		return indy.getCurrentOutputCalibration20mA(moduleIndex, channel);
	}

	public void setVoltageOutputVolts(int moduleIndex, int channel, float volts) throws IOException
	{
		indy.setVoltageOutputVolts(moduleIndex, channel, volts);
	}

	public void setVoltageOutputCounts(int moduleIndex, int channel, int counts) throws IOException
	{
		indy.setVoltageOutputCounts(moduleIndex, channel, counts);
	}

	public void setCurrentOutputMilliamps(int moduleIndex, int channel, float milliamps) throws IOException
	{
		indy.setCurrentOutputMilliamps(moduleIndex, channel, milliamps);
	}

	public void setCurrentOutputCounts(int moduleIndex, int channel, int counts) throws IOException
	{
		indy.setCurrentOutputCounts(moduleIndex, channel, counts);
	}

	public void setIndyGPIOConfiguration(int moduleIndex, int valueMask, int enableMask, int valuesToUpdate) throws IOException
	{
		indy.setIndyGPIOConfiguration(moduleIndex, valueMask, enableMask, valuesToUpdate);
	}

	public void setIndyGPIOOutputValues(int moduleIndex, int outputMask, int bitsToSet) throws IOException
	{
		indy.setIndyGPIOOutputValues(moduleIndex, outputMask, bitsToSet);
	}

	public void setCurrentOutputEnable(int moduleIndex, int channel, boolean outputOn) throws IOException
	{
		indy.setCurrentOutputEnable(moduleIndex, channel, outputOn);
	}
	
	public void setExcitationVoltage(int moduleIndex, int channel, float volts) throws IOException
	{
		indy.setExcitationVoltage(moduleIndex, channel, volts);
	}
	
	public void setExcitationEnable(int moduleIndex, int channel, boolean on) throws IOException
	{
		indy.setExcitationEnable(moduleIndex, channel, on);
	}
	
	public void setCurrentOutputCalibration4mA(int moduleIndex, int channel, int counts) throws IOException
	{
		indy.setCurrentOutputCalibration4mA(moduleIndex, channel, counts);		
	}
	
	public void setCurrentOutputCalibration20mA(int moduleIndex, int channel, int counts) throws IOException
	{
		indy.setCurrentOutputCalibration20mA(moduleIndex, channel, counts);		
	}
	/**
	 * Hardware trigger provider that sends the trigger mode over the data socket
	 */
	private class HardwareTriggerProvider implements HardwareTriggerGUIProvider 
	{
		protected String featurePath = "hardwaretrigger.HardwareTriggerPanel";
		
		protected String panelPath =  "com.ralvadex.omnidriver.guisupport.features";
		private ExternalTriggerMode[] triggerModes = null;
		private Integer currentMode = null;
		
		public HardwareTriggerProvider(ExternalTriggerMode[] externalTriggerMode)
		{
			triggerModes = externalTriggerMode;
		}

		/**
		 * currentMode is null until the first write, so the first call on a provider always
		 * reaches the device. Every reInitFeatures run makes a new provider, which resets it.
		 */
		public void setExternalTriggerMode(int externalTriggerMode) throws IOException 
		{
			// If this equals the current mode, don't push it to the device
			if(null != currentMode && currentMode.intValue() == externalTriggerMode)
			{
				logger.finest("Trigger mode already set, not pushing to device");
				return;
			}
						
			synchronized(in)
			{
				synchronized(out)
				{
					out[0] = 10;
					// The mode goes out as a 16-bit little-endian value after the command byte.
					out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(externalTriggerMode));
					out[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(externalTriggerMode));
					dataSocket.getOutputStream().write(out, 0, 3); // Set trigger mode state
				}
			}
			// Set only after the write returns, so a failed write leaves the previous mode and the
			// next call sends again.
			currentMode = new Integer(externalTriggerMode);

			logger.fine("Set external trigger mode (0: Normal, 1:Software, 2:External Synchronization, 4:External Hardware): " + externalTriggerMode);
		}
		
		public String[] getFeatureGUIClassnames()
		{
			// Joins to
			// "com.ralvadex.omnidriver.guisupport.features.hardwaretrigger.HardwareTriggerPanel".
			return new String[]{panelPath + "." + featurePath};
		}
		
		public ExternalTriggerMode[] getExternalTriggerModes()
		{
			return triggerModes;
		}
		
		public Integer getExternalTriggerMode()
		{
			// Null until a mode has been set on this provider.
			return currentMode;
		}
		
		/**
		 * Not supported, does nothing.
		 * @throws IOException 
		 */
		public void sendSimulatedTriggerSignal() throws IOException {}
	}
	
	// Names and signatures of the externally exposed members
	private static String __extern__ =  "__extern__\n" +
										"<init>,(I)V\n" +
										"<init>,(Ljava/net/Socket;)V\n" +
										"<init>,(Lcom/ralvadex/omnidriver/jwrappers/JSocket;)V\n" +
										"getSpectrumReadThrottleMilliseconds,()I\n" +
										"setSpectrumReadThrottleMilliseconds,(I)V\n" +
										"getSocketTimeoutMilliseconds,()I\n" +
										"setSocketTimeoutMilliseconds,(I)V\n" +
										"isCheckForBytesAvailableEnabled,()Z\n" +
										"setCheckForBytesAvailable,(Z)V\n" +
										"getReadSpectrumRetryLimit,()I\n" +
										"setReadSpectrumRetryLimit,(I)V\n" +
										"openSpectrometer,(I)V\n" +
										"getGUIFeatures,()[Lcom/ralvadex/omnidriver/interfaces/GUIProvider;\n" +
										"getDataSocket,()Ljava/net/Socket;\n" +
										"getSerialNumber,()Ljava/lang/String;\n" +
										"getFirmwareVersion,()Ljava/lang/String;\n" +
										"closeSpectrometer,()V\n" +
										"getJazInfo,(I)Ljava/lang/String;\n" +
										"getJazInfoBytes,(I)[B\n" +
										"getInfo,(I)Ljava/lang/String;\n" +
										"getInfoBytes,(I)[B\n" +
										"readWavelengthCalibrationCoefficientsFromSpectrometer,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n" +
										"writeWavelengthCoefficientsToSpectrometer,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n" +
										"getWavelengthCalibrationCoefficients,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n" +
										"setWavelengthCalibrationCoefficients,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n" +
										"getWavelengths,(I)[D\n" +
										"setWavelengths,([DI)V\n" +
										"connectToSource,(Ljava/lang/String;I)V\n" +
										"isConnected,()Z\n" +
										"getName,()Ljava/lang/String;\n" +
										"getNumberOfChannels,()I\n" +
										"getNumberOfEnabledChannels,()I\n" +
										"disconnect,()V\n" +
										"setStrobeEnable,(Z)V\n" +
										"setIntegrationTime,(I)V\n" +
										"getSpectrum,(Lcom/ralvadex/omnidriver/spectra/Spectrum;)Lcom/ralvadex/omnidriver/spectra/Spectrum;\n" +
										"reconnect,()V\n" +
										"setAutonullingConfiguration,(Lcom/ralvadex/omnidriver/features/autonulling/AutonullingConfiguration;)V\n" +
										"setAutonullingScanValue,(I)V\n" +
										"setAutonullingScanStatus,(I)V\n" +
										"writeAutonullingConfigurationToSpectrometer,()V\n" +
										"readAutonullingConfigurationFromSpectrometer,()Lcom/ralvadex/omnidriver/features/autonulling/AutonullingConfiguration;\n" +
										"getAutonullingScanValue,()I\n" +
										"getAutonullingScanStatus,()I\n" +
										"getAutonullingConfiguration,()Lcom/ralvadex/omnidriver/features/autonulling/AutonullingConfiguration;\n" +
										"setSingleStrobeLow,(I)V\n" +
										"setSingleStrobeHigh,(I)V\n" +
										"getSingleStrobeCountsToMicros,(I)D\n" +
										"getSingleStrobeMinimum,()I\n" +
										"getSingleStrobeMaximum,()I\n" +
										"getSingleStrobeLow,()I\n" +
										"getSingleStrobeIncrement,()I\n" +
										"getSingleStrobeHigh,()I\n" +
										"getChannelsPresent,()[Z\n" +
										"isChannelPresent,(I)Z\n" +
										"setChannels,([Lcom/ralvadex/omnidriver/spectrometer/SpectrometerChannel;)V\n" +
										"setChannelMux,(I)V\n" +
										"setChannelStatus,(IZ)V\n" +
										"setDeepWellStatus,(Z)V\n" +
										"setChannelPresent,(IZ)V\n" +
										"isDeepWell,()Z\n" +
										"isInterpolationEnabled,()Z\n" +
										"setInterpolationEnabled,(Z)V\n" +
										"addChannelListener,(Lcom/ralvadex/omnidriver/features/multichannelprovider/MultiChannelListener;)V\n" +
										"removeChannelListener,(Lcom/ralvadex/omnidriver/features/multichannelprovider/MultiChannelListener;)V\n" +
										"readNumberOfChannels,()I\n" +
										"writeChannelMux,(I)V\n" +
										"getChannelConfigurations,()[Lcom/ralvadex/omnidriver/spectrometer/Configuration;\n" +
										"getConfiguration,(I)Lcom/ralvadex/omnidriver/spectrometer/Configuration;\n" +
										"setExternalTriggerDelay,(I)V\n" +
										"getExternalTriggerDelay,()Ljava/lang/Integer;\n" +
										"triggerDelayCountsToMicroseconds,(I)D\n" +
										"getExternalTriggerDelayMinimum,()I\n" +
										"getExternalTriggerDelayMaximum,()I\n" +
										"getExternalTriggerDelayIncrement,()I\n" +
										"setPowerUpPOTValues,()V\n" +
										"getPOTValues,()[S\n" +
										"setPOTValue,(II)V\n" +
										"readNonlinearityCoefficientsFromSpectrometer,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n" +
										"writeNonlinearityCoefficientsToSpectrometer,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n" +
										"getNonlinearityCoefficients,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n" +
										"setNonlinearityCoefficients,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n" +
										"getNonlinearityCoefficientsSingleChannel,(I)[D\n" +
										"setNonlinearityCoefficientsSingleChannel,([DI)V\n" +
										"readStrayLightCorrectionCoefficientFromSpectrometer,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n" +
										"writeStrayLightCoefficientToSpectrometer,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n" +
										"setStrayLightCorrectionCoefficient,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n" +
										"getStrayLightCorrectionCoefficient,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n" +
										"setStrayLight,(DI)V\n" +
										"getStrayLight,(I)D\n" +
										"setExternalTriggerMode,(I)V\n" +
										"getExternalTriggerMode,()Ljava/lang/Integer;\n" +
										"getExternalTriggerModes,()[Lcom/ralvadex/omnidriver/constants/ExternalTriggerMode;\n" +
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
										"setContinuousStrobeDelay,(I)V\n" +
										"getContinuousStrobeDelayIncrement,(I)I\n" +
										"continuousStrobeCountsToMicros,(I)D\n" +
										"getContinuousStrobeDelayMinimum,()I\n" +
										"getContinuousStrobeDelayMaximum,()I\n" +
										"getContinuousStrobeDelay,()Ljava/lang/Integer;\n" +
										"setTriggerSource,(Lcom/ralvadex/omnidriver/features/internaltrigger/TriggerSource;)V\n" +
										"setInternalTriggerPeriodMicros,(I)V\n" +
										"getTriggerSource,()Lcom/ralvadex/omnidriver/features/internaltrigger/TriggerSource;\n" +
										"getInternalTriggerPeriodMinimum,()I\n" +
										"getInternalTriggerPeriodMicros,()Ljava/lang/Integer;\n" +
										"getInternalTriggerPeriodMaximum,()I\n" +
										"getInternalTriggerPeriodIncrement,()I\n" +
										"getNumberOfIndyModules,()I\n" +
										"getNumberOfVoltageOutputs,(I)I\n" +
										"getNumberOfVoltageInputs,(I)I\n" +
										"getNumberOfCurrentOutputs,(I)I\n" +
										"getNumberOfCurrentInputs,(I)I\n" +
										"getNumberOfIndyGPIO,(I)I\n" +
										"getVoltageOutputMaximumCounts,(II)I\n" +
										"getCurrentOutputMaximumCounts,(II)I\n" +
										"sampleVoltageInputs,(I)[Lcom/ralvadex/omnidriver/features/indy/IndyVoltageSample;\n" +
										"getVoltageOutputs,(I)[Lcom/ralvadex/omnidriver/features/indy/IndyVoltageSample;\n" +
										"sampleCurrentInputs,(I)[Lcom/ralvadex/omnidriver/features/indy/IndyCurrentSample;\n" +
										"getCurrentOutputs,(I)[Lcom/ralvadex/omnidriver/features/indy/IndyCurrentSample;\n" +
										"getCurrentOutputEnables,(I)[Z\n" +
										"getCurrentOutputEnergized,(I)[Z\n" +
										"getIndyGPIOInputValues,(I)I\n" +
										"getIndyGPIOOutputValues,(I)I\n" +
										"getIndyGPIOOutputEnables,(I)I\n" +
										"getExcitationEnable,(II)Z\n" +
										"getExcitationVoltage,(II)F\n" +
										"getExcitationVoltageOptions,(II)[F\n" +
										"getCurrentOutputCalibration4mA,(II)I\n" +
										"getCurrentOutputCalibration20mA,(II)I\n" +
										"setVoltageOutputVolts,(IIF)V\n" +
										"setVoltageOutputCounts,(III)V\n" +
										"setCurrentOutputMilliamps,(IIF)V\n" +
										"setCurrentOutputCounts,(III)V\n" +
										"setIndyGPIOConfiguration,(IIII)V\n" +
										"setIndyGPIOOutputValues,(III)V\n" +
										"setCurrentOutputEnable,(IIZ)V\n" +
										"setExcitationVoltage,(IIF)V\n" +
										"setExcitationEnable,(IIZ)V\n" +
										"setCurrentOutputCalibration4mA,(III)V\n" +
										"setCurrentOutputCalibration20mA,(III)V\n";
}
