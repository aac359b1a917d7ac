package com.ralvadex.spam.advancedprocessing;

import com.ralvadex.spam.arraymath.ArrayMath;
import com.ralvadex.spam.coreprocessing.CoreBase;
import com.ralvadex.spam.coreprocessing.CoreScopeMinusDark;

/**
@brief Create irradiance calibration for relative and absolute irradiance.

<h3>Description</h3>
<p> {@code AdvancedIrradianceCalibration} is a subclass of 
{@link com.ralvadex.spam.coreprocessing.CoreBase CoreBase} that creates an irradiance 
calibration based on measurements taken from a standard lamp.
<p>
	To calibrate the Irradiance, take a dark-corrected scan of the irradiance standard lamp.
	Multiply each wavelength in the interpolated spectrum of the calibration lamp by the 
	wavelength width at that wavelength and by the integration time you spent making the 
	standard lamp scan, in seconds.
	Also multiply by the collection area of the fiber used to acquire the standard lamp scan, in 
	cm<sup>2</sup>. This step is skipped if the system uses an integrating sphere.
	Then divide by the corresponding wavelength in the dark-corrected scope-mode scan of the 
	standard lamp.
</p>
*/

public class AdvancedIrradianceCalibration extends CoreBase
{
	/**
	@brief Take a scope-mode sample scan and a scope-mode dark scan, and a reference spectrum, 
	and return an irradiance calibration.
	@param darkLamp Scope-mode dark spectrum in ADC counts.
	@param sampleSpectrum Scope-mode spectrum of the standard lamp in ADC counts.
	@param scopeWavelengths Hardware array of wavelengths for each pixel in the device's spectrum.
	@param interpolatedLampCalibration Lamp calibration data interpolated to scopeWavelengths.
	@param integrationTimeSeconds The integration time spent to collect this sample, in seconds.
	@param collectionArea The collection area of the sample fiber, in cm<sup>2</sup>. 
	@param usingIntegratingSphere true if the system uses an integrating sphere; false 
		otherwise.
	@return The irradiance calibration.
	@throws IllegalArgumentException if array sizes do not match.
	@throws IllegalArgumentException Collection area is < 1e-30 and usingIntegratingSphere is false.
	*/
	public static double[] processSpectrum(
		double[] darkLamp, 
		double[] sampleSpectrum, 
		double[] scopeWavelengths,
		double[] interpolatedLampCalibration,
		double integrationTimeSeconds,
		double collectionArea,
		boolean usingIntegratingSphere
		)
	{
		//Verify array sizes.
		if (!verifyArrays(darkLamp, sampleSpectrum, scopeWavelengths, interpolatedLampCalibration)){
			throw new IllegalArgumentException("Array sizes do not match (" + 
				darkLamp.length + ", " + 
				sampleSpectrum.length + ", " + 
				interpolatedLampCalibration.length + ", " +
				scopeWavelengths.length + ")");
		}
		
		//Check our collection area.
		if (collectionArea < 1e-30 && !usingIntegratingSphere)
			throw new IllegalArgumentException("collectionArea must be > 0");

		//Here is the algorithm for finding the Irradiance calibration for a 
		//scope-mode sample scan:
		// 
		//  1) Dark-correct the sample spectrum.
		//  2) Multiply each point in the interpolated spectrum of the calibration lamp
		//      by the wavelength width at that point
		//  3) Multiply each point by the integration time (seconds)
		//  4) Multiply each point by the collection area (cm^2), unless the system
		//      uses an integrating sphere
		//  5) Divide each point by the corresponding point in the dark-corrected
		//      spectrum to find the Irradiance Calibration for that wavelength point
		
		//Create an answer array the same size as our data.
		double[] answer = new double[scopeWavelengths.length];
		
		// 1) Dark-correct the sample spectrum
		double[] darkCorrectedSpectrum = CoreScopeMinusDark.processSpectrum(darkLamp, sampleSpectrum);

		// 2) Multiply the lamp calibration by the wavelength width
		for(int i = 1; i < answer.length - 1; i++)
		{
		    // Only interior pixels are filled. answer[0] and the last element stay 0 through steps
		    // 3 to 5 and are overwritten from their neighbours at the end.
		    answer[i] = interpolatedLampCalibration[i];
		    // This is the same central-difference width that AdvancedAbsoluteIrradiance divides
		    // by. Applying this calibration there with the same time, area and sphere setting
		    // cancels the width, time and area factors.
		    double deltaWl = (scopeWavelengths[i + 1] - 
			        scopeWavelengths[i - 1]) / 2.0;
		    answer[i] *= deltaWl;
		}

		// 3) Multiply by the integration time
		answer = ArrayMath.multiplyConstant( answer, integrationTimeSeconds );
		// 4) Multiply by the collection area (cm^2) of the collection optic

		if (!usingIntegratingSphere) {
		    // This is skipped with a sphere, matching AdvancedAbsoluteIrradiance, which also
		    // leaves the area out in that case.
		    answer = ArrayMath.multiplyConstant(answer, collectionArea);
		}
		
		// 5) Divide by the dark-corrected spectrum
		answer = ArrayMath.divideArray(answer, darkCorrectedSpectrum);
		// The end points were never computed above, so they copy the adjacent interior result.
		// This needs at least two elements.
		answer[0] = answer[1];
        answer[answer.length - 1] = answer[answer.length - 2];
    
		// Example: lamp value 2.0, width 0.5 nm, 0.1 s, 0.02 cm^2 and 1000 dark-corrected counts
		// give 2.0*0.5*0.1*0.02/1000 = 2e-6.
		return answer;
		
	}

	//Member names and JVM descriptors.
	private static String __extern__ = 
		"__extern__\n" + 
		"<init>,()V\n" + 
		"processSpectrum,([D[D[D[DDDZ)[D\n";
}
