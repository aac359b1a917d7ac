/*
 * Lets a user find attached spectrometers and open a window for one of them. The scan button asks
 * SpectrometerFactory for all spectrometers, keeps them in an array and shows their names in the
 * list in the same order, so a list row number is also an array index. The first scan installs a
 * click listener that opens a SpectrometerGui for the clicked row. The close button closes every
 * spectrometer from the last scan and then hides and disposes the frame.
 */
package com.ralvadex.omnidriver;

import com.ralvadex.omnidriver.guisupport.spectrometer.SpectrometerGui;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerFactory;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.WindowConstants;

/**
 * Main gui for interfacing with spectrometers.
 */
public class OmniDriverSupport extends javax.swing.JFrame {

    /**
     * Null until the first scan, and replaced by each later scan; entry i is the spectrometer
     * whose name is shown at list row i.
     */
    private Spectrometer[] spectrometers;
    private JButton closeButton;
    private JButton jButton1;
    private JList list;
    /**
     * Set by addListeners so the list gets a single mouse listener however many scans run; a
     * second listener would open two windows per click.
     */
    private boolean listenersAdded;

    /**
     * Create the frame.
     */
    public OmniDriverSupport() {
        initComponents();
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jButton1 = new JButton();
        list = new JList();
        closeButton = new JButton();

        getContentPane().setLayout(new GridBagLayout());

        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setTitle("OmniDriver Support");
        setFont(new Font("Arial", Font.PLAIN, 10));

        jButton1.setText("Scan for Spectrometers");
        jButton1.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        // The scan button takes the top-left cell and is held to its left edge.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        getContentPane().add(jButton1, gridBagConstraints);

        list.setMinimumSize(new Dimension(1, 1));
        list.setName("Spectrometer List");
        list.setPreferredSize(new Dimension(150, 150));
        // The list starts in column 1 and spans four columns and four rows, filling them, so its
        // 150 by 150 preferred size sets the height of rows 0 to 3.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.gridheight = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        getContentPane().add(list, gridBagConstraints);

        closeButton.setText("Close");
        closeButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });

        // Row 3 is the last row of the list's span, so the close button sits in column 0 level
        // with the bottom of the list, stretched to the column width.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        getContentPane().add(closeButton, gridBagConstraints);

        // Sizes the frame from the preferred sizes set above.
        pack();
    }

    private void closeButtonActionPerformed(ActionEvent evt) {
        // Before any scan the array is null and there is nothing to close.
        if (null != spectrometers) {
            // Each spectrometer has its own catch, so an IOException does not leave the
            // remaining spectrometers open. The frame is still hidden and disposed.
            for (int i = 0; i < spectrometers.length; i++) {
                try {
                    spectrometers[i].close();
                }// try
                catch (IOException io) {
                    System.out.println("Cannot close spectrometers.");
                }// catch spectrometer not found.
            } // for


        }// if
        setVisible(false);
        dispose();
    }

    private void jButton1ActionPerformed(ActionEvent evt) {
        spectrometers = SpectrometerFactory.getAllSpectrometers();
        // Names are copied in array order, which the click listener relies on to map a row back to
        // a spectrometer; a scan that finds none leaves an empty list.
        String[] spectrometerNames = new String[spectrometers.length];
        for (int i = 0; i < spectrometers.length; i++) {
            spectrometerNames[i] = spectrometers[i].getName();
        }// for
        list.setListData(spectrometerNames);
        // Called on every scan but only acts the first time.
        addListeners();
        repaint();
    }

    private void addListeners() {
        if (listenersAdded) {
            return;
        }
        listenersAdded = true;
        MouseListener mouseListener = new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 1) {
                    // locationToIndex gives the row nearest the point, so a click below the last
                    // entry still opens the last spectrometer.
                    int index = list.locationToIndex(e.getPoint());
                    // An empty list yields no index to open.
                    if (index < 0) {
                        return;
                    }
                    String spec = (String) list.getSelectedValue();

                    System.out.println("Selected spectrometer " + spec);
                    // The window is picked by the clicked row index, not by the selected name,
                    // which is only printed.
                    SpectrometerGui sgui = new SpectrometerGui(spectrometers[index]);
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
        // Builds and shows the frame on the event dispatch thread, where Swing components are
        // meant to be created.
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                new OmniDriverSupport().setVisible(true);
            }
        });
    }
}
