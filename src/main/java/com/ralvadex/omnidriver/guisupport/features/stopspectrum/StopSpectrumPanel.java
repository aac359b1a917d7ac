/*
 * Builds a small panel around a StopSpectrum feature passed to the constructor, which lays out the
 * button, stores the feature and then sets featureName from the package bundle. A click goes
 * through the anonymous listener to the handler, which calls stopSpectralAcquisition on the stored
 * feature. The handler's error dialog uses featureName as its title.
 */
package com.ralvadex.omnidriver.guisupport.features.stopspectrum;

import com.ralvadex.omnidriver.features.stopspectrum.StopSpectrum;
import com.ralvadex.omnidriver.guisupport.features.FeaturePanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.border.TitledBorder;

/**
 * Panel with a single button that asks the device to stop its current spectral acquisition.
 */
public class StopSpectrumPanel
    extends FeaturePanel
{
    /**
     * Stays null when the constructor is given null, which the click handler checks before use.
     */
    private StopSpectrum stop = null;
    private JButton stopAcquisitionButton;
    
    public StopSpectrumPanel(StopSpectrum ss)
    {
        super();
        
        initComponents();
        
        // The handler reads this field when clicked, not when the listener is registered, so
        // assigning it after initComponents still takes effect.
        stop = ss;
        
        featureName = ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/stopspectrum/Bundle").
            getString("TTL_feature"); // NOI18N
    }
    
    private void initComponents()
    {
        stopAcquisitionButton = new JButton();
        
        setLayout(new GridBagLayout());
        // A missing bundle or key here throws MissingResourceException and construction fails.
        setBorder(new TitledBorder(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/stopspectrum/Bundle").getString("TXT_interruption"))); // NOI18N
        stopAcquisitionButton.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/stopspectrum/Bundle")
                                                     .getString("TXT_stop")); // NOI18N
        stopAcquisitionButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt) 
            {
                stopAcquisitionButtonActionPerformed(evt);
            }
        });
        
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        // Default fill and anchor keep the button at its preferred size, centred, with a 10-pixel
        // margin on each side.
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        this.add(stopAcquisitionButton, gridBagConstraints);
    }
    
    private void stopAcquisitionButtonActionPerformed(ActionEvent evt)
    {
        // A null feature makes the button do nothing. An IOException is printed and shown to the
        // user in an error dialog.
        if (null != stop)
        {
            try
            {
                stop.stopSpectralAcquisition();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                // The dialog title is the localized feature name set in the constructor.
                JOptionPane.showMessageDialog(this, e.toString(), featureName, JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
