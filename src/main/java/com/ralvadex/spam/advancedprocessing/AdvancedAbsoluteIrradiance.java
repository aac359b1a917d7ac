package com.ralvadex.spam.advancedprocessing;

import com.ralvadex.spam.arraymath.ArrayMath;
import com.ralvadex.spam.coreprocessing.CoreBase;
import com.ralvadex.spam.coreprocessing.CoreScopeMinusDark;

/**
@brief Processing for calculating Absolute Irradiance.

<h3>Description</h3>
<p> {@code AdvancedAbsoluteIrradiance} is a subclass of 
{@link com.ralvadex.spam.coreprocessing.CoreBase CoreBase} that calculates the 
absolute irradiance of a sample using an irradiance calibration.
<p>
	The steps taken to calculate the absolute irradiance of a sample are:<p>
	<ol>
	<li> Call {@link com.ralvadex.spam.coreprocessing.CoreScopeMinusDark#processSpectrum(double[], double[]) 
	CoreScopeMinusDark.processSpectrum} to generate a dark-corrected version of a scope-mode sample scan.</p>
	<li> Multiply each wavelength in the dark-corrected sample spectrum by the corresponding wavelength in
	the calibration array. This is the irradiance at the collection head.</p>
	<li> Divide each wavelength in the irradiance at the collection head by the collection area of the fiber 
	used to acquire the sample spectrum, in cm<sup>2</sup>. This converts the irradiance at the collection 
	head to the irradiance of the sample. This step is skipped if the system uses an integrating sphere.</p>
	<li> Divide each wavelength in the irradiance of the sample by the integration time of the sample scan, 
	in seconds. This normalizes the irradiance of the sample to a 1 second scan.</p>
	<li> Divide each wavelength in the irradiance of the sample by the width, in nanometers, of each wavelength, at
	that wavelength. This normalizes the irradiance of the sample to a 1 nm wide scan.</p>
	</ol>
	</p>
	
 */

public class AdvancedAbsoluteIrradiance extends CoreBase
{
	/**
	@brief Take a dark spectrum, a scope-mode sample and an irradiance calibration and return the 
	Absolute Irradiance of that sample scan.
	@param darkLampFlux Scope-mode dark spectrum in ADC counts.
	@param sampleSpectrum Scope-mode spectrum in ADC counts.
	@param scopeWavelengths Hardware array of wavelengths for each pixel in the device's spectrum.
	@param irradianceInterpolated Irradiance calibration for each pixel.
	@param integrationTimeSeconds The integration time spent to collect this sample, in seconds.
	@param collectionArea The collection area of the sample fiber, in cm<sup>2</sup>. Ignored for systems
		that use an integrating sphere.
	@param usingIntegratingSphere true if the system uses an integrating sphere; false 
	otherwise.
	@return Absolute Irradiance at each wavelength, in uW/cm<sup>2</sup>nm.
	@throws IllegalArgumentException Array sizes do not match.
	@throws IllegalArgumentException Collection area is < 1e-30 and integratingSphere is false.
	*/
	public static double[] processSpectrum(
		double[] darkLampFlux, 
		double[] sampleSpectrum, 
		double[] scopeWavelengths,
		double[] irradianceInterpolated,
		double integrationTimeSeconds,
		double collectionArea,
		boolean	usingIntegratingSphere
		)
	{
		//Verify array sizes.
		if (!verifyArrays(darkLampFlux, irradianceInterpolated, sampleSpectrum, scopeWavelengths)){
			throw new IllegalArgumentException("Array sizes do not match (" + 
				darkLampFlux.length + ", " + 
				irradianceInterpolated.length + ", " + 
				sampleSpectrum.length + ", " +
				scopeWavelengths.length + ")");
		}
		
		//Check our collection area.
		if (collectionArea < 1e-30 && !usingIntegratingSphere)
			throw new IllegalArgumentException("collectionArea must be > 0");
			
		//Create an answer array the same size as our data.
		double[] answer = new double[darkLampFlux.length];
		
		//Here is the algorithm for finding Absolute Irradiance for a 
		//scope-mode sample scan:
		//	1) Dark correct the sample spectrum.
		//  2) Multiply each point in the dark-corrected spectrum by the 
		//		raw interpolated irradiance calibration, to calculate
		//		the Irradiance at the collection head
		//	3) Divide each point in the Irradiance at the Collection Head 
		//		by the Collection Area (cm^2) to find the Irradiance in 
		//		uW/cm^2.
		//  4) Divide each point from 3) by the integration time (sec), 
		//		in order to normalize the spectrum for integration time.
		//	5) Divide each point from 4) by the current wavelength width
		//		(nm) to normalize the spectrum for the wavelength width.
		
		//Step 1) Dark-correct the scope-mode sample.
		answer = CoreScopeMinusDark.processSpectrum(darkLampFlux, sampleSpectrum);
		
		//Step 2) Multiply each point in the dark-corrected sample spectrum 
		//by the irradianceInterpolated array.
		answer = ArrayMath.multiplyArray(answer, irradianceInterpolated);
		
		//Step 3) Divide by collection area in cm^2, unless the system is 
		//using an integrating sphere.
		if (!usingIntegratingSphere)
			answer = ArrayMath.divideConstant(answer, collectionArea);
				
		//Step 4) Divide by collection time
		answer = ArrayMath.divideConstant(answer, integrationTimeSeconds);
		
		//Step 5) Convert for wavelength width (nm).
		
		//This goes from 1 to length - 1 because the wavelength
		//increment is the average width of the pixels 1 away 
		//from the wavelength we're looking at.
		for(int i = 1; i < answer.length - 1; i++)
		{
			// Each pixel's width is half the span between its two neighbours, e.g. neighbours at
			// 500.0 and 501.2 nm give 0.6 nm. Equal neighbours give a width of 0, and the division
			// yields an infinite or NaN value.
			double deltaWl = (scopeWavelengths[i + 1] - 
					   scopeWavelengths[i - 1]) / 2.0;
			answer[i] /= deltaWl;
		}
		
		//Extrapolate wavelengths for first and last points using adjacent
		//wavelengths.
		answer[0] = answer[1];
		// The first and last pixels have only one neighbour, so they take the already normalized
		// value next to them instead of a width division. This needs at least two elements; with
		// exactly two, the loop body never runs and no width division is applied.
		answer[answer.length - 1] = answer[answer.length - 2];
				
		// Without the sphere, a 0.1 s scan with a 0.02 cm^2 area scales a point by 1/(0.02*0.1) =
		// 500 before the width division. With the sphere, the area factor is left out entirely.
		return answer;
	}

	//Member names and JVM descriptors.
	private static String __extern__ = 
		"__extern__\n" + 
		"<init>,()V\n" + 
		"processSpectrum,([D[D[D[DDDZ)[D\n";
}
