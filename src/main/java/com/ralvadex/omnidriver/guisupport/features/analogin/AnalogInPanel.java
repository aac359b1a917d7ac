/*
 * Shows the voltage read from an AnalogIn feature, either on demand or at a user-chosen interval,
 * and can copy each reading into the status bar through the FeaturePanel listeners. The interval
 * is entered as a spinner count plus a seconds, minutes or hours unit, which getTimeMagnitude and
 * getDisplayedUpdatePeriod turn into milliseconds. Periodic reads come from an inner UpdateThread.
 * It is created when periodic update is first enabled, or when the panel is shown with that option
 * ticked, is paused and resumed by the checkbox, and is ended when the panel is removed. Every
 * reading runs doUpdate on the event thread.
 */
package com.ralvadex.omnidriver.guisupport.features.analogin;

import com.ralvadex.omnidriver.features.analogin.AnalogIn;
import com.ralvadex.omnidriver.guisupport.features.FeaturePanel;
import com.ralvadex.omnidriver.interfaces.FeatureEvent;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ResourceBundle;

import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

public class AnalogInPanel extends FeaturePanel {
    
    private AnalogIn analogIn = null;
    private UpdateThread updateThread = null;
    /**
     * These limits are in milliseconds. updateSpinnerModel divides them by the unit size to set
     * the spinner bounds, so the one-week maximum gives 604800 seconds, 10080 minutes or 168
     * hours.
     */
    private long DEFAULT_UPDATE_PERIOD_MILLIS = 2000;
    private long MIN_UPDATE_PERIOD_MILLIS = 2000;
    private long MAX_UPDATE_PERIOD_MILLIS = 604800000;  // one week
    /**
     * Holds the current period in milliseconds, so a change of unit converts the value shown
     * instead of resetting it.
     */
    private long lastUpdateRate = DEFAULT_UPDATE_PERIOD_MILLIS;
    /**
     * Always prints three decimals and at least one integer digit, so 0.5 becomes "0.500" and
     * 2.34567 becomes "2.346".
     */
    private String voltageFormatString = "#######0.000";
    private DecimalFormat voltageFormat = null;
    private boolean updateStatusBar;
    /**
     * Holds the last status text built by doUpdate; it is cleared when periodic update is turned
     * off with the status bar option ticked.
     */
    private String text = ""; 
    /**
     * Prefixed to each status text and sent with every event; it is null until setSerialNumber is
     * called.
     */
    private String serialNumber;
    
    /** Creates new form AnalogInPanel */
    public AnalogInPanel(AnalogIn feature) {
        // initComponents must run first because finishSetup fills the combo box and spinner it
        // creates. analogIn is first used only when a reading is requested.
        initComponents ();
        finishSetup();
        analogIn = feature;
    }
    
