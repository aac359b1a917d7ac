/*
 * Adds nothing to JFileChooser; the image test program uses it for its open dialog.
 */
package com.ralvadex.omnidriver.guisupport.dialogs;

import javax.swing.JFileChooser;

public class OpenImageFileChooser extends JFileChooser {

	public OpenImageFileChooser() {
		super();
	}
}
