package com.ralvadex.omnidriver.api.wrapper;

/**
 * Measures real elapsed time in nanoseconds, from start() to stop(), or to now while running.
 */
public class StopWatch
{
    private long startTime;
    private long stopTime;
    private boolean running;

    /**
     * Starts (or restarts) the measurement.
     */
    public void start()
    {
        startTime = System.nanoTime();
        running = true;
    }

    /**
     * Stops the measurement; elapsed() keeps the time up to this call.
     */
    public void stop()
    {
        stopTime = System.nanoTime();
        running = false;
    }

    /**
     * @return the nanoseconds since start(), up to stop() once stopped
     */
    public long elapsed()
    {
        return (running ? System.nanoTime() : stopTime) - startTime;
    }

    /**
     * @return the elapsed time in milliseconds, e.g. "1000.25 ms"
     */
    public String toString()
    {
        return (elapsed() / 1000000.0) + " ms";
    }
}
