package com.ralvadex.omnidriver.features.boardtemperature;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 *   Provides method for requesting board temperature from on board sensor.
 *
 *
 */
public class BoardTemperatureImpl_QE65000
   extends BoardTemperatureImpl
{
   ///////////////
   // constants //
   ///////////////
   private final static short LOW_SPEED_DATA_IN = (short)0x81;
   /**
    * These private constants shadow the superclass ones and hold the same values.
    */
   private final static short DATA_OUT = 0x01;
   private final static short MAX_PACKET_SIZE = 512;

   ////////////////////
   // constructor(s) //
   ////////////////////

   /**
    * Constructs a BoardTemperatureImpl_QE65000 object using the supplied USB interface.
    * @param fileDescriptor the usb interface used to perform the usb
    * io operation.
    */
   public BoardTemperatureImpl_QE65000(USBInterface fileDescriptor)
   {
      // The superclass initializes its endpoint fields inside super(), so the replacements must
      // come after this call to take effect.
      super(fileDescriptor);

      // replace the superclass data OUT endpoint with our own
      super.dataOutEndPoint = new USBEndpointDescriptor(
            (byte) 7, //Length
            (byte) 5, //DescementType
            DATA_OUT, 
            (byte) 2, //Bulk non-negotiated  
            MAX_PACKET_SIZE, //Packet Size (8 = low speed)
            (byte) 0); //Polling interval
      // replace the superclass low speed in endpoint with our own
      super.lowSpeedInEndPoint = new USBEndpointDescriptor(
            (byte) 7, //Length
            (byte) 5, //DescementType
            LOW_SPEED_DATA_IN, 
            (byte) 2, //Bulk non-negotiated  
            MAX_PACKET_SIZE, //Packet Size (8 = low speed)
            (byte) 0); //Polling interval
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
      // Same lock order as the superclass, in then out, so both versions can share the buffers
      // without deadlock.
      synchronized (in)
      {
         synchronized (out)
         {
            double value = -1;

               // get temperature command
               out[0] = (byte) 0x6C;
               // in[0] - acknowledge byte, in[1] - low byte, in[2] - high byte
               usb.bulkOut( dataOutEndPoint, out, 1 );
               // Six bytes are requested, but only the acknowledge byte and the two temperature
               // bytes are interpreted below.
               usb.bulkIn( lowSpeedInEndPoint, in, 6 );

               // 8 acknowledges a valid reply
               if( in[0] != 8 )
               {
                  logger.warning("Invalid temperature response");
                  throw new IOException("Invalid temperature response");
               }

               // Same layout as the superclass: high byte in[2], low byte in[1].
               value = ByteRoutines.makeWord( in[2], in[1] );
               // About 1/256 per count: a word of 0x1980 = 6528 reads about 25.50 °C.
               value *= 0.003906;
               logger.fine("Board Temperature: " + value);
            return value;
         }
      }
   }

   public String[] getFeatureGUIClassnames()
   {
      // featurePath is inherited from BoardTemperatureImpl, so this uses the same panel.
      return new String[] { panelPath + "." + featurePath };
   }

   /**
    * Keep these descriptors in step with the method signatures above.
    */
   private static String __extern__ = "__extern__\n" +
      "<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n" +
      "getBoardTemperatureCelsius,()D\n" +
      "getFeatureGUIClassnames,()[Ljava/lang/String;\n";
}
