package com.ralvadex.omnidriver.features.irradiancecalibrationfactor;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * Implements {@link IrradianceCalibrationFactor}.
 * 
 */
public abstract class IrradianceCalibrationFactorImpl
	extends USBFeature
	implements IrradianceCalibrationFactorGUIProvider
{

	/**
	 * Relative to panelPath; getFeatureGUIClassnames joins the two with a dot.
	 */
	protected String featurePath = "irradiancecalibrationfactor.IrradianceCalibrationFactorPanel";
	
	// USB EndPoints
	/** The standard data out endpoint of the device */
	public USBEndpointDescriptor dataOutEndPoint = null;
	/** The standard low speed data in endpoint of the device */
	public USBEndpointDescriptor lowSpeedInEndPoint = null;
	
	
	/**
	 * Constructs an <CODE>IrradianceCalibrationFactorImpl</CODE> object from a 
	 * <CODE>USBInterface</CODE> object.
	 * @param usb A <CODE>USBInterface</CODE> object.
	 */
	public IrradianceCalibrationFactorImpl(USBInterface usb) {
		super(usb);
	}
	
	
	public double[] getIrradianceCalibrationFactors(byte address)
		throws IOException
	{
		// Lock in, then out; the setters lock only out. Keep this order wherever both are taken so
		// two threads cannot deadlock.
		synchronized (in)
		{
			synchronized (out)
			{
				byte[] tmpDoubleArray = new byte[60]; //irrad coeffs
				double[] result;

				// Read configuration data out of device
				out[0] = (byte)(0x6D & 0xFF);
				// Config address to read
				out[1] = ByteRoutines.getLowByte(
						ByteRoutines.getLowWord(address));
				// The address goes out low byte first after the 0x6D read command, so the request
				// is three bytes.
				out[2] = ByteRoutines.getHighByte(
						ByteRoutines.getLowWord(address));

				// Write request to device
				usb.bulkOut(dataOutEndPoint, out, 3);

				// Read data from device
				usb.bulkIn(lowSpeedInEndPoint, tmpDoubleArray, 
						tmpDoubleArray.length);

				// Convert returned byte array into a double array
				result = new double[tmpDoubleArray.length];
				// The device answers with 60 bytes and each byte becomes one double, so the result
				// always has 60 entries.
				for (int i = 0; i < tmpDoubleArray.length; i++)
					result[i] = ByteRoutines.byteToDouble(tmpDoubleArray[i]);
				
				logger.fine("Retrieved irradiance calibration information"
						+ "from an EEPROM memory address.");
				return result;
			}
		}
	}
	////////////////////////////////////////////////////////////////////////////

	
	public void setIrradianceCalibrationFactors(byte address, double[] data)
		throws IOException
	{
		// Don't do anything if we don't have a good array to set
		if (data == null || data.length <= 0)
			return;
		
		synchronized (out)
		{
			// Three header bytes plus at most 60 values; data must hold no more than 60 entries or
			// the copy below goes out of bounds.
			byte[] tmpDoubleArray = new byte[63]; //irrad coeffs

			if (data.length != 60){
				for (int i = tmpDoubleArray.length - 1; i > 2; i--)
					tmpDoubleArray[i] = 0;
			}

			tmpDoubleArray[0] = (byte)(0x6E & 0xFF);
			// Config address to write
			tmpDoubleArray[1] = ByteRoutines.getLowByte(
					ByteRoutines.getLowWord(address));
			tmpDoubleArray[2] = ByteRoutines.getHighByte(
					ByteRoutines.getLowWord(address));

			// Send the data
			for (int i = 0; i < data.length; i++)
			{
				// Each value is narrowed to one byte with its fraction dropped, e.g. 3.7 is sent
				// as 3; a shorter array leaves the remaining bytes zero.
				tmpDoubleArray[i+3] = (byte)data[i];
			}
			
			usb.bulkOut(dataOutEndPoint, tmpDoubleArray, tmpDoubleArray.length);
			
			logger.fine("Irradiance Calibration: Wrote 60" +
					" bytes of data to an EEPROM memory address.");
		}
	}

	/////////////////////////////////////////////////////////////////////////////
	
	
	private static String __extern__ =
		"__extern__\n" +
		"<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n" +
		"getIrradianceCalibrationFactors,(B)[D\n" +
		"setIrradianceCalibrationFactors,(B[D)V\n" +
		"getFeatureGUIClassnames,()[Ljava/lang/String;\n" +
		"";
	
	
	
	
	////////////////////////////////////////////////////////////////////////////
	/*                Implement GUIProvider Interface                         */
	////////////////////////////////////////////////////////////////////////////
	
	
	public String[] getFeatureGUIClassnames(){
		String[] panelnames = new String[1];
		panelnames[0] = 
			panelPath + "." + this.featurePath;
		return panelnames;
	}
}
