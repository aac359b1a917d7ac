/*
 * Shows and edits the auto-nulling values of an AutoNullGUIProvider in a two-column grid of labels
 * and controls. The constructor builds the controls, fills the read-only maximum field once and
 * loads both spinners through showSettings. After that, only the two buttons call the provider.
 * Set sends the spinner values without reading them back. Record Settings calls recordSettings and
 * then reloads the spinners, so they show what the provider reports rather than what was typed.
 */
package com.ralvadex.omnidriver.guisupport.features.autonull;

import com.ralvadex.omnidriver.features.autonull.AutoNullGUIProvider;
import com.ralvadex.omnidriver.guisupport.features.FeaturePanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * Panel for auto-nulling: the base offset and the saturation value, with the maximum saturation
 * value the feature gives. Set writes both values; Record Settings has the feature record them
 * again and shows them.
 */
public class AutoNullPanel extends FeaturePanel {
    /**
     * The provider that both buttons call; it is set once in the constructor and never replaced.
     */
    private AutoNullGUIProvider autoNull = null;

    public AutoNullPanel(AutoNullGUIProvider autoNull) {
        // initComponents must run first, because maximumField and both spinners are created there
        // and the lines below write into them.
        initComponents();
        this.autoNull = autoNull;
        featureName = ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/autonull/Bundle").getString("TTL_feature");
        // The maximum is read only here, so the field keeps this value for the life of the panel.
        maximumField.setText(String.valueOf(autoNull.getMaxSaturationValue()));
        // Needs autoNull assigned above, since showSettings reads from it.
        showSettings();
    }

    private void initComponents() {
        ResourceBundle bundle = ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/autonull/Bundle");
        JLabel baseOffsetLabel = new JLabel(bundle.getString("LBL_base_offset"));
        // Both spinner models pass null bounds, so any value can be entered, and the maximum shown
        // below is not enforced by the panel. The offset model steps in whole numbers from 0.
        baseOffsetSpinner = new JSpinner(new SpinnerNumberModel(Integer.valueOf(0), null, null, Integer.valueOf(1)));
        JLabel saturationLabel = new JLabel(bundle.getString("LBL_saturation"));
        // Built on Double values, so saturation steps by 1.0 and can hold fractions.
        saturationSpinner = new JSpinner(new SpinnerNumberModel(Double.valueOf(0), null, null, Double.valueOf(1)));
        JLabel maximumLabel = new JLabel(bundle.getString("LBL_maximum_saturation"));
        maximumField = new JTextField(8);
        JButton setButton = new JButton(bundle.getString("LBL_set"));
        JButton recordButton = new JButton(bundle.getString("LBL_record"));

        setLayout(new GridBagLayout());

        baseOffsetLabel.setLabelFor(baseOffsetSpinner);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        // The default RELATIVE gridx and gridy put this first label at column 0, row 0; every
        // other component names its cell explicitly.
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(10, 10, 5, 5);
        add(baseOffsetLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(10, 0, 5, 10);
        add(baseOffsetSpinner, gridBagConstraints);

        saturationLabel.setLabelFor(saturationSpinner);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 10, 5, 5);
        add(saturationLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 0, 5, 10);
        add(saturationSpinner, gridBagConstraints);

        maximumLabel.setLabelFor(maximumField);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 10, 5, 5);
        add(maximumLabel, gridBagConstraints);

        // Read-only and right-aligned like a number, because it only reports the provider's
        // maximum.
        maximumField.setEditable(false);
        maximumField.setHorizontalAlignment(JTextField.TRAILING);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 0, 5, 10);
        add(maximumField, gridBagConstraints);

        setButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 10, 10, 5);
        add(setButton, gridBagConstraints);

        recordButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                recordButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 0, 10, 10);
        add(recordButton, gridBagConstraints);
    }

    private void setButtonActionPerformed(ActionEvent evt) {
        // Casting to Number rather than Integer or Double works for whatever Number subclass the
        // model holds. The offset is written before the saturation.
        autoNull.setBaseOffsetValue(((Number) baseOffsetSpinner.getValue()).intValue());
        autoNull.setSaturationValue(((Number) saturationSpinner.getValue()).doubleValue());
    }

    private void recordButtonActionPerformed(ActionEvent evt) {
        // Reloading after recordSettings replaces anything the user typed with the values the
        // provider now reports.
        autoNull.recordSettings();
        showSettings();
    }

    private void showSettings() {
        // Boxing as Integer and Double matches the types the models were built with, so stepping
        // keeps the offset integral and the saturation a double.
        baseOffsetSpinner.setValue(Integer.valueOf(autoNull.getBaseOffsetValue()));
        saturationSpinner.setValue(Double.valueOf(autoNull.getSaturationValue()));
    }

    private JSpinner baseOffsetSpinner;
    private JSpinner saturationSpinner;
    private JTextField maximumField;
}
