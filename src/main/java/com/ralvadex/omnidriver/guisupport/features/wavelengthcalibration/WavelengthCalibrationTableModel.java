/*
 * Holds one channel's four wavelength calibration terms as a two-column table of labels and
 * formatted text, with only the value column editable. setCoefficients fills the rows from a
 * numeric array, and getCoefficient parses a row back to a double. Values therefore round-trip
 * through their displayed text, so precision is limited by the format patterns.
 */
package com.ralvadex.omnidriver.guisupport.features.wavelengthcalibration;

import com.ralvadex.utilities.Localization;

import java.text.DecimalFormat;
import java.util.ResourceBundle;

import javax.swing.table.DefaultTableModel;

public class WavelengthCalibrationTableModel extends DefaultTableModel
{
    private String bundlePath = "com.ralvadex.omnidriver.guisupport.features.wavelengthcalibration.Bundle";
    
    public WavelengthCalibrationTableModel()
    {
        // Starts with zero rows; setCoefficients creates them.
        super(
            new String[] {
             ResourceBundle.getBundle("com.ralvadex.omnidriver.guisupport.features.wavelengthcalibration.Bundle").getString("LBL_wl_term"), 
             ResourceBundle.getBundle("com.ralvadex.omnidriver.guisupport.features.wavelengthcalibration.Bundle").getString("LBL_wl_coeff_value")
                }, 0);
        
    }
    
    public void setCoefficients(double[] coefficients)
    {
        // Get formats
        DecimalFormat interceptFormat = new DecimalFormat(ResourceBundle.getBundle(bundlePath).getString("PREF_wl_intercept_format"));
        DecimalFormat coefFormat = new DecimalFormat(ResourceBundle.getBundle(bundlePath).getString("PREF_wl_format"));
        
        // Sets exactly four rows on every call, so repeated calls overwrite rather than append.
        // The array must have at least four entries.
        this.setRowCount(4);
        this.setValueAt(ResourceBundle.getBundle(bundlePath).getString("LBL_wl_intercept"), 0, 0);
        this.setValueAt(ResourceBundle.getBundle(bundlePath).getString("LBL_wl_first_coeff"), 1, 0);
        this.setValueAt(ResourceBundle.getBundle(bundlePath).getString("LBL_wl_second_coeff"), 2, 0);
        this.setValueAt(ResourceBundle.getBundle(bundlePath).getString("LBL_wl_third_coeff"), 3, 0);
        
     
        // The intercept uses its own format pattern; the first, second and third terms share the
        // other one.
        this.setValueAt(interceptFormat.format(coefficients[0]), 0, 1);
        for(int i = 1; i < 4; i++)
        {
            this.setValueAt(coefFormat.format(coefficients[i]), i, 1);
        }
    }
    
    public double getCoefficient(int row)
    {
        // Rows outside 0 to rowCount-1, for example -1 or 4, yield 0.0 without touching the table.
        if( row < 0 || row >= this.getRowCount() ) return 0.0d ;
        double retval = 0.0d;
        try {
            retval = Localization.parseLocalizedDouble(this.getValueAt(row, 1).toString());
        } catch (java.lang.NumberFormatException nfe)   {
            // Rewriting the cell fires a table-model event, so listeners such as the panel's
            // tableChanged run again.
            this.setValueAt(new String("0"), row, 1);
        }
        return retval;
    }
    
    public Class getColumnClass(int columnIndex)
    {
        return types [columnIndex];
    }
    
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        if(1 == columnIndex) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Both columns hold String, so edited values are stored as text and parsed only when
     * getCoefficient reads them.
     */
    private Class[] types = new Class [] {String.class, String.class };
}
