package com.ralvadex.omnidriver.features.uvvislightsource;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.interfaces.UV_VIS_LightSourceJAZCompatible;

import java.io.IOException;

/**
 * The implementation class for JAZ devices; POT access is delegated to the
 * spectrometer.
 */
public class UV_VIS_LightSourceImpl_JAZ extends UV_VIS_LightSourceImpl{
    
    public UV_VIS_LightSourceImpl_JAZ(USBInterface usbInt, UV_VIS_LightSourceJAZCompatible spec) 
    {
        // No endpoints are assigned here. Writes, power-up values and the intensity and lamp-state
        // reads in this class all go through spec.
        super(usbInt);
        this.spec = spec;
        // Points the GUI lookup in getFeatureGUIClassnames at the JAZ panel.
        featurePath = "uvvislightsource.UV_VIS_LightSourcePanel_JAZ";
    }
    
    /**
     * Sets the value of the power-up potentiometer values.
     * 
     * Do not call this unless you are sure you want to change those values.
     * 
     * @throws java.io.IOException
     */
    @Override
    public void setPowerUpPOTValues() throws IOException {
        spec.setPowerUpPOTValues();
    }
    
    /**
     * Returns current POT values. 
     * Format: [POT0]=[VALUE0], [POT1]=[VALUE1], [POT2]=[VALUE2]
     * 
     * @return Short array of POT values.
     * @throws java.io.IOException
     */
    public short [] getJAZPOTValues() throws IOException {
        // Values come back as shorts, so 0-255 arrives without the sign extension a byte would
        // cause.
        return spec.getPOTValues();
    }
  
    /**
     * Sets the value of a UV/VIS intensity level (value is between range 0-255).
     * @param pot UV/VIS identifier
     * @param value Value to set intensity at (0-255)
     * @throws java.io.IOException
     */
    @Override
    public void setPOTValue(int pot, int value) throws IOException {
        spec.setPOTValue(pot, value);
    }
  
    /**
     * Discovers the highest acceptable intensity value.
     * @return The highest acceptable value.
     */
    @Override
    public int getLampIntensityMaximum(){
        // Only the maximum is overridden. The minimum of 0 and the step of 1 still come from the
        // base class.
        return JAZ_MAX_INTENSITY;
    }    
   
    /**
     * Attempts to set the intensity level of the visible lamp.
     * Note: If an invalid (out of range) value is passed, the
     * lowest (0) or highest (255) POT value is used instead.
     * 
     * @param intens the intensity level of the vis led
     * @throws java.io.IOException
     */
    @Override
    public void setVisLampIntensity(short intens) throws IOException {
        // Clamped to 0-255, so 300 becomes 255 and -1 becomes 0. Index 0 is the vis channel.
        if(intens > this.JAZ_MAX_INTENSITY)intens = this.JAZ_MAX_INTENSITY;
        if(intens < 0)intens = 0;        
        setPOTValue(POT_VISINTENSITY,intens);
    }
    
    /**
     * Attempts to set the intensity level of the ultra-violet lamp.
     * Note: If an invalid (out of range) value is passed, the
     * lowest (0) or highest (255) POT value is used instead.
     * 
     * @param intens the intensity level for the uv led
     * @throws java.io.IOException
     */
    @Override
    public void setUVLampIntensity(short intens) throws IOException {
        if(intens > this.JAZ_MAX_INTENSITY)intens = this.JAZ_MAX_INTENSITY;
        if(intens < 0)intens = 0;        
        // Clamped the same way. Index 1 is the UV channel.
        setPOTValue(POT_UVINTENSITY,intens);
    }
    
    /**
     * Gets the the intensity level of the ultra-violet lamp.
     * 
     * @return the intensity of the uv led.
     * @throws java.io.IOException
     */
    @Override
    public short getUVLampIntensity() throws IOException {
        short[] potValues = getJAZPOTValues();
        return potValues[POT_UVINTENSITY];
    }
    

    /**
     * Gets the the intensity level of the visible lamp.
     * @return the intensity of the visible led.
     * @throws java.io.IOException
     */
    @Override
    public short getVisLampIntensity() throws IOException {
        short[] potValues = getJAZPOTValues();
        return potValues[POT_VISINTENSITY];
    }    
     
    /**
     * Gets the power state of the uv and vis lamps.
     * @return true if lamp is powered.
     * @throws java.io.IOException
     */
    @Override
    public boolean isLampOn() throws IOException {
        short[] potValues = getJAZPOTValues();
        // Compared against the base class POT_MIN of 0. This reads entry 3 of the array returned
        // by spec.
        if (potValues[POT_BOTHPOWER] == POT_MIN)
            return true;
        return false;
    }
    
    /**
     * Gets the power state of the vis lamp.
     * @return true if the vis lamp is powered.
     * @throws java.io.IOException
     */
    @Override
    public boolean isVisLampOn() throws IOException {
        short[] potValues = getJAZPOTValues();
        // Read from spec the same way as isLampOn, using entry 2.
        if (potValues[POT_VISPOWER] == POT_MIN)
            return true;
        return false;
    }
    
     /**
     * Initialize the source if necessary.
     */
    @Override
    public void initialize(){
    }
      
    UV_VIS_LightSourceJAZCompatible spec = null;
    protected static final short JAZ_MAX_INTENSITY = 255;
    protected static final short JAZ_POT_MAX = 255;    
    
    private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;Lcom/ralvadex/omnidriver/interfaces/UV_VIS_LightSourceJAZCompatible;)V\nsetPowerUpPOTValues,()V\ngetJAZPOTValues,()[S\nsetPOTValue,(II)V\ngetLampIntensityMaximum,()I\nsetVisLampIntensity,(S)V\nsetUVLampIntensity,(S)V\ngetUVLampIntensity,()S\ngetVisLampIntensity,()S\nisLampOn,()Z\nisVisLampOn,()Z\ninitialize,()V\n";
}
