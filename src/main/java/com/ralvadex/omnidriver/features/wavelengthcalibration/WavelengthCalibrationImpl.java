package com.ralvadex.omnidriver.features.wavelengthcalibration;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;

import java.io.IOException;

/**
* A class implementing the wavelength calibration feature.  Coefficients of
* enabled channels are kept in their SpectrometerChannel; coefficients of
* disabled channels are kept here and read from or written to the
* spectrometer's info slots.
*/
public class WavelengthCalibrationImpl extends USBFeature implements WavelengthCalibrationGUIProvider
{
  private Spectrometer spectrometer = null;
  private Coefficients[] coefficients = null;
  private int numChannels = 0;
  private boolean[] infoReadFailed = null;

  /**
  * A String which represents the location of the WavelengthCalibrationPanel
  * class, relative to panelPath.  When the full class name is requested,
  * this is the second part.
  */
  protected String featurePath = "wavelengthcalibration.WavelengthCalibrationPanel";

  /**
   * Sizes the local store to the channel count read once here. Entries start null and are filled
   * only for channels without a SpectrometerChannel.
   */
  public WavelengthCalibrationImpl(com.ralvadex.omnidriver.interfaces.USBInterface usb, Spectrometer spec) {
    super(usb);
    spectrometer = spec;
    numChannels = spectrometer.getNumberOfChannels();
    coefficients = new Coefficients[numChannels];
    infoReadFailed = new boolean[numChannels];
  }
  
  /**
   * c needs an entry for every channel. The locks are taken in the order in, then out, and other
   * code holding both must use the same order to avoid deadlock. An IOException from a channel
   * stops the loop after all local copies already hold c.
   */
  public void writeWavelengthCoefficientsToSpectrometer(Coefficients[] c) throws IOException
  {
    SpectrometerChannel[] channels = spectrometer.getChannels();
    synchronized (in) {
      synchronized (out) {
        setWavelengthCalibrationCoefficients(c);
        
        // A channel without a SpectrometerChannel has its coefficients
        // written through the spectrometer's info slots. Else, the channel
        // writes its own coefficients.
        for (int i = 0; i < numChannels; i++) {
          if( channels == null || null == channels[i] ) {
            // This stores c[i] itself, replacing the copy made above, so later changes by the
            // caller show through.
            setDisabledChannelsCoefficients(i, c[i]);
          }
          else {
            channels[i].setWavelengthCalibration();
            // send the coefficients to the spectrometer
            channels[i].setSpectrometerChannelInfoCoefficients(c[i]);
          }
        }
      }
    }
  }
  
  /**
   * Channels without a SpectrometerChannel are read from the info slots on first use and again
   * after a failed read, and are cached after that. The internal array is returned, so caller
   * edits reach this object.
   */
  public Coefficients[] readWavelengthCalibrationCoefficientsFromSpectrometer()
  {
    SpectrometerChannel[] channels = spectrometer.getChannels();

    for (int i = 0; i < numChannels; i++) {
    	if( channels == null || null == channels[i] ) {
    		if (null == coefficients[i] || infoReadFailed[i]) {
      			coefficients[i] = new Coefficients(getDisabledChannelsCoefficients(i));
    		}
    	}
    	else {
	      try
	      {
	        // The device is re-read once per enabled channel. On failure the error is only printed
	        // and the channel's current coefficients are used.
	        spectrometer.getCoefficientsFromSpectrometer();
	      }
	      catch (IOException e)
	      {
	        e.printStackTrace(); 
	      }
	      coefficients[i] = new Coefficients(channels[i].getCoefficients());
		}
    }
    return coefficients;
  }
  
  /**
   * Each entry is copied. c must not be longer than the channel count, and a shorter c leaves
   * later channels unchanged. Nothing is written to the info slots of channels without a
   * SpectrometerChannel.
   */
  public void setWavelengthCalibrationCoefficients(Coefficients[] c)
  {
    Coefficients[] temp = new Coefficients[c.length];
    SpectrometerChannel[] channels = spectrometer.getChannels();

    for (int i = 0; i < c.length; i++) {
      temp[i] = new Coefficients(c[i]);
      if( channels == null || null == channels[i] ) {
      	coefficients[i] = temp[i];
      	infoReadFailed[i] = false;
      }
      else {
        channels[i].setCoefficients(temp[i]);
				channels[i].setSpectrometerChannelInfoCoefficients(temp[i]);
      }
  	}
  }
  
  /**
   * The array is new, but its entries are the live objects, so changing them changes the stored
   * calibration.
   */
  public Coefficients[] getWavelengthCalibrationCoefficients()
  {
    SpectrometerChannel[] channels = spectrometer.getChannels();
    Coefficients[] c = new Coefficients[numChannels];
    
    for (int i = 0; i < numChannels; i++) {
	    if( channels == null || null == channels[i] ) {
        c[i] = coefficients[i];
	    }
	    // By default, get wavelength coefficients from spectrometer.
	    else {
        c[i] = channels[i].getCoefficients();
			}
    }
    
    return(c);
  }
  
  /**
   * For a channel without a SpectrometerChannel, its coefficients must have been read or set
   * first, or this throws NullPointerException.
   */
  public double[] getWavelengths(int channel)
  {
    double[] wl;
    SpectrometerChannel[] channels = spectrometer.getChannels();
    if( channels == null || null == channels[channel]) {
	    wl = coefficients[channel].getWlCoefficients();
    }
    // By default, get wavelength coefficients from spectrometer.
    else {
	    wl = channels[channel].getCoefficients().getWlCoefficients();
    }
    return(wl);
  }
  
