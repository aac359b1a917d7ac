package com.ralvadex.omnidriver.spectrometer.mmsraman.spectra;

import com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer.MMSRaman;

import java.util.EventObject;

/**
 * Event fired with the MMSRaman that took the exposure as its source. It carries that exposure's
 * settings and raw image.
 */
public class RamanExposure extends EventObject {

	private byte shutterState;
	private byte exposureType;
	private short exposuresToAverage;
	private int[][] imageData;
	private int bitsPerPixel;
	private int exposureTime;
	
	public RamanExposure(MMSRaman source) {
		super(source);
		this.shutterState = 0x02;
		// Code 1 is shown as "Light Exposure" by getStrExposureType, so a new exposure defaults to
		// a light exposure.
		this.exposureType = 0x01; 
		// Defaults to a single exposure. bitsPerPixel and exposureTime stay 0 until set.
		this.exposuresToAverage = 1;
	}

	/**
	 * @return Returns the shutterState.
	 */
	public byte getShutterState() {
		return shutterState;
	}
	
	/**
	 * @param shutterState The shutterState to set.
	 */
	public void setShutterState(byte shutterState) {
		this.shutterState = shutterState;
	}


	/**
	 * @return Returns the exposureType.
	 */
	public byte getExposureType() {
		return exposureType;
	}
	
	/**
	 * @param exposureType The exposureType to set.
	 */
	public void setExposureType(byte exposureType) {
		this.exposureType = exposureType;
	}

	/**
	 * @return Returns the number of exposures to average.
	 */
	public short getExposuresToAverage() {
		return exposuresToAverage;
	}
	
	/**
	 * @param exposuresToAverage The number of exposures to average.
	 */
	public void setExposuresToAverage(short exposuresToAverage) {
		this.exposuresToAverage = exposuresToAverage;
	}

	/**
	 * @return Returns the unprocessed data.
	 */
	public int[][] getImageData() {
		// Returns the stored array itself, so caller changes show through. It is null until
		// setImageData is called.
		return imageData;
	}

	/**
	 * @param imageData The image data.
	 */
	public void setImageData(int[][] imageData) {
		this.imageData = imageData;
	}
	
	public String getStrExposureType() {
		// Codes 0 to 3 have names. Any other value, including a negative byte, falls back to
		// "None", the same as 0.
		switch (this.exposureType) {
			case 0: return "None";
			case 1: return "Light Exposure";
			case 2: return "Dark Exposure";
			case 3: return "Reference Exposure";
			default: return "None";
		}
	}

	/**
	 * @return int The bits per pixel for the image data.
	 */
	public int getBitsPerPixel() {
		return bitsPerPixel;
	}

	/**
	 * @param bitsPerPixel Set the bits per pixel for the image data.
	 */
	public void setBitsPerPixel(int bitsPerPixel) {
		this.bitsPerPixel = bitsPerPixel;
	}

	/**
	 * @return int The exposure time.
	 */
	public int getExposureTime() {
		return exposureTime;
	}

	/**
	 * @param exposureTime The exposureTime to set.
	 */
	public void setExposureTime(int exposureTime) {
		this.exposureTime = exposureTime;
	}
}
