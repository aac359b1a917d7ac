package com.ralvadex.omnidriver.features.thermoelectric;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.ventana.Ventana;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * TEC access for a Ventana through its command and query methods. Device state is cached and is
 * queried only while the cache is still null.
 */
public class ThermoElectricImpl_Ventana extends ThermoElectricImpl {

    // Cached values for the spectrometer state
    protected Double  setPointCelsius    = null;
    protected Boolean tecEnable          = null;

    // Constant values for the spectrometer state
    protected final double minimumDegreesCelsius ;
    protected final double maximumDegreesCelsius ;
    protected final double stepSizeDegreesCelsius;

    // The instance of this class has to know which spectrometer it is associated with.
    protected Ventana spectrometer;

    /**
     * min, max and step are stored as given and only reported back. The set point is never checked
     * against them.
     */
    public ThermoElectricImpl_Ventana( Ventana ventana, USBInterface usbInt,
                                       double min, double max, double step ) {
        super( usbInt );
        spectrometer = ventana;
        minimumDegreesCelsius  = min;
        maximumDegreesCelsius  = max;
        stepSizeDegreesCelsius = step;
    }// end constructor

    /**
     * Send the TEC Enable message.
     */
    public void setTECEnable( boolean enable ) throws IOException {
        byte[] payload = { enable ? (byte) 1 : (byte) 0 };
        // The cache is set only if the send returns without an exception.
        spectrometer.sendCommandToDevice( 4325392, payload );
        tecEnable = enable ? Boolean.TRUE : Boolean.FALSE;

        // Send setpoint, in case this is the first time we're activating the TEC
        if( enable && (null != setPointCelsius) ) {
            // setPointCelsius starts as null, so the first enable sends no set point unless one
            // was set or queried earlier.
            setDetectorSetPointCelsius( setPointCelsius );
        }
    }// end setTECEnable

    public Boolean getTECEnable() {
        // if we haven't gotten the tecEnable info yet, go get it.
        if( null == tecEnable ) {
            // The query result is ignored. If it fails, tecEnable stays null and the next call
            // queries again.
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
        // The reply is four bytes holding a float, least significant byte first. Bytes 00 00 A0 C1
        // make 0xC1A00000, which is -20.0. A null or short reply becomes an IOException.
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
        // Reached only when the cache was already set or the query filled it.
        return setPointCelsius.doubleValue();
    }// end getDetectorTemperatureSetPointCelsius

    /**
     * Sends the set point to the spectrometer as a float.
     */
    public void setDetectorSetPointCelsius( double point ) throws IOException {
        // Ventana uses floats internally.
        int bits = Float.floatToIntBits( (float) point );

        // payload[3] has the high order byte of the float
        byte[] payload = new byte[4];
        // Bytes go out least significant first: -20.0f is 0xC1A00000, sent as 00 00 A0 C1. The
        // double is narrowed to float before encoding.
        payload[0] = (byte) (bits & 0xFF);
        payload[1] = (byte) ((bits >> 8) & 0xFF);
        payload[2] = (byte) ((bits >> 16) & 0xFF);
        payload[3] = (byte) ((bits >> 24) & 0xFF);

        spectrometer.sendCommandToDevice( 4325393, payload );
        // The cache keeps the double argument, not the narrowed float that was sent.
        setPointCelsius = new Double( point );
    }// end setDetectorSetPointCelsius

    public Double getDetectorSetPointCelsius() {
        // Query the spectrometer if the set point is not yet known.
        if( null == setPointCelsius ) {
            // A failed query leaves the result null, so callers must handle null.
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
            // The cache is written only on a full four-byte reply. An IOException or a short reply
            // leaves it unchanged.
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
            // Any nonzero first byte means enabled. The return value is the state, so a successful
            // read of "off" also returns false.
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
        "<init>,(Lcom/ralvadex/omnidriver/spectrometer/ventana/Ventana;Lcom/ralvadex/omnidriver/interfaces/USBInterface;DDD)V\n" +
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
}// end ThermoElectricImpl_Ventana class
