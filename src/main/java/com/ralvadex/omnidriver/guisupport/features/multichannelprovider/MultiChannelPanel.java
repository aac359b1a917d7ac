/*
 * Lets the user view and change a multi-channel provider's settings: one check box per channel
 * marks it present, a deep-well check box toggles that mode, and a rotation combo picks the
 * channel mux. The constructor builds the layout and stores the provider. Then setupMultiChannel
 * reads the rotator state and channel count, creates the channel boxes and fills the combo with
 * the present channels. Each listener pushes its change to the provider. On an IOException the
 * deep-well and channel handlers put their box back, while the combo handler only prints.
 * setupMultiChannel leaves the rotation check box, label, combo and interpolation box hidden.
 */
package com.ralvadex.omnidriver.guisupport.features.multichannelprovider;

import com.ralvadex.omnidriver.features.multichannelprovider.MultiChannelProvider;
import com.ralvadex.omnidriver.guisupport.features.FeaturePanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class MultiChannelPanel extends FeaturePanel {
    
    /**
     * multiChannel must be set before setupMultiChannel, which reads every value from it;
     * initComponents runs first so the widgets it fills already exist.
     */
    public MultiChannelPanel(MultiChannelProvider mc) {
        initComponents();
        multiChannel = mc;
        featureName = ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/multichannelprovider/Bundle").getString("TTL_feature");
        setupMultiChannel();
    }
    
    private void initComponents() {//GEN-BEGIN:initComponents
        
        enableChannelLabel = new JLabel();
        deepWellCheckBox = new JCheckBox();
        // Both boxes start from isRotating's initial false, because the provider state is not read
        // until setupMultiChannel; their text is set again further down.
        enableRotationCheckBox = new JCheckBox(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/multichannelprovider/Bundle").getString("TXT_rotation"),isRotating);
        enableInterpolationCheckBox = new JCheckBox(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/multichannelprovider/Bundle").getString("TXT_rotation"),isRotating);
        enableRotationLabel = new JLabel();
        enableRotationComboBox = new JComboBox();
        channelPanel = new JPanel();
        
        setLayout(new GridBagLayout());
        
        setBorder(BorderFactory.createTitledBorder(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/multichannelprovider/Bundle").getString("TXT_functions")));
        
        setMaximumSize(new Dimension(750, 750));
        setName(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/multichannelprovider/Bundle").getString("TXT_features"));
        enableChannelLabel.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/multichannelprovider/Bundle").getString("TXT_enable")+":");
        enableChannelLabel.setVerticalAlignment(SwingConstants.TOP);
        enableChannelLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        // Grid rows: 0 the enable label, 1 the channel panel, 2 deep well, 3 the rotation box with
        // the combo in column 1, 4 the rotation label, 5 interpolation.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        add(enableChannelLabel, gridBagConstraints);
        
        deepWellCheckBox.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/multichannelprovider/Bundle").getString("TXT_deep_well"));
        deepWellCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        deepWellCheckBox.setHorizontalTextPosition(SwingConstants.LEFT);
        deepWellCheckBox.setMargin(new Insets(0, 0, 0, 0));
        deepWellCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                deepWellCheckBoxActionPerformed(evt);
            }
        });
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(deepWellCheckBox, gridBagConstraints);
        
        enableRotationCheckBox.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/multichannelprovider/Bundle").getString("TXT_rotation"));
        enableRotationCheckBox.setBorder(null);
        enableRotationCheckBox.setHorizontalAlignment(SwingConstants.LEFT);
        enableRotationCheckBox.setHorizontalTextPosition(SwingConstants.LEFT);
        enableRotationCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enableRotationCheckBoxActionPerformed(evt);
            }
        });
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(enableRotationCheckBox, gridBagConstraints);

        enableInterpolationCheckBox.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/multichannelprovider/Bundle").getString("TXT_interpolation"));
        enableInterpolationCheckBox.setBorder(null);
        enableInterpolationCheckBox.setHorizontalAlignment(SwingConstants.LEFT);
        enableInterpolationCheckBox.setHorizontalTextPosition(SwingConstants.LEFT);


        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(enableInterpolationCheckBox, gridBagConstraints);
        
        enableRotationLabel.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/multichannelprovider/Bundle").getString("TXT_rotation_through")+ ":");
        enableRotationLabel.setFocusable(false);
        enableRotationLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(enableRotationLabel, gridBagConstraints);
        
        enableRotationComboBox.setPreferredSize(new Dimension(50,19));
        enableRotationComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enableRotationComboBoxActionPerformed(evt);
            }
        });
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(enableRotationComboBox, gridBagConstraints);
        
        // The row count is fixed at eight, so with more than eight channel boxes GridLayout adds
        // columns.
        channelPanel.setLayout(new GridLayout(8, 1));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(channelPanel, gridBagConstraints);
        
    }
    
    /**
     * When the device call throws, the checkbox is set back to its earlier state and the
     * exception is printed.
     */
    private void deepWellCheckBoxActionPerformed(ActionEvent evt) {
        try {
            multiChannel.setDeepWellStatus(deepWellCheckBox.isSelected());
        } catch (IOException e) {
            // The box already shows the clicked value when this runs, so flipping it undoes the
            // click.
            deepWellCheckBox.setSelected(!deepWellCheckBox.isSelected());
            e.printStackTrace();
        }
        
    }
    
    private void enableRotationComboBoxActionPerformed(ActionEvent evt) {
        
        int c;
        // Acts only while rotating and when an item is selected; the null check covers a combo
        // emptied by refreshEnabledChannels. Items are channel indices as text, so item "3" parses
        // to 3 and is passed to setChannelMux.
        if(isRotating && enableRotationComboBox.getSelectedItem() != null){
            c=Integer.parseInt(enableRotationComboBox.getSelectedItem().toString());
            try{
                multiChannel.setChannelMux(c);
            }
            catch (IOException ioe) {
                // A failed mux change is only printed; the combo keeps showing the chosen channel.
                ioe.printStackTrace();
            }
            
        }
        
    }
    
    private void enableRotationCheckBoxActionPerformed(ActionEvent evt) {
        
        // Turning rotation on rebuilds the combo from the present channels before enabling it.
        // Turning it off only disables the combo and hides the interpolation box; the combo keeps
        // its items.
        if(enableRotationCheckBox.isSelected()){
            multiChannel.setRotatorEnabled(true);
            refreshEnabledChannels();
            enableRotationComboBox.setEnabled(true);
            isRotating=true;
            enableInterpolationCheckBox.setVisible(true);
        }
        else if(!enableRotationCheckBox.isSelected()){
            multiChannel.setRotatorEnabled(false);
            enableRotationComboBox.setEnabled(false);
            isRotating=false;
            enableInterpolationCheckBox.setVisible(false);
        }
        
    }
    
    
    
    public void setupMultiChannel(){
        // isRotating mirrors the provider's rotator state and gates the combo handler.
        isRotating = multiChannel.isRotatorEnabled();
        numChannels = multiChannel.getNumberOfChannels();
        showChannels();
        refreshEnabledChannels();
        enableRotationComboBox.setEnabled(isRotating);
        // The rotation controls are built and wired but hidden here, so only the channel boxes and
        // the deep-well box are shown.
        enableRotationCheckBox.setVisible(false);
        enableInterpolationCheckBox.setVisible(false);
        enableRotationLabel.setVisible(false);
        enableRotationComboBox.setVisible(false);
        
        
    }
    
    
    private void showChannels() {
        // cb is indexed by channel number, so cbActionPerformed can reach a box through the
        // channel passed to it.
        cb = new JCheckBox[numChannels];
        boolean[] c = multiChannel.getChannelsPresent();
        deepWellCheckBox.setSelected(multiChannel.isDeepWell());
        for (int i = 0; i < c.length; i++) {
            // The listener needs a final copy of i to capture, so each box reports its own
            // channel.
            final int ch = i;
            // The label is the bundle's channel text, a space and the index, so channel 2's label
            // ends in " 2".
            cb[i] = new JCheckBox(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/multichannelprovider/Bundle").getString("TXT_channel")+" "+i);
            channelPanel.add(cb[i]);
            if (c[i]) {
                cb[i].setSelected(true);
                
                
            } else {
                cb[i].setSelected(false);
            }
            cb[i].addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    cbActionPerformed(evt,ch);
                }
            });
            
            // These items do not last: setupMultiChannel calls refreshEnabledChannels next, which
            // clears the combo and adds back only the present channels.
            enableRotationComboBox.addItem(Integer.toString(i));
            
            
        }
    }
    
    /**
     * If setChannelPresent throws, the checkbox is set back to the provider's state and the
     * exception is printed.
     */
    private void cbActionPerformed(ActionEvent evt,int channel) {
        boolean state;
        try {
            // The source box already holds the new state, and that state is sent to the provider.
            state = ( ((JCheckBox)(evt.getSource())).isSelected() );
            multiChannel.setChannelPresent(channel, state);
            
            // The combo's choices follow the present channels, so each change here rebuilds them.
            refreshEnabledChannels();
            
        } catch (IOException ioe) {
            // Reads the provider back instead of flipping, so the box matches whatever state the
            // provider kept.
            cb[channel].setSelected(multiChannel.isChannelPresent(channel));
            ioe.printStackTrace();
            
            
        }
        
    }
    /**
     * Clears the combo and then adds the index of each present channel in ascending order. With
     * channels 0 and 2 present the items are "0" and "2"; with none present the combo stays empty.
     */
    public void refreshEnabledChannels(){
        enableRotationComboBox.removeAllItems();
        for( int i=0; i < numChannels; i++ ){
            if( multiChannel.isChannelPresent(i) ){
                enableRotationComboBox.addItem(Integer.toString(i));
                
            }
        }
        
    }
    
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel enableChannelLabel;
    
    private JCheckBox deepWellCheckBox;
    private JCheckBox enableRotationCheckBox;
    private JCheckBox enableInterpolationCheckBox;
    private JComboBox enableRotationComboBox;
    private JLabel enableRotationLabel;
    
    private JPanel channelPanel;
    /**
     * Holds the provider's channel count. It bounds the loop in refreshEnabledChannels.
     */
    private int numChannels;
    /**
     * Starts false, so the rotation and interpolation boxes are built unchecked; setupMultiChannel
     * later loads the provider's value.
     */
    private boolean isRotating = false;
    private boolean isInterpolating = false;
    private MultiChannelProvider multiChannel;
    /**
     * One box per channel, created in showChannels and indexed by channel number.
     */
    private JCheckBox[] cb;
    // End of variables declaration//GEN-END:variables
    
}
