/*
 * Offers a combo box of the external trigger modes reported by a HardwareTrigger and writes the
 * chosen mode to the device. The constructor builds the label and combo box, stores the trigger,
 * then finishSetup sets the feature name and fills the combo box. A failed write disables the
 * combo box.
 */
package com.ralvadex.omnidriver.guisupport.features.hardwaretrigger;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTrigger;
import com.ralvadex.omnidriver.guisupport.features.FeaturePanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

public class HardwareTriggerPanel extends FeaturePanel {

	/** Creates new form HardwareTriggerPanel */
	public HardwareTriggerPanel(HardwareTrigger ht) {
		super();
		initComponents();

		// The trigger must be stored before finishSetup, because adding the first item to an empty
		// JComboBox selects it and fires the ActionListener, which writes that mode to the device.
		trigger = ht;
		finishSetup(trigger.getExternalTriggerModes());
	}

	private void initComponents() {
		hardwareTriggerModeLabel = new JLabel();
		triggerModeComboBox = new JComboBox();

		setLayout(new GridBagLayout());

		setBorder(new TitledBorder(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/hardwaretrigger/Bundle").getString("TTL_feature")));
		hardwareTriggerModeLabel.setText(new StringBuffer().append(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/hardwaretrigger/Bundle").getString("TXT_trigger_mode")).append(":").toString());
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(10, 10, 10, 5);
		add(hardwareTriggerModeLabel, gridBagConstraints);

		hardwareTriggerModeLabel.getAccessibleContext().setAccessibleName(new StringBuffer().append(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/hardwaretrigger/Bundle").getString("TXT_trigger_mode")).append(":").toString());
		triggerModeComboBox.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				triggerModeComboBoxActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(10, 0, 10, 10);
		add(triggerModeComboBox, gridBagConstraints);
	}

	/**
	 * The selected item is cast back to ExternalTriggerMode, and its numeric mode is what gets
	 * sent to the device. After an IOException the combo box is disabled, and nothing in this
	 * panel enables it again.
	 */
	private void triggerModeComboBoxActionPerformed(ActionEvent evt) {
		ExternalTriggerMode mode = (ExternalTriggerMode) triggerModeComboBox
				.getSelectedItem();
		if (null != trigger) {
			try {
				trigger.setExternalTriggerMode(mode.getExternalTriggerMode());
			} catch (IOException e) {
				e.printStackTrace();
				triggerModeComboBox.setEnabled(false);
			}
		}
	}

	/**
	 * Items are added in the order the device reports them. An empty array leaves the combo box
	 * empty.
	 */
	private void finishSetup(ExternalTriggerMode[] modes) {
		featureName = java.util.ResourceBundle.getBundle(
				"com/ralvadex/omnidriver/guisupport/features/hardwaretrigger/Bundle")
				.getString("TTL_feature");
		for (int i = 0; i < modes.length; i++) {
			triggerModeComboBox.addItem(modes[i]);
		}
	}

	//Variables
	private HardwareTrigger trigger = null;
	private JLabel hardwareTriggerModeLabel;
	private JComboBox triggerModeComboBox;
}
