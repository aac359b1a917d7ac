package com.ralvadex.omnidriver.guisupport.features.ls450functions;

import com.ralvadex.omnidriver.features.ls450functions.LS450_Functions;
import com.ralvadex.omnidriver.guisupport.features.FeaturePanel;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

/**
 *  LS450 Functions Panel
 *	Allows the user to set LS450 specific functions such
 *  as the pulsed LED mode
 */
public class LS450_FunctionsPanel extends FeaturePanel {

    /**
     * May be null. The checkbox then toggles without contacting any device.
     */
    private LS450_Functions ls450;
    private JCheckBox enableLEDPulseCheckBox;
    
    /**
     *  Creates a new LS450 functions panel
     */
    public LS450_FunctionsPanel(LS450_Functions ls450_functions) {

        // Components are built before ls450 is assigned. The listener reads ls450 only on a click,
        // which comes after construction.
        initComponents();
        ls450 = ls450_functions;
        this.featureName = 
            ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/ls450functions/Bundle").getString("TTL_feature");

    }

    /** 
     *  Initialize the panel
     */
    private void initComponents() {

        enableLEDPulseCheckBox = new JCheckBox();

        setBorder(BorderFactory.createTitledBorder(
            ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/ls450functions/Bundle").getString("TXT_ls450_functions")));
        enableLEDPulseCheckBox.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/"+
          "ls450functions/Bundle").getString("TXT_pulsed_led_mode")+": ");
        enableLEDPulseCheckBox.setHorizontalAlignment(SwingConstants.CENTER);
        // Places the label text, which ends in ": ", before the box.
        enableLEDPulseCheckBox.setHorizontalTextPosition(SwingConstants.LEADING);
        enableLEDPulseCheckBox.setMargin(new Insets(5, 5, 5, 5));
        enableLEDPulseCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enableLEDPulseCheckBoxActionPerformed(evt);
            }
        });

        add(enableLEDPulseCheckBox);
    }

    private void enableLEDPulseCheckBoxActionPerformed(ActionEvent evt) {

        // Each click sends the box's new state to the device. On IOException the trace is printed
        // and the box returns to its previous state since the device was not changed.
        boolean on = enableLEDPulseCheckBox.isSelected();
        if (null != ls450){
        	try{
        		ls450.setLEDMode(on);	
        	}catch(IOException e){
        		e.printStackTrace();
        		enableLEDPulseCheckBox.setSelected(!on);
        }
	}
    }
}
