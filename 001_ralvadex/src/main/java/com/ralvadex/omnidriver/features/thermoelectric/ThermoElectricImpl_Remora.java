/*
 * Controls a detector's thermoelectric cooler over a raw socket. Each command puts a one-byte
 * opcode and a short payload into the inherited out buffer and writes it to dataSocket;
 * temperature reads also pull a two-byte reply into the inherited in buffer. The TEC enable state
 * and the set point are held in local caches, which are updated only after a write returns, and
 * their getters answer from the caches rather than the device. Enabling the TEC re-sends the
 * cached set point. saveTECState packs enable, fan and set point into a slot write that runs only
 * for product ID 0x1018.
 */
package com.ralvadex.omnidriver.features.thermoelectric;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.utilities.ByteRoutines;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

public class ThermoElectricImpl_Remora extends ThermoElectricImpl
{
    /**
     * Carries every command and reply; the constructor only stores it, so it must already be
     * connected before any method here is called.
     */
    Socket dataSocket = null;
    /**
     * Backing store/fast access for tec enabled/disabled state.
     */
    private Boolean tecEnabled = null;
    /**
     * Backing store/fast access for fan enabled/disabled state.
     */
    private Boolean fanEnabled = null;
    /**
     * Cached set point temperature in degrees Celsius.
     * The set point temperature is not necessarily achieved or maintained. It may also be "not set".
     */
    private Double setPoint = new Double(-10.0d);

    private final double SETPOINT_MIN_DEGREES_C = -40.0;
    private final double SETPOINT_MAX_DEGREES_C = 25.0;
    /**
     * 0.1 °C matches the tenth-of-a-degree counts sent by setDetectorSetPointCelsius and read back
     * through countsToDegreesCelsius.
     */
    private final double SETPOINT_INCREMENT = 0.1;

    /**
     * Temperature replies are tenths of a degree, so a reading of 250 counts becomes 25.0 °C.
     */
    private final int COUNTS_PER_DEGREE_C = 10;

    /**
     * When false, saveTECState does nothing; it is protected, so subclasses may change it.
     */
    protected boolean saveTECStateEnabled = true;

    /**
     * Sent as the byte right after opcode 0x06 in persistTECState.
     */
    private final int TEC_STATE_SLOT = 17;

    /**
     * Appended to the inherited panelPath in getFeatureGUIClassnames.
     */
    protected String featurePath = "thermoelectric.ThermoElectricPanel";

    /**
     * Compared with 0x1018 in saveTECState and persistTECState; for any other ID, saving does
     * nothing.
     */
    private int productID = 0x00;

    /**
     * Each line pairs a member name with its JVM descriptor, e.g. setTECEnable,(Z)V takes a
     * boolean and returns void.
     */
    private static String __extern__ =
            "__extern__\n" +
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

    /**
     * Sends nothing to the device; it starts with the fan reported on, the TEC state unknown
     * (null) and the set point at -10.0 °C.
     */
    public ThermoElectricImpl_Remora(USBInterface usbInt, Socket dataSocket, int productID) throws IOException
    {
        super(usbInt);
        this.productID = productID;
        this.dataSocket = dataSocket;
        fanEnabled = new Boolean(true);
    }

