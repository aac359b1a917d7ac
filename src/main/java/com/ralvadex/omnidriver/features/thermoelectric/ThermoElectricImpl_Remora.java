package com.ralvadex.omnidriver.features.thermoelectric;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.utilities.ByteRoutines;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

//--------------------------------------------------------------------------------------------------
/**
 ThermoElectricImpl_Remora is the implementation of
 the ThermoElectric interface which works with the "Remora" interface protocol
 */
public class ThermoElectricImpl_Remora extends ThermoElectricImpl {
	//--------------------------------------------------------------------------------------------------
	Socket dataSocket = null;

	//--------------------------------------------------------------------------------------------------
	/** The thermoelectric cooler is on/off (true/false)*/
	private Boolean tecEnabled = null;

	/** The fan is on/off (true/false)*/
	private Boolean fanEnabled = null;

	/** The setpoint temp is set to and is current unless changed by user*/
	private Double setPoint = new Double(-10);

	/** The minimum degrees the client will allow the set point to be changed to*/
	private final double SETPOINT_MIN_DEGREES_C = -40;

	/** The maximum degrees the client will allow the set point to be changed to*/
	private final double SETPOINT_MAX_DEGREES_C = 25;

	/** The smallest difference in degrees between 2 set points*/
	private final double SETPOINT_INCREMENT = 0.1;

	/** There are 10 counts to the degree*/
	private final int COUNTS_PER_DEGREE_C = 10;

	/** Slot 17 holds the TEC state*/
	private final int TEC_STATE_SLOT = 17;
	//--------------------------------------------------------------------------------------------------

	//--------------------------------------------------------------------------------------------------
	/** Whenever saving is enabled, the TEC state (set point and enable/disable) are persisted*/
	protected boolean saveTECStateEnabled = true;

	/** The thermal picker panel uses this class name*/
	protected String featurePath = "thermoelectric.ThermoElectricPanel";
	
	// Depending on the spectrometer, we must handle saving differently.
	private int productID = 0;
	//--------------------------------------------------------------------------------------------------


	//--------------------------------------------------------------------------------------------------
	/**
	 Constructor requires USBInterface
	 @param usbInt the driver's USBInterface
	 @throws IOException fails to communicate with spectrometer
	 */
	public ThermoElectricImpl_Remora( USBInterface usbInt, Socket dataSocket, int productID ) throws IOException {
		// The socket carries all TEC traffic in this class; usbInt only goes to the superclass.
		// The fan is fixed to on here, and no method in this class changes it afterwards.
		super( usbInt );
		this.productID = productID;
		this.dataSocket = dataSocket;
		// The fan is always on
		fanEnabled = new Boolean(true);
	}// end constructor


	//--------------------------------------------------------------------------------------------------
	/**
	 Turn on the thermoelectric cooler (true/false)
	 @param enable true->on, false->off
	 @throws IOException fails to communicate with spectrometer
	 */
	public void setTECEnable( boolean enable ) throws IOException {
		// send the enable state
		synchronized (out)
		{
			// Two bytes of the flag follow the leading byte, so exactly three bytes of out are
			// written.
			byte byteOn = (enable == true) ? ((byte)1) : ((byte)0);
			out[0] = (byte)0x71;
			out[1] = ByteRoutines.getLowByte( ByteRoutines.getLowWord(byteOn) );
			out[2] = ByteRoutines.getHighByte( ByteRoutines.getLowWord(byteOn) );
			dataSocket.getOutputStream().write(out, 0, 3);
			logger.fine("TEC controller set to (0:Disabled, 1:Enabled): " + byteOn);
			// The cache changes only after the write returns. If the write throws, tecEnabled
			// keeps its old value, which is null before the first call.
			tecEnabled = new Boolean(enable);

			// Send set point in case this is the first call.
			if( enable && (null != setPoint) ) {
				// setPoint starts at -10 and is only ever replaced by a non-null value, so every
				// enable also resends a set point. The 100 ms pause separates the two messages,
				// and an interrupt shortens it and is kept set for the caller.
				try {
					Thread.currentThread();
					Thread.sleep( 100 );
				}
				catch( InterruptedException ex ) {
					ex.printStackTrace();
					Thread.currentThread().interrupt();
				}
				
				// This call takes the lock on out again while it is already held. Java monitors
				// are reentrant, so it does not block.
				setDetectorSetPointCelsius( setPoint.doubleValue() );
			}
		}
		
	}// end setTECEnable

