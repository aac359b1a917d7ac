/*
 * Drives a MayaPro-derived detector over USB, choosing trigger modes, trigger delay and minimum
 * integration time from the firmware version. Both constructors set pipeSize before setEndpoints,
 * and the no-argument one discards open failures. openSpectrometer runs the parent open, then
 * claims the device with its own productID, initializes, reads firmware and builds one channel. It
 * then calls the overriding initFeatures, caches saturationThreshold and finishes construction.
 */
package com.ralvadex.omnidriver.spectrometer.flameur;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;
import com.ralvadex.omnidriver.features.externaltriggerdelay.ExternalTriggerDelayImpl;
import com.ralvadex.omnidriver.features.externaltriggerdelay.ExternalTriggerDelayImpl_MayaPro;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImplFPGA;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.mayapro.MayaPro;
import com.ralvadex.omnidriver.spectrometer.mayapro.MayaProTriggerMode;

import java.io.IOException;

public class FlameU extends MayaPro
{
    public FlameU() throws IOException
    {
        super();
	// Any exception from setup or opening is caught and ignored, leaving an unopened object.
	try {
	    pipeSize = 5121;
	    setEndpoints();
            openNextUnclaimedUSB();
	}
        catch(Exception e) {
        }
    }
    public FlameU(int x_n) throws IOException
    {
        super();
	pipeSize = 5121;
	setEndpoints();
	openSpectrometer(x_n);
    }

/////////////////////////////////////////////////////////////////////////////////////////////////////////
// Inherited from Spectrometer
/////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected Spectrometer[] getScoreboard() { return scoreboard; }

    @Override
    public void openSpectrometer(int x_n) throws IOException
    {
	// The parent open runs first; productID and the device claim below then apply this model's
	// values.
	super.openSpectrometer(x_n);
        
	productID = 4172; // set to valid flameu pid

        // Claim interface and keep track of index.
	usb.openDevice(vendorID, productID, x_n); // claims interface
	// Stored only after openDevice succeeds.
	deviceIndex = x_n;

	// Initialize, set default integration time, clear FX2 buffer, etc.
	initialize();
	
	// Read firmware version.
	getFirmwareVersion();

	// The rest of construction is spectrometer dependent.
	channels = new SpectrometerChannel[1];
	channels[channelIndex] = new SpectrometerChannel(this, new Coefficients(), channelIndex);
	logger.fine("FlameU has been opened at index " + x_n);

	// Initialize USB features.
	initFeatures(usb);

	// Read once after features are set up and cached in the field; this class does not refresh it
	// later.
	saturationThreshold = getSaturationThreshold();

        finishConstruction();
    }
    
    @Override
    protected void initFeatures(USBInterface usb ) throws IOException
    {
        // Parent features come first; hardwareTrigger and triggerDelay are then assigned here,
        // overriding anything the parent set.
        super.initFeatures(usb);
        String FX2 = getFirmwareVersion();
        boolean enableAdvanced = false;
        boolean uniformTriggerModes = false;
        // The version number follows the first space; a string with no space leaves the advanced
        // features off.
        int index = FX2.indexOf(' ');
        if(index < 0)
            System.err.println("Error parsing FX/2 Firmware Version String, disabling advanced features to be safe.");
        else {
            try {
                // One digit right after the space is the major number, and two characters starting
                // three past the space are the minor; for "1.02" these are 1 and 2. A short string
                // or a non-digit throws and is caught below, leaving the advanced features off.
                int firstNumber = Integer.parseInt(FX2.substring(index+1, index + 2));
                int secondNumber = Integer.parseInt(FX2.substring(index+3, index + 5));
                // Advanced needs major 1 with minor at least 1, or major 2 and up: "1.00" stays
                // basic, while "1.01" and "2.00" are advanced. Major 0 never qualifies, and major
                // 3 and up also gets uniform trigger modes.
                if ((firstNumber >=1 && secondNumber >= 1) || firstNumber >= 2) enableAdvanced = true;
                if (firstNumber >= 3) uniformTriggerModes = true;
            }
            catch(Exception e) {
                System.err.println("Error parsing FX/2 Firmware Version String, disabling advanced features to be safe.");
            }
        }

        if (enableAdvanced) {
            if (uniformTriggerModes) {
                //Major version 3 and up
                hardwareTrigger = new HardwareTriggerImplFPGA(usb, new ExternalTriggerMode[] {
                    new MayaProTriggerMode(MayaProTriggerMode.MAYAPRO_TRIGGER_MODE_NORMAL),        // Mode 0 
                    new MayaProTriggerMode(MayaProTriggerMode.MAYAPRO_TRIGGER_MODE_LEVEL),        // Mode 1
                    new MayaProTriggerMode(MayaProTriggerMode.MAYAPRO_TRIGGER_MODE_SYNC),        // Mode 2
                    new MayaProTriggerMode(MayaProTriggerMode.MAYAPRO_TRIGGER_MODE_EDGE)         // Mode 3
                });            
                // Uniform modes: all four MayaPro trigger modes, minimum integration time 7200 and
                // the MayaPro trigger delay.
                integrationTimeMinimum = 7200;
                triggerDelay = new ExternalTriggerDelayImpl_MayaPro(usb);
            } else {
                hardwareTrigger = new HardwareTriggerImplFPGA(usb, new ExternalTriggerMode[] {
                    new ExternalTriggerMode(0), // Mode 0
                    new ExternalTriggerMode(1), // Mode 1
                    new ExternalTriggerMode(3) // MODE 3
                });            
                // Remaining advanced firmware gets modes 0, 1 and 3, with minimum 6000 and the
                // generic trigger delay.
                integrationTimeMinimum = 6000;
                triggerDelay = new ExternalTriggerDelayImpl(usb);
            }
        } else {
            // Basic firmware gets only modes 0 and 1, and integrationTimeMinimum keeps whatever
            // value it already had.
            triggerDelay = new ExternalTriggerDelayImpl(usb);
            //Everyone
            hardwareTrigger = new HardwareTriggerImplFPGA(usb, new ExternalTriggerMode[] {
                new ExternalTriggerMode(0), // Mode 0
                new ExternalTriggerMode(1) // Mode 1
            });        
        }
    }

/////////////////////////////////////////////////////////////////////////////////////////////////////////
// Override
/////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void setContinuousStrobePeriod(int x_period) throws IOException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getContinuousStrobePeriod() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

/////////////////////////////////////////////////////////////////////////////////////////////////////////
// Static Members
/////////////////////////////////////////////////////////////////////////////////////////////////////////

    static Spectrometer [] scoreboard = new Spectrometer[64];
}
