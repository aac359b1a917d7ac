package com.ralvadex.omnidriver.guisupport.dialogs;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;

/**
 * ImageSaveTest allows you to load an image and then save that image, 
 * the file type of the resulting file will be the one specified in the 
 * file name.
 */
public class ImageSaveTest {

	
	/**
	 * important because JFileChooser does NOT set the extension when you
	 * save the file with it.
	 */
	private static String getFileExtension(String name) {

		// assuming the extension is after the final '.' in a filename
		int pos = name.lastIndexOf('.');
		// pos>0 rejects names that start with their only dot, and pos<length-1 rejects a trailing
		// dot. Examples: "a.png" gives "png", "a.tar.gz" gives "gz", and ".png", "a." and "a" give
		// null.
		if (pos>0 && pos<(name.length()-1)) {
			return name.substring(pos+1);
		} else {
			//oops, no extension
			return null;
		}
	}
	
	
	
	public static void main(String[] args) {

		SaveImageFileChooser saveImage = new SaveImageFileChooser();
		OpenImageFileChooser openImage = new OpenImageFileChooser();
		
		int value = JFileChooser.CANCEL_OPTION;
		File selectedFile;
		
		BufferedImage image = null;
		
		// Repeats open-then-save until either dialog is cancelled, which returns at once.
		do {
			// open
			value = openImage.showOpenDialog(null);
			if (value==JFileChooser.CANCEL_OPTION) {
				// exit loop
				return;
			}
			
			selectedFile = openImage.getSelectedFile();
			try {
				image = ImageIO.read(selectedFile);
			} catch (IOException e) {
				image = null;
				e.printStackTrace();
			}
		
			// ImageIO.read returns null when no reader handles the file, so saving is skipped
			// then.
			if (image!=null) {
				
				// save
				value = saveImage.showSaveDialog(null);
				if (value==JFileChooser.CANCEL_OPTION) {
					// exit loop
					return;
				}

				selectedFile = saveImage.getSelectedFile();	
				
				try {
					// The file name's extension picks the writer. SaveImageFileChooser appends the
					// filter's extension, so it is normally present. The result is false when no
					// writer matches.
					boolean status = ImageIO.write(
							image, 
							getFileExtension(selectedFile.getName()), 
							selectedFile);
					System.out.println("Successfully saved: " +status);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} while (value!=JFileChooser.CANCEL_OPTION); 
		
		
	}
	
}
