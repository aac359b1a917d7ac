package com.ralvadex.tests;

import com.ralvadex.omnidriver.features.USBImpl;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectra.OmniSpectrum;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.adc1000usb.ADC1000Channel;
import com.ralvadex.omnidriver.spectrometer.adc1000usb.ADC1000USB;
import com.ralvadex.spectralprocessing.SpectralProcessor;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * Talks to the device in two ways: through the ADC1000USB driver (runDriverDependent), and by raw
 * bulk commands on the endpoints built in setEndpoints (runIndependent).
 */
public class ADC1000USBTest
{
	int numChannels = 0;
	USBInterface usb = new USBImpl(false);
	ADC1000USB s;

	/**
	 * Endpoint for commands sent to the device
	 */
	public USBEndpointDescriptor dataOutEndPoint = null;
	/**
	 * Endpoint for high speed spectral data
	 */
	public USBEndpointDescriptor highSpeedInEndPoint1 = null;
	/**
	 * Second high speed endpoint descriptor
	 */
	public USBEndpointDescriptor highSpeedInEndPoint2 = null;
    /**
     * Endpoint for low speed replies
     */
	public USBEndpointDescriptor lowSpeedInEndPoint = null;

	/**
	 * Addresses with bit 0x80 set are IN endpoints (device to host), per the USB endpoint address
	 * format.
	 */
	private static final int DATA_OUT = 0x02;
	private static final int HIGH_SPEED_DATA_IN = 0x82;
	private static final int UNUSED_DATA_OUT = 0x07;
	private static final int LOW_SPEED_DATA_IN = 0x87;
	private static final short MAX_PACKET_SIZE = 64;

	public ADC1000USBTest() throws IOException
	{
		// The endpoints start null, so they must be built before any bulk transfer in the raw
		// example.
		setEndpoints();
		runDriverDependent();
	}

	/**
	 * Create descriptors for each endpoint
	 * (length 7, descriptor type 5, bulk transfer type 2, interval 0)
	 */
	public void setEndpoints()
	{
		dataOutEndPoint = new USBEndpointDescriptor(
			(byte) 7,
			(byte) 5,
			(short) DATA_OUT,
			(byte) 2,
			MAX_PACKET_SIZE,
			(byte) 0);
		// Casting to byte first turns 0x82 into the byte -126, which widens to the short -126
		// (0xFF82). The low byte still carries the IN address 0x82.
		highSpeedInEndPoint1 = new USBEndpointDescriptor(
			(byte) 7,
			(byte) 5,
			(short) (byte) HIGH_SPEED_DATA_IN,
			(byte) 2,
			MAX_PACKET_SIZE,
			(byte) 0);
		highSpeedInEndPoint2 = new USBEndpointDescriptor(
			(byte) 7,
			(byte) 5,
			(short) UNUSED_DATA_OUT,
			(byte) 2,
			MAX_PACKET_SIZE,
			(byte) 0);
		lowSpeedInEndPoint = new USBEndpointDescriptor(
			(byte) 7,
			(byte) 5,
			(short) (byte) LOW_SPEED_DATA_IN,
			(byte) 2,
			MAX_PACKET_SIZE,
			(byte) 0);

	}

