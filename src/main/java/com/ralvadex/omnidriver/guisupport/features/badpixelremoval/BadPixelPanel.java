/*
 * Shows and edits the list of pixels marked bad on a BadPixelRemoval object, with one combo and
 * button pair to mark a pixel bad and another to restore one. The panel keeps its own copy of the
 * bad list and its count. Each button builds a new list, hands it to setBadPixels, then calls
 * setBadPixelsToSpectrometer, and rolls the copy back if either throws IOException. After each
 * change checkLimit sets which controls are enabled and what the status label says.
 * updatePixelComboBoxes then rebuilds both combos from the full pixel list and the bad list.
 */
package com.ralvadex.omnidriver.guisupport.features.badpixelremoval;

import com.ralvadex.omnidriver.features.badpixelremoval.BadPixelRemoval;
import com.ralvadex.omnidriver.guisupport.features.FeaturePanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class BadPixelPanel extends FeaturePanel {

    /**
     * Every pixel index the feature offers, read once in finishSetup; it fills the remove combo
     * before the bad ones are taken out.
     */
    int[] allPixels;
    /**
     * Current bad pixel list; stays null when the initial read fails, so the code that reads it
     * checks for null first.
     */
    int[] badPixels;
    /**
     * Kept equal to badPixels.length by the add and restore helpers; checkLimit decides which
     * controls are enabled from this count alone.
     */
    int numBadPixels;
    BadPixelRemoval badPixelRemoval;

    public BadPixelPanel(BadPixelRemoval badPixelRemoval) {
        // Components must exist before finishSetup runs, since it calls checkLimit and fills the
        // combos.
        initComponents();
        this.badPixelRemoval = badPixelRemoval;
        finishSetup();
    }

    private void initComponents() {
        removePanel = new JPanel();
        removePixelComboBox = new JComboBox();
        removeButton = new JButton();
        removePixelLabel = new JLabel();
        restorePanel = new JPanel();
        restorePixelLabel = new JLabel();
        restorePixelComboBox = new JComboBox();
        restoreButton = new JButton();
        statusLabel = new JLabel();

        setLayout(new GridBagLayout());

        setBorder(BorderFactory.createTitledBorder(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/badpixelremoval/Bundle").getString("TXT_bad_pixel")));
        removePanel.setLayout(new GridBagLayout());

        removePanel.setBorder(BorderFactory.createTitledBorder(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/badpixelremoval/Bundle").getString("TXT_remove_bad_pixel")));
        // The placeholder string is only used for sizing; updatePixelComboBoxes replaces it with
        // Integer items, which the button handlers cast back.
        removePixelComboBox.setModel(new DefaultComboBoxModel(new String[] {"000000"}));
        removePixelComboBox.setMinimumSize(new Dimension(60, 19));
        removePixelComboBox.setPreferredSize(new Dimension(60, 19));
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.insets = new Insets(5, 0, 0, 6);
        removePanel.add(removePixelComboBox, gridBagConstraints1);

        removeButton.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/badpixelremoval/Bundle").getString("TXT_remove"));
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeButtonActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
        removePanel.add(removeButton, gridBagConstraints1);

        removePixelLabel.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/badpixelremoval/Bundle").getString("TXT_remove_pixel") + ": ");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.insets = new Insets(5, 5, 0, 0);
        removePanel.add(removePixelLabel, gridBagConstraints1);

        add(removePanel, new GridBagConstraints());

        restorePanel.setLayout(new GridBagLayout());

        restorePanel.setBorder(BorderFactory.createTitledBorder(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/badpixelremoval/Bundle").getString("TXT_restore_pixels")));
        restorePixelLabel.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/badpixelremoval/Bundle").getString("TXT_restore_pixel") + ": ");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.insets = new Insets(5, 5, 0, 0);
        restorePanel.add(restorePixelLabel, gridBagConstraints1);

        restorePixelComboBox.setModel(new DefaultComboBoxModel(new String[] {"000000"}));
        restorePixelComboBox.setMinimumSize(new Dimension(60, 19));
        restorePixelComboBox.setPreferredSize(new Dimension(60, 19));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.insets = new Insets(5, 0, 0, 6);
        restorePanel.add(restorePixelComboBox, gridBagConstraints1);

        restoreButton.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/badpixelremoval/Bundle").getString("TXT_restore"));
        restoreButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                restoreButtonActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
        restorePanel.add(restoreButton, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.insets = new Insets(5, 0, 0, 0);
        add(restorePanel, gridBagConstraints1);

        // The label starts with blank text so it already takes up its row before any message is
        // shown.
        statusLabel.setForeground(new Color(255, 0, 0));
        statusLabel.setText("  ");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new Insets(5, 0, 0, 0);
        add(statusLabel, gridBagConstraints1);

    }

    private void restoreButtonActionPerformed(ActionEvent evt) {
        // The combo holds only the Integer objects added by updatePixelComboBoxes, so the cast
        // matches what was put in.
        Integer goodPixel = (Integer) restorePixelComboBox.getSelectedItem();
        // The local list and count change before the device write. If the write throws, both are
        // put back before the combos are rebuilt.
        int[] oldBadPixels = badPixels;
        int oldNumBadPixels = numBadPixels;
        // restoreBadPixels also lowers numBadPixels and calls checkLimit, so the count is already
        // changed when the write starts.
        badPixels = restoreBadPixels(goodPixel.intValue());
        try {
            badPixelRemoval.setBadPixels(badPixels);
            badPixelRemoval.setBadPixelsToSpectrometer();
        } catch(IOException ex) {
            ex.printStackTrace();
            badPixels = oldBadPixels;
            numBadPixels = oldNumBadPixels;
            checkLimit();
            statusLabel.setText(ex.toString());
        }
        updatePixelComboBoxes();
    }

    /**
     * Mirrors the restore handler: grow the list, write it, roll back the list and count on
     * IOException, then rebuild the combos.
     */
    private void removeButtonActionPerformed(ActionEvent evt) {
        Integer badPixel = (Integer) removePixelComboBox.getSelectedItem();
        int[] oldBadPixels = badPixels;
        int oldNumBadPixels = numBadPixels;
        // addBadPixels raises numBadPixels and runs checkLimit, so at 14 the remove controls turn
        // off before the write.
        badPixels = addBadPixels(badPixel.intValue());
        try {
            badPixelRemoval.setBadPixels(badPixels);
            badPixelRemoval.setBadPixelsToSpectrometer();
        } catch(IOException ex) {
            ex.printStackTrace();
            badPixels = oldBadPixels;
            numBadPixels = oldNumBadPixels;
            checkLimit();
            statusLabel.setText(ex.toString());
        }
        updatePixelComboBoxes();
    }

    /**
     * Public and separate from initComponents; it reads the device state into the panel's fields
     * and brings the controls in line with it.
     */
    public void finishSetup() {

        featureName = ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/badpixelremoval/Bundle").getString("TTL_feature");
        allPixels = badPixelRemoval.getAllPixels();
        try {
            // If this throws, badPixels stays null and numBadPixels stays 0. The remove controls
            // are disabled here, and checkLimit's zero branch does not turn them back on.
            badPixels = badPixelRemoval.getBadPixels();
        } catch(IOException ex) {
            ex.printStackTrace();
            removePixelComboBox.setEnabled(false);
            removeButton.setEnabled(false);
        }
        if(badPixels != null) {
            numBadPixels = badPixels.length;
        }
        checkLimit();
        updatePixelComboBoxes();
    }

    /**
     * Copies the current list into one slot more and puts the new pixel last; for example {5, 9,
     * 12} plus 20 gives {5, 9, 12, 20} and a count of 4.
     */
    private int[] addBadPixels(int badPixel) {
        int[] pixels = new int[numBadPixels + 1];
        // With no list yet, the count is 0, so the new array has one slot and only the new pixel.
        if(badPixels != null) {
            System.arraycopy(badPixels, 0, pixels, 0, numBadPixels);
        }
        pixels[pixels.length - 1] = badPixel;
        numBadPixels++;
        checkLimit();
        return pixels;
    }

    /**
     * Builds a list one shorter without goodPixel; for example {5, 9, 12} with 9 restored copies 5
     * and 12 into a length-2 array.
     */
    private int[] restoreBadPixels(int goodPixel) {
        int[] pixels = new int[numBadPixels - 1];
        int j = 0;
        // j only advances for kept entries, so kept pixels stay in order and pack to the front.
        for(int i = 0; i < numBadPixels; i++) {
            if(badPixels[i] != goodPixel) {
                pixels[j] = badPixels[i];
                j++;
            }
        }
        numBadPixels--;
        checkLimit();
        return pixels;
    }

    /**
     * Both combos are cleared and refilled on every call, so they never hold stale items from an
     * earlier list.
     */
    private void updatePixelComboBoxes() {
        removePixelComboBox.removeAllItems();
        restorePixelComboBox.removeAllItems();
        // Each pixel goes into the remove list first; the loop below takes out the bad ones.
        for(int i = 0; i < allPixels.length; i++) {
            removePixelComboBox.addItem(new Integer(allPixels[i]));
        }
        if(badPixels != null) {
            for(int i = 0; i < numBadPixels; i++) {
                restorePixelComboBox.addItem(new Integer(badPixels[i]));
                // removeItem finds the entry through Integer.equals, so a fresh Integer with the
                // same value removes the one added above.
                removePixelComboBox.removeItem(new Integer(badPixels[i]));
            }
        }
    }

    /**
     * Three states: at 14 or more bad pixels, marking more is turned off and a message shows; at
     * zero, restoring is turned off; otherwise all four controls are on.
     */
    public void checkLimit() {
        // Going from 13 to 14 disables remove but leaves the restore controls as they were; 13
        // falls to the last branch with everything enabled.
        if(numBadPixels >= 14) {
            statusLabel.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/badpixelremoval/Bundle").getString("TXT_cannot_store"));
            removePixelComboBox.setEnabled(false);
            removeButton.setEnabled(false);
        } else if(numBadPixels == 0) {
            statusLabel.setText(" ");
            restorePixelComboBox.setEnabled(false);
            restoreButton.setEnabled(false);
        } else {
            statusLabel.setText(" ");
            removePixelComboBox.setEnabled(true);
            removeButton.setEnabled(true);
            restorePixelComboBox.setEnabled(true);
            restoreButton.setEnabled(true);
        }
    }

    /**
     * Child components built in initComponents and kept as fields so the handlers and checkLimit
     * can change them.
     */
    private JButton removeButton;
    private JPanel removePanel;
    private JComboBox removePixelComboBox;
    private JLabel removePixelLabel;
    private JButton restoreButton;
    private JPanel restorePanel;
    private JComboBox restorePixelComboBox;
    private JLabel restorePixelLabel;
    private JLabel statusLabel;

}
