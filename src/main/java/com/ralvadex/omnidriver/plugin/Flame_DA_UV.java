/*
 * Exposes a UV/VIS light source attached to a USB spectrometer as plug-in product 5. Construction
 * first runs the base detection check, which throws IOException unless the spectrometer reports
 * product 5 as present, and only then builds the Flame light-source implementation on the USB
 * interface. After that, every light-source call is passed unchanged to that one implementation,
 * so its state and any errors it raises are what callers see.
 */
package com.ralvadex.omnidriver.plugin;

import com.ralvadex.omnidriver.features.uvvislightsource.UV_VIS_LightSource;
import com.ralvadex.omnidriver.features.uvvislightsource.UV_VIS_LightSourceImpl_Flame;
import com.ralvadex.omnidriver.interfaces.GUIProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;

import java.io.IOException;

public class Flame_DA_UV extends SpectrometerPlugIn implements UV_VIS_LightSource  
{

    /**
     * Final and assigned once in the constructor; it is the only target of delegation in this
     * class.
     */
    private final UV_VIS_LightSource ls;

    public Flame_DA_UV(USBSpectrometer spec,
		       USBInterface usb) throws IOException
    {
	// Runs before the light source is built, so a failed detection creates no implementation on
	// the USB interface.
	super(spec, 5);
	ls = new UV_VIS_LightSourceImpl_Flame(usb);
    }


    public void setPowerUpPOTValues() throws IOException
    {
	ls.setPowerUpPOTValues();
    }

    /**
     * Both the pot number and the value pass through as ints; any range check happens in the
     * implementation.
     */
    public void setPOTValue(int pot, int value) throws IOException
    {
	ls.setPOTValue(pot, value);
    }

    /**
     * Returns the implementation's byte array as it comes; the VIS/NIR plug-in uses short values
     * for the same call.
     */
    public byte[] getPOTValues() throws IOException
    {
	return ls.getPOTValues();
    }

    public void setLampOn(boolean lampOn) throws IOException
    {
	ls.setLampOn(lampOn);
    }

    public boolean isLampOn() throws IOException
    {
	return ls.isLampOn();
    }
	

    public void setVisLampOn(boolean lampOn) throws IOException
    {
	ls.setVisLampOn(lampOn);
    }

    public boolean isVisLampOn() throws IOException
    {
	return ls.isVisLampOn();
    }

    public void setVisLampIntensity(short intens) throws IOException
    {
	ls.setVisLampIntensity(intens);
    }

    public short getVisLampIntensity() throws IOException
    {
	return ls.getVisLampIntensity();
    }

    public void setUVLampIntensity(short intens) throws IOException
    {
	ls.setUVLampIntensity(intens);
    }

    public short getUVLampIntensity() throws IOException
    {
	return ls.getUVLampIntensity();
    }

    /**
     * Unlike the lamp calls, the three range getters declare no IOException.
     */
    public int getLampIntensityMinimum()
    {
	return ls.getLampIntensityMinimum();
    }
    public int getLampIntensityMaximum()
    {
	return ls.getLampIntensityMaximum();
    }
    public int getLampIntensityIncrement()
    {
	return ls.getLampIntensityIncrement();
    }

    public GUIProvider [] getGUIFeatures() 
    {
	// Returns null rather than an array, so callers must test for null before iterating.
	return null;
    };

    
    public void initialize()
    {
	ls.initialize();
    }


    public String toString()
    {
        // This label differs from the registry name "Flame_DA_UV" that getName() returns for
        // product 5.
        return "USB-ISS-UV/VIS";
    }


    /**
     * Lists the constructor and each public method as a name and JVM type descriptor, one per line
     * after a header line; an entry whose descriptor differs from its method's signature no longer
     * describes that method.
     */
    private static String __extern__ =
        "__extern__\n" +
	"<init>,(Lcom/ralvadex/omnidriver/spectrometer/USBSpectrometer;Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n" +
        "setPowerUpPOTValues,()V\n" +
        "setPOTValue,(II)V\n" +
	"getPOTValues,()[B\n" +
        "setLampOn,(Z)V\n" +
        "isLampOn,()Z\n" +
        "setVisLampOn,(Z)V\n" +
        "isVisLampOn,()Z\n" +
        "setVisLampIntensity,(S)V\n" +
        "getVisLampIntensity,()S\n" +
        "setUVLampIntensity,(S)V\n" +
        "getUVLampIntensity,()S\n" +
        "getLampIntensityMinimum,()I\n" +
        "getLampIntensityMaximum,()I\n" +
        "getLampIntensityIncrement,()I\n" +
        "getGUIFeatures,()[Lcom/ralvadex/omnidriver/interfaces/GUIProvider;\n" +
        "initialize,()V\n" +
	"toString,()Ljava/lang/String;\n";
}
