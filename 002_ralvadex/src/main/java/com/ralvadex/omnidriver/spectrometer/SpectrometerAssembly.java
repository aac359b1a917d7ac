/*
 * Bundles a spectrometer with per-channel state: each enabled channel, one SpectralProcessor per
 * channel, a lazily built Spectrum buffer, and validity and saturation flags. Every array is sized
 * by the enabled-channel count at construction and uses the same channel index, which runs from 0
 * to that count minus one. The flags start false and change only through their setters.
 * closeSpectrometer destroys every processor before it closes the device.
 */
package com.ralvadex.omnidriver.spectrometer;

import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.spectralprocessing.SpectralProcessor;

import java.io.IOException;

public class SpectrometerAssembly {

    
    private Spectrometer spectrometer;
    private boolean[] isSaturated;
    private SpectrometerChannel[] channels;
    private SpectralProcessor[] spectralProcessors;
	private Spectrum[] spectrumBufferArray;
	private boolean[] isValidSpectrum;

	public SpectrometerAssembly(Spectrometer spectrometerObject) throws IOException {
		spectrometer = spectrometerObject;
        // Each array gets its size from the enabled count read here, and later calls index into
        // these fixed sizes. Only the first that-many entries of getChannels() are copied.
        channels = new SpectrometerChannel[spectrometer.getNumberOfEnabledChannels()];
        spectralProcessors = new SpectralProcessor[spectrometer.getNumberOfEnabledChannels()];
        isSaturated = new boolean[spectrometer.getNumberOfEnabledChannels()];
        spectrumBufferArray = new Spectrum[spectrometer.getNumberOfEnabledChannels()];
        isValidSpectrum = new boolean[spectrometer.getNumberOfEnabledChannels()];
		SpectrometerChannel[] ch = spectrometer.getChannels();
		for (int channelIndex=0 ; channelIndex < spectrometer.getNumberOfEnabledChannels() ; channelIndex++) {
			channels[channelIndex]=ch[channelIndex];
			spectralProcessors[channelIndex] = new SpectralProcessor(ch[channelIndex],false);
			isSaturated[channelIndex] = false;
			isValidSpectrum[channelIndex]=false;
			spectrumBufferArray[channelIndex]=null;
		}
    }

	public void closeSpectrometer() {
		try {
			for (int channelIndex=0 ; channelIndex < spectrometer.getNumberOfEnabledChannels() ; channelIndex++) {
				// Processors are destroyed before the device is closed. An IOException from this
				// block is swallowed, so callers get no sign of a failure.
				spectralProcessors[channelIndex].destroyProcessor();
			}	
			spectrometer.closeSpectrometer();
		} catch(IOException ex) {}
	}

	public SpectrometerChannel getChannel(int channelIndex) {
		return channels[channelIndex];
	}

    public SpectralProcessor getSpectralProcessor(int channelIndex) {
        return spectralProcessors[channelIndex];
    }

    public Spectrometer getSpectrometer() {
        return spectrometer;
    }

    /**
     * Built on the first request from the spectrometer's pixel and dark-pixel counts, then stored,
     * so every later call for that channel returns the same object.
     */
    public Spectrum getSpectrumBuffer(int channelIndex) {
        Spectrum spectrum = spectrumBufferArray[channelIndex];
        if (spectrum == null) {
        	int numberOfPixels = getSpectrometer().getNumberOfPixels();
        	int numberOfDarkPixels = getSpectrometer().getNumberOfDarkPixels();
            spectrum = new Spectrum(numberOfPixels, numberOfDarkPixels);
            spectrumBufferArray[channelIndex] = spectrum;
        }
        return spectrum;
    }

    public boolean isSpectrumValid(int channelIndex) {
    	return isValidSpectrum[channelIndex];
    }

    public void setSpectrumValidity(int channelIndex, boolean isValid) {
    	isValidSpectrum[channelIndex] = isValid;
    }

    public void setSaturationState(int channelIndex, boolean saturationFlag) {
    	isSaturated[channelIndex] = saturationFlag;
    }

    public boolean getSaturationState(int channelIndex) {
        return isSaturated[channelIndex];
    }

}
