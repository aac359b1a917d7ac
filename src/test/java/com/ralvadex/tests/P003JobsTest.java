package com.ralvadex.tests;

import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.*;

/**
 * The test programs started from part 003, run as their main methods on the stand-in devices of
 * src/test/resources/p003.
 */
public class P003JobsTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private PrintStream out, err;

    @Before
    public void capture()
    {
        System.setProperty("uniusb.devices", folder.getRoot().getPath());
        out = System.out;
        err = System.err;
        PrintStream both = new PrintStream(output, true);
        System.setOut(both);
        System.setErr(both);
    }

    @After
    public void release() throws IOException
    {
        System.setOut(out);
        System.setErr(err);
        for (Spectrometer s : SpectrometerFactory.getAllSpectrometers())
            s.close();
        System.clearProperty("uniusb.devices");
    }

    private interface Program
    {
        void run() throws IOException;
    }

    private String run(Program program, String device) throws IOException
    {
        Files.copy(Paths.get("src/test/resources/p003", device), folder.getRoot().toPath().resolve(device));
        program.run();
        return output.toString();
    }

    @Test(timeout = 60000)
    public void stsBenchTestPrintsTheBenchAndWritesTheFixedValues() throws IOException
    {
        String text = run(() -> STSBenchTest.main(new String[0]), "sts.txt");
        assertTrue(text, text.contains("serial number: DET42\nID: BENCH-A\nslit: 25\ngrating: STS-VIS\n"
            + "filter: 400nm\nfiber: 400\nshutter: true\n"));
        // the device acknowledges each bench write only for the value the program must write
        assertTrue(text, text.endsWith("New parameters were successfully saved.\n"));
    }

    @Test(timeout = 60000)
    public void irradCalTestReadsWritesAndRestoresTheCalibration() throws IOException
    {
        String text = run(() -> IrradCalTest.main(new String[0]), "sts.txt");
        assertTrue(text, text.contains("Spectrometers found: 1\nChecking device: STS\n"));
        assertTrue(text, text.contains("Collection area: 0.125\nAttempting to set collection area to 0.25\n"
            + "Collection area reset has been attempted.\n"));
        assertTrue(text, text.contains("Attempting to get calibration...\n0: 1.5\n1: 2.5\n2: 3.5\n3: 4.5\n"
            + "Attempting to write new calibration.\nFinished writing new calibration.\n"));
        assertTrue(text, text.contains("Finished restoring calibration.\n"));
        assertTrue(text, text.endsWith("Done with device STS\n"));
    }

    @Test(timeout = 60000)
    public void adc1000USBTestPrintsThreeViewsOfEachEnabledChannel() throws IOException
    {
        String text = run(() -> ADC1000USBTest.main(new String[0]), "adc1000usb.txt");
        assertTrue(text, text.contains("Channel 1 present? true\nChannel 2 present? false\n"));
        assertTrue(text, text.contains("Number of enabled channels: 2\n"));
        // raw channel, SpectralProcessor and OmniSpectrum views of channels 0 and 1
        assertEquals(text, 6, text.split("\n272.0 544.0 0.0 ", -1).length - 1);
        assertEquals(text, 6, text.split("\nPixels: 2048\n", -1).length - 1);
        assertTrue(text, text.endsWith("end.\n"));
    }
}
