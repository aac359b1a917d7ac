/*
 * Checked exception that Matrix.getInverse throws when the LU decomposition reports a singular
 * matrix; the regression methods pass it on to their callers.
 */
package com.ralvadex.spam.numericalmethods;

public class NonInvertibleMatrixException extends Exception {

	public NonInvertibleMatrixException() {
		super("Matrix has no inverse.");
	}

	// exported method signatures
    private static String __extern__ = 
        "__extern__\n" + 
        "<init>,()V\n" + 
        "";

}
