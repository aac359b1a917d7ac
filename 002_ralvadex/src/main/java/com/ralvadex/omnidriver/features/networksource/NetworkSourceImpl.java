package com.ralvadex.omnidriver.features.networksource;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.NetworkSpectrometer;

/**
 * <p>
 * This feature implementaion is used for network connected spectrometers.
 */

public class NetworkSourceImpl extends USBFeature implements NetworkSourceGUIProvider {
    
    /**
     * Is given in the constructor and must not be null, because the constructor reads its address
     * and port.
     */
    private NetworkSpectrometer spectrometer = null;
    
    private String sourceAddress = null;
    
    private int sourcePort = 0;
    
    /**
     * Creates an instance of the NetworkSourceImpl object
     * associated with the given usb and spectrometer
     */
    public NetworkSourceImpl(USBInterface usb, NetworkSpectrometer spec) {
        super(usb);
        spectrometer = spec;
        
        // Keep the address and port for reconnecting
        sourceAddress = spectrometer.getAddress();
        sourcePort = spectrometer.getPort();
        
        panelPath = "com.ralvadex.omnidriver.guisupport.features";
    }
    
    protected String featurePath = "networksource.NetworkSourcePanel";
    
    /** Connects to the spec at the specified address and port
     *  @param address The IP address of the spectrometer
     */
    public void connectToSource(String address,int port) {
        // Address and port are stored before connecting, so reconnect reuses them even if this
        // connect fails. A null address throws NullPointerException here.
        sourceAddress = new String(address);
        sourcePort = port;
        spectrometer.connectToSource(address, port);
        isConnected();
    }
    
    public boolean isConnected() {
        return spectrometer.isConnected();
    }
    
    /**
     * This is what tells the GUI which panels should show up on the FeaturePanel
     */
    public String[] getFeatureGUIClassnames() {
        return new String[] {
            this.panelPath + "." + featurePath
        };
    }
    
    public void disconnect() {
        spectrometer.disconnect();
    }
    
    /**
     * Throws IllegalStateException when no address is known. Otherwise it disconnects first and
     * then connects again with the stored address and port.
     */
    public void reconnect() throws IllegalStateException {
        if ( null == sourceAddress )
            throw new IllegalStateException( "Cannot reconnect if never previously told to connectToSource" );
        
        disconnect();
        connectToSource( this.sourceAddress, this.sourcePort );
    }
    
    public String getAddress() {
        return sourceAddress;
    }
    
    public int getPort() {
        return sourcePort;
    }
}
