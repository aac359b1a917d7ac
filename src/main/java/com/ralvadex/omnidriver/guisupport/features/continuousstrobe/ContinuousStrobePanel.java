/*
 * Lets the user set a continuous strobe delay through a spinner shown in microseconds or
 * milliseconds, and writes each change to the ContinuousStrobe feature in microseconds. The
 * constructor builds the form, stores the feature, fills the units box and builds the spinner
 * model from the feature's minimum, maximum and increment. lastDelay holds the current delay in
 * microseconds and carries it across unit switches. A spinner change records it, while a unit
 * change rebuilds the model from it and sends the value again. Conversion between the displayed
 * number and microseconds goes through getTimeMagnitude in both directions.
 */
package com.ralvadex.omnidriver.guisupport.features.continuousstrobe;

import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe;
import com.ralvadex.omnidriver.guisupport.features.FeaturePanel;

import java.io.IOException;
import java.util.ResourceBundle;

/**
 * The GUI specification of the Continuous Strobe Panel feature.
 * 
 */
public class ContinuousStrobePanel extends FeaturePanel {

    /**
     * Construct a ContinuousStrobePanel.
     * 
     * @param strobe The ContinuousStrobe feature whose GUI this constructs.
     */ 
    public ContinuousStrobePanel(ContinuousStrobe strobe) {
        // The components must exist before finishSetup fills the units box. continuousStrobe must
        // be set before finishSetup, because the unit selection made there runs the combo
        // listener, and updateSpinnerModel uses the feature without a null check.
        initComponents();
        continuousStrobe = strobe;
        finishSetup();
        updateSpinnerModel();

    }

    private void initComponents() {//GEN-BEGIN:initComponents
        java.awt.GridBagConstraints gridBagConstraints;

        continuousStrobeDelayLabel = new javax.swing.JLabel();
        continuousDelaySpinner = new javax.swing.JSpinner();
        unitsComboBox = new javax.swing.JComboBox();

        setLayout(new java.awt.GridBagLayout());

        // The border title and the label both read TXT_strobe_delay; the label only adds a colon.
        setBorder(new javax.swing.border.TitledBorder(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/continuousstrobe/Bundle").getString("TXT_strobe_delay")));
        continuousStrobeDelayLabel.setText(new StringBuffer()
        	.append(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/continuousstrobe/Bundle").getString("TXT_strobe_delay"))
        	.append(":")
        	.toString());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 0);
        add(continuousStrobeDelayLabel, gridBagConstraints);

        continuousDelaySpinner.setMinimumSize(new java.awt.Dimension(64, 18));
        continuousDelaySpinner.setPreferredSize(new java.awt.Dimension(64, 18));
        continuousDelaySpinner.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                continuousDelaySpinnerStateChanged(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 10, 5);
        add(continuousDelaySpinner, gridBagConstraints);

        unitsComboBox.setMinimumSize(new java.awt.Dimension(60, 19));
        unitsComboBox.setPreferredSize(new java.awt.Dimension(60, 19));
        unitsComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                unitsComboBoxActionPerformed(evt);
            }
        });

        // No grid position is set, so GridBagLayout's RELATIVE defaults place the box right after
        // the spinner on the same row.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 10, 10);
        add(unitsComboBox, gridBagConstraints);

    }//GEN-END:initComponents

	/**
	 * Switching units rebuilds the spinner from lastDelay and then sends the value now shown,
	 * which integer division may have truncated.
	 */
	private void unitsComboBoxActionPerformed(java.awt.event.ActionEvent evt) {
        if (null != continuousStrobe) {
            updateSpinnerModel();
            doUpdate(); 
        }        
	}

    /**
     * Records the delay in microseconds so that a later unit switch can show it in the new unit,
     * then sends it to the device.
     */
    private void continuousDelaySpinnerStateChanged(javax.swing.event.ChangeEvent evt) {
        lastDelay = getDisplayedDelay();
        doUpdate();
    }

    private void finishSetup() {
        this.featureName = ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/continuousstrobe/Bundle").getString("TTL_feature");    
        unitsComboBox.addItem(new String(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/continuousstrobe/Bundle").getString("TXT_usec")));
        unitsComboBox.addItem(new String(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/continuousstrobe/Bundle").getString("TXT_msec")));
        // Index 1 is msec, so the panel starts in milliseconds. This change of selection away from
        // the auto-selected first item fires unitsComboBoxActionPerformed.
        unitsComboBox.setSelectedIndex(1);
    }
 
    private void doUpdate() {
        if (null != continuousStrobe) {
            try {
                // The long microsecond value is narrowed to int. On an IOException the stack trace
                // is printed and the spinner keeps the value that was not applied.
                int delayMicros = (int) getDisplayedDelay();
                continuousStrobe.setContinuousStrobeDelay(delayMicros);
            } catch (IOException e) {
                e.printStackTrace();
            };
        }
    }

    /**
     * Returns microseconds per displayed unit. Index 0 gives 1, index 1 gives 1000, and index 2
     * falls through into case 1 to give 1,000,000. Any other index, such as -1 with nothing
     * selected, gives 1.
     */
    private long getTimeMagnitude() {
        int timeScale = unitsComboBox.getSelectedIndex();
        long divisor = 1;
        switch (timeScale) {
            default:
            case 0: // usec
                break;
            case 2: // sec
                divisor *= 1000;
            case 1: // msec
                divisor *= 1000;
        };
        return divisor;
    }

    /**
     * Rebuilds the spinner in the selected unit from lastDelay, which is in microseconds. Integer
     * division truncates, minimum and step are raised to at least 1 and the value to at least the
     * minimum. Example: lastDelay 2500 with msec selected shows 2, and lastDelay is then re-read
     * as 2000.
     */
    private void updateSpinnerModel() {        
        long divisor = getTimeMagnitude();
        javax.swing.SpinnerModel model = new javax.swing.SpinnerNumberModel( 
            (int) Math.max(lastDelay / divisor, Math.max(continuousStrobe.getContinuousStrobeDelayMinimum() / divisor, 1)),
            (int) Math.max(continuousStrobe.getContinuousStrobeDelayMinimum() / divisor, 1),
            (int) (continuousStrobe.getContinuousStrobeDelayMaximum() / divisor),
            (int) Math.max(continuousStrobe.getContinuousStrobeDelayIncrement((int) divisor) / divisor, 1));

        continuousDelaySpinner.setModel(model);
        lastDelay = getDisplayedDelay();
    }

    /**
     * Converts the displayed number back to microseconds by parsing its string form, e.g. 5 with
     * msec selected gives 5000.
     */
    private long getDisplayedDelay() {
        long multiplier = getTimeMagnitude();
        long timeValue = Long.parseLong(continuousDelaySpinner.getValue().toString());
        timeValue *= multiplier;
        return timeValue;
    }

    /**
     * In microseconds; starting at 0 means the first model value is raised to the minimum.
     */
    private long lastDelay = 0;
    /**
     * Assigned in the constructor before finishSetup runs; updateSpinnerModel dereferences it
     * without a check.
     */
    private ContinuousStrobe continuousStrobe = null;

    private javax.swing.JSpinner continuousDelaySpinner;
    private javax.swing.JLabel continuousStrobeDelayLabel;
    private javax.swing.JComboBox unitsComboBox;
}
