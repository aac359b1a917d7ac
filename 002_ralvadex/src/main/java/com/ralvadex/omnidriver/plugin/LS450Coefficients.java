package com.ralvadex.omnidriver.plugin;

/**
 * Coefficients unique to the LS450 internal bench.
 */
public class LS450Coefficients
{
    /**
     * Temperature calibration coefficients: a slope and an intercept.
     */
    public static final int TEMP_CAL_COEF_1 = 0x01;            //TEMP_CAL_COEF_1 is the tempCalibrationSlope
    /**
     * Slot order does not follow the suffix: the slope (COEF_1) is slot 1 and the intercept
     * (COEF_0) is slot 2.
     */
    public static final int TEMP_CAL_COEF_0 = 0x02;  //TEMP_CAL_COEF_0 is the tempCalibrationIntercept

    /*
     *           For O2 Probe Calibration, there are four coefficients for each of the
     *           IO, K, K1 and K2 sets.
     */
    public static final int O2_PROBE_IO_NO= 0x03;
    /**
     * Each O2 set takes four consecutive slots in the order No, 0, 1, 2, starting at slot 3. Set n
     * starts at 3 + 4n, so K1 (n = 2) starts at 3 + 8 = 0x0B.
     */
    public static final int O2_PROBE_IO_0 = 0x04;
    public static final int O2_PROBE_IO_1 = 0x05;
    public static final int O2_PROBE_IO_2 = 0x06;

    public static final int O2_PROBE_K_NO = 0x07;
    public static final int O2_PROBE_K_0  = 0x08;
    public static final int O2_PROBE_K_1  = 0x09;
    public static final int O2_PROBE_K_2  = 0x0A;

    public static final int O2_PROBE_K1_NO = 0x0B;
    public static final int O2_PROBE_K1_0  = 0x0C;
    public static final int O2_PROBE_K1_1  = 0x0D;
    public static final int O2_PROBE_K1_2  = 0x0E;

    public static final int O2_PROBE_K2_NO = 0x0F;
    public static final int O2_PROBE_K2_0  = 0x10;
    public static final int O2_PROBE_K2_1  = 0x11;
    public static final int O2_PROBE_K2_2  = 0x12;

    /**
     * Covers slots 0 through 0x12 (18), which makes 19 entries. Slot 0 has no constant in this
     * class.
     */
    public static final int NUM_SLOTS = 19;

    /**
     * All fields start at 0.0 with the no-argument constructor. They are public, so they can
     * change without going through the setters.
     */
    public double temperatureCalibrationConstant1;//0x1
    public double temperatureCalibrationConstant0;//0x2

    public double o2_IO_No; //0x3
    public double o2_IO_0;  //0x4
    public double o2_IO_1;  //0x5
    public double o2_IO_2;  //0x6

    public double o2_K_No;  //0x7
    public double o2_K_0;   //0x8
    public double o2_K_1;   //0x9
    public double o2_K_2;   //0xA

    public double o2_K1_No; //0xB
    public double o2_K1_0;  //0xC
    public double o2_K1_1;  //0xD
    public double o2_K1_2;  //0xE

    public double o2_K2_No; //0xF
    public double o2_K2_0;  //0x10
    public double o2_K2_1;  //0x11
    public double o2_K2_2;  //0x12

    /**
     * Constructor.
     */
    public LS450Coefficients()
    {
        // Nothing to do
    }

