package com.ralvadex.spam.advancedprocessing;

import com.ralvadex.spam.arraymath.ArrayMath;
import com.ralvadex.spam.constants.CIEObserver;
import com.ralvadex.spam.constants.Illuminant;
import com.ralvadex.spam.numericalmethods.NumericalMethods;

/**
@brief This class calculates various color values from spectra.

<h3>Description</h3>
<p> {@code AdvancedColor} contains methods to calculate the color of a material from 
a spectrum.
<p>
	Color matching requires methods of 
	calculating color and converting it to numbers.  Various standards are used 
	throughout spectroscopy to allow for these calculations, referred to 
	generically as Color Calculations.  This class provides methods to calculate CIE 
	coordinates.
</p> 

	@see com.ralvadex.spam.advancedprocessing.CIEColor
*/

public class AdvancedColor
{
	//No default constructor.
	private AdvancedColor(){}

	/**
	@brief Compute the CIE Chromaticity of a material that is directly emitting light.
	
	@param energyWavelengths Array of wavelength values for the  energySpectrum
    @param energySpectrum Sample energy spectrum, in (uW/cm^2)/nm, for calculating color.
    @param observer CIEObserver instance used to calculate tristimulus values.
    @param illuminant Illuminant instance for comparing the sample energy spectrum against.
	@return CIEColor instance that holds values that describe the chromaticity of the sample spectrum.
	*/
	public static CIEColor computeEmissiveChromaticity(
		double[] energyWavelengths,
		double[] energySpectrum,
		CIEObserver observer,
		Illuminant illuminant
		)
	{
		// The observer grid drives both integrals. illuSpectrum is indexed position-for-position
		// with it, so the illuminant must be sampled on the same wavelengths and have at least as
		// many values.
		double[] tristimulusWavelengths = observer.getWavelengths();
		double[] xBar = observer.getXBar();
		double[] yBar = observer.getYBar();
		double[] zBar = observer.getZBar();
        double[] illuSpectrum = illuminant.getValues();

        //Interpolate energySpectrum to match X, Y, and Z Bar wavelengths
        NumericalMethods nm = new NumericalMethods();
		// Resampling the sample onto the observer wavelengths makes every product below pair
		// values taken at the same wavelength.
		double[] interpolatedSpectrum = nm.linearSpline(energyWavelengths, energySpectrum, tristimulusWavelengths);

		double Xsample = 0;
		double Ysample = 0;
		double Zsample = 0;
		double XRef = 0;
		double YRef = 0;
		double ZRef = 0;
        double dL;

        // Interior points are weighted by half their neighbour span and the ends by the single
        // adjacent step, so a uniform 5 nm grid gives dL = 5 everywhere. The observer grid needs
        // at least two wavelengths.
        for(int i=0; i<tristimulusWavelengths.length; i++) {
			if(0 == i) {
				dL = tristimulusWavelengths[1] - tristimulusWavelengths[0];
			}	
			else if(i<tristimulusWavelengths.length-1) {
				dL = (tristimulusWavelengths[i+1] - tristimulusWavelengths[i-1])/2.0;
			}
			else {
				dL = tristimulusWavelengths[tristimulusWavelengths.length-1] - tristimulusWavelengths[tristimulusWavelengths.length-2];
			}
			
			Xsample += interpolatedSpectrum[i]*xBar[i]*dL;
			Ysample += interpolatedSpectrum[i]*yBar[i]*dL;
			Zsample += interpolatedSpectrum[i]*zBar[i]*dL;
			XRef += illuSpectrum[i]*xBar[i]*dL;
			YRef += illuSpectrum[i]*yBar[i]*dL;
			ZRef += illuSpectrum[i]*zBar[i]*dL;

		}
			
		//Normalize so that the XYZ values are in the range 0 to 100, not 0 to 1
		double X=0, Y=0, Z=0, Xn=0, Yn=0, Zn=0;
		// YRef is the illuminant's own Y, so dividing by it fixes Yn at exactly 100 and expresses
		// the sample relative to the illuminant. If YRef is 0, all six values stay 0 instead of
		// being divided by zero.
		if(0!=YRef) {
			X = Xsample*100/YRef;
			Y = Ysample*100/YRef;
			Z = Zsample*100/YRef;
			Xn = XRef*100/YRef;
			Yn = YRef*100/YRef;
			Zn = ZRef*100/YRef;
		}
		//Create the CIEColor object from the data we've gathered.
		return new CIEColor(X, Y, Z, Xn, Yn, Zn,
								energyWavelengths,
								energySpectrum,
								observer,
								illuminant);
	}
	
