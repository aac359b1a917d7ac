/*
 * Handles plug-ins attached to the spectrometer through its firmware. Each query puts a one-byte
 * command into the inherited out buffer, sends it on dataOutEndPoint and, where a reply is
 * expected, reads it from lowSpeedInEndPoint. Both endpoints start null, so a subclass must set
 * them before any call. isPlugInDetected and getPlugIns both start from initializePlugIns, which
 * returns six id slots. getPlugIns turns each non-zero id into a plug-in object by reflection.
 */
package com.ralvadex.omnidriver.features.pluginprovider;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.plugin.SpectrometerPlugIn;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;
import com.ralvadex.uniusb.USBEndpointDescriptor;

import java.io.IOException;
import java.lang.reflect.Constructor;

public abstract class PlugInProviderImpl extends USBFeature
    implements PlugInProvider {

    /**
     * Both endpoints are public and stay null here until a subclass constructor assigns them.
     */
    public USBEndpointDescriptor dataOutEndPoint = null;
    public USBEndpointDescriptor lowSpeedInEndPoint = null;
    /**
     * Number of id slots kept from the firmware reply and scanned by the lookup methods.
     */
    private static final int MAX_PLUGINS = 6;
    /**
     * Passed to every plug-in constructor in getPlugIns.
     */
    private Spectrometer spectrometer;

    public PlugInProviderImpl(USBInterface usbInt, Spectrometer spec) {
        super (usbInt);
        this.spectrometer = spec;
    }

    /**
     * Instructs the firmware to detect all currently attached plugins.
     */
    public void detectPlugIns() throws IOException {
        // Only out is locked because no reply is read; the lock keeps another thread from
        // overwriting the command byte before bulkOut sends it.
        synchronized (out) {
            logger.fine("Detecting plugins...");
            out[0] = 0x0D;

            usb.bulkOut (dataOutEndPoint, out, 1);
        }
    }

    /**
     * Returns number of plug-ins
     *
     * @return number of plug-ins currently attached to the spectrometer
     */
    public int getNumberOfPlugIns() throws IOException {
        // Locks in before out, the same order initializePlugIns uses, so the two methods cannot
        // deadlock while each holds a buffer across the request and its reply.
        synchronized (in) {
            synchronized (out) {
                int numPlugIns = -1;
                out[0] = 0x0B;
                usb.bulkOut (dataOutEndPoint, out, 1);

                usb.bulkIn (lowSpeedInEndPoint, in, 1);

                numPlugIns = in[0];
                logger.fine("Number of plugins: " + (numPlugIns - 1));
                // One is subtracted from the firmware count, so a reply byte of 3 gives 2. The
                // byte is signed, so a reply of 0 gives -1.
                return numPlugIns - 1;
            }
        }
    }

    /**
     * Initialize the list of currently installed plug-ins.
     * 
     * @return an array of plug-in ids assigned by firmware
     * @throws IOException if there are any communication problems
     */
    public byte[] initializePlugIns() throws IOException {
        synchronized (in) {
            synchronized (out) {
                byte b[] = new byte[7];
                byte ids[] = new byte[MAX_PLUGINS];
                out[0] = 0x0C;
                usb.bulkOut (dataOutEndPoint, out, 1);
                
                // The reply goes into a fresh 7-byte array rather than the shared in buffer, and
                // only its first six bytes are copied into ids.
                usb.bulkIn (lowSpeedInEndPoint, b, 7);
                
                for (int i = 0; i < MAX_PLUGINS; i++) {
                    ids[i] = b[i];
                }
                logger.fine("Plugins initialized.");
                return ids;
            }
        }
    }

    /**
     * @return true if a plug-in with the given id is attached
     */
    public boolean isPlugInDetected(int idNumber) throws IOException {
        byte[] plugInList = null;
        
        // Each call queries the firmware again. Slot bytes are sign-extended before the
        // comparison, so idNumber can match only values in -128..127.
        plugInList = this.initializePlugIns();
        for (int i = 0; i < MAX_PLUGINS; i++) {
            if (plugInList[i] == idNumber) {
                logger.info("Plugin detected.");
                return true;
            }
        }
        
        return false;
    }
    
    public SpectrometerPlugIn[] getPlugIns() throws IOException {
        SpectrometerPlugIn plugIns[] = new SpectrometerPlugIn[MAX_PLUGINS];
        SpectrometerPlugIn theList[];
        String className;
        int numFound = 0;

        logger.finest("In readPlugIns()");

        byte[] ids = initializePlugIns();

        for (int i = 0; i < MAX_PLUGINS; i++) {
            
            // Zero marks an empty slot. For ids {5,0,9,0,0,0}, two plug-ins are built and the
            // result has length 2, in slot order.
            if (ids[i] != 0x00) { // found a plugin
                className = SpectrometerPlugIn.getClassName(ids[i]);

                try {
                    // A plugin looks like:
                    // XYZPlugin(USBSpectrometer spectrometer, USBInterface usb)
                    Class[] argTypes = new Class[] { 
                        USBSpectrometer.class,
                        USBInterface.class
                    };
                    Class c = Class.forName(className);
                    Constructor constructor = c.getConstructor(argTypes);
                    // Reflection throws if the class has no public (USBSpectrometer, USBInterface)
                    // constructor or if spectrometer is not a USBSpectrometer; the catch below
                    // handles either case.
                    plugIns[numFound] = (SpectrometerPlugIn) constructor.newInstance( new Object[] {spectrometer, usb});
                    numFound++;
                }
                catch (Exception ex) {
                    // Couldn't find the className, or security problem with classloading
                    logger.severe("Detect plugins: Couldn't find the right class, or classloader/security problem.");
                    ex.printStackTrace();
                    // Any single failure returns null for the whole call and drops the plug-ins
                    // already built.
                    return null;
                }
            }
        }

        // Copies only the filled prefix, so the returned array holds no null entries.
        theList = new SpectrometerPlugIn[numFound];
        for (int i = 0; i < numFound; i++) {
            logger.info("Plugin detected.");
            theList[i] = plugIns[i];
        }

        return theList;
    }
}
