/*
 * Drives an LS-450 over USB by writing short command packets to the bulk OUT endpoint, reading
 * EEPROM text entries back through the low-speed IN endpoint, and caching the calibration
 * coefficients in one LS450Coefficients object. Coefficients travel as text: setAllLS450Info turns
 * 18 fields into strings and writes them one entry at a time with setLS450Info. getAllLS450Info
 * reads the same 18 entries with getLS450Info and parses them back.
 * loadLS450CoefficientsFromEEPROM first sends the load command, waits, then reads everything.
 * Commands share the inherited out buffer, so each one holds its lock while filling and sending
 * it.
 */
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
 * Implementation of the LS450_FunctionsGUIProvider interface for the LS-450
 *  
 *
 */
public abstract class LS450_FunctionsImpl extends USBFeature implements LS450_FunctionsGUIProvider {

	// Full path of feature's options GUI
	protected String featurePath = "ls450functions.LS450_FunctionsPanel";
	/**
	 * Second options panel; getFeatureGUIClassnames lists it after the functions panel.
	 */
	protected String featurePath1 = "ls450functions.LS450CalibrationPanel";
	
   /**
    * Starts null and must be assigned before any command is sent, since every write goes through
    * it.
    */
   protected USBEndpointDescriptor dataOutEndPoint = null;
   /**
    * Used only by getLS450Info to read entry text; also null until assigned.
    */
   protected USBEndpointDescriptor 
   lowSpeedInEndPoint = null;

   // calibration coefficients
   private LS450Coefficients ls450Coefficients;
   
   // reference to the main plugin
   private SpectrometerPlugIn plugin;

	/**
	 * Constructor
	 * 
	 * @param usbInt
	 * @param plugin
	 * @throws IOException
	 */
	public LS450_FunctionsImpl(USBInterface usbInt,SpectrometerPlugIn plugin) throws IOException	{
		super(usbInt);
      this.plugin = plugin;
	      
	}
	

	/* (non-Javadoc)
	 * @see com.ralvadex.omnidriver.features.ls450functions.LS450_Functions#getLS450Coefficients()
	 */
	public LS450Coefficients getLS450Coefficients() {
		// Null until a setter or one of the load methods has stored coefficients.
		return ls450Coefficients;
	}

	/* (non-Javadoc)
	 * @see com.ralvadex.omnidriver.features.ls450functions.LS450_Functions#setLS450Coefficients(com.ralvadex.omnidriver.plugin.LS450Coefficients)
	 */
	public void setLS450Coefficients(LS450Coefficients ls450Coefficients) {
		this.ls450Coefficients = ls450Coefficients;
	}
	
	
   /* (non-Javadoc)
    * @see com.ralvadex.omnidriver.features.ls450functions.LS450_Functions#loadInfo()
    */
   public  void loadInfo() throws IOException{
      // Single command byte 0x26, sent under the out lock so no other command can overwrite the
      // buffer mid-send.
      synchronized (out) {
      	out[0] = (byte) 0x26;                
      	usb.bulkOut(dataOutEndPoint, out, 1); 
      }   
   }

   /* (non-Javadoc)
    * @see com.ralvadex.omnidriver.features.ls450functions.LS450_Functions#saveInfo()
    */
   public  void saveInfo() throws IOException{
      // The 35-second wait runs while the out lock is held, so any other command that uses out
      // blocks until the wait ends.
      synchronized (out) {
      	out[0] = (byte) 0x27;                
      	usb.bulkOut(dataOutEndPoint, out, 1);
         //Added delay to make up for the slow EEPROM write time
         try { Thread.sleep(35000);}
            catch (InterruptedException e) {
              // An interrupt cuts the wait short; a warning is logged, the interrupt status is
              // restored and an IOException is thrown.
              logger.warning("EEPROM not written. Please retry");
               e.printStackTrace();
               Thread.currentThread().interrupt();
               throw new IOException("EEPROM not written. Please retry");
            }
      }   
   }