    /**
     * Copy constructor.
     *
     * @param coefficients The coefficient set to copy.
     */
    public LS450Coefficients(LS450Coefficients coefficients)
    {
        // A null argument throws NullPointerException on this first getter call, before any field
        // is set.
        setTemperatureCalibrationConstant0(coefficients.getTemperatureCalibrationConstant0());
        setTemperatureCalibrationConstant1(coefficients.getTemperatureCalibrationConstant1());
        // Sets all sixteen O2 fields at once; the setters that follow copy the same fields one by
        // one.
        setO2ProbeCalibrationCoefficients(coefficients.getO2ProbeCalibrationCoefficients());
        seto2_IO_No(coefficients.geto2_IO_No());
        seto2_IO_0(coefficients.geto2_IO_0());
        seto2_IO_1(coefficients.geto2_IO_1());
        seto2_IO_2(coefficients.geto2_IO_2());
        seto2_K_No(coefficients.geto2_K_No());
        seto2_K_0(coefficients.geto2_K_0());
        seto2_K_1(coefficients.geto2_K_1());
        seto2_K_2(coefficients.geto2_K_2());
        seto2_K1_No(coefficients.geto2_K1_No());
        seto2_K1_0(coefficients.geto2_K1_0());
        seto2_K1_1(coefficients.geto2_K1_1());
        seto2_K1_2(coefficients.geto2_K1_2());
        seto2_K2_No(coefficients.geto2_K2_No());
        seto2_K2_0(coefficients.geto2_K2_0());
        seto2_K2_1(coefficients.geto2_K2_1());
        seto2_K2_2(coefficients.geto2_K2_2());
    }

    /**
     * Get the slope constant for converting the temperature value.
     */
    public double getTemperatureCalibrationConstant1() { return temperatureCalibrationConstant1; }

    /**
     * Set the slope constant used for converting the temperature value.
     */
    public void setTemperatureCalibrationConstant1(double v) { this.temperatureCalibrationConstant1 = v; }

    /**
     * Get the intercept constant for converting the temperature value.
     */
    public double getTemperatureCalibrationConstant0() { return temperatureCalibrationConstant0; }

    /**
     * Set the intercept constant used for converting the temperature value.
     */
    public void setTemperatureCalibrationConstant0(double v) { this.temperatureCalibrationConstant0 = v; }

    /**
     * Set all the O2 coefficients.
     *
     * @param o2Coeffs The array of O2 coefficients (16 values in order: IO_No, IO_0, IO_1, IO_2,
     *                 K_No, K_0, K_1, K_2, K1_No, K1_0, K1_1, K1_2, K2_No, K2_0, K2_1, K2_2).
     */
    public void setO2ProbeCalibrationCoefficients(double[] o2Coeffs)
    {
        // The array needs at least 16 entries, or ArrayIndexOutOfBoundsException is thrown after
        // some fields are already overwritten. For example, a 10-entry array sets the IO and K
        // sets plus K1_No and K1_0 before throwing. Entries past index 15 are ignored, and a null
        // array throws NullPointerException.
        o2_IO_No = o2Coeffs[0];
        o2_IO_0 = o2Coeffs[1];
        o2_IO_1 = o2Coeffs[2];
        o2_IO_2 = o2Coeffs[3];

        // The array index is the slot number minus 3: O2_PROBE_K_0 (slot 8) reads index 5, and
        // O2_PROBE_K1_0 (slot 0x0C) reads index 9.
        o2_K_No = o2Coeffs[4];
        o2_K_0 = o2Coeffs[5];
        o2_K_1 = o2Coeffs[6];
        o2_K_2 = o2Coeffs[7];

        o2_K1_No = o2Coeffs[8];
        o2_K1_0 = o2Coeffs[9];
        o2_K1_1 = o2Coeffs[10];
        o2_K1_2 = o2Coeffs[11];

        o2_K2_No = o2Coeffs[12];
        o2_K2_0 = o2Coeffs[13];
        o2_K2_1 = o2Coeffs[14];
        o2_K2_2 = o2Coeffs[15];
    }

