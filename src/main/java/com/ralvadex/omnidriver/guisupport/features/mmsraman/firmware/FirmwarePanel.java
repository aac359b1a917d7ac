/*
 * Displays DSP, FPGA and USB firmware version strings read from a Firmware object and lets the
 * user upload a new firmware file. The constructor builds the layout, stores the firmware and
 * fills the three read-only version fields through updateFirmware. The update button leads through
 * a warning confirmation, a file chooser, an optional calibration save into the chosen file's
 * directory, and then an upload picked by the chooser's reported file type; afterwards the version
 * fields are re-read. The checkbox only toggles the saveCalibration flag, which the update handler
 * reads once a file is approved.
 */
package com.ralvadex.omnidriver.guisupport.features.mmsraman.firmware;

import com.ralvadex.omnidriver.guisupport.dialogs.UpdateFirmwareFileChooser;
import com.ralvadex.omnidriver.guisupport.features.FeaturePanel;
import com.ralvadex.omnidriver.guisupport.features.mmsraman.calibration.CalibrationFileHandler;
import com.ralvadex.omnidriver.spectrometer.mmsraman.features.firmware.Firmware;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FirmwarePanel extends FeaturePanel {
    /**
     * Source of the version strings and target of every upload; updateFirmware and the update
     * handler both dereference it, so it must be assigned before updateFirmware is first called.
     */
    private Firmware firmware;

    /**
     * Created once per panel, so the same chooser instance serves every click of the update
     * button; its getFileType result decides which upload method runs.
     */
    UpdateFirmwareFileChooser chooser = new UpdateFirmwareFileChooser(UpdateFirmwareFileChooser.MMS_RAMAN);

    /**
     * Creates new form FirmwarePanel
     */
    public FirmwarePanel(Firmware firmware) {
        // initComponents must run first, because updateFirmware below writes into the text fields
        // it creates.
        initComponents();
        this.firmware = firmware;
        featureName = ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/firmware/Bundle").getString("TTL_feature");
        updateFirmware();
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        fx2Panel = new JPanel();
        dspFWLabel = new JLabel();
        dspFWTextBox = new JTextField();
        fpgaPanel = new JPanel();
        fpgaFWLabel = new JLabel();
        fpgaFWTextBox = new JTextField();
        usbPanel = new JPanel();
        usbFWLabel = new JLabel();
        usbFWTextBox = new JTextField();
        updatePanel = new JPanel();
        updateButton = new JButton();
        calibrationPanel = new JPanel();
        currentCheckBox = new JCheckBox();

        // Sections stack in one column by gridy. The DSP section is added first with relative
        // placement, so it lands in row 0; FPGA is row 1, USB row 2, calibration row 3 and the
        // update button row 4.
        setLayout(new java.awt.GridBagLayout());

        fx2Panel.setLayout(new java.awt.GridBagLayout());

        fx2Panel.setBorder(BorderFactory.createTitledBorder(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/firmware/Bundle").getString("TXT_dsp")));
        dspFWLabel.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/firmware/Bundle").getString("LBL_dsp_version") + ": ");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fx2Panel.add(dspFWLabel, gridBagConstraints);

        // Version fields are display-only; updateFirmware is the only code that writes them.
        dspFWTextBox.setEditable(false);
        dspFWTextBox.setMinimumSize(new Dimension(60, 20));
        dspFWTextBox.setPreferredSize(new Dimension(60, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fx2Panel.add(dspFWTextBox, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        // BOTH fill stretches each section across its cell, so the titled borders line up at the
        // width of the widest section.
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        add(fx2Panel, gridBagConstraints);

        fpgaPanel.setLayout(new java.awt.GridBagLayout());

        fpgaPanel.setBorder(BorderFactory.createTitledBorder(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/firmware/Bundle").getString("TXT_fpga")));
        fpgaFWLabel.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/firmware/Bundle").getString("LBL_fpga_version") + ": ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fpgaPanel.add(fpgaFWLabel, gridBagConstraints);

        fpgaFWTextBox.setEditable(false);
        fpgaFWTextBox.setMinimumSize(new Dimension(60, 20));
        fpgaFWTextBox.setPreferredSize(new Dimension(60, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 0, 5, 5);
        fpgaPanel.add(fpgaFWTextBox, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        add(fpgaPanel, gridBagConstraints);

        usbPanel.setLayout(new java.awt.GridBagLayout());

        usbPanel.setBorder(BorderFactory.createTitledBorder(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/firmware/Bundle").getString("TXT_usb")));
        usbFWLabel.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/firmware/Bundle").getString("LBL_usb_version") + ": ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        usbPanel.add(usbFWLabel, gridBagConstraints);

        usbFWTextBox.setEditable(false);
        usbFWTextBox.setMinimumSize(new Dimension(60, 20));
        usbFWTextBox.setPreferredSize(new Dimension(60, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        usbPanel.add(usbFWTextBox, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        add(usbPanel, gridBagConstraints);

        updatePanel.setLayout(new java.awt.GridBagLayout());

        updatePanel.setBorder(BorderFactory.createTitledBorder(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/firmware/Bundle").getString("TXT_update_firmware")));
        updateButton.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/firmware/Bundle").getString("TXT_update_firmware"));
        // The listener only forwards to updateButtonActionPerformed, which runs the confirm,
        // choose, save and upload steps in sequence.
        updateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                updateButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new Insets(10, 5, 5, 5);
        updatePanel.add(updateButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        add(updatePanel, gridBagConstraints);

        calibrationPanel.setBorder(BorderFactory.createTitledBorder(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/firmware/Bundle").getString("TXT_cal_source")));
        currentCheckBox.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/firmware/Bundle").getString("TXT_save_cal"));
        // Zero border and margin keep the checkbox flush inside the titled calibration border.
        currentCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        currentCheckBox.setMargin(new Insets(0, 0, 0, 0));
        currentCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                currentCheckBoxActionPerformed(evt);
            }
        });
        calibrationPanel.add(currentCheckBox);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        add(calibrationPanel, gridBagConstraints);
    }

    /**
     * Event handler for the save cal to file check box.
     *
     * @param evt ActionEvent
     */
    private void currentCheckBoxActionPerformed(ActionEvent evt) {
        // Only records the choice. The calibration is written later, and only if the user then
        // confirms the warning and approves a file in the update flow.
        saveCalibration = currentCheckBox.isSelected();
    }

    private void updateButtonActionPerformed(ActionEvent evt) {

        // Any response other than OK, including closing the dialog, skips the chooser, the upload
        // and the version refresh.
        int response = JOptionPane.showConfirmDialog(null, ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/firmware/Bundle").getString("TXT_upload_warning"), ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/firmware/Bundle").getString("TXT_firmware_update"),
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE);

        // handle user response from dialog, only proceed if 'ok' is selected
        if (response == JOptionPane.OK_OPTION) {
            // user selected 'ok'

            // obtain a selection of a file from the user
            int ret = chooser.showDialog(this, ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/firmware/Bundle").getString("TXT_update"));

            // Cancelling the chooser skips the calibration save and the upload, but still falls
            // through to updateFirmware below.
            if (ret == JFileChooser.APPROVE_OPTION) {
                File file = chooser.getSelectedFile();
                // The size is read once here and passed along with the file to whichever update
                // method runs; File.length returns 0 for a file that does not exist.
                long fileSize = file.length();
                // The type comes from the chooser rather than from anything this method inspects;
                // the switch below maps it to an upload method.
                int fileType = chooser.getFileType();

                //if user has selected the 'Save Calibration' option, initiate saving of
                //calibration data to the selected file's directory
                if (saveCalibration) {
                    // Saved before the upload starts, into the selected file's directory. For a
                    // file at /fw/new.hex the target is /fw plus the platform separator, giving
                    // /fw/.
                    CalibrationFileHandler cfh = new CalibrationFileHandler(this);

                    // Uses the spectrometer reported by the firmware object as the source of the
                    // calibration data.
                    cfh.saveCalibration(firmware.getSpectrometer(), file.getParent() + File.separator);
                }

                //switch on file type
                try {
                    // FX2, DSP and FPGA files are uploaded by type. -1 is rejected through the
                    // same IOException path as upload errors. Any other value uploads nothing.
                    // Errors are printed and shown to the user in a message dialog.
                    switch (fileType) {
                        // Case labels must be distinct, so none of the chooser's FX2, DSP or FPGA
                        // constants can equal -1.
                        case -1:
                            throw new IOException("Invalid file type.");
                        case UpdateFirmwareFileChooser.FX2:
                            firmware.updateFX2(file, fileSize);
                            break;
                        case UpdateFirmwareFileChooser.DSP:
                            firmware.updateDSP(file, fileSize);
                            break;
                        case UpdateFirmwareFileChooser.FPGA:
                            firmware.updateFPGA(file, fileSize);
                            break;
                        default:
                            break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // The exception message is shown as-is; for the invalid type case that is the
                    // text thrown above.
                    JOptionPane.showMessageDialog(this, e.getMessage(), ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/mmsraman/firmware/Bundle").getString("TXT_firmware_update"),
                            JOptionPane.ERROR_MESSAGE);
                }

            }
            // Re-reads all three versions on every OK path, whether the upload ran, failed, or the
            // chooser was cancelled.
            updateFirmware();
        } else if (response == JOptionPane.NO_OPTION) {
            return;
        }
    }

    /**
     * Fills each text field from its getter on every call. The panel caches nothing, so the fields
     * show whatever the firmware object reports at that moment.
     */
    private void updateFirmware() {
        dspFWTextBox.setText(firmware.getDSPFirmwareVersion());
        fpgaFWTextBox.setText(firmware.getFPGAFirmwareVersion());
        usbFWTextBox.setText(firmware.getUSBFirmwareVersion());
    }


    // Variables declaration - do not modify
    private boolean saveCalibration = false;
    private JPanel calibrationPanel;
    private JCheckBox currentCheckBox;
    private JLabel dspFWLabel;
    private JTextField dspFWTextBox;
    private JLabel fpgaFWLabel;
    private JTextField fpgaFWTextBox;
    private JPanel fpgaPanel;
    private JPanel fx2Panel;
    private JButton updateButton;
    private JPanel updatePanel;
    private JLabel usbFWLabel;
    private JTextField usbFWTextBox;
    private JPanel usbPanel;
    // End of variables declaration
}
