/*
 * Builds one row per lamp, walking every light source module and every lamp within it, and seeds
 * each row's check box and spinner from the provider. Each row's listeners capture its module and
 * lamp numbers and pass the new enable state or intensity to the matching handler. The handler
 * calls the provider and shows an error dialog if the call throws. A read failure while building
 * stops adding rows and shows a dialog instead.
 */
package com.ralvadex.omnidriver.guisupport.features.lightsource;

import com.ralvadex.omnidriver.features.lightsource.LightSourceGUIProvider;
import com.ralvadex.omnidriver.guisupport.features.FeaturePanel;

import java.io.IOException;

import javax.swing.JOptionPane;

/**
 * Shows one row for each lamp of each light source module: its enable state in a checkbox and its
 * intensity in a spinner. Working the checkbox sets the lamp's enable state, a new spinner value
 * sets its intensity.
 */
public class LightSourcePanel extends FeaturePanel {
    private LightSourceGUIProvider lightSource = null;

    public LightSourcePanel(LightSourceGUIProvider lightSource) {
        // Stored before initComponents, which reads lamp counts, states and intensities through
        // it.
        this.lightSource = lightSource;
        featureName = java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/lightsource/Bundle").getString("TTL_feature"); // NOI18N
        initComponents();
    }

    private void initComponents() {
        setLayout(new java.awt.GridBagLayout());

        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/lightsource/Bundle"); // NOI18N
        try {
            // Row numbers run on across modules: module 0 with two lamps and module 1 with one
            // lamp give rows 0, 1 and 2.
            int row = 0;
            for (int module = 0; module < lightSource.getLightSourceModuleCount(); module++) {
                for (int lamp = 0; lamp < lightSource.getLightSourceCount(module); lamp++) {
                    addLamp(bundle, row++, module, lamp);
                }
            }
        } catch (IOException ioe) {
            // Rows added before the failure stay. No row is added for the lamp whose read failed,
            // because addLamp reads both values before adding anything.
            JOptionPane.showMessageDialog(this, bundle.getString("TXT_could_not_read_error"), bundle.getString("TTL_error"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /** Adds the row of one lamp, showing its enable state and intensity as read from the device. */
    private void addLamp(java.util.ResourceBundle bundle, int row, final int module, final int lamp) throws IOException {
        // The message pattern gets the module number as argument 0 and the lamp number as argument
        // 1.
        javax.swing.JLabel lampLabel = new javax.swing.JLabel(java.text.MessageFormat.format(bundle.getString("TXT_lamp"), module, lamp)); // NOI18N
        final javax.swing.JCheckBox enableCheckBox = new javax.swing.JCheckBox(bundle.getString("LBL_enable")); // NOI18N
        javax.swing.JLabel intensityLabel = new javax.swing.JLabel(bundle.getString("LBL_intensity")); // NOI18N
        // The interface gives no limits, so the spinner has none.
        final javax.swing.JSpinner intensitySpinner = new javax.swing.JSpinner(new javax.swing.SpinnerNumberModel(
                Double.valueOf(lightSource.getLightSourceIntensity(module, lamp)), null, null, Double.valueOf(0.1)));

        // Set before the listener is attached, and setSelected fires no ActionEvent, so seeding
        // sends nothing.
        enableCheckBox.setSelected(lightSource.getLightSourceEnable(module, lamp));
        enableCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                enableCheckBoxActionPerformed(module, lamp, enableCheckBox.isSelected());
            }
        });
        intensitySpinner.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                // The model was built from a Double, so the value is a Double; one arrow click up
                // from 0.5 sends 0.6.
                intensitySpinnerStateChanged(module, lamp, ((Double) intensitySpinner.getValue()).doubleValue());
            }
        });
        intensityLabel.setLabelFor(intensitySpinner);
        intensitySpinner.setPreferredSize(new java.awt.Dimension(64, 20));

        // Each row has four cells, left to right: lamp label, enable check box, intensity label,
        // spinner. gridx stays relative, so each cell follows the previous one in the row.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = row;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 5, 5);
        add(lampLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = row;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 10);
        add(enableCheckBox, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = row;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 5);
        add(intensityLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = row;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 10);
        add(intensitySpinner, gridBagConstraints);
    }

    private void enableCheckBoxActionPerformed(int module, int lamp, boolean enable) {
        try {
            // A failed set leaves the check box in its new state; only the dialog reports that the
            // device did not follow.
            lightSource.setLightSourceEnable(module, lamp, enable);
        } catch (IOException ioe) {
            JOptionPane.showMessageDialog(this, java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/lightsource/Bundle").getString("TXT_could_not_set_enable_error"), java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/lightsource/Bundle").getString("TTL_error"), JOptionPane.ERROR_MESSAGE);
        }
    }

    private void intensitySpinnerStateChanged(int module, int lamp, double intensity) {
        try {
            // A failed set likewise leaves the spinner on the new intensity.
            lightSource.setLightSourceIntensity(module, lamp, intensity);
        } catch (IOException ioe) {
            JOptionPane.showMessageDialog(this, java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/lightsource/Bundle").getString("TXT_could_not_set_intensity_error"), java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/lightsource/Bundle").getString("TTL_error"), JOptionPane.ERROR_MESSAGE);
        }
    }
}
