package com.ralvadex.tests;

import com.ralvadex.omnidriver.features.irradiancecalibrationfactor.IrradianceCalibrationFactor;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerFactory;

import java.io.IOException;

/**
 * Simple test program to read from, and write to, irradiance calibration
 * properties.  Use of this program can be dangerous, as it allows you to lose
 * information when using incorrectly, (i.e. setting irradiance calibration
 * and collection area will cause previous values for that property to be
 * PERMANENTLY LOST by the attached device).
 */
public class IrradCalTest {

	/**
	 * Constructs the test program.
	 */
	public IrradCalTest() {
	}

	/**
	 * Main method.
	 */
	public static void main(String[] args) {
		// Get all spectrometers found on the USB buses.
		Spectrometer[] specs = SpectrometerFactory.getAllSpectrometers();
		System.out.println("Spectrometers found: " + specs.length);

		// Go through each one, checking for features.
		for (int i = 0; i < specs.length; i++) {
			System.out.println("Checking device: " + specs[i].getName());

			// Check to see if it has the feature.
			if (specs[i] instanceof IrradianceCalibrationFactor) {
				// Cast the feature to its type to test it.
				IrradianceCalibrationFactor irradCalFeature =
						(IrradianceCalibrationFactor) specs[i];

				// Does this device have a stored collection area?
				if (irradCalFeature.hasCollectionArea() == true) {
					System.out.println("Device " + specs[i].getName() +
							" appears to have a stored collection area.");

					// Get the values and attempt to verify presence.
					double collectionArea = 1.00;
					// This is set only after a successful read, so a failed read never writes the
					// 1.00 placeholder back.
					boolean collectionAreaExists = false;
					try {
						collectionArea = irradCalFeature.getCollectionArea();
						collectionAreaExists = true;
						System.out.println("Collection area: " +
								collectionArea);
					} catch (IOException ex) {
						ex.printStackTrace();
						System.out.println("Failed to read collection area.");
					}

					// Attempt to write the values, and read.
					System.out.println("Attempting to set collection area to 0.25");
					try {
						// This overwrites the stored area on the device. If the read above failed,
						// the old value cannot be restored.
						irradCalFeature.setCollectionArea(0.25);
						System.out.println("Collection area reset has been attempted.");
					} catch (IOException ex) {
						ex.printStackTrace();
						System.out.println("Failed to write collection area.");
					}
					try {
						System.out.println("Collection area: " +
								irradCalFeature.getCollectionArea());
					} catch (IOException ex) {
						ex.printStackTrace();
						System.out.println("Failed to read collection area.");
					}

					// Restore the values, if they existed at all.
					if (true == collectionAreaExists) {
						System.out.println("Attempting to restore collection area.");
						try {
							irradCalFeature.setCollectionArea(collectionArea);
							System.out.println("Collection area reset has been attempted.");
						} catch (IOException ex) {
							ex.printStackTrace();
							System.out.println("Failed to write collection area.");
						}
						try {
							System.out.println("Collection area: " +
									irradCalFeature.getCollectionArea());
						} catch (IOException ex) {
							ex.printStackTrace();
							System.out.println("Failed to read collection area.");
						}
					}
				} else {
					System.out.println("Device has no collection area stored.");
				}

				// Get the calibration array.
				System.out.println("Attempting to get calibration...");
				// Stays null if the read fails, which skips the restore below.
				double[] calibration = null;
				try {
					calibration = irradCalFeature.getIrradianceCalibrationFactors();
					for (int c = 0; c < calibration.length; c++) {
						System.out.println(c + ": " + calibration[c]);
					}
				} catch (IOException ex) {
					ex.printStackTrace();
					System.out.println("Failed to read calibration.");
				}

				// Set a new calibration array.
				System.out.println("Attempting to write new calibration.");
				// There is one factor per pixel, and the test values rise in steps of 0.25; for
				// example, pixel 4 gets 1.0.
				double[] tempcal =
						new double[specs[i].getNumberOfPixels()];
				for (int j = 0; j < tempcal.length; j++) {
					tempcal[j] = 0.25 * j;
				}
				try {
					irradCalFeature.setIrradianceCalibrationFactors(tempcal);
					System.out.println("Finished writing new calibration.");
				} catch (IOException ex) {
					ex.printStackTrace();
					System.out.println("Failed to write new calibration.");
				}

				// Get the new calibration array.
				System.out.println("Attempting to get calibration...");
				double[] cal = null;
				try {
					cal = irradCalFeature.getIrradianceCalibrationFactors();
					for (int c = 0; c < cal.length; c++) {
						System.out.println(c + ": " + cal[c]);
					}
				} catch (IOException ex) {
					ex.printStackTrace();
					System.out.println("Failed to read calibration.");
				}

				// Set the calibration to the original values
				if (null != calibration) {
					System.out.println("Attempting to restore original calibration.");
					try {
						irradCalFeature.setIrradianceCalibrationFactors(calibration);
						System.out.println("Finished restoring calibration.");
					} catch (IOException ex) {
						ex.printStackTrace();
						System.out.println("Failed to restore calibration.");
					}
				}

				// See if the original values were restored properly.
				System.out.println("Attempting to get calibration...");
				// Reads back after the restore, for comparison with the first listing.
				try {
					cal = irradCalFeature.getIrradianceCalibrationFactors();
					for (int c = 0; c < cal.length; c++) {
						System.out.println(c + ": " + cal[c]);
					}
				} catch (IOException ex) {
					ex.printStackTrace();
					System.out.println("Failed to read calibration.");
				}
			}
			System.out.println("Done with device " + specs[i].getName());
		}
	}
}
