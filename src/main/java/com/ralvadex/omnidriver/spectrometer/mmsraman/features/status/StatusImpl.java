package com.ralvadex.omnidriver.spectrometer.mmsraman.features.status;

/**
 * Implementation class for StatusGUIProvider that provides MMS Raman
 * specific status implementation and GUI.
 */
public class StatusImpl
    implements StatusGUIProvider {
    /**
     * Class name of the LED flash code panel, relative to panelPath.
     */
    protected String featurePath = "mmsraman.status.LEDFlashCodePanel";

    /**
     * Package path of the feature panels.
     */
    private String panelPath = "com.ralvadex.omnidriver.guisupport.features";

    /**
     * Index 0 is the no-error entry. Indexes 1 to 4 describe the error conditions.
     */
    private String[] ledFlashCodes =
     {"No Errors",
      "Non-Specific DSP (Digital Signal Processor) Error",
      "RAM Memory Test Failed",
      "FPGA Firmware Load Missing or Corrupt",
      "Calibration Data Missing or Corrupt"};
      
    
    
    /**
     * Returns the LED flash codes.
     */
    public String[] getLEDFlashCodes() {
	// Returns the field itself. A caller that writes into the array changes what every later
	// caller sees.
	return ledFlashCodes;
    }

    /**
     * @see com.ralvadex.omnidriver.interfaces.GUIProvider#getFeatureGUIClassnames
     */
    public String[] getFeatureGUIClassnames() {
	// Joins the two paths with a dot, giving the fully qualified panel class name. A subclass may
	// replace featurePath, since it is protected.
	String[] classnames = {panelPath + "." + featurePath};
	return classnames;
    }

    static private String __extern__ = """
	__extern__
	<init>,()V
	getLEDFlashCodes,()[Ljava/lang/String;
	getFeatureGUIClassnames,()[Ljava/lang/String;
	""";
}
