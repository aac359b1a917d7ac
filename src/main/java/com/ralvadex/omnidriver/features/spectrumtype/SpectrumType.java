package com.ralvadex.omnidriver.features.spectrumtype;

/**
 * SpectrumType for the data
 *
 */
public class SpectrumType {
	/**
	 * Spectrum type constant.
	 */
	public static final int NORMAL_TYPE = 0;

	/**
	 * Spectrum type constant.
	 */
	public static final int RAW_TYPE = 1;

	/**
	 * Normal spectrum.
	 */
	public static final SpectrumType NORMAL = new SpectrumType(NORMAL_TYPE, "Normal");

	/**
	 * Raw spectrum.
	 */
	public static final SpectrumType RAW = new SpectrumType(RAW_TYPE, "Raw");

	/**
	 * The constructor is private, so NORMAL and RAW are the only instances and type is always
	 * NORMAL_TYPE or RAW_TYPE.
	 */
	private int type;

	private String description;

	/**
	 * Create a spectrumType object with a type and a description.
	 *
	 * @param t	the type
	 * @param desc	the description
	 */
	private SpectrumType(int t, String desc) {
		type = t;
		description = desc;
	}

	/**
	 * Returns an int for the type of this spectrumType object.
	 * Must be unique with regards to other types possible with
	 * this spectrometer.
	 *
	 * @return	the type of this spectrumType object.
	 */
	public int getType() {
		return type;
	}

	/**
	 * Returns a one word description such as "Raw" or "Irradiance".
	 *
	 * @return	the description of the spectrumType object
	 */
	public String toString() {
		// Returns the description given at construction, for example "Raw".
		return description;
	}


	//ExternMethod
	private static String __extern__ =
	  "__extern__\ngetType,()I\ntoString,()Ljava/lang/String;\n";
}

// ExternEnd
