/*
 * Shows each channel's wavelength calibration coefficients in editable tables and lets the user
 * apply edits to the provider, reload them from the spectrometer, or write them to the
 * spectrometer. The constructor builds the widgets first. It then keeps a local array of
 * coefficients and builds one table per channel, shown as tabs when there is more than one
 * channel. Each cell edit reaches tableChanged, which copies every table's four values into the
 * local array. The buttons push, reload or save that array, and checkButtonState then compares it
 * with the provider's current coefficients to enable or disable apply and reset.
 */
package com.ralvadex.omnidriver.guisupport.features.wavelengthcalibration;

import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationProvider;
import com.ralvadex.omnidriver.guisupport.features.FeaturePanel;
import com.ralvadex.omnidriver.spectrometer.Coefficients;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

/**
 * Registers itself on each table model it creates, so every cell edit flows back into the local
 * coefficients.
 */
public class WavelengthCalibrationPanel extends FeaturePanel implements TableModelListener
{
    private WavelengthCalibrationProvider wavelength = null;
    private JTabbedPane channelTabs = new JTabbedPane();
    /**
     * One table per channel, at the same index as its entry in coefficients.
     */
    private JTable[] table;
    /**
     * Set by any cell edit and cleared only by reset, so reset stays enabled after an apply.
     */
    private boolean coeffsChanged;
    /**
     * Local working coefficients that the tables edit; they reach the provider only on apply or
     * save.
     */
    private Coefficients[] coefficients;
    
