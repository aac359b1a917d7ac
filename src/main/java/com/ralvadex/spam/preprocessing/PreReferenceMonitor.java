package com.ralvadex.spam.preprocessing;

import com.ralvadex.spam.arraymath.ArrayMath;
import com.ralvadex.spam.numericalmethods.NumericalMethods;

/**
 * Correction for reference monitor fluctuations
 */
public class PreReferenceMonitor {

	/*
	 * Performs a linear interpolation of the monitor's transmission over the
	 * range of the sample's raw data to correct the sample spectrum for
	 * fluctuations in a reference monitor signal.
	 * 
	 * @param sampleSpectrum - Raw array of spectral data of the sample to be
	 * corrected
	 * 
	 * @param sampleWavelengths - Wavelengths corresponding to raw spectral
	 * sample data
	 * 
	 * @param sampleDarkSpectrum - Dark spectrum for the raw spectral sample data
	 * 
	 * @param monitorSpectrum - Raw array of spectral data of the monitor
	 * 
	 * @param monitorWavelengths - Wavelengths corresponding to raw spectral
	 * monitor data
	 * 
	 * @param monitorReferenceSpectrum - Reference spectrum for the raw monitor
	 * spectral data
	 * 
	 * @param monitorDarkSpectrum - Dark spectrum for the raw spectral monitor
	 * data
	 * 
	 * @return Array of reference-corrected data for the sample
	 */
	public static double[] correctForAllWavelengths(double[] sampleSpectrum,
			double[] sampleWavelengths, double[] sampleDarkSpectrum,
			double[] monitorSpectrum, double[] monitorWavelengths,
			double[] monitorReferenceSpectrum, double[] monitorDarkSpectrum) {
		// The transmission is (reference - dark) / (current - dark), so a monitor that reads low
		// scales the sample up. For example, reference 900, monitor 1000 and dark 100 give 800 /
		// 900 = 0.889.
		double[] denom = ArrayMath.subtractArray(monitorSpectrum,
				monitorDarkSpectrum);
		double[] numer = ArrayMath.subtractArray(monitorReferenceSpectrum,
				monitorDarkSpectrum);

		double[] monitorTransmission = new double[monitorSpectrum.length];
		for (int i = 0; i < monitorTransmission.length; i++) {
			// A near-zero denominator yields 1.0, which leaves that pixel uncorrected instead of
			// dividing by zero.
			if (Math.abs(denom[i]) < 1.0E-9) {
				monitorTransmission[i] = 1.0;
			} else {
				monitorTransmission[i] = numer[i] / denom[i];
			}
		}

		double[] interpMonitorXmission = null;
		// This compares array references, not contents. Only the same array object skips
		// interpolation, and equal but separate arrays are still interpolated.
		if (sampleWavelengths != monitorWavelengths) { // Interpolate monitor
														// transmission
			interpMonitorXmission = NumericalMethods.linearSpline(
					monitorWavelengths, monitorTransmission, sampleWavelengths);
		} else {
			// Here the result shares storage with monitorTransmission, which is local, so the
			// overwrites below touch no caller data.
			interpMonitorXmission = monitorTransmission;
		}

		// Any interpolated points outside of the monitor wavelength range are
		// assigned the value 1
		for (int i = 0; i < sampleWavelengths.length; i++) {
			// The bounds are taken from the first and last monitor wavelengths, so
			// monitorWavelengths must be in ascending order.
			if (sampleWavelengths[i] < monitorWavelengths[0]
					|| sampleWavelengths[i] > monitorWavelengths[monitorWavelengths.length - 1]) {
				interpMonitorXmission[i] = 1.0;
			}
		}

		// The scaling applies to the dark-subtracted sample, and the dark is restored afterwards,
		// the same as in the other two corrections.
		double[] sampleMinusDark = ArrayMath.subtractArray(sampleSpectrum,
				sampleDarkSpectrum);
		double[] scaled = ArrayMath.multiplyArray(sampleMinusDark,
				interpMonitorXmission);
		return ArrayMath.addArray(scaled, sampleDarkSpectrum);
	}

