package com.ralvadex.spam.wavelengthprocessing;

/**
 * Converts wavelength array to wavenumbers.
 */
public class Wavenumbers {
	/***
	 * Converts wavelengths to wavenumbers.
	 * 
	 * @param wavelengths Wavelengths read in nM.
	 * 
	 * @return Array of wavelengths converted to wavenumbers.
	 */
	public static double[] processSpectrum(double[] wavelengths){
		double[] wavenumbers = new double[wavelengths.length];

		for (int i=0; i < wavenumbers.length; i++){
			// There are 1E7 nm per cm, so 500 nm gives 20000 cm^-1. Zero gives Infinity, since
			// this is double division.
			wavenumbers[i] = 10000000 / wavelengths[i];
		}

		return wavenumbers;
	}

	private static String __extern__ = "__extern__\n" + "<init>,()V\n"
			+ "processSpectrum,([D)[D\n";

}
