/*
 * Offers four actions on a Spectral Hyper Adapter through its SHA object: calibrate, restore
 * calibration, and save or load calibration data as a text file. Calibration passes two
 * Continue/Cancel prompts, the second showing an estimated time in seconds. It then runs
 * sha.calibrate() and offers to save the result. Save and load both use the inner
 * CalibrationFileHandler, which keeps one JFileChooser and proposes a name built from the
 * adapter's serial number. The handler passes the chosen File, or null on cancel, to the SHA.
 * Short notices appear in non-modal dialogs that close themselves after a delay.
 */
package com.ralvadex.omnidriver.guisupport.features.spectralhyperadapter;

import com.ralvadex.omnidriver.features.spectralhyperadapter.SHA;
import com.ralvadex.omnidriver.guisupport.dialogs.IndividualFileType;
import com.ralvadex.omnidriver.guisupport.features.FeaturePanel;
import com.ralvadex.omnidriver.spectrometer.sha.SHAChannel;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * This class is the calibration panel for the Spectral Hyper Adapter
 *
 */
public class SHACalibrationPanel extends FeaturePanel{
	/**
	 * Must be non-null: the constructor calls getSHAChannel() on it, and every button action goes
	 * through it.
	 */
	SHA sha;
	/**
	 * Taken from sha once in the constructor; supplies the serial number used in proposed file
	 * names.
	 */
	SHAChannel shaChannel;
	/**
	 * Created with this panel as parent, so its chooser and error dialogs are positioned over this
	 * panel.
	 */
	CalibrationFileHandler fileHandler;

    /** Creates new form SHACalibrationPanel */
    public SHACalibrationPanel(SHA sha) {
        // initComponents touches no SHA state, so it can run before sha is stored; the listeners
        // read sha only when a button is clicked.
        initComponents();
        this.sha = sha;
		// featureName is inherited from FeaturePanel.
		this.featureName = ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/spectralhyperadapter/Bundle").getString("TTL_feature_cal");
		shaChannel = sha.getSHAChannel();
		fileHandler = new CalibrationFileHandler(this);

    }


