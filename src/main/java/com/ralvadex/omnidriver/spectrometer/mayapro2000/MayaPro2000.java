package com.ralvadex.omnidriver.spectrometer.mayapro2000;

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

/**
 * MayaPro2000 is used to 
 * communicate with the MayaPro 2000 spectrometer.
 */
public class MayaPro2000 extends MayaPro {
  
    /**
     * Static, so all MayaPro2000 instances share these 64 slots; getScoreboard returns this array
     * in place of the parent's.
     */
    static Spectrometer[] scoreboard = new Spectrometer[64];
        
    /**
     * Getter for the scoreboard of MayaPro2000 spectrometers.
     * @return  an array of Spectrometers
     */
    protected Spectrometer[] getScoreboard() {
        return (scoreboard);
    }
    
    // constructor.
    public MayaPro2000() throws IOException {
        // Every exception from setup or opening is caught here, so this constructor can return
        // without a device having been opened.
        try {
            pipeSize = 4609;

            setEndpoints();

            // don't yet know how many spectrometers are connected, so
            // search for the next unclaimed one
            openNextUnclaimedUSB();
        } catch (Exception e) {}
    }
    
    // constructor which specifies which spectrometer to open
    // uses a "sequence number"
    // @param deviceNumber sequence number of spectrometer to open
    public MayaPro2000(int deviceNumber) throws IOException {
        pipeSize = 4609;
        
        setEndpoints();
        
        // assume that the spectrometer at the given index is available,
        // so open it.
        openSpectrometer(deviceNumber);
    }   
    
    public void openSpectrometer(int index) throws IOException {
        // The parent open runs first; productID is then replaced so the openDevice call below uses
        // this model's ID.
        super.openSpectrometer(index);

        // The MayaPro2000 has a different PID
        productID = 0x102a;
        
        usb.openDevice(vendorID, productID, index);

        this.deviceIndex = index;

        /* Initialize the spectrometer
         */
        initialize();
               
        // get and store the firmware version so that the individual 
        // spectrometers can do different things depending on the firmware
        // version
        getFirmwareVersion();

        // Exactly one channel, so channelIndex has to be 0 for this store to stay in bounds.
        channels = new SpectrometerChannel[1];
        channels[channelIndex] = new SpectrometerChannel(this, new Coefficients(), channelIndex);

        logger.fine("MayaPro2000 has been opened at index " + index);

        initFeatures(this.usb);
        
        saturationThreshold = getSaturationThreshold();

        finishConstruction();
    }
    
    /**
     * Instantiate a list of the features which apply to this spectrometer.
     */
    protected void initFeatures(USBInterface usb) throws IOException { 
        super.initFeatures(usb);
        
        String FX2 = getFirmwareVersion();
        
        boolean enableAdvanced = false;
        boolean uniformTriggerModes = false;
        
        // Searches from the start, so the first space in the string decides where the version
        // digits are read; MayaLSL starts its search at position 6.
        int index = FX2.indexOf(' ');
        
        if (index < 0) {
            System.err.println("Error parsing FX/2 Firmware Version String, disabling advanced features to be safe.");
        } else {
            try {
                // After the space come a one-digit major, one separator and a two-digit minor, so
                // " 3.05" gives firstNumber 3 and secondNumber 5.
                int firstNumber = Integer.parseInt(FX2.substring(index + 1, index + 2));
                int secondNumber = Integer.parseInt(FX2.substring(index + 3, index + 5));
            
                /* Enable advanced features if we are on firmware 1.01 or greater
                 * */
                if (((firstNumber >= 1) && (secondNumber >= 1)) ||
                    (firstNumber >= 2)) {
                    enableAdvanced = true;
                }
                if (firstNumber >= 3) {
                    uniformTriggerModes = true;
                }
            } catch (Exception e) {
                System.err.println("Error parsing FX/2 Firmware Version String, disabling advanced features to be safe.");
            }
        }
        
        if (enableAdvanced){
            if (uniformTriggerModes) {
                // use the FPGA in the generic implementation
                hardwareTrigger = new HardwareTriggerImplFPGA(usb, 
                        new ExternalTriggerMode[]{
                            new MayaProTriggerMode(MayaProTriggerMode.MAYAPRO_TRIGGER_MODE_NORMAL),
                            new MayaProTriggerMode(MayaProTriggerMode.MAYAPRO_TRIGGER_MODE_LEVEL),
                            new MayaProTriggerMode(MayaProTriggerMode.MAYAPRO_TRIGGER_MODE_SYNC),
                            new MayaProTriggerMode(MayaProTriggerMode.MAYAPRO_TRIGGER_MODE_EDGE)
                        });
                // Firmware 3.x and up gets the four MayaPro modes and a 7200 minimum integration
                // time.
                integrationTimeMinimum = 7200;
                triggerDelay = new ExternalTriggerDelayImpl_MayaPro(usb);
            } else {
                // Firmware from 1.01 up to 2.x gets modes 0, 1 and 3 with a 6000 minimum.
                hardwareTrigger = new HardwareTriggerImplFPGA(usb, 
                        new ExternalTriggerMode[]{
                            new ExternalTriggerMode(0),
                            new ExternalTriggerMode(1),
                            new ExternalTriggerMode(3)
                        });
                integrationTimeMinimum = 6000;
                triggerDelay = new ExternalTriggerDelayImpl(usb);
            }
        } else {
            // Basic firmware gets only modes 0 and 1, and integrationTimeMinimum is not changed
            // here.
            triggerDelay = new ExternalTriggerDelayImpl(usb);
            hardwareTrigger = new HardwareTriggerImplFPGA(usb, 
                new ExternalTriggerMode[]{
                    new ExternalTriggerMode(0),
                    new ExternalTriggerMode(1)
                });
        }
    }
    
    /**
     * Not Supported
     */
    public void setContinuousStrobePeriod(int microseconds) throws IOException {
        // Strobe period is reported as unsupported in both directions by throwing
        // UnsupportedOperationException.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Not Supported
     */
    public int getContinuousStrobePeriod() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    
}
