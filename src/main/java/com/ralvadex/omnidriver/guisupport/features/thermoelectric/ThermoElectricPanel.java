/*
 * Swing panel that drives a thermo-electric cooler through a ThermoElectric object: it switches
 * cooling and the fan on and off, edits the detector set point in Celsius, Fahrenheit or Kelvin,
 * saves device state, and shows the detector temperature. The constructor runs initComponents,
 * stores the device, localizes and fills the widgets in finishSetup, then copies the device's
 * current state into them in setupTEC. Readings come from doUpdate, called by the Update Now
 * button or by UpdateThread, which is started when the panel is added to a displayable hierarchy
 * with periodic update checked, or when that box is checked, and which ends in removeNotify. The
 * set point is always held in Celsius in lastSetPoint and is converted to and from the displayed
 * units only when the spinner model is built or read.
 */
package com.ralvadex.omnidriver.guisupport.features.thermoelectric;

import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectric;
import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectricShowFanControl;
import com.ralvadex.omnidriver.guisupport.features.FeaturePanel;
import com.ralvadex.omnidriver.interfaces.FeatureEvent;
import com.ralvadex.utilities.Localization;
import com.ralvadex.utilities.TemperatureConversion;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ResourceBundle;

import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;

/**
 * Inherits featureName and the status text events fireUpdateStatusText and fireClearStatusText
 * from FeaturePanel, which this panel uses to publish the temperature.
 */
public class ThermoElectricPanel extends FeaturePanel
{
    //enclosed classes
    /**
     * Performs the periodic updating of the temperature in a background thread
     */
    private class UpdateThread extends Thread
    {
	/**
	 * Set by pause from the event thread and read by run; while true, the loop blocks in wait()
	 * until pause(false) sends notify.
	 */
	boolean  paused = false;
	/**
	 * Volatile so that a terminate call from removeNotify is seen by the sleep loop without any
	 * locking.
	 */
	volatile boolean done = false;
	/**
	 * Milliseconds between readings, read again for every sleep slice so that a new rate applies
	 * during the current wait.
	 */
	long     updatePeriod = DEFAULT_UPDATE_PERIOD_MILLIS;
	
	public UpdateThread()
	{
	    super();
	}


	/**
	 * Only sets a flag. The loop checks it at the top and between sleep slices, so it exits within
	 * one slice.
	 */
	public void terminate()
	{	    
	    done = true;
	}
	

	/**
	 * Only resuming does a notify; pausing just sets the flag, and the loop stops at the top of
	 * its next pass after the current sleep ends.
	 */
	public void pause(boolean state)
	{
	    paused = state;

	    // notify must be called while holding this object's monitor, the same one run waits on.
	    if(false == paused)
	    {
		synchronized(this)
		{
		    notify();
		}
	    }
	}


	public void setUpdateRate(long sleepMillis)
	{
	    updatePeriod = sleepMillis;
	}

	
	/**
	 * Each pass waits while paused, takes one reading, then sleeps for updatePeriod in slices of
	 * at most one second, checking done before each slice.
	 */
	public void run()
	{
	    //update loop
	    while(false == done)
	    {		
		//wait while paused
		if(true == paused)
		{
		    // The wait sits inside a loop on paused so that a spurious wakeup or an early notify
		    // does not end the pause.
		    synchronized(this)
		    {
			try
			{
			    while(true == paused) wait();
			}
			catch(InterruptedException e)
			{
			    e.printStackTrace();
			}
		    }		    
		}

		
		//perform update
		doUpdate();
		
		//sleep in small increments so that it is possible to change rate quickly
		long timeSpentWaiting = 0;
		// Example with a 2500 ms period: slices of 1000, 1000 and 500 ms. If the period drops to
		// 2000 ms after two slices, the condition fails and the next reading follows at once.
		while(false == done && timeSpentWaiting < updatePeriod)
		{
		    try
		    {
			long timeLeft = (updatePeriod - timeSpentWaiting);
			// updatePeriod is read in the condition and again just above, and may change in
			// between, so timeLeft can be zero or negative here; a negative value would make sleep
			// throw.
			if(timeLeft < 0)
			{
			    break;
			}
			else 
			{
			    // Sleeping one second at a time puts a bound on how long terminate and rate
			    // changes take to act.
			    if(timeLeft > 1000)
			    {
				sleep(1000);
				timeSpentWaiting += 1000;
			    }
			    else
			    {
				sleep(timeLeft);
				timeSpentWaiting += timeLeft;
			    }
			}
		    }
		    catch(InterruptedException e)
		    {
			// An interrupted slice adds nothing to timeSpentWaiting, so the full period is still
			// waited out.
			e.printStackTrace();
		    }
		}//while
	    }//while
	}//run
    }
	
    
	    

