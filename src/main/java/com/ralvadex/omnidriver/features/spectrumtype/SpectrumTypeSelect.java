package com.ralvadex.omnidriver.features.spectrumtype;

/**
 * Interface which is used by classes implementing a way to change
 * spectrum types.
 *
 */
public interface SpectrumTypeSelect {
	/**
	 * Set the type of spectrum to be returned from this
	 * point forward.
	 *
	 * @param	spectrumType	the spectrum type to return
	 */
	public void setSpectrumType(int spectrumType);

	/**
	 * Set the type of spectrum to be returned from this
	 * point forward.
	 *
	 * @param	spectrumType	the spectrum type to return
	 */
	public void setSpectrumType(SpectrumType spectrumType);

	/**
	 * Returns all the spectrum types that are valid for this
	 * spectrometer.
	 *
	 * @return	the array of spectrumTypes available
	 */
	public SpectrumType[] getAllSpectrumTypes();
}
