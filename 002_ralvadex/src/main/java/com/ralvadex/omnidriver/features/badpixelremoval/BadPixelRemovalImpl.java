/*
 * Keeps a list of bad pixel indices for a spectrometer, moves it to and from the device over USB
 * bulk transfers, and patches spectra by overwriting each listed pixel from its neighbours. The
 * constructor builds the index table 0..numPixels-1 and loads the list from the device. Transfers
 * share the in and out buffers inherited from USBFeature under synchronized blocks. The count and
 * the array are stored separately, and every loop runs by the count.
 */
package com.ralvadex.omnidriver.features.badpixelremoval;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

public class BadPixelRemovalImpl extends USBFeature implements com.ralvadex.omnidriver.features.badpixelremoval.BadPixelRemovalGUIProvider
{
    private int badPixels[] = null;
    private int numberOfBadPixels;
	private int numberOfPixels;
	private int[] allPixels;
    private static final int NUM_BAD_PIXELS_SLOT = 0x12;
	private static final int BAD_PIXELS_SLOT = 0x13;

    private static final short DATA_OUT = 0x0002;
	private static final short LOW_SPEED_DATA_IN = 0x0087;
	private static final short MAX_PACKET_SIZE = 64;

	public USBEndpointDescriptor dataOutEndPoint
		= new USBEndpointDescriptor(
			(byte)0x07,
			(byte)0x05,
			(short)DATA_OUT,
			(byte)0x02,
			(short)MAX_PACKET_SIZE,
			(byte)0x00);
	public USBEndpointDescriptor lowSpeedInEndPoint
		= new USBEndpointDescriptor(
			(byte)0x07,
			(byte)0x05,
			(short)LOW_SPEED_DATA_IN,
			(byte)0x02,
			(short)MAX_PACKET_SIZE,
			(byte)0x00);

	protected String featurePath = "badpixelremoval.BadPixelPanel";
    
    /**
     * If the device read fails, the trace is printed, the list stays null and the count stays 0,
     * so removeBadPixels changes nothing.
     */
    public BadPixelRemovalImpl(USBInterface usbInt, int numPixels)
    {
        super(usbInt);
        this.numberOfPixels = numPixels;
		allPixels=new int[this.numberOfPixels];
		for (int i = 0; i < this.numberOfPixels; i++)
			allPixels[i]=i;
        try
        {
            badPixels = getBadPixelsFromSpectrometer();
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
        }
    }

	public void setBadPixelsToSpectrometer()
		throws IOException
	{
		synchronized (out)
		{
			// two 15-byte slots: the count followed by low/high byte pairs of pixel indices
			byte[] fullArray= new byte[30];
			// The device holds 30 bytes: one count byte and 14 index pairs. So (30-1)/2 caps the
			// count at 14, and later entries are not sent. Example: pixels 5 and 300 give bytes 2,
			// 5, 0, 0x2C, 0x01.
			int count = Math.min(this.numberOfBadPixels, (fullArray.length - 1) / 2);
			fullArray[0] = ByteRoutines.getLowByte((short)count);
			for (int i = 0; i < count; i++) {
				fullArray[1+2*i] = ByteRoutines.getLowByte((short)this.badPixels[i]);
				fullArray[1+2*i+1] = ByteRoutines.getHighByte((short)this.badPixels[i]);
			}
			// Command 6 writes a slot as the command, the slot number and 15 data bytes, 17 bytes
			// in all. The first half goes to slot 0x12 and the second half to 0x13.
			out[0] = (byte)6;
			out[1] = (byte)NUM_BAD_PIXELS_SLOT;
			System.arraycopy(fullArray, 0, out, 2, 15);
			usb.bulkOut(dataOutEndPoint, out, 17);
			out[1] = (byte)BAD_PIXELS_SLOT;
			System.arraycopy(fullArray, 15, out, 2, 15);
			usb.bulkOut(dataOutEndPoint, out, 17);
		}
	}
    