    //variables
    private ThermoElectric tec = null;
    /**
     * Set point in Celsius; the spinner shows it converted, and a unit change rebuilds the spinner
     * from this value rather than reinterpreting the shown number.
     */
    private double lastSetPoint;

    private UpdateThread  updateThread = null;
    /**
     * Used by each new UpdateThread until setUpdateRate is called, and equal to the 2-second
     * minimum of the interval spinner.
     */
    private long DEFAULT_UPDATE_PERIOD_MILLIS = 2000;
    private long MIN_UPDATE_PERIOD_MILLIS = 2000;
    private long MAX_UPDATE_PERIOD_MILLIS = 60000;
    private long lastUpdateRate = DEFAULT_UPDATE_PERIOD_MILLIS; 
	    
    /**
     * Always at least one integer digit and exactly two decimals, so 21.456 becomes "21.46" and
     * -3.5 becomes "-3.50".
     */
    private String tempFormatString = "#######0.00";
    private DecimalFormat tempFormat = null;
    /**
     * Mirrors statusBarCheckBox; doUpdate reads it to decide whether to publish the reading to the
     * status bar.
     */
    private boolean updateStatusBar;
    /**
     * Last text produced by doUpdate: the bare number, or the full status line when status bar
     * output is on, which is what is later passed to fireClearStatusText.
     */
    private String text = "";

    // GUI variable declarations
    private javax.swing.JComboBox actualUnitsComboBox;
    private javax.swing.JLabel detectorSetPointLabel;
    private javax.swing.JPanel detectorTempPanel;
    private javax.swing.JLabel detectorTemperatureLabel;
    private javax.swing.JTextField detectorTemperatureField;
    private javax.swing.JCheckBox enableUpdateCheckBox;
    private javax.swing.JCheckBox fanEnableCheckBox;
    private javax.swing.JLabel secondsLabel;
    private javax.swing.JButton saveTECStateButton;
    private javax.swing.JLabel saveTECStateLabel;
    private javax.swing.JPanel setPointPanel;
    private javax.swing.JSpinner setPointSpinner;
    private javax.swing.JComboBox setPointUnitsComboBox;
    private javax.swing.JCheckBox statusBarCheckBox;
    private javax.swing.JCheckBox tecEnableCheckBox;
    private javax.swing.JPanel tecSettingPanel;
    private javax.swing.JComboBox updateIntervalComboBox;
    private javax.swing.JLabel updateIntervalLabel;
    private javax.swing.JSpinner updateIntervalSpinner;
    private javax.swing.JPanel updatePanel;
    private javax.swing.JButton updateTemperatureButton;


    /**
     * constructor, wants thermo electric object pointer to control.
     */
    public ThermoElectricPanel(ThermoElectric thermo)
    {
	// The order matters: finishSetup tests the type of tec and fills the unit lists, and setupTEC
	// needs both tec and those lists to build the set point spinner.
	initComponents();
        tec = thermo;
        finishSetup();
	setupTEC();
    }
    
  //GUI STARTS HERE

  //====================================================

