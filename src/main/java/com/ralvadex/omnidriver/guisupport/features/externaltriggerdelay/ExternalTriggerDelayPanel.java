package com.ralvadex.omnidriver.guisupport.features.externaltriggerdelay;

import com.ralvadex.omnidriver.features.externaltriggerdelay.ExternalTriggerDelay;
import com.ralvadex.omnidriver.guisupport.features.FeaturePanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

 /**
  * Panel class for user control of the frame trigger delay.
  * 
  * @see ExternalTriggerDelay
  */
public class ExternalTriggerDelayPanel extends FeaturePanel {
    /**
     * Standard constructor.
     * Creates (initializes the UI components) and initializes a panel , connecting it
     * to a specific ExternalTriggerDelay object.
     *
     * @param etd ExternalTriggerDelay object to connect to this panel
     */
    public ExternalTriggerDelayPanel(ExternalTriggerDelay etd) {
        // Initialize the UI
        initComponents();
        // finishSetup must run before the current delay is formatted below, since it creates
        // msecFormat. The delay field is still null at this point, so the spinner handler ignores
        // any events raised meanwhile.
        finishSetup();
        
        // Connect this panel to the
        // specified external trigger delay device
        delay = etd;
        
        // Initialize the spinboxes
        Integer currentDelay = null;
        // Get the current delay setting
        currentDelay = delay.getExternalTriggerDelay();
        
        // If no current delay is available
        if (null == currentDelay) {
            // Set values to defaults
            externalTriggerField.setText("XXXX");
            // With no reading, the spinner starts at the device minimum so its value lies inside
            // the model's range. SpinnerNumberModel rejects a starting value outside
            // minimum..maximum with IllegalArgumentException, and that applies to a value read
            // from the device too.
            currentDelay = new Integer(delay.getExternalTriggerDelayMinimum());
        } else {
            // Display the current setting for this number
            String msec = msecFormat.format(delay.triggerDelayCountsToMicroseconds(currentDelay.intValue()) / 1000);
            // Counts become microseconds, then milliseconds. The double cast keeps the fraction,
            // so 2500 microseconds shows as 2.50000 with the five-decimal pattern.
            externalTriggerField.setText(msec);
        }
        
        // Configure the trigger delay spinbox to match the
        // binding to the driver
        SpinnerNumberModel model = new SpinnerNumberModel(currentDelay.intValue(),
                delay.getExternalTriggerDelayMinimum(),
                delay.getExternalTriggerDelayMaximum(),
                delay.getExternalTriggerDelayIncrement());
        // All four model arguments are int, so the spinner yields Integer values, which the change
        // handler parses back to counts.
        triggerDelaySpinner.setModel(model);
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        triggerDelaySpinner = new JSpinner();
        countsLabel = new JLabel();
        externalTriggerLabel = new JLabel();
        externalTriggerField = new JTextField();
        msecLabel = new JLabel();
        
        setLayout(new GridBagLayout());

        setBorder(new TitledBorder(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/externaltriggerdelay/Bundle").getString("TXT_hardware_trigger")));
        triggerDelaySpinner.setMinimumSize(new Dimension(64, 18));
        triggerDelaySpinner.setPreferredSize(new Dimension(64, 18));
        triggerDelaySpinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                triggerDelaySpinnerStateChanged(evt);
            }
        });

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(10, 5, 5, 5);
        add(triggerDelaySpinner, gridBagConstraints);

        countsLabel.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/externaltriggerdelay/Bundle").getString("LBL_counts"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 0, 5, 10);
        add(countsLabel, gridBagConstraints);

        externalTriggerLabel.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/externaltriggerdelay/Bundle").getString("LBL_trigger_delay") + ":");
        // The label sits in column 0 across both rows. The counts spinner and the msec readout
        // share columns 1 and 2, one row each.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(10, 10, 10, 0);
        add(externalTriggerLabel, gridBagConstraints);

        externalTriggerField.setEditable(false);
        // Right-aligns the number in left-to-right locales.
        externalTriggerField.setHorizontalAlignment(JTextField.TRAILING);
        // Placeholder only; the constructor overwrites it with the current delay or XXXX.
        externalTriggerField.setText("0.000");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 10, 5);
        add(externalTriggerField, gridBagConstraints);

        msecLabel.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/externaltriggerdelay/Bundle").getString("TXT_msec"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 0, 10, 10);
        add(msecLabel, gridBagConstraints);

    }//GEN-END:initComponents

    private void triggerDelaySpinnerStateChanged(ChangeEvent evt) {//GEN-FIRST:event_triggerDelaySpinnerStateChanged
        // The listener is attached in initComponents, before the constructor assigns delay, so
        // delay can be null here.
        if (null != delay) {
            // Get the spinbox value and send off as integer
            int counts = Integer.parseInt(triggerDelaySpinner.getValue().toString());
            try {
                // If the write fails, the stack trace is printed and the msec readout shows XXXX,
                // since the device setting is not known.
                delay.setExternalTriggerDelay(counts);
            } catch (IOException ioEx) {
                ioEx.printStackTrace();
                externalTriggerField.setText("XXXX");
                return;
            }
            // Also display in msec decimal form
            String msec = msecFormat.format(delay.triggerDelayCountsToMicroseconds(counts) / 1000);
            externalTriggerField.setText(msec);
        }
    }//GEN-LAST:event_triggerDelaySpinnerStateChanged

    /**
     * Runs before delay is assigned, so nothing here may depend on the device.
     */
    private void finishSetup() {
        // Initialize feature name from resource bundle
        featureName = ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/externaltriggerdelay/Bundle").getString("TTL_feature");

        // Initialize msec formatter
        msecFormat = new DecimalFormat(msecFormatString);
    }

    /**
     * The object supporting external trigger delay for this panel
     */
    private ExternalTriggerDelay delay = null;

    /**
     * Pattern used for formatting displayed msec values
     */
    private String msecFormatString = "#######0.00000";

    /**
     * Formatter for msec values
     */
    private DecimalFormat msecFormat = null;

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel countsLabel;
    private JTextField externalTriggerField;
    private JLabel externalTriggerLabel;
    private JLabel msecLabel;
    private JSpinner triggerDelaySpinner;
    // End of variables declaration//GEN-END:variables

}
