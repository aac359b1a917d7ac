package com.ralvadex.omnidriver.features.thermoelectric;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.w1064m.W1064m;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * TEC access for a W1064m through its command and query methods. Cached values are queried from
 * the device only while they are still null.
 */
public class ThermoElectricImpl_W1064m extends ThermoElectricImpl {

    // Cached values for the spectrometer state
    protected Double  setPointCelsius    = null;
    protected Boolean tecEnable          = null;

    // Constant values for the spectrometer state
    protected final double minimumDegreesCelsius ;
    protected final double maximumDegreesCelsius ;
    protected final double stepSizeDegreesCelsius;

    // The instance of this class has to know which spectrometer it is associated with.
    protected W1064m spectrometer;

    /**
     * min, max and step are stored as given and only reported back. Set points are not checked
     * against them.
     */
    public ThermoElectricImpl_W1064m( W1064m w1064m, USBInterface usbInt,
                                      double min, double max, double step ) {
        super( usbInt );
        spectrometer = w1064m;
        minimumDegreesCelsius  = min;
        maximumDegreesCelsius  = max;
        stepSizeDegreesCelsius = step;
    }// end constructor

    public void setTECEnable( boolean enable ) throws IOException {
        // Send the TEC Enable message.
        byte[] payload = { enable ? (byte) 1 : (byte) 0 };
        spectrometer.sendCommandToDevice( 4325392, payload );
        // The cache is updated only after the send returns without an exception.
        tecEnable = (enable == true) ? Boolean.TRUE : Boolean.FALSE;

        // Send setpoint, in case this is the first time we're activating the TEC
        if( enable && (null != setPointCelsius) ) {
            // setPointCelsius starts as null, so the first enable sends no set point unless one
            // was set or queried before.
            setDetectorSetPointCelsius( setPointCelsius.doubleValue() );
        }        
    }// end setTECEnable

    public Boolean getTECEnable() {
        // if we haven't gotten the tecEnable info yet, go get it.
        if( null == tecEnable ) {
            // The query result is ignored. On failure tecEnable stays null, and the next call
            // tries again.
            this.queryTECEnable();
        }

        return tecEnable;
    }// end getTECEnable

    public void setFanEnable( boolean enable ) throws IOException {
        // do nothing
    }// end setFanEnable

    /**
     * There is not really an independent fan.
     */
    public Boolean getFanEnable() {
        return Boolean.TRUE; // always on.
    }// end getFanEnable

    /**
     * Reads the detector temperature from the spectrometer as a float.
     */
    public double getDetectorTemperatureCelsius() throws IOException {
        byte[] payload = new byte[0];
        // The reply must be four bytes holding a float, least significant first. Bytes 00 00 20 41
        // give 0x41200000, which is 10.0. Anything shorter becomes an IOException.
        payload = spectrometer.queryDevice( 4325380, payload );
        if( (null == payload) || (payload.length < 4) ) {
            throw new IOException( "Failed to read temperature." );
        }
        int word = ByteRoutines.makeDWord( payload[3], payload[2], payload[1], payload[0] );
        return (double) Float.intBitsToFloat( word );
    }// end getDetectorTemperatureCelsius

    /**
     * Returns NaN if the set point is not known and cannot be retrieved.
     */
    public double getDetectorTemperatureSetPointCelsius() throws IOException {
        //querySetpointCelsius handles the case of not knowing the setPoint
        if( (null == setPointCelsius) && (false == querySetpointCelsius()) )
            return Double.NaN;
        // Reached only when the cache was set earlier or the query just filled it.
        return setPointCelsius.doubleValue();
    }// end getDetectorTemperatureSetPointCelsius

    public void setDetectorSetPointCelsius( double point ) throws IOException {
        // W1064m uses floats internally.
        int bits = Float.floatToIntBits( (float) point );

        // payload[3] has the high order byte of the float
        byte[] payload = new byte[4];
        // Bytes go out least significant first: 10.0f is 0x41200000, sent as 00 00 20 41. The
        // value is narrowed to float first.
        payload[0] = (byte) (bits & 0xFF);
        payload[1] = (byte) ((bits >> 8) & 0xFF);
        payload[2] = (byte) ((bits >> 16) & 0xFF);
        payload[3] = (byte) ((bits >> 24) & 0xFF);

        spectrometer.sendCommandToDevice( 4325393, payload );
        // The cache holds the double argument, which can differ from the float actually sent.
        setPointCelsius = new Double( point );
    }// end setDetectorSetPointCelsius

    public Double getDetectorSetPointCelsius() {
        // Query the spectrometer if the set point is not yet known.
        if( null == setPointCelsius ) {
            // If the query fails, null is returned, and the next call queries again.
            this.querySetpointCelsius();
        }
        return setPointCelsius;
    }// end getDetectorSetPointCelsius

    public double getSetPointMinimumCelsius() {
        return minimumDegreesCelsius;
    }// end getSetPointMinimumCelsius

    public double getSetPointMaximumCelsius() {
        return maximumDegreesCelsius;
    }// end getSetPointMaximumCelsius

    public double getSetPointIncrementCelsius() {
        return stepSizeDegreesCelsius;
    }// end getSetPointIncrementCelsius

    public boolean isSaveTECStateEnabled() {
        // Nothing is ever persisted for this spectrometer.
        return false; // Don't save
    }// end isSaveTECStateEnabled

    public void saveTECState() throws IOException {
        // do nothing.
    }// end saveTECState

    public String[] getFeatureGUIClassnames() {
        String featurePath = "thermoelectric.ThermoElectricPanel";
        return new String[]{ panelPath + "." + featurePath };
    }// end getFeatureGUIClassnames

    /**
     * retrieve the current thermoelectric cooler set point
     * from the spectrometer.
     *
     * Returns a boolean indicating if successful.
     */
    private boolean querySetpointCelsius() {
        try {
            byte[] payload = spectrometer.queryDevice( 4325377, null );
            if( (null == payload) || (payload.length < 4) )
                return false;
            int bits = ByteRoutines.makeDWord( payload[3], payload[2], payload[1], payload[0] );
            float celsius = Float.intBitsToFloat( bits );
            // Set only on a complete reply. A short reply or an IOException leaves the cache
            // untouched.
            setPointCelsius = new Double( celsius );
        } catch( IOException ioe ) {
            // Failed to get the setpoint, return false.
            return false;
        }
        // Getting here means we have succesfully retrieved the setpoint.
        return true;
    }// end querySetpointCelsius

    /**
     * return the state of the thermoelectric cooler, after retrieving the
     * current setting from the spectrometer.
     *
     * Returns false if the setting could not be retrieved.
     */
    private boolean queryTECEnable() {
        try  {
            byte[] payload = spectrometer.queryDevice( 4325376, null );
            if( (null == payload) || (payload.length < 1) )
                return false;
            // A nonzero first byte means enabled. The return value is the state itself, so "off"
            // and a failed read both give false.
            boolean retval = payload[0] != 0;
            tecEnable = retval ? Boolean.TRUE : Boolean.FALSE;
            return retval;
        } catch( IOException ioe ) {
            return false;
        }
    }// end queryTECEnable
    
    
    //--------------------------------------------------------------------------------------------------
    //__extern__
    //start of "external" list of methods and method signatures
    private static String __extern__ = "__extern__\n" +
        "<init>,(Lcom/ralvadex/omnidriver/spectrometer/w1064m/W1064m;Lcom/ralvadex/omnidriver/interfaces/USBInterface;DDD)V\n" +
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
}// end ThermoElectricImpl_W1064m class
