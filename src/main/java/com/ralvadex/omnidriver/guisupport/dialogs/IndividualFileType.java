package com.ralvadex.omnidriver.guisupport.dialogs;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter for one file extension (folders are always shown).
 */
public class IndividualFileType extends FileFilter {

	private final String extension;

	/** @param extension the extension without the dot, e.g. "png" */
	public IndividualFileType(String extension) {
		this.extension = extension;
	}

	public boolean accept(File f) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith("." + extension.toLowerCase());
	}

	public String getDescription() {
		return "*." + extension;
	}

	/** Returns the extension without the dot. */
	public String getExtension() {
		return extension;
	}
}
