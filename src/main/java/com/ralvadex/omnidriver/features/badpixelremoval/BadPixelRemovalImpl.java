/*
 * Caches a bad pixel list and its count, exchanges it with the device as a 30-byte record split
 * over two slots, and patches spectra from neighbouring pixels. Subclasses must assign both
 * endpoints before any transfer. The inherited in and out buffers are locked for each exchange.
 * setBadPixels or a device read fills the cache that the other methods consume.
 */
package com.ralvadex.omnidriver.features.badpixelremoval;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

public abstract class BadPixelRemovalImpl extends USBFeature implements BadPixelRemovalGUIProvider
{
	/**
	 * Null until a list is set or read; removeBadPixels indexes it up to numberOfBadPixels, so it
	 * must hold at least that many entries.
	 */
	protected int[] badPixels      = null;
	protected int numberOfBadPixels;
	protected int numberOfPixels;
	/**
	 * Identity table: entry i holds i, e.g. numPixels 4 gives {0, 1, 2, 3}.
	 */
	protected int[] allPixels;
	
	
	protected static final int NUM_BAD_PIXELS_SLOT = 18;
	protected static final int BAD_PIXELS_SLOT     = 19;

	public USBEndpointDescriptor dataOutEndPoint = null;
	public USBEndpointDescriptor lowSpeedInEndPoint = null;

    protected String featurePath = "badpixelremoval.BadPixelPanel";



	public BadPixelRemovalImpl(USBInterface usbInt, int numPixels)
	{
		super( usbInt);

		numberOfPixels = numPixels;
		allPixels = new int[numberOfPixels];
		for(int i = 0; i < numberOfPixels; i++){
			allPixels[i] = i;
		}
	}
	
        
        
	/**
	 * Record layout: byte 0 is the count, then each pixel as low byte, high byte. Fourteen pixels
	 * fill 1 + 14*2 = 29 bytes; of a longer list only the first 14 are sent.
	 */
	public void setBadPixelsToSpectrometer() throws IOException
	{
		synchronized(out)
		{
			byte fullArray[] = new byte[30];
			// Caps the count at (30 - 1) / 2 = 14 so the loop stays inside the record, and the
			// count byte holds the capped value.
			int count = Math.min(numberOfBadPixels, (fullArray.length - 1) / 2);
			//set the number of bad pixels
			fullArray [0] = ByteRoutines.getLowByte((short)count);

			//load data into full array
			for(int i=0; i<count; i++)
			{
				fullArray[1+(i*2)] = ByteRoutines.getLowByte((short) badPixels[i]);
				fullArray[1+(i*2)+1] = ByteRoutines.getHighByte((short) badPixels[i]);
			}

			//set out array (pixels 0 to 14)
			out[0] = 0x06;
			out[1] = NUM_BAD_PIXELS_SLOT;
			// Each packet is the 2-byte header plus 15 record bytes, 17 in all; this first one
			// carries the count and pixels 0 to 6.
			System.arraycopy( (Object) fullArray, 0, (Object) out, 2, 15);
			usb.bulkOut( dataOutEndPoint, out, 17);
			
			//set out array (pixels 15 to 29)
			out[1] = (byte) BAD_PIXELS_SLOT;
			// Only the slot byte changes; bytes 15 to 29 carry pixels 7 to 13 and a trailing zero
			// byte.
			System.arraycopy( (Object) fullArray, 15, (Object) out, 2, 15);
			usb.bulkOut( dataOutEndPoint, out, 17);
		}
	}

