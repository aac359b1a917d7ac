/*
 * Controls an analog current output. A spinner sets the raw DAC counts, each change is written to
 * the CurrentOut feature, and a read-only field shows the matching milliamps from the feature's
 * own conversion. Setup reads the device's present counts and its minimum, maximum and step to
 * build the spinner model, and falls back to 0 when no value is reported. The counts spinner and
 * the milliamp readout sit in two rows beside a shared caption.
 */
package com.ralvadex.omnidriver.guisupport.features.currentout;

import com.ralvadex.omnidriver.features.currentout.CurrentOut;
import com.ralvadex.omnidriver.guisupport.features.FeaturePanel;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ResourceBundle;

import javax.swing.SpinnerNumberModel;

/**
 * This panel provides support for a feature that can send arbitrary current values for analog output.
 * 
 */
public class CurrentOutPanel extends FeaturePanel {

    /**
     * The default constructor.  Form initialization and setup chores are accomplished here.
     * 
     * @param out The CurrentOut feature this panel controls.
     */
    public CurrentOutPanel(CurrentOut out) {
        // currentOut must be assigned before finishSetup, which reads the device's DAC value and
        // limits with no null check.
        initComponents();
        currentOut = out;
        finishSetup();
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        java.awt.GridBagConstraints gridBagConstraints;

        analogOutSpinner = new javax.swing.JSpinner();
        countsLabel = new javax.swing.JLabel();
        outputCurrentLabel = new javax.swing.JLabel();
        outputMillampsField = new javax.swing.JTextField();
        milliampLabel = new javax.swing.JLabel();

        setLayout(new java.awt.GridBagLayout());

        setBorder(new javax.swing.border.TitledBorder(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/currentout/Bundle").getString("TXT_title")));
        analogOutSpinner.setMinimumSize(new java.awt.Dimension(64, 18));
        analogOutSpinner.setPreferredSize(new java.awt.Dimension(64, 18));
        analogOutSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                analogOutSpinnerStateChanged(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 5, 5);
        add(analogOutSpinner, gridBagConstraints);

        countsLabel.setText(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/currentout/Bundle").getString("LBL_counts"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 5, 10);
        add(countsLabel, gridBagConstraints);

        outputCurrentLabel.setText(new StringBuffer()
        	.append(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/currentout/Bundle").getString("LBL_output_current"))
        	.append(":")
        	.toString());
        	
        // The caption spans both rows in column 0, so the counts spinner in row 0 and the milliamp
        // readout in row 1 line up beside it.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 0);
        add(outputCurrentLabel, gridBagConstraints);

        // Read-only, because the milliamps are derived from the counts and are never typed.
        outputMillampsField.setEditable(false);
        outputMillampsField.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        outputMillampsField.setText("0.000");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 10, 5);
        add(outputMillampsField, gridBagConstraints);

        milliampLabel.setText(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/currentout/Bundle").getString("LBL_mamps"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 10, 10);
        add(milliampLabel, gridBagConstraints);

    }//GEN-END:initComponents

    /**
     * Writes the spinner value as DAC counts. On an IOException the milliamp field is left as it
     * was.
     */
    private void analogOutSpinnerStateChanged(javax.swing.event.ChangeEvent evt) {
        if (null != currentOut) {
            // The spinner's Number is read through its string form; counts keeps the last value
            // sent.
            counts = Integer.parseInt(analogOutSpinner.getValue().toString());
            try {
                currentOut.setDACCounts(counts);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            };
            // The readout is converted from the counts just written, e.g. a conversion result of
            // 12.34 shows as "12.3" under ampFormatString.
            String outMA = ampFormat.format(currentOut.analogOutCountsToMilliamps(counts));
            outputMillampsField.setText(outMA);
        }
    }

    private void finishSetup() {
        this.featureName = ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/currentout/Bundle").getString("TTL_feature");    
        // The formatter is built before the spinner model is installed, so it exists before any
        // spinner change uses it.
        ampFormat = new DecimalFormat(ampFormatString);
        Integer currentVal = currentOut.getDACCounts();
        // When the device reports no value, the spinner starts at 0 and the readout shows "0".
        // Otherwise counts stays 0 until the spinner changes.
        if (null == currentVal) {
            outputMillampsField.setText("0");
            currentVal = new Integer(0);
            counts = currentVal.intValue();
        }
        // SpinnerNumberModel needs minimum <= value <= maximum and throws IllegalArgumentException
        // otherwise. A reported value, or the 0 default, outside the device's DAC range therefore
        // stops construction.
        SpinnerNumberModel model = new SpinnerNumberModel(
            currentVal.intValue(),                  /* value */
            currentOut.getDACMinimum(),             /* min */
            currentOut.getDACMaximum(),             /* max */
            currentOut.getDACIncrement());          /* step */
        analogOutSpinner.setModel(model);
    }

    /**
     * Gives at least one integer digit and exactly one decimal, e.g. 0.04 shows as "0.0" and 3 as
     * "3.0".
     */
    private String ampFormatString = "#######0.0";
    private DecimalFormat ampFormat = null;
    private CurrentOut currentOut = null;
    /**
     * The last DAC count sent to the device, or assumed for it.
     */
    private int counts = 0;

    private javax.swing.JSpinner analogOutSpinner;
    private javax.swing.JLabel countsLabel;
    private javax.swing.JLabel milliampLabel;
    private javax.swing.JLabel outputCurrentLabel;
    private javax.swing.JTextField outputMillampsField;
}
