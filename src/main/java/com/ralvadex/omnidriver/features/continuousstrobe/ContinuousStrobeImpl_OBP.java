/*
 * Reads and writes continuous strobe settings by exchanging numbered messages with the device
 * through an OceanBinaryProtocolProvider. Each setter packs its value into a little-endian payload
 * and throws IOException when sendCommandToDevice reports failure. Each getter sends a query and
 * rebuilds a 32-bit value from the first four reply bytes. On an IOException or a null or short
 * reply it returns 0, or false for enable. Nothing read back is cached, so every getter call is a
 * device round trip.
 */
package com.ralvadex.omnidriver.features.continuousstrobe;

import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * <P>
 * The Class ContinuousStrobeImpl_OBP.
 * </P>
 */
public abstract class ContinuousStrobeImpl_OBP extends ContinuousStrobeImpl {
  
  /**
   * Set by setContinuousStrobeDelay before the command is sent, so it holds the requested value
   * even if sending fails. No getter reads it.
   */
  protected Integer period_usec;
  /**
   * Set the same way by setDelayAfterIntegration, before its command is sent.
   */
  protected Integer strobe_width_usec;  

  /**
   * Assigned only in the constructor. A null provider makes every setter and getter fail with a
   * NullPointerException, which the getters' IOException handlers do not catch.
   */
  protected OceanBinaryProtocolProvider device = null;
	protected String featurePath = "continuousstrobe.ContinuousStrobePanel";

  

  public ContinuousStrobeImpl_OBP(OceanBinaryProtocolProvider obp, USBInterface usbInt)
  {
    super(usbInt);
    device = obp;
  }

  
  /* (non-Javadoc)
   * @see com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe#getContinuousStrobeDelayMinimum()
   */
  public int getContinuousStrobeDelayMinimum()
  {
    try
    {
      byte[] dataIn = device.queryDevice(0x00310002, new byte[1]);
      
      // A reply shorter than four bytes gives 0, which cannot be told apart from a device minimum
      // of 0.
      if ((null == dataIn) || (dataIn.length < 4))
      	return 0;
      
      // Reply bytes are passed highest index first, matching the little-endian order the setters
      // write. A reply of E8 03 00 00 gives 1000.
      return ByteRoutines.makeDWord(dataIn[3], dataIn[2], dataIn[1], dataIn[0]);
    }
    catch (IOException e)
    {
      return 0;
    }    
  }

  
  /* (non-Javadoc)
   * @see com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe#getContinuousStrobeDelayMaximum()
   */
  public int getContinuousStrobeDelayMaximum()
  {
    try
    {
      byte[] dataIn = device.queryDevice(0x00310003, new byte[1]);
      if ((null == dataIn) || (dataIn.length < 4))
        return 0;
      
      return ByteRoutines.makeDWord(dataIn[3], dataIn[2], dataIn[1], dataIn[0]);
    }
    catch (IOException e)
    {
      return 0;
    }   
  }


  /* (non-Javadoc)
   * @see com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe#getContinuousStrobeDelayIncrement(int)
   */
  public int getContinuousStrobeDelayIncrement(int magnitude)
  {
    try
    {
      byte[] dataIn = device.queryDevice(0x00310004, new byte[1]);
      if ((null == dataIn) || (dataIn.length < 4))
        return 0;
      
      return ByteRoutines.makeDWord(dataIn[3], dataIn[2], dataIn[1], dataIn[0]);
    }
    catch (IOException e)
    {
      return 0;
    }       
  }


  /* (non-Javadoc)
   * @see com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe#setContinuousStrobeDelay(int)
   */
  public void setContinuousStrobeDelay(int usec) throws IOException
  {
    period_usec = usec;
    byte[] data = new byte[4];
    // Low byte first: 1000 µs, which is 0x000003E8, becomes E8 03 00 00.
    data[0] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(usec));
    data[1] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(usec));
    data[2] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(usec));
    data[3] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(usec));    
    
    // A false result from the provider is turned into an IOException.
    boolean success = device.sendCommandToDevice(0x00310010, data);
    if(false == success)
      throw new IOException("Failed to set continuous strobe delay."); 
  }


  /* (non-Javadoc)
   * @see com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe#getContinuousStrobeDelay()
   */
  public Integer getContinuousStrobeDelay()
  {
    try
    {
      // Reads the current delay back from the device rather than returning period_usec.
      byte[] dataIn = device.queryDevice(0x00310000, new byte[1]);
      if ((null == dataIn) || (dataIn.length < 4))
        return 0;
      
      return ByteRoutines.makeDWord(dataIn[3], dataIn[2], dataIn[1], dataIn[0]);
    }
    catch (IOException e)
    {
      return 0;
    }      
  }


  /* (non-Javadoc)
   * @see com.ralvadex.omnidriver.interfaces.FeatureGUIProvider#getFeatureGUIClassnames()
   */
  public java.lang.String[] getFeatureGUIClassnames()
  {
    return new String[] {panelPath + "." + featurePath};
  }

  
  


  /* (non-Javadoc)
   * @see com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe#setDelayAfterIntegration(int)
   */
  public void setDelayAfterIntegration(int delay) throws IOException
  {
    // Cached in strobe_width_usec and sent with its own message code, in the same four-byte
    // little-endian layout as the delay.
    strobe_width_usec = delay;
    byte[] data = new byte[4];
    data[0] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(delay));
    data[1] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(delay));
    data[2] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(delay));
    data[3] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(delay));    
    
    boolean success = device.sendCommandToDevice(0x00310015, data);
    if(false == success)
      throw new IOException("Failed to set continuous strobe width."); 
  }

  
  /* (non-Javadoc)
   * @see com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe#getDelayAfterIntegration()
   */
  public int getDelayAfterIntegration()
  {
    try
    {
      byte[] dataIn = device.queryDevice(0x00310005, new byte[1]);
      if ((null == dataIn) || (dataIn.length < 4))
        return 0;
      
      return ByteRoutines.makeDWord(dataIn[3], dataIn[2], dataIn[1], dataIn[0]);
    }
    catch (IOException e)
    {
      return 0;
    }       
  }


  /* (non-Javadoc)
   * @see com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe#setContinuousEnable(boolean)
   */
  public void setContinuousEnable(boolean value) throws IOException
  {
    byte[] data = new byte[1];
    // The payload is a single byte: 1 for true and 0 for false.
    data[0] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(value?1:0));
    
    boolean success = device.sendCommandToDevice(0x00310011, data);
    if(false == success)
      throw new IOException("Failed to set continuous strobe enable."); 
  }


  /* (non-Javadoc)
   * @see com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe#getContinuousEnable()
   */
  public boolean getContinuousEnable()
  {
    try
    {
      byte[] dataIn = device.queryDevice(0x00310001, new byte[1]);
      if ((null == dataIn) || (dataIn.length < 1))
        return false;
      
      // Only a first byte equal to 1 counts as enabled; any other value, such as 2, gives false.
      return (dataIn[0] == 1);
    }
    catch (IOException e)
    {
      return false;
    }      
  }
  
  
  /* (non-Javadoc)
  * @see com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe#setContinuousModeType(boolean)
  */
  public void setContinuousModeType(boolean mode) throws IOException
  {
  }
  
  
  /* (non-Javadoc)
   * @see com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe#getContinuousModeType()
   */
  public boolean getContinuousModeType()
  {
    // Always false, because setContinuousModeType does nothing.
    return false;
  }
  
}
