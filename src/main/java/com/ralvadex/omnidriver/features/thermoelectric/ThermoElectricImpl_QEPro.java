/*
 * Drives a QEPro detector cooler through the spectrometer's sendCommandToDevice and queryDevice
 * calls, with one command code per operation and temperatures as four-byte little-endian IEEE 754
 * floats. The TEC enable state and the set point are cached. Setters fill the caches after
 * sending, and getters query the device only while a cache is still null; a failed query leaves it
 * null. Enabling the TEC re-sends any cached set point. The set-point limits and step come from
 * the constructor. Fan control and TEC-state saving are not supported, and the fan is always
 * reported on.
 */
package com.ralvadex.omnidriver.features.thermoelectric;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.qepro.QEPro;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

public class ThermoElectricImpl_QEPro extends ThermoElectricImpl
{
    // cached setpoint, queried from the device when not yet known
    protected Double setPointCelsius = null;
    // fan is not user controllable
    // cached TEC enable state, queried from the device when not yet known
    protected Boolean tecEnable = null;
    // these will not be queried
    protected final double minimumDegreesCelsius;
    protected final double maximumDegreesCelsius;
    protected final double stepSizeDegreesCelsius;

    /**
     * All device traffic goes through this object; usbInt is only handed to the superclass.
     */
    protected QEPro spectrometer;

    private static String __extern__ =
            "__extern__\n" +
            "<init>,(Lcom/ralvadex/omnidriver/spectrometer/qepro/QEPro;Lcom/ralvadex/omnidriver/interfaces/USBInterface;DDD)V\n" +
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
     * Does no device I/O; both caches start null, so the first getter calls query the device.
     */
    public ThermoElectricImpl_QEPro(QEPro qe, USBInterface usbInt, double min, double max, double step)
    {
        super(usbInt);
        spectrometer = qe;
        minimumDegreesCelsius = min;
        maximumDegreesCelsius = max;
        stepSizeDegreesCelsius = step;
    }

    @Override
    public void setTECEnable(boolean enable) throws IOException
    {
        byte[] payload = new byte[1];
        payload[0] = (byte) (enable ? 1 : 0);
        // The one-byte payload is 1 to enable and 0 to disable.
        spectrometer.sendCommandToDevice(0x00420010 , payload);

        // The cache is set only after the send returns, so an IOException leaves the previous
        // state.
        tecEnable = enable? Boolean.TRUE : Boolean.FALSE;

        // re-apply the cached setpoint after enabling TEC
        if (enable && null != setPointCelsius)
        {
            // If the set point was never set or read, nothing is re-sent.
            setDetectorSetPointCelsius(setPointCelsius.doubleValue());
        }
    }

    @Override
    public Boolean getTECEnable()
    {
        if (null == tecEnable)
        {
            // The query's return value is ignored and the cache is checked instead; on failure
            // this returns null and the next call tries again.
            queryTECEnable();
        }
        return tecEnable;
    }

    @Override
    public void setFanEnable(boolean enable) throws IOException
    {
    }

    @Override
    public Boolean getFanEnable()
    {
        // Constant TRUE, matching setFanEnable doing nothing.
        return Boolean.TRUE;
    }

    @Override
    public double getDetectorTemperatureCelsius() throws IOException
    {
        byte[] response = spectrometer.queryDevice(0x00420004, new byte[0]);

        // A missing or short reply raises IOException; bytes after the fourth are ignored.
        if ((null == response) || (response.length < 4))
        {
            throw new IOException("Failed to read temperature.");
        }

        // little-endian float in the first four bytes
        int word = ByteRoutines.makeDWord(response[3], response[2], response[1], response[0]);
        // The float is widened to double without any scaling.
        return Float.intBitsToFloat(word);
    }