    public WavelengthCalibrationPanel(WavelengthCalibrationProvider wle)
    {
        // Must run before setup, which adds tables to coefficientsPanel and enables or disables
        // the buttons created here.
        this.initComponents();
        
        this.wavelength = wle;
        this.featureName = ResourceBundle.getBundle("com.ralvadex.omnidriver.guisupport.features.wavelengthcalibration.Bundle").getString("TTL_feature");

        this.setupWavelengthCalibrationProvider();
    }
    
  
    /**
     * Writes the local coefficients whether or not they were applied. An IOException is printed
     * and shown in an error dialog, the button state is still refreshed, and coeffsChanged is left
     * as it is.
     */
    private void saveToSpectrometerButtonActionPerformed(ActionEvent evt)
    {
        try {
            this.wavelength.writeWavelengthCoefficientsToSpectrometer(this.coefficients);
        } catch(IOException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, e.toString(), this.featureName, JOptionPane.ERROR_MESSAGE);
        }         
        this.checkButtonState();
    }
    
    private void applyButtonActionPerformed(ActionEvent evt)
    {
        // The tables are then rebuilt from the provider's values. Filling the new models fires no
        // tableChanged, so coeffsChanged stays true and, with local and provider now equal, reset
        // is enabled and apply disabled.
        this.wavelength.setWavelengthCalibrationCoefficients(this.coefficients);
        this.updateWavelengthCalibrationTable();
        this.checkButtonState();
    }
    
    private void resetButtonActionPerformed(ActionEvent evt)
    {
        // The returned array replaces the local one directly rather than being rebuilt entry by
        // entry as in setup.
        this.coefficients = wavelength.readWavelengthCalibrationCoefficientsFromSpectrometer();
        this.coeffsChanged = false;
        this.updateWavelengthCalibrationTable();
        this.checkButtonState();
    }
    
    public void setupWavelengthCalibrationProvider()
    {
        // Each entry goes through the Coefficients constructor into a new array, so the local
        // array is not the array the read returned.
        Coefficients[] c = this.wavelength.readWavelengthCalibrationCoefficientsFromSpectrometer();
        this.coefficients = new Coefficients[c.length];
        for(int i=0; i < c.length; i++ ) {
            this.coefficients[i] = new Coefficients(c[i]);
        }
        // Two or more channels get one tab each; one channel or none gets a single table. With
        // zero channels, table[0] keeps its placeholder model because the refresh loop never runs.
        if(1 < this.coefficients.length) {
            this.createChannelTabs();
        } else {
            this.createSinglePane();
        }
        this.checkButtonState();
    }
    
    private void updateCoefficients()
    {
        // One four-slot buffer is reused for every channel and filled in row order: intercept,
        // first, second, third term.
        double[] wl = new double[4];
        for(int i=0 ; i < this.coefficients.length; i++) {
            // The cast holds because the listener is only ever attached to
            // WavelengthCalibrationTableModel instances, and the refresh installs those in every
            // table before any edit can fire.
            WavelengthCalibrationTableModel model = (WavelengthCalibrationTableModel) this.table[i].getModel();
            for(int j=0 ; j < wl.length; j++) {
                // A cell that cannot be parsed reads as 0.0 and is rewritten to "0" by the model.
                wl[j] = model.getCoefficient(j);
            }
            this.coefficients[i].setWlCoefficients(wl);
        }
    }
    
    /**
     * This method is called when a cell in the coefficient table has its value changed.
     */
    public void tableChanged(TableModelEvent tableModelEvent)
    {
        // Any edit counts, even one that types back the same value.
        this.coeffsChanged = true;
        this.updateCoefficients();
        this.checkButtonState();
    }
    
    private void updateWavelengthCalibrationTable() 
    {        
        // A fresh model per channel on every refresh; the old model is discarded along with its
        // listener, so no edit is reported twice.
        WavelengthCalibrationTableModel[] model = new WavelengthCalibrationTableModel[this.coefficients.length];
        for(int i=0; i < this.coefficients.length; i ++) {
            model[i] = new WavelengthCalibrationTableModel();
            
            // Values come from the provider's getWavelengths(i), not from the local array, and
            // setCoefficients reads indexes 0 to 3, so each channel needs at least four entries.
            double[] coeffArray = wavelength.getWavelengths(i);
            
            model[i].setCoefficients(coeffArray);        
            this.table[i].setModel(model[i]);
            // The listener is added only after the model is filled and installed, so filling does
            // not trigger tableChanged.
            model[i].addTableModelListener(this);
        }
    }
    
    /**
     * Creates tab panes, one for each channel.
     */
    private void createChannelTabs()
    {        
        JPanel tableOuterPanel[] = new JPanel[this.coefficients.length];
        this.table = new JTable[this.coefficients.length];
        JScrollPane jScrollPane1[] = new JScrollPane[this.coefficients.length];
        JPanel channelPanes[] = new JPanel[this.coefficients.length];
        
        for(int i = 0; i < this.table.length; i++)
        {
            table[i] = new JTable();
            channelPanes[i] = new JPanel();
            tableOuterPanel[i] = new JPanel();
            jScrollPane1[i] = new JScrollPane();
            jScrollPane1[i].setPreferredSize(new Dimension(300, 100));
            // Placeholder model with four labelled rows, empty values and only the value column
            // editable; the refresh at the end of this method replaces it.
            table[i].setModel(new DefaultTableModel(new Object [][] {{ResourceBundle.getBundle("com.ralvadex.omnidriver.guisupport.features.wavelengthcalibration.Bundle").getString("LBL_wl_intercept"), null}, {ResourceBundle.getBundle("com.ralvadex.omnidriver.guisupport.features.wavelengthcalibration.Bundle").getString("LBL_wl_first_coeff"), null}, {ResourceBundle.getBundle("com.ralvadex.omnidriver.guisupport.features.wavelengthcalibration.Bundle").getString("LBL_wl_second_coeff"), null}, {ResourceBundle.getBundle("com.ralvadex.omnidriver.guisupport.features.wavelengthcalibration.Bundle").getString("LBL_wl_third_coeff"), null}}, new String [] {ResourceBundle.getBundle("com.ralvadex.omnidriver.guisupport.features.wavelengthcalibration.Bundle").getString("LBL_wl_term"), ResourceBundle.getBundle("com.ralvadex.omnidriver.guisupport.features.wavelengthcalibration.Bundle").getString("LBL_wl_coeff_value")})
		    {
                boolean[] canEdit = new boolean [] {false, true};
                public boolean isCellEditable(int rowIndex, int columnIndex) {
                    return canEdit [columnIndex];
                }
            }
                );
            jScrollPane1[i].setViewportView(table[i]);
            tableOuterPanel[i].add(jScrollPane1[i]);
            
            GridBagConstraints gridBagConstraints;
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 1;
            gridBagConstraints.insets = new Insets(0, 5, 5, 5);
            channelPanes[i].add(tableOuterPanel[i],gridBagConstraints);
            
            // The tab title is the LBL_channel text, a space and the zero-based index, so the
            // second channel's title ends in " 1".
            this.channelTabs.addTab(
                    new StringBuffer()
                    .append(ResourceBundle.getBundle("com.ralvadex.omnidriver.guisupport.features.wavelengthcalibration.Bundle").getString("LBL_channel"))
                    .append(" ").append(i).toString(),channelPanes[i]
                    );
        }
        
        this.coefficientsPanel.add(this.channelTabs);
        // Must follow table creation, because the refresh sets models on table[i] for every
        // channel.
        this.updateWavelengthCalibrationTable();
    }
        
    private void createSinglePane()
    {
        JPanel tableOuterPanel = new JPanel();
        JScrollPane jScrollPane1 = new JScrollPane();
        // Single entry so table[0] lines up with coefficients[0].
        this.table = new JTable[1];
        
        jScrollPane1.setPreferredSize(new Dimension(300, 100));
        this.table[0] = new JTable();
        this.table[0].setModel(new DefaultTableModel(
                new Object [][] {
            {ResourceBundle.getBundle("com.ralvadex.omnidriver.guisupport.features.wavelengthcalibration.Bundle").getString("LBL_wl_intercept"), null},
                    {ResourceBundle.getBundle("com.ralvadex.omnidriver.guisupport.features.wavelengthcalibration.Bundle").getString("LBL_wl_first_coeff"), null},
                    {ResourceBundle.getBundle("com.ralvadex.omnidriver.guisupport.features.wavelengthcalibration.Bundle").getString("LBL_wl_second_coeff"), null},
                    {ResourceBundle.getBundle("com.ralvadex.omnidriver.guisupport.features.wavelengthcalibration.Bundle").getString("LBL_wl_third_coeff"), null}
                },
                new String [] {
                ResourceBundle.getBundle("com.ralvadex.omnidriver.guisupport.features.wavelengthcalibration.Bundle").getString("LBL_wl_term"),ResourceBundle.getBundle("com.ralvadex.omnidriver.guisupport.features.wavelengthcalibration.Bundle").getString("LBL_wl_coeff_value")
        }
                ) {
            boolean[] canEdit = new boolean [] {
                false, true
            };
            
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        }
        );
        jScrollPane1.setViewportView(this.table[0]);
        tableOuterPanel.add(jScrollPane1);
        
        
        GridBagConstraints gridBagConstraints;
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 5, 5, 5);
        // Placed at row 1 of coefficientsPanel, with the same insets as the per-channel panes.
        this.coefficientsPanel.add(tableOuterPanel,gridBagConstraints);
        
        this.updateWavelengthCalibrationTable();
    }
    
    private void checkButtonState()
    {
        // Three states: local differs from provider (apply and reset on); edited and already
        // applied (reset only); unchanged (both off). The save button is never touched here, so it
        // stays enabled.
        boolean tableCurrent = this.isTableCurrent();
        
        if(! tableCurrent) {
            // local coefficients differ from the provider's, so they can be applied or reset
            this.resetButton.setEnabled(true);
            this.applyButton.setEnabled(true);
        } else if( this.coeffsChanged && tableCurrent) {
            // edited coefficients are applied, but can still be reset
            this.resetButton.setEnabled(true);
            this.applyButton.setEnabled(false);
        } else {
            // table is current so no changes
            this.resetButton.setEnabled(false);
            this.applyButton.setEnabled(false);
        }
    }
    
    private boolean isTableCurrent()
    {
        // The provider's in-use coefficients, which can differ from what the spectrometer stores
        // until a save.
        Coefficients[] real = this.wavelength.getWavelengthCalibrationCoefficients();
        // Loops over the provider's channel count, so the local array must be at least as long.
        // The comparison is exact on all four terms: a local first term of 0.37 against the
        // provider's 0.36 returns false at that channel, and the remaining channels are skipped.
        for(int i=0; i< real.length; i++) {
            if( (real[i].getWlIntercept() != this.coefficients[i].getWlIntercept() )
            || (real[i].getWlFirst() != this.coefficients[i].getWlFirst() )
            || (real[i].getWlSecond() != this.coefficients[i].getWlSecond() )
            || (real[i].getWlThird() != this.coefficients[i].getWlThird() ) ) {
                return false;
            }
        }
        return true;
    }
    
