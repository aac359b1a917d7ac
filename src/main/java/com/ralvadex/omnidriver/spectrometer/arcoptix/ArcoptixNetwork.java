/*
 * Adapts a spectrometer reached over the network through a transport object to the driver's
 * spectrometer base class, delegating address, gain, serial number and wavelength queries to that
 * transport. The constructor needs a connected transport and claims the device by serial number.
 * It then calls openSpectrometer, which sets fixed integration limits, sizes the raw buffer,
 * builds one channel and its features, and runs finishConstruction to force linear wavelength
 * coefficients and build channel metadata. For each spectrum, getSpectrum locks the in and out
 * streams and calls readSpectrum, which pulls doubles from the transport and packs them as 16-bit
 * byte pairs into rawData. formatData then unpacks those pairs into the caller's Spectrum and sets
 * the saturated flag from the ratio recorded during the read.
 */
package com.ralvadex.omnidriver.spectrometer.arcoptix;

import com.ralvadex.omnidriver.features.gain.GainGUIProvider;
import com.ralvadex.omnidriver.features.gain.GainImpl;
import com.ralvadex.omnidriver.features.gain.GainInterface;
import com.ralvadex.omnidriver.features.networksource.NetworkSourceGUIProvider;
import com.ralvadex.omnidriver.features.networksource.NetworkSourceImpl;
import com.ralvadex.omnidriver.interfaces.GUIProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectra.SpectrometerInfo;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Configuration;
import com.ralvadex.omnidriver.spectrometer.NetworkSpectrometer;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;
import java.net.Socket;
import java.util.Vector;

public class ArcoptixNetwork extends NetworkSpectrometer  implements GainInterface{
	/**
	 * Saturation ratio stored by the last successful readSpectrum; it stays 0.0 until the first
	 * read, and formatData flags a spectrum as saturated when it is 0.9 or more.
	 */
	double _saturationRatio;
	/**
	 * Shared by every instance of this class and handed to the base class through getScoreboard.
	 */
	static Spectrometer[] scoreboard = new Spectrometer[64];
	private GainGUIProvider gainGUIProvider;
	private NetworkSourceGUIProvider network;
	private ArcoptixTransport _transport; 
	/**
	 * One Configuration per channel, created by finishConstruction only while the transport is
	 * connected; it stays null otherwise, so getConfiguration needs a connected construction
	 * first.
	 */
	private Configuration[] configurations = null;
	
	/**
	 * Order matters: the connection is checked before the address and port are copied, and the
	 * device is claimed before openSpectrometer queries the pixel count, maximum intensity and
	 * wavelengths.
	 */
	public ArcoptixNetwork(ArcoptixTransport transport, String serialNumber) throws IOException{
		_transport = transport;
		if(_transport.isConnected() == false)throw new IOException("Socket is not connected");
		
		this.address = _transport.getIPAddress();
		this.port = _transport.getPort();

	
		boolean success = claimSpectrometerBySerialNumber(serialNumber);
		if(success == false)throw new IOException("Unable to claim spectrometer");
		
		this.openSpectrometer(0);
		
	}
	
	 protected Spectrometer[] getScoreboard(){
	  return scoreboard;
	 }

	 /**
	  * Integration values are in microseconds: 3000 is 3 ms, 65535000 is 65535 ms, and steps are
	  * 1000 µs; the index argument is only logged.
	  */
	 public void openSpectrometer(int indexNotUsed) throws IOException
	 {
		  integrationTimeMinimum = 3000;
		  integrationTimeMaximum = 65535000;
		  integrationTimeIncrement = 1000; //1 msec increments
		  integrationTimeBase = 1;  //microseconds
		  numberOfCCDPixels = _transport.getTotalNumberOfPixels();
		  numberOfDarkCCDPixels = 0;
		  maxIntensity = _transport.getMaximumIntensity();
		  // Two bytes per pixel, low byte at the even offset and high byte at the odd one, so 512
		  // pixels need 1024 bytes.
		  rawData = new byte[numberOfCCDPixels*2];
		  
		  // The array has a single slot, so this relies on channelIndex being 0.
		  channels = new SpectrometerChannelArcoptix[1];
		  channels[channelIndex] = new SpectrometerChannelArcoptix(this, _transport, new Coefficients(), channelIndex);

		  numChannels = channels.length;
	      logger.fine("Arcoptix network spectrometer has been opened at index " + indexNotUsed);

	      // Features must exist before finishConstruction, and the network source is what
	      // reconnect later calls.
	      initFeatures(usb);
	   	  finishConstruction();
	}
	 
