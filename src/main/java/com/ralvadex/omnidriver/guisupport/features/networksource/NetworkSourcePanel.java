/*
 * Shows the network source's address, port and connection state, with connect, disconnect and
 * reconnect buttons. initComponents creates and places the widgets. showSource then fills them
 * from the provider, once in the constructor and again after each button's call, so the fields
 * show what the provider reports after the last action. Only Connect reads the widgets: it sends
 * the typed address and the spinner's port.
 */
package com.ralvadex.omnidriver.guisupport.features.networksource;

import com.ralvadex.omnidriver.features.networksource.NetworkSourceGUIProvider;
import com.ralvadex.omnidriver.guisupport.features.FeaturePanel;

/**
 * Shows the address and port of a network spectrometer and whether it is connected. Connect
 * connects to the address and port typed in, Disconnect closes the connection and Reconnect
 * connects again to the address and port last used; each then shows the source's state again.
 */
public class NetworkSourcePanel extends FeaturePanel {
    private NetworkSourceGUIProvider networkSource = null;

    public NetworkSourcePanel(NetworkSourceGUIProvider networkSource) {
        // Stored before initComponents and showSource, because showSource reads everything it
        // displays from it.
        this.networkSource = networkSource;
        featureName = java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/networksource/Bundle").getString("TTL_feature"); // NOI18N
        initComponents();
        // Must follow initComponents, because it writes into the fields and spinner created there.
        showSource();
    }

    /**
     * Creates every widget first, then adds each one with its own GridBagConstraints in reading
     * order, from row 0 to row 3.
     */
    private void initComponents() {
        addressLabel = new javax.swing.JLabel();
        addressField = new javax.swing.JTextField();
        portLabel = new javax.swing.JLabel();
        // The interface gives no limits, so the spinner has none; "#" shows the port without
        // grouping.
        portSpinner = new javax.swing.JSpinner(new javax.swing.SpinnerNumberModel(Integer.valueOf(0), null, null, Integer.valueOf(1)));
        connectedLabel = new javax.swing.JLabel();
        connectedField = new javax.swing.JTextField();
        connectButton = new javax.swing.JButton();
        disconnectButton = new javax.swing.JButton();
        reconnectButton = new javax.swing.JButton();

        setLayout(new java.awt.GridBagLayout());

        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/networksource/Bundle"); // NOI18N
        addressLabel.setText(bundle.getString("LBL_address")); // NOI18N
        addressLabel.setLabelFor(addressField);
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 5, 5);
        add(addressLabel, gridBagConstraints);

        addressField.setColumns(15);
        gridBagConstraints = new java.awt.GridBagConstraints();
        // The address field spans columns 1 and 2, so it lines up with the two right-hand buttons
        // below.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 5, 10);
        add(addressField, gridBagConstraints);

        portLabel.setText(bundle.getString("LBL_port")); // NOI18N
        portLabel.setLabelFor(portSpinner);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 5, 5);
        add(portLabel, gridBagConstraints);

        // Replaces the default number editor. showSource later overwrites the initial 0 with the
        // provider's port, so 8080 shows as 8080, not 8,080.
        portSpinner.setEditor(new javax.swing.JSpinner.NumberEditor(portSpinner, "#"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        add(portSpinner, gridBagConstraints);

        connectedLabel.setText(bundle.getString("LBL_connected")); // NOI18N
        connectedLabel.setLabelFor(connectedField);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 10, 5);
        add(connectedLabel, gridBagConstraints);

        // Read-only: it only shows the yes or no text that showSource picks from isConnected.
        connectedField.setEditable(false);
        connectedField.setColumns(4);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 10, 0);
        add(connectedField, gridBagConstraints);

        connectButton.setText(bundle.getString("LBL_connect")); // NOI18N
        connectButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                connectButtonActionPerformed(evt);
            }
        });
        // The three buttons share row 3, one in each of columns 0 to 2, under the label and value
        // columns above.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 10, 5);
        add(connectButton, gridBagConstraints);

        disconnectButton.setText(bundle.getString("LBL_disconnect")); // NOI18N
        disconnectButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                disconnectButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 10, 5);
        add(disconnectButton, gridBagConstraints);

        reconnectButton.setText(bundle.getString("LBL_reconnect")); // NOI18N
        reconnectButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                reconnectButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 10, 10);
        add(reconnectButton, gridBagConstraints);
    }

    private void connectButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Sends the address text as typed and the spinner's Integer value. The outcome shows only
        // through the refreshed fields.
        networkSource.connectToSource(addressField.getText(), ((Integer) portSpinner.getValue()).intValue());
        showSource();
    }

    private void disconnectButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // After disconnecting, showSource refreshes the connected field and also rewrites the
        // address and port from the provider.
        networkSource.disconnect();
        showSource();
    }

    private void reconnectButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Uses the provider's own address and port, so edits in the address field or spinner are
        // ignored and then overwritten by showSource.
        networkSource.reconnect();
        showSource();
    }

    /** Shows the source's address, port and connection state. */
    private void showSource() {
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/ralvadex/omnidriver/guisupport/features/networksource/Bundle"); // NOI18N
        // Overwrites anything typed into the address field or spinner, including edits never sent
        // with Connect.
        addressField.setText(networkSource.getAddress());
        // The spinner has no change listener, so setting it here sends nothing back to the
        // provider.
        portSpinner.setValue(Integer.valueOf(networkSource.getPort()));
        // Both the yes and the no text come from the bundle, so the field shows a word from the
        // bundle rather than a boolean.
        connectedField.setText(bundle.getString(networkSource.isConnected() ? "TXT_yes" : "TXT_no")); // NOI18N
    }

    private javax.swing.JLabel addressLabel;
    private javax.swing.JTextField addressField;
    private javax.swing.JLabel portLabel;
    private javax.swing.JSpinner portSpinner;
    private javax.swing.JLabel connectedLabel;
    private javax.swing.JTextField connectedField;
    private javax.swing.JButton connectButton;
    private javax.swing.JButton disconnectButton;
    private javax.swing.JButton reconnectButton;
}