    private void initComponents()//GEN-BEGIN:initComponents
    {
        tecSettingPanel = new javax.swing.JPanel();
        tecEnableCheckBox = new javax.swing.JCheckBox();
        fanEnableCheckBox = new javax.swing.JCheckBox();
        setPointPanel = new javax.swing.JPanel();
        setPointSpinner = new javax.swing.JSpinner();
        setPointUnitsComboBox = new javax.swing.JComboBox();
        detectorSetPointLabel = new javax.swing.JLabel();
        saveTECStateButton = new javax.swing.JButton();
        saveTECStateLabel = new javax.swing.JLabel();
        updatePanel = new javax.swing.JPanel();
        enableUpdateCheckBox = new javax.swing.JCheckBox();
        updateIntervalLabel = new javax.swing.JLabel();
        updateIntervalSpinner = new javax.swing.JSpinner();
        updateIntervalComboBox = new javax.swing.JComboBox();
        updateTemperatureButton = new javax.swing.JButton();
        detectorTempPanel = new javax.swing.JPanel();
        actualUnitsComboBox = new javax.swing.JComboBox();
        detectorTemperatureField = new javax.swing.JTextField();
        detectorTemperatureLabel = new javax.swing.JLabel();
        secondsLabel = new javax.swing.JLabel();
        statusBarCheckBox = new javax.swing.JCheckBox();

        // The outer panel is a GridBag with the TEC settings in row 0 and the temperature controls
        // in row 1.
        setLayout(new java.awt.GridBagLayout());

        setBorder(javax.swing.BorderFactory.createTitledBorder("Detector Thermo-Electric Control"));
        tecSettingPanel.setLayout(new java.awt.GridBagLayout());

        tecSettingPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("TEC Settings"));
        tecEnableCheckBox.setText("Enable Thermo-Electric Control:");
        tecEnableCheckBox.setHorizontalTextPosition(SwingConstants.LEADING);
        tecEnableCheckBox.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                tecEnableCheckBoxActionPerformed(evt);
            }
        }
        );

        // Settings column: the fan box uses default relative placement, enable TEC is row 1, the
        // set point row is row 2, the save button row 3 and its result label row 4.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 10);
        tecSettingPanel.add(tecEnableCheckBox, gridBagConstraints);

        fanEnableCheckBox.setText("Enable Fan:");
        fanEnableCheckBox.setHorizontalTextPosition(SwingConstants.LEADING);
        fanEnableCheckBox.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                fanEnableCheckBoxActionPerformed(evt);
            }
        }
        );

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
        tecSettingPanel.add(fanEnableCheckBox, gridBagConstraints);

        setPointPanel.setLayout(new java.awt.GridBagLayout());

        // The set point controls remain disabled until the TEC is enabled, either by the user or
        // by setupTEC reporting it on.
        setPointSpinner.setEnabled(false);
        setPointSpinner.setMinimumSize(new java.awt.Dimension(64, 18));
        setPointSpinner.setPreferredSize(new java.awt.Dimension(64, 18));
        setPointSpinner.addChangeListener(new javax.swing.event.ChangeListener()
        {
            public void stateChanged(javax.swing.event.ChangeEvent evt)
            {
                setPointSpinnerStateChanged(evt);
            }
        }
        );

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 5, 0);
        setPointPanel.add(setPointSpinner, gridBagConstraints);

        setPointUnitsComboBox.setEnabled(false);
        setPointUnitsComboBox.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                setPointUnitsComboBoxActionPerformed(evt);
            }
        }
        );

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 5, 10);
        setPointPanel.add(setPointUnitsComboBox, gridBagConstraints);

        detectorSetPointLabel.setText("Detector Set Point:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 5, 5);
        setPointPanel.add(detectorSetPointLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 5);
        tecSettingPanel.add(setPointPanel, gridBagConstraints);

        saveTECStateButton.setText("Save TEC Settings");
        saveTECStateButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                saveTECStateButtonActionPerformed(evt);
            }
        }
        );

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        tecSettingPanel.add(saveTECStateButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        tecSettingPanel.add(saveTECStateLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        add(tecSettingPanel, gridBagConstraints);

        updatePanel.setLayout(new java.awt.GridBagLayout());

        updatePanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Detector Temperature"));
        enableUpdateCheckBox.setText("Enable Periodic Update:");
        enableUpdateCheckBox.setHorizontalTextPosition(SwingConstants.LEADING);
        enableUpdateCheckBox.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                enableUpdateCheckBoxActionPerformed(evt);
            }
        }
        );

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 5, 10);
        updatePanel.add(enableUpdateCheckBox, gridBagConstraints);

        updateIntervalLabel.setText("Update Interval:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 5, 5);
        updatePanel.add(updateIntervalLabel, gridBagConstraints);

        // Interval controls are enabled only while periodic update is checked.
        updateIntervalSpinner.setEnabled(false);
        updateIntervalSpinner.setMinimumSize(new java.awt.Dimension(45, 18));
        updateIntervalSpinner.setPreferredSize(new java.awt.Dimension(45, 18));
        updateIntervalSpinner.addChangeListener(new javax.swing.event.ChangeListener()
        {
            public void stateChanged(javax.swing.event.ChangeEvent evt)
            {
                updateIntervalSpinnerStateChanged(evt);
            }
        }
        );

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        updatePanel.add(updateIntervalSpinner, gridBagConstraints);

        // This combo box gets no items and is hidden in finishSetup; intervals are always in
        // seconds, as getTimeMagnitude returns.
        updateIntervalComboBox.setEnabled(false);
        updateIntervalComboBox.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                updateIntervalComboBoxActionPerformed(evt);
            }
        }
        );

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 10);
        updatePanel.add(updateIntervalComboBox, gridBagConstraints);

        updateTemperatureButton.setText("Update Now");
        updateTemperatureButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                updateTemperatureButtonActionPerformed(evt);
            }
        }
        );

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 10, 0);
        updatePanel.add(updateTemperatureButton, gridBagConstraints);

        detectorTempPanel.setLayout(new java.awt.GridBagLayout());

        actualUnitsComboBox.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                actualUnitsComboBoxActionPerformed(evt);
            }
        }
        );

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        detectorTempPanel.add(actualUnitsComboBox, gridBagConstraints);

        // Read-only; finishSetup clears the placeholder text and doUpdate writes each reading
        // here.
        detectorTemperatureField.setEditable(false);
        detectorTemperatureField.setHorizontalAlignment(JTextField.TRAILING);
        detectorTemperatureField.setText("32.4");
        detectorTemperatureField.setMinimumSize(new java.awt.Dimension(45, 19));
        detectorTemperatureField.setPreferredSize(new java.awt.Dimension(45, 19));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        detectorTempPanel.add(detectorTemperatureField, gridBagConstraints);

        detectorTemperatureLabel.setText("Detector Temperature:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        detectorTempPanel.add(detectorTemperatureLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        updatePanel.add(detectorTempPanel, gridBagConstraints);

        secondsLabel.setText("sec");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 5, 5);
        updatePanel.add(secondsLabel, gridBagConstraints);

        statusBarCheckBox.setText("Show in Status Bar:");
        statusBarCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // Status bar output can only be chosen while periodic update is on.
        statusBarCheckBox.setEnabled(false);
        statusBarCheckBox.setHorizontalTextPosition(SwingConstants.LEADING);
        statusBarCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
        statusBarCheckBox.setMaximumSize(new java.awt.Dimension(115, 23));
        statusBarCheckBox.setMinimumSize(new java.awt.Dimension(115, 23));
        statusBarCheckBox.setPreferredSize(new java.awt.Dimension(115, 23));
        statusBarCheckBox.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                statusBarCheckBoxActionPerformed(evt);
            }
        }
        );

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 10);
        updatePanel.add(statusBarCheckBox, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        add(updatePanel, gridBagConstraints);

    }//GEN-END:initComponents
    
