/*
 * Controls a spectrometer's thermoelectric cooler and fan over two USB bulk endpoints and caches
 * the last values sent in tecEnabled, fanEnabled and setPoint. The constructor reads the fan state
 * from a status packet, then loads any state saved in an EEPROM slot and sends it back to the
 * device, so the cached fields match the hardware. Temperatures are sent as 16-bit tenths of a
 * degree, and saveTECState writes the cached fields to the EEPROM. Methods that read a reply lock
 * in before out; the others lock only out.
 */
package com.ralvadex.omnidriver.features.thermoelectric;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

public class ThermoElectricImpl_QE65000 extends ThermoElectricImpl
	implements ThermoElectricShowFanControl
{
	protected Boolean       tecEnabled            = null;
	protected Boolean       fanEnabled            = null;
	/**
	 * Default used until initTECState finds a valid saved set point.
	 */
	protected Double        setPoint              = new Double(-10);
	private   final double  SETPOINT_MIN_DEGREES_C = -40; // for our sensor
	private   final double  SETPOINT_MAX_DEGREES_C = 25;
	private   final double  SETPOINT_INCREMENT = 0.1;
	private   final int     COUNTS_PER_DEGREE_C = 10;
	/**
	 * Serves both as the EEPROM slot number and as the write length: 2 header bytes plus 15 bytes
	 * of state.
	 */
	protected final int     TEC_STATE_SLOT        = 17;
	protected boolean saveTECStateEnabled = true;

	private   static final short DATA_OUT = 0x0001;
	private   static final short LOW_SPEED_DATA_IN = 0x0081;
	
	private static final short MAX_PACKET_SIZE = (short) 512;
	protected String featurePath = "thermoelectric.ThermoElectricPanel";
	
	
	public ThermoElectricImpl_QE65000(USBInterface usbInt) throws IOException{
		super(usbInt);
		// Endpoint 0x01 is bulk OUT and 0x81, with the direction bit set, is bulk IN, both with
		// 512-byte packets.
		dataOutEndPoint = new USBEndpointDescriptor((byte)0x07,
											(byte)0x05,
											(short) DATA_OUT,
											(byte)0x02,
											MAX_PACKET_SIZE,
											(byte)0x00);
		lowSpeedInEndPoint = new USBEndpointDescriptor((byte)0x07,
											(byte)0x05,
											(short)LOW_SPEED_DATA_IN,
											(byte)0x02,
											MAX_PACKET_SIZE,
											(byte)0x00);
		// init must run first, because initTECState may return early and leave the values init
		// assigned.
		init();
		initTECState();
	}
	
	private void init() throws IOException{

		synchronized(in){
			synchronized (out){

				 //Request the 16-byte status packet; byte 13 holds the fan state
				 byte[] sb = new byte[16];
				 // Command 0xFE returns a 16-byte status packet; bit 0 of byte 13 gives the fan
				 // state, while the TEC is taken to be off.
				 out[0] = (byte) 0xFE;
				 usb.bulkOut(dataOutEndPoint, out, 1);

				 usb.bulkIn(lowSpeedInEndPoint, sb, 16);


				//initialize tec state
				 tecEnabled = new Boolean(false);
				 fanEnabled = new Boolean((sb[13] & 0x01) != 0);

			}
		}
	}
	
	public void setTECEnable(boolean tecOn) throws IOException{
		setTECEnable(tecOn,  true);

	}

	
	/**
	 * The flag is sent as a little-endian 16-bit value, so out[1] is 0 or 1 and out[2] is 0. When
	 * enabling with setTemperature true, the cached set point is sent again after the TEC is on.
	 */
	public void setTECEnable(boolean tecOn, boolean setTemperature) throws IOException{

		synchronized (out){
			byte byteOn = 0;
			byteOn = tecOn ? (byte)1 : (byte)0;


		    out[0] = (byte) 0x71;
		    out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(byteOn));
		    out[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(byteOn));

			usb.bulkOut(dataOutEndPoint, out, 3);
			logger.fine("TEC controller set to (0:Disabled, 1:Enabled): " + byteOn);

			tecEnabled = new Boolean(tecOn);

			if (setTemperature && tecOn)
				if (null != setPoint)
					setDetectorSetPointCelsius(setPoint.doubleValue());
		}
	}

	public Boolean getTECEnable(){
		return tecEnabled;
	}

	public void setFanEnable(boolean fanOn) throws IOException{
		synchronized (out){
			//Set the fan setting
			byte byteOn = fanOn ? (byte) 1 : (byte) 0;

			out[0] = (byte) 0x70;
			out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(byteOn));
			out[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(byteOn));

			usb.bulkOut(dataOutEndPoint, out, 3);
			logger.fine("Fan set to (0:Off, 1:On): " + byteOn);

			fanEnabled = new Boolean(fanOn);
 	    }
	}
	
	public Boolean getFanEnable(){
		return fanEnabled;
	}

	public double getDetectorTemperatureCelsius() throws IOException{
		int counts = 0;

		synchronized(in){
			synchronized (out){
				//Read the temperature.
				out[0] = 0x72;
				usb.bulkOut(dataOutEndPoint, out, 1);

				usb.bulkIn(lowSpeedInEndPoint, in, 2);

				// The two-byte reply comes low byte first and counts tenths of a degree: 215
				// counts give 21.5.
				counts = ByteRoutines.makeWord(in[1], in[0]);
		  }
		}

		return countsToDegreesCelsius(counts);
	}
	
	
	/**
	 * NaN when no set point is cached.
	 */
	public double getDetectorTemperatureSetPointCelsius() throws IOException{
		if (null == setPoint)
			return Double.NaN;
		return setPoint.doubleValue();
	}
	
	public void setDetectorSetPointCelsius(double tempCelsius) throws IOException
	{
		// The cast truncates toward zero: -12.37 is sent as -123, or -12.3 degrees, while setPoint
		// keeps -12.37.
		short temp = (short) (tempCelsius*COUNTS_PER_DEGREE_C);
		
		synchronized(out){
			out[0] = 0x0073;
			out[1] = ByteRoutines.getLowByte(temp);
			out[2] = ByteRoutines.getHighByte(temp);

			usb.bulkOut(dataOutEndPoint, out, 3);
			setPoint = new Double(tempCelsius);
		}
		logger.fine("Detector's set-point temperature set to " + temp);
	}
	
	public Double getDetectorSetPointCelsius(){
		return setPoint;
	}
	
	public double getSetPointMinimumCelsius(){
		return SETPOINT_MIN_DEGREES_C;
	}
	
	public double getSetPointMaximumCelsius(){
		return SETPOINT_MAX_DEGREES_C;
	}

	public double getSetPointIncrementCelsius(){
		return SETPOINT_INCREMENT;
	}


	private double countsToDegreesCelsius(int counts)
	{
		return(double)counts / (double)(COUNTS_PER_DEGREE_C);
	}

	public boolean isSaveTECStateEnabled() { return saveTECStateEnabled; }
    
	/**
	 * Does nothing when saveTECStateEnabled is false.
	 */
	public void saveTECState() throws IOException
    {
    	if (!saveTECStateEnabled)
    		return;
		persistTECState();
    }
    
    
	
	/**
	 * Writes the current value of the TEC controller set point (in degrees 
	 * Celsius), TEC controller enable state, and fan enable state to the 
	 * spectrometer's EEPROM.
	 * 
	 * @throws IOException if the EEPROM write fails or might not have completed
	 */
	protected void persistTECState() throws IOException {
		final int TEC_DATA_LENGTH = 15;
		byte[] tecState = new byte[TEC_DATA_LENGTH];
		// Only the first four of the 15 state bytes are filled; the rest are written as zeros.
		short sp = (short) (setPoint.doubleValue() * 10);
		tecState[0] = (tecEnabled.booleanValue()) ? (byte) (0x01) : (byte) (0x00);
		tecState[1] = (fanEnabled.booleanValue()) ? (byte) (0x01) : (byte) (0x00);
		tecState[2] = ByteRoutines.getLowByte(sp);
		tecState[3] = ByteRoutines.getHighByte(sp);
		//Set up out buffer for write to EEPROM
		synchronized (out) {
			out[0] = 0x06;
			out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(TEC_STATE_SLOT));

			for (int i=0; i < tecState.length; i++)
				out[2+i] = tecState[i];

			usb.bulkOut(dataOutEndPoint, out, TEC_STATE_SLOT);

			try {
				// The pause gives the EEPROM write time to finish; an interrupt becomes an
				// IOException because completion is then unknown.
				Thread.sleep(200);
			} catch (InterruptedException ex) {
				String msg = "EEPROM write might not have completed. Please verify.";
				logger.severe(msg);
				throw new IOException(msg);
			}
		}
	}
    
	protected void initTECState() throws IOException {
		final int TEC_DATA_LENGTH = 15;
		byte[] tecState = new byte[TEC_DATA_LENGTH];
		synchronized(in) {
			synchronized (out) {
				out[0] = 0x05;
				out[1] = (byte)TEC_STATE_SLOT;
				usb.bulkOut(dataOutEndPoint, out, 2);
				// Command 0x05 reads the slot back; the reply echoes two header bytes before the
				// 15 state bytes.
				usb.bulkIn(lowSpeedInEndPoint, in, TEC_STATE_SLOT);

				// tec state not yet/probably never set
				if(((in[2] != 0) && (in[2] != 1)) || ((in[3] != 0) && (in[3] != 1))) {
					return; //tec state initialized from tecEnabled initialization above
				}
				for (int i = 2; i < TEC_STATE_SLOT; i++) {
					tecState[i-2] = in[i];
				}
			}
		}
		try {
			tecEnabled =  new Boolean((tecState[0] & 0x01) != 0);
			fanEnabled =  new Boolean((tecState[1] & 0x01) != 0);
			// The set point is stored low byte first in tenths of a degree, so 250 reads as 25.0.
			double sp = ByteRoutines.makeWord(tecState[3], tecState[2]);
			if(sp != 0)
				sp /= 10;
			setPoint = new Double(sp);
			// Sends the loaded state to the device; setTECEnable also resends the set point when
			// the TEC is on.
			setTECEnable(tecEnabled.booleanValue());
			setFanEnable(fanEnabled.booleanValue());
		} catch(IOException e) {
			throw e;
		} catch(Exception e) {
			// Other failures are only printed, and whatever fields were already assigned keep
			// their new values.
			e.printStackTrace();
		}
	}
	
	public String[] getFeatureGUIClassnames()
	{
		// Joins panelPath and featurePath with a dot into a single panel class name.
		return new String[] { panelPath + "." +featurePath };
	}
	
	private static String __extern__ = "__extern__\n" +
     								   "<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n" +
     								   "setTECEnable,(Z)V\n" +
     								   "setTECEnable,(ZZ)V\n" +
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
