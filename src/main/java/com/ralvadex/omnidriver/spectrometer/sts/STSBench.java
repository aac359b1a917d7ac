package com.ralvadex.omnidriver.spectrometer.sts;

import com.ralvadex.omnidriver.spectrometer.Bench;

/**
 * Contains information about the STS, or where the STS will be mounted.
 */
public class STSBench extends Bench {

    /**
     * Both id and fiberDiameter stay null until their setters are called, and isDefined depends on
     * that.
     */
    protected String id;
    protected String fiberDiameter;
    /**
     * Defaults to false, so a bench whose setUsableShutter was never called reports no shutter.
     */
    protected boolean shutter = false;


    /**
     * Default constructor
     */
    public STSBench() {
        super();
    }

    public boolean isDefined() {

        // The bench is considered defined once both the id and the fiber diameter are set.

        if ((id != null) && (fiberDiameter != null)){
            return true;
        }
        return false;
    }

    public String getFiberDiameter() {
        return fiberDiameter;
    }

    public String getID() {
        return id;
    }

    public void setFiberDiameter(String fiberDiameter) {
        this.fiberDiameter = fiberDiameter;
    }

    public void setID(String id) {
        this.id = id;
    }

    /**
     * @param setting true to indicate a shuttered bench is present; false to indicate no usable shutter is present.
     */
    public void setUsableShutter(boolean setting) {
        shutter = setting;
    }

    /**
     * @return true if a shuttered bench is present; false if no usable shutter is present.
     */
    public boolean hasShutter() {
        return this.shutter;
    }
    
} // end of class STSBench definition
