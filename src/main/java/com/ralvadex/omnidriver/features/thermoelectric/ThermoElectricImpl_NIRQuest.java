package com.ralvadex.omnidriver.features.thermoelectric;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * Uses the QE65000 commands and EEPROM slot. It also keeps a saturation intensity in bytes 6–9 of
 * that slot.
 */
public class ThermoElectricImpl_NIRQuest extends ThermoElectricImpl_QE65000
{
    /**
     * No initializer on purpose. initTECState() sets this during the superclass constructor, and
     * an initializer here would run afterwards and overwrite it.
     */
    private int saturationIntensity;
    
    public ThermoElectricImpl_NIRQuest(USBInterface usbInt)
        throws IOException
    {
        super(usbInt);
    }

    /**
     * @see com.ralvadex.omnidriver.features.thermoelectric.ThermoElectric#getSaturationIntensity()
     */
	public int getSaturationIntensity() {
		return saturationIntensity;
	}
   
    /**
     * A null key throws NullPointerException from compareTo. Any non-matching key leaves the value
     * unchanged and returns false.
     */
    public boolean setSaturationIntensity(int newSaturationIntensity, String key) {
		if (key.compareTo("SATURATION_KEY_PLACEHOLDER")!=0) {
			return false;
		}
    	saturationIntensity = newSaturationIntensity;
    	try {
			// Rewrites the whole slot: TEC state, fan state, set point and saturation intensity.
			persistTECState();
		} catch (IOException e) {
			return false;
		}
    	return true;
    }
    
	/**
     * @see com.ralvadex.omnidriver.features.thermoelectric.ThermoElectric#setDetectorSetPointCelsius
     */
	public void setDetectorSetPointCelsius(double tempCelsius)
		throws IOException
	{
		// Unboxing requires tecEnabled to be non-null. The superclass init() always sets it.
		boolean tecEnabledInitially = getTECEnable();
		// The TEC is switched off while the set point changes and switched back on only if it was
		// on before.
		if (tecEnabledInitially) {
			// Disable TEC before setting the new temperature
			setTECEnable(false, false);		
			// Give TEC time to turn off
			try {
				// Waits 100 ms for the TEC to turn off before the new set point is sent.
				Thread.sleep(100);
			} catch (InterruptedException ex) {
				// An interrupt is only printed. The set-point update still goes ahead.
				ex.printStackTrace();
			}
		}
		// Set the set-point temperature
		super.setDetectorSetPointCelsius(tempCelsius);
		// Enable the Fan
		setFanEnable(true);
		// Re-enabling passes false so that setTECEnable does not send the set point again, which
		// would re-enter this method.
		if (tecEnabledInitially) {
			// Enable TEC again 
			setTECEnable(true, false);		
		}
	}
	
