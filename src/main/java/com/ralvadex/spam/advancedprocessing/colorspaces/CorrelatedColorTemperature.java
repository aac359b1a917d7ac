/*
 * Computes the correlated color temperature of a CIE color by finding where its chromaticity falls
 * between isotemperature lines in a lookup table built from blackbody spectra. The table is built
 * lazily on the first computation from the kelvins list, using the 2-degree observer and D65 from
 * CIEConstants. Each entry stores a mired value, its locus point in (u', 2v'/3) coordinates and
 * the slope of the line perpendicular to the locus there. The search walks entries from hottest to
 * coolest, finds where the signed distance changes sign and interpolates in mired.
 * getColorSpaceValues exposes the result as a formatted "CCT" value, and generatePlanckianLocus
 * returns xy locus points for plotting.
 */
package com.ralvadex.spam.advancedprocessing.colorspaces;

import com.ralvadex.spam.advancedprocessing.AdvancedColor;
import com.ralvadex.spam.advancedprocessing.CIEColor;
import com.ralvadex.spam.constants.CIEConstants;
import com.ralvadex.spam.constants.CIEObserver;
import com.ralvadex.spam.constants.Illuminant;
import com.ralvadex.spam.coreprocessing.CoreBlackbodySpectrum;

import java.awt.geom.Point2D;
import java.text.DecimalFormat;

public class CorrelatedColorTemperature extends ColorSpaceDescriptor {
    /**
     * Kelvin temperatures in strictly descending order, 1e8 K down to 1600 K, so mired values
     * ascend through the table; the sign-change search and the interpolation rely on this order.
     */
    private static final double[] kelvins = {
        100000000.0d, 10000000.0d, 1000000.0d, 500000.0d, 100000.0d, 75000.0d, 50000.0d, 40000.0d, 30000.0d, 27500.0d, 25000.0d, 22500.0d, 20000.0d, 19000.0d, 18000.0d, 17000.0d, 16000.0d, 15000.0d, 14000.0d, 13000.0d, 12000.0d, 11000.0d, 10000.0d, 9500.0d, 9000.0d, 8500.0d, 8250.0d, 8000.0d, 7800.0d, 7600.0d, 7400.0d, 7250.0d, 7100.0d, 6950.0d, 6800.0d, 6700.0d, 6600.0d, 6500.0d, 6400.0d, 6300.0d, 6200.0d, 6100.0d, 6000.0d, 5900.0d, 5800.0d, 5700.0d, 5600.0d, 5500.0d, 5400.0d, 5300.0d, 5200.0d, 5100.0d, 5000.0d, 4900.0d, 4800.0d, 4700.0d, 4600.0d, 4500.0d, 4425.0d, 4350.0d, 4275.0d, 4200.0d, 4125.0d, 4050.0d, 3975.0d, 3900.0d, 3850.0d, 3800.0d, 3750.0d, 3700.0d, 3650.0d, 3600.0d, 3575.0d, 3550.0d, 3525.0d, 3500.0d, 3475.0d, 3450.0d, 3425.0d, 3400.0d, 3375.0d, 3350.0d, 3325.0d, 3300.0d, 3275.0d, 3250.0d, 3225.0d, 3200.0d, 3175.0d, 3150.0d, 3125.0d, 3100.0d, 3075.0d, 3050.0d, 3025.0d, 3000.0d, 2975.0d, 2950.0d, 2925.0d, 2900.0d, 2875.0d, 2850.0d, 2825.0d, 2800.0d, 2775.0d, 2750.0d, 2725.0d, 2700.0d, 2675.0d, 2650.0d, 2625.0d, 2600.0d, 2580.0d, 2560.0d, 2550.0d, 2540.0d, 2530.0d, 2520.0d, 2510.0d, 2500.0d, 2490.0d, 2480.0d, 2470.0d, 2460.0d, 2450.0d, 2440.0d, 2430.0d, 2420.0d, 2410.0d, 2400.0d, 2380.0d, 2360.0d, 2340.0d, 2320.0d, 2300.0d, 2280.0d, 2260.0d, 2240.0d, 2220.0d, 2200.0d, 2175.0d, 2150.0d, 2125.0d, 2100.0d, 2080.0d, 2060.0d, 2040.0d, 2020.0d, 2000.0d, 1980.0d, 1960.0d, 1940.0d, 1920.0d, 1900.0d, 1880.0d, 1860.0d, 1840.0d, 1820.0d, 1800.0d, 1780.0d, 1760.0d, 1740.0d, 1720.0d, 1700.0d, 1690.0d, 1680.0d, 1670.0d, 1660.0d, 1650.0d, 1640.0d, 1630.0d, 1620.0d, 1610.0d, 1600.0d};
    /**
     * Set by getCIEConstants and shared by table construction and locus generation.
     */
    private static Illuminant d65 = null;
    private static CIEObserver obs = null;
    /**
     * Volatile so that the table, published by a single assignment after it is fully built, is
     * seen whole by other threads.
     */
    private static volatile CCTLookupTableEntry[] lookupTable = null;
    private double correlatedColorTemperature = 0.0d;
    
