/*
 * Bundles one spectrometer with per-channel state: the channel object, a SpectralProcessor, a
 * lazily created spectrum buffer, and validity, saturation and timeout flags. The constructor
 * sizes every array to the device's channel count and fills only enabled channels, leaving null
 * channel and processor slots elsewhere. Callers read and set the flags by channel index; the
 * assembly never changes them itself. closeSpectrometer releases the processors before closing the
 * device.
 */
package com.ralvadex.omnidriver.spectrometer;

import com.ralvadex.omnidriver.features.multichannelprovider.MultiChannelProvider;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.spectralprocessing.SpectralProcessor;

import java.io.IOException;

/***
 *  An assembly object that contains all of the components necessary to 
 *  to manage a spectrometer.  All of the private member data is 
 *  encapulated so all managed spectrometers can be treated the same. 
 *
 */
public class SpectrometerAssembly
{
	/**
	 * All arrays below are parallel and indexed by channel number; an index outside the channel
	 * count throws ArrayIndexOutOfBoundsException.
	 */
	private Spectrometer spectrometer;
	private SpectralProcessor[] spectralProcessors;
	private SpectrometerChannel[] channels;
	private Spectrum[] spectrumBufferArray;
	private boolean[] isValidSpectrum;
	private boolean[] isTimeout;
	private boolean[] isSaturated;
	

	public SpectrometerAssembly(Spectrometer spectrometerObject) throws IOException
	{
		spectrometer = spectrometerObject;
	
		
		channels = new SpectrometerChannel[spectrometer.getNumberOfChannels()];
		spectralProcessors = new SpectralProcessor[spectrometer.getNumberOfChannels()];
		isSaturated = new boolean[spectrometer.getNumberOfChannels()];
		isTimeout = new boolean[spectrometer.getNumberOfChannels()];
		spectrumBufferArray = new Spectrum[spectrometer.getNumberOfChannels()];
		isValidSpectrum = new boolean[spectrometer.getNumberOfChannels()];
		 
		SpectrometerChannel tempChannel[] = spectrometer.getChannels();		

		// Relies on getChannels returning at least getNumberOfChannels entries, since the same
		// index reads both arrays.
		for (int i = 0; i < spectrometer.getNumberOfChannels(); i++)
		{
			if(isChannelEnabled(i))
			{	
				channels[i] = tempChannel[i];
				spectralProcessors[i] = new SpectralProcessor(tempChannel[i], false);	
				isSaturated[i] = false;
				isTimeout[i] = false;
				isValidSpectrum[i] = false;
				spectrumBufferArray[i] = null;
			}
			else
			{
				// Disabled slots stay null, so getChannel and getSpectralProcessor return null for
				// them and callers must check.
				channels[i] = null;
				spectralProcessors[i] = null;
				isSaturated[i] = false;
				isTimeout[i] = false;
				isValidSpectrum[i] = false;
				spectrumBufferArray[i] = null;
			}
		}
	}

	public void closeSpectrometer()
	{		
		try {
			// Processors are destroyed first, and only then is the device closed.
			for(int i=0; i < spectrometer.getNumberOfChannels(); i++){
				// disabled channels have no processor
				if(spectralProcessors[i] != null)
					spectralProcessors[i].destroyProcessor();
			}

			// An IOException is discarded; if one is raised mid-loop, the remaining processors and
			// the device close are skipped.
			spectrometer.closeSpectrometer(); } catch (IOException e) { }
	}
	
	public int getNumberOfChannels()
	{
		return spectrometer.getNumberOfChannels();
	}
	
	public boolean isChannelEnabled(int channelIndex)
	{
		// Presence is decided in order. A non-USB spectrometer has no enabled channels. If a
		// MultiChannelProvider feature is present, it answers. Otherwise three specific models
		// answer for themselves, and any other device reports only channel 0. For example, a USB
		// device without the feature gives true for index 0 and false for index 1.
		if(!(spectrometer instanceof USBSpectrometer))
		return false;
		MultiChannelProvider multiChannelFeature = (MultiChannelProvider) ((USBSpectrometer) spectrometer).getFeatureController(com.ralvadex.omnidriver.features.multichannelprovider.MultiChannelProvider.class);
		
		if(multiChannelFeature != null)
		return multiChannelFeature.isChannelPresent(channelIndex);
		
		else if(spectrometer instanceof com.ralvadex.omnidriver.spectrometer.adc1000usb.ADC1000USB)
		return ((com.ralvadex.omnidriver.spectrometer.adc1000usb.ADC1000USB) spectrometer).isChannelPresent(channelIndex);
		
		else if(spectrometer instanceof com.ralvadex.omnidriver.spectrometer.jaz.JazUSB)
			return ((com.ralvadex.omnidriver.spectrometer.jaz.JazUSB) spectrometer).isChannelPresent(channelIndex);
		
		else if(spectrometer instanceof com.ralvadex.omnidriver.spectrometer.jaz.JazNetwork)
			return ((com.ralvadex.omnidriver.spectrometer.jaz.JazNetwork) spectrometer).isChannelPresent(channelIndex);
		
		else if(channelIndex == 0)
		return true;
		else
		return false;
	}

	public SpectrometerChannel getChannel(int channelIndex)
	{
		return channels[channelIndex];
	}
	
	public SpectralProcessor getSpectralProcessor(int channelIndex)
	{
		return spectralProcessors[channelIndex];
	}

	public Spectrometer getSpectrometer()
	{
		return spectrometer;
	}

	public Spectrum getSpectrumBuffer(int channel)
	{
		Spectrum theBuffer = spectrumBufferArray[channel];
		
		// The buffer is created on first request and the same object is returned on every later
		// call, so callers share and overwrite one Spectrum per channel. Its size comes from the
		// whole spectrometer, so all channels get the same pixel and dark-pixel counts.
		if(theBuffer == null)
		{
			int pixelCount = getSpectrometer().getNumberOfPixels();
			int darkPixels = getSpectrometer().getNumberOfDarkPixels();
			theBuffer = new Spectrum(pixelCount, darkPixels);
			spectrumBufferArray[channel] = theBuffer;
		}
		
		return theBuffer;
	}

	public boolean isSpectrumValid(int channel)
	{
		return isValidSpectrum[channel];
	}

	public void setSpectrumValidity(int channel, boolean state)
	{
		isValidSpectrum[channel] = state;
	}

	public void setSaturationState(int channel, boolean state)
	{
		isSaturated[channel] = state;
	}

	public boolean getSaturationState(int channel)
	{
		return isSaturated[channel];
	}

	public void setTimeoutState(int channel, boolean state)
	{
		isTimeout[channel] = state;
	}

	public boolean getTimeoutState(int channel)
	{
		return isTimeout[channel];
	}
}
