/*
 * Opens an HR2 from the device file named by uniusb.devices and wraps its first channel in an
 * unthreaded SpectralProcessor. Each test checks averaging, boxcar smoothing, electrical dark,
 * nonlinearity or stray-light correction against values worked out from the file's ramp of 1000 +
 * 100 i. open() gives each test a fresh device and processor, and close() closes the device and
 * clears the property. One test instead polls the channel through a threaded processor and reads
 * what its listener receives.
 */
package com.ralvadex.spectralprocessing;

import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.hr2.HR2;
import com.ralvadex.omnidriver.spectrometer.sts.STS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import static org.junit.Assert.*;

/**
 * The processing rules of SpectralProcessor on the spectra of a stand-in HR2
 * (src/test/resources/devices/hr2.txt: 32 pixels of 1000 + 100 i, optical dark pixels 0 to 3).
 */
public class SpectralProcessorTest
{
    private HR2 hr2;
    private SpectralProcessor processor;

    @Before
    public void open() throws IOException
    {
        // Set before the HR2 is built so that the device is found among the test resources.
        System.setProperty("uniusb.devices", "src/test/resources/devices");
        hr2 = new HR2(0);
        processor = new SpectralProcessor(hr2.getChannels()[0], false);
    }

    @After
    public void close() throws IOException
    {
        hr2.close();
        System.clearProperty("uniusb.devices");
    }

    private double[] acquire() throws IOException
    {
        return processor.getSpectrum(null).getSpectrum();
    }

    @Test(timeout = 60000)
    public void averagedScansAreDividedByTheirCountAndBoxcarSmoothsInteriorPixels() throws IOException
    {
        processor.setScansToAverage(3);
        // Pixel 3 is 1000 + 3 * 100 = 1300, and three equal scans divided by their count give it
        // back unchanged.
        assertEquals(1300, acquire()[3], 0);

        Spectrum peak = new Spectrum(new double[] { 0, 0, 9, 0, 0, 6 }, new double[0]);
        processor.setSmoothingWindowSize(1);
        processor.boxcarAverage(peak);
        // Window size 1 averages each interior pixel with one neighbour on each side: (0+0+9)/3 =
        // 3 at indices 1 to 3 and (0+0+6)/3 = 2 at index 4, while the end pixels keep 0 and 6.
        assertArrayEquals(new double[] { 0, 3, 3, 3, 2, 6 }, peak.getSpectrum(), 1e-9);
    }

    @Test(timeout = 60000)
    public void electricalDarkIsTheMeanOfTheOpticalDarkPixelsSubtractedFromAll() throws IOException
    {
        // dark pixels 0..3 hold 1000, 1100, 1200, 1300: mean 1150
        processor.setCorrectForElectricalDark(true, false);
        double[] pixels = acquire();
        assertEquals(-150, pixels[0], 1e-9);
        // Pixel 31 is 1000 + 3100 = 4100 before the 1150 dark is taken off.
        assertEquals(4100 - 1150, pixels[31], 1e-9);

        // in compatibility mode the mean is over all 15 slots of the ring buffer
        processor.setCorrectForElectricalDark(true, true);
        // The ring buffer still holds the 1150 from the acquisition above; with this one it holds
        // two means over 15 slots, so this line depends on following that acquire.
        assertEquals(4100 - 2 * 1150 / 15.0, acquire()[31], 1e-9);
    }

    /** The STS has no dark pixels: its electrical dark is a fixed 1500, taken from every pixel. */
    @Test(timeout = 60000)
    public void stsElectricalDarkIsSubtractedFromEveryPixelUpToTheLast() throws IOException
    {
        // src/test/resources/devices/sts.txt: 1024 pixels of 1500 + (i mod 50)
        STS sts = new STS(0);
        try {
            SpectralProcessor stsProcessor = new SpectralProcessor(sts.getChannels()[0], false);
            stsProcessor.setCorrectForElectricalDark(true);
            double[] pixels = stsProcessor.getSpectrum(null).getSpectrum();
            // Pixel 0 is 1500 - 1500 = 0, and the last pixel, 1500 + 23, keeps 23.
            assertEquals(0, pixels[0], 0);
            assertEquals(1023 % 50, pixels[1023], 0);
        } finally {
            sts.close();
        }
    }

    /** The threaded path sends listeners what getSpectrum returns for the same settings. */
    @Test(timeout = 60000)
    public void threadedBatchesAreAveragedAndDarkCorrectedLikeGetSpectrum() throws Exception
    {
        SpectrometerChannel channel = hr2.getChannels()[0];
        SpectralProcessor threaded = new SpectralProcessor(channel, true);
        threaded.setScansToAverage(3);
        threaded.setCorrectForElectricalDark(true, false);
        BlockingQueue<Double> pixel31 = new LinkedBlockingQueue<>();
        threaded.addSpectrumListener(s -> pixel31.add(s.getSpectrum()[31]));
        channel.setPollingInterval(1);
        channel.setPolling(true);
        try {
            // take blocks until the listener has queued a pixel 31 value; the 60 s timeout bounds
            // the wait.
            assertEquals(4100 - 1150, pixel31.take(), 1e-9);
            assertEquals(4100 - 1150, pixel31.take(), 1e-9);
        } finally {
            channel.setPolling(false);
            threaded.stop();
        }
    }

    @Test(timeout = 60000)
    public void nonlinearityDividesByThePolynomialAndStrayLightSubtractsItsShare() throws IOException
    {
        SpectrometerChannel channel = hr2.getChannels()[0];
        Coefficients c = channel.getCoefficients();
        c.setNlCoef1(-0.00001);
        processor.setCorrectForDetectorNonlinearity(true);
        // With the first coefficient at -0.00001, pixel 10 at 2000 counts is divided by 1 -
        // 0.00001 * 2000 = 0.98.
        assertEquals(2000 / (1 - 0.02), acquire()[10], 1e-6);

        processor.setCorrectForDetectorNonlinearity(false);
        c.setStrayLight(2, 0);
        processor.setCorrectForStrayLight(true);
        // the stray light is the coefficient times the sum of the pixels over full scale
        double sum = 32 * 1000 + 100 * 31 * 32 / 2;
        // The sum is 32000 + 100 * 496 = 81600, so the share subtracted is 2 * 81600 / (65535 *
        // 32), about 0.078.
        assertEquals(2000 - 2 * sum / (65535.0 * 32), acquire()[10], 1e-9);
    }
}
