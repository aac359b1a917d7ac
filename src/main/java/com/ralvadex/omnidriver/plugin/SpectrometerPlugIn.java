/*
 * Abstract base for plug-in devices attached to a USB spectrometer. A static registry maps product
 * IDs 1 to 5 to a display name and a class name. The constructor stores the spectrometer and its
 * input and output buffers for subclasses. It then requires that the spectrometer implement
 * PlugInProvider and report the subclass's product ID as detected, and throws IOException
 * otherwise.
 */
package com.ralvadex.omnidriver.plugin;

import com.ralvadex.omnidriver.features.pluginprovider.PlugInProvider;
import com.ralvadex.omnidriver.interfaces.FeatureProvider;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;

import java.io.IOException;
import java.util.HashMap;

public abstract class SpectrometerPlugIn implements FeatureProvider
{
    private static class ProductInfo
    {
	public String name;
	public String className;
	ProductInfo(String n, String cn)
	{
	    name = n;
	    className = cn;
	}
    }
    
    /**
     * Raw map keyed by Integer, filled once by the static block below; IDs outside 1 to 5 have no
     * entry.
     */
    private static HashMap products = new HashMap();
    static 
    {
	products.put(new Integer(1),
		     new ProductInfo("USB-ISS", "com.ralvadex.omnidriver.plugin.USB_ISS"));

	products.put(new Integer(2),
		     new ProductInfo("USB-LS-450", "com.ralvadex.omnidriver.plugin.USB_LS450"));
	products.put(new Integer(3),
		     new ProductInfo("USB-ISS-UV", "com.ralvadex.omnidriver.plugin.USB_ISS_UV"));
	products.put(new Integer(4),
		     new ProductInfo("Flame_DA_VN", "com.ralvadex.omnidriver.plugin.Flame_DA_VN"));
	products.put(new Integer(5),
		     new ProductInfo("Flame_DA_UV", "com.ralvadex.omnidriver.plugin.Flame_DA_UV"));
    }


    private int productID;
    protected byte [] out;
    protected byte [] in;
    protected USBSpectrometer spectrometer;

    protected SpectrometerPlugIn(USBSpectrometer spec,
				 int prodID)
	throws IOException
    {
	spectrometer = spec;
	// Set before the detection check so that getName() can build the failure message.
	productID = prodID;
	in  = spec.getInputBuffer();
	out = spec.getOutputBuffer();

	// Two failure cases: a spectrometer with no plug-in support, and one that supports plug-ins
	// but does not detect this product.
	if (spectrometer instanceof PlugInProvider) 
        {
	    PlugInProvider pip = (PlugInProvider)spectrometer;
	    boolean detected = pip.isPlugInDetected(productID);
	    if (false == detected) 
            {
		throw new IOException(getName() + " not detected.");
            }
        } 
        else  
        {
            throw new IOException(spec.getName() + " does not support plugins"); 
        }
    }
    
    /**
     * Packs three parts into one int, for example (1, 2, 3) gives 1002003; v2 or v3 above 999
     * overlaps the next field, and v1 of 2148 or more overflows int.
     */
    protected int makeVersion(int v1, int v2, int v3) 
    {
	return v1*1000000 + v2*1000 + v3;
    }


    public static String getName(int productID)
    {
	// An ID with no entry makes get return null, so the dereference throws NullPointerException.
	return ((ProductInfo)(products.get(new Integer(productID)))).name;
    }

    public String getName()
    {
	return ((ProductInfo)(products.get(new Integer(productID)))).name;
    }

    public static String getClassName(int productID)
    {
	return ((ProductInfo)(products.get(new Integer(productID)))).className;
    }

    public String getClassName()
    {
	return ((ProductInfo)(products.get(new Integer(productID)))).className;
    }

    public USBSpectrometer getUSBSpectrometer()
    {
	return spectrometer;
    }

    private static String __extern__ =
        "__extern__\n" +
	"getName,(I)Ljava/lang/String;\n" + 
        "getName,()Ljava/lang/String;\n" +
	"getClassName,(I)Ljava/lang/String;\n" + 
        "getClassName,()Ljava/lang/String;\n" + 
	"getUSBSpectrometer,()Lcom/ralvadex/omnidriver/spectrometer/USBSpectrometer;\n";
}
