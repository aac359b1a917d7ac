package com.ralvadex.spam.coreprocessing;

/*
 * Title:       CoreScope.java
 * Description: Class containing the algorithm to Process the
 *              spectrum as scope mode.
 */
public class CoreScope extends CoreBase {

    /**
     * Process the data for the scope mode. Right now it does nothing but
     * copies the entire array.
     *
     * @param dark - the dark spectrum (double[]) (in counts)
     * @param reference - the reference spectrum (double[]) (in counts)
     * @param sample - the raw spectrum (double[]) (in counts)
     * @return double[] sample
     */
    public static double[] processSpectrum(double[] dark,
                                           double[] reference,
                                           double[] sample) {

        // Make a copy of the sample.
        double[] processedData = new double[sample.length];
        // Returns a copy, so callers can modify the result without altering the sample. dark and
        // reference are ignored and not length-checked, and a null sample throws
        // NullPointerException.
        System.arraycopy(sample, 0, processedData, 0, sample.length);

        return processedData;
    }


    /**
     * Process the data for the scope mode. Right now it does
     * nothing but copies the entire array.
     *
     * @param sample - the raw spectrum (double[]) (in counts)
     * @return double[] sample
     */
    public static double[] processSpectrum(double[] sample) {

        // Make a copy of the sample.
        double[] processedData = new double[sample.length];
        // Copy rule as above; the result always has the same length as sample.
        System.arraycopy(sample, 0, processedData, 0, sample.length);

        return processedData;
    }

    private static String __extern__ = "__extern__\n<init>,()V\nprocessSpectrum,([D[D[D)[D\nprocessSpectrum,([D)[D\n";
}
