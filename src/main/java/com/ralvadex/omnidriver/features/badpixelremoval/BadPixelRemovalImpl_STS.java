package com.ralvadex.omnidriver.features.badpixelremoval;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.sts.STS;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * Talks to the device through the STS query and command messages, and the list holds at most 56
 * pixels.
 */
public class BadPixelRemovalImpl_STS extends BadPixelRemovalImpl {
	protected STS spectrometer;
	
	/**
	 * Class constructor
	 * @param sts 			- the {@link STS} to which this feature belongs
	 * @param usbInt		- the USBInterface over which to send commands
	 * @param numberOfPixels- the number of pixels in the spectrometer's detector
	 */

	public BadPixelRemovalImpl_STS(STS sts, USBInterface usbInt, int numberOfPixels){
		super(usbInt, numberOfPixels);
		this.spectrometer = sts;
		try{
			// An IOException is only printed.
			badPixels = getBadPixelsFromSpectrometer();
		}catch(IOException ex){ ex.printStackTrace(); }
	}

	/**
	 * 
	 * @return an integer array of the pixel which have been marked as 'bad'
	 */
	public  int[] getBadPixelsFromSpectrometer() throws IOException {
		// request the bad pixel list
		byte[] data = spectrometer.queryDevice(1597440, null );
		// No reply means an empty list and a count of 0.
		if( null == data ){ 
			this.numberOfBadPixels = 0;
			return new int[0];
		}
		// Two bytes per pixel, low byte first, e.g. 0x2C, 0x01 gives 300. An odd trailing byte is
		// dropped.
		int[] retval = new int[data.length/2];
		for(int i=0; i< retval.length; i++){
			retval[i] = ByteRoutines.makeWord(data[i*2+1],data[i*2]);
		}
		
		// The cached list and its count are updated together.
		this.badPixels = retval;
		this.numberOfBadPixels = retval.length;
		return retval;
	}

	public void setBadPixelsToSpectrometer() throws IOException {
		int[] badPix = getBadPixels();
		int max = getMaximumBadPixels();
		if( null == badPix ) badPix = new int[0] ;
		// Lists longer than 56 are cut to the first 56 without notice.
		int length = (badPix.length < max ? badPix.length : max) ;
		byte[] payload = new byte[length * 2];
		for(int i=0; i<length; i++){
			payload[i*2 +0] = (byte)( (badPix[i]     ) & 0xFF );
			payload[i*2 +1] = (byte)( (badPix[i] >> 8) & 0xFF );
		}
		// send the bad pixel list
		boolean success = spectrometer.sendCommandToDevice(1597456, payload );
		// A false result from the device becomes an IOException.
		if( false == success ){ 
			throw new IOException("Failed to read back ACK.");
		}
	}


	/**
	 * Removes bad pixels from a spectrum by replacing each one with the
	 * interpolated value [ x(n) = (x(n-1) + x(n+1))/2 ], or with its only
	 * neighbour at either end of the spectrum.
	 * For binning factors above 1 the spectrum is returned unaltered.
	 */
	public Spectrum removeBadPixels( Spectrum spectrum) throws IOException {
		int binningFactor = spectrometer.getPixelBinningFactor();
		if(binningFactor > 1){ return spectrum;
		}else{
			double dataBuf[] = spectrum.getSpectrum();
			int index ;
			for(int i=0;i<this.numberOfBadPixels;i++){
				// Scales the pixel index by 1 << binningFactor: factor 0 keeps it and factor 1
				// halves it, e.g. 301 becomes 150.
				index = this.badPixels[i] / (1 << binningFactor);
				if (index == (dataBuf.length-1)) dataBuf[index] = dataBuf[index-1];
				else if (index == 0)	dataBuf[index] = dataBuf[index+1];
				else dataBuf[index] = (dataBuf[index-1]+dataBuf[index+1])/2;
			}
			spectrum.setSpectrum(dataBuf);
		}
		return spectrum ;
	}

	public int getMaximumBadPixels(){
		return 56;
	}
	
	/*
	 * ExternFeature Info 
	 */
	private static String __extern__ = 
		"__extern__\n"
		+"<init>,(Lcom/ralvadex/omnidriver/spectrometer/sts/STS;Lcom/ralvadex/omnidriver/interfaces/USBInterface;I)V\n"
		+"getBadPixelsFromSpectrometer,()[I\n"	
		+"setBadPixelsToSpectrometer,()V\n"
		+"removeBadPixels,(Lcom/ralvadex/omnidriver/spectra/Spectrum;)Lcom/ralvadex/omnidriver/spectra/Spectrum;\n"
		+"getMaximumBadPixels,()I\n"
		+""
		;
}