	//--------------------------------------------------------------------------------------------------
	/**
	 Is the thermoelectric cooler on, or off?
	 @return Boolean value of true->on or false->off. null means the status is not known.
	 */
	public Boolean getTECEnable(){
		return tecEnabled;
	}// end getTECEnable

	//--------------------------------------------------------------------------------------------------
	/**
	 Turn on the fan (true/false). This is a no-op, the fan is always on.
	 @param enable true->on, false->off
	 @throws IOException fails to communicate with spectrometer
	 */
	public void setFanEnable( boolean enable ) throws IOException {
	}// end setFanEnable

	//--------------------------------------------------------------------------------------------------
	/**
	 Is the fan on, or off?
	 @return Boolean value of true->on or false->off. null means the status is not known.
	 */
	public Boolean getFanEnable(){
		return fanEnabled;
	}// end getFanEnable

	//--------------------------------------------------------------------------------------------------
	/**
	 Get the temperature of the detector
	 @return degrees celsius
	 */
	public double getDetectorTemperatureCelsius() throws IOException {
		int counts = 0;
		// Both buffers stay locked from the request byte until the two-byte reply is read, so no
		// other command can get between them. Other methods take only out, so this in-then-out
		// order cannot deadlock against them.
		synchronized (in)
		{
			synchronized (out)
			{
				out[0] = (byte)0x72;
				dataSocket.getOutputStream().write(out, 0, 1);
				new DataInputStream(dataSocket.getInputStream()).readFully(in, 0, 2);
				// The second reply byte is passed to makeWord first, so it is taken as the high
				// byte.
				counts = ByteRoutines.makeWord( in[1], in[0] );
			}
		}
		// Counts are tenths of a degree, so 215 counts give 21.5 °C.
		return countsToDegreesCelsius( counts );
	}// end getDetectorTemperatureCelsius

	//--------------------------------------------------------------------------------------------------
	/**
	 Get the set point of the detector
	 @return degrees celsius
	 @throws IOException    // never used here, is only used in other implementations.
	 */
	public double getDetectorTemperatureSetPointCelsius() throws IOException {
		// There is no device query here. The value is the last one sent by this object, or -10 if
		// none has been sent.
		if( setPoint == null ) {
			return Double.NaN;
		}
		return setPoint.doubleValue();
	}// end getDetectorTemperatureSetPointCelsius

	//--------------------------------------------------------------------------------------------------
	/**
	 Set the set point of the detector
	 @param tempCelsius the set point temperature of the detector
	 @throws IOException fails to communicate with spectrometer
	 */
	public void setDetectorSetPointCelsius( double tempCelsius )
	throws IOException
	{
		short	temp;

		// The cast truncates toward zero with no range check: -12.34 becomes -123 (-12.3 °C).
		// Values beyond ±3276.7 °C wrap in the short. Callers must keep within SETPOINT_MIN/MAX
		// themselves.
		temp = (short)(tempCelsius * 10.0);

		synchronized (out)
		{
			out[0] = (byte)0x73;
			out[1] = ByteRoutines.getLowByte(temp);
			out[2] = ByteRoutines.getHighByte(temp);
			dataSocket.getOutputStream().write(out, 0, 3);
			// The cache keeps the unrounded argument, while the device got truncated tenths, so a
			// read-back can show more digits than were sent.
			setPoint = new Double( tempCelsius );
		}
		// The log shows tenths of a degree, not degrees.
		logger.fine("Detector's set-point temperature set to " + temp );
	}// end setDetectorSetPointCelsius

	//--------------------------------------------------------------------------------------------------
	/**
	 Get the set point of the detector
	 @return Double degrees celsius, null indicates it is not known
	 */
	public Double getDetectorSetPointCelsius(){
		return setPoint;
	}// end getDetectorSetPointCelsius

	//--------------------------------------------------------------------------------------------------
	/**
	 Get the minimum set point of the detector
	 @return double degrees celsius
	 */
	public double getSetPointMinimumCelsius(){
		return SETPOINT_MIN_DEGREES_C;
	}// end getSetPointMinimumCelsius

	//--------------------------------------------------------------------------------------------------
	/**
	 Get the maximum set point of the detector
	 @return double degrees celsius
	 */
	public double getSetPointMaximumCelsius(){
		return SETPOINT_MAX_DEGREES_C;
	}// end getSetPointMaximumCelsius

