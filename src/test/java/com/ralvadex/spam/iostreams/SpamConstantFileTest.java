/*
 * Round-trips an MMSRamanCalibration through CIEConstantFileWriter and CIEConstantFileReader in a
 * temporary folder. It then hand-writes a zip whose entries name the calibration class but carry
 * an unknown field and an unparsable number, and expects readConstant to fail with IOException for
 * each. Writer and reader both follow the order openFile, then write or read, then close.
 */
package com.ralvadex.spam.iostreams;

import static org.junit.Assert.*;

import com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer.MMSRamanCalibration;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The constant file that the MMS Raman calibration panel saves and loads. */
public class SpamConstantFileTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writtenCalibrationReadsBack() throws Exception {
        MMSRamanCalibration cal = new MMSRamanCalibration();
        cal.setMaskIndices(new int[] {3, 1, 4});
        cal.setSpectraFlipped(true);
        cal.setPolynomialOrder(2);
        cal.setObservedPixels(new float[] {10.5f, 200.25f});
        cal.setSerialNumber("MMS 0001");
        File file = folder.newFile("MMS0001.calibration");
        CIEConstantFileWriter writer = new CIEConstantFileWriter();
        writer.openFile(file);
        // The entry is named after the file; the reader counts entries and reads them back by
        // index.
        writer.writeObject(cal, file.getName());
        writer.close();

        CIEConstantFileReader reader = new CIEConstantFileReader();
        reader.openFile(file);
        assertEquals(1, reader.getNumberOfConstants());
        MMSRamanCalibration back = (MMSRamanCalibration) reader.readConstant(0);
        reader.close();
        assertArrayEquals(new int[] {3, 1, 4}, back.getMaskIndices());
        assertTrue(back.isSpectraFlipped());
        assertEquals(2, back.getPolynomialOrder());
        assertArrayEquals(new float[] {10.5f, 200.25f}, back.getObservedPixels(), 0f);
        assertEquals("MMS 0001", back.getSerialNumber());
        // Only the mask indices were set, never the mask itself, and the mask is expected to stay
        // null after reading.
        assertNull(back.getMask());
    }

    @Test
    public void badEntriesAreIOExceptions() throws Exception {
        File file = folder.newFile("bad.zip");
        // try-with-resources finishes and closes the zip before the reader opens the file.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("unknown field"));
            // Each entry holds the class name on its first line, then one "field value" pair per
            // line, which is the layout the reader parses.
            zip.write((MMSRamanCalibration.class.getName() + "\nnoSuchField 1\n").getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry("bad number"));
            zip.write((MMSRamanCalibration.class.getName() + "\npolynomialOrder two\n").getBytes("UTF-8"));
        }
        CIEConstantFileReader reader = new CIEConstantFileReader();
        reader.openFile(file);
        for (int i = 0; i < reader.getNumberOfConstants(); i++) {
            try {
                reader.readConstant(i);
                fail("entry " + i);
            } catch (IOException expected) {
            }
        }
        reader.close();
    }
}
