package com.ralvadex.omnidriver.plugin;

/**
 * Holder for LS-450 housing temperature compensation and O2 probe calibration values. Every field
 * is public and starts at 0.0.
 */
public class LS450Coefficients { 

    //Slot numbers used in internal numbering scheme
    public static final int TEMP_CAL_COEF_1     =   1;
    /**
     * Slot numbers run from 1 to 18, and no constant uses 0.
     */
    public static final int TEMP_CAL_COEF_0     =   2;
    /**
     * Slots 3 to 18 follow the order of the 16-element array in setO2ProbeCalibrationCoefficients,
     * so slot = array index + 3. For example, O2_PROBE_K_0 is slot 8 and array index 5.
     */
    public static final int O2_PROBE_IO_NO      =   3;
    public static final int O2_PROBE_IO_0       =   4;
    public static final int O2_PROBE_IO_1       =   5;
    public static final int O2_PROBE_IO_2       =   6;
    public static final int O2_PROBE_K_NO       =   7;
    public static final int O2_PROBE_K_0        =   8;
    public static final int O2_PROBE_K_1        =   9;
    public static final int O2_PROBE_K_2        =   10;
    public static final int O2_PROBE_K1_NO      =   11;
    public static final int O2_PROBE_K1_0       =   12;
    public static final int O2_PROBE_K1_1       =   13;
    public static final int O2_PROBE_K1_2       =   14;
    public static final int O2_PROBE_K2_NO      =   15;
    public static final int O2_PROBE_K2_0       =   16;
    public static final int O2_PROBE_K2_1       =   17;
    public static final int O2_PROBE_K2_2       =   18;
    
    /**
     * This is one more than the highest slot, 18. An array indexed by slot needs 19 entries, and
     * index 0 goes unused.
     */
    public static final int NUM_SLOTS           =   19; 
    
    /** Description of the o2 slope temperature compensation*/
    public double temperatureCalibrationConstant1;
    /** Description of the o2 intercept temperature compensation*/
    public double temperatureCalibrationConstant0;
    /** Description of the Io o2 value*/
    public double o2_IO_No;
    /** Description of the zeroth order Io o2 value with temperature compensation*/
    public double o2_IO_0;
    /** Description of the first order Io o2 value with temperature compensation*/
    public double o2_IO_1;
    /** Description of the second order Io o2 value with temperature compensation*/
    public double o2_IO_2;
    /** Description of the K o2 value*/
    public double o2_K_No;
    /** Description of the zeroth order K o2 value with temperature compensation*/
    public double o2_K_0;
    /** Description of the first order K o2 value with temperature compensation*/
    public double o2_K_1;
    /** Description of the second order K o2 value with temperature compensation*/
    public double o2_K_2;
    /** Description of the K1 o2 value*/
    public double o2_K1_No;
    /** Description of the zeroth order K1 o2 value with temperature compensation*/
    public double o2_K1_0;
    /** Description of the first order K1 o2 value with temperature compensation*/
    public double o2_K1_1;
    /** Description of the second order K1 o2 value with temperature compensation*/
    public double o2_K1_2;
    /** Description of the K2 o2 value*/
    public double o2_K2_No;
    /** Description of the zeroth order K2 o2 value with temperature compensation*/
    public double o2_K2_0;
    /** Description of the first order K2 o2 value with temperature compensation*/
    public double o2_K2_1;
    /** Description of the second order K2 o2 value with temperature compensation*/
    public double o2_K2_2;
    
    /**
     * All coefficients stay 0.0 until set.
     */
    public LS450Coefficients()
    {
    }
    
