/*
 * Finds every attached spectrometer, prints each one and any plug-ins it offers, then polls every
 * channel for spectra. A first pass adds up getNumberOfChannels to size the channel and processor
 * arrays. A second pass fills them with the non-null channels only, pairing each with its own
 * SpectralProcessor at the same index. Each processor is then set to one scan, smoothing window 1
 * and no corrections, and one OmniSpectrum and five spectra are printed for each channel.
 */
package com.ralvadex.tests;

import com.ralvadex.omnidriver.features.pluginprovider.PlugInProvider;
import com.ralvadex.omnidriver.plugin.SpectrometerPlugIn;
import com.ralvadex.omnidriver.spectra.OmniSpectrum;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.SpectrometerFactory;
import com.ralvadex.spectralprocessing.SpectralProcessor;

import java.io.IOException;

public class PollingTest {
    private Spectrometer[] spectrometers;
    private SpectrometerChannel[] channels;
    private SpectralProcessor[] processors;
    private int totalNumberOfChannels;
    
    public PollingTest() {
        try {
            spectrometers = SpectrometerFactory.getAllSpectrometers();
            
            // Returns from the constructor with the arrays unset; main still prints End
            // afterwards.
            if (spectrometers == null || spectrometers.length == 0) {
            	System.out.println("No spectrometers found.");
            	return;
            }
            
            for (int i=0; i<spectrometers.length; i++) {
                Spectrometer spectrometer = spectrometers[i];
                System.out.println(spectrometer);

                SpectrometerPlugIn[] plugIns = null;
                // Only spectrometers that implement PlugInProvider are asked for plug-ins; for the
                // others plugIns stays null and nothing is printed.
                if (spectrometer instanceof PlugInProvider) {
                    PlugInProvider pip = (PlugInProvider)spectrometer;
                    plugIns = pip.getPlugIns();
                }
                if (plugIns != null) {
                    System.out.print("\n" + plugIns.length + " plugin(s):");
                    for (int j=0; j<plugIns.length; j++) {
                        System.out.println(" " + plugIns[j]);
                    }
                    System.out.println("");
                }
                // This sum is used only to size the arrays below; the counter is then reset and
                // reused as a fill index.
                totalNumberOfChannels += spectrometer.getNumberOfChannels();
                
                System.out.println("________________________________________________________________________________\n");
                System.out.flush();
            }
            
            channels = new SpectrometerChannel[totalNumberOfChannels];
            processors = new SpectralProcessor[totalNumberOfChannels];
            // From here the counter counts filled slots, so if getChannels returns null entries,
            // the trailing slots in both arrays stay null.
            totalNumberOfChannels = 0;
            
            for (int i=0; i<spectrometers.length; i++) {
                Spectrometer spectrometer = spectrometers[i];
                SpectrometerChannel[] spectrometerChannels = spectrometer.getChannels();
                for (int j=0; j<spectrometerChannels.length; j++) {
                    if (spectrometerChannels[j] != null) {
                        channels[totalNumberOfChannels] = spectrometerChannels[j];
                        processors[totalNumberOfChannels] = new SpectralProcessor(spectrometerChannels[j], false);
                        totalNumberOfChannels++;
                    }
                }
            }
            
            for (int i=0; i<channels.length; i++) {
                final SpectrometerChannel channel = channels[i];
                final SpectralProcessor processor = processors[i];
                
                // Skips the trailing null slots left by the second pass.
                if (channel != null) {
                    // These settings are applied before every read below: averaging of 1,
                    // smoothing window of 1, and electrical dark, nonlinearity and stray light
                    // correction all off.
                    processor.setScansToAverage(1);
                    processor.setCorrectForElectricalDark(false);
                    processor.setCorrectForDetectorNonlinearity(false);
                    processor.setCorrectForStrayLight(false);
                    processor.setSmoothingWindowSize(1);
                    
                    int p = channel.getNumberOfPixels();
                    int d = channel.getNumberOfDarkPixels();
                    // One buffer, sized from the channel's pixel and dark-pixel counts, is reused
                    // for all five scans; each call's return value replaces it.
                    Spectrum spectrum = new Spectrum(p,d);
                    OmniSpectrum os = new OmniSpectrum(channel.getSpectrometerChannelInfo());
                    os = processor.getOmniSpectrum();
                    System.out.println(os.toString());
		            
                    for (int j=0; j<5; j++) {
                        
                        spectrum = processor.getSpectrum(spectrum);
                        double[] pixels = spectrum.getSpectrum();
                        System.out.println("\nScan " + (j+1));
                        
                        int x;
                        for (x=0; x<pixels.length; x++) {
                            System.out.print(pixels[x] + " ");
                        }
                        
                        // After the loop x equals pixels.length.
                        System.out.println("\nPixels: " + x);
                    }
                }
            }
        } catch (IOException e) {
            System.out.println("An Exception occurred");
            e.printStackTrace();
        }
    }
    
    public static void main(String[] args) throws IOException {
        new PollingTest();
        // Printed even when the constructor returned early or caught an IOException.
        System.out.println("\nEnd.");
    }
}
