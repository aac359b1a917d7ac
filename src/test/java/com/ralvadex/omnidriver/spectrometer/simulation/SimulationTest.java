/*
 * Each test opens a Simulation at index 0 and closes it in a finally block. One test reaches its
 * SimulationProvider through getFeatureController and reads spectra through a SpectralProcessor
 * built on channel 0. The other reads channel 0 directly.
 */
package com.ralvadex.omnidriver.spectrometer.simulation;

import com.ralvadex.omnidriver.features.simulation.SimulationImpl;
import com.ralvadex.omnidriver.features.simulation.SimulationProvider;
import com.ralvadex.spectralprocessing.SpectralProcessor;

import org.junit.Test;

import java.io.IOException;

import static org.junit.Assert.*;

/**
 * The simulated spectrometer, read through a SpectralProcessor and set up through its
 * SimulationImpl feature.
 */
public class SimulationTest
{
    @Test
    public void simulationFeatureSelectsTheSpectrumTypeAndThePixelCount() throws IOException
    {
        Simulation simulation = new Simulation(0);
        try {
            SimulationProvider feature = (SimulationProvider) simulation.getFeatureController(SimulationImpl.class);
            feature.setSpectrumType(2);
            SpectralProcessor processor = new SpectralProcessor(simulation.getChannels()[0], false);
            double[] ramp = processor.getSpectrum(null).getSpectrum();
            assertEquals(2048, ramp.length);
            // With spectrum type 2 set, pixel 1000 reads exactly 1000.
            assertEquals(1000, ramp[1000], 0);

            feature.setNumberOfPixels(1024, 10);
            assertEquals(1024, simulation.getChannels()[0].getNumberOfPixels());
            // The processor was built before the change, yet it returns 1024 values, so it follows
            // the channel's new pixel count.
            assertEquals(1024, processor.getSpectrum(null).getSpectrum().length);
        } finally {
            simulation.close();
        }
    }

    @Test
    public void aFreshSimulationScansWithItsStrobeOff() throws IOException
    {
        Simulation simulation = new Simulation(0);
        try {
            double[] dark = simulation.getChannels()[0].getSpectrum().getSpectrum();
            // The tolerance of 50 accepts any reading from 70 to 170 at pixel 1000.
            assertEquals(120, dark[1000], 50);
        } finally {
            simulation.close();
        }
    }
}
