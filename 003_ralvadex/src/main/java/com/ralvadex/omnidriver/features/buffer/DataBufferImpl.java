/*
 * Abstract base that ties the buffer operations to a USB feature and names the single GUI panel
 * class that shows them.
 */
package com.ralvadex.omnidriver.features.buffer;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;

import java.io.IOException;

public abstract class DataBufferImpl extends USBFeature implements DataBufferGUIProvider {


	public DataBufferImpl(USBInterface usbInt) {
		super(usbInt);
	}

	public abstract void clearBuffer() throws IOException;
	public abstract int getBufferCapacity() throws IOException;
	public abstract int getBufferCapacityMaximum();
	public abstract int getBufferCapacityMinimum();
	public abstract int getNumberOfElements() throws IOException;
	public abstract void setBufferCapacity(int bufferSize) throws IOException;
	public abstract void abortAcquisition() throws IOException;
	public abstract void startAcquisition() throws IOException;
	
	protected String featurePath = "buffer.DataBufferPanel";

    public String[] getFeatureGUIClassnames() {
    	
        // Builds one name, panelPath + "." + "buffer.DataBufferPanel". The field is read directly,
        // so a subclass field with the same name hides it and does not change this result.
        return new String[] { panelPath + "." + featurePath };
        
    }
    
}
