package com.ralvadex.spam.arraymath;

import java.util.Vector;

/**
 * Class for containing a list of floating point primitives
 */
public class DoubleList extends Vector
{

    /**
     * Adds a double into the vector (wrapping it into an object)
     *
     * @param pos	index of the double
     * @param adouble	double to be added to the vector
     *
     */
    public void addValue(int pos, double adouble)
    {
        // Inserting at pos shifts the later values up by one. pos must lie between 0 and size(),
        // or Vector throws ArrayIndexOutOfBoundsException.
        super.add(pos, new Double(adouble));
    }

    /**
     * Adds an double into the vector (wrapping it into an object)
     *
     * @param adouble	double to be added to the vector
     *
     */
    public void addValue(double adouble)
    {
        // This calls super.add directly, so it is not caught by the add(Object) override below.
        super.add(new Double(adouble));
    }

    /**
     * denies
     */
    public boolean add(Object obj)
    {
        // Rejects plain object adds so that values enter only through addValue, wrapped as Double.
        throw new IllegalArgumentException("DoubleList " +
            "is meant to store double primitives only, " +
            "not objects.  Try Vector or LinkedList instead.");
    }

    /**
     * method to retrieve a double.
     *
     * @param pos	Index at which you wish to retrieve the double from
     *
     * @return double	double residing at the given index
     *
     */
    public double getValue(int pos)
    {
        // Assumes the element at pos is a Double. Any other element type throws
        // ClassCastException.
        return ((Double)get(pos)).doubleValue();
    }
}
