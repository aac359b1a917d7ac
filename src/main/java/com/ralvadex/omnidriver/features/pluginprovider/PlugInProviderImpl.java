package com.ralvadex.omnidriver.features.pluginprovider;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.plugin.SpectrometerPlugIn;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.uniusb.USBEndpointDescriptor;

import java.io.IOException;
import java.lang.reflect.Constructor;

/**
 *  Defines the interface to manage plug-ins that can be connected to a
 * USB-class instrument. A plug in may be an accessory for a spectrometer, such as
 * a thermoelectric cooler.
 * <p>
 */

public abstract class PlugInProviderImpl extends USBFeature implements PlugInProvider
{
	private static final int MAX_PLUGINS = 6;

	private Spectrometer spectrometer;

	public USBEndpointDescriptor dataOutEndPoint = null;

	public USBEndpointDescriptor lowSpeedInEndPoint = null;

	public PlugInProviderImpl(USBInterface usbInt, Spectrometer spec)
	{
		super(usbInt);
		spectrometer=spec;
	}

	/**
	 *  Detect plug-ins to the USB-class instrument
	 *
	 * @throws  IOException  if USB communication fails
	 */
	public void detectPlugIns()
		throws IOException
	{
		// Only out is locked, because no reply is read.
		synchronized (out)
		{
			logger.fine("Detecting plugins...");
			// detect plug-ins command
			out[0]=13;
			usb.bulkOut(dataOutEndPoint, out, 1);
		}
	}
 
	/**
	 *  Return the number of plug-ins detected on the spectrometer
	 *
	 * @return                 The numberOfPlugIns value
	 * @throws  IOException  if USB communication fails
	 */
	public int getNumberOfPlugIns()
		throws IOException
	{
		synchronized (in)
		{
			synchronized (out)
			{
				int numPlugIns=-1;
	
				// query number of plug-ins command
				out[0]=11;
				usb.bulkOut(dataOutEndPoint, out, 1);
				usb.bulkIn(lowSpeedInEndPoint, in, 1);
	
				// The byte is signed, so a reply above 127 becomes negative. For example, a reply
				// of 3 returns 2.
				numPlugIns=(int)in[0];
	
				logger.fine("Number of plugins: " + (numPlugIns - 1));
				return(numPlugIns - 1);
			}
		}
	}

	/**
	 *  Returns an array specifying the plug-in devices
	 * detected during the POST.  For instance, if the first plug-in
	 * has an ID of '1', then the first element of the array
	 * would be '1'.
	 *
	 * @return                 The initializePlugIns value
	 * @throws  IOException  if USB communication fails
	 */
	public byte[] initializePlugIns()
		throws IOException
	{
		synchronized (in)
		{
			synchronized (out)
			{
				byte b[]=new byte[MAX_PLUGINS+1];
				byte[] result=new byte[MAX_PLUGINS];
	
				// initialize plug-ins command
				out[0]=12;
				usb.bulkOut(dataOutEndPoint, out, 1);
				// Reads MAX_PLUGINS+1 bytes (7), but only the first 6 are returned.
				usb.bulkIn(lowSpeedInEndPoint, b, MAX_PLUGINS+1);
	
				for (int i=0; i < MAX_PLUGINS; i++)
				{
					result[i] = b[i];
				}
				logger.fine("Plugins initialized.");
				return(result);
			}
		}
	}

	/**
	 *  Return whether the ID can be found among the detected plug-ins
	 *
	 * @param  id                      id to check for
	 * @return                         true if a plug-in with this ID was detected
	 * @throws  IOException  if USB communication fails
	 */
	public boolean isPlugInDetected(int id)
		throws IOException
	{
		byte plugIns[]=initializePlugIns();
	
		for (int i=0; i < MAX_PLUGINS; i++)
		{
			if (plugIns[i]==id)
			{
				logger.fine("Plugin detected.");
				return(true);
			}
		}
		return(false);
	}

	/**
	 * Instantiates the plug-ins found. Returns an array of the plug-ins found,
	 * or null if one of them could not be instantiated.
	 */
	public SpectrometerPlugIn[] getPlugIns() throws IOException
	{
		Constructor constructor;
		SpectrometerPlugIn plugIns[]=new SpectrometerPlugIn[MAX_PLUGINS];
		byte ids[];

		logger.finest("In readPlugIns()");
		
		int numFound=0;
		ids = initializePlugIns();

		for (int i=0; i<MAX_PLUGINS;i++)
		{
			// A zero ID marks an empty slot. Found plug-ins are packed at the front of plugIns, in
			// slot order.
			if (ids[i]!=0)
			{
				String className = SpectrometerPlugIn.getClassName(ids[i]);
				Class c;

				try
				{
					Class argumentTypes[] = {
							usbSpectrometerClass!=null?usbSpectrometerClass:(usbSpectrometerClass=classForName("com.ralvadex.omnidriver.spectrometer.USBSpectrometer")),
							usbInterfaceClass!=null?usbInterfaceClass:(usbInterfaceClass=classForName("com.ralvadex.omnidriver.interfaces.USBInterface"))};

					c = Class.forName(className);
					// The plug-in class needs a public constructor taking exactly
					// (USBSpectrometer, USBInterface).
					constructor = c.getConstructor(argumentTypes);
					plugIns[numFound]=(SpectrometerPlugIn) constructor.newInstance(spectrometer,usb);
					numFound++;
					
				}catch (Exception e)
				{
					logger.severe("Detect plugins: Couldn't find the right class, or classloader/security problem.");
					e.printStackTrace();
					// One failure discards every plug-in already built and returns null, not a
					// partial array.
					return null;
				}
			}
		}
		// No plug-ins gives a zero-length array, not null.
		SpectrometerPlugIn result[] = new SpectrometerPlugIn[numFound];

		for (int i=0; i<numFound; i++)
		{
			logger.fine("Plugin detected.");
			result[i]=plugIns[i];
		}
		return(result);
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// This is an Error, so it is not caught by the catch (Exception) in getPlugIns.
			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
		}
	}
	
	private static String __extern__ =
		"__extern__\n" +
		"<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;Lcom/ralvadex/omnidriver/spectrometer/Spectrometer;)V\n" +
		"detectPlugIns,()V\n" +
		"getNumberOfPlugIns,()I\n" +
		"initializePlugIns,()[B\n" +
		"isPlugInDetected,(I)Z\n" +
		"getPlugIns,()[Lcom/ralvadex/omnidriver/plugin/SpectrometerPlugIn;\n";
	static Class usbSpectrometerClass;
	static Class usbInterfaceClass;
}
