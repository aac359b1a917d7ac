/*
 * Shows a device status feature's LED flash codes as a two-column table in a titled panel, one row
 * per code, with the row index on the left and the code's text on the right. The constructor
 * builds the fixed header and separator, then stores the Status source. Then finishSetup swaps in
 * localized text from the package bundle and appends the code rows and an info text area below
 * them.
 */
package com.ralvadex.omnidriver.guisupport.features.mmsraman.status;

import com.ralvadex.omnidriver.guisupport.features.FeaturePanel;
import com.ralvadex.omnidriver.spectrometer.mmsraman.features.status.Status;

import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTextArea;

public class LEDFlashCodePanel extends FeaturePanel {

	/**
	 * Source of the flash-code strings; it must be set before finishSetup runs, since that method
	 * reads the codes from it.
	 */
	Status status;
	String[] codes;
	int numCodes;
	JLabel[] flashNumbers, descriptions;
		
	private javax.swing.JLabel errorLabel;
	private javax.swing.JSeparator jSeparator1;
	private javax.swing.JPanel mainPanel;
	private javax.swing.JLabel numLabel;
    
	/**
	 * The order matters: finishSetup writes into the components that initComponents creates and
	 * reads status, so both must exist first.
	 */
	public LEDFlashCodePanel(Status stat) {
		initComponents();
		status = stat;
		finishSetup();
	}
	
	private void initComponents() {//GEN-BEGIN:initComponents
        mainPanel = new javax.swing.JPanel();
        numLabel = new javax.swing.JLabel();
        errorLabel = new javax.swing.JLabel();
        jSeparator1 = new javax.swing.JSeparator();

        mainPanel.setLayout(new java.awt.GridBagLayout());

        // This title and the two header texts below are replaced by finishSetup with strings from
        // the resource bundle.
        mainPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Error Codes"));
        numLabel.setFont(new java.awt.Font("MS Sans Serif", java.awt.Font.BOLD, 11));
        numLabel.setText("Number of Flashes");
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.insets = new java.awt.Insets(10, 10, 10, 10);
        mainPanel.add(numLabel, gridBagConstraints1);

        errorLabel.setFont(new java.awt.Font("MS Sans Serif", java.awt.Font.BOLD, 11));
        errorLabel.setText("Error");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(10, 10, 10, 10);
        mainPanel.add(errorLabel, gridBagConstraints1);

        // Row 1 holds a separator across both columns, which is why the code rows start at row 2.
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        mainPanel.add(jSeparator1, gridBagConstraints1);

        add(mainPanel);

    }

	//Called AFTER initComponents!
	public void finishSetup() {
		// featureName is inherited from FeaturePanel; here it takes the bundle's TTL_feature
		// title.
		featureName = ResourceBundle.getBundle ("com/ralvadex/omnidriver/guisupport/features/mmsraman/status/Bundle").getString("TTL_feature");

		//Get localized text
		mainPanel.setBorder(BorderFactory.createTitledBorder(ResourceBundle.getBundle ("com/ralvadex/omnidriver/guisupport/features/mmsraman/status/Bundle").getString("TXT_error_codes")));
		numLabel.setText(ResourceBundle.getBundle ("com/ralvadex/omnidriver/guisupport/features/mmsraman/status/Bundle").getString("TXT_num_flashes"));
		errorLabel.setText(ResourceBundle.getBundle ("com/ralvadex/omnidriver/guisupport/features/mmsraman/status/Bundle").getString("TXT_Error"));


		codes = status.getLEDFlashCodes();
		numCodes = codes.length;
		
		flashNumbers = new JLabel[numCodes];
		descriptions = new JLabel[numCodes];
		
		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();

		// Each code gets row i+2, and the left label shows the index i. With three codes the rows
		// are 2, 3 and 4, showing 0, 1 and 2. An empty array adds no rows.
		for (int i = 0; i < numCodes; i++) {
			flashNumbers[i] = new JLabel(Integer.toString(i));
			// One constraints object is reused, so gridx and anchor are reset on every pass after
			// the description cell moved them to column 1 and WEST.
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = i+2;
			
			gridBagConstraints.anchor = java.awt.GridBagConstraints.CENTER;
			gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 10);

			mainPanel.add(flashNumbers[i], gridBagConstraints);
			descriptions[i] = new JLabel(codes[i]);
			gridBagConstraints.gridx = 1;
			gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
			
			mainPanel.add(descriptions[i], gridBagConstraints);
		}
		// The info text goes in the row after the last code, gridy numCodes+2 (row 5 for three
		// codes, row 2 for none), and spans both columns.
		JTextArea multitext = new JTextArea(ResourceBundle.getBundle ("com/ralvadex/omnidriver/guisupport/features/mmsraman/status/Bundle").getString("TXT_info"));
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = numCodes+2;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		multitext.setLineWrap(true);
		multitext.setWrapStyleWord(true);
		multitext.setEditable(false);
		// With the panel's background and editing off, the wrapped text reads like a multi-line
		// label.
		multitext.setBackground(mainPanel.getBackground());
		mainPanel.add(multitext, gridBagConstraints);
	}
	
	
}
