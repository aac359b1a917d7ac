package com.ralvadex.omnidriver.spectrometer;

/**
 * This class represents a logical port on a USB multiplexer: whether a device
 * is present and which spectrometer is attached.
 * 
 */

public class USBLogicalPortStatus {
   
    Spectrometer attachedSpectrometer = null;
    
    boolean devicePresent = false;

	public USBLogicalPortStatus() {
		super();
	}

    /**
     * Returns the attached <code>Spectrometer</code>, or null if none is present.
     * 
     */
    public Spectrometer getSpectrometer() {
        return attachedSpectrometer;
    }
    
    public boolean isDevicePresent() {
    	return devicePresent;
    }

    /**
     * These two setters keep devicePresent true exactly when attachedSpectrometer is non-null.
     */
    public void setDeviceNotPresent() {
		devicePresent = false;
    	attachedSpectrometer = null;
    }


	public void setDevicePresent(Spectrometer nowAttachedSpectrometer) {
		// Passing null is treated as detaching the device.
		if(nowAttachedSpectrometer==null) {
			setDeviceNotPresent();
			return;
		} else {
			devicePresent=true;
			attachedSpectrometer=nowAttachedSpectrometer;
		}
	}
	
	
	private static String __extern__=
		"__extern__\n"+
		"<init>,()V\n"+
		"getSpectrometer,()Lcom/ralvadex/omnidriver/spectrometer/Spectrometer;\n"+
		"isDevicePresent,()Z\n"+
		"setDeviceNotPresent,()V\n"+
		"setDevicePresent,(Lcom/ralvadex/omnidriver/spectrometer/Spectrometer;)V\n";
		
}
