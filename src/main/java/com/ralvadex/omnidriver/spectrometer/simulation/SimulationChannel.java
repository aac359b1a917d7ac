/*
 * Supplies constant calibration coefficients for the simulated spectrometer's channel and copies
 * pixel counts back from the owning Simulation when they change.
 */
package com.ralvadex.omnidriver.spectrometer.simulation;

import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;

import java.io.IOException;

public class SimulationChannel extends SpectrometerChannel
{
    Simulation simulation;
    public SimulationChannel(Spectrometer spectrometer,
				    Coefficients coefficients,
				    int index)
	 throws IOException
    {
	super(spectrometer,coefficients,index);
	// The cast throws ClassCastException unless the spectrometer is a Simulation;
	// fixNumberOfPixels needs this reference.
	simulation = (Simulation)spectrometer;
    }

    public void getCoefficientsFromSpectrometer()
	throws IOException
    {
	// The same wavelength coefficients are set on every call without reading any device, and the
	// Nl coefficients and order below are all zero.
	coefficients.setWlIntercept(188.80123);
	coefficients.setWlFirst(0.46883358);
	coefficients.setWlSecond(-8.95893e-006);
	coefficients.setWlThird(-1.49634e-009);
	coefficients.setStrayLight(0);

	coefficients.setNlCoef0(0.0);
	coefficients.setNlCoef1(0.0);
	coefficients.setNlCoef2(0.0);
	coefficients.setNlCoef3(0.0);
	coefficients.setNlCoef4(0.0);
	coefficients.setNlCoef5(0.0);
	coefficients.setNlCoef6(0.0);
	coefficients.setNlCoef7(0.0);
	coefficients.setNlOrder(0);
    }

    public void fixNumberOfPixels()
    {
        // Simulation.setNumberOfPixels calls this after updating its own counts, so the channel
        // then reports the new sizes.
        numberOfPixels	   = simulation.getNumberOfPixels();
        numberOfDarkPixels = simulation.getNumberOfDarkPixels();
    }
}
