package com.ralvadex.omnidriver.features.gain;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.arcoptix.ArcoptixNetwork;

/**
 * This class implements the Gain feature of all spectrometers that have 
 * gain capabilities.
 * 
 *
 */
public class GainImpl extends USBFeature implements GainGUIProvider 
{

	/**
	 * Every gain call is passed to this object, so it must be non-null before getGain or setGain
	 * is used.
	 */
	private ArcoptixNetwork spectrometer = null;
	
    public GainImpl(USBInterface usb, ArcoptixNetwork spec) {
    	super(usb); 
    	this.spectrometer = spec;
    	// This runs after super(usb), so it replaces any panelPath USBFeature set.
    	// getFeatureGUIClassnames then yields
    	// com.ralvadex.omnidriver.guisupport.features.gain.GainPanel.
    	panelPath = "com.ralvadex.omnidriver.guisupport.features";
    }

    /** This is the location of the interface class for us. */
    protected String featurePath = "gain.GainPanel";

    /** 
     * This returns the current gain value of a spectrometer
     */
    public int getGain() {
    	
    	return spectrometer.getGain();
    }
    
    /** This sets the gain of a spectrometer */
    public void setGain(int gainValue)
    {
    	// No range check is done here; the value is passed on unchanged.
    	spectrometer.setGain(gainValue);
    }

    /**
     * This returns the classnames of the User Interface classes we offer interfaces
     * for.
     * @return the path to our interface class.
     */
    public String[] getFeatureGUIClassnames()
    {
        String interfaceClassname = panelPath + "." + featurePath;
        String[] userInterfaces = new String[] {interfaceClassname};

        return userInterfaces;
    }
    
    
    
    /**
     * Each line pairs a member name with its JVM type descriptor and matches the signatures
     * declared above.
     */
    private static String __extern__=
            		"__extern__\n"+
            		"<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;Lcom/ralvadex/omnidriver/spectrometer/arcoptix/ArcoptixNetwork;)V\n"+
            		"getGain,()I\n"+
            		"setGain,(I)V\n"+
            		"getFeatureGUIClassnames,()[Ljava/lang/String;\n";
}
