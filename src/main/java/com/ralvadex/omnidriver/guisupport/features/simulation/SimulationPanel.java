/*
 * Lets the user view and change two pixel counts on a simulation provider: a count of light pixels
 * and a count of dark pixels. Construction builds the widgets, keeps the provider, then seeds two
 * bounded spinner models from the provider's current counts. The set button reads both spinners
 * and passes them to setNumberOfPixels. The default button sends fixed counts and writes them back
 * into the spinners through the shared models. Either path reports an IOException from the
 * provider in an error dialog titled with the feature name.
 */
package com.ralvadex.omnidriver.guisupport.features.simulation;

import com.ralvadex.omnidriver.features.simulation.SimulationProvider;
import com.ralvadex.omnidriver.guisupport.features.FeaturePanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class SimulationPanel extends FeaturePanel{

    /**
     * Provider the panel reads its starting counts from and writes new counts to; it is null until
     * the constructor assigns it after initComponents.
     */
    SimulationProvider feature;
    /**
     * This model and modelDark are installed on pixelSpinner and darkSpinner by finishSetup;
     * setting a value on either also updates the spinner shown, which is how the default button
     * refreshes the display.
     */
    SpinnerNumberModel model;
    
    SpinnerNumberModel modelDark;
    
    /** Creates new form simulationPanel */
    public SimulationPanel(SimulationProvider s) {
        // Order matters: finishSetup needs the spinners created here and the provider assigned
        // next, so calling it earlier would fail on a null reference.
        initComponents();
        feature = s;
        finishSetup();
    }


    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
    private void initComponents() {
        pixelSpinner = new JSpinner();
        darkSpinner = new JSpinner();
        setPixelsButton = new JButton();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        defaultButton = new JButton();

        setLayout(new GridBagLayout());

        // The titled border uses the same bundle key as the set button's text.
        setBorder(BorderFactory.createTitledBorder(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/simulation/Bundle").getString("TXT_set_pixels")));
        pixelSpinner.setPreferredSize(new Dimension(100, 21));
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new Insets(10, 5, 10, 10);
        this.add(pixelSpinner, gridBagConstraints1);

        darkSpinner.setPreferredSize(new Dimension(100, 21));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new Insets(10, 5, 10, 10);
        this.add(darkSpinner, gridBagConstraints1);

        setPixelsButton.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/simulation/Bundle").getString("TXT_set_pixels"));
        setPixelsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setPixelsButtonActionPerformed(evt);
            }
        });
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        // Both buttons span the two columns below the label and spinner rows, where labels sit in
        // column 0 and spinners in column 1.
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new Insets(10, 10, 10, 10);
        this.add(setPixelsButton, gridBagConstraints1);

        jLabel1.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/simulation/Bundle").getString("TXT_light_pixels")+":");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new Insets(10, 10, 10, 5);
        this.add(jLabel1, gridBagConstraints1);

        jLabel2.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/simulation/Bundle").getString("TXT_dark_pixels")+":");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new Insets(10, 10, 10, 5);
        this.add(jLabel2, gridBagConstraints1);

        defaultButton.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/simulation/Bundle").getString("TXT_default"));
        defaultButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                defaultButtonActionPerformed(evt);
            }
        });
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new Insets(10, 10, 10, 10);
        this.add(defaultButton, gridBagConstraints1);

    }


    private JLabel jLabel1;
    private JLabel jLabel2;
    private JSpinner darkSpinner;
    private JButton defaultButton;
    private JButton setPixelsButton;
    private JSpinner pixelSpinner;
    // </editor-fold>
    private void defaultButtonActionPerformed(ActionEvent evt) {
        // Fixed default counts of 2048 light and 24 dark pixels, both inside the spinner ranges of
        // 256 to 3648 and 0 to 256.
        int pixels = 2048;
        int dark = 24;
        try {
            // The provider is called before the spinners are updated, so on an IOException the
            // spinners keep their previous values.
            feature.setNumberOfPixels(pixels, dark);
            model.setValue(new Integer(pixels));
            modelDark.setValue(new Integer(dark));
        } catch (IOException ex) {
            ex.printStackTrace();
            // featureName is the inherited title set in finishSetup, so the dialog is labelled
            // with this feature's name.
            JOptionPane.showMessageDialog(this, ex.getMessage(), featureName, JOptionPane.ERROR_MESSAGE);
        }
    }

    private void setPixelsButtonActionPerformed(ActionEvent evt) {
        try {
            // The spinner values are Integer objects from the number models, so the toString and
            // parseInt round trip yields the same int; for example a shown 1024 becomes 1024.
            int pixels = Integer.parseInt(pixelSpinner.getValue().toString());
            int dark = Integer.parseInt(darkSpinner.getValue().toString());
            feature.setNumberOfPixels(pixels, dark);
        } catch (IOException ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(this, ex.getMessage(), featureName, JOptionPane.ERROR_MESSAGE);
        }
    }
    
    public void finishSetup() {
        featureName = ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/simulation/Bundle").getString("TTL_feature");
        
        
        // The light pixel spinner starts at the provider's current count and allows 256 to 3648 in
        // steps of 1; SpinnerNumberModel throws IllegalArgumentException if that starting count
        // lies outside the range.
        model = new SpinnerNumberModel(feature.getNumberOfPixels(),256,3648,1);
        pixelSpinner.setModel(model);
        
        // The dark pixel spinner allows 0 to 256, and the same out-of-range rule applies to the
        // provider's current dark count.
        modelDark = new SpinnerNumberModel(feature.getNumberOfDarkPixels(),0,256,1);
        darkSpinner.setModel(modelDark);
        
    }
    
}
