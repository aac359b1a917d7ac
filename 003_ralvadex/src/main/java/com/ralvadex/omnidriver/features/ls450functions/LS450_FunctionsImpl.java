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
 * dataOutEndPoint and lowSpeedInEndPoint start null and are passed to usb unchanged, so they must
 * be assigned before any device command here.
 */
public abstract class LS450_FunctionsImpl 
	extends USBFeature implements LS450_FunctionsGUIProvider
{

	/* LS450 specific variables */
	protected USBEndpointDescriptor dataOutEndPoint=null;    
	protected USBEndpointDescriptor lowSpeedInEndPoint=null;
	/**
	 * Null until set or loaded; the O2 probe accessors dereference it without a check.
	 */
	private LS450Coefficients ls450Coefficients;
	private SpectrometerPlugIn plugin;

	protected String featurePath  = "ls450functions.LS450_FunctionsPanel";
	protected String featurePath1 = "ls450functions.LS450CalibrationPanel";

	public LS450_FunctionsImpl(
			USBInterface usbInt, SpectrometerPlugIn plugin)
	  throws IOException
	{
		super(usbInt);
		this.plugin = plugin;
	}

	//////////////////////////////////////////////////
	// LS450 Methods - Public
	//////////////////////////////////////////////////

	public LS450Coefficients getLS450Coefficients() { return ls450Coefficients; }
	public void setLS450Coefficients(LS450Coefficients ls450Coefficients) { 
	  this.ls450Coefficients = ls450Coefficients; 
	}
	
    /**
     * Load configuration information from EEPROM.
     *
     */
    public void loadInfo() 
    	throws IOException 
    {
        // Locking out keeps another thread from overwriting the shared buffer before it is sent.
        // Only the first byte goes out.
        synchronized (out) {

            out[0] = 0x26;
            usb.bulkOut(dataOutEndPoint, out, 1);
        }
    }

    /**
     * Save configuration information to EEPROM.
     * 
     */
    public void saveInfo() 
    	throws IOException 
    { 
        synchronized (out) {
            out[0] = 0x27;
            usb.bulkOut(dataOutEndPoint, out, 1);
            try {
                // The lock on out is held for the full 35 s, so every other command using out
                // waits too. If interrupted, a warning is logged, the interrupt status is restored
                // and an IOException is thrown.
                Thread.sleep(35000);	// Give the device time to write the EEPROM
            } catch (InterruptedException e) {
                logger.warning("EEPROM not written. Please retry");
                e.printStackTrace();
                Thread.currentThread().interrupt();
                throw new IOException("EEPROM not written. Please retry");
            }
        }
    }
    
    /**
     * Read specified parameter from EEPROM.
     *
     * @param index the parameter to read (one-based)
     * @return String  value of the parameter (variable length)
     */
    public String getLS450Info(int index) throws IOException 
    {
    	// Locks in, then out; other code taking both should use the same order to avoid deadlock.
    	synchronized(in) {
    		synchronized (out) {

	            String strRet = "";

	            out[0] = 0x23;
	            // The index is cut to one byte.
	            out[1] = (byte)index;
	            out[2] = (byte)0x00;
	            usb.bulkOut(dataOutEndPoint, out, 3);

	            // -- read configuration variable up to the terminating zero
	            usb.bulkIn(lowSpeedInEndPoint, in, 17); // 17 is the size of the EEPROM buffer

	            // The string starts at byte 2 and stops at a zero byte or at byte 17, so it is at
	            // most 15 characters and empty if byte 2 is zero.
	            for (int i = 2; in[i] != 0 && i < 17; i++) { // the string starts at byte 2
	                strRet += (char) in[i];
	            }
	            return strRet;
    		}
    	}
    }
    
    /**
     * Write all the LS450 configuration parameters to EEPROM.
     * 
     * @param coef the coefficients to write
     */
    public void setAllLS450Info(LS450Coefficients coef) throws IOException
    {
    	// Cached before writing, so it holds the new values even if a write fails partway through.
    	ls450Coefficients = coef;
    	// Slot 0 is unused so that array indices match the one-based parameter numbers. The 18
    	// writes take at least 18 × 200 ms = 3.6 s.
    	String[] infos = new String[19];
    	infos[1]  = String.valueOf(coef.temperatureCalibrationConstant1);
    	infos[2]  = String.valueOf(coef.temperatureCalibrationConstant0);
    	infos[3]  = String.valueOf(coef.o2_IO_No);
    	infos[4]  = String.valueOf(coef.o2_IO_0);
    	infos[5]  = String.valueOf(coef.o2_IO_1);
    	infos[6]  = String.valueOf(coef.o2_IO_2);
    	infos[7]  = String.valueOf(coef.o2_K_No);
    	infos[8]  = String.valueOf(coef.o2_K_0);
    	infos[9]  = String.valueOf(coef.o2_K_1);
    	infos[10] = String.valueOf(coef.o2_K_2);
    	infos[11] = String.valueOf(coef.o2_K1_No);
    	infos[12] = String.valueOf(coef.o2_K1_0);
    	infos[13] = String.valueOf(coef.o2_K1_1);
    	infos[14] = String.valueOf(coef.o2_K1_2);
    	infos[15] = String.valueOf(coef.o2_K2_No);
    	infos[16] = String.valueOf(coef.o2_K2_0);
    	infos[17] = String.valueOf(coef.o2_K2_1);
    	infos[18] = String.valueOf(coef.o2_K2_2);
    	// A value longer than 15 characters is cut to 15, keeping its exponent.
    	for (int i=1; i<19; i++) {
            setLS450Info(i, keepExponent(infos[i]));
    	}
    }

    private static String keepExponent(String s)
    {
    	int e = s.indexOf('E');
    	if (s.length() <= 15 || e < 0)
    		return s;
    	return s.substring(0, 15 - (s.length() - e)) + s.substring(e);
    }

    /**
     * Reads out all the LS450 configuration parameters from EEPROM.
     * Must call loadInfo() first.
     * @return A LS450Coefficients object
     */
    public LS450Coefficients getAllLS450Info() throws IOException
    {
    	// The cache is replaced before reading, so an IOException leaves it holding a fresh
    	// object. Each group below is zeroed as a whole if any of its values fails to parse; e.g.
    	// a bad parameter 5 zeroes parameters 3–6 while the other groups keep their values.
    	ls450Coefficients = new LS450Coefficients();
    	String[] infos = new String[19];
    	for (int i=1; i<19; i++) {
    		infos[i] = getLS450Info(i);
    	}
    	try {
    		ls450Coefficients.temperatureCalibrationConstant1 = Double.parseDouble(infos[1]);
    		ls450Coefficients.temperatureCalibrationConstant0 = Double.parseDouble(infos[2]);
    	} catch (NumberFormatException nfe) {
       		ls450Coefficients.temperatureCalibrationConstant1 = 0.0d;
       		ls450Coefficients.temperatureCalibrationConstant0 = 0.0d;
    	}
    	try {
    		ls450Coefficients.o2_IO_No = Double.parseDouble(infos[3]);
    		ls450Coefficients.o2_IO_0  = Double.parseDouble(infos[4]);
    		ls450Coefficients.o2_IO_1  = Double.parseDouble(infos[5]);
    		ls450Coefficients.o2_IO_2  = Double.parseDouble(infos[6]);
    	} catch (NumberFormatException nfe) {
    		ls450Coefficients.o2_IO_No = 0.0d;
    		ls450Coefficients.o2_IO_0 = 0.0d;
    		ls450Coefficients.o2_IO_1 = 0.0d;
    		ls450Coefficients.o2_IO_2 = 0.0d;
    	}
    	try {
    		ls450Coefficients.o2_K_No = Double.parseDouble(infos[7]);
    		ls450Coefficients.o2_K_0  = Double.parseDouble(infos[8]);
    		ls450Coefficients.o2_K_1  = Double.parseDouble(infos[9]);
    		ls450Coefficients.o2_K_2  = Double.parseDouble(infos[10]);
    	} catch (NumberFormatException nfe) {
    		ls450Coefficients.o2_K_No = 0.0d;
    		ls450Coefficients.o2_K_0 = 0.0d;
    		ls450Coefficients.o2_K_1 = 0.0d;
    		ls450Coefficients.o2_K_2 = 0.0d;
    	}
    	try {
    		ls450Coefficients.o2_K1_No = Double.parseDouble(infos[11]);
    		ls450Coefficients.o2_K1_0  = Double.parseDouble(infos[12]);
    	    ls450Coefficients.o2_K1_1  = Double.parseDouble(infos[13]);
    	    ls450Coefficients.o2_K1_2  = Double.parseDouble(infos[14]);
    	} catch (NumberFormatException nfe) {
    		ls450Coefficients.o2_K1_No = 0.0d;
    		ls450Coefficients.o2_K1_0 = 0.0d;
    		ls450Coefficients.o2_K1_1 = 0.0d;
    		ls450Coefficients.o2_K1_2 = 0.0d;
    	}
    	try {
    		ls450Coefficients.o2_K2_No = Double.parseDouble(infos[15]);
    		ls450Coefficients.o2_K2_0  = Double.parseDouble(infos[16]);
    		ls450Coefficients.o2_K2_1  = Double.parseDouble(infos[17]);
    		ls450Coefficients.o2_K2_2  = Double.parseDouble(infos[18]);
    	} catch (NumberFormatException nfe) {
    		ls450Coefficients.o2_K2_No = 0.0d;
    		ls450Coefficients.o2_K2_0 = 0.0d;
    		ls450Coefficients.o2_K2_1 = 0.0d;
    		ls450Coefficients.o2_K2_2 = 0.0d;
    	}
    	return ls450Coefficients;
    }

    /**
     * Write configuration variable to EEPROM.
     * 
     * @param index the parameter to set (one-based)
     * @param value the value to write (variable length)
     */
    public void setLS450Info(int index, String value) throws IOException 
    {
        // A separate buffer is used, but holding out's lock still keeps this write from
        // interleaving with other commands.
        synchronized (out) {
        	// Layout: command, index, then the ASCII value; unused bytes stay zero and end the
        	// string on read. Only the first 15 bytes of a longer value fit.
        	byte[] info = new byte[17];
        	info[0]=0x24;
        	info[1]= ByteRoutines.getLowByte(ByteRoutines.getLowWord(index));
        	
        	try {
        		byte[] bytes = value.getBytes("US-ASCII");
        		for (int i=0; i<bytes.length && 2 + i<info.length; i++) {
        			info[2 + i] = bytes[i];
        		}
        	}
        	catch (UnsupportedEncodingException uee ) {
        		throw new IOException("Error encoding configuration variables: " + uee.getMessage());
        	}
            usb.bulkOut(dataOutEndPoint, info, 17); // 17 is the size of the EEPROM buffer
            try {
                // 200 ms per parameter for the EEPROM write; an interrupt is reported as
                // IOException.
                Thread.sleep(200);
             } catch (InterruptedException e) {
 				throw new IOException("EEPROM write might not have completed. Please verify.");
            }
        }
    }
    
    /**
     * Sets the LED mode: pulsed (1) or not pulsed (0).
     */
    public void setLEDMode(boolean pulsed) throws IOException
    {    
        synchronized (out) {

            int mode;
            if (pulsed == true) {
                mode = 0x01;
            } else {
                mode = 0x00;
            }
            out[0] = (byte) 0x21;
            // The mode goes out as two bytes, low then high: pulsed sends 01 00.
            out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(mode));
            out[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(mode));
            usb.bulkOut(dataOutEndPoint, out, 3);
        }
    }

    /**
     * Read the calibration coefficients from EEPROM.
     */
    public void loadLS450CoefficientsFromEEPROM() throws IOException {
    	ls450Coefficients = new LS450Coefficients();
        // getAllLS450Info requires loadInfo first; the 200 ms pause comes before the read, and an
        // interrupt during it is ignored.
        loadInfo();
        //pause a bit
        try {
        	Thread.sleep(200);
        } catch (Exception e) {
        }
        ls450Coefficients = getAllLS450Info();
    }
    

	/**
	 * Throws NullPointerException until coefficients have been set or loaded.
	 */
	public double[] getO2ProbeCalibrationCoefficients() {
		return ls450Coefficients.getO2ProbeCalibrationCoefficients();
	}

	public void setO2ProbeCalibrationCoefficients(double[] afCalibrationO2Probe) {
		ls450Coefficients.setO2ProbeCalibrationCoefficients(afCalibrationO2Probe);
	}
	
    /**
     * Two panels, in this order: the functions panel, then the calibration panel.
     */
    public String[] getFeatureGUIClassnames() {
		Vector features = new Vector();
		
		features.add(panelPath + "." + featurePath);
		features.add(panelPath + "." + featurePath1);
   	
      return (String[])features.toArray(new String[0]);
	}

}
