package com.ralvadex.omnidriver.features.continuousstrobe;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * A continuous strobe implementation that works with
 * ADC1000s.
 *
 * <p>
 * <p>
 */
public class ContinuousStrobeImpl_ADC1000 extends ContinuousStrobeImpl
{
   /**
    * 0.001 counts per microsecond, so one count is 1000 µs: 5 counts convert to 5000 µs.
    */
   private double countsPerMicros = (double) 1.0 / (double) 1000.0;
   private Integer currentDelay = null;
   private int DELAY_MIN = 0;
   /**
    * 255 * 1000, the largest whole-millisecond delay the one-byte range check accepts.
    */
   private int DELAY_MAX = 255000;
   /**
    * Matches the device resolution, since the delay is sent in whole milliseconds.
    */
   private int DELAY_STEP = 1000;

   // the names of the gui classes for the feature panel will be stored here
   protected String featurePath = "continuousstrobe.ContinuousStrobePanel";

   private final static short DATA_OUT = 0x01;

   private final static short LOW_SPEED_DATA_IN = (short) 0x81;
   private final static short MAX_PACKET_SIZE = 512;

   ////////////////////
   // constructor(s) //
   ////////////////////

   /**
    * 
    * Constructs a ContinuousStrobeImpl_ADC1000 instance with the specified file
    * descriptor interface.
    * @param usb the file desciptor interface used to communicate with the device.
    */
   public ContinuousStrobeImpl_ADC1000(USBInterface usb)
   {
      super(usb);
      
      // Replaces the endpoints set up by the superclass, so this must follow super().
      dataOutEndPoint = new USBEndpointDescriptor(
            (byte) 7, //Length
            (byte) 5, //DescementType
            DATA_OUT,
            (byte) 2, //Bulk non-negotiated  
            MAX_PACKET_SIZE, //Packet Size (8 = low speed)
            (byte) 0); //Polling interval 	 
      
      lowSpeedInEndPoint = new USBEndpointDescriptor(
            (byte) 7, //Length
            (byte) 5, //DescementType
            LOW_SPEED_DATA_IN,
            (byte) 2, //Bulk non-negotiated  
            MAX_PACKET_SIZE, //Packet Size (8 = low speed)
            (byte) 0); //Polling interval 	 

   }

   ///////////////////////////
   // public operations  ///
   ///////////////////////////

   public double continuousStrobeCountsToMicros(int counts)
   {
      return counts / countsPerMicros;
   }

   public void setContinuousStrobeDelay(int microseconds) throws IOException
   {
      synchronized (out)
      {
         // Integer division truncates toward zero: 2500 µs sends 2.
         int delay = microseconds / 1000;

         // Thrown before out or currentDelay changes, so a rejected value leaves the state
         // untouched.
         if (delay > 255 || delay < 0) throw new IllegalArgumentException("Delay is out of allowed range (0 - 255000)");

         // Command byte, then the delay low byte first; the high byte is always 0 within the
         // allowed range.
         out[0] = 0x0C;
         out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(delay));
         out[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(delay));

         usb.bulkOut(dataOutEndPoint, out, 3);
         logger.fine("The continuos strobe delay on the ADC1000-USB has been set to: " + delay);
         // Stores the requested microseconds, not the truncated value: after 2500 the getter
         // returns 2500 while the device holds 2.
         currentDelay = new Integer(microseconds);

      }
   }

   /**
    * Null until the first successful set.
    */
   public Integer getContinuousStrobeDelay()
   {
      return currentDelay;
   }

   /** Returns the minimum delay allowed by the continuous strobe of this spectromete. */
   public int getContinuousStrobeDelayMinimum()
   {
      return DELAY_MIN;
   }

   public int getContinuousStrobeDelayMaximum()
   {
      return DELAY_MAX;
   }

   public int getContinuousStrobeDelayIncrement(int magnitude)
   {
      // The magnitude is ignored; the step is always 1000 µs.
      return DELAY_STEP;
   }

   ////////////////////////
   // GUI known methods //
   ////////////////////////

   public String[] getFeatureGUIClassnames()
   {
      return new String[] { panelPath + "." + featurePath };
   }

   private static String __extern__ =
         "__extern__\n" +
               "<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n" +
               "continuousStrobeCountsToMicros,(I)D\n" +
               "setContinuousStrobeDelay,(I)V\n" +
               "getContinuousStrobeDelay,()Ljava/lang/Integer;\n" +
               "getContinuousStrobeDelayMinimum,()I\n" +
               "getContinuousStrobeDelayMaximum,()I\n" +
               "getContinuousStrobeDelayIncrement,(I)I\n" +
               "getFeatureGUIClassnames,()[Ljava/lang/String;\n";
}