   /* (non-Javadoc)
    * @see com.ralvadex.omnidriver.features.ls450functions.LS450_Functions#getLS450Info(int)
    */
   public String getLS450Info(int selection) throws IOException{
      // Takes the in lock before the out lock; any method that needs both must use the same order
      // to avoid deadlock.
      synchronized (in) {
         synchronized (out) {   
            String strRet = "";
            // Request packet for entry 3 is 0x23 0x03 0x00; the cast keeps only the low byte of
            // selection.
            out[0] = 0x23;
            out[1] = (byte) selection;  //lower byte
            out[2] = 0;            //higher byte
									
            usb.bulkOut(dataOutEndPoint, out, 3); 
            //read the response from the EEPROM in the spectrometer and decode it
            usb.bulkIn(lowSpeedInEndPoint,
            		 in, 
            		 0x11);
            		 // The reply is 17 bytes with the text starting at index 2, so at most 15
            		 // characters are collected, ending at the first zero byte.
            		 for (int i=2; (in[i] != 0x00) && (i < 0x11) ; i++) { 
            			 strRet += (char) in[i];}
            return strRet;
         }
      }   
   }

   /* (non-Javadoc)
    * @see com.ralvadex.omnidriver.features.ls450functions.LS450_Functions#setAllLS450Info(com.ralvadex.omnidriver.plugin.LS450Coefficients)
    */
   public void setAllLS450Info(LS450Coefficients coef) throws IOException {
		// The cache is replaced before any write, so it holds coef even if a write fails. Index 0
		// of str is never used, which keeps array index equal to entry number.
		this.ls450Coefficients = coef;
		String[] str = new String[19];
		str[1]  = String.valueOf(coef.temperatureCalibrationConstant1); 
		str[2]  = String.valueOf(coef.temperatureCalibrationConstant0); 
		str[3]  = String.valueOf(coef.o2_IO_No); 
		str[4]  = String.valueOf(coef.o2_IO_0); 
		str[5]  = String.valueOf(coef.o2_IO_1); 
		str[6]  = String.valueOf(coef.o2_IO_2);
		str[7]  = String.valueOf(coef.o2_K_No); 
		str[8]  = String.valueOf(coef.o2_K_0); 
		str[9]  = String.valueOf(coef.o2_K_1); 
		str[10] = String.valueOf(coef.o2_K_2);
		str[11] = String.valueOf(coef.o2_K1_No); 
		str[12] = String.valueOf(coef.o2_K1_0); 
		str[13] = String.valueOf(coef.o2_K1_1); 
		str[14] = String.valueOf(coef.o2_K1_2);
		str[15] = String.valueOf(coef.o2_K2_No); 
		str[16] = String.valueOf(coef.o2_K2_0); 
		str[17] = String.valueOf(coef.o2_K2_1); 
		str[18] = String.valueOf(coef.o2_K2_2);
		// Each write waits 200 ms, so writing all 18 entries takes at least 3.6 s. A value longer
		// than 15 characters is cut to 15, keeping its exponent.
		for (int i=1; i<19; i++) { 
			       setLS450Info(i, keepExponent(str[i])); }
	  }

