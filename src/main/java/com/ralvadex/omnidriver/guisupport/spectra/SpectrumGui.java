/*
 * Builds a Swing window that reads one scan from a Spectrometer and shows it as text. Pressing the
 * get-one button runs getSpectrum(1), which reads every non-null channel through a fresh
 * SpectralProcessor and stores the formatted text in spectra; the save button then writes that
 * array to a chosen file. The integration time used for reading comes only from iTime, which an
 * IntegrationTimePanel opened from this window sets back through setIntegrationTime. Save is
 * enabled or disabled after each read according to whether spectra is null, so saving always uses
 * the text of the last successful read.
 */
package com.ralvadex.omnidriver.guisupport.spectra;

import com.ralvadex.omnidriver.guisupport.spectrometer.IntegrationTimePanel;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.spectralprocessing.SpectralProcessor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Window that reads one spectrum from every channel of a Spectrometer, shows it as text and can
 * save it. Closing it from the title bar disposes only this window; the close button hides and
 * disposes it.
 */
public class SpectrumGui extends javax.swing.JFrame {
	/**
	 * Integration time handed to each SpectralProcessor in getSpectrum. It holds 0 until
	 * setIntegrationTime is called, which IntegrationTimePanel does after each spinner value the
	 * spectrometer accepts.
	 */
	private int iTime;
	private Spectrometer spectrometer;
	
	public SpectrumGui(Spectrometer spec) {
		initComponents();
		// The spectrometer is stored after initComponents; the components built there only use it
		// once a button is pressed.
		spectrometer = spec;
	}
	
	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
		singleSpectrum = new javax.swing.JButton();
		cancel = new javax.swing.JButton();
		save = new javax.swing.JButton();
		close = new javax.swing.JButton();
		spectrumPane = new javax.swing.JScrollPane();
		spectrumTextArea = new javax.swing.JTextArea();
		javax.swing.JButton integrationTimeButton = new javax.swing.JButton();

		// Every constraint below leaves weightx and weighty at 0, so when the frame is enlarged
		// GridBagLayout keeps the grid at its packed size and centres it. Column 0 holds the
		// buttons in rows 0 to 4, and column 1 holds the text pane.
		getContentPane().setLayout(new java.awt.GridBagLayout());

		setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
		setTitle(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/spectra/Bundle").getString("TXT_acquire"));
		singleSpectrum.setText(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/spectra/Bundle").getString("TXT_get_one"));
		singleSpectrum.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				singleSpectrumActionPerformed(evt);
			}
		});

		java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new java.awt.Insets(5, 0, 0, 0);
		getContentPane().add(singleSpectrum, gridBagConstraints1);

		cancel.setText(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/spectra/Bundle").getString("TXT_cancel"));
		cancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cancelActionPerformed(evt);
			}
		});

		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new java.awt.Insets(5, 0, 0, 0);
		getContentPane().add(cancel, gridBagConstraints1);

		save.setText(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/spectra/Bundle").getString("TXT_save"));
		// Starts disabled because spectra is null until the first read;
		// singleSpectrumActionPerformed switches it after every read.
		save.setEnabled(false);
		save.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				saveActionPerformed(evt);
			}
		});

		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new java.awt.Insets(5, 0, 0, 0);
		getContentPane().add(save, gridBagConstraints1);

		close.setText(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/spectra/Bundle").getString("TXT_close"));
		close.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				closeActionPerformed(evt);
			}
		});

		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 4;
		gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new java.awt.Insets(5, 0, 0, 0);
		getContentPane().add(close, gridBagConstraints1);

		spectrumPane.setPreferredSize(new java.awt.Dimension(100, 100));
		spectrumPane.setViewportView(spectrumTextArea);

		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		// Spans rows 0 to 6, so the text pane stays beside the whole column of five buttons.
		gridBagConstraints1.gridheight = 7;
		gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
		getContentPane().add(spectrumPane, gridBagConstraints1);

		integrationTimeButton.setText(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/spectra/Bundle").getString("TXT_inttime"));
		integrationTimeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				integrationTimeButtonActionPerformed(evt);
			}
		});

		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new java.awt.Insets(5, 0, 0, 0);
		getContentPane().add(integrationTimeButton, gridBagConstraints1);

		pack();
	}//GEN-END:initComponents
	
	private void integrationTimeButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_integrationTimeButtonActionPerformed
		// Each click opens a separate panel with its own spinner, and each panel calls back
		// setIntegrationTime on this window.
		IntegrationTimePanel iTimeGui = new IntegrationTimePanel(spectrometer, this);
		iTimeGui.setVisible(true);
	}//GEN-LAST:event_integrationTimeButtonActionPerformed
	
	private void closeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_closeActionPerformed
		this.setVisible(false);
		this.dispose();
	}//GEN-LAST:event_closeActionPerformed
	
	private void saveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_saveActionPerformed
		JFileChooser chooser = new JFileChooser();
		int returnVal = chooser.showSaveDialog(this);
		if(returnVal == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			try {
				// FileWriter(File) replaces an existing file rather than appending. The
				// IOException caught below can only come from opening it, because PrintWriter
				// reports write errors through checkError instead of throwing.
				FileWriter fWriter = new FileWriter(file);
				PrintWriter pWriter = new PrintWriter(fWriter);
				// Each element already ends in a newline, so println leaves one blank line after
				// every scan in the file.
				for(int i=0; i<spectra.length; i++)
					pWriter.println(spectra[i]);
				pWriter.close();
			} catch(IOException e) {
				e.printStackTrace();
				System.out.println(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/spectra/Bundle").getString("TXT_error"));
				JOptionPane.showMessageDialog(this, java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/spectra/Bundle").getString("TXT_error"));
			}
		}
	}//GEN-LAST:event_saveActionPerformed
	
	private void cancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelActionPerformed
		numberOfSpectra = 0;
		singleSpectrum.setEnabled(true);
	}//GEN-LAST:event_cancelActionPerformed
	
	private void singleSpectrumActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_singleSpectrumActionPerformed
		// Save is enabled only when acquisition succeeds.
		getSpectrum(1);
		// getSpectrum sets spectra to null on IOException, so a failed read disables saving again
		// even if an earlier read succeeded.
		save.setEnabled(spectra != null);
	}//GEN-LAST:event_singleSpectrumActionPerformed
	
	private void getSpectrum(int num) {
		try {
			// The previous result is replaced before any channel is read, so the old text is gone
			// even if this read fails.
			spectra = new String[num];
			SpectrometerChannel[] channels = spectrometer.getChannels();
			SpectralProcessor[] processors = new SpectralProcessor[channels.length];
			for(int j=0; j<num; j++) {
				spectra[j] = java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/spectra/Bundle").getString("TXT_scan")+" "+(j+1)+"\n\n";
				for(int i=0; i<channels.length; i++) {
					if(channels[i] != null) {
						// A new processor is built for each channel in each scan, so the current
						// iTime is applied at every read.
						processors[i] = new SpectralProcessor(channels[i], false);
						processors[i].setIntegrationTime(iTime);
						
						int pixelCount = channels[i].getNumberOfPixels();
						int darkPixelCount = channels[i].getNumberOfDarkPixels();
						// The Spectrum is sized from the channel's pixel and dark-pixel counts.
						// The processor's return value is kept as the result in place of this
						// object.
						Spectrum spec = new Spectrum(pixelCount, darkPixelCount);
						
						spec = processors[i].getSpectrum(spec);
						
						double[] pixels = spec.getSpectrum();
						// The label uses the array index, and null entries count toward the
						// length. For channels {c0, null, c2}, the text gets labels 0 and 2. A
						// single-entry array gets no label.
						if(channels.length > 1)
							spectra[j] = spectra[j] + java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/spectra/Bundle").getString("TXT_channel")+" "+i+"\n";
						for(int x=0; x<pixels.length; x++) {
							// For one channel returning 1.0, 2.0 and 3.0, the scan text is the
							// scan header, " 1", a blank line, then one value per line.
							spectra[j] = spectra[j]+pixels[x]+"\n";
						}
						
					}
				}
				// Called once per scan, so with num above 1 the area shows only the last scan,
				// while spectra keeps them all.
				spectrumTextArea.setText(spectra[j]);
			}
			numberOfSpectra = 0;
		} catch(IOException e) {
			System.out.println(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/spectra/Bundle").getString("TXT_error_2"));
			e.printStackTrace();
			// A null spectra is the failure signal read by singleSpectrumActionPerformed.
			spectra = null;
			JOptionPane.showMessageDialog(this, java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/spectra/Bundle").getString("TXT_error_2"));
		}
	}
	
	 /**
	  * Only stores the value; it takes effect at the next read, not on any read already done.
	  */
	 public void setIntegrationTime(int time){
	 	iTime = time;
	 }
	
	private int numberOfSpectra = 0;
	/**
	 * Last read, one formatted string per scan, or null after a failed read. It is read by
	 * saveActionPerformed.
	 */
	String[] spectra;
	JOptionPane optionPane;
	JTextField textField;
	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton cancel;
	private javax.swing.JButton close;
	private javax.swing.JButton save;
	private javax.swing.JButton singleSpectrum;
	private javax.swing.JScrollPane spectrumPane;
	private javax.swing.JTextArea spectrumTextArea;
	// End of variables declaration//GEN-END:variables
	
}
