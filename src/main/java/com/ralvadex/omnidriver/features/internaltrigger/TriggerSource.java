package com.ralvadex.omnidriver.features.internaltrigger;

/**
 * This class represents a trigger source.  All static cataloged {@link TriggerSource} objects are
 * defined here, including:  {@link #EXTERNAL}, {@link #LOGIC_ZERO}, {@link #LOGIC_ONE}, and {@link
 * #INTERNAL}.
 *
 */
public class TriggerSource
{
    // The following values are sent in the message body
    private static final int _EXTERNAL   = 0;
    /**
     * These are the wire values sent to the device, and 1 is not used. The wrapper's codes 0–3 map
     * onto these in order.
     */
    private static final int _LOGIC_ZERO = 2;
    private static final int _LOGIC_ONE  = 3;
    private static final int _INTERNAL   = 4;

    public final static TriggerSource EXTERNAL   = new TriggerSource(_EXTERNAL,   "External");
    public final static TriggerSource LOGIC_ZERO = new TriggerSource(_LOGIC_ZERO, "Logic 0");
    public final static TriggerSource LOGIC_ONE  = new TriggerSource(_LOGIC_ONE,  "Logic 1");
    public final static TriggerSource INTERNAL   = new TriggerSource(_INTERNAL,   "Internal");

    private int mode;
    private String shortDescription;

    /**
     * Leaves mode at 0, the EXTERNAL value, and shortDescription null, so toString on such an
     * instance throws NullPointerException.
     */
    public TriggerSource()
    {
    }

    private TriggerSource(int mode, String description)
    {
        this.mode = mode;
        shortDescription = description;
    }

    public int getMode()
    {
        return mode;
    }

    public String toString()
    {
        return (new String(shortDescription));
    }

    /**
     * Compares modes only, and a null argument throws NullPointerException. It takes a
     * TriggerSource, so it overloads Object.equals rather than overriding it.
     */
    public boolean equals( TriggerSource ts )
    {
        return mode == ts.mode;
    }

    private static String __extern__ =
"__extern__\n" +
"<init>,()V\n" +
"getMode,()I\n" +
"toString,()Ljava/lang/String;\n" +
"equals,(Lcom/ralvadex/omnidriver/features/internaltrigger/TriggerSource;)Z\n" +
"";
}
