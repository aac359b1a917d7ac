/*
 * Displays a temperature read from an ExternalTemperature in Celsius, Fahrenheit or Kelvin, and
 * can poll it on a timer and push the reading to a status bar. doUpdate reads the sensor into the
 * shared celsius and valid fields, then refreshDisplay formats them into the field for the unit
 * chosen in the combo box. UpdateThread never reads the sensor itself: each period it queues
 * doUpdate onto the Swing event thread, as the button, show and focus handlers do. The period is
 * the spinner value times the milliseconds per selected unit. addNotify and removeNotify create
 * and end that thread as the panel enters and leaves a displayable hierarchy.
 */
package com.ralvadex.omnidriver.guisupport.features.externaltemperature;

import com.ralvadex.omnidriver.features.externaltemperature.ExternalTemperature;
import com.ralvadex.omnidriver.guisupport.features.FeaturePanel;
import com.ralvadex.omnidriver.interfaces.FeatureEvent;
import com.ralvadex.utilities.TemperatureConversion;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Panel providing controls for an external temperature sensor.
 */
public class ExternalTemperaturePanel extends FeaturePanel
{
    /** Creates new form ExternalTemperaturePanel */
    public ExternalTemperaturePanel(ExternalTemperature et)
    {
        // initComponents must come first because finishSetup fills the combo boxes and the field
        // it creates. The sensor is stored before finishSetup because finishSetup reads it through
        // doUpdate.
        initComponents();
        temperature = et;
        finishSetup();
    }
    
    
    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        temperatureLabel = new javax.swing.JLabel();
        temperatureField = new javax.swing.JTextField();
        updateTemperatureButton = new javax.swing.JButton();
        temperatureUnitsComboBox = new javax.swing.JComboBox<>();
        updatePanel = new javax.swing.JPanel();
        autoUpdateCheckBox = new javax.swing.JCheckBox();
        updatePeriodUnitsComboBox = new javax.swing.JComboBox<>();
        updatePeriodSpinner = new javax.swing.JSpinner();
        updateIntervalLabel = new javax.swing.JLabel();
        statusBarCheckBox = new javax.swing.JCheckBox();

        // Outer grid: row 0 holds the label, value field and unit combo box; row 1 holds the
        // button under columns 1 and 2; row 2 holds the update panel across all three columns.
        setLayout(new java.awt.GridBagLayout());

        setBorder(javax.swing.BorderFactory.createTitledBorder("External Temperature"));
        // Becoming visible and gaining focus each take a fresh reading, so the shown value is
        // current whenever the panel returns to view.
        addComponentListener(new java.awt.event.ComponentAdapter()
        {
            public void componentShown(java.awt.event.ComponentEvent evt)
            {
                formComponentShown(evt);
            }
        });
        addFocusListener(new java.awt.event.FocusAdapter()
        {
            public void focusGained(java.awt.event.FocusEvent evt)
            {
                formFocusGained(evt);
            }
        });

