/*
 * Provides a small control column for an AdvancedImagePanel: an auto-equalize toggle and a
 * show-cursor check box. Each control forwards its selected state to that panel when clicked. The
 * panel reference is set only by the one-argument constructor and is shared by both handlers,
 * which call it without a null check.
 */
package com.ralvadex.omnidriver.guisupport.features.exposureimage;

import javax.swing.JPanel;

public class AdvancedImageControlPanel extends JPanel {
	/**
	 * Leaves advancedImagePanel null, so a panel has to be assigned before either control is
	 * clicked.
	 */
	public AdvancedImageControlPanel() {
		initComponents();
	}
	public AdvancedImageControlPanel(AdvancedImagePanel advancedImagePanel) {
		this.advancedImagePanel = advancedImagePanel;
		
		initComponents();
	}
	AdvancedImagePanel advancedImagePanel;
	  /** This method is called from within the constructor to
	   * initialize the form.
	   */
	  private void initComponents() {//GEN-BEGIN:initComponents
			java.awt.GridBagConstraints gridBagConstraints;

			autoEqualizeToggle = new javax.swing.JToggleButton();
			cursorCheckBox = new javax.swing.JCheckBox();

			setLayout(new java.awt.GridBagLayout());

			// The column is held between 100 and 200 pixels square.
			setMaximumSize(new java.awt.Dimension(200, 200));
			setMinimumSize(new java.awt.Dimension(100, 100));
			setPreferredSize(new java.awt.Dimension(110, 110));
			autoEqualizeToggle.setText(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/exposureimage/Bundle").getString("TXT_auto_equal_graph"));
			autoEqualizeToggle.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					autoEqualizeToggleActionPerformed(evt);
				}
			});

			gridBagConstraints = new java.awt.GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.insets = new java.awt.Insets(0, 0, 10, 0);
			add(autoEqualizeToggle, gridBagConstraints);

			// Unlike the toggle's text, this caption is a literal rather than a bundle string.
			cursorCheckBox.setText("Show Cursor");
			cursorCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
			cursorCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
			cursorCheckBox.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					cursorCheckBoxActionPerformed(evt);
				}
			});

			// Row 1 is left empty and collapses, so only the 10-pixel insets separate the two
			// controls.
			gridBagConstraints = new java.awt.GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 2;
			gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
			add(cursorCheckBox, gridBagConstraints);

	  }//GEN-END:initComponents
	  /**
	   * Passes the check box's selected state straight to the image panel.
	   */
	  private void cursorCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {
	      if (cursorCheckBox.isSelected()) {
	          advancedImagePanel.setShowCursor(true);
	      } else {
	          advancedImagePanel.setShowCursor(false);
	      }
	  }
	  /**
	   * Passes the toggle's selected state straight to setAutoEqualize.
	   */
	  private void autoEqualizeToggleActionPerformed(java.awt.event.ActionEvent evt) {
	      if (autoEqualizeToggle.isSelected()) {
	          advancedImagePanel.setAutoEqualize(true);
	      } else {
	          advancedImagePanel.setAutoEqualize(false);
	      }
	  }
	  // Variables declaration//GEN-BEGIN:variables
	  private javax.swing.JToggleButton autoEqualizeToggle;
	  private javax.swing.JCheckBox cursorCheckBox;
	  // End of variables declaration//GEN-END:variables

}
