package com.ralvadex.omnidriver.features.networksource;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.NetworkSpectrometer;

/**
 * <code> NetworkSourceImpl </code> is an
 * implementation of <code> NetworkSource </code>:
 * it provides information about the source address
 * and port of this <code>Spectrometer</code>, if any,
 * as well as the ability to connect to a source address and port
 * if this <code> Spectrometer </code> is really a
 * network interface for a networked <code> Spectrometer </code>
 *
 */

public class NetworkSourceImpl
extends USBFeature implements NetworkSourceGUIProvider{

	private NetworkSpectrometer spectrometer = null;
	private String sourceAddress = null;
	private int sourcePort = 0;

	public NetworkSourceImpl(USBInterface usb, NetworkSpectrometer spec){
		super(usb);
		spectrometer = spec;		
		
		// Starts with the spectrometer's current address and port, so reconnect works without a
		// prior connectToSource as long as that address is not null.
		this.sourceAddress = spectrometer.getAddress();
		this.sourcePort = spectrometer.getPort();
		// Together with featurePath this gives the panel class name, for example
		// com.ralvadex.omnidriver.guisupport.features.networksource.NetworkSourcePanel.
		this.panelPath = "com.ralvadex.omnidriver.guisupport.features";
	}

	protected String featurePath = "networksource.NetworkSourcePanel";

  /**
   * Connect to specified source address and port.
   */
  public void connectToSource(String address, int port) {
		// A null address throws here before any state changes. Otherwise the target is stored
		// before connecting, so reconnect uses it even if the connect did not succeed.
		this.sourceAddress = new String(address);
		this.sourcePort = port;
		spectrometer.connectToSource(address, port);
		isConnected();
	}


  /**
   * Return whether we are connected to a source address.
   */
  public boolean isConnected() {
	  return spectrometer.isConnected();
  }

	/**
	 * Gets the GUI class name of this feature.
	 */
	public String [] getFeatureGUIClassnames(){
		return new String [] { panelPath + "." + featurePath };
	}
  
	/**
	 * Closes the connection to the network spectrometer
	 * 
	 */
	public void disconnect(){
		spectrometer.disconnect();
	}

	/**
	 * Reconnect using the source address and port previously specified
	 * 
	 * @throws IllegalStateException if a sourceAddress was never previously specified
	 */
	public void reconnect() throws IllegalStateException{
		// sourceAddress stays null only when the spectrometer gave no address and connectToSource
		// was never called.
		if( null == sourceAddress ){
			throw new IllegalStateException("Cannot reconnect if never previously told to connectToSource");
		}
		// The old connection is closed before the stored address and port are used again.
		disconnect();
		connectToSource(sourceAddress, sourcePort);
	}
	
	/**
	 * Return the address of the host to connect to
	 */
	public String getAddress(){
		return sourceAddress;
	}

	/**
	 * Return the port of the source to connect to
	 */
	public int getPort(){
		return sourcePort;
	}
}
