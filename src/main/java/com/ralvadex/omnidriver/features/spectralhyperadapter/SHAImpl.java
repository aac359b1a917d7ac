/*
 * Drives an adapter fitted to an HR4000 through the spectrometer's setSHAI2CBytes and
 * getSHAI2CBytes calls, to set its DAC voltage, read and write its EEPROM, and calibrate its
 * coefficients. initSHA must run before calibrate, restoreCalibration, getCalibrationData or
 * getCalibrationTime, since they use the channel and coefficient objects it stores. Calibration
 * first picks an integration time from single scans at the start voltage, then takes one scan per
 * voltage step and has the channel fit constants from them. File load and save go through the len
 * coefficient set, which load then copies into the working set.
 */
package com.ralvadex.omnidriver.features.spectralhyperadapter;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.hr4000.HR4000;
import com.ralvadex.omnidriver.spectrometer.sha.SHAChannel;
import com.ralvadex.omnidriver.spectrometer.sha.SHACoefficients;
import com.ralvadex.omnidriver.spectrometer.sha.SHAConstants;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

public class SHAImpl extends USBFeature implements SHAGUIProvider
{
    private SHAChannel shaChannel;
    private HR4000 spectrometer;
    private SHACoefficients shaCoefficients;
    private SHAConstants consts = new SHAConstants();
    private int numberVoltageSteps;
    private double voltageStart = 0.0;
    private double voltageEnd = 5.0;
    private double voltageStep;
    private boolean calibrate = true;
    private double calibrationTime = 0.0;

	/**
	 * The class name for the SHA panel.
	 */
	protected String featurePath = "spectralhyperadapter.SHAPanel";

	/**
	 * The class name for the SHA calibration panel.
	 */
	protected String featurePath2 = "spectralhyperadapter.SHACalibrationPanel";

    
    public SHAImpl(USBInterface usbInt, Spectrometer spectrometer)
    {
        super(usbInt);
        // A Spectrometer that is not an HR4000 fails here with a ClassCastException.
        this.spectrometer = (HR4000)spectrometer;
    }