        temperatureLabel.setText("Temperature:");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 5);
        add(temperatureLabel, gridBagConstraints);

        // Read-only, so only code writes this field; finishSetup replaces this text before the
        // panel is used.
        temperatureField.setEditable(false);
        temperatureField.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        temperatureField.setText("37.4");
        temperatureField.setMinimumSize(new java.awt.Dimension(64, 19));
        temperatureField.setPreferredSize(new java.awt.Dimension(64, 19));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 10, 0);
        add(temperatureField, gridBagConstraints);

        updateTemperatureButton.setText("Update Now");
        updateTemperatureButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                updateTemperatureButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        add(updateTemperatureButton, gridBagConstraints);

        temperatureUnitsComboBox.setMinimumSize(new java.awt.Dimension(30, 19));
        temperatureUnitsComboBox.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                temperatureUnitsComboBoxActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 10, 10);
        add(temperatureUnitsComboBox, gridBagConstraints);

        updatePanel.setLayout(new java.awt.GridBagLayout());

        // Inner grid: row 0 is the enable checkbox, row 1 the interval label, spinner and
        // period-unit combo box, and row 2 the status-bar checkbox.
        updatePanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Automatic Update"));
        autoUpdateCheckBox.setText("Enable Periodic Update:");
        autoUpdateCheckBox.setHorizontalTextPosition(SwingConstants.LEADING);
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

        // The period controls and the status-bar checkbox start disabled and are switched on only
        // while periodic update is selected.
        updatePeriodUnitsComboBox.setEnabled(false);
        updatePeriodUnitsComboBox.setMinimumSize(new java.awt.Dimension(30, 19));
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
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        updatePanel.add(updatePeriodUnitsComboBox, gridBagConstraints);

        // Until updateSpinnerModel installs a bounded model, the spinner keeps the default number
        // model that JSpinner creates.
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
        updatePanel.add(updatePeriodSpinner, gridBagConstraints);

        updateIntervalLabel.setText("Update Interval:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        updatePanel.add(updateIntervalLabel, gridBagConstraints);

        statusBarCheckBox.setText("Show in Status Bar:");
        statusBarCheckBox.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
        statusBarCheckBox.setEnabled(false);
        statusBarCheckBox.setHorizontalTextPosition(SwingConstants.LEADING);
        statusBarCheckBox.setMargin(new Insets(0,0,0,0));
        statusBarCheckBox.setMaximumSize(new Dimension(115,23));
        statusBarCheckBox.setMinimumSize(new Dimension(115,23));
        statusBarCheckBox.setPreferredSize(new Dimension(115,23));
        statusBarCheckBox.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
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
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 10, 10);
        add(updatePanel, gridBagConstraints);

    }//GEN-END:initComponents

    private void statusBarCheckBoxActionPerformed(ActionEvent evt)//GEN-FIRST:event_statusBarCheckBoxActionPerformed
    {//GEN-HEADEREND:event_statusBarCheckBoxActionPerformed
        // refreshDisplay reads this flag on each redraw to decide whether to broadcast. Clearing
        // it here only stops later broadcasts; text already sent is cleared in
        // autoUpdateCheckBoxActionPerformed.
        updateStatusBar = statusBarCheckBox.isSelected();
    }//GEN-LAST:event_statusBarCheckBoxActionPerformed

    private void formComponentShown(java.awt.event.ComponentEvent evt)//GEN-FIRST:event_formComponentShown
    {//GEN-HEADEREND:event_formComponentShown
        doUpdate();
    }//GEN-LAST:event_formComponentShown

    private void formFocusGained(java.awt.event.FocusEvent evt)//GEN-FIRST:event_formFocusGained
    {//GEN-HEADEREND:event_formFocusGained
        doUpdate();
    }//GEN-LAST:event_formFocusGained

    private void updatePeriodUnitsComboBoxActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_updatePeriodUnitsComboBoxActionPerformed
    {//GEN-HEADEREND:event_updatePeriodUnitsComboBoxActionPerformed
        //The time units has changed.
        //Rebuild the spinner's model for the new units.
        updateSpinnerModel();

        // The thread rereads the volatile period on every pass of its wait loop, in slices of at
        // most one second. A shorter period therefore ends the current wait within a second, e.g.
        // 600000 ms cut to 2000 ms after 5000 ms spent.
        if(null != updateThread)
        {
            updateThread.setUpdateRate(getDisplayedUpdatePeriod());
        }

    }//GEN-LAST:event_updatePeriodUnitsComboBoxActionPerformed

    private void updatePeriodSpinnerStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_updatePeriodSpinnerStateChanged
    {//GEN-HEADEREND:event_updatePeriodSpinnerStateChanged
        // Saved in milliseconds so updateSpinnerModel can re-express the same period when the
        // units change.
        lastUpdateRate = getDisplayedUpdatePeriod();
        if(null != updateThread)
        {
            updateThread.setUpdateRate(getDisplayedUpdatePeriod());
        }
    }//GEN-LAST:event_updatePeriodSpinnerStateChanged

    private void autoUpdateCheckBoxActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_autoUpdateCheckBoxActionPerformed
    {//GEN-HEADEREND:event_autoUpdateCheckBoxActionPerformed
        if(autoUpdateCheckBox.isSelected())
        {
            //Spawn the update thread

            if(null == updateThread)
            {
                // The first enable creates and starts the thread, which keeps its 2000 ms default
                // period until the spinner or units change. Later enables just resume the paused
                // thread with whatever period it already has.
                updateThread = new UpdateThread();
                updateThread.start();
            }
            else
            {
                updateThread.pause(false);
            }

            //Activate time period controls.
            updatePeriodSpinner.setEnabled(true);
            updatePeriodUnitsComboBox.setEnabled(true);
            statusBarCheckBox.setEnabled(true);
        }
        else
        {
            // Disabling pauses the thread rather than ending it; it blocks in wait until
            // re-enabled or until removeNotify wakes it to exit.
            updatePeriodSpinner.setEnabled(false);
            updatePeriodUnitsComboBox.setEnabled(false);
            updateThread.pause(true);

            // After a broadcast, text holds the full status string, which is handed to
            // fireClearStatusText before it is emptied.
            if(updateStatusBar)
            {
                // Clear the status line.
                this.fireClearStatusText(text);
                // Clear the status bar checkbox to match desired display status.
                // setSelected fires no action, so the flag is cleared here too.
                statusBarCheckBox.setSelected(false);
                updateStatusBar = false;
                // ... and our internal state.
                text = "";
            }
            // The status checkbox is usable only while polling is on, so status output can only
            // come from a polling panel.
            statusBarCheckBox.setEnabled(false);
        }
    }//GEN-LAST:event_autoUpdateCheckBoxActionPerformed

    /**
     * A unit change only reformats the stored Celsius value; it takes no new reading.
     */
    private void temperatureUnitsComboBoxActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_temperatureUnitsComboBoxActionPerformed
    {//GEN-HEADEREND:event_temperatureUnitsComboBoxActionPerformed
        //Update display, including message broadcast events.
        refreshDisplay();
    }//GEN-LAST:event_temperatureUnitsComboBoxActionPerformed

    private void updateTemperatureButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_updateTemperatureButtonActionPerformed
    {//GEN-HEADEREND:event_updateTemperatureButtonActionPerformed
        // Reads immediately on the event thread, whether or not the polling thread is running.
        doUpdate();
    }//GEN-LAST:event_updateTemperatureButtonActionPerformed

    
    /**
     * removeNotify drops the thread, so re-adding the panel with polling still selected needs a
     * new one. Unlike the checkbox path, this one takes the spinner period at once.
     */
    public void addNotify()
    {
        super.addNotify();
        if (autoUpdateCheckBox.isSelected() && null == updateThread)
        {
            updateThread = new UpdateThread();
            updateThread.setUpdateRate(getDisplayedUpdatePeriod());
            updateThread.start();
        }
    }

    /**
     * terminate sets done before pause(false) wakes a thread blocked in wait, so the woken thread
     * sees done. It still queues one last doUpdate before its loop ends. Dropping the reference
     * lets addNotify create a fresh thread later.
     */
    public void removeNotify()
    {
        super.removeNotify();
        if (null != updateThread)
        {
            updateThread.terminate();
            updateThread.pause(false);
            updateThread = null;
        }
    }

    private void finishSetup()
    {
        // Every bundle lookup uses this base name; a missing key throws MissingResourceException
        // from ResourceBundle.
        featureName = ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/externaltemperature/Bundle").getString("TTL_feature");

        // The pattern always gives two decimals and at least one integer digit, e.g. 37.4 becomes
        // "37.40" and 0.456 becomes "0.46".
        temperatureFormat = new DecimalFormat(temperatureFormatString);
        
        try
        {
            // Shows the raw Double.toString value for now; the doUpdate at the end of setup
            // replaces it with formatted text.
            temperatureField.setText( Double.toString( temperature.getExternalTemperatureCelsius() ) );
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        
        // The order fixes the indices that the refreshDisplay switch relies on: 0 Celsius, 1
        // Fahrenheit, 2 Kelvin.
        temperatureUnitsComboBox.addItem(new String(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/externaltemperature/Bundle").getString("TXT_celsius")));
        temperatureUnitsComboBox.addItem(new String(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/externaltemperature/Bundle").getString("TXT_fahrenheit")));
        temperatureUnitsComboBox.addItem(new String(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/externaltemperature/Bundle").getString("TXT_kelvin")));
        
        // The order fixes the indices that getTimeMagnitude relies on: 0 seconds, 1 minutes, 2
        // hours.
        updatePeriodUnitsComboBox.addItem(new String(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/externaltemperature/Bundle").getString("TXT_seconds")));
        updatePeriodUnitsComboBox.addItem(new String(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/externaltemperature/Bundle").getString("TXT_minutes")));
        updatePeriodUnitsComboBox.addItem(new String(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/externaltemperature/Bundle").getString("TXT_hours")));

        doUpdate();
    }
    
    
    /**
     * Redraws the field from the last reading in the selected unit, and broadcasts it when
     * status-bar output is on. Runs on the event thread, from event handlers and, through
     * doUpdate, for the update thread. Each call blocks 100 ms first.
     */
    private void refreshDisplay()
    {
        //Brief pause before refreshing the display.
        try
        {
            Thread.sleep(100);
        }
        catch(InterruptedException e)
        {
            e.printStackTrace();
        }
        
        String oldText = text;
        String units = "";
        String degree = "\u00b0";
        // valid becomes true only after a successful read and is never reset. A later failed read
        // leaves celsius unchanged, so the previous value is shown again; only a panel that never
        // read successfully shows an empty field.
        if( valid )
        {
            switch(temperatureUnitsComboBox.getSelectedIndex())
            {
                case 0: // C
                    text = temperatureFormat.format( celsius );
                    units = "C"+degree;
                    break;
                case 1: // F
                    double fahrenheit = TemperatureConversion.celsiusToFahrenheit( celsius );
                    text = temperatureFormat.format( fahrenheit );
                    units = "F"+degree;
                    break;
                case 2: // K
                    text = temperatureFormat.format( TemperatureConversion.celsiusToKelvin( celsius ) );
                    units = "K";
                    break;
            }
            
            // At this point text holds just the number. The broadcast branch then replaces it with
            // the bundle label plus the number and units, and that full string is what a later
            // clear sends.
            temperatureField.setText(text);
            if(updateStatusBar)
            {
	            text =  ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/externaltemperature/Bundle").getString("TXT_external_temp")+ text + units;
	            // The event carries id 0 and the status string, with this panel as its source.
	            FeatureEvent f = new FeatureEvent(this, 0, text); 
	            fireUpdateStatusText(f);
            }
        }
        else
        {
            temperatureField.setText("");
        }        
    }
    
    
    private long getDisplayedUpdatePeriod()
    {
        long multiplier = getTimeMagnitude();
        long timeValue;
        
        // The value is parsed from its string form, so it must be a whole number. For example, 5
        // with minutes selected gives 5 × 60000 = 300000 ms.
        timeValue = Long.parseLong(updatePeriodSpinner.getValue().toString());
        timeValue *= multiplier;

        return timeValue;
    }
    
    
    private void doUpdate()
    {
        if( null != temperature )
        {
            try
            {
                // valid is set only after the read returns. An IOException leaves celsius and
                // valid as they were and only prints the trace.
                celsius = temperature.getExternalTemperatureCelsius();
                valid = true;
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            // With no sensor, celsius becomes NaN while valid keeps its value, so a panel that
            // once read successfully would format NaN.
            celsius = java.lang.Double.NaN;
        }
        // The display is redrawn in every case, including after a failed read.
        refreshDisplay();
    }
    
    
    private long getTimeMagnitude()
    {
        // getSelectedIndex returns -1 when nothing is selected, which falls to the default case
        // and yields 1.
        int timeScale = updatePeriodUnitsComboBox.getSelectedIndex();
        long divisor = 1L;
        
        //Cases fall through to accumulate the milliseconds per selected unit.
        switch(timeScale)
        {
            // Worked values: hours gives 60 × 60 × 1000 = 3600000, minutes 60 × 1000 = 60000,
            // seconds 1000.
            case 2: // hours
                divisor *= 60L;
            case 1: // minutes
                divisor *= 60L;
            case 0: // seconds
                divisor *= 1000L;
                break;
            default:
                divisor = 1L;
                break;
        }
        return divisor;
    }
    
    
    private void updateSpinnerModel()
    {
        // The remembered period and its bounds are rescaled to the new unit, each floored to at
        // least 1. Example: 2000 ms switched to minutes gives value max(0, 1) = 1, minimum 1 and
        // maximum 604800000 / 60000 = 10080.
        long divisor = getTimeMagnitude();
        SpinnerModel model = new SpinnerNumberModel(
                (int) Math.max(lastUpdateRate / divisor, 1L),
                (int) Math.max(MIN_UPDATE_PERIOD_MILLIS / divisor, 1L),
                (int) (MAX_UPDATE_PERIOD_MILLIS / divisor),
                1);
        updatePeriodSpinner.setModel(model);
        // Stores the period as now shown, so truncation carries over: 90000 ms shown in minutes
        // becomes 1, saved as 60000 ms.
        lastUpdateRate = getDisplayedUpdatePeriod();
    }




    /**
     * Timing thread whose flags are volatile because the event thread writes them while this
     * thread reads them. It touches panel state only by queuing doUpdate.
     */
    private class UpdateThread extends Thread
    {
        /**
         * While true, the thread blocks in wait at the top of its next pass.
         */
        volatile boolean paused         = false;
        /**
         * Once true, the thread exits after its current pass.
         */
        volatile boolean done           = false;
        /**
         * Milliseconds between queued updates, reread on each wait slice.
         */
        volatile long   updatePeriod    = DEFAULT_UPDATE_PERIOD_MILLIS;
                
        
        public void terminate()
        {
            done = true;
        }
        
        
        /**
         * pause(true) takes effect at the next loop top, after the current wait finishes.
         * pause(false) must notify while holding the monitor that the run loop waits on.
         */
        public void pause(boolean state)
        {
            paused = state;
            if(false == paused)
            {
                //If un-pausing the thread, wake the thread.
                synchronized( this )
                {
                    notify();
                }
            }
        }
        
        
        
        public void setUpdateRate(long sleepMillis)
        {
            updatePeriod = sleepMillis;
        }

        
        public void run()
        {
            // Each pass blocks while paused, queues one doUpdate and then waits updatePeriod
            // milliseconds in slices.
            while(false == done)
            {
                if(true == paused)
                {
                    // Waiting in a loop that rechecks paused keeps a spurious wakeup from resuming
                    // early.
                    synchronized( this )
                    {
                        try
                        {
                            while(true == paused) wait();
                        }
                        catch(java.lang.InterruptedException e)
                        {
                            //Ignore a wait interruption.
                            e.printStackTrace();
                        }
                    }
                }
                
                // The reading and the display it refreshes run on the event thread, as for
                // "Update Now", so the two never change the fields and text at the same time.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        doUpdate();
                    }
                });
                
                // The wait is cut into slices of at most 1000 ms so that done and a changed period
                // are noticed within a second. For example, 2500 ms sleeps 1000, 1000 and 500.
                long timeSpentWaiting = 0;
                
                while(false == done && timeSpentWaiting < updatePeriod)
                {
                    try
                    {
                        // This is recomputed on every slice because updatePeriod may change
                        // between slices.
                        long timeLeft = updatePeriod-timeSpentWaiting;
                        
                        if(timeLeft < 0)
                        {
                            //Terminate the wait, perform next update.
                            break;
                        }

                        if(timeLeft > 1000L)
                        {
                            Thread.sleep(1000L);
                            timeSpentWaiting += 1000L;
                        }
                        else
                        {
                            Thread.sleep(timeLeft);
                            timeSpentWaiting += timeLeft;
                        }                        
                    }
                    catch(java.lang.InterruptedException e)
                    {
                        //Ignore a wait interruption.
                        e.printStackTrace();
                    }
                }
            }
        }
        
    }
    
    
    
    
    /**
     * Period given to a newly created thread and the starting value of lastUpdateRate.
     */
    private long DEFAULT_UPDATE_PERIOD_MILLIS = 2000L;
    /**
     * Lowest allowed period, i.e. the spinner minimum, floored to 1 in coarse units.
     */
    private long MIN_UPDATE_PERIOD_MILLIS = 2000L;
    /**
     * Spinner maximum; for example, in hours it is 604800000 / 3600000 = 168.
     */
    private long MAX_UPDATE_PERIOD_MILLIS = 604800000L; // 1 week in milliseconds
    
    /**
     * Last chosen period in milliseconds, kept so the spinner holds its value across unit changes.
     */
    private long lastUpdateRate = DEFAULT_UPDATE_PERIOD_MILLIS;
    
    private ExternalTemperature   temperature   = null;
    /**
     * The latest Celsius reading, written only by doUpdate on the event thread.
     */
    private double                celsius         = java.lang.Double.NaN;
    /**
     * True once any read has succeeded; refreshDisplay shows an empty field while it is false.
     */
    private boolean               valid           = false;
    private String               temperatureFormatString = "#######0.00";
    private DecimalFormat        temperatureFormat = null;
    
    private UpdateThread          updateThread    = null;
    /**
     * Mirrors the status-bar checkbox; it starts false and autoUpdateCheckBoxActionPerformed also
     * clears it when polling stops.
     */
    private boolean				  updateStatusBar;
    /**
     * Holds either the last formatted number or, after a broadcast, the full status string.
     */
    private String               text            = "";	
    
    private javax.swing.JCheckBox autoUpdateCheckBox;
    private javax.swing.JCheckBox statusBarCheckBox;
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JTextField temperatureField;
    private javax.swing.JLabel temperatureLabel;
    private javax.swing.JComboBox temperatureUnitsComboBox;
    private javax.swing.JLabel updateIntervalLabel;
    private javax.swing.JPanel updatePanel;
    private javax.swing.JSpinner updatePeriodSpinner;
    private javax.swing.JComboBox updatePeriodUnitsComboBox;
    private javax.swing.JButton updateTemperatureButton;
    // End of variables declaration//GEN-END:variables
    
}
