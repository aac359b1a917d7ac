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
 * The test programs started from part 001, run as their main methods on the stand-in devices of
 * src/test/resources/p001.
 */
public class P001JobsTest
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
        // the programs leave their spectrometers open; the factory hands back the open ones
        for (Spectrometer s : SpectrometerFactory.getAllSpectrometers())
            s.close();
        System.clearProperty("uniusb.devices");
    }

    private String run(Runnable program, String... devices) throws IOException
    {
        for (String d : devices)
            Files.copy(Paths.get("src/test/resources/p001", d), folder.getRoot().toPath().resolve(d));
        program.run();
        return output.toString();
    }

    @Test(timeout = 60000)
    public void pollingTestPrintsFiveScansOfEachChannelSmoothedOverThreePixels() throws IOException
    {
        String text = run(() -> {
            try {
                PollingTest.main(new String[0]);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }, "hr2.txt");
        // the device's pixels are 1000 + 100 i; a ramp keeps its values under the 3-pixel boxcar
        StringBuilder scan = new StringBuilder();
        for (int i = 0; i < 32; i++)
            scan.append(1000.0 + 100 * i).append(' ');
        assertEquals(text, 5, text.split("\n" + scan + "\n", -1).length - 1);
        assertTrue(text, text.contains("Scan 5"));
        assertTrue(text, text.contains("Pixels: 32"));
        assertTrue(text, text.endsWith("End.\n"));
    }

    @Test(timeout = 60000)
    public void nirPixelTestPrintsTheSerialAndTheBadPixelsOfTheNIR256() throws IOException
    {
        String text = run(() -> NIRPixelTest.main(new String[0]), "nir256.txt");
        assertTrue(text, text.contains("sn is NIR0001"));
        assertTrue(text, text.contains("pixel 0 is 17"));
        assertTrue(text, text.contains("pixel 1 is 120"));
        assertFalse(text, text.contains("Exception"));
    }
}
