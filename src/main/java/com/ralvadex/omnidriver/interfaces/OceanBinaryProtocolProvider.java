/*
 * Declares sending a typed payload to a device, either as a query that returns bytes or as a
 * command that returns a boolean.
 */
package com.ralvadex.omnidriver.interfaces;

import java.io.IOException;

public abstract interface OceanBinaryProtocolProvider
{
  public abstract byte[] queryDevice(int messageType, byte[] payload)
    throws IOException;
  
  public abstract boolean sendCommandToDevice(int messageType, byte[] payload)
    throws IOException;
}
