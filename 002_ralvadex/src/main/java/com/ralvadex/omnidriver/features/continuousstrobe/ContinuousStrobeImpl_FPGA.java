package com.ralvadex.omnidriver.features.continuousstrobe;

import com.ralvadex.omnidriver.interfaces.MasterClockDivisorListener;
import com.ralvadex.omnidriver.interfaces.USBInterface;

import java.io.IOException;

/**
 * A continuous strobe implementation that works with FPGA-based
 * spectrometers.
 * <p/>
 * <p>
 * <p>
 */
public class ContinuousStrobeImpl_FPGA extends ContinuousStrobeImpl implements ContinuousStrobeGUIProvider, MasterClockDivisorListener
{
   /**
    * In microseconds: 64 seconds.
    */
   private final int MAX_DELAY = 64000000;
   private final int MIN_DELAY = 0X00000001;

   /**
    * Recomputed by updateDelayIncrement on every increment query and every set.
    */
   private int delayIncrement = 1;

   //NOTE: fixed setting. Actual value is based on the current value of the master clock,
   //      see masterClockChanged
   private double countsPerMicros = 48.0;

   private Integer delay = null;
   private Integer baseClock = null;

   // the names of the gui classes for the feature panel
   protected String featurePath = "continuousstrobe.ContinuousStrobePanel";

   ////////////////////
   // constructor(s) //
   ////////////////////

   /**
    * 
    * Constructs a ContinuousStrobeImpl_FPGA instance with the specified file
    * descriptor interface.
    * @param usb the file desciptor interface used to communicate with the device.
    * @throws IOException if there is an io error
    */
   public ContinuousStrobeImpl_FPGA(USBInterface usb)
         throws IOException
   {
      super(usb);
      init();
   }

   private void init()
         throws IOException
   {
      // Registers 8 and 12 are read once here, so construction fails with IOException if the
      // device cannot be read.
      delay = new Integer(getFPGA((byte) 8));
      baseClock = new Integer(getFPGA((byte) 12));
   }

   ///////////////////////////
   // public operations ///
   ///////////////////////////

   public int getContinuousStrobeDelayIncrement(int magnitude)
   {
      updateDelayIncrement(magnitude);
      return delayIncrement;
   }

   public int getContinuousStrobeDelayMaximum()
   {
      return MAX_DELAY;
   }

   public int getContinuousStrobeDelayMinimum()
   {
      return MIN_DELAY;
   }

   public Integer getContinuousStrobeDelay()
   {
      if (null != delay && null != baseClock)
      {
         // Integer arithmetic: delay 48, baseClock 99 gives 48 * 100 / 48 = 100 µs; 48000 and 99
         // give 100000 µs.
         return new Integer((int) (
               delay.longValue() *
                     (baseClock.intValue() + 1) /
                     (int) countsPerMicros));
      }
      else
      {
         return null;
      }
   }

   private void updateDelayIncrement(long magnitude)
   {
      // Bit length of magnitude: 65535 gives 16 (step 1), 65536 gives 17 (step 1000); zero or
      // negative input yields under 17.
      int bits =
            (int) Math.floor(Math.log(magnitude) / Math.log(2)) + 1;
      if (bits < 17)
      {
         delayIncrement = 1;
      }
      else
      {
         delayIncrement = 1000;
      }
   }

   public void setContinuousStrobeDelay(int microseconds)
         throws IOException
   {
      //TODO: determine based on current master clock value
      int dlayVal = 48;
      int bClockVal = 0;

      int bits;
      // Bit length selects the range: under 65536 µs the base clock counts microseconds, up to
      // MAX_DELAY it counts milliseconds.
      bits = (int) Math.floor(
            Math.log(microseconds) / Math.log(2)) + 1;

      updateDelayIncrement(microseconds);

      if (bits < 17)
      {
         // ultimately this transmission will be lossy but we are ok
         // with that for now at least
         bClockVal = microseconds - 1;
      }
      else if (microseconds > MAX_DELAY)
      {
         // Thrown before any register is written, so the device and the cached values stay
         // unchanged.
         throw new IllegalArgumentException(
               "Input strobe delay too large (" +
                     microseconds + " > " + MAX_DELAY + ")");
      }
      else // 17 <= bits, up to MAX_DELAY
      {
         dlayVal = 48000;
         // 100000 µs gives 100 - 1 = 99 with delay register 48000.
         bClockVal = microseconds / 1000 - 1;
      }

      // If the second write throws, register 8 has already changed while the cached fields keep
      // their old values.
      setFPGA((byte) 8, dlayVal);
      setFPGA((byte) 12, bClockVal);

      // The cache is updated only after both register writes succeed.
      delay = new Integer(dlayVal);
      baseClock = new Integer(bClockVal);
   }

   public double continuousStrobeCountsToMicros(int counts)
   {
      // 48 counts per microsecond: 96 counts convert to 2 µs.
      return counts / countsPerMicros;
   }

   ////////////////////////
   // GUI known methods //
   ////////////////////////
   public void masterClockChanged(long newMasterClockHz)
   {
      //NOTE: not implemented.
   }

   public String[] getFeatureGUIClassnames()
   {
      return new String[] { panelPath + "." + featurePath };
   }

   private static String __extern__ =
         "__extern__\n" +
               "<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n" +
               "getContinuousStrobeDelayIncrement,(I)I\n" +
               "getContinuousStrobeDelayMaximum,()I\n" +
               "getContinuousStrobeDelayMinimum,()I\n" +
               "getContinuousStrobeDelay,()Ljava/lang/Integer;\n" +
               "setContinuousStrobeDelay,(I)V\n" +
               "continuousStrobeCountsToMicros,(I)D\n" +
               "masterClockChanged,(J)V\n" +
               "getFeatureGUIClassnames,()[Ljava/lang/String;\n";

}
