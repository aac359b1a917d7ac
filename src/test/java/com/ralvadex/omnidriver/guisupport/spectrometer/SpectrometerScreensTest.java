/*
 * Checks the spectrometer screens against the NIRQuest256 device file copied into a temporary
 * folder, whose path is put in the "uniusb.devices" system property before SpectrometerFactory is
 * called. One test types into a labelled field through real key events and watches the Save button
 * enable. The other opens the Acquire Spectra window and checks its Save and Close buttons. Each
 * test closes the spectrometer it took, and tearDown clears the property and disposes the windows.
 */
package com.ralvadex.omnidriver.guisupport.spectrometer;

import static com.ralvadex.omnidriver.guisupport.GuiScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerFactory;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The spectrometer screen against the stand-in NIRQuest256 of stubs/devices/nirquest256.txt.
 */
public class SpectrometerScreensTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        assumeDisplay();
        // Each test gets its own copy in a fresh folder, so nothing carries over between tests.
        Files.copy(Paths.get("stubs/devices/nirquest256.txt"), folder.getRoot().toPath().resolve("nirquest256.txt"));
        System.setProperty("uniusb.devices", folder.getRoot().getPath());
    }

    @After
    public void tearDown() throws Exception {
        // Cleared so later tests in the same JVM do not see this folder.
        System.clearProperty("uniusb.devices");
        disposeAll();
    }

    /** Presses, types and releases the key of the character in the field, as a user does. */
    private static void type(JTextField field, char c) throws Exception {
        // The extended key code is used for the pressed and released events, so the keystroke
        // looks like one from a real keyboard.
        int code = KeyEvent.getExtendedKeyCodeForChar(c);
        onEdt(() -> {
            long now = System.currentTimeMillis();
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, now, 0, code, c));
            // AWT requires KEY_TYPED events to carry VK_UNDEFINED as the key code; any other code
            // makes the KeyEvent constructor throw.
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, now, 0, KeyEvent.VK_UNDEFINED, c));
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, now, 0, code, c));
            return null;
        });
    }

    @Test
    public void typingTheLastDigitOfAFieldEnablesSave() throws Exception {
        Spectrometer spectrometer = SpectrometerFactory.getAllSpectrometers()[0];
        try {
            SpectrometerGui gui = onEdt(() -> new SpectrometerGui(spectrometer));
            onEdt(() -> { gui.setVisible(true); return null; });
            JTextField filter = (JTextField) labelled(gui, "Filter (3 digits):");
            // Setting text directly leaves two digits and no keystroke, and Save must stay
            // disabled.
            onEdt(() -> { filter.setText("40"); return null; });
            assertFalse(button(gui, "Save to Spectrometer").isEnabled());
            // The typed third digit completes "405", and that keystroke alone must enable Save.
            type(filter, '5');
            assertEquals("405", filter.getText());
            assertTrue(button(gui, "Save to Spectrometer").isEnabled());
        } finally {
            spectrometer.close();
        }
    }

    @Test
    public void acquireSpectraHasASaveButtonBesideClose() throws Exception {
        Spectrometer spectrometer = SpectrometerFactory.getAllSpectrometers()[0];
        try {
            SpectrometerGui gui = onEdt(() -> new SpectrometerGui(spectrometer));
            click(gui, "Get Spectrum");
            // The window is found by its title after the click.
            Window spectrum = window("Acquire Spectra");
            // Save is disabled until a spectrum exists and is enabled by Get One.
            assertFalse(button(spectrum, "Save").isEnabled());
            click(spectrum, "Get One");
            assertTrue(button(spectrum, "Save").isEnabled());
            assertTrue(button(spectrum, "Close").isEnabled());
        } finally {
            spectrometer.close();
        }
    }
}
