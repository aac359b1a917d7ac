/*
 * Controls continuous strobe over an OceanBinaryProtocolProvider using a second set of message
 * codes. The delay range is fixed in code at 0 to 0xffff in steps of 1 rather than queried from
 * the device. setContinuousStrobeDelay and setContinuousStrobePeriod send the same message with
 * the same four-byte little-endian payload. getContinuousStrobeDelay and getContinuousStrobePeriod
 * send the same query, so delay and period are one device value seen through two names. Enable is
 * written and read through its own pair of messages; delay after integration and mode type do
 * nothing.
 */
package com.ralvadex.omnidriver.features.continuousstrobe;

import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

public class ContinuousStrobeImpl_OBP2 extends ContinuousStrobeImpl
{
  
  /**
   * Written by both setContinuousStrobeDelay and setContinuousStrobePeriod before their command is
   * sent. No getter reads it.
   */
  protected Integer period_usec;
  protected Integer strobe_width_usec;

  /**
   * Assigned only in the constructor. A null provider makes the setters and getters throw
   * NullPointerException, which the getters' IOException handlers do not catch.
   */
  protected OceanBinaryProtocolProvider device = null;
  protected String featurePath = "continuousstrobe.ContinuousStrobePanel";

  

  public ContinuousStrobeImpl_OBP2(OceanBinaryProtocolProvider obp, USBInterface usbInt)
  {
    super(usbInt);
    device = obp;
  }

  
  /* (non-Javadoc)
   * @see com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe#getContinuousStrobeDelayMinimum()
   */
  public int getContinuousStrobeDelayMinimum()
  {
	  return 0;
  }

  
  /* (non-Javadoc)
   * @see com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe#getContinuousStrobeDelayMaximum()
   */
  public int getContinuousStrobeDelayMaximum()
  {
	  // Fixed at 65535 whatever the device reports. setContinuousStrobeDelay does not check its
	  // argument against it.
	  return 0xffff;
  }


  /* (non-Javadoc)
   * @see com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe#getContinuousStrobeDelayIncrement(int)
   */
  public int getContinuousStrobeDelayIncrement(int magnitude)
  {
	  return 1;
  }


  /* (non-Javadoc)
   * @see com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe#setContinuousStrobeDelay(int)
   */
  public void setContinuousStrobeDelay(int usec) throws IOException
  {
    // The field takes the new value even if sending then fails.
    period_usec = usec;
    byte[] data = new byte[4];
    data[0] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(usec));
    data[1] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(usec));
    data[2] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(usec));
    data[3] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(usec));    
    
    // Message code 0x1801 is shared with setContinuousStrobePeriod, so the later call of either
    // one sets the single device value.
    boolean success = device.sendCommandToDevice(0x1801, data);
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
      byte[] dataIn = device.queryDevice(0x1800, new byte[1]);
      // On a null or short reply, or an IOException, this returns 0 boxed as an Integer.
      if ((null == dataIn) || (dataIn.length < 4))
        return 0;
      
      // Rebuilds the value from little-endian bytes; a reply of 10 27 00 00 gives 10000.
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
  }

  
  /* (non-Javadoc)
   * @see com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe#getDelayAfterIntegration()
   */
  public int getDelayAfterIntegration()
  {
	  // Always 0, because setDelayAfterIntegration does nothing.
	  return 0;
  }


  /* (non-Javadoc)
   * @see com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe#setContinuousEnable(boolean)
   */
  public void setContinuousEnable(boolean value) throws IOException
  {
    // The payload is four bytes, with the flag in byte 0 and the rest zero. This differs from the
    // one-byte enable payload in ContinuousStrobeImpl_OBP.
    byte[] data = new byte[4];
    data[0] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(value?1:0));
    
    boolean success = device.sendCommandToDevice(0x1803, data);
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
      // This query is sent with a null payload, whereas the other queries here send new byte[1].
      byte[] dataIn = device.queryDevice(0x1802, null);
      if ((null == dataIn) || (dataIn.length < 1))
        return false;
      
      // Only a first byte equal to 1 counts as enabled; any other value gives false.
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
  
  
  /* (non-Javadoc)
   * @see com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe#continuousStrobeCountsToMicros(int)
   */
  public double continuousStrobeCountsToMicros(int counts)
  {
	  // Returns 0 for every count, so no conversion takes place.
	  return 0;
  }

  @Override
  public void setContinuousStrobePeriod(int duration) throws IOException
  {
    period_usec = duration;
    byte[] data = new byte[4];
    data[0] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(duration));
    data[1] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(duration));
    data[2] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(duration));
    data[3] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(duration));    
    
    // Same message code and payload layout as setContinuousStrobeDelay; only the exception text
    // differs.
    boolean success = device.sendCommandToDevice(0x1801, data);
    if(false == success)
      throw new IOException("Failed to set continuous strobe period."); 
  }

  @Override
  public int getContinuousStrobePeriod()
  {
    try
    {
      // Same query as getContinuousStrobeDelay, but returns a primitive int instead of an Integer.
      byte[] dataIn = device.queryDevice(0x1800, new byte[1]);
      if ((null == dataIn) || (dataIn.length < 4))
        return 0;
      
      return ByteRoutines.makeDWord(dataIn[3], dataIn[2], dataIn[1], dataIn[0]);
    }
    catch (IOException e)
    {
      // An IOException gives 0, as does a null or short reply.
      return 0;
    }       
  }
  
}
