package com.ralvadex.omnidriver.spectrometer;

import java.beans.MethodDescriptor;

/**
 * An interface common to those who provide access to their own method 
 * and parameter descriptions.
 */
public interface MethodDescriptorProvider {

	/**
	 * Each call may build and return a new array.
	 */
	MethodDescriptor[] getMethodDescriptors();
	
}
