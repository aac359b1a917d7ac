/*
 * Sends and receives raw bulk USB transfers at any endpoint address the caller gives, building a
 * new endpoint descriptor on each call. A read takes the shared in buffer's lock, fills that
 * buffer with bulkIn, then copies the requested number of bytes into a new array. A write takes
 * the shared out buffer's lock, copies the caller's bytes into that buffer, then sends them with
 * bulkOut.
 */
package com.ralvadex.omnidriver.features.rawusb;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;

import java.io.IOException;

public class RawUSBImpl extends USBFeature implements RawUsbGUIProvider{
	
	protected String featurePath = "rawusb."+"RawUsbPanel"; 
	public USBEndpointDescriptor dataOutEndPoint = null;
	public USBEndpointDescriptor lowSpeedInEndPoint =  null;
	private static final short MAX_PACKET_SIZE =64;
	private static final short MAX_LPACKET_SIZE =512;

	
	public RawUSBImpl(USBInterface usbInt) {
		super (usbInt);
	}
		
	public byte[] readRawUSB(int memoryAddress, int length) throws IOException {
		byte[] localBuf = null;
		// The descriptor's packet size is 512 unless the request is 64 bytes or fewer; for
		// example, length 64 gives 64 and length 65 gives 512.
		short localsize =MAX_LPACKET_SIZE ;
		if(length <= 64)
			localsize = MAX_PACKET_SIZE;
				
		synchronized (in) {
			// The data is copied out of the shared in buffer so the returned array is not changed
			// by later reads.
			localBuf = new byte[length];
			lowSpeedInEndPoint = new USBEndpointDescriptor(
					(byte) 0x07, // bLength
					(byte) 0x05, // bDescriptorType
					(short)memoryAddress, // Endpoint address
					(byte) 0x02, // master wants to read from endPoint:
					// 0x200 > wMaxPacketSize > 0
					localsize, // wMaxPacketSize
					(byte) 0x00); // bInterval

			usb.bulkIn(lowSpeedInEndPoint, in, length);
			for (int iter = 0; iter < length; iter++) {
				localBuf[iter] = in[iter];
			}
			
			logger.fine("Performed a read on the USB bus.");
				}
		return localBuf;
			}
		
	public int writeRawUSB(int memoryAddress, byte[] buffer,int length) throws IOException {
		 short localsize= MAX_LPACKET_SIZE;
		 if(length <=64)
			 localsize= MAX_PACKET_SIZE;
		synchronized (out) {
			dataOutEndPoint = new USBEndpointDescriptor(
					(byte) 0x07, // bLength
					(byte) 0x05, // bDescriptorType
					(short)memoryAddress, // Endpoint address
					(byte) 0x02, // master wants to write to endPoint:
					// 0x200 >= wMaxPacketSize >= 0
					localsize, // wMaxPacketSize
					(byte) 0x00); // bInterval
			for (int iter = 0; iter < length; iter++) {
				out[iter] = buffer[iter];
			}
			usb.bulkOut(dataOutEndPoint, out, length);			
		}		
		// The requested length is returned, not a count reported by bulkOut.
		return length;
	}
	
	public String[] getFeatureGUIClassnames() {
		return new String[] {panelPath+"."+featurePath};
	}
	
 static private String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\nreadRawUSB,(II)[B\nwriteRawUSB,(I[BI)I\ngetFeatureGUIClassnames,()[Ljava/lang/String;\n";

}
