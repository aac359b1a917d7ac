/*
 * Shows one spectrometer's identity and stored configuration in a window and writes edits back to
 * it. The constructor builds a grid of labelled fields and buttons, then getSpectrometerInfo reads
 * each value from the spectrometer's configuration into them, disabling any whose value is null.
 * Key, focus and combo listeners route to okToSave, which enables Save and Reset only once the
 * four length-checked fields hold the right number of characters, or to notOKToSave, which flags a
 * wrong length in the status line. Save pushes the edited text into the configuration and then to
 * the device, and Reset reloads from the device. Other buttons open spectrum and feature windows
 * for the same spectrometer.
 */
package com.ralvadex.omnidriver.guisupport.spectrometer;

import com.ralvadex.omnidriver.guisupport.GuiFactory;
import com.ralvadex.omnidriver.guisupport.spectra.SpectrumGui;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A GUI element representing the spectrometer. This GUI allows the user to view the current
 * configuration associated with a spectrometer as well as modify those configuration entries that
 * can be modified.
 */
public class SpectrometerGui extends JFrame {

	/**
	 * The device shown and edited. Only the one-argument constructor sets it, and every handler
	 * that reads or writes values goes through it.
	 */
	private Spectrometer spectrometer;
	/**
	 * Read once in the constructor and reused for this window's title and for the features
	 * window's title.
	 */
	private String spectrometerName;
	private JComboBox acmComboBox;
	private JLabel acmLabel;
	private JLabel awLabel;
	private JTextField awTextField;
	private JButton closeButton;
	private JLabel configurationLabel;
	private JLabel cpldLabel;
	private JTextField cpldTextField;
	private JLabel detectorLabel;
	private JLabel dsnLabel;
	private JTextField dsnTextField;
	private JLabel filterLabel;
	private JTextField filterTextField;
	private JLabel fwLabel;
	private JTextField fwTextField;
	private JLabel gratingLabel;
	private JTextField gratingTextField;
	private JLabel jLabel1;
	private JComboBox l2lensComboBox;
	private JLabel l2lensLabel;
	private JButton resetButton;
	private JButton saveButton;
	private JLabel slitsizeLabel;
	private JTextField slitsizeTextField;
	private JLabel snLabel;
	private JTextField snTextField;
	private JButton spectrometerFeaturesButton;
	private JButton spectrumButton;
	/**
	 * One-line message area below the grid. It turns red with an error text after a failed check
	 * or I/O error, light grey with the save prompt when all checks pass, and its text is emptied
	 * after a successful load.
	 */
	private JTextField status;
	
	/** Creates a new instance of SpectrometerGui */
	public SpectrometerGui() {
		// Builds and lays out the widgets only. No spectrometer is attached and no values are
		// loaded, so the fields stay empty.
		initComponents();
	}
	
	/**
	 * Creates a new instance of SpectrometerGui
	 * 
	 * @param spec The spectrometer that should be displayed in the GUI.
	 */
	public SpectrometerGui(Spectrometer spec) {
		// The widgets must exist before getSpectrometerInfo fills them, so initComponents comes
		// first.
		initComponents();
		spectrometer = spec;
		spectrometerName = spectrometer.getName();
		setTitle(spectrometerName);
		getSpectrometerInfo();
		// Loading selects entries in both combo boxes, and a JComboBox fires its action listeners
		// on selection. Those listeners call okToSave, which can enable the buttons, so switching
		// them off after the load makes them start disabled until the user edits something.
		saveButton.setEnabled(false);
		resetButton.setEnabled(false);
		// Dumps the spectrometer's text form and a blank line to standard output.
		System.out.println(spectrometer.toString());
		System.out.println();

	}

