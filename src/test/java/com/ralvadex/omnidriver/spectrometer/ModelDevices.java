package com.ralvadex.omnidriver.spectrometer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Writes the stand-in device files of the model tests: ids, product string, serial number
 * (slot 0), the lines of the case, src/test/resources/models/common.txt and a spectrum reply.
 */
class ModelDevices
{
    /** @return an info slot request and its 17-byte reply holding the text */
    static String slot(int slot, String text)
    {
        byte[] b = new byte[15];
        System.arraycopy(text.getBytes(StandardCharsets.US_ASCII), 0, b, 0, text.length());
        return String.format("> 05 %02X\n< 05 %02X", slot, slot) + hex(b) + "\n";
    }

    static String hex(byte[] bytes)
    {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes)
            s.append(String.format(" %02X", b));
        return s.toString();
    }

    /** @return the words, low byte first, each XORed with xor, padded to length words, then the sync byte */
    static byte[] littleEndian(int[] words, int xor, int length)
    {
        byte[] b = new byte[2 * length + 1];
        for (int i = 0; i < words.length; i++) {
            b[2 * i] = (byte) (words[i] ^ xor);
            b[2 * i + 1] = (byte) ((words[i] ^ xor) >> 8);
        }
        b[2 * length] = 0x69;
        return b;
    }

    /** @return the words as 64-byte packets alternating 64 low and 64 high bytes, then the sync byte */
    static byte[] interleaved(int[] words)
    {
        byte[] b = new byte[2 * words.length + 1];
        for (int i = 0; i < words.length; i++) {
            b[128 * (i / 64) + i % 64] = (byte) words[i];
            b[128 * (i / 64) + i % 64 + 64] = (byte) (words[i] >> 8);
        }
        b[2 * words.length] = 0x69;
        return b;
    }

    static void write(Path folder, String name, int product, String version, String serial,
        String lines, byte[] spectrum) throws IOException
    {
        String s = String.format("vendor 0x2457\nproduct 0x%04X\nstring 2 %s\n", product, version)
            + slot(0, serial) + lines
            + new String(Files.readAllBytes(Paths.get("src/test/resources/models/common.txt")),
                StandardCharsets.US_ASCII)
            + (null == spectrum ? "" : "> 09\n<" + hex(spectrum) + "\n");
        Files.write(folder.resolve(name), s.getBytes(StandardCharsets.US_ASCII));
    }
}