// Declaration variables
    private JButton applyButton;
    private JPanel buttonPanel;
    private JPanel coefficientsPanel;
    private JPanel outerPanel;
    private JButton resetButton;
    private JButton saveToSpectrometerButton;

    /**
     * Builds the fixed layout: a titled border around outerPanel, with coefficientsPanel in row 0
     * and the apply, reset and save buttons in row 1, each wired to its handler.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        outerPanel = new JPanel();
        coefficientsPanel = new JPanel();
        buttonPanel = new JPanel();
        applyButton = new JButton();
        resetButton = new JButton();
        saveToSpectrometerButton = new JButton();

        setLayout(new BorderLayout());

        setBorder(BorderFactory.createTitledBorder(ResourceBundle.getBundle("com.ralvadex.omnidriver.guisupport.features.wavelengthcalibration.Bundle").getString("TXT_wl_cal")));
        outerPanel.setLayout(new GridBagLayout());

        coefficientsPanel.setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints;

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 10, 10, 10);
        // Coefficients occupy row 0 and fill both directions; the per-channel tables are added to
        // this panel later by setup.
        outerPanel.add(coefficientsPanel, gridBagConstraints);

        applyButton.setText(ResourceBundle.getBundle("com.ralvadex.omnidriver.guisupport.features.wavelengthcalibration.Bundle").getString("LBL_apply"));
        applyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                applyButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(applyButton);

        resetButton.setText(ResourceBundle.getBundle("com.ralvadex.omnidriver.guisupport.features.wavelengthcalibration.Bundle").getString("LBL_reset"));
        resetButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                resetButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(resetButton);

        saveToSpectrometerButton.setText(ResourceBundle.getBundle("com.ralvadex.omnidriver.guisupport.features.wavelengthcalibration.Bundle").getString("TXT_save"));
        saveToSpectrometerButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveToSpectrometerButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(saveToSpectrometerButton);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        // Buttons sit in row 1, below the coefficient tables.
        outerPanel.add(buttonPanel, gridBagConstraints);

        add(outerPanel, BorderLayout.CENTER);

    }//GEN-END:initComponents
    
}
