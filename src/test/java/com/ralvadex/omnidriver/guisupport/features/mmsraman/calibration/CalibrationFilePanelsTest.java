/*
 * Checks that loading a calibration file whose stored constant has the wrong type shows a message
 * and yields no calibration. The test writes an LS450Coefficients object with
 * CIEConstantFileWriter into a file named other.calibration. It then calls uploadCalibration on
 * the event thread, confirms the message dialog with OK, and expects the result to be null.
 */
package com.ralvadex.omnidriver.guisupport.features.mmsraman.calibration;

import static com.ralvadex.omnidriver.guisupport.GuiScreens.*;
import static org.junit.Assert.assertNull;

import com.ralvadex.omnidriver.plugin.LS450Coefficients;
import com.ralvadex.spam.iostreams.CIEConstantFileWriter;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Loading an MMS Raman calibration file through the calibration file handler.
 */
public class CalibrationFilePanelsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        assumeDisplay();
    }

    @After
    public void tearDown() throws Exception {
        disposeAll();
    }

    @Test
    public void aFileWithAConstantOfAnotherTypeGivesAMessageAndNoCalibration() throws Exception {
        File file = folder.newFile("other.calibration");
        CIEConstantFileWriter fw = new CIEConstantFileWriter();
        fw.openFile(file);
        // The stored object is LS450Coefficients, so it is not the type the handler loads.
        fw.writeObject(new LS450Coefficients(), file.getName());
        fw.close();
        CalibrationFileHandler handler = onEdt(() -> new CalibrationFileHandler(new JPanel()));
        // Starts as a marker string, so assertNull passes only if uploadCalibration actually ran
        // and returned null.
        AtomicReference<Object> loaded = new AtomicReference<Object>("not loaded");
        // the message dialog is modal, so the load is started without waiting for it
        SwingUtilities.invokeLater(() -> {
            try {
                loaded.set(handler.uploadCalibration(file));
            } catch (RuntimeException e) {
                // A RuntimeException is stored rather than lost on the event thread, so it also
                // fails assertNull.
                loaded.set(e);
            }
        });
        // Confirming the message lets uploadCalibration return.
        click(showing(JOptionPane.class), "OK");
        onEdt(() -> null); // the load has ended
        assertNull(loaded.get());
    }
}
