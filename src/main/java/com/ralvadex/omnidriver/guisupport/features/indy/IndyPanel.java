/*
 * Builds one titled block per Indy module, stacked top to bottom, each filled by createModulePanel
 * from values read from the provider when the panel is built. Inputs are sampled once for display,
 * and again for a module when its update button is pressed. Listeners send voltage and current
 * outputs, current enables, GPIO outputs and excitation settings to the provider as soon as a
 * control changes. Every block is laid out through addRow, and every read or write failure shows a
 * dialog through showError with a key from the shared bundle.
 */
package com.ralvadex.omnidriver.guisupport.features.indy;

import com.ralvadex.omnidriver.features.indy.IndyCurrentSample;
import com.ralvadex.omnidriver.features.indy.IndyGUIProvider;
import com.ralvadex.omnidriver.features.indy.IndyVoltageSample;
import com.ralvadex.omnidriver.guisupport.features.FeaturePanel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel with one block per Indy module: the sampled voltage and current inputs, sampled again with
 * "Update Now"; the voltage outputs; the current outputs with their enables; one check box per GPIO
 * for its output value; and the excitation enable and voltage, chosen from the module's options.
 * Each output control sends its value as soon as it changes.
 */
public class IndyPanel extends FeaturePanel {

    private IndyGUIProvider indy = null;
    private ResourceBundle bundle = ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/indy/Bundle");

    public IndyPanel(IndyGUIProvider newIndy) {
        super();
        featureName = bundle.getString("TTL_feature");
        indy = newIndy;
        initComponents();
    }

    private void initComponents() {
        setLayout(new GridBagLayout());
        try {
            // The module count is asked on each pass, and module i goes to grid row i. An
            // IOException while building any block stops the loop: blocks already added stay, and
            // later modules get none.
            for (int module = 0; module < indy.getNumberOfIndyModules(); module++) {
                GridBagConstraints gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridy = module;
                gridBagConstraints.insets = new Insets(10, 10, 10, 10);
                add(createModulePanel(module), gridBagConstraints);
            }
        } catch (IOException ioe) {
            showError("TXT_could_not_read_error");
        }
    }

