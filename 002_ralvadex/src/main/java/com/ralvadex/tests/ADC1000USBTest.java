/*
 * Exercises an ADC1000USB spectrometer in two ways: through the driver classes
 * (runDriverDependent, which the constructor calls) and by raw bulk USB commands (runIndependent
 * and its helpers). The driver path reads the channel and enabled-channel counts, then prints each
 * enabled channel's pixels three times: straight from the channel, through a SpectralProcessor
 * spectrum, and as an OmniSpectrum. It then reads and writes the DAC if one is present. The raw
 * path sends short command arrays on the data-out endpoint and reads replies from the low-speed or
 * first high-speed in endpoint, so setEndpoints must run before it. The usb handle and numChannels
 * are shared between methods, and setRotatorTrue reads numChannels.
 */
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

public class ADC1000USBTest 
{
	/**
	 * Set by whichever path ran last: runDriverDependent stores the driver's channel count, and
	 * runIndependent stores the number of set bits in the readInfo slot 1 reply.
	 */
	int numChannels = 0;
	USBInterface usb = new USBImpl();
	ADC1000USB s;
	
	/**
	 * Descriptors for the raw path; they stay null until setEndpoints runs, and every raw helper
	 * passes one of them to usb.
	 */
	public USBEndpointDescriptor dataOutEndPoint = null;
    public USBEndpointDescriptor highSpeedInEndPoint1 = null;
    public USBEndpointDescriptor highSpeedInEndPoint2 = null;
    public USBEndpointDescriptor lowSpeedInEndPoint = null;
    
    private final static int DATA_OUT 					= 0x02;  // address of bulk data out endpoint
    private final static int HIGH_SPEED_DATA_IN 		= 0x82;  // address of first bulk high speed data in endpoint
    private final static int UNUSED_DATA_OUT			= 0x07;  // address of second bulk data out endpoint not used
    private final static int LOW_SPEED_DATA_IN 			= 0x87;  // address of bulk low-speed data in endpoint
    
    /**
     * Packet size given to all four endpoint descriptors.
     */
    private final static short MAX_PACKET_SIZE	  = 64;
	
	/**
	 * Endpoints are built first, but only runIndependent and its helpers use them, and the
	 * constructor calls only runDriverDependent.
	 */
	public ADC1000USBTest() throws IOException {
		setEndpoints();
		runDriverDependent();
	}
	
	public void setEndpoints(){
		// The four descriptors differ only in the address byte; every other field is identical.
		dataOutEndPoint = new USBEndpointDescriptor((byte)7,(byte)5,(byte)DATA_OUT,(byte)2,MAX_PACKET_SIZE,(byte)0);
		highSpeedInEndPoint1 = new USBEndpointDescriptor((byte)7,(byte)5,(byte)HIGH_SPEED_DATA_IN,(byte)2,MAX_PACKET_SIZE,(byte)0);    
		highSpeedInEndPoint2 = new USBEndpointDescriptor((byte)7,(byte)5,(byte)UNUSED_DATA_OUT,(byte)2,MAX_PACKET_SIZE,(byte)0);
		lowSpeedInEndPoint = new USBEndpointDescriptor((byte)7,(byte)5,(byte)LOW_SPEED_DATA_IN,(byte)2,MAX_PACKET_SIZE,(byte)0);
	}
	
