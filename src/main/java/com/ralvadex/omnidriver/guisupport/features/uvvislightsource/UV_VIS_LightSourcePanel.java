/*
 * Swing panel that shows and changes the visible and UV lamp intensities of a UV_VIS_LightSource.
 * The constructor builds the widgets, swaps their texts for localized strings, then reads both
 * intensities from the device into the spinners, check boxes and percentage labels. After that,
 * each spinner change or check box click writes straight to the device, while visPot and uvPot
 * remember the last intensity chosen for each lamp so that re-enabling a lamp restores it. The
 * store button saves the current values as the device's power-up defaults and reads them back, and
 * every IOException is printed rather than rethrown.
 */
package com.ralvadex.omnidriver.guisupport.features.uvvislightsource;

import com.ralvadex.omnidriver.features.uvvislightsource.UV_VIS_LightSource;
import com.ralvadex.omnidriver.guisupport.features.FeaturePanel;

import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

public class UV_VIS_LightSourcePanel extends FeaturePanel {
    
    /** Creates new form UV_VIS_LightSourcePanel */
    public UV_VIS_LightSourcePanel(UV_VIS_LightSource uvvis) {
        // The order matters: finishSetup sets texts on widgets that initComponents creates, and
        // setupUVVIS dereferences uvvis, so it must run after the assignment; until then uvvis is
        // null and the listeners skip their device writes.
        initComponents();
        this.uvvis=uvvis;
        finishSetup();
        setupUVVIS();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */

    private void initComponents() {
        // Widgets are created here; the texts set below are fallbacks that finishSetup replaces
        // with bundle strings.
        visPanel = new javax.swing.JPanel();
        visibleLampEnableCheckBox = new javax.swing.JCheckBox();
        visibleLampIntensityLabel = new javax.swing.JLabel();
        visibleLampSpinner = new javax.swing.JSpinner();
        visibleLampPercentage = new javax.swing.JLabel();
        storeButton = new javax.swing.JButton();
        uvPanel = new javax.swing.JPanel();
        uvLampEnableCheckbox = new javax.swing.JCheckBox();
        uvLampIntensityLabel = new javax.swing.JLabel();
        uvLampSpinner = new javax.swing.JSpinner();
        uvLampPercentage = new javax.swing.JLabel();
        uvLabel = new javax.swing.JLabel();

        setLayout(new java.awt.GridBagLayout());

        setBorder(javax.swing.BorderFactory.createTitledBorder("UV/VIS Light Source"));
        visPanel.setLayout(new java.awt.GridBagLayout());

        visPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Visible Lamp"));
        visibleLampEnableCheckBox.setText("Enable Visible Lamp:");
        // The label sits before the box, next to its trailing colon.
        visibleLampEnableCheckBox.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        visibleLampEnableCheckBox.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        visibleLampEnableCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                visibleLampEnableCheckBoxActionPerformed(evt);
            }
        });

        // The visible panel's grid has the enable box spanning all three columns of row 0, the
        // label, spinner and percentage in columns 0 to 2 of row 1, and the store button spanning
        // row 2; the UV panel repeats this with its note in row 2.
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridwidth = 3;
        gridBagConstraints1.insets = new java.awt.Insets(5, 0, 0, 0);
        visPanel.add(visibleLampEnableCheckBox, gridBagConstraints1);

        visibleLampIntensityLabel.setText("Visible Lamp Intensity:");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints1.insets = new java.awt.Insets(5, 5, 0, 5);
        visPanel.add(visibleLampIntensityLabel, gridBagConstraints1);

        // Minimum and preferred size are both fixed at 45x18, so the spinner keeps one width
        // whatever value it shows.
        visibleLampSpinner.setMinimumSize(new java.awt.Dimension(45, 18));
        visibleLampSpinner.setPreferredSize(new java.awt.Dimension(45, 18));
        visibleLampSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                visibleLampSpinnerStateChanged(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints1.insets = new java.awt.Insets(5, 0, 0, 0);
        visPanel.add(visibleLampSpinner, gridBagConstraints1);

        // Placeholder only: finishSetup sets the bundle text and setupUVVIS then overwrites it
        // with the computed percentage.
        visibleLampPercentage.setText("(15%)");
        visibleLampPercentage.setMaximumSize(new java.awt.Dimension(50, 20));
        visibleLampPercentage.setMinimumSize(new java.awt.Dimension(40, 14));
        visibleLampPercentage.setPreferredSize(new java.awt.Dimension(40, 14));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints1.insets = new java.awt.Insets(5, 5, 0, 5);
        visPanel.add(visibleLampPercentage, gridBagConstraints1);

        storeButton.setText("Store Vis Intensity As Default");
        storeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                storeButtonActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.gridwidth = 3;
        gridBagConstraints1.insets = new java.awt.Insets(10, 0, 10, 0);
        visPanel.add(storeButton, gridBagConstraints1);

        // With no gridx or gridy set, visPanel takes the first cell, above uvPanel; fill BOTH
        // stretches it to the column width.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
        add(visPanel, gridBagConstraints);

        uvPanel.setLayout(new java.awt.GridBagLayout());

        uvPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("UV Lamp"));
        uvLampEnableCheckbox.setText("Enable UV Lamp:");
        uvLampEnableCheckbox.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        uvLampEnableCheckbox.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        uvLampEnableCheckbox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                uvLampEnableCheckboxActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridwidth = 3;
        gridBagConstraints1.insets = new java.awt.Insets(5, 0, 0, 0);
        uvPanel.add(uvLampEnableCheckbox, gridBagConstraints1);

        uvLampIntensityLabel.setText("UV Lamp Intensity:");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
        uvPanel.add(uvLampIntensityLabel, gridBagConstraints1);

        uvLampSpinner.setMinimumSize(new java.awt.Dimension(45, 18));
        uvLampSpinner.setPreferredSize(new java.awt.Dimension(45, 18));
        uvLampSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                uvLampSpinnerStateChanged(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints1.insets = new java.awt.Insets(5, 0, 5, 0);
        uvPanel.add(uvLampSpinner, gridBagConstraints1);

        uvLampPercentage.setText("(100%)");
        uvLampPercentage.setMaximumSize(new java.awt.Dimension(50, 20));
        uvLampPercentage.setMinimumSize(new java.awt.Dimension(40, 14));
        uvLampPercentage.setPreferredSize(new java.awt.Dimension(40, 14));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
        uvPanel.add(uvLampPercentage, gridBagConstraints1);

        // Replaced in finishSetup by the TXT_uv_default bundle string.
        uvLabel.setText("* UV intensity default is 63 (100%)");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.gridwidth = 3;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new java.awt.Insets(5, 5, 10, 5);
        uvPanel.add(uvLabel, gridBagConstraints1);

        // uvPanel sits at row 2 of the outer grid; row 1 holds nothing, and an empty GridBagLayout
        // row takes no space.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 5, 10);
        add(uvPanel, gridBagConstraints);

    }

    /**
     * Saves the device's current settings as power-up values, then reads back the intensity of
     * each lamp whose box is checked; a disabled lamp keeps its cached value and spinner. If the
     * value read back differs from the spinner's, SpinnerNumberModel fires a change event, so the
     * spinner listener writes that value to the device again. If setPowerUpPOTValues throws, no
     * spinner is refreshed.
     */
    private void storeButtonActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            uvvis.setPowerUpPOTValues();
            
            //Update the UV spinner value
            if (uvLampEnableCheckbox.isSelected()) {
                uvPot = uvvis.getUVLampIntensity();
                uvLampSpinner.getModel().setValue(new Integer(uvPot));
                updateUVLabel();
            }
            
            //Update the VIS spinner value
            if (visibleLampEnableCheckBox.isSelected()) {
                visPot = uvvis.getVisLampIntensity();
                visibleLampSpinner.getModel().setValue(new Integer(visPot));
                updateVisLabel();
            }
            
        } catch (IOException ex) {
            ex.printStackTrace();
        }   
    }

    /**
     * Runs on every spinner change, typed or clicked. If the write throws, uvPot and the
     * percentage label keep their previous values while the spinner already shows the new one.
     */
    private void uvLampSpinnerStateChanged(javax.swing.event.ChangeEvent evt) {
        if (null != uvvis) {
            try {
                // Converts the spinner value to a short through its string form. uvPot is updated
                // only after the write succeeds.
                short newPot = Short.parseShort(uvLampSpinner.getValue().toString());
                uvvis.setUVLampIntensity(newPot);
                uvPot = newPot;
                System.out.println( ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/uvvislightsource/Bundle").getString("TXT_writing") + " " + uvPot );
                // A successful write re-enables the spinner.
                uvLampSpinner.setEnabled(true);
                updateUVLabel();
            } catch ( IOException e ) { e.printStackTrace(); }
        }
    }

    /**
     * Same flow as the UV spinner handler, on the visible lamp; visPot changes only after
     * setVisLampIntensity returns.
     */
    private void visibleLampSpinnerStateChanged(javax.swing.event.ChangeEvent evt) {
        if (null != uvvis) {
            try {
                short newPot = Short.parseShort(visibleLampSpinner.getValue().toString());
                uvvis.setVisLampIntensity(newPot);
                visPot = newPot;
                visibleLampSpinner.setEnabled(true);
                System.out.println( ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/uvvislightsource/Bundle").getString("TXT_writing") + " " + visPot );
                updateVisLabel();
            } catch ( IOException e ) { e.printStackTrace(); }
        }
    }

    /**
     * Unchecking writes 0 to the UV lamp and disables the spinner, but leaves uvPot alone.
     * Checking again writes that cached value back, so the lamp returns to its last intensity. The
     * label is built from uvPot, so while the lamp is off it still shows the remembered percentage
     * rather than 0%.
     */
    private void uvLampEnableCheckboxActionPerformed(java.awt.event.ActionEvent evt) {
        if (null != uvvis) {
            try {
                if (uvLampEnableCheckbox.isSelected()){
                    uvvis.setUVLampIntensity(uvPot);
                    uvLampSpinner.setEnabled(true);
                }
                else{
                    uvvis.setUVLampIntensity((short) 0);
                    uvLampSpinner.setEnabled(false);
                }
                updateUVLabel();
            } catch ( IOException e ) { e.printStackTrace(); }
        }
    }

    /**
     * Mirror of the UV check box handler for the visible lamp, using visPot as the value restored
     * on re-enable.
     */
    private void visibleLampEnableCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {
        if (null != uvvis) {
            try {
                if (visibleLampEnableCheckBox.isSelected()){
                    uvvis.setVisLampIntensity(visPot);
                    visibleLampSpinner.setEnabled(true);
                }
                else{
                    uvvis.setVisLampIntensity((short) 0);
                    visibleLampSpinner.setEnabled(false);
                }
                updateVisLabel();
            } catch ( IOException e ) { e.printStackTrace(); }
        }
    }

    // Set text from localization resource bundle
    public void finishSetup() {
        // featureName is a field inherited from FeaturePanel. Every text comes from the same
        // bundle, and ResourceBundle.getString throws MissingResourceException if a key is absent,
        // which would abort construction. A colon is appended to the check box and intensity label
        // texts.
        featureName = ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/uvvislightsource/Bundle").getString("TTL_feature");

        setBorder(new TitledBorder(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/uvvislightsource/Bundle").getString("TXT_ls")));
        visPanel.setBorder(BorderFactory.createTitledBorder(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/uvvislightsource/Bundle").getString("TXT_vis")));
        uvPanel.setBorder(BorderFactory.createTitledBorder(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/uvvislightsource/Bundle").getString("TXT_uv")));
        visibleLampEnableCheckBox.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/uvvislightsource/Bundle").getString("TXT_enable_vis")+":");
        visibleLampIntensityLabel.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/uvvislightsource/Bundle").getString("TXT_vis_intensity")+":");
        visibleLampPercentage.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/uvvislightsource/Bundle").getString("TXT_vis_percentage"));
        uvLampEnableCheckbox.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/uvvislightsource/Bundle").getString("TXT_enable_uv")+":");
        uvLampIntensityLabel.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/uvvislightsource/Bundle").getString("TXT_uv_intensity")+":");
        uvLampIntensityLabel.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/uvvislightsource/Bundle").getString("TXT_uv_intensity")+":");
        storeButton.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/uvvislightsource/Bundle").getString("TXT_store"));
        uvLabel.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/uvvislightsource/Bundle").getString("TXT_uv_default"));
    }

    /**
     * Reads both intensities, then builds each spinner model with the value clamped into the
     * device's minimum to maximum range; for example, with a range of 0 to 63, a reading of 70
     * starts the spinner at 63. The cached pot keeps the raw reading, and the label is computed
     * from it. A lamp counts as enabled only when its reading is above zero.
     */
    public void setupUVVIS() {
        try {
            visPot = uvvis.getVisLampIntensity();
            uvPot = uvvis.getUVLampIntensity();
            
            //set UV spinner values
            uvLampSpinner.setModel(new SpinnerNumberModel(
                    Math.min(Math.max(uvPot,uvvis.getLampIntensityMinimum()), uvvis.getLampIntensityMaximum()),
                    uvvis.getLampIntensityMinimum(), uvvis.getLampIntensityMaximum(),
                    uvvis.getLampIntensityIncrement()));
            updateUVLabel();
                        
            // setSelected does not fire ActionEvents, so setting the box here writes nothing to
            // the device.
            if( uvPot > 0 )  uvLampEnableCheckbox.setSelected(true);
            else uvLampEnableCheckbox.setSelected(false);
            uvLampSpinner.setEnabled(uvPot > 0);
            
            //set VIS spinner values
            visibleLampSpinner.setModel(new SpinnerNumberModel(
                    Math.min(Math.max(visPot,uvvis.getLampIntensityMinimum()), uvvis.getLampIntensityMaximum()),
                    uvvis.getLampIntensityMinimum(), uvvis.getLampIntensityMaximum(),
                    uvvis.getLampIntensityIncrement()));
             updateVisLabel();
            
            if( visPot > 0 )  visibleLampEnableCheckBox.setSelected(true);
            else visibleLampEnableCheckBox.setSelected(false);
            visibleLampSpinner.setEnabled(visPot > 0);
            
        } catch (IOException e) {
            e.printStackTrace();
            uvLampSpinner.setEnabled(false);
            visibleLampSpinner.setEnabled(false);
            uvLampEnableCheckbox.setEnabled(false);
            visibleLampEnableCheckBox.setEnabled(false);
        }
    }
    
    /**
     * Multiplying before dividing keeps precision for integer operands: a value of 31 against a
     * maximum of 63 gives 3100 / 63 = 49, shown as "(49%)", where dividing first would give 0.
     */
    private void updateUVLabel(){
        uvLampPercentage.setText("(" + (100 * uvPot / uvvis.getLampIntensityMaximum()) + "%)");
    }
    
    /**
     * Same computation as updateUVLabel, using visPot.
     */
    private void updateVisLabel(){
        visibleLampPercentage.setText("(" + (100 * visPot / uvvis.getLampIntensityMaximum()) + "%)");
    }
    
    /**
     * Null from field initialization until the constructor assigns it; the listener handlers test
     * for null before any device call.
     */
    private UV_VIS_LightSource uvvis = null;
    /**
     * Last intensity chosen for the visible lamp. It is kept while the lamp is switched off so the
     * enable box can restore it.
     */
    private short visPot;
    /**
     * Last intensity chosen for the UV lamp, kept the same way as visPot.
     */
    private short uvPot; 
    
    // Variables declaration - do not modify
    private javax.swing.JButton storeButton;
    private javax.swing.JLabel uvLabel;
    private javax.swing.JCheckBox uvLampEnableCheckbox;
    private javax.swing.JLabel uvLampIntensityLabel;
    private javax.swing.JLabel uvLampPercentage;
    private javax.swing.JSpinner uvLampSpinner;
    private javax.swing.JPanel uvPanel;
    private javax.swing.JPanel visPanel;
    private javax.swing.JCheckBox visibleLampEnableCheckBox;
    private javax.swing.JLabel visibleLampIntensityLabel;
    private javax.swing.JLabel visibleLampPercentage;
    private javax.swing.JSpinner visibleLampSpinner;

    // End of variables declaration
    
}
