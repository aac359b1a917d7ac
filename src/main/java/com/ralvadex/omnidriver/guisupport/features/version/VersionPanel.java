/*
 * Shows a device's firmware version and, where the device supports it, its FPGA version in
 * read-only fields, and offers a password-gated panel for uploading new firmware or FPGA images.
 * The constructor builds the widgets and stores the Version, then finishSetup reads the versions
 * and hides the upload panel. The unlock button asks for a password, and a match enables the two
 * program buttons. Each program button sets the file filter on the shared chooser and hands off to
 * uploadFirmware. uploadFirmware asks the user to confirm, lets them pick a file, sends it to the
 * matching Version upload call by file type, and then refreshes the shown versions.
 */
package com.ralvadex.omnidriver.guisupport.features.version;

import com.ralvadex.omnidriver.features.advancedversion.AdvancedVersion;
import com.ralvadex.omnidriver.features.version.Version;
import com.ralvadex.omnidriver.guisupport.dialogs.UpdateFirmwareFileChooser;
import com.ralvadex.omnidriver.guisupport.features.FeaturePanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class VersionPanel extends FeaturePanel {

	/**
	 * Device feature that supplies the version strings and receives uploads. It is assigned after
	 * initComponents but before finishSetup, which reads from it.
	 */
	Version version;
	/**
	 * Replaced on each program-button click so its filter matches the chosen target.
	 * uploadFirmware reads this field and expects it to be set.
	 */
	UpdateFirmwareFileChooser chooser;

	/** Creates new form VersionPanel */
	public VersionPanel(Version version) {
		super();
		// initComponents must run first, because finishSetup and updateFirmwareText use the
		// widgets it creates. updateFirmwareText also needs version, so the assignment sits
		// between the two calls.
		initComponents();
		this.version = version;
		finishSetup();
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {
		infoPanel = new JPanel();
		fwLabel = new JLabel();
		fwTextField = new JTextField();
		fpgaLabel = new JLabel();
		fpgaTextField = new JTextField();
		psocLabel = new JLabel();
		psocTextField = new JTextField();
		advancedPanel = new JPanel();
		unlockButton = new JButton();
		fwButton = new JButton();
		fpgaButton = new JButton();

		setBorder(BorderFactory.createTitledBorder("Versions"));
		setLayout(new GridBagLayout());

		// infoPanel is a two-column grid with labels in column 0 and read-only fields in column 1,
		// one row per version kind.
		infoPanel.setLayout(new GridBagLayout());

		fwLabel.setText("Firmware Version: ");
		// With gridx and gridy left at RELATIVE, the firmware label and its field fill row 0 from
		// the left.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		infoPanel.add(fwLabel, gridBagConstraints);

		fwTextField.setEditable(false);
		fwTextField.setPreferredSize(new Dimension(125, 21));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		infoPanel.add(fwTextField, gridBagConstraints);

		fpgaLabel.setText("FPGA Version:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		infoPanel.add(fpgaLabel, gridBagConstraints);

		fpgaTextField.setEditable(false);
		fpgaTextField.setPreferredSize(new Dimension(125, 21));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		infoPanel.add(fpgaTextField, gridBagConstraints);

		psocLabel.setText("PSOC Version:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		// The last row gets a 10-pixel bottom inset, which separates the version rows from the
		// upload panel below.
		gridBagConstraints.insets = new Insets(5, 5, 10, 5);
		infoPanel.add(psocLabel, gridBagConstraints);

		psocTextField.setEditable(false);
		psocTextField.setPreferredSize(new Dimension(125, 21));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(5, 5, 10, 5);
		infoPanel.add(psocTextField, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		add(infoPanel, gridBagConstraints);

		advancedPanel.setBorder(BorderFactory.createTitledBorder("Firmware Upload"));
		advancedPanel.setLayout(new GridBagLayout());

		unlockButton.setText("Enable Firmware Upload");
		unlockButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				unlockButtonActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		advancedPanel.add(unlockButton, gridBagConstraints);

		fwButton.setText("Program");
		// Both program buttons start disabled, and only a correct password in
		// unlockButtonActionPerformed enables them.
		fwButton.setEnabled(false);
		fwButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				fwButtonActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		advancedPanel.add(fwButton, gridBagConstraints);

		fpgaButton.setText("Program FPGA");
		fpgaButton.setEnabled(false);
		fpgaButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				fpgaButtonActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		advancedPanel.add(fpgaButton, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		// Row 1 of the outer grid places the upload panel under infoPanel.
		add(advancedPanel, gridBagConstraints);

	}

	private void fpgaButtonActionPerformed(ActionEvent evt) {
		// The chooser is rebuilt with the FPGA filter before uploadFirmware uses the field. The
		// bundle text names the target in the confirmation dialogs.
		chooser = new UpdateFirmwareFileChooser(UpdateFirmwareFileChooser.OOI_FPGA);
		uploadFirmware(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/version/Bundle")
		        .getString("TXT_fpga"));
	}

	private void fwButtonActionPerformed(ActionEvent evt) {
		chooser = new UpdateFirmwareFileChooser(UpdateFirmwareFileChooser.OOI_FW);
		uploadFirmware(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/version/Bundle")
		        .getString("TXT_fw"));
	}

	private void unlockButtonActionPerformed(ActionEvent evt) {
		// The option dialog shows these two labels instead of the standard buttons.
		// showOptionDialog returns the chosen index, and index 0 equals OK_OPTION, so picking the
		// first label proceeds; picking the second or closing the dialog does not.
		String[] optionNames = {
		        ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/version/Bundle").getString(
		                "TXT_unlock"),
		        ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/version/Bundle").getString(
		                "TXT_cancel") };
		JPanel passwordPanel = new JPanel();
		// The masked field is read back with getText as a String for the comparison below.
		JTextField passwordField = new JPasswordField("");
		passwordField.setPreferredSize(new Dimension(100, 21));
		passwordPanel.add(new JLabel(ResourceBundle.getBundle(
		        "com/ralvadex/omnidriver/guisupport/features/version/Bundle").getString("TXT_password")
		        + ": ", SwingConstants.RIGHT));
		passwordPanel.add(passwordField);
		int choice = JOptionPane.showOptionDialog(null, passwordPanel, ResourceBundle.getBundle(
		        "com/ralvadex/omnidriver/guisupport/features/version/Bundle").getString("TXT_unlock"),
		        JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, null, optionNames, optionNames[0]);
		if (choice == JOptionPane.OK_OPTION) {
			String password = passwordField.getText();
			// The entry is compared with a fixed string. On a match, unlock is disabled so the
			// dialog cannot be reopened, and the failure count is cleared.
			if (password.equals("UNLOCKALL")) {
				// enable the upload buttons
				fwButton.setEnabled(true); // firmware button
				fpgaButton.setEnabled(true); // FPGA button
				unlockButton.setEnabled(false); // unlock button
				tries = 0;
			} else {
				// A wrong entry reopens the dialog recursively. Tries goes to 1 and then 2,
				// reopening each time; the third miss shows the failure dialog and resets tries to
				// 0. Cancelling leaves tries unchanged, so a later click resumes the count.
				tries++;
				if (tries < 3) {
					unlockButtonActionPerformed(evt);
				} else {
					JOptionPane
					        .showConfirmDialog(
					                null,
					                ResourceBundle.getBundle(
					                        "com/ralvadex/omnidriver/guisupport/features/version/Bundle").getString(
					                        "TXT_fail"),
					                ResourceBundle.getBundle(
					                        "com/ralvadex/omnidriver/guisupport/features/version/Bundle").getString(
					                        "TXT_invalid_pw"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE);
					tries = 0;
				}
			}
		}
	}

	/**
	 * Called from the constructor. It sets the feature title from the bundle, hides the upload
	 * panel and fills the version fields.
	 */
	public void finishSetup() {
		featureName = ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/version/Bundle")
		        .getString("TTL_feature");
		advancedPanel.setVisible(false);
		updateFirmwareText();
	}

	private void uploadFirmware(String text) {

		// The message joins three bundle fragments around the target name, which appears twice.
		// The title is the target name followed by the upload label.
		int response = JOptionPane.showConfirmDialog(null, ResourceBundle.getBundle(
		        "com/ralvadex/omnidriver/guisupport/features/version/Bundle").getString("TXT_uploading")
		        + " " + text + " "
		        + ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/version/Bundle").getString(
		                "TXT_uploading_2") + " " + text + " "
		        + ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/version/Bundle").getString(
		                "TXT_uploading_3"), text
		        + " "
		        + ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/version/Bundle").getString(
		                "TXT_upload"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE);
		// An OK_CANCEL dialog returns 0 for OK, which equals YES_OPTION, so only OK continues.
		// Cancel or closing the dialog does nothing further.
		if (response == JOptionPane.YES_OPTION) {
			// The path is resolved against the process working directory.
			chooser.setCurrentDirectory(new File("../systemfiles"));
			int ret = chooser.showDialog(this, ResourceBundle.getBundle(
			        "com/ralvadex/omnidriver/guisupport/features/version/Bundle").getString("TXT_upload"));
			if (ret == JFileChooser.APPROVE_OPTION) {
				File file = chooser.getSelectedFile();
				long fileSize = file.length();
				// The switch acts on this classification of the chosen file rather than on the
				// button that started the upload.
				int fileType = chooser.getFileType();
				try {
					// Type -1 and FX2, DSP and FPGA files raise an IOException that the outer catch
					// prints and reports to the user. IIC and XSVF files upload; any other type is
					// ignored.
					switch (fileType) {
					case -1:
					case UpdateFirmwareFileChooser.FX2:
					case UpdateFirmwareFileChooser.DSP:
					case UpdateFirmwareFileChooser.FPGA:
						throw new IOException("Invalid file type.");
					case UpdateFirmwareFileChooser.IIC:
						// A device upload error is reported here and control still reaches break,
						// so the version fields are refreshed afterwards.
						try {
							version.uploadFirmware(file, fileSize);
						} catch (IOException e) {
							e.printStackTrace();
							JOptionPane.showMessageDialog(this, e.getMessage(), ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/version/Bundle").getString("TXT_error"), JOptionPane.ERROR_MESSAGE);
						}
						break;
					case UpdateFirmwareFileChooser.XSVF:
						try {
							version.uploadFPGA(file, fileSize);
						} catch (IOException e) {
							e.printStackTrace();
							JOptionPane.showMessageDialog(this, e.getMessage(), ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/version/Bundle").getString("TXT_error"), JOptionPane.ERROR_MESSAGE);
						}
						break;
					default:
						break;
					}
				} catch (IOException e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(this, e.getMessage(), ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/version/Bundle").getString("TXT_error"), JOptionPane.ERROR_MESSAGE);
				}
			} else if (response == JOptionPane.NO_OPTION || response == JOptionPane.CANCEL_OPTION) {
				return;
			}
			// Runs once the chooser closes on the OK path, so a successful upload shows the new
			// version strings.
			updateFirmwareText();
		} else if (response == JOptionPane.NO_OPTION) {
			return;
		}
	}

	/**
	 * Each read is handled separately. A firmware read error puts the bundle error text in its
	 * field, while an FPGA read error hides the FPGA row.
	 */
	private void updateFirmwareText() {
		try {
			fwTextField.setText(version.getFirmwareVersion());
		} catch (IOException e) {
			e.printStackTrace();
			fwTextField.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/version/Bundle")
			        .getString("TXT_error"));
		}
		// Only an AdvancedVersion reports an FPGA version, so the cast is guarded by
		// isAdvancedVersion. The PSOC row is hidden in both branches.
		if (version.isAdvancedVersion()) {
			try {
				fpgaTextField.setText(((AdvancedVersion) version).getFPGAFirmwareVersion());
			} catch (IOException e) {
				e.printStackTrace();
				fpgaLabel.setVisible(false);
				fpgaTextField.setVisible(false);
			}
			psocLabel.setVisible(false);
			psocTextField.setVisible(false);
		} else
		{
			// Without FPGA support, the FPGA row and the FPGA program button are hidden, leaving
			// only the firmware row and firmware button.
			fpgaLabel.setVisible(false);
			fpgaTextField.setVisible(false);
			psocLabel.setVisible(false);
			psocTextField.setVisible(false);
			fpgaButton.setVisible(false);
		}
	}

	/**
	 * Counts consecutive wrong passwords across recursive dialog reopenings. It is reset on
	 * success or on the third miss.
	 */
	int tries = 0;
	private JPanel advancedPanel;
	private JButton fpgaButton;
	private JLabel fpgaLabel;
	private JTextField fpgaTextField;
	private JButton fwButton;
	private JLabel fwLabel;
	private JTextField fwTextField;
	private JPanel infoPanel;
	private JLabel psocLabel;
	private JTextField psocTextField;
	private JButton unlockButton;

}
