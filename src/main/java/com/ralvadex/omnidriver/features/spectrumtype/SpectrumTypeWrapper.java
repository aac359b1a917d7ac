package com.ralvadex.omnidriver.features.spectrumtype;

/**
 * This is a small class to wrap the functions for setting the spectrumType so other
 * features can access them.
 *
 */
public class SpectrumTypeWrapper {
	/**
	 * The wrapped setter for the spectrumType
	 */
	SpectrumTypeSelect wrappedSpectrumTypeSelect;

	/**
	 * Creates a basic object which wraps an existing spectrumTypeSetter
	 *
	 * @param spectrumTypeSelect	The wrapped spectrumTypeSelect object
	 */
	public SpectrumTypeWrapper(SpectrumTypeSelect spectrumTypeSelect) {
		// Stored as given. A null select makes setSpectrumType throw NullPointerException.
		wrappedSpectrumTypeSelect = spectrumTypeSelect;
	}

	/**
	 * Set the type of spectrum to be returned from this
	 * point forward.
	 *
	 * @param	spectrumType	the spectrum type to return
	 */
	public void setSpectrumType(int spectrumType) {
		// Only the int setter is exposed, so other features can change the type without the rest
		// of SpectrumTypeSelect.
		wrappedSpectrumTypeSelect.setSpectrumType(spectrumType);
	}


	//ExternMethod
	private static String __extern__ =
	  "__extern__\n<init>,(Lcom/ralvadex/omnidriver/features/spectrumtype/SpectrumTypeSelect;)V\nsetSpectrumType,(I)V\n";
}

// ExternEnd
