/*
 * Keeps a cached list of defective detector pixel indices in badPixels, with its count in
 * numberOfBadPixels. It reads and writes that list on the spectrometer over bulk USB, and repairs
 * spectra by overwriting each listed pixel from its neighbours. The loops trust the count, so the
 * count must not exceed the array's length. On the device the list is a 30-byte block split across
 * two 15-byte slots. Reading locks in and then out, while writing locks only out.
 */
package com.ralvadex.omnidriver.features.badpixelremoval;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

public abstract class BadPixelRemovalImpl extends USBFeature implements BadPixelRemovalGUIProvider{
	protected int[] badPixels=null;
	protected int numberOfBadPixels, numberOfPixels;
	protected int[] allPixels;

	protected static final int NUM_BAD_PIXELS_SLOT=18;
	protected static final int BAD_PIXELS_SLOT=19;

	/* Endpoint descriptors */
	public USBEndpointDescriptor dataOutEndPoint=null;
	public USBEndpointDescriptor lowSpeedInEndPoint=null;

	protected String featurePath = "badpixelremoval.BadPixelPanel";
	
	/**
	 * For 4 pixels, allPixels becomes {0,1,2,3}.
	 */
	public BadPixelRemovalImpl(USBInterface usbInt, int numPixels){
		super(usbInt);
		numberOfPixels = numPixels;
		allPixels = new int[numberOfPixels];
		for(int i=0;i<numberOfPixels;i++)
			allPixels[i]=i;
	}

	public void setBadPixelsToSpectrometer() throws IOException{

		synchronized(out) {
			// Byte 0 holds the count, then each pixel as low byte then high byte. 1 + 14×2 = 29
			// bytes fit, which is why 14 is the maximum; of a longer list the first 14 are sent.
			byte[] fullArray = new byte[30];
			int count = Math.min(numberOfBadPixels, (fullArray.length - 1) / 2);

			fullArray[0]=ByteRoutines.getLowByte((short)count);
			for(int i=0;i<count;i++){
				fullArray[1+i*2]=ByteRoutines.getLowByte((short)badPixels[i]);
				fullArray[1+i*2+1]=ByteRoutines.getHighByte((short)badPixels[i]);
			}
			out[0] = 0x06;
			out[1]=NUM_BAD_PIXELS_SLOT;
			// Each 17-byte packet has two header bytes and 15 payload bytes: slot 18 gets the
			// count and pixels 1–7, and slot 19 gets pixels 8–14 plus one trailing zero byte.
			System.arraycopy(fullArray,0,out,2,15);

			usb.bulkOut(dataOutEndPoint, out, 17);

			out[1]=BAD_PIXELS_SLOT;
			System.arraycopy(fullArray,15,out,2,15);

			usb.bulkOut(dataOutEndPoint, out, 17);
		 }
	}


	public  int[] getBadPixelsFromSpectrometer() throws IOException {
		int i;
		byte[] fullArray = new byte[30];
		byte[] tempArray = new byte[15];

		synchronized(in) {
			synchronized(out) {
				byte[] byteArray = new byte[15];
				out[0] =0x05;
				out[1]=NUM_BAD_PIXELS_SLOT;

				usb.bulkOut(dataOutEndPoint, out, 2);
				// The first two reply bytes are skipped, so in[2..16] fills fullArray in slot
				// order.
				usb.bulkIn(this.lowSpeedInEndPoint, in, 17);

				for(i=0;i<15;i++)
					fullArray[i]=in[i+2];

				out[1]=BAD_PIXELS_SLOT;
				usb.bulkOut(dataOutEndPoint, out, 2);
				usb.bulkIn(this.lowSpeedInEndPoint, in, 17);
				for(i=0;i<15;i++)
					fullArray[i+15]=in[i+2];

				// The count byte is paired with a zero byte; the -1, over-14 and zero cases all
				// leave badPixels null and the count 0.
				numberOfBadPixels = ByteRoutines.makeWord((byte)0,fullArray[0]);
				if (numberOfBadPixels == -1)
				{
					badPixels=null;
					numberOfBadPixels=0;
					System.err.println("Bad pixels have not been set.");
					logger.finest("Bad pixels have not been set.");
				}
				else if (numberOfBadPixels > 14)
				{
					badPixels=null;
					numberOfBadPixels=0;
					System.err.println("Too many bad pixels.");
					logger.finest("Too many bad pixels.");
				}
				else if (numberOfBadPixels == 0)
				{
					badPixels=null;
					numberOfBadPixels=0;
				} else {
					badPixels = new int[numberOfBadPixels];
					for(i=0;i<numberOfBadPixels;i++){
						// Reads the bytes at 2i+2 and 2i+1, where setBadPixelsToSpectrometer puts
						// each pixel's high and low byte.
						badPixels[i] = ByteRoutines.makeWord(fullArray[i*2+2],fullArray[i*2+1]);
					}
				}
			}
		}

		return badPixels;
	}
	
	/**
	 * Returns the cached array without a device transfer; it is null after a read that found no
	 * valid list.
	 */
	public int[] getBadPixels() throws IOException {
		return badPixels;
	}
	
	public void setBadPixels(int[] pixels) throws IOException {
		badPixels = pixels;
		// A null array throws NullPointerException when its length is read.
		numberOfBadPixels = pixels.length;
	}
	
	/**
	 * Each listed pixel becomes the mean of its two neighbours, so neighbours 10 and 20 give 15;
	 * the first and last pixel copy their single neighbour. Pixels are repaired in list order, so
	 * a neighbour repaired earlier passes its new value on.
	 */
	public Spectrum removeBadPixels(Spectrum spectrum) throws IOException {

		double dataBuf[] = spectrum.getSpectrum();

		for(int i=0;i<numberOfBadPixels;i++){
			if (badPixels[i] == (dataBuf.length-1))
				dataBuf[badPixels[i]] = dataBuf[badPixels[i]-1];
			else if (badPixels[i] == 0)

				dataBuf[badPixels[i]] = dataBuf[badPixels[i]+1];
			else
				dataBuf[badPixels[i]] = (dataBuf[badPixels[i]-1]+dataBuf[badPixels[i]+1])/2;
		}

		spectrum.setSpectrum(dataBuf);

		return spectrum;
	}

	public int getNumberOfBadPixels() {
		return numberOfBadPixels;
	}
	
	public int getMaximumBadPixels() {
		return 14;
	}

	/**
	 * Changes only the count, so it must stay within badPixels' length.
	 */
	public void setNumberOfBadPixels(int num) {
		numberOfBadPixels = num;
	}
	public int[] getAllPixels(){
		return allPixels;
	}
	
	public String[] getFeatureGUIClassnames(){
		// Joins the inherited panelPath and featurePath with a dot.
		return new String[] {panelPath+"."+featurePath};
	}

	/*
	 * ExternFeature Info 
	 */
	private static String __extern__ = 
		"__extern__\n"
		+"<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;I)V\n"
		+"setBadPixelsToSpectrometer,()V\n"
		+"getBadPixelsFromSpectrometer,()[I\n"
		+"getBadPixels,()[I\n"
		+"setBadPixels,([I)V\n"
		+"removeBadPixels,(Lcom/ralvadex/omnidriver/spectra/Spectrum;)Lcom/ralvadex/omnidriver/spectra/Spectrum;\n"
		+"getNumberOfBadPixels,()I\n"
		+"getMaximumBadPixels,()I\n"
		+"setNumberOfBadPixels,(I)V\n"
		+"getAllPixels,()[I\n"
		+"getFeatureGUIClassnames,()[Ljava/lang/String;\n"
		;
}
