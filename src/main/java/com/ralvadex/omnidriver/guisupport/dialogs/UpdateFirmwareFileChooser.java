/*
 * Lets the user pick a firmware file, offering only the extensions that fit the given spectrometer
 * type, and reports which firmware kind was picked. approveSelection appends the selected
 * extension when it is missing and stores it. getFileType then turns that stored extension into
 * one of the FX2 to XSVF codes.
 */
package com.ralvadex.omnidriver.guisupport.dialogs;

import java.io.File;

import javax.swing.JFileChooser;

public class UpdateFirmwareFileChooser extends JFileChooser {

	String extension;
	/**
	 * These are the codes returned by getFileType. They share the values 0 to 2 with the
	 * spectrometer type codes below, so the two sets must not be mixed.
	 */
	public static final int FX2 = 0;
	public static final int DSP = 1;
	public static final int FPGA = 2;
	public static final int IIC = 3;
	public static final int XSVF = 4;
	
	public static final int OOI_FW = 0;
	public static final int OOI_FPGA = 1;
	public static final int MMS_RAMAN = 2;
	
	String [] firmwareTypes;
	
	public UpdateFirmwareFileChooser(int spectrometerType) {
		super();
		// OOI_FW maps to iic, OOI_FPGA to xsvf and MMS_RAMAN to dsp, fpga and fx2. Any other type
		// leaves firmwareTypes null, and setFirmwareFilters then throws NullPointerException at
		// its loop.
		if (spectrometerType == OOI_FW) {
			firmwareTypes = new String [1];
			firmwareTypes[0] = "iic";
		} else if (spectrometerType == OOI_FPGA) {
			firmwareTypes = new String [1];
			firmwareTypes[0] = "xsvf";
		} else if (spectrometerType == MMS_RAMAN) {
			firmwareTypes = new String [3];
			firmwareTypes[0] = "dsp";
			firmwareTypes[1] = "fpga";
			firmwareTypes[2] = "fx2";
		}
		setFirmwareFilters();
	}

	private void setFirmwareFilters() {
		
		int slashIndex;
		for (int i=0; i<firmwareTypes.length; i++) {
			
			slashIndex = firmwareTypes[i].lastIndexOf('/');
			String ext = firmwareTypes[i].substring(slashIndex+1);
			addChoosableFileFilter(new IndividualFileType(ext));
		}
		this.setAcceptAllFileFilterUsed(false);
	}
	
	public void approveSelection() {
	
		IndividualFileType type = (IndividualFileType) this.getFileFilter();
		extension = new StringBuffer().append(".").append(type.getExtension()).toString();
		File f = this.getSelectedFile();
			if (f.getName().endsWith(extension))
				;
			else {
				f = new File(new StringBuffer().append(f.getPath()).append(extension).toString());
				this.setSelectedFile(f);
			}
		super.approveSelection();
		}
	
	public int getFileType() {
		// Reads the extension stored by the last approval, so it has a meaning only after a file
		// has been approved. Case is ignored: ".DSP" gives DSP (1), and any unlisted extension
		// gives -1.
		if (extension.equalsIgnoreCase(".iic"))
			return IIC;
		else if (extension.equalsIgnoreCase(".xsvf"))			
			return XSVF;
		else if (extension.equalsIgnoreCase(".fx2"))			
			return FX2;
		else if (extension.equalsIgnoreCase(".dsp"))			
			return DSP;
		else if (extension.equalsIgnoreCase(".fpga"))			
			return FPGA;
		else
			return -1;
			
	}
	
}
