/*
 * Runs each test program's main method against device files copied into a temporary folder and
 * checks the text it prints. capture() points uniusb.devices at the empty folder and routes
 * System.out and System.err into one buffer before each test. run() copies the requested files in
 * and calls the program. release() restores the streams, closes every spectrometer the factory
 * still holds and clears both properties, so no device or output carries into the next test.
 */
package com.ralvadex.tests;

import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static org.junit.Assert.*;

/**
 * The test programs of com.ralvadex.tests, run as their main methods on the
 * stand-in devices of src/test/resources (devices, mikropack) and stubs/devices/hr2.txt,
 * the device of ThreadingTest's README command.
 */
public class ProgramsRunTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private PrintStream out, err;

    @Before
    public void capture()
    {
        // The folder starts empty, so a program sees only the device files that run copies into
        // it.
        System.setProperty("uniusb.devices", folder.getRoot().getPath());
        out = System.out;
        err = System.err;
        // One autoflushing stream for both out and err keeps their lines in the order they were
        // printed.
        PrintStream both = new PrintStream(output, true);
        System.setOut(both);
        System.setErr(both);
    }

    @After
    public void release() throws Exception
    {
        // The streams are restored first, so output printed while devices close goes to the
        // console, not the buffer.
        System.setOut(out);
        System.setErr(err);
        // the programs leave their spectrometers open; the factory hands back the open ones
        for (Spectrometer s : SpectrometerFactory.getAllSpectrometers())
            s.close();
        System.clearProperty("uniusb.devices");
        // Only the filter wheel test sets this property, but clearing it after every test keeps it
        // from reaching the others.
        System.clearProperty("unirs232.device");
    }

    private interface Program
    {
        /**
         * Unlike Runnable, run may throw checked exceptions, so the lambdas can call main methods
         * that declare them.
         */
        void run() throws Exception;
    }

    /** Attaches the given device files, runs the program and returns what it printed. */
    private String run(Program program, String... devices) throws Exception
    {
        for (String d : devices) {
            Path file = Paths.get(d);
            // Each file keeps its own name in the folder, and Files.copy without options fails if
            // that name is already there.
            Files.copy(file, folder.getRoot().toPath().resolve(file.getFileName()));
        }
        program.run();
        // The buffer holds all output since capture, so the result includes anything printed while
        // the files were attached.
        return output.toString();
    }

    @Test(timeout = 60000)
    public void pollingTestPrintsFiveScansOfEachChannelSmoothedOverThreePixels() throws Exception
    {
        String text = run(() -> PollingTest.main(new String[0]), "src/test/resources/devices/hr2.txt");
        // the device's pixels are 1000 + 100 i; a ramp keeps its values under the 3-pixel boxcar
        StringBuilder scan = new StringBuilder();
        for (int i = 0; i < 32; i++)
            scan.append(1000.0 + 100 * i).append(' ');
        // split with limit -1 keeps trailing empty strings, so the parts minus one count every
        // whole line holding the 32 ramp values, each followed by a space.
        assertEquals(text, 5, text.split("\n" + scan + "\n", -1).length - 1);
        assertTrue(text, text.contains("Scan 5"));
        assertTrue(text, text.contains("Pixels: 32"));
        assertTrue(text, text.endsWith("End.\n"));
    }

    @Test(timeout = 60000)
    public void threadingTestDeliversSpectraOfEveryChannelToItsListenerUntilStopped() throws Exception
    {
        String text = run(() -> {
            ThreadingTest test = new ThreadingTest();
            // The program is given one second to deliver spectra before stop is called.
            Thread.sleep(1000);
            test.stop();
        }, "stubs/devices/hr2.txt");
        assertTrue(text, text.contains("spectrometer.hr2.HR2@"));
        // the listener of channel 0 prints its index for each spectrum: 100 ms polling for 1 s
        String spectra = text.substring(text.lastIndexOf('_') + 1).trim();
        assertTrue(text, spectra.matches("0{5,}"));
    }

    @Test(timeout = 60000)
    public void nirPixelTestPrintsTheSerialAndTheBadPixelsOfTheNIR256() throws Exception
    {
        String text = run(() -> NIRPixelTest.main(new String[0]), "src/test/resources/devices/nir256.txt");
        assertTrue(text, text.contains("sn is NIR0001"));
        assertTrue(text, text.contains("pixel 0 is 17"));
        assertTrue(text, text.contains("pixel 1 is 120"));
        assertFalse(text, text.contains("Exception"));
    }

    @Test(timeout = 60000)
    public void irradCalTestReadsWritesAndRestoresTheCalibration() throws Exception
    {
        String text = run(() -> IrradCalTest.main(new String[0]), "src/test/resources/stsbench/sts.txt");
        assertTrue(text, text.contains("Spectrometers found: 1\nChecking device: STS\n"));
        assertTrue(text, text.contains("Collection area: 0.125\nAttempting to set collection area to 0.25\n"
            + "Collection area reset has been attempted.\n"));
        assertTrue(text, text.contains("Attempting to get calibration...\n0: 1.5\n1: 2.5\n2: 3.5\n3: 4.5\n"
            + "Attempting to write new calibration.\nFinished writing new calibration.\n"));
        assertTrue(text, text.contains("Finished restoring calibration.\n"));
        assertTrue(text, text.endsWith("Done with device STS\n"));
    }

    @Test(timeout = 60000)
    public void adc1000USBTestPrintsThreeViewsOfEachEnabledChannel() throws Exception
    {
        String text = run(() -> ADC1000USBTest.main(new String[0]), "src/test/resources/devices/adc1000usb.txt");
        assertTrue(text, text.contains("Channel 1 present? true\nChannel 2 present? false\n"));
        assertTrue(text, text.contains("Number of enabled channels: 2\n"));
        // raw channel, SpectralProcessor and OmniSpectrum views of channels 0 and 1
        assertEquals(text, 6, text.split("\n272.0 544.0 0.0 ", -1).length - 1);
        assertEquals(text, 6, text.split("\nPixels: 2048\n", -1).length - 1);
        assertTrue(text, text.endsWith("end.\n"));
    }

    @Test(timeout = 60000)
    public void stsBenchTestPrintsTheBenchAndWritesTheFixedValues() throws Exception
    {
        String text = run(() -> STSBenchTest.main(new String[0]), "src/test/resources/stsbench/sts.txt");
        assertTrue(text, text.contains("serial number: DET42\nID: BENCH-A\nslit: 25\ngrating: STS-VIS\n"
            + "filter: 400nm\nfiber: 400\nshutter: true\n"));
        // the device acknowledges each bench write only for the value the program must write
        assertTrue(text, text.endsWith("New parameters were successfully saved.\n"));
    }

    @Test(timeout = 60000)
    public void mpProductTestRunsTheFilterWheelAndPrintsItsSerialNumber() throws Exception
    {
        // The filter wheel is found through unirs232.device, so no file is copied into the device
        // folder.
        System.setProperty("unirs232.device", "src/test/resources/mikropack/mpm2000.txt");
        String text = run(() -> MPProductTest.main(new String[0]));
        assertTrue(text, text.contains("serial number is 20071234"));
        assertFalse(text, text.contains("exception"));
    }
}
