/*
 * Controls the cooler and fan of another device model and keeps TEC, fan and set-point in one
 * EEPROM slot. The constructor builds both endpoints and runs init, which caches the fan flag and
 * sets the TEC flag to false. Then initTECState reads the slot and, if its two flag bytes look
 * valid, writes all three stored settings back to the device. saveTECState packs the cached values
 * into the same layout that initTECState parses. Turning the TEC on resends the cached set-point,
 * and set-point packets carry the low byte first.
 */
package com.ralvadex.omnidriver.features.thermoelectric;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

public class ThermoElectricImpl_QE65000 extends ThermoElectricImpl implements ThermoElectricShowFanControl
{
	/* Cached fields */
	private Boolean tecEnabled = null;
	private Boolean fanEnabled = null;
	/**
	 * Starts at -10.0 so setTECEnable has a value to resend before any setter runs; it stays -10.0
	 * when the EEPROM check in initTECState fails.
	 */
	private Double setPoint = new Double(-10.0);
	private final double SETPOINT_MIN_DEGREES_C = -40.0;
	private final double SETPOINT_MAX_DEGREES_C = 25.0;
	private final double SETPOINT_INCREMENT = 0.1;
	private final int COUNTS_PER_DEGREE_C = 10;
	/**
	 * This value is both the EEPROM slot number and a packet length: 17 bytes is the command and
	 * slot bytes plus the 15-byte state block.
	 */
	private final int TEC_STATE_SLOT = 0x11;
	
	/**
	 * With this true, saveTECState goes on to persistTECState.
	 */
	protected boolean saveTECStateEnabled = true;
	
	private static final short DATA_OUT = 1;
	private static final short LOW_SPEED_DATA_IN = 0x81;
	private static final short MAX_PACKET_SIZE = 0x200;
	
	/* Concrete panel path needs to be built from base class panelPath and the concrete featurePath */
	protected String featurePath = "thermoelectric.ThermoElectricPanel";
	
	public ThermoElectricImpl_QE65000(USBInterface usbInt) throws IOException
	{
		super(usbInt);
		dataOutEndPoint = new USBEndpointDescriptor((byte) 7,
				(byte) 5,
				DATA_OUT,
				(byte) 2,
				MAX_PACKET_SIZE, (byte) 0);
		lowSpeedInEndPoint = new USBEndpointDescriptor((byte) 7,
				(byte) 5,
				LOW_SPEED_DATA_IN,
				(byte) 2,
				MAX_PACKET_SIZE, (byte) 0);
		init();
		// This runs after init so that stored EEPROM values replace the ones init cached; if the
		// slot fails its check, init's values stay.
		initTECState();
	}
	
	private void init() throws IOException
	{
    	synchronized(in) {
	    	synchronized(out) {
		    	/* Initialize the cached values for tec and fan status */
		    	out[0] = (byte) 0xfe;
		    	byte[] sb = new byte[16];
		    	usb.bulkOut(dataOutEndPoint, out, 1);
		    	usb.bulkIn( lowSpeedInEndPoint, sb, 16 );
				// The TEC flag is not read from the reply; it starts false and changes only
				// through initTECState or setTECEnable. The fan flag is bit 0 of byte 13.
				tecEnabled = new Boolean(false);
		    	fanEnabled = new Boolean( (sb[13] & 1) != 0); 
		    }
		}
	}