	/**
	 * Example: "1.2345678901234567E-5" has length 21 and 'E' at index 18, so the first 15 - 3 = 12
	 * characters are kept and give "1.2345678901E-5". A long value without 'E' comes back
	 * unchanged and is cut by setLS450Info.
	 */
	private static String keepExponent(String s) {
		int e = s.indexOf('E');
		if (s.length() <= 15 || e < 0)
			return s;
		return s.substring(0, 15 - (s.length() - e)) + s.substring(e);
	}

   
   /* (non-Javadoc)
    * @see com.ralvadex.omnidriver.features.ls450functions.LS450_Functions#getAllLS450Info()
    */
   public LS450Coefficients getAllLS450Info() throws IOException{
	  // Each entry costs one USB round trip, so this makes 18 sequential requests.
	  ls450Coefficients = new LS450Coefficients();
	  String[] str = new String[19];
		for (int i=1; i<19; i++) { 
			str[i] = getLS450Info(i);
		}
		// Values are parsed in groups. One unparsable entry, such as an empty string, zeroes its
		// whole group, including values that already parsed.
		try {
		this.ls450Coefficients.temperatureCalibrationConstant1 = Double.parseDouble(str[1]);
		this.ls450Coefficients.temperatureCalibrationConstant0 = Double.parseDouble(str[2]);
		}
		catch (NumberFormatException nfe) {
			this.ls450Coefficients.temperatureCalibrationConstant1 = 0;
			this.ls450Coefficients.temperatureCalibrationConstant0= 0;
		}
		try {
		this.ls450Coefficients.o2_IO_No = Double.parseDouble(str[3]);
		this.ls450Coefficients.o2_IO_0 = Double.parseDouble(str[4]);
		this.ls450Coefficients.o2_IO_1 = Double.parseDouble(str[5]);
		this.ls450Coefficients.o2_IO_2 = Double.parseDouble(str[6]);
		}
		catch (NumberFormatException nfe) {
			this.ls450Coefficients.o2_IO_No = 0;
			this.ls450Coefficients.o2_IO_0 = 0;
			this.ls450Coefficients.o2_IO_1 = 0;
			this.ls450Coefficients.o2_IO_2 = 0;
		}
		try {
		this.ls450Coefficients.o2_K_No = Double.parseDouble(str[7]);
		this.ls450Coefficients.o2_K_0 = Double.parseDouble(str[8]);
		this.ls450Coefficients.o2_K_1 = Double.parseDouble(str[9]);
		this.ls450Coefficients.o2_K_2 = Double.parseDouble(str[10]);
		}
			catch (NumberFormatException nfe) {
				this.ls450Coefficients.o2_K_No = 0;
				this.ls450Coefficients.o2_K_0 = 0;
				this.ls450Coefficients.o2_K_1 = 0;
				this.ls450Coefficients.o2_K_2 = 0;
			}
		try {
		this.ls450Coefficients.o2_K1_No = Double.parseDouble(str[11]);
		this.ls450Coefficients.o2_K1_0 = Double.parseDouble(str[12]);
		this.ls450Coefficients.o2_K1_1 = Double.parseDouble(str[13]);
		this.ls450Coefficients.o2_K1_2 = Double.parseDouble(str[14]);
		}
			catch (NumberFormatException nfe) {
				this.ls450Coefficients.o2_K1_No = 0;
				this.ls450Coefficients.o2_K1_0 = 0;
				this.ls450Coefficients.o2_K1_1 = 0;
				this.ls450Coefficients.o2_K1_2 = 0;
			}
		try {
		this.ls450Coefficients.o2_K2_No = Double.parseDouble(str[15]);
		this.ls450Coefficients.o2_K2_0 = Double.parseDouble(str[16]);
		this.ls450Coefficients.o2_K2_1 = Double.parseDouble(str[17]);
		this.ls450Coefficients.o2_K2_2 = Double.parseDouble(str[18]);}
			catch (NumberFormatException nfe) {
				this.ls450Coefficients.o2_K2_No = 0;
				this.ls450Coefficients.o2_K2_0 = 0;
				this.ls450Coefficients.o2_K2_1 = 0;
				this.ls450Coefficients.o2_K2_2 = 0;
			}
		return ls450Coefficients; }
   
