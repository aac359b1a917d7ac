/*
 * Builds a panel with a save group and a load group for an MMS Raman calibration, each holding a
 * path field, a browse button and an action button. Browse buttons open the file handler's chooser
 * with the calibration's serial number preselected, and copy the picked path into their field. The
 * save button writes the feature's current calibration to the typed path. The load button reads a
 * calibration from the typed path and writes it to the spectrometer. When the typed path can't be
 * used, both fall back to the chooser. Results and errors are shown in dialogs, and a failure
 * counter picks the upload error text.
 */
package com.ralvadex.omnidriver.guisupport.features.mmsraman.calibration;

import com.ralvadex.omnidriver.guisupport.features.FeaturePanel;
import com.ralvadex.omnidriver.spectrometer.mmsraman.features.calibration.Calibration;
import com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer.MMSRamanCalibration;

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
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class CalibrationPanel extends FeaturePanel {

	/**
	 * Source of the current calibration and target for loaded ones. It is assigned after
	 * initComponents, which works because only the button handlers use it.
	 */
	Calibration calibrationFeature;
	
	CalibrationFileHandler fileHandler;
    
    /** Creates new form CalibrationPanel */
    public CalibrationPanel(Calibration calibrationFeature) {
        initComponents();
        this.calibrationFeature = calibrationFeature;
        this.featureName = ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/"+
		"calibration/Bundle").getString("TTL_feature");
        // The handler uses this panel as the parent for its chooser and its error dialogs.
        fileHandler = new CalibrationFileHandler(this);
    }
    
    private void initComponents() {
        GridBagConstraints gridBagConstraints;

        savePanel = new JPanel();
        saveLabel = new JLabel();
        saveTextField = new JTextField();
        saveBrowseButton = new JButton();
        saveButton = new JButton();
        loadPanel = new JPanel();
        loadLabel = new JLabel();
        loadTextField = new JTextField();
        loadBrowseButton = new JButton();
        loadButton = new JButton();

        // The outer grid stacks the two groups: savePanel in the first row and loadPanel at gridy
        // 1 below it.
        setLayout(new GridBagLayout());

        savePanel.setLayout(new GridBagLayout());

        savePanel.setBorder(BorderFactory.createTitledBorder(
        	ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/calibration/Bundle")
        	.getString("TXT_save_cal")));
        saveLabel.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/"+
		"calibration/Bundle").getString("TXT_save_to_dir")+":");
        // Label, field and browse button fill row 0 from left to right through the default
        // relative placement.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        savePanel.add(saveLabel, gridBagConstraints);

        saveTextField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        savePanel.add(saveTextField, gridBagConstraints);

        saveBrowseButton.setText("...");
        saveBrowseButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
        	saveBrowseButtonActionPerformed(evt);
        	}
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(5, 0, 0, 6);
        savePanel.add(saveBrowseButton, gridBagConstraints);

        saveButton.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/"+
        	"mmsraman/calibration/Bundle").getString("TXT_save"));
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        // Column 1, row 1 puts the save button under the text field.
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 0, 5, 0);
        savePanel.add(saveButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        add(savePanel, gridBagConstraints);

        loadPanel.setLayout(new GridBagLayout());

        loadPanel.setBorder(BorderFactory.createTitledBorder(
        	ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/calibration/Bundle")
        	.getString("TXT_load_cal")));
        loadLabel.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/"+
		"calibration/Bundle").getString("TXT_load_file")+":");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(5, 25, 5, 0);
        loadPanel.add(loadLabel, gridBagConstraints);

        loadTextField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(5, 0, 5, 0);
        loadPanel.add(loadTextField, gridBagConstraints);

        loadBrowseButton.setText("...");
        loadBrowseButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
        	loadBrowseButtonActionPerformed(evt);
        	}
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(5, 0, 5, 25);
        loadPanel.add(loadBrowseButton, gridBagConstraints);

        loadButton.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/"+
        	"mmsraman/calibration/Bundle").getString("TXT_load"));
        loadButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                loadButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        loadPanel.add(loadButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        add(loadPanel, gridBagConstraints);

    }

    private void saveBrowseButtonActionPerformed(ActionEvent evt) {
    	// The serial number becomes the preselected file name, which also turns on the calibration
    	// filter in the chooser.
    	File dir = fileHandler.showFileChooser(calibrationFeature.getCalibration().getSerialNumber());
		// the chooser returns null when the user cancels
		if (null != dir)
			saveTextField.setText(dir.getAbsolutePath());
    }

    private void loadButtonActionPerformed(ActionEvent evt) {
         String path = loadTextField.getText();
		 // A path that doesn't exist sends the user to the chooser instead, and the chooser's
		 // result is loaded.
		 boolean exists = new File(path).exists();
		 if (exists){
			loadCalibration(new File(path));
		 } else {
			File dir = fileHandler.showFileChooser(calibrationFeature.getCalibration().getSerialNumber());
		 	loadCalibration(dir);
		 }
    }

    private void saveButtonActionPerformed(ActionEvent evt) {
        String path = saveTextField.getText();
		File cal = new File(path);
		try{
			// canWrite is false for a file that doesn't exist yet, so typing a new file name also
			// leads to the chooser. A security manager that denies the check throws
			// SecurityException, which is handled the same way.
			if (cal.canWrite()){
				saveCalibration(cal);
			} else {
				File dir = fileHandler.showFileChooser(calibrationFeature.getCalibration().getSerialNumber());
				saveCalibration(dir);
			}
		} catch (SecurityException e){
			File dir = fileHandler.showFileChooser(calibrationFeature.getCalibration().getSerialNumber());
			saveCalibration(dir);
		}
    }
    
    private void loadBrowseButtonActionPerformed(ActionEvent evt) {
    	File dir = fileHandler.showFileChooser(calibrationFeature.getCalibration().getSerialNumber());
		// the chooser returns null when the user cancels
		if (null != dir)
			loadTextField.setText(dir.getAbsolutePath());
    }
    
    private void saveCalibration(File file){
    	// nothing to save when the file selection was cancelled
    	if (null == file)
    		return;
    	// The file is written to as chosen. Unlike the handler's path overload, no serial number
    	// or extension is added here.
    	fileHandler.saveCalibration(calibrationFeature.getCalibration(), file);
    }

    private void loadCalibration(File file){
    	// uploadCalibration has already shown an error dialog whenever it returns null, so nothing
    	// more is reported in that case.
    	MMSRamanCalibration calibration = fileHandler.uploadCalibration(file);
    	System.out.println(calibration);
    	try{
    		if (null != calibration){
    			// An IOException from writing to the spectrometer skips the success dialog and
    			// lands in the catch below.
    			calibrationFeature.writeCalibrationToSpectrometer(calibration);
                JOptionPane.showMessageDialog(this,
    			ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/"+
    			"features/mmsraman/calibration/Bundle").getString("TXT_success"), 
    			ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/"+
    			"features/mmsraman/calibration/Bundle").getString("TXT_calibration"),
                JOptionPane.INFORMATION_MESSAGE);
                // A success resets the failure count, so the next failure shows the first-time
                // message again.
                error = 0;
    		}
    	}catch(IOException e){
    		String msg = ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/"+
    			"features/mmsraman/calibration/Bundle").getString("TXT_error_uploading");
    		e.printStackTrace();
    		// A first failure with error at 0 shows TXT_error_uploading and raises error to 1. A
    		// second failure in a row shows TXT_cannot_upload instead.
    		if (error>0){
    			msg = ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/"+
    			"features/mmsraman/calibration/Bundle").getString("TXT_cannot_upload");
    		}
    		JOptionPane.showMessageDialog(this, msg, 
    			ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/"+
    			"features/mmsraman/calibration/Bundle").getString("TXT_calibration"),
                JOptionPane.ERROR_MESSAGE);
                error++;
    	}
    }
    
    /**
     * Count of upload failures since the last success. Only loadCalibration reads and updates it.
     */
    private int error = 0;

    private JButton loadBrowseButton;
    private JButton loadButton;
    private JLabel loadLabel;
    private JPanel loadPanel;
    private JTextField loadTextField;
    private JButton saveBrowseButton;
    private JButton saveButton;
    private JLabel saveLabel;
    private JPanel savePanel;
    private JTextField saveTextField;
    
}
