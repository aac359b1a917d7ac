package com.ralvadex.omnidriver.guisupport.features.ls450functions;

import com.ralvadex.utilities.Localization;

import java.text.DecimalFormat;
import java.util.ResourceBundle;

import javax.swing.table.DefaultTableModel;

/**
 * Two-column table of the 16 calibration coefficients: a read-only label column and an editable
 * value column. Both columns hold strings, and values are kept as localized formatted text.
 */
public class LS450CalibrationTableModel extends DefaultTableModel {

	// Path to the bundle containing properties
	private String bundlePath = "com.ralvadex.omnidriver.guisupport.features.ls450functions.Bundle";	
	
	/**
	 * Constructor
	 */
	public LS450CalibrationTableModel() {
		// The bundle name is written out here instead of using bundlePath, because instance fields
		// cannot be read while super(...) arguments are being evaluated.
		super(new String[]{ResourceBundle.getBundle("com.ralvadex.omnidriver.guisupport.features.ls450functions.Bundle").getString("LBL_o2_term"), 
				ResourceBundle.getBundle("com.ralvadex.omnidriver.guisupport.features.ls450functions.Bundle").getString("LBL_o2_coeff_value") }, 0);
	}

	/**
	 * Sets the coefficient table values
	 * @param coefficients Array containing the table coefficients
	 */
	public void setCoefficients(double[] coefficients){
		// get the number format for displaying coefficients
        DecimalFormat coefFormat = new DecimalFormat(ResourceBundle.getBundle(bundlePath).getString("PREF_o2_format"));
		
		// set the table to 16 rows
		setRowCount(16);
		
		// populate the first column with the coefficient descriptions
		setValueAt(ResourceBundle.getBundle(bundlePath).getString("LBL_io_intercept"),0,0);
		// Rows come in four groups of four (io, k, k1, k2), each ordered intercept, first, second,
		// third coefficient. A row is 4*group + power, so the k1 second coefficient is 4*2+2 = 10.
		setValueAt(ResourceBundle.getBundle(bundlePath).getString("LBL_io_first_coeff"),1,0);
		setValueAt(ResourceBundle.getBundle(bundlePath).getString("LBL_io_second_coeff"),2,0);
		setValueAt(ResourceBundle.getBundle(bundlePath).getString("LBL_io_third_coeff"),3,0);
		setValueAt(ResourceBundle.getBundle(bundlePath).getString("LBL_k_intercept"),4,0);
		setValueAt(ResourceBundle.getBundle(bundlePath).getString("LBL_k_first_coeff"),5,0);
		setValueAt(ResourceBundle.getBundle(bundlePath).getString("LBL_k_second_coeff"),6,0);
		setValueAt(ResourceBundle.getBundle(bundlePath).getString("LBL_k_third_coeff"),7,0);
		setValueAt(ResourceBundle.getBundle(bundlePath).getString("LBL_k1_intercept"),8,0);
		setValueAt(ResourceBundle.getBundle(bundlePath).getString("LBL_k1_first_coeff"),9,0);
		setValueAt(ResourceBundle.getBundle(bundlePath).getString("LBL_k1_second_coeff"),10,0);
		setValueAt(ResourceBundle.getBundle(bundlePath).getString("LBL_k1_third_coeff"),11,0);
		setValueAt(ResourceBundle.getBundle(bundlePath).getString("LBL_k2_intercept"),12,0);
		setValueAt(ResourceBundle.getBundle(bundlePath).getString("LBL_k2_first_coeff"),13,0);
		setValueAt(ResourceBundle.getBundle(bundlePath).getString("LBL_k2_second_coeff"),14,0);
		// The value loop reads coefficients[0..15]. A shorter array throws
		// ArrayIndexOutOfBoundsException and extra entries are ignored.
		setValueAt(ResourceBundle.getBundle(bundlePath).getString("LBL_k2_third_coeff"),15,0);
		
		// populate the second column with the coefficient values
		for (int i = 0; i < 16; i++) 
			setValueAt(coefFormat.format(coefficients[i]), i, 1);
	}
	
	/**
	 * Gets the specified coefficient value.  An unparsable value
	 * is reset to 0 in the table.
	 */
	public double getCoefficient(int row){
		// Out-of-range rows return 0.0 instead of throwing, so 0.0 can also mean a stored zero.
		if (row < 0 || row >= getRowCount())
			return 0.0;

		// make sure the return value is a double
		double retval = 0.0;
		// Cells are parsed with the locale-aware parser because setCoefficients wrote them with a
		// localized DecimalFormat. On a parse failure the cell is overwritten with "0" and 0.0 is
		// returned.
		try{
			// parse the localized double value
			retval = Localization.parseLocalizedDouble(getValueAt(row,1).toString());
		}catch(NumberFormatException nfe){
			// set the value to 0
			setValueAt(new String("0"),row,1);
		}
		return retval;
	}

	/**
	 * Gets the class for the specified column
	 * @param columnIndex Index of the column 
	 * @return Class References to the class of the column
	 */
	public Class getColumnClass(int columnIndex) {
		// types has two entries, so any columnIndex outside 0..1 throws
		// ArrayIndexOutOfBoundsException.
		return types [columnIndex];
	}
	
	/**
	 * Allows you to edit the cell
	 * @return boolean Indicates whether the cell is editable
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex){
		// only allow you to edit the second column
		if (1 == columnIndex) return true;
		// Column 0 holds the labels and stays read-only.
		return false;
	}
	
	// The data types for each column
	private Class [] types = new Class [] {
		String.class, String.class
	};
	
}
