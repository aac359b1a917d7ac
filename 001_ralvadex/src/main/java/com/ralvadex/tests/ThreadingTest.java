/*
 * Finds every attached spectrometer and prints each one with any plug-ins it offers. It then
 * gathers all non-null channels into one array, pairing each with its own SpectralProcessor. Each
 * processor has averaging, dark, nonlinearity and stray-light correction and smoothing turned off,
 * and gets a listener tagged with its array index. Each channel then polls every 100 ms. Listeners
 * print their index and raise a shared counter per spectrum. main lets polling run ten seconds,
 * stops processors before closing devices, and reports the count.
 */
package com.ralvadex.tests;

import com.ralvadex.omnidriver.features.pluginprovider.PlugInProvider;
import com.ralvadex.omnidriver.interfaces.SpectrumListener;
import com.ralvadex.omnidriver.plugin.SpectrometerPlugIn;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.SpectrometerFactory;
import com.ralvadex.spectralprocessing.SpectralProcessor;

import java.io.IOException;

/**
 * Polls all attached spectrometer channels from separate listeners and counts the acquired spectra.
 */
public class ThreadingTest {

	private boolean stop;
	private Spectrometer[] spectrometers;
	private SpectrometerChannel[] channels;
	private SpectralProcessor[] processors;
	/**
	 * First the sum of all channel array lengths, used to size the arrays, then reused as the next
	 * free slot; after filling it counts only non-null channels.
	 */
	private int totalNumberOfChannels;
	private int totalAcquired;
	
	/**
	 * Reset just before each channel starts polling, so it ends as the start time of the last
	 * channel.
	 */
	public static long startTime;
	
	/**
	* Finds all spectrometers and starts polling every channel.
	*/
	public ThreadingTest() {

	    /* search for any supported spectrometers: */
	    try {
    		spectrometers = SpectrometerFactory.getAllSpectrometers();
    		// Returning here leaves channels and processors null, which stop() checks before
    		// iterating.
    		if (spectrometers == null || spectrometers.length == 0) {
    			System.out.println("No spectrometers found.");
    			return;
    		} else {
    			for (int i = 0; i < spectrometers.length; i++) {	
    				Spectrometer spectrometer = spectrometers[i];
    				System.out.println(spectrometer);
    				SpectrometerPlugIn[] plugIns = null;
    				if (spectrometer instanceof PlugInProvider) {
    					PlugInProvider pip = (PlugInProvider)spectrometer;
    					plugIns = pip.getPlugIns();
    				}
    				if (plugIns != null) {
    					System.out.print("\n" + plugIns.length + " plugin(s):" );
    					for (int j = 0; j < plugIns.length; j++) {
    						System.out.println(" " + plugIns[j]);
    					}
    					System.out.println("");
    				}
    				// Counts null slots too, so the arrays are never too small; devices with 1 and
    				// 2 channels give 3.
    				totalNumberOfChannels += spectrometer.getChannels().length;
    				System.out.println("________________________________________________________________________________\n");
    				System.out.flush();
    			}
    		}
		
		/* get all the devices and put all the channels into one array: */
        channels = new SpectrometerChannel[totalNumberOfChannels];
        processors = new SpectralProcessor[totalNumberOfChannels];
        // Reset so the filling loop can use it as the write position into both arrays.
        totalNumberOfChannels = 0;
        for (int i = 0; i < spectrometers.length; i++) {
            Spectrometer spectrometer = spectrometers[i];
            SpectrometerChannel[] spectrometerChannels = spectrometer.getChannels();
            for (int j = 0; j < spectrometerChannels.length; j++) {
                if (spectrometerChannels[j] != null) {
                    channels[totalNumberOfChannels] = spectrometerChannels[j];
                    processors[totalNumberOfChannels] = new SpectralProcessor(spectrometerChannels[j], true);
                    totalNumberOfChannels++;
                }
            }
        }
        
        /* start acquisition and add spectrum listener: */
        for (int i = 0; i < channels.length; i++) {
			
        	SpectrometerChannel channel = channels[i];
			SpectralProcessor processor = processors[i];
			
			// Skips trailing empty slots left when some device reported a null channel.
			if (channel != null) {
				processor.setScansToAverage(1);
				processor.setCorrectForElectricalDark(false);
				processor.setCorrectForDetectorNonlinearity(false);
				processor.setCorrectForStrayLight(false);
				processor.setSmoothingWindowSize(1);
				// The tag is the position in the combined array, not the channel's number within
				// its own device.
				SpecListener listener = new SpecListener(i);
				processor.addSpectrumListener(listener);
				channel.setPollingInterval(100);
				startTime = System.currentTimeMillis();
				channel.setPolling(true);
		    }
         }
		} catch (IOException e) {
			System.out.println("An Exception occurred");
			e.printStackTrace();
		}
	}
	
	private class SpecListener implements SpectrumListener {
		
		private int channelIndex;
		
		SpecListener(int channel) {
			channelIndex = channel;	
		}
		
		public void newSpectrum(Spectrum spectrum) {
			spectrum.getSpectrum();
			// No newline is printed, so the output is a run of indexes showing which channels
			// deliver and in what order.
			System.out.print(channelIndex);
			System.out.flush();
			totalAcquired++;
		}
	}
	
	public void stop() throws IOException {
		stop = true;
		
		// Short pause after raising the flag, before the processors are stopped.
		try {Thread.currentThread().sleep(100);}catch (InterruptedException e) {}
		
		if (processors != null) {
			for (int i = 0; i < processors.length; i++) {
				if (processors[i] != null) {
					// Processors are stopped before any device is closed.
					processors[i].stop();
				}
			}
		}

		if (spectrometers != null) {
			for (int i = 0; i < spectrometers.length; i++) {
				spectrometers[i].close();
			}
		}
		
		try {Thread.currentThread().sleep(1000);}catch (InterruptedException e) {}
		
	}
	
    public static void main(String[] args) throws IOException {
        ThreadingTest t = new ThreadingTest();
        try {Thread.currentThread().sleep(10000);}catch (InterruptedException e) {}
        // Taken before stop(), so shutdown time is left out of the reported duration.
        long endTime = System.currentTimeMillis();
        t.stop();
        System.out.println("\n\nTime to acquire " + t.totalAcquired + " spectra: " + (endTime - startTime) + "ms");
        System.out.println("\nend.");
    }
}
