/*
 * Callback notified with the new master clock divisor as a long.
 */
package com.ralvadex.omnidriver.interfaces;

public interface MasterClockDivisorListener
{
    public void masterClockChanged(long masterClockDivisor);
}