	//--------------------------------------------------------------------------------------------------
	/**
	 Get the minimum smallest difference in degrees between 2 set points
	 @return double degrees celsius
	 */
	public double getSetPointIncrementCelsius(){
		return SETPOINT_INCREMENT;
	}// end getSetPointIncrementCelsius

	//--------------------------------------------------------------------------------------------------
	/**
	 Will the TEC settings be persisted?
	 @return true, whenever saving is enabled, the TEC state (set point and enable/disable) are persisted.
	 */
	public boolean isSaveTECStateEnabled(){
		return saveTECStateEnabled;
	}// end isSaveTECStateEnabled

	//--------------------------------------------------------------------------------------------------
	/**
	 Save the TEC setting/persist them to the internal memory
	 @throws IOException fails to communicate with spectrometer
	 */
	public void saveTECState() throws IOException{
		// Saving happens only when saving is enabled and productID is 4120; otherwise this returns
		// silently. Nothing in this class clears saveTECStateEnabled.
		if( (true == saveTECStateEnabled) && (productID == 4120) )
			persistTECState();
	}// end saveTECState

	//--------------------------------------------------------------------------------------------------
	/** 
	 Save the TEC setting/persist them to the internal memory.
	 Only done for product ID 4120.

	 @throws IOException fails to communicate with spectrometer
	 */
	private void persistTECState() throws IOException {
		if( productID == 4120 ) {
			// The TEC state is stored as 15 bytes.
			// Trivial bytes stored
			// Byte ->   description
			//   0   ->   boolean tecEnabled
			//   1   ->   boolean fanEnabled
			//
			// Variable bytes stored
			// Byte ->   description
			// 2-3 ->   short TECSetpoint
   
			byte[] tecState = new byte[ 15 ];
			// The set point is truncated to tenths exactly as in setDetectorSetPointCelsius.
			short sp = (short)( setPoint.doubleValue() * 10.0 );

			// Before setTECEnable is first called the state is not known (null) and is saved as off.
			tecState[0] = Boolean.TRUE.equals(tecEnabled) ? (byte)1 : (byte)0;
			tecState[1] = fanEnabled.booleanValue() ? (byte)1 : (byte)0;
			// Only bytes 0-3 are filled; bytes 4-14 go out as zero.
			tecState[2] = ByteRoutines.getLowByte(sp);
			tecState[3] = ByteRoutines.getHighByte(sp);

			synchronized (out) {
				//now send it
				out[0] = (byte)6;
				// Slot 17 goes in out[1], and the 15 state bytes follow in out[2..16], for 17
				// bytes in all. out must hold at least 17 bytes.
				out[1] = ByteRoutines.getLowByte( ByteRoutines.getLowWord( TEC_STATE_SLOT ));
				for( int i = 0; i < tecState.length; i++ )
					out[2 + i] = tecState[i];
				dataSocket.getOutputStream().write(out, 0, 17 );
				try {
					// The lock on out is held through the pause, so no other command reaches the
					// device while it writes.
					Thread.sleep( 200 ); // Wait for EEPROM to finish.
				}
				catch( InterruptedException ie ) {
					// An interrupt becomes an IOException, so callers cannot assume the state was
					// saved.
					logger.severe("EEPROM write might not have completed. Please verify.");
					throw new IOException("EEPROM write might not have completed. Please verify.");
				}
			}
		}
	}// end persistTECState

	//--------------------------------------------------------------------------------------------------
	/**
	 Get an array of class names that are used as the GUI component for this feature
	 @return an array of class names that are used as the GUI component for this feature
	 */
	public String[] getFeatureGUIClassnames(){
		return new String[]{ panelPath + "." + featurePath };
	}// end getFeatureGUIClassnames
	//--------------------------------------------------------------------------------------------------


	//--------------------------------------------------------------------------------------------------
	/**
	 Convert set point counts into celsius.
	 @param counts the counts read from the device
	 @return degrees celsius
	 */
	private double countsToDegreesCelsius( int counts ){
		// Example: -100 counts give -10.0 °C.
		return ((double)counts)/ (double) COUNTS_PER_DEGREE_C;
	}// end countsToDegreesCelsius


	//--------------------------------------------------------------------------------------------------
	//__extern__
	//start of "external" list of methods and method signatures
	private static String __extern__ = "__extern__\n" +
	"<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;Ljava/net/Socket;I)V\n" +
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
	//end of "external" list of methods and method signatures
	//__extern__
}// end ThermoElectricImpl_Remora class
