/*
 * Swing panel that controls a high gain mode feature object. The constructor builds the
 * components, keeps the feature object, sets the inherited feature name from the resource bundle,
 * and reads the stored default to set the checkbox's initial state. Clicking the checkbox switches
 * the live mode at once. The button writes the checkbox's current state as the stored default.
 * Every IOException is shown to the user in an error dialog.
 */
package com.ralvadex.omnidriver.guisupport.features.highgainmode;

import com.ralvadex.omnidriver.features.highgainmode.HighGainMode;
import com.ralvadex.omnidriver.guisupport.features.FeaturePanel;

import java.io.IOException;

import javax.swing.JOptionPane;

public class HighGainModePanel extends FeaturePanel {
    /**
     * All reads and writes in this panel go through this object, which is assigned once in the
     * constructor.
     */
    private HighGainMode highGainMode = null;
    
    public HighGainModePanel(HighGainMode highGainMode) {
        initComponents();
        this.highGainMode = highGainMode;
        featureName = java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/highgainmode/Bundle").getString("TTL_feature"); // NOI18N
        
        try{//set inital value for Default enable checkbox
            // Calling setSelected programmatically fires no ActionEvent, so the checkbox shows the
            // stored default without changing the live mode. If the read fails, the checkbox stays
            // unselected.
            highGainModeEnableCheckbox.setSelected(highGainMode.getHighGainDefault());
        }catch(IOException ioe){
            JOptionPane.showMessageDialog(this, java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/highgainmode/Bundle").getString("TXT_could_not_read_default_error"), java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/highgainmode/Bundle").getString("TTL_error"), JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        highGainModeEnableCheckbox = new javax.swing.JCheckBox();
        setHighGainModeDefault = new javax.swing.JButton();

        setLayout(new java.awt.GridBagLayout());

        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/highgainmode/Bundle"); // NOI18N
        highGainModeEnableCheckbox.setText(bundle.getString("LBL_enable_high_gain")); // NOI18N
        highGainModeEnableCheckbox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                highGainModeEnableCheckboxActionPerformed(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        // The bottom inset of 10 pixels leaves a gap between the checkbox and the button, which
        // sits on row 1 beneath it.
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 10, 0);
        add(highGainModeEnableCheckbox, gridBagConstraints);

        setHighGainModeDefault.setText(bundle.getString("LBL_set_high_gain_default")); // NOI18N
        setHighGainModeDefault.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setHighGainModeDefaultActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        add(setHighGainModeDefault, gridBagConstraints);

    }//GEN-END:initComponents

    private void setHighGainModeDefaultActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_setHighGainModeDefaultActionPerformed
        try{
            // The checkbox state is saved as the default only. The live mode is left unchanged,
            // and this button is the panel's only way to store a default.
            highGainMode.setHighGainDefault(highGainModeEnableCheckbox.isSelected());
        }catch(IOException ioe){
            JOptionPane.showMessageDialog(this, java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/highgainmode/Bundle").getString("TXT_could_not_set_mode_default_error"), java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/highgainmode/Bundle").getString("TTL_error"), JOptionPane.ERROR_MESSAGE);
        }
        
    }//GEN-LAST:event_setHighGainModeDefaultActionPerformed
    
    private void highGainModeEnableCheckboxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_highGainModeEnableCheckboxActionPerformed
        try{
            // Each click applies the new state to the live mode immediately. If the call fails,
            // the checkbox is not reset to its earlier state.
            highGainMode.setHighGain(highGainModeEnableCheckbox.isSelected());
        }catch(IOException ioe){
            JOptionPane.showMessageDialog(this, java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/highgainmode/Bundle").getString("TXT_could_not_set_mode_error"), java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/highgainmode/Bundle").getString("TTL_error"), JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_highGainModeEnableCheckboxActionPerformed
    
    
    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JCheckBox highGainModeEnableCheckbox;
    private javax.swing.JButton setHighGainModeDefault;
    // End of variables declaration//GEN-END:variables
    
}
