package com.ralvadex.omnidriver.features.detectortemperature;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.sts.STSBase;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * Reads the detector temperature through an STSBase device.
 */
public class DetectorTemperatureImpl_STSBase extends DetectorTemperatureImpl
{
	protected STSBase spectrometer;

	public DetectorTemperatureImpl_STSBase(STSBase sts, USBInterface usbInt)
	{
		super(usbInt);
		spectrometer = sts;
	}

	@Override
	public double getDetectorTemperatureCelsius() throws IOException
	{
		// The request carries a one-byte payload of zero; the reply must hold at least 4 bytes.
		byte[] data = spectrometer.queryDevice(0x40_0001, new byte[] { 0 });
		// Checking that data was returned and holds at least 4 bytes.
		if ((null != data) && (data.length >= 4))
		{
			// The 4 little-endian bytes hold the bits of a float.
			int asInt = ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
			// The float widens to double exactly; e.g. bytes 00 00 C8 41 give bits 0x41C80000,
			// which is 25.0.
			return Float.intBitsToFloat(asInt);
		}
		// Reached on a null reply or one shorter than 4 bytes; longer replies are accepted and
		// only the first 4 used.
		throw new IOException("Failed to read temperature.");
	}

	// Parameter info for all public methods and constructors.
	private static String __extern__ = "__extern__\n" + "<init>,(Lcom/ralvadex/omnidriver/spectrometer/sts/STSBase;Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n" + "getDetectorTemperatureCelsius,()D\n";
}