	public void runDriverDependent() {
		// with the driver-dependent classes
		try {
			// constructor used for default interface
        	// use constructor with specified interface number for multi-interface USBs
        	s = new ADC1000USB(0);
        	// This try starts only after the device object exists, so the finally block never sees
        	// a null s; an IOException from the ADC1000USB constructor goes straight to the outer
        	// catch.
        	try {
        	numChannels = s.getNumberOfChannels();
        	SpectrometerChannel[] channels = new ADC1000Channel[numChannels];
        	channels = s.getChannels();
        	// Read once here, before setChannelPresent below, so all three loops keep using this
        	// earlier count.
        	int numEnabledChannels = s.getNumberOfEnabledChannels();
        	
        	System.out.println(s);
        	System.out.println("");
        	
        	for (int i=0; i < numChannels; i++)
        		System.out.println("Channel " + i + " present? " + s.isChannelPresent(i)); 
        	System.out.println("Number of enabled channels: " + s.getNumberOfEnabledChannels());
        	System.out.println("");
        	
        	s.setChannelPresent(1, true);
        	
        	SpectralProcessor[] processors = new SpectralProcessor[numEnabledChannels];       
        	System.out.println("\n\nValues from ADC1000Channel");
        	// Enabled channels are taken as channels[0] through channels[numEnabledChannels-1], in
        	// the order getChannels returned them.
        	for (int i=0; i < numEnabledChannels; i++) {
        		System.out.println("\nChannel " + i);
        		SpectrometerChannel c = channels[i];
        		// The buffer is sized from the channel's pixel and dark-pixel counts, and spec is
        		// replaced by whatever object getSpectrum returns.
        		Spectrum spec = new Spectrum(c.getNumberOfPixels(), c.getNumberOfDarkPixels());
        		spec = c.getSpectrum(spec);
        		double[] pixs = spec.getSpectrum();
        		int x;
        		// After the loop x equals pixs.length, so the Pixels line reports the array
        		// length.
        		for (x=0; x<pixs.length; x++)
        			System.out.print(pixs[x] + " ");
    			System.out.println("\nPixels: " + x);
        	}
        	
        	/* To check that the elctronic dark correction and nonlinearity algorithm work correctly, check the SpectralProcessor values */
        	/* These values are different from the ADC1000Channel values in the electronic dark pixel correction */
        	System.out.println("\n\nSpectralProcessor values");
        	for (int i=0; i < numEnabledChannels; i++) {
        		System.out.println("\nChannel " + i);
        		SpectrometerChannel c = channels[i];
        		// One processor is stored per enabled channel; the OmniDriver loop below replaces
        		// each entry with a new processor before using it.
        		processors[i] = new SpectralProcessor(c, false);
        		processors[i].setIntegrationTime(100000);
        		Spectrum spect = new Spectrum(c.getNumberOfPixels(), c.getNumberOfDarkPixels());
        		spect = processors[i].getSpectrum(spect);
        		double[] pixels = spect.getSpectrum();
        		int x;
        		for (x=0; x<pixels.length; x++)
        			System.out.print(pixels[x] + " ");
    			System.out.println("\nPixels: " + x);
        	}
        	
        	/* To check that the elctronic dark correction algorithm works correctly, check the OmniDriver values */
        	/* These values are different from the ADC1000Channel values in the electronic dark pixel correction */
        	System.out.println("\n\nOmniDriver values");
        	for (int i=0; i < numEnabledChannels; i++) {
        		System.out.println("\nChannel " + i);
        		SpectrometerChannel c = channels[i];
        		processors[i]= new SpectralProcessor(c, false);
        		processors[i].setIntegrationTime(100000);
        		OmniSpectrum d = processors[i].getOmniSpectrum();
        		double[] spect = d.getPixelValues();
        		int x;
        		for (x=0; x<spect.length; x++)
        			System.out.print(spect[x] + " ");
    			System.out.println("\nPixels: " + x);
        	}
        	
        	System.out.println("DAC Present: " + s.isDACPresent());	
        	
        	if (s.isDACPresent()) {
        		System.out.println("DAC counts " + s.getDACCounts(0));
        		// The cast applies to the Math.pow result before the subtraction: (int)4096.0 - 1
        		// = 4095, which has all twelve low bits set. The next line reads the value back
        		// with the same 0 argument.
        		s.setDACCounts((int) Math.pow(2,12)-1, 0);
        		System.out.println("DAC counts " + s.getDACCounts(0));
        	}
        	
        	} finally {
        	// Runs whether or not anything above threw, so the spectrometer is always closed.
        	s.closeSpectrometer();	
        	}
        	
        } catch (IOException e){
			e.printStackTrace();
			System.out.println("An exception occured."); 
		}
		
		// Printed both after success and after a caught IOException.
		System.out.println("end.");
	}
	
