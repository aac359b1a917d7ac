/*
 * Computes the CIE color rendering index of a light source from its emissive color. The
 * constructor runs computeCRI, which finds the correlated color temperature and builds a reference
 * illuminant on the observer's wavelength grid: a blackbody below 5000 K, daylight otherwise. It
 * then resamples the source spectrum onto that grid and colors every CIE test color sample under
 * both illuminants. The test-side sample coordinates are adapted toward the reference white, and
 * the per-sample color differences become the special indices and their mean. Results are kept in
 * fields for the getters, and getColorSpaceValues exposes them by reflection as labelled,
 * formatted values.
 */
package com.ralvadex.spam.advancedprocessing.colorspaces;

import com.ralvadex.spam.advancedprocessing.AdvancedColor;
import com.ralvadex.spam.advancedprocessing.CIEColor;
import com.ralvadex.spam.constants.CIEConstants;
import com.ralvadex.spam.constants.CIEObserver;
import com.ralvadex.spam.constants.CIETestColorSample;
import com.ralvadex.spam.constants.Illuminant;
import com.ralvadex.spam.coreprocessing.CoreBlackbodySpectrum;
import com.ralvadex.spam.coreprocessing.CoreCIERelativeDaylightSpectrum;
import com.ralvadex.spam.numericalmethods.NumericalMethods;

import java.text.DecimalFormat;
import java.util.Vector;

/**
 * This class serves as a container for the color rendering index
 * colorimetric color space.
 */

public class ColorRenderingIndex extends ColorSpaceDescriptor {

	/**
	 * Tolerance on deltaC, the 1960 uv distance between source and reference;
	 * isColorDeltaWithinTolerance tests strictly below it, and the "DC<5.4E-3" label repeats this
	 * number.
	 */
	private static final double MAX_DELTA_COLOR = 5.4E-3;

	/**
	 * Filled by computeCRI with one special index per test color sample, so its length follows
	 * testColorSamples; getSpecialCRI reads it 1-based.
	 */
	private double[] R_i = null;
	private double R_a = 0.0;
	private double deltaC = 0.0;
	/**
	 * Set as a side effect of computeReferenceIlluminant, then shown next to every Ra and Ri
	 * value.
	 */
	private double colorTemperature = 0.0;
	private final CIETestColorSample[] testColorSamples = CIEConstants.getTestColorSamples();

	/**
	 * Constructs a CIE Color Rendering Index.
	 *
	 * @param emissiveColor the emissive CIE color of the light source under test
	 */
	public ColorRenderingIndex (CIEColor emissiveColor) throws ColorConversionException {
		computeCRI(emissiveColor);
	}


	private void computeCRI(CIEColor emissiveColor) throws ColorConversionException {

		// Normalises the source to Y = 100; for example, Y = 250 gives 0.4. A zero Y yields
		// infinity here, and scaleColor then rejects it by checking the unscaled Y.
		double scaleFactor = 100d / emissiveColor.getY();

		Illuminant referenceIlluminant = computeReferenceIlluminant(emissiveColor);
		CRIColor referenceColor = new CRIColor(AdvancedColor.computeEmissiveChromaticity(referenceIlluminant.getWavelengths(), referenceIlluminant.getValues(), emissiveColor.getObserver(), referenceIlluminant));

		NumericalMethods nm = new NumericalMethods();
		// Resampling puts the test spectrum on the same wavelengths as the observer and the
		// reference illuminant, so both illuminants color the samples on one grid.
		double[] testValues = nm.cubicSpline(emissiveColor.getWavelengths(), emissiveColor.getEnergySpectrum(), emissiveColor.getObserver().getWavelengths());
		Illuminant testIlluminant = new Illuminant(emissiveColor.getObserver().getWavelengths(), testValues, "", "");
		// The test white keeps the source's own tristimulus values, scaled; testIlluminant is only
		// attached to it, not used to recompute them.
		CRIColor testColor = scaleColor(emissiveColor, scaleFactor, testIlluminant);

		computeDeltaColor(referenceColor, testColor);

		// Both arrays come from the same sample reflectances and differ only in the illuminant, so
		// index i refers to the same sample in each.
		CRIColor[] referenceTCSColors = computeTestSampleColors(emissiveColor.getObserver(), referenceIlluminant);
		CRIColor[] testTCSColors = computeTestSampleColors(emissiveColor.getObserver(), testIlluminant);

		// Adapted u', v' of each test-illuminant sample, shifted by the reference-to-test ratios
		// of the c and d terms.
		double[] uPrime_ki = compute_uPrime_ki(referenceColor, testColor, testTCSColors);
		double[] vPrime_ki = compute_vPrime_ki(referenceColor, testColor, testTCSColors);

		R_i = new double[testTCSColors.length]; // one special index per test color sample
		for (int i = 0; i < R_i.length; i++) {
			// Both sides are expressed as uv offsets from the reference white, so the reference
			// and adapted test colors share one white point before the difference is taken.
			UVWStar UVWref = new UVWStar((referenceTCSColors[i].get_u() - referenceColor.get_u()), (referenceTCSColors[i].get_v() - referenceColor.get_v()), referenceTCSColors[i].getY());
			UVWStar UVWtest = new UVWStar((uPrime_ki[i] - referenceColor.get_u()), (vPrime_ki[i] - referenceColor.get_v()), testTCSColors[i].getY());

			double deltaE = UVWref.getDifference(UVWtest);

			// A perfect match, with deltaE 0, gives 100; deltaE = 2 gives 100 − 9.2 = 90.8.
			R_i[i] = 100.0 - 4.6 * deltaE;
		}

		// the general index is the mean of the first eight special indices
		double total = 0d;
		// Averages R_1 to R_8 only; the later samples affect just their own special indices.
		for (int i = 0; i < 8; i++) {
			total += R_i[i];
		}
		R_a = total / 8d;

	}


