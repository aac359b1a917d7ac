package com.ralvadex.omnidriver.spectrometer.mmsraman.spectra;

/**
 * Holder for one reconstructed spectrum. Each field keeps its Java default (0, false or null)
 * until its setter is called.
 */
public class RamanReconstruction {

	private byte algorithm;
	private byte reconstructionType;
	private boolean saturated;
	private float[] intensities;
	
	public RamanReconstruction() {}
	
	/**
	 * @return byte The algorithm used to do the reconstruction.
	 */
	public byte getAlgorithm() {
		return algorithm;
	}

	/**
	 * @param algorithm The algorithm to set.
	 */
	public void setAlgorithm(byte algorithm) {
		this.algorithm = algorithm;
	}

	/**
	 * @return byte The reconstruction type.
	 */
	public byte getReconstructionType() {
		return reconstructionType;
	}

	/**
	 * @param reconstructionType The reconstructionType to set.
	 */
	public void setReconstructionType(byte reconstructionType) {
		this.reconstructionType = reconstructionType;
	}

	/**
	 * @return boolean If True, the detector saturated during the reconstruction.  Otherwise False.
	 */
	public boolean isSaturated() {
		return saturated;
	}

	/**
	 * @param saturated Set the saturation flag.
	 */
	public void setSaturated(boolean saturated) {
		this.saturated = saturated;
	}

	/**
	 * @return float[] The pixel values of the reconstructed spectrum.
	 */
	public float[] getIntensities() {
		// Returns the stored array itself, not a copy. It is null until setIntensities is called.
		return intensities;
	}

	/**
	 * @param intensities The pixel values to set.
	 */
	public void setIntensities(float[] intensities) {
		this.intensities = intensities;
	}

}