    /** Creates a new instance of CorrelatedColorTemperature */
    public CorrelatedColorTemperature(CIEColor color)
                                throws ColorConversionException {
        // Fails with ColorConversionException when no temperature can be found, so a constructed
        // instance always holds a computed value.
        correlatedColorTemperature = computeCorrelatedColorTemperature(color);
    }
    
    public double getCorrelatedColorTemperature() {
        return correlatedColorTemperature;
    }

    public static double computeCorrelatedColorTemperature(CIEColor color) 
                                                    throws ColorConversionException {
        // Lazy build on first use; later calls reuse the shared table.
        if (null == lookupTable)
            generateLookupTable();
        
        // The table was built with the 2-degree observer, so a color with another observer is
        // rebuilt with that observer, keeping its tristimulus values, references, spectrum and
        // illuminant.
        if (!color.getObserver().equals(CIEConstants.getObserver("2-degree"))) {
            color = new CIEColor(color.getX(),color.getY(),color.getZ(),color.getXReference(),color.getYReference(),color.getZReference(),color.getWavelengths(),color.getEnergySpectrum(),CIEConstants.getObserver("2-degree"),color.getIlluminant());
        }
        
        uvwPrime uvw = new uvwPrime(color);
        double u = uvw.get_uPrime();
        // Scaling v' by 2/3 gives CIE 1960 v, the same coordinates stored in the table entries.
        double v = 2d*uvw.get_vPrime()/3d;
        
        double lastDistance = 0d;
        double lastMired = 0d;
        for (int i = 0; i < lookupTable.length; i++) {
            double distance = lookupTable[i].computeDistance(u,v);
            
            // A sample lying exactly on an isotemperature line returns that entry's temperature
            // directly, which also keeps a zero distance out of the ratio test below.
            if (0d == distance) {
                return 1000000d/lookupTable[i].mired;
            }
            
            // A negative ratio means the previous and current distances have opposite signs, so
            // the sample lies between those two isotemperature lines; at i = 0 lastDistance is
            // still the placeholder 0.
            if ((i > 0) && (lastDistance/distance < 0d)) {
                // Linear interpolation in mired by the fraction lastDistance/(lastDistance -
                // distance); e.g. distances 0.002 and -0.006 at 150 and 160 mired give a fraction
                // of 0.25, 152.5 mired and about 6557 K.
                double temperature = 1000000d/(lastMired+(lastDistance/(lastDistance-distance))*(lookupTable[i].mired-lastMired));
                // Results below 1650 K are rejected even though the table extends to 1600 K.
                if (temperature < 1650d) {
                    throw (new com.ralvadex.spam.advancedprocessing.colorspaces.ColorConversionException("Detected a non-blackbody spectrum"));
                }
                
                return(temperature);
            }
            else {
                lastDistance = distance;
                lastMired = lookupTable[i].mired;
            }
        }
        
        // Reached when no sign change occurs across the whole table, meaning the sample lies
        // outside the range the table spans.
        throw (new ColorConversionException("Color temperature for " + color + " cannot be computed, or is outside of 1e8 > T > 100 kelvins"));
    }
    
