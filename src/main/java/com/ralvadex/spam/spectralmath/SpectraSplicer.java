package com.ralvadex.spam.spectralmath;

import java.util.Arrays;

/**
 * Splices multiple spectra together by isolating the regions of
 * interest of each and removing overlapping ranges
 */
public class SpectraSplicer {

	/*
	 * Constructs the ranges of non-overlapping regions between multiple spectra
	 * 
	 * @param wavelengths - n x 2 array specifying start and end wavelengths for
	 * regions of interest for spectra needing splicing
	 * 
	 * @return Array of ranges determining the ranges over which to retrieve the
	 * spectra and combine into one linear array
	 */
	public static double[][] getRanges(double[][] wavelengths) {
		// n regions give 2n - 1 ranges. For example, [400,500] and [480,600] sort to
		// 400,400,480,480,500,500,600,600. Dropping the outer two leaves the pairs [400,480],
		// [480,500] and [500,600]. An empty input gives a negative array size.
		double[][] ranges = new double[(wavelengths.length * 2) - 1][2];
		double[] temporaryEndpoints = new double[wavelengths.length * 4]; // only
																			// used
																			// to
																			// find
																			// proper
																			// endpoints
		double[] endpoints = new double[(wavelengths.length * 4) - 2];

		int counter = 0;
		for (int i = 0; i < wavelengths.length; i++) {
			temporaryEndpoints[counter] = wavelengths[i][0];
			counter++;

			// Each endpoint is recorded twice so that, after sorting and
			// dropping the outermost values, consecutive pairs form the ranges.

			temporaryEndpoints[counter] = wavelengths[i][0];
			counter++;

			temporaryEndpoints[counter] = wavelengths[i][1];
			counter++;

			temporaryEndpoints[counter] = wavelengths[i][1];
			counter++;
		}

		// Sorting lets the regions arrive in any order.
		Arrays.sort(temporaryEndpoints);

		for (int i = 1; i < temporaryEndpoints.length - 1; i++) {
			endpoints[i - 1] = temporaryEndpoints[i];
		}

		// endpoints holds 4n - 2 values, which is even for any n.
		if (endpoints.length % 2 != 0) {
			throw new IllegalStateException(
					"Invalid number of endpoints -- should be even.");
		}

		counter = 0;
		// i advances twice per pass, taking one start and one end per range.
		for (int i = 0; i < endpoints.length; i++) {
			ranges[counter][0] = endpoints[i];
			i++;
			ranges[counter][1] = endpoints[i];

			counter++;
		}

		return ranges;
	}

	/*
	 * Determines whether a wavelength range defined by a start and end
	 * wavelength lies within a sorted one dimensional array of wavelengths
	 * corresponding to a spectrum.
	 * 
	 * @param wavelengths - Sorted array of wavelengths from a spectrum to
	 * search within
	 * 
	 * @param range - An array of length 2 specifying the initial and final
	 * wavelengths in the range
	 * 
	 * @return True if range is within array of wavelengths and at least one of
	 * the endpoints is contained in the array of wavelengths.
	 */
	public static boolean isRangeWithinWavelengths(double[] wavelengths,
			double[] range) {
		if (range.length != 2) {
			throw new IllegalStateException(
					"Invalid argument -- range must be of length 2");
		}
		if (wavelengths.length < 2) {
			throw new IllegalStateException(
					"Invalid argument -- wavelengths must be of at least length 2");
		}

		// An endpoint counts only if it exactly equals an element. binarySearch needs the array
		// sorted ascending.
		if (wavelengths[0] <= range[0]
				&& wavelengths[wavelengths.length - 1] >= range[1]) { // range
																		// is
																		// within
																		// wavelength
																		// array
			if (Arrays.binarySearch(wavelengths, range[0]) >= 0
					|| Arrays.binarySearch(wavelengths, range[1]) >= 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first element that is not below the wavelength. For example, 400, 400.5, 401
	 * with 400.2 gives 400.5. A wavelength above the last element runs past the end of the array.
	 */
	public static double getClosestBeginningEndpoint(double wavelength,
			double[] wavelengths) { // returns beginning endpoint for midRange to
									// be kept
		// Was given a wavelength that is within the wavelength array range
		int i = 0;
		while (wavelengths[i] < wavelength) {
			i++;
		}

		return wavelengths[i];
	}

	private static String __extern__ = "__extern__\n" + "<init>,()V\n"
			+ "getRanges,([[D)[[D\n" + "isRangeWithinWavelengths,([D[D)Z\n"
			+ "getClosestBeginningEndpoint,(D[D)D\n";
}
