package com.ralvadex.spam.wavelengthprocessing;

import com.ralvadex.spam.constants.PhysicalConstants;

/**
 * Converts wavelength array to gigahertz.
 */
public class Gigahertz {

	/**
	 * Converts wavelength array to gigahertz.
	 * 
	 * @param wavelengths Wavelengths read in nM.
	 * 
	 * @return Array of wavelengths converted to gigahertz.
	 */
	public static double[] processSpectrum(double[] wavelengths) {
		double[] gigahertz = new double[wavelengths.length];

		// For example, 500 nm gives 2.99792458E8 / 500 = 599584.916 GHz. A zero wavelength gives
		// Infinity.
		for (int i = 0; i < wavelengths.length; i++) {
			// speed of light in m/s divided by nm gives GHz
			gigahertz[i] = PhysicalConstants.SPEED_OF_LIGHT_c / wavelengths[i];
		}

		return gigahertz;
	}

	private static String __extern__ = "__extern__\n" + "<init>,()V\n"
			+ "processSpectrum,([D)[D\n";

}
