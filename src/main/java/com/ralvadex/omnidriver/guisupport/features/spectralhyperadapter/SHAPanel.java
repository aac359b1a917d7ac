/*
 * Shows an SHA's serial number and firmware version and lets the user edit its three wavelength
 * coefficients (intercept, first, second) in a table. The constructor builds the widgets and
 * stores the SHA. finishSetup then fetches the channel and its coefficient object and builds the
 * table, so sha must be set before finishSetup runs. Edits flow from the SHATableModel through
 * tableChanged into the constants array. Apply copies that array into the shared coefficient
 * object, Save also calls the channel's saveSHACoefficients, and Reset calls restoreCalibration
 * and rebuilds the table from the coefficient object. After each of these steps, checkButtonState
 * compares constants with the coefficient object to decide whether Apply and Reset are enabled.
 */
package com.ralvadex.omnidriver.guisupport.features.spectralhyperadapter;

import com.ralvadex.omnidriver.features.spectralhyperadapter.SHA;
import com.ralvadex.omnidriver.guisupport.features.FeaturePanel;
import com.ralvadex.omnidriver.spectrometer.sha.SHAChannel;
import com.ralvadex.omnidriver.spectrometer.sha.SHACoefficients;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

public class SHAPanel extends FeaturePanel implements TableModelListener {
	SHA sha;
	SHAChannel shaChannel;
	/**
	 * Taken from the channel once in finishSetup; Apply, Save and Reset all read or write this
	 * same instance, and isTableCurrent compares against it.
	 */
	SHACoefficients shaCoefficients;
	
	/**
	 * initComponents must run first because finishSetup fills the text fields and
	 * coefficientsPanel that it creates; sha must be stored before finishSetup, which calls
	 * sha.getSHAChannel().
	 */
	public SHAPanel(SHA sha) {
		initComponents();
		this.sha = sha;
		finishSetup();
	}
	
