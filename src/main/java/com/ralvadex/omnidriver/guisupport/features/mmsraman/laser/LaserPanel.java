/*
 * Builds a Swing panel for viewing and editing the lasers of a LaserProvider: the wavelength of
 * the selected laser, which laser index is the default, and adding lasers up to the supported
 * count. The constructor lays out the widgets, stores the provider, then finishSetup fills both
 * combo boxes with indices 0 to enabled count minus one and loads a laser into the wavelength
 * field. The laser field is the shared state: the current-laser combo box replaces it, apply edits
 * it in memory only, save writes it through setLaserInfo and reset calls getLaserInfo before
 * re-reading it. Combo box positions are used directly as laser indices, so items must stay in
 * index order.
 */
package com.ralvadex.omnidriver.guisupport.features.mmsraman.laser;

import com.ralvadex.omnidriver.guisupport.features.FeaturePanel;
import com.ralvadex.omnidriver.spectrometer.mmsraman.features.laser.LaserProvider;
import com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer.Laser;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class LaserPanel extends FeaturePanel {
    /**
     * Source of every laser object and of the enabled, supported and default counts; it must be
     * set before finishSetup runs, because finishSetup and the combo box listeners it triggers
     * call it.
     */
    LaserProvider laserProvider;
    /**
     * Laser that the wavelength field, apply, save and reset act on;
     * currentLaserComboBoxActionPerformed replaces it whenever that combo box fires.
     */
    Laser laser;
    int laserPower;
    private JButton addButton;
    private JButton addLaserButton;
    private JButton applyButton;
    /**
     * Item position is taken as the laser index, which holds only while items are added in the
     * order 0, 1, 2 and so on.
     */
    private JComboBox currentLaserComboBox;
    private JLabel currentLaserLabel;
    private JPanel currentLaserPanel;
    /**
     * Like the current-laser box, its selected position is passed straight to the provider as the
     * default laser index.
     */
    private JComboBox defaultComboBox;
    private JLabel defaultLaserLabel;
    private ButtonGroup enabledbuttonGroup;
    private JTextField laserWavelengthTextField;
    private JRadioButton manualEnableRadioButton;
    private JPanel newLaserPanel;
    private JLabel nmLBL;
    /**
     * Read-only; finishSetup fills it with the supported laser count, not the enabled count, and
     * nothing here updates it after a laser is added.
     */
    private JTextField numLasers;
    private JLabel numLsrLBL;
    private JPanel propertiesPanel;
    private JRadioButton remoteEnabledRadioButton;
    private JButton resetButton;
    private JButton saveButton;
    private JLabel wavelengthLabel;
    private JTextField wl;
    private JLabel wlLBL;
    private JPanel wlPanel;


    /**
     * Order matters: initComponents creates the widgets that finishSetup fills, and the provider
     * is stored between them because finishSetup and the listeners it fires both call it.
     */
    public LaserPanel(LaserProvider laserProvider) {
        initComponents();
        this.laserProvider = laserProvider;
        finishSetup();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        enabledbuttonGroup = new ButtonGroup();
        wlPanel = new JPanel();
        wlLBL = new JLabel();
        wl = new JTextField();
        nmLBL = new JLabel();
        applyButton = new JButton();
        resetButton = new JButton();
        saveButton = new JButton();
        propertiesPanel = new JPanel();
        numLsrLBL = new JLabel();
        numLasers = new JTextField();
        addLaserButton = new JButton();
        defaultLaserLabel = new JLabel();
        defaultComboBox = new JComboBox();
        currentLaserPanel = new JPanel();
        currentLaserLabel = new JLabel();
        currentLaserComboBox = new JComboBox();
        newLaserPanel = new JPanel();
        wavelengthLabel = new JLabel();
        laserWavelengthTextField = new JTextField();
        remoteEnabledRadioButton = new JRadioButton();
        manualEnableRadioButton = new JRadioButton();
        addButton = new JButton();
        // The outer grid stacks the wavelength panel at row 1, the properties panel at row 2 and
        // the new-laser panel at row 3; the current-laser panel uses relative placement.
        setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints1;
        // Row 0 holds label, field and "nm" unit side by side; row 1 holds save, apply and reset
        // from left to right.
        wlPanel.setLayout(new GridBagLayout());
        wlPanel.setBorder(BorderFactory.createTitledBorder(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/laser/Bundle").getString("TXT_laser_wl")));
        wlLBL.setText(new StringBuffer().append(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/laser/Bundle").getString("TXT_laser_wl")).append(": ").toString());
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.insets = new Insets(10, 5, 0, 0);
        wlPanel.add(wlLBL, gridBagConstraints1);
        wl.setPreferredSize(new Dimension(50, 19));
        // Registered for every bound property of the field, not just its text, so any such change
        // turns on all three buttons.
        wl.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                wlPropertyChange(evt);
            }
        });

        // Each typed key enables the buttons, whether or not the text ends up different.
        wl.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                wlKeyTyped(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.insets = new Insets(10, 0, 0, 0);
        wlPanel.add(wl, gridBagConstraints1);
        nmLBL.setText("nm");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(10, 2, 0, 5);
        wlPanel.add(nmLBL, gridBagConstraints1);
        applyButton.setText(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/laser/Bundle").getString("TXT_apply"));
        applyButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                applyButtonActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.insets = new Insets(10, 0, 10, 0);
        wlPanel.add(applyButton, gridBagConstraints1);
        resetButton.setText(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/laser/Bundle").getString("TXT_reset"));
        resetButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                resetButtonActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.insets = new Insets(10, 0, 10, 0);
        wlPanel.add(resetButton, gridBagConstraints1);
        saveButton.setText(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/laser/Bundle").getString("TXT_save"));
        saveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.insets = new Insets(10, 0, 10, 0);
        wlPanel.add(saveButton, gridBagConstraints1);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        add(wlPanel, gridBagConstraints1);
        // Rows here are the supported count at 0, the default-laser choice at 1 and the add-laser
        // button at 2, spanning both columns.
        propertiesPanel.setLayout(new GridBagLayout());
        propertiesPanel.setBorder(BorderFactory.createTitledBorder(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/laser/Bundle").getString("TXT_props")));
        numLsrLBL.setText(new StringBuffer().append(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/laser/Bundle").getString("TXT_num_supported")).append(":").toString());
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.insets = new Insets(5, 5, 0, 5);
        propertiesPanel.add(numLsrLBL, gridBagConstraints1);
        numLasers.setEditable(false);
        numLasers.setPreferredSize(new Dimension(50, 20));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(5, 5, 0, 5);
        propertiesPanel.add(numLasers, gridBagConstraints1);
        addLaserButton.setText(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/laser/Bundle").getString("TXT_add"));
        addLaserButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addLaserButtonActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.insets = new Insets(5, 0, 10, 0);
        propertiesPanel.add(addLaserButton, gridBagConstraints1);
        defaultLaserLabel.setText(new StringBuffer().append(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/laser/Bundle").getString("TXT_default")).append(":").toString());
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.insets = new Insets(5, 0, 10, 5);
        propertiesPanel.add(defaultLaserLabel, gridBagConstraints1);
        defaultComboBox.setPreferredSize(new Dimension(20, 19));
        defaultComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                defaultComboBoxActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(5, 5, 10, 5);
        propertiesPanel.add(defaultComboBox, gridBagConstraints1);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        add(propertiesPanel, gridBagConstraints1);
        currentLaserPanel.setLayout(new GridBagLayout());
        currentLaserPanel.setBorder(BorderFactory.createTitledBorder(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/laser/Bundle").getString("TXT_current")));
        currentLaserLabel.setText(new StringBuffer().append(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/laser/Bundle").getString("TXT_current")).append(":").toString());
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.insets = new Insets(5, 0, 10, 0);
        currentLaserPanel.add(currentLaserLabel, gridBagConstraints1);
        currentLaserComboBox.setPreferredSize(new Dimension(50, 18));
        currentLaserComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                currentLaserComboBoxActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.insets = new Insets(5, 0, 10, 0);
        currentLaserPanel.add(currentLaserComboBox, gridBagConstraints1);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        add(currentLaserPanel, gridBagConstraints1);
        // With relative placement the remote radio lands at row 0; then come manual at row 1,
        // wavelength entry at row 2 and the add button at row 3. The panel stays hidden until
        // addLaserButtonActionPerformed shows it.
        newLaserPanel.setLayout(new GridBagLayout());
        newLaserPanel.setBorder(BorderFactory.createTitledBorder(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/laser/Bundle").getString("TXT_new")));
        wavelengthLabel.setText(new StringBuffer().append(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/laser/Bundle").getString("TXT_enter_wl")).append(":").toString());
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.insets = new Insets(5, 0, 10, 0);
        newLaserPanel.add(wavelengthLabel, gridBagConstraints1);
        laserWavelengthTextField.setPreferredSize(new Dimension(50, 20));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.insets = new Insets(5, 0, 10, 0);
        newLaserPanel.add(laserWavelengthTextField, gridBagConstraints1);
        // The group keeps remote and manual mutually exclusive; neither starts selected, so
        // isSelected on the remote button is false until the user picks it.
        enabledbuttonGroup.add(remoteEnabledRadioButton);
        remoteEnabledRadioButton.setText(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/laser/Bundle").getString("TXT_remote"));
        remoteEnabledRadioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        remoteEnabledRadioButton.setMargin(new Insets(0, 0, 0, 0));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.insets = new Insets(5, 0, 0, 0);
        newLaserPanel.add(remoteEnabledRadioButton, gridBagConstraints1);
        enabledbuttonGroup.add(manualEnableRadioButton);
        manualEnableRadioButton.setText(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/laser/Bundle").getString("TXT_manual"));
        manualEnableRadioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        manualEnableRadioButton.setMargin(new Insets(0, 0, 0, 0));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.insets = new Insets(5, 0, 0, 0);
        newLaserPanel.add(manualEnableRadioButton, gridBagConstraints1);
        addButton.setText(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/laser/Bundle").getString("TXT_add"));
        addButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addButtonActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.gridwidth = 2;
        newLaserPanel.add(addButton, gridBagConstraints1);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        add(newLaserPanel, gridBagConstraints1);
    }

    /**
     * The selected position becomes the default index, e.g. choosing the third item sends 2. This
     * also runs when finishSetup adds items or calls setSelectedIndex, because JComboBox fires
     * action events then.
     */
    private void defaultComboBoxActionPerformed(ActionEvent evt) {
        laserProvider.setDefaultLaser(defaultComboBox.getSelectedIndex());
    }

    /**
     * Any edit or property change on the field marks the wavelength as possibly unsaved, so save,
     * apply and reset all become available.
     */
    private void wlPropertyChange(java.beans.PropertyChangeEvent evt) {
        saveButton.setEnabled(true);
        applyButton.setEnabled(true);
        resetButton.setEnabled(true);
    }

    private void wlKeyTyped(KeyEvent evt) {
        saveButton.setEnabled(true);
        applyButton.setEnabled(true);
        resetButton.setEnabled(true);
    }

    /**
     * Calls getLaserInfo for the current laser's index, then shows the wavelength held by the
     * laser object, so the field reflects whatever that call leaves in it. Apply is left as it
     * was.
     */
    private void resetButtonActionPerformed(ActionEvent evt) {
        try {
            // On IOException the field and buttons are not touched and only the stack trace is
            // printed.
            laserProvider.getLaserInfo(laser.getLaserIndex());
            wl.setText(Float.toString(laser.getLaserWavelength()));
            resetButton.setEnabled(false);
            saveButton.setEnabled(false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike apply, this both copies the field into the laser object and writes it through
     * setLaserInfo. The buttons are disabled only when the write succeeds; after an IOException
     * they stay enabled so the user can retry.
     */
    private void saveButtonActionPerformed(ActionEvent evt) {
        String s = wl.getText();
        // Text that is not a number makes Float.valueOf throw NumberFormatException, which is not
        // caught here, so setLaserInfo is never reached.
        laser.setLaserWavelength(Float.valueOf(s).floatValue(), 0);
        try {
            laserProvider.setLaserInfo(laser.getLaserIndex());
            saveButton.setEnabled(false);
            resetButton.setEnabled(false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The new laser's index is the enabled count, e.g. with 2 enabled lasers it is 2.
     */
    private void addButtonActionPerformed(ActionEvent evt) {
        // Indices are zero-based and enabled lasers fill them from 0 upward, so the enabled count
        // is the first free slot; with 2 enabled lasers the new one takes index 2.
        int laserIndex = laserProvider.getNumberOfEnabledLasers();
        Laser laser = laserProvider.getLaser(laserIndex);
        // No radio selected counts as manual, since isSelected is then false.
        laser.setRemoteEnabled(remoteEnabledRadioButton.isSelected());
        // A blank or non-numeric entry throws NumberFormatException before setLaserInfo is called,
        // leaving the panel open.
        laser.setLaserWavelength(Float.parseFloat(laserWavelengthTextField.getText()), 0);
        try {
            // Writes the configured laser at the new index; only after this succeeds are the combo
            // boxes extended.
            laserProvider.setLaserInfo(laserIndex);
            Laser temp = laserProvider.getLaser(laserIndex);
            System.out.println(temp);
        } catch (IOException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this,
                    new StringBuffer().append(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/laser/Bundle").getString("TXT_could_not_create")).append(" ").append(laserIndex).append(".").toString(),
                    ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/laser/Bundle").getString("TXT_laser"),
                    JOptionPane.ERROR_MESSAGE);
            // Returning here leaves the combo boxes, the new-laser panel and the add-laser button
            // as they were, so the user can correct the entry and press add again.
            return;
        }
        JOptionPane.showMessageDialog(this,
                new StringBuffer().append(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/laser/Bundle").getString("TXT_number")).append(" ").append(laserIndex).append(" ").append(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/laser/Bundle").getString("TXT_has_been_added")).toString(),
                ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/laser/Bundle").getString("TXT_new"),
                JOptionPane.INFORMATION_MESSAGE);
        // Both boxes get the new index at their end, keeping position equal to index.
        currentLaserComboBox.addItem(new Integer(laserIndex));
        defaultComboBox.addItem(new Integer(laserIndex));
        // Selecting the just-added position fires currentLaserComboBoxActionPerformed, which makes
        // the new laser current and shows its wavelength.
        currentLaserComboBox.setSelectedIndex(laserIndex);
        newLaserPanel.setVisible(false);
        // The add-laser button was hidden when this panel was opened; it is shown again only if
        // the provider now reports room, e.g. supported 3 and enabled 2 after adding index 1.
        if (laserProvider.getNumberOfEnabledLasers() < laserProvider.getNumberOfSupportedLasers())
            addLaserButton.setVisible(true);
    }

    /**
     * Opens the new-laser form only while the enabled count is below the supported count, and
     * hides the add-laser button so only one form is open at a time.
     */
    private void addLaserButtonActionPerformed(ActionEvent evt) {
        if (laserProvider.getNumberOfEnabledLasers() < laserProvider.getNumberOfSupportedLasers()) {
            newLaserPanel.setVisible(true);
            addLaserButton.setVisible(false);
        }
    }

    /**
     * Uses the selected position as the laser index and refreshes the field from that laser; the
     * setText call may in turn trigger wlPropertyChange or wlKeyTyped only through their own
     * events, not directly.
     */
    private void currentLaserComboBoxActionPerformed(ActionEvent evt) {
        laser = laserProvider.getLaser(currentLaserComboBox.getSelectedIndex());
        wl.setText(Float.toString(laser.getLaserWavelength()));
    }

    /**
     * Changes only the in-memory laser object, with nothing sent to the provider; save then writes
     * it. Apply turns itself off until the field changes again, while save and reset become
     * available.
     */
    private void applyButtonActionPerformed(ActionEvent evt) {
        laser.setLaserWavelength(Float.valueOf(wl.getText()).floatValue(), 0);
        saveButton.setEnabled(true);
        applyButton.setEnabled(false);
        resetButton.setEnabled(true);
    }

    /**
     * Fills the widgets from the provider and ends with all three wavelength buttons disabled,
     * since filling the field and combo boxes may already have fired the listeners that enable
     * them.
     */
    public void finishSetup() {
        // featureName is inherited from FeaturePanel and is set here from the resource bundle.
        featureName = ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/laser/Bundle").getString("TTL_feature");
        int defaultLaser = laserProvider.getDefaultLaser();
        laser = laserProvider.getLaser(defaultLaser);
        // The new-laser form starts hidden; addLaserButtonActionPerformed shows it.
        newLaserPanel.setVisible(false);
        int numberOfLasers = laserProvider.getNumberOfEnabledLasers();
        numLasers.setText(Integer.toString(laserProvider.getNumberOfSupportedLasers()));
        // Items are index strings added in order, so with 3 enabled lasers both boxes hold "0",
        // "1", "2" and position equals index.
        for (int i = 0; i < numberOfLasers; i++) {
            currentLaserComboBox.addItem(Integer.toString(i));
            defaultComboBox.addItem(Integer.toString(i));
        }
        // Needs at least one enabled laser, since setSelectedIndex rejects index 0 on an empty box
        // with IllegalArgumentException. JComboBox fires action events here, so
        // currentLaserComboBoxActionPerformed replaces the default laser chosen above with laser
        // 0.
        currentLaserComboBox.setSelectedIndex(0);
        // This fires defaultComboBoxActionPerformed, which passes the same index back to
        // setDefaultLaser.
        defaultComboBox.setSelectedIndex(defaultLaser);
        wl.setText(Float.toString(laser.getLaserWavelength()));
        // When every supported laser is already enabled, e.g. 2 of 2, there is no free slot, so
        // the add-laser button is hidden from the start.
        if (numberOfLasers == laserProvider.getNumberOfSupportedLasers()) {
            addLaserButton.setVisible(false);
        }
        // Disabled last so that any enabling done by the listeners while the field was being
        // filled is undone and the loaded values count as unchanged.
        saveButton.setEnabled(false);
        applyButton.setEnabled(false);
        resetButton.setEnabled(false);
    }

}
