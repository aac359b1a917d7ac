/*
 * Builds a Swing panel that shows an autonulling provider's scan status and scan value in two text
 * fields, with buttons below to refresh them. The constructor lays out the components, sets their
 * texts from the resource bundle, stores the provider, reads its configuration and fills both
 * fields once. After that, the update button calls update directly, while the reset toggle first
 * fetches the configuration again and then calls update. Every displayed value is read from the
 * provider at the moment of the click.
 */
package com.ralvadex.omnidriver.guisupport.features.autonulling;

import com.ralvadex.omnidriver.features.autonulling.Autonulling;
import com.ralvadex.omnidriver.features.autonulling.AutonullingConfiguration;
import com.ralvadex.omnidriver.guisupport.features.FeaturePanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Panel showing the autonulling scan status and value of an Autonulling provider.
 */
public class AutonullingPanel extends FeaturePanel {
    
    /**
     * finishSetup needs the buttons made by initComponents. update reads from autonulling, so it
     * must come after the assignment.
     */
    public AutonullingPanel(Autonulling provider) {
        initComponents();
        finishSetup();
        autonulling = provider;
        config = autonulling.getAutonullingConfiguration();
        update();
    }
    
    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jPanel1 = new JPanel();
        outerPanel = new JPanel();
        jPanel2 = new JPanel();
        writeToSpectrometer = new JButton();
        jLabel2 = new JLabel();
        jLabel4 = new JLabel();
        statusText = new JTextField();
        valueText = new JTextField();
        jPanel3 = new JPanel();
        applyButton = new JButton();
        resetButton = new JToggleButton();

        setLayout(new BorderLayout());

        outerPanel.setLayout(new GridBagLayout());

        // ResourceBundle.getBundle and getString throw MissingResourceException when the bundle or
        // a key cannot be found, so any missing text stops construction.
        outerPanel.setBorder(new TitledBorder(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/autonulling/Bundle").getString("TXT_autonull_config_status")));
        // jPanel2 places the labels in column 0, the text fields in column 2 and the update button
        // in row 4. Column 1 and rows 2 and 3 hold nothing, so GridBagLayout gives them no space,
        // and the gaps come only from the insets.
        jPanel2.setLayout(new GridBagLayout());

        jPanel2.setBorder(new EtchedBorder());
        // This button only re-reads status and value from the provider and writes nothing. Its
        // text is set in finishSetup.
        writeToSpectrometer.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                updateValuesActionPerformed(evt);
            }
        });

        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        // The top inset of 25 is the only thing that separates the button from the value row,
        // because the empty rows 2 and 3 take no height.
        gridBagConstraints1.insets = new Insets(25, 8, 12, 0);
        jPanel2.add(writeToSpectrometer, gridBagConstraints1);

        jLabel2.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/autonulling/Bundle").getString("LBL_autonulling_status"));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.SOUTH;
        gridBagConstraints1.insets = new Insets(6, 0, 0, 0);
        jPanel2.add(jLabel2, gridBagConstraints1);

        jLabel4.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/autonulling/Bundle").getString("LBL_autonlling_value"));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.insets = new Insets(6, 0, 0, 0);
        jPanel2.add(jLabel4, gridBagConstraints1);

        // Both the minimum and preferred sizes are fixed, so the field stays 60 by 20 whichever of
        // the two GridBagLayout uses. Without this, an empty field could shrink to almost no
        // width.
        statusText.setMinimumSize(new Dimension(60, 20));
        statusText.setPreferredSize(new Dimension(60, 20));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.SOUTH;
        gridBagConstraints1.insets = new Insets(6, 0, 0, 7);
        jPanel2.add(statusText, gridBagConstraints1);

        valueText.setMinimumSize(new Dimension(60, 20));
        valueText.setPreferredSize(new Dimension(60, 20));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = GridBagConstraints.SOUTH;
        gridBagConstraints1.insets = new Insets(6, 0, 0, 8);
        jPanel2.add(valueText, gridBagConstraints1);

        // Putting the bordered jPanel2 in row 0 and the button row in row 1 stacks the fields
        // above the apply and reset buttons.
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        outerPanel.add(jPanel2, gridBagConstraints1);

        // FlowLayout.LEFT keeps both buttons at their preferred sizes in one row. The row as a
        // whole is anchored SOUTHEAST when it is added to outerPanel.
        jPanel3.setLayout(new FlowLayout(FlowLayout.LEFT));

        applyButton.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/autonulling/Bundle").getString("LBL_apply"));
        applyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                applyButtonActionPerformed(evt);
            }
        });

        jPanel3.add(applyButton);

        resetButton.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/autonulling/Bundle").getString("LBL_reset"));
        resetButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                resetButtonActionPerformed(evt);
            }
        });

        jPanel3.add(resetButton);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = GridBagConstraints.SOUTHEAST;
        gridBagConstraints1.insets = new Insets(11, 0, 0, 0);
        outerPanel.add(jPanel3, gridBagConstraints1);

        // outerPanel fills this panel.
        add(outerPanel, BorderLayout.CENTER);

    }
    
    
    /**
     * The event is ignored. This refreshes both fields from the provider but keeps the stored
     * configuration, unlike the reset handler.
     */
    private void updateValuesActionPerformed(ActionEvent evt) {
        update();
    }
    
    /**
     * Fetches the configuration again before refreshing the displayed status and value.
     * resetButton is a toggle, so it alternates between pressed and released, and this runs on
     * every click either way.
     */
    private void resetButtonActionPerformed(ActionEvent evt) {
        // The new configuration replaces the one read in the constructor. It is fetched before
        // update runs, so the reset always reads the provider twice.
        config = autonulling.getAutonullingConfiguration();
        update();
    }
    
    private void applyButtonActionPerformed(ActionEvent evt) {
    }
    
    
    
    /**
     * Must run after initComponents, since it sets text on a button created there.
     */
    private void finishSetup() {
        featureName = ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/autonulling/Bundle").getString("TTL_feature");
        writeToSpectrometer.setText(ResourceBundle.getBundle( "com/ralvadex/omnidriver/guisupport/features/autonulling/Bundle").getString("TXT_update") );
    }
    
    
    /**
     * Reads from autonulling without a null check, so it may run only after the constructor has
     * assigned the provider; an earlier call would throw NullPointerException.
     */
    private void update() {
        // Concatenation turns each result into text whatever its type, and a null object shows as
        // "null". The status text gets a trailing space.
        statusText.setText(autonulling.getAutonullingScanStatus() + " ");
        valueText.setText(autonulling.getAutonullingScanValue() + "");
    }
    
    
    /**
     * Starts as null and is first set in the constructor, then replaced on each reset click.
     */
    private AutonullingConfiguration config = null;
    private Autonulling autonulling = null;
    
    private JButton applyButton;
    private JLabel jLabel2;
    private JLabel jLabel4;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel outerPanel;
    private JToggleButton resetButton;
    private JTextField statusText;
    private JTextField valueText;
    private JButton writeToSpectrometer;
    
}
