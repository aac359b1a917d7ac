/*
 * Swing panel that reads a spectrometer's CCD temperature, shows it in Celsius, Fahrenheit or
 * Kelvin, and switches temperature regulation and its setpoint on the device. Every reading goes
 * through doUpdate, which reads the device, refreshes the regulation labels and calls
 * refreshDisplay to format the value and, while the status bar box is on, publish it through the
 * inherited status events. Readings are triggered by the constructor, the Update Now button,
 * setpoint changes and an optional UpdateThread that posts doUpdate to the event thread at a
 * period kept in milliseconds but shown in seconds, minutes or hours. The thread is started by the
 * periodic update box or addNotify, paused by unchecking the box, and ended by removeNotify or
 * focus loss. Fields such as updateStatusBar and temperatureRegulation mirror the check boxes so
 * the handlers and the thread's readings share one state.
 */
package com.ralvadex.omnidriver.guisupport.features.mmsraman.ccdtemperature;

import com.ralvadex.omnidriver.guisupport.features.FeaturePanel;
import com.ralvadex.omnidriver.interfaces.FeatureEvent;
import com.ralvadex.omnidriver.spectrometer.mmsraman.features.ccdtemperature.CCDTemperature;
import com.ralvadex.utilities.TemperatureConversion;

import java.awt.Color;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ResourceBundle;

import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

/**
 * Panel that shows the CCD temperature in a chosen unit. A background thread can have the reading
 * refreshed periodically and published to the status bar, and the panel sets regulation and its
 * setpoint on the device.
 */
public class CCDTemperaturePanel extends FeaturePanel {

    /**
     * Periods are in milliseconds; 2000 ms is both the starting period and the floor, so in
     * seconds the spinner starts at 2 and cannot go below 2.
     */
    private long DEFAULT_UPDATE_PERIOD_MILLIS = 2000;
    private long MIN_UPDATE_PERIOD_MILLIS = 2000;
    /**
     * One week: 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, computed in int arithmetic and still
     * below the int limit; it gives spinner maxima of 604800 seconds, 10080 minutes or 168 hours.
     */
    private long MAX_UPDATE_PERIOD_MILLIS = 7 * 24 * 60 * 60 * 1000;
    /**
     * Last chosen period in milliseconds, kept so that a change of unit can convert it: 120000 ms
     * shows as 120 seconds or as 2 minutes.
     */
    private long lastUpdateRate = DEFAULT_UPDATE_PERIOD_MILLIS;
    /**
     * Last reading in Celsius and NaN until doUpdate reads the device; every unit shown is
     * converted from this one value.
     */
    private double celsius = Double.NaN;
    /**
     * Set by the first successful read; while false, refreshDisplay empties the temperature field
     * instead of formatting celsius.
     */
    private boolean valid = false;
    /**
     * Always two decimals and at least one integer digit: 0.5 prints as 0.50 and 273.15 as 273.15.
     */
    private String temperatureFormatString = "#######0.00";
    private DecimalFormat temperatureFormat = null;
    /**
     * Null while no periodic updates run; a new thread is built each time one is needed after
     * terminate, since a Java thread cannot be started twice.
     */
    private UpdateThread updateThread = null;
    /**
     * Background loop that queues one reading on the event thread and then waits updatePeriod
     * milliseconds, until terminate is called. Its flags are written from the event thread: pause
     * blocks it at the top of the next cycle, and setUpdateRate takes effect within the current
     * wait.
     */
    private class UpdateThread extends Thread {
        boolean paused = false;
        /**
         * volatile so that terminate, called on the event thread, is seen by the loop checks
         * without a lock.
         */
        volatile boolean done = false;
        long updatePeriod = DEFAULT_UPDATE_PERIOD_MILLIS;

        /**
         * Only sets the flag; a paused thread also needs pause(false) to leave its wait, which is
         * why both callers call both.
         */
        public void terminate(){done = true;}

        public void pause(boolean state) {
            paused = state;
            if (!paused) {
                // notify needs the monitor that wait holds and is sent only on resume; pausing
                // just sets the flag, which the loop checks at its next cycle.
                synchronized(this) {notify();}
            }
        }

        public void setUpdateRate(long sleepMillis) {
            updatePeriod = sleepMillis;
        }

