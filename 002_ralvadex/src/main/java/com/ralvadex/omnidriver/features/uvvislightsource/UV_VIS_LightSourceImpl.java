/*
 * Drives a USB light source with a visible lamp and a UV lamp by writing and reading four
 * potentiometer (POT) settings, addressed 0 to 3. The intensity setters clamp to 0–63 and write
 * through setPOTValue, while the lamp getters and on/off checks read all four bytes with
 * getPOTValues and pick one by address. Commands are built in the shared out buffer and sent to
 * dataOutEndPoint, which a subclass constructor assigns along with lowSpeedInEndPoint. setPOTValue
 * and setPowerUpPOTValues lock out only, and getPOTValues locks in, then out.
 */
package com.ralvadex.omnidriver.features.uvvislightsource;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;

import java.io.IOException;

public abstract class UV_VIS_LightSourceImpl extends USBFeature implements UV_VIS_LightSourceGUIProvider
{
	protected USBEndpointDescriptor dataOutEndPoint = null; 
	protected USBEndpointDescriptor lowSpeedInEndPoint = null;

	/**
	 * Clamp range for both intensity setters; it matches POT_MIN..POT_MAX (0..0x3F), so a clamped
	 * value is also a valid POT setting.
	 */
	private final int MIN_INTENSITY = 0;  
	private final int MAX_INTENSITY = 63; 
	private final int INTENSITY_STEP = 1; 	

	protected String featurePath = "uvvislightsource.UV_VIS_LightSourcePanel";
	
	//***********POT codes*****************
	//POT addresses
	protected static final byte POT_VISINTENSITY = (byte)0x00; //Pot 0 is the Viscible Lamp - intensity
	protected static final byte POT_UVINTENSITY = (byte)0x01; //Pot 1 is the UV Lamp - intensity
	protected static final byte POT_VISPOWER = (byte)0x02; //Pot 2 controls power to the Visible Lamp
	protected static final byte POT_BOTHPOWER = (byte)0x03; //Pot 3 controls power to both Lamps
	protected static final byte POT_MAX = (byte)0x3F; //All POTs share the same min and max
	protected static final byte POT_MIN = (byte)0x00;
	//**************************************
	
	public UV_VIS_LightSourceImpl(USBInterface usbInt)
	{
		super(usbInt);
	}

	public void setLampOn(boolean on) throws IOException
	{
		if (on) {
			// Full scale on POT 3 switches both lamps on; isLampOn treats any nonzero reading of
			// that POT as on.
			setPOTValue(POT_BOTHPOWER, POT_MAX);
		} else {
			setPOTValue(POT_BOTHPOWER, POT_MIN);
		}
	}

	public boolean isLampOn() throws IOException
	{
		byte powerSetting[] = getPOTValues();
		if (powerSetting[POT_BOTHPOWER] != 0) {
			return true; 
		} else {
			return false; 
		}
	}

	public boolean isVisLampOn() throws IOException
	{
		byte powerSetting[] = getPOTValues();
		if (powerSetting[POT_VISPOWER] != 0) {
			return true; 
		} else {
			return false; 
		}
	}

	public void setVisLampOn(boolean on) throws IOException
	{
		if (on) {
			setPOTValue(POT_VISPOWER, POT_MAX);
		} else {
			setPOTValue(POT_VISPOWER, POT_MIN);
		}
	}

	public short getVisLampIntensity()  throws IOException {
		byte visIntensity[] = getPOTValues();
		return visIntensity[POT_VISINTENSITY];
	}

	public void setVisLampIntensity(short intens)  throws IOException
	{
		// Example: 100 becomes 63 and -5 becomes 0, so the value sent is always within 0..63.
		if (intens > MAX_INTENSITY) {
			intens = MAX_INTENSITY; 
		}

		if (intens < MIN_INTENSITY) {
			intens = MIN_INTENSITY; 	
		}

		setPOTValue(POT_VISINTENSITY, intens);
	}

