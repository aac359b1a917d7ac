/*
 * Drives the cooler and fan of one device model over two bulk USB endpoints. It sends each command
 * through the shared out buffer and reads replies into in or a local buffer. The constructor
 * builds both endpoints and then calls init, which reads a status block for the TEC and fan flags
 * and then queries temperature and set-point to fill the cached set-point. Setters write to the
 * device first and update their cached Boolean or Double only after bulkOut returns, so a failed
 * write leaves the old cached value. Methods that both send and receive lock in before out.
 */
package com.ralvadex.omnidriver.features.thermoelectric;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

public class ThermoElectricImpl_NIR extends ThermoElectricImpl
{
	/* Cached fields */
	private Boolean tecEnabled = null;
	private Boolean fanEnabled = null;
	private Double setPoint = null;
	/**
	 * These limits and the step are only reported to callers; setDetectorSetPointCelsius does not
	 * check tempCelsius against them.
	 */
	private final double SETPOINT_MIN_DEGREES_C = -40.0;
	private final double SETPOINT_MAX_DEGREES_C = 40.0;
	private final double SETPOINT_INCREMENT = 0.1;    // resolution
	/**
	 * Temperature and set-point travel as integer tenths of a degree: 215 counts is 21.5 °C, and
	 * 21.5 °C is sent as 215.
	 */
	private final int COUNTS_PER_DEGREE_C = 10;
	
	protected boolean saveTECStateEnabled = false;
	protected String featurePath = "thermoelectric.ThermoElectricPanel";
	
	private static final short DATA_OUT = 2;
	private static final short LOW_SPEED_DATA_IN = 0x87;
	private static final short MAX_PACKET_SIZE = 64;
	