    /**
     * Builds a single value named "CCT" that reads getCorrelatedColorTemperature by reflection; if
     * the method lookup fails, the trace is printed and an empty array is returned.
     */
    public static ColorSpaceValue[] getColorSpaceValues() {
        ColorSpaceValue[] retval = new ColorSpaceValue[0];
        try {
            // An empty parameter-type list selects the no-argument accessor.
            Class[] nullArgs = new Class[] {};
            retval = new ColorSpaceValue[] {
                new ColorSpaceValue(correlatedColorTemperatureClass == null ? correlatedColorTemperatureClass = loadClass("com.ralvadex.spam.advancedprocessing.colorspaces.CorrelatedColorTemperature") : correlatedColorTemperatureClass,(correlatedColorTemperatureClass == null ? correlatedColorTemperatureClass = loadClass("com.ralvadex.spam.advancedprocessing.colorspaces.CorrelatedColorTemperature") : correlatedColorTemperatureClass).getMethod("getCorrelatedColorTemperature",nullArgs),new Object[]{},"CCT") {
                    public Object getValueFrom(ColorSpaceDescriptor target) {
                        // A failed invocation yields the empty string from the superclass, which
                        // is not a Number, so the result is then just "K".
                        Object o = super.getValueFrom(target);
                        String value = new String(o.toString());
                        

                        if (o instanceof Number) {
                            // The "###0" pattern rounds to a whole number without grouping, e.g.
                            // 6557.38 becomes "6557" and then "6557K".
                            DecimalFormat format = new DecimalFormat("###0");
                            value = format.format(o);
                        }
                        
                        value += "K";
                        
                        return value;
                    }
                },
            };
        } catch (NoSuchMethodException nsme) {
            nsme.printStackTrace();
        }
        return retval;
    }
    
    /**
     * Fills a local array and assigns it to the shared field only at the end, so readers never see
     * a partly filled table.
     */
    private static void generateLookupTable()
        throws ColorConversionException {
        getCIEConstants();
        
        double[] wavelengths = obs.getWavelengths();
        
        CCTLookupTableEntry[] table = new CCTLookupTableEntry[kelvins.length];

        for (int i = 0; i < kelvins.length; i++) {
            double temperatureKelvins = kelvins[i];
            // Mired is one million over kelvins, e.g. 6500 K gives about 153.85 mired.
            double mired = 1000000d / temperatureKelvins;
            
            // Blackbody spectrum sampled at the observer's wavelengths, with D65 passed in as the
            // illuminant for the chromaticity computation.
            double[] blackbody = CoreBlackbodySpectrum.calcBlackbodySpectrumNormalizedOneAtPeak(wavelengths,temperatureKelvins);
            CIEColor color = AdvancedColor.computeEmissiveChromaticity(wavelengths,blackbody,obs,d65);
            uvwPrime uvw = new uvwPrime(color);
            double u = uvw.get_uPrime();
            double v = 2d*uvw.get_vPrime()/3d;
            
            // Spectra half a kelvin above and below give a central-difference estimate of the
            // locus direction at this temperature.
            double[] upHalf = CoreBlackbodySpectrum.calcBlackbodySpectrumNormalizedOneAtPeak(wavelengths,temperatureKelvins+0.5d);
            double[] downHalf = CoreBlackbodySpectrum.calcBlackbodySpectrumNormalizedOneAtPeak(wavelengths,temperatureKelvins-0.5d);
            
            CIEColor upColor = AdvancedColor.computeEmissiveChromaticity(wavelengths,upHalf,obs,d65);
            CIEColor downColor = AdvancedColor.computeEmissiveChromaticity(wavelengths,downHalf,obs,d65);
            
            uvwPrime upuvw = new uvwPrime(upColor);
            uvwPrime downuvw = new uvwPrime(downColor);
            
            // With the tangent direction (upu - downu, upv - downv), the perpendicular slope dv/du
            // is -(upu - downu)/(upv - downv), which is what the slope below computes.
            double upu = upuvw.get_uPrime();
            double upv = 2d*upuvw.get_vPrime()/3d;
            double downu = downuvw.get_uPrime();
            double downv = 2d*downuvw.get_vPrime()/3d;
            
            // slope of the isotemperature line, perpendicular to the locus at this temperature
            double isoSlope = (upu-downu)/(downv-upv);
            
            CCTLookupTableEntry entry = new CCTLookupTableEntry();
            entry.mired = mired;
            entry.u = u;
            entry.v = v;
            entry.slope = isoSlope;
            
            table[i] = entry;
        }
        // A single reference assignment publishes the complete table.
        lookupTable = table;
    }
    
