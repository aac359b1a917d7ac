/*
 * Controls VIS and NIR lamp potentiometers by sending three-byte commands over a USB bulk endpoint
 * and caching each written value in potValues. The lamp setters clamp their input and then call
 * setPOTValue, and the getters and on/off checks read only that cache, never the device. A lamp
 * counts as on whenever its cached value is not POT_MIN.
 */
package com.ralvadex.omnidriver.features.visnirlightsource;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;

import java.io.IOException;

public class VIS_NIR_LightSourceImpl extends USBFeature implements VIS_NIR_LightSource
{
	protected USBEndpointDescriptor dataOutEndPoint = null;
	protected USBEndpointDescriptor lowSpeedInEndPoint = null;

	protected final int MIN_INTENSITY=0;
	protected final int MAX_INTENSITY=4095;
	protected final int INTENSITY_STEP=1;

	protected String featurePath = "uvvislightsource.UV_VIS_LightSourcePanel";

	protected static final byte POT_VISINTENSITY = (byte)0x00;
	protected static final byte POT_NIRINTENSITY = (byte)0x01;
	protected static final byte POT_BOTHPOWER = (byte)0x02;
	protected static final short POT_MAX = (short)0x0FFF;
	protected static final short POT_MIN = (short)0x0000;

	/**
	 * Indexed by POT_VISINTENSITY (0), POT_NIRINTENSITY (1) and POT_BOTHPOWER (2), and all start at POT_MAX.
	 * getPOTValues returns this same array, so callers see later updates.
	 */
	protected short[] potValues = {POT_MAX,POT_MAX,POT_MAX};

	public VIS_NIR_LightSourceImpl(USBInterface usbInt)
	{
		super(usbInt);
	}

	public short[] getPOTValues() throws IOException
	{
		return potValues;
	}

	public void setPOTValue(int pot, short intensity)  throws IOException
	{
		// Locking on the shared out buffer keeps concurrent callers from mixing their bytes before
		// bulkOut sends them.
		synchronized(out)
		{
			// Indices 0 to 3 are accepted, but potValues has only three slots, so index 3 is sent
			// to the device without being cached.
			if(pot < 0 || pot > 3)
				throw new IllegalArgumentException("Invaild POT value. Must be between 0-3.");

			// The frame is command byte 0x40, then the pot index, then the intensity cast to its
			// low byte.
			out[0] = (byte)0x40;
			out[1] = (byte)pot;
			out[2] = (byte)intensity;
			usb.bulkOut(dataOutEndPoint,out,3);
			if(pot < potValues.length)
				potValues[pot] = intensity;
			// The 10 ms pause runs while the lock is still held, which spaces out back-to-back
			// writes; an interrupt re-sets the thread's interrupt flag.
			try{Thread.sleep(10);}
			catch(InterruptedException e)
			{e.printStackTrace(); Thread.currentThread().interrupt();}
		}
	}

	public void setNIRLampOn(boolean lampon)  throws IOException
	{
		// NIR on/off writes slot POT_BOTHPOWER (2), not POT_NIRINTENSITY, and isNIRLampOn reads
		// that same slot.
		if(lampon)
			setPOTValue(POT_BOTHPOWER,POT_MAX);
		else
			setPOTValue(POT_BOTHPOWER,POT_MIN);
	}

	public boolean isNIRLampOn() throws IOException
	{
		return potValues[POT_BOTHPOWER]!=POT_MIN;
	}

	public void setVisLampOn(boolean vislampon)  throws IOException
	{
		if(vislampon)
			setPOTValue(POT_VISINTENSITY,POT_MAX);
		else
			setPOTValue(POT_VISINTENSITY,POT_MIN);
	}

	public boolean isVisLampOn() throws IOException
	{
		return potValues[POT_VISINTENSITY]!=POT_MIN;
	}

	public void setVisLampIntensity(short visintensity)  throws IOException
	{
		// Clamps into 0..4095, so 5000 becomes 4095 and -3 becomes 0.
		if(visintensity > POT_MAX)
			visintensity = POT_MAX;
		if(visintensity < POT_MIN)
			visintensity = POT_MIN;
		setPOTValue(POT_VISINTENSITY,visintensity);
	}

	public short getVisLampIntensity() throws IOException
	{
		return potValues[POT_VISINTENSITY];
	}

	public void setNIRLampIntensity(short nirintensity) throws IOException
	{
		if(nirintensity > POT_MAX)
			nirintensity = POT_MAX;
		if(nirintensity < POT_MIN)
			nirintensity = POT_MIN;
		setPOTValue(POT_NIRINTENSITY,nirintensity);
	}

	public short getNIRLampIntensity() throws IOException
	{
		return potValues[POT_NIRINTENSITY];
	}

	public int getLampIntensityMinimum() { return MIN_INTENSITY; }
	public int getLampIntensityMaximum() { return MAX_INTENSITY; }
	public int getLampIntensityIncrement() { return INTENSITY_STEP; }

	/**
	 * Does nothing here; subclasses that need device setup override it.
	 */
	public void initialize()
	{};


/**
 * Lists the constructor and each method with its JVM type descriptor, e.g. (IS)V for
 * setPOTValue(int, short).
 */
private static String __extern__ =
					"__extern__\n"
				+   "<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n"
				+	"getPOTValues,()[S\n"
				+	"setPOTValue,(IS)V\n"
				+	"setNIRLampOn,(Z)V\n"
				+	"isNIRLampOn,()Z\n"
				+	"setVisLampOn,(Z)V\n"
				+	"isVisLampOn,()Z\n"
				+	"setVisLampIntensity,(S)V\n"
				+	"getVisLampIntensity,()S\n"
				+	"setNIRLampIntensity,(S)V\n"
				+	"getNIRLampIntensity,()S\n"
				+	"getLampIntensityMinimum,()I\n"
				+	"getLampIntensityMaximum,()I\n"
				+	"getLampIntensityIncrement,()I\n"
				+	"initialize,()V\n"
				;
}
