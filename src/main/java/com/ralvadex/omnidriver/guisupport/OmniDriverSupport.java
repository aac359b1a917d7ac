/*
 * Shows a small window that scans for spectrometers, lists them by name and opens a
 * SpectrometerGui for the one clicked. A scan fills the spectrometers array and the list in the
 * same order, so the clicked row indexes straight into the array. The click listener is added on
 * the first scan only, and the close button closes every spectrometer of the last scan before
 * disposing the frame. The three Swing components are declared as fields at the end of the class
 * and built in initComponents.
 */
package com.ralvadex.omnidriver.guisupport;

import com.ralvadex.omnidriver.spectrometer.Spectrometer;

/**
 * Main gui for interfacing with spectrometers.
 */
public class OmniDriverSupport extends javax.swing.JFrame {

    /**
     * Stays null until the scan button is pressed; each scan replaces it, and index i matches list
     * row i.
     */
    private Spectrometer[] spectrometers;

    /**
     * Guards addListeners so repeated scans leave exactly one mouse listener on the list, and one
     * click opens one window.
     */
    private boolean listenersAdded;

    /**
     * Creates new form OmniDriverSupport
     */
    public OmniDriverSupport() {
        initComponents();
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    //<editor-fold defaultstate="collapsed" desc=" Generated Code ">
    private void initComponents() {
        jButton1 = new javax.swing.JButton();
        list = new javax.swing.JList();
        closeButton = new javax.swing.JButton();

        getContentPane().setLayout(new java.awt.GridBagLayout());

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("OmniDriver Support");
        setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 10));
        jButton1.setText("Scan for Spectrometers");
        jButton1.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        // The scan button sits in the top-left cell, anchored to its left edge.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        getContentPane().add(jButton1, gridBagConstraints);

        list.setMinimumSize(new java.awt.Dimension(1, 1));
        list.setName("Spectrometer List");
        list.setPreferredSize(new java.awt.Dimension(150, 150));
        // The list occupies columns 1 to 4 and rows 0 to 3 and fills that area, so its 150 by 150
        // preferred size sets how tall those rows are.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.gridheight = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        getContentPane().add(list, gridBagConstraints);

        closeButton.setText("Close");
        closeButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });

        // Placing the close button in row 3 lines it up with the bottom row of the list's span; it
        // is stretched across column 0.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHWEST;
        getContentPane().add(closeButton, gridBagConstraints);

        // The frame takes its size from the preferred sizes of the three components.
        pack();
    }//</editor-fold>

    private void closeButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // The array is null until a scan has run, so this skips closing when nothing was found
        // yet.
        if (null != spectrometers) {
            // Each spectrometer has its own catch, so an IOException does not leave the
            // remaining spectrometers open. The frame is still hidden and disposed.
            for (int i = 0; i < spectrometers.length; i++) {
                try {
                    spectrometers[i].close();
                }//try
                catch (java.io.IOException io) {
                    System.out.println("Cannot close spectrometers.");
                }//catch spectrometer not found.
            }//for


        }//if
        setVisible(false);
        dispose();
    }

    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {
        spectrometers = com.ralvadex.omnidriver.spectrometer.SpectrometerFactory.getAllSpectrometers();
        // Names go in the same order as the array so a list row can be turned back into a
        // spectrometer; with no spectrometers the list becomes empty.
        String[] spectrometerNames = new String[spectrometers.length];
        for (int i = 0; i < spectrometers.length; i++) {
            spectrometerNames[i] = spectrometers[i].getName();
        }//for
        list.setListData(spectrometerNames);
        // Runs on each scan but returns at once after the first call.
        addListeners();
        repaint();
    }

    private void addListeners() {
        if (listenersAdded) {
            return;
        }
        listenersAdded = true;
        java.awt.event.MouseListener mouseListener =
                new java.awt.event.MouseAdapter() {

                    public void mouseClicked(java.awt.event.MouseEvent e) {
                        if (e.getClickCount() == 1) {
                            // locationToIndex picks the nearest row, not only a row directly under
                            // the pointer, so clicking in empty space below the entries opens the
                            // last one.
                            int index = list.locationToIndex(e.getPoint());
                            // An empty list yields no index to open.
                            if (index < 0) {
                                return;
                            }
                            String spec = (String) list.getSelectedValue();
                            System.out.println("Selected spectrometer " + spec);
                            // The spectrometer is taken by row index from the current array; the
                            // selected name above is only used for the printout.
                            com.ralvadex.omnidriver.guisupport.spectrometer.SpectrometerGui sgui = new com.ralvadex.omnidriver.guisupport.spectrometer.SpectrometerGui(spectrometers[index]);
                            sgui.setVisible(true);
                        }
                    }
                };
        list.addMouseListener(mouseListener);
    }

    /**
     * Main method to run this gui.
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // The frame is created and shown on the event dispatch thread, where Swing work belongs.
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                new OmniDriverSupport().setVisible(true);
            }
        });
    }
    // Variables declaration - do not modify
    private javax.swing.JButton closeButton;
    /**
     * Scan button; each press reloads the spectrometers and the list.
     */
    private javax.swing.JButton jButton1;
    /**
     * Rows are the names from the last scan, in the same order as spectrometers.
     */
    private javax.swing.JList list;
    // End of variables declaration
}
