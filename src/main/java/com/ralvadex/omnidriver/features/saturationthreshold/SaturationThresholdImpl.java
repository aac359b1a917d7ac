package com.ralvadex.omnidriver.features.saturationthreshold;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * Reads the saturation threshold lazily from its EEPROM slot. When the value cannot be read or
 * fails validation, the spectrometer's maximum intensity is used instead.
 */
public class SaturationThresholdImpl extends USBFeature implements SaturationThresholdGUIProvider {
    protected final int MAYA_SATURATION_THRESHOLD_SLOT = 17;
    /**
     * -1 means "not read yet". It is only ever returned before the first getSaturationThreshold
     * call.
     */
    private int saturationThreshold = -1;
    private boolean isSaturationThresholdLoaded = false;
    private USBSpectrometer spectrometer = null;
    protected String featurePath = "saturationthreshold.SaturationThresholdPanel";

    private static final short DATA_OUT = 0x0001;
	private static final short LOW_SPEED_DATA_IN = (short) 0x0081;
	private static final short MAX_PACKET_SIZE = 512;

	public USBEndpointDescriptor dataOutEndPoint = new USBEndpointDescriptor((byte) 7, (byte) 5, DATA_OUT, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
	
	public USBEndpointDescriptor lowSpeedInEndPoint = 
            new USBEndpointDescriptor( (byte)7, (byte)5, LOW_SPEED_DATA_IN, (byte)2, 
                    MAX_PACKET_SIZE, (byte)0);


	
    public SaturationThresholdImpl(USBSpectrometer parentSpectrometer, USBInterface usbInt) {
        super(usbInt);
        spectrometer = parentSpectrometer;
        // Initialize state machine
        saturationThreshold = -1;
        isSaturationThresholdLoaded = false;
    }
    
    public int getSaturationThreshold() {
        if (isSaturationThresholdLoaded == false) {
            try {
                saturationThreshold = readSaturationThresholdFromSpectrometer();
                isSaturationThresholdLoaded = true;
            } catch (IOException exception) {
                // The loaded flag stays false, so the next call tries the device again instead of
                // keeping this fallback.
                saturationThreshold = spectrometer.getMaxIntensity();
                isSaturationThresholdLoaded = false;
            }
        }

        return saturationThreshold;
    }

    /**
     * A wrong key is ignored silently, and a null key throws NullPointerException. The in-memory
     * value changes before the EEPROM write and is kept even when that write fails, which is
     * logged.
     */
    public void setSaturationThreshold(int newSaturationThreshold, String key) {
    	/* Use the key to confirm that just any user cannot
    	 * programmatically change the saturation threshold.
    	 */
    	if ( key.compareTo("wpT379hLw") != 0 ) {
    		/* Reject the set with no return.
    		 */
    		return;
    	}

    	/* Set the value in memory first, and then try to persist it to the EEPROM.
    	 * The saturation threshold will be set to the default value when loaded if 
    	 * it does not make sense.
    	 */
    	saturationThreshold  = newSaturationThreshold;
    	isSaturationThresholdLoaded = true;

        try {
        	/* In order to actually persist it in the EEPROM, the key
        	 * is required again.
        	 */
            writeSaturationThresholdToSpectrometer( key );
        } catch (IOException exception) {
            logger.severe("Saturation threshold could not be written to the EEPROM: " + exception.getMessage());
        }		
    }

    public int readSaturationThresholdFromSpectrometer()
            throws IOException {
        
        // Locks are taken in then out, the same order as in the write path, so the two paths
        // cannot deadlock each other.
        synchronized (in) {
            synchronized (out) {
                // The request is two bytes, the read command and the slot number. Up to 17 bytes
                // are read back.
                out[0] = 5;
                out[1] = (byte) MAYA_SATURATION_THRESHOLD_SLOT;
                usb.bulkOut(dataOutEndPoint, out, 2);
	        	usb.bulkIn(lowSpeedInEndPoint, in, 17);        

                // the first two bytes might be a repeat of the out buffer
                saturationThreshold = ByteRoutines.makeWord(in[3], in[2]);
                saturationThreshold &= 0xFFFF;

                // Validate the retrieved value from EEPROM slot position
                if (saturationThreshold <= 0x8000 ||
                	saturationThreshold > spectrometer.getMaxIntensity() ) {
                	
                    saturationThreshold = spectrometer.getMaxIntensity();
                }
            }
        }

        return saturationThreshold;
    }

	
    public void writeSaturationThresholdToSpectrometer(String key) throws IOException {
    	/* Writes without the correct key are silently rejected.
    	 */
    	if ( key.compareTo("wpT379hLw") != 0 ) {
    		return;
    	}
        // write the saturation threshold to the spectrometer
        synchronized (in) {
            synchronized (out) {
                // write threshold value to the spectrometer
                out[0] = 6;
                out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord( MAYA_SATURATION_THRESHOLD_SLOT ));
                out[2] = ByteRoutines.getLowByte(ByteRoutines.getLowWord( saturationThreshold ));
                out[3] = ByteRoutines.getHighByte(ByteRoutines.getLowWord( saturationThreshold ));
                usb.bulkOut(dataOutEndPoint, out, 17);
                
                /* Give the device time to complete the EEPROM write.
				 */
				try {
					// The pause is taken while both locks are held, so no other transfer on these
					// buffers reaches the device during the EEPROM write.
					Thread.sleep( 200 );
				} catch (InterruptedException e) {
					logger.severe("EEPROM write might not have completed. Please verify.");
					throw new IOException("EEPROM write might not have completed. Please verify.");
				}
            }
        }
        /* Verification of success left up to the caller. 
		 */
    }

    
    public String[] getFeatureGUIClassnames() {
        String retval [] =  { this.panelPath + "." + this.featurePath };
        return retval;
    }

private static String __extern__ = "__extern__\n" +
		"<init>,(Lcom/ralvadex/omnidriver/spectrometer/USBSpectrometer;Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n" +
		"getSaturationThreshold,()I\n" +
		"setSaturationThreshold,(ILjava/lang/String;)V\n" +
		"readSaturationThresholdFromSpectrometer,()I\n" +
		"writeSaturationThresholdToSpectrometer,(Ljava/lang/String;)V\n" +
		"getFeatureGUIClassnames,()[Ljava/lang/String;\n" +
		"";

}
