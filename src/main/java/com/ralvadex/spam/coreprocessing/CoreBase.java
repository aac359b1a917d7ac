package com.ralvadex.spam.coreprocessing;

/**
 * <p>Title: CoreBase </p>
 * <p>Description: Abstract Class that provides some static utility methods to
 * the other classes that extend this class.</p>
 */

public abstract class CoreBase {

    /**
     * Will check to see if the arrays match in length.
     * @param dark
     * @param reference
     * @param sample
     * @param wavelengths
     * @return boolean
     */
    public static boolean verifyArrays(double[] dark, double[] reference,
                                       double [] sample, double[] wavelengths) {

       // Only lengths are compared. Equal-length empty arrays pass, and a null array throws
       // NullPointerException when its length is read.
       boolean itMatches = true;

       // check to make sure all the double arrays are the same length

       if( dark.length != reference.length) itMatches = false;
       else if( dark.length != sample.length) itMatches = false;
       else if( dark.length != wavelengths.length) itMatches = false;

       return itMatches;

    }

    /**
     * Verifies that 3 arrays are the same length
     * @param dark
     * @param reference
     * @param sample
     * @return boolean
     */
    public static boolean verifyArrays(double[] dark, double[] reference,
                                       double [] sample) {

       // The else-if chain stops at the first mismatch, so sample is read only when dark and
       // reference match.
       boolean itMatches = true;

       //check to make sure all the double arrays are the same length

       if( dark.length != reference.length) itMatches = false;
       else if( dark.length != sample.length) itMatches = false;

     return itMatches;

    }

    /**
     * Verifies that 2 arrays are the same length
     * @param dark
     * @param sample
     * @return boolean
     */
    public static boolean verifyArrays(double[] dark,double [] sample) {

       // Only the lengths are compared; the values themselves are never inspected.
       boolean itMatches = true;

       //check to make sure all the double arrays are the same length

       if( dark.length != sample.length) itMatches = false;

     return itMatches;

    }

    private static String __extern__ = "__extern__\n<init>,()V\nverifyArrays,([D[D[D[D)Z\nverifyArrays,([D[D[D)Z\nverifyArrays,([D[D)Z\n";
}