	/**
	 * Runs from the QE65000 constructor through virtual dispatch, before this class's own field
	 * initializers.
	 */
	protected void initTECState() throws IOException
	{
		int tecStateOffset = 2;
		// 15 = TEC_STATE_SLOT (17) minus the 2 header bytes.
		int tecStateLength = 15;
		byte [] tecState = new byte [tecStateLength];

		// Stays -1 (not supported) if the slot fails validation below.
		saturationIntensity = -1;
		
		synchronized (in)
		{
			synchronized (out)
			{
				out[0] = 0x05;
				out[1] = (byte)(TEC_STATE_SLOT);
				usb.bulkOut(dataOutEndPoint, out, 2);
				// Reads all 17 bytes of the slot. The TEC state starts at offset 2.
				usb.bulkIn(lowSpeedInEndPoint, in, TEC_STATE_SLOT);
				
				// TEC and fan bytes must each be 0 or 1. Otherwise the defaults from init() are
				// kept.
				if (!(((in[tecStateOffset] == 0x00) || (in[tecStateOffset] == 0x01)) &&
					((in[tecStateOffset + 1] == 0x00) || (in[tecStateOffset + 1] == 0x01))))
				{
					return;
				}
	
				for (int i = tecStateOffset; i < TEC_STATE_SLOT; i++)
				{
					tecState[i - tecStateOffset] = in[i];
				}
			}
		}
		
		try
		{
			tecEnabled = new Boolean((tecState[0] & 0x01) != 0);
			boolean storedFanEnabled = (tecState[1] & 0x01) != 0;
			fanEnabled = new Boolean(storedFanEnabled);
			// Mirrors persistTECState(), which stores the set point low byte (in[4]) before the
			// high byte (in[5]).
			double sp = ByteRoutines.makeWord(tecState[3], tecState[2]);
			
			if (sp != 0)
			{
				// Example: a stored value of -100 counts restores -10.0 °C.
				sp = sp / 10.0;
			}

			// Get set point
			setPoint = new Double(sp);

			// With the TEC on, this re-sends setPoint, so setPoint must be assigned first. That
			// also switches the fan on, so the stored fan state is applied after it.
			setTECEnable(tecEnabled.booleanValue());
			setFanEnable(storedFanEnabled);
			
			// Reads in[6..9], the four bytes persistTECState() writes lowest byte first.
			saturationIntensity = ByteRoutines.makeDWord(tecState[7], tecState[6],tecState[5], tecState[4] );
			// Zero, negative or values above 65535 fall back to 65535. A stored 0 therefore reads
			// as 65535.
			if (saturationIntensity<=0 || saturationIntensity>65535) {
				saturationIntensity = 65535;
			}
		}
		catch (Exception e)
		{
			// Don't fail because there isn't a set-point value.
			if (e instanceof IOException)
			{
				throw (IOException) e;
			}
			e.printStackTrace();
		}
	}

	/**
	 * Reads the slot first so that bytes this method does not set are written back unchanged.
	 */
	protected void persistTECState()
		throws IOException
	{
		synchronized (in)
		{
			synchronized (out)
			{
				out[0] = 0x05;
				out[1] = (byte)(TEC_STATE_SLOT);
				usb.bulkOut(dataOutEndPoint, out, 2);
				usb.bulkIn(lowSpeedInEndPoint, in, TEC_STATE_SLOT);
	
				for(int jj=0; jj<TEC_STATE_SLOT;jj++) out[jj] = in[jj];
	
				// setPoint must be non-null. For example, -10.0 °C is stored as -100.
				short sp = (short)(setPoint.doubleValue() * 10.0);
				out[0] = 0x06;
				// The slot number is 17, the same value as the packet length sent below.
				out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(TEC_STATE_SLOT));
				out[2] = tecEnabled.booleanValue() ? (byte)1 : (byte)0; //TEC Enable
				out[3] = fanEnabled.booleanValue() ? (byte)1 : (byte)0; //Fan Enable
				out[4] = ByteRoutines.getLowByte(sp);
				out[5] = ByteRoutines.getHighByte(sp);
				// The four bytes go lowest first. For example, 65535 is sent as FF FF 00 00.
				out[6] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(saturationIntensity));
				out[7] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(saturationIntensity));
				out[8] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(saturationIntensity));
				out[9] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(saturationIntensity));
				usb.bulkOut(dataOutEndPoint, out, TEC_STATE_SLOT);
				
				// Make sure EEPROM write went through: EEPROM operations
				// take a certain number of milliseconds to complete...
				try
				{
					// Gives the EEPROM write 200 ms. An interrupt turns into IOException, which
					// makes setSaturationIntensity return false.
					Thread.sleep(200);
				}
				catch (InterruptedException e)
				{
					logger.severe("EEPROM write might not have completed. Please verify.");
					throw new IOException("EEPROM write might not have completed. Please verify.");
				}
			
			} //end out sync block
		} //end in sync block
	}
	/**
	 * Lists only the members this class declares, by name and JVM descriptor.
	 */
	private static String __extern__ = "__extern__\n"+
		"<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n"+
		"getSaturationIntensity,()I\n"+
		"setSaturationIntensity,(ILjava/lang/String;)Z\n"+
    	"setDetectorSetPointCelsius,(D)V\n"
    	;
	
}
