package com.ralvadex.omnidriver.features.networksource;

/**
 * Connection to a spectrometer reached by IP address and port.
 */
public interface NetworkSource {
    
    /**
     * Connects to the network spectrometer known by IP address and port
     *
     */
    void connectToSource(String address, int port);
    
    boolean isConnected();
    
    void disconnect();
    
    void reconnect();
    
    String getAddress();
    
    int getPort();
}