	public int[] getBadPixelsFromSpectrometer()
		throws IOException
	{
        byte fullArray[] = new byte[30];
        byte byteArray[] = new byte[15];
		synchronized(in) {
			synchronized(out) {
				// Command 5 reads a slot, and each 17-byte reply carries its 15 data bytes from
				// in[2] on.
				out[0] = (byte)5;
				out[1] = (byte)NUM_BAD_PIXELS_SLOT;
				usb.bulkOut(dataOutEndPoint, out, 2);
				usb.bulkIn(lowSpeedInEndPoint, in, 17);
				for (int i = 0; i < byteArray.length; i++)
					fullArray[i] = in[i + 2];
				out[1] = (byte)BAD_PIXELS_SLOT;
				usb.bulkOut(dataOutEndPoint, out, 2);
				usb.bulkIn(lowSpeedInEndPoint, in, 17);
				for (int i = 0; i < byteArray.length; i++)
					fullArray[i + byteArray.length] = in[i + 2];
				this.numberOfBadPixels = ByteRoutines.makeWord((byte)0, fullArray[0]);
				// An out-of-range count drops the list and sets the count to 0, so removeBadPixels
				// and later writes see an empty list.
				if(this.numberOfBadPixels > (byteArray.length-1) || this.numberOfBadPixels==-1){
					this.badPixels = null;
					this.numberOfBadPixels = 0;
					System.err.println("Invalid number of pixels.");
					logger.finest("Invalid number of pixels.");
				} else if (this.numberOfBadPixels == 0) {
					this.badPixels=null;
					this.numberOfBadPixels = 0;
				} else {
					this.badPixels=new int[this.numberOfBadPixels];
					// Each index is rebuilt from its low byte at 2i+1 and its high byte at 2i+2,
					// matching the layout used for writing.
					for (int i = 0; i < this.numberOfBadPixels; i++)
						this.badPixels[i] = ByteRoutines.makeWord(fullArray[(2*i)+2], fullArray[(2*i)+1]);
				}
			}
		}
		return this.badPixels;
	}
    public int[] getBadPixels()
    throws IOException
    {
        return this.badPixels;
    }
    
    public void setBadPixels(int pixels[])
    throws IOException
    {
        // Changes only local state, so setBadPixelsToSpectrometer must be called to store the list
        // on the device.
        this.badPixels=pixels;
        this.numberOfBadPixels=pixels.length;
    }
    
    public Spectrum removeBadPixels(Spectrum spectrum)
    throws IOException
    {
        double spec[] = spectrum.getSpectrum();
        // Works in place and in list order, so a patched pixel feeds a neighbour listed after it.
        // Example: neighbours 4.0 and 6.0 give 5.0, pixel 0 copies pixel 1, and the last pixel
        // copies the one before it. Each index must lie within the spectrum.
        for(int i = 0; i < this.numberOfBadPixels; i++)
        {
            if(this.badPixels[i]==(spec.length-1))
                spec[this.badPixels[i]]=spec[this.badPixels[i]-1];
            else if(this.badPixels[i]==0)
                spec[this.badPixels[i]]=spec[this.badPixels[i]+1];
            else
                spec[this.badPixels[i]] = (spec[this.badPixels[i]-1] + spec[this.badPixels[i]+1])/2;
        }
        spectrum.setSpectrum(spec);
        return spectrum;
    }
    
    public int getNumberOfBadPixels()
    {
        return this.numberOfBadPixels;
    }
    
    /**
     * The count must not exceed the array length, since removal and writing index badPixels up to
     * it.
     */
    public void setNumberOfBadPixels(int num)
    {
        this.numberOfBadPixels=num;
    }
	public int[] getAllPixels()
	{
		return this.allPixels;
	}

	public String[] getFeatureGUIClassnames()
	{
		return new String[] { panelPath + "." + featurePath };
	}
}