  	 protected  void initFeatures(USBInterface usb) throws IOException{

  		network = new NetworkSourceImpl(usb, this);
  		gainGUIProvider = new GainImpl(usb, this);
  		
  		this.reInitFeatures(usb);
  	}

	
  	protected void reInitFeatures(USBInterface usb) throws IOException{
  		//reinit Features
  	}
	 
	 
	/**
	 * Also run again by connectToSource after a reclaim, so configurations, coefficients and
	 * spectrumBase are rebuilt on each reconnect.
	 */
	protected void finishConstruction() throws IOException{
  		this.numberOfPixels = this.numberOfCCDPixels;
  		this.numberOfDarkPixels = this.numberOfDarkCCDPixels;
  		
  		this.benchSlot = 15;
  		this.spectrometerConfigSlot = 16;

  		if(this.isConnected()){
  			logger.finest("Serial number: " + _transport.getSerialNumberOfClaimedSpectrometer());
  			  	
  			//Let one time fetch of configurations be sufficient
  			configurations = new Configuration[channels.length];
		 
  			for(int i = 0; i < channels.length; i++){
  				configurations[i] = new Configuration(this);
  			}
		 
  			configuration = configurations[0];
  		}
  		//Create info slot - use internal calculation to match displayed wavelength range
  		//Fetch once now as well
  		double[] wavelengthArray = _transport.getWavelengths();
	    // Needs at least one wavelength; for example, 900 to 1700 gives a range of 800.
	    double range = wavelengthArray[wavelengthArray.length-1]-wavelengthArray[0];
	  		 	
  		for(int i = 0; i < channels.length; i++){
	  		//Force linear coefficients spanning the transport's wavelength range
  			((SpectrometerChannelArcoptix)channels[i]).forceCoefficientsForArcoptix();
	  		Coefficients coefficients = channels[i].getCoefficients();
	  		coefficients.setWlIntercept(wavelengthArray[0]);
	  		// The slope spreads the range evenly across pixels: 800 over 257 pixels gives 800/256
	  		// = 3.125 per pixel, so the last pixel lands on the transport's last wavelength.
	  		coefficients.setWlFirst(range/(this.numberOfPixels-1));
	  		coefficients.setWlSecond(0.0);
	  		coefficients.setWlThird(0.0);
	  	}

	    //Runs spectrumBase section here so we can manipulate the coefficients above.
	    //This must be after coefficients are forced. 
	    this.spectrumBase = new SpectrometerInfo(getSerialNumber(), getFirmwareVersion(),	
	    		this.getClass(), null, numChannels, getNumberOfCCDPixels(), getNumberOfDarkCCDPixels(), 
	    		getMaxIntensity(), getIntegrationTimeMinimum(), getIntegrationTimeMaximum(), 		    
	    		getIntegrationTimeIncrement(), getIntegrationTimeBase());
	  		 	
		// Metadata is generated only after spectrumBase exists, because each channel receives it
		// here.
		for(int i = 0; i < channels.length; i++){
	  		((SpectrometerChannelArcoptix)channels[i]).generateMetadata(this.spectrumBase, i);
	  	}
		
	    //spectrometer type specific reInit - call last to override.
	    reInitFeatures(usb);
	  	
	 }
	 
	 public String getAddress() {
		 return _transport.getIPAddress();
	 }

	 public int getPort() {
		 return _transport.getPort();
	 }
	 /**
	  * Reads the transport's state under this object's monitor.
	  */
	 public boolean isConnected() {
		  boolean connected;
		  synchronized(this){
			  connected = _transport.isConnected();
		  }
		  return connected;
	 }
	 
	 private boolean claimSpectrometerBySerialNumber(String serialNumber){
		 return _transport.claimSpectrometer(serialNumber);
	 }

	 /**
	  * Returns false when the selector is not below the discovered count, for example 0 when
	  * nothing was discovered; otherwise it claims the serial number reported at discovery index
	  * 0.
	  */
	 private boolean claimSpectrometer(int spectrometerSelector){
	   int numberOfDiscoveredSpectrometers = _transport.getNumberOfDiscoveredSpectrometers();
	   if(spectrometerSelector >= numberOfDiscoveredSpectrometers) return false;
	  
	   String serialNumber = _transport.getSerialNumber(0);
	   return _transport.claimSpectrometer(serialNumber);
	 }
	 
