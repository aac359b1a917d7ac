package com.ralvadex.omnidriver.features.continuousstrobe;

import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;

import java.io.IOException;

/**
 * The Class ContinuousStrobeImpl_FX.
 */
public class ContinuousStrobeImpl_FX extends ContinuousStrobeImpl_OBP {
    
    /**
     * Fallbacks used when the device query in the parent class yields zero or less.
     */
    public static final int PERIOD_MINIMUM_USEC = 50;
    public static final int PERIOD_MAXIMUM_USEC = 60000000;
    public static final int PERIOD_INCREMENT_USEC = 1;
    public static final int COUNTS_PER_USEC = 1;
    
  protected String featurePath = "continuousstrobe.ContinuousStrobePanel";
  
  /**
   * Instantiates a new continuous strobe impl.
   *
   * @param obp the binary protocol provider used to talk to the device
   * @param usbInt the USB interface for use with setting the FPGA
   */
  public ContinuousStrobeImpl_FX(OceanBinaryProtocolProvider obp, USBInterface usbInt) {
    super(obp, usbInt);
  }
  
  /**
   * The minimum continuous whole number possible
   *
   * @return the computed minimum continuous strobe integer
   */
  public int getContinuousStrobeDelayMinimum()
  {
    // The parent returns 0 when the query fails, throws or gets a reply shorter than 4 bytes, so
    // only a positive value is taken as real.
    int delayMinimum = super.getContinuousStrobeDelayMinimum();

    // If the query device fails for some reason use my constants.
    if(0 < delayMinimum)
      return delayMinimum;
    else
      return this.PERIOD_MINIMUM_USEC;
  }


  /**
   * The maximum continuous whole number possible
   *
   * @return the computed maximum continuous strobe integer
   */
  public int getContinuousStrobeDelayMaximum()
  {
    // Same fallback rule as the minimum: a non-positive reply gives PERIOD_MAXIMUM_USEC.
    int delayMaximum = super.getContinuousStrobeDelayMaximum();

    // If the query device fails for some reason use my constants.
    if(0 < delayMaximum)
      return delayMaximum;
    else
      return this.PERIOD_MAXIMUM_USEC;
  }

  @Override
  public int getContinuousStrobeDelayIncrement(int magnitude)
  {
    // Same fallback rule: a non-positive reply gives PERIOD_INCREMENT_USEC.
    int delayIncrement = super.getContinuousStrobeDelayIncrement(magnitude);

    // If the query device fails for some reason use my constants.
    if(0 < delayIncrement)
      return delayIncrement;
    else
      return this.PERIOD_INCREMENT_USEC;
  }

  /* (non-Javadoc)
   * @see com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe#continuousStrobeCountsToMicros(int)
   */
  @Override
  public double continuousStrobeCountsToMicros(int counts)
  {
    // One count per microsecond, so counts and microseconds are numerically equal.
    return (double)counts / COUNTS_PER_USEC;
  }

  /* (non-Javadoc)
   * @see com.ralvadex.omnidriver.interfaces.FeatureGUIProvider#getFeatureGUIClassnames()
   */
  @Override
  public java.lang.String[] getFeatureGUIClassnames()
  {
    return new String[] {panelPath + "." + featurePath};
  }

    @Override
    public void setContinuousStrobePeriod(int duration) throws IOException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getContinuousStrobePeriod()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
  
  
}