	private void initComponents() {
		spectrometerFeaturesButton = new JButton();
		closeButton = new JButton();
		snTextField = new JTextField();
		snLabel = new JLabel();
		fwLabel = new JLabel();
		fwTextField = new JTextField();
		configurationLabel = new JLabel();
		jLabel1 = new JLabel();
		gratingLabel = new JLabel();
		gratingTextField = new JTextField();
		filterLabel = new JLabel();
		filterTextField = new JTextField();
		slitsizeLabel = new JLabel();
		slitsizeTextField = new JTextField();
		detectorLabel = new JLabel();
		acmLabel = new JLabel();
		awLabel = new JLabel();
		awTextField = new JTextField();
		l2lensLabel = new JLabel();
		dsnLabel = new JLabel();
		dsnTextField = new JTextField();
		cpldLabel = new JLabel();
		cpldTextField = new JTextField();
		l2lensComboBox = new JComboBox();
		saveButton = new JButton();
		spectrumButton = new JButton();
		acmComboBox = new JComboBox();
		resetButton = new JButton();
		status = new JTextField();

		// All widgets share one GridBagLayout. Labels sit in columns 0 to 2, with sub-items
		// indented further, value fields in column 3, action buttons in column 4 with a 15-pixel
		// left inset, and the status line in row 13 across all five columns.
		getContentPane().setLayout(new GridBagLayout());

		// Closing this window from its title bar disposes only this window. The Close button only
		// hides and disposes the window.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

		spectrometerFeaturesButton.setText("Spectrometer Features");
		spectrometerFeaturesButton
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						spectrometerFeaturesButtonActionPerformed(evt);
					}
				});

		// A fresh GridBagConstraints is made for each widget so settings such as fill or insets do
		// not carry over to the next one.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(0, 15, 0, 0);
		getContentPane().add(spectrometerFeaturesButton, gridBagConstraints);

		closeButton.setText("Close");
		closeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				closeButtonActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(0, 15, 0, 0);
		getContentPane().add(closeButton, gridBagConstraints);

		// Every input uses the same 100 by 20 preferred size so that column 3 lines up.
		snTextField.setPreferredSize(new Dimension(100, 20));
		// Only key release is listened to here. Unlike the grating, filter, slit and
		// array-wavelength fields, the serial number gets no focus-lost length check.
		snTextField.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyReleased(java.awt.event.KeyEvent evt) {
				snTextFieldKeyTyped(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		getContentPane().add(snTextField, gridBagConstraints);

		snLabel.setLabelFor(snTextField);
		snLabel.setText("Serial Number:");

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		getContentPane().add(snLabel, gridBagConstraints);

		fwLabel.setLabelFor(fwTextField);
		fwLabel.setText("Firmware Version:");

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		getContentPane().add(fwLabel, gridBagConstraints);

		// Shown for reading only: it is disabled here and the save handler never reads it.
		fwTextField.setEnabled(false);
		fwTextField.setPreferredSize(new Dimension(100, 20));

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		getContentPane().add(fwTextField, gridBagConstraints);

		configurationLabel.setText("Configuration:");

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		getContentPane().add(configurationLabel, gridBagConstraints);

		jLabel1.setText("Optical Bench:");

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		getContentPane().add(jLabel1, gridBagConstraints);

		gratingLabel.setLabelFor(gratingTextField);
		gratingLabel.setText("Grating (2 digits):");

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		getContentPane().add(gratingLabel, gridBagConstraints);

		gratingTextField.setPreferredSize(new Dimension(100, 20));
		// Focus-lost runs the two-character check for this field, and key release runs okToSave
		// across all four checked fields.
		gratingTextField.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusLost(java.awt.event.FocusEvent evt) {
				gratingTextFieldFocusLost(evt);
			}
		});
		gratingTextField.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyReleased(java.awt.event.KeyEvent evt) {
				gratingTextFieldKeyTyped(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		getContentPane().add(gratingTextField, gridBagConstraints);

		filterLabel.setLabelFor(filterTextField);
		filterLabel.setText("Filter (3 digits):");

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		getContentPane().add(filterLabel, gridBagConstraints);

		filterTextField.setPreferredSize(new Dimension(100, 20));
		filterTextField.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusLost(java.awt.event.FocusEvent evt) {
				filterTextFieldFocusLost(evt);
			}
		});
		filterTextField.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyReleased(java.awt.event.KeyEvent evt) {
				filterTextFieldKeyTyped(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		getContentPane().add(filterTextField, gridBagConstraints);

		slitsizeLabel.setLabelFor(slitsizeTextField);
		slitsizeLabel.setText("Slit Size (3 digits):");
		slitsizeTextField.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusLost(java.awt.event.FocusEvent evt) {
				slitsizeLabelFocusLost(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		getContentPane().add(slitsizeLabel, gridBagConstraints);

		slitsizeTextField.setPreferredSize(new Dimension(100, 20));
		slitsizeTextField.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyReleased(java.awt.event.KeyEvent evt) {
				slitsizeTextFieldKeyTyped(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		getContentPane().add(slitsizeTextField, gridBagConstraints);

		detectorLabel.setText("Detector:");

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		getContentPane().add(detectorLabel, gridBagConstraints);

		acmLabel.setText("Array Coating Manufacturer:");

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		getContentPane().add(acmLabel, gridBagConstraints);

		awLabel.setLabelFor(awTextField);
		awLabel.setText("Array Wavelength (1 digit):");
		awTextField.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusLost(java.awt.event.FocusEvent evt) {
				awLabelFocusLost(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 9;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		getContentPane().add(awLabel, gridBagConstraints);

		awTextField.setPreferredSize(new Dimension(100, 20));
		awTextField.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyReleased(java.awt.event.KeyEvent evt) {
				awTextFieldKeyTyped(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 9;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		getContentPane().add(awTextField, gridBagConstraints);

		l2lensLabel.setLabelFor(l2lensComboBox);
		l2lensLabel.setText("L2  Lens Installed:");

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 10;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		getContentPane().add(l2lensLabel, gridBagConstraints);

		dsnLabel.setLabelFor(dsnTextField);
		dsnLabel.setText("Detector Serial Number:");

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 11;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		getContentPane().add(dsnLabel, gridBagConstraints);

		dsnTextField.setPreferredSize(new Dimension(100, 20));
		dsnTextField.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyReleased(java.awt.event.KeyEvent evt) {
				dsnTextFieldKeyTyped(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 11;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		getContentPane().add(dsnTextField, gridBagConstraints);

		cpldLabel.setLabelFor(cpldTextField);
		cpldLabel.setText("CPLD Version:");

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 12;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		getContentPane().add(cpldLabel, gridBagConstraints);

		cpldTextField.setPreferredSize(new Dimension(100, 20));
		cpldTextField.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyReleased(java.awt.event.KeyEvent evt) {
				cpldTextFieldKeyTyped(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 12;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		getContentPane().add(cpldTextField, gridBagConstraints);

		// Two rows are enough to show both entries without a scroll bar.
		l2lensComboBox.setMaximumRowCount(2);
		// getSpectrometerInfo picks index 0 for an installed lens and 1 otherwise, and the save
		// handler parses the selected text with Boolean.valueOf. That is why this order and
		// spelling must stay in step with both.
		l2lensComboBox.setModel(new DefaultComboBoxModel(new String[] { "True",
				"False" }));
		l2lensComboBox.setPreferredSize(new Dimension(100, 20));
		l2lensComboBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				l2lensComboBoxActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 10;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		getContentPane().add(l2lensComboBox, gridBagConstraints);

		saveButton.setText("Save to Spectrometer");
		saveButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				saveButtonActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(0, 15, 0, 0);
		getContentPane().add(saveButton, gridBagConstraints);

		spectrumButton.setText("Get Spectrum");
		spectrumButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				spectrumButtonActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(0, 15, 0, 0);
		getContentPane().add(spectrumButton, gridBagConstraints);

		// getSpectrometerInfo selects these by index (2, 1, or 0 when the device value matches
		// neither bundle text), so this order must stay in step with it. The empty first entry is
		// also what save writes back in that case.
		acmComboBox.setModel(new DefaultComboBoxModel(new String[] { "", "AST",
				"Photometic" }));
		acmComboBox.setPreferredSize(new Dimension(100, 20));
		acmComboBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				acmComboBoxActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		getContentPane().add(acmComboBox, gridBagConstraints);

		resetButton.setText("Reset values");
		resetButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				resetButtonActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(0, 15, 0, 0);
		getContentPane().add(resetButton, gridBagConstraints);

		// Not editable and not focusable, so it only shows messages and never takes the focus that
		// notOKToSave hands back to a field.
		status.setEditable(false);
		status.setFocusable(false);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 13;
		gridBagConstraints.gridwidth = 5;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(15, 0, 0, 0);
		getContentPane().add(status, gridBagConstraints);

		// Sizes the window to the preferred sizes of the grid. The window is not shown here, so
		// the caller must call setVisible.
		pack();
	}

	private void spectrumButtonActionPerformed(ActionEvent evt) {
		// Each click opens another spectrum window on the same spectrometer; none is reused or
		// tracked here.
		SpectrumGui spectrumGui = new SpectrumGui(spectrometer);
		spectrumGui.setVisible(true);
	}

	/**
	 * This listener is registered on awTextField, so it runs when that field loses focus and then
	 * checks awTextField.
	 */
	private void awLabelFocusLost(FocusEvent evt) {
		// Example: "12" has length 2, not 1, so the error shows and focus returns to the field.
		// "7" passes, and okToSave then re-checks all four fields.
		if (!checkTextFieldValues(awTextField, 1)) {
			notOKToSave(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/spectrometer/Bundle").getString("TXT_enter_array_wl"),awTextField);
		} else {
		    okToSave();
		}
	}

	/**
	 * This listener is registered on slitsizeTextField, so it runs when that field loses focus and
	 * then checks slitsizeTextField.
	 */
	private void slitsizeLabelFocusLost(FocusEvent evt) {
		// Three characters are required, so "50" fails and "050" passes; only the length is
		// counted.
		if (!checkTextFieldValues(slitsizeTextField, 3)) {
			notOKToSave(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/spectrometer/Bundle").getString("TXT_enter_slit"),slitsizeTextField);
		} else {
		    okToSave();
		}
	}

	private void filterTextFieldFocusLost(FocusEvent evt) {
		// Same three-character rule as the slit size, with its own bundle message.
		if (!checkTextFieldValues(filterTextField, 3)) {
			notOKToSave(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/spectrometer/Bundle").getString("TXT_enter_filter"),filterTextField);
		} else {
		    okToSave();
		}
	}

	private void gratingTextFieldFocusLost(FocusEvent evt) {
		// Needs exactly two characters, so "1" fails and keeps Save and Reset off.
		if (!checkTextFieldValues(gratingTextField, 2)) {
			notOKToSave(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/spectrometer/Bundle").getString("TXT_enter_grating"),gratingTextField);
		} else {
		    okToSave();
		}
	}
    
	/**
	 * These handlers run on key release, after the text field has inserted the typed character, so
	 * okToSave sees the current text. The focus-lost checks see the final text.
	 */
	private void cpldTextFieldKeyTyped(KeyEvent evt) {
		okToSave();
	}
        
	private void dsnTextFieldKeyTyped(KeyEvent evt) {
		okToSave();
	}
    
	private void awTextFieldKeyTyped(KeyEvent evt) {
		okToSave();
	}
    
	private void slitsizeTextFieldKeyTyped(KeyEvent evt) {
		okToSave();
	}
    
	private void filterTextFieldKeyTyped(KeyEvent evt) {
		okToSave();
	}
    
	private void gratingTextFieldKeyTyped(KeyEvent evt) {
		okToSave();
	}
    
	private void snTextFieldKeyTyped(KeyEvent evt) {
		okToSave();
	}

	private void resetButtonActionPerformed(ActionEvent evt) {
		// Reloads from the device, overwriting edited text. Fields disabled by an earlier load
		// stay disabled, and their text is left as it was.
		getSpectrometerInfo();		
		// The reload selects combo entries, which can fire okToSave, so the buttons are switched
		// off after it rather than before.
		saveButton.setEnabled(false);
		resetButton.setEnabled(false);
	}

	private void l2lensComboBoxActionPerformed(ActionEvent evt) {
		okToSave();
	}

	private void acmComboBoxActionPerformed(ActionEvent evt) {
		okToSave();
	}
    
	private void saveButtonActionPerformed(java.awt.event.ActionEvent evt) {
		try {
			// The serial number is written only when the field differs from what the device
			// reports. It goes through setInfo rather than through the configuration object.
			if (!snTextField.getText().equals(spectrometer.getSerialNumber())) {
				spectrometer.setInfo(0,snTextField.getText());	
			}
			// Each group is written only when the configuration reports it as defined; otherwise
			// that group's field text is not written at all.
			if ((spectrometer.getConfiguration().isBenchDefined())) {
				spectrometer.getConfiguration().getBench().setGrating(gratingTextField.getText());
				spectrometer.getConfiguration().getBench().setFilterWavelength(filterTextField.getText());
				spectrometer.getConfiguration().getBench().setSlitSize(slitsizeTextField.getText());
			}
			if (spectrometer.getConfiguration().isSpectrometerConfigurationDefined()) {
				   // Index 0 yields an empty string, which is written as is.
				   spectrometer.getConfiguration().getDetector().setArrayCoatingMfg((String) acmComboBox.getSelectedItem());
				   spectrometer.getConfiguration().getDetector().setArrayWavelength(awTextField.getText());
				   // Boolean.valueOf returns true only for "true" in any letter case, so the
				   // "True" entry maps to true and "False" to false.
				   Boolean b = Boolean.valueOf((String) l2lensComboBox.getSelectedItem());
				   spectrometer.getConfiguration().getDetector().setLensInstalled(b);
				   spectrometer.getConfiguration().getDetector().setSerialNumber(dsnTextField.getText());
			}
			if (spectrometer.getConfiguration().isCPLDVersionDefined()) {
				   spectrometer.getConfiguration().setCpldVersion(cpldTextField.getText());
			}
		   // Runs last, after every setter, so it sends the configuration with the edited values.
		   // An IOException from any earlier call skips this and every later step, but steps
		   // already run are not undone.
		   spectrometer.getConfiguration().setConfigurationToSpectrometer();
		}
		catch (IOException e) {
			System.out.println(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/spectrometer/Bundle").getString("TXT_error"));
			e.printStackTrace();
			status.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/spectrometer/Bundle").getString("TXT_error"));
			status.setBackground(Color.RED);
			// Returning here keeps Save and Reset enabled, so the user can retry without editing
			// again.
			return;
		}
		// The buttons are disabled only after a successful write. The fields keep the edited
		// text and are not reloaded.
		saveButton.setEnabled(false);
		resetButton.setEnabled(false);
	}

	private void spectrometerFeaturesButtonActionPerformed(ActionEvent evt) {
		// The feature controls come from GuiFactory for this spectrometer. Each click builds a new
		// frame around a new panel.
		JPanel panel = GuiFactory.getPanel(spectrometer);
		JFrame featureFrame = new JFrame(spectrometerName + " "+ ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/spectrometer/Bundle").getString("TXT_features"));
		featureFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		featureFrame.getContentPane().add(panel);
		// pack runs afterwards and resizes the frame to the panel's preferred size, so that size,
		// not 400 by 250, is what shows.
		featureFrame.setSize(400,250);
		featureFrame.pack();
		featureFrame.setVisible(true);
	}

	private void closeButtonActionPerformed(java.awt.event.ActionEvent evt) {
		this.setVisible(false);
		this.dispose();
	}

	/**
	 * A field whose value is null is disabled, and its existing text is left unchanged. An
	 * IOException part way through leaves later fields unfilled, and the status line then shows
	 * an error.
	 */
	private void getSpectrometerInfo() {
		try {
			if (null == spectrometer.getSerialNumber()) {
				snTextField.setEnabled(false);
			} else {
				snTextField.setText(spectrometer.getSerialNumber());
			}
			// The firmware version has no null check and is always written. Its field is already
			// disabled as display-only.
			fwTextField.setText(spectrometer.getFirmwareVersion());

			if (null == spectrometer.getConfiguration().getBench().getGrating()) {
				gratingTextField.setEnabled(false);
			} else {
				gratingTextField.setText(spectrometer.getConfiguration().getBench().getGrating());
			}
			if (null == spectrometer.getConfiguration().getBench().getFilterWavelength()) {
				filterTextField.setEnabled(false);
			} else {
				filterTextField.setText(spectrometer.getConfiguration().getBench().getFilterWavelength());
			}
			if (null == spectrometer.getConfiguration().getBench().getSlitSize()) {
				slitsizeTextField.setEnabled(false);
			} else {
				slitsizeTextField.setText(spectrometer.getConfiguration().getBench().getSlitSize());
			}
			// Compared case-insensitively against the bundle's texts, not against the combo
			// entries themselves. A device value that matches neither, including an empty one,
			// selects the empty entry at index 0.
			String acm = spectrometer.getConfiguration().getDetector().getArrayCoatingMfg();
			if (null == acm) {
				acmComboBox.setEnabled(false);
			} else if (acm.equalsIgnoreCase(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/spectrometer/Bundle").getString("TXT_photometic"))) {
					acmComboBox.setSelectedIndex(2);
				} else if (acm.equalsIgnoreCase(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/spectrometer/Bundle").getString("TXT_ast"))) {
					acmComboBox.setSelectedIndex(1);
				} else {
					acmComboBox.setSelectedIndex(0);
				}	 
			
			if (null == spectrometer.getConfiguration().getDetector().getArrayWavelength()) {
				awTextField.setEnabled(false);
			} else {
				awTextField.setText(spectrometer.getConfiguration().getDetector().getArrayWavelength());
			}
			// A primitive boolean, so there is no null case and this combo is never disabled. true
			// selects index 0 ("True"), and false selects index 1 ("False").
			boolean isl2Installed = spectrometer.getConfiguration().getDetector().isLensInstalled();
			if (isl2Installed) {
				l2lensComboBox.setSelectedIndex(0);
			} else {
				l2lensComboBox.setSelectedIndex(1);
			}
			if (null == spectrometer.getConfiguration().getDetector().getSerialNumber()) {
				dsnTextField.setEnabled(false);
			} else {
				dsnTextField.setText(spectrometer.getConfiguration().getDetector().getSerialNumber());
			}
			if (null == spectrometer.getConfiguration().getCpldVersion()) {
				cpldTextField.setEnabled(false);
			} else {
				cpldTextField.setText(spectrometer.getConfiguration().getCpldVersion());
			}
		}
		catch (IOException e) {
			System.out.println(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/spectrometer/Bundle").getString("TXT_error"));
			e.printStackTrace();
			status.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/spectrometer/Bundle").getString("TXT_error"));
			status.setBackground(Color.RED);
			return;
		}
		// Reached only when every read succeeded. It clears any earlier error or prompt text.
		status.setText("");
	}
	/**
	 * Compares only the text length with num; the content is not inspected. So "abc" passes a
	 * three-character check, and an empty field fails any positive num.
	 */
	private boolean checkTextFieldValues(JTextField tf, int num) {
		if (num != tf.getText().length()) {
			return false;
		}
		return true;
	}

	/**
	 * Enables Save and Reset only when all four length checks pass, e.g. wavelength "5", slit
	 * "025", filter "400", grating "01". Otherwise it changes nothing, so any error text and
	 * button state stay as they were. A field left disabled and empty after a null value has
	 * length 0, which keeps this check from passing.
	 */
	private void okToSave() {
		if (checkTextFieldValues(awTextField, 1) && checkTextFieldValues(slitsizeTextField, 3)  
			&& checkTextFieldValues(filterTextField, 3) && checkTextFieldValues(gratingTextField, 2)) {
			status.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/spectrometer/Bundle").getString("TXT_click_save"));
			// Light grey replaces the red of an earlier error.
			status.setBackground(new Color(224,223,227));
		    saveButton.setEnabled(true);
			resetButton.setEnabled(true);
		}
	}

	/**
	 * Shows msg in red, disables both buttons, and hands focus back to the failing field so the
	 * user corrects it before moving on.
	 */
	private void notOKToSave(String msg, JTextField tf) {
        status.setText(msg); 
		status.setBackground(Color.RED);
		tf.requestFocus();
		saveButton.setEnabled(false);
		resetButton.setEnabled(false);
	}
	/**
	 * Builds a text in three parts: the serial number line, the firmware line, then the
	 * configuration's string form under its own heading line. Each label is taken from the bundle.
	 */
	public String getSpectrometerString() {
		String s = null;
		try {
			s = ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/spectrometer/Bundle").getString("TXT_sn") + ": " + spectrometer.getSerialNumber() + "\n" 
				+ ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/spectrometer/Bundle").getString("TXT_fw") + ": " + spectrometer.getFirmwareVersion() + "\n"
				+ ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/spectrometer/Bundle").getString("TXT_config") + ":\n" + spectrometer.getConfiguration();
		}
		catch (IOException e) {
			System.out.println(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/spectrometer/Bundle").getString("TXT_error"));
			e.printStackTrace();
			// On a read failure, the exception's message is returned in place of the description.
			s = e.getMessage();
		}
		return s;
	}
	
}