	 /**
	  * Reconnects the transport to the given hub, claims the first discovered device and rebuilds
	  * state. It returns silently if there is no transport or the claim fails, and an IOException
	  * from finishConstruction is dropped.
	  */
	 public void connectToSource(String ipAddress, int port) {
		 if(_transport == null)return;
		 
		 _transport.reconnectToHub(ipAddress, port);

		 boolean success = claimSpectrometer(0);
		 if(success == false)return;
		 
		 try {
			finishConstruction();
		} catch (IOException e) {
		}
	 }
	 
	 public void disconnect() {
		 _transport.disconnect();
	 }
	 
	 public GUIProvider[] getGUIFeatures() {
		 // The result lists the network source first and then gain.
		 Vector features = new Vector();
		 features.add(network);
		 features.add(gainGUIProvider);
		 return (GUIProvider[]) features.toArray(new GUIProvider[0]);
	 }
	 
	 public Socket getDataSocket() {
		 return _transport.getSocket();
	 }
	 
	 public String getSerialNumber() throws IOException {
		 return _transport.getSerialNumberOfClaimedSpectrometer();
	 }

	 public String getFirmwareVersion() throws IOException {
		 return _transport.getFirmwareVersion();
	 }
	 
	 public int getGain() {
		 return _transport.getGain();
	 }
	 
	 public void setGain(int gainValue) {
		 _transport.setGain(gainValue);
	 }
	 
	 /**
	  * Reads one spectrum whatever numScans is, under the same in/out locks that getSpectrum uses.
	  */
	 protected  void doStabilityScan(int numScans) throws IOException{
	  synchronized(in){
	        synchronized(out){
	          if(_transport.isConnected()){
	        	  readSpectrum();
	          }
	        }
	   }
	  }  

	 /**
	  * Closing only disconnects the transport.
	  */
	 public void closeSpectrometer() throws IOException{
		  disconnect();
	 } 
	 //Intentionally empty.
	 protected void finalize() {
	 }
	 
	 /**
	  * Prints the slot and current time, then returns the same fixed string for every slot.
	  */
	 public String getInfo(int slot)throws IOException{
		System.out.println("reading info slot "+slot + " at "+ System.currentTimeMillis());
		return "arcoptix-getinfo";
	}
	 
	 public String getName(){
	   return "Arcoptix-(Network)";
	 }
	 public int getNumberOfChannels(){
	    return 1;  
	   }
	   
	   public int getNumberOfEnabledChannels(){
	      return 1;  
	  }
	   
	   /**
	    * Copies the first numberOfCCDPixels values unchanged, so rawPixels and the spectrum array
	    * need at least that many entries.
	    */
	   private  Spectrum formatData(double[] rawPixels, Spectrum outputSpectrum, boolean isSaturated) throws IOException{
	     
	    //obtain a reference to the spectrum
	    double[] internalPixelArray = outputSpectrum.getSpectrum();

	    logger.finest("Formatting arcoptix data");
	    
	    outputSpectrum.setSaturated(isSaturated);

	    int index = 0;
	    for(index = 0; index < numberOfCCDPixels; index++ ){
	    	internalPixelArray[index] = rawPixels[index];
	    }
	    
	    return outputSpectrum;
	  }
	  
	  protected Spectrum formatData(byte[] data, Spectrum doubleSpectrum) throws IOException{

	    byte zero = 0x00;
	    
	    //obtain a reference to the spectrum
	    double[] internalPixelArray = doubleSpectrum.getSpectrum();

	    logger.finest("Formatting data");
	    
	    // Uses the ratio stored by the most recent readSpectrum, so it must run after a read.
	    boolean isSaturated = (_saturationRatio >= 0.9);
	    doubleSpectrum.setSaturated(isSaturated);
	    
	    // loop through and convert the pixel data
	    int pixel = 0;
	    int index = 0;
	    // Each pixel is rebuilt from the low byte at 2*index and the high byte at 2*index+1, the
	    // same order readSpectrum writes them, with two zero upper bytes.
	    for(index = 0; index < numberOfCCDPixels; index++ ){
		      byte LSB = data[2*index];
		      byte MSB = data[(2*index) + 1];
		      pixel = ByteRoutines.makeDWord(zero, zero, MSB, LSB);
		    
		      internalPixelArray[index] = pixel;
	    }
	    
	    return doubleSpectrum;
	  }
	  
	  
	  /**
	   * Does nothing; the transport is not told.
	   */
	  public void setStrobeEnable(boolean strobe) throws IOException{}
	  
	  /**
	   * Does nothing; the integration time is not forwarded to the transport.
	   */
	  public void setIntegrationTime(int intTime) throws IOException{}

