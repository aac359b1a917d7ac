/*
 * Shows the main board temperature read through a BoardTemperature interface, in Celsius,
 * Fahrenheit or Kelvin, and reports it to a status bar by firing FeatureEvents. A reading comes
 * either from the Update Now button or from an UpdateThread which, while the auto-update box is
 * checked, posts doUpdate to the event thread once per period. doUpdate stores the value in
 * celsius and valid, and refreshDisplay then formats it and fires the status text. The period is
 * kept in milliseconds in lastUpdateRate and shown in the spinner, scaled by the chosen seconds,
 * minutes or hours unit. The checkbox creates, pauses and resumes the thread, removeNotify ends
 * it, and addNotify starts a new one if the box is still checked.
 */
package com.ralvadex.omnidriver.guisupport.features.boardtemperature;

import com.ralvadex.omnidriver.features.boardtemperature.BoardTemperature;
import com.ralvadex.omnidriver.guisupport.features.FeaturePanel;
import com.ralvadex.omnidriver.interfaces.FeatureEvent;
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
 * This is the panel which displays and user options relating to the
 * main board temperature features.  For the time being this would
 * include taking a reading through the BoardTemperature interface,
 * displaying it, turning auto-update on or off, updating the reading
 * with a button push, notifying the supervising gui that it should
 * update the status bar, etc.
 *
 */
@SuppressWarnings( "serial" )
public class BoardTemperaturePanel extends FeaturePanel
{
	/** Create the panel with the given BoardTemperature interface. */
    public BoardTemperaturePanel( BoardTemperature bt )
    {
        super();
        
        // Field initializers have already run by this point, after super(), so
        // temperatureFormatString, lastUpdateRate and the period limits are set before the
        // components are built.
        initComponents();
        // finishSetup must follow initComponents because it fills combo boxes whose listeners are
        // already attached. Adding the first item to an empty JComboBox selects it and fires that
        // listener. For the period combo this builds the spinner model: value 2, minimum 2,
        // maximum 604800 seconds.
        finishSetup();
        
        // temperature is assigned last. A null interface keeps valid false, so each doUpdate only
        // sets celsius to NaN and the field stays empty.
        temperature = bt;
 
    }

