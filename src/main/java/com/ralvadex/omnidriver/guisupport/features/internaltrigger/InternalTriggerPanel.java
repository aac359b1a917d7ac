/*
 * Lets the user pick one of four trigger sources and set the internal trigger period, sending each
 * change to the provider at once. initComponents seeds both controls from the provider's current
 * state, lays them out in two label-and-control rows, and only then attaches the listeners. The
 * handlers call the matching setter and show an error dialog if it throws. The period spinner is
 * bounded by the provider's minimum, maximum and increment.
 */
package com.ralvadex.omnidriver.guisupport.features.internaltrigger;

import com.ralvadex.omnidriver.features.internaltrigger.InternalTriggerGUIProvider;
import com.ralvadex.omnidriver.features.internaltrigger.TriggerSource;
import com.ralvadex.omnidriver.guisupport.features.FeaturePanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel with a combo box that selects the trigger source and a spinner that sets the internal
 * trigger period in microseconds, within the feature's minimum, maximum and increment. Each change
 * is sent at once. Until a source or period has been set, the combo box shows no source and the
 * spinner shows the minimum.
 */
public class InternalTriggerPanel extends FeaturePanel {

    private InternalTriggerGUIProvider trigger = null;

    public InternalTriggerPanel(InternalTriggerGUIProvider newTrigger) {
        super();
        featureName = ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/internaltrigger/Bundle").getString("TTL_feature");
        trigger = newTrigger;
        // Runs after trigger is stored, because initComponents reads the current source and period
        // from it.
        initComponents();
    }

    private void initComponents() {
        ResourceBundle bundle = ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/internaltrigger/Bundle");
        sourceLabel = new JLabel(bundle.getString("LBL_trigger_source"));
        // Fixed list of the four constants; the order given here is the order shown.
        sourceComboBox = new JComboBox(new TriggerSource[] {
            TriggerSource.EXTERNAL, TriggerSource.LOGIC_ZERO, TriggerSource.LOGIC_ONE, TriggerSource.INTERNAL });
        // The feature hands back the constant it was given, or null before any set.
        sourceComboBox.setSelectedItem(trigger.getTriggerSource());
        periodLabel = new JLabel(bundle.getString("LBL_period"));
        Integer period = trigger.getInternalTriggerPeriodMicros();
        // With no stored period the spinner starts at the minimum. For example, minimum 10,
        // maximum 1000, increment 10 and no period gives 10, then steps to 20, 30 and so on.
        // SpinnerNumberModel throws IllegalArgumentException if a stored period lies outside
        // minimum to maximum.
        periodSpinner = new JSpinner(new SpinnerNumberModel(
                null == period ? trigger.getInternalTriggerPeriodMinimum() : period.intValue(),
                trigger.getInternalTriggerPeriodMinimum(),
                trigger.getInternalTriggerPeriodMaximum(),
                trigger.getInternalTriggerPeriodIncrement()));
        sourceLabel.setLabelFor(sourceComboBox);
        periodLabel.setLabelFor(periodSpinner);

        setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(10, 10, 5, 5);
        add(sourceLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        // Horizontal fill lets the combo box and spinner stretch to the same width in column 1.
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(10, 0, 5, 10);
        add(sourceComboBox, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 10, 10, 5);
        add(periodLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 0, 10, 10);
        add(periodSpinner, gridBagConstraints);

        // The listeners come last, so showing the current values sends nothing.
        sourceComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                sourceComboBoxActionPerformed(evt);
            }
        });
        periodSpinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                periodSpinnerStateChanged(evt);
            }
        });
    }

    private void sourceComboBoxActionPerformed(ActionEvent evt) {
        try {
            // The cast holds because the combo box contains only TriggerSource constants.
            trigger.setTriggerSource((TriggerSource) sourceComboBox.getSelectedItem());
        } catch (IOException ioe) {
            // A failed set leaves the combo box showing the chosen source; only the dialog reports
            // the failure.
            JOptionPane.showMessageDialog(this, ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/internaltrigger/Bundle").getString("TXT_could_not_set_source_error"), ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/internaltrigger/Bundle").getString("TTL_error"), JOptionPane.ERROR_MESSAGE);
        }
    }

    private void periodSpinnerStateChanged(ChangeEvent evt) {
        try {
            // Values are Integers because the model was built from ints. They stay within the
            // provider's minimum and maximum because the model refuses values outside its bounds.
            trigger.setInternalTriggerPeriodMicros(((Integer) periodSpinner.getValue()).intValue());
        } catch (IOException ioe) {
            // As with the source, a failed set leaves the spinner on the new value, so it can
            // differ from the device's period.
            JOptionPane.showMessageDialog(this, ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/internaltrigger/Bundle").getString("TXT_could_not_set_period_error"), ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/internaltrigger/Bundle").getString("TTL_error"), JOptionPane.ERROR_MESSAGE);
        }
    }

    // Variables declaration
    private JLabel sourceLabel;
    private JComboBox sourceComboBox;
    private JLabel periodLabel;
    private JSpinner periodSpinner;
    // End of variables declaration
}
