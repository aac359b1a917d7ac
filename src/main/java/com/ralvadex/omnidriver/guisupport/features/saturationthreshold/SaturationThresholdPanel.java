/*
 * Builds a titled four-row panel: a read-only field with the current saturation threshold, a
 * spinner for the new value, a password field and a save button. The constructor reads the
 * threshold once, to fill the field and seed the spinner. Nothing is written to the feature until
 * Save is pressed. Then the spinner value and the typed passcode go to the provider in one call,
 * the passcode field is cleared, and the shown threshold is read back from the provider, so it
 * reflects whatever the feature now holds.
 */
package com.ralvadex.omnidriver.guisupport.features.saturationthreshold;

import com.ralvadex.omnidriver.features.saturationthreshold.SaturationThresholdGUIProvider;
import com.ralvadex.omnidriver.guisupport.features.FeaturePanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

/**
 * Shows the saturation threshold and stores a new one with the passcode the user types. The
 * feature decides whether the passcode unlocks the write; the panel keeps none.
 */
public class SaturationThresholdPanel extends FeaturePanel {

    /**
     * Set in the constructor after initComponents; only the save handler and the constructor use
     * it, and the button cannot fire before construction ends.
     */
    private SaturationThresholdGUIProvider saturationThreshold = null;

    /**
     * The provider is stored before it is read, and the widgets exist before they are filled, so
     * this order must stay.
     */
    public SaturationThresholdPanel(SaturationThresholdGUIProvider st) {
        super();
        initComponents();
        saturationThreshold = st;
        featureName = ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/saturationthreshold/Bundle").getString("TTL_feature");

        // One read feeds both widgets, so they start equal; with a threshold of 3000, the field
        // shows "3000" and the spinner starts at 3000, moving in steps of 1.
        int threshold = saturationThreshold.getSaturationThreshold();
        thresholdField.setText(String.valueOf(threshold));
        // The interface gives no limits, so the spinner has none.
        newThresholdSpinner.setModel(new SpinnerNumberModel(Integer.valueOf(threshold), null, null, Integer.valueOf(1)));
    }

    /**
     * Lays out four rows: labels right-aligned in column 0 and inputs filled in column 1; the save
     * button sits alone in column 1 of row 3, anchored to the left.
     */
    private void initComponents() {
        thresholdLabel = new JLabel();
        thresholdField = new JTextField();
        newThresholdLabel = new JLabel();
        newThresholdSpinner = new JSpinner();
        passcodeLabel = new JLabel();
        passcodeField = new JPasswordField();
        saveButton = new JButton();

        ResourceBundle bundle = ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/saturationthreshold/Bundle");
        setLayout(new GridBagLayout());
        setBorder(new TitledBorder(bundle.getString("TTL_feature")));

        thresholdLabel.setText(bundle.getString("LBL_threshold"));
        thresholdLabel.setLabelFor(thresholdField);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(10, 10, 5, 5);
        add(thresholdLabel, gridBagConstraints);

        // Read-only, so the user cannot type a threshold here; only the constructor and the save
        // handler write it.
        thresholdField.setEditable(false);
        thresholdField.setColumns(8);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(10, 0, 5, 10);
        add(thresholdField, gridBagConstraints);

        newThresholdLabel.setText(bundle.getString("LBL_new_threshold"));
        newThresholdLabel.setLabelFor(newThresholdSpinner);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 10, 5, 5);
        add(newThresholdLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 0, 5, 10);
        add(newThresholdSpinner, gridBagConstraints);

        passcodeLabel.setText(bundle.getString("LBL_passcode"));
        passcodeLabel.setLabelFor(passcodeField);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 10, 5, 5);
        add(passcodeLabel, gridBagConstraints);

        passcodeField.setColumns(8);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 0, 5, 10);
        add(passcodeField, gridBagConstraints);

        saveButton.setText(bundle.getString("LBL_save"));
        // The only path that sends anything to the feature; spinner and passcode edits alone
        // change nothing.
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 0, 10, 10);
        add(saveButton, gridBagConstraints);
    }

    /**
     * Trace: the field shows 3000, the user sets the spinner to 3500 and presses Save. The
     * provider gets 3500 and the passcode text. The field then shows 3500 if the feature stored
     * it, or 3000 again if it did not.
     */
    private void saveButtonActionPerformed(ActionEvent evt) {
        // The typed passcode goes straight to the feature, which ignores the call when it does not
        // match; the field is cleared afterwards either way.
        saturationThreshold.setSaturationThreshold(((Integer) newThresholdSpinner.getValue()).intValue(),
                new String(passcodeField.getPassword()));
        // Clearing means each save needs the passcode typed again.
        passcodeField.setText("");
        // Re-reads from the provider rather than copying the spinner value, so the field only
        // shows a value the feature reports.
        thresholdField.setText(String.valueOf(saturationThreshold.getSaturationThreshold()));
    }

    // Variables declaration
    private JLabel thresholdLabel;
    private JTextField thresholdField;
    private JLabel newThresholdLabel;
    private JSpinner newThresholdSpinner;
    private JLabel passcodeLabel;
    private JPasswordField passcodeField;
    private JButton saveButton;
    // End of variables declaration
}