	private Illuminant computeReferenceIlluminant(CIEColor emissiveColor) throws ColorConversionException {
		double cct = CorrelatedColorTemperature.computeCorrelatedColorTemperature(emissiveColor);
		colorTemperature = cct;
		double[] wavelengths = emissiveColor.getObserver().getWavelengths();
		double[] referenceSPD = null;
		// At exactly 5000 K the daylight branch is taken.
		if (cct < 5000d) {
			referenceSPD = CoreBlackbodySpectrum.calcBlackbodySpectrumNormalized100At560Nm(wavelengths, cct);
		} else {
			referenceSPD = CoreCIERelativeDaylightSpectrum.computeRelativeDaylightSpectrum(wavelengths, cct);
		}
		return new Illuminant(wavelengths, referenceSPD, "", "");
	}

	private CRIColor[] computeTestSampleColors(CIEObserver observer, Illuminant illuminant) throws ColorConversionException {
		CRIColor[] samples = new CRIColor[testColorSamples.length];
		for (int i = 0; i < samples.length; i++) {
			CIETestColorSample tcs = testColorSamples[i];
			double[] percentReflection = new double[tcs.getValues().length];
			for (int p = 0; p < percentReflection.length; p++) {
				percentReflection[p] = tcs.getValues()[p] * 100.0;
			}
			CIEColor c = AdvancedColor.computeReflectiveChromaticity(tcs.getWavelengths(), percentReflection, observer, illuminant);
			samples[i] = new CRIColor(c);
		}
		return samples;
	}

	/**
	 * The numerator and denominator scale each sample's c and d by the ratios c_r/c_k and d_r/d_k;
	 * the denominator is identical to the one in compute_vPrime_ki.
	 */
	private double[] compute_uPrime_ki(CRIColor r, CRIColor k, CRIColor[] samples) throws ColorConversionException {
		double[] uPrime_ki = new double[samples.length];
		for (int i = 0; i < uPrime_ki.length; i++) {
			double numer = 10.872 + 0.404 * (r.get_c() / k.get_c()) * samples[i].get_c() - 4.0 * (r.get_d() / k.get_d()) * samples[i].get_d();
			double denom = 16.518 + 1.481 * (r.get_c() / k.get_c()) * samples[i].get_c() - (r.get_d() / k.get_d()) * samples[i].get_d();

			if (0d == denom)
				throw new ColorConversionException("u'_ki divided by zero");

			uPrime_ki[i] = numer / denom;
		}
		return uPrime_ki;
	}

