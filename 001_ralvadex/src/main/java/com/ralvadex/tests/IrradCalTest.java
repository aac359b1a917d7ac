/*
 * Exercises the irradiance calibration feature on every attached spectrometer by reading stored
 * values, overwriting them with test values, reading them back and then restoring what was first
 * read. For each device that implements IrradianceCalibrationFactor, the collection area (if the
 * device reports one) is read, set to 0.25, reread and restored. Then the calibration factor array
 * is read, replaced with a ramp of 0.25 per pixel, reread and restored. Each device call sits in
 * its own try block, so a failed read or write is printed and the sequence goes on with the next
 * step. A restore happens only when the first read succeeded; otherwise the test values stay on
 * the device.
 */
package com.ralvadex.tests;

import com.ralvadex.omnidriver.features.irradiancecalibrationfactor.IrradianceCalibrationFactor;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerFactory;

import java.io.IOException;

public class IrradCalTest {

    /**
     * Main method.
     */
    public static void main(String[] args) {
        // An empty array prints a count of 0 and skips the loop entirely.
        Spectrometer[] specs = SpectrometerFactory.getAllSpectrometers();
        System.out.println("Spectrometers found: " + specs.length);

        for (int i = 0; i < specs.length; i++) {
            System.out.println("Checking device: " + specs[i].getName());

            // Only devices that implement the feature are tested; any other device goes straight
            // to the closing "Done" line.
            if (specs[i] instanceof IrradianceCalibrationFactor) {
                IrradianceCalibrationFactor irradCalFeature = (IrradianceCalibrationFactor) specs[i];

                // If the feature has a collection area, display its value.
                if (irradCalFeature.hasCollectionArea()) {
                    System.out.println("Device " + specs[i].getName() + " appears to have a stored collection area.");
                    // 1.0 is only an initial value; the restore step below uses collectionArea
                    // only when collectionAreaExists has been set.
                    double collectionArea = 1.0;
                    boolean collectionAreaExists = false;
                    try {
                        collectionArea = irradCalFeature.getCollectionArea();
                        // Set only after a successful read, so a failed read never leads to
                        // writing the initial 1.0 back to the device.
                        collectionAreaExists = true;
                        System.out.println("Collection area: " + collectionArea);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        System.out.println("Failed to read collection area.");
                    }
                    System.out.println("Attempting to set collection area to 0.25");
                    try {
                        // This write is attempted even when the initial read failed, and in that
                        // case no restore follows.
                        irradCalFeature.setCollectionArea(0.25);
                        System.out.println("Collection area reset has been attempted.");
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        System.out.println("Failed to write collection area.");
                    }
                    try {
                        double temp = irradCalFeature.getCollectionArea();
                        System.out.println("Collection area: " + temp);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        System.out.println("Failed to read collection area.");
                    }
                    // Restores the value read at the start, then reads again so the output shows
                    // whether the restore took effect.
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
                            double temp = irradCalFeature.getCollectionArea();
                            System.out.println("Collection area: " + temp);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            System.out.println("Failed to read collection area.");
                        }
                    }
                } else {
                    System.out.println("Device has no collection area stored.");
                }

                // Read and display the stored calibration factors.
                System.out.println("Attempting to get calibration...");
                // Stays null if the read throws, which later skips the restore of the original
                // calibration.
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

                System.out.println("Attempting to write new calibration.");
                // The test calibration is a ramp sized to the device's pixel count; for 4 pixels
                // it is 0.0, 0.25, 0.5, 0.75.
                double[] tempcal = new double[specs[i].getNumberOfPixels()];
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

                System.out.println("Attempting to get calibration...");
                // Reused by the final read below, so each printout reflects the device's state at
                // that step.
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

                // Writes back the array from the first read only if that read succeeded; the ramp
                // otherwise remains stored.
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

                // This last read shows whether the original calibration was restored.
                System.out.println("Attempting to get calibration...");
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

            // Printed for every device, including those without the calibration feature.
            System.out.println("Done with device " + specs[i].getName());
        }
    }

    private static String __extern__ = "__extern__\n"
            + "<init>,()V\n"
            + "main,([Ljava/lang/String;)V\n";
}