	  /**
	   * Get the spectrum obtained from the spectrometer. 
	   * 
	   * @param spectrum the spectrum to fill
	   * @throws IOException
	   */
	  public Spectrum getSpectrum(Spectrum spectrum) throws IOException
	  {
		logger.finest("Getting spectrum...");
		
		timeoutOccurredFlag = false;
		
		// Fails before any lock is taken if the transport is down.
		if(_transport.isConnected() == false)throw new IOException("Network spectrometer not connected!");
		 
	    //read and parse spectrum into internal pixel data buffer
		synchronized(in){
	        synchronized(out){
	          if(_transport.isConnected()){
	        	  readSpectrum();
	          }
	        }
		
		// Unpacking stays inside the in lock, so another getSpectrum or stability scan cannot
		// overwrite rawData before it is read.
		formatData(rawData, spectrum);
	    	}
		
		return spectrum; 
	  }

	  protected void requestSpectrum() throws IOException{
		  
	  }
	  protected void readSpectrum() throws IOException{

	    // rawData is locked while filled, and any exception from the transport or from packing
	    // triggers reconnect before an IOException is thrown.
	    if(_transport.isConnected() == false) throw new IOException("Cannot read spectrum when socket is closed");
	    
	    synchronized(rawData){
		    try{
		    	double[] rawPixelArray = _transport.getSpectrum();
		    	_saturationRatio = _transport.getSaturationRatio();
		    	for(int ii = 0; ii < rawPixelArray.length; ii++){
		    	
		    		//Clamp to the maximum intensity
		    		if(rawPixelArray[ii] > maxIntensity)rawPixelArray[ii] = maxIntensity;
		    	
		    		short pixel = (short)(int)(rawPixelArray[ii] + 0.5);
		    		rawData[ii*2] = ByteRoutines.getLowByte(pixel);
		    		rawData[ii*2+1] = ByteRoutines.getHighByte(pixel);
		    	}
		    }
		    catch(Exception e)
		    {
		    	reconnect();
		    	throw new IOException("Failed to read from device, attempting to reconnect");
		    }
	    } 
	    
	  }// End - readSpectrum
	  
	  /**
	   * Delegates to the network source feature created in initFeatures.
	   */
	  public void reconnect(){
	    network.reconnect();
	  }
	  
	  public Configuration[] getChannelConfigurations(){
	    return configurations;
	  }
	  
	  public  Configuration getConfiguration(int channelIndex){
	    // Indices past the end return null, while negative indices still index the array.
	    if(channelIndex >= configurations.length)return null;
	      return configurations[channelIndex];
	  }
	  
		// %%EXTERN EDIT
		private static String __extern__ =
			"__extern__\n"
			+ "<init>,(Lcom/ralvadex/omnidriver/spectrometer/arcoptix/ArcoptixTransport;Ljava/lang/String;)V\n"
			+ "openSpectrometer,(I)V\n"
			+ "getAddress,()Ljava/lang/String;\n"
			+ "getPort,()I\n"
			+ "isConnected,()Z\n"
			+ "connectToSource,(Ljava/lang/String;I)V\n"
			+ "disconnect,()V\n"
			+ "getGUIFeatures,()[Lcom/ralvadex/omnidriver/interfaces/GUIProvider;\n"
			+ "getDataSocket,()Ljava/net/Socket;\n"
			+ "getSerialNumber,()Ljava/lang/String;\n"
			+ "getFirmwareVersion,()Ljava/lang/String;\n"
			+ "getGain,()I\n"
			+ "setGain,(I)V\n"
			+ "closeSpectrometer,()V\n"
			+ "getInfo,(I)Ljava/lang/String;\n"
			+ "getName,()Ljava/lang/String;\n"
			+ "getNumberOfChannels,()I\n"
			+ "getNumberOfEnabledChannels,()I\n"
			+ "setStrobeEnable,(Z)V\n"
			+ "setIntegrationTime,(I)V\n"
			+ "getSpectrum,(Lcom/ralvadex/omnidriver/spectra/Spectrum;)Lcom/ralvadex/omnidriver/spectra/Spectrum;\n"
			+ "reconnect,()V\n"
			+ "getChannelConfigurations,()[Lcom/ralvadex/omnidriver/spectrometer/Configuration;\n"
			+ "getConfiguration,(I)Lcom/ralvadex/omnidriver/spectrometer/Configuration;\n"
			;
		// %%END_EXTERN
	  

}