	/**
	 * Run example 1
	 */
	public void runDriverDependent()
	{
		try
		{
			// open the driver
			s = new ADC1000USB(0);

			// get number of channels
            numChannels = s.getNumberOfChannels();

			SpectrometerChannel[] channels;
			channels = new ADC1000Channel[numChannels];

			// get the channels
			channels = s.getChannels();
			// This count is read before channel 1 is enabled below, so the loops use the count as
			// it stood at this point.
			int numEnabledChannels = s.getNumberOfEnabledChannels();

			// Get the disabled/enabled status of each channel
			System.out.println(s);
			System.out.println("");
			for(int i = 0; i < numChannels; i++) {
				System.out.println("Channel " + i + " present? " +
								s.isChannelPresent(i));
			}
			System.out.println("Number of enabled channels: " +
								s.getNumberOfEnabledChannels());
			System.out.println("");

            // Enable Channel 2
			s.setChannelPresent(1, true);


            SpectralProcessor[] processors = new SpectralProcessor[numEnabledChannels];

			// Get values directly from ADC1000Channel
			System.out.println("\n\nValues from ADC1000Channel");
			for(int i = 0; i < numEnabledChannels; i++) {
				System.out.println("\nChannel " + i);
				SpectrometerChannel c = channels[i];

				Spectrum spec = new Spectrum(c.getNumberOfPixels(),
					c.getNumberOfDarkPixels());
				spec = c.getSpectrum(spec);
				double[] pixs = spec.getSpectrum();
				int x;
				for(x = 0; x < pixs.length; x++) {
					System.out.print(pixs[x] + " ");
				}
				System.out.println("\nPixels: " + x);
			}


			System.out.println("\n\nSpectralProcessor values");
			for(int i = 0; i < numEnabledChannels; i++) {
				System.out.println("\nChannel " + i);
				SpectrometerChannel c = channels[i];

				processors[i] = new SpectralProcessor(c,false);
				processors[i].setIntegrationTime(100000);
				Spectrum spect = new Spectrum(c.getNumberOfPixels(),
					c.getNumberOfDarkPixels());
				spect = processors[i].getSpectrum(spect);

				double[] pixels = spect.getSpectrum();
				int x;
				for(x = 0; x < pixels.length; x++) {
					System.out.print(pixels[x] + " ");
				}
				System.out.println("\nPixels: " + x);
			}

			System.out.println("\n\nOmniDriver values");
			for(int i = 0; i < numEnabledChannels; i++) {
				System.out.println("\nChannel " + i);
				SpectrometerChannel c = channels[i];

				processors[i] = new SpectralProcessor(c,false);
				processors[i].setIntegrationTime(100000);
				OmniSpectrum d = processors[i].getOmniSpectrum();

				double[] spect = d.getPixelValues();

				int x;
				for(x = 0; x < spect.length; x++) {
					System.out.print(spect[x] + " ");
				}
				System.out.println("\nPixels: " + x);
			}

			s.closeSpectrometer();

		}
		catch(IOException e)
		{
			e.printStackTrace();
			System.out.println("An exception occured.");
			if(s != null) {
				try {
					s.closeSpectrometer();
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		System.out.println("end.");
	}


	/**
	 * Run example 2
	 */
	public void runIndependent()
	{
		try
		{
			usb.openDevice((short)0x2457, (short)0x1004, 0);

			// Command 0x01 is sent before any query or spectrum request.
			initialize();

			numChannels = getNumChannels();

			System.out.println("\n\nRaw values");
			for(int i = 0; i < numChannels; i++) {
				System.out.println("\nChannel " + i);
				setChannelMux(i);
				double[] sp = getSpectrum();

				int x;
				for(x = 0; x < sp.length; x++) {
					System.out.print(sp[x] + " ");
				}
				System.out.println("\nPixels: " + x);
			}

			// Leaves the multiplexer on channel 0 after walking all channels.
			setChannelMux(0);
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}

		System.out.println("\nend.");
	}

	/**
	 * Initialize the communications to the spectrometer
	 * @throws IOException
	 */
	public void initialize() throws IOException
	{
		byte[] out = new byte[1];
		out[0] = 0x01;

		usb.bulkOut(dataOutEndPoint, out, 1);
	}

    /**
     * Return the number of active channels
     * @return number of active channels
     * @throws IOException
     */
	public int getNumChannels() throws IOException
	{
		// info slot 1 holds the channel bit vector
		int channelVector = Integer.parseInt(readInfo(1));

        int num = 0;
        // Counts set bits among the low 8 only. For example, the text "5" (binary 101) gives 2
        // channels.
        for(int i = 0; i < 8; i++) {
            if( ((channelVector >> i)  & 0x01) != 0)
                num++;
        }
        return num;
	}


	/**
	 * Read a null-terminated information string from the device
	 * @param slot information slot to read
	 * @return contents of the slot
	 * @throws IOException
	 */
	public String readInfo(int slot) throws IOException
	{
		// The request is command 0x05 plus the low byte of the slot. For example, slot 1 gives
		// {0x05, 0x01}.
		byte[] out = new byte[2];
		byte[] in = new byte[17];
		String strRet = "";

		synchronized(out)
		{
			synchronized(in)
			{
				out[0] = 0x05;
				out[1] = ByteRoutines.getLowByte(
									ByteRoutines.getLowWord(slot));

				usb.bulkOut(dataOutEndPoint, out, 2);
				usb.bulkIn(lowSpeedInEndPoint, in, 17);

				for( int i = 2; i < 17 && in[i] != 0x00; i++)
				strRet = strRet + (char) in[i];
			}
		}

		return strRet;
	}

    /**
     * Random other function that is not used in example 1
     * @throws IOException
     */
	public void setRotatorTrue() throws IOException
    {
        // Uses the same 0x0B command as setChannelMux, but with bit 0x100 set and numChannels - 1
        // in the low byte. With 4 channels the vector is 0x103, sent as {0x0B, 0x03, 0x01}.
        byte[] out = new byte[3];
        int bitVector = 0;
        bitVector = bitVector | 0x100;
        bitVector = bitVector | (numChannels - 1);

        synchronized(out)
		{
            out[0] = 0x0B;
            out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(bitVector));
			out[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(bitVector));

            usb.bulkOut(dataOutEndPoint, out, 3);
        }
    }

    /**
     * Select the channel to acquire from
	 * @param channel channel index
     * @throws IOException
     */
    public void setChannelMux(final int channel) throws IOException
    {
        byte[] out = new byte[3];
        // The channel index is the whole vector, so bit 0x100 stays clear, unlike in
        // setRotatorTrue. An index of 256 or more would reach the second byte.
        int bitVector = channel;

        synchronized(out)
		{
            out[0] = 0x0B;
            out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(bitVector));
			out[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(bitVector));

            usb.bulkOut(dataOutEndPoint, out, 3);
        }
    }

	/**
	 * Request, read and format one spectrum
	 * @return pixel values
	 * @throws IOException
	 */
	public double[] getSpectrum() throws IOException
	{
		// The request command must go out before the read.
		requestSpectrum();
		return formatData(readSpectrum());
	}

	/**
	 * Read the raw spectral data
	 * @return raw bytes
	 * @throws IOException
	 */
	protected byte[] readSpectrum() throws IOException
	{
        // 4097 bytes are read, but formatData uses only bytes 0 to 4095.
        byte[] rawData = new byte[4097];

        synchronized(rawData)
        {
			usb.bulkIn(highSpeedInEndPoint1, rawData, 4097);
        }

		return rawData;
	}

	/**
	 * Send the spectrum request command
	 * @throws IOException
	 */
	protected void requestSpectrum() throws IOException
	{
		byte[] out = new byte[1];

        synchronized(out)
        {
            out[0] = 0x09;
            usb.bulkOut(dataOutEndPoint, out, 1);
        }
	}

	/**
	 * Combine the interleaved low and high byte packets into pixel values
	 * @param data raw bytes
	 * @return pixel values
	 */
	protected double[] formatData(byte[] data)
	{
        double[] spectrum = new double[2048];
        byte LSB;
        byte MSB;
        byte zero = 0;
        int pixel;
		int LSBPacket;
		int MSBPacket;

        for(int i = 0; i < spectrum.length; i++)
        {
			// Data arrive in 64-byte packets that alternate low and high bytes. Pixel i's low byte
			// sits at 128*(i>>6) + i%64 and its high byte 64 bytes later. For i = 70 that is bytes
			// 134 and 198; the last pixel, 2047, uses bytes 4031 and 4095.
			LSBPacket = i >> 6;
			MSBPacket = LSBPacket + 1;
			LSB = data[(LSBPacket << 6) + i];
			MSB = data[(MSBPacket << 6) + i];

            // The top two bytes are passed as zero, so each pixel is built from the MSB and LSB
            // alone.
            pixel = ByteRoutines.makeDWord(zero, zero, MSB,LSB);

            spectrum[i] = (double) pixel;
        }

        return spectrum;
	}

	/**
	 * Main function
	 * @param args
	 * @throws IOException
	 */
	public static void main(String[] args) throws IOException
	{
		new ADC1000USBTest();
	}
}