    /**
     * Copies all 18 values from the source. A null argument throws NullPointerException. Each
     * setter writes its own field, so the order of the calls does not change the result. The
     * individual O2 setters write the same values that the array copy already set.
     */
    public LS450Coefficients(LS450Coefficients ls450Coefficients)
    {
        this.setTemperatureCalibrationConstant0(ls450Coefficients.getTemperatureCalibrationConstant0());
        this.setTemperatureCalibrationConstant1(ls450Coefficients.getTemperatureCalibrationConstant1());
        this.setO2ProbeCalibrationCoefficients(ls450Coefficients.getO2ProbeCalibrationCoefficients());
        this.seto2_IO_No(ls450Coefficients.geto2_IO_No());
        this.seto2_IO_0(ls450Coefficients.geto2_IO_0());
        this.seto2_IO_1(ls450Coefficients.geto2_IO_1());
        this.seto2_IO_2(ls450Coefficients.geto2_IO_2());
        this.seto2_K_No(ls450Coefficients.geto2_K_No());
        this.seto2_K_0(ls450Coefficients.geto2_K_0());
        this.seto2_K_1(ls450Coefficients.geto2_K_1());
        this.seto2_K_2(ls450Coefficients.geto2_K_2());
        this.seto2_K1_No(ls450Coefficients.geto2_K1_No());
        this.seto2_K1_0(ls450Coefficients.geto2_K1_0());
        this.seto2_K1_1(ls450Coefficients.geto2_K1_1());
        this.seto2_K1_2(ls450Coefficients.geto2_K1_2());
        this.seto2_K2_No(ls450Coefficients.geto2_K2_No());
        this.seto2_K2_0(ls450Coefficients.geto2_K2_0());
        this.seto2_K2_1(ls450Coefficients.geto2_K2_1());
        this.seto2_K2_2(ls450Coefficients.geto2_K2_2());
    }
    
    public double getTemperatureCalibrationConstant1()
    {
        return this.temperatureCalibrationConstant1;
    }

    /**
      *  Sets the temperatureCalibrationConstant1 attribute.  This parameter represents the slope
      *  temperature compensation for O2 for the controller's housing.
      *  If not set, DO NOT TOUCH.
      *
      *@param  t The new temperatureCalibrationConstant1 value
      */
    public void setTemperatureCalibrationConstant1(double t)
    {
        this.temperatureCalibrationConstant1 = t;
    }
    
    public double getTemperatureCalibrationConstant0()
    {
        return this.temperatureCalibrationConstant0;
    }

    /**
      *  Sets the temperatureCalibrationConstant0 attribute.  This parameter represents the intercept
      *  temperature compensation for O2 for the controller's housing.
      *  If not set, DO NOT TOUCH.
      *
      *@param  t The new temperatureCalibrationConstant0 value
      */
    public void setTemperatureCalibrationConstant0(double t)
    {
        this.temperatureCalibrationConstant0 = t;
    }


    /**
     * Expects at least 16 elements, and any extra elements are ignored. The layout is four groups
     * (IO, K, K1, K2), each in the order No, 0, 1, 2. A null array throws before any field
     * changes. A shorter array throws ArrayIndexOutOfBoundsException after the earlier fields have
     * already been overwritten. For example, with 10 elements, indices 0 to 9 are written first.
     */
    public void setO2ProbeCalibrationCoefficients(double [] o2Coeffs)
    {
        this.o2_IO_No = o2Coeffs[ 0 ];
        this.o2_IO_0 = o2Coeffs[ 1 ];
        this.o2_IO_1 = o2Coeffs[ 2 ];
        this.o2_IO_2 = o2Coeffs[ 3 ];
        this.o2_K_No = o2Coeffs[ 4 ];
        this.o2_K_0 = o2Coeffs[ 5 ];
        this.o2_K_1 = o2Coeffs[ 6 ];
        this.o2_K_2 = o2Coeffs[ 7 ];
        this.o2_K1_No = o2Coeffs[ 8 ];
        this.o2_K1_0 = o2Coeffs[ 9 ];
        this.o2_K1_1 = o2Coeffs[ 10 ];
        this.o2_K1_2 = o2Coeffs[ 11 ];
        this.o2_K2_No = o2Coeffs[ 12 ];
        this.o2_K2_0 = o2Coeffs[ 13 ];
        this.o2_K2_1 = o2Coeffs[ 14 ];
        this.o2_K2_2 = o2Coeffs[ 15 ];
    }
    
