/*
 * Drives a USB thermo-electric cooler and fan with the same send-then-read pattern over the
 * inherited in and out buffers, and can store the TEC state, fan state and set point in a 17-byte
 * device slot. The constructor builds the endpoints and runs init, which reads the fan flag and
 * forces the TEC flag off. It then runs initTECState, which restores the stored slot, replaces the
 * cached fields and writes those values back to the device. persistTECState writes the same layout
 * that initTECState reads, so the two must change together. setTECEnable resends the cached set
 * point whenever it enables the TEC, so setPoint must hold the wanted value before the TEC is
 * switched on.
 */
package com.ralvadex.omnidriver.features.thermoelectric;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

public class ThermoElectricImpl_QE65000
    extends ThermoElectricImpl
    implements ThermoElectricShowFanControl
{
    /**
     * Protected so subclasses can read and set the cached states directly; null only until init
     * runs.
     */
    protected Boolean tecEnabled = null;
	protected Boolean fanEnabled = null;
    /**
     * Defaults to -10 °C so that enabling the TEC or persisting state has a set point before any
     * is read or set.
     */
    protected Double setPoint = new Double(-10);
	private final double SETPOINT_MIN_DEGREES_C = -40.0;
	private final double SETPOINT_MAX_DEGREES_C = 25;
	private final double SETPOINT_INCREMENT = 0.1;
	private final int COUNTS_PER_DEGREE_C = 10;
    /**
     * Serves as the slot number, the read length and the write length. The first two bytes of the
     * slot are the command and slot number, which leaves 15 bytes of state.
     */
    protected final int TEC_STATE_SLOT = 17;

	/**
	 * True here, so saveTECState writes the slot.
	 */
	protected boolean saveTECStateEnabled = true;
	
    protected String featurePath = "thermoelectric.ThermoElectricPanel";

	private static final short DATA_OUT = 0x0001;
	private static final short LOW_SPEED_DATA_IN = 0x0081;
    private static final short MAX_PACKET_SIZE = 0x0200; 
    
    public ThermoElectricImpl_QE65000(USBInterface usbInt)
        throws IOException
    {
        super(usbInt);

	    dataOutEndPoint = new USBEndpointDescriptor((byte)0x07, (byte)0x05, DATA_OUT, (byte)0x02, MAX_PACKET_SIZE, (byte)0);
	    lowSpeedInEndPoint = new USBEndpointDescriptor((byte)0x07, (byte)0x05, LOW_SPEED_DATA_IN, (byte)0x02, MAX_PACKET_SIZE, (byte)0);
			
        // init must run before initTECState. If the stored slot fails its check, initTECState
        // returns early and the values init set stay in force.
        init();
        
        // A subclass that overrides initTECState runs its version here, before its own field
        // initializers and constructor body.
        initTECState();
    }

    private void init()
        throws IOException
    {
        synchronized (in)
        {
            synchronized (out)
            {
				out[0] = (byte)0xFE;
				byte[] sb = new byte[16];
				usb.bulkOut(dataOutEndPoint, out, 1);
				usb.bulkIn(lowSpeedInEndPoint, sb, 16);
				// The TEC flag is set off whatever the reply says; only bit 0 of byte 13 is used,
				// for the fan.
				tecEnabled = new Boolean(false);
				fanEnabled = new Boolean((sb[13] & 1) != 0);
			} //end out sync block
        } //end in sync block
    }

    /**
     * @see com.ralvadex.omnidriver.features.thermoelectric.ThermoElectric#setTECEnable(boolean)
     */
    public void setTECEnable(boolean enable)
        throws IOException
    {
    	// Passing true means that enabling also resends the cached set point.
    	setTECEnable(enable,true);
    }

    /**
     * With setTemparature false, only the on/off command is sent. This lets a caller toggle the
     * TEC around a set-point change without a second set-point write.
     */
    public void setTECEnable(boolean enable, boolean setTemparature)
    	throws IOException {
        synchronized (out)
        {
            byte byteOn = (byte)(enable ? 0x01 : 0x00);
            out[0] = 0x71;
            out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(byteOn));
            out[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(byteOn));
            usb.bulkOut(dataOutEndPoint, out, 3);
            logger.fine("TEC controller set to (0:Disabled, 1:Enabled): "+byteOn);
            tecEnabled = new Boolean(enable);
            // setDetectorSetPointCelsius takes the same out lock, which is allowed because Java
            // monitors are reentrant. The resend happens after tecEnabled is updated.
            if (setTemparature && enable && null != setPoint) {
            	setDetectorSetPointCelsius(setPoint);
            }
        } //end out sync block
    	
    }
    
    /**
     * @see com.ralvadex.omnidriver.features.thermoelectric.ThermoElectric#getTECEnable()
     */
    public Boolean getTECEnable()
    {
        return tecEnabled;
    }

    /**
     * @see com.ralvadex.omnidriver.features.thermoelectric.ThermoElectric#setFanEnable(boolean)
     */
    public void setFanEnable(boolean enable)
        throws IOException
    {
        synchronized (out)
        {
            // The flag is sent as two bytes after the command byte; fanEnabled changes only after
            // the send returns.
            byte byteOn = (byte)(enable ? 0x01 : 0x00);
            out[0] = 0x70;
            out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(byteOn));
            out[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(byteOn));
            usb.bulkOut(dataOutEndPoint, out, 3);
            logger.fine("Fan set to (0:Off, 1:On): "+byteOn);
            fanEnabled = new Boolean(enable);
        } //end out sync block
    }

    /**
     * @see com.ralvadex.omnidriver.features.thermoelectric.ThermoElectric#getFanEnable()
     */
    public Boolean getFanEnable()
    {
        return fanEnabled;
    }

    /**
     * @see com.ralvadex.omnidriver.features.thermoelectric.ThermoElectric#getDetectorTemperatureCelsius()
     */
    public double getDetectorTemperatureCelsius()
        throws IOException
    {
        int counts = 0;

        // Just go get the temperature
        synchronized (in)
        {
            synchronized (out)
            {
				// The two-byte reply is the temperature in tenths of a degree, so 253 counts gives
				// 25.3 °C.
				out[0] = 0x72;
          		usb.bulkOut(dataOutEndPoint, out, 1);
				usb.bulkIn(lowSpeedInEndPoint, in, 2);
				counts = ByteRoutines.makeWord(in[1], in[0]);
			} //end out sync block
        } //end in sync block

        return countsToDegreesCelsius(counts);
    }

    /**
     * @see com.ralvadex.omnidriver.features.thermoelectric.ThermoElectric#getDetectorTemperatureSetPointCelsius()
     */
    public double getDetectorTemperatureSetPointCelsius()
        throws IOException
    {
        // Just return the current detector set-point temperature
        if (null == this.setPoint)
        {
            // Answers from the cache without querying the device; returns NaN when no set point is
            // cached.
            return Double.NaN;
        }
        
		return setPoint;
    }

    /**
     * @see com.ralvadex.omnidriver.features.thermoelectric.ThermoElectric#setDetectorSetPointCelsius(double)
     */
    public void setDetectorSetPointCelsius(double tempCelsius)
        throws IOException
    {
        // Truncates toward zero to tenths of a degree, so 25.0 becomes 250 and -10.25 becomes
        // -102; the low byte goes in out[1], before the high byte.
        short temp = (short)(tempCelsius * 10);
        synchronized (out)
        {
        	out[0] = 0x73;
        	out[1] = ByteRoutines.getLowByte(temp);
        	out[2] = ByteRoutines.getHighByte(temp);
        	usb.bulkOut(dataOutEndPoint, out, 3);
		    // Stores the requested degrees rather than the truncated count, so a later
		    // persistTECState recomputes the count from it.
		    this.setPoint = new Double(tempCelsius);
        } //end out sync block
        
        // The logged value is in counts, not degrees.
        logger.fine("Detector's set-point temperature set to " + temp);
    }

    /**
     * @see com.ralvadex.omnidriver.features.thermoelectric.ThermoElectric#getDetectorSetPointCelsius()
     */
    public Double getDetectorSetPointCelsius()
    {
        return setPoint;
    }

    /**
     * @see com.ralvadex.omnidriver.features.thermoelectric.ThermoElectric#getSetPointMinimumCelsius()
     */
    public double getSetPointMinimumCelsius()
    {
        return SETPOINT_MIN_DEGREES_C;
    }

    /**
     * @see com.ralvadex.omnidriver.features.thermoelectric.ThermoElectric#getSetPointMaximumCelsius()
     */
    public double getSetPointMaximumCelsius()
    {
        return SETPOINT_MAX_DEGREES_C;
    }

    /**
     * @see com.ralvadex.omnidriver.features.thermoelectric.ThermoElectric#getSetPointIncrementCelsius()
     */
    public double getSetPointIncrementCelsius()
    {
        return SETPOINT_INCREMENT;
    }

    private double countsToDegreesCelsius(int counts)
    {
        return counts / (double)COUNTS_PER_DEGREE_C;
    }

    /**
     * @see com.ralvadex.omnidriver.features.thermoelectric.ThermoElectric#isSaveTECStateEnabled()
     */
    public boolean isSaveTECStateEnabled()
    {
        return saveTECStateEnabled;
    }

    /**
     * @see com.ralvadex.omnidriver.features.thermoelectric.ThermoElectric#saveTECState()
     */
    public void saveTECState()
        throws IOException
    {
    	if (!saveTECStateEnabled) return;
    	persistTECState();
    }

    protected void persistTECState()
		throws IOException
	{
        // Fifteen bytes, of which only the first four are filled; the rest go to the device as
        // zero.
        byte [] tecState = new byte [TEC_STATE_SLOT - 2];

        // Requires setPoint, tecEnabled and fanEnabled to be non-null, which init and the -10
        // default ensure. For example, 25.0 °C is stored as 250 counts.
        short sp = (short)(setPoint.doubleValue() * COUNTS_PER_DEGREE_C);

		tecState[0] = tecEnabled.booleanValue() ? (byte)1 : (byte)0;
		tecState[1] = fanEnabled.booleanValue() ? (byte)1 : (byte)0;
		// Low byte first; initTECState reads the word back as makeWord(tecState[3], tecState[2])
		// to match.
		tecState[2] = ByteRoutines.getLowByte(sp);
        tecState[3] = ByteRoutines.getHighByte(sp);

        synchronized (out)
        {
        	out[0] = 0x06; // Write TEC state slot to EEPROM
            out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(TEC_STATE_SLOT));
			for (int i = 0; i < tecState.length; i++)
			{
				out[i + 2] = tecState[i];
			}
 
			// Sends all 17 bytes: the command, the slot number, then the 15 state bytes.
			usb.bulkOut(dataOutEndPoint, out, TEC_STATE_SLOT);
			
			// Make sure EEPROM write went through: EEPROM operations
			// take a certain number of milliseconds to complete...
			try
			{
				// Sleeping while holding out keeps other commands from being sent before the slot
				// write finishes. An interrupt is reported as an IOException.
				Thread.sleep(200);
			}
			catch (InterruptedException e)
			{
				logger.severe("EEPROM write might not have completed. Please verify.");
				throw new IOException("EEPROM write might not have completed. Please verify.");
			}
		}
	}

	protected void initTECState() throws IOException
	{
		// Offset of the first state byte in the reply, after the two header bytes.
		int tecStateOffset = 2;
		byte [] tecState = new byte [TEC_STATE_SLOT - 2];

		synchronized (in)
		{
			synchronized (out)
			{
				out[0] = 0x05;
				out[1] = (byte)(TEC_STATE_SLOT);
				usb.bulkOut(dataOutEndPoint, out, 2);
				usb.bulkIn(lowSpeedInEndPoint, in, TEC_STATE_SLOT);
				
				// Accepts the slot only if its TEC and fan bytes are each 0 or 1. Anything else,
				// such as an unwritten slot, returns early and keeps the values from init.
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
			fanEnabled = new Boolean((tecState[1] & 0x01) != 0);
			double sp = ByteRoutines.makeWord(tecState[3], tecState[2]);
			
			// A stored word of 250 gives 25.0 °C; zero stays zero.
			if (sp != 0)
			{
				sp = sp / (double)COUNTS_PER_DEGREE_C;
			}

			// Get set point
			setPoint = new Double(sp);

			// setPoint is assigned first because setTECEnable(true) resends it. These two calls
			// push the restored states back to the device.
			setTECEnable(tecEnabled.booleanValue());
			setFanEnable(fanEnabled.booleanValue());
		}
		catch (IOException e)
		{
			// Communication failures propagate. Any other exception is printed, and construction
			// carries on with whatever fields were already assigned.
			throw e;
		}
		catch (Exception e)
		{
			// Don't fail because there isn't a set-point value.
			e.printStackTrace();
		}
	}
	

    /**
     * Returns the class names of the GUI panels for this feature.
     *
     * @return class name of the thermo electric panel
     */
    public String[] getFeatureGUIClassnames()
    {
        // The single GUI class name is the inherited panelPath joined to featurePath with a dot.
        return new String []
        {
			panelPath + "." + featurePath,
        };
    }

    /**
     * Lists the constructor and each public method, including both setTECEnable overloads, by name
     * and JVM type descriptor, one entry per line.
     */
    private static String __extern__ = "__extern__\n"+
    	"<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n"+
    	"setTECEnable,(Z)V\n"+
    	"setTECEnable,(ZZ)V\n"+
    	"getTECEnable,()Ljava/lang/Boolean;\n"+
    	"setFanEnable,(Z)V\n"+
    	"getFanEnable,()Ljava/lang/Boolean;\n"+
    	"getDetectorTemperatureCelsius,()D\n"+	
    	"getDetectorTemperatureSetPointCelsius,()D\n"+	
    	"setDetectorSetPointCelsius,(D)V\n"+
    	"getDetectorSetPointCelsius,()Ljava/lang/Double;\n"+
    	"getSetPointMinimumCelsius,()D\n"+
    	"getSetPointMaximumCelsius,()D\n"+	
    	"getSetPointIncrementCelsius,()D\n"+
    	"isSaveTECStateEnabled,()Z\n"+
    	"saveTECState,()V\n"+
		"getFeatureGUIClassnames,()[Ljava/lang/String;\n"
		;

}
