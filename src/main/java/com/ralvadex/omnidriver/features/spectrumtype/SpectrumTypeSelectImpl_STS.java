package com.ralvadex.omnidriver.features.spectrumtype;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.sts.STS;

/**
 * Implementation class for SpectrumType Selection for the STS spectrometer.
 *
 */
public class SpectrumTypeSelectImpl_STS extends USBFeature implements SpectrumTypeSelectGUIProvider {
	/**
	 * The parent spectrometer
	 *
	 */
	private STS spectrometer;

	/**
	 * The array of valid types for this object.
	 */
	private SpectrumType [] allTypes;

	/**
	 * Creates a SpectrumTypeSelect object with parent spectrometer spec.  Only the
	 * spectrumTypes given will be available for this object to use.
	 *
	 * @param spec	The parent spectrometer
	 * @param usb  The interface this spectrometer was made from
	 * @param types	Array of valid SpectrumType objects for this instance
	 */
	public SpectrumTypeSelectImpl_STS(STS spec, USBInterface usb, SpectrumType [] types ) {
		super(usb);
		spectrometer = spec;
		// The caller's array is stored by reference, so later changes to it show up in
		// getAllSpectrumTypes.
		allTypes = types;

		// A null array becomes an empty one, so getAllSpectrumTypes never returns null.
		if( null == allTypes ) {
			allTypes = new SpectrumType[0];
		}
	}

	/**
	 * Sets the spectrum type from this point forward. The
	 * parameter must be one of the valid spectrum types for this
	 * instance of the spectrometer.
	 *
	 * @param	type	the spectrum type to return
	 */
	public void setSpectrumType(int type) {
		// The value goes straight to the spectrometer and is not checked against allTypes.
		spectrometer.setCurrentSpectrumType( type );
	}

	/**
	 * Sets the spectrum type from this point forward. The
	 * parameter must be one of the valid spectrum types for this
	 * instance of the spectrometer.
	 *
	 * If the parameter is null, the normal type is assumed.
	 *
	 * @param	type	the spectrum type to return
	 */
	public void setSpectrumType(SpectrumType type) {
		// A null type selects NORMAL_TYPE rather than throwing.
		if( null != type ) {
			setSpectrumType( type.getType() );
		}
		else {
			setSpectrumType( SpectrumType.NORMAL_TYPE );
		}

		return;
	}

	/**
	 * Returns all the legal types for this instance of the spectrometer
	 *
	 * @return And array of SpectrumType objects that are available
	 */
	public SpectrumType[] getAllSpectrumTypes() {
		// Returns the stored array itself, so callers that modify it change this object's list.
		return allTypes;
	}

	/**
	 * Returns the class name of the panel to display this
	 * feature.
	 *
	 * @returns	The array of classnames for this object
	 */
	public String [] getFeatureGUIClassnames() {
		String featurePath = "spectrumtype.SpectrumTypePanel";
		// Builds panelPath followed by ".spectrumtype.SpectrumTypePanel".
		return new String[]{panelPath + "." + featurePath};
	}

	//ExternMethod
	private static String __extern__ =
	"__extern__\n<init>,(Lcom/ralvadex/omnidriver/spectrometer/sts/STS;Lcom/ralvadex/omnidriver/interfaces/USBInterface;[Lcom/ralvadex/omnidriver/features/spectrumtype/SpectrumType;)V\nsetSpectrumType,(I)V\nsetSpectrumType,(Lcom/ralvadex/omnidriver/features/spectrumtype/SpectrumType;)V\ngetAllSpectrumTypes,()[Lcom/ralvadex/omnidriver/features/spectrumtype/SpectrumType;\ngetFeatureGUIClassnames,()[Ljava/lang/String;\n";
}

// ExternEnd
