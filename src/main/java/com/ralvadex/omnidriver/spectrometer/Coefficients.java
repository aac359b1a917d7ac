package com.ralvadex.omnidriver.spectrometer;

/**
 * The calibration of one spectrometer channel: the third-order wavelength polynomial
 * (intercept, first, second and third coefficient), the seventh-order nonlinearity
 * polynomial with its order, and the stray light intercept and slope.
 */
public class Coefficients
{
    /** Wavelength coefficients: intercept, first, second, third. */
    protected double[] wlCoefficients = new double[4];
    /** Nonlinearity coefficients 0 to 7. */
    protected double[] nlCoefficients = new double[8];
    protected int nlOrder;
    protected double strayLight;
    protected double strayLightSlope;

    public Coefficients()
    {
    }

    /**
     * Creates a copy of the given coefficients.
     */
    public Coefficients(Coefficients coefficients)
    {
        wlCoefficients = coefficients.wlCoefficients.clone();
        nlCoefficients = coefficients.nlCoefficients.clone();
        nlOrder = coefficients.nlOrder;
        strayLight = coefficients.strayLight;
        strayLightSlope = coefficients.strayLightSlope;
    }

    /** @return a copy of the wavelength coefficients: intercept, first, second, third */
    public double[] getWlCoefficients() { return wlCoefficients.clone(); }
    /** Sets the wavelength coefficients from the first four values given. */
    public void setWlCoefficients(double[] c) { System.arraycopy(c, 0, wlCoefficients, 0, wlCoefficients.length); }
    public double getWlIntercept() { return wlCoefficients[0]; }
    public void setWlIntercept(double value) { wlCoefficients[0] = value; }
    public double getWlFirst() { return wlCoefficients[1]; }
    public void setWlFirst(double value) { wlCoefficients[1] = value; }
    public double getWlSecond() { return wlCoefficients[2]; }
    public void setWlSecond(double value) { wlCoefficients[2] = value; }
    public double getWlThird() { return wlCoefficients[3]; }
    public void setWlThird(double value) { wlCoefficients[3] = value; }

    /** @return a copy of the nonlinearity coefficients 0 to 7 */
    public double[] getNlCoefficients() { return nlCoefficients.clone(); }
    /** Sets the nonlinearity coefficients from the first eight values given. */
    public void setNlCoefficients(double[] c) { System.arraycopy(c, 0, nlCoefficients, 0, nlCoefficients.length); }
    public int getNlOrder() { return nlOrder; }
    public void setNlOrder(int order) { nlOrder = order; }
    public double getNlCoef0() { return nlCoefficients[0]; }
    public void setNlCoef0(double value) { nlCoefficients[0] = value; }
    public double getNlCoef1() { return nlCoefficients[1]; }
    public void setNlCoef1(double value) { nlCoefficients[1] = value; }
    public double getNlCoef2() { return nlCoefficients[2]; }
    public void setNlCoef2(double value) { nlCoefficients[2] = value; }
    public double getNlCoef3() { return nlCoefficients[3]; }
    public void setNlCoef3(double value) { nlCoefficients[3] = value; }
    public double getNlCoef4() { return nlCoefficients[4]; }
    public void setNlCoef4(double value) { nlCoefficients[4] = value; }
    public double getNlCoef5() { return nlCoefficients[5]; }
    public void setNlCoef5(double value) { nlCoefficients[5] = value; }
    public double getNlCoef6() { return nlCoefficients[6]; }
    public void setNlCoef6(double value) { nlCoefficients[6] = value; }
    public double getNlCoef7() { return nlCoefficients[7]; }
    public void setNlCoef7(double value) { nlCoefficients[7] = value; }

    /** @return the stray light intercept */
    public double getStrayLight() { return strayLight; }
    /** @return the stray light slope, 0 when only an intercept was given */
    public double getStrayLightSlope() { return strayLightSlope; }

    /** Sets the stray light intercept alone; the slope becomes 0. */
    public void setStrayLight(double intercept)
    {
        setStrayLight(intercept, 0.0);
    }

    /** Sets the stray light intercept and slope. */
    public void setStrayLight(double intercept, double slope)
    {
        strayLight = intercept;
        strayLightSlope = slope;
    }
}
