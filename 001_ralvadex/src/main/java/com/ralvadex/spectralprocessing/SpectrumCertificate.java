package com.ralvadex.spectralprocessing;

import com.ralvadex.highrestiming.HighResTimeStamp;

/**
 * Certificate that identifies a data stream by its source class and serial number.
 */
public class SpectrumCertificate extends NodeGraphCertificate {

    /**
     * Separate from the superclass's private serial number. This holds the caller-supplied source
     * ID, while super(false) still draws its own number from the shared counter.
     */
    private int serialNumber;
    private Class clazz;
    private HighResTimeStamp timestamp;

    /**
     * A new data stream is created.
     * @param newClass Class that creates the data stream
     * @param serialNumber Serial number of the data source
     */
    public SpectrumCertificate(Class newClass, int serialNumber) {
        super(false); // a new, real spectrum source was created.
        this.clazz = newClass;
        this.serialNumber = serialNumber;
        this.timestamp = new HighResTimeStamp();
    }

    /**
     * Creates a transient copy of an existing certificate with a new timestamp.
     * @param that An existing certificate
     */
    public SpectrumCertificate(SpectrumCertificate that) {
        // Transient, so no counter number is drawn. The copy keeps the source class and ID, which
        // makes it equal to the original despite the new timestamp.
        super(true);
        this.clazz = that.clazz;
        this.serialNumber = that.serialNumber;
        this.timestamp = new HighResTimeStamp();
    }

    /**
     * @return Class that generated this spectrum
     */
    public Class getSourceClass() {
        return clazz;
    }

    /**
     * @return Serial number of the source of this spectrum
     */
    public int getSourceID() {
        return serialNumber;
    }

    public HighResTimeStamp getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof SpectrumCertificate) {
            SpectrumCertificate that = (SpectrumCertificate) o;
            // The timestamp is not compared, and Class objects are compared by identity.
            if ((this.serialNumber == that.serialNumber) && (this.clazz == that.clazz)) {
                return true;
            }
        }
        return false;
    }

    private static String __extern__ = "__extern__\n" +
            "<init>,(Ljava/lang/Class;I)V\n" +
            "<init>,(Lcom/ralvadex/spectralprocessing/SpectrumCertificate;)V\n" +
            "getSourceClass,()Ljava/lang/Class;\n" +
            "getSourceID,()I\n" +
            "getTimestamp,()Lcom/ralvadex/highrestiming/HighResTimeStamp;\n" +
            "equals,(Ljava/lang/Object;)Z\n";
}
