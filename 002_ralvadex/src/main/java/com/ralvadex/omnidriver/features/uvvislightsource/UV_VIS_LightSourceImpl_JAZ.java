/*
 * Adapts the light-source feature to a JAZ device by forwarding POT writes, POT reads and the
 * power-up command to a UV_VIS_LightSourceJAZCompatible object, not to the USB buffers.
 * Intensities range from 0 to 255 here, and reads come back as a short array indexed by POT
 * address. The inherited setLampOn and setVisLampOn still call the overridden setPOTValue, so they
 * also reach spec. The constructor points featurePath at the JAZ panel, and the inherited
 * getFeatureGUIClassnames uses that path.
 */
package com.ralvadex.omnidriver.features.uvvislightsource;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.interfaces.UV_VIS_LightSourceJAZCompatible;

import java.io.IOException;

public class UV_VIS_LightSourceImpl_JAZ extends UV_VIS_LightSourceImpl
{
	/**CONSTRUCTOR**/
	public UV_VIS_LightSourceImpl_JAZ(USBInterface usbInt, UV_VIS_LightSourceJAZCompatible spec)
	{
		super(usbInt);
		this.spec = spec;
		this.featurePath = "uvvislightsource.UV_VIS_LightSourcePanel_JAZ";
	}
	
	public void setPowerUpPOTValues() throws IOException
	{
		spec.setPowerUpPOTValues();
	}
	
	public short[] getJAZPOTValues() throws IOException
	{
		return spec.getPOTValues();
	} 
	
	public void setPOTValue(int pot, int value) throws java.io.IOException
	{
		spec.setPOTValue(pot, value);
	}
	
	/**
	 * Only the maximum changes; the minimum and the increment stay at the inherited 0 and 1.
	 */
	public int getLampIntensityMaximum() {
		return JAZ_MAX_INTENSITY; 
	}
	
	public void setVisLampIntensity(short intens) throws IOException
	{
		// Example: 300 becomes 255 and -1 becomes 0 before the write is forwarded to spec.
		if (intens > JAZ_MAX_INTENSITY) {
			intens = JAZ_MAX_INTENSITY; 
		}

		if (intens < 0) {
			intens = 0; 	
		}

		setPOTValue(POT_VISINTENSITY, intens);
	}

	public void setUVLampIntensity(short intens) throws IOException
	{
		if (intens > JAZ_MAX_INTENSITY) {
			intens = JAZ_MAX_INTENSITY; 
		}

		if (intens < 0) {
			intens = 0; 
		}

		setPOTValue(POT_UVINTENSITY, intens);
	}
	
	public short getUVLampIntensity() throws IOException
	{
		// These reads use the short array from spec, not the inherited byte-based getPOTValues, so
		// values above 127 keep their size.
		short uvIntensity[] = getJAZPOTValues();
		return uvIntensity[POT_UVINTENSITY]; 
	}

	public short getVisLampIntensity() throws IOException
	{
		short visIntensity[] = getJAZPOTValues();
		return visIntensity[POT_VISINTENSITY]; 
	}

	public boolean isLampOn() throws IOException
	{
		short powerSetting[] = getJAZPOTValues();
		if (powerSetting[POT_BOTHPOWER] == 0) {
			return true; 
		} else {
			return false; 
		}
	}

	public boolean isVisLampOn() throws IOException
	{
		short powerSetting[] = getJAZPOTValues();
		if (powerSetting[POT_VISPOWER] == 0) {
			return true; 
		} else {
			return false; 
		}
	}
	
	
	/**VARIABLES**/
	UV_VIS_LightSourceJAZCompatible spec = null;
	
	/**CONSTANTS**/
	protected static final short JAZ_POT_MAX = 255;
	protected static final short JAZ_MAX_INTENSITY = 255;
	/*end constants*/

	
	private static String __extern__ =
		"__extern__\n" +
		"<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;Lcom/ralvadex/omnidriver/interfaces/UV_VIS_LightSourceJAZCompatible;)V\n" +
		"setPowerUpPOTValues,()V\n" +
		"getJAZPOTValues,()[S\n" +
		"setPOTValue,(II)V\n" +
		"getLampIntensityMaximum,()I\n" +
		"setVisLampIntensity,(S)V\n" +
		"setUVLampIntensity,(S)V\n" +
		"getUVLampIntensity,()S\n" +
		"getVisLampIntensity,()S\n" +
		"isLampOn,()Z\n" +
		"isVisLampOn,()Z\n";
}
