/*
 * Builds a Swing panel that sets a DAC output in counts with a spinner and shows the matching
 * voltage in a read-only field. The constructor lays out the widgets, reads the device's current
 * counts for the selected channel and bounds the spinner by the device's minimum, maximum and
 * increment. Each spinner change writes the counts to the device and refreshes the voltage text.
 * When the device has more than one DAC pin, radio buttons switch currentChannel and rebuild the
 * spinner through resetAnalogOut, so later writes go to the new channel.
 */
package com.ralvadex.omnidriver.guisupport.features.analogout;

import com.ralvadex.omnidriver.features.analogout.AnalogOut;
import com.ralvadex.omnidriver.guisupport.features.FeaturePanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AnalogOutPanel extends FeaturePanel {
    
    /**
     * finishSetup must run before the voltage is formatted, because it creates voltageFormat.
     * analogOut is assigned only after the listeners exist, so the null check in
     * analogOutSpinnerStateChanged ignores any change event raised before then.
     */
    public AnalogOutPanel(AnalogOut aOut) {
        initComponents();
        finishSetup();
        analogOut = aOut;
        dacPins = analogOut.getDACPins();
        // With one pin or fewer, no channel buttons are built and currentChannel stays 0.
        if ( 1 < dacPins )
        	showChannels();
        
        Integer currentVal = analogOut.getDACCounts(currentChannel);
        // A null reading means the counts are unknown, so a placeholder is shown and the spinner
        // starts at the DAC minimum.
        if ( null == currentVal ) {
        	outputVoltsField.setText("XXXX");
        	currentVal = new Integer(analogOut.getDACMinimum());
        }
        else {
        	String outVolts = voltageFormat.format(analogOut.analogOutCountsToVolts(currentVal.intValue()));
        	outputVoltsField.setText(outVolts);	
        }
       
        // SpinnerNumberModel rejects a start value outside minimum..maximum. For example, a
        // minimum of 0, a maximum of 10 and an increment of 2 give the steps 0, 2, 4 up to 10.
        SpinnerNumberModel model = new SpinnerNumberModel(currentVal.intValue(), analogOut.getDACMinimum(), analogOut.getDACMaximum(), analogOut.getDACIncrement());
        analogOutSpinner.setModel(model);
    }
    
    
    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        buttonGroup1 = new ButtonGroup();
        analogOutSpinner = new JSpinner();
        countsLabel = new JLabel();
        outputVoltageLabel = new JLabel();
        outputVoltsField = new JTextField();
        voltsLabel = new JLabel();
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();

        setLayout(new GridBagLayout());

        setBorder(new TitledBorder(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/analogout/Bundle").getString("TXT_analog_output")));
        analogOutSpinner.setMinimumSize(new Dimension(64, 18));
        analogOutSpinner.setPreferredSize(new Dimension(64, 18));
        analogOutSpinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                analogOutSpinnerStateChanged(evt);
            }
        });

        // The spinner sits in row 5 with its counts label to the right. The voltage field sits in
        // row 6 under it, and the caption label spans both rows in column 0.
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 5;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(10, 5, 5, 5);
        add(analogOutSpinner, gridBagConstraints1);

        countsLabel.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/analogout/Bundle").getString("LBL_counts"));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 5;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(10, 0, 5, 10);
        add(countsLabel, gridBagConstraints1);

        outputVoltageLabel.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/analogout/Bundle").getString("LBL_output_voltage") + ":");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 5;
        gridBagConstraints1.gridheight = 2;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.insets = new Insets(10, 10, 10, 0);
        add(outputVoltageLabel, gridBagConstraints1);

        outputVoltsField.setEditable(false);
        outputVoltsField.setHorizontalAlignment(JTextField.TRAILING);
        outputVoltsField.setText("0.000");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 6;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(5, 5, 10, 5);
        add(outputVoltsField, gridBagConstraints1);

        voltsLabel.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/analogout/Bundle").getString("LBL_volts"));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 6;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(5, 0, 10, 10);
        add(voltsLabel, gridBagConstraints1);

        // Because the row count is nonzero, GridLayout ignores the column count and adds columns
        // as needed, so 5 buttons take 2 columns.
        jPanel1.setLayout(new GridLayout(4, 2));

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.gridheight = 4;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        add(jPanel1, gridBagConstraints1);

        // jLabel1 stays empty unless showChannels gives it a caption.
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.PAGE_START;
        add(jLabel1, gridBagConstraints1);

    }
    
    /**
     * Reads the spinner value as an int and writes it to the current channel. If the write throws,
     * the stack trace is printed and the voltage field keeps its old text, even though the spinner
     * has moved.
     */
    private void analogOutSpinnerStateChanged(ChangeEvent evt) {
    	if ( null != analogOut ) {
    		int counts = Integer.parseInt(analogOutSpinner.getValue().toString());
    		try {
        		analogOut.setDACCounts(counts, currentChannel);
        	} catch (IOException e) {
        		e.printStackTrace();
        		return;
        	}
    		String outVolts = voltageFormat.format(analogOut.analogOutCountsToVolts(counts));
    		outputVoltsField.setText(outVolts);
    	}	
    }
    
    
    /**
     * Loads the feature title and builds the formatter. The pattern always keeps one integer digit
     * and three decimals, so 2.5 volts shows as 2.500.
     */
    private void finishSetup() {
        featureName = ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/analogout/Bundle").getString("TTL_feature");
        voltageFormat = new DecimalFormat(voltageFormatString);
    }
    /**
     * Rebuilds the spinner for the given channel from the device's stored counts without writing
     * anything to the device. It leaves currentChannel unchanged, and unknown counts show 0 rather
     * than the constructor's placeholder.
     */
    public void resetAnalogOut(int channel) {

    	Integer currentVal = analogOut.getDACCounts(channel);
        if ( null == currentVal ) {
        	outputVoltsField.setText("0");
        	currentVal = new Integer(analogOut.getDACMinimum());
        }
        else {
        	String outVolts = voltageFormat.format(analogOut.analogOutCountsToVolts(currentVal.intValue()));
        	outputVoltsField.setText(outVolts);	
        }
        SpinnerNumberModel model = new SpinnerNumberModel(currentVal.intValue(), analogOut.getDACMinimum(), analogOut.getDACMaximum(), analogOut.getDACIncrement());
        analogOutSpinner.setModel(model);
    }    
    
    /**
     * Creates one radio button per DAC pin, labelled with its zero-based index and grouped so only
     * one can be selected.
     */
    private void showChannels() {
    	rb = new JRadioButton[dacPins];
    	for ( int i = 0; i < rb.length; i++) {
    		// The copy j gives each listener its own channel index, since the loop variable itself
    		// cannot be captured.
    		final int j = i;
    		rb[i] = new JRadioButton(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/analogout/Bundle").getString("TXT_channel") + " " + i);
    		buttonGroup1.add(rb[i]);
    		jPanel1.add(rb[i]);
    		rb[i].addActionListener(new ActionListener() {
    			public void actionPerformed(ActionEvent evt){
    				rbActionPerformed(evt,j);
    			}
        	});
    	}
    	jLabel1.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/analogout/Bundle").getString("TXT_set_dac_channel") + ":");
    	// Preselects channel 0 to match the initial currentChannel. setSelected does not fire an
    	// action event, so resetAnalogOut is not called here.
    	rb[0].setSelected(true);
    	// Adds jPanel1 again with the constraints it already has, so it keeps its grid cell now
    	// that it holds the buttons.
    	add(jPanel1, ((GridBagLayout)getLayout()).getConstraints(jPanel1));
    	repaint();
    }
    
    /**
     * Acts only when the source button is selected. It updates currentChannel before the reset, so
     * the next spinner change is written to the newly chosen channel.
     */
    private void rbActionPerformed(ActionEvent evt, int channel) {

    	boolean state = ((JRadioButton)evt.getSource()).isSelected();
    	if ( state ) {
    		currentChannel = channel;
    		resetAnalogOut(channel);
    	}
    }

    private JSpinner analogOutSpinner;
    private ButtonGroup buttonGroup1;
    private JLabel countsLabel;
    private JLabel jLabel1;
    private JPanel jPanel1;
    private JLabel outputVoltageLabel;
    private JTextField outputVoltsField;
    private JLabel voltsLabel;
    
    /**
     * Formatting pattern that voltageFormat is built from in finishSetup.
     */
    private String voltageFormatString = "#######0.000";
    private DecimalFormat voltageFormat = null;
    /**
     * Stays null unless the device reports more than one DAC pin.
     */
    private JRadioButton rb[];
    private AnalogOut analogOut = null;
    /**
     * Channel that spinner changes are written to. Only a channel radio button changes it.
     */
    private int currentChannel = 0;
    /**
     * Overwritten in the constructor with the device's pin count.
     */
    private int dacPins = 1;
}
