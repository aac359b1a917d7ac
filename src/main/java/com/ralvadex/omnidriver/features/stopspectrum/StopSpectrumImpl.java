package com.ralvadex.omnidriver.features.stopspectrum;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * Concrete implementation of the StopSpectrum feature, which stops
 * spectral acquisition with a single USB command.
 */
public class StopSpectrumImpl extends USBFeature implements StopSpectrumGUIProvider
{
	protected String featurePath   = "stopspectrum.StopSpectrumPanel";

	/**
	 * The referenced constants are compile-time constants, so using them before their declaration
	 * is allowed.
	 */
	public USBEndpointDescriptor  dataOutEndPoint       = new USBEndpointDescriptor((byte)0x07, (byte)0x05, DATA_OUT,            (byte)0x02, MAX_PACKET_SIZE, (byte)0x00);

	// USB endpoint addresses
	private static final short MAX_PACKET_SIZE = 64;
	private static final short DATA_OUT = 0x2;         //data out

	public StopSpectrumImpl(USBInterface usbInt)
	{
		super(usbInt);	
	}
	
	/** 
	 * Stop spectral aquisition with the stop aqsuisition ( 0X1E ) USB command. 
     */
	public void stopSpectralAcquisition() throws IOException
	{
		// Holding the out lock keeps other writers from changing the shared buffer before bulkOut
		// sends it.
		synchronized(out){
			out[0] = (byte)0x1E;  //the USB command:  stop acquisition
			// The argument is zero, so both parameter bytes are 0x00 and the command is three
			// bytes long.
			out[1] = ByteRoutines.getLowByte( ByteRoutines.getLowWord(0) );
			out[2] = ByteRoutines.getHighByte( ByteRoutines.getLowWord(0) );
			usb.bulkOut(dataOutEndPoint, out, 3);
			logger.fine("Spectral aquisition stopped.");
		}
	}



	/** Return a 1-element String array containing the fully qualified classname of the GUI panel*/
	public String[] getFeatureGUIClassnames()
	{
		return ( new String[]{panelPath + "." + featurePath} );
	}

private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\nstopSpectralAcquisition,()V\ngetFeatureGUIClassnames,()[Ljava/lang/String;\n";

}
