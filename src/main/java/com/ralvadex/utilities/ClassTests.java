package com.ralvadex.utilities;

/**
 * Type tests on objects whose class is only known at run time.
 */
public class ClassTests
{
    private ClassTests()
    {
    }

    /** Tells whether the object is an instance of the class (or of one of its subtypes). */
    public static boolean instanceOf(Object object, Class<?> type)
    {
        return type.isInstance(object);
    }
}
