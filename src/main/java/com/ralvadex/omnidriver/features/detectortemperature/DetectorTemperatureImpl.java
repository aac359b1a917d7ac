package com.ralvadex.omnidriver.features.detectortemperature;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;

/**
	<code>DetectorTemperatureImpl</code> is an abstract %class for devices that can control
	their detector's temperature.
*/
public abstract class DetectorTemperatureImpl 
extends USBFeature
implements DetectorTemperatureGUIProvider
{
	/**
	 * Relative to panelPath and without a leading dot; getFeatureGUIClassnames adds the separator
	 * between the two.
	 */
	protected String featurePath = "detectortemperature.DetectorTemperaturePanel" ;
	
	public DetectorTemperatureImpl( USBInterface usb ) { super (usb) ; }
	
	/**
	<code>getFeatureGUIClassnames</code> Returns the canonical Java package/classname 
	for the GUI class to be displayed for this feature.
	
	@return String	The canonical Java package/classname for the GUI class.
	*/
	public String[] getFeatureGUIClassnames() {
	
		// The name is built on each call, so a subclass that reassigns featurePath or panelPath
		// changes what the GUI loads. The result is always a one-element array.
		return new String[] { (panelPath+"."+featurePath) } ;
	}

	/*******************************************************************************
	*	
	*	ANT EXTERN START
	*
	*******************************************************************************/
	private static String __extern__ =
		"__extern__\n"
		+	"<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n"
		+	"getFeatureGUIClassnames,()[Ljava/lang/String;\n"
		;
}
