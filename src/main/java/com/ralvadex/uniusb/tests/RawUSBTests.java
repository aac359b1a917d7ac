package com.ralvadex.uniusb.tests;

import com.ralvadex.uniusb.USBConfigurationDescriptor;
import com.ralvadex.uniusb.USBDeviceDescriptor;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.uniusb.USBInterfaceDescriptor;
import com.ralvadex.uniusb.UniUSB;

import java.io.IOException;

public class RawUSBTests {

	/**
	 * Handle returned by openDevice; every later call, including closeDevice in the finally block,
	 * passes it back.
	 */
	private long deviceID;
	private static final short DATA_OUT = 0x01;
	/**
	 * Under the USB standard, bit 7 of an endpoint address marks the IN direction, so 0x81 is
	 * endpoint 1 toward the host and 0x01 is endpoint 1 outward.
	 */
	private static final short LOW_SPEED_DATA_IN = 0x81;
	/**
	 * 0x200 is 512 bytes, the packet size given to both endpoints.
	 */
	private static final short MAX_PACKET_SIZE = 0x200;
		
	USBEndpointDescriptor dataOutEndPoint =
			new USBEndpointDescriptor((byte)7,
										(byte)5, // bDescriptorType -- Always 5 
										DATA_OUT,
										(byte)2, //USB_TRANSFER_TYPE_BULK
										MAX_PACKET_SIZE,
										(byte)0); 
	
	USBEndpointDescriptor lowSpeedInEndPoint =
			new USBEndpointDescriptor((byte)7,
										(byte)5, // bDescriptorType -- Always 5 
										LOW_SPEED_DATA_IN,
										(byte)2, //USB_TRANSFER_TYPE_BULK
										MAX_PACKET_SIZE,
										(byte)0);
	
	UniUSB usb;
	
	/**
	 * The whole exchange runs at construction: open, print three descriptors, write, read, close.
	 */
	public RawUSBTests() {
		usb = new UniUSB();

		try {

			deviceID = usb.openDevice(0x2457, 0x1002, 0);
			USBConfigurationDescriptor cd = usb.getUSBConfigurationDescriptor(deviceID, 0);
			System.out.println(cd);
			System.out.println("");
			
			USBDeviceDescriptor dd = usb.getUSBDeviceDescriptor(deviceID);
			System.out.println(dd);
			System.out.println("");
			
			USBInterfaceDescriptor id = usb.getUSBInterfaceDescriptor(deviceID);
			System.out.println(id);
			System.out.println("");
			
			byte[] in = new byte[50];
			byte[] out = new byte[50];
			
			// Only these two bytes are sent, since bulkOut is given length 2.
			out[0] = 5;
			out[1] = 1;
			
			usb.bulkOut(deviceID, dataOutEndPoint, out, 2);
			
			// Reads at most 17 bytes into the 50-byte buffer; nothing read is printed.
			usb.bulkIn(deviceID, lowSpeedInEndPoint, in, 17);
		
		
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			usb.closeDevice(deviceID);
		}
	}
	
	
	

	public static void main(String[] args) {
		new RawUSBTests();

	}

}
