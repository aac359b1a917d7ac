/*
 * Drives a USB thermo-electric cooler and its fan. Each command is written into the inherited out
 * buffer and sent on dataOutEndPoint; for queries, the reply is read from lowSpeedInEndPoint into
 * in or a local array. The constructor builds both endpoints and then runs init, which reads the
 * TEC and fan flags and calls getTECInfo to fill the cached set point. The TEC, fan and set-point
 * getters return cached fields without touching the device. Only getDetectorTemperatureCelsius
 * queries the device, and that query also refreshes the cached set point.
 */
package com.ralvadex.omnidriver.features.thermoelectric;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

public class ThermoElectricImpl_NIR
    extends ThermoElectricImpl
{
    /**
     * Null until init runs; after that, only init and setTECEnable change it, so it holds the last
     * state read or sent, not a live reading.
     */
    private Boolean tecEnabled = null;
	private Boolean fanEnabled = null;
    /**
     * Null until getTECInfo runs; after that it holds the last set point read back from the device
     * or the last value passed to setDetectorSetPointCelsius.
     */
    private Double setPoint = null;
	/**
	 * These limits are returned by the getters below; no method in this class compares a value
	 * against them.
	 */
	private final double SETPOINT_MIN_DEGREES_C = -40;
	private final double SETPOINT_MAX_DEGREES_C = 40;
	private final double SETPOINT_INCREMENT = 0.1;
	/**
	 * Device counts are tenths of a degree, so the 0.1 increment is one count and 253 counts is
	 * 25.3 °C.
	 */
	private final int COUNTS_PER_DEGREE_C = 10;

	/**
	 * False here; this class's saveTECState returns without sending anything.
	 */
	protected boolean saveTECStateEnabled = false;
	
    /**
     * Joined to the inherited panelPath with a dot to form the class name returned by
     * getFeatureGUIClassnames.
     */
    protected String featurePath = "thermoelectric.ThermoElectricPanel";

	private static final short DATA_OUT = 0x0002;
	private static final short LOW_SPEED_DATA_IN = 0x0087;
    private static final short MAX_PACKET_SIZE = 0x0040;
    
    
    public ThermoElectricImpl_NIR(USBInterface usbInt)
        throws IOException
    {
        super(usbInt);

	    // Both descriptors must exist before init, which sends and receives through them.
	    dataOutEndPoint = new USBEndpointDescriptor((byte)0x07, (byte)0x05, DATA_OUT, (byte)0x02, MAX_PACKET_SIZE, (byte)0);
	    lowSpeedInEndPoint = new USBEndpointDescriptor((byte)0x07, (byte)0x05, LOW_SPEED_DATA_IN, (byte)0x02, MAX_PACKET_SIZE, (byte)0);
			
        init();
    }

    private void init()
        throws IOException
    {
        // Every method here that needs both locks takes in before out, as getTECInfo also does, so
        // two threads mixing these calls cannot each hold one lock while waiting for the other.
        synchronized (in)
        {
            synchronized (out)
            {
				out[0] = (byte)0xFE;
				byte[] sb = new byte[16];
				usb.bulkOut(dataOutEndPoint, out, 1);
				// The 16-byte reply goes into a local array, not in. Bit 0 of byte 13 is the TEC
				// flag and bit 1 the fan flag, so 0x02 means TEC off and fan on.
				usb.bulkIn(lowSpeedInEndPoint, sb, 16);
				tecEnabled = new Boolean((sb[13] & 1) != 0);
				fanEnabled = new Boolean((sb[13] & 2) != 0);
        		// Called for its side effect of filling setPoint from the device; the returned
        		// readings are discarded.
        		getTECInfo();
			} //end out sync block
        } //end in sync block
    }

    /**
     * @see com.ralvadex.omnidriver.features.thermoelectric.ThermoElectric#setFanEnable(boolean)
     */
    public void setFanEnable(boolean enable)
        throws IOException
    {
        synchronized (out)
        {
            // The flag goes out as a two-byte value in out[1] and out[2] after the command byte.
            // The cached fanEnabled changes only after bulkOut returns, so a failed send leaves
            // the old value.
            byte byteOn = (byte)(enable ? 0x01 : 0x00);
            out[0] = 0x0D;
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
     * @see com.ralvadex.omnidriver.features.thermoelectric.ThermoElectric#setTECEnable(boolean)
     */
    public void setTECEnable(boolean enable)
        throws IOException
    {
        synchronized (out)
        {
            byte byteOn = (byte)(enable ? 0x01 : 0x00);
            out[0] = 0x0B;
            out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(byteOn));
            out[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(byteOn));
            usb.bulkOut(dataOutEndPoint, out, 3);
            logger.fine("TEC controller set to (0:Disabled, 1:Enabled): "+byteOn);
            tecEnabled = new Boolean(enable);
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
     * @see com.ralvadex.omnidriver.features.thermoelectric.ThermoElectric#getDetectorTemperatureCelsius()
     */
    public double getDetectorTemperatureCelsius()
        throws IOException
    {
        // Go get the temperature
        int [] tecStatus = getTECInfo();

        // tecStatus[0] holds the temperature in counts; for example, 253 becomes 25.3 °C.
        return countsToDegreesCelsius(tecStatus[0]);
    }

    /**
     * @see com.ralvadex.omnidriver.features.thermoelectric.ThermoElectric#getDetectorTemperatureSetPointCelsius()
     */
    public double getDetectorTemperatureSetPointCelsius()
        throws IOException
    {
        // Fixed value; the set-point is not queried here
		return 1;
    }

    /**
     * @see com.ralvadex.omnidriver.features.thermoelectric.ThermoElectric#setDetectorSetPointCelsius(double)
     */
    public void setDetectorSetPointCelsius(double tempCelsius)
        throws IOException
    {
        synchronized (out)
        {
            // Converts to tenths of a degree and truncates toward zero, so 25.0 gives 250 and
            // -10.25 gives -102; getHighByte is written before getLowByte.
            short temp = (short)(tempCelsius * 10);
			out[0] = (byte)0x3E;
            // out is a shared buffer, so the unused bytes of the six-byte command are zeroed
            // rather than left over from an earlier command.
            out[1] = 0;
            out[2] = ByteRoutines.getHighByte(temp);
            out[3] = ByteRoutines.getLowByte(temp);
            out[4] = 0;
            out[5] = 0;
            usb.bulkOut(dataOutEndPoint, out, 6);
            logger.fine("Detector's set-point temperature set to " + temp);
            // Caches the requested degrees, not the truncated count, so the cache can differ by
            // under 0.1 °C from what the device received.
            setPoint = new Double(tempCelsius);
        } //end out sync block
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
     * Returns two counts, the detector temperature at index 0 and the set point at index 1. As a
     * side effect it replaces the cached setPoint with the set point in degrees.
     */
    private int[] getTECInfo()
        throws IOException
    {
        synchronized (in)
        {
            synchronized (out)
            {
            	out[0] = (byte)0x3F;
          		usb.bulkOut(dataOutEndPoint, out, 1);
				// The 14-byte reply lands in the shared in buffer; the two words come from bytes
				// 4–5 and 8–9.
				usb.bulkIn(lowSpeedInEndPoint, in, 14);
				int[] detector = new int[2];
				detector[0] = ByteRoutines.makeWord(in[4],in[5]);
				detector[1] = ByteRoutines.makeWord(in[8],in[9]);
				logger.fine("Detector temperature: " + detector[0] + " ; Detector set-point: " + detector[1]);
				setPoint = new Double(detector[1] / (double)COUNTS_PER_DEGREE_C);
	        	return detector;
            } //end out sync block
        } //end in sync block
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
    	return;
    }

    /**
     * Returns the class names of the GUI panels for this feature.
     *
     * @return class name of the thermo electric panel
     */
    public String[] getFeatureGUIClassnames()
    {
        return new String []
        {
			panelPath + "." + featurePath,
        };
    }

    /**
     * Lists the constructor and each public method by name and JVM type descriptor, one entry per
     * line.
     */
    private static String __extern__ = "__extern__\n"+
    	"<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n"+
    	"setFanEnable,(Z)V\n"+
    	"getFanEnable,()Ljava/lang/Boolean;\n"+
    	"setTECEnable,(Z)V\n"+
    	"getTECEnable,()Ljava/lang/Boolean;\n"+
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
