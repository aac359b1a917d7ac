/*
 * Swing table model that shows four calibration terms as rows, with a localized term label in
 * column 0 and the value as formatted text in column 1. setCoefficients fills the rows using
 * number patterns from the resource bundle. getCoefficient parses a row's text back with
 * Localization.parseLocalizedDouble, so edits made in column 1, the only editable column, are read
 * back as numbers.
 */
package com.ralvadex.omnidriver.features.wavelengthcalibration;

import com.ralvadex.utilities.Localization;

import java.text.DecimalFormat;
import java.util.ResourceBundle;

import javax.swing.table.DefaultTableModel;

/**
 * 
 * WavelengthCalibrationTableModel
 *
 */
public class WavelengthCalibrationTableModel extends DefaultTableModel
{
    /** Creates a new instance of WavelengthCalibrationTableModel */
    public WavelengthCalibrationTableModel()
    {
        // Starts with zero rows, and setCoefficients creates them.
        super( new String[] {
            ResourceBundle.getBundle("com.ralvadex.omnidriver.features.wavelengthcalibration.Bundle").
                    getString("LBL_wl_term"),
            ResourceBundle.getBundle("com.ralvadex.omnidriver.features.wavelengthcalibration.Bundle").
                    getString("LBL_wl_coeff_value")
        }, 0 );
    }
    
    /**
     * Set the coefficients in the dialog.
     * @param coefficients is the coefficients
     */
    public void setCoefficients( double[] coefficients )
    {		
        // The intercept row has its own pattern, separate from the three coefficient rows.
        DecimalFormat interceptFormat = new DecimalFormat( ResourceBundle.
                getBundle("com.ralvadex.omnidriver.features.wavelengthcalibration.Bundle").
                getString("PREF_wl_intercept_format") );
        DecimalFormat coefFormat = new DecimalFormat( ResourceBundle.
                getBundle("com.ralvadex.omnidriver.features.wavelengthcalibration.Bundle").
                getString("PREF_wl_format") );
        
        // Sets exactly four rows, dropping any others; coefficients must have at least four
        // entries, and any past index 3 are ignored.
        setRowCount( 4 );

        setValueAt( ResourceBundle.getBundle("com.ralvadex.omnidriver.features.wavelengthcalibration.Bundle").
                        getString("LBL_wl_intercept"), 0, 0 );
        setValueAt( ResourceBundle.getBundle("com.ralvadex.omnidriver.features.wavelengthcalibration.Bundle").
                        getString("LBL_wl_first_coeff"), 1, 0 );
        setValueAt( ResourceBundle.getBundle("com.ralvadex.omnidriver.features.wavelengthcalibration.Bundle").
                        getString("LBL_wl_second_coeff"), 2, 0 );
		setValueAt( ResourceBundle.getBundle("com.ralvadex.omnidriver.features.wavelengthcalibration.Bundle").
                        getString("LBL_wl_third_coeff"), 3, 0 );

        setValueAt( interceptFormat.format( coefficients[0] ), 0, 1 );
        for( int i = 1; i < 4; i++ )
            setValueAt( coefFormat.format( coefficients[i] ), i, 1);
    }
	
    /**
     * Returns 0 for a row outside the table. If the text cannot be parsed, it resets the cell to
     * "0" and returns 0, so the table matches the value returned.
     */
    public double getCoefficient( int row )
    {
        if( row >= 0 && row < getRowCount() )
        {
	        double retval = 0;
	        
	        try
	        {
                retval = Localization.parseLocalizedDouble( getValueAt( row, 1 ).toString() );
	        }
	        catch( NumberFormatException nfe )
	        {
	            setValueAt( new String("0"), row, 1 );
	        }
	        
	        return retval;
	    }
	    
	    return 0;
    }
    
    /**
     * Types of data in columns.
     */
    private Class types [] = {
        String.class,
        String.class
    };
    
    /**
     * Determine type of data.
     */
    public Class getColumnClass (int columnIndex)
    {
        // Both columns hold text, so values are edited as strings and checked only when
        // getCoefficient parses them.
        return types [columnIndex];
    }
    
    /**
     * Returns true if the cell is editable.
     */
    public boolean isCellEditable( int rowIndex, int columnIndex )
    {
        if( 1 == columnIndex )
            return true;
        
        return false;
    }
}
