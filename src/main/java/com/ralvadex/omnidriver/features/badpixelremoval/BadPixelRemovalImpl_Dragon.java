/*
 * Handles a bad-pixel list of up to 128 pixels. The count is stored on the device as decimal text
 * in slot 0x11. The pixels are a 256-byte block of two-byte entries, read in four 64-byte chunks
 * with 0x6D and written in eight 32-byte chunks with 0x6E, with a 200 ms sleep around each chunk.
 * Both constructors set up the endpoints and then load the list.
 */
package com.ralvadex.omnidriver.features.badpixelremoval;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

public class BadPixelRemovalImpl_Dragon extends BadPixelRemovalImpl
{
	
	protected static final short DATA_OUT = 0x0002;
	protected static final short LOW_SPEED_DATA_IN = (short)0x0087;
	protected static final short MAX_PACKET_SIZE = (short)0x0040;
	/**
	 * 128 pixels at two bytes each exactly fill the 256-byte buffers.
	 */
	protected static final int MAX_ALLOWED_NUMBER_OF_BAD_PIXELS = 128;
	
	
	USBSpectrometer _spectrometer;
	/**
	 * 
	 * @param usbInt USB interface
	 * @param spectrometer -UNUSED- parent spectrometer
	 */
	public BadPixelRemovalImpl_Dragon(USBInterface usbInt, USBSpectrometer spectrometer,int numPixels){
		super(usbInt, numPixels);
		initialize( spectrometer);
	} 
	/**
	 * 
	 * @param usbInt USB interface
	 */
	public BadPixelRemovalImpl_Dragon(USBInterface usbInt, int numPixels){
		super(usbInt, numPixels );
		initialize(null);
	}  
	/**
	 * 
	 * @param spectrometer -UNUSED- parent spectrometer
	 */
	private void initialize(USBSpectrometer spectrometer ){
		this._spectrometer = spectrometer;
		// The endpoints must exist before the read below uses them.
		this.dataOutEndPoint = new USBEndpointDescriptor((byte)7,(byte)5,DATA_OUT,(byte)2,MAX_PACKET_SIZE,(byte)0);
		this.lowSpeedInEndPoint = new USBEndpointDescriptor((byte)7,(byte)5,LOW_SPEED_DATA_IN,(byte)2,MAX_PACKET_SIZE,(byte)0);
		try{
			this.badPixels=this.getBadPixelsFromSpectrometer();
		}catch(IOException ex){ex.printStackTrace(); }
	}

	
	private int[] getBadPixelsFromDevice()
	{
		byte[] inarray = new byte[256];
		String strBadPixels;
		
		try{
			
			// Read the number of bad pixels, stored as text in slot 0x11
			
			synchronized(in)
			{
				synchronized(out)
				{
				out[0] = 0x05;
				out[1] = 0x11;
				usb.bulkOut(dataOutEndPoint, out, 2);
				
				
				usb.bulkIn(this.lowSpeedInEndPoint, in, MAX_PACKET_SIZE);
				
				strBadPixels = "";
				
				// The zero test runs before the bound, so the text stops at the first zero byte or
				// at index 16; the bytes '1','2',0 give "12".
				for (int ii = 2; in[ii] != (byte)0 && ii < 0x11; ii++)
				{
					strBadPixels = strBadPixels + (char)in[ii];
				}
				
				}				
			}

			
			// Get/build our array of bad pixel values
			for (int i=0; i<4; i++)
			{
				synchronized(in)
				{
					synchronized(out)
					{
					out[0] = 0x6D;
					// The offsets are 0, 64, 128 and 192; the last two keep only their low eight
					// bits as a byte.
					out[1] = (byte)(i*(int)MAX_PACKET_SIZE);
					out[2] = 0x0;
					try{
						Thread.sleep(200);
					}catch (Exception ee){
					}
					usb.bulkOut(dataOutEndPoint, out, 3);
					
					try{
						Thread.sleep(200);
					}
					catch (Exception ee){
					}
					
					usb.bulkIn(this.lowSpeedInEndPoint, in, MAX_PACKET_SIZE);
					// The whole 64-byte packet, header bytes included, goes to offset i*64 of
					// inarray.
					System.arraycopy(in, 0, inarray, ((i*(int)MAX_PACKET_SIZE)), MAX_PACKET_SIZE);
					}
				}
			}
			
		}catch(IOException e){
			e.printStackTrace();
			return null;
		}
		
		int[] pix = null;
		try
		{
			// Non-numeric text gives an empty list, and a count of zero or less returns null.
			int numBadPixels = Integer.parseInt(strBadPixels);
			if (numBadPixels > 0)
			{
				pix = new int[Integer.parseInt(strBadPixels)];
				
				// The array has the reported length, but only 128 entries can be filled; a count
				// of 130 leaves two zeros and the caller then rejects the list.
				for (int i=0; i< numBadPixels && i < MAX_ALLOWED_NUMBER_OF_BAD_PIXELS; i++)
				{
					// Combines the bytes at 2i+1 and 2i, where setBadPixelsToSpectrometer puts
					// each pixel's high and low byte.
					pix[i] = ByteRoutines.makeDWord((byte)0, (byte)0, inarray[(2*i)+1], inarray[(2*i)]);
				}
			}
			
			return pix;
		}
		catch (NumberFormatException nfe)
		{
			// no bad pixels
			return new int[0];
		}
		
	}
	