    @Override
    public double getDetectorTemperatureSetPointCelsius() throws IOException
    {
        // Short-circuit: the query runs only on a cache miss, and a true result means it has
        // filled setPointCelsius.
        if ((null != setPointCelsius) || (true == querySetpointCelsius()))
        {
            return setPointCelsius.doubleValue();
        }
        return Double.NaN;
    }

    @Override
    public void setDetectorSetPointCelsius(double point) throws IOException
    {
        float f = (float)point;
        // Narrowed to float before sending, e.g. -10.0 gives bits 0xC1200000 and payload {0x00,
        // 0x00, 0x20, 0xC1}.
        int bits = Float.floatToIntBits(f);

        // used for extraction of bytes below
        final int BITS_PER_BYTE = 8;

        byte payload[] = new byte[4];

        // LSByte (LSB-MSB)
        payload[0] = (byte)(bits & 0xff);

        // 2nd LSByte (LSB-MSB)
        payload[1] = (byte)((bits >> BITS_PER_BYTE) & 0xff);

        // 2nd MSByte (LSB-MSB)
        payload[2] = (byte)((bits >> (2 * BITS_PER_BYTE)) & 0xff);

        // MSByte (LSB-MSB)
        payload[3] = (byte)((bits >> (3 * BITS_PER_BYTE)) & 0xff);

        // If the send throws, the cache keeps its old value.
        spectrometer.sendCommandToDevice(0x00420011, payload);

        // The cache keeps the double as passed, not the float value the device received.
        setPointCelsius = new Double(point);
    }

    @Override
    public Double getDetectorSetPointCelsius()
    {
        if (null == setPointCelsius)
        {
            // On a failed query this returns null, which ThermoElectricWrapper turns into -1.
            querySetpointCelsius();
        }
        return setPointCelsius;
    }

    @Override
    public double getSetPointMinimumCelsius()
    {
        return minimumDegreesCelsius;
    }

    @Override
    public double getSetPointMaximumCelsius()
    {
        return maximumDegreesCelsius;
    }

    @Override
    public double getSetPointIncrementCelsius()
    {
        return stepSizeDegreesCelsius;
    }

    @Override
    public boolean isSaveTECStateEnabled()
    {
        // unsupported
        return false;
    }

    /**
     * Does nothing, consistent with isSaveTECStateEnabled returning false.
     */
    @Override
    public void saveTECState() throws IOException
    {
        // unsupported
    }

    // This method is public but is not a part of the public API.
    @Override
	public String[] getFeatureGUIClassnames()
    {
        String featurePath = "thermoelectric.ThermoElectricPanel";
        return new String[] {panelPath + "." + featurePath};
    }

    private boolean querySetpointCelsius()
    {
        byte[] response;
        try
        {
            // The query sends a null payload, while the temperature read sends an empty array.
            response = spectrometer.queryDevice(0x00420001, null);

            if ((null == response) || (response.length < 4))
            {
                // Returns false without touching the cache, so getters report NaN or null.
                return false;
            }

            // little-endian float in the first four bytes
            int bits = ByteRoutines.makeDWord(response[3], response[2], response[1], response[0]);
            float f = Float.intBitsToFloat(bits);
            setPointCelsius =  new Double((double) f);
            return true;
        }
        catch (IOException ioe)
        {
            // The IOException is swallowed, and callers see only false.
            return false;
        }
    }

    private boolean queryTECEnable()
    {
        byte[] response;
        try
        {
            response = spectrometer.queryDevice(0x00420000, null);

            if ((null == response) || (response.length < 1))
            {
                return false;
            }

            // if non-zero is returned, TEC is enabled
            boolean retval = (0 != response[0]);
            // Any non-zero first byte counts as enabled, e.g. 0x02 gives TRUE.
            tecEnable = retval? Boolean.TRUE : Boolean.FALSE;
            // Returns the enabled state rather than success, so false covers both "disabled" and
            // "query failed".
            return retval;
        }
        catch (IOException ioe)
        {
            return false;
        }
    }
}
