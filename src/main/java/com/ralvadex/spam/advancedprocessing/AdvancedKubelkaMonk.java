package com.ralvadex.spam.advancedprocessing;

import com.ralvadex.spam.arraymath.ArrayMath;

/**
@brief Process reflectance spectrum to Kubelka-Monk equation values.

<h3>Description</h3>
<p> {@code AdvancedKubelkaMonk} is a class that converts a reflectance spectrum 
to values that are related to concentration by the Kubelka-Monk Equation.
<p>
	For an opaque solution, a transmission mode spectrum 
	cannot be acquired. You can acquire the percent reflectance spectrum from an evenly-
	mixed opaque solution, then convert the reflectance values to values that 
	scale linearly with the concentration of the fluid with the Kubelka-Monk 
	equation:
	<p>
	<table border = "0" width = "75%" align = "center">
	<tr>
	<td><math xmlns="http://www.w3.org/1998/Math/MathML">
  <mfrac>
    <mrow><msup><mrow><mo>(</mo><mn>1.00</mn><mo>-</mo><mo>%</mo><mi>Reflectance</mi><mo>/</mo><mn>100</mn><mo>)</mo 
  ></mrow><mn>2</mn></msup
  ></mrow>
    <mrow><mn>2</mn
    ><mo>*</mo><mo>(%</mo><mi>Reflectance</mi><mo>)</mo
    ><mo>/</mo><mn>100</mn></mrow>
  </mfrac>
</math></td>
	</tr>
	</table>
	<p>
	Once this value is calculated, it can be directly related to concentration with a 
	calibration curve, or by fitting to a subsequent line. You can then solve for a 
	desired concentration..
*/

public class AdvancedKubelkaMonk
{

	/** 
	@brief Calculate values related to Concentration from a % Reflectance 
	spectrum.
	@param reflectionValues % reflectance spectrum.
	@return Kubelka-Monk values for each point of the % reflectance spectrum.
	*/
	public static double[] processReflectionArray(double[] reflectionValues) {
		
		//Step 0) Clip values below zero
		double[] clippedReflectionValues = ArrayMath.clipArray(
			reflectionValues, 
			0.0, 
			Double.NaN);
		
		//0.01 factor converts percent value to relative value
		double[] numerator = ArrayMath.multiplyConstant(clippedReflectionValues, -.01);
		
		// step 1) numerator

		numerator = ArrayMath.addConstant(numerator, 	1.00);
		// Squaring gives (1 - R)^2 with R as a fraction, e.g. 50% reflectance gives (1 - 0.5)^2 =
		// 0.25.
		numerator = ArrayMath.multiplyArray(numerator, numerator);
		
		// setp 2) Denominator
		double[] denominator=ArrayMath.multiplyConstant(clippedReflectionValues, .02);

		// step 3) divide: P1 = (1.00- 1.00*rPercent/100))^2 / (2*rPercent/100)
		//.02 converts % reflectance to a value from 0.0 to 2.0. The KubelkaMonk 
		//equation already includes a 2.0 factor
		double[] answer = ArrayMath.divideArray(numerator, denominator);
				
		// Continuing the example, the denominator is 0.02*50 = 1.0, so the result is 0.25. 100%
		// gives 0, while a value clipped to 0% leaves a zero denominator.
		return answer;
	}
	
	//Member names and JVM descriptors.
	private static String __extern__ = 
		"__extern__\n" + 
		"<init>,()V\n" + 
		"processReflectionArray,([D)[D\n";
}
