/*
 * Saves an MMS Raman calibration object to a file, reads one back, and runs a shared file chooser
 * for picking those files. Writing and reading go through the CIE constant file writer and reader.
 * Each is opened on the file and closed in a finally block. Input/output failures and
 * cancellations are reported in an error dialog over the parent panel. The methods that return a
 * value give null in those cases instead of throwing.
 */
package com.ralvadex.omnidriver.guisupport.features.mmsraman.calibration;

import com.ralvadex.omnidriver.guisupport.dialogs.IndividualFileType;
import com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer.MMSRaman;
import com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer.MMSRamanCalibration;
import com.ralvadex.spam.iostreams.CIEConstantFileReader;
import com.ralvadex.spam.iostreams.CIEConstantFileWriter;

import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class CalibrationFileHandler {

	/**
	 * One chooser is kept for the handler's lifetime, so the filters, selection mode and selected
	 * file set in one showFileChooser call carry over into the next.
	 */
	JFileChooser chooser = new JFileChooser();
	JPanel parent;
	
	public CalibrationFileHandler(JPanel parent){
		this.parent = parent;
	}
	
	public void saveCalibration(MMSRaman spectrometer, String path){
		try{
			// The path is prefixed exactly as given, with no separator added: path "/cal/" with
			// serial "S1" gives "/cal/S1.calibration". The catch below handles IOException from
			// the spectrometer calls. Write errors are handled inside the overload.
			File file = new File(path + spectrometer.getSerialNumber()+".calibration");
			saveCalibration(spectrometer.getCalibration(), file);
		}catch(IOException e){
			calibrationError(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/"+
				"calibration/Bundle").getString("TXT_error_saving"));
		}
	}
	
	public void saveCalibration(MMSRamanCalibration calibration, File file){
		try{
			String fileName = file.getName();
			CIEConstantFileWriter fw = new CIEConstantFileWriter();
			fw.openFile(file);
			// The finally closes the writer even when writing fails, and the outer catch then
			// shows the save error.
			try{
            fw.writeObject(calibration, fileName);
			} finally {
            fw.close();
			}
		} catch (IOException e){
			calibrationError(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/"+
				"calibration/Bundle").getString("TXT_error_saving"));
		}
	}
	
	/**
	 * A non-null name turns on the calibration filter and preselects that name. Null switches the
	 * chooser to directories only. Cancelling shows an error dialog and returns null.
	 */
	public File showFileChooser(String fileName){
		boolean filter = false;
		if (fileName != null){
			filter = true;
		}
		
		
		if (filter){
			setFilters();
			File file = new File(fileName);
			chooser.setSelectedFile(file);
		} else {
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		
		int ret = chooser.showDialog(parent, ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features"+
		"/mmsraman/calibration/Bundle").getString("TXT_select"));
		
		// On approval, the filter's extension is appended when it is missing, before the selected
		// file is returned.
		if (ret == JFileChooser.APPROVE_OPTION){
			approveSelection();
			return chooser.getSelectedFile();
		} else {
			calibrationError(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/"+
				"calibration/Bundle").getString("TXT_op_cancelled"));
			return null;
		}
	}
	
	public MMSRamanCalibration uploadCalibration(File file){
		try{
			CIEConstantFileReader fr = new CIEConstantFileReader();
			try{
			fr.openFile(file);
			// The file must hold exactly one constant. Zero or several give the choose-file
			// message and null, as does a single constant of another type.
			int size = fr.getNumberOfConstants();
			if (size == 1){
				Object obj = fr.readConstant(0);
				// A constant of another type gives a message and null.
				if (!(obj instanceof MMSRamanCalibration)){
					calibrationError(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/"+
					"calibration/Bundle").getString("TXT_choose_file"));
					return null;
				}
				return (MMSRamanCalibration)obj;
			} else {
				calibrationError(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/"+
				"calibration/Bundle").getString("TXT_choose_file"));
				return null;
			}
			} finally {
				fr.close();
			}
			
		}catch(IOException e){
			// A read failure shows the loading error followed by the choose-file prompt, joined by
			// a space into one message.
			calibrationError(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/"+
				"calibration/Bundle").getString("TXT_error_loading") + " "+ResourceBundle.getBundle("com/"+
				"ralvadex/omnidriver/guisupport/features/mmsraman/calibration/Bundle").getString("TXT_choose_file"));
			return null;
		}
	}
	
	private void calibrationError(String msg){
		JOptionPane.showMessageDialog(parent, msg, ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/"+
		"features/mmsraman/calibration/Bundle").getString("TXT_calibration"),
            	JOptionPane.ERROR_MESSAGE);
	}
	
	private void setFilters(){
		String [] fileTypes = {"calibration"};

		// add a file type filter for the input file type
		String path, ext, type;
        int slashIndex;
		for (int i=0; i<fileTypes.length; i++) { 
			path = fileTypes[i];
			// strip off any preceding path
			slashIndex = path.lastIndexOf('/');
			// For "calibration", lastIndexOf returns -1, so substring(0) keeps the whole string as
			// the filter type.
			type = path.substring(slashIndex+1);
			// Add as one of the choosable  file filters.
			chooser.addChoosableFileFilter(new IndividualFileType(type));
        }
        // Removing the accept-all filter leaves only the added file types to pick from, and
        // approveSelection casts the current filter to that type.
        chooser.setAcceptAllFileFilterUsed(false);
	}
	
	public void approveSelection() {

		// append the extension of the current filter if it is missing
		IndividualFileType currentFilter = 
			(IndividualFileType) chooser.getFileFilter();
		String extension = "." + currentFilter.getExtension();

		File selectedFile = chooser.getSelectedFile();
		// With the "calibration" filter, a selection "foo" becomes "foo.calibration", while
		// "foo.calibration" is left as it is.
		if (!selectedFile.getName().endsWith(extension)) {
			chooser.setSelectedFile(new File(selectedFile.getPath()+extension));
        }
        chooser.approveSelection();
	}
}
