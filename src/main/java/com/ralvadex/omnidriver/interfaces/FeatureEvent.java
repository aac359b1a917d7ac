/*
 * Carries a status message from a feature: its source object, an int id, a command string, an
 * optional serial number and a lifespan in milliseconds. Birth time is stamped from
 * System.currentTimeMillis() at construction and has no setter, so it cannot change afterwards.
 */
package com.ralvadex.omnidriver.interfaces;

public class FeatureEvent {
    public FeatureEvent(Object obj, int id, String command, String sn) {
        setSource(obj);
        setID(id);
        setFeatureCommand(command);
        birthTime = System.currentTimeMillis();
        serialNumber = sn;
    }

    /**
     * Leaves serialNumber null, so getSerialNumber returns null for events built this way.
     */
    public FeatureEvent(Object obj, int id, String command) {
        setSource(obj);
        setID(id);
        setFeatureCommand(command);
        birthTime = System.currentTimeMillis();
    }

    public void setLifespan(long timeInMs) {
        lifespan = timeInMs;
    }

    public long getLifespan() {
        return lifespan;
    }

    //////////////////////
    //Private Variables //
    //////////////////////
    private String serialNumber;
    private long birthTime;
    private int id = 0;
    /**
     * Stays -1 when setLifespan is never called.
     */
    private long lifespan = -1;
    private String featureCommand;
    private Object source;

    public int getID() {
        return id;
    }

    public void setID(int idIn) {
        id = idIn;
    }

    public void setFeatureCommand(String command) {
        featureCommand = command;
    }

    public String getFeatureCommand() {
        return featureCommand;
    }

    public void setSource(Object obj) {
        source = obj;
    }

    public Object getSource() {
        return source;
    }

    public long getBirthTime() {
        return birthTime;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
