package com.ralvadex.omnidriver.features.continuousstrobe;

import com.ralvadex.omnidriver.features.FPGAImpl;
import com.ralvadex.omnidriver.interfaces.USBInterface;

import java.io.IOException;

/**
 * A general base class for implementing classes that provide access
 * to control the strobe mechanism on ralvadex spectrometers.
 */
public abstract class ContinuousStrobeImpl extends FPGAImpl implements ContinuousStrobeGUIProvider
{
   /**
    * Constructs a ContinuousStrobeImpl object with the specified USB interface file descriptor.
    * @param fd the usb interface.
    */
   public ContinuousStrobeImpl(USBInterface fd)
   {
      // Subclasses use the USB buffers, endpoints and register calls inherited through FPGAImpl.
      super(fd);
   }

   /**
    * Lists each member with its JVM descriptor; update it when a signature changes.
    */
   private static String __extern__ =
      "__extern__\n" +
      "<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n" +
      "setContinuousStrobeDelay,(I)V\n" +
      "getContinuousStrobeDelay,()Ljava/lang/Integer;\n" +
      "getContinuousStrobeDelayMinimum,()I\n" +
      "getContinuousStrobeDelayMaximum,()I\n" +
      "getContinuousStrobeDelayIncrement,(I)I\n" +
      "continuousStrobeCountsToMicros,(I)D\n";

   ///////////////////////////
   // general operations  ///
   ///////////////////////////
   public abstract void setContinuousStrobeDelay(int microseconds) throws IOException;

   /**
    * May return null when the delay is not yet known.
    */
   public abstract Integer getContinuousStrobeDelay();

   /** Returns the minimum delay allowed by the continuous strobe of this spectromete. */
   public abstract int getContinuousStrobeDelayMinimum();

   public abstract int getContinuousStrobeDelayMaximum();

   /**
    * The argument is the current delay in microseconds; the step returned can depend on it.
    */
   public abstract int getContinuousStrobeDelayIncrement(int magnitude);

   public abstract double continuousStrobeCountsToMicros(int counts);
}
