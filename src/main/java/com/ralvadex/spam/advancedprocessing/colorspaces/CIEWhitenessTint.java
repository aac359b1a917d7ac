package com.ralvadex.spam.advancedprocessing.colorspaces;

import com.ralvadex.spam.advancedprocessing.AdvancedColor;
import com.ralvadex.spam.advancedprocessing.CIEColor;
import com.ralvadex.spam.constants.CIEConstants;
import com.ralvadex.spam.constants.CIEObserver;
import com.ralvadex.spam.constants.Illuminant;

import java.text.DecimalFormat;

/**
 * This class serves as a container for the white index and tint
 * colorimetric color space.
 */
public class CIEWhitenessTint extends ColorSpaceDescriptor {

	private double W;
	private double T;

	/**
	 * Constructs a CIE Whiteness / Tint descriptor for the given CIE color.
	 *
	 * @param sample a CIE color (ie, set of tristimulus values)
	 */
	public CIEWhitenessTint (CIEColor sample) throws ColorConversionException {

		// Whiteness and tint are always referenced to D65, whatever illuminant the sample carries,
		// so the colour is recomputed from its spectrum rather than taken from its own tristimulus
		// values.
		Illuminant illu = CIEConstants.getIlluminant("D65");
		if (null == illu)
			throw new ColorConversionException("Cannot obtain D65 illuminant");

		// The recomputation needs the raw spectrum and the observer; a sample holding only
		// tristimulus values is rejected.
		if ((null == sample.getWavelengths())
		||  (null == sample.getEnergySpectrum())
		||  (null == sample.getObserver()))
			throw new ColorConversionException("Lacking sufficient information to recompute reflective color using D65 illuminant");

		CIEObserver obs = sample.getObserver();
		CIEColor color = AdvancedColor.computeReflectiveChromaticity(sample.getWavelengths(), sample.getEnergySpectrum(), obs, illu);
		// The D65 white point is computed with the sample's observer, so both sets of x, y come
		// from the same colour matching functions.
		CIEColor d65Color = AdvancedColor.computeEmissiveChromaticity(illu.getWavelengths(), illu.getValues(), obs, illu);

		// Example: Y = 90, with the white point 0.01 above the sample in x and 0.005 above it in
		// y, gives W = 90 + 8 + 8.5 = 106.5.
		W = color.getY() + 800d * (d65Color.getLittleX() - color.getLittleX()) + 1700d * (d65Color.getLittleY() - color.getLittleY());

		// The x coefficient of tint depends on the observer: 1000 for 2-degree and 900 for
		// 10-degree, matched by short description ignoring case. Any other observer throws even
		// though W is already set.
		if (color.getObserver().getShortDescription().compareToIgnoreCase("2-degree") == 0) {
			T = (1000d * (d65Color.getLittleX() - color.getLittleX()) - 650d * (d65Color.getLittleY() - color.getLittleY()));
		} else if (color.getObserver().getShortDescription().compareToIgnoreCase("10-degree") == 0) {
			T = (900d * (d65Color.getLittleX() - color.getLittleX()) - 650d * (d65Color.getLittleY() - color.getLittleY()));
		} else
			throw new ColorConversionException("Cannot compute tint with non-CIE observer");
	}

	/** Returns the white index value as computed using the CIE formulation.*/
	public double getCIEWhiteness() {return W;}
	/** Returns the tint as computed using the CIE formulation.*/
	public double getCIETint() {return T;}

	/**
	 * Returns the methods for the CIE Whiteness/Tint color space.
	 *
	 * @return a ColorSpaceValue array of methods of CIE Whiteness/Tint
	 */
	public static ColorSpaceValue[] getColorSpaceValues() {
		ColorSpaceValue[] retval = new ColorSpaceValue[0];
		try {
			Class[] nullArgs = new Class[0];
			Object[] nullObjs = new Object[0];
			ColorSpaceValue WVal = new ColorSpaceValue(CIEWhitenessTint.class, CIEWhitenessTint.class.getMethod("getCIEWhiteness", nullArgs),nullObjs,"CIE Whiteness") {
				public Object getValueFrom(ColorSpaceDescriptor target) {
					Object o = super.getValueFrom(target);
					String value = new String(o.toString());
					if (o instanceof Number) {
						// Whiteness is shown to one decimal place, tint to two.
						DecimalFormat format = new DecimalFormat("##0.0");
						value = format.format(o);
					}
					return value;
				}
			};
			ColorSpaceValue TVal = new ColorSpaceValue(CIEWhitenessTint.class, CIEWhitenessTint.class.getMethod("getCIETint", nullArgs),nullObjs,"CIE Tint") {
				public Object getValueFrom(ColorSpaceDescriptor target) {
					Object o = super.getValueFrom(target);
					String value = new String(o.toString());
					if (o instanceof Number) {
						DecimalFormat format = new DecimalFormat("0.00");
						value = format.format(o);
					}
					return value;
				}
			};
			retval = new ColorSpaceValue[] {WVal, TVal};
		} catch (NoSuchMethodException nsme) {
			nsme.printStackTrace();
		}
		return retval;
	}

	private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/spam/advancedprocessing/CIEColor;)V\ngetCIEWhiteness,()D\ngetCIETint,()D\ngetColorSpaceValues,()[Lcom/ralvadex/spam/advancedprocessing/colorspaces/ColorSpaceValue;\n";

}
