/*
 * Looks up a USBEndpointDescriptor for an int endpoint identifier.
 */
package com.ralvadex.omnidriver.interfaces;

import com.ralvadex.uniusb.USBEndpointDescriptor;

public interface USBEndpointDevice {
    abstract public USBEndpointDescriptor getEndpoint(int endpoint);
}
