/*
 * Shows stray-light correction coefficients, one constant per channel plus a slope, read from a
 * StrayLightCorrection provider, and lets the user apply, save or reload them. The constructor
 * builds the fixed widgets, reads the Coefficients array, then showChannels adds one labelled
 * field per channel when there are several, or fills the single constant field. The handlers share
 * the sl array: a non-null entry marks a per-channel field, and readConstants falls back to the
 * single field where it is null. Apply sets constants plus one shared slope; Save sets only
 * constants and writes; Reset rereads.
 */
package com.ralvadex.omnidriver.guisupport.features.straylightcorrection;

import com.ralvadex.omnidriver.features.straylightcorrection.StrayLightCorrection;
import com.ralvadex.omnidriver.guisupport.features.FeaturePanel;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.utilities.Localization;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

public class StrayLightCorrectionPanel extends FeaturePanel {

    private StrayLightCorrection straylight = null;
    /**
     * One entry per channel; showChannels sizes sl and jLabelsSL to its length at construction,
     * and Reset replaces the whole array.
     */
    private Coefficients[] coefficients;
    private JLabel[] jLabelsSL;
    private JPanel jPanel1;
    private JPanel buttonPanel;
    private JButton applyButton;
    private JButton writeToSpectrometer;
    private JPanel slPanel;
    private JLabel slLabel;
    private JLabel strayLightSlopeLabel;
    /**
     * Per-channel constant fields, filled only when there is more than one channel; a null entry
     * means the single strayLightConstant field holds that channel's value.
     */
    private JTextField[] sl;
    private JTextField strayLightConstant;
    private JTextField strayLightSlope;
    private JToggleButton resetButton;
    /**
     * Resource bundle base name used by every localized lookup in this class.
     */
    private String bundlePath = "com.ralvadex.omnidriver.guisupport.features.straylightcorrection.Bundle";

    public StrayLightCorrectionPanel(StrayLightCorrection provider) {
        super();
        initComponents();

        straylight = provider;
        // Must run before showChannels, which sizes its arrays and fills its fields from these
        // coefficients.
        coefficients = straylight.readStrayLightCorrectionCoefficientFromSpectrometer();

        featureName = ResourceBundle.getBundle(bundlePath).getString("TTL_feature");

        showChannels();
    }

