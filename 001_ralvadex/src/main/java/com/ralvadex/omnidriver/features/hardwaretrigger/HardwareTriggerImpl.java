/*
 * Pushes a trigger mode to the device as a three-byte bulk-out command: the value 10 followed by
 * the low 16 bits of the mode, low byte first. The command goes to dataOutEndPoint, which is null
 * here until a subclass constructor assigns it. The last mode sent is cached, so asking for the
 * same mode again sends nothing. getExternalTriggerMode returns only that cache, which stays null
 * until a set succeeds.
 */
package com.ralvadex.omnidriver.features.hardwaretrigger;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;
import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

public abstract class HardwareTriggerImpl extends USBFeature implements HardwareTriggerGUIProvider
{
	private ExternalTriggerMode[] triggerModes = null;
	private Integer currentMode = null;
	protected String featurePath = "hardwaretrigger.HardwareTriggerPanel";
    public USBEndpointDescriptor dataOutEndPoint = null;
	
	/**
	 * Creates the feature for the given USB interface and supported trigger modes
	 */
	public HardwareTriggerImpl( USBInterface usbInt, ExternalTriggerMode[] supportedModes )
	{
		super( usbInt );
		this.triggerModes = supportedModes;
	}

	public ExternalTriggerMode[] getExternalTriggerModes() 
	{
		return this.triggerModes;
	}

    public Integer getExternalTriggerMode() {
        return this.currentMode;
    }

	public void setExternalTriggerMode( int mode ) throws IOException
	{
	    // Holding the lock on the shared out buffer keeps concurrent callers from mixing their
	    // bytes in it before bulkOut sends it.
	    synchronized( out )
	    {
			if( null != this.currentMode && this.currentMode.intValue() == mode )
			{
			    logger.finest( "Trigger mode already set, not pushing to device" );
			    return;
			}
			
			out[0] = 10; // set trigger mode command
			// For example, mode 4 gives out[1]=0x04 and out[2]=0x00; any bits above the low 16 are
			// dropped.
			out[1] = ByteRoutines.getLowByte( ByteRoutines.getLowWord(mode) ); 
			
			out[2] = ByteRoutines.getHighByte( ByteRoutines.getLowWord(mode) ); 
			
			usb.bulkOut( dataOutEndPoint, out, 3 );
			// The cache changes only after bulkOut returns, so if the send throws, a retry with
			// the same mode is sent again.
			this.currentMode = new Integer( mode );
			
		    logger.fine( "Set external trigger mode (0: Normal, 1:Software, 2:External Synchronization, 4:External Hardware): " + mode );
	    }
	}
	
    public void sendSimulatedTriggerSignal() throws IOException
    {
    }

    public String[] getFeatureGUIClassnames()
    {
        return new String[] { this.panelPath + "." + this.featurePath };
    }
}
