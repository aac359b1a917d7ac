/*
 * Lists every attached spectrometer with its plug-ins, builds one SpectralProcessor per non-null
 * channel, and prints five scans from each. The constructor does all the work in two passes: the
 * first sums the channel counts across devices to size the channels and processors arrays, and the
 * second fills both arrays at matching indices. Each processor is set to one scan per spectrum,
 * with no electrical-dark, nonlinearity or stray-light correction and a smoothing window of 1,
 * before scanning. An IOException anywhere ends the constructor after its stack trace is printed.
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
    /**
     * Parallel to processors: processors[i] was built from channels[i].
     */
    private SpectrometerChannel[] channels;

    private SpectralProcessor[] processors;

    /**
     * Serves two roles: first the sum of reported channel counts, then the next free slot while
     * the arrays are filled.
     */
    private int totalNumberOfChannels;

    /**
     * Creates a new instance of PollingTest.
     */
    public PollingTest() {
        try {

            spectrometers = SpectrometerFactory.getAllSpectrometers();
            // With no devices the constructor returns early, and the channel and processor arrays
            // are never created.
            if (spectrometers == null || spectrometers.length == 0) {
                System.out.println("No spectrometers found.");
                return;
            }

            for (int i = 0; i < spectrometers.length; i++) {
                Spectrometer spectrometer = spectrometers[i];

                System.out.println(spectrometer);

                SpectrometerPlugIn[] plugIns = null;
                // Plug-ins are listed only for devices that implement PlugInProvider; for the rest
                // plugIns stays null and nothing is printed.
                if (spectrometer instanceof PlugInProvider) {
                    PlugInProvider pip = (PlugInProvider) spectrometer;
                    plugIns = pip.getPlugIns();
                }

                if (plugIns != null) {
                    System.out.print("\n" + plugIns.length + " plugin(s):");
                    for (int j = 0; j < plugIns.length; j++) {
                        System.out.println(" " + plugIns[j]);
                    }
                    System.out.println("");
                }

                // Sizes both arrays; for example, devices reporting 1 and 2 channels give arrays
                // of length 3.
                totalNumberOfChannels += spectrometer.getNumberOfChannels();

                System.out.println("________________________________________________________________________________\n");
                System.out.flush();
            }

            // Let's start up some infrastructure for reading spectra.
            channels = new SpectrometerChannel[totalNumberOfChannels];
            processors = new SpectralProcessor[totalNumberOfChannels];

            // Create a spectral processor for each channel.
            totalNumberOfChannels = 0;
            // The counter was reset just above, so slots fill in device order and then channel
            // order within each device.
            for (int i = 0; i < spectrometers.length; i++) {
                Spectrometer spectrometer = spectrometers[i];

                // Create a collection of all spectrometer channels on all connected devices.
                SpectrometerChannel[] spectrometerChannels = spectrometer.getChannels();
                for (int j = 0; j < spectrometerChannels.length; j++) {
                    // Null channels take no slot, so when a device holds fewer non-null channels
                    // than it reports, trailing slots stay null and the check below skips them.
                    if (spectrometerChannels[j] != null) {
                        channels[totalNumberOfChannels] = spectrometerChannels[j];
                        processors[totalNumberOfChannels] = new SpectralProcessor(spectrometerChannels[j], false);
                        totalNumberOfChannels++;
                    }

                }
            }

            for (int i = 0; i < channels.length; i++) {
                SpectrometerChannel channel = channels[i];
                SpectralProcessor processor = processors[i];
                if (channel != null) {
                    // Configure the spectral processor for single, uncorrected scans.
                    processor.setScansToAverage(1);

                    processor.setCorrectForElectricalDark(false);
                    processor.setCorrectForDetectorNonlinearity(false);
                    processor.setCorrectForStrayLight(false);
                    processor.setSmoothingWindowSize(1);

                    int p = channel.getNumberOfPixels();
                    int d = channel.getNumberOfDarkPixels();
                    // This buffer, sized by image and dark pixel counts, is passed into
                    // getSpectrum and replaced by its return value on each scan.
                    Spectrum spectrum = new Spectrum(p, d);

                    OmniSpectrum os = new OmniSpectrum(channel.getSpectrometerChannelInfo());
                    // The OmniSpectrum built on the line above is replaced by the processor's own
                    // before printing.
                    os = processor.getOmniSpectrum();
                    System.out.println(os.toString());

                    for (int j = 0; j < 5; j++) {
                        spectrum = processor.getSpectrum(spectrum);
                        double[] pixels = spectrum.getSpectrum();
                        System.out.println("\nScan " + (j + 1));
                        int x;
                        // x is declared outside the loop so that its final value, the pixel count,
                        // can be printed afterwards.
                        for (x = 0; x < pixels.length; x++) {
                            System.out.print(pixels[x] + " ");
                        }
                        System.out.println("\nPixels: " + x);

                    }
                }

            }

        } catch (IOException e) {
            System.out.println("An Exception occurred");
            e.printStackTrace();
        }
    }

    /**
     * Main method.
     */
    public static void main(String[] args) throws IOException {
        // "End." is printed even after an IOException, because the constructor catches it.
        new PollingTest();
        System.out.println("\nEnd.");
    }

    private static String __extern__ = "__extern__\n"
            + "<init>,()V\n"
            + "main,([Ljava/lang/String;)V\n";
}
