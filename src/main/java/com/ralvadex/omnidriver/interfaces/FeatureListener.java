/*
 * Status bar receiver: adds FeatureEvents, optionally with a lifespan, updates status text, and
 * clears either everything or the text for one serial number.
 */
package com.ralvadex.omnidriver.interfaces;

public interface FeatureListener {
    abstract public void addToStatusBar(FeatureEvent event, long statusLifespan);

    abstract public void addToStatusBar(FeatureEvent event);

    abstract public void updateStatusText(FeatureEvent event);

    abstract public void clearStatusBar();

    abstract public void clearStatusText(String serialNumber);
}
