package com.ralvadex.omnidriver.features.internaltrigger;

import java.io.IOException;

/**
 * Internal Trigger methods.
 *
 */
public interface InternalTrigger {
    /**
     * Used to force the internal trigger period to be a specific length of time.
     *
     * @param periodMicros The forced internal trigger period, in micros.
     * @throws IOException Required by classes that implement this interface.
     * @see #getInternalTriggerPeriodMicros()
     */
    void setInternalTriggerPeriodMicros(int periodMicros) throws IOException;

    /**
     * Used to retrieve the forced internal trigger period that was set by calling {@link
     * #setInternalTriggerPeriodMicros(int)}.
     * <p/>
     * If {@link #setInternalTriggerPeriodMicros(int)} has never been called, this method returns
     * null.
     *
     * @return The last forced internal trigger set by calling setInternalTriggerPeriodMicros().  If
     * setInternalTriggerPeriodMicros() has never been called, this method returns null.
     * @see #setInternalTriggerPeriodMicros(int)
     */
    Integer getInternalTriggerPeriodMicros();

    /**
     * Legal range and step of the internal trigger period, so that a GUI panel can query them
     * at runtime.
     */
    int getInternalTriggerPeriodMinimum();

    /**
     * Upper bound of the legal period, in microseconds, read together with the minimum and
     * increment to build a range control at runtime.
     */
    int getInternalTriggerPeriodMaximum();

    /**
     * Step between legal periods, in microseconds; a value of 1 allows any integer within the
     * range.
     */
    int getInternalTriggerPeriodIncrement();

    /**
     * Used to set the trigger source so that internal triggering can be activated.
     *
     * @param ts The trigger source to use.
     * @throws IOException Required by classes that implement this interface.
     */
    void setTriggerSource(TriggerSource ts) throws IOException;

    /**
     * Used to retrieve the trigger source.
     *
     * @return The trigger source.
     */
    TriggerSource getTriggerSource();
}
