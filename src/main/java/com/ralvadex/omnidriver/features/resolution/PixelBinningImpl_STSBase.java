/*
 * Gives pixel binning for an STSBase spectrometer. The maximum factor is queried from the device,
 * the minimum is fixed at 0, and setting a factor sends a device command. The constructor loads
 * calibration coefficients, puts the device at the minimum factor and reads the unbinned
 * wavelengths. It then derives one wavelength table per factor by averaging runs of 2^factor
 * adjacent wavelengths. Pixel counts come from dividing 1024 by 2^factor.
 */
package com.ralvadex.omnidriver.features.resolution;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.sts.STSBase;
import com.ralvadex.omnidriver.spectrometer.sts.SpectrometerChannelSTSBase;

import java.io.IOException;

public class PixelBinningImpl_STSBase extends USBFeature implements PixelBinningGUIProvider
{
	//What this object 'knows' about
	protected STSBase spectrometer;
	/**
	 * Holds the factor the device last accepted. It starts at 0 to match the minimum factor sent
	 * in the constructor.
	 */
	private int binningMode = 0;

	//For the GUI
	protected String featurePath = "resolution."+"PixelBinningPanel";

	//for bookkeeping
	private double [][] wavelengths;
	
	//Constructor
	public PixelBinningImpl_STSBase(STSBase sts, USBInterface usbInt) {
		super(usbInt);
		spectrometer=sts;
		SpectrometerChannelSTSBase channel = null;
		int min = getMinimumBinningFactor();
		int max = getMaximumBinningFactor();		
		// With min 0 and max 3 this makes 4 tables; if the maximum query fails it returns 0,
		// leaving only the unbinned table.
		wavelengths = new double[(max-min)+1][]; //one wavelength array per supported binning factor
		try {
			channel = new SpectrometerChannelSTSBase(spectrometer,new Coefficients(),0);
			channel.getCoefficientsFromSpectrometer();//force retrieve from EEPROM
			// put the firmware on the minimum binning factor so the unbinned wavelengths can be read
			spectrometer.sendCommandToDevice(1114768, new byte[] { (byte)(min & 0xff) });
			binningMode = 0;
			wavelengths[0]=new double[getPixelCountForBinningFactor(min)];// most pixels
			for (int j = 0; j < wavelengths[0].length; j++) {
				wavelengths[0][j] = channel.getWavelength(j);		
			}
			for (int i = 1; i < wavelengths.length; i++) {
				int factor = i + min;
				wavelengths[i] = new double[getPixelCountForBinningFactor(factor)];
				// For factor 2, pixelWidth is 4 and super-pixel j averages wavelengths[0][4j]
				// through [4j+3]; 256 super-pixels end at index 1023.
				int pixelWidth = 1 << factor; // 2^factor
				for (int j = 0; j < wavelengths[i].length; j++) {
					int offset = j * pixelWidth;
					double averageWavelength =0.0;					
					for(int k=0; k<pixelWidth; k++)
					{
						averageWavelength += wavelengths[0][offset+k];						
					}
					wavelengths[i][j] = averageWavelength/pixelWidth;	
				}
			}
		} catch (IOException ioe) {
			//something went wrong, pixel binning != supported use default:
			binningMode = 0;
			ioe.printStackTrace();
			// On IOException each table gets its expected length but stays zero-filled, so callers
			// still receive arrays of the right size.
			for (int i=0;i<wavelengths.length;i++) {
				wavelengths[i] = new double[getPixelCountForBinningFactor(i+min)];
				
			}
		} catch (Exception e){
			// Here tables not filled before the failure remain null.
			e.printStackTrace();
		}
	}
	
	public int getPixelBinningFactor() {
		return binningMode;
	}


	public int getMaximumBinningFactor() {
		int retval = 0;
		try {
			// The device is queried on every call, and byte 0 of the reply is taken as the maximum
			// factor; a null or empty reply or an IOException yields 0.
			byte[] bytes = spectrometer.queryDevice(1114753,	new byte[0]);
			// bytes[0]: max binning factor
			if ((null == bytes) || (0 == bytes.length)) {
				retval = 0;
			} else {
				retval = bytes[0];
			}
		} catch (IOException ioe) {
			retval = 0;
			ioe.printStackTrace();
		}
		return retval;
	}

	public int getMinimumBinningFactor() {
		return 0;		
	}


	public void setPixelBinningFactor(int requestedBinningFactor)	throws IOException {
		// Only the low byte of the requested factor is sent; it is not checked against the minimum
		// or maximum here.
		boolean success = spectrometer.sendCommandToDevice(1114768, new byte[] { (byte) requestedBinningFactor });
		if (false == success) {
			throw new IOException("Failed to set binning factor to "+ requestedBinningFactor);
		}
		// The factor is recorded only after the device accepts it, so binningMode keeps its old
		// value when the command fails.
		binningMode = requestedBinningFactor;
		spectrometer.updateBinningFactor();//update plugin sts specifics
	}


	public int getPixelCountForBinningFactor(int binningFactor) {
		int numberOfPixels = 1024;
		int pixelWidth = 1 << binningFactor; // 2^factor

		// For example, factor 0 gives 1024 pixels and factor 3 gives 1024 / 8 = 128.
		return numberOfPixels / pixelWidth;
	}

	public double[] getWavelengthsForBinningFactor(int binningFactor) {
		// The factor is used directly as the table index, which matches the layout because min is
		// 0; a factor above the maximum throws ArrayIndexOutOfBoundsException.
		return wavelengths[binningFactor];
	}
	public String[] getFeatureGUIClassnames() {
		return new String[] {panelPath+"."+featurePath};
	}
	
	static private String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/omnidriver/spectrometer/sts/STSBase;Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\ngetPixelBinningFactor,()I\ngetMaximumBinningFactor,()I\ngetMinimumBinningFactor,()I\nsetPixelBinningFactor,(I)V\ngetPixelCountForBinningFactor,(I)I\ngetWavelengthsForBinningFactor,(I)[D\ngetFeatureGUIClassnames,()[Ljava/lang/String;\n";
}