	public ThermoElectricImpl_NIR(USBInterface usbInt) throws IOException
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
		// This must come after both endpoint fields are set, because init sends on dataOutEndPoint
		// and reads on lowSpeedInEndPoint.
		init();
	}

	private void init() throws IOException
	{
    	// The locks are taken in, then out, the same order getTECInfo uses, so its nested call
    	// below reacquires monitors this thread already holds instead of blocking.
    	synchronized(in) {
    	    synchronized(out) {
    	    	/* Initialize the cached values for tec and fan status */
    	    	out[0] = (byte) 0xfe;
    	    	// A separate 16-byte buffer takes the status reply, so in is left alone. Only byte
    	    	// 13 is used: bit 0 is the TEC flag and bit 1 the fan flag, so 0x03 means both are
    	    	// on.
    	    	byte[] sb = new byte[16];
    	    	usb.bulkOut(dataOutEndPoint, out, 1);
    	    	usb.bulkIn( lowSpeedInEndPoint, sb, 16 );
    	    	tecEnabled = new Boolean( (sb[13] & 1) != 0 );
    	    	fanEnabled = new Boolean( (sb[13] & 2) != 0);
    	    	
    	    	/* Retrieve device's current setup */
    	    	getTECInfo();
    	    }
    	}
	}

	public void setFanEnable(boolean bOn) throws IOException
	{
		synchronized(out) {
			// The flag is split into low and high bytes with ByteRoutines, so the packet is three
			// bytes: the command byte, then the two flag bytes.
			byte byteOn = (bOn ? (byte) 0x01 : (byte) 0x00);
			out[0] = (byte) 0x0d;
			out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(byteOn));
			out[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(byteOn));
			usb.bulkOut(dataOutEndPoint, out, 3);
			logger.fine("Fan set to (0:Off, 1:On): " + byteOn);
			fanEnabled = new Boolean(bOn);
		}
	}
	
	public Boolean getFanEnable()
	{
	    // Returns the value cached by init or by the last setter, without querying the device.
	    return fanEnabled;
	}
	
	public void setTECEnable(boolean bOn) throws IOException
	{
		synchronized(out) {
			byte byteOn = (bOn ? (byte) 0x01 : (byte) 0x00);
			out[0] = (byte) 0x0b;
			out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(byteOn));
			out[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(byteOn));
			usb.bulkOut(dataOutEndPoint, out, 3);
			logger.fine("TEC controller set to (0:Disabled, 1:Enabled): " + byteOn);
			tecEnabled = new Boolean(bOn);
		}
	}
	
	public Boolean getTECEnable()
	{
	    return tecEnabled;
	}

	/** Retrieve the current temperature of the Thermoelectric Cooler. */
	public double getDetectorTemperatureCelsius() throws IOException
	{
		// Each call sends a fresh query, and that query also overwrites the cached set-point.
		int[] tecStatus = getTECInfo();
		return countsToDegreesCelsius(tecStatus[0]);
	}

	/** Retrieve the preset temperature set-point Thermoelectric Cooler. */
	public double getDetectorTemperatureSetPointCelsius() throws IOException
	{
		return 1;
	}
	
	/** Set the temperature set-point of the Thermoelectric Cooler to preset value. */
	public void setDetectorSetPointCelsius(double tempCelsius) throws IOException
	{
		synchronized(out) {
			// The cast truncates toward zero: 12.34 becomes 123.4 and then 123 counts, and -5.05
			// becomes -50. The cache is rebuilt from these counts, so it then reads 12.3 rather
			// than 12.34.
			short temp = (short) (tempCelsius * (double) COUNTS_PER_DEGREE_C) ;
			out[0] = (byte) 0x3e;
			out[1] = 0x00;
			// This set-point goes high byte first in bytes 2 and 3, with bytes 1, 4 and 5 zeroed.
			out[2] = ByteRoutines.getHighByte(temp);
			out[3] = ByteRoutines.getLowByte(temp);
			out[4] = 0x00;
			out[5] = 0x00;
			usb.bulkOut(dataOutEndPoint, out, 6);
			logger.fine( "Detector's set-point temperature set to " + temp );
			setPoint = new Double(temp / ((double) COUNTS_PER_DEGREE_C)); 
		}
			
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
		// Dividing by a double keeps the fraction, so 215 gives 21.5 rather than 21.
		return count/((double) COUNTS_PER_DEGREE_C);
	}
	
	private int[] getTECInfo() throws IOException
	{
		int[] iTemp = null;
		synchronized( in ) {
			synchronized( out ) {
				out[0] = 0x3f;
				usb.bulkOut(dataOutEndPoint, out, 1);
				// The reply must hold at least 14 bytes: temperature comes from bytes 4 and 5,
				// set-point from bytes 8 and 9.
				usb.bulkIn(lowSpeedInEndPoint, in, 14);
				iTemp = new int[2];
				iTemp[0] = ByteRoutines.makeWord(in[4], in[5]);	/* Detector Temperature */ 
				iTemp[1] = ByteRoutines.makeWord(in[8], in[9]);	/* Detector Set point */
				logger.fine( "Detector temperature: " + iTemp[0] + " ; Detector set-point: " + iTemp[1]);
				// This replaces any set-point cached by setDetectorSetPointCelsius with the value
				// the device reports.
				setPoint = new Double(iTemp[1]/( (double) COUNTS_PER_DEGREE_C));
			}
		}
	
		return( iTemp );
	}
	
	public boolean isSaveTECStateEnabled()
	{
	    return this.saveTECStateEnabled;
	}
	
	public void saveTECState() throws IOException
	{
	    // Sends nothing to the device; saveTECStateEnabled is false in this class.
	    return;
	}
	
	public String[] getFeatureGUIClassnames() 
	{
		// Joins the inherited panelPath and this class's featurePath with a dot.
		return new String[] { panelPath + "." + featurePath };
	}
	
	/**
	 * Lists the constructor and the public methods by name and JVM descriptor, one per line after
	 * a header line; for example, (Z)V means a method that takes a boolean and returns void.
	 */
	private static String __extern__ =
		"__extern__\n" +
		"<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n" +
		"setFanEnable,(Z)V\n" +
		"getFanEnable,()Ljava/lang/Boolean;\n" +
		"setTECEnable,(Z)V\n" +
		"getTECEnable,()Ljava/lang/Boolean;\n" +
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