private void saveTECStateButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_saveTECStateButtonActionPerformed
{//GEN-HEADEREND:event_saveTECStateButtonActionPerformed
    try
	{
	    // The label shows a localized success or failure message; the exception itself only goes
	    // to the stack trace.
	    tec.saveTECState();
	    saveTECStateLabel.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/thermoelectric/Bundle").getString("TXT_save_state_success"));
	}
    catch(IOException e)
	{
	    e.printStackTrace();
	    saveTECStateLabel.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/thermoelectric/Bundle").getString("TXT_save_state_fail"));
	}    
}

private void statusBarCheckBoxActionPerformed(ActionEvent evt)//GEN-FIRST:event_statusBarCheckBoxActionPerformed
{//GEN-HEADEREND:event_statusBarCheckBoxActionPerformed
    // The check box is the only place the user can change this flag; doUpdate reads it on every
    // reading.
    updateStatusBar = statusBarCheckBox.isSelected();
}

private void actualUnitsComboBoxActionPerformed(ActionEvent evt)//GEN-FIRST:event_actualUnitsComboBoxActionPerformed
{//GEN-HEADEREND:event_actualUnitsComboBoxActionPerformed
}

private void updateIntervalSpinnerStateChanged(ChangeEvent evt)//GEN-FIRST:event_updateIntervalSpinnerStateChanged
{//GEN-HEADEREND:event_updateIntervalSpinnerStateChanged
    // Passes the new interval in milliseconds to a running thread; with no thread there is nothing
    // to update, and a new thread from addNotify reads the spinner itself.
    if(null != updateThread)
	{	    
	    updateThread.setUpdateRate(getDisplayedUpdatePeriod());
	}
}

