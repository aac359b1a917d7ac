package com.ralvadex.spam.arraymath;

/**
 * Element-wise arithmetic on arrays of doubles. Every method returns a new array with the
 * length of its first argument and leaves its arguments unchanged.
 */
public class ArrayMath
{
    /** Holds only static methods. */
    private ArrayMath()
    {
    }

    /**
     * Adds two arrays element by element.
     *
     * @param a	first array
     * @param b	second array, at least as long as a
     * @return	a[i] + b[i]
     */
    public static double[] addArray(double[] a, double[] b)
    {
        double[] retval = new double[a.length];
        for (int i = 0; i < a.length; i++)
            retval[i] = a[i] + b[i];
        return retval;
    }

    /**
     * Subtracts the second array from the first, element by element.
     *
     * @param a	array to subtract from
     * @param b	array to subtract, at least as long as a
     * @return	a[i] - b[i]
     */
    public static double[] subtractArray(double[] a, double[] b)
    {
        double[] retval = new double[a.length];
        for (int i = 0; i < a.length; i++)
            retval[i] = a[i] - b[i];
        return retval;
    }

    /**
     * Multiplies two arrays element by element.
     *
     * @param a	first array
     * @param b	second array, at least as long as a
     * @return	a[i] * b[i]
     */
    public static double[] multiplyArray(double[] a, double[] b)
    {
        double[] retval = new double[a.length];
        for (int i = 0; i < a.length; i++)
            retval[i] = a[i] * b[i];
        return retval;
    }

    /**
     * Divides the first array by the second, element by element. A zero divisor gives an
     * infinite or NaN element.
     *
     * @param a	dividends
     * @param b	divisors, at least as many as a
     * @return	a[i] / b[i]
     */
    public static double[] divideArray(double[] a, double[] b)
    {
        double[] retval = new double[a.length];
        for (int i = 0; i < a.length; i++)
            retval[i] = a[i] / b[i];
        return retval;
    }

    /**
     * Adds a constant to every element.
     *
     * @param a	array
     * @param c	constant
     * @return	a[i] + c
     */
    public static double[] addConstant(double[] a, double c)
    {
        double[] retval = new double[a.length];
        for (int i = 0; i < a.length; i++)
            retval[i] = a[i] + c;
        return retval;
    }

    /**
     * Multiplies every element by a constant.
     *
     * @param a	array
     * @param c	constant
     * @return	a[i] * c
     */
    public static double[] multiplyConstant(double[] a, double c)
    {
        double[] retval = new double[a.length];
        for (int i = 0; i < a.length; i++)
            retval[i] = a[i] * c;
        return retval;
    }

    /**
     * Divides every element by a constant.
     *
     * @param a	array
     * @param c	constant divisor
     * @return	a[i] / c
     */
    public static double[] divideConstant(double[] a, double c)
    {
        double[] retval = new double[a.length];
        for (int i = 0; i < a.length; i++)
            retval[i] = a[i] / c;
        return retval;
    }

    /**
     * Takes the base-10 logarithm of every element.
     *
     * @param a	array
     * @return	log10(a[i]); NaN for negative and -Infinity for zero elements
     */
    public static double[] log10Array(double[] a)
    {
        double[] retval = new double[a.length];
        for (int i = 0; i < a.length; i++)
            retval[i] = Math.log10(a[i]);
        return retval;
    }

    /**
     * Clips every element into [min, max]. A NaN bound leaves that side unclipped.
     *
     * @param a	array
     * @param min	lowest value kept, or NaN for none
     * @param max	highest value kept, or NaN for none
     * @return	the clipped values
     */
    public static double[] clipArray(double[] a, double min, double max)
    {
        double[] retval = new double[a.length];
        for (int i = 0; i < a.length; i++) {
            retval[i] = a[i];
            if (!Double.isNaN(min) && retval[i] < min)
                retval[i] = min;
            if (!Double.isNaN(max) && retval[i] > max)
                retval[i] = max;
        }
        return retval;
    }
}
