package com.ralvadex.omnidriver.features.badpixelremoval;

import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * Device I/O goes through query and command calls on the provider, not through the slot transfers
 * of the base class.
 */
public class BadPixelRemovalImpl_STS3 extends BadPixelRemovalImpl{

  protected OceanBinaryProtocolProvider device;
  public BadPixelRemovalImpl_STS3(OceanBinaryProtocolProvider obp, 
				  USBInterface usbInt, 
				  int numberOfPixels){
    super(usbInt, numberOfPixels);
    device = obp;
    try{
      badPixels = getBadPixelsFromSpectrometer();
    } catch ( java.io.IOException ex){
      ex.printStackTrace();
    }
  }
  
  /**
     Read the bad pixels set in the spectrometer. 
     Updates this objects internal cache of the 
     bad pixels.
  */
  public int[] getBadPixelsFromSpectrometer() throws IOException{
    // message id: get bad pixels
    byte[] data = device.queryDevice(5376,
				     null);
    // No reply means no bad pixels: the count is 0 and the constructor caches an empty array.
    if(null == data){
      this.numberOfBadPixels = 0;
      return new int[0];
    }
    // Two bytes per pixel, low byte first; an odd trailing byte is dropped.
    int[] retval = new int[data.length/2];

    for(int i = 0; i < retval.length; i++){
      retval[i] = 
	ByteRoutines.makeWord(data[(i*2) + 1], 
			      data[(i*2)]);
    }
    // The cached list and its count are updated together.
    badPixels = retval;
    numberOfBadPixels = retval.length;
    return retval;
  }
  
  
  public int getMaximumBadPixels(){ return 56; }
  /**
     Set the list of bad pixels for the spectrometer.
  */
  public void setBadPixelsToSpectrometer() throws IOException{
    int[] badPix = this.getBadPixels();
    int max = this.getMaximumBadPixels();
    if(null == badPix){
      badPix = new int[0];
    }
    // Lists longer than 56 are cut to 56, and a null list sends an empty payload.
    int length = (badPix.length < max) ? badPix.length : max;
    byte[] payload = new byte[length * 2];
    for(int i = 0; i < length; i++){
      // Low byte first, so pixel 300 goes out as 0x2C, 0x01; bits above 16 are dropped.
      payload[(i*2)] = (byte)(badPix[i] & 0xFF);
      payload[(i*2)+1] = (byte)((badPix[i]>>8) & 0xFF);
    }
    // message id: set bad pixels
    boolean success = device.sendCommandToDevice(5377, payload);
    // A false return from the command becomes an IOException.
    if(false == success){
      throw new java.io.IOException("Failed to read back ACK.");
    }
  }
  
  /**
     Perform the bad pixel removal.  If the spectra in question are
     binned, no bad pixels are removed.
   */
  public Spectrum removeBadPixels(Spectrum spectrum) throws IOException
  {
    // these spectrometers have no pixel binning, so their spectra are never binned
    int binningFactor = 0;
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
  "<init>,(Lcom/ralvadex/omnidriver/interfaces/OceanBinaryProtocolProvider;Lcom/ralvadex/omnidriver/interfaces/USBInterface;I)V\n"+
  "getBadPixelsFromSpectrometer,()[I\n"+
  "setBadPixelsToSpectrometer,()V\n"+
  "removeBadPixels,(Lcom/ralvadex/omnidriver/spectra/Spectrum;)Lcom/ralvadex/omnidriver/spectra/Spectrum;\n"+
  "getMaximumBadPixels,()I\n";
}
