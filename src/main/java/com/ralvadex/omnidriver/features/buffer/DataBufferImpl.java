/*
 * Gives the shared base for spectrometer data-buffer features. It binds a DataBuffer to a USB
 * connection through USBFeature and leaves every buffer operation to device subclasses. It also
 * supplies the one GUI panel class name the feature offers.
 */
package com.ralvadex.omnidriver.features.buffer;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;

import java.io.IOException;

/**
 * Abstract class of data buffer features.
 */
public abstract class DataBufferImpl extends USBFeature implements DataBufferGUIProvider
{
	/** relative path to the GUI panel, relative to panelPath */
	protected String featurePath = "buffer.DataBufferPanel";
	
	/**
	 * Constructor
	 * @param usb parent USB interface
	 */
	public DataBufferImpl(USBInterface usb)
	{
		super(usb);
	}

	/**
	 * These abstract methods restate the DataBuffer contract; DataBufferImpl_FX and
	 * DataBufferImpl_QEPro implement them by sending commands to, or querying, the device.
	 */
	public abstract void clearBuffer() throws IOException;

	public abstract int getBufferCapacity() throws IOException;
	
	public abstract int getBufferCapacityMaximum();
	
	public abstract int getBufferCapacityMinimum();

	public abstract int getNumberOfElements() throws IOException;

	public abstract void setBufferCapacity(int bufferCapacity) throws IOException;
	
	public abstract void abortAcquisition() throws IOException;
	 public abstract void startAcquisition() throws IOException;
	
	public abstract void enableBuffer(boolean value) throws IOException;

	public abstract boolean isEnableBuffer() throws IOException;	
	
	//------------------------------------------------------------------------------------
	
	public String[] getFeatureGUIClassnames() 
	{
		// This reads DataBufferImpl's own featurePath field, so a same-named field declared in a
		// subclass would hide it without changing this result.
		String[] featureClasses = new String[1];
		featureClasses[0] = panelPath + "." + featurePath;
		return featureClasses;
	}

    /**
     * Each line pairs a method name with its JVM type descriptor; for example, (I)V means an int
     * argument and a void result.
     */
    private static String __extern__ = ""+
    "__extern__\n"+
    "<init>,"+	"(Lcom/ralvadex/omnidriver/interfaces/USBInterface;"+	")V\n"+
    "clearBuffer,"+	"()V\n"+
    "getBufferCapacity,"+	"()I\n"+
    "getBufferCapacityMaximum,"+	"()I\n"+
    "getBufferCapacityMinimum,"+	"()I\n"+
    "getNumberOfElements,"+	"()I\n"+
    "setBufferCapacity,"+	"(I)V\n"+
    "abortAcquisition,"+	"()V\n"+
    "startAcquisition,"+	"()V\n"+
    "enableBuffer,"+	"(Z)V\n"+
    "isEnableBuffer,"+	"()Z\n"+
    "getFeatureGUIClassnames,"+	"()[Ljava/lang/String;\n"+
    "";
}
