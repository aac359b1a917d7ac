package com.ralvadex.omnidriver.guisupport.spectrometer;

import com.ralvadex.omnidriver.guisupport.spectra.SpectrumGui;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;

import java.io.IOException;

import javax.swing.SpinnerModel;

/**
 * A Component to set the Integration Time of a given Spectrometer.
 * @see com.ralvadex.omnidriver.spectrometer.Spectrometer
 *
 */

public class IntegrationTimePanel extends javax.swing.JFrame {
	/**
	 * Create an Integration Time Panel for the given Spectrometer.
	 * @param spectrometer The Spectrometer to get/set Integration Time for
	 * @param spectrumGui The window that is told about the chosen Integration Time
	 */
	public IntegrationTimePanel(Spectrometer spectrometer, SpectrumGui spectrumGui) {
		// The spinner must exist and both fields must be set before the model is installed. The
		// model reads the spectrometer limits, and the change listener uses both fields.
		initComponents();
		this.spectrometer=spectrometer;
		this.spectrumGui = spectrumGui;
		updateTimeSpinnerModel();
	}
	
	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
		mainPanel = new javax.swing.JPanel();
		timeSpinner = new javax.swing.JSpinner();
		itimeLabel = new javax.swing.JLabel();

		getContentPane().setLayout(new java.awt.GridBagLayout());

		// Closing disposes only this panel and leaves SpectrumGui running.
		setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
		setTitle(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/spectrometer/Bundle").getString("TXT_inttime"));
		mainPanel.setLayout(new java.awt.GridBagLayout());

		mainPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/spectrometer/Bundle").getString("TXT_inttime")));
		timeSpinner.setToolTipText(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/spectrometer/Bundle").getString("TXT_inttime_selected"));
		timeSpinner.setMaximumSize(new java.awt.Dimension(100, 18));
		timeSpinner.setMinimumSize(new java.awt.Dimension(100, 18));
		timeSpinner.setPreferredSize(new java.awt.Dimension(100, 18));
		timeSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				timeSpinnerStateChanged(evt);
			}
		});

		java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
		gridBagConstraints2.gridx = 1;
		gridBagConstraints2.gridy = 0;
		gridBagConstraints2.fill = java.awt.GridBagConstraints.VERTICAL;
		gridBagConstraints2.insets = new java.awt.Insets(10, 0, 10, 0);
		mainPanel.add(timeSpinner, gridBagConstraints2);

		itimeLabel.setText(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/spectrometer/Bundle").getString("TXT_inttime") + " " + java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/spectrometer/Bundle").getString("TXT_us") + ":");
		gridBagConstraints2 = new java.awt.GridBagConstraints();
		gridBagConstraints2.gridx = 0;
		gridBagConstraints2.gridy = 0;
		gridBagConstraints2.insets = new java.awt.Insets(10, 11, 10, 0);
		mainPanel.add(itimeLabel, gridBagConstraints2);

		getContentPane().add(mainPanel, new java.awt.GridBagConstraints());

		pack();
	}//GEN-END:initComponents
	
	private void timeSpinnerStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_timeSpinnerStateChanged
		// The spinner value is turned into an int through its text form.
		int value = Integer.valueOf(timeSpinner.getValue().toString()).intValue();
		// The spectrometer is set first. If it throws IOException, SpectrumGui keeps its previous
		// time, the spinner goes back to the last accepted value and the error is shown to the user.
		try {
			spectrometer.setIntegrationTime(value);
			spectrumGui.setIntegrationTime(value);
			iTime = value;
		} catch(IOException e) {
			e.printStackTrace();
			timeSpinner.setValue(Integer.valueOf(iTime));
			javax.swing.JOptionPane.showMessageDialog(this, e.toString(), getTitle(), javax.swing.JOptionPane.ERROR_MESSAGE);
		}
	}//GEN-LAST:event_timeSpinnerStateChanged
	
	/**
	 * Give the integration time spinner a model bounded by the Spectrometer's integration time minimum, maximum and increment.
	 */
	private void updateTimeSpinnerModel() {
		// SpinnerNumberModel throws IllegalArgumentException unless minimum <= iTime <= maximum,
		// so the spectrometer's range has to contain the starting value of 1000000.
		SpinnerModel model = new javax.swing.SpinnerNumberModel(iTime, spectrometer.getIntegrationTimeMinimum(), spectrometer.getIntegrationTimeMaximum(), spectrometer.getIntegrationTimeIncrement());
		timeSpinner.setModel(model);
	}
	
	/**
	 * Starting spinner value, then the last value the spectrometer accepted. The starting value
	 * reaches neither the spectrometer nor SpectrumGui until the spinner changes.
	 */
	private int iTime = 1000000;
	private Spectrometer spectrometer;
	private com.ralvadex.omnidriver.guisupport.spectra.SpectrumGui spectrumGui;
	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JLabel itimeLabel;
	private javax.swing.JPanel mainPanel;
	private javax.swing.JSpinner timeSpinner;
	// End of variables declaration//GEN-END:variables
	
}