	/** Builds the panel's components and layout. */
	private void initComponents() {
      // A new constraints object is assigned before each add, so settings used for one component
      // never carry over to the next.
      java.awt.GridBagConstraints gridBagConstraints;

      // Every label text comes from this bundle; a missing key makes getString throw
      // MissingResourceException, and the panel is not built.
      java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/spectralhyperadapter/Bundle"); 
      shaPanel = new javax.swing.JPanel();
      propertiesPanel = new javax.swing.JPanel();
      snTextBox = new javax.swing.JTextField();
      snLabel = new javax.swing.JLabel();
      fwLabel = new javax.swing.JLabel();
      fwTextBox = new javax.swing.JTextField();
      modelLabel = new javax.swing.JLabel();
      modelTextBox = new javax.swing.JTextField();
      coefPanel = new javax.swing.JPanel();
      buttonPanel = new javax.swing.JPanel();
      applyButton = new javax.swing.JButton();
      resetButton = new javax.swing.JButton();
      saveToSpectrometerButton = new javax.swing.JButton();
      coefficientsPanel = new javax.swing.JPanel();

      setLayout(new java.awt.GridBagLayout());

      shaPanel.setLayout(new java.awt.GridBagLayout());

      shaPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("TXT_sha")));
      propertiesPanel.setLayout(new java.awt.GridBagLayout());

      propertiesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("TXT_props")));
      // Labels go in column 0 and read-only fields in column 1, with rows 0, 1 and 2 for the
      // serial number, firmware version and model.
      snTextBox.setEditable(false);
      snTextBox.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
      propertiesPanel.add(snTextBox, gridBagConstraints);

      snLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
      snLabel.setText(bundle.getString("TXT_sn") + ": ");
      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
      propertiesPanel.add(snLabel, gridBagConstraints);

      fwLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
      fwLabel.setText(bundle.getString("TXT_fw") + ": ");
      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
      propertiesPanel.add(fwLabel, gridBagConstraints);

      fwTextBox.setEditable(false);
      fwTextBox.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
      propertiesPanel.add(fwTextBox, gridBagConstraints);

      modelLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
      modelLabel.setText(bundle.getString("TXT_model") + ": ");
      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
      propertiesPanel.add(modelLabel, gridBagConstraints);

      modelTextBox.setEditable(false);
      modelTextBox.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
      // The model field is fixed text and is not read from the channel.
      modelTextBox.setText("        SHA-1");
      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
      propertiesPanel.add(modelTextBox, gridBagConstraints);

      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
      gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
      shaPanel.add(propertiesPanel, gridBagConstraints);

      // coefPanel holds coefficientsPanel at row 0, which createTable fills later, and the button
      // row at row 1.
      coefPanel.setLayout(new java.awt.GridBagLayout());

      coefPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("TXT_coeffs")));
      applyButton.setText(bundle.getString("LBL_apply"));
      applyButton.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            applyButtonActionPerformed(evt);
         }
      });

      buttonPanel.add(applyButton);

      resetButton.setText(bundle.getString("LBL_reset"));
      resetButton.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            resetButtonActionPerformed(evt);
        }
      });

      buttonPanel.add(resetButton);

      saveToSpectrometerButton.setText(bundle.getString("TXT_save"));
      saveToSpectrometerButton.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            saveToSpectrometerButtonActionPerformed(evt);
         }
      });

      buttonPanel.add(saveToSpectrometerButton);

      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
      gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
      gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
      coefPanel.add(buttonPanel, gridBagConstraints);

      // Left empty here; createTable adds the table to it at gridy 1.
      coefficientsPanel.setLayout(new java.awt.GridBagLayout());

      coefficientsPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.insets = new java.awt.Insets(5, 10, 10, 10);
      coefPanel.add(coefficientsPanel, gridBagConstraints);

      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
      gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
      shaPanel.add(coefPanel, gridBagConstraints);

      add(shaPanel, new java.awt.GridBagConstraints());

   }
	
	/**
	 * Re-reads the table into constants, pushes the values into the coefficient object and has the
	 * channel save it. It then clears constsChanged so that, with the table matching,
	 * checkButtonState disables both Apply and Reset. Finally it shows a confirmation dialog that
	 * closes itself after 2000 ms.
	 */
	private void saveToSpectrometerButtonActionPerformed(java.awt.event.ActionEvent evt) {
	    updateConstants();
	               
        // write the coefficients to the device
      sha.getSHAChannel().saveSHACoefficients();
    // populate shaCoefficients with the constants entered in the table

	    shaCoefficients.setLenIntercept(constants[0]);
	    shaCoefficients.setLenFirst(constants[1]);
	    shaCoefficients.setLenSecond(constants[2]);     
      shaChannel.saveSHACoefficients();
      constsChanged = false;
	    checkButtonState();

		// tell the user the coefficients have been saved

	    showConfirmation(ResourceBundle.getBundle("com/ralvadex/"+ 
	                                       "omnidriver/guisupport/features/spectralhyperadapter/Bundle"). 
	                                       getString("TXT_coeffs_saved"), 
	                                       ResourceBundle.getBundle("com/ralvadex/"+ 
	                                       "omnidriver/guisupport/features/spectralhyperadapter/Bundle"). 
	                                       getString("TXT_save_coeffs"), 2000);  
	       		     	    
	}
	
	/**
	 * updateTable copies the coefficient object into constants. With constsChanged cleared,
	 * checkButtonState then disables both Apply and Reset, because == on doubles read from the
	 * same getters matches unless a value is NaN.
	 */
	private void resetButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // restore the stored calibration and reload the table from it
	    sha.restoreCalibration();
	    constsChanged = false;
	    updateTable();	        
	    checkButtonState();
	}
	
	/**
	 * Re-parses the table and copies the three values into the coefficient object without saving.
	 * constsChanged stays true, so if the getters then return the values just set,
	 * checkButtonState leaves Reset enabled and disables Apply.
	 */
	private void applyButtonActionPerformed(java.awt.event.ActionEvent evt) {
	    // copy the constants entered in the table into shaCoefficients

	    updateConstants();
	    shaCoefficients.setLenIntercept(constants[0]);
	    shaCoefficients.setLenFirst(constants[1]);
	    shaCoefficients.setLenSecond(constants[2]);
	    
	    checkButtonState();
	}
	
	/**
	 * Needs sha set and initComponents done. The coefficient object fetched here is kept for the
	 * panel's life. createTable must come before checkButtonState because it fills constants
	 * through updateTable; until then constants holds zeros.
	 */
	public void finishSetup() {
	    featureName = ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/spectralhyperadapter/Bundle").getString("TTL_feature");

	    shaChannel = sha.getSHAChannel();
	    shaCoefficients = shaChannel.getSHACoefficients();
	    
	    snTextBox.setText(shaChannel.getSHASerialNumber());
	    fwTextBox.setText(shaChannel.getSHAFirmwareVersion());
	    
	    createTable();
	    
	    checkButtonState();   
	}

	/** Called when a value in the coefficient table changes. */
	public void tableChanged(TableModelEvent tableModelEvent) {
	    // Reset and Save clear this flag. Until then, Reset stays enabled even once the table
	    // matches the coefficients again.
	    constsChanged = true;
	    // Any cell event re-reads all three values, not just the edited one. Each entry is
	    // re-parsed from its displayed text, so if the display format rounds a coefficient, the
	    // parsed value no longer equals the stored one exactly and the table counts as changed.
	    updateConstants();             	        
	    checkButtonState();

	}    
	    

	/**
	 * Fills constants by row index, so row 0 must be the intercept, row 1 the first and row 2 the
	 * second coefficient, as setCoefficients lays them out. An unparsable entry, e.g. "abc" in row
	 * 1, makes getCoefficient write "0" into the cell. That fires a new table event and re-enters
	 * tableChanged before this loop finishes, and constants[1] ends up 0.0.
	 */
	private void updateConstants() {
        for (int j = 0; j < constants.length; j++ ) {
	            	    	            
	        constants[j] = model.getCoefficient(j);
	    }
	         
	    
	} 
	
	/**
	 * Builds a fresh model and registers this panel as its listener only after setCoefficients and
	 * setModel, so filling the rows fires no tableChanged and leaves constsChanged untouched.
	 */
	private void updateTable() {
      
        
	    constants[0] = shaCoefficients.getLenIntercept();
	    constants[1] = shaCoefficients.getLenFirst();
	    constants[2] = shaCoefficients.getLenSecond();

	    model = new SHATableModel();
	    model.setCoefficients(constants);
	    table.setModel(model);
	    model.addTableModelListener(this);
	    
	} 
	
	/**
	 * Puts the table in a 300x65 scroll pane at gridy 1 of coefficientsPanel. The
	 * DefaultTableModel set here, with label rows and a read-only first column, is replaced by the
	 * SHATableModel that updateTable installs at the end.
	 */
	private void createTable() {
	    JPanel tableOuterPanel = new JPanel();
	    JScrollPane jScrollPane1 = new JScrollPane();
	    table = new JTable();

	    
	    jScrollPane1.setPreferredSize(new Dimension(300, 65));
   
       table = new JTable();
        table.setModel(new DefaultTableModel(
            new Object [][] {
            		{ ResourceBundle.getBundle("com/ralvadex/"+ 
            		                                "omnidriver/guisupport/features/spectralhyperadapter/Bundle"). 
            		                                getString("LBL_wl_intercept"), null },
            		{ ResourceBundle.getBundle("com/ralvadex/"+ 
            		                                "omnidriver/guisupport/features/spectralhyperadapter/Bundle"). 
            		                                getString("LBL_wl_first_coeff"), null },
            		{ ResourceBundle.getBundle("com/ralvadex/"+ 
            		                                "omnidriver/guisupport/features/spectralhyperadapter/Bundle"). 
            		                                getString("LBL_wl_second_coeff"), null }
            		
            },
            new String [] {
            		ResourceBundle.getBundle("com/ralvadex/"+ 
				                                "omnidriver/guisupport/features/spectralhyperadapter/Bundle"). 
				                                getString("LBL_wl_term"),
            		ResourceBundle.getBundle("com/ralvadex/"+ 
                                                    "omnidriver/guisupport/features/spectralhyperadapter/Bundle"). 
                                                    getString("LBL_wl_coeff_value")
            		
            }
       ) {
            boolean[] canEdit = new boolean [] {
                false, true                     
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }        
           });
        
        jScrollPane1.setViewportView(table);
                
        tableOuterPanel.add(jScrollPane1);        
                
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        
      
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 5);
        coefficientsPanel.add(tableOuterPanel, gridBagConstraints);

        updateTable();

	}
	
	/**
	 * The three branches cover every combination. If the table differs from the coefficients,
	 * Apply and Reset are both on. If the table matches but an edit happened since the last Reset
	 * or Save, as right after Apply, only Reset is on. If the table matches and no edit is
	 * pending, both are off. The Save button is never disabled here.
	 */
	private void checkButtonState() {
	    boolean tableCurrent =  isTableCurrent();

	    if (tableCurrent == false) {

	        resetButton.setEnabled( true );
	        applyButton.setEnabled( true );
	        
	    } else if ( (constsChanged == true) && (tableCurrent == true) ) {
          
	        resetButton.setEnabled( true );  
	        applyButton.setEnabled( false );
	       
	    } else if ( (constsChanged == false) && (tableCurrent == true) ) {	    	
	        resetButton.setEnabled( false );
	        applyButton.setEnabled( false );  	        

	    }	    
	}
		
	/**
	 * Compares with exact ==, so a value that differs only in a low digit, such as 0.1 typed
	 * against a stored 0.1000001, counts as changed.
	 */
	private boolean isTableCurrent() {
	            // if the table values match the coefficients, then everything is in sync,
	            //		so neither the "Reset" or "Apply" buttons need to be enabled
	    if  (constants[0] == shaCoefficients.getLenIntercept() && 
	        constants[1] == shaCoefficients.getLenFirst() && 
	        constants[2] == shaCoefficients.getLenSecond()) {
	        
	        return true;
	    } else {        	
	        return false;
	    }      
	}
	  
	
    /**
     * Replaced on every updateTable; this first instance has no rows, so getCoefficient returns
     * 0.0 for each index until then.
     */
    SHATableModel model = new SHATableModel();
    /**
     * Intercept, first and second coefficient, in that order: the panel's working copy of the
     * table, checked against the coefficient object by isTableCurrent.
     */
    double[] constants = new double[3];
    private javax.swing.JTable table;
	/**
	 * Starts false; Apply does not clear it.
	 */
	private boolean constsChanged;
    private javax.swing.JButton applyButton;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JPanel coefPanel;
    private javax.swing.JPanel coefficientsPanel;
    private javax.swing.JLabel fwLabel;
    private javax.swing.JTextField fwTextBox;
    private javax.swing.JLabel modelLabel;
    private javax.swing.JTextField modelTextBox;
    private javax.swing.JPanel propertiesPanel;
    private javax.swing.JButton resetButton;
    private javax.swing.JButton saveToSpectrometerButton;
    private javax.swing.JPanel shaPanel;
    private javax.swing.JLabel snLabel;
    private javax.swing.JTextField snTextBox;
    
	/**
	 * Shows a non-modal, ownerless dialog with an info icon and the message, centred on screen
	 * because the location is relative to null. t is a final copy so the anonymous thread can
	 * capture it.
	 */
	private void showConfirmation(String msg, String title, long time) {
	    final long t = time;
	    javax.swing.JPanel confirmationPanel = new javax.swing.JPanel(new FlowLayout());
	    JLabel msgLabel = new JLabel(msg);
   
        javax.swing.ImageIcon  icon =  new javax.swing.ImageIcon( 
                           getClass().getResource( "/com/ralvadex/omnidriver/guisupport/features/spectralhyperadapter/info.gif")
                           );
        msgLabel.setIcon(icon);
        msgLabel.setPreferredSize(new Dimension(200, 75));
	    confirmationPanel.add(msgLabel);
	    // dialog closes itself after the given time once shown
	    JDialog dialog = new JDialog((Frame)null, title, false) {
	        
	        // Each call, including setVisible(false), starts a new thread that sleeps t
	        // milliseconds and then disposes the dialog; if the sleep is interrupted, the dialog
	        // stays open.
	        public void setVisible(boolean b) {
	            super.setVisible(b);
	            new Thread() {
	                public void run() {
	                    try {
                            Thread.sleep(t);
                            dispose();
                        } catch (InterruptedException e) {
                        }	                    
	                }
	            }.start();
	        }
	    };
	    dialog.getContentPane().add(confirmationPanel);			    
		dialog.pack();	    
		dialog.setLocationRelativeTo(null);
		dialog.setVisible(true);
	}

	
}