	/**
	@brief Compute the CIE Chromaticity of a material that is heavily diffuse, usually as a result of 
	reflecting light.
	
	@param energyWavelengths Array of wavelength values for the  energySpectrum
    @param energySpectrum Sample % reflectance spectrum for calculating color.
    @param observer CIEObserver instance used to calculate tristimulus values.
    @param illuminant Illuminant instance for comparing the sample energy spectrum against.
	@return CIEColor instance that holds values that describe the chromaticity of the sample spectrum.
	@throws IllegalArgumentException if the tristimulus and illuminant wavelengths do not match.
	*/
	public static CIEColor computeReflectiveChromaticity(
		double[] energyWavelengths,
		double[] energySpectrum,
		CIEObserver observer,
		Illuminant illuminant
		)
	{
		
		//Define our working arrays by querying the passed-in objects
		double[] xBar = observer.getXBar();
		double[] yBar = observer.getYBar();
		double[] zBar = observer.getZBar();
		double[] tristimulusWavelengths = observer.getWavelengths();
		double[] illuminantWavelengths = illuminant.getWavelengths();
		double[] illuminantSpectrum = illuminant.getValues();
		// Percent is turned into a fraction, e.g. 45% becomes 0.45, so the sample integral is a
		// weighted fraction of the reference integral.
		double[] normalizedEnergy = ArrayMath.divideConstant(energySpectrum, 100.0);

		//Interpolate our normalizedEnergy array so that its wavelengths match the tristimulusWavelengths array
		NumericalMethods nm = new NumericalMethods();
		double[] interpolatedSpectrum = nm.linearSpline(energyWavelengths, normalizedEnergy, tristimulusWavelengths);

		//Ensure that our wavelength arrays match
		for(int i = 0; i < tristimulusWavelengths.length; i++) {
			
			// An illuminant with fewer wavelengths than the observer cannot cover the integration
			// loop, so it is rejected here.
			if(i >= illuminantWavelengths.length) {
				throw new IllegalArgumentException("Illuminant has fewer wavelengths than the observer (" +
					illuminantWavelengths.length + " < " + tristimulusWavelengths.length + ")");
			}
			if(i < illuminantWavelengths.length) {	
				
				// This is an exact double comparison, so 380.0 and 380.0000001 count as a
				// mismatch.
				if(illuminantWavelengths[i] != tristimulusWavelengths[i]) {		
					throw new IllegalArgumentException("Tristimulus and illuminant wavelengths do not match (" +
						illuminantWavelengths[i] + " != " +
						tristimulusWavelengths[i] + ")");
				}
			}
		}
		
		
		//Calculate the sample and reference tristimulus values:
		//	dwavelength	= (nextWavelength - previousWavelength) / 2
		//  XSample 		= reflectance * illuminant * x CIE * dwavelength
		//  XReference 		= illuminant * x CIE * dwavelength
		//  (likewise for Y and Z)
		//  
		//The reference values are used to normalize the sample
		//tristimulus values to the illuminant.
		
		double XReference = 0;
		double YReference = 0;
		double ZReference = 0;
		double dwavelength = 0;
		double XSample = 0;
		double YSample = 0;
		double ZSample = 0;

		for(int i = 0; i < tristimulusWavelengths.length; i++) {
			
			// This uses the same width weighting as the emissive case. The numerator is a double,
			// so the division by 2 is floating-point.
			if (0 == i) {
				//1st point in spectrum
				dwavelength = (tristimulusWavelengths[1] - tristimulusWavelengths[0]);
			}
			else if (i < tristimulusWavelengths.length-1) {
				//In between the first and last points
				dwavelength = (tristimulusWavelengths[i + 1] - tristimulusWavelengths[i - 1]) / 2;
			}
			else {	
				//Last point in spectrum
				dwavelength = tristimulusWavelengths[tristimulusWavelengths.length-1] - tristimulusWavelengths[tristimulusWavelengths.length-2];
			}

			XSample += interpolatedSpectrum[i] * illuminantSpectrum[i] * xBar[i] * dwavelength;
			YSample += interpolatedSpectrum[i] * illuminantSpectrum[i] * yBar[i] * dwavelength;
			ZSample += interpolatedSpectrum[i] * illuminantSpectrum[i] * zBar[i] * dwavelength;
			XReference += illuminantSpectrum[i] * xBar[i] * dwavelength;
			YReference += illuminantSpectrum[i] * yBar[i] * dwavelength;
			ZReference += illuminantSpectrum[i] * zBar[i] * dwavelength;
		}	
		
		//Normalize so that the XYZ values are in the range 0 to 100, not 0 to 1
		double X=0, Y=0, Z=0, Xn=0, Yn=0, Zn=0;
		// For a perfect 100% reflector, XSample equals XReference, so Y comes out as 100 and X, Z
		// equal the white point Xn, Zn.
		if(0!=YReference) {
			X = XSample*100/YReference;
			Y = YSample*100/YReference;
			Z = ZSample*100/YReference;
			Xn = XReference*100/YReference;
			Yn = YReference*100/YReference;
			Zn = ZReference*100/YReference;
		}

		//Create and return the CIEColor object
		return new CIEColor(X, Y, Z, Xn, Yn, Zn, energyWavelengths, energySpectrum, observer, illuminant);
	}

	//Member names and JVM descriptors.
	private static String __extern__ = 
		"__extern__\n" +
		"computeEmissiveChromaticity,([D[DLcom/ralvadex/spam/constants/CIEObserver;Lcom/ralvadex/spam/constants/Illuminant;)Lcom/ralvadex/spam/advancedprocessing/CIEColor;\n" +
		"computeReflectiveChromaticity,([D[DLcom/ralvadex/spam/constants/CIEObserver;Lcom/ralvadex/spam/constants/Illuminant;)Lcom/ralvadex/spam/advancedprocessing/CIEColor;\n";
}
