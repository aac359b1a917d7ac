package com.ralvadex.omnidriver.features.ls450functions;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.plugin.LS450Coefficients;
import com.ralvadex.omnidriver.plugin.SpectrometerPlugIn;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Implements LS450_Functions for the LS-450 controller board
 * interfaced with USB 2000-based spectrometers.
 * 
 */
public abstract class LS450_FunctionsImpl
	extends USBFeature
	implements LS450_FunctionsGUIProvider
{

	/** The standard data out endpoint of the device */
	protected USBEndpointDescriptor dataOutEndPoint = null;
	/** The standard low speed data in endpoint of the device */
	protected USBEndpointDescriptor lowSpeedInEndPoint = null;
	/**
	 * Cache of the board's coefficients; null until set, written by setAllLS450Info or loaded from
	 * the EEPROM. The O2 coefficient accessors dereference it.
	 */
	private LS450Coefficients ls450Coefficients;
	private SpectrometerPlugIn plugin;

	protected String featurePath = "ls450functions.LS450_FunctionsPanel";
	/**
	 * Second panel; getFeatureGUIClassnames returns it after featurePath.
	 */
	protected String featurePath1 = "ls450functions.LS450CalibrationPanel";

	/**
	 * Constructs an <CODE>LS450_FunctionsImpl</CODE> object from a 
	 * <CODE>USBInterface</CODE> object.
	 * @param usb A <CODE>USBInterface</CODE> object.
	 * @throws IOException declared for subclasses that access the device
	 */
	public LS450_FunctionsImpl(USBInterface usb, SpectrometerPlugIn plugin) 
		throws IOException {
		super(usb);
		this.plugin = plugin;
	}

	public LS450Coefficients getLS450Coefficients() {
		return ls450Coefficients;
	}
	public void setLS450Coefficients(LS450Coefficients ls450Coefficients){
		this.ls450Coefficients = ls450Coefficients;
	}

	/**
	 * Tells micro to write back eeprom data 
	 * (useful if temperature and/or O2 calibration data changes)
	 * @throws IOException If operation fails
	 */
	public void loadInfo() 
		throws IOException {
		synchronized (out) {
	    	// One-byte command 0x26; saveInfo sends 0x27 the same way.
	    	out[0] = 0x26;
			usb.bulkOut(dataOutEndPoint,out,1); //send command out to loadinfo
	    }
		//end of loadinfo	
	}

	/**
	 * Tells controller micro to save temperature and O2 calibration data
	 * to its eeprom
	 * @throws IOException Flash write command failed to execute properly
	 */
	//To save and load the temperature and O2 probe calibration information
	public void saveInfo() 
		throws IOException {
		synchronized (out) {
	    	out[0] = 0x27;
			usb.bulkOut(dataOutEndPoint,out,1); //send command out to saveinfo
			try {
				// The wait runs while holding the out lock, so every other device command here
				// blocks for the full 35 seconds. An interrupt ends it early, is logged and is
				// reported as an IOException.
				Thread.sleep(35000);   //35 second delay for EEPROM write
			} catch (InterruptedException e) { 
				logger.warning("EEPROM not written. Please retry");
				e.printStackTrace();
				Thread.currentThread().interrupt();
				throw new IOException("EEPROM write might not have completed. Please verify.");
			}
	    }
		
		//end of saveinfo	
	}

	/**
	 * Reads part of device information from controller micro's eeprom
	 * Calibration data is scattered through this string
	 * This may only access the first 15 characters of the string
	 * @param infoSelect Which section of the instrument information string to read
	 * @return String read from device; may be less than 15 characters
	 * @throws IOException Communications with micro failed
	 */
	public String getLS450Info(int infoSelect) 
		throws IOException {
		synchronized (in) {
			synchronized (out) {
				String strRet = "";

				out[0] = 0x23;
				// Only the low 8 bits of the slot are sent, e.g. 257 reads slot 1.
				out[1] = (byte)infoSelect;
			    out[2] = (byte) 0x00;
				usb.bulkOut(dataOutEndPoint,out,3); //send command out to getinfo
				// The reply is 17 bytes; text starts at index 2, so at most 15 characters, ending
				// at the first zero byte.
				usb.bulkIn(lowSpeedInEndPoint,in,17); //get response in
			    for (
			    	int i = 2; 
			    	(i < 17) && (in[i] != 0) ;        //stop on end of char(0) 
			    	i++)
			    	strRet += (char)in[i];
				return strRet;
			}
			//end of getinfo
		}
	}
	
	
	/**
	 * Writes all calibration information to eeprom, useful when several pieces 
	 * need to be changed
	 * @param coef  coefficient for the temperature and O2 calibration
	 * @throws IOException  if writing fails
	 */
	public void setAllLS450Info(LS450Coefficients coef)
		throws IOException {
		
		// The cache is replaced before any write, so if a write throws, the cache and the EEPROM
		// no longer agree.
		ls450Coefficients = coef;	//Keep all LS450Coefficients straight
		
		// Slot 0 is left unused; slots 1 to 18 hold the values in this order, which
		// getAllLS450Info must mirror.
		String str[] = new String[19];		
		
		// Each value is stored as its decimal text cut to 15 characters, keeping any exponent, e.g. 1.0/3 becomes
		// "0.3333333333333". Writing all 18 slots takes at least 3.6 s, 200 ms per slot.
		str[ 1] = String.valueOf(coef.temperatureCalibrationConstant1);
		str[ 2] = String.valueOf(coef.temperatureCalibrationConstant0);				
		str[ 3] = String.valueOf(coef.o2_IO_No);
		str[ 4] = String.valueOf(coef.o2_IO_0);				
		str[ 5] = String.valueOf(coef.o2_IO_1);		
		str[ 6] = String.valueOf(coef.o2_IO_2);	
		str[ 7] = String.valueOf(coef.o2_K_No);
		str[ 8] = String.valueOf(coef.o2_K_0);			
		str[ 9] = String.valueOf(coef.o2_K_1);		
		str[10] = String.valueOf(coef.o2_K_2);			
		str[11] = String.valueOf(coef.o2_K1_No);
		str[12] = String.valueOf(coef.o2_K1_0);			
		str[13] = String.valueOf(coef.o2_K1_1);		
		str[14] = String.valueOf(coef.o2_K1_2);		
		str[15] = String.valueOf(coef.o2_K2_No);
		str[16] = String.valueOf(coef.o2_K2_0);			
		str[17] = String.valueOf(coef.o2_K2_1);		
		str[18] = String.valueOf(coef.o2_K2_2);
		
		//Using for loop from 1 because the string information from 
		//slot 0 is never saved
	    for (int i = 1; i < 19; i++)
	    	setLS450Info(i,keepExponent(str[i]));
	    
	    return;
	}

	private static String keepExponent(String s) {
		int e = s.indexOf('E');
		if (s.length() <= 15 || e < 0)
			return s;
		return s.substring(0, 15 - (s.length() - e)) + s.substring(e);
	}
	
	/**
	 * Reads all calibration information from eeprom, latched into public
	 * variables
	 * @return LS450Coefficients  coefficient for the temperature and O2
					calibration
	 * @throws IOException If reading of device fails
	 */
	public LS450Coefficients getAllLS450Info() throws IOException{
		
		// A fresh object replaces the cache first, so a failed read leaves defaults instead of the
		// previous values.
		ls450Coefficients = new LS450Coefficients();
		
		String str[] = new String[19];		
		// Slots follow the layout written by setAllLS450Info.
		for (int i = 1; i < 19; i++)
			str[i] = getLS450Info(i);
		// Each related group parses in its own try: text that is not a number zeros its whole
		// group, including values already parsed, and leaves the other groups untouched.
		try {
			ls450Coefficients.temperatureCalibrationConstant1 = 	
				Double.parseDouble(str[ 1]);
			ls450Coefficients.temperatureCalibrationConstant0 = 	
				Double.parseDouble(str[ 2]);				
		} 
		catch (NumberFormatException nfe)
		{
			System.out.println("Found bad EEPROM value for "+
				"LS450 temperature calibration, values set to zero");
			logger.warning("Found bad EEPROM value for "+ 
				"LS450 temperature calibration, values set to zero");
		
			ls450Coefficients.temperatureCalibrationConstant1 = 	0.0;
			ls450Coefficients.temperatureCalibrationConstant0 = 	0.0;				
		}
		
		try {
			ls450Coefficients.o2_IO_No   	= Double.parseDouble(str[ 3]);
			ls450Coefficients.o2_IO_0    	= Double.parseDouble(str[ 4]);				
			ls450Coefficients.o2_IO_1    	= Double.parseDouble(str[ 5]);				
			ls450Coefficients.o2_IO_2    	= Double.parseDouble(str[ 6]);
		}
		catch (NumberFormatException nfe)
		{
			System.out.println("Found bad EEPROM value for "+
				"LS450 O2 probe IO, values set to zero");
			logger.warning("Found bad EEPROM value for LS450 O2 "+
						"probe IO, values set to zero");			
			ls450Coefficients.o2_IO_No   	= 0.0;
			ls450Coefficients.o2_IO_0    	= 0.0;
			ls450Coefficients.o2_IO_1    	= 0.0;
			ls450Coefficients.o2_IO_2    	= 0.0;
		}
		
		try {
			ls450Coefficients.o2_K_No    	= Double.parseDouble(str[ 7]);
			ls450Coefficients.o2_K_0     	= Double.parseDouble(str[ 8]);			
			ls450Coefficients.o2_K_1    	= Double.parseDouble(str[ 9]);				
			ls450Coefficients.o2_K_2    	= Double.parseDouble(str[10]);	
		}
		catch (NumberFormatException nfe)
		{
				System.out.println("Found bad EEPROM value for LS450 O2 probe K"+ 
				", values set to zero");
				logger.warning("Found bad EEPROM value for LS450 O2 "+ 
						"probe K, values set to zero");
				ls450Coefficients.o2_K_No    	= 0.0;
				ls450Coefficients.o2_K_0     	= 0.0;
				ls450Coefficients.o2_K_1    	= 0.0;				
				ls450Coefficients.o2_K_2    	= 0.0;	
		}
		
		try {
			ls450Coefficients.o2_K1_No   	= Double.parseDouble(str[11]);
			ls450Coefficients.o2_K1_0   	= Double.parseDouble(str[12]);			
			ls450Coefficients.o2_K1_1    	= Double.parseDouble(str[13]);				
			ls450Coefficients.o2_K1_2    	= Double.parseDouble(str[14]);
		}
		catch (NumberFormatException nfe) {	
			System.out.println("Found bad EEPROM value for LS450 O2 probe K1"+ 
						", values set to zero");
			logger.warning("Found bad EEPROM value for LS450 O2 probe K1"+ 
						", values set to zero");
		
			ls450Coefficients.o2_K1_No   	= 0.0;
			ls450Coefficients.o2_K1_0   	= 0.0;
			ls450Coefficients.o2_K1_1    	= 0.0;				
			ls450Coefficients.o2_K1_2    	= 0.0;	
		}
		
		try {
			ls450Coefficients.o2_K2_No   	= Double.parseDouble(str[15]);
			ls450Coefficients.o2_K2_0    	= Double.parseDouble(str[16]);			
			ls450Coefficients.o2_K2_1    	= Double.parseDouble(str[17]);				
			ls450Coefficients.o2_K2_2    	= Double.parseDouble(str[18]);
		}
		catch (NumberFormatException nfe)
		{	
			System.out.println("Found bad EEPROM value for LS450 O2 "+
						"probe K2, values set to zero");
			logger.warning("Found bad EEPROM value for LS450 O2 "+ 
						"probe K2, values set to zero");
			
			ls450Coefficients.o2_K2_No   	= 0.0;
			ls450Coefficients.o2_K2_0    	= 0.0;			
			ls450Coefficients.o2_K2_1    	= 0.0;				
			ls450Coefficients.o2_K2_2    	= 0.0;	
		}
		return ls450Coefficients;
	}
	
	
	/**
	 * Writes part of device information to controller micro's eeprom
	 * The string is written from the indicated location to the max length of 
	 * the string or 15 bytes, whichever is shorter
	 * @param infoSelect Which section of the instrument information string 
						to read/write
	 * @param str information to be written to the device's eeprom
	 * @throws IOException If can't talk to controller micro
	 */
	public void setLS450Info(
		int infoSelect, 
		String str)
		throws IOException {
		
		byte[] infoBuffer;
		byte[] stob;
		
		synchronized (out) {
	    
			// A fresh 17-byte buffer holds command 0x24, the slot, then up to 15 ASCII bytes;
			// unused bytes stay zero, which ends the text for getLS450Info.
			infoBuffer = new byte[17];
			infoBuffer[0]=0x24;
			infoBuffer[1]=ByteRoutines.getLowByte(
					ByteRoutines.getLowWord(infoSelect));
		try{
				// Characters outside ASCII are encoded as '?'.
				stob=str.getBytes("US-ASCII");
				for(int i=0;i<stob.length && 2+i<infoBuffer.length;i++)
					infoBuffer[2+i]=stob[i];
			}
			catch(UnsupportedEncodingException uee){
				throw new IOException(
						"Error encoding configuration variables: " +
					    uee.getMessage());
			}
	
			usb.bulkOut(dataOutEndPoint,infoBuffer,17); //send command out to setinfo
			try {
					// Each EEPROM write is given 200 ms while holding the out lock; an interrupt
					// is reported as an IOException.
					Thread.sleep(200 );  // !!! EEPROM write delay
					} catch (InterruptedException e) { 
				throw new IOException("EEPROM write might not have completed. Please verify.");
			}
	    }
	    
		//end of setinfo
	}

	/**
	 * Turn on/off LED pulsing
	 * @param on Turn on/off LED pulsing
	 * @throws IOException If we can't talk to controller
	 */
	public void setLEDMode(boolean on)
		throws IOException {
		synchronized (out) {
	     int mode;
	     if(!on)
	      mode=0;
	     else//control pulsing of led
	      mode=1;
	     out[0]=0x21;
	     // Mode is 0 or 1, so the high byte is always zero.
	     out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(mode));
	     out[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(mode));
	     usb.bulkOut(dataOutEndPoint,out,3); //send command out to set the LED mode
		}

		//end of setLEDMode		
	}
	
	
	/**
	 * Loads coefficients values from the LS450 EEPROM. This method must be 
	 * called if any values in the EEPROM have changed, to make sure that the 
	 * method <CODE>getLS450Coefficients</CODE> will return up to date values.
	 * 
		 * @throws IOException from loadInfo() or getAllLS450Info()
	 * 
	 */
	public void loadLS450CoefficientsFromEEPROM() throws IOException{
		
		//clear the old value
		ls450Coefficients = new LS450Coefficients();
		// The board is given 200 ms to reload before the slots are read; an interrupt only
		// shortens that wait.
		loadInfo();		//Micro reads EEPROM into VRAM
				try {
					Thread.sleep(200);
				} catch (Exception e) {	
					
				}			
		ls450Coefficients = getAllLS450Info();
		
	}
	
	
	
	private static String __extern__ =
		"__extern__\n" +
		"<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;Lcom/ralvadex/omnidriver/plugin/SpectrometerPlugIn;)V\n" +
		"getLS450Coefficients,()Lcom/ralvadex/omnidriver/plugin/LS450Coefficients;\n" +
		"setLS450Coefficients,(Lcom/ralvadex/omnidriver/plugin/LS450Coefficients;)V\n" +
		"loadInfo,()V\n" +
		"saveInfo,()V\n" +
		"getLS450Info,(I)Ljava/lang/String;\n" +
		"setAllLS450Info,(Lcom/ralvadex/omnidriver/plugin/LS450Coefficients;)V\n" +
		"getAllLS450Info,()Lcom/ralvadex/omnidriver/plugin/LS450Coefficients;\n" +
		"setLS450Info,(ILjava/lang/String;)V\n" +
		"setLEDMode,(Z)V\n" +		
		"loadLS450CoefficientsFromEEPROM,()V\n" +	
		"getO2ProbeCalibrationCoefficients,()[D\n" +
		"setO2ProbeCalibrationCoefficients,([D)V\n" +
		"getFeatureGUIClassnames,()[Ljava/lang/String;\n" +
		"";
	
	/**
	 * Returns an array of double values which represent the coefficients of the polynomial that
	 * is used in the conversion from wanted dissolved oxygen value to to 
	 * Dissolved Oxygen (DO) Device with calibration factors (k, k1, k2, k3).
	 * @return An array of doubles.
	 * 
	 * @see LS450Coefficients
	 */
	public double[] getO2ProbeCalibrationCoefficients(){
		// Throws NullPointerException if no coefficients have been set or loaded.
		return ls450Coefficients.getO2ProbeCalibrationCoefficients();
	}
	
	
	/**
	 * Sets the LS450Coefficients to be used in the conversion from wanted 
	 * dissolved oxygen value to to Dissolved Oxygen (DO) Device with
	 * calibration factors (k, k1, k2, k3).
	 * @param coefficients An array of double values which represent the coefficients 
	 * of the polynomial.
	 * 
	 * @see LS450Coefficients
	 */
	public void setO2ProbeCalibrationCoefficients(double[] coefficients){
		ls450Coefficients.setO2ProbeCalibrationCoefficients(coefficients);
	}
	
	
	
	
	////////////////////////////////////////////////////////////////////////////
	/*                         Implement GUIProvider                          */
	////////////////////////////////////////////////////////////////////////////
	
	
	public String[] getFeatureGUIClassnames(){
		// The order is fixed: the functions panel first, then the calibration panel.
		Vector panelnames = new Vector();
		panelnames.add(panelPath + "." + this.featurePath);
		panelnames.add(panelPath + "." + this.featurePath1);

		return (String[])panelnames.toArray(new String[0]);
	}
}
