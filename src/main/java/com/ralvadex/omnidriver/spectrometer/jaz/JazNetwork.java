/*
 * Drives a spectrometer over a TCP socket. Each operation writes a short command from the shared
 * out buffer and, where the device replies, reads the reply into the inherited in buffer.
 * Construction runs openSpectrometer, which sets the pixel and integration-time limits, builds the
 * channel feature and channels, then calls initFeatures and finishConstruction. finishConstruction
 * reads the serial number from info slot 0, and its reInitFeatures call reads the autonulling
 * configuration from info slot 17. Calls for wavelength calibration, autonulling, channels and the
 * lamp are passed to the feature objects built there. Where both buffers are locked, in is taken
 * before out, and most failed writes or reads call reconnect before throwing IOException.
 */
package com.ralvadex.omnidriver.spectrometer.jaz;

import com.ralvadex.omnidriver.features.autonulling.Autonulling;
import com.ralvadex.omnidriver.features.autonulling.AutonullingConfiguration;
import com.ralvadex.omnidriver.features.autonulling.AutonullingGUIProvider;
import com.ralvadex.omnidriver.features.autonulling.AutonullingImpl;
import com.ralvadex.omnidriver.features.multichannelprovider.MultiChannelGUIProvider;
import com.ralvadex.omnidriver.features.multichannelprovider.MultiChannelImpl_JazNetwork;
import com.ralvadex.omnidriver.features.multichannelprovider.MultiChannelListener;
import com.ralvadex.omnidriver.features.multichannelprovider.MultiChannelProvider;
import com.ralvadex.omnidriver.features.networksource.NetworkSourceGUIProvider;
import com.ralvadex.omnidriver.features.networksource.NetworkSourceImpl;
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
import com.ralvadex.omnidriver.spectrometer.NetworkSpectrometer;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.utilities.ByteRoutines;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Vector;

 public class JazNetwork 
   extends NetworkSpectrometer
   implements WavelengthCalibrationProvider, Autonulling, MultiChannelProvider, UV_VIS_LightSourceJAZCompatible
 {
   /**
    * Static, so every JazNetwork shares this one array of 64 slots, and getScoreboard returns that
    * same array.
    */
   static Spectrometer[] scoreboard = new Spectrometer[64];
   /**
    * Starts as an unconnected Socket, so isConnected is false until a connected socket replaces
    * it; disconnect puts a fresh unconnected one back.
    */
   private Socket dataSocket = new Socket();
   /**
    * Command buffer that also serves as a lock; the longest command written here is 5 bytes, so
    * most of its 100 bytes stay unused per call.
    */
   private byte[] out = new byte[100];
   /**
    * Stays empty until finishConstruction reads info slot 0 over a connected socket.
    */
   private String serialNumber = new String();
   private NetworkSourceGUIProvider network;
   private WavelengthCalibrationGUIProvider wavelength;
   private AutonullingGUIProvider autonulling;
   private AutonullingConfiguration autonullingConfiguration;
   private MultiChannelGUIProvider multiChannel;
   private UV_VIS_LightSourceGUIProvider uv_vis_lampModule;
   
   protected Spectrometer[] getScoreboard() {
     return scoreboard;
   }
   
   /* command byte for reading an info slot */
   private static final byte GET_INFO_BYTES = 0x05; 
   
   /**
    * Last values sent for POT index 1 (uv) and 0 (vis), kept so getPOTValues can report them
    * without asking the device.
    */
   private int uvIntensity = 255;
   private int visIntensity = 255;

   /**
    * The socket stays unconnected here, so finishConstruction skips the serial number and the
    * autonulling configuration falls back to defaults; connectToSource attaches a device later.
    */
   public JazNetwork(int index)
     throws IOException
   {
     openSpectrometer(index);
   }
   
   
   /**
    * Rejects an unconnected socket before anything is sent, then records the peer's numeric
    * address and port in the inherited fields and opens as index 0.
    */
   public JazNetwork(Socket source)
   	throws IOException
   {
   	if(!source.isConnected()){
   		throw(new IOException("Socket is not connected."));
   	}
   	this.dataSocket = source;
   	// getHostAddress() gives only the numeric address, whether or not a host name is held.
   	this.address = source.getInetAddress().getHostAddress();
   	this.port = source.getPort();
   	
   	openSpectrometer(0);
   }
   
   /**
    * Unwraps the embedded socket and follows the Socket constructor, including its connected
    * check.
    */
   public JazNetwork(JSocket jSocket)
	throws IOException
   {
     this(jSocket.getEmbeddedSocket());
   }
 
   /**
    * Open the connection to the spectrometer,  initialize the attributes.
    */
   public void openSpectrometer(int index)
     throws IOException
   {
     // Integration time runs from 3000 to 65535000 in steps of 1000, and the base of 1 makes
     // setIntegrationTime send the clamped value unchanged.
     this.integrationTimeMinimum = 3000;
     this.integrationTimeMaximum = 65535000;
     this.integrationTimeIncrement = 1000;
     this.integrationTimeBase = 1;
     this.numberOfCCDPixels = 2048;
     this.numberOfDarkCCDPixels = 13;
     this.maxIntensity = 65535;
     // Two bytes per pixel, so 2048 pixels need a 4096-byte raw buffer, which readSpectrum fills
     // completely.
     this.rawData = new byte[2 * this.numberOfCCDPixels];
     // The channel feature must exist before setChannelMux and the channel count below, because
     // both are delegated to it.
     this.multiChannel = new MultiChannelImpl_JazNetwork(this);
     setChannelMux(0);
     // One SpectrometerChannel per channel the feature reports, each starting with empty
     // Coefficients that finishConstruction loads from the device.
     this.channels = new SpectrometerChannel[this.multiChannel.getNumberOfChannels()];
     for (int i = 0; i < this.channels.length; i++) {
       this.channels[i] = new SpectrometerChannel(this, new Coefficients(), i);
     }
     this.numChannels = this.channels.length;
 
     this.logger.info("Simple network spectrometer has been opened at index " + index);
     // initFeatures creates the network feature that reconnect depends on, so it must run before
     // finishConstruction starts talking to the device.
     initFeatures(this.usb);
     finishConstruction();
   }
 
   protected void initFeatures(USBInterface usb)
     throws IOException
   {
     // The network feature is created only here, while reInitFeatures rebuilds the others, so the
     // same network object serves reconnect across later connectToSource calls.
     this.network = new NetworkSourceImpl(usb, this);
     reInitFeatures(usb);
   }
 
   protected void reInitFeatures(USBInterface usb)
     throws IOException
   {
     // Runs again at the end of every finishConstruction, so these features and the autonulling
     // configuration are rebuilt against the connection that is current at that point.
     this.wavelength = new WavelengthCalibrationImpl(this.usb, this);
     this.autonulling = new AutonullingImpl(this.usb);
     // When disconnected this yields the default configuration, whose saturation value equals
     // maxIntensity.
     this.autonullingConfiguration = readAutonullingConfigurationFromSpectrometer();
     this.uv_vis_lampModule = new UV_VIS_LightSourceImpl_JAZ(this.usb, this);
   }
 
   protected void finishConstruction()
     throws IOException
   {
     // Every CCD pixel is reported, with no pixels trimmed from either end.
     this.numberOfPixels = this.numberOfCCDPixels;
     this.numberOfDarkPixels = this.numberOfDarkCCDPixels;
 
     // Over an unconnected socket the serial number keeps its previous value, which is empty after
     // the first open.
     if (isConnected()) {
       this.serialNumber = getInfo(0);
     }
     for (int i = 0; i < this.channels.length; i++) {
       this.channels[i].getCoefficientsFromSpectrometer();
     }
 
     // Firmware comes from getFirmwareVersion and is always "Unknown", and the model is left null.
     this.spectrumBase = new SpectrometerInfo(
       getSerialNumber(), // String serialNumber, 
       getFirmwareVersion(), // String firmwareVersion, 
       getClass(), // Class spectrometerClass, 
       null, // String spectrometerModel, 
       this.numChannels,
       getNumberOfCCDPixels(), // int numberOfCCDPixels, 
       getNumberOfDarkCCDPixels(), // int numberOfDarkCCDPixels, 
       getMaxIntensity(), // int maxIntensity, 
       getIntegrationTimeMinimum(), // int integrationTimeMinimum, 
       getIntegrationTimeMaximum(), // int integrationTimeMaximum, 
       getIntegrationTimeIncrement(), // int integrationTimeIncrement, 
       getIntegrationTimeBase());	// int integrationTimeBase
     
     // Each channel builds its metadata from the shared SpectrometerInfo, using its own index.
     for (int i = 0; i < this.channels.length; i++) {
       this.channels[i].generateMetadata(this.spectrumBase, i);
     }
     // The features are rebuilt after the serial number and coefficients are read, so they follow
     // the connection that was just made.
     reInitFeatures(this.usb);
   }
 
   public GUIProvider[] getGUIFeatures()
   {
     // The GUI features come back in a fixed order: network, wavelength, autonulling,
     // multichannel, then the lamp module.
     Vector features = new Vector();
     features.add(this.network);
     features.add(this.wavelength);
     features.add(this.autonulling);
     features.add(this.multiChannel);
     features.add(this.uv_vis_lampModule);
     return (GUIProvider[])features.toArray(new GUIProvider[0]);
   }
 
   public Socket getDataSocket() {
     return this.dataSocket;
   }
 
   public String getSerialNumber()
     throws IOException
   {
     return this.serialNumber;
   }
 
   public String getFirmwareVersion()
     throws IOException
   {
     // The device is never asked; the field is overwritten with "Unknown" on every call.
     this.firmwareVersion = "Unknown";
     return this.firmwareVersion;
   }
 
   protected void doStabilityScan(int integrationTime)
     throws IOException
   {
     // Reads a full spectrum into rawData without formatting it, taking in and then out, the same
     // order getSpectrum uses.
     synchronized (this.in) {
       synchronized (this.out) {
         if (this.dataSocket.isConnected()) {
           requestSpectrum();
           readSpectrum();
         }
       }
     }
   }
 
   public void closeSpectrometer()
     throws IOException
   {
     // Leaves a fresh unconnected socket behind, so isConnected returns false afterwards.
     disconnect();
   }
 
   protected void finalize()
   {
   }
 
   /**
    * Sends command 0x05 with the slot number in one byte. It reads the 17-byte reply, and the
    * text begins after a two-byte header and runs to the first zero byte.
    */
   public String getInfo(int slot)
     throws IOException
   {
     	// Start and end times of each slot read are printed to standard output, not to the logger.
     	System.out.println("reading info slot " + slot + " at " + System.currentTimeMillis());
     	
     	// Checks both flags, because a socket that was connected and then closed still reports
     	// isConnected as true.
     	if((true == this.dataSocket.isClosed()) || (false == this.dataSocket.isConnected())){
     		throw(new IOException("Cannot read info when socket is closed"));
     	}
     	
     	synchronized (this.in) {
	       synchronized (this.out) {   
		       String rawString = "";
		       int rawStringLength = 17;
		       int bytes = 0;
		 
		       // Only the low byte of slot is sent after the command byte, so slot 17 goes out as
		       // 0x05 0x11.
		       this.out[0] = GET_INFO_BYTES; 
		       this.out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(slot));
		       
		       try{ 
		       	this.dataSocket.getOutputStream().write(this.out, 0, 2); 
		       }
		       catch(Exception ex2){
		       	// The write is not retried; the network feature reconnects and the caller receives
		       	// an IOException and must ask again.
		       	reconnect();
		       	throw(new IOException("Failed to write to device, attempting to reconnect"));
		       }
		       
		       try{
		         // readFully blocks until all 17 reply bytes arrive, and a stream that ends early
		         // is caught and handled like any other read failure.
		         new DataInputStream(this.dataSocket.getInputStream()).readFully(this.in, 0, rawStringLength);
		       }
		       catch(Exception ex1){ /* Something went hinky with the socket */
		       	reconnect();
		       	throw(new IOException("Failed to read from device, attempting to reconnect"));
		       }
		       
		       /* the string starts after the two-byte header */
		       int i = 2;
		       // Bytes are copied as characters until the first zero byte. For example, a reply
		       // holding two header bytes, then 'A', 'B', 0 gives "AB".
		       for (; (this.in[i] != 0) && (i < rawStringLength); i++) {
		         rawString = rawString + (char)this.in[i];
		       }
           // Only slot 5 keeps text after the first zero. If the next byte is not zero, a space is
           // added and the following bytes up to the next zero are appended, so "XY",0,"Z",0
           // becomes "XY Z".
           if ((5 == slot) && (i < 16) && (this.in[i] == 0) && (this.in[(i + 1)] != 0)){
         	i++;
           	rawString = rawString + " "; /* include the space in the serial number */
         	/* there should just be one more character to add in */
         	for (; (this.in[i] != 0) && (i < rawStringLength); i++) {
         		rawString = rawString + (char)this.in[i];
         	}
         }
       
         System.out.println("Done reading slot " + slot + " at " + System.currentTimeMillis());
	        return(rawString);
    	}
	}
  }
 
   public byte[] getInfoBytes(int slot)
   	throws IOException
   {
       System.out.println("reading info bytes for slot " + slot + " at " + System.currentTimeMillis());
     	
     if((true == this.dataSocket.isClosed()) || (false == this.dataSocket.isConnected())){
     	throw(new IOException("Cannot read info when socket is closed"));
     }
           	
     /* Start with an empty byte array */
     synchronized (this.in) {
   	  synchronized (this.out) {
        // 15 bytes is the 17-byte reply minus its two-byte header.
        byte[] bValues = new byte[15];
        int bytes = 0;
 
        this.out[0] = GET_INFO_BYTES;
       	this.out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(slot));
       	
      try{ 
       	this.dataSocket.getOutputStream().write(this.out, 0, 2);
      } catch(Exception ex2){
       	reconnect();
       	throw(new IOException("Failed to write to device, attempting to reconnect"));
      }
      try{
         new DataInputStream(this.dataSocket.getInputStream()).readFully(this.in, 0, 17);
       }
      catch(Exception ex1){ /* Something went hinky with the socket */
       	reconnect();
       	throw(new IOException("Failed to read from device, attempting to reconnect"));
       }
      
      /* skip the two-byte header */
      for (int i = 0; i < 15; i++){
         	bValues[i] = this.in[(i+2)];
         
      }
       System.out.println("Done reading info bytes for slot " + slot + " at " + System.currentTimeMillis());
       return(bValues);
       
     	}
     }
   }
 
   public Coefficients[] readWavelengthCalibrationCoefficientsFromSpectrometer()
   {
     return this.wavelength.readWavelengthCalibrationCoefficientsFromSpectrometer();
   }
 
   public void writeWavelengthCoefficientsToSpectrometer(Coefficients[] coeffs)
     throws IOException
   {
     this.wavelength.writeWavelengthCoefficientsToSpectrometer(coeffs);
   }
 
   public Coefficients[] getWavelengthCalibrationCoefficients()
   {
     return this.wavelength.getWavelengthCalibrationCoefficients();
   }
 
   public void setWavelengthCalibrationCoefficients(Coefficients[] coeffs)
   {
     this.wavelength.setWavelengthCalibrationCoefficients(coeffs);
   }
 
   public double[] getWavelengths(int channel) {
     return this.wavelength.getWavelengths(channel);
   }
 
   public void setWavelengths(double[] wl, int channelNum) {
     this.wavelength.setWavelengths(wl, channelNum);
   }
   
	public void connectToSource(String source, int port){
		// Locks this, the same monitor isConnected uses, so a check cannot see the socket midway
		// through being swapped.
		synchronized(this){
			try{
			// The old socket is closed before the new one is opened, so commands to the previous
			// device stop here.
			if(this.dataSocket.isConnected()){
				this.dataSocket.close();
			}
			this.dataSocket = new Socket(source, port);
			// A timeout of 0 makes reads block with no limit, so readSpectrum waits as long as a
			// device is silent without closing the stream.
			this.dataSocket.setSoTimeout(0);
			// Linger is switched off, so close returns at once and the value 1 has no effect.
			this.dataSocket.setSoLinger(false, 1);
			// The serial number, coefficients, metadata and features are read again from the newly
			// connected device.
			finishConstruction();
			}
			catch(Exception ex){
				// Any failure, including one inside finishConstruction, is swallowed; the socket
				// is reset, and the caller learns of it only through isConnected.
				disconnect();
			}
		}
	}
	
	/**
	 * Socket.isConnected stays true after close, so this reports false only for a socket that was
	 * never connected, such as the one disconnect installs.
	 */
	public boolean isConnected(){
		synchronized(this){
			return(this.dataSocket.isConnected());
		}
	}
	
	public String getName(){
		return("JAZ-" + "(Network)");
	}
	
	/**
	 * Errors from close are ignored, and the replacement socket makes later checks see the
	 * spectrometer as disconnected.
	 */
	public void disconnect(){
		try{
			this.dataSocket.close();
		}
		catch(Exception except){
			/*
			 ok to do nothing
			 */
		}
	
		this.dataSocket = new Socket();
		
	}
	
	protected Spectrum formatData(byte[] data, Spectrum spectrum)
     throws IOException
   {
     byte tmpLow = 0;
     byte tmpHigh = 0;
     int tmpWord = 0;
     double[] tempSpectrum = spectrum.getSpectrum();
     this.logger.finest("Formatting data");
     
     double saturationValue = this.autonullingConfiguration.getSaturationValue();
     spectrum.setSaturated(false);
     // Each pixel is two bytes with the low byte first. For example, bytes 0x34 then 0x12 give
     // 0x1234, which is 4660 counts.
     for (int i = 0; i < this.numberOfCCDPixels; i++) {
       tmpLow = data[(i * 2)];
       tmpHigh = data[(i * 2 + 1)];
       tmpWord = ByteRoutines.makeDWord((byte)0, (byte)0, tmpHigh, tmpLow);
       // A single pixel at or above the saturation value marks the whole spectrum as saturated.
       if (tmpWord >= saturationValue) {
         spectrum.setSaturated(true);
       }
       // Counts are scaled so the saturation value maps to maxIntensity. With 65535 and 60000, a
       // raw 30000 becomes 32767.5, and with the disconnected default the counts pass through
       // unchanged.
       tempSpectrum[i] = ((double)tmpWord * this.maxIntensity / saturationValue);
     }
     // The first two pixels are overwritten with the third pixel's value after scaling.
     tempSpectrum[0] = tempSpectrum[2];
     tempSpectrum[1] = tempSpectrum[2];
     return spectrum;
   }
 
   public void setStrobeEnable(boolean enable) throws IOException
   {
     synchronized (this.in) {
     synchronized (this.out) {
       if((true == this.dataSocket.isClosed()) || (false == this.dataSocket.isConnected())){
       	throw(new IOException("Cannot control strobe when socket is closed"));
       }
       // The first call always sends its value; after that a call that matches the cached state
       // returns without writing.
       if (this.strobeOn == null) {
         this.strobeOn = new Boolean(enable);
       }
       else if (this.strobeOn.booleanValue() == enable) {
         this.logger.fine("Desired strobe enable state already set, not pushing to spectrometer");
         return;
       }
       int int_enable = 0;
       if (enable == true) {
         int_enable = 1;
       }
       // Command 3 is followed by the enable flag as a 16-bit value with the low byte first, so
       // enabling sends 03 01 00.
       this.out[0] = 3;
       this.out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(int_enable));
       this.out[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(int_enable));
       try{
       	this.dataSocket.getOutputStream().write(this.out, 0, 3);
       }
       catch(Exception ex2){
       	reconnect();
       	throw(new IOException("Failed to write to device, attempting to reconnect"));
       }
       // strobeOn still holds the previous state here, so a stability scan runs only on a real
       // change and never on the first call, where strobeOn was just set to enable.
       if ((enable != this.strobeOn.booleanValue()) && (isStabilityScan())) {
         doStabilityScan(1);
       }
       // The cache is updated only after the write succeeds, so a failed write leaves the old
       // state in place.
       if (enable)
         this.strobeOn = Boolean.TRUE;
       else {
         this.strobeOn = Boolean.FALSE;
       }
       this.logger.fine("Strobe enabled: " + enable);
     }
     }
   }
 
   public void setIntegrationTime(int time) throws IOException
   {
     // Only out is locked, because no reply is read.
     synchronized (this.out) {
       if((true == this.dataSocket.isClosed()) || (false == this.dataSocket.isConnected())){
       	throw(new IOException("Cannot set integration time when socket is closed"));
       }
       // The unclamped request is compared with the cached value, which holds the clamped one.
       boolean fullSet = this.integrationTime != time;
       if (false == fullSet) {
         this.logger.fine("Desired integration time already set, not pushing to spectrometer");
 
         return;
       }
       int maxTime = getIntegrationTimeMaximum();
       int minTime = getIntegrationTimeMinimum();
       // Out-of-range requests are clamped, so 1000 becomes 3000 and 70000000 becomes 65535000.
       if (time < minTime)
         time = minTime;
       else if (time > maxTime)
         time = maxTime;
       // The value is cached only after it is written to the device.
       int newTime = time;
       
       time /= getIntegrationTimeBase();
 
       // Command 2 is followed by four bytes with the least significant first, so 100000
       // (0x000186A0) is sent as 02 A0 86 01 00.
       this.out[0] = 2;
       this.out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(time));
       this.out[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(time));
       this.out[3] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(time));
       this.out[4] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(time));
       try{
       	this.dataSocket.getOutputStream().write(this.out, 0, 5);
       }
       catch(Exception ex2){
       	reconnect();
       	throw(new IOException("Failed to write to device, attempting to reconnect"));
       }
       this.integrationTime = newTime;
       // The log shows the value after division by the base, which with a base of 1 is the value
       // sent.
       this.logger.fine("Integration time set to: " + time);
     }
   }
 
   public Spectrum getSpectrum(Spectrum spectrum)
     throws IOException
   {
     this.logger.finest("Getting spectrum...");
     // A cheap check before locking, repeated inside the locks because the socket can be replaced
     // while this call waits for them.
     if(!this.dataSocket.isConnected()){
     	throw(new IOException("Network spectrometer not connected!"));
     }
     synchronized (this.in) {
       synchronized (this.out) {
         if (this.dataSocket.isConnected()) {
           requestSpectrum();
           readSpectrum();
         }
       }
       spectrum.setSaturated(false);
       // Formatting stays inside the in lock, so another reading call that takes in first cannot
       // overwrite rawData while it is converted.
       formatData(this.rawData, spectrum);
     }
 
     return spectrum;
   }
 
   protected void requestSpectrum()
     throws IOException
   {
     if((true == this.dataSocket.isClosed()) || (false == this.dataSocket.isConnected())){
       	throw(new IOException("Cannot request spectrum when socket is closed"));
     }
     synchronized (this.out) {
       this.logger.finer("Spectrum requested.");
       // A single byte 9 asks for a spectrum, and the reply is consumed by readSpectrum, which
       // must follow with the same locks held.
       this.out[0] = 9;
       try{
       	this.dataSocket.getOutputStream().write(this.out, 0, 1);
       }
       catch(Exception ex2){
       	reconnect();
       	throw(new IOException("Failed to write to device, attempting to reconnect"));
       }
     }
   }
 
   protected void readSpectrum()
     throws IOException
   {
	  if((true == this.dataSocket.isClosed()) || (false == this.dataSocket.isConnected())){
     	throw(new IOException("Cannot read spectrum when socket is closed"));
     }   
     // The loop repeats because one read may return fewer bytes than asked; it stops after 4096
     // bytes or at end of stream.
     synchronized (this.rawData) {
       int length = 0;
       int thisCT = 0;
       try{
       while (thisCT < this.numberOfCCDPixels * 2) {
         length = this.dataSocket.getInputStream().read(this.rawData, thisCT, this.numberOfCCDPixels * 2 - thisCT);
         /* end of stream: stop and report the short read */
         if (length < 0)
           break;
 
         thisCT += length;
         }
       }
       catch(Exception ex2){
       	reconnect();
       	throw(new IOException("Failed to read from device, attempting to reconnect"));
       }
       // If the stream ends after 3000 bytes, this throws "Got a short read (3000 bytes)" and
       // rawData keeps a mix of new and old bytes.
       if (thisCT < getNumberOfPixels() * 2)
         throw new IOException("Got a short read (" + thisCT + " bytes)");
     }
   }
 
   /**
    * Delegates to the network feature that initFeatures creates, which every read or write failure
    * path here calls.
    */
   public void reconnect() {
     this.network.reconnect();
   }
 
   /**
    * Replaces only the local copy that formatData scales against; nothing is written to the
    * device.
    */
   public void setAutonullingConfiguration(AutonullingConfiguration config) {
     this.autonullingConfiguration = config;
   }
   public void setAutonullingScanValue(int value) {
     this.autonulling.setAutonullingScanValue(value);
   }
   public void setAutonullingScanStatus(int value) {
     this.autonulling.setAutonullingScanStatus(value);
   }
 
   public void writeAutonullingConfigurationToSpectrometer() throws IOException
   {
     this.autonulling.writeAutonullingConfigurationToSpectrometer();
   }
 
   public AutonullingConfiguration readAutonullingConfigurationFromSpectrometer() throws IOException
   {
   	if(!isConnected()){
   		return(new AutonullingConfiguration(0, 0, 0, this.maxIntensity)); 
   	}
   	// Slot 17 layout: byte 0 is the enabled flag, byte 1 the temperature, bytes 2 and 3 the dark
   	// counts and bytes 4 and 5 the saturation value, each pair with its low byte first.
   	byte[] info = getInfoBytes(17);
     // Bytes are signed in Java, so a stored 0xFF is read as -1 for the flag or the temperature.
     int enabled = info[0];
     int temperature = info[1];
     int darkCounts = ByteRoutines.makeWord(info[3], info[2]);
     // Saturation bytes 0x60 then 0xEA give 0xEA60, which is 60000.
     long satVal = ByteRoutines.makeDWord((byte)0, (byte)0, info[5], info[4]);
     AutonullingConfiguration aConfig = new AutonullingConfiguration(enabled, temperature, darkCounts, satVal);
     return(aConfig);
   }
 
   public int getAutonullingScanValue() {
     return this.autonulling.getAutonullingScanValue();
   }
   public int getAutonullingScanStatus() {
     return this.autonulling.getAutonullingScanStatus();
   }
 
   public AutonullingConfiguration getAutonullingConfiguration() {
     return this.autonullingConfiguration;
   }
 
   /**
    * Channel queries and settings from here on pass straight to the multichannel feature built in
    * openSpectrometer.
    */
   public boolean[] getChannelsPresent() {
     return this.multiChannel.getChannelsPresent();
   }
   public boolean isChannelPresent(int index) {
     return this.multiChannel.isChannelPresent(index);
   }
   public void setChannels(SpectrometerChannel[] spChannels) {
     this.multiChannel.setChannels(spChannels);
   }
   public void setChannelMux(int channel) throws IOException {
     this.multiChannel.setChannelMux(channel);
   }
   public void setChannelStatus(int channel, boolean enabled) {
     this.multiChannel.setChannelStatus(channel, enabled);
   }
   public void setDeepWellStatus(boolean enabled)
     throws IOException
   {
     this.multiChannel.setDeepWellStatus(enabled);
   }
   public void setChannelPresent(int channel, boolean enabled) throws IOException
   {
     this.multiChannel.setChannelPresent(channel, enabled);
   }
   public boolean isDeepWell() {
     return this.multiChannel.isDeepWell();
   }
   public boolean isInterpolationEnabled() {
     return this.multiChannel.isInterpolationEnabled();
   }
   public void setInterpolationEnabled(boolean enabled) {
     this.multiChannel.setInterpolationEnabled(enabled);
   }
   public int getNumberOfChannels() {
     return this.multiChannel.getNumberOfChannels();
   }
   public int[] getChannelIndices() {
     return this.multiChannel.getChannelIndices();
   }
   public boolean isRotatorEnabled() {
     return this.multiChannel.isRotatorEnabled();
   }
   public void setRotatorEnabled(boolean enabled) {
     this.multiChannel.setRotatorEnabled(enabled);
   }
   public void addChannelListener(MultiChannelListener l) {
     this.multiChannel.addChannelListener(l);
   }
   public void removeChannelListener(MultiChannelListener l) {
     this.multiChannel.removeChannelListener(l);
   }
 
   public int readNumberOfChannels()
     throws IOException
   {
     if (!isConnected()) {
       throw new IOException("Cannot read number of channels if not connected to device");
     }
     int numberOfChannels = 0;
 
     synchronized (this.in) {
       synchronized (this.out) {
         // Command byte -64 is 0xC0, and the count comes back as one signed byte. Failures here
         // throw directly without calling reconnect, and a read that returns -1 at end of stream
         // leaves the old in[0] value as the count.
         this.out[0] = -64;
         this.dataSocket.getOutputStream().write(this.out, 0, 1);
         this.dataSocket.getInputStream().read(this.in, 0, 1);
         numberOfChannels = this.in[0];
       }
     }
     return numberOfChannels;
   }
 
   public void writeChannelMux(int channel)
     throws IOException
   {
     if (!isConnected()) {
       throw new IOException("Cannot set channel number if not connected");
     }
     // Bounds come from the feature's channel count; with 8 channels only 0 to 7 are accepted.
     if ((channel >= getNumberOfChannels()) || (channel < 0)) {
       throw new IllegalArgumentException("Channel " + channel + " out of bounds [" + 
         0 + ", " + 
         (getNumberOfChannels() - 1) + "]");
     }
 
     synchronized (this.in) {
       synchronized (this.out) {
         // Command byte -63 is 0xC1, followed by the channel number; no reply is read.
         this.out[0] = -63;
         this.out[1] = ((byte)channel);
         this.dataSocket.getOutputStream().write(this.out, 0, 2);
       }
     }
   }
   public void setPowerUpPOTValues()
 	throws IOException
   {
   
   }
   
   public short[] getPOTValues() throws IOException
	{
		// Four entries in order: vis, uv, then 0 or -1 for each depending on whether that
		// intensity is above zero. For example, vis at 0 makes the third entry -1.
		short[] values = {
				(short) this.visIntensity,
				(short) this.uvIntensity,
				(this.visIntensity > 0) ? (short) 0 : (short)(-1),
				(this.uvIntensity > 0) ? (short) 0 : (short)(-1),
		};
		return(values);
	}
   
   public void setPOTValue(int potIndex, int value)
	 throws IOException
   {
	   synchronized(this.out){
			 // Indexes 2 and 3 are sent to the device, but only 0 and 1 update the cached
			 // intensities that getPOTValues reports.
			 if(potIndex < 0 || potIndex > 3){
				throw(new IllegalArgumentException("Invaild POT value. Must be between 0-3."));
			 }
			 if(potIndex == 0)
			 	this.visIntensity = value;
			 else if(potIndex ==1)
			 	this.uvIntensity = value;
			 	
			 // Command 0x40 is followed by the index and the low 8 bits of value, so 300 is sent
			 // as 44.
			 this.out[0] = (byte)0x40;
			 this.out[1] = (byte) potIndex;
			 this.out[2] = (byte) value;
			 try{
			this.dataSocket.getOutputStream().write(this.out, 0, 3);
			}
			 catch(Exception ex2){
			 	reconnect();
			 	throw(new IOException("Failed to write to device, attempting to reconnect"));
			 }
			try{
				// The 10 ms pause is held inside the out lock, so the next command waits for it.
				// An interrupt is only printed, and catching it clears the thread's interrupt
				// status.
				Thread.sleep(10);
			}
			catch(InterruptedException e){
				e.printStackTrace();
			}
		}
	 
   }
   
   /**
    * One line per public member and constructor, each giving the name and its JVM type descriptor
    * separated by a comma, after a first line reading __extern__.
    */
   private static String __extern__ = "__extern__\n<init>,(I)V\n<init>,(Ljava/net/Socket;)V\n<init>,(Lcom/ralvadex/omnidriver/jwrappers/JSocket;)V\nopenSpectrometer,(I)V\ngetGUIFeatures,()[Lcom/ralvadex/omnidriver/interfaces/GUIProvider;\ngetDataSocket,()Ljava/net/Socket;\ngetSerialNumber,()Ljava/lang/String;\ngetFirmwareVersion,()Ljava/lang/String;\ncloseSpectrometer,()V\ngetInfo,(I)Ljava/lang/String;\ngetInfoBytes,(I)[B\nreadWavelengthCalibrationCoefficientsFromSpectrometer,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\nwriteWavelengthCoefficientsToSpectrometer,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\ngetWavelengthCalibrationCoefficients,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\nsetWavelengthCalibrationCoefficients,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\ngetWavelengths,(I)[D\nsetWavelengths,([DI)V\nconnectToSource,(Ljava/lang/String;I)V\nisConnected,()Z\ngetName,()Ljava/lang/String;\ndisconnect,()V\nsetStrobeEnable,(Z)V\nsetIntegrationTime,(I)V\ngetSpectrum,(Lcom/ralvadex/omnidriver/spectra/Spectrum;)Lcom/ralvadex/omnidriver/spectra/Spectrum;\nreconnect,()V\nsetAutonullingConfiguration,(Lcom/ralvadex/omnidriver/features/autonulling/AutonullingConfiguration;)V\nsetAutonullingScanValue,(I)V\nsetAutonullingScanStatus,(I)V\nwriteAutonullingConfigurationToSpectrometer,()V\nreadAutonullingConfigurationFromSpectrometer,()Lcom/ralvadex/omnidriver/features/autonulling/AutonullingConfiguration;\ngetAutonullingScanValue,()I\ngetAutonullingScanStatus,()I\ngetAutonullingConfiguration,()Lcom/ralvadex/omnidriver/features/autonulling/AutonullingConfiguration;\ngetChannelsPresent,()[Z\nisChannelPresent,(I)Z\nsetChannels,([Lcom/ralvadex/omnidriver/spectrometer/SpectrometerChannel;)V\nsetChannelMux,(I)V\nsetChannelStatus,(IZ)V\nsetDeepWellStatus,(Z)V\nsetChannelPresent,(IZ)V\nisDeepWell,()Z\nisInterpolationEnabled,()Z\nsetInterpolationEnabled,(Z)V\naddChannelListener,(Lcom/ralvadex/omnidriver/features/multichannelprovider/MultiChannelListener;)V\nremoveChannelListener,(Lcom/ralvadex/omnidriver/features/multichannelprovider/MultiChannelListener;)V\nreadNumberOfChannels,()I\nwriteChannelMux,(I)V\nsetPowerUpPOTValues,()V\ngetPOTValues,()[S\nsetPOTValue,(II)V\n";
 }
