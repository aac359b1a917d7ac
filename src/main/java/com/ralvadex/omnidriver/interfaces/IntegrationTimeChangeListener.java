/*
 * Callback receiving the new integration time as an int after it changes.
 */
package com.ralvadex.omnidriver.interfaces;

public interface IntegrationTimeChangeListener {
    void integrationTimeChanged(int newIntegrationTime);
}