	private double[] compute_vPrime_ki(CRIColor r, CRIColor k, CRIColor[] samples) throws ColorConversionException {
		double[] vPrime_ki = new double[samples.length];
		for (int i = 0; i < vPrime_ki.length; i++) {
			// v' keeps the constant numerator 5.520 over the same denominator as u'.
			double numer = 5.520;
			double denom = 16.518 + 1.481 * (r.get_c() / k.get_c()) * samples[i].get_c() - (r.get_d() / k.get_d()) * samples[i].get_d();

			if (0d == denom)
				throw new ColorConversionException("v'_ki divided by zero");

			vPrime_ki[i] = numer / denom;

		}
		return vPrime_ki;
	}

	/**
	 * Multiplies the sample and reference tristimulus values by one factor, which leaves
	 * chromaticity unchanged and changes only the luminance level.
	 */
	private CRIColor scaleColor(CIEColor color, double scaleFactor, Illuminant newIlluminant) throws ColorConversionException {
		if (color.getY() == 0d)
			throw new ColorConversionException("Cannot compute CRI when Y = 0");

		double X = color.getX() * scaleFactor;
		double Y = color.getY() * scaleFactor;
		double Z = color.getZ() * scaleFactor;
		double Xref = color.getXReference() * scaleFactor;
		double Yref = color.getYReference() * scaleFactor;
		double Zref = color.getZReference() * scaleFactor;

		CIEColor scaledColor = new CIEColor(X, Y, Z, Xref, Yref, Zref, color.getWavelengths(), color.getEnergySpectrum(), color.getObserver(), newIlluminant);
		return new CRIColor(scaledColor);
	}

	private void computeDeltaColor(CRIColor r, CRIColor k) {
		// Straight-line distance in the CIE 1960 uv plane between the test and reference whites.
		deltaC = Math.sqrt(Math.pow((k.get_u() - r.get_u()),2) + Math.pow((k.get_v() - r.get_v()),2));
	}

	public double getGeneralCRI() {return R_a;}
	/**
	 * Valid inputs are 1 to 14; for example, 9 reads R_i[8].
	 */
	public double getSpecialCRI(int cieTestColorSample) {
		if ((cieTestColorSample < 1) || (cieTestColorSample > 14)) {
			throw new IllegalArgumentException("CIE test color samples only defined over 1-14");
		} else {
			return R_i[cieTestColorSample - 1];
		}
	}

	public double getColorDelta() {return deltaC;}
	public boolean isColorDeltaWithinTolerance() {return (deltaC < MAX_DELTA_COLOR);}

	public double getReferenceColorTemperature() {return colorTemperature;}

	/**
	 * Returns the methods for the CRI color space.
	 *
	 * @return a ColorSpaceValue array of methods of CRI
	 */
	public static ColorSpaceValue[] getColorSpaceValues() {
		// Stays empty when a reflective method lookup fails, so callers get zero values rather
		// than an exception.
		ColorSpaceValue[] retval = new ColorSpaceValue[0];
		Vector vals = new Vector();
		try {
			Class[] nullArgs = new Class[0];
			ColorSpaceValue RaVal = new ColorSpaceValue(ColorRenderingIndex.class, ColorRenderingIndex.class.getMethod("getGeneralCRI", nullArgs),nullArgs, "CRI Ra") {
				public Object getValueFrom(ColorSpaceDescriptor target) {
					Object o = super.getValueFrom(target);
					String value = new String(o.toString());
					if (o instanceof Number) {
						DecimalFormat format = new DecimalFormat("##0.0");
						value = format.format(o);
					}
					// Appends the rounded reference temperature; for example, 85.23 at 2856.4 K
					// displays as "85.2 (2856K)".
					if (target instanceof ColorRenderingIndex) {
						double cct = ((ColorRenderingIndex) target).getReferenceColorTemperature();
						long tc = Math.round(cct);
						value += " (" + tc + "K)";
					}
					return value;
				}
			};
			vals.add(RaVal);

			// Builds one value per special index, each bound to getSpecialCRI with its own Integer
			// argument and labelled "CRI R1" to "CRI R14".
			for (int i = 1; i <= 14; i++) {
				ColorSpaceValue specialCRI = new ColorSpaceValue(ColorRenderingIndex.class, ColorRenderingIndex.class.getMethod("getSpecialCRI", int.class),new Object[] {new Integer(i)}, "CRI R" + i) {
					public Object getValueFrom(ColorSpaceDescriptor target) {
						Object o = super.getValueFrom(target);
						String value = new String(o.toString());
						if (o instanceof Number) {
							DecimalFormat format = new DecimalFormat("##0.0");
							value = format.format(o);
						}
						if (target instanceof ColorRenderingIndex) {
							double cct = ((ColorRenderingIndex) target).getReferenceColorTemperature();
							long tc = Math.round(cct);
							value += " (" + tc + "K)";
						}
						return value;
					}
				};
				vals.add(specialCRI);
			}

			ColorSpaceValue deltaColorVal = new ColorSpaceValue(ColorRenderingIndex.class, ColorRenderingIndex.class.getMethod("getColorDelta", nullArgs),nullArgs, "CRI DC") {
				public Object getValueFrom(ColorSpaceDescriptor target) {
					Object o = super.getValueFrom(target);
					String value = new String(o.toString());
					if (o instanceof Number) {
						// Scientific pattern; for example, 0.0031 becomes "3.10E-3".
						DecimalFormat format = new DecimalFormat("0.00E0");
						value = format.format(o);
					}
					return value;
				}
			};
			vals.add(deltaColorVal);

			// Has no getValueFrom override, so the value goes through the base class as is.
			ColorSpaceValue deltaInBounds = new ColorSpaceValue(ColorRenderingIndex.class, ColorRenderingIndex.class.getMethod("isColorDeltaWithinTolerance", nullArgs),nullArgs, "DC<5.4E-3");
			vals.add(deltaInBounds);

			retval = (ColorSpaceValue[]) vals.toArray(new ColorSpaceValue[0]);

		} catch (NoSuchMethodException nsme) {
			nsme.printStackTrace();
		}
		return retval;
	}


