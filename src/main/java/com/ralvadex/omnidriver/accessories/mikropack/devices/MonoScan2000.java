/*
 * Drives a single-node wavelength scanner over a serial port. The constructor checks that the node
 * reports number 0, reads the controller's program sequence, and builds a
 * wavelength-to-motor-position table from its run of "lr-" entries. Those entries are taken as 10
 * nm apart starting at 200 nm and are interpolated linearly onto a 1 nm grid. goToWavelength
 * clamps a request to the table range, picks the nearest grid point, clamps the position to the
 * node limits, moves, and then records the wavelength that shiftWavelength builds on.
 */
package com.ralvadex.omnidriver.accessories.mikropack.devices;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.omnidriver.accessories.mikropack.exceptions.TimeoutException;
import com.ralvadex.spam.numericalmethods.NumericalMethods;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

/**
 * Model of the MonoScan2000.
 **/
 
public class MonoScan2000 extends MPDeviceBase {
	/**
	 * Program lines after spaces are stripped and letters are lowercased.
	 */
	private String EEPROM[];
	
    /**
    * Constructor - Initialize Limits and firmware Configuration.
    */
    public MonoScan2000(UniRS232 serPort) throws IOException, TimeoutException {
		super(serPort);
        // Replaces the inherited node array with a single entry.
        nodes =  new Node[1];
        
        nodes[0] = new Node(Node.SINGLE());
        
        try{
            // A mismatch IOException thrown here is caught by the handler below, which nulls the
            // node again and rethrows it unchanged.
            int k = getNodeNumber(nodes[0]);
            if(k != 0){
                nodes[0] = null;
                throw new IOException("Node number did not match.");
            }
        }catch(Exception e){
            nodes[0] = null;
            if(e instanceof IOException) throw (IOException)e;
            if(e instanceof TimeoutException) throw (TimeoutException)e;
            // Any other failure is rethrown as an IOException carrying the original text.
            throw new IOException("Unable to read node number: " + e);
        }
        
        EEPROM = getProgramSequence(nodes[0]);
        //strip spaces and lowercase each line.
        for(int i = 0; i < EEPROM.length; i++){
	        // Lowercasing makes the "lr-" prefix test below independent of case.
	        String s = EEPROM[i].replaceAll(" ", "");
    	    s = s.toLowerCase();
        	EEPROM[i] = s;
		}
        
        //get serial number.
        serialNumber = new Integer(EEPROM[1].substring(2)).intValue();
        
        printEEPROM(EEPROM, System.err);
                
        //find the correct record.
        //extract wavelength info from firmware.
        int startIndex = -1;
        int endIndex = -1;
        int i = 0;
        
        // After the first match the loop still increments, so i starts one past startIndex. For
        // entries 3, 4, 5 followed by a non-"lr-" line at 6, startIndex is 3 and the scan begins
        // at 4.
        for(i = 0; startIndex == -1 && i < EEPROM.length; i++){
        	if(EEPROM[i].startsWith("lr-")){
        		startIndex = i;
    		}
		}
		
		// Finds the first non-"lr-" line after the run, which gives endIndex 6 in that example, so
		// there are 3 entries.
		while(endIndex == -1 && i < EEPROM.length){
			if(!EEPROM[i].startsWith("lr-")){
				endIndex = i;
			}
			i++;
		}
		// A run of "lr-" entries that reaches the end of the list ends with the list.
		if(startIndex != -1 && endIndex == -1){
			endIndex = EEPROM.length;
		}
		
		// This is reached with both indices at -1 only when no line starts with "lr-".
		if(startIndex == -1 || endIndex == -1){
			throw new IOException("Unable to extract wavelengths from program.");
		}else{
			//Read positions.
			storedWavelength = new double[endIndex - startIndex];
			readPosition = new double[endIndex - startIndex];
			for(i = 0; i < storedWavelength.length; i++){
				// Wavelengths are assumed rather than read: 3 entries give 200, 210 and 220.
				storedWavelength[i] = 200f + (10 * i);
				// substring(2) keeps the '-' of "lr-", so "lr-1500" parses as -1500.
				readPosition[i] = new Double(EEPROM[startIndex + i].substring(2)).floatValue();
			}
			
			minimumWavelength = storedWavelength[0];
			maximumWavelength = storedWavelength[storedWavelength.length - 1];
			
			//Interpolate positions to allow us to move in 1 nanometer increments
			interpolatedWavelength = new double[storedWavelength.length * 10];
			for(i = 0; i < interpolatedWavelength.length; i++){
				// With 3 stored points this grid holds 30 values, from 200 to 229.
				interpolatedWavelength[i] = 200f + (i);
			}
			try{
				// Any failure is reported as an IOException.
				motorPositions = NumericalMethods.linearSpline(storedWavelength, readPosition, interpolatedWavelength);
			}catch(Exception e){
				throw new IOException("Unable to interpolate motor positions: " + e);
			}
		}
		
        setResponseMode(nodes[0], RESPONSE_MODE_NOTIFY);
        notifyPositionEnable(nodes[0]);
        negativeLimit[nodes[0].getIndex()] = getNegativeLimit(nodes[0]); 
        positiveLimit[nodes[0].getIndex()] = getPositiveLimit(nodes[0]);
        // Seeds the saved position before the first move.
        currentPosition[nodes[0].getIndex()] = getPosition(nodes[0]);
        
        maxSpeed = 300;
        setSpeed(nodes[0], maxSpeed);
        //Magic number.
        speedFactor = 61.3d;
        
        // Starting at the minimum gives currentWavelength a defined value.
        goToWavelength(minimumWavelength);
    }

    
	public int getSerialNumber(){
		return serialNumber;
	}
		
	public void goToWavelength(double value) throws IOException, TimeoutException {
		if(value < minimumWavelength) value = minimumWavelength;
		if(value > maximumWavelength) value = maximumWavelength;
		
		//Interpolate to find values.
		int index = NumericalMethods.findNearestElement(interpolatedWavelength, value);
		// The double position is truncated toward zero.
		int intPos = (int)motorPositions[index];
		// The limits read at construction bound every move.
		if(intPos < negativeLimit[0])intPos = negativeLimit[0];
		if(intPos > positiveLimit[0])intPos = positiveLimit[0];
		loadAbsolutePosition(nodes[0], intPos);
		moveAndWait(nodes[0]);
		
		currentWavelength = value;
		currentPosition[0] = intPos;
	}
	
	/**
    * increase or decrease value by an amount.
    *
    */
	public void shiftWavelength(double shift) throws IOException, TimeoutException {
		// shiftWavelength clamps here as well, even though goToWavelength clamps again.
		double k = currentWavelength + shift;
		if(k > maximumWavelength){
			k = maximumWavelength;
    	}else if(k < minimumWavelength){
    		k = minimumWavelength;
    	}
    	//set the wavelength with new value.
    	goToWavelength(k);
    }
    
    /**
    * get the value of the current wavelength.
    * 
    */
    public double getCurrentWavelength(){
    	return currentWavelength;
	}
    
    
    double storedWavelength[];
    double interpolatedWavelength[];
    double readPosition[];
    double motorPositions[];
	double minimumWavelength;
	double maximumWavelength;
	
	double currentWavelength;

	
	int serialNumber;
		
    private static String __extern__ = 
      "__extern__\n" +
        "<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\n" +
        "getSerialNumber,()I\n" +
        "goToWavelength,(D)V\n" +
        "shiftWavelength,(D)V\n" +
        "getCurrentWavelength,()D\n" +
        "";
}
