/*
 * Exposes a visible and near-infrared light source on a USB spectrometer as plug-in product 4. The
 * base constructor first confirms through the spectrometer that product 4 is detected and throws
 * IOException if it is not. Only then is the Flame VIS/NIR implementation created on the USB
 * interface. Every lamp, pot and intensity method forwards to that implementation without changing
 * the arguments or the results.
 */
package com.ralvadex.omnidriver.plugin;

import com.ralvadex.omnidriver.features.visnirlightsource.VIS_NIR_LightSource;
import com.ralvadex.omnidriver.features.visnirlightsource.VIS_NIR_LightSourceImpl_Flame;
import com.ralvadex.omnidriver.interfaces.GUIProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;

import java.io.IOException;

public class Flame_DA_VN extends SpectrometerPlugIn implements VIS_NIR_LightSource  
{

    /**
     * Assigned only in the constructor and never replaced in this class, although it is not
     * declared final.
     */
    private VIS_NIR_LightSource ls;
 
    public Flame_DA_VN(USBSpectrometer spec,
		       USBInterface usb) throws IOException
    {
	// If detection fails here, the light-source implementation is never constructed.
	super(spec, 4);
	ls = new VIS_NIR_LightSourceImpl_Flame(usb);
    }

    public void initialize()
    {
	ls.initialize();
    }

    /**
     * Takes a short value and getPOTValues returns shorts, whereas the UV plug-in uses int input
     * and byte output.
     */
    public void setPOTValue(int pot, short value) throws IOException
    {
	ls.setPOTValue(pot, value);
    }

    public short [] getPOTValues() throws IOException
    {
	return ls.getPOTValues();
    }


    public void setNIRLampOn(boolean lampOn) throws IOException 
    {
	ls.setNIRLampOn(lampOn);
    }


    public boolean isNIRLampOn() throws IOException 
    {
	return ls.isNIRLampOn();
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

    public void setNIRLampIntensity(short intens) throws IOException
    {
	ls.setNIRLampIntensity(intens);
    }

    public short getNIRLampIntensity() throws IOException
    {
	return ls.getNIRLampIntensity();
    }

    /**
     * These limits come from the implementation and declare no IOException, unlike the lamp
     * setters and getters.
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
	// Null rather than an empty array; callers must handle null.
	return null;
    };

    public String toString()
    {
        // Display label; it is not the registry name "Flame_DA_VN" returned by getName().
        return "DA-VIS/NIR";
    }


    /**
     * Records each member's name and JVM descriptor; for example, "(IS)V" matches setPOTValue(int,
     * short).
     */
    private static String __extern__ =
        "__extern__\n" +
	"<init>,(Lcom/ralvadex/omnidriver/spectrometer/USBSpectrometer;Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n" +
        "initialize,()V\n" +
        "setPOTValue,(IS)V\n" +
        "getPOTValues,()[S\n" +
        "setNIRLampOn,(Z)V\n" +
        "isNIRLampOn,()Z\n" +
        "setVisLampOn,(Z)V\n" +
        "isVisLampOn,()Z\n" +
        "setVisLampIntensity,(S)V\n" +
        "getVisLampIntensity,()S\n" +
        "setNIRLampIntensity,(S)V\n" +
        "getNIRLampIntensity,()S\n" +
        "getLampIntensityMinimum,()I\n" +
        "getLampIntensityMaximum,()I\n" +
        "getLampIntensityIncrement,()I\n" +
        "getGUIFeatures,()[Lcom/ralvadex/omnidriver/interfaces/GUIProvider;\n" +
	"toString,()Ljava/lang/String;\n";


}
