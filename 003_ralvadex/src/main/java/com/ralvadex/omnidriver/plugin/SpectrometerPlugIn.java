/*
 * Base class for plugins attached to a USBSpectrometer. The constructor shares the spectrometer's
 * input and output buffers and asks it, through PlugInProvider, whether the plugin with the given
 * product ID is detected. It throws IOException when the plugin is absent or when the spectrometer
 * has no plugin support. A static table maps product IDs 1 to 3 to a display name and an
 * implementing class name, and both the static and the instance getName and getClassName read from
 * it.
 */
package com.ralvadex.omnidriver.plugin;

import com.ralvadex.omnidriver.features.pluginprovider.PlugInProvider;
import com.ralvadex.omnidriver.interfaces.FeatureProvider;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;

import java.io.IOException;
import java.util.HashMap;

/**
* The basic superclass for all plugins.
*/
public abstract class SpectrometerPlugIn implements FeatureProvider {

  private static class ProductInfo {
    public String name;
    public String className;
	ProductInfo(String name, String className) {
      this.name = name;
      this.className = className;
	}
  }

  // Maps plugin product IDs to their name and implementing class.
  private static HashMap products = new HashMap();
  static {
    products.put( new Integer(1), new ProductInfo( "USB-ISS", "com.ralvadex.omnidriver.plugin.USB_ISS" ) );
    products.put( new Integer(2), new ProductInfo( "USB-LS-450", "com.ralvadex.omnidriver.plugin.USB_LS450" ) );
    products.put( new Integer(3), new ProductInfo( "USB-ISS-UV", "com.ralvadex.omnidriver.plugin.USB_ISS_UV" ) );
  }
  /**
   * This is the key into the products table for the instance getName and getClassName.
   */
  private int productID;


  /**
   * Set in the constructor from the spectrometer's getOutputBuffer, and in from getInputBuffer.
   */
  protected byte[] out;
  protected byte[] in;
  protected USBSpectrometer spectrometer;


  /**
  * A basic constructor for this class.
  *
  * @param spec A reference to the spectrometer.
  * @param prodID the productID of the plugin.
  */
  protected SpectrometerPlugIn(USBSpectrometer spec, int prodID) throws IOException {
    boolean detected;
    spectrometer = spec;
    productID = prodID;
    in = spec.getInputBuffer();
    out = spec.getOutputBuffer();
    if( spectrometer instanceof PlugInProvider ) {
      PlugInProvider pip = (PlugInProvider)spectrometer;
      detected = pip.isPlugInDetected( productID );
      if( false == detected ) {
        // productID is already assigned, so getName can name the plugin. An ID missing from the
        // table makes getName throw NullPointerException.
        throw new IOException(getName() + " not detected.");
      }
    } else {
      throw new IOException(spec.getName() + " does not support plugins");
    }
  }


  /**
   * Packs three parts into one int, for example makeVersion(1, 2, 3) = 1000000 + 2000 + 3 =
   * 1002003. A middle or last part of 1000 or more spills into the next field.
   */
  protected int makeVersion( int v1, int v2, int v3 ) {
    return v1*1000000 + v2*1000 + v3;
  }
  

  /**
   * An unknown productID makes get return null, and reading name then throws NullPointerException.
   */
  public static String getName( int productID ) {
    return ((ProductInfo)products.get(new Integer(productID))).name;
  }

  public String getName() {
    return ((ProductInfo)products.get(new Integer(productID))).name;
  }

  public static String getClassName( int productID ) {
    return ((ProductInfo)products.get(new Integer(productID))).className;
  }

  public String getClassName() {
    return ((ProductInfo)products.get(new Integer(productID))).className;
  }
  
  public USBSpectrometer getUSBSpectrometer() {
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