	/**
	 * Runs the raw protocol in this order: open the device, send the initialize command, count
	 * channels, then select each channel on the mux and read one spectrum from it.
	 */
	public void runIndependent() {
		// without the driver-dependent classes
		try {
        	usb.openDevice((short)0x2457, (short)0x1004, 0);
        	
        	initialize();
        	numChannels = getNumChannels();
        	
        	System.out.println("\n\nRaw values");
        	for (int i=0; i < numChannels; i++) {
        		System.out.println("\nChannel " + i);
        		setChannelMux(i);
	    		double[] sp = getSpectrum();
	    		int x;
	    		for (x=0; x<sp.length; x++)
	    			System.out.print(sp[x] + " ");
    			System.out.println("\nPixels: " + x);
        	}
        	// Leaves the mux on channel 0 after the loop.
        	setChannelMux(0);
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
		
		System.out.println("\nend.");
	}
	
	/**
	 * Needs dataOutEndPoint from setEndpoints and a device already opened on usb.
	 */
	public void initialize() throws IOException {
		// resets the USB firmware.
	    byte out[] = new byte[1];
	    out[0] = 0x01;
	    usb.bulkOut(dataOutEndPoint, out, 1);
	}
	
	/**
	 * The slot 1 reply is parsed as a decimal integer, and its low eight bits are counted as a
	 * bitmask. For example, the reply "5" is binary 101, giving 2 channels. Bits above bit 7 are
	 * ignored, and a non-numeric reply throws NumberFormatException, which is not an IOException.
	 */
	public int getNumChannels() throws IOException {
		// get the number of channels in the spectrometer
		
	    int channelVector = Integer.parseInt(readInfo(0x01));
	
	    int num=0;
	    for (int i=0; i<8; i++)
	    	if ( ((channelVector >> i) & 0x01) != 0 )
	    		num++;
	
	    return num;
	}
	
	/**
	 * Sends a command byte followed by the slot's low byte, then reads a 17-byte reply. The text
	 * starts at reply byte 2 and stops at the first zero byte or at byte 16, so it is at most 15
	 * characters, and a zero at byte 2 gives an empty string.
	 */
	public String readInfo(int slot) throws IOException {
		// get information about this spectrometer
		
	    byte out[] = new byte[2];
	    byte in[] = new byte[1+16];
	    String strRet="";
	
	    synchronized (out) {
	        synchronized (in) {
	            out[0] = 0x05;
	            out[1] = ByteRoutines.getLowByte( ByteRoutines.getLowWord(slot) );
	
	            usb.bulkOut(dataOutEndPoint, out, 2);
        		usb.bulkIn(lowSpeedInEndPoint, in, 17);

	            for (int i=2; (i < 17 && in[i] != '\0'); i++) {
	            	strRet = strRet + (char)in[i];
	            }
	        }
		}
	    return strRet;
	}
	
	public void setRotatorTrue() throws IOException {
		byte out[] = new byte[3];
		// Bit 8 is set and numChannels-1 goes in the low bits; for example, numChannels 4 gives
		// 0x103. ByteRoutines then splits this value into out[1] and out[2].
		int bitVector = (0x0001 << 8);
		bitVector = bitVector | (numChannels-1);
		
		synchronized ( out ) {
			out[0] = 0x0B;
			out[1] =  ByteRoutines.getLowByte( ByteRoutines.getLowWord(bitVector ) );
			out[2] =  ByteRoutines.getHighByte( ByteRoutines.getLowWord(bitVector ) );
			usb.bulkOut(dataOutEndPoint, out, 3);
		}
	}
	
	/**
	 * Uses the same 0x0B command as setRotatorTrue, but bit 8 is left clear, so the vector is just
	 * the channel index.
	 */
	public void setChannelMux(int channel) throws IOException {
	    byte out[] = new byte[3];
	    int bitVector=channel;
	
	    synchronized (out) {
	        out[0] = 0x0B;
	        out[1] =  ByteRoutines.getLowByte( ByteRoutines.getLowWord(bitVector ) );
	        out[2] =  ByteRoutines.getHighByte( ByteRoutines.getLowWord(bitVector ) );		
	        usb.bulkOut(dataOutEndPoint, out, 3);
	    }
	}	
	
	/**
	 * Sends the spectrum request first, then reads the raw bytes and converts them to 2048 pixel
	 * values.
	 */
	public double[] getSpectrum() throws IOException {
	    requestSpectrum();
	    return formatData(readSpectrum());
	}
	
	protected byte[] readSpectrum() throws IOException {
		// two bytes per pixel plus one trailing byte
		byte[] rawData = new byte[(2048 * 2) + 1];  
		        
		synchronized (rawData) {
			// A single bulk read of 4097 bytes from the first high-speed in endpoint.
			usb.bulkIn(highSpeedInEndPoint1, rawData, rawData.length);
		}
		return rawData;
	}
	
	protected void requestSpectrum() throws IOException {
		byte[] out = new byte[1];
		synchronized (out) {
			out[0] = (byte)0x09;
			usb.bulkOut(dataOutEndPoint, out, 1);
		}
	}
	
	/**
	 * Bytes arrive in 64-byte blocks that alternate low and high halves. Pixel i's low byte is at
	 * (i>>6)*64 + i, and its high byte is 64 bytes later. For i = 0 that is indexes 0 and 64, for
	 * i = 64 it is 128 and 192, and for i = 2047 it is 4031 and 4095, so data must hold at least
	 * 4096 bytes.
	 */
	protected double[] formatData(byte[] data) {
		double[] spectrum = new double[2048]; // spectrum.length = 2048 regardless to data size 
		byte zero = (byte)0x00;
		
		for (int i=0; i<spectrum.length; i++){
	        int LSBPacket = i>> 6;
	        int MSBPacket = LSBPacket + 1;
	    	byte LSB = data[(LSBPacket << 6) + i];
    		byte MSB = data[(MSBPacket << 6) + i];
			// Only MSB and LSB carry data; the two zero bytes fill the upper positions.
			int pixel = ByteRoutines.makeDWord(zero, zero, MSB, LSB);
    		spectrum[i]=pixel;
	    }
		return spectrum;		    
	}
	
	public static void main(String[] args) throws IOException {
		// All the work happens in the constructor.
		new ADC1000USBTest();	
	}	
}
