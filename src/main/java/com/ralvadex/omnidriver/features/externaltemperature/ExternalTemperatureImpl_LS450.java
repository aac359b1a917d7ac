package com.ralvadex.omnidriver.features.externaltemperature;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.features.ls450functions.LS450_Functions;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;
import com.ralvadex.utilities.Localization;

import java.io.IOException;

/*
 * Abstract base class that returns the feature panel for the External 
 * Temperature USBFeature.  
 * 
 * The temperature returned by this feature pertains only to LS type sources.   
 * 
 *
 */

public abstract class ExternalTemperatureImpl_LS450 extends USBFeature implements ExternalTemperatureGUIProvider {

	/**
	 * Both endpoints start null and are not assigned in this class; they must be set before a
	 * temperature read.
	 */
	protected USBEndpointDescriptor dataOutEndPoint = null;
	protected USBEndpointDescriptor lowSpeedInEndPoint = null;
	
	protected LS450_Functions ls450;
	/**
	 * Starts with a dot because it is appended to panelPath with no separator.
	 */
	protected String featurePath = ".externaltemperature.ExternalTemperaturePanel";

	public ExternalTemperatureImpl_LS450(USBInterface usbInt, LS450_Functions ls) {
		super(usbInt);
		ls450 = ls;
	}

	@Override
	public double getExternalTemperatureCelsius() throws IOException {
		 // Locks in, then out; other users of both buffers should take them in the same order to
		 // avoid deadlock.
		 synchronized (in) {
			 synchronized (out) {
				 int temp = 0;
				 double d;
				 
				out[0] = 0x20;   // get temperature (board code) 
				// Only out[0] is sent; the reply fills the first 4 bytes of in.
				usb.bulkOut(dataOutEndPoint, out, 1);
				usb.bulkIn(lowSpeedInEndPoint, in, 4);				
				// The reply is little-endian: in[0] is the least significant byte.
				temp = ByteRoutines.makeDWord(in[3],in[2],in[1],in[0]);
				// offset (info 2) plus raw reading times scale (info 1)
				d = Localization.parseLocalizedDouble(ls450.getLS450Info(2)) + (temp*Localization.parseLocalizedDouble(ls450.getLS450Info(1)));
				// Both calibration values are fetched on every read. E.g. raw 500, scale 0.1 and
				// offset -10 give 40.0.
				return d;
			 }
	    	}
	}
	
	
	/**
	 * @see com.ralvadex.omnidriver.interfaces.GUIProvider
	 */
	@Override
	public String[] getFeatureGUIClassnames() {
		return new String[] { panelPath + featurePath} ;
	}
	
	public USBEndpointDescriptor getDataOutEndPoint(){
		return dataOutEndPoint;
	}
	// Parameter info for all public methods and constructors.
	private static String __extern__ = 
    "__extern__\n" +
	"<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;Lcom/ralvadex/omnidriver/features/ls450functions/LS450_Functions;)V\n" +
	"getExternalTemperatureCelsius,()D\n" +
	"getFeatureGUIClassnames,()[Ljava/lang/String;\n" +
	"getDataOutEndPoint,()Lcom/ralvadex/uniusb/USBEndpointDescriptor;\n" ;
}
