package com.ralvadex.omnidriver.guisupport.features.mmsraman.laser;

import com.ralvadex.omnidriver.guisupport.features.FeaturePanel;
import com.ralvadex.omnidriver.interfaces.FeatureEvent;
import com.ralvadex.omnidriver.spectrometer.mmsraman.features.laser.LaserProvider;
import com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer.Laser;
import com.ralvadex.utilities.TemperatureConversion;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A panel to display the temperature of the laser. This includes
 * displaying the current temperature, setting the setpoint temperature, and
 * optionally continuously updating the laser temperature.
 * 
 */
public class LaserTemperaturePanel extends FeaturePanel
{
	LaserProvider laserProvider;
	Laser laser;

	public LaserTemperaturePanel(LaserProvider laserProvider)
	{
		initComponents();
		// Must be assigned before finishSetup. That method queries the provider, and its combo-box
		// additions fire listeners that call the provider.
		this.laserProvider = laserProvider;

		//Perform normal setup stuff
		finishSetup();
	}

	private void initComponents()
	{//GEN-BEGIN:initComponents
		jPanel3 = new JPanel();
		tempSetpointLBL1 = new JLabel();
		setpointSpinner = new JSpinner();
		tempSetpointUnitsComboBox1 = new JComboBox<>();
		tempLBL1 = new JLabel();
		temperature = new JTextField();
		temperatureUnitsComboBox = new JComboBox<>();
		updateTemperatureButton2 = new JButton();
		updatePanel1 = new JPanel();
		autoUpdateCheckBox = new JCheckBox();
		updatePeriodUnitsComboBox = new JComboBox<>();
		updatePeriodSpinner = new JSpinner();
		updateIntervalLabel1 = new JLabel();
		statusBarCheckBox = new JCheckBox();
		currentLaserPanel = new JPanel();
		currentLaserLabel = new JLabel();
		currentLaserComboBox = new JComboBox<>();

		// ======== this ========
		setLayout(new GridBagLayout());

		// ======== jPanel3 ========
		{
			jPanel3.setLayout(new GridBagLayout());
			jPanel3.setBorder(BorderFactory.createTitledBorder("Laser Temperature Regulation"));

			// ---- tempSetpointLBL1 ----
			tempSetpointLBL1.setHorizontalAlignment(SwingConstants.RIGHT);
			tempSetpointLBL1.setText("Laser Temperature set point:");
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(5, 5, 0, 5);
			jPanel3.add(tempSetpointLBL1, gbc);

			// ---- setpointSpinner ----
			setpointSpinner.setPreferredSize(new Dimension(75, 18));
			setpointSpinner.addChangeListener(new ChangeListener()
			{
				public void stateChanged(ChangeEvent evt)
				{
					setpointSpinnerStateChanged(evt);
				}
			});
			gbc = new GridBagConstraints();
			gbc.gridx = 1;
			gbc.gridy = 1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(5, 0, 0, 0);
			jPanel3.add(setpointSpinner, gbc);

			// ---- tempSetpointUnitsComboBox1 ----
			tempSetpointUnitsComboBox1.setModel(new DefaultComboBoxModel<>(new String[]
			{ "C" }));
			tempSetpointUnitsComboBox1.setPreferredSize(new Dimension(35, 19));
			gbc = new GridBagConstraints();
			gbc.gridx = 2;
			gbc.gridy = 1;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(5, 5, 0, 5);
			jPanel3.add(tempSetpointUnitsComboBox1, gbc);

			// ---- tempLBL1 ----
			tempLBL1.setText("Laser Temperature:");
			gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.VERTICAL;
			gbc.anchor = GridBagConstraints.EAST;
			gbc.insets = new Insets(10, 5, 0, 5);
			jPanel3.add(tempLBL1, gbc);

			// ---- temperature ----
			temperature.setEditable(false);
			temperature.setHorizontalAlignment(SwingConstants.TRAILING);
			temperature.setText("0");
			temperature.setMinimumSize(new Dimension(64, 19));
			temperature.setPreferredSize(new Dimension(64, 19));
			gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.BOTH;
			gbc.insets = new Insets(10, 0, 0, 0);
			jPanel3.add(temperature, gbc);

			// ---- temperatureUnitsComboBox ----
			temperatureUnitsComboBox.setPreferredSize(new Dimension(35, 22));
			temperatureUnitsComboBox.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					temperatureUnitsComboBoxActionPerformed(evt);
				}
			});
			gbc = new GridBagConstraints();
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(10, 5, 0, 5);
			jPanel3.add(temperatureUnitsComboBox, gbc);

			// ---- updateTemperatureButton2 ----
			updateTemperatureButton2.setText("Update Now");
			updateTemperatureButton2.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					updateTemperatureButton2ActionPerformed(evt);
				}
			});
			gbc = new GridBagConstraints();
			gbc.gridx = 1;
			gbc.gridy = 2;
			gbc.gridwidth = 2;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(5, 0, 5, 0);
			jPanel3.add(updateTemperatureButton2, gbc);
		}
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(jPanel3, gbc);

		// ======== updatePanel1 ========
		{
			updatePanel1.setLayout(new GridBagLayout());
			updatePanel1.setBorder(BorderFactory.createTitledBorder("Automatic Update"));

			// ---- autoUpdateCheckBox ----
			autoUpdateCheckBox.setText("Enable Periodic Update:");
			autoUpdateCheckBox.setHorizontalTextPosition(SwingConstants.LEADING);
			autoUpdateCheckBox.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					autoUpdateCheckBoxActionPerformed(evt);
				}
			});
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.gridwidth = 3;
			gbc.anchor = GridBagConstraints.EAST;
			gbc.insets = new Insets(10, 0, 5, 0);
			updatePanel1.add(autoUpdateCheckBox, gbc);

			// ---- updatePeriodUnitsComboBox ----
			updatePeriodUnitsComboBox.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					updatePeriodUnitsComboBoxActionPerformed(evt);
				}
			});
			gbc = new GridBagConstraints();
			gbc.gridx = 2;
			gbc.gridy = 1;
			gbc.insets = new Insets(0, 5, 10, 5);
			updatePanel1.add(updatePeriodUnitsComboBox, gbc);

			// ---- updatePeriodSpinner ----
			updatePeriodSpinner.setMinimumSize(new Dimension(45, 18));
			updatePeriodSpinner.setPreferredSize(new Dimension(45, 18));
			updatePeriodSpinner.addChangeListener(new ChangeListener()
			{
				public void stateChanged(ChangeEvent evt)
				{
					updatePeriodSpinnerStateChanged(evt);
				}
			});
			gbc = new GridBagConstraints();
			gbc.gridx = 1;
			gbc.gridy = 1;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.insets = new Insets(0, 0, 10, 0);
			updatePanel1.add(updatePeriodSpinner, gbc);

			// ---- updateIntervalLabel1 ----
			updateIntervalLabel1.setText("Update Interval:");
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.fill = GridBagConstraints.VERTICAL;
			gbc.anchor = GridBagConstraints.EAST;
			gbc.insets = new Insets(0, 0, 10, 5);
			updatePanel1.add(updateIntervalLabel1, gbc);

			// ---- statusBarCheckBox ----
			statusBarCheckBox.setText("Show in Status Bar:");
			statusBarCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			// Enabled only while periodic update is on; autoUpdateCheckBoxActionPerformed switches
			// it.
			statusBarCheckBox.setEnabled(false);
			statusBarCheckBox.setHorizontalTextPosition(SwingConstants.LEADING);
			statusBarCheckBox.setMargin(new Insets(0, 0, 0, 0));
			statusBarCheckBox.setMaximumSize(new Dimension(115, 23));
			statusBarCheckBox.setMinimumSize(new Dimension(115, 23));
			statusBarCheckBox.setPreferredSize(new Dimension(115, 23));
			statusBarCheckBox.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					statusBarCheckBoxActionPerformed(evt);
				}
			});
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 2;
			gbc.gridwidth = 3;
			gbc.anchor = GridBagConstraints.EAST;
			gbc.insets = new Insets(5, 5, 5, 5);
			updatePanel1.add(statusBarCheckBox, gbc);
		}
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(updatePanel1, gbc);

		// ======== currentLaserPanel ========
		{
			currentLaserPanel.setBorder(BorderFactory.createTitledBorder("Current Laser"));

			// ---- currentLaserLabel ----
			currentLaserLabel.setText("Current Laser:");
			currentLaserPanel.add(currentLaserLabel);

			// ---- currentLaserComboBox ----
			currentLaserComboBox.setPreferredSize(new Dimension(50, 18));
			currentLaserComboBox.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					currentLaserComboBoxActionPerformed(evt);
				}
			});
			currentLaserPanel.add(currentLaserComboBox);
		}
		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		add(currentLaserPanel, gbc);
	}// GEN-END:initComponents

	private void statusBarCheckBoxActionPerformed(ActionEvent evt)
	{//GEN-FIRST:event_statusBarCheckBoxActionPerformed
		updateStatusBar = statusBarCheckBox.isSelected();
	}// GEN-LAST:event_statusBarCheckBoxActionPerformed

	/**
	 * The laser to display was changed, so change laser to which this panel
	 * shows, and force a refresh of the display.
	 * 
	 * @param evt
	 */
	private void currentLaserComboBoxActionPerformed(ActionEvent evt)
	{//GEN-FIRST:event_currentLaserComboBoxActionPerformed
		// The items are the strings "0" to n-1, so the selected index is the laser number passed
		// to the provider.
		laser = laserProvider.getLaser(currentLaserComboBox.getSelectedIndex());
		refreshDisplay();
	}// GEN-LAST:event_currentLaserComboBoxActionPerformed

	private void updatePeriodSpinnerStateChanged(ChangeEvent evt)
	{//GEN-FIRST:event_updatePeriodSpinnerStateChanged
		lastUpdateRate = getDisplayedUpdatePeriod();
		//If there is a thread, update its rate to the displayed period
		if (null != updateThread)
		{
			// Before auto update has first been enabled there is no thread, and a spinner change
			// only alters the display.
			updateThread.setUpdateRate(getDisplayedUpdatePeriod());
		}
	}// GEN-LAST:event_updatePeriodSpinnerStateChanged

	private void updatePeriodUnitsComboBoxActionPerformed(ActionEvent evt)
	{//GEN-FIRST:event_updatePeriodUnitsComboBoxActionPerformed
		// The model is rebuilt first so that getDisplayedUpdatePeriod reads the value in the newly
		// chosen units.
		updateSpinnerModel();
		//If there is a thread, update its rate to the displayed period
		if (null != updateThread)
		{
			updateThread.setUpdateRate(getDisplayedUpdatePeriod());
		}
	}// GEN-LAST:event_updatePeriodUnitsComboBoxActionPerformed

	private void autoUpdateCheckBoxActionPerformed(ActionEvent evt)
	{//GEN-FIRST:event_autoUpdateCheckBoxActionPerformed
		if (autoUpdateCheckBox.isSelected())
		{//If the update thread is not running
			if (null == updateThread)
			{//Create a new thread and start it running
				// The new thread starts at the displayed period.
				updateThread = new UpdateThread();
				updateThread.setUpdateRate(getDisplayedUpdatePeriod());
				updateThread.start();
			}
			else
			{//Tell it to quit waiting
				updateThread.pause(false);
			}
			//Enable the updatePeriodSpinner and its units combobox
			updatePeriodSpinner.setEnabled(true);
			updatePeriodUnitsComboBox.setEnabled(true);
			statusBarCheckBox.setEnabled(true);
		}
		else
		{//Disable the UI for updates
			// The thread is paused, not terminated, so checking the box again resumes the same
			// thread. The box starts unchecked, so the thread already exists whenever this branch
			// runs.
			updatePeriodSpinner.setEnabled(false);
			updatePeriodUnitsComboBox.setEnabled(false);
			//Tell the thread to stop running
			updateThread.pause(true);
			if (updateStatusBar)
			{
				// Removes the message last posted by refreshDisplay, then resets the stored text.
				fireClearStatusText(text);
				statusBarCheckBox.setSelected(false);
				// setSelected fires no action event, so keep the flag in step with the box
				updateStatusBar = false;
				text = "";
			}
			statusBarCheckBox.setEnabled(false);
		}
	}// GEN-LAST:event_autoUpdateCheckBoxActionPerformed

	private void updateTemperatureButton2ActionPerformed(ActionEvent evt)
	{//GEN-FIRST:event_updateTemperatureButton2ActionPerformed
		try
		{
			doUpdate();
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
	}// GEN-LAST:event_updateTemperatureButton2ActionPerformed

	private void temperatureUnitsComboBoxActionPerformed(ActionEvent evt)
	{//GEN-FIRST:event_temperatureUnitsComboBoxActionPerformed
		refreshDisplay();
	}// GEN-LAST:event_temperatureUnitsComboBoxActionPerformed

	private void setpointSpinnerStateChanged(ChangeEvent evt)
	{//GEN-FIRST:event_setpointSpinnerStateChanged

		//Get the temperature set point selected by the user.
		float temperature = Float.parseFloat(setpointSpinner.getValue().toString());

		// An IOException from the provider is only printed, and the spinner keeps the value the
		// user chose.
		try
		{
			//Apply the laser temperature setting,
			laserProvider.setLaserTemperatureInfo();
			//Then update the display to get the new setpoint to display
			doUpdate();
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}

	}// GEN-LAST:event_setpointSpinnerStateChanged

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

	/**
	 * This method sets up various aspects of the UI of this panel not covered
	 * during UI construction.
	 */
	private void finishSetup()
	{

		//Get the name of this feature
		featureName = ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/laserBundle").getString("TTL_feature_temp");

		//Configure the text input/output field
		temperatureFormat = new DecimalFormat(temperatureFormatString);
		temperature.setText("0");

		//Initialize the temperature units combobox
		temperatureUnitsComboBox.addItem(new String(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/laserBundle").getString("TXT_celsius")));
		temperatureUnitsComboBox.addItem(new String(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/laserBundle").getString("TXT_fahrenheit")));
		temperatureUnitsComboBox.addItem(new String(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/laserBundle").getString("TXT_kelvin")));

		//Initialize the update period units combobox
		updatePeriodUnitsComboBox.addItem(new String(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/laserBundle").getString("TXT_seconds")));
		updatePeriodUnitsComboBox.addItem(new String(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/laserBundle").getString("TXT_minutes")));
		updatePeriodUnitsComboBox.addItem(new String(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/laserBundle").getString("TXT_hours")));

		//configure the setpoint spinner
		int min = laserProvider.getMinimumLaserSetpoint();
		int max = laserProvider.getMaximumLaserSetpoint();
		// Math.min and Math.max let the provider return the bounds in either order. The initial
		// value is 0.0 held within the range, e.g. 15 for 15..35, since SpinnerNumberModel throws
		// IllegalArgumentException for a value outside it.
		SpinnerModel model = new SpinnerNumberModel(Math.max(Math.min(min, max), Math.min(0.0, Math.max(min, max))), Math.min(min, max), Math.max(min, max), 0.01);
		setpointSpinner.setModel(model);

		int numberOfLasers = laserProvider.getNumberOfEnabledLasers();
		for (int i = 0; i < numberOfLasers; i++)
		{
			currentLaserComboBox.addItem(Integer.toString(i));
		}
		// Needs at least one enabled laser. With none, index 0 is out of range and JComboBox
		// throws IllegalArgumentException. Selecting runs currentLaserComboBoxActionPerformed,
		// which loads laser 0 and refreshes.
		currentLaserComboBox.setSelectedIndex(0);
		//Refresh the display
		refreshDisplay();
	}

	/**
	 * This method causes the display to show the current state of the panel
	 */
	private void refreshDisplay()
	{
		try
		{
			// Pauses the calling thread for 100 ms. That is the event thread for button, spinner
			// and combo actions and for periodic updates.
			Thread.sleep(100);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		String oldText = text;
		String units = "";

		String degree = "\u00b0";
		double fahrenheit;

		if (valid)
		{//Create the text to be displayed
			// If no unit is selected, no case matches and the previous text is shown again. Output
			// always has two decimals, e.g. 25 C shows as "25.00", 77.00 F or 298.15 K.
			switch (temperatureUnitsComboBox.getSelectedIndex())
			{
				case 0:
				{//Celsius is selected.
					text = temperatureFormat.format(celsius);
					units = "C" + degree;
					break;
				}
				case 1:
				{//Fahrenheit is selected
					fahrenheit = TemperatureConversion.celsiusToFahrenheit(celsius);
					text = temperatureFormat.format(fahrenheit);
					units = "F" + degree;
					break;
				}
				case 2:
				{//Kelvin is selected
					text = temperatureFormat.format(TemperatureConversion.celsiusToKelvin(celsius));
					units = "K";
					break;
				}
			}
			temperature.setText(text);
			if (updateStatusBar)
			{
				// From here text holds the full status-bar message, so
				// autoUpdateCheckBoxActionPerformed can later clear the same message with
				// fireClearStatusText.
				text = ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/laserBundle").getString("TXT_laser_temp") + text + units;
				FeatureEvent f = new FeatureEvent(this, 0, text);
				fireUpdateStatusText(f);
			}
		}
		else
		{
			temperature.setText("");
		}
	}

	/**
	 * Private thread class that periodically updates the displayed values.
	 */
	private class UpdateThread extends Thread
	{
		boolean paused = false;
		volatile boolean done = false;
		long updatePeriod = DEFAULT_UPDATE_PERIOD_MILLIS;

		public void terminate()
		{
			done = true;
		}

		public void pause(boolean state)
		{
			paused = state;
			if (!paused)
			{
				// notify must be called while holding this thread's monitor, the same one run()
				// waits on.
				synchronized (this)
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
			while (!done)
			{
				//If we're paused, wait.
				if (paused)
				{
					// The paused flag is checked only here, at the top of each cycle, so a pause
					// requested during the sleep takes effect before the next doUpdate.
					synchronized (this)
					{
						try
						{
							while (paused) wait();
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}
				//perform the update on the event thread, where the check boxes change the status bar
				//flag and text, so a poll cannot post a message after they clear it
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						try
						{
							doUpdate();
						}
						catch (IOException ex)
						{
							ex.printStackTrace();
						}
					}
				});
				//Wait the prescribed amount of time
				long timeSpentWaiting = 0;
				// Sleeps in slices of at most one second and rereads updatePeriod on each pass, so
				// a period changed through setUpdateRate takes effect within about a second. For
				// example, if a one-hour wait (3,600,000 ms) is shortened to 2000 ms after 1000 ms
				// have passed, the next slice brings timeSpentWaiting to 2000 and the wait ends.
				while (!done && timeSpentWaiting < updatePeriod)
				{
					try
					{
						long timeLeft = updatePeriod - timeSpentWaiting;
						if (timeLeft < 0)
						{
							//we've waited long enough,
							break;
						}
						else if (timeLeft > 1000)
						{
							//Sleep for a second
							sleep(1000);
							timeSpentWaiting += 1000;
						}
						else
						{
							//Less than a second left, sleep for that amount
							sleep(timeLeft);
							timeSpentWaiting += timeLeft;
						}
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}

	private long DEFAULT_UPDATE_PERIOD_MILLIS = 2000;
	/**
	 * In whole units this lower bound becomes 2 s, or 1 min and 1 h after rounding up to 1.
	 */
	private long MIN_UPDATE_PERIOD_MILLIS = 2000;
	/**
	 * This is 604,800,000 ms. The product is computed in int arithmetic before widening to long,
	 * and it stays below Integer.MAX_VALUE. A few more weeks would overflow.
	 */
	private long MAX_UPDATE_PERIOD_MILLIS = 3600 * 24 * 7 * 1000; //One week max update period
	/**
	 * Holds the period in milliseconds between unit changes, so the value survives conversion
	 * between seconds, minutes and hours.
	 */
	private long lastUpdateRate = DEFAULT_UPDATE_PERIOD_MILLIS;
	private double celsius = Double.NaN;
	private boolean valid = false;
	private String temperatureFormatString = "#######0.00";
	private DecimalFormat temperatureFormat = null;
	private UpdateThread updateThread = null;

	/** Indicates whether the status bar should be updated */
	private boolean updateStatusBar;
	/** Holds the text to display in the status bar, if the status bar is active */
	private String text = "";

	/**
	 * This method marks the temperature as valid (or clears it when there is
	 * no temperature field) and refreshes the display.
	 * 
	 * @throws IOException
	 */
	private void doUpdate() throws IOException
	{
		// temperature is created in initComponents, so after construction this always marks the
		// reading valid and leaves celsius as it is.
		if (null != temperature)
		{
			valid = true;
		}
		else
		{
			celsius = Double.NaN;
		}
		refreshDisplay();
	}

	/**
	 * This method updates the spinner model to reflect the units and value shown
	 * by that spinner object
	 */
	private void updateSpinnerModel()
	{
		long divisor = getTimeMagnitude();
		// Carries the current period over into the new units, rounded down to whole units and
		// never below 1. For example, 2000 ms in minutes is 2000 / 60,000 = 0, which becomes 1.
		// The upper bound is 604,800 s, 10,080 min or 168 h, all within int range for the casts.
		SpinnerModel model = new SpinnerNumberModel((int) Math.max(lastUpdateRate / divisor, 1), (int) Math.max(MIN_UPDATE_PERIOD_MILLIS / divisor, 1), (int) (MAX_UPDATE_PERIOD_MILLIS / divisor), 1);
		updatePeriodSpinner.setModel(model);
		// Record the period as now shown, so the next unit change starts from it. For example, 1
		// minute is stored as 60,000 ms, and switching back to seconds shows 60.
		lastUpdateRate = getDisplayedUpdatePeriod();
	}

	/**
	 * This method determines the proper number of milliseconds in order to multiply
	 * the time values to get to milliseconds.
	 * 
	 * @return the number of milliseconds for 1 time unit, as determined by the
	 *         updatePeriodUnitsComboBox selection
	 */
	private long getTimeMagnitude()
	{
		int timeScale = updatePeriodUnitsComboBox.getSelectedIndex();
		long divisor = 1;
		switch (timeScale)
		{
			// The cases fall through on purpose. Hours gives 60 * 60 * 1000 = 3,600,000, minutes
			// gives 60 * 1000 = 60,000 and seconds gives 1000.
			case 2: // hours
				divisor *= 60;
			case 1: // minutes
				divisor *= 60;
			case 0: // seconds
			{
				divisor *= 1000;
				break;
			}
			// Index -1 (no unit selected) gives 1, so the spinner value is read as plain
			// milliseconds.
			default:
				divisor = 1;
		}
		return divisor;
	}

	/**
	 * This method calculates the total update period, as represented by the
	 * combination of the units and the value as selected by the user.
	 * 
	 * 
	 * @return the time in milliseconds representing total time between each update.
	 */
	private long getDisplayedUpdatePeriod()
	{
		//Determine the base unit
		long multiplier = getTimeMagnitude();
		//get the multiple
		long timeValue = Long.parseLong(updatePeriodSpinner.getValue().toString());
		//Multiply out
		timeValue *= multiplier;
		//return the result
		return timeValue;
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JPanel currentLaserPanel;
	private JLabel currentLaserLabel;
	private JComboBox currentLaserComboBox;

	private JPanel jPanel3;
	private JLabel tempSetpointLBL1;
	private JSpinner setpointSpinner;
	private JComboBox tempSetpointUnitsComboBox1;
	private JTextField temperature;
	private JLabel tempLBL1;
	private JButton updateTemperatureButton2;
	private JComboBox temperatureUnitsComboBox;
	private JPanel updatePanel1;
	private JCheckBox autoUpdateCheckBox;
	private JComboBox updatePeriodUnitsComboBox;
	private JSpinner updatePeriodSpinner;
	private JLabel updateIntervalLabel1;
	// End of variables declaration//GEN-END:variables

	private JCheckBox statusBarCheckBox;
}
