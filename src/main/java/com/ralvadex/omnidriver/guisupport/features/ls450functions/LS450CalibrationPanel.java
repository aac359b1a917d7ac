/*
 * Edits an LS450 calibration set: two temperature constants in text fields and sixteen O2 probe
 * coefficients in a table, held in a working copy called coefficients that is kept apart from what
 * ls450 holds. Apply passes a copy to ls450 with setLS450Coefficients. Reset reloads from EEPROM
 * through ls450 and replaces the working copy. Save passes a copy with setAllLS450Info and then
 * calls saveInfo, while a ProgressThread advances a timed bar. After each of these, and on every
 * table model change, checkButtonState compares ls450's current set with the working copy field by
 * field to enable or disable Apply and Reset. finishSetup, run from the constructor, installs the
 * table model that updateCoefficients casts, so it must run before any button is used.
 */
package com.ralvadex.omnidriver.guisupport.features.ls450functions;

import com.ralvadex.omnidriver.features.ls450functions.LS450_Functions;
import com.ralvadex.omnidriver.guisupport.features.FeaturePanel;
import com.ralvadex.omnidriver.plugin.LS450Coefficients;

import java.awt.Rectangle;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumnModel;

/**
 * Registers itself on each table model it installs, so cell edits flow straight into the working
 * copy and the button states.
 */
public class LS450CalibrationPanel extends FeaturePanel implements TableModelListener {

