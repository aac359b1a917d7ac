/*
 * Builds a titled two-row panel in which a spinner sets the pixel binning factor and a read-only
 * field shows the pixel count for the factor the provider holds. The constructor builds the
 * widgets first, then installs a spinner model bounded by the provider's own minimum and maximum
 * with step 1, and only then stores the provider and fills the count. From then on, each spinner
 * change writes the factor to the provider and re-reads the count from it. A failed write raises
 * an error dialog.
 */
package com.ralvadex.omnidriver.guisupport.features.resolution;

import com.ralvadex.omnidriver.features.resolution.PixelBinningGUIProvider;
import com.ralvadex.omnidriver.guisupport.features.FeaturePanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Sets the pixel binning factor with a spinner between the feature's minimum and maximum, and
 * shows the number of pixels the current factor gives.
 */
public class PixelBinningPanel extends FeaturePanel {

    /**
     * Stays null until the spinner model is installed; factorSpinnerStateChanged tests it before
     * each write, and showPixelCount needs it set.
     */
    private PixelBinningGUIProvider pixelBinning = null;

    /**
     * If the provider reports a current factor outside its own minimum and maximum, the
     * SpinnerNumberModel constructor throws IllegalArgumentException and no panel is built.
     */
    public PixelBinningPanel(PixelBinningGUIProvider pb) {
        super();
        initComponents();
        // featureName is inherited from FeaturePanel and gets the same bundle text as the border
        // title.
        featureName = ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/resolution/Bundle").getString("TTL_feature");
        // The model is set while pixelBinning is still null, so the spinner handler ignores it.
        factorSpinner.setModel(new SpinnerNumberModel(pb.getPixelBinningFactor(),
                pb.getMinimumBinningFactor(), pb.getMaximumBinningFactor(), 1));
        pixelBinning = pb;
        // Fills the count once here, because the initial model value was set while the handler
        // still skipped its work.
        showPixelCount();
    }

    /**
     * Lays out a two-by-two grid: right-aligned labels in column 0, horizontally filled inputs in
     * column 1, with 10-pixel insets at the panel's outer edges and 5 between cells.
     */
    private void initComponents() {
        factorLabel = new JLabel();
        factorSpinner = new JSpinner();
        pixelCountLabel = new JLabel();
        pixelCountField = new JTextField();

        ResourceBundle bundle = ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/resolution/Bundle");
        setLayout(new GridBagLayout());
        setBorder(new TitledBorder(bundle.getString("TTL_feature")));

        factorLabel.setText(bundle.getString("LBL_binning_factor"));
        // Links the label to the spinner, so its mnemonic and accessible name refer to it.
        factorLabel.setLabelFor(factorSpinner);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(10, 10, 5, 5);
        add(factorLabel, gridBagConstraints);

        // The listener is attached to the spinner, not its model, so it keeps receiving changes
        // after the constructor replaces the model.
        factorSpinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                factorSpinnerStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(10, 0, 5, 10);
        add(factorSpinner, gridBagConstraints);

        pixelCountLabel.setText(bundle.getString("LBL_pixel_count"));
        pixelCountLabel.setLabelFor(pixelCountField);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 10, 10, 5);
        add(pixelCountLabel, gridBagConstraints);

        // Only showPixelCount writes this field; trailing alignment keeps the digits at the right
        // and 6 columns sets its preferred width.
        pixelCountField.setEditable(false);
        pixelCountField.setHorizontalAlignment(SwingConstants.TRAILING);
        pixelCountField.setColumns(6);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 0, 10, 10);
        add(pixelCountField, gridBagConstraints);
    }

    /**
     * The spinner value is an Integer because the model was built from int arguments. When the
     * write throws IOException, the spinner keeps the value the user chose, while the field is
     * refreshed from the provider.
     */
    private void factorSpinnerStateChanged(ChangeEvent evt) {
        if (null != pixelBinning) {
            try {
                pixelBinning.setPixelBinningFactor(((Integer) factorSpinner.getValue()).intValue());
            } catch (IOException ioe) {
                JOptionPane.showMessageDialog(this, ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/resolution/Bundle").getString("TXT_could_not_set_error"), ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/resolution/Bundle").getString("TTL_error"), JOptionPane.ERROR_MESSAGE);
            }
            // Runs after both success and failure, so the field always reflects what the provider
            // reports, not what the spinner shows.
            showPixelCount();
        }
    }

    /** Shows the pixel count of the factor the feature holds, which stays the old one after a failed set. */
    private void showPixelCount() {
        // Reads the factor back from the provider before asking for its count. For example, if a
        // set to 3 failed and the provider still holds 2, the count shown is the one for 2.
        pixelCountField.setText(String.valueOf(pixelBinning.getPixelCountForBinningFactor(pixelBinning.getPixelBinningFactor())));
    }

    // Variables declaration
    private JLabel factorLabel;
    private JSpinner factorSpinner;
    private JLabel pixelCountLabel;
    private JTextField pixelCountField;
    // End of variables declaration
}
