/*
 * Console program that runs a whole MMSRaman session inside its constructor. It opens a device and
 * prints its calibration, sets the integration time and enables the default laser if its safety
 * key is on. It then takes one spectrum, prints every pixel value and every channel-0 wavelength,
 * and resets the device. The finally block closes the device whenever it was opened.
 */
package com.ralvadex.omnidriver.spectrometer.mmsraman.test;

import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer.Laser;
import com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer.MMSRaman;

import java.io.IOException;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MMSRamanTest{

	MMSRaman spectrometer;
	Spectrometer[] spectrometers;

	public MMSRamanTest() {
		// Setting FINEST on both the com.ralvadex logger and a new console handler makes all
		// driver log records under that name appear on the console.
		Logger logger = Logger.getLogger("com.ralvadex");
		logger.setLevel(Level.FINEST);
		ConsoleHandler consoleHandler = new ConsoleHandler();
		consoleHandler.setLevel(Level.FINEST);
		logger.addHandler(consoleHandler);
		try {
			spectrometer = new MMSRaman();
			System.out.println(spectrometer);
			System.out.println(spectrometer.getCalibration().toString());
			
			spectrometer.setIntegrationTime(1000000);
			int defaultLaser = spectrometer.getDefaultLaser();
			Laser laser = spectrometer.getLaser(defaultLaser);
			System.out.println(laser);
			
			// If the safety key is off, the laser is not configured, but a spectrum is still taken
			// below.
			if (!laser.isSafetyKeyOn()) {
				System.out.println("A light reconstruction cannot be taken as the safety key is off.");
			} else {
				laser.setRemoteEnabled(true);
				spectrometer.setLaserInfo(laser.getLaserIndex());
			}
			
			// This runs whether or not the laser branch above was taken.
			Spectrum spectrum1 = spectrometer.getSpectrum(null);
			double[] pixels = spectrum1.getSpectrum();
			System.out.println("Pixel values:");
			for (int i = 0; i < pixels.length; i++) {
				System.out.println(pixels[i]);
			}
			
			double[] w = spectrometer.getChannels()[0].getAllWavelengths();
			System.out.println("\nWavelengths:");
			for (int i = 0; i < w.length; i++) {
				System.out.println("\t" + i + ": " + w[i]);
			}
			
			spectrometer.reset();

		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("An exception occured.");
		} finally {
			// close runs whether or not the steps above succeed, once the device has been opened.
			// An IOException from close is ignored.
			try {
				if (spectrometer != null) {
					spectrometer.close();
				}
			} catch (IOException e) {
			}
		}

	}

	public static void main(String[] args) throws IOException {
		new MMSRamanTest();
		System.out.println("\nEnd.");
	}
}
