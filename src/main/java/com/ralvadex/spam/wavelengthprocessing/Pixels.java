package com.ralvadex.spam.wavelengthprocessing;

/**
 * Converts wavelength array to pixels.
 */
public class Pixels {

	/**
	 * Converts wavelength array to pixels.
	 * 
	 * @param wavelengths Wavelengths read in nM.
	 * 
	 * @return Array of pixel numbers starting from 0.
	 */
	public static double[] processSpectrum(double[] wavelengths) {
		double[] pixelNumber = new double[wavelengths.length];

		// Only the input's length is used and its values are ignored. For example, three
		// wavelengths give 0, 1, 2.
		for (int i = 0; i < pixelNumber.length; i++) {
			pixelNumber[i] = (double) i;
		}

		return pixelNumber;
	}

	private static String __extern__ = "__extern__\n" + "<init>,()V\n"
			+ "processSpectrum,([D)[D\n";

}
