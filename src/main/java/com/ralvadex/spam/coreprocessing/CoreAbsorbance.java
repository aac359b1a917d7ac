package com.ralvadex.spam.coreprocessing;

import com.ralvadex.spam.arraymath.ArrayMath;

/*
 * Title:        CoreAbsorbance.java
 * Description:  Class containing the algorithm to convert
 *               a spectrum into absorbance. This is simply
 *               a wrapper of CoreTransmission but use sth
 *               like -1*log10(Sample/Reference)
 *
 *               This class must be immutable. Its method are
 *               static.
 */
public class CoreAbsorbance extends CoreBase {

    /**
     * Calculates the absorbance
     *
     * Absorbance = -log10((Sample-Dark)/(Reference-Dark))
     *
     * @param dark - the dark spectrum (double[]) (in counts)
     * @param reference - the reference spectrum (double[]) (in counts)
     * @param sample - the raw spectrum (double[]) (in counts)
     * @return double[] The absorbance at each wavelength
     */
    public static double[] processSpectrum(double[] dark,
                                           double[] reference,
                                           double[] sample) {

        // A null dark or reference array throws NullPointerException inside verifyArrays rather
        // than this exception.
        if(!verifyArrays(dark, reference, sample)) throw new IllegalArgumentException
                                ("Array lengths don't match");

        // Transmission comes back in percent, so it is divided by 100 before the log. For example,
        // 50% becomes 0.5, and -log10(0.5) ≈ 0.301.
        double[] processedData = CoreTransmission.processSpectrum(dark, reference, sample);

        // divide by 100 and take the neg log10
        processedData = ArrayMath.divideConstant(processedData, 100.0);
        processedData = ArrayMath.log10Array(processedData);
        processedData = ArrayMath.multiplyConstant(processedData, -1.0);

        return processedData;
    }

    private static String __extern__ = "__extern__\n<init>,()V\nprocessSpectrum,([D[D[D)[D\n";
}
