/*
 * Offers one file filter per given type and, when the user approves, makes the chosen file name
 * end in the selected filter's extension before the dialog closes.
 */
package com.ralvadex.omnidriver.guisupport.dialogs;

import java.io.File;

import javax.swing.JFileChooser;

public class GenericFileChooser extends JFileChooser{

	String extension;
	
	public GenericFileChooser() {
		super();
	}

	public void setFilters(String [] fileTypes ) {
		
		int slashIndex;
		for (int i=0; i<fileTypes.length; i++) {
			
			slashIndex = fileTypes[i].lastIndexOf('/');
			String ext = fileTypes[i].substring(slashIndex+1);
			addChoosableFileFilter(new IndividualFileType(ext));
		}
		this.setAcceptAllFileFilterUsed(false);
	}
	
	public void approveSelection() {
	
		// The cast depends on setFilters having run, since it turns off the accept-all filter and
		// adds only IndividualFileType filters. With filter "csv", "data" becomes "data.csv" while
		// "data.csv" is kept as is.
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
}
