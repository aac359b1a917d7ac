/*
 * Drives a Raman spectrometer's CCD shutter over USB and keeps a cached open/closed flag.
 * openShutter and closeShutter each send a six-byte command on the spectrometer's endpoint 1 and
 * read the reply from endpoint 3 into the shared in buffer. Each changes the flag only when reply
 * byte 6 is 1. getShutterState and isShutterOpen read that flag without touching the device, so it
 * starts false and only reflects commands sent through this object. getFeatureGUIClassnames names
 * the panel class for the GUI.
 */
package com.ralvadex.omnidriver.spectrometer.mmsraman.features.ccdshutter;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer.MMSRamanSpectrometer;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

public class CCDShutterImpl extends USBFeature implements CCDShutterGUIProvider {

    /**
     * Supplies the USB endpoints: index 1 carries commands and index 3 carries replies.
     */
    private MMSRamanSpectrometer spectrometer = null;

    /**
     * Last value built by getShutterState: 1 when open, 0 when closed.
     */
    private byte shutterState;

    private boolean shutterOpen;

	protected String featurePath = "mmsraman.ccdshutter.CCDShutterPanel";

    public CCDShutterImpl(USBInterface usbInt, MMSRamanSpectrometer spec) throws java.io.IOException {
        super(usbInt);
        spectrometer = spec;
    }

    /**
     * Derived from the cached flag with no USB transfer; for example, after a successful
     * openShutter it returns 0x01.
     */
    public byte getShutterState() {
        shutterState = (shutterOpen) ? (byte) 0x01
                : (byte) 0x00;
        return shutterState;
    }

    public boolean isShutterOpen() {
    	return shutterOpen;
    }
    
    public void openShutter() throws IOException {
        boolean status;
        final int size = 6;

        // Locks in before out, the same order every transfer in this document uses, so a request
        // and its reply can't be interleaved with another transfer on these buffers.
        synchronized (in) {
            synchronized (out) {
                // command byte, then the message length as a little-endian 32-bit value
                out[0] = (byte) 0x07;
                // With size 6 the four length bytes come out as 06 00 00 00.
                out[1] = ByteRoutines.getLowByte(ByteRoutines
                        .getLowWord(size));
                out[2] = ByteRoutines.getHighByte(ByteRoutines
                        .getLowWord(size));
                out[3] = ByteRoutines.getLowByte(ByteRoutines
                        .getHighWord(size));
                out[4] = ByteRoutines.getHighByte(ByteRoutines
                        .getHighWord(size));
                out[5] = (byte) 0x01;

                usb.bulkOut(spectrometer.getEndpoint(1), out, size);
                // Reads up to 64 reply bytes; byte 6 is the status, and 1 means success.
                usb.bulkIn(spectrometer.getEndpoint(3), in, 64);

                status = (in[6] == (byte) 0x01);
                // On success the cached flag ends up true; on failure it keeps its old value, and
                // only a stderr message reports it, with no exception.
                if (status) {
                    shutterOpen = (in[7] == 0x01);
                    System.out.println("CCD shutter opened.");
                    shutterOpen = true;
                } else
                    System.err.println("Error opening CCD Shutter.");
            }
        }

    }

    /**
     * Same exchange as openShutter but with command byte 0x08; on success the cached flag ends up
     * false.
     */
    public void closeShutter() throws IOException {
        boolean status;
        final int size = 6;

        synchronized (in) {
            synchronized (out) {
                // command byte, then the message length as a little-endian 32-bit value
                out[0] = (byte) 0x08;
                out[1] = ByteRoutines.getLowByte(ByteRoutines
                        .getLowWord(size));
                out[2] = ByteRoutines.getHighByte(ByteRoutines
                        .getLowWord(size));
                out[3] = ByteRoutines.getLowByte(ByteRoutines
                        .getHighWord(size));
                out[4] = ByteRoutines.getHighByte(ByteRoutines
                        .getHighWord(size));
                out[5] = (byte) 0x01;

                usb.bulkOut(spectrometer.getEndpoint(1), out, size);
                usb.bulkIn(spectrometer.getEndpoint(3), in, 64);

                status = (in[6] == (byte) 0x01);
                if (status) {
                    shutterOpen = (in[7] == 0x01);
                    System.out.println("CCD shutter closed.");
                    shutterOpen = false;
                } else
                    System.err.println("Error closing CCD Shutter.");
            }
        }

    }

    /** 
     * @return Returns the feature GUI class names.
     */
    public String[] getFeatureGUIClassnames() {
        // Prefixes the inherited panelPath to this feature's panel name, giving a single entry.
        return new String[] { panelPath + "." + featurePath };
    }
}
