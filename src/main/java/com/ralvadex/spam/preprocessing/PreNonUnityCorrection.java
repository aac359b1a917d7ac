package com.ralvadex.spam.preprocessing;

import com.ralvadex.spam.numericalmethods.NumericalMethods;

/**
 * Nonunity correction of spectrum
 */
public class PreNonUnityCorrection {

	/*
	 * Processes the array of spectral data (and assumes a dark spectrum
	 * subtraction was not performed)
	 * 
	 * @param pixels - Array of spectral data of one acquisition
	 * 
	 * @param interpolatedCorrectionFactors - Array of nonunity correction
	 * factors
	 * 
	 * @param darkSpectrum - Array of dark spectrum data
	 * 
	 * @return Array of spectral data
	 */
	public static double[] processSpectrum(double[] pixels,
			double[] interpolatedCorrectionFactors, double[] darkSpectrum) {
		// A null array fails here with a NullPointerException rather than the
		// IllegalArgumentException below, since the lengths are read before any null check.
		if (pixels.length != interpolatedCorrectionFactors.length
				|| pixels.length != darkSpectrum.length) {
			throw new IllegalArgumentException(
					"Pixels, correction factors, and dark spectrum do not match");
		}

		double[] correctedSpectrum = new double[pixels.length];

		for (int i = 0; i < pixels.length; i++) {
			// Only the dark-subtracted signal is scaled, and the dark is added back so the result
			// stays on the raw scale. For example, pixel 1100, dark 100 and factor 1.2 give 1000 *
			// 1.2 + 100 = 1300.
			correctedSpectrum[i] = ((pixels[i] - darkSpectrum[i]) * interpolatedCorrectionFactors[i])
					+ darkSpectrum[i];
		}

		return correctedSpectrum;
	}

	/*
	 * Returns an array of interpolated nonunity correction factors for the
	 * current spectrometer
	 * 
	 * @param correctionFactors - Raw, uninterpolated nonunity correction
	 * factors (channel file)
	 * 
	 * @param correctionFactorWavelengths - Wavelengths corresponding to
	 * uninterpolated correction factors
	 * 
	 * @param sourceWavelengths - Interpolation points (wavelengths of
	 * spectrometer being analyzed)
	 * 
	 * @return Array of interpolated correction factors
	 */
	public static double[] getInterpolatedCorrectionFactors(
			double[] correctionFactors,
			double[] correctionFactorWavelengths, double[] sourceWavelengths) {
		if (null == correctionFactorWavelengths || null == correctionFactors
				|| null == sourceWavelengths) {
			throw new IllegalArgumentException(
					"Interpolation arguments cannot be null");
		}

		if (correctionFactors.length != correctionFactorWavelengths.length) {
			throw new IllegalArgumentException(
					"Correction wavelengths must match correction factors.");
		}

		int i;
		// Three points are added at each end so the spline has support beyond the measured range.
		// At least two correction factors are needed, because the padding reads indices 0, 1,
		// length-2 and length-1.
		double[] paddedWavelength = new double[correctionFactorWavelengths.length + 6];
		double[] paddedCorrectionFactors = new double[correctionFactors.length + 6];

		for (i = 0; i < 3; i++) {
			// Each leading pad steps back linearly by the first interval. For example, wavelengths
			// 400 and 410 give pads 370, 380 and 390.
			paddedWavelength[i] = correctionFactorWavelengths[0]
					- ((3 - i) * (correctionFactorWavelengths[1] - correctionFactorWavelengths[0]));

			paddedCorrectionFactors[i] = correctionFactors[0]
					- ((3 - i) * (correctionFactors[1] - correctionFactors[0]));

			// Trailing pads continue the last interval, so the pad indices are length+3 to
			// length+5.
			paddedWavelength[correctionFactorWavelengths.length + 3 + i] = correctionFactorWavelengths[correctionFactorWavelengths.length - 1]
					+ ((1 + i) * (correctionFactorWavelengths[correctionFactorWavelengths.length - 1] - correctionFactorWavelengths[correctionFactorWavelengths.length - 2]));

			paddedCorrectionFactors[correctionFactors.length + 3 + i] = correctionFactors[correctionFactors.length - 1]
					+ ((1 + i) * (correctionFactors[correctionFactors.length - 1] - correctionFactors[correctionFactors.length - 2]));
		}

		// The measured points fill the middle, shifted right by the three leading pads.
		for (i = 0; i < correctionFactorWavelengths.length; i++) {
			paddedWavelength[i + 3] = correctionFactorWavelengths[i];
			paddedCorrectionFactors[i + 3] = correctionFactors[i];
		}

		NumericalMethods nm = new NumericalMethods();
		double[] interpolatedFactors = nm.cubicSpline(paddedWavelength,
				paddedCorrectionFactors, sourceWavelengths);

		double startWL = correctionFactorWavelengths[0];
		double endWL = correctionFactorWavelengths[correctionFactorWavelengths.length - 1];

		// Points outside the measured range are set to 1, so the padding only shapes the curve
		// inside it. processSpectrum then leaves those pixels uncorrected.
		for (i = 0; i < interpolatedFactors.length; i++) {
			if (sourceWavelengths[i] < startWL
					|| sourceWavelengths[i] > endWL) {
				interpolatedFactors[i] = 1;
			}
		}

		return interpolatedFactors;
	}

	private static String __extern__ = "__extern__\n" + "<init>,()V\n"
			+ "processSpectrum,([D[D[D)[D\n"
			+ "getInterpolatedCorrectionFactors,([D[D[D)[D\n";

}