  /**
   * For a channel without a SpectrometerChannel only the local copy changes. It reaches the device
   * on writeWavelengthCoefficientsToSpectrometer.
   */
  public void setWavelengths(double[] wl, int channel)
  {
    SpectrometerChannel[] channels = spectrometer.getChannels();
    if( channels == null || null == channels[channel]) {
	    coefficients[channel].setWlCoefficients(wl);
	    infoReadFailed[channel] = false;
    }
    // By default, set wavelengths of spectrometer channel.
    else {
	    channels[channel].getCoefficients().setWlCoefficients(wl);
	    channels[channel].setSpectrometerChannelInfoCoefficients(channels[channel].getCoefficients() );
    }
  }
  
  /**
   * Info slots hold the four coefficients as text. With one channel they are slots 1-4. With more
   * channels, channel i uses slots 2+4i to 5+4i, so channel 1 uses slots 6-9. The result is also
   * cached; after a failed device read the channel is read again next time.
   */
  private Coefficients getDisabledChannelsCoefficients(int channelIndex) {       
    Coefficients c = new Coefficients();
    infoReadFailed[channelIndex] = false;
    int slotOffset = 0;
    if(1 < numChannels) {
      slotOffset = 1 + channelIndex*4;
    }
    try {
			try {
      	c.setWlIntercept( Double.parseDouble( spectrometer.getInfo(  1
                                              						+ slotOffset ) ) );
      	c.setWlFirst( Double.parseDouble( spectrometer.getInfo(  2
                                        						+ slotOffset ) ) );
      	c.setWlSecond( Double.parseDouble( spectrometer.getInfo( 3
                                       							 + slotOffset ) ) );
      	c.setWlThird( Double.parseDouble( spectrometer.getInfo(  4
                                      							+ slotOffset ) ) );
      }
      catch( NumberFormatException nfe ) {
        // Unparseable text falls back to intercept 0 and slope 1, so each wavelength equals its
        // pixel index.
        c.setWlIntercept( 0 );
        c.setWlFirst( 1 );
        c.setWlSecond( 0 );
        c.setWlThird( 0 );
        logger.warning("ERROR: " + nfe.getMessage() );
        logger.warning("ERROR: cannot read wavelength coefficients from spectrometer. Setting to pixel indices." );
        // These re-reads can throw IOException, and the outer catch then keeps the fallback
        // values until the next read.
        logger.warning("Intercept was [" + spectrometer.getInfo(  1
                                             + slotOffset ) + "]" );
        logger.warning("First was [" + spectrometer.getInfo( 2
                                           + slotOffset ) + "]" );
        logger.warning("Second was [" + spectrometer.getInfo( 3
                                            + slotOffset ) + "]" );
        logger.warning("Third was [" + spectrometer.getInfo(  4
                                            + slotOffset ) + "]" );
      }
    }
    catch( IOException io ){
      logger.warning("Error getting disabled channel's coefficients.");
      infoReadFailed[channelIndex] = true;
    }
    coefficients[channelIndex] = c;
    return c;
  }
  private void setDisabledChannelsCoefficients(int channelIndex, Coefficients c) throws IOException {
    int slotOffset = 0;
    if(1 < numChannels) {
      slotOffset = 1 + channelIndex*4;
    }
    
    // This uses the same slot layout as getDisabledChannelsCoefficients. A failure midway leaves
    // earlier slots written, is logged and passed on, and the local copy is still replaced.
    try {
    	spectrometer.setInfo(  1
                                              						+ slotOffset, Double.toString( c.getWlIntercept() ) );
      	spectrometer.setInfo(  2
                                        						+ slotOffset, Double.toString( c.getWlFirst() ) );
      	spectrometer.setInfo( 3
                                       							 + slotOffset, Double.toString( c.getWlSecond() ) );
      	spectrometer.setInfo(  4
                                      							+ slotOffset,Double.toString( c.getWlThird() ) );
    }
    catch( IOException io ){
      logger.warning("Error writing disabled channel's coefficients.");
      throw io;
    }
    finally {
      coefficients[channelIndex] = c;
    }
  }
  private SpectrometerChannel[] getChannels() {
    return spectrometer.getChannels();
  }
  
      /**
	 * Returns an array containing the fully qualified class name for GUI components
       * which can be used to get information or recieve information via this feature.
	 * 
	 * @return Fully qualified classes:
	 * <ul>
	 *         <li>panelPath + ".wavelengthcalibration.WavelengthCalibrationPanel"</li>
	 * </ul>
	 * 
	 * @see com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationGUIProvider
	 */
	public String[] getFeatureGUIClassnames() {
		return new String[] { panelPath + "." + featurePath };
	}

	  
	private static String __extern__ =
	  "__extern__\n" +
	  "<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;Lcom/ralvadex/omnidriver/spectrometer/Spectrometer;)V\n" +
	  "writeWavelengthCoefficientsToSpectrometer,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n" +
	  "readWavelengthCalibrationCoefficientsFromSpectrometer,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n" +
	  "setWavelengthCalibrationCoefficients,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n" +
	  "getWavelengthCalibrationCoefficients,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n" +
	  "getWavelengths,(I)[D\n" +
	  "setWavelengths,([DI)V\n" +
	  "getFeatureGUIClassnames,()[Ljava/lang/String;\n";
}
