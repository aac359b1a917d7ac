package com.ralvadex.spam.coreprocessing;

import com.ralvadex.spam.arraymath.ArrayMath;

/*
 * Title:       CoreScopeMinusDark.java
 * Description: Class containing the algorithm to Process the
 *              spectrum as scope mode minus the dark.
 */
public class CoreScopeMinusDark extends CoreBase {

    /**
     * Subtract the dark from the sample.
     *
     * @param dark - the dark spectrum (double[]) (in counts)
     * @param sample - the raw spectrum (double[]) (in counts)
     * @return double[] sample
     */
    public static double[] processSpectrum(double[] dark, double[] sample)
                                                throws IllegalArgumentException{

        // No length check is made here. The order is sample minus dark, so pixels below the dark
        // level come out negative.
        double[] processedData = ArrayMath.subtractArray(sample,dark);

        return processedData;
    }

    private static String __extern__ = "__extern__\n<init>,()V\nprocessSpectrum,([D[D)[D\n";
}
