package com.ralvadex.utilities;

/**
 * Facts about the operating system and the JVM that the program runs on, read from the JVM's
 * system properties os.name and os.arch.
 */
public class OSInformation
{

    private static String osName()
    {
        return System.getProperty("os.name", "").toLowerCase();
    }

    /**
     * True when the JVM runs as a 64-bit process.
     */
    public static boolean is64Bit()
    {
        return System.getProperty("os.arch", "").contains("64");
    }

    /**
     * True on Linux.
     */
    public static boolean isLinux()
    {
        return osName().startsWith("linux");
    }

    /**
     * True on Mac OS.
     */
    public static boolean isMac()
    {
        return osName().startsWith("mac");
    }

    /**
     * True on Windows.
     */
    public static boolean isWindows()
    {
        return osName().startsWith("windows");
    }
}
