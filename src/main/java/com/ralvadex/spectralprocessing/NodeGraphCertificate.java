package com.ralvadex.spectralprocessing;

/**
 * Identifies a data source among the classes in
 * com.ralvadex.spectralprocessing that pass spectra and other data
 * among each other.
 */
public class NodeGraphCertificate {

    /**
     * Shared by all certificates, including subclasses; the first non-transient one gets 0, the
     * next 1, and so on.
     */
    private static int totalNodeGraphCertificates = 0;
    /**
     * Static, so threads never hand out the same number.
     */
    private static Object lock = new Object();
    /**
     * Transient certificates keep 0, so they equal each other and the first non-transient
     * certificate.
     */
    private int serialNumber = 0;

    /**
     * Creates a certificate. A transient certificate does not take a new
     * serial number from the shared counter.
     * @param isTransient False if producer is part of a node graph
     */
    public NodeGraphCertificate(boolean isTransient) {
        if (false == isTransient) {
            synchronized (lock) {
                serialNumber = totalNodeGraphCertificates++;
            }
        }
    }

    /**
     * Two certificates are considered equal if their serial numbers are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof NodeGraphCertificate) {
            NodeGraphCertificate that = (NodeGraphCertificate) o;
            if (this.serialNumber == that.serialNumber) {
                return true;
            }
        }
        return false;
    }

    private static String __extern__ = "__extern__\n" +
            "<init>,(Z)V\n" +
            "equals,(Ljava/lang/Object;)Z\n";
}
