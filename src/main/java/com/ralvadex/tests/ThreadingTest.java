/*
 * Finds every attached spectrometer, prints each one with its plug-ins, and then pairs each
 * non-null channel with a spectral processor set up for single unsmoothed, uncorrected scans that
 * polls every 100 ms. Each processor gets a listener that prints its channel's index and adds to
 * the shared totalAcquired counter. main lets acquisition run for ten seconds, then calls stop,
 * which stops the processors and closes the spectrometers before the count and elapsed time are
 * printed.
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

public class ThreadingTest
{
	private boolean stop;
	private Spectrometer[] spectrometers;
	private SpectrometerChannel[] channels;
	private SpectralProcessor[] processors;
	private int totalNumberOfChannels;
	private int totalAcquired;
	public static long startTime;
	
	public ThreadingTest()
	{
		try
		{
			spectrometers = SpectrometerFactory.getAllSpectrometers();
			
			// With no spectrometers the constructor returns with the arrays still null, so stop
			// skips both of its loops.
			if ((spectrometers == null) || (spectrometers.length == 0))
			{
				System.out.println("No spectrometers found.");
				return;
			}
			
			for (int i=0; i<spectrometers.length; i++)
			{
				Spectrometer spectrometer = spectrometers[i];
				
				System.out.println(spectrometer);
				
				SpectrometerPlugIn[] plugIns = null;
				
				if (spectrometer instanceof PlugInProvider)
				{
					PlugInProvider pip = (PlugInProvider) spectrometer;
					plugIns = pip.getPlugIns();	
				} 
				
				if (plugIns != null)
				{
					System.out.print("\n" + plugIns.length + " plugin(s):");
					for (int j=0; j<plugIns.length; j++)
						System.out.println(" " + plugIns[j]);
					System.out.println("");
				}
				
				// Counts null channel entries too, so the arrays are sized for every slot even
				// though only non-null channels are stored.
				totalNumberOfChannels += spectrometer.getChannels().length;
				System.out.println("_____________________________________"+
						"___________________________________________\n");
				System.out.flush();
			}
			
			channels = new SpectrometerChannel[totalNumberOfChannels];
			processors = new SpectralProcessor[totalNumberOfChannels];
			
			// Reset here so the counter can serve as the next free index while the arrays are
			// filled. For example, with spectrometers of 2 and 1 channels where one is null, the
			// arrays get length 3 but only indexes 0 and 1 are filled, leaving slot 2 null.
			totalNumberOfChannels = 0;
			
			for (int i=0; i<spectrometers.length; i++)
			{
				Spectrometer spectrometer = spectrometers[i];
				
				SpectrometerChannel[] spectrometerChannels = spectrometer.getChannels();
				
				for (int j=0; j<spectrometerChannels.length; j++)
				{
					if (spectrometerChannels[j] != null)
					{
						channels[totalNumberOfChannels] = spectrometerChannels[j];
						processors[totalNumberOfChannels] = 
							new SpectralProcessor(spectrometerChannels[j], true);
						totalNumberOfChannels++;
					}
				}
			}
			
			// configure each processor, attach a listener and start polling its channel
			for (int i=0; i<channels.length; i++)
			{
				SpectrometerChannel channel = channels[i];
				
				SpectralProcessor processor = processors[i];
				
				// Skips the trailing null slots left when some channels were null; the matching
				// processor slot is null as well.
				if (channel != null)
				{
					processor.setScansToAverage(1);
		   			processor.setCorrectForElectricalDark(false);
		   			processor.setCorrectForDetectorNonlinearity(false);
		   			processor.setCorrectForStrayLight(false);
		   			processor.setSmoothingWindowSize(1);
		   			
		   			SpecListener listener = new SpecListener(i);
		   			processor.addSpectrumListener(listener);
		   			channel.setPollingInterval(100);
		   			// Overwritten for each channel, so it ends up holding the time just before the
		   			// last channel starts polling.
		   			startTime = System.currentTimeMillis();
		   			channel.setPolling(true);
				}
			}
		} 
		catch (IOException e)
		{
			// An IOException at any step ends setup early, and any channels already set polling
			// keep running until stop handles the arrays built so far.
			System.out.println("An Exception occurred");
			e.printStackTrace();
			return;
		}
	}

	private class SpecListener 
		implements SpectrumListener
	{
		/**
		 * Position in the combined channels array, not a channel number within one spectrometer.
		 */
		private int channelIndex;
		
		SpecListener(int channel)
		{
			channelIndex = channel;
		}
		
	   	public void newSpectrum(Spectrum spectrum)
	   	{
	   		spectrum.getSpectrum();
	   	
	   		System.out.print(this.channelIndex);
	   		System.out.flush();
	   		totalAcquired++;
	   	}
	}
	
	public void stop()
		throws IOException
	{
		stop = true;
		
		try
		{
			Thread.currentThread().sleep(100);
		} catch (InterruptedException e)
		{
		}
		
		if (processors != null)
		{
			for (int i=0; i<processors.length; i++)
			{
				if (processors[i] != null)
					processors[i].stop();
			}
		}
		
		// Closes each spectrometer only after all processors have been stopped.
		if (spectrometers != null)
		{
			for (int i=0; i<spectrometers.length; i++)
				spectrometers[i].close();
		}
		
		try
		{
			Thread.currentThread().sleep(1000);
		} catch (InterruptedException e)
		{
		}
	}
	
	public static void main(
		String[] args)
		throws IOException
	{
		ThreadingTest t = new ThreadingTest();
		
		try
		{
			Thread.currentThread().sleep(10000);
		} catch (InterruptedException e)
		{
		}
		
		// Taken before stop, so the reported duration leaves out the shutdown and its sleeps.
		long endTime = System.currentTimeMillis();

		t.stop();
		
		System.out.println("\n\nTime to acquire " + t.totalAcquired + " spectra: " 
			+ (endTime - startTime) + "ms");
		
		System.out.println("\nend.");
	}

	private static String __extern__ = "__extern__\n<init>,()V\nstop,()V\nmain,([Ljava/lang/String;)V\n";
}
