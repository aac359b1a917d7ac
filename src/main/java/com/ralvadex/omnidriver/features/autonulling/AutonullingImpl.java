package com.ralvadex.omnidriver.features.autonulling;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 *	Implementation of Autonulling feature.
 *
 *
 */
public class AutonullingImpl extends USBFeature implements AutonullingGUIProvider {

	private int scanStatus = 0;
	private int scanValue = 0;
	private AutonullingConfiguration configuration = null;

	protected String featurePath = "autonulling.AutonullingPanel";

	private static final short DATA_OUT = 0x0001;
	private static final short LOW_SPEED_DATA_IN = 0x0081;
	private static final short MAX_PACKET_SIZE = (short) 512;

	/**
	 * Standard USB endpoint descriptors: length 7, type 5 (endpoint), attribute 2 (bulk), 512-byte
	 * packets. 0x0001 is OUT endpoint 1, and 0x0081 is IN endpoint 1, with bit 7 marking
	 * device-to-host.
	 */
	public USBEndpointDescriptor dataOutEndPoint
		= new USBEndpointDescriptor(
			(byte)0x07,
			(byte)0x05,
			DATA_OUT,
			(byte)0x02,
			MAX_PACKET_SIZE,
			(byte)0x00);

	public USBEndpointDescriptor lowSpeedInEndPoint
		= new USBEndpointDescriptor(
			(byte)0x07,
			(byte)0x05,
			LOW_SPEED_DATA_IN,
			(byte)0x02,
			MAX_PACKET_SIZE,
			(byte)0x00);


	/** Constructor */
	public AutonullingImpl(USBInterface usbInt) {
		super(usbInt);
		// Starts with a default configuration, so getAutonullingConfiguration returns non-null
		// unless null is set later.
		configuration = new AutonullingConfiguration();
	}

	public AutonullingConfiguration readAutonullingConfigurationFromSpectrometer()
			throws IOException {

		AutonullingConfiguration cfg= new AutonullingConfiguration();
		// Both buffers stay locked across request and reply, so code synchronizing on them cannot
		// reuse them in between.
		synchronized (in) {
			synchronized (out) {

				// query slot 0x11 for the autonulling values

				out[0] = (byte) 5;
				out[1] = (byte) 0x11;
				usb.bulkOut(dataOutEndPoint, out, 2);
				// The reply is read as 17 bytes, and the configuration fields start at in[2].
				usb.bulkIn(lowSpeedInEndPoint, in, 17);
				cfg.setEnabled(in[2]);
				cfg.setTemperatureCompensationEnabled(in[3]);

				// Two bytes, low first: in[4]=0x34 and in[5]=0x12 give 0x1234.
				cfg.setDarkValue(ByteRoutines.makeWord(in[5], in[4]));
				// Also a 16-bit low-first value, widened to long with zero upper bytes.
				long temp =
					ByteRoutines.makeDWord((byte) 0x00, (byte) 0x00, in[7], in[6]);
				cfg.setSaturationValue(temp);
			}
		}
		return cfg;
	}

	/** Returns an indicator representing the current state of autonulling. */
	public int getAutonullingScanStatus(){ return scanStatus; }
		
	/**
	 * Returns an indicator of the percent of the scans completed 
	 * for the current autonulling scan.
	 */
	public int getAutonullingScanValue(){ return scanValue; }

	/** Returns the current AutonullingConfiguration. */
	public AutonullingConfiguration getAutonullingConfiguration(){ return configuration; }
	
	/** Sets the current AutonullingConfiguration. */
	public void setAutonullingConfiguration(AutonullingConfiguration configuration) { this.configuration = configuration; }
	
	/** Writes the current AutonullingConfiguration to the spectrometer. */
	public void writeAutonullingConfigurationToSpectrometer() throws IOException{}

	/** Sets the indicator to a value */
	public void setAutonullingScanStatus(int scanStatus){ this.scanStatus = scanStatus; }
		
	public void setAutonullingScanValue(int scanValue){ this.scanValue = scanValue; }

	/**
	 *	Returns a list of GUI Classnames that implement this feature.
	 *	@return String[] - GUI classnames.
	 */
	public String[] getFeatureGUIClassnames() {
		return new String[] { panelPath + "." + featurePath };
	} 

}
