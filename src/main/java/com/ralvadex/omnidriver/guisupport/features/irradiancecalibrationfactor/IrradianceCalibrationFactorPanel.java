/*
 * Shows irradiance calibration factors read from an IrradianceCalibrationFactor in a two-column
 * table, with an index and the value formatted to two decimals, and writes edited values back. The
 * constructor builds the widgets. finishSetup then reads the factors, and
 * setupIrradianceCalibrationFactor builds the table model, the number format and the index array
 * only if that read returned an array. Load re-reads the factors and either builds the table or
 * refreshes it. Save turns the table's text back into the factors array with setFactors before
 * passing it to setIrradianceCalibrationFactors. Read errors are only printed; write errors are
 * also shown in a dialog.
 */
package com.ralvadex.omnidriver.guisupport.features.irradiancecalibrationfactor;

import com.ralvadex.omnidriver.features.irradiancecalibrationfactor.IrradianceCalibrationFactor;
import com.ralvadex.omnidriver.guisupport.features.FeaturePanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class IrradianceCalibrationFactorPanel extends FeaturePanel
{
    /**
     * Source and destination of the factors; it must be assigned before finishSetup runs, because
     * finishSetup reads from it.
     */
    private IrradianceCalibrationFactor irradianceCalibrationFactor;
    /**
     * Last array read from the device or rebuilt by setFactors; it stays null until a read returns
     * an array, and Save does nothing while it is null.
     */
    private double[] factors;
    /**
     * Null until setupIrradianceCalibrationFactor sees factors; the load handler uses that null to
     * choose between building the table and refreshing it.
     */
    DefaultTableModel model;
    /**
     * Built in setup from factorFormatString; setFactors formats each stored factor with it to
     * tell unedited cells from edited ones.
     */
    DecimalFormat factorFormat;

	public IrradianceCalibrationFactorPanel(IrradianceCalibrationFactor irradCal) 
	{
        initComponents();
        irradianceCalibrationFactor = irradCal;
        // Runs after initComponents because setup installs its model on factorsTable, which must
        // already exist.
        finishSetup();
    }

	private void initComponents()
	{
        jScrollPane1 = new JScrollPane();
        factorsTable = new JTable();
        jPanel1 = new JPanel();
        loadButton = new JButton();
        saveButton = new JButton();

        this.setLayout(new GridBagLayout());
        this.setBorder(BorderFactory.createTitledBorder(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/irradiancecalibrationfactor/Bundle").getString("TXT_irrad_cal_factors")));// NOI18N

        jScrollPane1.setMinimumSize(new Dimension(300, 100));
        jScrollPane1.setPreferredSize(new Dimension(300, 100));

        // Empty placeholder with no columns; if no read ever returns factors, the table stays
        // empty.
        factorsTable.setModel(new DefaultTableModel(
            new Object [][] {},
            new String [] {}
        ));
        factorsTable.setMinimumSize(new Dimension(160, 256));
        factorsTable.setPreferredScrollableViewportSize(new Dimension(160, 256));
        jScrollPane1.setViewportView(factorsTable);
        

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(10, 10, 5, 10);
        this.add(jScrollPane1, gridBagConstraints);

        loadButton.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/irradiancecalibrationfactor/Bundle").getString("TXT_load_factors"));
        loadButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) { loadButtonActionPerformed(evt); }
        });

        jPanel1.add(loadButton);

        saveButton.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/irradiancecalibrationfactor/Bundle").getString("TXT_save_factors"));
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) { saveButtonActionPerformed(evt); }
        });

        jPanel1.add(saveButton);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 10, 10, 10);
        this.add(jPanel1, gridBagConstraints);

    }

	private void saveButtonActionPerformed(ActionEvent evt) 
	{
		// setFactors must run before the write so that the array reflects the table's current text
		// rather than the last read.
		if(factors != null) {
        	try {
        		setFactors();
        		irradianceCalibrationFactor.setIrradianceCalibrationFactors(factors);
        	} catch(IOException e) {
        		e.printStackTrace();
        		// featureName, set in finishSetup, is the dialog title.
        		JOptionPane.showMessageDialog(this, e.toString(), featureName, JOptionPane.ERROR_MESSAGE);
        	}
        }
    }

	private void loadButtonActionPerformed(ActionEvent evt) 
	{
    	try {
    		// On IOException the assignment is skipped, so factors keeps its previous array, or
    		// null, and the table is refreshed from that.
    		factors = irradianceCalibrationFactor.getIrradianceCalibrationFactors();
    	} catch(IOException e) { e.printStackTrace(); }
    	
        // updateTable needs the model, factorFormat and indices from
        // setupIrradianceCalibrationFactor, which are only built once a read has returned
        // non-null; until then, and when this read returned null, setup builds them or says so.
        if(null == model || null == factors) setupIrradianceCalibrationFactor();
        else updateTable();
    }

	private void finishSetup()
    {
        featureName = ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/irradiancecalibrationfactor/Bundle").getString("TTL_feature");
        
        try {
        	factors = irradianceCalibrationFactor.getIrradianceCalibrationFactors();
        } catch(IOException e) { e.printStackTrace(); }
        
        setupIrradianceCalibrationFactor();
     }
	
    public void setupIrradianceCalibrationFactor() 
    {
        if(null != factors)
        {
        	// With the pattern "#######0.00", 12.3456 is shown as "12.35" and 0.5 as "0.50"; no
        	// grouping separators are added.
        	factorFormat = new DecimalFormat(factorFormatString);
            // Each call installs a fresh model, so unsaved edits in the previous model are
            // dropped.
            model = new DefaultTableModel();
            factorsTable.setModel(model);            
            // Sized only here, to the factor count at this point; updateFactorsAsStrings and
            // updateTable later write into this same array.
            indices = new String[factors.length];
            updateFactorsAsStrings();
            // The first addColumn grows the empty model to one row per array element; with 3
            // factors, the rows get the indices "0", "1" and "2".
            model.addColumn(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/irradiancecalibrationfactor/Bundle").getString("TXT_index"), indices);
            model.addColumn(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/irradiancecalibrationfactor/Bundle").getString("TXT_factor"), factorsAsStrings);
        }
        else {
            // With no factors, only a message is printed; the table keeps whatever model it
            // already had.
            System.out.println(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/irradiancecalibrationfactor/Bundle").getString("TXT_null_factors"));
        }
    }

    public void updateTable() 
    {
        updateFactorsAsStrings();
        // Rows are only ever added here; rows beyond factors.length keep their old text, which
        // setFactors will then count.
        if(model.getRowCount() < factors.length) model.setRowCount(factors.length);

        for(int i = 0; i < factors.length; ++i) {
            model.setValueAt((Object)indices[i], i, 0);
            model.setValueAt((Object)factorsAsStrings[i], i, 1);
        }
    }

    public void setFactors() 
    {
            String stringval;

            // When the row count differs, a new zero-filled array sized to the rows replaces the
            // old one; its cells are parsed unless they read "0.00".
            if(model.getRowCount() != factors.length) factors = new double[model.getRowCount()];

            for(int i = 0; i < factors.length; ++i) {
                // Cells normally hold the two-decimal strings from updateFactorsAsStrings. A cell
                // that still shows its value keeps it unrounded: 1.23456 is saved as 1.23456.
                stringval = model.getValueAt(i, 1).toString();
                if(stringval.equals(factorFormat.format(factors[i]))) continue;
                try {
                    // Text that fails to parse becomes 0.0: "2.5" is stored as 2.5, but "abc" is
                    // stored as 0.0.
                    factors[i] = new Double(stringval);
                }
                catch (Exception e) {
                    factors[i] = 0.0;
                }
            }
    }

    public void updateFactorsAsStrings() 
    {
            // Rebuilt at the current length on every call; indices is not resized, so it must be
            // at least factors.length long.
            factorsAsStrings = new String[factors.length];

            for(int i = 0; i < factors.length; ++i) {
                indices[i] = new String("" + i);
                factorsAsStrings[i] = factorFormat.format(factors[i]);
            }

    }

    /**
     * At least one integer digit and exactly two fraction digits; both table display and the
     * unedited-cell check in setFactors depend on it.
     */
    String factorFormatString = "#######0.00";
    String[] indices;
    String[] factorsAsStrings;
    private JTable factorsTable;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JButton loadButton;
    private JButton saveButton;

}
