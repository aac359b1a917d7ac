package com.ralvadex.omnidriver.jwrappers;

import java.net.Socket;

/**
 * Wraps a connected socket so that callers outside Java can hand it to the network
 * spectrometers (JazNetwork, NextGenNetwork).
 */
public class JSocket
{
    private final Socket socket;

    /** Wraps a connected socket. */
    public JSocket(Socket socket)
    {
        this.socket = socket;
    }

    /** Returns the wrapped socket. */
    public Socket getEmbeddedSocket()
    {
        return socket;
    }
}