    /**
     * Builds a new 16-element array on each call, in the same layout the setter reads. Passing the
     * result to setO2ProbeCalibrationCoefficients restores the same values.
     */
    public double [] getO2ProbeCalibrationCoefficients()
    {
        double [] o2Coeffs = new double[ 16 ];
        o2Coeffs[0] = this.o2_IO_No;
        o2Coeffs[1] = this.o2_IO_0;
        o2Coeffs[2] = this.o2_IO_1;
        o2Coeffs[3] = this.o2_IO_2;
        o2Coeffs[4] = this.o2_K_No;
        o2Coeffs[5] = this.o2_K_0;
        o2Coeffs[6] = this.o2_K_1;
        o2Coeffs[7] = this.o2_K_2;
        o2Coeffs[8] = this.o2_K1_No;
        o2Coeffs[9] = this.o2_K1_0;
        o2Coeffs[10] = this.o2_K1_1;
        o2Coeffs[11] = this.o2_K1_2;
        o2Coeffs[12] = this.o2_K2_No;
        o2Coeffs[13] = this.o2_K2_0;
        o2Coeffs[14] = this.o2_K2_1;
        o2Coeffs[15] = this.o2_K2_2;
        return o2Coeffs; 
    }
    
    public double geto2_IO_No()
    {
        return this.o2_IO_No;
    }

    public void seto2_IO_No(double o2)
    {
        this.o2_IO_No = o2;
    }

    public double geto2_IO_0()
    {
        return this.o2_IO_0;
    }

    public void seto2_IO_0(double o2)
    {
        this.o2_IO_0 = o2;
    }

    public double geto2_IO_1()
    {
        return this.o2_IO_1;
    }

    public void seto2_IO_1(double o2)
    {
        this.o2_IO_1 = o2;
    }

    public double geto2_IO_2()
    {
        return this.o2_IO_2;
    }

    public void seto2_IO_2(double o2)
    {
        this.o2_IO_2 = o2;
    }

    public double geto2_K_No()
    {
        return this.o2_K_No;
    }

    public void seto2_K_No(double o2)
    {
        this.o2_K_No = o2;
    }

    public double geto2_K_0()
    {
        return this.o2_K_0;
    }

    public void seto2_K_0(double o2)
    {
        this.o2_K_0 = o2;
    }

    public double geto2_K_1()
    {
        return this.o2_K_1;
    }

    public void seto2_K_1(double o2)
    {
        this.o2_K_1 = o2;
    }

    public double geto2_K_2()
    {
        return this.o2_K_2;
    }

    public void seto2_K_2(double o2)
    {
        this.o2_K_2 = o2;
    }

    public double geto2_K1_No()
    {
        return this.o2_K1_No;
    }

    public void seto2_K1_No(double o2)
    {
        this.o2_K1_No = o2;
    }

    public double geto2_K1_0()
    {
        return this.o2_K1_0;
    }

    public void seto2_K1_0(double o2)
    {
        this.o2_K1_0 = o2;
    }

    public double geto2_K1_1()
    {
        return this.o2_K1_1;
    }

    public void seto2_K1_1(double o2)
    {
        this.o2_K1_1 = o2;
    }

    public double geto2_K1_2()
    {
        return this.o2_K1_2;
    }

    public void seto2_K1_2(double o2)
    {
        this.o2_K1_2 = o2;
    }

    public double geto2_K2_No()
    {
        return this.o2_K2_No;
    }

    public void seto2_K2_No(double o2)
    {
        this.o2_K2_No = o2;
    }

    public double geto2_K2_0()
    {
        return this.o2_K2_0;
    }

    public void seto2_K2_0(double o2)
    {
        this.o2_K2_0 = o2;
    }

    public double geto2_K2_1()
    {
        return this.o2_K2_1;
    }

    public void seto2_K2_1(double o2)
    {
        this.o2_K2_1 = o2;
    }

    public double geto2_K2_2()
    {
        return this.o2_K2_2;
    }

    public void seto2_K2_2(double o2)
    {
        this.o2_K2_2 = o2;
    }

