package com.ralvadex.spam.wavelengthprocessing;

/**
 * Converts wavelength array to microns.
 */
public class Microns {

	/**
	 * Converts wavelength array to microns.
	 * 
	 * @param wavelengths Wavelengths read in nM.
	 * 
	 * @return Constructed wavelength array converted to microns.
	 */
	public static double[] processSpectrum(double[] wavelengths) {
		double[] microns = new double[wavelengths.length];

		for (int i = 0; i < wavelengths.length; i++) {
			// There are 1000 nm in a micron, so 532 nm becomes 0.532. The output has the same
			// length as the input.
			microns[i] = wavelengths[i] / 1000.0;
		}

		return microns;
	}

	private static String __extern__ = "__extern__\n" + "<init>,()V\n"
			+ "processSpectrum,([D)[D\n";

}
