/*
 * Supplies this device family's USB endpoints to the inherited POT commands: the constructor
 * builds an outbound and an inbound bulk endpoint, which setPOTValue, setPowerUpPOTValues and
 * getPOTValues then use, and initialize does nothing.
 */
package com.ralvadex.omnidriver.features.uvvislightsource;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;

/**
 * Represents a uv-vis lightsource implementation for 2000 based spectrometers.
 */
public class UV_VIS_LightSourceImpl_2000 extends UV_VIS_LightSourceImpl
{
  
    public UV_VIS_LightSourceImpl_2000(USBInterface usbInt) 
    {
        // The parent constructor sets both endpoints to null, so they must be assigned after this
        // call.
        super(usbInt);
        // Written to by setPOTValue and setPowerUpPOTValues; descriptor type 5 is an endpoint and
        // attributes 0x02 mean bulk transfer.
        dataOutEndPoint = new USBEndpointDescriptor(
            (byte)(7),          // bLength
            (byte)(5),           // bDescriptorType
            DATA_OUT,    // bEndpointAdress
            (byte)(0x02),        // bmAttributes
            MAX_PACKET_SIZE, // wMaxPacketSize
            (byte)(0x00)         // bInterval
        );
        // getPOTValues reads its four POT bytes from here.
        lowSpeedInEndPoint = new USBEndpointDescriptor(
            (byte)(7),          // bLength
            (byte)(5),           // bDescriptorType
            LOW_SPEED_DATA_IN,    // bEndpointAdress
            (byte)(0x02),       // bmAttributes
            MAX_PACKET_SIZE, // wMaxPacketSize
            (byte)(0x00)         // bInterval
        );
        
    }
    
    /**
     * Initialize the source if necessary.
     */
    @Override
    public void initialize() {
        
    }
    
    private static final short DATA_OUT = 0x0002;
    /**
     * The high bit marks an IN endpoint: 0x87 is endpoint 7, device to host.
     */
    private static final short LOW_SPEED_DATA_IN = 0x0087;
    /**
     * 0x40 gives 64-byte packets.
     */
    private static final short MAX_PACKET_SIZE = 0x0040;
    
    private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\ninitialize,()V\n";
}
