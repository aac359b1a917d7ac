package com.ralvadex.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * STAND-IN for a network spectrometer (not a device): listens on 127.0.0.1 and answers each
 * connection from a device file (format: stubs/README-devices.md). The received bytes are
 * gathered; each listed request found at their front (the longest first) is taken and its reply
 * sent; bytes that start no listed request are taken and answer nothing.
 * <p>Start: java com.ralvadex.stubs.NetworkDevice &lt;port&gt; &lt;device file&gt;
 */
public class NetworkDevice implements Runnable
{
    private final ServerSocket server;
    private final Path file;

    /**
     * Listens on 127.0.0.1.
     * @param port the port, or 0 for a free one (see getPort)
     */
    public NetworkDevice(int port, Path file) throws IOException
    {
        this.file = file;
        new DeviceFile(file);
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    /** Returns the port listened on. */
    public int getPort()
    {
        return server.getLocalPort();
    }

    /** Stops listening. */
    public void close() throws IOException
    {
        server.close();
    }

    /** Accepts connections until closed, each served by its own thread and its own device. */
    public void run()
    {
        try
        {
            while (true)
            {
                Socket socket = server.accept();
                new Thread(() -> serve(socket), "NetworkDevice " + socket.getPort()).start();
            }
        }
        catch (IOException e)
        {
            if (!server.isClosed())
                e.printStackTrace();
        }
    }

    private void serve(Socket socket)
    {
        try (socket)
        {
            DeviceFile device = new DeviceFile(file);
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            byte[] buffer = new byte[65536];
            int length = 0;
            int n;
            while ((n = in.read(buffer, length, buffer.length - length)) > 0)
            {
                length += n;
                int taken;
                while (length > 0 && (taken = device.answer(buffer, length)) >= 0)
                {
                    taken = taken == 0 ? length : taken;
                    System.arraycopy(buffer, taken, buffer, 0, length - taken);
                    length -= taken;
                }
                if (length == buffer.length)
                    length = 0;
                byte[] reply = new byte[device.available()];
                device.read(reply, 0, reply.length);
                out.write(reply);
                out.flush();
            }
        }
        catch (IOException e)
        {
            System.err.println("NetworkDevice: " + e);
        }
    }

    public static void main(String[] args) throws IOException
    {
        if (args.length != 2)
        {
            System.err.println("usage: java com.ralvadex.stubs.NetworkDevice <port> <device file>");
            System.exit(1);
        }
        NetworkDevice device = new NetworkDevice(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.err.println("Serving " + args[1] + " on 127.0.0.1:" + device.getPort());
        device.run();
    }
}
