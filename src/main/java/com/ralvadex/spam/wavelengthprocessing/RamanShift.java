package com.ralvadex.spam.wavelengthprocessing;

/**
 * Creates a wavelength array for raman shift for display and calculation.
 */
public class RamanShift {
	/***
	 * Returns a wavelength array corresponding to the wavelengths converted to/from raman shift.
	 * @param wavelengths Wavelength array to be converted from/to raman
	 * @param laserWavelength The laser wavelength to correct for
	 * @return An array of wavelengths converted to/from raman shift.
	 */
	public static double[] processSpectrum(double[] wavelengths, double laserWavelength){
		double[] shifts = new double[wavelengths.length];

		for (int i=0; i < wavelengths.length; i++){
			// The shift is the laser wavenumber minus this point's wavenumber, in cm^-1. For
			// example, a 785 nm laser and an 800 nm point give 12738.85 - 12500 = 238.85. Points
			// shorter than the laser give negative shifts.
			shifts[i] = (RamanShift.nmToWavenumber(laserWavelength)) - (1 / (wavelengths[i] * 1.0E-7));
		}

		return shifts;
	}

	/***
	 * Converts a wavelength in nM to wavenumber for use in raman shift conversion
	 * @param nm Wavelength to be converted.
	 * @return Wavelength in wavenumber
	 */
	private static double nmToWavenumber(double nm){
		// 1 nm is 1E-7 cm, so the result is in cm^-1. For example, 785 nm gives 12738.85.
		return 1 / (nm* 1.0E-7);
	}

	private static String __extern__ = "__extern__\n"
			+ "<init>,()V\n"
			+"processSpectrum,([DD)[D\n";


}