	public void setUVLampIntensity(short intens) throws IOException
	{
		if (intens > MAX_INTENSITY) {
			intens = MAX_INTENSITY; 
		}

		if (intens < MIN_INTENSITY) {
			intens = MIN_INTENSITY; 
		}

		setPOTValue(POT_UVINTENSITY, intens);
	}

	public short getUVLampIntensity() throws IOException
	{
		byte uvIntensity[] = getPOTValues();
		return uvIntensity[POT_UVINTENSITY]; 
	}

	public void setPowerUpPOTValues() throws IOException
	{
		// The out lock is held through the 350 ms pause, so no other command can use the buffer
		// while the stored values are applied. An interrupt is printed and kept set for the
		// caller, and the method still returns normally.
		synchronized(out){
			out[0] = 0x41; //command code for setting the power-up POT values
			out[1] = 0x01; //1 indicates basic power-up
			out[2] = (byte) 0x80; //distinguishes basic power up

			usb.bulkOut(dataOutEndPoint, out, 3);

			try {
				Thread.sleep(350);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}
		}//synchronized

		System.out.println("Set power-up pot values.");
	}

	public byte[] getPOTValues() throws java.io.IOException
	{
		// Both buffers stay locked so no other request or reply can fall between this 0x42 request
		// and its four-byte reply; this is the only method here that takes both locks.
		synchronized (in){
			synchronized (out){
				byte values[] = new byte[4];
				out[0] = 0x42;
				out[1] = 0x00;

				usb.bulkOut(dataOutEndPoint, out, 2);
				// values[i] is the setting of POT i, which is why callers index the result with
				// the POT_ address constants.
				usb.bulkIn(lowSpeedInEndPoint, values, 4);
				return values;
			}
		}
	}

	public void setPOTValue(int pot, int value) throws java.io.IOException
	{
		synchronized(out)
		{
			// Only the address is checked here; value is cast to a byte, so for example 300 is
			// sent as 44 (300 & 0xFF).
			if(pot < POT_VISINTENSITY || pot > POT_BOTHPOWER){
				throw new IllegalArgumentException("Invaild POT value. Must be between 0-3.");
			}

			out[0] = 0x40;
			out[1] = (byte)pot;
			out[2] = (byte)value;

			usb.bulkOut(dataOutEndPoint, out, 3);

			try {
				// The 10 ms pause runs while out is still held, so consecutive POT writes from any
				// thread are spaced apart.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}
		}
	}

	public int getLampIntensityMinimum() {
		return MIN_INTENSITY;
	}

	public int getLampIntensityMaximum() {
		return MAX_INTENSITY;
	}

	public int getLampIntensityIncrement() {
		return INTENSITY_STEP;
	}

	public String [] getFeatureGUIClassnames() {
		// panelPath comes from the superclass, and featurePath may be replaced by a subclass
		// constructor, as the JAZ variant does, so the name is built at call time.
		String classes [] = 
		{ 
				panelPath + "." + featurePath
		};
		return classes;
	}

	/**
	 * Lists the constructor and the public methods with their JVM type descriptors, one per line
	 * after a header line.
	 */
	private static String __extern__ = 
			"__extern__\n" +
					"<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n" +
					"setLampOn,(Z)V\n" +
					"isLampOn,()Z\n" +
					"isVisLampOn,()Z\n" +
					"setVisLampOn,(Z)V\n" +
					"getVisLampIntensity,()S\n" +
					"setVisLampIntensity,(S)V\n" +
					"setUVLampIntensity,(S)V\n" +
					"getUVLampIntensity,()S\n" +
					"setPowerUpPOTValues,()V\n" +
					"getPOTValues,()[B\n" +
					"setPOTValue,(II)V\n" +
					"getLampIntensityMinimum,()I\n" +
					"getLampIntensityMaximum,()I\n" +
					"getLampIntensityIncrement,()I\n" +
					"getFeatureGUIClassnames,()[Ljava/lang/String;\n";


}
