/*
 * Holds one numbered reflectance sample as parallel wavelength and reflection arrays. A single
 * setValues call fills it, and toString prints a header line plus one tab-separated row per
 * wavelength.
 */
package com.ralvadex.spam.constants;

import java.util.Date;

public class CIETestColorSample {
	private int sampleNumber = 0;
	private double[] wavelengths = null;
	private double[] reflectionSpectrum = null;
	private String reference = null;
	private String shortDescription = null;
	private boolean isSourceOOI = true;
	private Date creationDate = null;
	private String creator = null;
	
	public int getSampleNumber(){
		return sampleNumber;
	}
	
	public double[] getWavelengths(){
		return wavelengths;
	}
	
	public double[] getValues(){
		return reflectionSpectrum;
	}
	
	/**
	 * Stores the caller's arrays as given, without copying. Stamps the creation time from the
	 * current clock and sets the source flag to true on every call.
	 */
	public void setValues(int number,String name,double[] wl,double[] spectrum){
		sampleNumber = number;
		shortDescription = name;
		wavelengths = wl;
		reflectionSpectrum = spectrum;
		reference = new String("CIE 15.2 1986");
		isSourceOOI = true;
		creationDate = new Date();
		creator = new String("Sample Instruments Corp.");
	}
	
	public String toString(){
		String retval = new String();
		
		retval += "Index: " + sampleNumber + ", Name: " + shortDescription + "\n";
		
		// Loops over the length of wavelengths, so reflectionSpectrum must be at least that long.
		// Calling toString before setValues throws, because both arrays start out null.
		for(int i = 0; i < wavelengths.length; i++){
			retval += wavelengths[i] + " \t" + reflectionSpectrum[i] + "\n";
		}
		
		return retval;
	}

    private static String __extern__ = "__extern__\n<init>,()V\ngetSampleNumber,()I\ngetWavelengths,()[D\ngetValues,()[D\nsetValues,(ILjava/lang/String;[D[D)V\ntoString,()Ljava/lang/String;\n";

}