    /**
       Returns true if the SHA is plugged into the HR4000.
       @return true if SHA is plugged in; false otherwise.
     */
    public boolean isHyperAdapterPresent() throws IOException
    {
        byte[] data = new byte[2];
        data[0] = (byte)0x00;
        data[1] = (byte)0x00;

        // send a write command to them to read next.
        spectrometer.setSHAI2CBytes((byte)(0x98), (byte)2, data );
        data[0] = 0x11;
        data[1] = 0x00;
        int result = 8;
        byte[] startAddress = new byte[2];
        startAddress[0] = (byte)0x0F;
        startAddress[1] = (byte)0xFF;

        // The EEPROM address 0x0FFF goes out as two bytes; unless writeToShaEeprom returns 8, the
        // adapter is reported absent. The result of the zero-byte write above is not checked.
        result = writeToShaEeprom(0xA8, startAddress, 2);
        if(result != 8) {
            return false;
        }

        // readShaEeprom returns 1 whenever getSHAI2CBytes does not throw, so presence rests on
        // that call succeeding; the bytes read are not examined.
        result = readShaEeprom(0xA9, data, 1);
        if (result == 1)    // read succeeded
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public void initSHA(SHAChannel chan)
    {
        shaChannel = chan;
        shaCoefficients = shaChannel.getSHACoefficients();
        numberVoltageSteps = chan.getNumberOfVoltageSteps();
        // Spreads the 0 to 5 V range over the steps: 11 steps give 5 / 10 = 0.5 V apart.
        voltageStep = (voltageEnd - voltageStart)/(numberVoltageSteps - 1.0);
    }
    
    private int writeToShaEeprom(int address, byte[] data, int length)
    {
        long start;
        int result = 0;

        try{
            // address >> 1 turns the 8-bit I2C address byte into the 7-bit address, so 0xA8 and
            // 0xA9 both become 0x54.
            result = spectrometer.setSHAI2CBytes((byte) (address >> 1), (byte) length, data);
            if(result != 8)
                return -1;
            // Setting -1 makes the first pass send another write. A later write that returns 8
            // makes the next pass return 8; otherwise the loop ends after 5000 ms with -1.
            result = -1;
            start = System.currentTimeMillis();
            do{
                if(result == 8)
                {
                    return result;
                }
                result = spectrometer.setSHAI2CBytes((byte)(address >> 1), (byte)(2), data);
            }while((System.currentTimeMillis() - start) <= 5000);
        }catch(IOException e)
        {
            return -1;
        }
        
        return -1;

    }

    
    private int readShaEeprom(int address, byte[] data, int length)
    {
        try{
            spectrometer.getSHAI2CBytes((byte) (address >> 1), (byte)length);
            // Reports length without checking how many bytes came back.
            return length;
        }catch(IOException e)
        {
            return -1;
        }
    }
    
	/**
	   Sets the SHA DAC to given voltage.
	   @param voltage value to set.
	   @return 8 for success; -1 for failure.
	 */
	public int setHyperAdapterDAC(double voltage)
	{
        byte[] data = new byte[2];
        
		if(voltage > 5.0)
			voltage = 5.0;
		if(voltage < 0.0)
			voltage = 0.0;
		
		// Clamping keeps the code within 0 to 4095. At 2.5 V, 4095 * 2.5 / 5 = 2047.5 truncates to
		// 2047 = 0x07FF, sent as 0x07 then 0xFF; 5.0 V gives 0x0FFF.
		short d = (short) ((4095.0 * voltage)/5.0);
		short msb = (short) ((d & 0xFF00) >> 8);
		short lsb = (short) (d & 0x00FF);
		data[0] = (byte) msb;
		data[1] = (byte) lsb;
	
		int result = writeI2C(0x98, data, 2);

		return(result);
	}
	
	/**
	 *  Reads from the Hyper Adapter using the i2c command
	 */
	public int readHyperAdapterEEPROM(byte[] data, int start, int length)
	{
		// Presets data[0] to 0x11 for a one-byte read at address 0; readI2C overwrites it only if
		// a byte comes back.
		if(start == 0 && length == 1)
			data[0] = (byte) 0x11;
		
		int result = 8;
		byte[] i2c_out = new byte[2];
		// The address is sent as bits 8 to 11, then bits 0 to 7, so start 0x123 becomes 0x01, 0x23
		// and any higher bits are dropped.
		i2c_out[0] = (byte) ((start & 0x0F00) >> 8);
		i2c_out[1] = (byte) (start & 0x00FF);

		result = writeI2C(0xA8, i2c_out, 2);
		
		if(result != 8)
			return -1;

		result = readI2C(0xA9,data,length);
		
		return result;
	}		

	/**
	   Writes length bytes at start address to the hyper adapter eeprom
	   @param values the values to be written.
	   @param start the address to which the values will be written.
	   @param length the number of byte to be written.
	   @return 8 for success; -1 otherwise.
	 */
	public int writeHyperAdapterEEPROM(byte[] values, int start, int length)
	{
		byte[] i2c_out = new byte[3];
		int result = -1;
		// Each byte goes in its own three-byte frame: address high, address low, value. values
		// needs at least length bytes. Only the last write's result is returned, and a length of 0
		// returns -1.
		for(int addr = start; addr < (start + length); addr++)
		{
			i2c_out[0] = (byte) ((addr & 0x0F00) >> 8);
			i2c_out[1] = (byte) (addr & 0x00FF);
			i2c_out[2] = values[addr - start];
			result = writeI2C(0xA8, i2c_out, 3);
		}
		return(result);
	}

	/**
	   Reads data from given address
	   @param address the address from which to read. 
	   @param data the array holding the read data. 0 already offset.
	   @param length the number of bytes to read.
	   @return the number of bytes read, at most length; -1 if the read failed.
	 */
	protected int readI2C(int address, byte[] data, int length)
    {
        byte[] bdata = new byte[0];
		try {
            // data must hold at least length bytes.
            bdata = spectrometer.getSHAI2CBytes((byte) (address >> 1), (byte) length);
        }catch (IOException e)
        {
            return -1;
        }
        // If fewer bytes come back than asked for, the rest of data is left unchanged, and the
        // count actually copied is returned.
        int n = Math.min(bdata.length, length);
        System.arraycopy(bdata, 0, data, 0, n);
        return n;
    }

	/**
	   Writes data to address.
	   @param address the address to write to.
	   @param data the data to write.
	   @param length the number of bytes to write.
	   @return 8 for success or -1 for failure.
	 */
	protected int writeI2C(int address, byte[] data, int length)
	{
		int result = length;
		// Copies only the first length bytes, so data shorter than length throws
		// ArrayIndexOutOfBoundsException.
		byte[] bdata = new byte[length];
		for (int i=0; i<bdata.length; i++) {
			bdata[i] = data[i];
		}
		try {
	        result = spectrometer.setSHAI2CBytes((byte) (address>>1), (byte) length, bdata);
	        if(result != 8) return -1;
	        result = -1;
	        // As in writeToShaEeprom, the writes repeat for up to 5 seconds until one returns 8;
	        // -1 is returned on timeout.
	        long start = System.currentTimeMillis();
	        do {
	        	if(result == 8) return result;
	        	if(System.currentTimeMillis() - start > 5000) return -1;
	        	result = spectrometer.setSHAI2CBytes((byte) (address >> 1), (byte) 2, bdata);
	        } while (result != 8);
		}
		catch(IOException e) {
			return -1;
		}
		return result;
	}

    public void getCalibrationData(File file)
    {
		int i=0;
        // A null file leaves both coefficient sets unchanged.
        if (file == null) {
            return;
        }

	    
	    try{
	    	FileReader infile = new FileReader(file);
	    	String num = null;
	    	BufferedReader br = new BufferedReader(infile);

	    	// Lines are read in the order intercept, first, second; a missing line sets i to mark
	    	// the file short.
	    	try {
	    	num = br.readLine();
	    	if (num == null) {
	    		i = 1;
            }  
	    	else {
	    		shaCoefficients.setLenIntercept(Double.parseDouble(num));
	    	}

	    	num = br.readLine();
	    	if (num == null) {
	    		i = 1;
	    	}
	    	else {
	    		shaCoefficients.setLenFirst(Double.parseDouble(num));
	    	}

	    	num = br.readLine();
	    	if (num == null) {
	    		i = 1;
            }
	    	else {
	    		shaCoefficients.setLenSecond(Double.parseDouble(num));  
	    	}
	    	} finally {
	    		br.close();
	    	}
	    }
	    catch (IOException e) {}

	    // If any line is missing, all three len values go back to defaults, even the ones already
	    // parsed: a two-line file ends with defaults only. An IOException, such as a file that
	    // cannot be opened, is swallowed with i still 0, so the len values keep what they held.
	    if (i == 1) {
	        shaCoefficients.setLenIntercept(shaCoefficients.getDefaultIntercept());
	    	shaCoefficients.setLenFirst(shaCoefficients.getDefaultFirst());
	    	shaCoefficients.setLenSecond(shaCoefficients.getDefaultSecond());
	    }

	    // The working set is made equal to the len set, whether it was loaded or defaulted.
	    shaCoefficients.setIntercept(shaCoefficients.getLenIntercept());
	    shaCoefficients.setFirst(shaCoefficients.getLenFirst());
	    shaCoefficients.setSecond(shaCoefficients.getLenSecond());

	    return;
        
    }
    
    public void setCalibrationData(File file)
    {
        if (file == null) {
            return;
        }
	    
	    try{
	    	FileWriter outfile = new FileWriter(file);
	    	String num = null;
	    	BufferedWriter bw = new BufferedWriter(outfile);

	    	try {
	    	// Writes the len values one per line in the order getCalibrationData reads them; the
	    	// last line has no newline, which readLine still returns.
	    	num = Double.toString(shaCoefficients.getLenIntercept());
	    	bw.write(num);
	    	bw.newLine();

	    	num = Double.toString(shaCoefficients.getLenFirst());
	    	bw.write(num);
	    	bw.newLine();

	    	num = Double.toString(shaCoefficients.getLenSecond());
	    	bw.write(num);
	    	} finally {
	    		bw.close();
	    	}
	    }
	    catch (IOException e) {}

	    return;
       
    }
    
    public void calibrate()
    {
    	
    	// Holding the spectrometer's lock keeps other code synchronized on it from scanning or
    	// changing integration time during the sweep.
    	synchronized (spectrometer) {
	    	
	    	int intTime = adjustIntegrationTime();
	    	
	    	// For example, 100000 * 50 steps / 1000000 = 5.0.
	    	calibrationTime = (intTime * shaChannel.getNumberOfVoltageSteps())/1000000.0;
	    	
	    	try{
	    		spectrometer.setIntegrationTime(intTime);
		    
	    		// The phase coefficients are copied to the Out set before the fit, so the else
	    		// branch can put them back.
	    		shaCoefficients.setPhaseInterceptOut(shaCoefficients.getPhaseIntercept());
	    		shaCoefficients.setPhaseFirstOut(shaCoefficients.getPhaseFirst());
	    		shaCoefficients.setPhaseSecondOut(shaCoefficients.getPhaseSecond());
		    
	    		shaChannel.getCalibrationConstants(shaChannel.getScans(numberVoltageSteps, null));
		    
	    		// If calibrate is set, the freshly fitted working values become the len values and
	    		// the channel saves them; otherwise the phase and working values are restored.
	    		if (calibrate) {
	    			shaCoefficients.setLenIntercept(shaCoefficients.getIntercept());
	    			shaCoefficients.setLenFirst(shaCoefficients.getFirst());
	    			shaCoefficients.setLenSecond(shaCoefficients.getSecond());

	    			shaChannel.saveSHACoefficients();
	    		}
		    
	    		else
	    		{
	    			shaCoefficients.setPhaseIntercept(shaCoefficients.getPhaseInterceptOut());
	    			shaCoefficients.setPhaseFirst(shaCoefficients.getPhaseFirstOut());
	    			shaCoefficients.setPhaseSecond(shaCoefficients.getPhaseSecondOut());

	    			shaCoefficients.setIntercept(shaCoefficients.getLenIntercept());
	    			shaCoefficients.setFirst(shaCoefficients.getLenFirst());
	    			shaCoefficients.setSecond(shaCoefficients.getLenSecond());

	    		}
	    	}catch(IOException ex)
	        {
	        	ex.printStackTrace();
	        }
       }
    }

    private int adjustIntegrationTime()
    {
    	double maxCounts;
    	double temp[][];
    	double maxVal;
    	int k;
        
    	// The scans that tune the integration time are taken at the start voltage.
    	setHyperAdapterDAC(voltageStart + 0.0);
        
 	
    	maxCounts = shaChannel.getMaxNumberOfCounts();
    	maxVal = maxCounts;
    	int intTime = 100000;
        
    	int maxIntTime = intTime*17;
        
        
        k=0;
        // Loops while the last peak is above 75% of maxCounts, intTime is below 1700000 and fewer
        // than 10 tries are done; maxVal starts at maxCounts, so at least one scan runs. With
        // maxCounts 1000, a peak of 900 cuts 100000 to 66666, a peak of 300 raises it to 150000
        // and resets maxVal so the loop goes on, a peak of 600 ends the loop, and 780 repeats the
        // same time.
        while(maxVal > maxCounts*.75 && intTime < maxIntTime && k < 10)
        {
            // Counted before the scan, so a scan that keeps failing still uses up the tries.
            k++;
            try{
                spectrometer.setIntegrationTime(intTime);

                temp = shaChannel.getScans(1, null);
                maxVal = getMax(temp[0]);
            
                if(maxVal > maxCounts*.80)
                    intTime = 2*intTime/3;
                if(maxVal < maxCounts*.40)
                {
                    intTime = 3*intTime/2;
                    maxVal = maxCounts;
                }
            }catch(IOException ex)
            {
            	ex.printStackTrace();
            }
        }
        
        // Growth by 3/2 can pass the cap on the last step, as 1200000 goes to 1800000, which is
        // clamped to 1700000.
        if(intTime > maxIntTime)
            intTime = maxIntTime;
        
        return intTime;
    }
    
    public void restoreCalibration()
    {
    	// Puts both the len and working sets back to defaults, then has the channel save them.
    	shaCoefficients.setLenIntercept(shaCoefficients.getDefaultIntercept());
    	shaCoefficients.setLenFirst(shaCoefficients.getDefaultFirst());
    	shaCoefficients.setLenSecond(shaCoefficients.getDefaultSecond());
    	
    	shaCoefficients.setIntercept(shaCoefficients.getDefaultIntercept());
	    shaCoefficients.setFirst(shaCoefficients.getDefaultFirst());
	    shaCoefficients.setSecond(shaCoefficients.getDefaultSecond()); 
	    
	    shaChannel.saveSHACoefficients();
    }
    
    
    private double getMax(double[] data) {
       // Starting at 0 means an empty or all-negative scan gives 0.
       double maxdata = 0;
       for (int i = 0;i < data.length; i++) {
          if (maxdata < data[i]) maxdata = data[i]; 
       }
       return maxdata;
    }  
    

	public double getCalibrationTime()
	{
		// Before any calibrate, the time is worked out from the spectrometer's actual integration
		// time and cached; later calls return the cached value until calibrate sets it again.
		if(calibrationTime == 0.0)
		{
			int intTime = spectrometer.getActualIntegrationTime();
			
			calibrationTime = (intTime * shaChannel.getNumberOfVoltageSteps())/1000000.0;
			
		}
		
		
		return calibrationTime;
	}
	
	public SHAChannel getSHAChannel()
	{
		return shaChannel;
	}


	/**
	 * Returns the main panel name first, then the calibration panel name, each being panelPath
	 * joined to its feature path with a dot.
	 */
	public String[] getFeatureGUIClassnames()
	{
		Vector features = new Vector();
		features.add(panelPath + "." + featurePath);
		features.add(panelPath + "." + featurePath2);
		return (String[])features.toArray(new String[] {});
	}


	private static String __extern__ = "__extern__\n" +
			"<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;Lcom/ralvadex/omnidriver/spectrometer/Spectrometer;" +
			")V\n" +
			"isHyperAdapterPresent,()Z\n" +
			"initSHA,(Lcom/ralvadex/omnidriver/spectrometer/sha/SHAChannel;)V\n" +
			"setHyperAdapterDAC,(D)I\n" +
			"readHyperAdapterEEPROM,([BII)I\n" +
			"writeHyperAdapterEEPROM,([BII)I\n" +
			"getCalibrationData,(Ljava/io/File;)V\n" +
			"setCalibrationData,(Ljava/io/File;)V\n" +
			"calibrate,()V\n" +
			"restoreCalibration,()V\n" +
			"getCalibrationTime,()D\n" +
			"getSHAChannel,()Lcom/ralvadex/omnidriver/spectrometer/sha/SHAChannel;\n" +
			"getFeatureGUIClassnames,()[Ljava/lang/String;\n";
	

}
