/*
 * Shows the detector temperature read from the provider as Celsius text in a read-only field, and
 * reads it again each time the update button is pressed. The constructor builds the widgets,
 * stores the provider and then does the first read, so the field holds a value as soon as the
 * panel exists. The first read and every later one go through updateTemperature, which also
 * reports a failed read.
 */
package com.ralvadex.omnidriver.guisupport.features.detectortemperature;

import com.ralvadex.omnidriver.features.detectortemperature.DetectorTemperatureGUIProvider;
import com.ralvadex.omnidriver.guisupport.features.FeaturePanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * Shows the detector temperature in degrees Celsius and reads it again when "Update Now" is
 * pressed.
 */
public class DetectorTemperaturePanel extends FeaturePanel {

    private DetectorTemperatureGUIProvider detectorTemperature = null;
    /**
     * The pattern keeps at least one integer digit and exactly two decimals, so 23.456 shows as
     * "23.46" and 0.5 as "0.50".
     */
    private DecimalFormat temperatureFormat = new DecimalFormat("#######0.00");

    public DetectorTemperaturePanel(DetectorTemperatureGUIProvider dt) {
        super();
        initComponents();
        // The provider must be stored before updateTemperature below, which calls it.
        // initComponents runs earlier so that the field the read writes to already exists.
        detectorTemperature = dt;
        featureName = ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/detectortemperature/Bundle").getString("TTL_feature");
        updateTemperature();
    }

    private void initComponents() {
        temperatureLabel = new JLabel();
        temperatureField = new JTextField();
        unitsLabel = new JLabel();
        updateButton = new JButton();

        ResourceBundle bundle = ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/detectortemperature/Bundle");
        setLayout(new GridBagLayout());
        setBorder(new TitledBorder(bundle.getString("TTL_feature")));

        temperatureLabel.setText(bundle.getString("LBL_temperature"));
        temperatureLabel.setLabelFor(temperatureField);
        // Row 0 holds the label, field and units in columns 0 to 2. The button goes on row 1 from
        // column 1, under the field and units.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(10, 10, 10, 5);
        add(temperatureLabel, gridBagConstraints);

        // Read-only because the field only displays device readings; trailing alignment keeps the
        // number against the right edge, next to the units label.
        temperatureField.setEditable(false);
        temperatureField.setHorizontalAlignment(SwingConstants.TRAILING);
        temperatureField.setColumns(6);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(10, 0, 10, 0);
        add(temperatureField, gridBagConstraints);

        unitsLabel.setText(bundle.getString("TXT_celsius"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(10, 5, 10, 10);
        add(unitsLabel, gridBagConstraints);

        updateButton.setText(bundle.getString("LBL_update_now"));
        updateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                updateTemperature();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 10, 10);
        add(updateButton, gridBagConstraints);
    }

    /** Reads the temperature from the device and shows it; a failed read empties the field. */
    private void updateTemperature() {
        try {
            temperatureField.setText(temperatureFormat.format(detectorTemperature.getDetectorTemperatureCelsius()));
        } catch (IOException ioe) {
            // Emptying the field stops an old reading from staying on screen beside the error
            // dialog. On the constructor's first read the dialog's parent is this panel, which has
            // not yet been added to any window.
            temperatureField.setText("");
            JOptionPane.showMessageDialog(this, ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/detectortemperature/Bundle").getString("TXT_could_not_read_error"), ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/detectortemperature/Bundle").getString("TTL_error"), JOptionPane.ERROR_MESSAGE);
        }
    }

    // Variables declaration
    private JLabel temperatureLabel;
    private JTextField temperatureField;
    private JLabel unitsLabel;
    private JButton updateButton;
    // End of variables declaration
}
