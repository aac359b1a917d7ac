package com.ralvadex.spam.arraymath;

import java.util.Vector;

/**
 * Class for containing a list of integer primitives
 */
public class IntegerList extends Vector
{

    /**
     * Adds a integer into the vector (wrapping it into an object)
     *
     * @param pos	index of the integer
     * @param anInt	integer to be added to the vector
     *
     */
    public void addValue(int pos, int anInt)
    {
        // Inserting at pos shifts the later values up by one. pos must lie between 0 and size(),
        // or Vector throws ArrayIndexOutOfBoundsException.
        super.add(pos, new Integer(anInt));
    }

    /**
     * Adds an integer into the vector (wrapping it into an object)
     *
     * @param anInt	integer to be added to the vector
     *
     */
    public void addValue(int anInt)
    {
        // This calls super.add directly, so it is not caught by the add(Object) override below.
        super.add(new Integer(anInt));
    }

    /**
     * denies
     */
    public boolean add(Object obj)
    {
        // Rejects plain object adds so that values enter only through addValue, wrapped as
        // Integer.
        throw new IllegalArgumentException("IntegerList " +
            "is meant to store int primitives only, no objects. Try Vector or LinkedList instead.");
    }

    /**
     * method to retrieve a integer.
     *
     * @param pos	Index at which you wish to retrieve the integer from
     *
     * @return integer	int residing at the given index
     *
     */
    public int getValue(int pos)
    {
        // Assumes the element at pos is an Integer. Any other element type throws
        // ClassCastException.
        return ((Integer)get(pos)).intValue();
    }
}
