package com.ralvadex.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for a device (not a device): one device described by a plain text file, with the
 * queue of bytes it has to send back. Used by the USB, serial and network stand-ins.
 * The format is described in stubs/README-devices.md:
 * <pre>
 *   vendor 0x2457          product 0x101E          string 1 text
 *   descriptor 12 01 ...   (a raw USB descriptor)
 *   > 05 00                (a request)             < 05 00 55 53 ... (its reply)
 * </pre>
 * '#' starts a comment; consecutive '&gt;' lines or '&lt;' lines join into one request or reply.
 */
public class DeviceFile
{
    /** Vendor and product id (-1 when the file gives none). */
    public final int vendor, product;

    private final Map<Integer, String> strings = new HashMap<Integer, String>();
    private final List<byte[]> descriptors = new ArrayList<byte[]>();
    private final List<byte[]> requests = new ArrayList<byte[]>();
    private final List<byte[]> replies = new ArrayList<byte[]>();
    private final ByteArrayOutputStream queue = new ByteArrayOutputStream();
    private int queueStart;

    /**
     * Reads a device file.
     * @throws IOException if it can't be read or holds a line that isn't in the format
     */
    public DeviceFile(Path file) throws IOException
    {
        int v = -1, p = -1, lineNumber = 0;
        ByteArrayOutputStream request = null, reply = null;
        String last = "";
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8))
        {
            lineNumber++;
            int hash = line.indexOf('#');
            String s = (hash < 0 ? line : line.substring(0, hash)).trim();
            if (s.isEmpty())
                continue;
            String[] w = s.split("\\s+", 3);
            try
            {
                if (w[0].equals(">") && !last.equals(">"))
                {
                    add(request, reply);
                    request = new ByteArrayOutputStream();
                    reply = new ByteArrayOutputStream();
                }
                if (w[0].equals(">"))
                    request.write(hex(s.substring(1)));
                else if (w[0].equals("<") && (last.equals(">") || last.equals("<")))
                    reply.write(hex(s.substring(1)));
                else if (w[0].equals("vendor"))
                    v = Integer.decode(w[1]);
                else if (w[0].equals("product"))
                    p = Integer.decode(w[1]);
                else if (w[0].equals("string"))
                    strings.put(Integer.decode(w[1]), w.length > 2 ? w[2] : "");
                else if (w[0].equals("descriptor"))
                    descriptors.add(hex(s.substring(w[0].length())));
                else
                    throw new IllegalArgumentException(w[0]);
                last = w[0];
            }
            catch (RuntimeException e)
            {
                throw new IOException(file + ":" + lineNumber + ": not a device file line: " + line);
            }
        }
        add(request, reply);
        vendor = v;
        product = p;
    }

    private void add(ByteArrayOutputStream request, ByteArrayOutputStream reply)
    {
        if (request != null)
        {
            requests.add(request.toByteArray());
            replies.add(reply.toByteArray());
        }
    }

    private static byte[] hex(String text)
    {
        String[] parts = text.trim().split("\\s+");
        byte[] b = new byte[text.isBlank() ? 0 : parts.length];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(parts[i], 16);
        return b;
    }

    /** Returns the text of string descriptor index, or null if the file gives none. */
    public String getString(int index)
    {
        return strings.get(index);
    }

    /** Returns the n-th raw descriptor of the given USB descriptor type, or null. */
    public byte[] getDescriptor(int type, int n)
    {
        for (byte[] d : descriptors)
            if (d.length > 1 && d[1] == type && n-- == 0)
                return d;
        return null;
    }

    /**
     * Looks for the longest listed request that the first len bytes of data start with and
     * queues its reply.
     * @return the length of that request; 0 if none matches; -1 if none matches but the bytes
     *         are the start of a longer request
     */
    public synchronized int answer(byte[] data, int len)
    {
        int best = -1;
        boolean partial = false;
        for (int i = 0; i < requests.size(); i++)
        {
            byte[] r = requests.get(i);
            int n = Math.min(r.length, len), k = 0;
            while (k < n && r[k] == data[k])
                k++;
            if (k == r.length && (best < 0 || r.length > requests.get(best).length))
                best = i;
            else if (k == len && len < r.length)
                partial = true;
        }
        if (best < 0)
            return partial ? -1 : 0;
        queue.writeBytes(replies.get(best));
        return requests.get(best).length;
    }

    /** Returns the number of queued reply bytes. */
    public synchronized int available()
    {
        return queue.size() - queueStart;
    }

    /** Hands out up to len queued reply bytes into buffer from offset; returns how many. */
    public synchronized int read(byte[] buffer, int offset, int len)
    {
        int n = Math.min(len, available());
        System.arraycopy(queue.toByteArray(), queueStart, buffer, offset, n);
        queueStart += n;
        if (queueStart == queue.size())
            clear();
        return n;
    }

    /** Drops every queued reply byte. */
    public synchronized void clear()
    {
        queue.reset();
        queueStart = 0;
    }
}
