/*
 * Swing panel that shows a laser's power reading, a power setpoint spinner bounded by the laser
 * provider's minimum and maximum setpoint, a laser selector and auto-update controls. The
 * constructor builds the widgets, stores the provider and then runs finishSetup, which reads that
 * provider, so the order is fixed. With auto update on, an inner background thread calls doUpdate,
 * which refreshes the power display, and then sleeps for a period. The period is kept in
 * milliseconds in lastUpdateRate and shown in the period spinner divided by the scale of the unit
 * chosen in the units combo box. The thread is created when the check box is ticked, or when the
 * panel is added to a shown hierarchy with the box ticked, and is stopped and dropped in
 * removeNotify.
 */
package com.ralvadex.omnidriver.guisupport.features.mmsraman.laser;

import com.ralvadex.omnidriver.guisupport.features.FeaturePanel;
import com.ralvadex.omnidriver.spectrometer.mmsraman.features.laser.LaserProvider;
import com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer.Laser;

import java.io.IOException;

import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

/**
 * featureName, assigned in finishSetup but not declared here, comes from FeaturePanel.
 */
public class LaserPowerPanel extends FeaturePanel
{       
    /** Creates new form LaserPowerPanel */
    public LaserPowerPanel( LaserProvider laserProvider)
    {
        // Widgets must exist before finishSetup installs spinner models on them, and laserProvider
        // must be set before finishSetup queries its setpoint limits.
        initComponents();
        
        this.laserProvider = laserProvider;
        
        finishSetup();
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        // Lays out three titled sub-panels: power readout and setpoint on rows 0 to 2 of jPanel4,
        // the auto-update check box and period controls in updatePanel, and the laser selector in
        // currentLaserPanel. The spinners, the units combo boxes, the update button and the check
        // box all start disabled; the laser combo box starts enabled.
        java.awt.GridBagConstraints gridBagConstraints;

        jPanel4 = new javax.swing.JPanel();
        powerLBL = new javax.swing.JLabel();
        powerSetpointLBL = new javax.swing.JLabel();
        power = new javax.swing.JTextField();
        powerSetpointSpinner = new javax.swing.JSpinner();
        updatePowerButton = new javax.swing.JButton();
        powerSetpointUnitsComboBox = new javax.swing.JComboBox();
        powerUnitsComboBox = new javax.swing.JComboBox();
        updatePanel = new javax.swing.JPanel();
        autoUpdateCheckBox = new javax.swing.JCheckBox();
        updatePeriodUnitsComboBox = new javax.swing.JComboBox();
        updatePeriodSpinner = new javax.swing.JSpinner();
        updateIntervalLabel = new javax.swing.JLabel();
        currentLaserPanel = new javax.swing.JPanel();
        currentLaserLabel = new javax.swing.JLabel();
        currentLaserComboBox = new javax.swing.JComboBox();

        setLayout(new java.awt.GridBagLayout());

        jPanel4.setLayout(new java.awt.GridBagLayout());

        // Every caption is read from the laserBundle resource bundle; a missing key makes
        // getString throw MissingResourceException while the panel is being built.
        jPanel4.setBorder(javax.swing.BorderFactory.createTitledBorder(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/laserBundle").getString("TXT_power_reg")));
        powerLBL.setText(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/laserBundle").getString("TXT_power")+":");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(8, 5, 0, 5);
        jPanel4.add(powerLBL, gridBagConstraints);

        powerSetpointLBL.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        powerSetpointLBL.setText(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/laserBundle").getString("TXT_power_setpoint")+":");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        jPanel4.add(powerSetpointLBL, gridBagConstraints);

        // The readout is not editable by the user; only code writes it, and refreshDisplay shows a
        // placeholder there while no valid reading exists.
        power.setEditable(false);
        power.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        power.setText("0");
        power.setMinimumSize(new java.awt.Dimension(64, 19));
        power.setPreferredSize(new java.awt.Dimension(64, 19));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(8, 0, 0, 0);
        jPanel4.add(power, gridBagConstraints);

        powerSetpointSpinner.setEnabled(false);
        powerSetpointSpinner.setPreferredSize(new java.awt.Dimension(75, 18));
        // Each listener only forwards the event to a private handler method further down.
        powerSetpointSpinner.addChangeListener(new javax.swing.event.ChangeListener()
        {
            public void stateChanged(javax.swing.event.ChangeEvent evt)
            {
                powerSetpointSpinnerStateChanged(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        jPanel4.add(powerSetpointSpinner, gridBagConstraints);

        updatePowerButton.setText(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/laserBundle").getString("TXT_update_now"));
        updatePowerButton.setEnabled(false);
        updatePowerButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                updatePowerButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 0);
        jPanel4.add(updatePowerButton, gridBagConstraints);

        powerSetpointUnitsComboBox.setEnabled(false);
        powerSetpointUnitsComboBox.setPreferredSize(new java.awt.Dimension(35, 19));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        jPanel4.add(powerSetpointUnitsComboBox, gridBagConstraints);

        powerUnitsComboBox.setEnabled(false);
        powerUnitsComboBox.setPreferredSize(new java.awt.Dimension(35, 22));
        powerUnitsComboBox.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                powerUnitsComboBoxActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(8, 5, 0, 5);
        jPanel4.add(powerUnitsComboBox, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(jPanel4, gridBagConstraints);

        updatePanel.setLayout(new java.awt.GridBagLayout());

        updatePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/laserBundle").getString("TXT_auto_update")));
        autoUpdateCheckBox.setText(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/laserBundle").getString("TXT_auto_update")+":");
        autoUpdateCheckBox.setEnabled(false);
        autoUpdateCheckBox.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        autoUpdateCheckBox.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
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

        updatePeriodUnitsComboBox.setEnabled(false);
        updatePeriodUnitsComboBox.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                updatePeriodUnitsComboBoxActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(4, 5, 10, 5);
        updatePanel.add(updatePeriodUnitsComboBox, gridBagConstraints);

        updatePeriodSpinner.setEnabled(false);
        updatePeriodSpinner.setMinimumSize(new java.awt.Dimension(45, 18));
        updatePeriodSpinner.setPreferredSize(new java.awt.Dimension(45, 18));
        updatePeriodSpinner.addChangeListener(new javax.swing.event.ChangeListener()
        {
            public void stateChanged(javax.swing.event.ChangeEvent evt)
            {
                updatePeriodSpinnerStateChanged(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(4, 0, 10, 0);
        updatePanel.add(updatePeriodSpinner, gridBagConstraints);

        updateIntervalLabel.setText(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/laserBundle").getString("TXT_update_interval")+":");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(4, 0, 10, 5);
        updatePanel.add(updateIntervalLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(updatePanel, gridBagConstraints);

        currentLaserPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/laserBundle").getString("TXT_current")));
        currentLaserLabel.setText(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/laserBundle").getString("TXT_current")+":");
        currentLaserPanel.add(currentLaserLabel);

        currentLaserComboBox.setPreferredSize(new java.awt.Dimension(50, 18));
        currentLaserComboBox.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                currentLaserComboBoxActionPerformed(evt);
            }
        });

        currentLaserPanel.add(currentLaserComboBox);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        add(currentLaserPanel, gridBagConstraints);

    }//GEN-END:initComponents

    private void currentLaserComboBoxActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_currentLaserComboBoxActionPerformed
    {//GEN-HEADEREND:event_currentLaserComboBoxActionPerformed
        
        // The selected index is passed on unchanged, so it is -1 when the combo box has no
        // selection.
        laser = laserProvider.getLaser(currentLaserComboBox.getSelectedIndex());
        
    }//GEN-LAST:event_currentLaserComboBoxActionPerformed

    private void updatePeriodSpinnerStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_updatePeriodSpinnerStateChanged
    {//GEN-HEADEREND:event_updatePeriodSpinnerStateChanged
        // Records the period in milliseconds so that a later unit change can rescale it. A running
        // thread recomputes the time left before each sleep chunk from its updatePeriod, so the
        // new rate applies within about one second.
        lastUpdateRate = getDisplayedUpdatePeriod();
        
        if ( null != updateThread )
        {
            updateThread.setUpdateRate( lastUpdateRate );
        }
    }//GEN-LAST:event_updatePeriodSpinnerStateChanged

    private void updatePeriodUnitsComboBoxActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_updatePeriodUnitsComboBoxActionPerformed
    {//GEN-HEADEREND:event_updatePeriodUnitsComboBoxActionPerformed
        // Rebuilds the spinner in the new unit from lastUpdateRate. For example, 120000 ms
        // switched to index 1 (60000 ms per step) shows 2, with a minimum of 1 and a maximum of
        // 10080.
        updateSpinnerModel();
        
        if ( null != updateThread )
        {
            updateThread.setUpdateRate( getDisplayedUpdatePeriod() );
        }
    }//GEN-LAST:event_updatePeriodUnitsComboBoxActionPerformed

    private void autoUpdateCheckBoxActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_autoUpdateCheckBoxActionPerformed
    {//GEN-HEADEREND:event_autoUpdateCheckBoxActionPerformed
        // The first tick creates and starts the thread, which begins with its default 2000 ms
        // period. Later ticks resume the existing paused thread and keep the rate it already has.
        if ( autoUpdateCheckBox.isSelected() )
        {
            if ( null == updateThread )
            {
                updateThread = new UpdateThread();
                updateThread.start();
            }
            else
            {
                updateThread.pause(false);
            }
            
            updatePeriodSpinner.setEnabled( true );
            updatePeriodUnitsComboBox.setEnabled( true );
        }
        else
        {
            updatePeriodSpinner.setEnabled( false );
            updatePeriodUnitsComboBox.setEnabled( false );
            
            // pause(true) only sets the flag, so the thread finishes its current update and sleep
            // before it blocks in wait.
            updateThread.pause(true);
        }
    }//GEN-LAST:event_autoUpdateCheckBoxActionPerformed

    private void powerUnitsComboBoxActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_powerUnitsComboBoxActionPerformed
    {//GEN-HEADEREND:event_powerUnitsComboBoxActionPerformed
    }//GEN-LAST:event_powerUnitsComboBoxActionPerformed

    private void updatePowerButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_updatePowerButtonActionPerformed
    {//GEN-HEADEREND:event_updatePowerButtonActionPerformed
    }//GEN-LAST:event_updatePowerButtonActionPerformed

    private void powerSetpointSpinnerStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_powerSetpointSpinnerStateChanged
    {//GEN-HEADEREND:event_powerSetpointSpinnerStateChanged
    }//GEN-LAST:event_powerSetpointSpinnerStateChanged
    
    private void finishSetup()
    {
        // Title of this feature, read from the same bundle as the captions.
        featureName  = java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/laserBundle").getString("TTL_feature_power");
        
        power.setText("0");
        
        // Initial value, then minimum, maximum and increment.
        SpinnerModel model =  new SpinnerNumberModel(0.0,
                  laserProvider.getMinimumLaserPowerSetpoint(),
                  laserProvider.getMaximumLaserPowerSetpoint(),
                  0.01);
        
        // The setpoint steps by 0.01 between the provider's limits. SpinnerNumberModel throws
        // IllegalArgumentException if the initial 0.0 lies outside those limits.
        powerSetpointSpinner.setModel(model);
        
        // Builds the period spinner from lastUpdateRate, which is 2000 ms at this point.
        updateSpinnerModel();
    }
    
    /**
     * removeNotify drops the thread, so when the panel is shown again with the box still ticked, a
     * fresh thread is started here with the period currently displayed.
     */
    public void addNotify()
    {
        super.addNotify();
        
        if ( autoUpdateCheckBox.isSelected() && null == updateThread )
        {
            updateThread = new UpdateThread();
            updateThread.setUpdateRate( getDisplayedUpdatePeriod() );
            updateThread.start();
        }
    }
    
    public void removeNotify()
    {
        super.removeNotify();
        
        if ( null != updateThread )
        {
            // done is set before the thread is woken. A thread blocked in wait then runs at most
            // one more update, skips its sleep because the loop condition fails, and exits.
            updateThread.terminate();
            updateThread.pause(false);
            // Clearing the field lets the check box or addNotify create a new thread later.
            updateThread = null;
        }
    }
    
    private void refreshDisplay()
    {
        // valid stays false until doUpdate first runs.
        if ( false == valid )
        {
            power.setText( "XXXX" );
        }
        else
        {
            switch( powerUnitsComboBox.getSelectedIndex() )
            {
                //
                //TODO: Units conversions need to be filled in
                //
    
                default:
                {
                    break;
                }
            }
        }
    }
    
    /**
     * The spinner holds integers, so toString and parseLong give its value exactly. For example, 3
     * with units index 1 gives 3 × 60000 = 180000 ms.
     */
    private long getDisplayedUpdatePeriod()
    {
        long multiplier = getTimeMagnitude();
        
        long timeValue = Long.parseLong( updatePeriodSpinner.getValue().toString() );
        
        timeValue *= multiplier;
        
        return timeValue;
    }
    
    private void doUpdate() throws java.io.IOException
    {
        // Runs on the update thread rather than the Swing event thread. It marks the reading valid
        // whenever the readout field exists, then redraws it.
        if ( null != power )
        {
            valid = true;
        }
        
        refreshDisplay();
    }
    
    /**
     * Milliseconds per spinner step: index 2 gives 60 × 60 × 1000 = 3600000, index 1 gives 60000,
     * index 0 gives 1000. Any other index, including -1 for an empty combo box, gives 1, so the
     * spinner counts plain milliseconds.
     */
    private long getTimeMagnitude()
    {
        int timeScale = updatePeriodUnitsComboBox.getSelectedIndex();
        
        long divisor = 1;
        
        // Cases fall through: hours -> minutes -> seconds -> milliseconds
        switch( timeScale )
        {            
            case 2:
                divisor *= 60;
                
            case 1:
                divisor *= 60;
                
            case 0:
                divisor *= 1000;
                
                break;
                
            default:
                divisor = 1;
        }
        
        return divisor;
    }
    
    private void updateSpinnerModel()
    {
        long divisor = getTimeMagnitude();
        
        // Values are divided with integer division and cast to int, and the current and minimum
        // values are held at 1 or more. With divisor 1 the model is 2000 within 2000..604800000;
        // with hours it is 1 within 1..168. A rate of 90000 ms shown in minutes truncates to 1.
        SpinnerModel model = new SpinnerNumberModel((int)Math.max(lastUpdateRate/divisor, 1),
                                                    (int)Math.max(MIN_UPDATE_PERIOD_MILLIS/divisor, 1),
                                                    (int)(MAX_UPDATE_PERIOD_MILLIS/divisor),
                                                    1);
        
        updatePeriodSpinner.setModel( model );
        
        // Re-reading keeps lastUpdateRate equal to what the spinner now shows after truncation, so
        // in the 90000 ms case above it becomes 60000.
        lastUpdateRate = getDisplayedUpdatePeriod();
    }
    
    /**
     * An inner thread that reads and changes the outer panel through doUpdate. paused and
     * updatePeriod are written from the Swing thread and read by the loop in run.
     */
    private class UpdateThread extends Thread
    {
        boolean paused = false;
        volatile boolean done = false;
        
        /**
         * Threads started from the check box keep this 2000 ms period until setUpdateRate is
         * called.
         */
        long updatePeriod = DEFAULT_UPDATE_PERIOD_MILLIS;
        
        /**
         * done is checked at the top of the outer loop and before each sleep chunk, so a sleeping
         * thread exits within one chunk. A paused thread must also be woken with pause(false).
         */
        public void terminate()
        {
            done = true;
        }
        
        /**
         * Only resuming takes the monitor and notifies, which wakes a thread blocked in wait.
         * Pausing just sets the flag that the loop checks on its next pass.
         */
        public void pause( boolean state )
        {
            paused = state;
            
            if ( false == paused )
            {
                synchronized(this)
                {
                    notify();
                }
            }
        }
            
        public void setUpdateRate( long sleepMillis )
        {
            updatePeriod = sleepMillis;        
        }
        
        /**
         * Each pass waits while paused, calls doUpdate once and then sleeps for updatePeriod in
         * chunks, checking done before each chunk.
         */
        public void run()
        {
            while( false == done )
            {
                if ( true == paused )
                {
                    synchronized(this)
                    {
                        try
                        {
                            // Rechecked under the lock: pause(false) clears the flag before it
                            // notifies, so a resume that lands between the outer check and this
                            // point does not leave the thread waiting.
                            if ( true == paused )
                            {
                                wait();
                            }
                        }
                        catch (InterruptedException e)
                        {
                            // An interrupted wait is logged and the loop goes on to run an update.
                            e.printStackTrace();
                        }
                    }
                }
                
                try
                {
                    doUpdate();
                }
                catch ( IOException ex)
                {
                    // A failed update is logged and the thread keeps its schedule.
                    ex.printStackTrace();
                }
                
                // Sleep in chunks of at most one second
                long timeSpentWaiting = 0;
                while ( false == done && timeSpentWaiting < updatePeriod )
                {               
                    try
                    {
                        // The time left is recomputed from updatePeriod on each chunk, so a rate
                        // change takes effect mid-sleep. For example, a 2500 ms period sleeps
                        // 1000, 1000 and then 500 ms.
                        long timeLeft = updatePeriod - timeSpentWaiting;
                        
                        if ( timeLeft < 0 )
                        {
                            break;
                        }
                        else if( timeLeft > 1000 )
                        {
                            sleep( 1000 );
                            timeSpentWaiting += 1000;
                        }
                        else 
                        {
                            sleep( timeLeft );
                            timeSpentWaiting += timeLeft;
                        }                        
                    }
                    catch (InterruptedException e)
                    {
                        // An interrupted chunk adds no time, so that chunk is slept again.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * These are instance fields despite their constant-style names; the default and the minimum
     * are both 2000 ms.
     */
    private long DEFAULT_UPDATE_PERIOD_MILLIS = 2000;
    private long MIN_UPDATE_PERIOD_MILLIS = 2000;
    /**
     * The product 7 × 24 × 60 × 60 × 1000 = 604800000 is computed in int arithmetic and fits
     * within the int range.
     */
    private long MAX_UPDATE_PERIOD_MILLIS = 1 * 7 * 24 * 60 * 60 * 1000;// 1 week
    
    /**
     * Period in milliseconds as last shown in the period spinner.
     */
    private long lastUpdateRate = DEFAULT_UPDATE_PERIOD_MILLIS;
    
    /**
     * Controls whether refreshDisplay shows a reading or the placeholder; it is set by doUpdate on
     * the update thread.
     */
    private boolean valid = false;
    
    /**
     * Null while no auto-update thread exists; set by the check box handler or addNotify and
     * cleared by removeNotify.
     */
    private UpdateThread updateThread = null;
    
    /**
     * Set once in the constructor and used for the setpoint limits and for looking up lasers by
     * index.
     */
    LaserProvider laserProvider;
    /**
     * Replaced each time the laser combo box fires an action.
     */
    Laser laser;
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JCheckBox autoUpdateCheckBox;
    private javax.swing.JComboBox currentLaserComboBox;
    private javax.swing.JLabel currentLaserLabel;
    private javax.swing.JPanel currentLaserPanel;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JTextField power;
    private javax.swing.JLabel powerLBL;
    private javax.swing.JLabel powerSetpointLBL;
    private javax.swing.JSpinner powerSetpointSpinner;
    private javax.swing.JComboBox powerSetpointUnitsComboBox;
    private javax.swing.JComboBox powerUnitsComboBox;
    private javax.swing.JLabel updateIntervalLabel;
    private javax.swing.JPanel updatePanel;
    private javax.swing.JSpinner updatePeriodSpinner;
    private javax.swing.JComboBox updatePeriodUnitsComboBox;
    private javax.swing.JButton updatePowerButton;
    // End of variables declaration//GEN-END:variables
    
}
