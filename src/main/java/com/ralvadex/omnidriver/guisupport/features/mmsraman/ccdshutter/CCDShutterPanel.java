/*
 * Shows a CCD shutter's state in a small Swing panel and lets the user open or close it. The
 * constructor builds the widgets, stores the shutter, then calls refreshState, which reads
 * isShutterOpen and sets the status label and the two buttons to match. Each button handler sends
 * one command to the shutter and, on success, calls refreshState again so the label and buttons
 * follow the device.
 */
package com.ralvadex.omnidriver.guisupport.features.mmsraman.ccdshutter;

import com.ralvadex.omnidriver.guisupport.features.FeaturePanel;
import com.ralvadex.omnidriver.spectrometer.mmsraman.features.ccdshutter.CCDShutter;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class CCDShutterPanel extends FeaturePanel {

    /**
     * The device the panel reads and commands. refreshState and both button handlers dereference
     * it, so it must be set before any of them runs.
     */
    CCDShutter shutter;

    public CCDShutterPanel(CCDShutter shutter) {

        // The widgets must exist before refreshState runs below, because refreshState writes to
        // the label and both buttons.
        initComponents();

        this.shutter = shutter;

        featureName = ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/ccdshutter/Bundle").getString("TTL_feature");

        // Replaces the placeholder label text set in initComponents with the shutter's actual open
        // or closed state.
        refreshState();
    }

    private void initComponents() {
        buttonGroup1 = new ButtonGroup();
        jPanel1 = new JPanel();
        shutterStatus = new JLabel();
        openShutter = new JButton();
        closeShutter = new JButton();

        // Three rows in one column with a 10 pixel vertical gap, filled in the order added: status
        // label, open button, close button.
        jPanel1.setLayout(new GridLayout(3, 1, 0, 10));

        jPanel1.setBorder(BorderFactory.createTitledBorder(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/ccdshutter/Bundle").getString("TTL_feature")));
        shutterStatus.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/ccdshutter/Bundle").getString("TXT_shutter") + ": ");
        shutterStatus.setHorizontalTextPosition(SwingConstants.CENTER);
        jPanel1.add(shutterStatus);

        openShutter.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/ccdshutter/Bundle").getString("TXT_open_shutter"));
        openShutter.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openShutterActionPerformed(evt);
            }
        });
        {
            jPanel1.add(openShutter);
        }

        closeShutter.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/ccdshutter/Bundle").getString("TXT_close_shutter"));
        closeShutter.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                closeShutterActionPerformed(evt);
            }
        });
        {
            jPanel1.add(closeShutter);
        }
        add(jPanel1);
    }

    private void closeShutterActionPerformed(ActionEvent evt) {
        try {
            // If closeShutter throws, refreshState is skipped and the error only goes to the stack
            // trace, so the buttons keep their previous enabled state.
            shutter.closeShutter();
            refreshState();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void openShutterActionPerformed(ActionEvent evt) {
        try {
            shutter.openShutter();
            refreshState();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Enables only the button that would change the state. With the shutter open, the label shows
     * the open text, Close is enabled and Open is disabled; with it closed, the reverse holds, so
     * the user can never send the command for the state already reported.
     */
    public void refreshState() {
        boolean shutterOpen = shutter.isShutterOpen();
        // update text field and buttons based on current state of shutter
        if (shutterOpen == false) {
            shutterStatus.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/ccdshutter/Bundle").getString("TXT_closed"));
            closeShutter.setEnabled(false);
            openShutter.setEnabled(true);
        } else if (shutterOpen == true) {
            shutterStatus.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/ccdshutter/Bundle").getString("TXT_open"));
            closeShutter.setEnabled(true);
            openShutter.setEnabled(false);
        }
    }

    private ButtonGroup buttonGroup1;
    private javax.swing.JButton closeShutter;
    private JPanel jPanel1;
    private javax.swing.JButton openShutter;
    private javax.swing.JLabel shutterStatus;
}
