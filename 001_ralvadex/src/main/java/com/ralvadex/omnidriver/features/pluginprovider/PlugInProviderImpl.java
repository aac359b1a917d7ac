package com.ralvadex.omnidriver.features.pluginprovider;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.features.i2cbus.I2CBus;
import com.ralvadex.omnidriver.features.i2cbus.I2CBusImplFPGA;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.plugin.SpectrometerPlugIn;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;
import com.ralvadex.uniusb.USBEndpointDescriptor;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * USB implementation of the PlugInProvider feature.
 */

public abstract class PlugInProviderImpl extends USBFeature
	implements PlugInProvider
{
	/**
	 * The maximum number of plugins that we reserve space for.
	 */
	protected static final int MAX_PLUGINS = 6;

	/**
	 * Both endpoints start as null and are used exactly as assigned by the commands below.
	 */
	public USBEndpointDescriptor dataOutEndPoint = null;
	public USBEndpointDescriptor lowSpeedInEndPoint = null;

	protected Spectrometer spectrometer;

	/**
	 * Create a new PlugInProviderImpl
	 *
	 * @param u
	 * @param spec
	 */
	public PlugInProviderImpl(USBInterface u, Spectrometer spec)
	{
		super(u);
		spectrometer = spec;
	}
	
	
	/**
	 * Tells the spectrometer to detect which plugins are available.
	 * 
	 * @throws IOException if something goes wrong during I/O.
	*/
	public void detectPlugIns()
		throws IOException
	{
		// Holding the lock on out keeps another thread from overwriting the shared command byte
		// before it is sent.
		synchronized(out)
		{
			logger.fine("Detecting plugins...");
			out[0] = 13; // CMD 13 : Detect Plugins
			usb.bulkOut(dataOutEndPoint, out, 1);
		}
	}
	
	/**
	 * Asks the spectrometer how many plugins are installed.
	 * 
	 * @return the number of plugins attatched to the spectrometer
	 * @throws IOException if something goes wrong during I/O.
	 */
	public int getNumberOfPlugIns()
		throws IOException
	{
		// The locks are taken in the order in, then out, as in initializePlugIns. Keeping the same
		// order in both methods avoids deadlock between them.
		synchronized(in)
		{
			synchronized(out)
			{
				int numPlugIns = -1;
				out[0] = 11; // CMD 11: Read Plugins
				usb.bulkOut(dataOutEndPoint, out, 1);
	        	usb.bulkIn(lowSpeedInEndPoint, in, 1);
	        	numPlugIns = in[0];
	        	logger.fine("Number of plugins: " + (numPlugIns - 1));
				// The reply byte is reduced by one before it is returned, so a reply of 3 gives 2.
				// A reply of 0 gives -1, and because in[0] is a signed byte, 0xFF gives -2.
				return numPlugIns - 1; 
			}
		}
	}

    /**
     * Gets the ID of the plugin(s) attached to the spectrometer.
     * 
     * @return array containing plugin IDs.  The actual number of plugins installed can be determined by
     * removing trailing '0' entries from this list.
     * @throws IOException if something goes wrong during I/O.
     */
    public byte[] initializePlugIns()
        throws IOException
    {
        // The device replies with MAX_PLUGINS+1 = 7 bytes. Only the first 6 are kept, and the last
        // is dropped.
        byte[] b = new byte[MAX_PLUGINS+1];
        byte[] result = new byte[MAX_PLUGINS];

        synchronized(in)
        {
            synchronized(out)
            {
                out[0] = 12; // CMD 12: Initialize Plugins
                usb.bulkOut(dataOutEndPoint, out, 1);
                usb.bulkIn(lowSpeedInEndPoint, b, MAX_PLUGINS+1);

                for(int i = 0; i < MAX_PLUGINS; i++)
                {
                    result[i] = b[i];
                }
                logger.fine("Plugins initialized.");
            }
        }


        // Write zeros to the I2C device at 0x52, then read it back and take
        // byte 3 of the reply as the fourth entry. I2C failures are ignored.
        try
        {
            // This I2C exchange runs after the in and out locks are released.
            I2CBus i2cBus = new I2CBusImplFPGA(usb);
            byte addr = 0x52;
            byte[] data = new byte[] { 0x0, 0x0, 0x0, 0x0 };

            i2cBus.setI2CBytes(addr, (byte)4, data);
            try
            {
                // There is a 20 ms pause between the write and the read-back. If the thread is
                // interrupted, the interruption is logged and the read still proceeds.
                Thread.sleep(20);
            }
            catch(InterruptedException ex)
            {
                Logger.getLogger(PlugInProviderImpl.class.getName()).log(Level.SEVERE, null, ex);
                Thread.currentThread().interrupt();
            }
            data = i2cBus.getI2CBytes(addr, (byte)8);
            // This overwrites slot 3 whatever the command-12 reply held there. If any I2C call
            // throws IOException, slot 3 keeps the command-12 value.
            result[3] = data[3];
        }
        catch (IOException e)
        {
            /*empty*/
        }

        return result;
    }

	/**
	 * Checks to see if a specific plugin is installed.
	 * @param plugInNumber the plugin to query about.
	 * @return true if the queried plugin is installed. False otherwise.
	 * @throws IOException if something goes wrong during I/O.
	 */
	public boolean isPlugInDetected(int plugInNumber)
		throws IOException
	{
		// Every call sends command 12 and repeats the I2C exchange.
		byte[] plugIns = initializePlugIns();
		
		for (int i = 0; i < MAX_PLUGINS; i++) {
			// IDs are compared as signed bytes, so only values from -128 to 127 can match.
			if (plugIns[i] == plugInNumber) {       
				logger.fine("Plugin detected.");
				return true;
			}
       }
       return false;
	}
	
	public SpectrometerPlugIn[] getPlugIns()
		throws IOException
	{
        logger.finest("In readPlugIns()");
    	byte[] ids;
    	int numFound = 0;
    	SpectrometerPlugIn[] plugIns;

    	plugIns = new SpectrometerPlugIn[MAX_PLUGINS];

       ids = initializePlugIns();

       for (int i = 0; i < MAX_PLUGINS; i++) {
    	   // Zero marks an empty slot. Non-zero IDs are packed to the front of plugIns in the
    	   // order they are found.
    	   if (ids[i] != (byte)0x0) {
    		   String className = SpectrometerPlugIn.getClassName(ids[i]);
    		   try
    		   {
    			   Class[] argTypes = { USBSpectrometer.class, USBInterface.class };
    			   Class c = Class.forName(className);

    			   Constructor constructor = c.getConstructor(argTypes);
    			   // The plugin class needs a public (USBSpectrometer, USBInterface) constructor.
    			   // The spectrometer passed in must be a USBSpectrometer, or newInstance throws.
    			   plugIns[numFound] = (SpectrometerPlugIn)constructor.newInstance(spectrometer, usb);
    			   numFound++;
    		   } catch (Exception e) {
    			   logger.severe("Detect plugins: Couldn't find the right class, or classloader/security problem.");
    			   e.printStackTrace();
    			   // Any single failure discards the plugins already built, and the whole call
    			   // returns null.
    			   return null;
    		   }
    	   }
    		   
       }
       // The array is trimmed to the plugins actually built, so the result is empty when every ID
       // is zero.
       SpectrometerPlugIn[] result = new SpectrometerPlugIn[numFound];
       for (int i = 0; i < numFound; i++) {       
    	   logger.fine("Plugin detected.");
    	   result[i] = plugIns[i];           
       }
       return result;
	}

}
