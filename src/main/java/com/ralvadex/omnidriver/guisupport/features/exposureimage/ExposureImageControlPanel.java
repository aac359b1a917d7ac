/*
 * Shows 2D exposure frames from a spectrometer as a 16-bit grayscale image, lets the user adjust
 * the view, and saves frames as image files or tab-separated text. The constructor registers the
 * panel as the spectrometer's exposure listener and sizes flat pixel buffers to the CCD width
 * times height. Each newSpectrometerExposure call copies a frame into those buffers, rebuilds
 * rawImage and redraws. redrawExposureImage shows rawImage, or, when auto-equalize is chosen, the
 * output of updateProcessedImage, which runs the histogram-equalization, contrast and brightness
 * lookup tables over the pixel buffer in turn. The slider listeners rebuild their 65536-entry
 * tables before redrawing, and the 1D/2D radio buttons switch the device mode and enable or
 * disable the save and advanced controls.
 */
package com.ralvadex.omnidriver.guisupport.features.exposureimage;

import com.ralvadex.omnidriver.features.exposureimage.ExposureImage;
import com.ralvadex.omnidriver.features.exposureimage.ExposureListener;
import com.ralvadex.omnidriver.guisupport.dialogs.SaveImageFileChooser;
import com.ralvadex.omnidriver.guisupport.features.FeaturePanel;
import com.ralvadex.omnidriver.interfaces.ExposureImageable;
import com.ralvadex.omnidriver.spectra.SpectrometerExposure;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BandedSampleModel;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferUShort;
import java.awt.image.Raster;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The constructor and finishSetup must both run before frames can be shown: the constructor sizes
 * the buffers from the CCD dimensions, and finishSetup builds the scroll pane and replays the
 * device's last exposure.
 */
public class ExposureImageControlPanel extends FeaturePanel implements ExposureListener
{

    /**
     * Largest unsigned 16-bit sample. Every lookup table has this plus one entries, so any level
     * 0..65535 indexes it directly, and constrain clamps results into this range.
     */
    private final static int U_SHORT_MAX_VALUE = 65535;
    ExposureImage exposureImageFeature;
    ImageScrollPane imageScrollPane;
    ExposureImagePanel exposureImagePanel;
    AdvancedImagePanel advancedImagePanel;
    AdvancedExposureImagePanel advancedExposureImagePanel;
    ProfileRowPanel profileRowPanel;
    ProfileColumnPanel profileColumnPanel;
    SaveImageFileChooser rawFileChooser = new SaveImageFileChooser();
    SaveImageFileChooser processedFileChooser = new SaveImageFileChooser();
    JFileChooser textFileChooser = new JFileChooser();
    /**
     * Histogram-equalization table indexed by raw level. It is allocated on first use and refilled
     * by calculateHistEqTransform when a new raw frame is equalized.
     */
    int[] histEqTransform;
    /**
     * Built by the slider listeners. updateProcessedImage reads a table only while its slider is
     * non-zero, and a slider can only leave zero through its listener, so the table always exists
     * when it is read.
     */
    int[] brightnessTransform;
    int[] contrastTransform;
    USBSpectrometer spectrometer;
    /**
     * Current frame as a USHORT_GRAY image. It is null until the first exposure, and while it is
     * null redraw and processing do nothing. Switching to 1D mode replaces it with a 1x1
     * placeholder.
     */
    BufferedImage rawImage;
    /**
     * Last processed view; this is the same object as rawImage when no transform is active.
     */
    BufferedImage processedImage;
    /**
     * Raw frame the histogram table was last computed for. It is compared by identity, so
     * equalization is redone only after a new exposure replaces rawImage.
     */
    BufferedImage lastImageProcessed;

    public ExposureImageControlPanel(ExposureImage exposureImageFeature)
    {
        this.exposureImageFeature = exposureImageFeature;
        // Widgets must exist before finishSetup adds the scroll pane to them and reads the radio
        // buttons.
        initComponents();

        String bundlePath = "com/ralvadex/omnidriver/guisupport/features/exposureimage/Bundle";
        ResourceBundle resources = ResourceBundle.getBundle(bundlePath);
        // Only the feature name is read from the bundle here; initComponents loads the same bundle
        // again for the radio-button labels.
        featureName = resources.getString("TTL_feature");

        spectrometer = exposureImageFeature.getSpectrometer();

        ((ExposureImageable)spectrometer).addExposureListener(this);

        // Every buffer below holds one value per CCD pixel in row-major order, so its length is
        // width times height; for example, a 2048 x 64 sensor needs 131072 entries.
        ccdWidth = ((ExposureImageable)spectrometer).getCcdWidth();
        ccdHeight = ((ExposureImageable)spectrometer).getCcdHeight();
        imageBufferLen = ccdWidth * ccdHeight;
        rawBuffer = new short[imageBufferLen];
        rawIntBuffer = new int[imageBufferLen];
        transformBuffer = new int[imageBufferLen];
        processedBuffer = new short[imageBufferLen];

        exposureImagePanel = new ExposureImagePanel(this);
        // Frames wider than 1044 or taller than 256 pixels halve the scroll pane's minimum size in
        // that direction. finishSetup applies these divisions, so they must be set before it runs.
        if (ccdWidth > 1044)
            horizontalDivision = 2;
        if (ccdHeight > 256)
            verticalDivision = 2;

        profileRowPanel = new ProfileRowPanel();
        profileRowPanel.setCcdWidth(ccdWidth);

        profileColumnPanel = new ProfileColumnPanel();
        profileColumnPanel.setCcdWidth(ccdWidth);
        profileColumnPanel.setCcdHeight(ccdHeight);

        advancedExposureImagePanel = new AdvancedExposureImagePanel(this);
        advancedExposureImagePanel.setCcdWidth(ccdWidth);
        advancedExposureImagePanel.setCcdHeight(ccdHeight);

        advancedImagePanel = new AdvancedImagePanel();

        // Runs last because it may call newSpectrometerExposure with the device's last exposure,
        // which writes into the buffers and panels created above.
        finishSetup();

    }