    /**
     * Lays out the label, the read-only field and the units combo on row 0, the Update Now button
     * under the field, and the Automatic Update sub-panel across row 2. Each listener only
     * forwards to a private handler below.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        temperatureLabel = new JLabel();
        temperatureField = new JTextField();
        updateTemperatureButton = new JButton();
        temperatureUnitsComboBox = new JComboBox();
        updatePanel = new JPanel();
        autoUpdateCheckBox = new JCheckBox();
        updatePeriodUnitsComboBox = new JComboBox();
        updatePeriodSpinner = new JSpinner();
        updateIntervalLabel = new JLabel();
        statusBarCheckBox = new JCheckBox();

        setLayout(new GridBagLayout());

        setBorder(BorderFactory.createTitledBorder("Main Board Temperature"));
        temperatureLabel.setText("Temperature:");
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.insets = new Insets(10, 10, 10, 5);
        add(temperatureLabel, gridBagConstraints1);

        temperatureField.setEditable(false);
        temperatureField.setHorizontalAlignment(SwingConstants.TRAILING);
        // finishSetup replaces this text with an empty string, so nothing shows until a reading
        // succeeds.
        temperatureField.setText("37.4");
        temperatureField.setMinimumSize(new Dimension(64, 19));
        temperatureField.setPreferredSize(new Dimension(64, 19));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new Insets(10, 0, 10, 0);
        add(temperatureField, gridBagConstraints1);

        updateTemperatureButton.setText("Update Now");
        updateTemperatureButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                updateTemperatureButtonActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(0, 0, 5, 0);
        add(updateTemperatureButton, gridBagConstraints1);

        temperatureUnitsComboBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                temperatureUnitsComboBoxActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.insets = new Insets(10, 5, 10, 10);
        add(temperatureUnitsComboBox, gridBagConstraints1);

        updatePanel.setLayout(new GridBagLayout());

        updatePanel.setBorder(BorderFactory.createTitledBorder("Automatic Update"));
        autoUpdateCheckBox.setText("Enable Periodic Update:");
        autoUpdateCheckBox.setHorizontalTextPosition(SwingConstants.LEADING);
        autoUpdateCheckBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                autoUpdateCheckBoxActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.gridwidth = 3;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.insets = new Insets(0, 0, 5, 0);
        updatePanel.add(autoUpdateCheckBox, gridBagConstraints1);

        // The unit combo, the spinner and the status-bar box start disabled, and
        // autoUpdateCheckBoxActionPerformed enables them only while periodic update is on.
        updatePeriodUnitsComboBox.setEnabled(false);
        updatePeriodUnitsComboBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                updatePeriodUnitsComboBoxActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.insets = new Insets(0, 5, 0, 5);
        updatePanel.add(updatePeriodUnitsComboBox, gridBagConstraints1);

        updatePeriodSpinner.setEnabled(false);
        updatePeriodSpinner.setMinimumSize(new Dimension(45, 18));
        updatePeriodSpinner.setPreferredSize(new Dimension(45, 18));
        updatePeriodSpinner.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent evt)
            {
                updatePeriodSpinnerStateChanged(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        updatePanel.add(updatePeriodSpinner, gridBagConstraints1);

        updateIntervalLabel.setText("Update Interval:");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.insets = new Insets(0, 5, 0, 5);
        updatePanel.add(updateIntervalLabel, gridBagConstraints1);

        statusBarCheckBox.setText("Show in Status Bar:");
        statusBarCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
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

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.gridwidth = 3;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
        updatePanel.add(statusBarCheckBox, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.gridwidth = 3;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(0, 10, 10, 10);
        add(updatePanel, gridBagConstraints1);

    }//GEN-END:initComponents

    
    /**
     * Unchecking the box clears this device's status text at once. Checking it sends nothing here;
     * the reading reaches the status bar on the next refreshDisplay.
     */
    private void statusBarCheckBoxActionPerformed(ActionEvent evt)//GEN-FIRST:event_statusBarCheckBoxActionPerformed
    {//GEN-HEADEREND:event_statusBarCheckBoxActionPerformed

        updateStatusBar = statusBarCheckBox.isSelected();

        if ( !statusBarCheckBox.isSelected() )
        {
            fireUpdateStatusText( new FeatureEvent( this, 0, "",
                                                    serialNumber ) );
        }
    }//GEN-LAST:event_statusBarCheckBoxActionPerformed

    
    /**
     * Rescales the spinner to the new unit while keeping the millisecond period where it divides
     * evenly, then passes the possibly rounded period to a running thread. For example, 60 seconds
     * switched to minutes becomes 1 minute, and switching back gives 60 seconds again.
     */
    private void updatePeriodUnitsComboBoxActionPerformed(ActionEvent evt)//GEN-FIRST:event_updatePeriodUnitsComboBoxActionPerformed
    {//GEN-HEADEREND:event_updatePeriodUnitsComboBoxActionPerformed

        updateSpinnerModel();

        if ( null != updateThread )
            updateThread.setUpdateRate( getDisplayedUpdatePeriod() );

    }//GEN-LAST:event_updatePeriodUnitsComboBoxActionPerformed

    
    private void updatePeriodSpinnerStateChanged(ChangeEvent evt)//GEN-FIRST:event_updatePeriodSpinnerStateChanged
    {//GEN-HEADEREND:event_updatePeriodSpinnerStateChanged
        // Stores the period in milliseconds so a later unit change can rescale it. For example, 5
        // with minutes selected stores 300000.
        lastUpdateRate = getDisplayedUpdatePeriod();

        // With no thread yet, nothing else happens here. addNotify passes the spinner period when
        // it creates a thread, while the checkbox handler creates one with
        // DEFAULT_UPDATE_PERIOD_MILLIS.
        if ( null != updateThread )
            updateThread.setUpdateRate( getDisplayedUpdatePeriod() );
    }//GEN-LAST:event_updatePeriodSpinnerStateChanged

    
    private void autoUpdateCheckBoxActionPerformed(ActionEvent evt)//GEN-FIRST:event_autoUpdateCheckBoxActionPerformed
    {//GEN-HEADEREND:event_autoUpdateCheckBoxActionPerformed

        if ( autoUpdateCheckBox.isSelected() )
        {
            // On the first check the thread is created and started, and it posts an update at
            // once. Later checks resume the paused thread, which posts an update as soon as it
            // wakes.
            if ( null == updateThread )
            {
                updateThread = new UpdateThread();
                updateThread.start();
            }
            else
                updateThread.pause( false );

            updatePeriodSpinner.setEnabled(true);
            updatePeriodUnitsComboBox.setEnabled(true);
            statusBarCheckBox.setEnabled(true);
        }
        else
        {
            updatePeriodSpinner.setEnabled(false);
            updatePeriodUnitsComboBox.setEnabled(false);
            // Pausing only sets a flag. The worker finishes its current sleep, then blocks in wait
            // and posts no further update.
            updateThread.pause(true);
            temperatureField.setText("");

            if (statusBarCheckBox.isSelected())
            {
                // setSelected does not fire the box's action listener, so
                // statusBarCheckBoxActionPerformed does not run. The status bar is cleared by the
                // event fired below.
                statusBarCheckBox.setSelected( false );
                text = "";
            }

            statusBarCheckBox.setEnabled(false);

            // The empty text clears this device's status entry whether or not it was shown.
            FeatureEvent f = new FeatureEvent( this, 0, "", serialNumber);
            
            fireUpdateStatusText( f );
        }


    }//GEN-LAST:event_autoUpdateCheckBoxActionPerformed

    
    /**
     * Reformats the stored reading in the new unit without reading the device again.
     */
    private void temperatureUnitsComboBoxActionPerformed(ActionEvent evt)//GEN-FIRST:event_temperatureUnitsComboBoxActionPerformed
    {//GEN-HEADEREND:event_temperatureUnitsComboBoxActionPerformed
        
        refreshDisplay();
    }//GEN-LAST:event_temperatureUnitsComboBoxActionPerformed

    
    /**
     * The device is read on the event thread, so the panel waits until the call returns.
     */
    private void updateTemperatureButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_updateTemperatureButtonActionPerformed
    {//GEN-HEADEREND:event_updateTemperatureButtonActionPerformed
        
        doUpdate();
    }//GEN-LAST:event_updateTemperatureButtonActionPerformed

    
    /**
     * Swing calls this when the panel becomes displayable. If auto-update was left on, a fresh
     * thread is started with the period the spinner shows, since removeNotify discarded the old
     * one.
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

    public void removeNotify()
    {
        super.removeNotify();
        if (null != updateThread)
        {
            // done must be set before the wake-up: a paused worker sits in wait and would never
            // see done otherwise. Once woken, it still posts one doUpdate before its loops test
            // done and end.
            updateThread.terminate();
            updateThread.pause(false);
            // The thread is not joined. Unpaused, it ends within one sleep step of at most a
            // second.
            updateThread = null;
        }
    }

    /**
     * Loads localized strings from the Bundle resource. Item order matters: refreshDisplay maps
     * indexes 0, 1 and 2 to Celsius, Fahrenheit and Kelvin, and getTimeMagnitude maps them to
     * seconds, minutes and hours.
     */
    private void finishSetup()
    {
        featureName = ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/boardtemperature/Bundle").getString("TTL_feature");
        
        // The pattern gives at least one integer digit and exactly two decimals, so 37.4 formats
        // as 37.40.
        temperatureFormat = new DecimalFormat( temperatureFormatString );
        temperatureField.setText( "" );
        
        temperatureUnitsComboBox.addItem( new String(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/boardtemperature/Bundle").getString("TXT_celsius")));
        temperatureUnitsComboBox.addItem( new String(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/boardtemperature/Bundle").getString("TXT_fahrenheit")));
        temperatureUnitsComboBox.addItem( new String(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/boardtemperature/Bundle").getString("TXT_kelvin")));
        
        updatePeriodUnitsComboBox.addItem( new String(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/boardtemperature/Bundle").getString("TXT_seconds")));
        updatePeriodUnitsComboBox.addItem( new String(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/boardtemperature/Bundle").getString("TXT_minutes")));
        updatePeriodUnitsComboBox.addItem( new String(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/boardtemperature/Bundle").getString("TXT_hours")));
        
        
    }
    
    
    /**
     * Shows the stored reading in the chosen unit and fires a FeatureEvent on every call. The
     * event carries the full status string if the status-bar box is checked, otherwise an empty
     * text. It always converts from celsius, so changing units needs no new reading.
     */
    private void refreshDisplay()
    {
        try
        {
            // Blocks the calling thread for 100 ms before formatting. The handlers and posted
            // updates that call this run on the event thread, so the GUI stalls for that time.
            Thread.sleep( 100 );
        }
        catch ( InterruptedException e )
        {
            e.printStackTrace();
        }

        String units = "";
        String degree = "\u00b0";

        // The last reading is shown, from "Update Now" as from auto-update. valid stays true
        // after the first good reading, so a later IOException keeps showing the previous value.
        if ( valid )
        {
            // With nothing selected (index -1), the default case leaves text as it was and units
            // empty.
            switch ( temperatureUnitsComboBox.getSelectedIndex() )
            {
                case 0:
                    text = temperatureFormat.format( celsius );
                    units = degree + "C";
                    break;
                case 1:
                    double fahrenheit = TemperatureConversion.celsiusToFahrenheit( celsius );
                    text = temperatureFormat.format( fahrenheit );
                    units = degree + "F";
                    break;
                case 2:
                    text = temperatureFormat.format( TemperatureConversion.celsiusToKelvin( celsius ) );
                    units = "K";
                    break;
                default:
                    break;
            }

            temperatureField.setText( text );

            // text is reused. The field has already received only the number, and text is now
            // overwritten with the serial number, a colon, the localized prefix, the number and
            // the unit.
            if ( statusBarCheckBox.isSelected() )
            {
                text = serialNumber + ":" + ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/boardtemperature/Bundle").getString("TXT_board_temp") + text + units;

                FeatureEvent f = new FeatureEvent( this, 0, text, serialNumber );
                fireUpdateStatusText( f );
            }
            else
            {
                FeatureEvent f = new FeatureEvent( this, 0, "", serialNumber );
                fireUpdateStatusText( f );
            }
                
        }
        else
        {
            // With no good reading yet, both the field and the status bar are cleared.
            temperatureField.setText( "" );
            FeatureEvent f = new FeatureEvent( this, 0, "", serialNumber );
            fireUpdateStatusText( f );
        }
    }

    
    /**
     * Converts the spinner value to milliseconds by reading its text as a long and multiplying by
     * the unit. For example, 5 with minutes selected gives 5 × 60000 = 300000.
     */
    private long getDisplayedUpdatePeriod()
    {
        long multiplier = getTimeMagnitude();

        long timeValue = Long.parseLong( updatePeriodSpinner.getValue().toString() );
        timeValue *= multiplier;

        return timeValue;
    }

    
    /** Gets a fresh reading from the interface and updates the displays if necessary. */
    private void doUpdate()
    {
        // temperature is fixed at construction, so a null interface here means no reading is ever
        // taken.
        if (null != temperature)
        {
            try
            {
                celsius = temperature.getBoardTemperatureCelsius();
                valid = true;
            }
            catch ( IOException e )
            {
                e.printStackTrace();
            }
        }
        else
        {
            celsius = Double.NaN;
        }

        refreshDisplay();
    }

    
    /**
     * The cases fall through, so hours give 60 × 60 × 1000 = 3600000, minutes 60 × 1000 = 60000
     * and seconds 1000. With no selection (-1) the result is 1, which treats the spinner as
     * milliseconds.
     */
    private long getTimeMagnitude()
    {
        // We're in time units of milliseconds, so the magnitude multiplies
        // the number shown in the spinner out to milliseconds for the
        // selected unit.
        //
        int timeScale = updatePeriodUnitsComboBox.getSelectedIndex();
        long divisor = 1;

        switch ( timeScale )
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

    
    /**
     * Rebuilds the spinner model for the current unit from lastUpdateRate, which must already hold
     * the period in milliseconds.
     */
    private void updateSpinnerModel()
    {
        // Example, from 2000 ms to minutes: the divisor is 60000, so the value 2000/60000 = 0 is
        // raised to 1, the minimum is likewise 1, and the maximum is 604800000/60000 = 10080. In
        // hours the maximum is 168, in seconds 604800. Division truncates, so 90000 ms becomes 1
        // minute.
        long divisor = getTimeMagnitude();

        // build a new spinner model every time this is called so that the
        // numbers can be reduced based on what units we're working in.
        //
        // The current and min values are scaled as well, with a floor of one.
        //
        SpinnerModel model = new SpinnerNumberModel( (int)Math.max( (lastUpdateRate/divisor), (long)1 ),
                                                     (int)Math.max( (MIN_UPDATE_PERIOD_MILLIS/divisor), (long)1 ),
                                                     (int)(MAX_UPDATE_PERIOD_MILLIS/divisor),
                                                     1 );

        // The old model and its unit are discarded, so the period can only be recovered from
        // lastUpdateRate.
        updatePeriodSpinner.setModel( model );

        // Stores the value the new model actually shows, in milliseconds. In the minutes example
        // this is 1*60000 = 60000, not the old 2000.
        lastUpdateRate = getDisplayedUpdatePeriod();
    }

    /**
     * Worker that posts a reading to the event thread, sleeps for the period and repeats until
     * terminated. Its fields are volatile because the event thread writes them while this thread
     * reads them.
     */
    private class UpdateThread extends Thread
    {
        volatile boolean paused = false;
        volatile boolean done = false;
        volatile long updatePeriod = DEFAULT_UPDATE_PERIOD_MILLIS;


        /**
         * This only sets the flag. A paused thread also needs pause(false) to leave wait, as
         * removeNotify does.
         */
        public void terminate()
        {
            done = true;
        }


        /**
         * Wakes the worker under this object's monitor, the one run waits on. paused is written
         * first, so the waiter's loop test sees false and does not wait again.
         */
        public void pause( boolean state )
        {
            paused = state;

            if (!paused)
            {
                synchronized ( this )
                {
                    notify();
                }
            }
        }

        /**
         * Takes effect during the current sleep, because the sleep loop re-reads updatePeriod at
         * every step.
         */
        public void setUpdateRate( long sleepMillis )
        {
            updatePeriod = sleepMillis;
        }


        public void run()
        {
            while( !done )
            {
                // Checked once per cycle, after the sleep, so pause(true) takes effect only when
                // the current period ends.
                if ( paused )
                {
                    synchronized ( this )
                    {
                        try
                        {
                            while ( paused ) wait();
                        }
                        catch ( InterruptedException e )
                        {
                            // An interrupt leaves the wait even if the thread is still paused, and
                            // the loop then posts an update.
                            e.printStackTrace();
                        }
                    }
                }

                // The reading and the display it refreshes run on the event thread, as for
                // "Update Now", so the two never change the fields at the same time.
                SwingUtilities.invokeLater( new Runnable()
                {
                    public void run()
                    {
                        doUpdate();
                    }
                });

                long timeSpentWaiting = 0;

                // Sleeps in steps so that terminate and period changes are seen within about a
                // second. A 2500 ms period sleeps 1000, 1000, then 500. If the period is cut below
                // the time already spent, the loop ends and the next update is posted at once.
                while ( !done && timeSpentWaiting < updatePeriod )
                {
                    try
                    {
                        // bail out neatly if someone resets the period while
                        // we're sleeping.

                        long timeLeft = updatePeriod - timeSpentWaiting;

                        if ( timeLeft < 0 )
                            break;

                        // sleep in one-second steps when possible, finish-off
                        // with a final wait.

                        if ( timeLeft > 1000 )
                        {
                            Thread.sleep( 1000 );
                            timeSpentWaiting += 1000;
                        }
                        else
                        {
                            Thread.sleep( timeLeft );
                            timeSpentWaiting += timeLeft;
                        }
                    }
                    catch ( InterruptedException e )
                    {
                        // An interrupted step adds no time, so that step is slept again.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * These limits are used as constants in milliseconds. The minimum and maximum bound the
     * spinner after scaling by the unit, and the minimum has a floor of 1.
     */
    private long DEFAULT_UPDATE_PERIOD_MILLIS = 2000;
    private long MIN_UPDATE_PERIOD_MILLIS = 2000;    // 2 seconds
    private long MAX_UPDATE_PERIOD_MILLIS = 604800000;  // 1 week
    /**
     * The period in milliseconds that the spinner last showed. The 2000 default appears as 2
     * seconds.
     */
    private long lastUpdateRate = DEFAULT_UPDATE_PERIOD_MILLIS;
    private BoardTemperature temperature = null;
    /**
     * The last successful reading in Celsius, NaN until one succeeds.
     */
    private double celsius = Double.NaN;
    /**
     * Becomes true on the first successful read. No code here resets it, including pausing or
     * clearing the field.
     */
    private boolean valid = false;
    
    private String temperatureFormatString = "#######0.00";
    
    private DecimalFormat temperatureFormat = null;

    /**
     * Null until auto-update is first enabled, and null again after removeNotify.
     */
    private UpdateThread updateThread = null;
    
    /**
     * Written only by the status-bar handler; refreshDisplay reads the checkbox itself instead.
     */
    private boolean updateStatusBar;

    /**
     * Shared by refreshDisplay and the auto-update handler. After a status-bar refresh it holds
     * the whole status string, not just the number.
     */
    private String text = "";


    /**
     * Null until setSerialNumber is called. It then begins every status string and is passed with
     * each FeatureEvent.
     */
    private String serialNumber;

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JCheckBox autoUpdateCheckBox;
    private JCheckBox statusBarCheckBox;
    private JTextField temperatureField;
    private JLabel temperatureLabel;
    private JComboBox temperatureUnitsComboBox;
    private JLabel updateIntervalLabel;
    private JPanel updatePanel;
    private JSpinner updatePeriodSpinner;
    private JComboBox updatePeriodUnitsComboBox;
    private JButton updateTemperatureButton;
    // End of variables declaration//GEN-END:variables
    
    public void setSerialNumber(String sn)
    {
        serialNumber = sn;
    }
}
