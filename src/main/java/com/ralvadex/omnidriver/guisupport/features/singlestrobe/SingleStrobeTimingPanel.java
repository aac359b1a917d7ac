/*
 * Shows and edits a strobe's high and low delays, each as a spinner of counts paired with a
 * read-only field giving the same delay in milliseconds. The constructor builds the widgets, then
 * the feature name and number format, then stores the SingleStrobe and loads its current delays
 * and limits into both spinners. setupSingleStrobe writes to the fields and formats through
 * msecFormat, so it has to come after the earlier steps. Each spinner change sends its counts to
 * the device and, on success, refreshes that row's millisecond field. A failed write reloads both
 * rows from the device instead.
 */
package com.ralvadex.omnidriver.guisupport.features.singlestrobe;

import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobe;
import com.ralvadex.omnidriver.guisupport.features.FeaturePanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The device object and the two spinners are the state shared by the handlers and
 * setupSingleStrobe. Device values reach the spinners only through the models that
 * setupSingleStrobe builds.
 */
public class SingleStrobeTimingPanel extends FeaturePanel {

	/**
	 * Null until the constructor's fourth step. Both spinner handlers test it, so any spinner
	 * event raised before it is set does nothing.
	 */
	private SingleStrobe singleStrobe = null;
	/**
	 * Five fixed decimal places and at least one integer digit: 0.00075 prints as "0.00075" and
	 * 12.5 as "12.50000".
	 */
	private String msecFormatString = // set format for millisec
		"#######0.00000";
	/**
	 * Built from msecFormatString in finishSetup and reused by every conversion to milliseconds.
	 */
	private DecimalFormat msecFormat = null;


    /** Creates new form SingleStrobeTimingPanel */
    public SingleStrobeTimingPanel(SingleStrobe ss) {
		super();
        initComponents();
        // Must run before setupSingleStrobe, which formats through msecFormat.
        finishSetup();
        this.singleStrobe = ss;   // instrument singleStrobe
        // Needs a non-null ss, because setupSingleStrobe calls singleStrobe without a null check.
        setupSingleStrobe();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

			// Builds a three-column grid. Column 0 holds the row titles, each spanning two rows;
			// column 1 holds each spinner above its millisecond field; column 2 holds the "counts"
			// and "msec" unit labels beside them.
			highDelaySpinner = new JSpinner();
			highDelayValueLabel = new JLabel();
			lowDelaySpinner = new JSpinner();
			lowDelayValueLabel = new JLabel();
			highDelayLabel = new JLabel();
			lowDelayLabel = new JLabel();
			highDelayField = new JTextField();
			lowDelayField = new JTextField();
			jSeparator1 = new JSeparator();
			highCountsLabel = new JLabel();
			lowCountsLabel = new JLabel();
			setLayout(new GridBagLayout());
			setBorder(new TitledBorder(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/singlestrobe/Bundle").getString("TXT_strobe_timing")));
			highDelaySpinner.setMinimumSize(new Dimension(64, 18));
			highDelaySpinner.setPreferredSize(new Dimension(64, 18));
			// The listener is registered on the spinner rather than on its model, so it keeps
			// working after setupSingleStrobe swaps the models.
			highDelaySpinner.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent evt) {
					highDelaySpinnerStateChanged(evt);
				}
			});

			GridBagConstraints gridBagConstraints173 = new GridBagConstraints();
			gridBagConstraints173.gridx = 1;
			gridBagConstraints173.gridy = 0;
			gridBagConstraints173.insets = new Insets(10, 0, 5, 0);
			add(highDelaySpinner, gridBagConstraints173);

			highDelayValueLabel.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/singlestrobe/Bundle").getString("TXT_msec"));
			GridBagConstraints gridBagConstraints174 = new GridBagConstraints();
			gridBagConstraints174.gridx = 2;
			gridBagConstraints174.gridy = 1;
			// Rows 0-1 hold the high delay, row 2 the separator, rows 3-4 the low delay.
			gridBagConstraints174.anchor = GridBagConstraints.WEST;
			gridBagConstraints174.insets = new Insets(5, 5, 5, 10);
			add(highDelayValueLabel, gridBagConstraints174);