    public void setSerialNumber(String sn) {
    	serialNumber = sn;
    }
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents () {//GEN-BEGIN:initComponents
        // The interval spinner, unit combo box and status bar checkbox start disabled and are
        // turned on only by ticking the periodic update checkbox.
        inputVoltageLabel = new javax.swing.JLabel();
        voltageInField = new javax.swing.JTextField();
        voltageLabel = new javax.swing.JLabel();
        updateInputVoltageButton = new javax.swing.JButton();
        updatePanel = new javax.swing.JPanel();
        updateIntervalSpinner = new javax.swing.JSpinner();
        enableUpdateCheckBox = new javax.swing.JCheckBox();
        updateIntervalComboBox = new javax.swing.JComboBox<Object>();
        updateIntervalLabel = new javax.swing.JLabel();
        statusBarCheckBox = new javax.swing.JCheckBox();

        setLayout(new java.awt.GridBagLayout());

        setBorder(javax.swing.BorderFactory.createTitledBorder("Analog Input"));
        inputVoltageLabel.setText("Input Voltage:");
        GridBagConstraints gridBagConstraints1;
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.insets = new java.awt.Insets(10, 10, 5, 5);
        add(inputVoltageLabel, gridBagConstraints1);
        voltageInField.setEditable(false);
        voltageInField.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        voltageInField.setText("0.000");
        voltageInField.setMinimumSize(new java.awt.Dimension(45, 19));
        voltageInField.setPreferredSize(new java.awt.Dimension(45, 19));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new java.awt.Insets(10, 0, 5, 0);
        add(voltageInField, gridBagConstraints1);
        voltageLabel.setText("Volts");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(10, 5, 5, 10);
        add(voltageLabel, gridBagConstraints1);
        updateInputVoltageButton.setText("Update Now");
        updateInputVoltageButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                updateInputVoltageButtonActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(5, 0, 5, 10);
        add(updateInputVoltageButton, gridBagConstraints1);
        updatePanel.setLayout(new GridBagLayout());
        updatePanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Automatic Update"));
        updateIntervalSpinner.setEnabled(false);
        updateIntervalSpinner.setMinimumSize(new java.awt.Dimension(45, 18));
        updateIntervalSpinner.setPreferredSize(new java.awt.Dimension(45, 18));
        updateIntervalSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                updateIntervalSpinnerStateChanged(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        updatePanel.add(updateIntervalSpinner, gridBagConstraints1);
        enableUpdateCheckBox.setText("Enable Periodic Update:");
        enableUpdateCheckBox.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        enableUpdateCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                enableUpdateCheckBoxActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.gridwidth = 3;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 5, 0);
        updatePanel.add(enableUpdateCheckBox, gridBagConstraints1);
        updateIntervalComboBox.setEnabled(false);
        updateIntervalComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                updateIntervalComboBoxActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 5, 0, 5);
        updatePanel.add(updateIntervalComboBox, gridBagConstraints1);
        updateIntervalLabel.setText("Update Interval:");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 0, 5);
        updatePanel.add(updateIntervalLabel, gridBagConstraints1);
        statusBarCheckBox.setText("Show in Status Bar:");
        statusBarCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        statusBarCheckBox.setEnabled(false);
        statusBarCheckBox.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        statusBarCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
        statusBarCheckBox.setMaximumSize(new java.awt.Dimension(115, 23));
        statusBarCheckBox.setMinimumSize(new java.awt.Dimension(115, 23));
        statusBarCheckBox.setPreferredSize(new java.awt.Dimension(115, 23));
        statusBarCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                statusBarCheckBoxActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.gridwidth = 3;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
        updatePanel.add(statusBarCheckBox, gridBagConstraints1);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.gridwidth = 3;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new java.awt.Insets(0, 10, 10, 10);
        add(updatePanel, gridBagConstraints1);
    }//GEN-END:initComponents

    /**
     * Has no body because doUpdate reads this checkbox on each reading, so a change shows at the
     * next reading.
     */
    private void statusBarCheckBoxActionPerformed (java.awt.event.ActionEvent evt) {//GEN-FIRST:event_statusBarCheckBoxActionPerformed
    }//GEN-LAST:event_statusBarCheckBoxActionPerformed

    /**
     * A unit change rebuilds the spinner in the new unit, then passes the resulting period to a
     * running thread. For example, 120 seconds switched to minutes shows 2, which is 120000 ms,
     * but 90 seconds shows 1, so the period drops to 60000 ms.
     */
    private void updateIntervalComboBoxActionPerformed (java.awt.event.ActionEvent evt) {//GEN-FIRST:event_updateIntervalComboBoxActionPerformed
        updateSpinnerModel();
        if (null != updateThread) updateThread.setUpdateRate(getDisplayedUpdatePeriod());
    }//GEN-LAST:event_updateIntervalComboBoxActionPerformed

    /**
     * Records the new period so a later unit change converts from it. A running thread reads the
     * new value at its next sleep chunk.
     */
    private void updateIntervalSpinnerStateChanged (javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_updateIntervalSpinnerStateChanged
        lastUpdateRate = getDisplayedUpdatePeriod();
        if (null != updateThread) updateThread.setUpdateRate(getDisplayedUpdatePeriod());
    }//GEN-LAST:event_updateIntervalSpinnerStateChanged

    private void updateInputVoltageButtonActionPerformed (java.awt.event.ActionEvent evt) {//GEN-FIRST:event_updateInputVoltageButtonActionPerformed
        doUpdate();
    }//GEN-LAST:event_updateInputVoltageButtonActionPerformed

    /**
     * Ticking enables the interval controls and starts the thread once or resumes it. Unticking
     * pauses the thread, blanks the field, unticks and disables the status bar option, and sends
     * an empty status text.
     */
    private void enableUpdateCheckBoxActionPerformed (java.awt.event.ActionEvent evt) {//GEN-FIRST:event_enableUpdateCheckBoxActionPerformed
        if (enableUpdateCheckBox.isSelected()) {
            updateIntervalSpinner.setEnabled(true);
            updateIntervalComboBox.setEnabled(true);
            statusBarCheckBox.setEnabled(true);
            
            if (null == updateThread) {
                updateThread = new UpdateThread();
                updateThread.start();
            }
            else {
                updateThread.pause(false);
            }
        }
        else {
            updateIntervalSpinner.setEnabled(false);
            updateIntervalComboBox.setEnabled(false);
            updateThread.pause(true);
            voltageInField.setText("");
            if(statusBarCheckBox.isSelected()) {
            	statusBarCheckBox.setSelected(false);
            	text = "";
            }
            statusBarCheckBox.setEnabled(false);
            // This is sent whether or not the status bar option was on, so any voltage text for
            // this serial number is replaced by an empty one.
            FeatureEvent f = new FeatureEvent(this, 0, "", serialNumber);
            this.fireUpdateStatusText(f);
        }
        
    }//GEN-LAST:event_enableUpdateCheckBoxActionPerformed

    /**
     * When the panel is shown again with periodic update still ticked, a new thread is started
     * with the displayed period, because removeNotify discarded the old one.
     */
    public void addNotify() {
        super.addNotify();
        if (enableUpdateCheckBox.isSelected() && null == updateThread) {
            updateThread = new UpdateThread();
            updateThread.setUpdateRate(getDisplayedUpdatePeriod());
            updateThread.start();
        }
    }

    /**
     * terminate must come before pause(false): a paused thread then wakes from its wait and finds
     * done already set, so its loops end. Setting the field to null lets addNotify start a fresh
     * thread later.
     */
    public void removeNotify() {
        super.removeNotify();
        if (null != updateThread) {
            updateThread.terminate();
            updateThread.pause(false);
            updateThread = null;
        }
    }

    /**
     * The unit items must be added in seconds, minutes, hours order, because getTimeMagnitude maps
     * indexes 0, 1 and 2 to them. The final updateSpinnerModel call builds the spinner for 2000 ms
     * in seconds: value 2, minimum 2, maximum 604800.
     */
    private void finishSetup() {
    	featureName = ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/analogin/Bundle").getString("TTL_feature");
        voltageFormat = new DecimalFormat(voltageFormatString);
        updateIntervalComboBox.addItem(new String(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/analogin/Bundle").getString("TXT_seconds")));
        updateIntervalComboBox.addItem(new String(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/analogin/Bundle").getString("TXT_minutes")));
        updateIntervalComboBox.addItem(new String(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/analogin/Bundle").getString("TXT_hours")));
        updateIntervalComboBox.setSelectedIndex(0);
        lastUpdateRate = DEFAULT_UPDATE_PERIOD_MILLIS;
        voltageInField.setText("");
        
        updateSpinnerModel();
    }
    
    /**
     * Multiplies the spinner count by the unit size, so 5 with minutes selected gives 5 × 60000 =
     * 300000 ms.
     */
    private long getDisplayedUpdatePeriod() {
        long multiplier = getTimeMagnitude();
        long timeValue = Long.parseLong(updateIntervalSpinner.getValue().toString());
        timeValue = timeValue * multiplier;
        return timeValue;
    }
    /**
     * In every shown caller this runs on the event thread, so the 100 ms sleep happens there
     * before each read. An IOException from the read leaves the field and the status text
     * unchanged.
     */
    private void doUpdate() {
    	try {
			Thread.sleep(100L);
		} catch (InterruptedException e) {
		
			e.printStackTrace();
		}
        String units = "";
        try {
            double voltage = analogIn.getVoltageIn();
            voltageInField.setText(voltageFormat.format(voltage));
            if (statusBarCheckBox.isSelected()) {
            	 // With the option on, a reading of 2.5 sends the serial number, ":", the bundle
            	 // label and "2.500V". With it off, an empty text is sent for this serial number.
            	 text = serialNumber +":"+ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/analogin/Bundle").getString("TXT_voltage") + voltageFormat.format(voltage) + "V";
                 FeatureEvent f = new FeatureEvent(this, 0, text, serialNumber);
                 this.fireUpdateStatusText(f);
            } 
       	        
            else {
            	 FeatureEvent f = new FeatureEvent(this, 0, "", serialNumber);
                 this.fireUpdateStatusText(f);
                
            }
        } catch (IOException e) {
            //do nothing
        }
    }
    
    /**
     * The cases fall through, multiplying as they go: hours give 60 × 60 × 1000 = 3600000, minutes
     * 60 × 1000 = 60000 and seconds 1000. With no selection (index -1), only default runs and the
     * result is 1.
     */
    private long getTimeMagnitude() {
        long returnMe = 0;
        int timeScale = updateIntervalComboBox.getSelectedIndex();
        
        // milliseconds per selected unit: seconds, minutes or hours
        long divisor = 1;
        switch (timeScale) {
            case 2:
                divisor *= 60;
            case 1:
                divisor *= 60;
            case 0:
                divisor *= 1000;
            default:
                returnMe = divisor;
        }
        
        return returnMe;
    }
    
    /**
     * Converts the saved period and the limits into the selected unit by integer division, with a
     * floor of 1. For example, 2000 ms in minutes gives value 1, minimum 1 and maximum 10080.
     * lastUpdateRate is then set to what the spinner now shows, here 60000 ms, so any rounding
     * becomes the new period.
     */
    private void updateSpinnerModel() {
        long divisor = getTimeMagnitude();
        SpinnerModel model = new SpinnerNumberModel(
            (int)Math.max(lastUpdateRate / divisor, 1),
            (int)Math.max(MIN_UPDATE_PERIOD_MILLIS / divisor, 1),
            (int)(MAX_UPDATE_PERIOD_MILLIS / divisor),
            1);
        updateIntervalSpinner.setModel(model);
        lastUpdateRate = getDisplayedUpdatePeriod();
    }
    
    /**
     * Posts a reading to the event thread, waits for the period, and repeats until done. Its
     * fields are volatile because the event thread sets them while this thread reads them.
     */
    private class UpdateThread extends Thread {
        volatile boolean paused = false;
        volatile boolean done = false;
        volatile long updatePeriod = DEFAULT_UPDATE_PERIOD_MILLIS;
        
        public void terminate() {
            done = true;
        }
        
        /**
         * Only a resume needs notify, and it must sit inside synchronized (this) because notify
         * requires holding the monitor that run waits on.
         */
        public void pause(boolean state) {
            paused = state;
            if (!paused) {
                synchronized (this)
                {
                    notify();
                }
            }
        }
        
        public void setUpdateRate(long sleepMillis) {
            updatePeriod = sleepMillis;
        }
        
        public void run() {
            long timeLeft;
            long timeSpentWaiting;
            while (!done) {
                // Waits in a loop, so a wakeup that comes while still paused goes back to waiting.
                if (paused) {
                    synchronized (this) {
                        try {
                            while (paused) this.wait();
                        }
                        catch (InterruptedException intE) {
                            intE.printStackTrace();
                        }
                    }
                }
                // On resume, a reading is taken at once, before the next wait. It runs on the event
                // thread, as for "Update Now", so the two never change the field at the same time.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        doUpdate();
                    }
                });
                timeSpentWaiting = 0;
                // sleep in chunks of at most one second
                while (!done && timeSpentWaiting < updatePeriod) {
                    try {
                        // Chunking lets terminate take effect within about a second and lets a new
                        // period be read at every chunk; 2500 ms sleeps 1000, 1000, then 500. If
                        // the period is cut below the time already waited, the loop ends at once.
                        timeLeft = updatePeriod - timeSpentWaiting;
                        if(timeLeft < 0) break;
                        else if (timeLeft > 1000) {
                            Thread.sleep(1000L);
                            timeSpentWaiting += 1000;
                        }
                        else {
                            Thread.sleep(timeLeft);
                            timeSpentWaiting += timeLeft;
                        }
                    } catch (InterruptedException exception) {
                        // An interrupt skips the rest of the current chunk without counting it, so
                        // that chunk's time is waited again.
                        exception.printStackTrace();
                    }
                }
            }
        }
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JCheckBox enableUpdateCheckBox;
    private javax.swing.JLabel inputVoltageLabel;
    private javax.swing.JCheckBox statusBarCheckBox;
    private javax.swing.JButton updateInputVoltageButton;
    private javax.swing.JComboBox updateIntervalComboBox;
    private javax.swing.JLabel updateIntervalLabel;
    private javax.swing.JSpinner updateIntervalSpinner;
    private javax.swing.JPanel updatePanel;
    private javax.swing.JTextField voltageInField;
    private javax.swing.JLabel voltageLabel;
    // End of variables declaration//GEN-END:variables
    
}
