/*
 * Table model for the three wavelength coefficients that keeps both columns as Strings:
 * setCoefficients writes localized labels and formatted values, and getCoefficient parses a value
 * cell back into a double.
 */
package com.ralvadex.omnidriver.guisupport.features.spectralhyperadapter;

import com.ralvadex.utilities.Localization;

import java.text.DecimalFormat;
import java.util.ResourceBundle;

import javax.swing.table.DefaultTableModel;

public class SHATableModel extends DefaultTableModel {
	
	private String bundlePath = "com.ralvadex.omnidriver.guisupport.features.spectralhyperadapter.Bundle";

	/**
	 * Starts with the two column headers and no rows; setCoefficients adds the three rows.
	 */
	public SHATableModel() {
		super( new String[] { ResourceBundle.getBundle("com.ralvadex.omnidriver.guisupport.features.spectralhyperadapter.Bundle").getString("LBL_wl_term"),
        		ResourceBundle.getBundle("com.ralvadex.omnidriver.guisupport.features.spectralhyperadapter.Bundle").getString("LBL_wl_coeff_value") }, 0 );
		
    }
    
	/**
	 * Expects at least three values, ordered intercept, first, second. The intercept uses its own
	 * format pattern, and the other two share PREF_wl_format. setRowCount and each setValueAt fire
	 * table events, so listeners added beforehand see them.
	 */
	public void setCoefficients(double[] coefficients) {        
        DecimalFormat interceptFormat = new DecimalFormat(
                ResourceBundle.getBundle(bundlePath).getString("PREF_wl_intercept_format")); 
        DecimalFormat coefFormat = new DecimalFormat(
                ResourceBundle.getBundle(bundlePath).getString("PREF_wl_format"));
        
        this.setRowCount(3); 
        this.setValueAt(ResourceBundle.getBundle(bundlePath).getString("LBL_wl_intercept"), 0, 0);
		this.setValueAt(ResourceBundle.getBundle(bundlePath).getString("LBL_wl_first_coeff"), 1, 0);
		this.setValueAt(ResourceBundle.getBundle(bundlePath).getString("LBL_wl_second_coeff"), 2, 0);
                                                                        
		this.setValueAt(interceptFormat.format(coefficients[0]), 0, 1); 
		for (int i = 1; i < 3; i++) {
			this.setValueAt(coefFormat.format(coefficients[i]), i, 1);
		}
    }
    
    /**
     * A row out of range gives 0.0. The cell must be non-null, which setCoefficients ensures. If
     * parsing throws NumberFormatException, the cell is overwritten with "0", which fires a table
     * event, and 0.0 is returned.
     */
    public double getCoefficient(int row) {
        if (row < 0 || row >= this.getRowCount()) {
            return 0.0d;
        }
        else {
            double retval = 0.0d;
            try {
                retval = Localization.parseLocalizedDouble((this.getValueAt(row, 1)).toString());
            }
            catch (NumberFormatException nfe) {
                this.setValueAt(new String("0"), row, 1);
            }
            return retval;
        }
    }
    
    /**
     * Both columns report String, so edits stay as text and getCoefficient must parse them.
     */
    public Class getColumnClass(int columnIndex) {
        return types[ columnIndex ];
    }
    
    public boolean isCellEditable( int rowIndex, int columnIndex ) {
        if(1 == columnIndex) return true;
        else return false;
    }
    
    private Class[] types = {
		java.lang.String.class, java.lang.String.class
    };
}
