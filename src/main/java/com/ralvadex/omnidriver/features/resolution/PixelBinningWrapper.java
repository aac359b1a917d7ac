/*
 * Forwards each call to a wrapped PixelBinning object. Setting the factor is the only call that
 * can throw IOException, and here that exception becomes a return value of -1. Callers therefore
 * get a plain int instead of handling an exception; the other methods pass their results straight
 * through.
 */
package com.ralvadex.omnidriver.features.resolution;

import java.io.IOException;

public class PixelBinningWrapper {

	PixelBinning wrappedPixelBinningObject;
	
	public PixelBinningWrapper (PixelBinning pixelBinning) {
		wrappedPixelBinningObject = pixelBinning;
	}
		
	public int getPixelBinningFactor() {
		return wrappedPixelBinningObject.getPixelBinningFactor();
	}
	
	public int getMaximumBinningFactor() {
		return wrappedPixelBinningObject.getMaximumBinningFactor();
	}

	public int getMinimumBinningFactor() {
		return wrappedPixelBinningObject.getMinimumBinningFactor();
	}
	/**
	 * This returns the requested factor on success and -1 on failure; for example, a request of 3
	 * returns 3 or -1.
	 */
	public int setPixelBinningFactor(int requestedBinningFactor) {
		try{                                                                      
			wrappedPixelBinningObject.setPixelBinningFactor(requestedBinningFactor);
		} catch (IOException exception) {
			requestedBinningFactor = -1;
		}
		return requestedBinningFactor;
	}
	public int getPixelCountForBinningFactor(int binningFactor)
	{                                                                   
		return wrappedPixelBinningObject.getPixelCountForBinningFactor(binningFactor);
	}
	public double[] getWavelengthsForBinningFactor(int binningFactor)
	{
		// The wrapped object's array is returned as is; no copy is made here.
		double[] wavelengths = wrappedPixelBinningObject.getWavelengthsForBinningFactor(binningFactor);
		return wavelengths;
	}
	
	static private String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/omnidriver/features/resolution/PixelBinning;)V\ngetPixelBinningFactor,()I\ngetMaximumBinningFactor,()I\ngetMinimumBinningFactor,()I\nsetPixelBinningFactor,(I)I\ngetPixelCountForBinningFactor,(I)I\ngetWavelengthsForBinningFactor,(I)[D\n";
	}