    /**
     * Get all the O2 calibration coefficients from the object.
     *
     * @return The array of coefficients with 16 values in the order (IO_No, IO_0, IO_1, IO_2,
     *         K_No, K_0, K_1, K_2, K1_No, K1_0, K1_1, K1_2, K2_No, K2_0, K2_1, K2_2).
     */
    public double[] getO2ProbeCalibrationCoefficients()
    {
        // A new array is built on each call, so changing it leaves the fields untouched. To store
        // edits, pass the array back through setO2ProbeCalibrationCoefficients. Temperature values
        // are not included.
        double[] o2Coeffs = new double[16];
        o2Coeffs[0] = o2_IO_No;
        o2Coeffs[1] = o2_IO_0;
        o2Coeffs[2] = o2_IO_1;
        o2Coeffs[3] = o2_IO_2;
        o2Coeffs[4] = o2_K_No;
        o2Coeffs[5] = o2_K_0;
        o2Coeffs[6] = o2_K_1;
        o2Coeffs[7] = o2_K_2;
        o2Coeffs[8] = o2_K1_No;
        o2Coeffs[9] = o2_K1_0;
        o2Coeffs[10] = o2_K1_1;
        o2Coeffs[11] = o2_K1_2;
        o2Coeffs[12] = o2_K2_No;
        o2Coeffs[13] = o2_K2_0;
        o2Coeffs[14] = o2_K2_1;
        o2Coeffs[15] = o2_K2_2;

        return o2Coeffs;
    }

    /**
     * Get the O2 IO constant without temperature correction.
     */
    public double geto2_IO_No() { return o2_IO_No; }

    /**
     * Set the O2 IO constant without temperature correction.
     */
    public void seto2_IO_No(double o2) { o2_IO_No = o2; }

    /**
     * Get the O2 IO 0th order constant.
     */
    public double geto2_IO_0() { return o2_IO_0; }

    /**
     * Set the O2 IO 0th order constant.
     */
    public void seto2_IO_0(double o2) { o2_IO_0 = o2; }

    /**
     * Get the O2 IO 1st order constant.
     */
    public double geto2_IO_1() { return o2_IO_1; }

    /**
     * Set the O2 IO 1st order constant.
     */
    public void seto2_IO_1(double o2) { o2_IO_1 = o2; }

    /**
     * Get the O2 IO 2nd order constant.
     */
    public double geto2_IO_2() { return o2_IO_2; }

    /**
     * Set the O2 IO 2nd order constant.
     */
    public void seto2_IO_2(double o2) { o2_IO_2 = o2; }

    /**
     * Get the O2 K constant without temperature correction.
     */
    public double geto2_K_No() { return o2_K_No; }

    /**
     * Set the O2 K constant without temperature correction.
     */
    public void seto2_K_No(double o2) { o2_K_No = o2; }

    /**
     * Get the O2 K 0th order constant.
     */
    public double geto2_K_0() { return o2_K_0; }

    /**
     * Set the O2 K 0th order constant.
     */
    public void seto2_K_0(double o2) { o2_K_0 = o2; }

    /**
     * Get the O2 K 1st order constant.
     */
    public double geto2_K_1() { return o2_K_1; }

    /**
     * Set the O2 K 1st order constant.
     */
    public void seto2_K_1(double o2) { this.o2_K_1 = o2; }

    /**
     * Get the O2 K 2nd order constant.
     */
    public double geto2_K_2() { return o2_K_2; }

    /**
     * Set the O2 K 2nd order constant.
     */
    public void seto2_K_2(double o2) { this.o2_K_2 = o2; }

    /**
     * Get the O2 K1 constant without temperature correction.
     */
    public double geto2_K1_No() { return o2_K1_No; }

    /**
     * Set the O2 K1 constant without temperature correction.
     */
    public void seto2_K1_No(double o2) { o2_K1_No = o2; }

    /**
     * Get the O2 K1 0th order constant.
     */
    public double geto2_K1_0() { return o2_K1_0; }

    /**
     * Set the O2 K1 0th order constant.
     */
    public void seto2_K1_0(double o2) { o2_K1_0 = o2; }