    /**
     * Loads D65 and the 2-degree observer into the shared static fields.
     */
    private static void getCIEConstants() {
        d65 = CIEConstants.getIlluminant("D65");
        obs = CIEConstants.getObserver("2-degree");
    }
    
    /**
     * Returns xy points for every table temperature in table order, followed by 12 lower
     * temperatures the CCT search never uses; the result length is kelvins.length + 12.
     */
    public static Point2D[] generatePlanckianLocus() {
        // Only the constants are loaded here; the lookup table is not built.
        if (null == obs)
            getCIEConstants();
        double[] lowTemps = new double[12];
        // Fills the first 11 slots with 1500 K down to 500 K in 100 K steps; the last slot is set
        // to 450 K.
        for (int i = 0; i < (lowTemps.length-1); i++)
            lowTemps[i] = 1600d - (i+1)*100d;
        lowTemps[11] = 450d;
        
        Point2D[] retval = new Point2D[kelvins.length+lowTemps.length];
        double[] wavelengths = obs.getWavelengths();
        for (int i = 0; i < kelvins.length; i++) {
            double[] blackbody = CoreBlackbodySpectrum.calcBlackbodySpectrumNormalizedOneAtPeak(wavelengths,kelvins[i]);
            CIEColor color = AdvancedColor.computeEmissiveChromaticity(wavelengths,blackbody,obs,d65);
            retval[i] = new Point2D.Double(color.getLittleX(),color.getLittleY());
        }

        for (int i = 0; i < lowTemps.length; i++) {
            double[] blackbody = CoreBlackbodySpectrum.calcBlackbodySpectrumNormalizedOneAtPeak(wavelengths,lowTemps[i]);
            CIEColor color = AdvancedColor.computeEmissiveChromaticity(wavelengths,blackbody,obs,d65);
            retval[i+kelvins.length] = new Point2D.Double(color.getLittleX(),color.getLittleY());
         }

        return retval;
    }
    
    /**
     * One row of the lookup table: mired, CIE 1960 locus point and isotemperature line slope.
     */
    private static class CCTLookupTableEntry {
        public double mired = 0d;
        public double u = 0d;
        public double v = 0d;
        public double slope = 0d;
        
        public CCTLookupTableEntry() {
            super();
        }
        
        // signed distance from the sample point to this entry's isotemperature line
        public double computeDistance(double sample_u,double sample_v) {
            // For the line v = this.v + slope*(u - this.u), the result is positive when the sample
            // lies above it in v and negative below; dividing by sqrt(1 + slope²) turns the
            // vertical offset into perpendicular distance, so slope 0 gives just sample_v - v.
            return (sample_v - v - slope*(sample_u-u)) / Math.sqrt(1d+Math.pow(slope,2d));
        }
        
        public String toString() {
            // Reports temperature as one million over mired, recovering the kelvin value the entry
            // was built from.
            return new String("mired: " + mired + ", temperature (K): " + 1000000d/mired + ", u: " + u + ", v: " + v + ", slope: " + slope);
        }
    }
    private static String __extern__ = "__extern__\n" +
	"<init>,(Lcom/ralvadex/spam/advancedprocessing/CIEColor;)V\n" +
	"getCorrelatedColorTemperature,()D\n" +
	"computeCorrelatedColorTemperature,(Lcom/ralvadex/spam/advancedprocessing/CIEColor;)D\n" +
	"getColorSpaceValues,()[Lcom/ralvadex/spam/advancedprocessing/colorspaces/ColorSpaceValue;\n" +
	"generatePlanckianLocus,()[Ljava/awt/geom/Point2D;\n";
	/**
	 * Hides the base class's field of the same name, so getColorSpaceValues caches the class here,
	 * separately from the field the base class's static block fills.
	 */
	static Class correlatedColorTemperatureClass;
	/**
	 * Hides the base class's loadClass and behaves the same way: ClassNotFoundException becomes
	 * NoClassDefFoundError and is rethrown unchecked.
	 */
	static Class loadClass(java.lang.String className) {
		try {
			try {
				return Class.forName(className);
			} catch(java.lang.ClassNotFoundException ex) {
				throw (java.lang.NoClassDefFoundError)new java.lang.NoClassDefFoundError().initCause(ex);
			}
		} catch(java.lang.Throwable t) {
			throw rethrow(t);
		}
	}
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T)t;
	}
	
}
