/*
 * A named feature to which FeatureListener objects can be added and removed.
 */
package com.ralvadex.omnidriver.interfaces;

public interface Feature {
    abstract public String getFeatureName();

    abstract public void addFeatureListener(FeatureListener fl);

    abstract public void removeFeatureListener(FeatureListener fl);
}
