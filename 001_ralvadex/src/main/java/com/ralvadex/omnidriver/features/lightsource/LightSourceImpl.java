package com.ralvadex.omnidriver.features.lightsource;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;

import java.io.IOException;

/**
 * Abstract base for light source features that provides the
 * options GUI class name.
 *
 */
public abstract class LightSourceImpl extends USBFeature implements LightSourceGUIProvider {

	// Full path of feature's options GUI
	protected String featurePath = "lightsource.LightSourcePanel";   

	/**
	 * Only passes the USB interface up; the light source methods stay abstract so each protocol
	 * supplies its own transport and command layout.
	 */
	public LightSourceImpl(USBInterface usbInt) {
		super(usbInt);
	}

	/* (non-Javadoc)
	 * @see com.ralvadex.omnidriver.features.lightsource.LightSource#getLightSourceModuleCount()
	 */
	public abstract int getLightSourceModuleCount() throws IOException;

	/* (non-Javadoc)
	 * @see com.ralvadex.omnidriver.features.lightsource.LightSource#getLightSourceCount(int)
	 */
	public abstract int getLightSourceCount(int idx) throws IOException;

	/* (non-Javadoc)
	 * @see com.ralvadex.omnidriver.features.lightsource.LightSource#setLightSourceEnable(int, int, boolean)
	 */
	public abstract void setLightSourceEnable(int idx, int iLamp, boolean enable) throws IOException;

	/* (non-Javadoc)
	 * @see com.ralvadex.omnidriver.features.lightsource.LightSource#getLightSourceEnable(int, int)
	 */
	public abstract boolean getLightSourceEnable(int idx, int iLamp) throws IOException;

	/* (non-Javadoc)
	 * @see com.ralvadex.omnidriver.features.lightsource.LightSource#setLightSourceIntensity(int, int, double)
	 */
	public abstract void setLightSourceIntensity(int idx, int iLamp, double intensity) throws IOException;

	/* (non-Javadoc)
	 * @see com.ralvadex.omnidriver.features.lightsource.LightSource#getLightSourceIntensity(int, int)
	 */
	public abstract double getLightSourceIntensity(int idx, int iLamp) throws IOException;

	
	/* (non-Javadoc)
	 * @see com.ralvadex.omnidriver.interfaces.GUIProvider#getFeatureGUIClassnames()
	 */
	public String[] getFeatureGUIClassnames() {
		// Joins the inherited panelPath with featurePath, so a subclass that assigns another
		// featurePath gets its own panel name. Exactly one panel name is always returned.
		return new String[]{ panelPath+"."+ featurePath };
	}

}
