/*
 * Keeps a static registry of color space classes, each loaded by fully qualified name when this
 * class is initialized, and hands it out as an array through getAllColorSpaceDescriptors.
 * Subclasses such as CorrelatedColorTemperature declare their own static getColorSpaceValues,
 * which hides the empty default here. loadClass resolves a name with Class.forName and turns a
 * ClassNotFoundException into a NoClassDefFoundError, and rethrow lets that pass out of the static
 * initializer unchecked.
 */
package com.ralvadex.spam.advancedprocessing.colorspaces;

import java.util.Vector;

public class ColorSpaceDescriptor {
    /**
     * Raw Vector of Class objects, filled once by the static block; the array returned later keeps
     * this insertion order.
     */
    private static Vector colorSpaces = new Vector();
	/**
	 * Per-class cache fields; each starts null, so the static block loads each class exactly once.
	 */
	static Class xyzColorClass, xyzLowerColorClass, colorRenderingIndexClass, correlatedColorTemperatureClass, uvwPrimeClass, dominantWavelengthPurityClass, cieWhitenessTintClass, hunterLabClass, cielabClass, cie1960uvClass;
    static {
        colorSpaces.add(xyzColorClass == null ? xyzColorClass = loadClass("com.ralvadex.spam.advancedprocessing.colorspaces.XYZColor") : xyzColorClass);
        colorSpaces.add(xyzLowerColorClass == null ? xyzLowerColorClass = loadClass("com.ralvadex.spam.advancedprocessing.colorspaces.xyz_Color") : xyzLowerColorClass);
        colorSpaces.add(colorRenderingIndexClass == null ? colorRenderingIndexClass = loadClass("com.ralvadex.spam.advancedprocessing.colorspaces.ColorRenderingIndex") : colorRenderingIndexClass);
        colorSpaces.add(correlatedColorTemperatureClass == null ? correlatedColorTemperatureClass = loadClass("com.ralvadex.spam.advancedprocessing.colorspaces.CorrelatedColorTemperature") : correlatedColorTemperatureClass);
        colorSpaces.add(uvwPrimeClass == null ? uvwPrimeClass = loadClass("com.ralvadex.spam.advancedprocessing.colorspaces.uvwPrime") : uvwPrimeClass);
        colorSpaces.add(dominantWavelengthPurityClass == null ? dominantWavelengthPurityClass = loadClass("com.ralvadex.spam.advancedprocessing.colorspaces.DominantWavelengthPurity") : dominantWavelengthPurityClass);
        colorSpaces.add(cieWhitenessTintClass == null ? cieWhitenessTintClass = loadClass("com.ralvadex.spam.advancedprocessing.colorspaces.CIEWhitenessTint") : cieWhitenessTintClass);
        colorSpaces.add(hunterLabClass == null ? hunterLabClass = loadClass("com.ralvadex.spam.advancedprocessing.colorspaces.HunterLab") : hunterLabClass);
        colorSpaces.add(cielabClass == null ? cielabClass = loadClass("com.ralvadex.spam.advancedprocessing.colorspaces.CIELAB") : cielabClass);
        colorSpaces.add(cie1960uvClass == null ? cie1960uvClass = loadClass("com.ralvadex.spam.advancedprocessing.colorspaces.CIE1960uv") : cie1960uvClass);
       }
    
    public ColorSpaceDescriptor() {
    }
    public static Class[] getAllColorSpaceDescriptors() {
        // The cast is needed because the Vector is raw; toArray allocates a fresh Class array of
        // exactly the registry's size.
        return (Class[]) colorSpaces.toArray(new Class[0]);
    }
    /**
     * Base version returns an empty array.
     */
    public static ColorSpaceValue[] getColorSpaceValues() { return new ColorSpaceValue[0]; }
    private static String __extern__ = "__extern__\n" +
	"<init>,()V\n" +
	"getAllColorSpaceDescriptors,()[Ljava/lang/Class;\n" +
	"getColorSpaceValues,()[Lcom/ralvadex/spam/advancedprocessing/colorspaces/ColorSpaceValue;\n";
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
	/**
	 * Generic erasure means throwing T needs no checked-exception declaration, and the
	 * RuntimeException return type lets callers write throw rethrow(t); it never returns normally.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T)t;
	}
	
}