    /**
     * Builds and lays out every widget and wires each listener to its handler method. It does not
     * touch the spectrometer or the pixel buffers.
     */
    private void initComponents()
    {
        advancedImageDialog = new JDialog();
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        buttonGroup1 = new ButtonGroup();
        buttonGroup2 = new ButtonGroup();
        intensityPanel = new JPanel();
        manualPanel = new JPanel();
        contrastSlider = new JSlider();
        brightnessSlider = new JSlider();
        brightnessLabel = new JLabel();
        contrastLabel = new JLabel();
        manualResetButton = new JButton();
        autoEqualizeRadioButton = new JRadioButton();
        showRawRadioButton = new JRadioButton();
        zoomPanel = new JPanel();
        zoomPlus = new JButton();
        zoomMinus = new JButton();
        zoom1XButton = new JButton();
        savePanel = new JPanel();
        saveProcessedButton = new JButton();
        saveRawButton = new JButton();
        saveTabDelimitedButton = new JButton();
        transposeCheckBox = new JCheckBox();
        imagePanel = new JPanel();
        advancedPanel = new JPanel();
        advancedImageButton = new JButton();
        modePanel = new JPanel();
        oneDRadioButton = new JRadioButton();
        twoDRadioButton = new JRadioButton();

        advancedImageDialog.setTitle("Advanced Image Dialog");
        advancedImageDialog.setBackground(new Color(204, 204, 204));
        advancedImageDialog.setFont(new Font("Dialog", Font.PLAIN, 12));
        advancedImageDialog.setName("advancedImageDialog"); // NOI18N
        advancedImageDialog.getContentPane().setLayout(new GridBagLayout());

        advancedImageDialog.getAccessibleContext().setAccessibleParent(advancedPanel);

        jLabel1.setText("jLabel1");

        // Grid: the mode panel spans row 0; intensity takes column 0 across rows 1 to 3; save,
        // zoom and advanced stack in column 1 on rows 1, 2 and 3; the image spans row 4.
        setLayout(new GridBagLayout());

        intensityPanel.setBorder(BorderFactory.createTitledBorder("Intensity"));
        intensityPanel.setLayout(new GridBagLayout());

        manualPanel.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
        manualPanel.setMinimumSize(new Dimension(225, 135));
        manualPanel.setPreferredSize(new Dimension(225, 135));
        manualPanel.setLayout(new GridBagLayout());

        // Range is -100 to the slider's maximum, which stays at the JSlider default. The value is
        // set to 0 before the listener is attached, so no table is built at startup.
        contrastSlider.setMajorTickSpacing(10);
        contrastSlider.setMinimum(-100);
        contrastSlider.setMinorTickSpacing(1);
        contrastSlider.setToolTipText("Contrast");
        contrastSlider.setValue(0);
        contrastSlider.addChangeListener(new ChangeListener()
        {

            public void stateChanged(ChangeEvent evt)
            {
                contrastSliderStateChanged(evt);
            }
        });
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(9, 0, 0, 0);
        manualPanel.add(contrastSlider, gridBagConstraints);

        // Same range and start as the contrast slider. brightnessSliderStateChanged divides by
        // getMaximum, so changing the maximum rescales the offset.
        brightnessSlider.setMajorTickSpacing(10);
        brightnessSlider.setMinimum(-100);
        brightnessSlider.setMinorTickSpacing(1);
        brightnessSlider.setToolTipText("Brightness");
        brightnessSlider.setValue(0);
        brightnessSlider.addChangeListener(new ChangeListener()
        {

            public void stateChanged(ChangeEvent evt)
            {
                brightnessSliderStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(9, 0, 0, 0);
        manualPanel.add(brightnessSlider, gridBagConstraints);

        brightnessLabel.setHorizontalAlignment(SwingConstants.CENTER);
        brightnessLabel.setText("Brightness");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        manualPanel.add(brightnessLabel, gridBagConstraints);

        contrastLabel.setHorizontalAlignment(SwingConstants.CENTER);
        contrastLabel.setText("Contrast");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        manualPanel.add(contrastLabel, gridBagConstraints);

        manualResetButton.setText("Reset");
        manualResetButton.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent evt)
            {
                manualResetButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
        manualPanel.add(manualResetButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        intensityPanel.add(manualPanel, gridBagConstraints);
        manualPanel.getAccessibleContext().setAccessibleName("Intensity adjustment");

        ResourceBundle resources = ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/exposureimage/Bundle");

        // Auto-equalize and show-raw only become mutually exclusive in finishSetup, where both
        // join buttonGroup2.
        autoEqualizeRadioButton.setText(resources.getString("TXT_auto_equal"));
        autoEqualizeRadioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        autoEqualizeRadioButton.setMargin(new Insets(0, 0, 0, 0));
        autoEqualizeRadioButton.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent evt)
            {
                autoEqualizeRadioButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        intensityPanel.add(autoEqualizeRadioButton, gridBagConstraints);

        // Raw view is the default, so frames are shown untransformed until auto-equalize is
        // picked.
        showRawRadioButton.setSelected(true);
        showRawRadioButton.setText(resources.getString("TXT_show_raw"));
        showRawRadioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        showRawRadioButton.setMargin(new Insets(0, 0, 0, 0));
        showRawRadioButton.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent evt)
            {
                showRawRadioButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        intensityPanel.add(showRawRadioButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(intensityPanel, gridBagConstraints);

        zoomPanel.setBorder(BorderFactory.createTitledBorder("Zoom"));
        zoomPanel.setLayout(new GridBagLayout());

        zoomPlus.setIcon(new ImageIcon(getClass().getResource("/com/ralvadex/omnidriver/guisupport/features/exposureimage/zoomPlus.gif"))); // NOI18N
        zoomPlus.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent evt)
            {
                zoomPlusActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 0, 11, 0);
        zoomPanel.add(zoomPlus, gridBagConstraints);

        zoomMinus.setIcon(new ImageIcon(getClass().getResource("/com/ralvadex/omnidriver/guisupport/features/exposureimage/zoomMinus.gif"))); // NOI18N
        zoomMinus.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent evt)
            {
                zoomMinusActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 0, 10, 0);
        zoomPanel.add(zoomMinus, gridBagConstraints);

        zoom1XButton.setIcon(new ImageIcon(getClass().getResource("/com/ralvadex/omnidriver/guisupport/features/exposureimage/zoom1x.gif"))); // NOI18N
        zoom1XButton.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent evt)
            {
                zoom1XButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 0, 11, 0);
        zoomPanel.add(zoom1XButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(zoomPanel, gridBagConstraints);

        savePanel.setBorder(BorderFactory.createTitledBorder("Save"));
        savePanel.setLayout(new GridBagLayout());

        saveProcessedButton.setText("Save Processed Image");
        // All three save buttons start disabled. A new exposure or a switch to 2D mode enables
        // them, and a switch to 1D mode disables them again.
        saveProcessedButton.setEnabled(false);
        saveProcessedButton.setMinimumSize(new Dimension(150, 23));
        saveProcessedButton.setPreferredSize(new Dimension(150, 23));
        saveProcessedButton.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent evt)
            {
                saveProcessedButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        savePanel.add(saveProcessedButton, gridBagConstraints);

        saveRawButton.setText("Save Raw Image");
        saveRawButton.setEnabled(false);
        saveRawButton.setMinimumSize(new Dimension(150, 23));
        saveRawButton.setPreferredSize(new Dimension(150, 23));
        saveRawButton.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent evt)
            {
                saveRawButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        savePanel.add(saveRawButton, gridBagConstraints);

        saveTabDelimitedButton.setText("Save Raw Data as Text");
        saveTabDelimitedButton.setEnabled(false);
        saveTabDelimitedButton.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent evt)
            {
                saveTabDelimitedButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        savePanel.add(saveTabDelimitedButton, gridBagConstraints);

        // Read only by the text export, which swaps rows and columns before writing.
        transposeCheckBox.setText("Transpose");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(5, 3, 0, 0);
        savePanel.add(transposeCheckBox, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(savePanel, gridBagConstraints);

        imagePanel.setOpaque(false);
        imagePanel.setLayout(new GridBagLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(imagePanel, gridBagConstraints);

        advancedPanel.setBorder(BorderFactory.createTitledBorder("Advanced"));
        advancedPanel.setLayout(new GridBagLayout());

        advancedImageButton.setText("Advanced Image");
        // Enabled by a switch to 2D mode, or in finishSetup when the device has no 1D mode.
        advancedImageButton.setEnabled(false);
        advancedImageButton.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent evt)
            {
                advancedImageActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 0, 8, 0);
        advancedPanel.add(advancedImageButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(advancedPanel, gridBagConstraints);

        modePanel.setBorder(BorderFactory.createTitledBorder("Spectrometer Readout Mode"));
        modePanel.setMinimumSize(new Dimension(395, 50));
        modePanel.setPreferredSize(new Dimension(395, 50));
        modePanel.setLayout(new GridBagLayout());

        // buttonGroup1 makes the two modes exclusive; each mode handler reselects the other button
        // when its switch fails.
        buttonGroup1.add(oneDRadioButton);
        oneDRadioButton.setText("1D Mode");
        oneDRadioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        oneDRadioButton.setMargin(new Insets(0, 0, 0, 0));
        oneDRadioButton.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent evt)
            {
                oneDRadioButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.ipadx = 10;
        modePanel.add(oneDRadioButton, gridBagConstraints);

        buttonGroup1.add(twoDRadioButton);
        twoDRadioButton.setText("2D Mode");
        twoDRadioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        twoDRadioButton.setMargin(new Insets(0, 0, 0, 0));
        twoDRadioButton.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent evt)
            {
                twoDRadioButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.ipadx = 10;
        modePanel.add(twoDRadioButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(modePanel, gridBagConstraints);

    }

    /**
     * Both intensity radio buttons only redraw; redrawExposureImage reads which one is selected.
     */
    private void showRawRadioButtonActionPerformed(ActionEvent evt)
    {
        redrawExposureImage();
    }

    private void autoEqualizeRadioButtonActionPerformed(ActionEvent evt)
    {
        redrawExposureImage();
    }

    private void saveTabDelimitedButtonActionPerformed(ActionEvent evt)
    {
        // With no exposure there is no data. The button stays disabled until
        // newSpectrometerExposure enables it again.
        if (null == exp) {
            saveTabDelimitedButton.setEnabled(false);
            return;
        }
        if (JFileChooser.APPROVE_OPTION == textFileChooser.showSaveDialog(this)) {
            File targetFile = textFileChooser.getSelectedFile();
            boolean transposed = transposeCheckBox.isSelected();
            try {
                // Only opening the file can raise the IOException caught below, because
                // PrintWriter does not throw IOException from print.
                PrintWriter writer = new PrintWriter(new FileOutputStream(targetFile));
                // Exports exp's int data, not rawBuffer, so values are written as delivered:
                // before the 16-bit cast and without equalization, contrast or brightness.
                int data[][] = exp.getImageData();
                if (transposed) {
                    int[][] temp = data;
                    // Every new row is sized from the first source row, so the source must be
                    // rectangular; a 3 x 5 array becomes 5 x 3 with data[j][i] = temp[i][j].
                    data = new int[temp[0].length][temp.length];
                    for (int i = 0; i < temp.length; i++) {
                        for (int j = 0; j < temp[0].length; j++) {
                            data[j][i] = temp[i][j];
                        }
                    }
                }
                // Each row becomes one line of tab-separated values with no trailing tab. Empty
                // rows are skipped, so the file can have fewer lines than the array has rows.
                for (int x = 0; x < data.length; x++) {
                    if (data[x].length == 0)
                        continue;
                    for (int y = 0; y < data[x].length - 1; y++) {
                        writer.print(data[x][y] + "\t");
                    }
                    writer.print(data[x][data[x].length - 1] + "\n");
                }
                writer.close();
            } catch (java.io.IOException ioe) {
                JOptionPane.showMessageDialog(this, "File save failed: " + ioe.getMessage());
            }
        }
    }

    private void twoDRadioButtonActionPerformed(ActionEvent evt) {
        try {
            // The warning shows once per panel instance, because hasShownWarningDialog is never
            // reset.
            if (!hasShownWarningDialog) {
                JOptionPane.showMessageDialog(this, "Please note that changing the integration time while in 2D\n"+
                        "mode is experimental and setting the integration time too\n"+
                        "low may cause your spectrometer to become un-responsive.\n"+
                        "Power-cycling the spectrometer should resume normal operation.", "Warning!", JOptionPane.WARNING_MESSAGE);
                hasShownWarningDialog = true;
            }
            ((ExposureImageable)spectrometer).set2DMode(0);
            // Reached only when set2DMode succeeds. The buttons are enabled before any 2D frame
            // may have arrived; saveImage returns without writing while its image is null.
            saveProcessedButton.setEnabled(true);
            saveRawButton.setEnabled(true);
            saveTabDelimitedButton.setEnabled(true);
            advancedImageButton.setEnabled(true);
        } catch (java.io.IOException ioe) {
            ioe.printStackTrace();
            // The switch failed, so the selection goes back to 1D.
            oneDRadioButton.setSelected(true);
            JOptionPane.showMessageDialog(this, "Could not switch to 2D mode: " + ioe.getMessage());
        }
    }
    /**
     * Set after the 2D warning is first shown, and read only by the 2D handler.
     */
    boolean hasShownWarningDialog = false;

    private void oneDRadioButtonActionPerformed(ActionEvent evt) {   
       try {
          ((ExposureImageable)spectrometer).set1DMode(0);
          // Reached only when set1DMode succeeds; the 2D-only controls are disabled.
          saveProcessedButton.setEnabled(false);
          saveRawButton.setEnabled(false);
          saveTabDelimitedButton.setEnabled(false);
          advancedImageButton.setEnabled(false);
          // A 1x1 placeholder replaces rawImage so the display clears. A later exposure rebuilds
          // rawImage and re-enables the three save buttons.
          rawImage = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_GRAY);
          exposureImagePanel.setImage(rawImage);
       } catch (java.io.IOException ioe) {
          ioe.printStackTrace();
          // The switch failed, so the selection goes back to 2D.
          twoDRadioButton.setSelected(true);
          JOptionPane.showMessageDialog(this, "Could not switch to 1D mode: " + ioe.getMessage());
       }
    }

    private void advancedImageActionPerformed(ActionEvent evt)
    {
        // The same advancedImagePanel is added on every click. Swing removes a component from its
        // old parent when it is added again, so the dialog holds a single copy.
        // setLocationRelativeTo(null) centres the dialog on the screen.
        advancedImageDialog.getContentPane().add(advancedImagePanel);
        advancedImageDialog.pack();
        advancedImageDialog.setLocationRelativeTo(null);
        advancedImageDialog.setVisible(true);
    }

    private void saveRawButtonActionPerformed(ActionEvent evt)
    {
        try {
            // Saves the frame exactly as held in rawImage; any failure from saveImage is reported
            // in a dialog.
            saveImage(rawImage, rawFileChooser);
        } catch (IOException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, "File save failed: " + e.getMessage());
        }
    }

    private void zoom1XButtonActionPerformed(ActionEvent evt)
    {
        exposureImagePanel.setZoomFactor(1);
    }

    private void zoomPlusActionPerformed(ActionEvent evt)
    {
        // Zoom steps by whole factors, and no bound is applied here in either direction.
        exposureImagePanel.setZoomFactor(exposureImagePanel.getZoomFactor() + 1);
    }

    private void zoomMinusActionPerformed(ActionEvent evt)
    {
        exposureImagePanel.setZoomFactor(exposureImagePanel.getZoomFactor() - 1);
    }

    private void contrastSliderStateChanged(ChangeEvent evt)
    {
        // The product is integer-divided by 1500 before the float cast, then divided by the slider
        // maximum (100 by default). For a value of 50: 65535*50 = 3276750, /1500 = 2184, /100 =
        // 21.84. For 100 the factor is 43.69. A negative value uses the reciprocal, so -50 gives
        // about 0.0458.
        float adjustBy = (float)(U_SHORT_MAX_VALUE * Math.abs(contrastSlider.getValue())/1500) / contrastSlider.getMaximum();
        if (contrastSlider.getValue() < 0)
            adjustBy = 1 / adjustBy;

        // Allocated once, then refilled on every slider move.
        if (contrastTransform == null)
            contrastTransform = new int[U_SHORT_MAX_VALUE + 1];

        // Each level i maps to i times the factor, truncated and clamped. With 21.84, level 3000
        // maps to 65520, and level 4000 maps to 87360, which is clamped to 65535.
        for (int i = 0; i <= (U_SHORT_MAX_VALUE); i++)
            contrastTransform[i] = constrain((int)(i*adjustBy));

        redrawExposureImage();
    }

    private void brightnessSliderStateChanged(ChangeEvent evt)
    {
        // The offset is the slider's share of the full 16-bit range: a value of 10 gives
        // 65535*10/100 = 6553.5, and -100 gives -65535.
        float adjustBy = (float)(U_SHORT_MAX_VALUE * brightnessSlider.getValue()) / brightnessSlider.getMaximum();

        if (brightnessTransform == null)
            brightnessTransform = new int[U_SHORT_MAX_VALUE + 1];

        // Level i becomes i plus the offset, truncated and clamped. With 6553.5, level 1000 maps
        // to 7553 and level 60000 to 65535; with -65535 every level maps to 0.
        for (int i = 0; i <= (U_SHORT_MAX_VALUE); i++)
            brightnessTransform[i] = constrain((int)(i + adjustBy));

        redrawExposureImage();
    }

    private void manualResetButtonActionPerformed(ActionEvent evt)
    {
        // Setting a slider fires its listener when the value actually changes, so the tables are
        // rebuilt. At 0, updateProcessedImage skips them anyway.
        brightnessSlider.setValue(0);
        contrastSlider.setValue(0);
        redrawExposureImage();
    }

    private void saveProcessedButtonActionPerformed(ActionEvent evt)
    {
        // Recomputed first so the file matches the current equalization and slider settings, even
        // when the raw view is on screen. If no transform is active, processedImage is rawImage
        // itself.
        updateProcessedImage();
        try {
            saveImage(processedImage, processedFileChooser);
        } catch (IOException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, "File save failed: " + e.getMessage());
        }
    }

    private void finishSetup()
    {
        imageScrollPane = new ImageScrollPane(exposureImagePanel);
        // The minimum size is the frame size divided per axis, plus 20; a 2048 x 64 sensor gives
        // 1044 x 84.
        imageScrollPane.setMinimumSize(new Dimension((ccdWidth / horizontalDivision) + 20, (ccdHeight / verticalDivision) + 20));
        imageScrollPane.setSize(exposureImagePanel.getPreferredSize());

        imagePanel.add(imageScrollPane);

        // Pixel picks in advancedExposureImagePanel are reported to advancedImagePanel, which also
        // holds the row and column profile panels.
        advancedImagePanel.addImagePanel(advancedExposureImagePanel);
        advancedImagePanel.setProfileRowPanel(profileRowPanel);
        advancedImagePanel.setProfileColumnPanel(profileColumnPanel);
        advancedExposureImagePanel.addPixelPickListener(advancedImagePanel);
        advancedImagePanel.setAdvancedExposureImagePanel(advancedExposureImagePanel);
        // A device without 1D mode is locked into 2D: both mode buttons are disabled and the
        // advanced button is enabled. The save buttons still wait for the first exposure.
        if (!((ExposureImageable)spectrometer).has1DMode()) {
            oneDRadioButton.setEnabled(false);
            twoDRadioButton.setEnabled(false);
            twoDRadioButton.setSelected(true);
            advancedImageButton.setEnabled(true);
        } else {
            oneDRadioButton.setSelected(true);
            twoDRadioButton.setSelected(false);
        }

        // Replays a frame captured before this panel existed so it appears at once. This runs
        // before buttonGroup2 is formed, while show-raw is selected and auto-equalize is not.
        SpectrometerExposure lastExposure = ((ExposureImageable)spectrometer).getLastExposure();

        if (lastExposure != null) {
            newSpectrometerExposure(lastExposure);
        }

        // Grouped only now; until this point the two radio buttons were independent.
        buttonGroup2.add(autoEqualizeRadioButton);
        buttonGroup2.add(showRawRadioButton);

        validate();
    }

    /**
     * Returns the text after the last dot, or null when there is no dot, the dot is the first
     * character, or the dot is the last character. "scan.png" gives "png"; ".png" and "scan." give
     * null.
     */
    private static String getFileExtension(String filename)
    {
        String ext = null;
        int dotIndex = filename.lastIndexOf('.');
        if ((dotIndex > 0) && (dotIndex < (filename.length() - 1))) {
            ext = filename.substring(dotIndex + 1);
        }
        return ext;
    }

    /**
     * Does nothing for a null image or a cancelled dialog. The image format is taken from the
     * chosen file's extension.
     */
    private void saveImage(BufferedImage image, SaveImageFileChooser chooser)
            throws IOException
    {
        // Without an exposure there is no image to write.
        if (image == null)
            return;
        File outputFile = null;
        int ret = chooser.showSaveDialog(this);
        if (ret == JFileChooser.APPROVE_OPTION) {
            outputFile = chooser.getSelectedFile();
        } else {
            return;
        }

        // ImageIO.write returns false, rather than throwing, when no registered writer handles
        // this image type in the named format.
        boolean success = ImageIO.write(image, getFileExtension(outputFile.getName()), outputFile);
        if (success) {
            return;
        } else {
            // if image format is not supported, convert a copy of the image to 8 bit grayscale
            BufferedImage tempImage = new BufferedImage(image.getWidth(), image.getHeight(),
                    BufferedImage.TYPE_BYTE_GRAY);
            // Drawing converts the 16-bit samples into the 8-bit copy; the image passed in is not
            // changed.
            Graphics2D g2d = tempImage.createGraphics();
            g2d.drawImage(image, 0, 0, null);
            g2d.dispose();
            success = ImageIO.write(tempImage, getFileExtension(outputFile.getName()), outputFile);
            // A second failure reaches the caller as an IOException, which both save handlers show
            // in a dialog.
            if (!success) {
                throw new IOException("ImageIO could not write file, most likely because of format " +
                        "conversion problems.");
            }
        }
    }

    /**
     * Divisors for the scroll pane's minimum size, each 1 or 2, set in the constructor before
     * finishSetup.
     */
    int horizontalDivision = 1;
    int verticalDivision = 1;
    /**
     * Most recent exposure. The text export reads it and treats null as no data.
     */
    SpectrometerExposure exp;

    /**
     * Flat row-major 16-bit copy of the frame. Its samples are copied into rawImage, and the array
     * is passed to advancedImagePanel. Negative shorts stand for levels above 32767.
     */
    private short[] rawBuffer;
    /**
     * The same pixels as ints, used by updateProcessedImage as table indexes.
     */
    private int[] rawIntBuffer;
    /**
     * Scratch buffer that each enabled transform writes into. Steps after the first read and write
     * it in place, which works because each index is read before it is written.
     */
    private int[] transformBuffer;
    /**
     * Transform output narrowed to shorts for the processed raster; it is reused for every
     * processed image.
     */
    private short[] processedBuffer;

    int ccdWidth;
    int ccdHeight;
    int imageBufferLen;

    /**
     * Builds the equalization table from rawBuffer, the frame as stored by
     * newSpectrometerExposure. Each call starts with fresh histogram arrays, so only
     * histEqTransform persists between calls.
     */
    public void calculateHistEqTransform()
    {
        int[] histogram = new int[U_SHORT_MAX_VALUE + 1];
        long[] cumulativeHistogram = new long[U_SHORT_MAX_VALUE + 1];
        int i, temp;

        if (histEqTransform == null)
            histEqTransform = new int[U_SHORT_MAX_VALUE + 1];

        // Counting does not depend on order; the loop visits all imageBufferLen pixels from the
        // last one down.
        for (i = imageBufferLen - 1; i >= 0; i--) {
            temp = rawBuffer[i];
            // stored shorts are unsigned 16 bit values
            if (temp < 0)
               temp += U_SHORT_MAX_VALUE + 1;
            histogram[temp]++;
        }

        cumulativeHistogram[0] = histogram[0];
        // Entry i counts pixels with levels 0 through i.
        for (i = 1; i <= U_SHORT_MAX_VALUE; i++) {
            cumulativeHistogram[i] = cumulativeHistogram[i - 1] + histogram[i];
        }
        for (i = U_SHORT_MAX_VALUE; i >= 0; i--) {
            // Levels are spread by cumulative share of the frame. For 4 pixels valued 0, 0, 100,
            // 100, level 0 maps to 65535*2/4 = 32767 and level 100 to 65535. The product is taken
            // in long because 65535 times a full-frame count would overflow an int.
            histEqTransform[i] = constrain((int)((U_SHORT_MAX_VALUE * cumulativeHistogram[i]) / imageBufferLen));
        }
    }

    /**
     * Unregisters this panel from the spectrometer's exposure listeners when the runtime finalizes
     * it.
     */
    @Override
    public void finalize()
    {
        ((ExposureImageable)spectrometer).removeExposureListener(this);
    }

    /**
     * Does nothing before the first frame arrives. The chosen image is handed to
     * exposureImagePanel for display.
     */
    private void redrawExposureImage()
    {
        if (rawImage == null)
            return;
        // The sliders do not affect the show-raw view; they change only the processed image.
        if (showRawRadioButton.isSelected()) {
            exposureImagePanel.setImage(rawImage);
        } else {
            updateProcessedImage();
            exposureImagePanel.setImage(processedImage);
        }
    }

    /**
     * Chains up to three table lookups. Equalization, then contrast, then brightness each read
     * sourceBuffer and write transformBuffer, and sourceBuffer then points at the result so the
     * next step sees it.
     */
    private void updateProcessedImage()
    {
        if (rawImage == null)
            return;
        int[] sourceBuffer = rawIntBuffer;
        try {
            if (autoEqualizeRadioButton.isSelected()) {
                // Recomputes the table only when rawImage has changed since the last equalization.
                if (lastImageProcessed != rawImage) {
                    calculateHistEqTransform();
                    lastImageProcessed = rawImage;
                }
                for (int i = 0; i < imageBufferLen; i++)
                    transformBuffer[i] = histEqTransform[sourceBuffer[i]];
                sourceBuffer = transformBuffer;
            }

            // Each table is indexed by the previous stage's output, which constrain keeps within
            // 0..65535; the raw ints used as the first index must also lie in that range.
            if (0 != contrastSlider.getValue()) {
                for (int i = 0; i < imageBufferLen; i++)
                    transformBuffer[i] = contrastTransform[sourceBuffer[i]];
                sourceBuffer = transformBuffer;
            }

            if (0 != brightnessSlider.getValue()) {
                for (int i = 0; i < imageBufferLen; i++)
                    transformBuffer[i] = brightnessTransform[sourceBuffer[i]];
                sourceBuffer = transformBuffer;
            }

            // No step ran, so the raw image is reused instead of being copied.
            if (sourceBuffer == rawIntBuffer) {
                processedImage = rawImage;
                return;
            }

            // Values up to 65535 are narrowed to shorts. 65535 becomes -1 and is read back as
            // 65535 by the unsigned raster.
            for (int i = 0; i < imageBufferLen; i++) {
                processedBuffer[i] = (short)sourceBuffer[i];
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // An out-of-range index stops the loops here and is only printed. The image below is
            // still built from whatever processedBuffer holds.
            e.printStackTrace();
            System.out.println("Array Index Out of Bounds Exception in EICP.");
        }
        DataBufferUShort db = new DataBufferUShort(processedBuffer, imageBufferLen);
        BandedSampleModel sm = new BandedSampleModel(DataBuffer.TYPE_USHORT, ccdWidth,
                ccdHeight, 1);
        Raster r = Raster.createRaster(sm, db, null);
        processedImage = new BufferedImage(ccdWidth, ccdHeight, BufferedImage.TYPE_USHORT_GRAY);
        // setData copies the raster's samples into the new image, so the next call can overwrite
        // processedBuffer without changing this image.
        processedImage.setData(r);
    }

    public void newSpectrometerExposure(SpectrometerExposure exposure)
    {
        // Stored before the depth check, so the text export can use an exposure whose depth is
        // rejected below.
        exp = exposure;
        int[][] buffer = exp.getImageData();

        int pixelValue, k = 0, i, j;

        // only 16 bit images are supported
        // buffer is int[lines][pixelsPerLine]

        switch (exp.getBitsPerPixel())
        {
            case 16:
                // Copies ccdHeight rows of ccdWidth values, so the exposure array must be at least
                // that large. Pixel (row i, column j) lands at k = i*ccdWidth + j; for example,
                // row 1, column 2 of a 4-wide frame goes to index 6.
                for (i = 0; i < ccdHeight; i++) {
                    //saves the image as if it were a 1-D array
                    for (j = 0; j < ccdWidth; j++) {
                        pixelValue = buffer[i][j];
                        rawBuffer[k] = (short)(pixelValue);
                        rawIntBuffer[k++] = pixelValue;
                    }

                }
                // The rawBuffer array itself is passed on, and the next exposure refills it in
                // place.
                advancedImagePanel.setImageBuffer(rawBuffer);
                DataBufferUShort db = new DataBufferUShort(rawBuffer, imageBufferLen);
                BandedSampleModel sm = new BandedSampleModel(DataBuffer.TYPE_USHORT, ccdWidth,
                        ccdHeight, 1);
                Raster r = Raster.createRaster(sm, db, null);
                rawImage = new BufferedImage(ccdWidth, ccdHeight, BufferedImage.TYPE_USHORT_GRAY);
                // setData copies rawBuffer's samples into rawImage.
                rawImage.setData(r);
                if (autoEqualizeRadioButton.isSelected())
                    calculateHistEqTransform();

                updateProcessedImage();
                redrawExposureImage();

                // Any 16-bit frame enables the save buttons, whichever mode radio button is
                // selected.
                saveRawButton.setEnabled(true);
                saveProcessedButton.setEnabled(true);
                saveTabDelimitedButton.setEnabled(true);
                break;
            // Other depths throw after exp has been replaced, while rawImage and the buffers still
            // hold the previous frame.
            default:
                throw new UnsupportedOperationException( "Not yet implemented for " + exp.getBitsPerPixel() + " bits per pixel.");
        }
    }

    /**
     * Clamps to 0..65535: -5 becomes 0, 70000 becomes 65535, and 1234 is unchanged.
     */
    private int constrain(int pixelValue)
    {
        return Math.max(0, Math.min(U_SHORT_MAX_VALUE, pixelValue));
    }

    // Variables declaration - do not modify                     
    private javax.swing.JDialog advancedImageDialog;
    private javax.swing.JButton advancedImageButton;
    private javax.swing.JPanel advancedPanel;
    private javax.swing.JRadioButton autoEqualizeRadioButton;
    /**
     * Holds the 1D and 2D mode buttons.
     */
    private javax.swing.ButtonGroup buttonGroup1;
    /**
     * Holds auto-equalize and show-raw; finishSetup adds both buttons.
     */
    private javax.swing.ButtonGroup buttonGroup2;
    private javax.swing.JLabel brightnessLabel;
    private javax.swing.JSlider brightnessSlider;
    private javax.swing.JLabel contrastLabel;
    private javax.swing.JSlider contrastSlider;
    private javax.swing.JPanel imagePanel;
    private javax.swing.JPanel intensityPanel;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel manualPanel;
    private javax.swing.JButton manualResetButton;
    private javax.swing.JPanel modePanel;
    private javax.swing.JRadioButton oneDRadioButton;
    private javax.swing.JPanel savePanel;
    private javax.swing.JButton saveProcessedButton;
    private javax.swing.JButton saveRawButton;
    private javax.swing.JButton saveTabDelimitedButton;
    private javax.swing.JRadioButton showRawRadioButton;
    private javax.swing.JCheckBox transposeCheckBox;
    private javax.swing.JRadioButton twoDRadioButton;
    private javax.swing.JButton zoom1XButton;
    private javax.swing.JButton zoomMinus;
    private javax.swing.JPanel zoomPanel;
    private javax.swing.JButton zoomPlus;
    // End of variables declaration                   

    class ImageScrollPane extends JScrollPane
    {

        /**
         * Panel shown in the viewport, also used to compute the preferred size.
         */
        ExposureImagePanel exposureImagePanel;

        /**
         * Places the display panel in the viewport with both scrollbars always shown.
         */
        ImageScrollPane(ExposureImagePanel exposureImagePanel)
        {
            super();
            this.exposureImagePanel = exposureImagePanel;
            setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_ALWAYS);
            setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_ALWAYS);
            getViewport().add(exposureImagePanel);
            setVisible(true);
        }

        /**
         * Reports the display panel's preferred size plus 20 pixels in each direction, read fresh
         * on every call.
         */
        public Dimension getPreferredSize()
        {
            return new Dimension(exposureImagePanel.getPreferredSize().width + 20,
                    exposureImagePanel.getPreferredSize().height + 20);
        }
    }
}
