package com.ralvadex.omnidriver.spectrometer;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A connection to a network stand-in on 127.0.0.1 that keeps a copy of every byte sent, so a test
 * can see what reached the device.
 */
public class RecordingSocket extends Socket {

    /** The bytes sent so far. */
    public final ByteArrayOutputStream sent = new ByteArrayOutputStream();

    public RecordingSocket(int port) throws IOException {
        super("127.0.0.1", port);
    }

    public OutputStream getOutputStream() throws IOException {
        return new FilterOutputStream(super.getOutputStream()) {
            public void write(byte[] b, int off, int len) throws IOException {
                sent.write(b, off, len);
                out.write(b, off, len);
            }
        };
    }
}