	public int[] getBadPixelsFromSpectrometer() throws IOException
	{
		byte fullArray[] = new byte[30];
		byte tempArray[] = new byte[15];
		
        // Locks in before out; other code holding both should take them in this order to avoid
        // deadlock.
        synchronized(in)
        {
	        synchronized(out)
	        {
		        byte byteArray[] = new byte[15];		        
		        
		        //set slot
		        out[0] = 0x05;
		        out[1] = NUM_BAD_PIXELS_SLOT;
		        // Sends just the 2-byte request naming the slot, then reads a 17-byte reply whose
		        // record bytes start at index 2.
		        usb.bulkOut( dataOutEndPoint, out, 2);
		        
		        //receive slot data
		        usb.bulkIn(lowSpeedInEndPoint, in, 17);
		        
		        //extract data (pixels 0 to 14)
		        for(int i=0; i<15; i++)
		        	fullArray[i] = in[i+2];
		        		       
				//set slot
		        out[1] = BAD_PIXELS_SLOT;
		        usb.bulkOut( dataOutEndPoint, out, 2);
		        
		        //receive slot data
		        usb.bulkIn(lowSpeedInEndPoint, in, 17);
		        
		        //extract data (pixels 15 to 29)
		        for(int i=0; i<15; i++)
		        	fullArray[i+15] = in[i+2];
		        
		        //get and verify number of bad pixels
		        numberOfBadPixels = ByteRoutines.makeWord((byte)0,fullArray[0]);

		        // The count is built from record byte 0 with a zero high byte; 255 marks an
		        // unwritten record, above 14 cannot fit, and each of these, like 0, clears the
		        // cache to null with count 0.
		        if(numberOfBadPixels == 255)
		        {
			        badPixels = null;
			        numberOfBadPixels = 0;
														        
					logger.finest("Bad pixels have not been set.");
		        }
		        
		        else if(numberOfBadPixels > 14)
		        {
		            badPixels = null;
		            numberOfBadPixels = 0;
							
		            logger.finest("Too many bad pixels.");	
		        }
		        
		        else if(numberOfBadPixels == 0)
		        {
		            badPixels = null;
		            numberOfBadPixels = 0;
		        }
		        
		        else
		        {
			        //extract bad pixels
			        badPixels = new int[numberOfBadPixels];
			
			        // Pixel i is low byte 2i+1 and high byte 2i+2, e.g. 0x2C then 0x01 gives 300.
			        for(int i=0; i<numberOfBadPixels; i++)
				    {
					    badPixels[i] = ByteRoutines.makeWord(fullArray[i*2+2],fullArray[i*2+1]);
				    }
		        }
	        }
        }
		return badPixels;
	}


	public int[] getBadPixels() throws IOException
	{
		return badPixels;
	}


	public void setBadPixels(int[] pixels) throws IOException
	{
		// Keeps the caller's array itself and takes the count from its length, so pixels must not
		// be null.
		badPixels = pixels;
		numberOfBadPixels = pixels.length;
	}


	public Spectrum removeBadPixels(Spectrum spectrum) throws IOException
	{
		double spec[] = spectrum.getSpectrum();
		// Patches in place in list order: an inner pixel becomes the mean of its neighbours (10
		// and 20 give 15), pixel 0 copies pixel 1, the last copies its left neighbour; a pixel
		// beside an earlier patched one uses the patched value.
		for( int i=0; i<numberOfBadPixels; i++) {
			if (badPixels[i] == spec.length - 1) // if the last pixel spectrum = second to last pixel				
				spec[badPixels[i]] = spec[badPixels[i] - 1];
			else if (badPixels[i] == 0)		// if the first pixel, spectrum = 2nd pixel
				spec[badPixels[i]] = spec[badPixels[i] + 1];
			else
				spec[badPixels[i]] = (spec[badPixels[i] - 1] + spec[badPixels[i] + 1]) / 2.0;		
		}

		spectrum.setSpectrum(spec);
		return spectrum;
	}


	public int getNumberOfBadPixels()
	{
		return numberOfBadPixels;
	}


	public int getMaximumBadPixels()
	{
		// Fixed at 14, the most pixels the two-slot record carries.
		return 14;
	}

        /**
         * Changes the count without touching badPixels; it must not exceed badPixels.length for
         * removeBadPixels and setBadPixelsToSpectrometer.
         */
        public void setNumberOfBadPixels( int nbp){
                numberOfBadPixels = nbp;
        }
        
        public int[] getAllPixels(){
          return allPixels;
        }
        
        public String[] getFeatureGUIClassnames(){
          String[] retval = new String[1];
          retval[0] = panelPath + "." + featurePath;
          return retval;
        }
        
        /**
         * Lists the constructor and each public method with its JVM type descriptor, one per line.
         */
        private static String __extern__=
        "__extern__\n"+
        "<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;I)V\n"+
        "setBadPixelsToSpectrometer,()V\n"+
        "getBadPixelsFromSpectrometer,()[I\n"+
        "getBadPixels,()[I\n"+
        "setBadPixels,([I)V\n"+
        "removeBadPixels,(Lcom/ralvadex/omnidriver/spectra/Spectrum;)Lcom/ralvadex/omnidriver/spectra/Spectrum;\n"+
        "getNumberOfBadPixels,()I\n"+
        "getMaximumBadPixels,()I\n"+
        "setNumberOfBadPixels,(I)V\n"+
        "getAllPixels,()[I\n"+
        "getFeatureGUIClassnames,()[Ljava/lang/String;\n";
        
}