	/*
	 * Corrects sample raw data for fluctuations in monitor intensity at a single
	 * wavelength.
	 * 
	 * @param sampleSpectrum - Raw data of sample
	 * 
	 * @param sampleDarkSpectrum - Dark spectrum for sample
	 * 
	 * @param monitorSpectrum - Raw data of monitor
	 * 
	 * @param monitorWavelengths - Wavelengths for monitor raw data
	 * 
	 * @param monitorReferenceSpectrum - Reference spectrum for monitor
	 * 
	 * @param monitorDarkSpectrum - Dark spectrum for monitor
	 * 
	 * @param referenceWavelength - Wavelength to compute transmittance
	 * coefficient at
	 * 
	 * @return Array of corrected spectral data for sample
	 */
	public static double[] correctForSingleWavelength(double[] sampleSpectrum,
			double[] sampleDarkSpectrum, double[] monitorSpectrum,
			double[] monitorWavelengths, double[] monitorReferenceSpectrum,
			double[] monitorDarkSpectrum, double referenceWavelength) {
		// A single monitor pixel, the one nearest the reference wavelength, sets one factor that
		// is applied to every sample pixel.
		int closestIndex = NumericalMethods.findNearestElement(
				monitorWavelengths, referenceWavelength);

		double refValue = monitorReferenceSpectrum[closestIndex];
		double monitorValue = monitorSpectrum[closestIndex];
		double darkValue = monitorDarkSpectrum[closestIndex];

		double denom = monitorValue - darkValue;
		double numer = refValue - darkValue;
		double scaleFactor;
		// A near-zero denominator yields 1.0, which leaves the sample uncorrected.
		if (Math.abs(denom) < 1.0E-9) {
			scaleFactor = 1.0;
		} else {
			scaleFactor = numer / denom;
		}

		double[] sampleMinusDark = ArrayMath.subtractArray(sampleSpectrum,
				sampleDarkSpectrum);
		double[] scaled = ArrayMath.multiplyConstant(sampleMinusDark,
				scaleFactor);
		return ArrayMath.addArray(scaled, sampleDarkSpectrum);
	}

	/*
	 * Corrects sample raw data for fluctuations in monitor intensity under a
	 * spectral line. The wavelength arrays must cover the same range.
	 * 
	 * @param sampleSpectrum - Raw data of sample
	 * 
	 * @param sampleDarkSpectrum - Dark spectrum for sample
	 * 
	 * @param monitorSpectrum - Raw data of monitor
	 * 
	 * @param monitorWavelengths - Wavelengths corresponding to raw monitor data
	 * 
	 * @param monitorReferenceSpectrum - Reference spectrum for monitor
	 * 
	 * @param monitorDarkSpectrum - Dark spectrum for monitor
	 * 
	 * @param startingWavelength - Beginning wavelength for integration
	 * 
	 * @param endingWavelength - Ending wavelength for integration
	 * 
	 * @param integrationMethod - Method of integration
	 * 
	 * @return Array of corrected spectral data for sample
	 */
	public static double[] correctForIntegratedIntensities(
			double[] sampleSpectrum, double[] sampleDarkSpectrum,
			double[] monitorSpectrum, double[] monitorWavelengths,
			double[] monitorReferenceSpectrum, double[] monitorDarkSpectrum,
			double startingWavelength, double endingWavelength,
			int integrationMethod) {

		double[] refMinusDark = ArrayMath.subtractArray(
				monitorReferenceSpectrum, monitorDarkSpectrum);
		double[] monitorMinusDark = ArrayMath.subtractArray(monitorSpectrum,
				monitorDarkSpectrum);

		NumericalMethods nm = new NumericalMethods();
		// Both integrals use the same window and method, so the factor is a ratio of areas. For
		// example, a reference area of 900 and a monitor area of 1000 give 0.9.
		double denom = nm.integrate(monitorWavelengths, monitorMinusDark,
				startingWavelength, endingWavelength, integrationMethod);
		double numer = nm.integrate(monitorWavelengths, refMinusDark,
				startingWavelength, endingWavelength, integrationMethod);

		double scaleFactor;
		// A near-zero monitor area yields 1.0, which leaves the sample uncorrected.
		if (Math.abs(denom) < 1.0E-9) {
			scaleFactor = 1.0;
		} else {
			scaleFactor = numer / denom;
		}

		double[] sampleMinusDark = ArrayMath.subtractArray(sampleSpectrum,
				sampleDarkSpectrum);
		double[] scaled = ArrayMath.multiplyConstant(sampleMinusDark,
				scaleFactor);
		return ArrayMath.addArray(scaled, sampleDarkSpectrum);
	}

	/**
	 * Holds only static methods and cannot be instantiated.
	 */
	private PreReferenceMonitor() {
	}

	private static String __extern__ = "__extern__\n"
			+ "correctForAllWavelengths,([D[D[D[D[D[D[D)[D\n"
			+ "correctForSingleWavelength,([D[D[D[D[D[DD)[D\n"
			+ "correctForIntegratedIntensities,([D[D[D[D[D[DDDI)[D\n";

}
