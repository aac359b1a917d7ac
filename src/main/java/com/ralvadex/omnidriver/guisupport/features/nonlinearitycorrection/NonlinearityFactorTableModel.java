/*
 * A two-column table model that holds a term label and a coefficient value per row, both stored as
 * Strings, with only the value column editable. setCoefficients writes one row per value and
 * labels rows in groups of eight, one group per channel. getCoefficient parses a row's value back
 * into a double.
 */
package com.ralvadex.omnidriver.guisupport.features.nonlinearitycorrection;

import com.ralvadex.utilities.Localization;

import java.text.DecimalFormat;
import java.util.ResourceBundle;

import javax.swing.table.DefaultTableModel;

public class NonlinearityFactorTableModel extends DefaultTableModel {
    
    /**
     * Dotted form of the same bundle name that the constructor spells out.
     */
    private String bundlePath = "com.ralvadex.omnidriver.guisupport.features.nonlinearitycorrection.Bundle";
    public NonlinearityFactorTableModel() {
        super(new String [] {java.util.ResourceBundle.getBundle("com.ralvadex.omnidriver.guisupport.features.nonlinearitycorrection.Bundle").getString("LBL_nl_term"),
        java.util.ResourceBundle.getBundle("com.ralvadex.omnidriver.guisupport.features.nonlinearitycorrection.Bundle").getString("LBL_nl_coeff_value")}, 0);
    }
    
    /**
     * Order is clamped to the last index. For example, 5 values with order 7 become order 4, so no
     * fifth to seventh labels are written.
     */
    public void setCoefficients(double [] coefficients, int order) {
        if ( coefficients.length < order + 1 )
            order = coefficients.length - 1;
        
        DecimalFormat format = new DecimalFormat(ResourceBundle.getBundle(bundlePath).getString("PREF_nl_format"));
        // Rows 5 to 7 of each group keep no label unless order is 7. For example, 16 values at
        // order 4 label rows 0–4 and 8–12, suffixed with channel 0 and channel 1.
        setRowCount(coefficients.length);
        String s = "";
        for (int i = 0; i < coefficients.length; i+=8) {
            s ="";
            if (8<coefficients.length)
                s = new StringBuffer().append(": ").append(ResourceBundle.getBundle(bundlePath).getString("LBL_channel")).append(" ").append(i/8).toString();
                // Only the suffix line above is conditional. These labels are set for every group,
                // for the rows that exist in the table.
                setValueAt(new StringBuffer().append(ResourceBundle.getBundle(bundlePath).getString("LBL_nl_intercept")).append(s).toString(), i, 0);
                if (i+1 < coefficients.length) setValueAt(new StringBuffer().append(ResourceBundle.getBundle(bundlePath).getString("LBL_nl_first_coeff")).append(s).toString(), i+1, 0);
                if (i+2 < coefficients.length) setValueAt(new StringBuffer().append(ResourceBundle.getBundle(bundlePath).getString("LBL_nl_second_coeff")).append(s).toString(), i+2, 0);
                if (i+3 < coefficients.length) setValueAt(new StringBuffer().append(ResourceBundle.getBundle(bundlePath).getString("LBL_nl_third_coeff")).append(s).toString(), i+3, 0);
                if (i+4 < coefficients.length) setValueAt(new StringBuffer().append(ResourceBundle.getBundle(bundlePath).getString("LBL_nl_fourth_coeff")).append(s).toString(), i+4, 0);
                if ((7 == order) ) {
                    if (i+5 < coefficients.length) setValueAt(new StringBuffer().append(ResourceBundle.getBundle(bundlePath).getString("LBL_nl_fifth_coeff")).append(s).toString(), i+5, 0);
                    if (i+6 < coefficients.length) setValueAt(new StringBuffer().append(ResourceBundle.getBundle(bundlePath).getString("LBL_nl_sixth_coeff")).append(s).toString(), i+6, 0);
                    if (i+7 < coefficients.length) setValueAt(new StringBuffer().append(ResourceBundle.getBundle(bundlePath).getString("LBL_nl_seventh_coeff")).append(s).toString(), i+7, 0);
                }                
        }
        for (int i = 0; i < coefficients.length; i++) {
            // Every value is formatted with the bundle's number pattern, whatever the order.
            setValueAt(format.format(coefficients[i]), i, 1);
        }
    }
    
    public double getCoefficient(int row) {
        // Out-of-range rows read as zero rather than throwing.
        if (row < 0 || row >= getRowCount() )
            return 0.0D; // row out of range
        
        double retval = 0d;
        
        try {
            retval = Localization.parseLocalizedDouble(getValueAt(row, 1).toString());
        } catch (NumberFormatException nfe) {
            // An unparsable cell is reset to "0" and reads as zero. This write notifies the
            // model's listeners, so a listening panel re-reads the table and then finds a value
            // that parses.
            setValueAt(new String("0"), row, 1);
        }
        
        return retval;
    }

    /**
     * Both columns report String, so values are edited and stored as text and only converted back
     * to numbers by getCoefficient.
     */
    private Class [] types = new Class [] { String.class, String.class };
    public Class getColumnClass(int columnIndex) {
        return types[columnIndex];
    }
    
    /**
     * Only the value column (index 1) can be edited; the labels are fixed.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (1 == columnIndex) {
            return true;
        }
        return false;
    }
    
}