    //GUI components ==========================================================
    private void initComponents() {
         jPanel1 = new JPanel();
         slPanel = new JPanel();
         strayLightConstant = new JTextField();
         slLabel = new JLabel();
         strayLightSlopeLabel = new JLabel();
         strayLightSlope = new JTextField();
         buttonPanel = new JPanel();
         applyButton = new JButton();
         resetButton = new JToggleButton();
         writeToSpectrometer = new JButton();

         this.setLayout(new GridBagLayout());
         this.setBorder(BorderFactory.createTitledBorder("Stray Light"));
         slPanel.setLayout(new GridBagLayout());
         slPanel.setBorder(BorderFactory.createEtchedBorder());

         // Sample values; showChannels overwrites the slope for each non-null coefficient and,
         // with one channel, the constant too.
         strayLightConstant.setText("13.213");
         strayLightConstant.setMinimumSize(new Dimension(60, 20));
         strayLightConstant.setPreferredSize(new Dimension(60, 20));

         GridBagConstraints gridBagConstraints = new GridBagConstraints();
         gridBagConstraints.gridx = 1;
         gridBagConstraints.gridy = 0;
         gridBagConstraints.insets = new Insets(12, 3, 0, 14);
         slPanel.add(strayLightConstant, gridBagConstraints);

         slLabel.setText("Stray Light Correction Constant");
         gridBagConstraints = new GridBagConstraints();
         gridBagConstraints.gridx = 0;
         gridBagConstraints.gridy = 0;
         gridBagConstraints.ipady = 2;
         gridBagConstraints.anchor = GridBagConstraints.EAST;
         gridBagConstraints.insets = new Insets(12, 30, 0, 8);
         slPanel.add(slLabel, gridBagConstraints);

         strayLightSlopeLabel.setText("Stray Light Correction Slope");
         gridBagConstraints = new GridBagConstraints();
         gridBagConstraints.gridx = 0;
         gridBagConstraints.gridy = 1;
         gridBagConstraints.anchor = GridBagConstraints.EAST;
         gridBagConstraints.insets = new Insets(5, 0, 0, 8);
         slPanel.add(strayLightSlopeLabel, gridBagConstraints);

         strayLightSlope.setText("0.0");
         strayLightSlope.setPreferredSize(new Dimension(60, 20));
         gridBagConstraints = new GridBagConstraints();
         gridBagConstraints.gridx = 1;
         gridBagConstraints.gridy = 1;
         gridBagConstraints.anchor = GridBagConstraints.WEST;
         gridBagConstraints.insets = new Insets(5, 3, 0, 14);
         slPanel.add(strayLightSlope, gridBagConstraints);

         gridBagConstraints = new GridBagConstraints();
         gridBagConstraints.gridx = 0;
         gridBagConstraints.gridy = 0;
         // The settings panel takes row 0 of this panel and the button panel goes into row 1 below
         // it.
         this.add(slPanel, gridBagConstraints);

         buttonPanel.setLayout(new GridBagLayout());
         applyButton.setText("Apply");
         applyButton.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent evt) {
                 applyButtonActionPerformed(evt);
             }
         });

         gridBagConstraints = new GridBagConstraints();
         gridBagConstraints.insets = new Insets(5, 5, 5, 5);
         buttonPanel.add(applyButton, gridBagConstraints);

         resetButton.setText("Reset");
         resetButton.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent evt) {
                 resetButtonActionPerformed(evt);
             }
         });

         gridBagConstraints = new GridBagConstraints();
         gridBagConstraints.insets = new Insets(5, 0, 5, 5);
         buttonPanel.add(resetButton, gridBagConstraints);

         writeToSpectrometer.setActionCommand("Save to Spectrometer");
         writeToSpectrometer.setLabel("Save to Spectrometer");
         writeToSpectrometer.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent evt) {
                 writeToSpectrometerActionPerformed(evt);
             }
         });

         gridBagConstraints = new GridBagConstraints();
         gridBagConstraints.insets = new Insets(5, 0, 5, 5);
         buttonPanel.add(writeToSpectrometer, gridBagConstraints);

         gridBagConstraints = new GridBagConstraints();
         gridBagConstraints.gridx = 0;
         gridBagConstraints.gridy = 1;
         gridBagConstraints.fill = GridBagConstraints.BOTH;
         gridBagConstraints.insets = new Insets(11, 0, 0, 0);
         this.add(buttonPanel, gridBagConstraints);
    }

    /**
     * Copies each channel's constant field (or the single constant field) into its channel and
     * writes the array. If parsing throws NumberFormatException, no coefficient changes and
     * nothing is written. A failed write is reported to the user.
     */
    private void writeToSpectrometerActionPerformed(ActionEvent evt) {
        try {
            double[] constants = readConstants();
            // constants has one entry per coefficient, so the indices line up.
            for (int i = 0; i < coefficients.length; i++) {
                // Only the constant changes here; each coefficient keeps the slope it already
                // holds when the array is written.
                coefficients[i].setStrayLight(constants[i]);
            }

            try {
                straylight.writeStrayLightCoefficientToSpectrometer(coefficients);
            }
            catch (Exception e) {
                JOptionPane.showMessageDialog(this,
                        ResourceBundle.getBundle(bundlePath).getString("TXT_could_not_write_error") + " " + e.getMessage(),
                        featureName, JOptionPane.ERROR_MESSAGE);
            }
        }
        catch (NumberFormatException nfe) {

        }
    }

    /**
     * Reloads the coefficients from the spectrometer and shows each channel's constant in its
     * field, along with the slope.
     */
    private void resetButtonActionPerformed(ActionEvent evt) {
        // Discards this panel's copy, including edits, in favour of the values the provider reads
        // back.
        coefficients = straylight.readStrayLightCorrectionCoefficientFromSpectrometer();

        for (int i = 0; i < coefficients.length; i++) {
            // A null entry means single-channel mode, where the one visible constant field is
            // used.
            if (sl[i] != null) {
                sl[i].setText(coefficients[i].getStrayLight() + "");
            }
            else {
                strayLightConstant.setText(coefficients[i].getStrayLight() + "");
            }
            // Runs for every channel, so the single slope field ends with the last channel's
            // slope. Unlike showChannels, it uses plain Double text, e.g. 1.2E-4 rather than
            // 1.200E-04.
            strayLightSlope.setText(coefficients[i].getStrayLightSlope() + "");
        }
    }

    /**
     * Parses every constant and then the slope before touching any coefficient, so a
     * NumberFormatException from either leaves all coefficients unchanged. Then every channel gets
     * its own constant and the same slope, and the array goes to the provider.
     */
    private void applyButtonActionPerformed(ActionEvent evt) {

        try {
            double[] constants = readConstants();

            double slope = Localization.parseLocalizedDouble(strayLightSlope.getText());

            for (int i = 0; i < coefficients.length; i++) {
                coefficients[i].setStrayLight(constants[i], slope);
            }

            straylight.setStrayLightCorrectionCoefficient(coefficients);
        }
        catch (NumberFormatException nfe) {

        }
    }

    /**
     * For each channel, picks its own field when sl holds one and the single constant field
     * otherwise; callers catch NumberFormatException from the parse.
     */
    private double[] readConstants() {
        double[] constants = new double[coefficients.length];
        for (int i = 0; i < coefficients.length; i++) {
            JTextField field = (sl[i] != null) ? sl[i] : strayLightConstant;
            constants[i] = Localization.parseLocalizedDouble(field.getText());
        }
        return constants;
    }

    /**
     * Called once from the constructor. With several channels each one gets a label and a field in
     * slPanel below the constant and slope rows, while a single channel reuses the fixed fields.
     * Null entries of coefficients get no field.
     */
    private void showChannels()
    {
        String s = "";

        slLabel.setText(ResourceBundle.getBundle(bundlePath).getString("LBL_sl_coefficient"));
        jLabelsSL = new JLabel[coefficients.length];
        sl = new JTextField[coefficients.length];

        for (int i = 0; i < sl.length; i++) {
            if (null != coefficients[i]) {
                // Rewritten on every pass, so the slope field ends up showing the last non-null
                // channel's slope.
                if (coefficients.length > 1) {
                    s = ResourceBundle.getBundle(bundlePath).getString("LBL_channel") + " " + i + ": ";
                    // The Apply and Save handlers read the per-channel fields instead of
                    // this hidden field.
                    strayLightConstant.setVisible(false);
                    strayLightSlope.setText(coefficients[i].getStrayLightSlope() + "");

                    GridBagConstraints gridBagConstraints = new GridBagConstraints();
                    GridBagConstraints gridBagConstraints2 = new GridBagConstraints();

                    jLabelsSL[i] = new JLabel(s);
                    sl[i] = new JTextField(coefficients[i].getStrayLight() + "");

                    gridBagConstraints.gridx = 0;
                    gridBagConstraints2.gridx = 1;
                    // Rows 0 and 1 hold the constant and slope, so channel i goes in row 2 + i,
                    // e.g. channel 3 in row 5.
                    gridBagConstraints.gridy = 2 + i;
                    gridBagConstraints2.gridy = 2 + i;
                    gridBagConstraints.anchor = GridBagConstraints.EAST;
                    gridBagConstraints2.anchor = GridBagConstraints.CENTER;

                    sl[i].setMinimumSize(new Dimension(60, 20));
                    sl[i].setPreferredSize(new Dimension(60, 20));

                    slPanel.add(jLabelsSL[i], gridBagConstraints);
                    slPanel.add(sl[i], gridBagConstraints2);
                }
                else {                    
                    // The constant is shown in full, so a later Apply sends the stored value. The
                    // slope uses scientific form, e.g. 0.00012 shows as "1.200E-04".
                    DecimalFormat slopeFormat = new DecimalFormat("0.000E00");
                    
                    strayLightConstant.setText(coefficients[i].getStrayLight() + "");
                    strayLightSlope.setText(slopeFormat.format(coefficients[i].getStrayLightSlope()));
                }
            }
        }
        this.add(slPanel);
        // Requests a redraw once the channel fields have been added.
        this.repaint();
    }
}