    public String toString()
    {
        // Each value goes on its own line, prefixed by a newline and a tab. The result starts with
        // a newline and has no trailing newline.
        return "\n\tTemperature slope: " + this.temperatureCalibrationConstant1 +
                     "\n\tTemperature intercept: " + this.temperatureCalibrationConstant0 +
                     "\n\tO2 Probe Calibration Coefficient: IO No Temperature Correction: " + this.o2_IO_No +
                     "\n\tO2 Probe Calibration Coefficient: 0th order IO with Temperature Correction: " + this.o2_IO_0 +
                     "\n\tO2 Probe Calibration Coefficient: 1st order IO with Temperature Correction: " + this.o2_IO_1 +
                     "\n\tO2 Probe Calibration Coefficient: 2nd order IO with Temperature Correction: " + this.o2_IO_2 +
                     "\n\tO2 Probe Calibration Coefficient: K No Temperature Correction: " + this.o2_K_No +
                     "\n\tO2 Probe Calibration Coefficient: 0th order K with Temperature Correction: " + this.o2_K_0 +
                     "\n\tO2 Probe Calibration Coefficient: 1st order K with Temperature Correction: " + this.o2_K_1 +
                     "\n\tO2 Probe Calibration Coefficient: 2nd order K with Temperature Correction: " + this.o2_K_2 +
                     "\n\tO2 Probe Calibration Coefficient: K1 No Temperature Correction: " + this.o2_K1_No +
                     "\n\tO2 Probe Calibration Coefficient: 0th order K1 with Temperature Correction: " + this.o2_K1_0 +
                     "\n\tO2 Probe Calibration Coefficient: 1st order K1 with Temperature Correction: " + this.o2_K1_1 +
                     "\n\tO2 Probe Calibration Coefficient: 2nd order K1 with Temperature Correction: " + this.o2_K1_2 +
                     "\n\tO2 Probe Calibration Coefficient: K2 No Temperature Correction: " + this.o2_K2_No +
                     "\n\tO2 Probe Calibration Coefficient: 0th order K2 with Temperature Correction: " + this.o2_K2_0 +
                     "\n\tO2 Probe Calibration Coefficient: 1st order K2 with Temperature Correction: " + this.o2_K2_1 +
                     "\n\tO2 Probe Calibration Coefficient: 2nd order K2 with Temperature Correction: " + this.o2_K2_2;
    }

    /**
     * Lists each public member with its JVM type descriptor. Keep it in step when a signature
     * changes.
     */
    private static String __extern__ =
        "__extern__\n" +
        "<init>,()V\n" +
        "<init>,(Lcom/ralvadex/omnidriver/plugin/LS450Coefficients;)V\n" +
        "getTemperatureCalibrationConstant1,()D\n" +
        "setTemperatureCalibrationConstant1,(D)V\n" +
        "getTemperatureCalibrationConstant0,()D\n" +
        "setTemperatureCalibrationConstant0,(D)V\n" +
        "setO2ProbeCalibrationCoefficients,([D)V\n" +
        "getO2ProbeCalibrationCoefficients,()[D\n" +
        "geto2_IO_No,()D\n" +
        "seto2_IO_No,(D)V\n" +
        "geto2_IO_0,()D\n" +
        "seto2_IO_0,(D)V\n" +
        "geto2_IO_1,()D\n" +
        "seto2_IO_1,(D)V\n" +
        "geto2_IO_2,()D\n" +
        "seto2_IO_2,(D)V\n" +
        "geto2_K_No,()D\n" +
        "seto2_K_No,(D)V\n" +
        "geto2_K_0,()D\n" +
        "seto2_K_0,(D)V\n" +
        "geto2_K_1,()D\n" +
        "seto2_K_1,(D)V\n" +
        "geto2_K_2,()D\n" +
        "seto2_K_2,(D)V\n" +
        "geto2_K1_No,()D\n" +
        "seto2_K1_No,(D)V\n" +
        "geto2_K1_0,()D\n" +
        "seto2_K1_0,(D)V\n" +
        "geto2_K1_1,()D\n" +
        "seto2_K1_1,(D)V\n" +
        "geto2_K1_2,()D\n" +
        "seto2_K1_2,(D)V\n" +
        "geto2_K2_No,()D\n" +
        "seto2_K2_No,(D)V\n" +
        "geto2_K2_0,()D\n" +
        "seto2_K2_0,(D)V\n" +
        "geto2_K2_1,()D\n" +
        "seto2_K2_1,(D)V\n" +
        "geto2_K2_2,()D\n" +
        "seto2_K2_2,(D)V\n" +
        "toString,()Ljava/lang/String;\n";

}
