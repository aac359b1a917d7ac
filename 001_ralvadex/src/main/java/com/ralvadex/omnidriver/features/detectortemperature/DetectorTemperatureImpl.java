package com.ralvadex.omnidriver.features.detectortemperature;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;

/*
 * Abstract base class that returns the feature panel for the detector temperature USBFeature.
 * 
 */
public abstract class DetectorTemperatureImpl extends USBFeature implements DetectorTemperatureGUIProvider
{
	/**
	 * Joined to the inherited panelPath with a dot in between, so it must not start with a dot.
	 */
	protected String featurePath = "detectortemperature.DetectorTemperaturePanel";
	
	public DetectorTemperatureImpl(USBInterface usb) 
	{
		super(usb);
	}

	@Override
	public String[] getFeatureGUIClassnames()
	{
		// Returns a new single-element array on every call, e.g. panelPath +
		// ".detectortemperature.DetectorTemperaturePanel".
		return new String[] { panelPath + "." + featurePath} ;
	}
	
	// Parameter info for all public methods and constructors.
	private static String __extern__ = 
    "__extern__\n" +
	"<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n" +
	"getFeatureGUIClassnames,()[Ljava/lang/String;\n";
}