	public void setTECEnable(boolean bOn) throws IOException
	{
		synchronized(out) {
			byte byteOn = (bOn ? (byte) 0x01 : (byte) 0x00);
			out[0] = (byte) 0x71;
			out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(byteOn));
			out[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(byteOn));
			usb.bulkOut(dataOutEndPoint, out, 3);
			logger.fine( "TEC controller set to (0:Disabled, 1:Enabled): " + byteOn );
			tecEnabled = new Boolean(bOn);
			// Turning the TEC on resends the cached set-point. The nested call locks out again,
			// which Java allows because this thread already holds that monitor.
			if( bOn && null != setPoint)
			    setDetectorSetPointCelsius(setPoint.doubleValue());
		}
	}
	
	public Boolean getTECEnable()
	{
	    return tecEnabled;
	}
	
	public void setFanEnable(boolean bOn) throws IOException
	{
		synchronized(out) {
			byte byteOn = (bOn ? (byte) 0x01 : (byte) 0x00);
			out[0] = (byte) 0x70;
			out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(byteOn));
			out[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(byteOn));
			usb.bulkOut(dataOutEndPoint, out, 3);
			logger.fine( "Fan set to (0:Off, 1:On): " + byteOn );
			fanEnabled = new Boolean(bOn);
		}
	}
	
	public Boolean getFanEnable()
	{
	    return fanEnabled;
	}

	/** Retrieve the current temperature of the Thermoelectric Cooler. */
	public double getDetectorTemperatureCelsius() throws IOException
	{
		int counts = 0;
		synchronized(in) {
			synchronized(out) {
			    out[0] = (byte) 0x72;
			    usb.bulkOut(dataOutEndPoint, out, 1);
			    usb.bulkIn(lowSpeedInEndPoint, in, 2);
			    // The two reply bytes go to makeWord in reverse order, the same order initTECState
			    // uses for the set-point that persistTECState stores low byte first. The count is
			    // then divided by 10, so 235 counts is 23.5 °C.
			    counts = ByteRoutines.makeWord(in[1], in[0]);
		    }
		}
		
		return countsToDegreesCelsius(counts);
	}

	/** Retrieve the preset temperature set-point Thermoelectric Cooler. */
	public double getDetectorTemperatureSetPointCelsius() throws IOException
	{
	    if( null == setPoint )
	        return Double.NaN;
	    // Returns the cached value rather than querying the device.
	    return setPoint.doubleValue();
	}
	
	/** Set the temperature set-point of the Thermoelectric Cooler to preset value. */
	public void setDetectorSetPointCelsius(double tempCelsius) throws IOException
	{
		// The cast truncates before sending, so 12.34 becomes 123 counts. The cache keeps the
		// exact 12.34 that was passed in, so it can differ from the device's value by less than
		// 0.1.
		short temp = (short) (tempCelsius * (double) COUNTS_PER_DEGREE_C);
		synchronized(out) {
			out[0] = (byte) 0x73;
			// Low byte first here, the reverse of the set-point packet in ThermoElectricImpl_NIR.
			out[1] = ByteRoutines.getLowByte(temp);
			out[2] = ByteRoutines.getHighByte(temp);
			usb.bulkOut(dataOutEndPoint, out, 3);
			setPoint = new Double(tempCelsius); 
		}
		logger.fine("Detector's set-point temperature set to " + temp);
	}

	public Double getDetectorSetPointCelsius()
	{
	    return setPoint;
	}
	
	/** Get the temperature set-point minimum value. */
	public double getSetPointMinimumCelsius()
	{
	    return SETPOINT_MIN_DEGREES_C;
	}
	
	/** Get the temperature set-point maximum value. */
	public double getSetPointMaximumCelsius()
	{
	    return SETPOINT_MAX_DEGREES_C;
	}
	
	/** Get the temperature set-point increment. */
	public double getSetPointIncrementCelsius()
	{
	    return SETPOINT_INCREMENT;
	}
	
	/* Private methods */
	private double countsToDegreesCelsius(int count) {
		return count/((double) COUNTS_PER_DEGREE_C);
	}

	public boolean isSaveTECStateEnabled()
	{
	    return this.saveTECStateEnabled;
	}
	
	public void saveTECState() throws IOException
	{
	    if( !this.saveTECStateEnabled ) 
	        return;
	    persistTECState();
	    return;
	}
	
	private void persistTECState() throws IOException
	{
	    final int len = 15;
	    byte[] tecState = new byte[len];
	    
	    // Needs setPoint, tecEnabled and fanEnabled to be non-null; the -10.0 default and init
	    // assign all three during construction.
	    short sp = (short) (setPoint.doubleValue() * (double) COUNTS_PER_DEGREE_C) ;
	    // Block layout: byte 0 is the TEC flag, byte 1 the fan flag, bytes 2 and 3 the set-point
	    // low then high; bytes 4 to 14 stay zero. For example, 25.0 °C is stored as 250 counts.
	    tecState[0] = (byte) (tecEnabled.booleanValue() ? 1 : 0);
	    tecState[1] = (byte) (fanEnabled.booleanValue() ? 1 : 0);
	    tecState[2] = ByteRoutines.getLowByte(sp);
	    tecState[3] = ByteRoutines.getHighByte(sp);
	    
	    synchronized(out) {
	    	out[0] = (byte) 6;
	    	// The slot number goes in byte 1 and the state block in bytes 2 to 16, so the 17-byte
	    	// send covers exactly the filled bytes.
	    	out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(TEC_STATE_SLOT));
	    	for(int i = 0; i < tecState.length; i++)
	    	    out[2+i] = tecState[i];
	    
	    	usb.bulkOut(dataOutEndPoint, out, TEC_STATE_SLOT);
	    	
	    	// Give the EEPROM write time to complete
	    	try{ Thread.sleep(200); }
	    	catch (InterruptedException iEx) {
	    		String msg = "EEPROM write might not have completed. Please verify.";
	    		logger.severe( msg );
	    		throw new IOException(msg);
	    	}
		}
	}
	
	/**
	 * Retrieve, from EEPROM, the TECController's state and apply them.
	 * @throws IOException
	 */
	private void initTECState() throws IOException
	{
	    byte[] tecState = new byte[15];
	    
	    synchronized(in) {
	    	synchronized(out) {
	    	    out[0] = 5;				// Read
	    	    out[1] = TEC_STATE_SLOT;
	    	    usb.bulkOut(dataOutEndPoint, out, 2);
	    	    // The stored block is read starting at in[2]; bytes 2 to 16 are copied into
	    	    // tecState[0] to tecState[14].
	    	    usb.bulkIn(lowSpeedInEndPoint, in, TEC_STATE_SLOT);
	    	    
	    	    // Check if the content is as expected, otherwise assume uninitialized EEPROM
	    	    if( (in[2] == 0 || in[2] == 1) && (in[3] == 0 || in[3] == 1) )
	    	        for(int i = 2; i < TEC_STATE_SLOT; i++)
	    	            tecState[i-2] = in[i];
	    	    else
	    	        return;
	    	}
	    }
	    
	    // Initialize the TECController and properties with the stored values
	    try {
		    tecEnabled = new Boolean((tecState[0] & 1) != 0);
		    fanEnabled = new Boolean((tecState[1] & 1) != 0);
		    // The set-point is rebuilt from the low-then-high pair at indices 2 and 3 and divided
		    // by 10, so 250 stored counts give 25.0 °C.
		    double sp = (double) ByteRoutines.makeWord(tecState[3], tecState[2]);
		    if( sp != 0 )
		        sp /= (double) COUNTS_PER_DEGREE_C;
		    setPoint = new Double(sp);
		    // The caches are updated before these writes. A thrown IOException is printed and
		    // rethrown, so construction fails rather than keep caches that differ from the device.
		    setTECEnable(tecEnabled.booleanValue());
		    // When the stored TEC flag is on, the setTECEnable call above has already sent the
		    // loaded set-point; when it is off, the set-point is only cached.
		    setFanEnable(fanEnabled.booleanValue());
		} catch(IOException e) {
		    e.printStackTrace();
		    throw e;
		}
	}
	
	public String[] getFeatureGUIClassnames() 
	{
			// Joins the inherited panelPath and this class's featurePath with a dot.
			return new String[] { panelPath + "." + featurePath };
	}
	
	/**
	 * Lists the constructor and the public methods by name and JVM descriptor, one per line after
	 * a header line; for example, ()D means a method that takes no arguments and returns a double.
	 */
	private static String __extern__ =
		"__extern__\n" +
		"<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n" +
		"setTECEnable,(Z)V\n" +
		"getTECEnable,()Ljava/lang/Boolean;\n" +
		"setFanEnable,(Z)V\n" +
		"getFanEnable,()Ljava/lang/Boolean;\n" +
		"getDetectorTemperatureCelsius,()D\n" +
		"getDetectorTemperatureSetPointCelsius,()D\n" +
		"setDetectorSetPointCelsius,(D)V\n" +
		"getDetectorSetPointCelsius,()Ljava/lang/Double;\n" +
		"getSetPointMinimumCelsius,()D\n" +
		"getSetPointMaximumCelsius,()D\n" +
		"getSetPointIncrementCelsius,()D\n" +
		"isSaveTECStateEnabled,()Z\n" +
		"saveTECState,()V\n" +
		"getFeatureGUIClassnames,()[Ljava/lang/String;\n";    
}
