/*
 * Handles the LightHouse trigger mode through message calls on the spectrometer: query 3328
 * returns the mode as four little-endian bytes, and command 3329 sets it with the same layout. A
 * cached mode, starting at 0, is refreshed by each complete read. That cache answers when a reply
 * is under four bytes or an I/O error is thrown, and it lets a request for the cached mode return
 * without sending. The available modes are the LightHouse array passed to the constructor.
 */
package com.ralvadex.omnidriver.features.hardwaretrigger;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.lighthouse.LightHouse;
import com.ralvadex.omnidriver.spectrometer.lighthouse.LightHouseTriggerMode;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

public class HardwareTriggerImpl_LH extends HardwareTriggerImpl
{
	public HardwareTriggerImpl_LH( LightHouse lh, USBInterface usbInt, LightHouseTriggerMode[] modes )
	{
	    super(usbInt, modes);
	    this.spectrometer = lh;
	    this.allModes = modes;
	}

	/**
	 * These initializers run right after super() and before the constructor body, even though they
	 * appear later in the file, so the constructor's assignments are kept.
	 */
	private Integer currentTriggerMode = 0;
	private LightHouseTriggerMode[] allModes = new LightHouseTriggerMode[0];
	protected LightHouse spectrometer;
	
	public Integer getExternalTriggerMode() {
	    try {
	        byte[] data = this.spectrometer.queryDevice( 3328, null );
            if( null == data || data.length < 4 ) {
                return this.currentTriggerMode;
            }
            // For example, the reply {0x01,0,0,0} is read as mode 1.
            currentTriggerMode = ByteRoutines.makeDWord( data[3], data[2], data[1], data[0] );
            return currentTriggerMode;
	    } catch( IOException io ) {
	        // An I/O error returns the cached mode, as does a reply shorter than 4 bytes.
	        return this.currentTriggerMode;
	    }
	}
	
	public ExternalTriggerMode[] getExternalTriggerModes()
	{
	    return allModes;
	}

	public void setExternalTriggerMode(int mode) throws IOException
	{
		// With the cache starting at 0, setting mode 0 on a new instance sends nothing unless a
		// read has already loaded the device's mode.
		if( null != this.currentTriggerMode && this.currentTriggerMode.intValue() == mode )
			return;
		
		byte[] data = new byte[4];
		// Mode 258 is split into {0x02,0x01,0x00,0x00}.
		data[0] = ByteRoutines.getLowByte(  ByteRoutines.getLowWord( mode ) );
		data[1] = ByteRoutines.getHighByte( ByteRoutines.getLowWord( mode ) ); 
		
		data[2] = ByteRoutines.getLowByte(  ByteRoutines.getHighWord( mode ) ); 
		data[3] = ByteRoutines.getHighByte( ByteRoutines.getHighWord( mode ) );

		boolean success = this.spectrometer.sendCommandToDevice( 3329, data );
	    if( false == success )
	    {
	        throw new IOException("Failed to set trigger mode.");
	    }
	    // The cache changes only after the device accepts the command.
	    this.currentTriggerMode = mode;
	}
	
	public void sendSimulatedTriggerSignal() throws IOException
    {
	    /* Not implemented on LH */
    }
}
