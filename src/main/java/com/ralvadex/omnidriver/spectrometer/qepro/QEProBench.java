package com.ralvadex.omnidriver.spectrometer.qepro;

import com.ralvadex.omnidriver.spectrometer.Bench;

/**
 * The optical bench of a QE Pro: besides grating, filter and slit, the bench ID and the bench
 * serial number that the QE Pro keeps.
 */
public class QEProBench extends Bench {

    /**
     * Both stay null until their setters are called.
     */
    protected String id;
    protected String serialNumber;

    /**
     * Default constructor
     */
    public QEProBench() {
        super();
    }

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