   /* (non-Javadoc)
    * @see com.ralvadex.omnidriver.features.ls450functions.LS450_Functions#setLS450Info(int, java.lang.String)
    */
   public void setLS450Info(int selection, String str) throws IOException {
      synchronized (out) {
         // Packet: command byte, entry index, then the value as ASCII. Only the first 15 bytes of
         // the value fit; unused bytes stay 0 and end the text.
         byte[] info = new byte[17];
         //first byte is the LS function to invoke.
         info[0] = 0x24;            
         // Byte 1 carries the entry index reduced to a single byte, so entry 18 is sent as 0x12.
         int wordIndex = ByteRoutines.getLowWord(selection);
         info[1] = ByteRoutines.getLowByte(wordIndex);
         try {
            // US-ASCII encoding replaces characters it cannot map with '?'. Bytes beyond the 15
            // that fit after the header are dropped.
            byte[] bytes = str.getBytes("US-ASCII");
            for (int i=0; i<bytes.length && 2+i<info.length; i++) {
               info[2+i] = bytes[i];
            }
         } catch (UnsupportedEncodingException e) {
            throw new IOException("Error encoding configuration variables: "+e.getMessage());
         }

         
         usb.bulkOut(dataOutEndPoint, info, 17);  
        //Added delay to make up for the slow EEPROM write time
        try {
           // Pauses for the EEPROM write while still holding the out lock, so consecutive writes
           // cannot overlap.
           Thread.sleep(200);
        } catch (InterruptedException e) {
           throw new IOException("EEPROM write might not have completed. Please verify.");
        }
      }
   }
   
   /* (non-Javadoc)
    * @see com.ralvadex.omnidriver.features.ls450functions.LS450_Functions#setLEDMode(boolean)
    */
   public void setLEDMode(boolean pulsed) throws IOException { 
      synchronized (out) {
      int mode = 0;
      // Sent as 0x21 followed by the mode as low and high bytes, so pulsed gives 0x21 0x01 0x00
      // and continuous gives 0x21 0x00 0x00.
      if(!pulsed) {
      	mode = 0;}
      else {
      	mode = 1;}
      out[0]=0x21;
      out[1] = 
         ByteRoutines.getLowByte(ByteRoutines.getLowWord(mode));
      out[2] = 
         ByteRoutines.getHighByte(ByteRoutines.getLowWord(mode));
      usb.bulkOut(dataOutEndPoint, out, 3);
      }        
   }
   /* (non-Javadoc)
    * @see com.ralvadex.omnidriver.features.ls450functions.LS450_Functions#loadLS450CoefficientsFromEEPROM()
    */
   public void loadLS450CoefficientsFromEEPROM() throws IOException {
			// If loadInfo throws, the cache is left holding this empty object instead of the
			// previous coefficients.
			ls450Coefficients = new LS450Coefficients();
		      loadInfo();
		    try {
		    		// Gives the device time to act on the load command before the entries are
		    		// read. An interruption is ignored and reading goes ahead.
		    		Thread.sleep(200);
		    		}
		    	catch (Exception e) {
		    		;
		    	}
		    	ls450Coefficients = getAllLS450Info();
	}
   

   /* (non-Javadoc)
    * @see com.ralvadex.omnidriver.features.ls450functions.LS450_Functions#getO2ProbeCalibrationCoefficients()
    */
	public double[] getO2ProbeCalibrationCoefficients() {
		// Dereferences the cache, so coefficients must have been set or loaded first; otherwise
		// this throws NullPointerException.
		return ls450Coefficients.getO2ProbeCalibrationCoefficients();
	}

	/* (non-Javadoc)
	 * @see com.ralvadex.omnidriver.features.ls450functions.LS450_Functions#setO2ProbeCalibrationCoefficients(double[])
	 */
	public void setO2ProbeCalibrationCoefficients(double[] polyO2ProbeCoefs) {
		ls450Coefficients.setO2ProbeCalibrationCoefficients(polyO2ProbeCoefs);
	}

	/* (non-Javadoc)
     * @see com.ralvadex.omnidriver.interfaces.GUIProvider#getFeatureGUIClassnames()
     */
    public String[] getFeatureGUIClassnames() {
    	// The order of the returned array follows insertion: functions panel first, then
    	// calibration panel, each prefixed with the inherited panelPath.
    	Vector features = new Vector();
        features.add(panelPath+"."+ featurePath);
        features.add(panelPath+"."+ featurePath1);
        	return (String[])features.toArray(new String[0]);
    }

}
