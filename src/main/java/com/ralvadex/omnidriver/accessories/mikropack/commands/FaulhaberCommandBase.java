/*
 * Shared base for the serial command classes. It holds the serial port, a read buffer, the target
 * node and the pieces from which subclasses build a command line, and it provides send helpers
 * that flush the port, write, then pause. Subclasses put node text, commandBase, commandParameter
 * and a CR into commandBuffer, send it with sendCommand, then read the reply with their own
 * reader. The read timeout last applied to the port is mirrored in lastReadTimeout, so readers
 * call setReadTimeout only when the wanted value differs. The constructor also derives a panel
 * package and class name from the runtime class and its package.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands;

import com.ralvadex.omnidriver.interfaces.GUIProvider;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;
import java.util.ResourceBundle;
import java.util.logging.Logger;

public class FaulhaberCommandBase implements GUIProvider {

    public String[] getFeatureGUIClassnames() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Read buffer shared with subclass readers; the constructor makes it 10 bytes and subclasses
     * replace or grow it to fit their replies.
     */
    protected byte[] in = null;
    protected UniRS232 serialPort = null;
    protected Logger logger = Logger.getLogger("Mikropack");
    /**
     * Set to 13: the 10 digits of Integer.MAX_VALUE plus 3, enough for a sign, the digits and the
     * CR LF that the integer reader requires.
     */
    protected int maxIntegerLength;
    /**
     * Timeout last applied to the port; readers compare against it to skip repeated setReadTimeout
     * calls, so any code that changes the port timeout must update it too.
     */
    protected int lastReadTimeout = 0;
    protected int defaultReadTimeout = 1000;
    /**
     * Command text placed after the node prefix; it must hold a value before a send, because
     * string concatenation turns a null into the literal text null.
     */
    protected String commandBase;
    protected String commandParameter;
    protected String commandBuffer;
    protected String commandName;
    private int defaultPostCommandSleep = 50; // msec
    /**
     * Target node, SINGLE by default, so the default command prefix is 0.
     */
    private Node cmdNode;
    protected String panelPath = "com.ralvadex.omnidriver.guisupport.accessories.mikropack.panels.";
    private String panelClass;
    private String panelPackage;

    public FaulhaberCommandBase(UniRS232 serPort) throws IOException {
        in = new byte[10];
        serialPort = serPort;
        serialPort.setReadTimeout(defaultReadTimeout);
        lastReadTimeout = defaultReadTimeout;
        Integer i = new Integer(java.lang.Integer.MAX_VALUE);
        maxIntegerLength = i.toString().length() + 3; // need to get the definitive number of characters ?
        cmdNode = Node.SINGLE();
        commandParameter = new String("");
        String commandClass = this.getClass().toString();
        String commandPackage = this.getClass().getPackage().toString();
        // Package.toString gives text such as "package a.b.commands", so the last dot-separated
        // piece is normally the final package segment, e.g. commands.
        String[] commandPackageStringArray = commandPackage.split("\\."); // split at .
        String panelPackageEnd = commandPackageStringArray[commandPackageStringArray.length - 1]; // last entry
        panelPackage = panelPath + panelPackageEnd;  // remember the package for this panel
        String[] commandClassStringArray = commandClass.split("\\.");
        // Example: a runtime class ending in XyzImpl yields XyzPanel; replaceFirst removes the
        // first Impl anywhere in the simple name, not only a trailing one.
        String classOnlyName = commandClassStringArray[commandClassStringArray.length - 1].replaceFirst("Impl", "") + "Panel";
        panelClass = panelPackage + "." + classOnlyName;

    }

    public String getCommandName(Object o) {
        return commandName;

    }

    public Node getNode() {
        return cmdNode;
    }

    public void setNode(Node n) {
        cmdNode = n;
    }

    public String getNodeString() {
        return cmdNode.toString();
    }

    /**
     * Replaces the port only if it is non-null and open; otherwise the current port stays. The
     * timeout is set before the assignment, so an IOException leaves the old port in place, and
     * any other exception is swallowed and also leaves the old port.
     */
    public void setSerialPort(UniRS232 port) throws IOException {
        if (port != null) {
            if (port.isOpened()) {
                try {
                    port.setReadTimeout(defaultReadTimeout); // set the timeout
                    serialPort = port;
                    lastReadTimeout = defaultReadTimeout;
                } catch (Exception e) {
                    if (e instanceof IOException) {
                        throw (IOException) e;
                    }
                }
            }
        }
    }

    public String getCommandBuffer() {
        return commandBuffer;
    }

    public void setInputBufferSize(int size) {
        in = new byte[size];
    }

    /**
     * Flushing both directions first discards leftover bytes, so the following read sees only this
     * command's reply; the fixed 50 ms pause follows the write. Returns whatever the port's write
     * call returns.
     */
    public int sendCommand(String command) throws IOException // String version
    {
        serialPort.flushInput();
        serialPort.flushOutput();
        int retval = serialPort.writeString(command);
        postCommandSleep(defaultPostCommandSleep);
        return retval;
    }

    /**
     * Same flush, write, pause sequence as sendCommand, but the port's slow write applies the
     * per-character delay.
     */
    public int sendCommandSlow(String command, int msecDelay) throws IOException // sends command slowly with delays
    {
        serialPort.flushInput();
        serialPort.flushOutput();
        int retval = serialPort.writeStringSlow(command, msecDelay);
        postCommandSleep(defaultPostCommandSleep);
        return retval;
    }

    public int sendCommand(byte[] command) throws IOException // byte version
    {
        serialPort.flushInput();
        serialPort.flushOutput();
        int retval = serialPort.write(command);
        postCommandSleep(defaultPostCommandSleep);
        return retval;
    }

    public int sendCommandSlow(byte[] command, int msecDelay) throws IOException // byte version, sends slowly with delays
    {
        serialPort.flushInput();
        serialPort.flushOutput();
        int retval = serialPort.writeSlow(command, msecDelay);
        postCommandSleep(defaultPostCommandSleep);
        return retval;
    }

    /**
     * An interrupt ends the pause early and is otherwise ignored.
     */
    protected void postCommandSleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Builds the bundle key from the simple class name of o, upper-cased and prefixed, e.g.
     * XyzImpl gives COMMAND_XYZIMPL. ResourceBundle throws MissingResourceException if the bundle
     * or the key is absent. Subclasses pass this, so the runtime subclass decides the key.
     */
    protected String getCommandNameFromBundle(Object o) {
        String className = o.getClass().getName(); // format: com.ralvadex.......Impl'

        String[] arr = className.split("[.]");  // split on .
        String cmd = arr[arr.length - 1];
        String resourceName = "COMMAND_" + cmd.toUpperCase(); // cmd should be Xxxxxx Impl
        ResourceBundle cmdNames;
        cmdNames = ResourceBundle.getBundle("com.ralvadex.omnidriver.accessories.mikropack.commands.Bundle");
        return cmdNames.getString(resourceName);

    }
    private static String __extern__ = "__extern__\n"
            + "getFeatureGUIClassnames,()[Ljava/lang/String;\n"
            + "<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\n"
            + "getCommandName,(Ljava/lang/Object;)Ljava/lang/String;\n"
            + "getNode,()Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;\n"
            + "setNode,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n"
            + "getNodeString,()Ljava/lang/String;\n"
            + "setSerialPort,(Lcom/ralvadex/unirs232/UniRS232;)V\n"
            + "getCommandBuffer,()Ljava/lang/String;\n"
            + "setInputBufferSize,(I)V\n"
            + "sendCommand,(Ljava/lang/String;)I\n"
            + "sendCommandSlow,(Ljava/lang/String;I)I\n"
            + "sendCommand,([B)I\n"
            + "sendCommandSlow,([BI)I\n";
}
