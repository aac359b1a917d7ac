/*
 * A dialog with a label and a progress bar whose text, range, value and indeterminate mode callers
 * set through thin setters. setVisible is overridden to latch: once the dialog has been hidden,
 * later requests to show it are ignored. getInstance builds a new modal instance on every call,
 * each owned by a fresh JFrame.
 */
package com.ralvadex.omnidriver.guisupport.features.mmsraman.firmware;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class ProgressDialog extends JDialog {

    /**
     * Creates new form ProgressDialog
     */
    public ProgressDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        progressBar = new JProgressBar();
        progressLabel = new JLabel();

        getContentPane().setLayout(new java.awt.GridBagLayout());

        // DISPOSE_ON_CLOSE releases the dialog's window resources when the user closes it, rather
        // than only hiding it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        progressBar.setPreferredSize(new java.awt.Dimension(250, 18));
        GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 20, 10);
        getContentPane().add(progressBar, gridBagConstraints);

        progressLabel.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/firmware/Bundle").getString("LBL_progress"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 5);
        getContentPane().add(progressLabel, gridBagConstraints);

        // Sizes the dialog to its contents, including the 250 by 18 bar and the surrounding
        // insets.
        pack();
    }

    public void setLabelText(String text) {
        progressLabel.setText(text);
    }

    public void setProgressBarLimits(int min, int max) {
        progressBar.setMinimum(min);
        progressBar.setMaximum(max);
    }

    public void setProgressBarValue(int n) {
        progressBar.setValue(n);
    }

    public void setIndeterminate(boolean b) {
        progressBar.setIndeterminate(b);
    }

    /**
     * String painting is off by default, so the bar shows no text until this method is first
     * called.
     */
    public void setProgressBarText(String text) {
        progressBar.setString(text);
        progressBar.setStringPainted(true);
    }

    /**
     * Latched to true by the first setVisible(false) and never reset.
     */
    private boolean alreadyClosed = false;

    /**
     * For a modal instance, setVisible(true) blocks the caller until the dialog is hidden. After
     * any setVisible(false), a later setVisible(true) does nothing.
     */
    @Override
    public void setVisible(boolean b) {

        // once closed, the dialog is never shown again
        if( false == b ) {
            alreadyClosed = true;
            super.setVisible(b);
        } else {
            if( false == alreadyClosed ) {
                super.setVisible(b);
            }
        }

    }

    public static ProgressDialog getInstance() {
        // Each call creates a new dialog with its own hidden JFrame owner, so separate instances
        // share no latch state.
        return new ProgressDialog( new JFrame(), true );
    }

    // Variables declaration - do not modify
    private JProgressBar progressBar;
    private JLabel progressLabel;
    // End of variables declaration
}