private void updateIntervalComboBoxActionPerformed(ActionEvent evt)//GEN-FIRST:event_updateIntervalComboBoxActionPerformed
{//GEN-HEADEREND:event_updateIntervalComboBoxActionPerformed
    // Rebuilds the set point spinner from lastSetPoint before passing the interval on to the
    // thread.
    updateSpinnerModel();

    if(null != updateThread)
	{	    
	    updateThread.setUpdateRate(getDisplayedUpdatePeriod());
	}
}

private void enableUpdateCheckBoxActionPerformed(ActionEvent evt)//GEN-FIRST:event_enableUpdateCheckBoxActionPerformed
{//GEN-HEADEREND:event_enableUpdateCheckBoxActionPerformed

    // Checked: enable the interval controls and start or resume readings. Unchecked: disable them,
    // pause readings and remove any temperature text from the status bar.
    if(true== enableUpdateCheckBox.isSelected())
	{
	    //enable spinner/combo boxes, and start thread
	    updateIntervalSpinner.setEnabled(true);
	    updateIntervalComboBox.setEnabled(true);
	    statusBarCheckBox.setEnabled(true);
	    
	    //create/start update thread
	    if(null == updateThread)
		{
		    // First time on: the new thread starts with the default 2000 ms period, not the
		    // spinner value.
		    updateThread = new UpdateThread();
		    updateThread.start();
		}
	    else
		{
		    // The thread already exists and is paused, so it is woken instead of a second thread
		    // being started.
		    updateThread.pause(false);
		}	    
	}
    else
	{
	    //disable spinner / combo boxes, and pause thread
	    updateIntervalSpinner.setEnabled(false);
	    updateIntervalComboBox.setEnabled(false);
	    
	    //set state of status bar check box if needed
	    updateThread.pause(true);
	    // The status text being cleared is the one last published, held in text, which is then
	    // reset so the next clear does not repeat it.
	    if(updateStatusBar)
		{
		    fireClearStatusText(text);
		    statusBarCheckBox.setSelected(false);
		    text = "";		    
		}
	    statusBarCheckBox.setEnabled(false);
	}
}

private void updateTemperatureButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_updateTemperatureButtonActionPerformed
{//GEN-HEADEREND:event_updateTemperatureButtonActionPerformed
    // Runs on the event thread, so the 100 ms delay in doUpdate briefly blocks the GUI.
    doUpdate();
}


private void setPointSpinnerStateChanged(javax.swing.event.ChangeEvent evt) //GEN-FIRST:event_setPointSpinnerStateChanged
{//GEN-HEADEREND:event_setPointSpinnerStateChanged
    // The spinner value is parsed through its localized string, converted from the selected units
    // to Celsius, stored as lastSetPoint and written to the device; a failed write leaves
    // lastSetPoint changed.
    if(null != tec)
	{
	    //no breakdowns for us.  Use some exception handling please
	    lastSetPoint = getDisplayedValue(Localization.parseLocalizedDouble(setPointSpinner.getValue().toString()));	    
	    try
	    {
		tec.setDetectorSetPointCelsius(lastSetPoint);		
	    }
	    catch(IOException e)
	    {
		e.printStackTrace();
	    }
	}
}

private void setPointUnitsComboBoxActionPerformed(ActionEvent evt)//GEN-FIRST:event_setPointUnitsComboBoxActionPerformed
{//GEN-HEADEREND:event_setPointUnitsComboBoxActionPerformed
	if (null != tec)
	{
        // updateSpinnerModel reads the device limits, so it is skipped when no device is set.
        updateSpinnerModel();
	}
}

