package com.ralvadex.spam.advancedprocessing.colorspaces;

/**
 * This class is for exceptions that occur (more or less) during the
 * colorimetric conversion computations.
 */
public class ColorConversionException extends Exception {
	/**
	 * Constructs a ColorConversionException
	 */
	public ColorConversionException() {}
	/**
	 * Constructs a ColorConversionException
	 *
	 * @param msg a string desribing the details of the problem that has occured (not really for the end user)
	 */
	public ColorConversionException(String msg) {super(msg);}

	/**
	 * Holds a header line, then each public constructor and method by name and JVM type
	 * descriptor, one per line.
	 */
	private static String __extern__ = "__extern__\n<init>,()V\n<init>,(Ljava/lang/String;)V\n";

}
