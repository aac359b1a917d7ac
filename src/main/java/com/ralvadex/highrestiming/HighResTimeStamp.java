package com.ralvadex.highrestiming;

/**
 * The moment an acquisition was made, taken from the system clock when the stamp is created.
 */
public class HighResTimeStamp
{
    private final long timeMillis;

    /** Stamps the current time. */
    public HighResTimeStamp()
    {
        timeMillis = System.currentTimeMillis();
    }

    /** Copies the time of another stamp. */
    public HighResTimeStamp(HighResTimeStamp other)
    {
        timeMillis = other.timeMillis;
    }

    /** Returns the stamped time in milliseconds since 1970-01-01 UTC. */
    public long getTimeMillis()
    {
        return timeMillis;
    }
}
