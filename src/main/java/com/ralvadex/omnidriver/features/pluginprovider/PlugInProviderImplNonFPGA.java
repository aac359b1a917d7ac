/*
 * Supplies the two bulk endpoints that the inherited plug-in commands use. Commands go out on
 * endpoint address 0x02 and replies come back on 0x87.
 */
package com.ralvadex.omnidriver.features.pluginprovider;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.uniusb.USBEndpointDescriptor;

public class PlugInProviderImplNonFPGA extends PlugInProviderImpl {

    /**
     * In a USB endpoint address, bit 0x80 marks the IN direction, so 0x87 is IN endpoint 7 and
     * 0x02 is OUT endpoint 2.
     */
    private static final short LOW_SPEED_DATA_IN = (short) 0x87;
    private static final short DATA_OUT = (short) 0x02;
    private static final short MAX_PACKET_SIZE = (short) 0x40;
    
    public PlugInProviderImplNonFPGA(USBInterface usbInt, Spectrometer spec) {
        super (usbInt, spec);

        // bmAttributes 0x02 selects bulk transfer, and both endpoints accept packets of up to 64
        // bytes.
        dataOutEndPoint = 
            new USBEndpointDescriptor ((byte) 0x07, // bLength
        			(byte) 0x05, // bDescriptorType 
        			DATA_OUT, // bEndpointAddress
        			(byte) 0x02, // bmAttributes
        			MAX_PACKET_SIZE, // wMaxPacketSize
        			(byte) 0x00); // bInterval
                
        lowSpeedInEndPoint = 
            new USBEndpointDescriptor ((byte) 0x07, // bLength
        			(byte) 0x05, // bDescriptorType 
        			LOW_SPEED_DATA_IN, // bEndpointAddress
        			(byte) 0x02, // bmAttributes
        			MAX_PACKET_SIZE, // wMaxPacketSize
        			(byte) 0x00); // bInterval
    }
}
