/*
 * Replaces the slot-based USB exchange with query and command messages sent through the STSBase
 * spectrometer, allowing up to 56 bad pixels, and skips patching when the spectrometer bins
 * pixels. The constructor loads the stored list into the cache, printing any IOException.
 */
package com.ralvadex.omnidriver.features.badpixelremoval;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.sts.STSBase;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

public class BadPixelRemovalImpl_STSBase extends BadPixelRemovalImpl{

  protected STSBase spectrometer;
  public BadPixelRemovalImpl_STSBase(STSBase sts, USBInterface usbInt, int numberOfPixels){
    super(usbInt, numberOfPixels);
    spectrometer = sts;
    try{
      badPixels = getBadPixelsFromSpectrometer();
    } catch ( java.io.IOException ex){
      ex.printStackTrace();
    }
  }

  public int[] getBadPixelsFromSpectrometer() throws IOException{
    // message id: get bad pixels
    byte[] data = spectrometer.queryDevice(1597440, null);
    // A null reply zeroes the count and returns an empty array but leaves the cached list
    // unchanged.
    if(null == data){
      this.numberOfBadPixels = 0;
      return new int[0];
    }
    // Each pixel is two bytes, low then high, and an odd trailing byte is dropped; e.g. {0x2C,
    // 0x01} gives 300.
    int[] retval = new int[data.length/2];

    for(int i = 0; i < retval.length; i++){
      retval[i] = ByteRoutines.makeWord(data[(i*2) + 1], data[(i*2)]);
    }
    // The cached list and its count are updated together.
    badPixels = retval;
    numberOfBadPixels = retval.length;
    return retval;
  }

  public int getMaximumBadPixels(){ return 56; }

  public void setBadPixelsToSpectrometer() throws IOException{
    int[] badPix = this.getBadPixels();
    int max = this.getMaximumBadPixels();
    // A null cache is sent as an empty payload; longer lists are cut to 56 pixels, 112 bytes, in
    // the same low-then-high order the read expects.
    if(null == badPix){
      badPix = new int[0];
    }
    int length = (badPix.length < max) ? badPix.length : max;
    byte[] payload = new byte[length * 2];
    for(int i = 0; i < length; i++){
      payload[(i*2)] = (byte)(badPix[i] & 0xFF);
      payload[(i*2)+1] = (byte)((badPix[i]>>8) & 0xFF);
    }
    // message id: set bad pixels
    boolean success = spectrometer.sendCommandToDevice(1597456, payload);
    // A false result from sendCommandToDevice becomes an IOException.
    if(false == success){
      throw new java.io.IOException("Failed to read back ACK.");
    }
  }

  public Spectrum removeBadPixels(Spectrum spectrum) throws IOException
  {
    // need to check if binning is enabled.
    int binningFactor = spectrometer.getPixelBinningFactor();
    // Binning factors above 1 return the spectrum unpatched; for 0 or 1 each pixel is divided by 2
    // to that power, so with factor 1 pixel 300 maps to index 150.
    if(binningFactor > 1){ // can't remove bad pixels from binned spectra.
      return spectrum;
    }
    
    double [] spec = spectrum.getSpectrum();

		for( int i=0; i<numberOfBadPixels; i++) {
      // account for the binning factor
      int index = badPixels[i]/(1<<binningFactor);
			if (index == spec.length - 1) // if the last pixel spectrum = second to last pixel
        spec[index] = spec[index - 1];
			else if (index == 0)					// if the first pixel, spectrum = 2nd pixel
        spec[index] = spec[index+1];
			else
        spec[index] = (spec[index-1] + spec[index+1])/2.0;
		}
		spectrum.setSpectrum(spec);
    return spectrum;
  }

  private static String __extern__=
  "__extern__\n"+
  "<init>,(Lcom/ralvadex/omnidriver/spectrometer/sts/STSBase;Lcom/ralvadex/omnidriver/interfaces/USBInterface;I)V\n"+
  "getBadPixelsFromSpectrometer,()[I\n"+
  "setBadPixelsToSpectrometer,()V\n"+
  "removeBadPixels,(Lcom/ralvadex/omnidriver/spectra/Spectrum;)Lcom/ralvadex/omnidriver/spectra/Spectrum;\n"+
  "getMaximumBadPixels,()I\n";
}
