package com.ralvadex.omnidriver.features.highgainmode;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * The HighGainModeImpl.java class allows you to control the High Gain mode of a
 * ZephIR spectrometers detector camera. Not all ZephIR spectrometers come with
 * High Gain mode functionality.
 * 
 */
public class HighGainModeImpl extends USBFeature implements
		HighGainModeGUIProvider {
	protected Spectrometer spec; 

	/**
	 * A common constructor.
	 * 
	 * @param usb
	 *            the usb connection
	 * @param spec
	 *            the spectrometer holding the System ROM Default
	 */
	public HighGainModeImpl(USBInterface usb, Spectrometer spec) {
		super(usb);
		this.spec = spec; 
	}

	// endpoint addresses
	private static final short DATA_OUT = 0x02;
	private static final short LOW_SPEED_DATA_IN = 0x87;

	// maxPacketSize
	private static final short MAX_PACKET_SIZE = 64;

	// end point descriptors
	public USBEndpointDescriptor dataOutEndPoint = new USBEndpointDescriptor(
			(byte) 7, (byte) 5, DATA_OUT, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
	/**
	 * Address 0x87 has bit 7 set, so this is IN endpoint 7. DATA_OUT 0x02 is OUT endpoint 2, and
	 * both use 64-byte packets.
	 */
	public USBEndpointDescriptor lowSpeedInEndPoint = new USBEndpointDescriptor(
			(byte) 7, (byte) 5, LOW_SPEED_DATA_IN, (byte) 2, MAX_PACKET_SIZE,
			(byte) 0);

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralvadex.omnidriver.features.highgainmode.HighGainMode#setHighGain(boolean)
	 */
	public void setHighGain(boolean gain) throws IOException {
		// The out buffer is shared by the feature, so the command bytes are built and sent while
		// holding its lock.
		synchronized (out) {

			byte byteOn = (byte) (gain ? (byte) 1 : (byte) 0);

			// Command 0x0c is followed by the gain as a 16-bit value, low byte first. On sends 0c
			// 01 00 and off sends 0c 00 00.
			out[0] = (byte) 0x0c;
			out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(byteOn));
			out[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(byteOn));
			usb.bulkOut(dataOutEndPoint, out, 3);

			logger.fine("InGaAs detector gain mode set to (0:Low, 1:High): "
					+ byteOn);
		}
	}

	/**
	 * Set the System ROM Default for High Gain Mode.   The default setting can
	 * be set to either HighGain (on) or LowGain (off).  Not all spectrometers
	 * support this Feature.  
	 * 
	 * @param gain Gain off (low gain) if false, on (high gain) if true.
	 * @exception IOException
	 */
	public void setHighGainDefault(boolean gain) throws IOException {
		// The ROM default is kept in info slot 17 as the text "enabled" or "disabled", and
		// getHighGainDefault reads the same slot.
		if (gain)
			spec.setInfo(17, "enabled");
		else
			spec.setInfo(17, "disabled");
	}

	/**
	 * Get the System ROM Default for High Gain Mode.     Not all spectrometers
	 * support this Feature.  
	 * 
	 * @return System ROM Default Gain value.   Low Gain if false, High Gain 
	 *                     if true.
	 * @exception IOException
	 */
	public boolean getHighGainDefault() throws IOException
	{
		boolean		rc = false; 
		String result = spec.getInfo(17); 
		
		// Any text other than the two known values gives false (low gain). getInfo must not return
		// null here.
		if (result.equals("enabled"))
			rc = true;
		else if (result.equals("disabled"))
			rc = false; 
		else 
			System.out.println("No Default value for High Gain Mode enable found, defaulting to 'disabled'."); 
		return rc;
	}

	protected String featurePath = "highgainmode.HighGainModePanel";

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralvadex.omnidriver.interfaces.GUIProvider#getFeatureGUIClassnames()
	 */
	public String[] getFeatureGUIClassnames() {
		return new String[] { panelPath + "." + featurePath };
	}

}
