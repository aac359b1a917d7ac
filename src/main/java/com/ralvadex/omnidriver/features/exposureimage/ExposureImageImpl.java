package com.ralvadex.omnidriver.features.exposureimage;

import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;

/**
 * This is a feature of an acquiring device that supports the 'exposure image' 
 * facility.  
 *
 */
public class ExposureImageImpl implements ExposureImageGUIProvider {

	
	private USBSpectrometer spectrometer;
	protected String featurePath = "exposureimage.ExposureImageControlPanel";
	/**
	 * This class extends no feature base, so it declares its own panelPath.
	 */
	protected String panelPath = "com.ralvadex.omnidriver.guisupport.features";

    public ExposureImageImpl(USBSpectrometer spectrometer) {
        this.spectrometer = spectrometer;
    }

	@Override
    public USBSpectrometer getSpectrometer() {
        // Returns the spectrometer given at construction, stored without a null check.
        return spectrometer;
    }

    /**
	 * @see com.ralvadex.omnidriver.interfaces.GUIProvider
	 */
	@Override
	public String[] getFeatureGUIClassnames() {
		// E.g.
		// "com.ralvadex.omnidriver.guisupport.features.exposureimage.ExposureImageControlPanel".
		return new String[] { panelPath + "." + featurePath} ;
	}

	// Parameter info for all public methods and constructors.
	private static String __extern__ = 
    "__extern__\n" +
	"<init>,(Lcom/ralvadex/omnidriver/spectrometer/USBSpectrometer;)V\n" +
	"getSpectrometer,()Lcom/ralvadex/omnidriver/spectrometer/USBSpectrometer;\n" +
	"getFeatureGUIClassnames,()[Ljava/lang/String;\n";
}
