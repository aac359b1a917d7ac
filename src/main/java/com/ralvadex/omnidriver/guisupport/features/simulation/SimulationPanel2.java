/*
 * Offers a choice of simulated spectrum type and forwards the chosen list index to the provider's
 * setSpectrumType whenever the combo box fires an action. The constructor builds the widgets,
 * keeps the provider and then runs finishSetup, which sets the inherited feature name and hides
 * the user-defined section. That section holds a path field, a load button, start and range
 * spinners and a set button, and nothing in this class makes it visible again. The spectrum
 * chooser sits in the first grid cell with the user-defined section below it.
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
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;

public class SimulationPanel2 extends FeaturePanel{

    /**
     * Provider that receives the selected spectrum type; it is null until the constructor assigns
     * it after initComponents.
     */
    SimulationProvider feature;
    
   

    /** Creates new form SimulationPanel2 */
    public SimulationPanel2(SimulationProvider s) {
        // initComponents runs first because finishSetup reaches userDefinedPanel, which only
        // exists once initComponents has created it.
        initComponents();
        feature = s;
        finishSetup();
    }


    public void finishSetup() {
        // Uses its own bundle key, distinct from the pixel panel's title key, for the inherited
        // featureName.
        featureName = ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/simulation/Bundle").getString("TTL_feature_2");

        // Hidden at start, so only the spectrum chooser and its info label show.
        userDefinedPanel.setVisible(false);
       
    }
    
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
    private void initComponents() {
        typePanel = new JPanel();
        spectrumComboBox = new JComboBox<>();
        strobeLabel = new JLabel();
        userDefinedPanel = new JPanel();
        setButtom = new JButton();
        pathTextField = new JTextField();
        jLabel2 = new JLabel();
        startSpinner = new JSpinner();
        jLabel1 = new JLabel();
        rangeSpinner = new JSpinner();
        loadButton = new JButton();

        setLayout(new GridBagLayout());

        setBorder(BorderFactory.createTitledBorder(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/simulation/Bundle").getString("TXT_spect_type")));
        typePanel.setLayout(new GridBagLayout());

        // Entry order defines the type codes sent to the provider: index 0 is the blackbody
        // emission text and index 1 the filtered blackbody text.
        spectrumComboBox.setModel(new DefaultComboBoxModel<>(new String[] { 
                ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/simulation/Bundle").getString("TXT_blackbody_emit"), 
                ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/simulation/Bundle").getString("TXT_filtered_blackbody") }));
        spectrumComboBox.setPreferredSize(new Dimension(120, 22));
        // The listener is attached after the model is set, so setting the model cannot reach the
        // handler while the provider field is still null.
        spectrumComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                spectrumComboBoxActionPerformed(evt);
            }
        });
        // Default constraints leave gridx and gridy relative, placing the combo box first in
        // typePanel, with the info label put in row 1 under it.
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.insets = new Insets(10, 10, 10, 10);
        typePanel.add(spectrumComboBox, gridBagConstraints1);

        strobeLabel.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/simulation/Bundle").getString("TXT_info"));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.insets = new Insets(10, 10, 10, 10);
        typePanel.add(strobeLabel, gridBagConstraints1);

        // typePanel also uses default placement, so it takes the first cell of this panel;
        // userDefinedPanel is placed at row 1 below it.
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        this.add(typePanel, gridBagConstraints1);

        userDefinedPanel.setLayout(new GridBagLayout());

        userDefinedPanel.setBorder(BorderFactory.createTitledBorder(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/simulation/Bundle").getString("TXT_user_defined")));
        setButtom.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/simulation/Bundle").getString("TXT_set_user_defined"));
        setButtom.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setButtomActionPerformed(evt);
            }
        });
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new Insets(5, 10, 5, 10);
        userDefinedPanel.add(setButtom, gridBagConstraints1);

        // No gridx or gridy is set, so the path field's cell depends on the set button added just
        // before it; moving that add changes where the field lands.
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new Insets(5, 10, 0, 0);
        userDefinedPanel.add(pathTextField, gridBagConstraints1);

        jLabel2.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/simulation/Bundle").getString("TXT_random_start")+": ");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new Insets(5, 10, 0, 0);
        userDefinedPanel.add(jLabel2, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new Insets(5, 0, 0, 10);
        // startSpinner and rangeSpinner keep the JSpinner default number model, an integer
        // starting at 0 with no bounds.
        userDefinedPanel.add(startSpinner, gridBagConstraints1);

        jLabel1.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/simulation/Bundle").getString("TXT_random_range")+": ");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new Insets(5, 10, 0, 0);
        userDefinedPanel.add(jLabel1, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new Insets(5, 0, 0, 10);
        userDefinedPanel.add(rangeSpinner, gridBagConstraints1);

        loadButton.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/simulation/Bundle").getString("TXT_load_file"));
        loadButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                loadButtonActionPerformed(evt);
            }
        });
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new Insets(5, 0, 0, 10);
        userDefinedPanel.add(loadButton, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        this.add(userDefinedPanel, gridBagConstraints1);

    }


    private JLabel jLabel1;
    private JLabel jLabel2;
    private JButton loadButton;
    private JTextField pathTextField;
    private JSpinner rangeSpinner;
    private JButton setButtom;
    private JComboBox spectrumComboBox;
    private JSpinner startSpinner;
    private JLabel strobeLabel;
    private JPanel typePanel;
    private JPanel userDefinedPanel;
    // </editor-fold>
    private void setButtomActionPerformed(ActionEvent evt) {
    }

    private void loadButtonActionPerformed(ActionEvent evt) {
    }

    private void spectrumComboBoxActionPerformed(ActionEvent evt) {
        // getSelectedIndex gives 0 or 1 for the two entries and -1 if nothing is selected; the
        // value is passed on unchanged.
        int type = this.spectrumComboBox.getSelectedIndex();

        // Called on each combo box action, which JComboBox fires even when the current entry is
        // chosen again, so the provider may receive the same type more than once.
        feature.setSpectrumType(type);
    }
    
}