			lowDelaySpinner.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent evt) {
					lowDelaySpinnerStateChanged(evt);
				}
			});

			GridBagConstraints gridBagConstraints175 = new GridBagConstraints();
			gridBagConstraints175.gridx = 1;
			gridBagConstraints175.gridy = 3;
			gridBagConstraints175.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints175.insets = new Insets(5, 0, 5, 0);
			add(lowDelaySpinner, gridBagConstraints175);

			lowDelayValueLabel.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/singlestrobe/Bundle").getString("TXT_msec"));
			GridBagConstraints gridBagConstraints176 = new GridBagConstraints();
			gridBagConstraints176.gridx = 2;
			gridBagConstraints176.gridy = 4;
			gridBagConstraints176.anchor = GridBagConstraints.WEST;
			gridBagConstraints176.insets = new Insets(5, 5, 10, 10);
			add(lowDelayValueLabel, gridBagConstraints176);

			highDelayLabel.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/singlestrobe/Bundle").getString("TXT_high_delay") + ":");
			GridBagConstraints gridBagConstraints177 = new GridBagConstraints();
			gridBagConstraints177.gridx = 0;
			gridBagConstraints177.gridy = 0;
			gridBagConstraints177.gridheight = 2;
			gridBagConstraints177.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints177.anchor = GridBagConstraints.EAST;
			gridBagConstraints177.insets = new Insets(10, 10, 5, 5);
			add(highDelayLabel, gridBagConstraints177);

			lowDelayLabel.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/singlestrobe/Bundle").getString("TXT_low_delay") + ":");
			GridBagConstraints gridBagConstraints178 = new GridBagConstraints();
			gridBagConstraints178.gridx = 0;
			gridBagConstraints178.gridy = 3;
			gridBagConstraints178.gridheight = 2;
			gridBagConstraints178.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints178.anchor = GridBagConstraints.EAST;
			gridBagConstraints178.insets = new Insets(5, 10, 10, 5);
			add(lowDelayLabel, gridBagConstraints178);

			// Read-only: the value changes only through the spinner, and the field shows the
			// derived milliseconds.
			highDelayField.setEditable(false);
			highDelayField.setHorizontalAlignment(JTextField.TRAILING);
			// Placeholder text only; setupSingleStrobe overwrites both fields with device values
			// or XXXX.
			highDelayField.setText("0.00075");
			GridBagConstraints gridBagConstraints179 = new GridBagConstraints();
			gridBagConstraints179.gridx = 1;
			gridBagConstraints179.gridy = 1;
			gridBagConstraints179.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints179.insets = new Insets(5, 0, 5, 0);
			add(highDelayField, gridBagConstraints179);

			lowDelayField.setEditable(false);
			lowDelayField.setHorizontalAlignment(JTextField.TRAILING);
			lowDelayField.setText("0.00225");
			GridBagConstraints gridBagConstraints180 = new GridBagConstraints();
			gridBagConstraints180.gridx = 1;
			gridBagConstraints180.gridy = 4;
			gridBagConstraints180.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints180.insets = new Insets(5, 0, 10, 0);
			add(lowDelayField, gridBagConstraints180);

			GridBagConstraints gridBagConstraints181 = new GridBagConstraints();
			gridBagConstraints181.gridx = 0;
			gridBagConstraints181.gridy = 2;
			gridBagConstraints181.gridwidth = 3;
			gridBagConstraints181.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints181.insets = new Insets(3, 0, 3, 0);
			add(jSeparator1, gridBagConstraints181);

			highCountsLabel.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/singlestrobe/Bundle").getString("TXT_counts"));
			GridBagConstraints gridBagConstraints182 = new GridBagConstraints();
			gridBagConstraints182.gridx = 2;
			gridBagConstraints182.gridy = 0;
			gridBagConstraints182.anchor = GridBagConstraints.WEST;
			gridBagConstraints182.insets = new Insets(10, 5, 5, 10);
			add(highCountsLabel, gridBagConstraints182);

			lowCountsLabel.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/singlestrobe/Bundle").getString("TXT_counts"));
			GridBagConstraints gridBagConstraints183 = new GridBagConstraints();
			gridBagConstraints183.gridx = 2;
			gridBagConstraints183.gridy = 3;
			gridBagConstraints183.anchor = GridBagConstraints.WEST;
			gridBagConstraints183.insets = new Insets(5, 5, 5, 10);
			add(lowCountsLabel, gridBagConstraints183);

    }

    /**
     * The model holds an Integer, so its toString parses back to the same int. If the conversion
     * returns 2.25 microseconds, 2.25 / 1000 = 0.00225 ms, printed as "0.00225".
     */
    private void lowDelaySpinnerStateChanged(ChangeEvent evt) {
		if (null != singleStrobe) {
			// get new low value
			int counts = Integer.parseInt(lowDelaySpinner.getValue().toString());
			// A failed write reloads both delays from the instrument instead of showing the
			// requested counts.
			try {
				singleStrobe.setSingleStrobeLow(counts);
			} catch (java.io.IOException e) {
				e.printStackTrace();
				setupSingleStrobe();
				// Returning here skips the millisecond update for counts that the device did not
				// accept.
				return;
			}

			// display equiv time
			String msec = msecFormat.format(singleStrobe.getSingleStrobeCountsToMicros(counts) / 1000.0D);
			lowDelayField.setText(msec);

		}
	}

    /**
     * Follows the same steps as the low handler but writes the high delay; a failed write likewise
     * reloads both rows and leaves this field's text to setupSingleStrobe.
     */
    private void highDelaySpinnerStateChanged(ChangeEvent evt) {
		if (null != singleStrobe) {
			// get new high value
			int counts = Integer.parseInt(highDelaySpinner.getValue().toString());
			try {
				singleStrobe.setSingleStrobeHigh(counts);
			} catch (java.io.IOException e) {
				e.printStackTrace();
				setupSingleStrobe();
				return;
			}

			// set equiv time
			String msec = msecFormat.format(singleStrobe.getSingleStrobeCountsToMicros(counts) / 1000.0D);
			highDelayField.setText(msec);

		}
	}

	/**
	 * Sets the inherited featureName from the bundle and compiles the millisecond format once.
	 */
	private void finishSetup() {
		featureName = ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/singlestrobe/Bundle").getString("TTL_feature");
		msecFormat = new DecimalFormat(msecFormatString);
	}

    /**
     * Public so the panel can be refreshed from the device at any time; both handlers call it
     * after a failed write. Reads low then high, shows each in milliseconds, and rebuilds each
     * spinner's model from the device's minimum, maximum and increment.
     */
    public void setupSingleStrobe() {

		// get current high, low from instrument
		Integer currentLowDelay = null;
		Integer currentHighDelay = null;

		// Both reads share one try. If the low read throws, the high read is skipped and both rows
		// fall back; if only the high read throws, only the high row does.
		try {
			currentLowDelay = new Integer(singleStrobe.getSingleStrobeLow());
			currentHighDelay = new Integer(singleStrobe.getSingleStrobeHigh());
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}

		// set text in fields to current delay (as millisec)
		// or X if can't get it from instrument
		if (null == currentLowDelay) {
			lowDelayField.setText("XXXX");
			// Seeds the spinner with the device minimum so the new model has a value inside its
			// range, while the field still shows XXXX.
			currentLowDelay = new Integer(singleStrobe.getSingleStrobeMinimum());
		} else {
			String msec = msecFormat.format(singleStrobe.getSingleStrobeCountsToMicros(currentLowDelay.intValue()) / 1000.0D);
			lowDelayField.setText(msec);
		}

		if (null == currentHighDelay) {
			highDelayField.setText("XXXX");
			currentHighDelay = new Integer(singleStrobe.getSingleStrobeMinimum());
		} else {
			String msec = msecFormat.format(singleStrobe.getSingleStrobeCountsToMicros(currentHighDelay.intValue()) / 1000.0D);
			highDelayField.setText(msec);
		}

		// set up spinners using actual current high, low or min values
		// and set up spinners that have current values
		SpinnerNumberModel model =
			new SpinnerNumberModel(currentLowDelay.intValue(),
								   singleStrobe.getSingleStrobeMinimum(),
								   singleStrobe.getSingleStrobeMaximum(),
								   singleStrobe.getSingleStrobeIncrement());

		// SpinnerNumberModel's constructor throws IllegalArgumentException unless minimum <= value
		// <= maximum, so a current delay outside the device's reported limits stops here. Each
		// spinner needs its own model because a model holds a single value.
		lowDelaySpinner.setModel(model);

		model =
			new SpinnerNumberModel(currentHighDelay.intValue(),
								   singleStrobe.getSingleStrobeMinimum(),
								   singleStrobe.getSingleStrobeMaximum(),
								   singleStrobe.getSingleStrobeIncrement());
		highDelaySpinner.setModel(model);
	}


	// Variables declaration
	private JLabel highCountsLabel;
	/**
	 * Written by the high handler and by setupSingleStrobe; the low field follows the same rule.
	 */
	private JTextField highDelayField;
	private JLabel highDelayLabel;
	private JSpinner highDelaySpinner;
	private JLabel highDelayValueLabel;
	private JSeparator jSeparator1;
	private JLabel lowCountsLabel;
	private JTextField lowDelayField;
	private JLabel lowDelayLabel;
	private JSpinner lowDelaySpinner;
	private JLabel lowDelayValueLabel;
	// End of variables declaration

}