    /**
     * Builds the block of one module from the values the module reports now.
     */
    private JPanel createModulePanel(final int module) throws IOException {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(new TitledBorder(MessageFormat.format(bundle.getString("LBL_module"), module)));
        // Next free row in this block; each addRow call uses it and then increments it.
        int row = 0;

        IndyVoltageSample[] voltageInputs = indy.sampleVoltageInputs(module);
        IndyCurrentSample[] currentInputs = indy.sampleCurrentInputs(module);
        // One field per sampled channel, so the first sample fixes how many input rows the block
        // has.
        final JTextField[] voltageInputFields = new JTextField[voltageInputs.length];
        for (int i = 0; i < voltageInputFields.length; i++) {
            voltageInputFields[i] = new JTextField(8);
            voltageInputFields[i].setEditable(false);
            addRow(panel, row++, MessageFormat.format(bundle.getString("LBL_voltage_input"), i), voltageInputFields[i]);
        }
        final JTextField[] currentInputFields = new JTextField[currentInputs.length];
        for (int i = 0; i < currentInputFields.length; i++) {
            currentInputFields[i] = new JTextField(8);
            currentInputFields[i].setEditable(false);
            addRow(panel, row++, MessageFormat.format(bundle.getString("LBL_current_input"), i), currentInputFields[i]);
        }
        // Shows the samples taken above, so the block opens with current readings without a second
        // device read.
        showInputs(voltageInputFields, voltageInputs, currentInputFields, currentInputs);
        JButton updateButton = new JButton(bundle.getString("LBL_update"));
        updateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                try {
                    // Re-samples both input kinds for this module only. If either read throws,
                    // showInputs is never reached and no field changes.
                    showInputs(voltageInputFields, indy.sampleVoltageInputs(module), currentInputFields, indy.sampleCurrentInputs(module));
                } catch (IOException ioe) {
                    showError("TXT_could_not_read_error");
                }
            }
        });
        // Empty label text keeps the button in the value column, under the input fields.
        addRow(panel, row++, "", updateButton);

        IndyVoltageSample[] voltageOutputs = indy.getVoltageOutputs(module);
        for (int i = 0; i < voltageOutputs.length; i++) {
            // Anonymous listeners can only capture final locals, so each channel gets its own copy
            // of i.
            final int channel = i;
            final JSpinner spinner = createSpinner(voltageOutputs[i].getVolts());
            spinner.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent evt) {
                    try {
                        // The model holds Floats with step 0.1, so one arrow click up from 2.5
                        // sends 2.6 volts for this module and channel.
                        indy.setVoltageOutputVolts(module, channel, ((Number) spinner.getValue()).floatValue());
                    } catch (IOException ioe) {
                        showError("TXT_could_not_set_error");
                    }
                }
            });
            addRow(panel, row++, MessageFormat.format(bundle.getString("LBL_voltage_output"), i), spinner);
        }

        IndyCurrentSample[] currentOutputs = indy.getCurrentOutputs(module);
        // Indexed by the same channel numbers as currentOutputs; enables[i] sets the starting
        // state of channel i's check box.
        boolean[] enables = indy.getCurrentOutputEnables(module);
        for (int i = 0; i < currentOutputs.length; i++) {
            final int channel = i;
            final JSpinner spinner = createSpinner(currentOutputs[i].getMilliamps());
            spinner.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent evt) {
                    try {
                        indy.setCurrentOutputMilliamps(module, channel, ((Number) spinner.getValue()).floatValue());
                    } catch (IOException ioe) {
                        showError("TXT_could_not_set_error");
                    }
                }
            });
            // Created with the device's state before the listener is attached. An ActionEvent
            // fires only on a user click, so building the row sends nothing.
            final JCheckBox enableCheckBox = new JCheckBox(bundle.getString("LBL_enabled"), enables[i]);
            enableCheckBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    try {
                        indy.setCurrentOutputEnable(module, channel, enableCheckBox.isSelected());
                    } catch (IOException ioe) {
                        showError("TXT_could_not_set_error");
                    }
                }
            });
            // The spinner and check box share one row, so the row label is attached to the
            // spinner, the first component.
            addRow(panel, row++, MessageFormat.format(bundle.getString("LBL_current_output"), i), spinner, enableCheckBox);
        }

        int outputValues = indy.getIndyGPIOOutputValues(module);
        JPanel gpioPanel = new JPanel();
        // GPIO i maps to bit i of the output word. With outputValues 5 (binary 101), boxes 0 and 2
        // start checked and box 1 unchecked.
        for (int i = 0; i < indy.getNumberOfIndyGPIO(module); i++) {
            final int bit = 1 << i;
            final JCheckBox gpioCheckBox = new JCheckBox(Integer.toString(i), 0 != (outputValues & bit));
            gpioCheckBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    // Checking box 3 sends value 8 with mask 8, and unchecking it sends 0 with
                    // mask 8, so each box carries only its own bit.
                    try {
                        // IndyImpl reads the second argument as the value vector, the third as the mask.
                        indy.setIndyGPIOOutputValues(module, gpioCheckBox.isSelected() ? bit : 0, bit);
                    } catch (IOException ioe) {
                        showError("TXT_could_not_set_error");
                    }
                }
            });
            gpioPanel.add(gpioCheckBox);
        }
        // The GPIO boxes sit in a nested panel so that together they fill the single value column
        // of this row.
        addRow(panel, row++, bundle.getString("LBL_gpio_outputs"), gpioPanel);

        // IndyImpl reads and sets the excitation per module, whatever the channel; 0 is passed.
        final JCheckBox excitationCheckBox = new JCheckBox(bundle.getString("LBL_enabled"), indy.getExcitationEnable(module, 0));
        excitationCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                try {
                    indy.setExcitationEnable(module, 0, excitationCheckBox.isSelected());
                } catch (IOException ioe) {
                    showError("TXT_could_not_set_error");
                }
            }
        });
        // Items are Float objects, so the listener's cast and the setSelectedItem match below
        // compare by value.
        final JComboBox excitationComboBox = new JComboBox();
        float[] options = indy.getExcitationVoltageOptions(module, 0);
        for (int i = 0; i < options.length; i++) {
            excitationComboBox.addItem(Float.valueOf(options[i]));
        }
        // Selects the option equal to the current voltage. If that value is not among the options,
        // the combo box keeps the first item added. This runs before the listener is attached, so
        // no voltage is sent.
        excitationComboBox.setSelectedItem(Float.valueOf(indy.getExcitationVoltage(module, 0)));
        excitationComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                try {
                    indy.setExcitationVoltage(module, 0, ((Float) excitationComboBox.getSelectedItem()).floatValue());
                } catch (IOException ioe) {
                    showError("TXT_could_not_set_error");
                }
            }
        });
        // The combo box comes first, so the row label belongs to it; the enable check box follows
        // it.
        addRow(panel, row++, bundle.getString("LBL_excitation"), excitationComboBox, excitationCheckBox);

        return panel;
    }

    /** Shows the sampled inputs in the given fields. */
    private void showInputs(JTextField[] voltageInputFields, IndyVoltageSample[] voltageInputs,
            JTextField[] currentInputFields, IndyCurrentSample[] currentInputs) {
        // The field array lengths drive both loops, so each sample array must have at least as
        // many entries as its field array.
        for (int i = 0; i < voltageInputFields.length; i++) {
            voltageInputFields[i].setText(Float.toString(voltageInputs[i].getVolts()));
        }
        for (int i = 0; i < currentInputFields.length; i++) {
            currentInputFields[i].setText(Float.toString(currentInputs[i].getMilliamps()));
        }
    }

    private JSpinner createSpinner(float value) {
        // Unbounded Float model with step 0.1, used for both voltage and current outputs.
        JSpinner spinner = new JSpinner(new SpinnerNumberModel(Float.valueOf(value), null, null, Float.valueOf(0.1f)));
        ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().setColumns(6);
        return spinner;
    }

    /** Adds a label in column 0 and the components after it in the given row. */
    private void addRow(JPanel panel, int row, String label, Component... components) {
        JLabel jLabel = new JLabel(label);
        // components must hold at least one element; the label is tied to the first one for
        // accessibility and mnemonics.
        jLabel.setLabelFor(components[0]);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = row;
        // The label is right-aligned against its value, and each component is left-aligned after
        // it. gridx stays relative, so the components follow one another along the row.
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(2, 10, 2, 5);
        panel.add(jLabel, gridBagConstraints);
        for (int i = 0; i < components.length; i++) {
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridy = row;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.insets = new Insets(2, 0, 2, 10);
            panel.add(components[i], gridBagConstraints);
        }
    }

    private void showError(String key) {
        // The dialog's parent is this panel, and both the message and the title come from the
        // panel's bundle.
        JOptionPane.showMessageDialog(this, bundle.getString(key), bundle.getString("TTL_error"), JOptionPane.ERROR_MESSAGE);
    }
}
