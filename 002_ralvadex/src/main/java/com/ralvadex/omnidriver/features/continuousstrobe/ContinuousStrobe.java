package com.ralvadex.omnidriver.features.continuousstrobe;

import java.io.IOException;

/**
 * Provides an interface for controlling the continuous strobe pulse generated
 * by the spectrometer.
 *
 */
public interface ContinuousStrobe
{
   /**
    * Sets the continuous strobe pulse delay, measured in microseconds.
    * @param microseconds the delay (in microseconds) between pulses.
    * @throws IOException
    */
   public void setContinuousStrobeDelay(int microseconds) throws IOException;

   /**
    * Returns the current continuous strobe delay, measured in microseconds, if known.
    *
    * @return the current continuous strobe delay, measured in microseconds, if known,
    *         or null if unknown
    */
   public Integer getContinuousStrobeDelay();

   /**
    * Returns the minimum delay, measured in microseconds, between strobe pulses.
    * <p>
    * This series of continuous strobe functions is necessary to allow the GUI panel
    * to discover the maximum values it should present to the operator.
    */
   public int getContinuousStrobeDelayMinimum();

   /**
    * Returns the max delay, measured in microseconds, between strobe pulses.
    * @see #getContinuousStrobeDelayMinimum()
    */
   public int getContinuousStrobeDelayMaximum();

   /**
    * Returns the increment, measured in microseconds, to use when
    * adjusting delay between strobe pulses, given the magnitude of the
    * current delay.
    *
    * @param currentDelayInMicroSeconds the magnitude of the delay in microseconds
    *
    * @see #getContinuousStrobeDelayMinimum()
    */
   public int getContinuousStrobeDelayIncrement(int currentDelayInMicroSeconds);

   /**
    * Converts the supplied number of counts into the corresponding number of microseconds, given
    * the current configuration of the device.
    *
    * @param counts the number of counts to convert to microseconds
    *
    * @return the supplied count converted into microseconds.
    */   
   public double continuousStrobeCountsToMicros(int counts);
}