	/**
	 * Holds a color's CIE 1960 u, v and the derived c and d terms used in the adaptation formulas.
	 */
	private class CRIColor {

		private double c = 0.0;
		private double d = 0.0;
		private CIE1960uv uv = null;
		private CIEColor cieColor = null;

		public CRIColor(CIEColor color) throws ColorConversionException {
			cieColor = color;
			uv = new CIE1960uv(color);
			if (uv.get_v() == 0d)
				throw new ColorConversionException("Cannot compute CRI when Y = 0");
			// Both c and d divide by v, which is why the zero-v check above must come first.
			c = (4d - uv.get_u() - 10d * uv.get_v()) / uv.get_v();
			d = (1.708 * uv.get_v() + 0.404 - 1.481 * uv.get_u()) / uv.get_v();
		}

		public double get_c() {return c;}
		public double get_d() {return d;}
		public double get_u() {return uv.get_u();}
		public double get_v() {return uv.get_v();}
		public double getY() {return cieColor.getY();}

		public String toString() {
			return new String (cieColor + ", u: " + uv.get_u() + ", v: " + uv.get_v() + ", c: " + c + ", d: " + d);
		}
	}

	/**
	 * Holds CIE 1964 U*V*W* coordinates; W* depends on luminance, and U* and V* scale a uv offset
	 * by 13·W*.
	 */
	private class UVWStar {

		private double UStar = 0.0;
		private double VStar = 0.0;
		private double WStar = 0.0;

		public UVWStar(double delta_u, double delta_v, double Y) {
			// For example, Y = 64 has cube root 4, so W* = 83; a delta_u of 0.01 then gives U* =
			// 10.79.
			WStar = 25.0 * Math.pow(Y, 1d/3d) - 17.0;
			UStar = 13.0 * WStar * delta_u;
			VStar = 13.0 * WStar * delta_v;
		}

		/**
		 * Euclidean distance across all three axes; this is the deltaE that computeCRI turns into
		 * R_i.
		 */
		public double getDifference(UVWStar that) {
			return Math.sqrt(Math.pow((this.UStar - that.UStar),2) + Math.pow((this.VStar - that.VStar),2) + Math.pow((this.WStar - that.WStar),2));
		}

		public String toString() {
			return new String ("U*: " + UStar + ", V*: " + VStar + ", W*: " + WStar);
		}
	}

	private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/spam/advancedprocessing/CIEColor;)V\ngetGeneralCRI,()D\ngetSpecialCRI,(I)D\ngetColorDelta,()D\nisColorDeltaWithinTolerance,()Z\ngetReferenceColorTemperature,()D\ngetColorSpaceValues,()[Lcom/ralvadex/spam/advancedprocessing/colorspaces/ColorSpaceValue;\n";

}
