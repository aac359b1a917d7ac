/*
 * Adds a detector saturation level to the QE65000 thermoelectric control and keeps it in the same
 * EEPROM slot as the TEC enable flag, fan enable flag and set point. The base constructor calls
 * initTECState, which resolves to this class's version, so the level is read before this
 * constructor's body runs. persistTECState writes it back together with the other state, and
 * changing the set point briefly turns the TEC off.
 */
package com.ralvadex.omnidriver.features.thermoelectric;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

public class ThermoElectricImpl_NIRQuest extends ThermoElectricImpl_QE65000{
	
	/**
	 * Declared without an initializer, so the value assigned by initTECState during the base
	 * constructor is not overwritten once that constructor returns.
	 */
	private int saturationIntensity;
	public ThermoElectricImpl_NIRQuest(USBInterface usbInt) throws IOException {
		super(usbInt);
	}

	public int getSaturationIntensity(){
		return saturationIntensity;
	}

	/**
	 * Refused unless key matches a fixed string; otherwise the level is changed in memory and
	 * written to the EEPROM, and false means the write threw, although the in-memory value has
	 * already changed.
	 */
	public boolean setSaturationIntensity(int newSaturationIntensity, String key){
	    if (key.compareTo("wpT379hLw") !=0)
	    	return false;

		saturationIntensity = newSaturationIntensity;
		try {
			persistTECState();
		} catch (IOException exception) {
			return false;
		}
		return true;
	}
	
	public void setDetectorSetPointCelsius(double tempCelsius) throws IOException
    {
    	
    	// The TEC is switched off without resending the set point, and the new set point follows a
    	// 100 ms pause. The fan is then turned on, and the TEC is re-enabled only if it was on
    	// before.
    	boolean tecEnabledInitially = getTECEnable().booleanValue();
    	if (tecEnabledInitially){
    		setTECEnable(false, false);
    		
    		try {
    			Thread.sleep(100L);
    		}catch(InterruptedException ex) {
    			ex.printStackTrace();
    		}
    	}
        super.setDetectorSetPointCelsius(tempCelsius);
        
        setFanEnable(true);
        if (tecEnabledInitially)
        	setTECEnable(true, false);
    }
    
   
	protected void initTECState() throws IOException
	{
		byte[] tecState = new byte[15];
		// Stays -1 if the slot holds no valid state, and getSaturationIntensity then reports -1.
		saturationIntensity = -1; //unknown until read from the EEPROM
		synchronized(in) {
			synchronized(out){
				out[0] = 0x05;
				out[1] = 0x11;
				usb.bulkOut(dataOutEndPoint, out, 2);
				usb.bulkIn(lowSpeedInEndPoint, in, 17);

				// tec state not yet/probably never set
				if(((in[2] != 0) && (in[2] != 1)) || ((in[3] != 0) && (in[3] != 1)))  {
					return; //tec state initialized from tecEnabled initialization above
				}

				for (int i = 2; i < 17; i++)
					tecState[i - 2] = in[i];
			}
		}
		try{
			tecEnabled = new Boolean((tecState[0] & 0x01) != 0);
			boolean storedFanEnabled = (tecState[1] & 0x01) != 0;
			fanEnabled = new Boolean(storedFanEnabled);
			double sp = ByteRoutines.makeWord(tecState[3], tecState[2]);
			if(sp != 0)
				sp /= 10;
			setPoint = new Double(sp);
			setTECEnable(tecEnabled.booleanValue());
			setFanEnable(storedFanEnabled);
			
			// Bytes 4 to 7 hold the level in the order persistTECState writes it; values above
			// 65535 or not positive become 65535, so a stored 0 reads as 65535.
			saturationIntensity = ByteRoutines.makeDWord
				(tecState[7], tecState[6], tecState[5], tecState[4]);
			if((saturationIntensity > 65535) || saturationIntensity <= 0)
				saturationIntensity = 65535;
			
			
		}catch(IOException e){
			throw e;
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the current value of the TEC controller set point (in degrees 
	 * Celsius), TEC controller enable state, fan enable state and detector 
	 * saturationIntensity to the spectrometer's EEPROM.
	 * 
	 * @throws IOException if the EEPROM write fails or might not have completed
	 */
	protected void persistTECState() throws IOException
	{
		synchronized(in) {
			synchronized(out){
				out[0] = 0x05;
				out[1] = 0x11;
				usb.bulkOut(dataOutEndPoint, out, 2);
				// The current 17 bytes of the slot are read into out first, so bytes past the
				// fields written below keep their stored values.
				usb.bulkIn(lowSpeedInEndPoint, in, 17);
				for(int jj = 0; jj < 17; jj++) {
					out[jj] = in[jj];
				}
				// Set point stored in tenths of a degree: -10.0 becomes -100.
				short sp = (short) (setPoint.doubleValue()*10);
				out[0] = 6;
				out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(17));
				out[2] = ((tecEnabled.booleanValue()) ? (byte) (0x01) :
					(byte) (0x00));
				out[3] = ((fanEnabled.booleanValue()) ? (byte) (0x01) :
					(byte) (0x00));
				out[4] = ByteRoutines.getLowByte(sp);
				out[5] = ByteRoutines.getHighByte(sp);
				out[6] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(saturationIntensity));
				out[7] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(saturationIntensity));
				out[8] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(saturationIntensity));
				out[9] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(saturationIntensity));
				usb.bulkOut(dataOutEndPoint, out, 17);
				try {
					Thread.sleep(200);
				} catch(InterruptedException ex) {
					String msg = "EEPROM write might not have completed. Please verify.";
					logger.severe(msg);
					throw new IOException(msg);
				}
			}
		}
	}
	
	private static String __extern__ = "__extern__\n" +
	                                    "<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n" +
	                                    "getSaturationIntensity,()I\n" +
	                                    "setSaturationIntensity,(ILjava/lang/String;)Z\n" +
										"setDetectorSetPointCelsius,(D)V\n";

}