        public void run(){
            while (!done) {
                // Because the wait comes before the post, a paused thread woken by terminate still
                // queues one reading before it sees done.
                if (paused) {
                    synchronized(this) {
                        // The wait sits in a loop on paused, so a spurious wakeup goes back to
                        // waiting; an interrupt leaves the loop through the catch and the cycle
                        // goes on.
                        try {
                            while (paused) wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The reading runs on the event thread, where the check boxes change the status
                // bar flag and text, so a poll cannot post a message after they clear it. Read
                // failures are printed and the loop keeps running, so one failed read does not
                // stop periodic updates.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        try {
                            doUpdate();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                // Counts only completed sleeps; an interrupted sleep adds nothing, so that slice
                // is retried. Example: a 2500 ms period sleeps 1000, 1000 and then 500 ms.
                long timeSpentWaiting = 0;
                // Sleeping in slices of at most one second makes the loop re-read updatePeriod at
                // each slice. A shorter period set through setUpdateRate ends the current wait
                // early, and a longer one extends it. terminate is noticed between slices; pause
                // only after the whole wait.
                while (!done && timeSpentWaiting < updatePeriod) {
                    try {
                        long timeLeft = updatePeriod - timeSpentWaiting;
                        // The loop test passed, but setUpdateRate may have lowered updatePeriod
                        // since then, leaving nothing to wait for.
                        if (timeLeft < 0)
                            break;
                        else if (timeLeft > 1000) {
                            Thread.sleep(1000);
                            timeSpentWaiting += 1000;
                        } else {
                            Thread.sleep(timeLeft);
                            timeSpentWaiting += timeLeft;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    /**
     * Device feature that every read and write goes through; set once by the constructor, and
     * finishSetup calls its methods directly.
     */
    CCDTemperature temperature;
    /**
     * Mirrors the regulation check box; loaded from the device in finishSetup and changed in
     * enableTempRegActionPerformed.
     */
    private boolean temperatureRegulation;
    /**
     * Mirrors statusBarCheckBox; refreshDisplay publishes a reading only while it is true.
     */
    private boolean updateStatusBar;
    /**
     * After a published reading this holds the full status message, prefix and units included,
     * which autoUpdateCheckBoxActionPerformed hands to fireClearStatusText; otherwise it holds the
     * bare formatted number.
     */
    private String text = "";

    /** Creates new form CCDTemperaturePanel */
    public CCDTemperaturePanel(CCDTemperature temp) {
        // Order matters: the widgets exist before finishSetup fills them, temperature is set
        // before finishSetup queries it, and the first doUpdate runs after the setpoint spinner
        // has its device model. A failed first read is only printed, leaving an empty temperature
        // field.
        initComponents();
        temperature = temp;
        finishSetup();
        try {
            doUpdate();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        java.awt.GridBagConstraints gridBagConstraints;

        mainPanel = new javax.swing.JPanel();
        updatePanel = new javax.swing.JPanel();
        autoUpdateCheckBox = new javax.swing.JCheckBox();
        updatePeriodUnitsComboBox = new javax.swing.JComboBox();
        updatePeriodSpinner = new javax.swing.JSpinner();
        updateIntervalLabel = new javax.swing.JLabel();
        statusBarCheckBox = new javax.swing.JCheckBox();
        tempRegPanel = new javax.swing.JPanel();
        thermFaultStatusLBL = new javax.swing.JLabel();
        thermFaultStatus = new javax.swing.JLabel();
        javax.swing.JLabel tempLockLBL = new javax.swing.JLabel();
        tempLock = new javax.swing.JLabel();
        setpointSpinner = new javax.swing.JSpinner();
        setpointLBL = new javax.swing.JLabel();
        setpointUnitsComboBox = new javax.swing.JComboBox();
        enableTempReg = new javax.swing.JCheckBox();
        tempPanel = new javax.swing.JPanel();
        temperatureLabel = new javax.swing.JLabel();
        temperatureField = new javax.swing.JTextField();
        temperatureUnitsComboBox = new javax.swing.JComboBox();
        updateTemperatureButton = new javax.swing.JButton();

        // Losing focus ends periodic updates through formFocusLost.
        addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                formFocusLost(evt);
            }
        });

        mainPanel.setLayout(new java.awt.GridBagLayout());

        mainPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("CCD Temperature"));
        updatePanel.setLayout(new java.awt.GridBagLayout());

        updatePanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Automatic Update"));
        autoUpdateCheckBox.setText("Enable Periodic Update:");
        autoUpdateCheckBox.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        autoUpdateCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                autoUpdateCheckBoxActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        updatePanel.add(autoUpdateCheckBox, gridBagConstraints);

        // The period controls and the status bar box start disabled and are enabled only while the
        // periodic update box is checked.
        updatePeriodUnitsComboBox.setEnabled(false);
        updatePeriodUnitsComboBox.setPreferredSize(new java.awt.Dimension(75, 20));
        updatePeriodUnitsComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                updatePeriodUnitsComboBoxActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 5);
        updatePanel.add(updatePeriodUnitsComboBox, gridBagConstraints);

        updatePeriodSpinner.setEnabled(false);
        updatePeriodSpinner.setMinimumSize(new java.awt.Dimension(75, 18));
        updatePeriodSpinner.setPreferredSize(new java.awt.Dimension(75, 18));
        updatePeriodSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                updatePeriodSpinnerStateChanged(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        updatePanel.add(updatePeriodSpinner, gridBagConstraints);

        updateIntervalLabel.setText("Update Interval:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 5);
        updatePanel.add(updateIntervalLabel, gridBagConstraints);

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

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        updatePanel.add(statusBarCheckBox, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 10, 10);
        mainPanel.add(updatePanel, gridBagConstraints);

        tempRegPanel.setLayout(new java.awt.GridBagLayout());

        tempRegPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("CCD Temperature Regulation"));
        thermFaultStatusLBL.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        thermFaultStatusLBL.setText("Thermistor fault status:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 5);
        tempRegPanel.add(thermFaultStatusLBL, gridBagConstraints);

        // Placeholder texts; setTemperatureRegulation, called from finishSetup, replaces them with
        // bundle text or blanks them.
        thermFaultStatus.setText(" OK");
        thermFaultStatus.setPreferredSize(new java.awt.Dimension(200, 15));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 5);
        tempRegPanel.add(thermFaultStatus, gridBagConstraints);

        tempLockLBL.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        tempLockLBL.setText("CCD Temp Lock:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        tempRegPanel.add(tempLockLBL, gridBagConstraints);

        tempLock.setText(" Within +/- 0.1 C of Set point");
        tempLock.setPreferredSize(new java.awt.Dimension(200, 15));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 0);
        tempRegPanel.add(tempLock, gridBagConstraints);

        setpointSpinner.setMinimumSize(new java.awt.Dimension(75, 18));
        setpointSpinner.setPreferredSize(new java.awt.Dimension(75, 18));
        setpointSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                setpointSpinnerStateChanged(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        tempRegPanel.add(setpointSpinner, gridBagConstraints);

        setpointLBL.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        setpointLBL.setText("CCD Temperature Set point:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        tempRegPanel.add(setpointLBL, gridBagConstraints);

        // Celsius is the only setpoint unit listed, and the spinner value goes to the device as
        // entered.
        setpointUnitsComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Celsius" }));
        setpointUnitsComboBox.setPreferredSize(new java.awt.Dimension(75, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        tempRegPanel.add(setpointUnitsComboBox, gridBagConstraints);

        enableTempReg.setText("Enable Temperature Regulation: ");
        enableTempReg.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        enableTempReg.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        enableTempReg.setMargin(new java.awt.Insets(0, 0, 0, 0));
        enableTempReg.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                enableTempRegActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 75);
        tempRegPanel.add(enableTempReg, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 10, 10);
        mainPanel.add(tempRegPanel, gridBagConstraints);

        tempPanel.setLayout(new java.awt.GridBagLayout());

        temperatureLabel.setText("CCD Temperature:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(10, 30, 10, 5);
        tempPanel.add(temperatureLabel, gridBagConstraints);

        // Read-only; only refreshDisplay writes it once the constructor has finished.
        temperatureField.setEditable(false);
        temperatureField.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        temperatureField.setText("0.00");
        temperatureField.setMinimumSize(new java.awt.Dimension(75, 18));
        temperatureField.setPreferredSize(new java.awt.Dimension(75, 18));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 10, 0);
        tempPanel.add(temperatureField, gridBagConstraints);

        // Units are added in finishSetup as Celsius, Fahrenheit, Kelvin, matching the indices 0 to
        // 2 that refreshDisplay switches on.
        temperatureUnitsComboBox.setPreferredSize(new java.awt.Dimension(75, 20));
        temperatureUnitsComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                temperatureUnitsComboBoxActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 10, 10);
        tempPanel.add(temperatureUnitsComboBox, gridBagConstraints);

        updateTemperatureButton.setText("Update Now");
        updateTemperatureButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                updateTemperatureButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        tempPanel.add(updateTemperatureButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 10, 10);
        mainPanel.add(tempPanel, gridBagConstraints);

        add(mainPanel);

    }//GEN-END:initComponents

    private void statusBarCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_statusBarCheckBoxActionPerformed
        // Only the flag changes here; the next valid reading is the first one published.
        updateStatusBar = statusBarCheckBox.isSelected();
	}//GEN-LAST:event_statusBarCheckBoxActionPerformed

	private void enableTempRegActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_enableTempRegActionPerformed
        // Sends the new state, rebuilds the controls, reloads the setpoint spinner from the
        // device's current setpoint and limits, then sends regulation and that setpoint together.
        // A failed combined write is only printed, and the controls keep showing the new state.
        temperatureRegulation = enableTempReg.isSelected();
        temperature.setTemperatureRegulation(temperatureRegulation);
        setTemperatureRegulation(temperatureRegulation);
        updateSetpointSpinnerModel();
        try {
            temperature.setCCDTemperatureInfo(temperatureRegulation,
                    Float.parseFloat(setpointSpinner.getValue().toString()));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (temperatureRegulation) {
            enableTempReg.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/ccdtemperature/Bundle").getString("TXT_disable"));
        } else {
            enableTempReg.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/ccdtemperature/Bundle").getString("TXT_enable"));
        }
	}//GEN-LAST:event_enableTempRegActionPerformed

	private void formFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_formFocusLost
        // Losing focus stops the thread and resets the controls. setSelected fires no action
        // event, so autoUpdateCheckBoxActionPerformed does not run here. The thread exits within
        // one sleep slice; a paused one is woken to end. Checking the box again starts a new one.
        if (null != updateThread) {
            updateThread.terminate();
            updateThread.pause(false);
            updateThread = null;
        }
        updatePeriodSpinner.setEnabled(false);
        updatePeriodUnitsComboBox.setEnabled(false);
        autoUpdateCheckBox.setSelected(false);
	}//GEN-LAST:event_formFocusLost

	private void setpointSpinnerStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_setpointSpinnerStateChanged
        // The spinner holds a Double, so its text parses as a float, such as -10.0. Regulation is
        // passed as true because the spinner is enabled only while regulation is on; doUpdate then
        // checks the lock label against the new setpoint.
        float f = Float.parseFloat(setpointSpinner.getValue().toString());
        try {
            temperature.setCCDTemperatureInfo(true, f);
            doUpdate();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
	}//GEN-LAST:event_setpointSpinnerStateChanged

	private void updatePeriodSpinnerStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_updatePeriodSpinnerStateChanged
        // Stored in milliseconds so a later unit change converts from it; a running thread picks
        // up the new period inside its current wait.
        lastUpdateRate = getDisplayedUpdatePeriod();
        if (null != updateThread)
            updateThread.setUpdateRate(getDisplayedUpdatePeriod());
	}//GEN-LAST:event_updatePeriodSpinnerStateChanged

	private void updatePeriodUnitsComboBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_updatePeriodUnitsComboBoxActionPerformed
        // updateSpinnerModel converts the stored period to the new unit, rounding down to at least
        // 1: 120 seconds become 2 minutes, 90 seconds become 1 minute (60000 ms), and 120 seconds
        // become 1 hour.
        updateSpinnerModel();
        if (null != updateThread)
            updateThread.setUpdateRate(getDisplayedUpdatePeriod());
	}//GEN-LAST:event_updatePeriodUnitsComboBoxActionPerformed

	private void autoUpdateCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_autoUpdateCheckBoxActionPerformed
        // An existing thread is only paused, so it is resumed rather than replaced; a new one gets
        // its period before start so its first wait uses the shown value.
        if (autoUpdateCheckBox.isSelected()) {
            if (null == updateThread) {
                updateThread = new UpdateThread();
                updateThread.setUpdateRate(getDisplayedUpdatePeriod());
                updateThread.start();
            } else
                updateThread.pause(false);
            updatePeriodSpinner.setEnabled(true);
            updatePeriodUnitsComboBox.setEnabled(true);
            statusBarCheckBox.setEnabled(true);
        } else {
            updatePeriodSpinner.setEnabled(false);
            updatePeriodUnitsComboBox.setEnabled(false);
            // The thread stays alive so checking the box again resumes it rather than building
            // another.
            updateThread.pause(true);
            if (updateStatusBar) {
                // The message is cleared with the text it was published with, so text must still
                // hold the last status message at this point.
                fireClearStatusText(text);
                statusBarCheckBox.setSelected(false);
                // setSelected fires no action event, so keep the flag in step with the box
                updateStatusBar = false;
                text = "";
            }
            statusBarCheckBox.setEnabled(false);
        }
	 }//GEN-LAST:event_autoUpdateCheckBoxActionPerformed

	private void updateTemperatureButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_updateTemperatureButtonActionPerformed
        try {
            // The read runs on the event thread, so the window does not repaint during the device
            // read and the 100 ms wait in refreshDisplay.
            doUpdate();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
	}//GEN-LAST:event_updateTemperatureButtonActionPerformed

	private void temperatureUnitsComboBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_temperatureUnitsComboBoxActionPerformed
        // Reformats the stored celsius value in the newly chosen unit without reading the device.
        refreshDisplay();
	}//GEN-LAST:event_temperatureUnitsComboBoxActionPerformed

    public void addNotify() {
        super.addNotify();
        // Restarts updates when the panel gets a displayable parent again while the box is still
        // checked, as after removeNotify; after focus loss the box is unchecked, so nothing
        // starts.
        if (autoUpdateCheckBox.isSelected() && null == updateThread) {
            updateThread = new UpdateThread();
            updateThread.setUpdateRate(getDisplayedUpdatePeriod());
            updateThread.start();
        }
    }

    public void removeNotify() {
        super.removeNotify();
        // Ends the thread whenever the panel loses its displayable parent, so no readings are
        // posted for a removed panel; the box stays checked so addNotify can start a new thread.
        if (null != updateThread) {
            updateThread.terminate();
            updateThread.pause(false);
            updateThread = null;
        }
    }

    private void finishSetup() {
        // featureName comes from FeaturePanel and is read from the same Bundle resource as all
        // other texts.
        featureName = ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/ccdtemperature/Bundle").getString("TTL_feature");
        temperatureFormat = new DecimalFormat(temperatureFormatString);
        temperatureField.setText(Float.toString(temperature.getThermistor()));
        // Adding the first item to an empty combo box selects it and fires its action listener, so
        // refreshDisplay runs here; valid is still false, so the field is emptied until the
        // constructor's doUpdate fills it.
        temperatureUnitsComboBox.addItem(new String(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/ccdtemperature/Bundle").getString("TXT_celsius")));
        temperatureUnitsComboBox.addItem(new String(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/ccdtemperature/Bundle").getString("TXT_fahrenheit")));
        temperatureUnitsComboBox.addItem(new String(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/ccdtemperature/Bundle").getString("TXT_kelvin")));
        // Adding seconds likewise selects it and fires updatePeriodUnitsComboBoxActionPerformed,
        // which gives the period spinner its first model: 2000 / 1000 = 2 seconds, minimum 2,
        // maximum 604800.
        updatePeriodUnitsComboBox.addItem(new String(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/ccdtemperature/Bundle").getString("TXT_seconds")));
        updatePeriodUnitsComboBox.addItem(new String(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/ccdtemperature/Bundle").getString("TXT_minutes")));
        updatePeriodUnitsComboBox.addItem(new String(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/ccdtemperature/Bundle").getString("TXT_hours")));
        // celsius is still NaN here and NaN is never within 0.1 of the setpoint, so if regulation
        // is on the lock label reads out of range until the constructor's doUpdate reads a value.
        temperatureRegulation = temperature.isTemperatureRegulation();
        setTemperatureRegulation(temperatureRegulation);
        if (temperatureRegulation) {
            enableTempReg.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/ccdtemperature/Bundle").getString("TXT_disable"));
        } else {
            enableTempReg.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/ccdtemperature/Bundle").getString("TXT_enable"));
        }
        updateSetpointSpinnerModel();
    }

    private void refreshDisplay() {
        try {
            // Every refresh waits 100 ms on the calling thread, the event thread for a button, a
            // combo box or a periodic reading.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        String oldText = text;
        String units = "";
        String degree = "\u00B0";
        // Index -1, with nothing selected, reaches default, leaving text as it was and units
        // empty.
        if (valid) {
            switch (temperatureUnitsComboBox.getSelectedIndex()) {
                case 0:
                    // Example: celsius -10.004 formats as -10.00, and with the status box on the
                    // message becomes the TXT_temp text followed by -10.00C°.
                    text = temperatureFormat.format(celsius);
                    units = new StringBuffer().append("C").append(degree).toString();
                    break;
                case 1:
                    double fahrenheit = TemperatureConversion.celsiusToFahrenheit(celsius);
                    text = temperatureFormat.format(fahrenheit);
                    units = new StringBuffer().append("F").append(degree).toString();
                    break;
                case 2:
                    text = temperatureFormat.format(TemperatureConversion.celsiusToKelvin(celsius));
                    units = "K";
                    break;
                default:
                    break;
            }
            temperatureField.setText(text);
            // Only a valid reading is published; an invalid one empties the field and sends
            // nothing to the status bar.
            if (updateStatusBar) {
                text = new StringBuffer().append(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/ccdtemperature/Bundle").getString("TXT_temp")).append(text).append(units).toString();
                FeatureEvent f = new FeatureEvent(this, 0, text);
                fireUpdateStatusText(f);
            }
        } else
            temperatureField.setText("");
    }

    /**
     * Get the displayed update period in milliseconds.
     */
    private long getDisplayedUpdatePeriod() {
        // Example: 5 with minutes selected gives 5 * 60000 = 300000 ms; the period spinner's model
        // holds ints, so its text parses as a long.
        long multiplier = getTimeMagnitude();
        long timeValue = Long.parseLong(updatePeriodSpinner.getValue().toString());
        timeValue *= multiplier;
        return timeValue;
    }


    /**
     * Called on the event thread, also for UpdateThread's readings. A successful read refreshes
     * the regulation labels before the value is shown.
     */
    private void doUpdate() throws IOException {
        // getCCDTemperatureInfo runs before getThermistor; if it throws, celsius, valid and the
        // labels stay as they were, refreshDisplay is skipped and the IOException goes to the
        // caller, and each caller here prints it.
        if (null != temperature) {
            temperature.getCCDTemperatureInfo();
            celsius = temperature.getThermistor();
            valid = true;
            // The regulation labels are refreshed only after celsius is updated, because
            // isTempLock compares against it.
            updateTemperatureRegulation();
        } else {
            celsius = Double.NaN;
        }
        refreshDisplay();
    }

    /**
    * Returns true if temperature is within .1 degree of set point, false otherwise
    */
    private boolean isTempLock() {
        // Compares in Celsius against the spinner value: -10.05 against a setpoint of -10.0
        // differs by 0.05 and counts as locked, -10.2 does not.
        if (Math.abs(celsius - Double.parseDouble(setpointSpinner.getValue().toString())) <= .1)
            return true;
        return false;
    }

    /**
    * Update temperature regulation information.
    * Use setTemperatureRegulation if you want to completely enable or disable
    * the feature via the enableTempReg checkbox.
    */
    private void updateTemperatureRegulation() {
        // Does nothing while regulation is off, so the labels keep the empty text that
        // setTemperatureRegulation(false) gave them.
        if (temperatureRegulation) {
            if (isTempLock()) {
                tempLock.setText(new StringBuffer().append(" ").append(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/ccdtemperature/Bundle").getString("TXT_within_setpoint")).toString());
                tempLock.setForeground(Color.BLACK);
            } else {
                tempLock.setText(new StringBuffer().append(" ").append(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/ccdtemperature/Bundle").getString("TXT_out_of_setpoint_range")).toString());
                tempLock.setForeground(Color.RED);
            }
            if (!temperature.isThermFault()) {
                thermFaultStatus.setText(new StringBuffer().append(" ").append(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/ccdtemperature/Bundle").getString("TXT_ok")).toString());
                thermFaultStatus.setForeground(Color.BLACK);
            } else {
                thermFaultStatus.setText(new StringBuffer().append(" ").append(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/ccdtemperature/Bundle").getString("TXT_therm_fault")).toString());
                thermFaultStatus.setForeground(Color.RED);
            }
        }
    }

    /**
    * Enable or disable the regulation controls.
    * Pass true to enable them, false to disable and clear them.
    */
    private void setTemperatureRegulation(boolean reg) {
        // setSelected fires no action event, so enableTempRegActionPerformed is not re-entered
        // from here.
        enableTempReg.setSelected(reg);
        setpointSpinner.setEnabled(reg);
        setpointUnitsComboBox.setEnabled(reg);
        if (reg) {
            updateTemperatureRegulation();
        } else {
            tempLock.setText("");
            thermFaultStatus.setText("");
        }
        // The label text follows the temperatureRegulation field rather than reg; both callers
        // pass that field, so the two agree.
        if (temperatureRegulation) {
            enableTempReg.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/ccdtemperature/Bundle").getString("TXT_disable"));
        } else {
            enableTempReg.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/ccdtemperature/Bundle").getString("TXT_enable"));
        }
    }

    private void updateSetpointSpinnerModel() {
        // Rebuilt from the device's current setpoint, minimum and maximum, so the spinner's value
        // and bounds follow the device, with a step of 0.01 degree.
        SpinnerModel model = new SpinnerNumberModel(temperature.getCCDSetpoint(),
                temperature.getMinimumCCDSetpoint(),
                temperature.getMaximumCCDSetpoint(),
                0.01);
        setpointSpinner.setModel(model);
    }

    /**
     * Find the scale to use.  This can be 1000 for seconds, 60 * 1000 for
     * minutes, or 60 * 60 * 1000 for hours; 1 if no unit is selected.
     */
    private long getTimeMagnitude() {
        int timeScale = updatePeriodUnitsComboBox.getSelectedIndex();
        long divisor = 1;
        // Cases fall through so each unit collects the factors below it: hours give 60 * 60 * 1000
        // = 3600000, minutes 60 * 1000 = 60000, seconds 1000.
        switch(timeScale) {
            case 2: // hours
                divisor *= 60;
            case 1: // minutes
                divisor *= 60;
            case 0: // seconds
                divisor *= 1000;
                break;
            default:
                // -1, with no unit selected, leaves the factor at 1, so the spinner value counts
                // as milliseconds.
                divisor = 1;
                break;
        }
        return divisor;
    }

    /**
     * Rebuild the spinner model for the selected time unit.
     */
    private void updateSpinnerModel() {
        long divisor = getTimeMagnitude();
        // The value and minimum are kept at 1 or more because integer division rounds small
        // periods to 0: 2000 ms in minutes gives 0, shown as 1. The int casts hold since the
        // largest result, 604800 seconds, fits.
        SpinnerModel model = new SpinnerNumberModel((int) Math.max(lastUpdateRate / divisor, 1),
                (int) Math.max(MIN_UPDATE_PERIOD_MILLIS / divisor, 1),
                (int) (MAX_UPDATE_PERIOD_MILLIS / divisor),
                1);
        updatePeriodSpinner.setModel(model);
        // Re-reads the rebuilt spinner so the stored period matches what is shown after rounding:
        // 2000 ms switched to minutes becomes 60000 ms.
        lastUpdateRate = getDisplayedUpdatePeriod();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JCheckBox autoUpdateCheckBox;
    /**
     * Its text switches between the bundle's TXT_enable and TXT_disable with the regulation state.
     */
    private javax.swing.JCheckBox enableTempReg;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JLabel setpointLBL;
    private javax.swing.JSpinner setpointSpinner;
    private javax.swing.JComboBox setpointUnitsComboBox;
    private javax.swing.JCheckBox statusBarCheckBox;
    /**
     * tempLock and thermFaultStatus are filled only while regulation is on and are blanked when it
     * is turned off.
     */
    private javax.swing.JLabel tempLock;
    private javax.swing.JPanel tempPanel;
    private javax.swing.JPanel tempRegPanel;
    private javax.swing.JTextField temperatureField;
    private javax.swing.JLabel temperatureLabel;
    private javax.swing.JComboBox temperatureUnitsComboBox;
    private javax.swing.JLabel thermFaultStatus;
    private javax.swing.JLabel thermFaultStatusLBL;
    private javax.swing.JLabel updateIntervalLabel;
    private javax.swing.JPanel updatePanel;
    /**
     * Holds an int count of the unit chosen in updatePeriodUnitsComboBox; getDisplayedUpdatePeriod
     * turns the pair into milliseconds.
     */
    private javax.swing.JSpinner updatePeriodSpinner;
    private javax.swing.JComboBox updatePeriodUnitsComboBox;
    private javax.swing.JButton updateTemperatureButton;
    // End of variables declaration//GEN-END:variables

}
