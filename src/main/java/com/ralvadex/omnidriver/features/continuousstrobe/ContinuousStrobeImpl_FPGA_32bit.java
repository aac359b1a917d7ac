/*
 * Converts a strobe delay given in microseconds into a 32-bit count of a 48-counts-per-microsecond
 * clock, then writes it to the FPGA as two 16-bit register halves. The cached delay is set to the
 * value the count actually reaches. The constructor calls setContinuousStrobeDelay with the
 * minimum, so creating the object already writes to the device and can throw. Mode type and delay
 * after integration are each cached in a field and written to their own single register. Their
 * getters return the cached field without reading the hardware.
 */
package com.ralvadex.omnidriver.features.continuousstrobe;

import com.ralvadex.omnidriver.interfaces.MasterClockDivisorListener;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.FPGARegisters;

import java.io.IOException;

/**
 * The Class ContinuousStrobeImpl_FPGA_32bit.
 */
public class ContinuousStrobeImpl_FPGA_32bit extends ContinuousStrobeImpl implements ContinuousStrobeGUIProvider, MasterClockDivisorListener
{
  /**
   * Upper clamp in microseconds. At 48 counts per microsecond it is more than 32 bits can hold, so
   * the limit actually reached is the count cap in setContinuousStrobeDelay, not this value.
   */
  private final int MAX_DELAY = 178000000;
  private final int MIN_DELAY = 0x1;
  /**
   * Returned for every magnitude passed to getContinuousStrobeDelayIncrement.
   */
  private int delayIncrement = 0x1;
  /**
   * Turns microseconds into counts when writing, and turns counts back into microseconds in
   * continuousStrobeCountsToMicros.
   */
  private double countsPerMicros = 48.0;
  /**
   * Last delay written, in microseconds, after clamping and after the count cap. It is 1 once the
   * constructor returns.
   */
  private int delay;
  private int afterDelay;
  private boolean mode;
  
  protected String featurePath = "continuousstrobe.ContinuousStrobePanel";
    
  /**
   * Instantiates a new continuous strobe impl.
   *
   * @param usbInt the USB interface for use with setting the FPGA
   * @throws IOException Catchall for USB access errors
   */
  public ContinuousStrobeImpl_FPGA_32bit(USBInterface usbInt) throws IOException
  {
    super(usbInt);
    init();
  }
  
  /**
   * Initialize: sets the continuous strobe delay to the minimum.
   */
  private void init() throws IOException
  {
    setContinuousStrobeDelay(this.getContinuousStrobeDelayMinimum());
  }

  /* (non-Javadoc)
   * @see com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe#getContinuousStrobeDelayIncrement(int)
   */
  public int getContinuousStrobeDelayIncrement(int magnitude)
  {
    return delayIncrement;
  }

  /* (non-Javadoc)
   * @see com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe#getContinuousStrobeDelayMaximum()
   */
  public int getContinuousStrobeDelayMaximum()
  {
    return this.MAX_DELAY;
  }

  /* (non-Javadoc)
   * @see com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe#getContinuousStrobeDelayMinimum()
   */
  public int getContinuousStrobeDelayMinimum()
  {
    return this.MIN_DELAY;
  }

  /* (non-Javadoc)
   * @see com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe#getContinuousStrobeDelay()
   */
  public Integer getContinuousStrobeDelay()
  {
    return new Integer(delay);
  }

  /* (non-Javadoc)
   * @see com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe#setContinuousStrobeDelay(int)
   */
  public void setContinuousStrobeDelay(int delayMicros) throws IOException
  {
    // Out-of-range input is clamped, not rejected. Zero or a negative value becomes 1, and
    // anything above MAX_DELAY becomes MAX_DELAY.
    if (delayMicros < this.getContinuousStrobeDelayMinimum())
      delayMicros = this.getContinuousStrobeDelayMinimum();
    if (delayMicros > this.getContinuousStrobeDelayMaximum())
      delayMicros = this.getContinuousStrobeDelayMaximum();
    delay = delayMicros;

    // Convert microseconds to counts of the 48 MHz clock
    // The count is limited to what the 32-bit register holds, and the cached delay follows it.
    long counts = Math.min((long)(delayMicros*countsPerMicros), 0xFFFFFFFFL);
    // Divides back to microseconds and truncates. For example, MAX_DELAY gives 8544000000 counts,
    // capped to 4294967295, so the cached delay becomes 89478485 rather than 178000000.
    delay = (int)(counts / countsPerMicros);
    // Low 16 bits. For 1000 µs the count is 48000 = 0xBB80, so lsw is 0xBB80 and msw is 0.
    int lsw = (int)(counts&0xffff);
    // The int mask 0xffff0000 widens to a long with every bit above 15 set. Because the count is
    // capped at 32 bits, the shifted result is just bits 16 to 31.
    int msw = (int)((counts&0xffff0000)>>16);

    // These are two separate register writes, low word first. If the second one throws, the low
    // word has already changed and delay already holds the new value.
    setFPGA(FPGARegisters.FPGA_CSTROBE_LSW, lsw);
    setFPGA(FPGARegisters.FPGA_CSTROBE_MSW, msw);
  }

  /* (non-Javadoc)
   * @see com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe#continuousStrobeCountsToMicros(int)
   */
  public double continuousStrobeCountsToMicros(int counts)
  {
    return (double)counts / countsPerMicros;
  }

  /* (non-Javadoc)
   * @see com.ralvadex.omnidriver.interfaces.MasterClockDivisorListener#masterClockChanged(long)
   */
  public void masterClockChanged(long newValue)
  {
  }

  /* (non-Javadoc)
   * @see com.ralvadex.omnidriver.interfaces.FeatureGUIProvider#getFeatureGUIClassnames()
   */
  @Override
  public java.lang.String[] getFeatureGUIClassnames()
  {
    // The panel class name is the inherited panelPath joined to featurePath with a dot.
    return new String[] {panelPath + "." + featurePath};
  }

  @Override
  public void setContinuousModeType(boolean mode) throws IOException
  {
      this.mode=mode;
      // Writes 1 for true and 0 for false to FPGA register 0xB5. The field is updated before the
      // write, so it changes even if the write throws.
      setFPGA((byte)0xB5,mode?1:0);
  }

  @Override
  public void setDelayAfterIntegration(int delay) throws IOException
  {
      this.afterDelay=delay;
      // The value goes to register 0xB6 as given, with no clamping or conversion to counts.
      setFPGA((byte)0xB6,delay);
  }
  
  @Override
  public boolean getContinuousModeType()
  {
    return mode;
  }

  @Override
  public int getDelayAfterIntegration()
  {
    return afterDelay;
  }

  @Override
  public void setContinuousEnable(boolean value)
  {
  }

  @Override
  public boolean getContinuousEnable()
  {
    return false;
    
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