private void tecEnableCheckBoxActionPerformed(ActionEvent evt) //GEN-FIRST:event_tecEnableCheckBoxActionPerformed
{//GEN-HEADEREND:event_tecEnableCheckBoxActionPerformed
    // The set point controls follow the check box; a failed device write puts both back.
    boolean state = tecEnableCheckBox.isSelected();
    // The controls are switched before the write so they match the box; the catch below reverts
    // both if the device refuses.
    setPointSpinner.setEnabled(state);
    setPointUnitsComboBox.setEnabled(state);
    
    //no breakdowns for us.  Use some exception handling please
    if(null != tec)
	{
	    try
		{
		    tec.setTECEnable(state);
		}
	    catch(IOException e)
		{
		    e.printStackTrace();
		    // setSelected does not fire an action event, so reverting here does not call this
		    // handler again.
		    tecEnableCheckBox.setSelected(!state);
		    setPointSpinner.setEnabled(!state);
		    setPointUnitsComboBox.setEnabled(!state);
		}
	}
}

private void fanEnableCheckBoxActionPerformed(ActionEvent evt) //GEN-FIRST:event_fanEnableCheckBoxActionPerformed
{//GEN-HEADEREND:event_fanEnableCheckBoxActionPerformed

    //no breakdowns for us.  Use some exception handling please
	if (null != tec)
	{
		try
		{
			// The box has already toggled, so isSelected gives the requested state.
			tec.setFanEnable(fanEnableCheckBox.isSelected());
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// Negating the current state puts the box back to what it showed before the click.
			fanEnableCheckBox.setSelected(!fanEnableCheckBox.isSelected());
		}
	}
}

  //CUSTOM GUI CODE STARTS HERE

  //====================================================

public void addNotify()
{
    super.addNotify();
    // The thread is started only for a panel that becomes displayable with periodic update already
    // checked, for example when it is added again after removeNotify ended its thread.
    if (enableUpdateCheckBox.isSelected() && null == updateThread)
    {
        updateThread = new UpdateThread();
        updateThread.setUpdateRate(getDisplayedUpdatePeriod());
        updateThread.start();
    }
}

public void removeNotify()
{
    super.removeNotify();
    if (null != updateThread)
    {
        // terminate comes before the wake-up, so a paused thread wakes, takes one more reading,
        // skips the sleep loop and exits; a sleeping thread exits within one second.
        updateThread.terminate();
        updateThread.pause(false);
        // Dropping the reference lets addNotify or the update check box create a new thread later.
        updateThread = null;
    }
}

/**
 * Replaces the fixed texts of initComponents with localized strings, fills the unit lists, sets up
 * the temperature format and interval spinner, and shows the fan box only for devices of the fan
 * control type.
 */