    /** Creates new form LS450CalibrationPanel */
    public LS450CalibrationPanel(LS450_Functions ls450_functions) {
        initComponents();
        ls450 = ls450_functions;   
        // Needs both the widgets from initComponents and ls450, so it must come last.
        finishSetup();
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        mainPanel = new javax.swing.JPanel();
        CailbrationPanel = new javax.swing.JPanel();
        coeffPane = new javax.swing.JScrollPane();
        coeffsTable = new javax.swing.JTable();
        buttonPanel = new javax.swing.JPanel();
        storeButton = new javax.swing.JButton();
        loadButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        tempPanel = new javax.swing.JPanel();
        interceptLabel = new javax.swing.JLabel();
        tempcal0 = new javax.swing.JTextField();
        slopeLabel = new javax.swing.JLabel();
        tempcal1 = new javax.swing.JTextField();
        progressPanel = new javax.swing.JPanel();
        progressBar = new javax.swing.JProgressBar();
        jLabel1 = new javax.swing.JLabel();

        setBorder(javax.swing.BorderFactory.createTitledBorder(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/ls450functions/Bundle").getString("TXT_ls450_cal_constants")));
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentShown(java.awt.event.ComponentEvent evt) {
                formComponentShown(evt);
            }
        });

        mainPanel.setLayout(new java.awt.GridBagLayout());

        CailbrationPanel.setPreferredSize(new java.awt.Dimension(350, 215));
        coeffPane.setPreferredSize(new java.awt.Dimension(300, 200));
        // Placeholder with 16 blank rows and no editable cells; updateCalibrationTable replaces it
        // during finishSetup, before the panel can be used.
        coeffsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null},
                {null, null},
                {null, null},
                {null, null},
                {null, null},
                {null, null},
                {null, null},
                {null, null},
                {null, null},
                {null, null},
                {null, null},
                {null, null},
                {null, null},
                {null, null},
                {null, null},
                {null, null}
            },
            new String [] {
                java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/ls450functions/Bundle").getString("TXT_coefficient"), java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/ls450functions/Bundle").getString("TXT_value")
            }
        ) {
            boolean[] canEdit = new boolean [] {
                false, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        coeffPane.setViewportView(coeffsTable);

        CailbrationPanel.add(coeffPane);

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        mainPanel.add(CailbrationPanel, gridBagConstraints);

        buttonPanel.setMinimumSize(new java.awt.Dimension(250, 33));
        buttonPanel.setPreferredSize(new java.awt.Dimension(365, 33));
        storeButton.setText(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/ls450functions/Bundle").getString("LBL_apply"));
        storeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                storeButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(storeButton);

        loadButton.setText(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/ls450functions/Bundle").getString("LBL_reset"));
        loadButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                loadButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(loadButton);

        saveButton.setText(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/ls450functions/Bundle").getString("LBL_save"));
        saveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(saveButton);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        mainPanel.add(buttonPanel, gridBagConstraints);

        tempPanel.setLayout(new java.awt.GridBagLayout());

        interceptLabel.setText(new StringBuffer().append(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/ls450functions/Bundle").getString("LBL_temp_intercept")).append(":").toString());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipady = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 5);
        tempPanel.add(interceptLabel, gridBagConstraints);

        tempcal0.setHorizontalAlignment(javax.swing.JTextField.LEFT);
        // Initial text only; updateCalibrationTable overwrites both fields from the working copy.
        tempcal0.setText("0.00");
        tempcal0.setMinimumSize(new java.awt.Dimension(100, 20));
        tempcal0.setPreferredSize(new java.awt.Dimension(100, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 10);
        tempPanel.add(tempcal0, gridBagConstraints);

        slopeLabel.setText(new StringBuffer().append(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/ls450functions/Bundle").getString("LBL_temp_slope")).append(":").toString());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipady = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(6, 10, 0, 5);
        tempPanel.add(slopeLabel, gridBagConstraints);

        tempcal1.setHorizontalAlignment(javax.swing.JTextField.LEFT);
        tempcal1.setText("0.00");
        tempcal1.setMinimumSize(new java.awt.Dimension(100, 20));
        tempcal1.setPreferredSize(new java.awt.Dimension(100, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(6, 0, 0, 10);
        tempPanel.add(tempcal1, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        mainPanel.add(tempPanel, gridBagConstraints);

        progressBar.setBackground(new java.awt.Color(255, 255, 255));
        // The save handler passes this maximum to ProgressThread as its time limit in
        // milliseconds, so the bar fills over 38,600 ms unless the save ends first.
        progressBar.setMaximum(38600);
        progressBar.setToolTipText(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/ls450functions/Bundle").getString("TXT_saving_coeffs"));
        progressBar.setMaximumSize(new java.awt.Dimension(3000, 3000));
        progressBar.setMinimumSize(new java.awt.Dimension(50, 20));
        progressBar.setRequestFocusEnabled(false);
        progressBar.setVerifyInputWhenFocusTarget(false);
        progressPanel.add(progressBar);

        jLabel1.setText("   ");
        progressPanel.add(jLabel1);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        mainPanel.add(progressPanel, gridBagConstraints);

        add(mainPanel);

    }
    
    private void formComponentShown(java.awt.event.ComponentEvent evt) {
        // Hidden each time the panel is shown, so the bar is visible only while a save is running.
        progressBar.setVisible(false);
    }
    
    private void saveButtonActionPerformed(java.awt.event.ActionEvent evt) {
        
        progressBar.setVisible(true);
        progressBar.setValue(progressBar.getMinimum());
        progressBar.setString(java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/ls450functions/Bundle").getString("TXT_saving"));
        progressBar.setStringPainted(true);
        // The thread treats the bar maximum as elapsed milliseconds, so bar value and time stay in
        // the same units.
        ProgressThread thread = new ProgressThread(progressBar.getMaximum(), progressBar);
        thread.start();
        
        try {
            // This pulls the text fields into coefficients first; they are otherwise only read
            // on Apply or when a table cell changes. ls450 gets a copy, so later edits stay in
            // the working set.
            updateCoefficients();
            ls450.setAllLS450Info(new LS450Coefficients(coefficients));
            ls450.saveInfo();
        } catch (IOException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, e.toString(), featureName, JOptionPane.ERROR_MESSAGE);
        }       
        // After the loop is stopped, the bar is forced to full and hidden, whether or not the save
        // threw; a failed save has been reported above.
        thread.shutdown();
        progressBar.setValue(progressBar.getMaximum());
        progressBar.setStringPainted(false);
        progressBar.setVisible(false);
        checkButtonState();
       
    }
    
    private void storeButtonActionPerformed(java.awt.event.ActionEvent evt) {
        updateCoefficients();
        // Apply does not write to EEPROM; it hands ls450 a copy, then redraws the table from
        // ls450's values.
        ls450.setLS450Coefficients(new LS450Coefficients(coefficients));
        updateCalibrationTable();
        checkButtonState();
        
    }
    
    private void loadButtonActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            ls450.loadLS450CoefficientsFromEEPROM();
            // As in finishSetup, a copy is taken here. The copy becomes the working
            // set that later edits write into.
            coefficients = new LS450Coefficients(ls450.getLS450Coefficients());
        } catch(IOException e) { e.printStackTrace(); return; }
        // The only place coeffsChanged is cleared; after a successful Reset, the working copy
        // equals ls450's set, so checkButtonState disables both buttons.
        coeffsChanged = false;
        updateCalibrationTable();
        checkButtonState();
    }
    
   
    private javax.swing.JPanel CailbrationPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JScrollPane coeffPane;
    private javax.swing.JTable coeffsTable;
    private javax.swing.JLabel interceptLabel;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JButton loadButton;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JProgressBar progressBar;
    private javax.swing.JPanel progressPanel;
    private javax.swing.JButton saveButton;
    private javax.swing.JLabel slopeLabel;
    private javax.swing.JButton storeButton;
    private javax.swing.JPanel tempPanel;
    private javax.swing.JTextField tempcal0;
    private javax.swing.JTextField tempcal1;
    
    /**
     * Advances the save bar by wall-clock time rather than by real save progress; it stops when
     * shutdown is called, when its time limit is reached or when it is interrupted.
     */
    private class ProgressThread extends Thread {
        /**
         * Volatile so that the flag written by shutdown on the calling thread is seen by the loop
         * on this thread.
         */
        private volatile boolean done = false;
        private long time = 0;
        private JProgressBar bar;
        
        public ProgressThread(long time, JProgressBar bar) {
            this.time = time;
            this.bar = bar;
        }
        
        public void shutdown() {
            done = true;
        }
        
        public void run() {
            long progress = 0;
            long startTime = System.currentTimeMillis();
            
            try {
                while(!done) {
                    // About ten bar updates per second; after shutdown, the loop ends at the next
                    // check, at most one more update later.
                    sleep(100);
                    
                    progress = System.currentTimeMillis()-startTime;
                    
                    // With time 38600, the loop ends once 38,600 ms have passed, leaving the bar
                    // just short of full.
                    if(progress >= time) return;
                    
                    bar.setValue((int)progress);
                    
                    Rectangle progressRect = bar.getBounds();
                    // getBounds is in the parent's coordinates; zeroing x and y turns it into the
                    // bar's own area for paintImmediately.
                    progressRect.x = 0;
                    progressRect.y = 0;
                    
                    bar.paintImmediately(progressRect);
                }
            } catch(InterruptedException e) { }
        }
    }
    
    public void finishSetup() {
        featureName = java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/ls450functions/Bundle").getString("TTL_feature_cal");
        
        LS450Coefficients c = ls450.getLS450Coefficients();
        // The panel edits a copy, so changes reach ls450 only through Apply or Save.
        coefficients = new LS450Coefficients(c);

        // Enabled only here; checkButtonState never changes the save button, so Save stays
        // available.
        saveButton.setEnabled(true);
        
        updateCalibrationTable();        
        checkButtonState();
        try {
			// A failure here is only printed; setup has already completed.
			ls450.setLEDMode(false);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
    }
    
    private void updateCoefficients() {
        try {
            // tempcal1 is parsed first: if its text is invalid, neither constant changes; if only
            // tempcal0 is invalid, constant 1 is updated and constant 0 keeps its old value.
            coefficients.setTemperatureCalibrationConstant1(Double.parseDouble(tempcal1.getText()));
            coefficients.setTemperatureCalibrationConstant0(Double.parseDouble(tempcal0.getText()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        
        double[] o2 = new double[16];
        // The cast relies on updateCalibrationTable having installed an
        // LS450CalibrationTableModel, which finishSetup does at construction.
        LS450CalibrationTableModel model = (LS450CalibrationTableModel)coeffsTable.getModel();
        for(int j = 0; j < o2.length; j++) {
            o2[j] = model.getCoefficient(j);
        }       
        coefficients.setO2ProbeCalibrationCoefficients(o2);
    }
    
    /**
     * Fired by the model that updateCalibrationTable registers, so every cell change re-reads the
     * text fields as well as all 16 table values.
     */
    public void tableChanged(TableModelEvent tableModelEvent) {
        coeffsChanged = true;
        updateCoefficients();
        checkButtonState();
    }
    
    private void updateCalibrationTable() {
        // The text fields come from the working copy, so unsaved constant edits survive a table
        // redraw.
        tempcal1.setText(String.valueOf(coefficients.getTemperatureCalibrationConstant1()));
        tempcal0.setText(String.valueOf(coefficients.getTemperatureCalibrationConstant0()));
        LS450CalibrationTableModel model = new LS450CalibrationTableModel();
        model = new LS450CalibrationTableModel();
        // The O2 values come from ls450, not from the working copy, so after Apply or Reset the
        // table shows what ls450 holds.
        double[] coeffArray = ls450.getO2ProbeCalibrationCoefficients(); 
        model.setCoefficients(coeffArray);
        coeffsTable.setModel(model);
        TableColumnModel colModel = coeffsTable.getColumnModel();
        colModel.getColumn(0).setPreferredWidth(200);
        // The listener is added after setCoefficients, so filling the new model does not count as
        // a user change.
        model.addTableModelListener(this);
    }
    
    /**
     * Set by any table model event and cleared only by Reset; it lets checkButtonState keep Reset
     * enabled after an Apply.
     */
    private boolean coeffsChanged;
    
    private boolean isTableCurrent() {
        // Fetched fresh on each call, so the comparison always reflects ls450's latest set after
        // Apply or Reset.
        LS450Coefficients real = ls450.getLS450Coefficients();        

        // Returns true only when the temperature constants and the 16 O2 fields match exactly.
        // Because the check uses ==, a NaN never matches, and a difference in the last
        // bit counts as a change.
        if (real.getTemperatureCalibrationConstant0() == coefficients.getTemperatureCalibrationConstant0() &&
            real.getTemperatureCalibrationConstant1() == coefficients.getTemperatureCalibrationConstant1() &&
            real.geto2_IO_No()   == coefficients.geto2_IO_No() &&
            real.geto2_IO_0()    == coefficients.geto2_IO_0() &&
            real.geto2_IO_1()    == coefficients.geto2_IO_1() &&
            real.geto2_IO_2()    == coefficients.geto2_IO_2() &&
            real.geto2_K_No()    == coefficients.geto2_K_No() &&
            real.geto2_K_0()     == coefficients.geto2_K_0() &&
            real.geto2_K_1()     == coefficients.geto2_K_1() &&
            real.geto2_K_2()     == coefficients.geto2_K_2() &&
            real.geto2_K1_No()   == coefficients.geto2_K1_No() &&
            real.geto2_K1_0()    == coefficients.geto2_K1_0() &&
            real.geto2_K1_1()    == coefficients.geto2_K1_1() &&
            real.geto2_K1_2()    == coefficients.geto2_K1_2() &&
            real.geto2_K2_No()   == coefficients.geto2_K2_No() &&
            real.geto2_K2_0()    == coefficients.geto2_K2_0() &&
            real.geto2_K2_1()    == coefficients.geto2_K2_1() &&
            real.geto2_K2_2()    == coefficients.geto2_K2_2()) {
            
            return true;
            
        } else {
            return false;
        }
    }
    
    /**
     * Example: editing a cell makes the sets differ, so both buttons are enabled; Apply then makes
     * them equal while coeffsChanged stays true, leaving only Reset enabled; a Reset clears the
     * flag, disabling both.
     */
    private void checkButtonState() {
        boolean tableCurrent = isTableCurrent();
        
        if (!tableCurrent) {
            //enable the load button, table has data we can restore
            loadButton.setEnabled(true);
            //enable the store button, table has data we can write to memory
            storeButton.setEnabled(true);
        } else {
            if (coeffsChanged && tableCurrent) {
                //the table is the same as the hardware
                //but we did make a change to the table
                loadButton.setEnabled(true);
                //but since we made a change disable the store button
                storeButton.setEnabled(false);
            } else {
                //all we have is a copy of the table nothing has changed
                loadButton.setEnabled(false);
                storeButton.setEnabled(false);
            }
        }
        
    }
    
    /**
     * Working set that the text fields and table edits write into; ls450 only ever receives copies
     * of it.
     */
    private LS450Coefficients coefficients;
    /**
     * Device feature used for reading coefficients, applying them, saving them and loading them
     * from EEPROM.
     */
    private LS450_Functions ls450;
}
