/*
 * Lets a user type bytes as hex text, exchange them over an SPIBus and see the reply as hex. The
 * constructor builds the widgets, then finishSetup sets the inherited featureName and clears the
 * sample text, and only then stores the bus. A Send click parses the lower text area into a byte
 * array and passes it with its length to getSPIBytes. It then prints the sent bytes to standard
 * output and writes the returned bytes, or an error or hint, into the read-only upper area.
 */
package com.ralvadex.omnidriver.guisupport.features.spibus;

import com.ralvadex.omnidriver.features.spibus.SPIBus;
import com.ralvadex.omnidriver.guisupport.features.FeaturePanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

public class SPIBusPanel
    extends FeaturePanel
{
    /**
     * Stays null until the constructor's last step; the send handler checks it and does nothing
     * while it is null.
     */
    private SPIBus spi = null;
    private JTextArea receivedByteArea;
    private JTextArea sendingByteArea;
    private JButton sendButton;
    private JLabel receivedLabel;
    private JSeparator jSeparator1;
    
    public SPIBusPanel(SPIBus bus)
    {
        super();
        
        // Layout all the GUI components.
        initComponents();
        
        finishSetup();
        
        // Keep the bus instance.
        spi = bus;
    }
    
    /**
     * Lays out a two-column grid: row 0 holds the received label and area, row 1 a separator
     * across both columns, and row 2 the Send button and the editable text area.
     */
    private void initComponents()
    {
        receivedLabel = new JLabel();
        receivedByteArea = new JTextArea();
        sendingByteArea = new JTextArea();
        sendButton = new JButton();
        jSeparator1 = new JSeparator();
        
        setLayout(new GridBagLayout());
        setBorder(new TitledBorder(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/spibus/Bundle").getString("TXT_spi_comms"))); // NOI18N
        receivedLabel.setText(
            ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/spibus/Bundle").getString("LBL_received") + ":"); // NOI18N
        
        // gridx and gridy are left at RELATIVE here, so the label lands in column 0 of row 0 and
        // the received area next to it.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new Insets(10, 10, 5, 5);
        this.add(receivedLabel, gridBagConstraints);
        
        // The read-only reply area takes the look-and-feel's button background, unlike the
        // editable area below it.
        receivedByteArea.setBackground(UIManager.getDefaults().getColor("Button.background"));
        receivedByteArea.setColumns(32);
        receivedByteArea.setEditable(false);
        receivedByteArea.setLineWrap(true);
        receivedByteArea.setRows(3);
        // Sample text only; finishSetup clears both areas after the layout is built.
        receivedByteArea.setText("0123456789ABCDEF0123456789ABCDEF0123456789ABCDEF0123456789ABC");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(10, 0, 5, 10);
        this.add(receivedByteArea, gridBagConstraints);
        
        sendingByteArea.setColumns(32);
        sendingByteArea.setLineWrap(true);
        sendingByteArea.setRows(3);
        sendingByteArea.setText("0123456789ABCDEF0123456789ABCDEF0123456789ABCDEF0123456789ABC");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(5, 0, 10, 10);
        this.add(sendingByteArea, gridBagConstraints);
        
        sendButton.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/spibus/Bundle").getString("LBL_send")); // NOI18N
        sendButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                sendButtonActionPerformed(evt);
            }
        });
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 10, 10, 5);
        this.add(sendButton, gridBagConstraints);
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(3, 0, 3, 0);
        this.add(jSeparator1, gridBagConstraints);
    }
    
    /**
     * Reads the typed text as hex digit pairs, one byte per pair. With a null bus the button does
     * nothing. A character that is not a hex digit, a space included, sends nothing and shows a
     * hint instead.
     */
    private void sendButtonActionPerformed(ActionEvent evt)
    {
        if (null != spi)
        {
            String outString = sendingByteArea.getText();
            // For "ABC", length 3 gives (3+1)/2 = 2 bytes. Empty text gives 0 bytes, so the loop
            // is skipped and an empty array is sent.
            int outLength = (outString.length() + 1) / 2; // ceil(string length/2).
            byte[] outBytes = new byte[outLength];
            byte[] nibbles = new byte[2];
            
            for (int i = 0; i < outLength; i++)
            {
                char hiChar = outString.charAt(2 * i);
                char loChar = '0';
                // An odd last digit has no partner: for "ABC" at i = 1, the test 3 >= 4 fails and
                // loChar stays '0', so the bytes are 0xAB and 0xC0.
                if (outString.length() >= 2 * i + 2)
                {
                    loChar = outString.charAt(2 * i + 1);
                }
                // Character.digit returns -1 for any character that is not a hex digit, so "1G"
                // stops here before any transfer, and the hint replaces the received text.
                if (Character.digit(hiChar, 16) < 0 || Character.digit(loChar, 16) < 0)
                {
                    receivedByteArea.setText(ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/spibus/Bundle").getString("TXT_info"));
                    return;
                }
                // Ensure only 2 nibbles.
                outBytes[i] = (byte) (((Character.digit(hiChar, 16) << 4) & 0xF0) + (Character.digit(loChar, 16) & 0xF));
            } // for each outbound byte
            
            // Stays null if the transfer throws, and then the received area shows the error
            // instead.
            byte[] inBytes = null;
            try
            {
                // outLength always equals outBytes.length here.
                inBytes = spi.getSPIBytes(outBytes, outLength);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                receivedByteArea.setText(e.toString());
                return;
            }
            
            // Only reached after a transfer that did not throw; the sent bytes go to standard
            // output, not to the panel.
            System.out.println(
                ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/spibus/Bundle").getString("LBL_sent") + ": " + "0x" +
                bytesToHex(outBytes)); // NOI18N
            // A null reply leaves the received area as it was.
            if (null != inBytes)
            {
                receivedByteArea
                    .setText("0x" + bytesToHex(inBytes)); // NOI18N
            }
        } // spi
    }
    
    /**
     * Renders each byte as two lowercase hex digits plus a space, e.g. {0xAB, 0x05} gives "ab 05
     * "; an empty array gives an empty string.
     */
    private String bytesToHex(byte[] bytes)
    {
        String retval = new String();
        for (int i = 0; i < bytes.length; i++)
        {
            // Masking before the shift keeps h in 0..15 even for negative bytes: (byte) 0xAB gives
            // h = 10 and l = 11.
            int h = (bytes[i] & 0xF0) >> 4; // 0xHL ===> 0x0H
            int l = (bytes[i] & 0x0F);
            retval += Integer.toHexString(h) + Integer.toHexString(l) + " "; // NOI18N
        }
        return retval;
    }
    
    /**
     * Must run after initComponents, since it clears the text areas that method creates and fills
     * with sample text.
     */
    private void finishSetup()
    {
        featureName = ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/spibus/Bundle").
            getString("TTL_feature"); // NOI18N
        
        sendingByteArea.setText("");
        receivedByteArea.setText("");
    }
}