private void finishSetup()
{
    //set the feature name
    featureName = ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/thermoelectric/Bundle").getString("TTL_feature");
    
    // add localized text to generated elements
    setBorder(javax.swing.BorderFactory.createTitledBorder(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/thermoelectric/Bundle").getString("TXT_tec")));
    // Every string is read from the same resource bundle, so a missing key there makes getString
    // throw during construction.
    tecSettingPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/thermoelectric/Bundle").getString("TXT_settings")));
    tecEnableCheckBox.setText(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/thermoelectric/Bundle").getString("TXT_enable_tec") + ":");
    fanEnableCheckBox.setText(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/thermoelectric/Bundle").getString("TXT_enable_fan") + ":");
    detectorSetPointLabel.setText(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/thermoelectric/Bundle").getString("TXT_setpoint") + ":");
    updatePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/thermoelectric/Bundle").getString("TXT_temp")));
    enableUpdateCheckBox.setText(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/thermoelectric/Bundle").getString("TXT_periodic_update") + ":");
    updateIntervalLabel.setText(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/thermoelectric/Bundle").getString("TXT_update_interval") + ":");
    updateTemperatureButton.setText(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/thermoelectric/Bundle").getString("TXT_update_now"));
    detectorTemperatureLabel.setText(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/thermoelectric/Bundle").getString("TXT_temp") + ":");
    secondsLabel.setText(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/thermoelectric/Bundle").getString("TXT_sec"));
    
    // initialize list of units
    setPointUnitsComboBox.addItem(new String(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/thermoelectric/Bundle").getString("TXT_celsius")));
    setPointUnitsComboBox.addItem(new String(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/thermoelectric/Bundle").getString("TXT_fahrenheit")));
    setPointUnitsComboBox.addItem(new String(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/thermoelectric/Bundle").getString("TXT_kelvin")));
    // Both lists are Celsius, Fahrenheit, Kelvin; the index switches in updateSpinnerModel,
    // getDisplayedValue and doUpdate depend on that order.
    setPointUnitsComboBox.setSelectedIndex(0);
    
    // initialize list of units
    actualUnitsComboBox.addItem(new String(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/thermoelectric/Bundle").getString("TXT_celsius")));
    actualUnitsComboBox.addItem(new String(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/thermoelectric/Bundle").getString("TXT_fahrenheit")));
    actualUnitsComboBox.addItem(new String(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/thermoelectric/Bundle").getString("TXT_kelvin")));
    actualUnitsComboBox.setSelectedIndex(0);

    //initialize text field
    detectorTemperatureField.setText("");
    
    // the temperature display format
    tempFormat = new DecimalFormat(tempFormatString);
    
    // hide the update interval units combo box
    updateIntervalComboBox.setVisible(false);
    
    // setup spinner model
    updateIntervalSpinner.setModel(new SpinnerNumberModel(2, 2, 60, 1));        
    
    //adjust fan controls to fit situation
    if(tec instanceof ThermoElectricShowFanControl)
	{
	    // Only a ThermoElectricShowFanControl device shows the fan box; setupTEC still sets its
	    // state from the device either way.
	    fanEnableCheckBox.setVisible(true);
	}
    else
	{
	    fanEnableCheckBox.setVisible(false);
	}
}


  //====================================================
    
public void setupTEC()
{
    // A null from the device getters means the state is unknown, and the widget keeps its default.
    Boolean fanState = tec.getFanEnable();
    if(null != fanState)
	{
	    fanEnableCheckBox.setSelected(fanState);
	}
    
    Boolean tecState = tec.getTECEnable();
    if(null != tecState)
	{	    
	    tecEnableCheckBox.setSelected(tecState);
	    setPointSpinner.setEnabled(tecState);
	    setPointUnitsComboBox.setEnabled(tecState);
	}
    
    Double setPoint = tec.getDetectorSetPointCelsius();
    // The set point falls back to the device minimum when the device reports none.
    lastSetPoint = tec.getSetPointMinimumCelsius();
    if(null != setPoint)
	{
	    lastSetPoint = setPoint;
	}
    // Builds the spinner in the selected units, clamping lastSetPoint into the device range first.
    updateSpinnerModel();
    
    //handle saveTECSettings buttons
    boolean state = tec.isSaveTECStateEnabled();
    // The save button and its label are shown only if the device supports saving, and the label
    // starts with a single space.
    saveTECStateButton.setEnabled(state);
    saveTECStateButton.setVisible(state);    
    saveTECStateLabel.setVisible(state);
    saveTECStateLabel.setText(" ");
    saveTECStateLabel.setBackground(Color.RED);
}

//====================================================

private void updateSpinnerModel()
{
    
    // Clamping keeps the value within the bounds, which the SpinnerNumberModel constructor
    // requires.
    if(lastSetPoint < tec.getSetPointMinimumCelsius())
	{
	    lastSetPoint = tec.getSetPointMinimumCelsius();
	}
    else if(lastSetPoint > tec.getSetPointMaximumCelsius())
	{
	    lastSetPoint = tec.getSetPointMaximumCelsius();
	}
    
    // Order is value, minimum, maximum, step, matching the SpinnerNumberModel constructor. The
    // first three are temperatures; the step is a difference, so it only scales.
    double bounds[] = { lastSetPoint,
			tec.getSetPointMinimumCelsius(),
			tec.getSetPointMaximumCelsius(),
			tec.getSetPointIncrementCelsius() };
    
    // The index comes from setPointUnitsComboBox; with no selection (-1) the default branch keeps
    // Celsius.
    switch(setPointUnitsComboBox.getSelectedIndex())
	{
	case 1:	    //Fahrenheit
	    // The loop stops before the last element, so only value, minimum and maximum get the
	    // offset conversion.
	    for(int i=0; i<bounds.length - 1; i++)
		bounds[i] = TemperatureConversion.celsiusToFahrenheit(bounds[i]);
	    // A step of 0.5 degrees Celsius becomes 0.9 degrees Fahrenheit, and 0.1 becomes 0.18.
	    bounds[3] = bounds[3] * 9.0 / 5.0;
	    break;
	    
	// A Kelvin difference equals a Celsius difference, so the step keeps its Celsius value.
	case 2:	    //kelvin
	    for(int i=0; i<bounds.length - 1; i++)
		bounds[i] = TemperatureConversion.celsiusToKelvin(bounds[i]);
	    break;
	    
	case 0:
	default:
	    break;
	}

    // A new model replaces the old one each time, so the spinner always reflects the current units
    // and device limits.
    setPointSpinner.setModel(new SpinnerNumberModel(bounds[0], bounds[1], bounds[2], bounds[3]));
}

//====================================================

private double getDisplayedValue(double temp)
{
    // Reverses updateSpinnerModel: it takes a value in the selected set point units and returns
    // Celsius, the unit setDetectorSetPointCelsius expects.
    double val = temp;
    
    switch(setPointUnitsComboBox.getSelectedIndex())
	{
	case 1:	    //Fahrenheit
	    val = TemperatureConversion.fahrenheitToCelsius(val);
	    break;
	    
	case 2:	    //kelvin
	    val = TemperatureConversion.kelvinToCelsius(val);
	    break;

	case 0:
	default:
	    break;
	}
    return val;
}

//====================================================

private void doUpdate()
{
    // Called on both the event thread and UpdateThread, which share text, tempFormat and the
    // widgets.
    if(null != tec)
	{
	    try
		{
		    //short delay before reading the temperature
		    Thread.sleep(100);
		}
	    catch(InterruptedException e)
		{
		    e.printStackTrace();
		}
	    
	    String oldText = text;

	    String units = "";
	    String degree = "\u00B0";
	    try
		{
		    // The device always reports Celsius; the reading is converted only for display.
		    double temp = tec.getDetectorTemperatureCelsius();
		    
		    // With no selection in actualUnitsComboBox (-1) no case matches, so the value stays in
		    // Celsius and units stays empty.
		    switch(actualUnitsComboBox.getSelectedIndex())
			{
			case 0: 
			    units = "C" + degree;
			    break;
			    
			case 1:    //Fahrenheit
			    temp = TemperatureConversion.celsiusToFahrenheit(temp);
			    units = "F" + degree;
			    break;
			    
			case 2:    //kelvin
			    temp = TemperatureConversion.celsiusToKelvin(temp);
			    units = "K";
			    break;
			}
		    // text is overwritten with the bare number before the status bar step, so the field
		    // never shows the unit or label.
		    text = tempFormat.format(temp);
		    detectorTemperatureField.setText(text);

		    // updateStatusBar is the flag set by the status bar check box, read here on whichever
		    // thread calls doUpdate.
		    if(updateStatusBar)
		    {
			// The status line is the localized temperature label, the number and the unit, e.g.
			// label + "21.46" + "C°", with no space between them.
			text = java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/thermoelectric/Bundle").getString("TXT_temp") + text + units;
			FeatureEvent f = new FeatureEvent(this, 0, text);
			fireUpdateStatusText(f);
		    }
		}
	    catch(IOException e)
		{
		    e.printStackTrace();
		}
	}
}

//====================================================
 
private long getTimeMagnitude()
{
    // Milliseconds per unit of the interval spinner, which counts seconds.
    return 1000;    //second            
}

//====================================================
    
private long getDisplayedUpdatePeriod()
{
    //get the magnitude of the update interval
    long multiplier = getTimeMagnitude();
    
    //parse the displayed update interval as a long
    long timeValue = Long.parseLong(updateIntervalSpinner.getValue().toString());
    
    //convert to milliseconds
    timeValue *= multiplier;
    
    // The spinner model allows 2 to 60 in steps of 1, so the period is 2000 to 60000 ms; 5 on the
    // spinner gives 5000.
    return timeValue;
}


//====================================================
 
}//class


//============================================================
// End of File
