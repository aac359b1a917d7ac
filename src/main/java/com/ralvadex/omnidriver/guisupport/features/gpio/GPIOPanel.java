/*
 * Shows a Swing grid of checkboxes for reading and writing GPIO pins through a GPIO object, with
 * one column per pin and three rows for alternate function (mux), direction and value. The
 * constructor lays out the fixed row labels and refresh button, then setupGPIO builds the per-pin
 * checkboxes. Checkboxes start disabled until the refresh button reads all three bit sets from the
 * device, sets every box and enables it. Clicking a box writes that single bit back. If the write
 * fails, the box is flipped back. The shared matrix array, indexed [function][pin], links the
 * refresh path and the write path.
 */
package com.ralvadex.omnidriver.guisupport.features.gpio;

import com.ralvadex.omnidriver.features.gpio.GPIO;
import com.ralvadex.omnidriver.guisupport.features.FeaturePanel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.BitSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public class GPIOPanel extends FeaturePanel {

	/**
	 * totalPins must be assigned before setupGPIO, because setupGPIO sizes the matrix and the
	 * header row from it.
	 */
	public GPIOPanel(GPIO newGPIO) {
		super();
		initComponents();

		featureName = java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/gpio/Bundle").getString("TTL_feature");
		gpio = newGPIO;
		totalPins = gpio.getNumberOfPins();
		setupGPIO();
	}

	/**
	 * Row labels go in column 0, rows 1 to 3, lining up with the checkbox rows placed at gridy
	 * FUNCTION_x + 1. Row 0 is left free for the pin-number headers, and the refresh button sits
	 * below in row 4.
	 */
	private void initComponents() {
		altFunctionLabel = new JLabel();
		pinOutputLabel = new JLabel();
		valueLabel = new JLabel();
		updateButton = new JButton();
		setLayout(new GridBagLayout());
		setBorder(new TitledBorder(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/gpio/Bundle").getString("TXT_gpio"))); //NOI18N
		altFunctionLabel.setText(new StringBuffer().append(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/gpio/Bundle").getString("LBL_alt_function")).append(":").toString());
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(5, 10, 5, 5);
		add(altFunctionLabel, gridBagConstraints);
		pinOutputLabel.setText(new StringBuffer().append(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/gpio/Bundle").getString("LBL_pin_output")).append(":").toString());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(5, 10, 5, 5);
		add(pinOutputLabel, gridBagConstraints);
		valueLabel.setText(new StringBuffer().append(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/gpio/Bundle").getString("LBL_value")).append(":").toString());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(5, 10, 5, 5);
		add(valueLabel, gridBagConstraints);
		updateButton.setText(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/gpio/Bundle").getString("LBL_refresh"));
		updateButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				updateButtonActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.insets = new Insets(5, 10, 10, 0);
		add(updateButton, gridBagConstraints);
	}

	/**
	 * setSelected changes a JCheckBox without firing its ActionListener, so refreshing the display
	 * does not write any bits back to the device. On IOException the loop is abandoned, and boxes
	 * not yet reached keep their previous state and enabled flag.
	 */
	private void updateButtonActionPerformed(ActionEvent evt) {
		if (null != gpio) {
			try {
				BitSet mux = gpio.getMuxBits();
				BitSet io = gpio.getDirectionBits();
				BitSet value = gpio.getValueBits();
				// The loop runs to getTotalGPIOBits rather than totalPins and uses i as the matrix
				// column. BitSet.get returns false for any index past the set's highest set bit,
				// so such pins show as cleared.
				for (int i = 0; i < gpio.getTotalGPIOBits(); i++) {
					matrix[FUNCTION_MUX][i].setSelected(mux.get(i));
					matrix[FUNCTION_IO][i].setSelected(io.get(i));
					matrix[FUNCTION_VALUE][i].setSelected(value.get(i));
					matrix[FUNCTION_MUX][i].setEnabled(true);
					matrix[FUNCTION_IO][i].setEnabled(true);
					matrix[FUNCTION_VALUE][i].setEnabled(true);
					// Each refresh replaces the initial "state unknown" tooltip with pin number
					// plus function, e.g. pin 3 in the mux row gets the pin label, "3" and the
					// alt-function label.
					matrix[FUNCTION_MUX][i].setToolTipText(new StringBuffer().append(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/gpio/Bundle").getString("LBL_pin")).append(" ").append(i).append(" ").append(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/gpio/Bundle").getString("LBL_alt_function")).toString());
					matrix[FUNCTION_IO][i].setToolTipText(new StringBuffer().append(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/gpio/Bundle").getString("LBL_pin")).append(" ").append(i).append(" ").append(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/gpio/Bundle").getString("LBL_direction")).toString());
					matrix[FUNCTION_VALUE][i].setToolTipText(new StringBuffer().append(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/gpio/Bundle").getString("LBL_pin")).append(" ").append(i).append(" ").append(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/gpio/Bundle").getString("LBL_value")).toString());
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The checkbox has already toggled when this runs, so isSelected gives the new requested
	 * state. The function argument picks which of the three device bit writes to make for that
	 * pin. A function value outside the three constants writes nothing.
	 */
	private void GPIOActionPerformed(ActionEvent evt, int function, int pin) {
		boolean state = ((JCheckBox) evt.getSource()).isSelected();

		if (null != gpio) {
			try {
				switch (function) {
				case FUNCTION_MUX:
					gpio.setMuxBit(pin, state);
					break;
				case FUNCTION_IO:
					gpio.setDirectionBit(pin, state);
					break;
				case FUNCTION_VALUE:
					gpio.setValueBit(pin, state);
					break;
				}
			} catch (IOException e) {
				// Flipping the box back restores the state it had before the click, so the display
				// does not show a bit the device rejected.
				e.printStackTrace();
				((JCheckBox) evt.getSource()).setSelected(!state);
			}
		}
	}

	/**
	 * Dynamic function to setup the GPIO matrix display based on the number of
	 * pins in the spectrometer.
	 */
	public void setupGPIO() {

		//Clear out any previous GPIO display
		if (!(extraComponents.isEmpty())) {
			// Every dynamically added component is recorded in extraComponents, so a repeat call
			// can remove the old pin columns before building new ones, leaving the fixed labels
			// and button in place.
			Iterator iter = extraComponents.iterator();
			while (iter.hasNext()) {
				Component comp = (Component) iter.next();
				this.remove(comp);
			}
			extraComponents = new Vector();
		}

		//One row each for mux, direction and value
		int functionRows = 3;
		// Rows are indexed by FUNCTION_MUX, FUNCTION_IO and FUNCTION_VALUE (0 to 2), and columns
		// by pin number.
		matrix = new JCheckBox[functionRows][totalPins];

		//Main loop for setting up the individual GPIOs
		for (int i = 0; i < totalPins; i++) {
			// The anonymous listeners below need a final copy of the loop index to know which pin
			// they belong to.
			final int pin = i;

			//Add a check box label that displays the pin number
			JLabel headerLabel = new JLabel();
			headerLabel.setHorizontalAlignment(SwingConstants.CENTER);
			headerLabel.setText(Integer.toString(i));
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			// Pin columns are shifted right by one because column 0 holds the row labels, so pin 0
			// goes in grid column 1.
			gridBagConstraints.gridx = i + 1;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.insets = new Insets(10, 0, 0, 0);
			this.add(headerLabel, gridBagConstraints);
			extraComponents.add(headerLabel);

			//Establish Muxbox text and checkbox matrix button values and add
			// ActionListener
			JCheckBox muxBox = new JCheckBox();
			// The box stays disabled until the refresh button has read the real device state.
			muxBox.setEnabled(false);
			muxBox.setToolTipText(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/gpio/Bundle").getString("TXT_state_unknown")); //NOI18N
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = i + 1;
			// FUNCTION_MUX + 1 gives row 1, the same row as the alternate-function label.
			gridBagConstraints.gridy = FUNCTION_MUX + 1;
			this.add(muxBox, gridBagConstraints);
			extraComponents.add(muxBox);
			matrix[FUNCTION_MUX][i] = muxBox;
			muxBox.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent evt) {
					GPIOActionPerformed(evt, FUNCTION_MUX, pin);
				}
			});

			//Establish IO textbox and checkbox matrix button values and add
			// ActionListener
			JCheckBox ioBox = new JCheckBox();
			ioBox.setEnabled(false);
			ioBox.setToolTipText(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/gpio/Bundle").getString("TXT_state_unknown")); //NOI18N
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = i + 1;
			gridBagConstraints.gridy = FUNCTION_IO + 1;
			this.add(ioBox, gridBagConstraints);
			extraComponents.add(ioBox);
			matrix[FUNCTION_IO][i] = ioBox;
			ioBox.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent evt) {
					GPIOActionPerformed(evt, FUNCTION_IO, pin);
				}
			});

			//Establish text value and checkbox matrix button id and add
			// ActionListener
			JCheckBox valueBox = new JCheckBox();
			valueBox.setEnabled(false);
			valueBox.setToolTipText(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/gpio/Bundle").getString("TXT_state_unknown")); //NOI18N
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = i + 1;
			gridBagConstraints.gridy = FUNCTION_VALUE + 1;
			this.add(valueBox, gridBagConstraints);
			extraComponents.add(valueBox);
			matrix[FUNCTION_VALUE][i] = valueBox;
			valueBox.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent evt) {
					GPIOActionPerformed(evt, FUNCTION_VALUE, pin);
				}
			});
		}

	}

	//Variables
	private GPIO gpio = null;
	/**
	 * Placeholder until the constructor reads the pin count from the device.
	 */
	private int totalPins = 1;
	/**
	 * Tracks the header labels and checkboxes created by setupGPIO so they can be removed on
	 * rebuild.
	 */
	private Vector extraComponents = new Vector();
	private JCheckBox matrix[][] = null;
	/**
	 * These constants are both the matrix row indices and, plus one, the grid rows of each
	 * checkbox line.
	 */
	private final int FUNCTION_MUX = 0;
	private final int FUNCTION_IO = 1;
	private final int FUNCTION_VALUE = 2;
	//End Variables

	//Swing components
	private JLabel altFunctionLabel;
	private JLabel pinOutputLabel;
	private JButton updateButton;
	private JLabel valueLabel;
	//End Swing Components

}
