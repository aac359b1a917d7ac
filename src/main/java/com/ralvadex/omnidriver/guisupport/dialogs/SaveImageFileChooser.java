/*
 * Offers one filter for each image format ImageIO can write. When the user approves, it appends
 * the selected format's extension to the file name if the name lacks it, so the name's extension
 * matches the chosen format.
 */
package com.ralvadex.omnidriver.guisupport.dialogs;

import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;

public class SaveImageFileChooser extends JFileChooser {

	public SaveImageFileChooser() {
		super();
		setImageFilters();
	}
	
	private void setImageFilters() {
		
		String [] writerMimes = ImageIO.getWriterMIMETypes();
		
		int slashIndex;
		for (int i=0; i<writerMimes.length; i++) {
			
			// The MIME subtype becomes the format name, so "image/png" gives "png". A subtype with
			// no writer under that name is skipped, so each filter added names a format ImageIO
			// can write.
			slashIndex = writerMimes[i].lastIndexOf('/');
			String ext = writerMimes[i].substring(slashIndex+1);
			if (!ImageIO.getImageWritersByFormatName(ext).hasNext())
				continue;
			addChoosableFileFilter(new IndividualFileType(ext));
		}
		this.setAcceptAllFileFilterUsed(false);
	}
	
	public void approveSelection() {
	
		IndividualFileType type = (IndividualFileType) this.getFileFilter();
		String extension = new StringBuffer().append(".").append(type.getExtension()).toString();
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
