/*
 * Lets the user view and change a DataBufferGUIProvider's buffer through a check box, a capacity
 * spinner and a clear button. The constructor reads the enabled flag, then the capacity with its
 * bounds, then the element count. The first IOException skips the remaining reads and shows one
 * error dialog. Each control writes to the device as soon as it changes, and failures go through
 * showError with a bundle key. The element count is refreshed only at construction and after a
 * clear, so enabling or resizing does not update it.
 */
package com.ralvadex.omnidriver.guisupport.features.buffer;

import com.ralvadex.omnidriver.features.buffer.DataBufferGUIProvider;
import com.ralvadex.omnidriver.guisupport.features.FeaturePanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel for the spectrometer's data buffer: whether it is enabled, its capacity (within the
 * feature's minimum and maximum), the number of spectra it holds, and a button that clears it.
 */
public class DataBufferPanel extends FeaturePanel {
    /**
     * Stays null until the end of the constructor; capacitySpinnerStateChanged checks it to tell
     * setup from user edits.
     */
    private DataBufferGUIProvider buffer = null;

    public DataBufferPanel(DataBufferGUIProvider provider) {
        initComponents();
        featureName = ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/buffer/Bundle").getString("TTL_feature");
        try {
            // setSelected fires no ActionEvent, so this does not call enableBuffer back.
            enableCheckBox.setSelected(provider.isEnableBuffer());
            // SpinnerNumberModel throws IllegalArgumentException if the current capacity lies
            // outside the minimum and maximum, and the catch below does not handle that. The
            // bounds also stop the arrows at the feature's limits: with a maximum of 100, stepping
            // up from 100 leaves the value at 100.
            capacitySpinner.setModel(new SpinnerNumberModel(provider.getBufferCapacity(),
                    provider.getBufferCapacityMinimum(), provider.getBufferCapacityMaximum(), 1));
            elementsField.setText(String.valueOf(provider.getNumberOfElements()));
        } catch (IOException ioe) {
            // After a failed read, the later reads are skipped. For example, a failure in
            // getBufferCapacity leaves the spinner on its default unbounded model at 0 and the
            // elements field empty. buffer is still assigned below, so the controls stay live.
            showError("TXT_could_not_read_error");
        }
        // Assigned last, so that the capacity spinner's new model writes nothing to the device.
        buffer = provider;
    }

    private void initComponents() {
        ResourceBundle bundle = ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/buffer/Bundle");
        enableCheckBox = new JCheckBox(bundle.getString("LBL_enable"));
        JLabel capacityLabel = new JLabel(bundle.getString("LBL_capacity"));
        // Created with the default model; the constructor replaces it with one bounded by the
        // feature.
        capacitySpinner = new JSpinner();
        JLabel elementsLabel = new JLabel(bundle.getString("LBL_elements"));
        elementsField = new JTextField(8);
        JButton clearButton = new JButton(bundle.getString("LBL_clear"));

        setLayout(new GridBagLayout());

        enableCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enableCheckBoxActionPerformed(evt);
            }
        });
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        // The check box and the clear button span both columns, and the clear button keeps the
        // default CENTER anchor.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 10, 5, 10);
        add(enableCheckBox, gridBagConstraints);

        capacityLabel.setLabelFor(capacitySpinner);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 10, 5, 5);
        add(capacityLabel, gridBagConstraints);

        capacitySpinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                capacitySpinnerStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 0, 5, 10);
        add(capacitySpinner, gridBagConstraints);

        elementsLabel.setLabelFor(elementsField);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 10, 5, 5);
        add(elementsLabel, gridBagConstraints);

        // Read-only, because the count comes only from the provider.
        elementsField.setEditable(false);
        elementsField.setHorizontalAlignment(JTextField.TRAILING);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 0, 5, 10);
        add(elementsField, gridBagConstraints);

        clearButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                clearButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new Insets(5, 10, 10, 10);
        add(clearButton, gridBagConstraints);
    }

    private void enableCheckBoxActionPerformed(ActionEvent evt) {
        try {
            // Sends the box's new state directly. If this fails, the box keeps its new state and
            // can differ from the device.
            buffer.enableBuffer(enableCheckBox.isSelected());
        } catch (IOException ioe) {
            showError("TXT_could_not_enable_error");
        }
    }

    private void capacitySpinnerStateChanged(ChangeEvent evt) {
        if (null != buffer) {
            try {
                // Each arrow step writes to the device at once: three clicks up from 10 send 11,
                // 12 and 13. A failed write leaves the spinner showing the value that was not
                // applied.
                buffer.setBufferCapacity(((Number) capacitySpinner.getValue()).intValue());
            } catch (IOException ioe) {
                showError("TXT_could_not_set_capacity_error");
            }
        }
    }

    /**
     * Clears the buffer and shows the number of spectra it then holds.
     */
    private void clearButtonActionPerformed(ActionEvent evt) {
        try {
            // The count is fetched only after clearBuffer succeeds. If either call throws, the
            // field keeps its old number and the same clear error is shown.
            buffer.clearBuffer();
            elementsField.setText(String.valueOf(buffer.getNumberOfElements()));
        } catch (IOException ioe) {
            showError("TXT_could_not_clear_error");
        }
    }

    private void showError(String key) {
        // The bundle is looked up on every error; key selects the message and TTL_error supplies
        // the dialog title.
        ResourceBundle bundle = ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/buffer/Bundle");
        JOptionPane.showMessageDialog(this, bundle.getString(key), bundle.getString("TTL_error"), JOptionPane.ERROR_MESSAGE);
    }

    private JCheckBox enableCheckBox;
    private JSpinner capacitySpinner;
    private JTextField elementsField;
}
