/*
 * A Swing panel that shows the spectrometer's nonlinearity correction coefficients in editable
 * tables and lets the user apply them to the provider, reload them from the device, or write them
 * to the device. It keeps its own array of Coefficients as a working copy. Each cell edit reaches
 * tableChanged, which copies every table into that working copy and then re-evaluates the buttons.
 * Button state comes from comparing the working copy with the provider's current coefficients. The
 * tables themselves are always rebuilt from the provider's per-channel values, not from the
 * working copy. One table is shown per channel, placed in tabs when there are two or more
 * channels.
 */
package com.ralvadex.omnidriver.guisupport.features.nonlinearitycorrection;

import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionProvider;
import com.ralvadex.omnidriver.guisupport.features.FeaturePanel;
import com.ralvadex.omnidriver.spectrometer.Coefficients;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

/**
 * Registers itself on every coefficient table model, so each cell edit calls tableChanged.
 */
public class NonlinearityCorrectionPanel extends FeaturePanel
        implements TableModelListener {
    
    /**
     * Assigned in the constructor after the components exist; every button handler reads from or
     * writes through it.
     */
    private NonlinearityCorrectionProvider nonlinearity = null;
    /**
     * Only added to the layout when there are two or more channels.
     */
    private JTabbedPane channelTabs = new JTabbedPane();
    /**
     * One table per channel, indexed like coefficients; the array is created by createChannelTabs
     * or createSinglePane.
     */
    private JTable [] table;
    /**
     * Set on any table edit and cleared only by reset, so reset stays enabled after an apply has
     * made the working copy match the provider.
     */
    private boolean coeffsChanged;
    
    /**
     * Working copy edited through the tables; apply and save both send this array, not the
     * provider's own values.
     */
    private Coefficients[] coefficients;
    
    /** Creates a new instance of NonlinearityCorrectionPanel */
    public NonlinearityCorrectionPanel(NonlinearityCorrectionProvider nonlin) {
        // Components must exist first, and nonlinearity must be assigned before setup because
        // setup reads coefficients through it.
        initComponents();
        finishSetup();
        nonlinearity = nonlin;
        setupNonlinearityCorrectionProvider();
    }
    
    private void initComponents() {
        
        outerPanel = new javax.swing.JPanel();
        coefficientsPanel = new javax.swing.JPanel();
        optionPanel = new javax.swing.JPanel();
        nonlinearityOrderLabel = new javax.swing.JLabel();
        nonlinearityOrderComboBox = new javax.swing.JComboBox();
        buttonPanel = new javax.swing.JPanel();
        applyButton = new javax.swing.JButton();
        resetButton = new javax.swing.JButton();
        saveToSpectrometerButton = new javax.swing.JButton();
        
        setLayout(new java.awt.BorderLayout());
        
        outerPanel.setLayout(new java.awt.GridBagLayout());
        
        outerPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/nonlinearitycorrection/Bundle").getString("TXT_nl")));
        coefficientsPanel.setLayout(new java.awt.BorderLayout());
        
        nonlinearityOrderLabel.setText(new StringBuffer().append(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/nonlinearitycorrection/Bundle").getString("TXT_order")).append(":").toString());
        optionPanel.add(nonlinearityOrderLabel);
        
        // The item strings are parsed as integers by getOrder, so each entry must stay a plain
        // number.
        nonlinearityOrderComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "4", "7" }));
        // The control is disabled and finishSetup hides its panel, so the order only changes
        // through code that sets the selected index.
        nonlinearityOrderComboBox.setEnabled(false);
        nonlinearityOrderComboBox.setMinimumSize(new java.awt.Dimension(45, 19));
        nonlinearityOrderComboBox.setPreferredSize(new java.awt.Dimension(45, 19));
        nonlinearityOrderComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                nonlinearityOrderComboBoxActionPerformed(evt);
            }
        });
        
        optionPanel.add(nonlinearityOrderComboBox);
        
        coefficientsPanel.add(optionPanel, java.awt.BorderLayout.NORTH);
        
        java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints2.insets = new java.awt.Insets(5, 10, 10, 10);
        outerPanel.add(coefficientsPanel, gridBagConstraints2);
        
        applyButton.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/nonlinearitycorrection/Bundle").getString("LBL_apply"));
        applyButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                applyButtonActionPerformed(evt);
            }
        });
        
        buttonPanel.add(applyButton);
        
        resetButton.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/nonlinearitycorrection/Bundle").getString("LBL_reset"));
        resetButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                resetButtonActionPerformed(evt);
            }
        });
        
        buttonPanel.add(resetButton);
        
        saveToSpectrometerButton.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/nonlinearitycorrection/Bundle").getString("TXT_save"));
        saveToSpectrometerButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveToSpectrometerButtonActionPerformed(evt);
            }
        });
        
        buttonPanel.add(saveToSpectrometerButton);
        
        gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 1;
        gridBagConstraints2.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints2.insets = new java.awt.Insets(0, 0, 0, 5);
        outerPanel.add(buttonPanel, gridBagConstraints2);
        
        add(outerPanel, java.awt.BorderLayout.CENTER);
    }
    
    private void nonlinearityOrderComboBoxActionPerformed(java.awt.event.ActionEvent evt) {
        // Only channel 0's order is set here; the rebuilt tables then label rows 5 to 7 only when
        // order 7 is selected.
        coefficients[0].setNlOrder(getOrder());
        updateNonlinearityTable();
    }                                          
    
    /**
     * Writes the local copy, not the provider's values, so edits that were never applied are saved
     * too. An IOException is printed and shown to the user, and the button state is refreshed
     * either way.
     */
    private void saveToSpectrometerButtonActionPerformed(java.awt.event.ActionEvent evt) {                                                         
        try {
            nonlinearity.writeNonlinearityCoefficientsToSpectrometer(coefficients);
        }
        catch (IOException ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(this, ex.toString(),
                    ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/nonlinearitycorrection/Bundle").getString("TXT_save"),
                    JOptionPane.ERROR_MESSAGE);
        }
        checkButtonState();
    }                                                        
    
    /**
     * After the provider takes the working copy, the tables are rebuilt from its values and the
     * copy now matches, which disables apply.
     */
    private void applyButtonActionPerformed(java.awt.event.ActionEvent evt) {                                            
        nonlinearity.setNonlinearityCoefficients(coefficients);
        updateNonlinearityTable();
        checkButtonState();
    }                                           
    
    private void resetButtonActionPerformed(java.awt.event.ActionEvent evt) {                                            
        // The device read replaces the working copy; order 4 selects index 0, and any other order
        // selects index 1 (7).
        coefficients = nonlinearity.readNonlinearityCoefficientsFromSpectrometer();
        switch ( coefficients[0].getNlOrder() )
        {
            case 4:
                nonlinearityOrderComboBox.setSelectedIndex(0);
                break;
            default:
                nonlinearityOrderComboBox.setSelectedIndex(1);
                break;
        }    
        // Cleared after the selection, because selecting an index fires the combo box handler,
        // which rebuilds the tables.
        coeffsChanged = false;
        updateNonlinearityTable();
        checkButtonState();
    }                                           
    
    // Variables declaration - do not modify                     
    private javax.swing.JButton applyButton;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JPanel coefficientsPanel;
    private javax.swing.JComboBox nonlinearityOrderComboBox;
    private javax.swing.JLabel nonlinearityOrderLabel;
    private javax.swing.JPanel optionPanel;
    private javax.swing.JPanel outerPanel;
    private javax.swing.JButton resetButton;
    private javax.swing.JButton saveToSpectrometerButton;
    // End of variables declaration                   
    
    private void finishSetup() {
        // featureName is inherited from FeaturePanel.
        featureName = ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/nonlinearitycorrection/Bundle").getString("TTL_feature");
        //clean up the UI
        optionPanel.setVisible(false);
    }
    
    public void setupNonlinearityCorrectionProvider() {
        
        // Builds a new Coefficients from each device entry, so the working copy holds separate
        // objects from those the provider returned.
        Coefficients [] c = nonlinearity.readNonlinearityCoefficientsFromSpectrometer();
        coefficients = new Coefficients[ c.length ];
        for ( int i = 0; i < c.length; i++ )
            coefficients[i] = new Coefficients( c[i] );
        
        // Two or more entries get one tab per channel; otherwise a single table is shown.
        if ( 1 < coefficients.length )
            createChannelTabs();
        else
            createSinglePane();
        
        // Preselecting index 1 makes any order other than 0, 4 or 7 fall back to 7. Selecting an
        // index also fires the combo box handler, so coefficients and the tables must already
        // exist at this point.
        nonlinearityOrderComboBox.setSelectedIndex( 1 );
        switch ( coefficients[0].getNlOrder() ) {
            case 4:
                nonlinearityOrderComboBox.setSelectedIndex( 0 );
                break;
            case 0:
            case 7:
                nonlinearityOrderComboBox.setSelectedIndex( 1 );
                break;
            default:
                //invalid order
                break;
        }
        
        // Sets the initial button state; right after setup the working copy should match the
        // provider, leaving reset and apply disabled.
        checkButtonState();
    }
    
    private void updateCoefficients() {
        
        // Eight slots, one per table row; rows past the model's row count read back as 0.0 through
        // getCoefficient.
        double[] nl = new double[ 8 ];
        for ( int i = 0; i < coefficients.length; i++ ) {
            NonlinearityFactorTableModel model = (NonlinearityFactorTableModel) table[i].getModel();
            for ( int j = 0; j < nl.length; j++ )
                nl[j] = model.getCoefficient( j );
            coefficients[i].setNlCoefficients( nl );
            // Every channel gets the combo box's order, not only channel 0.
            coefficients[i].setNlOrder( getOrder() );
        }
    }
    
    public void tableChanged( TableModelEvent tableModelEvent ) {
        // Any cell change marks the data dirty before all tables are copied back into the working
        // copy.
        coeffsChanged = true;
        updateCoefficients();
        checkButtonState();
    }
    
    private void updateNonlinearityTable() {
        // Builds a fresh model per channel from the provider's single-channel array, replacing
        // whatever model the table had before.
        NonlinearityFactorTableModel[] model = new NonlinearityFactorTableModel[ coefficients.length ];
        for ( int i = 0; i < coefficients.length; i++ ) {
            model[i] = new NonlinearityFactorTableModel();
            double[] coeffArray = nonlinearity.getNonlinearityCoefficientsSingleChannel( i );
            model[i].setCoefficients( coeffArray, getOrder() );
            table[i].setModel( model[i] );
            // The listener is attached after setCoefficients has filled the model, so those writes
            // do not reach tableChanged or mark the data changed.
            model[i].addTableModelListener( this );
        }
    }
    
    /**
     * Each table first gets a placeholder model with eight labelled rows and an editable value
     * column; updateNonlinearityTable replaces it at the end of this method.
     */
    private void createChannelTabs() {
        JPanel [] tableOuterPanel = new JPanel[coefficients.length];
        table = new JTable[ coefficients.length ];
        JScrollPane[] jScrollPane1 = new JScrollPane[coefficients.length];
        JPanel [] tabs = new JPanel[coefficients.length];
        for ( int i = 0; i < table.length; i++ ) {
            table[i] = new JTable();
            tabs[i] = new JPanel();
            
            tableOuterPanel[i] = new JPanel();
            jScrollPane1[i] = new JScrollPane();
            jScrollPane1[i].setPreferredSize(new Dimension(400,300));
            
            table[i].setModel( new DefaultTableModel(
                    new Object [][] {
                {java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/nonlinearitycorrection/Bundle").getString("LBL_nl_intercept"),  null},
                {java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/nonlinearitycorrection/Bundle").getString("LBL_nl_first_coeff"),  null},
                {java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/nonlinearitycorrection/Bundle").getString("LBL_nl_second_coeff"),  null},
                {java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/nonlinearitycorrection/Bundle").getString("LBL_nl_third_coeff"),  null},
                {java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/nonlinearitycorrection/Bundle").getString("LBL_nl_fourth_coeff"),  null},
                {java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/nonlinearitycorrection/Bundle").getString("LBL_nl_fifth_coeff"),  null},
                {java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/nonlinearitycorrection/Bundle").getString("LBL_nl_sixth_coeff"),  null},
                {java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/nonlinearitycorrection/Bundle").getString("LBL_nl_seventh_coeff"),  null}
            },
                    new String [] {
                java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/nonlinearitycorrection/Bundle").getString("LBL_nl_term"),  java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/nonlinearitycorrection/Bundle").getString("LBL_nl_coeff_value")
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
            
            jScrollPane1[i].setViewportView(table[i]);
            tableOuterPanel[i].add(jScrollPane1[i]);
            tabs[i].add(tableOuterPanel[i]);
            // Tab titles number the channels from 0, for example "channel 0" and "channel 1".
            channelTabs.addTab(new StringBuffer().append(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/nonlinearitycorrection/Bundle").getString("LBL_channel")).append(" ").append(i).toString(), tabs[i]);
            
        }
        
        coefficientsPanel.add(channelTabs, BorderLayout.CENTER);
        
        updateNonlinearityTable();
        // Saving is disabled in the multi-channel layout, and checkButtonState never re-enables
        // it.
        saveToSpectrometerButton.setEnabled(false);
        
    }
    
    /**
     * Single-channel layout: a one-element table array with no tabs; the save button is left
     * enabled.
     */
    private void createSinglePane() {
        
        JPanel tableOuterPanel = new JPanel();
        JScrollPane jScrollPane1 = new JScrollPane();
        table = new JTable[1];
        
        jScrollPane1.setPreferredSize( new Dimension( 300, 100) );
        
        table[0] = new JTable();
        table[0].setModel( new DefaultTableModel(
                new Object [][] {
            {ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/nonlinearitycorrection/Bundle").getString("LBL_nl_intercept"), null },
            {ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/nonlinearitycorrection/Bundle").getString("LBL_nl_first_coeff"), null },
            {ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/nonlinearitycorrection/Bundle").getString("LBL_nl_second_coeff"), null },
            {ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/nonlinearitycorrection/Bundle").getString("LBL_nl_third_coeff"), null },
            {ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/nonlinearitycorrection/Bundle").getString("LBL_nl_fourth_coeff"), null },
            {ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/nonlinearitycorrection/Bundle").getString("LBL_nl_fifth_coeff"), null },
            {ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/nonlinearitycorrection/Bundle").getString("LBL_nl_sixth_coeff"), null },
            {ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/nonlinearitycorrection/Bundle").getString("LBL_nl_seventh_coeff"), null }
        },
                new String [] {
            ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/nonlinearitycorrection/Bundle").getString("LBL_nl_term"), ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/nonlinearitycorrection/Bundle").getString("LBL_nl_coeff_value")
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
        
        jScrollPane1.setViewportView(table[0]);
        
        tableOuterPanel.add(jScrollPane1);
        
        coefficientsPanel.add(tableOuterPanel);
        
        updateNonlinearityTable();
    }
    
    private int getOrder() {
        // Parses the selected item, "4" or "7".
        return Integer.parseInt(nonlinearityOrderComboBox.getSelectedItem().toString());
    }
    
    /**
     * Three states: if the working copy differs from the provider, reset and apply are both
     * enabled; if it matches but has been edited since the last reset, only reset is enabled;
     * otherwise both are disabled.
     */
    private void checkButtonState() {
        boolean tableCurrent = isTableCurrent();
        if ( !tableCurrent )
        {
            resetButton.setEnabled( true );
            applyButton.setEnabled( true );
        }
        else if ( ( coeffsChanged ) && ( tableCurrent ) )
        {
            resetButton.setEnabled( true );
            applyButton.setEnabled( false );
        }
        else {
            resetButton.setEnabled( false );
            applyButton.setEnabled( false );
        }
        
    }
    /**
     * Compares the eight coefficients of each provider channel with exact equality. The order is
     * not compared, so a change of order alone still counts as current.
     */
    private boolean isTableCurrent() {
        
        Coefficients [] real = nonlinearity.getNonlinearityCoefficients();
        for ( int i = 0; i < real.length; i++ ) {
            if ( ( real[i].getNlCoef0() != coefficients[i].getNlCoef0() ) ||
                    ( real[i].getNlCoef1() != coefficients[i].getNlCoef1() ) ||
                    ( real[i].getNlCoef2() != coefficients[i].getNlCoef2() ) ||
                    ( real[i].getNlCoef3() != coefficients[i].getNlCoef3() ) ||
                    ( real[i].getNlCoef4() != coefficients[i].getNlCoef4() ) ||
                    ( real[i].getNlCoef5() != coefficients[i].getNlCoef5() ) ||
                    ( real[i].getNlCoef6() != coefficients[i].getNlCoef6() ) ||
                    ( real[i].getNlCoef7() != coefficients[i].getNlCoef7() ) ) {
                return false;
            }            
        }
        return true;
    }
}