    @Override
    public void setTECEnable(boolean enable) throws IOException
    {
        // The lock on out covers the whole sequence, including the nested set-point write, so no
        // other command can reuse the buffer between enabling and re-sending the set point.
        synchronized (out)
        {
            byte byteOn = 0;
            if (enable)
            {
                byteOn = 1;
            }
            // Enable/disable temperature controller.
            // 0x71 (113 decimal) is the opcode to enable/disable the temperature controller.
            // Highbyte(00) Lowbyte(00-disabled, 01-enabled)
            out[0] = (byte) 0x71;
            out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(byteOn));
            out[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(byteOn));
            dataSocket.getOutputStream().write(out, 0, 3);
            logger.fine("TEC controller set to (0:Disabled, 1:Enabled): " + byteOn);
            // The cache is set only after the write returns, so an IOException leaves the previous
            // value.
            tecEnabled = new Boolean(enable);

            // cached setPoint can be null
            // re-apply the cached set point after enabling
            if (enable && null != setPoint)
            {
	            try
	            {
	                // There is a 100 ms pause between enabling and re-sending the set point. An
	                // interrupt is printed and re-asserted, and the set point is still sent.
	                java.lang.Thread.currentThread().sleep(100);
	            }
	            catch (InterruptedException ex)
	            {
	                ex.printStackTrace();
	                Thread.currentThread().interrupt();
                }
	            // This re-enters the out lock already held here, which Java allows, and also
	            // rewrites setPoint with the same value.
	            setDetectorSetPointCelsius(setPoint.doubleValue());
            }
        }
    }

    @Override
    public Boolean getTECEnable()
    {
    	// This is null until setTECEnable is first called; the device is never asked.
    	return tecEnabled;
    }

    /**
     * Does nothing, so getFanEnable keeps reporting the value set in the constructor.
     */
    @Override
    public void setFanEnable(boolean enable) throws IOException
    {
    }

    @Override
    public Boolean getFanEnable()
    {
        // Only the constructor assigns fanEnabled, so this is always TRUE.
        return fanEnabled;
    }

    @Override
    public double getDetectorTemperatureCelsius() throws IOException
    {
        int counts = 0;
        // Holding in and then out keeps each request paired with its own reply against other
        // threads using the buffers.
        synchronized (in)
        {
            synchronized (out)
            {
                out[0] = (byte) 0x72;
                dataSocket.getOutputStream().write(out, 0, 1);
                // readFully blocks until both bytes arrive and throws EOFException if the stream
                // ends first.
                new DataInputStream(dataSocket.getInputStream()).readFully(in, 0, 2);
                counts = ByteRoutines.makeWord(in[1], in[0]);
            }
        }
        return countsToDegreesCelsius(counts);
    }

    @Override
    public double getDetectorTemperatureSetPointCelsius() throws IOException
    {
        // Answered from the cache, so it returns the initial -10.0 until a set point is sent.
        if ((null == setPoint))
        {
            return Double.NaN;
        }
        return setPoint.doubleValue();
    }

    @Override
    public void setDetectorSetPointCelsius(double tempCelsius) throws IOException
    {
        // Scales to tenths and truncates toward zero, e.g. 12.37 → 123 and -10.0 → -100; values
        // beyond the short range wrap.
        short temp = (short) (tempCelsius * 10);
        synchronized (out)
        {
            out[0] = (byte) 0x73;
            out[1] = ByteRoutines.getLowByte(temp);
            out[2] = ByteRoutines.getHighByte(temp);
            dataSocket.getOutputStream().write(out, 0, 3);
            // The set point is cached only after the three-byte write succeeds.
            setPoint = new Double(tempCelsius);
        }
        // Logs the tenths count, e.g. -100 for -10.0 °C, not degrees.
        logger.fine("Detector's set-point temperature set to " + temp);
    }

    @Override
    public Double getDetectorSetPointCelsius()
    {
        return  setPoint;
    }

    @Override
    public double getSetPointMinimumCelsius()
    {
        return SETPOINT_MIN_DEGREES_C;
    }

    @Override
    public double getSetPointMaximumCelsius()
    {
        return SETPOINT_MAX_DEGREES_C;
    }

    @Override
    public double getSetPointIncrementCelsius()
    {
        return SETPOINT_INCREMENT;
    }

    private double countsToDegreesCelsius(int counts)
    {
        // Floating-point division keeps the tenths, e.g. -57 counts → -5.7.
        return counts / (double) COUNTS_PER_DEGREE_C;
    }

    @Override
    public boolean isSaveTECStateEnabled()
    {
        return saveTECStateEnabled;
    }

    @Override
    public void saveTECState() throws IOException
    {
        // Both conditions are needed, and persistTECState checks the product ID again.
        if ( saveTECStateEnabled && productID == 0x1018 )
        {
            persistTECState();
            return;
        }
    }

    private void persistTECState() throws IOException
    {
        if (productID == 0x1018)
        {
            final int length = 13;
            // The array has 15 bytes: bytes 0–3 hold the state and the rest stay zero.
            byte[] tecState = new byte[length + 2];

            // convert setpoint to integer
            short sp = (short)(setPoint.doubleValue() * 10);

            // enabled flag; not known (null) before setTECEnable is first called, saved as off
            tecState[0] = Boolean.TRUE.equals(tecEnabled) ? (byte)1 : (byte)0;

            // fan enabled flag
            tecState[1] = fanEnabled.booleanValue() ? (byte)1 : (byte)0;

            // Set point
            tecState[2] = ByteRoutines.getLowByte(sp);
            // With the default -10.0 °C, sp is -100; the getLowByte result goes to index 2 and the
            // getHighByte result to index 3.
            tecState[3] = ByteRoutines.getHighByte(sp);

            synchronized (out)
            {
                // The frame is opcode, slot byte and 15 state bytes, 17 bytes in all, so out must
                // hold at least that many.
                out[0] = (byte)0x06;

                //Slot number
                out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(TEC_STATE_SLOT));

                for (int i = 0; i < tecState.length; i++)
                {
                    out[2 + i] = tecState[i];
                }

                dataSocket.getOutputStream().write(out, 0, 2 + tecState.length);

                try
                {
                    // The 200 ms wait is made inside the lock so that no other command follows
                    // before the store can finish; an interrupt becomes an IOException.
                    Thread.sleep(200);
                }
                catch (InterruptedException e)
                {
                    String errMsg = "EEPROM write might not have completed. Please verify.";
                    logger.severe(errMsg);
                    throw new IOException(errMsg);
                }
            }
        }
    }

	// This method is public but is not a part of the public API.
	@Override
	public String[] getFeatureGUIClassnames()
	{
		// panelPath is inherited from ThermoElectricImpl.
		return new String[] {panelPath + "." + featurePath};
	}

}
