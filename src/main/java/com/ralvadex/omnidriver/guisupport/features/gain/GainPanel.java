/*
 * Shows the spectrometer gain in an integer spinner that starts at the value the provider reports,
 * and sends every new spinner value straight back through setGain.
 */
package com.ralvadex.omnidriver.guisupport.features.gain;

import com.ralvadex.omnidriver.features.gain.GainGUIProvider;
import com.ralvadex.omnidriver.guisupport.features.FeaturePanel;

/**
 * Shows the gain of a spectrometer in a spinner and sets each new value the spinner takes.
 */
public class GainPanel extends FeaturePanel {
    private GainGUIProvider gain = null;

    public GainPanel(GainGUIProvider gain) {
        // Stored before initComponents, which reads the current gain to seed the spinner.
        this.gain = gain;
        featureName = java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/gain/Bundle").getString("TTL_feature"); // NOI18N
        initComponents();
    }

    private void initComponents() {
        gainLabel = new javax.swing.JLabel();
        // The interface gives no limits, so the spinner has none.
        gainSpinner = new javax.swing.JSpinner(new javax.swing.SpinnerNumberModel(Integer.valueOf(gain.getGain()), null, null, Integer.valueOf(1)));

        setLayout(new java.awt.GridBagLayout());

        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/gain/Bundle"); // NOI18N
        gainLabel.setText(bundle.getString("LBL_gain")); // NOI18N
        gainLabel.setLabelFor(gainSpinner);
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 5);
        add(gainLabel, gridBagConstraints);

        gainSpinner.setPreferredSize(new java.awt.Dimension(64, 20));
        // Attached after the model is seeded, and seeding fires no change, so building the panel
        // sends no gain.
        gainSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                gainSpinnerStateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 10, 10);
        add(gainSpinner, gridBagConstraints);
    }

    private void gainSpinnerStateChanged(javax.swing.event.ChangeEvent evt) {
        // The model was built with Integer values and step 1, so the value is an Integer. Each
        // arrow click or committed edit makes one setGain call: pressing up from 5 sends 6.
        gain.setGain(((Integer) gainSpinner.getValue()).intValue());
    }

    private javax.swing.JLabel gainLabel;
    private javax.swing.JSpinner gainSpinner;
}
