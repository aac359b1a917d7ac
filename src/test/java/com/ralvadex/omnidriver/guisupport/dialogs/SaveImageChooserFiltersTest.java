/*
 * Checks that every filter the image save chooser offers names a format ImageIO can write. For
 * each filter, one onEdt call selects the filter, approves the bare name out and returns the
 * resulting file. A blank 4 by 3 RGB image is then written there, with the filter's extension as
 * the format name; ImageIO.write returns false when no writer exists for that name.
 */
package com.ralvadex.omnidriver.guisupport.dialogs;

import static com.ralvadex.omnidriver.guisupport.GuiScreens.*;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.filechooser.FileFilter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The image save chooser: a file saved under any filter it offers is written.
 */
public class SaveImageChooserFiltersTest {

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
    public void everyOfferedFilterSavesTheImage() throws Exception {
        SaveImageFileChooser chooser = onEdt(SaveImageFileChooser::new);
        BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
        // Each offered filter is cast to IndividualFileType, so a filter of any other kind makes
        // the test fail with a ClassCastException.
        for (FileFilter f : chooser.getChoosableFileFilters()) {
            String extension = ((IndividualFileType) f).getExtension();
            File file = onEdt(() -> {
                chooser.setFileFilter(f);
                chooser.setSelectedFile(new File(folder.getRoot(), "out"));
                chooser.approveSelection();
                // The file is read back in the same onEdt call, after approveSelection has had the
                // chance to add the extension.
                return chooser.getSelectedFile();
            });
            // as the image panels and ImageSaveTest do: the file's extension names the format
            assertTrue(extension, ImageIO.write(image, extension, file));
        }
    }
}
