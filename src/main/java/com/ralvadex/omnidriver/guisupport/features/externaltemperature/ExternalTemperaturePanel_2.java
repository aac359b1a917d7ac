/*
 * Shows one external probe reading in a read-only text field, in Celsius or Fahrenheit. The
 * constructor builds and lays out the components, then stores the probe and sets a fixed feature
 * name. A reading is taken only when Update Now is pressed. updateTemperature then asks the probe
 * for Celsius and, when isCelsius is false, converts it with convertToFahrenheit before writing
 * the text. The units combo box only flips isCelsius, so a unit change shows at the next reading,
 * not at once.
 */
package com.ralvadex.omnidriver.guisupport.features.externaltemperature;

import com.ralvadex.omnidriver.features.externaltemperature.ExternalTemperature;
import com.ralvadex.omnidriver.guisupport.features.FeaturePanel;

import java.io.IOException;

/**
 * Simple panel showing the temperature read from an external probe.
 */
public class ExternalTemperaturePanel_2 extends FeaturePanel
{
    /** Creates new form ExternalTemperaturePanel_2 */
    public ExternalTemperaturePanel_2(ExternalTemperature extTemp)
    {
        initComponents();
        // No reading is taken here, so the field keeps the placeholder text from initComponents
        // until Update Now is first pressed.
        externalTemperature = extTemp;
        // A fixed name, not read from the resource bundle.
        featureName = "Probe Temperature";
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        temperatureLabel = new javax.swing.JLabel();
        temperatureField = new javax.swing.JTextField();
        unitsComboBox = new javax.swing.JComboBox<>();
        updateIntervalLabel = new javax.swing.JLabel();
        updateIntervalField = new javax.swing.JTextField();
        updateTemperatureButton = new javax.swing.JButton();
        updateIntervalComboBox = new javax.swing.JComboBox<>();

        setLayout(new java.awt.GridBagLayout());

        setBorder(new javax.swing.border.TitledBorder("External Probe Temperature"));
        temperatureLabel.setText("External Temperature:");
        // The first three components set no gridx or gridy, so they fall in row 0 one after
        // another: label, field, units box. Later components name their cells: the interval
        // controls fill columns 0 to 2 of row 1, and the button sits in column 1 of row 2, under
        // the field.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 5);
        add(temperatureLabel, gridBagConstraints);

        temperatureField.setEditable(false);
        temperatureField.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        temperatureField.setText("37.4");
        temperatureField.setMinimumSize(new java.awt.Dimension(64, 19));
        temperatureField.setPreferredSize(new java.awt.Dimension(64, 19));
        // Each component gets a new constraints object, so anchor, fill and insets from the one
        // before don't carry over.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 10, 0);
        add(temperatureField, gridBagConstraints);

        // Index 0 is Celsius and index 1 Fahrenheit, the order unitsComboBoxActionPerformed relies
        // on.
        unitsComboBox.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] {
            java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/externaltemperature/Bundle").getString("TXT_celsius"),
            java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/externaltemperature/Bundle").getString("TXT_fahrenheit") }));
        // This selection is made before the listener is added, so no handler runs and isCelsius
        // keeps its initial false, which matches Fahrenheit. If either the default index or that
        // initial value changes, the other must change with it, since nothing syncs them at
        // construction.
        unitsComboBox.setSelectedIndex(1);
        unitsComboBox.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                unitsComboBoxActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 10, 10);
        add(unitsComboBox, gridBagConstraints);

        updateIntervalLabel.setText("Update Interval:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 5);
        add(updateIntervalLabel, gridBagConstraints);

        updateIntervalField.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        updateIntervalField.setText("60");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(updateIntervalField, gridBagConstraints);

        updateTemperatureButton.setText("Update Now");
        updateTemperatureButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                // Calls updateTemperature directly, so the probe read and the field update both
                // run on the event dispatch thread.
                updateTemperature();
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 10, 0);
        add(updateTemperatureButton, gridBagConstraints);

        updateIntervalComboBox.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                updateIntervalComboBoxActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 10);
        add(updateIntervalComboBox, gridBagConstraints);

    }//GEN-END:initComponents

    /**
     * Index 0 means Celsius; any other index, including -1 with nothing selected, means
     * Fahrenheit. This only sets the unit for the next updateTemperature call and does not redraw
     * the field.
     */
    private void unitsComboBoxActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_unitsComboBoxActionPerformed
    {//GEN-HEADEREND:event_unitsComboBoxActionPerformed
        // Switch the read value between fahrenheit and celsius
        if (0 == unitsComboBox.getSelectedIndex())
        {
            isCelsius = true;
        }
        else
        {
            isCelsius = false;
        }    
    }//GEN-LAST:event_unitsComboBoxActionPerformed

    private void updateIntervalComboBoxActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_updateIntervalComboBoxActionPerformed
    {//GEN-HEADEREND:event_updateIntervalComboBoxActionPerformed
    }//GEN-LAST:event_updateIntervalComboBoxActionPerformed
    
    
    
    /**
     * Reads the probe and shows the value unrounded in the selected unit, as the full double text.
     * On an IOException the field keeps its previous text.
     */
    private void updateTemperature()
    {
        try
        {
            // The probe reports Celsius and conversion is done only for display. The value is not
            // kept, so each press reads the probe again.
            double tempCelsius = externalTemperature.getExternalTemperatureCelsius();
            
            if(isCelsius)
            {
                // String.valueOf gives the shortest double text with no fixed decimals, e.g. 25.0
                // for 25 and 36.6 for 36.6.
                temperatureField.setText(String.valueOf(tempCelsius));
            }
            else
            {
                // For example, 25 °C is shown as 77.0.
                temperatureField.setText(String.valueOf(convertToFahrenheit(tempCelsius)));
            }
        }
        catch (IOException e)
        {
            System.err.println("Cannot get read temperature.");
            e.printStackTrace();
        }
    }
    
    
    /**
     * For example, 100 °C gives 212.0 and -40 gives -40.0.
     */
    private double convertToFahrenheit(double tempCelsius)
    {
        // Works for any double, and NaN in gives NaN out.
        return tempCelsius * 9.0 / 5.0 + 32.0;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JTextField temperatureField;
    private javax.swing.JLabel temperatureLabel;
    private javax.swing.JComboBox unitsComboBox;
    private javax.swing.JComboBox updateIntervalComboBox;
    private javax.swing.JTextField updateIntervalField;
    private javax.swing.JLabel updateIntervalLabel;
    private javax.swing.JButton updateTemperatureButton;
    // End of variables declaration//GEN-END:variables
    


    private ExternalTemperature   externalTemperature;
    
                        // false = fahrenheit
    private boolean     isCelsius   = false;

}
