/*
 * Drives a hyper-adapter attached to an HR4000 through the spectrometer's I2C calls: it sets the
 * adapter's DAC voltage, reads and writes its EEPROM, and manages calibration coefficients. Writes
 * go through writeI2C or writeToShaEeprom, which treat a status of 8 as success and re-send for up
 * to 5 seconds. Reads copy whatever the spectrometer returns. initSHA must run before the
 * calibration, file and restore methods, because it stores the channel and the coefficient object
 * they all use. Calibration first picks an integration time from a single scan, then scans every
 * voltage step and either keeps the new coefficients as length coefficients or reverts them.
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

public class SHAImpl extends USBFeature implements SHAGUIProvider {
	
	private SHAChannel shaChannel;
	private HR4000 spectrometer;
	private SHAConstants consts = new SHAConstants();
	private int numberVoltageSteps;
	/**
	 * Set by initSHA and null until then, so getCalibrationData, calibrate, restoreCalibration and
	 * getCalibrationTime need initSHA first.
	 */
	private SHACoefficients shaCoefficients;
	/**
	 * voltageStart and voltageEnd bound the sweep that initSHA divides into equal steps;
	 * adjustIntegrationTime sets the DAC to voltageStart.
	 */
	private double voltageStart = 0;
	private double voltageEnd = 5;
	private double voltageStep;
	/**
	 * In calibrate(), true keeps and saves the new coefficients, and false restores the previous
	 * ones.
	 */
	private boolean calibrate = true;
	/**
	 * Zero means not yet computed; getCalibrationTime then derives it from the spectrometer's
	 * current integration time.
	 */
	private double calibrationTime = 0;
	/**
	 * Relative GUI class names that getFeatureGUIClassnames prefixes with panelPath.
	 */
	protected String featurePath = "spectralhyperadapter.SHAPanel";
	protected String featurePath2 = "spectralhyperadapter.SHACalibrationPanel";

	public SHAImpl(USBInterface usb, 
			Spectrometer spectrometer) {
		super(usb);
		// The cast throws ClassCastException unless the given spectrometer is an HR4000.
		this.spectrometer = (HR4000) spectrometer;
	} 


	public boolean isHyperAdapterPresent() throws IOException{
		
		// check for the attachment of hyper-adapter on HR4000 by setting an
		// EEPROM address and reading back one byte
		
		byte data[] = new byte[2];
		
		//set SHA on I2c bus
		data[0] = 0;
		data[1] = (byte) 0;
		// This write is outside any catch, so its IOException reaches the caller, and its returned
		// status is ignored.
		spectrometer.setSHAI2CBytes((byte) 0x98, (byte) 0x02, data);
		data[0] = 17;
		data[1] = 0;
		
		int result = 8;
		byte startAddress[] = new byte[2];
		startAddress[0] = 0x0F;
		startAddress[1] = (byte) 0xFF;
		// Presence requires the address write to be acknowledged with status 8 within the 5-second
		// polling window; otherwise the method returns false.
		result = writeToShaEeprom(168, startAddress, 2);
		if(result != 8) return false;
		
		// readShaEeprom returns the requested length (1) unless the read throws, so true here
		// means the read call completed.
		result = readShaEeprom(169, data, 1);
		return result == 1;
	}
	
	/**
	 * @param  shaChannel channel whose coefficients and voltage steps are used
	 */
	public void initSHA(SHAChannel shaChannel) {
		// initialize the properties of this channel
		// like numberVoltageSteps etc
		this.shaChannel = shaChannel;
		shaCoefficients = shaChannel.getSHACoefficients();
		this.numberVoltageSteps = shaChannel.getNumberOfVoltageSteps();
		// Steps are spaced so the first and last land on voltageStart and voltageEnd: with 11
		// steps, (5-0)/10 gives 0.5 V.
		voltageStep = (voltageEnd-voltageStart)/(numberVoltageSteps-1.0);
	}

	/**
	 * Shifts the register right by one bit before sending and writes once, returning -1 unless
	 * that first write reports 8. It then re-sends two bytes until a status of 8 comes back or 5
	 * seconds pass, and returns 8 or -1; an IOException also gives -1.
	 */
	private int writeToShaEeprom(int reg, byte[] data, int length){
		int result = 0;
	  	try {
		  	result = spectrometer.setSHAI2CBytes((byte) (reg >> 1), (byte)length, data);
		  	if (result != 8) return -1;
		  	result = -1;
		  	
			// poll until the write is acknowledged, giving up after 5 seconds
			long start = System.currentTimeMillis();
			// result is -1 on entry, so the first pass always sends before checking.
			do{
				if (result == 8) return result;
				
				result = spectrometer.setSHAI2CBytes((byte) (reg >> 1), (byte) 2, data);
			} while(System.currentTimeMillis()-start <= 5000);
		
			return -1;
	  	} catch (IOException e) {
	  		return -1;
	  	}
	}
	

	/**
	 * Returns length when the read call completes and -1 when it throws IOException.
	 */
	private int readShaEeprom(int reg, byte[] data, int length){
	  	try {
		  	spectrometer.getSHAI2CBytes((byte) (reg >> 1), (byte)length);	
	  	} catch (IOException e) {
	  		return -1;
	  	}
		return length;
	}

	
	/**
	 * Sets the DAC voltage, clamped to the range 0 to 5 volts. 
	 * @return Status of the I2C write. Should be 8.
	 */
	public int setHyperAdapterDAC(double voltage) {    
		
		// set the voltage to the DAC
		byte data[] = new byte[2];
		if (voltage>5) voltage = 5;
		if (voltage<0) voltage = 0;
		// Maps 0 to 5 V linearly onto 0 to 0xFFF and truncates: 2.5 V gives 2047 (0x7FF), sent as
		// msb 0x07 and lsb 0xFF; 5 V gives 0x0F, 0xFF.
		short d = (short) (0xfff * voltage / 5.0);
		short msb = (short) (d & 0xFF00);
		msb = (short) (msb >> 8);
		short lsb = (short) (d & 0x00FF);
		data[0] = (byte) msb;
		data[1] = (byte) lsb;
		// Returns 8 on an acknowledged write and -1 on failure or timeout, as writeI2C does.
		int result = writeI2C(152, data, 2);
		
		return result;
		 
	}
	
	/*
	 * This methods reads the EEPROM of the hyper-adapter.
	 * start and length specify the address range.
	 * start - starting address of the read
	 * length - number of contiguous bytes to read
	 */
	
	public int readHyperAdapterEEPROM(byte[] data, int start, int length){
		
		// The preset byte is overwritten whenever the read below returns at least one byte.
		if (start==0 && length==1) data[0] = 17;
	
		int result = 8;

		byte i2c_byte_out[] = new byte[2];
		// The address is split into bits 8 to 11 and bits 0 to 7, so start 0x123 is sent as 0x01,
		// 0x23; bits above 11 are dropped.
		i2c_byte_out[0] = (byte) ((start & 0x0F00) >> 8);
		i2c_byte_out[1] = (byte) (start & 0x00FF);

		result = writeI2C(168, i2c_byte_out, 2);
		if (result != 8) return -1;
	
		// Returns the number of bytes copied into data, at most length, or -1.
		result = readI2C(169, data, length);
		
		return result;
	}
	
	/*
	 * This methods writes to the EEPROM of the hyper-adapter.
	 * start and length specify the address range.
	 * start - starting address of the write
	 * length - number of contiguous bytes to write
	 * output - data to be written
	 */
	
	public int writeHyperAdapterEEPROM(byte[] output, int start, int length){
	
		byte i2c_byte_out[] = new byte[3];
	
		int result = -1;
		
		// Each byte goes out as its own three-byte transaction (address high, address low, value),
		// so byte k of output lands at start+k.
		for(int addr=start; addr<start+length;addr++){
			i2c_byte_out[0] = (byte) ((addr & 0x0F00) >> 8);
			i2c_byte_out[1] = (byte) (addr & 0x00FF); 
			i2c_byte_out[2] = (byte) (output[addr-start]);
			result = writeI2C(168, i2c_byte_out, 3);
		}
	
		// Returns the status of the last byte written; with length 0 no write happens and -1 is
		// returned.
		return result;
	}


	protected int readI2C(int register, byte[] data, int length){
		
		byte[] bdata = new byte[0];
		try {
	  		bdata = spectrometer.getSHAI2CBytes((byte) (register >> 1), (byte) length);	  		
	  	} catch (IOException e) {
	  		return -1;
	  	}
	  	
		// copy the bdata contents to data byte array
		int n = Math.min(bdata.length, length);
		System.arraycopy(bdata,0,data,0,n);
		return n;
   	}


   protected int writeI2C(int register, byte[] data, int length){
   	
	   int result = length; 
	   byte[] bdata = new byte[length];
	  
	   
	   // Copies the first length bytes, so data must hold at least that many.
	   for(int i=0;i<length;i++) bdata[i] = (byte) data[i];
	   
	   try {
		  // The first send must report 8, or the method returns -1.
		  result = spectrometer.setSHAI2CBytes((byte) (register >> 1), (byte)length, bdata);
		  if (result != 8) return -1;
		  
		  result = -1;
		  // Retries for up to 5 seconds until a status of 8 comes back.
		  long start = System.currentTimeMillis();
		  while(result != 8){
			 if (System.currentTimeMillis()-start > 5000) return -1;
			 result = spectrometer.setSHAI2CBytes((byte) (register >> 1), (byte) 2, bdata);
		  }
	   } catch (IOException e) {
	  		return -1;
	   }
	  	
       return result;
   }



	/**
	 * This methods reads the length coefficients from the calibration file.
	 * It will set the following properties of this object.
	 * intercept, first, second, lenIntercept, lenFirst, lenSecond
	 */	
	public void getCalibrationData(File fileName){
		
		if (fileName != null) {
		  	// FLAG becomes 1 when the file ends before three lines are read; all three length
		  	// coefficients then revert to defaults, including any already parsed.
		  	int FLAG = 0;

	  		try {
	  			FileReader infile = new FileReader(fileName);
	  			String num = null;
		  		BufferedReader br = new BufferedReader(infile);	
	  			
	  			try {
	  			// Lines are, in order, length intercept, first and second, matching what
	  			// setCalibrationData writes; a non-numeric line throws NumberFormatException,
	  			// which is not caught here.
	  			if((num = br.readLine())==null) FLAG = 1;
	  			else shaCoefficients.setLenIntercept(Double.parseDouble(num));
	  			if((num = br.readLine())==null) FLAG = 1;
	  			else shaCoefficients.setLenFirst(Double.parseDouble(num));
	  			if((num = br.readLine())==null) FLAG = 1;
	  			else shaCoefficients.setLenSecond(Double.parseDouble(num));
	  			
	  			} finally {
	  				br.close();
	  			}
	  			
	  		} catch (IOException ie) {
	  		}
	  		
	  		if (FLAG == 1){
	  			shaCoefficients.setLenIntercept(shaCoefficients.getDefaultIntercept());
	  			shaCoefficients.setLenFirst(shaCoefficients.getDefaultFirst());
	  			shaCoefficients.setLenSecond(shaCoefficients.getDefaultSecond());
	  		}
	  		
	  		// An IOException, such as a missing file, leaves FLAG at 0 and keeps the previous
	  		// length coefficients; in either case the active coefficients are then set from the
	  		// length ones.
	  		shaCoefficients.setIntercept(shaCoefficients.getLenIntercept());
	  		shaCoefficients.setFirst(shaCoefficients.getLenFirst());
	  		shaCoefficients.setSecond(shaCoefficients.getLenSecond());
	  		
		}
	}
	
	/*
	 * This methods writes the length coefficients to the calibration file.
	 */	
	
	public void setCalibrationData(File fileName){
		
		if (fileName != null) {
	  		try {
	  			FileWriter outfile = new FileWriter(fileName);
	  			String num = null;
		  		BufferedWriter bw = new BufferedWriter(outfile);
		  		
		  		try {
		  		// Writes three lines in the order getCalibrationData reads them; the last line has
		  		// no trailing newline, and IO errors are ignored.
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
	  			
	  		} catch (IOException ie) {
	  		}
		}
	} 
	
	/*
	 * This methods exercise the calibration procedure on the device.
	 * It will run the necessary spectrometer calls to fill in the
	 * calibration properties of thsi object.
	 */
	
	public void calibrate(){
		// Locks the spectrometer object so other code synchronized on it cannot change its
		// settings during the run.
		synchronized(spectrometer){
		
		int intTime = adjustIntegrationTime();
		
		// intTime times the step count, divided by 1,000,000: 100000 with 11 steps gives 1.1.
		calibrationTime = ((double) (intTime*shaChannel.getNumberOfVoltageSteps())/1000000.0);
		
		try{
			spectrometer.setIntegrationTime(intTime);
			
			// Copies the phase coefficients aside before scanning so the else branch can put them
			// back.
			shaCoefficients.setPhaseInterceptOut(shaCoefficients.getPhaseIntercept());
      		shaCoefficients.setPhaseFirstOut(shaCoefficients.getPhaseFirst());
      		shaCoefficients.setPhaseSecondOut(shaCoefficients.getPhaseSecond());
		
			// Scans once per voltage step; the intercept, first and second values left afterwards
			// are what the true branch keeps.
			double scans[][] = shaChannel.getScans(numberVoltageSteps, null); 
			shaChannel.getCalibrationConstants(scans); 
		  	
			if (calibrate == true){
		  		shaCoefficients.setLenIntercept(shaCoefficients.getIntercept());
		  		shaCoefficients.setLenFirst(shaCoefficients.getFirst());
		  		shaCoefficients.setLenSecond(shaCoefficients.getSecond());
		  		shaChannel.saveSHACoefficients(); 
			}
			else{
				shaCoefficients.setPhaseIntercept(shaCoefficients.getPhaseInterceptOut());
        			shaCoefficients.setPhaseFirst(shaCoefficients.getPhaseFirstOut());
				shaCoefficients.setPhaseSecond(shaCoefficients.getPhaseSecondOut());
				shaCoefficients.setIntercept(shaCoefficients.getLenIntercept());
		 	 	shaCoefficients.setFirst(shaCoefficients.getLenFirst());
		  		shaCoefficients.setSecond(shaCoefficients.getLenSecond());
			}	
		}catch(IOException ex){ ex.printStackTrace(); }
		}
	}

	/**
	 * Tunes the integration time from scans taken at voltageStart so the peak falls between 40%
	 * and 75% of the channel's maximum counts. It starts at 100000, is capped at 1700000 and makes
	 * at most 10 attempts.
	 */
	private int adjustIntegrationTime(){
	
		setHyperAdapterDAC(voltageStart);
		double maxCounts = shaChannel.getMaxNumberOfCounts();
		double maxVal = maxCounts;
		int intTime = 100000;
		int maxIntTime = 17*intTime;
		
		int k=0;
		// maxVal starts equal to maxCounts, so the loop runs at least once when maxCounts is
		// positive.
		while (maxVal>maxCounts*0.75 && intTime<maxIntTime && k<10){
			k++;
			try{
				spectrometer.setIntegrationTime(intTime);
				double temp[][] = shaChannel.getScans(1,null);
				maxVal = getMax(temp[0]);
				// Uses integer arithmetic: with maxCounts 1000, a peak of 900 turns 100000 into
				// 66666, and a later peak of 300 turns that into 99999; a peak between 750 and 800
				// keeps the time and scans again.
				if (maxVal>maxCounts*0.8) intTime = 2*intTime/3;
				if (maxVal<maxCounts*0.4){ 
				intTime = 3*intTime/2;
				// Resetting maxVal forces another pass after the time is lengthened.
				maxVal = maxCounts;
				}
			}catch(IOException ex){ex.printStackTrace();} 
		}
	
		// The loop stops once intTime reaches the cap, so it can end above the cap and is clamped
		// here.
		if (intTime>maxIntTime) intTime=maxIntTime;

		return intTime;
	}
	
	/**
	 * Resets both the length and the active coefficients to the defaults and saves them for the
	 * channel.
	 */
	public void restoreCalibration(){
		shaCoefficients.setLenIntercept(shaCoefficients.getDefaultIntercept());
	  	shaCoefficients.setLenFirst(shaCoefficients.getDefaultFirst());
	  	shaCoefficients.setLenSecond(shaCoefficients.getDefaultSecond());

		shaCoefficients.setIntercept(shaCoefficients.getDefaultIntercept());
		shaCoefficients.setFirst(shaCoefficients.getDefaultFirst());
		shaCoefficients.setSecond(shaCoefficients.getDefaultSecond());

		shaChannel.saveSHACoefficients();
	}

	private double getMax(double[] data){
		// Starts at zero, so an empty array or all-negative values yield 0.
		double maxdata = 0.0;
		for(int i=0; i<data.length; i++)
		  if(maxdata<data[i]) 
		  	maxdata=data[i];
		
		return maxdata;
	}

	public double getCalibrationTime(){
		// Zero means calibrate has not set a value yet; once nonzero, the value is cached and
		// returned unchanged.
		if(calibrationTime == 0){
			int intTime = spectrometer.getActualIntegrationTime();
			calibrationTime = ((double) (intTime*shaChannel.getNumberOfVoltageSteps())/1000000.0);
		}
		return calibrationTime;
	}
	public SHAChannel getSHAChannel(){return(shaChannel);}
	
	/**
	 * Returns two names, each built from panelPath, a dot and one relative path, in field order.
	 */
	public String[] getFeatureGUIClassnames() {
		Vector features = new Vector();
		features.add(panelPath + "." + featurePath);
		features.add(panelPath + "." + featurePath2);
		return (String[]) features.toArray(new String[0]);
	}

	
	/**
	 * Lists the constructor and each public method with its JVM type descriptor, one per line
	 * after a header line.
	 */
	private static String __extern__ = "__extern__\n"
	+ "<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;Lcom/ralvadex/omnidriver/spectrometer/Spectrometer;)V\n" 
	+ "isHyperAdapterPresent,()Z\n"
	+ "initSHA,(Lcom/ralvadex/omnidriver/spectrometer/sha/SHAChannel;)V\n"
	+ "setHyperAdapterDAC,(D)I\n"
	+ "readHyperAdapterEEPROM,([BII)I\n"	
	+ "writeHyperAdapterEEPROM,([BII)I\n"
	+ "getCalibrationData,(Ljava/io/File;)V\n"
	+ "setCalibrationData,(Ljava/io/File;)V\n"
	+ "calibrate,()V\n"
	+ "restoreCalibration,()V\n"
	+ "getCalibrationTime,()D\n"
	+ "getSHAChannel,()Lcom/ralvadex/omnidriver/spectrometer/sha/SHAChannel;\n"
	+ "getFeatureGUIClassnames,()[Ljava/lang/String;\n";
}