    private void initComponents() {
            shaPanel = new JPanel();
            calibrationPanel = new JPanel();
            calibrateButton = new JButton();
            restoreButton = new JButton();
            saveCalButton = new JButton();
            loadCalButton = new JButton();

            // This panel holds shaPanel, which holds calibrationPanel: a two-by-two grid with
            // Calibrate and Restore in column 0 and Save and Load in column 1.
            setLayout(new GridBagLayout());

            shaPanel.setLayout(new GridBagLayout());

            shaPanel.setBorder(BorderFactory.createTitledBorder(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/spectralhyperadapter/Bundle").getString("TXT_sha_cal")));
            calibrationPanel.setLayout(new GridBagLayout());

            calibrationPanel.setBorder(BorderFactory.createTitledBorder(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/spectralhyperadapter/Bundle").getString("TXT_calibration")));
            calibrateButton.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/spectralhyperadapter/Bundle").getString("TXT_calibrate"));
            calibrateButton.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                            calibrateButtonActionPerformed(evt);
                    }
            });

            // With gridx and gridy left RELATIVE, this first button lands at cell (0,0).
            GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.fill = GridBagConstraints.BOTH;
            gridBagConstraints1.insets = new Insets(5, 16, 5, 5);
            calibrationPanel.add(calibrateButton, gridBagConstraints1);

            restoreButton.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/spectralhyperadapter/Bundle").getString("TXT_restore"));
            restoreButton.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                            restoreButtonActionPerformed(evt);
                    }
            });

            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 0;
            gridBagConstraints1.gridy = 1;
			gridBagConstraints1.fill = GridBagConstraints.BOTH;
            gridBagConstraints1.insets = new Insets(5, 16, 5, 5);
            calibrationPanel.add(restoreButton, gridBagConstraints1);

            saveCalButton.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/spectralhyperadapter/Bundle").getString("TXT_save_cal"));
            saveCalButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    saveCalButtonActionPerformed(evt);
                }
            });

            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 1;
            gridBagConstraints1.gridy = 0;
			gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints1.insets = new Insets(5, 5, 5, 15);
            calibrationPanel.add(saveCalButton, gridBagConstraints1);

            loadCalButton.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/spectralhyperadapter/Bundle").getString("TXT_load_cal"));
            loadCalButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    loadCalButtonActionPerformed(evt);
                }
            });

            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 1;
            gridBagConstraints1.gridy = 1;
			gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints1.insets = new Insets(5, 5, 5, 15);
            calibrationPanel.add(loadCalButton, gridBagConstraints1);

            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 0;
            gridBagConstraints1.gridy = 2;
			gridBagConstraints1.fill = GridBagConstraints.BOTH;
            gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
            shaPanel.add(calibrationPanel, gridBagConstraints1);

            // Default constraints, so shaPanel keeps its preferred size and sits centred in this
            // panel.
            add(shaPanel, new GridBagConstraints());

    }

	private void loadCalButtonActionPerformed(ActionEvent evt) {
		loadCalibration();
	}

	private void saveCalButtonActionPerformed(ActionEvent evt) {
		saveCalibration();
	}

	/**
	 * Restores only after a Yes answer; No or closing the dialog does nothing. The notice that
	 * follows closes itself after 2000 ms.
	 */
	private void restoreButtonActionPerformed(ActionEvent evt) {
        int response =
            JOptionPane.showConfirmDialog(this,
            		ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/spectralhyperadapter/Bundle").getString("TXT_restore_confirm"),
                    ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/spectralhyperadapter/Bundle").getString("TXT_confirm") ,
                    JOptionPane.YES_NO_OPTION);
        if (response == JOptionPane.YES_OPTION) {
            sha.restoreCalibration();
            showConfirmation(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/spectralhyperadapter/Bundle").getString("TXT_cal_restored"),
            		ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/spectralhyperadapter/Bundle").getString("TXT_restore"), 2000);
        }
    }

	/**
	 * prompt user with info about calibration procedure
	 * start calibration if user wants to continue and send
	 * message giving time estimate to user
	 */
	private void calibrateButtonActionPerformed(ActionEvent evt) {
		// Index 0 is Continue, so each later check of response == 0 means Continue. Cancel (1) or
		// closing the dialog (-1) ends the flow.
		Object[] options = {ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/spectralhyperadapter/Bundle").getString("LBL_continue"),
		ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/spectralhyperadapter/Bundle").getString("LBL_cancel")};

        int response = showDialog(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/spectralhyperadapter/Bundle").getString("TXT_cal_steps"),
        		ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/spectralhyperadapter/Bundle").getString("TXT_calibrate_sha"), options);
        if (response == 0){
        	// The "#" pattern prints a whole number using DecimalFormat's default HALF_EVEN
        	// rounding. Adding 0.50 first pushes most fractions up: 12.3 becomes 12.8 and prints
        	// "13", while 12.0 becomes 12.5 and prints "12".
        	DecimalFormat formatter = new DecimalFormat("#");
        	double calTime = sha.getCalibrationTime();
        	String output = formatter.format(calTime + 0.50);
            response = showDialog(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/spectralhyperadapter/Bundle").getString("TXT_time_1")
            		+ " " +output+ "  " + ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/spectralhyperadapter/Bundle").getString("TXT_time_2"),
            		ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/spectralhyperadapter/Bundle").getString("TXT_calibrate_sha"), options);
            if (response == 0){
                // The notice is non-modal, so calibrate() starts right away on this thread.
                // calTime is in seconds; the auto-close delay is in milliseconds.
                showConfirmation("Calibrating...Please be patient.","Calibrate Hyper Adapter",(long) (calTime * 1000));
            	// The save prompt below appears only after calibrate() returns.
            	sha.calibrate();
                // Here index 0 is Save, so only that choice calls saveCalibration; Discard or
                // closing the prompt skips it.
                Object[] options2 = {ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/spectralhyperadapter/Bundle").getString("LBL_save"),
                		ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/spectralhyperadapter/Bundle").getString("LBL_discard")};
                response = showDialog(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/spectralhyperadapter/Bundle").getString("TXT_cal_successful"),
                	ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/spectralhyperadapter/Bundle").getString("TXT_calibrate_sha"), options2);
                if (response == 0)
              	  saveCalibration();
            }
        }
    }

	/**
	 * show an option pane with a question to the user
	 * @param message - the question to be displayed
     * @param title - the title of the option pane.
     * @param options - the labels of the option buttons
     * @return the index of the chosen option
	 */
	private int showDialog(String message, String title, Object[] options){
		// Because an options array is given, the buttons come from it, and the result is the
		// chosen index or JOptionPane.CLOSED_OPTION (-1). options[0] is the default button, so
		// options must hold at least one entry.
		return JOptionPane.showOptionDialog(this,
	        			message, title,
	        			JOptionPane.OK_CANCEL_OPTION,
	        			JOptionPane.PLAIN_MESSAGE,null,options,options[0]);
	}

	// Utility method to show a dialog.
	private void showConfirmation(final String msg, final String title,  final long time){
        // Returns as soon as the dialog is shown, so the caller carries on while the notice stays
        // up.
        JPanel confirmationPanel = new JPanel(new FlowLayout());
        JLabel msgLabel = new JLabel(msg);
        ImageIcon icon = new
            ImageIcon((getClass().getResource("/com/ralvadex/omnidriver/guisupport/features/spectralhyperadapter/info.gif")));
        msgLabel.setIcon(icon);

		// The label is fixed at 200 by 75 pixels whatever the message length, and that sets the
		// packed dialog's size.
		msgLabel.setPreferredSize(new Dimension(200, 75));
        confirmationPanel.add(msgLabel);

        // run dispose after delay
        JDialog dialog = new JDialog((Frame)null, title, false) {
			// Every call, whether true or false, starts a thread that disposes the dialog time
			// milliseconds later; an interrupt skips the dispose.
			public void setVisible(boolean b) {
				super.setVisible(b);
				new Thread() {
					public void run() {
						try {
							// time is the enclosing method's final parameter: 2000 for the restore
							// notice, or calTime * 1000 during calibration.
							Thread.sleep(time);
							dispose();
						}
						catch (InterruptedException e) {
						}
					}
				}.start();
			}
        };

        dialog.getContentPane().add(confirmationPanel);
        dialog.pack();
        // A null reference centres the dialog on the screen.
        dialog.setLocationRelativeTo(null);
        // Goes through the overridden setVisible, which starts the timed dispose.
        dialog.setVisible(true);
	}


	/**
	 * Create a dialog to get the File object
	 * for a the selected file name.
	 */
	private void saveCalibration() {
		// Proposes <serial>_calibration.txt and passes the chosen File, or null if the chooser was
		// cancelled, to sha.setCalibrationData.
		sha.setCalibrationData(fileHandler.showFileChooser(shaChannel.getSHASerialNumber()+"_calibration.txt"));
	}

	/**
	 * Create a dialog to get the File object
	 * for a the selected file name.
	 */
	private void loadCalibration() {
		// Uses the same proposed name as saving, and passes the chosen File or null to
		// sha.getCalibrationData.
		sha.getCalibrationData(fileHandler.showFileChooser(shaChannel.getSHASerialNumber()+"_calibration.txt"));
	}

/////////////////////////////////////////////////////////////////////////////////////
//	Inner Classes
/////////////////////////////////////////////////////////////////////////////////////

public class CalibrationFileHandler {
	/**
	 * A single chooser for the panel's lifetime, so its directory and selection carry over between
	 * save and load.
	 */
	JFileChooser chooser = new JFileChooser();
	JPanel parent;


	public CalibrationFileHandler(JPanel parent) {
			this.parent = parent;
	}

	/**
	 * A non-null fileName installs the text filter and preselects that name, while null switches
	 * the chooser to directories only. Both callers here pass a concatenated, non-null name.
	 * Returns the approved File with the extension ensured; on any other result it shows an error
	 * and returns null.
	 */
	public File showFileChooser(String fileName){

		boolean filter = false;
		if (fileName != null){
			filter = true;
		}


		if(filter){
			setFilters();
			File file = new File(fileName);
			chooser.setSelectedFile(file);
		}
		else {
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}

		// Blocks until the user answers; LBL_select becomes both the approve button text and the
		// dialog title.
		int ret = chooser.showDialog(parent, ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/spectralhyperadapter/Bundle").getString("LBL_select"));
		if (ret == JFileChooser.APPROVE_OPTION) {
			// Runs after the dialog has closed, to append the filter's extension before the
			// selection is read on the next line.
			approveSelection();
			return chooser.getSelectedFile();
		}
		else{
			// No file was approved so display a message
			// and don't create the file object
			calibrationError(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/spectralhyperadapter/Bundle").getString("TXT_error"));

			return null;
		}
	}

	/**
	 * Display a JOptionPane message with the specified error title.
	 *
	 * @param msg  The message to be displayed
	 */
	private void calibrationError(String msg) {
		// Modal error box titled with the TXT_sha_cal text and positioned over the parent panel.
		JOptionPane.showMessageDialog(
				parent,
				msg,
				ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/spectralhyperadapter/Bundle").getString("TXT_sha_cal"),
				JOptionPane.ERROR_MESSAGE);
	}

	/**
	* Initialize file filters.
	*/
	private void setFilters() {
		// Any prefix ending in '/' is stripped from an entry. For "txt", lastIndexOf returns -1
		// and substring(0) keeps "txt"; an entry such as "text/plain" would become "plain".
		String[] fileTypes = { "txt" };
		for (int i = 0; i < fileTypes.length; i++) {
			// Find the last forward slash.
			int slashIndex = fileTypes[i].lastIndexOf('/');

			// Get the string that starts just after
			// last forward slash.
			String type = fileTypes[i].substring(slashIndex + 1);

			chooser.addChoosableFileFilter(new IndividualFileType(type));
		}
		// Dropping the accept-all filter leaves only IndividualFileType filters, which the cast in
		// approveSelection relies on.
		chooser.setAcceptAllFileFilterUsed(false);
	}

	/**
	* Append the current filter's extension to the selected file
	* if it is missing, then approve the selection.
	*/
	public void approveSelection() {
		// Called only after APPROVE_OPTION, when a selected file exists. If the filter's extension
		// is txt, "ABC" becomes "ABC.txt" and "ABC_calibration.txt" is left as is. endsWith is
		// case-sensitive, so "ABC.TXT" gains a second ".txt".
		IndividualFileType currentFilter = (IndividualFileType) chooser.getFileFilter();

		// Add extension to file name
		String extension = "." + currentFilter.getExtension();

		// See if there is already an extension.
		File selectedFile = chooser.getSelectedFile();

		// Add extension if necessary.
		if (!selectedFile.getName().endsWith(extension)) {
			// If not, add proper extension to selected file.
			chooser.setSelectedFile(new File(selectedFile.getPath() + extension));
		}
		// Invoke JFileChooser's approveSelection method.
		chooser.approveSelection();
	}
}

       // Variables declaration
    private javax.swing.JButton calibrateButton;
    /**
     * Holds the four buttons in a grid and sits inside shaPanel, which carries the outer titled
     * border.
     */
    private javax.swing.JPanel calibrationPanel;
    private javax.swing.JButton loadCalButton;
    private javax.swing.JButton restoreButton;
    private javax.swing.JButton saveCalButton;
    private javax.swing.JPanel shaPanel;
    // End of variables declaration

}