	public  int[] getBadPixelsFromSpectrometer() throws IOException {
		// A null result clears the count, and a list longer than 128 clears both the count and the
		// list.
		badPixels = getBadPixelsFromDevice();
		
		if (badPixels == null)
		{
			numberOfBadPixels=0;
			return null;
		}
		
		numberOfBadPixels = badPixels.length;
		
		if(numberOfBadPixels == -1){
			
			numberOfBadPixels=0;
			badPixels=null;
			
			System.err.println("Dragon: Bad pixels have not been set.");
			logger.finest("Dragon: Bad pixels have not been set.");
			
		} else if (numberOfBadPixels > MAX_ALLOWED_NUMBER_OF_BAD_PIXELS){
			
			numberOfBadPixels=0;
			badPixels=null;
			
			System.err.println("Dragon: Too many bad pixels.");
			logger.finest("Dragon: Too many bad pixels.");
		} else {
			return badPixels;
		}

		return null;
	}
	
	public void setBadPixelsToSpectrometer() throws IOException {
		byte[] outputBytes = new byte[256];
		
		// If the count is over 128, nothing is sent.
		if (this.numberOfBadPixels > MAX_ALLOWED_NUMBER_OF_BAD_PIXELS)
		{
			return;
		}
		
		synchronized(out)
		{
			String strNumberOfBadPixels = Integer.toString(this.numberOfBadPixels);
			byte[] byteArrayForm = strNumberOfBadPixels.getBytes();
			
			// Zeroing first leaves zeros after the decimal text, which stops the reader's text
			// loop; a count of 5 goes out as the single byte '5'.
			for (int i=0;i<17; i++)
				out[i] = 0;
			
			out[0] = 0x06;
			out[1]=0x11;
			
			for (int i=0; i<byteArrayForm.length; i++)
				out[i+2] = byteArrayForm[i];
			
			usb.bulkOut(dataOutEndPoint, out, 17);
			
			// If the number of bad pixels is equal to zero, then we can just return now
			if (this.numberOfBadPixels == 0){
				return;
			}
			
			for (int i=0; i<outputBytes.length; i++)
			{
				outputBytes[i] = 0;
			}
			
			for (int i=0; i<this.numberOfBadPixels; i++)
			{
				outputBytes[i*2] = ByteRoutines.getLowByte((short)badPixels[i]);
				outputBytes[(i*2)+1] = ByteRoutines.getHighByte((short)badPixels[i]);
			}
			
			// All eight chunks are always sent. Each packet is a 4-byte header holding offset i*32
			// and length 32, followed by 32 data bytes. With three pixels, only the first 6 bytes
			// of chunk 0 carry data.
			for (int i=0; i<8; i++)
			{
				out[0] = 0x6E;
				out[1] = (byte)(i*32);
				out[2] = 0;
				out[3] = 0x20; //size of transmission
				
				for (int mm=0; mm<0x20; mm++)
				{
					out[mm+4] = outputBytes[(i*32)+mm];
				}
				
				try{
					Thread.sleep(200);
				}
				catch (Exception ee){
				}
				
				usb.bulkOut(dataOutEndPoint, out, 36);
				
				try{
					Thread.sleep(200);
				}
				catch (Exception ee){
				}
			}
		}
	}
	
	/*
	 * ExternFeature Info 
	 */
	private static String __extern__ = 
		"__extern__\n"
		+"<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;Lcom/ralvadex/omnidriver/spectrometer/USBSpectrometer;I)V\n"
		+ "<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;I)V\n"
		+"getBadPixelsFromSpectrometer,()[I\n"	
		+"setBadPixelsToSpectrometer,()V\n"
		;

}