    /**
     * Get the O2 K1 1st order constant.
     */
    public double geto2_K1_1() { return o2_K1_1; }

    /**
     * Set the O2 K1 1st order constant.
     */
    public void seto2_K1_1(double o2) { o2_K1_1 = o2; }

    /**
     * Get the O2 K1 2nd order constant.
     */
    public double geto2_K1_2() { return o2_K1_2; }

    /**
     * Set the O2 K1 2nd order constant.
     */
    public void seto2_K1_2(double o2) { o2_K1_2 = o2; }

    /**
     * Get the O2 K2 constant without temperature correction.
     */
    public double geto2_K2_No() { return o2_K2_No; }

    /**
     * Set the O2 K2 constant without temperature correction.
     */
    public void seto2_K2_No(double o2) { o2_K2_No = o2; }

    /**
     * Get the O2 K2 0th order constant.
     */
    public double geto2_K2_0() { return o2_K2_0; }

    /**
     * Set the O2 K2 0th order constant.
     */
    public void seto2_K2_0(double o2) { o2_K2_0 = o2; }

    /**
     * Get the O2 K2 1st order constant.
     */
    public double geto2_K2_1() { return o2_K2_1; }

    /**
     * Set the O2 K2 1st order constant.
     */
    public void seto2_K2_1(double o2) { this.o2_K2_1 = o2; }

    /**
     * Get the O2 K2 2nd order constant.
     */
    public double geto2_K2_2() { return o2_K2_2; }

    /**
     * Set the O2 K2 2nd order constant.
     */
    public void seto2_K2_2(double o2) { o2_K2_2 = o2; }

    /**
     * To string method.
     */
    public String toString()
    {
        // Starts with a newline and tab-indents every value, with no trailing newline. The
        // temperature slope comes before the intercept, the reverse of their slot order.
        String s = "\n\tTemperature slope: " + temperatureCalibrationConstant1 
            + "\n\tTemperature intercept: " + temperatureCalibrationConstant0
            + "\n\tO2 Probe Calibration Coefficient: IO No Temperature Correction: " + o2_IO_No
            + "\n\tO2 Probe Calibration Coefficient: 0th order IO with Temperature Correction: " + o2_IO_0
            + "\n\tO2 Probe Calibration Coefficient: 1st order IO with Temperature Correction: " + o2_IO_1
            + "\n\tO2 Probe Calibration Coefficient: 2nd order IO with Temperature Correction: " + o2_IO_2
            + "\n\tO2 Probe Calibration Coefficient: K No Temperature Correction: " + o2_K_No
            + "\n\tO2 Probe Calibration Coefficient: 0th order K with Temperature Correction: " + o2_K_0
            + "\n\tO2 Probe Calibration Coefficient: 1st order K with Temperature Correction: " + o2_K_1
            + "\n\tO2 Probe Calibration Coefficient: 2nd order K with Temperature Correction: " + o2_K_2
            + "\n\tO2 Probe Calibration Coefficient: K1 No Temperature Correction: " + o2_K1_No
            + "\n\tO2 Probe Calibration Coefficient: 0th order K1 with Temperature Correction: " + o2_K1_0
            + "\n\tO2 Probe Calibration Coefficient: 1st order K1 with Temperature Correction: " + o2_K1_1
            + "\n\tO2 Probe Calibration Coefficient: 2nd order K1 with Temperature Correction: " + o2_K1_2
            + "\n\tO2 Probe Calibration Coefficient: K2 No Temperature Correction: " + o2_K2_No
            + "\n\tO2 Probe Calibration Coefficient: 0th order K2 with Temperature Correction: " + o2_K2_0
            + "\n\tO2 Probe Calibration Coefficient: 1st order K2 with Temperature Correction: " + o2_K2_1
            + "\n\tO2 Probe Calibration Coefficient: 2nd order K2 with Temperature Correction: " + o2_K2_2;

        return s;
    }
}
