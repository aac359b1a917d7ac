package com.ralvadex.omnidriver.features.boardtemperature;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 *   Provides method for requesting board temperature from on board sensor.
 *
 *
 */
public class BoardTemperatureImpl
   extends USBFeature
   implements BoardTemperatureGUIProvider
{
   /* the gui classnames will be stored here */
   protected String featurePath = "boardtemperature.BoardTemperaturePanel";

   //////////////////
   // data members //
   //////////////////
   // primary data in, data out endPoint descriptor
   
   private final static short DATA_OUT = 0x01;
   
   /**
    * Bit 7 set marks an IN endpoint in USB addressing, so this is endpoint 1 IN, paired with OUT
    * endpoint 1 below.
    */
   private final static short LOW_SPEED_DATA_IN = (short)0x81;
   //NOTE: not sure if specific to some devices but current device
   //      have a larger packet size than the minimum standard 
   private final static short MAX_PACKET_SIZE = 512;

   /**
    * Public and non-final so a subclass can replace these descriptors after calling super().
    */
   public USBEndpointDescriptor dataOutEndPoint = 
             new USBEndpointDescriptor(
                   (byte)7, // length
                   (byte)5, // descriptor type (ENDPOINT)
                   DATA_OUT, // end point address
                   (byte)2, // bulk transfer type (non-negotiated)
                   MAX_PACKET_SIZE, 
                   (byte)0);

   public USBEndpointDescriptor lowSpeedInEndPoint = new USBEndpointDescriptor(
         (byte) 7, //Length
         (byte) 5, //DescementType
         LOW_SPEED_DATA_IN, 
         (byte) 2, //Bulk non-negotiated  
         MAX_PACKET_SIZE, //Packet Size (8 = low speed)
         (byte) 0); //Polling interval

   ////////////////////
   // constructor(s) //
   ////////////////////

   /**
    * Constructs a BoardTemperatureImpl object using the supplied USB interface.
    * @param fileDescriptor the usb interface used to perform the usb
    * io operation.
    */
   public BoardTemperatureImpl(USBInterface fileDescriptor)
   {
      super(fileDescriptor);
   }

   ////////////////////////
   // protected methods  //
   ////////////////////////

   /**
    * Returns board temperature in Celsius.
    * @return board temperature in Celsius.
    * @throws IOException.
    */
   public double getBoardTemperatureCelsius() throws IOException
   {
      // Locks in, then out; any code holding both buffers must take them in this order, or two
      // threads can deadlock.
      synchronized (in)
      {
         synchronized (out)
         {
            // Never returned as -1: the reply is either rejected below or overwrites this value.
            double value = -1;

               // get temperature command
               out[0] = (byte) 0x6C;
               // in[0] - acknowledge byte, in[1] - low byte, in[2] - high byte
               usb.bulkOut( dataOutEndPoint, out, 1 );
               // Exactly three bytes are read: the acknowledge byte, then the low and high
               // temperature bytes.
               usb.bulkIn( lowSpeedInEndPoint, in, 3 );

               // 8 acknowledges a valid reply
               if( in[0] != 8 )
               {
                  // A bad acknowledge fails the call at once; there is no retry.
                  logger.warning("Invalid temperature response");
                  throw new IOException("Invalid temperature response");
               }

               // High byte first, then low byte, forming one 16-bit word.
               value = ByteRoutines.makeWord( in[2], in[1] );
               // 0.003906 is about 1/256, so the word carries 8 fractional bits: 0x1980 = 6528
               // gives about 25.50 °C.
               value *= 0.003906;
               logger.fine("Board Temperature: " + value);
            return value;
         }
      }
   }

   public String[] getFeatureGUIClassnames()
   {
      // panelPath comes from the superclass; featurePath names this feature's panel.
      return new String[] { panelPath + "." + featurePath };
   }

   /**
    * Lists each member with its JVM descriptor, e.g. ()D for a double result; keep it in step when
    * a signature changes.
    */
   private static String __extern__ = "__extern__\n" +
      "<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n" +
      "getBoardTemperatureCelsius,()D\n" +
      "getFeatureGUIClassnames,()[Ljava/lang/String;\n";
}
