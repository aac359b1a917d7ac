package com.ralvadex.omnidriver.features.deviceinformation;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;

/**
 * Feature class for the device information feature
 * 
 */
public abstract class DeviceInformationImpl extends USBFeature implements DeviceInformation	{

	/**
	 * Joined to the inherited panelPath with a dot, giving panelPath +
	 * ".deviceinformation.DeviceInfoPanel".
	 */
	protected String featurePath = "deviceinformation.DeviceInfoPanel";
	
	/**
	 * Constructor - forwards device info to parents.
	 */
	public DeviceInformationImpl(USBInterface usb) {
		super(usb);
	}

	/**
	 * @see com.ralvadex.omnidriver.interfaces.GUIProvider
	 */
	public String[] getFeatureGUIClassnames() {
		// A new array is built on each call, so callers may change it without affecting later
		// calls.
		return new String[] { panelPath + "." + featurePath} ;
	}
	
	// Parameter info for all public methods and constructors.
	private static String __extern__ = 
    "__extern__\n" +
	"<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n" +
	"getFeatureGUIClassnames,()[Ljava/lang/String;\n";
}
