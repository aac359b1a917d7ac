package com.ralvadex.omnidriver.features.internaltrigger;

import java.io.IOException;

/**
 * Adapts InternalTrigger for callers that take plain ints: exceptions and nulls become -1, and
 * trigger sources become the codes 0–3.
 */
public class InternalTriggerWrapper
{
    InternalTrigger wrappedInternalTrigger;

    /**
     * Public constructor
     *
     * @param internalTrigger The internal trigger feature to wrap.
     */
    public InternalTriggerWrapper(InternalTrigger internalTrigger)
    {
        wrappedInternalTrigger = internalTrigger;
    }

    /**
     * Sets the internal trigger period.
     *
     * @param microseconds The internal trigger period in microseconds units.
     * @return If successful, this method returns the forced internal trigger period that was set.
     * If not successful, this method returns -1.
     */
    public int setInternalTriggerPeriodMicros(int microseconds)
    {
        try
        {
            wrappedInternalTrigger.setInternalTriggerPeriodMicros(microseconds);

            // Echoes the requested value, so the result equals the input rather than a value read
            // back from the device.
            return microseconds;
        }
        catch(IOException exception)
        {
            return -1;
        }
    }

    /**
     * Retrieves the internal trigger period that was set by calling {@link
     * #setInternalTriggerPeriodMicros(int)}.
     *
     * @return If successful, this value is positive and indicates the internal trigger period that
     * was set by calling {@link #setInternalTriggerPeriodMicros(int)}.  If not successful, such
     * as if setInternalTriggerPeriodMicros() has never been called for this feature, then this
     * method returns -1.
     */
    public int getInternalTriggerPeriodMicros()
    {
        Integer returnValue = wrappedInternalTrigger.getInternalTriggerPeriodMicros();

        // Null means the period was never set, and -1 is the only signal for that.
        if(returnValue == null)
        {
            return -1;
        }
        else
        {
            return returnValue.intValue();
        }
    }

    /**
     * Get the minimum value with which the internal trigger period can be set.
     *
     * @return The minimum value of the range for the internal trigger period, in microseconds.
     */
    public int getInternalTriggerPeriodMinimum()
    {
        return wrappedInternalTrigger.getInternalTriggerPeriodMinimum();
    }

    /**
     * Get the maximum value with which the internal trigger period can be set.
     *
     * @return The maximum value of the range for the internal trigger period, in microseconds.
     */
    public int getInternalTriggerPeriodMaximum()
    {
        return wrappedInternalTrigger.getInternalTriggerPeriodMaximum();
    }

    /**
     * Get the increment value with which the internal trigger period can be set.
     *
     * @return The increment value for the internal trigger period, in microseconds.  For example,
     * if this returns a value of 1, then the internal trigger period can be set to any integer
     * value.  If this returns a different value, for example a value of 5, then the internal
     * trigger period can be set to only multiples the returned value of time.  In such a case
     * (assuming it returns 5 microseconds), the internal trigger period could be set to any
     * of the following values:  5, 10, 15, 20, 25, 30, 35, 40, ...
     */
    public int getInternalTriggerPeriodIncrement()
    {
        return wrappedInternalTrigger.getInternalTriggerPeriodIncrement();
    }

    /**
     * Sets the source of the trigger signal. This can be internal or external.
     *
     * @param triggerSourceCode The source of the trigger signal used to control starting data
     * collection
     * @return If successful, this method returns 0.  If not successful, then this method returns
     * a negative value.
     * @see TriggerSource
     */
    public int setTriggerSource(int triggerSourceCode)
    {
        TriggerSource triggerSource;

        // Caller codes 0–3 are not the wire modes: codes 1, 2 and 3 map to modes 2, 3 and 4. Any
        // other code returns -1 without touching the device.
        switch(triggerSourceCode)
        {
            case 0:
                triggerSource = TriggerSource.EXTERNAL;
                break;
            case 1:
                triggerSource = TriggerSource.LOGIC_ZERO;
                break;
            case 2:
                triggerSource = TriggerSource.LOGIC_ONE;
                break;
            case 3:
                triggerSource = TriggerSource.INTERNAL;
                break;
            default:
                return -1;
        }

        try
        {
            wrappedInternalTrigger.setTriggerSource(triggerSource);
            return 0;
        }
        catch(IOException exception)
        {
            return -1;
        }
    }

    /**
     * Gets the trigger's source.
     *
     * @return The trigger source, expressed as an integer code.  Please use a {@link TriggerSource} object for a textual representation.
     * @see TriggerSource
     */
    public int getTriggerSource()
    {
        TriggerSource triggerSource = wrappedInternalTrigger.getTriggerSource();

        // Null means no source has been set yet.
        if(triggerSource == null)
        {
            return -1;
        }

        // Reverses the mapping in setTriggerSource. A mode outside 0, 2, 3 and 4 returns -1, the
        // same as an unset source.
        switch(triggerSource.getMode())
        {
            case 0: // external
                return 0;
            case 2: // logic 0
                return 1;
            case 3: // logic 1
                return 2;
            case 4: // internal
                return 3;
            default:
                return -1;
        }
    }

    private static String __extern__ =
"__extern__\n" +
"<init>,(Lcom/ralvadex/omnidriver/features/internaltrigger/InternalTrigger;)V\n" +
"setInternalTriggerPeriodMicros,(I)I\n" +
"getInternalTriggerPeriodMicros,()I\n" +
"getInternalTriggerPeriodMinimum,()I\n" +
"getInternalTriggerPeriodMaximum,()I\n" +
"getInternalTriggerPeriodIncrement,()I\n" +
"setTriggerSource,(I)I\n" +
"getTriggerSource,()I\n" +
"";
}
