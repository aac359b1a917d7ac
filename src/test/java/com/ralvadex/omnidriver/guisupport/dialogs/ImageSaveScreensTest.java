/*
 * Drives the image save program and three file choosers through their dialogs the way a user
 * would, then checks the files written and the file types reported. Each test first needs a
 * display (assumeDisplay), and disposeAll closes whatever windows are left open afterwards. The
 * temporary folder holds every input and output file. The approve helper picks the filter whose
 * extension matches, sets the file and approves, all in one onEdt call. The tests can then read
 * back getSelectedFile and getFileType from the same chooser.
 */
package com.ralvadex.omnidriver.guisupport.dialogs;

import static com.ralvadex.omnidriver.guisupport.GuiScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ImageSaveTest and the rules of the file choosers it and the panels use.
 */
public class ImageSaveScreensTest {

    /**
     * JUnit makes a fresh directory for each test and deletes it afterwards, so names such as out
     * or code never clash between tests.
     */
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

    /** Chooses the filter of the extension, the file, and approves, as a user does. */
    private static void approve(JFileChooser chooser, String extension, File file) throws Exception {
        onEdt(() -> {
            for (FileFilter f : chooser.getChoosableFileFilters()) {
                // Only IndividualFileType filters are compared. With a null extension, as for the
                // open dialog, String.equals(null) is false, so the chooser keeps its current
                // filter.
                if (f instanceof IndividualFileType && ((IndividualFileType) f).getExtension().equals(extension)) {
                    chooser.setFileFilter(f);
                }
            }
            // The filter is set before the file and before approval, because the tests expect
            // approval to add the extension of the chosen filter.
            chooser.setSelectedFile(file);
            chooser.approveSelection();
            return null;
        });
    }

    @Test
    public void imageSaveTestConvertsTheOpenedImageToTheChosenFormat() throws Exception {
        BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
        image.setRGB(1, 2, 0x336699);
        File png = folder.newFile("in.png");
        ImageIO.write(image, "png", png);

        // main runs on its own thread so that this thread stays free to answer the dialogs it
        // opens one after another.
        Thread program = new Thread(() -> ImageSaveTest.main(new String[0]));
        program.start();
        // The open dialog is given the PNG just written; the null extension leaves its filter as
        // it is.
        approve(showing(OpenImageFileChooser.class), null, png);
        // The bmp filter with the bare name out is expected to produce out.bmp, which is read back
        // below.
        approve(showing(SaveImageFileChooser.class), "bmp", new File(folder.getRoot(), "out"));
        // the next round's open dialog: cancelling it ends the program
        OpenImageFileChooser open = showing(OpenImageFileChooser.class);
        onEdt(() -> { open.cancelSelection(); return null; });
        // Waits at most 10 s; isAlive then shows whether cancelling the open dialog ended the
        // program's loop.
        program.join(10000);
        assertFalse(program.isAlive());

        BufferedImage copy = ImageIO.read(new File(folder.getRoot(), "out.bmp"));
        assertEquals(4, copy.getWidth());
        // The mask drops the alpha byte that getRGB puts in the top bits. BMP is lossless, so
        // 0x336699 at (1, 2) must survive the round trip unchanged.
        assertEquals(0x336699, copy.getRGB(1, 2) & 0xFFFFFF);
    }

    @Test
    public void firmwareChooserOffersTheTypesOfTheSpectrometerAndReportsTheApprovedOne() throws Exception {
        // Each row holds the spectrometer type passed to the constructor, the extension of the
        // filter to pick, and the constant getFileType must then report.
        Object[][] cases = {{UpdateFirmwareFileChooser.OOI_FW, "iic", UpdateFirmwareFileChooser.IIC},
            {UpdateFirmwareFileChooser.OOI_FPGA, "xsvf", UpdateFirmwareFileChooser.XSVF},
            {UpdateFirmwareFileChooser.MMS_RAMAN, "dsp", UpdateFirmwareFileChooser.DSP},
            {UpdateFirmwareFileChooser.MMS_RAMAN, "fpga", UpdateFirmwareFileChooser.FPGA},
            {UpdateFirmwareFileChooser.MMS_RAMAN, "fx2", UpdateFirmwareFileChooser.FX2}};
        for (Object[] c : cases) {
            UpdateFirmwareFileChooser chooser = onEdt(() -> new UpdateFirmwareFileChooser((Integer) c[0]));
            approve(chooser, (String) c[1], new File(folder.getRoot(), "code"));
            assertEquals(c[2], chooser.getFileType());
            // The bare name code gains the picked extension, for example code.dsp.
            assertEquals("code." + c[1], chooser.getSelectedFile().getName());
        }
        // Three filters are expected, matching the three MMS Raman rows above.
        assertEquals(3, onEdt(() -> new UpdateFirmwareFileChooser(UpdateFirmwareFileChooser.MMS_RAMAN)).getChoosableFileFilters().length);
    }

    @Test
    public void saveChooserKeepsAnExtensionThatIsAlreadyThere() throws Exception {
        SaveImageFileChooser chooser = onEdt(SaveImageFileChooser::new);
        approve(chooser, "png", new File(folder.getRoot(), "shot.png"));
        // A name that already ends in .png must not turn into shot.png.png.
        assertEquals("shot.png", chooser.getSelectedFile().getName());
    }

    @Test
    public void genericChooserAppendsTheExtensionOfTheCallersChosenType() throws Exception {
        GenericFileChooser chooser = onEdt(() -> {
            GenericFileChooser c = new GenericFileChooser();
            // Two extensions are registered; approve then selects csv by its extension.
            c.setFilters(new String[] {"csv", "txt"});
            return c;
        });
        approve(chooser, "csv", new File(folder.getRoot(), "table"));
        assertEquals("table.csv", chooser.getSelectedFile().getName());
    }
}
