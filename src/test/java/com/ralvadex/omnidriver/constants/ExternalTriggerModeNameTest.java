/*
 * Builds an ExternalTriggerMode for each of nine mode constants and checks three things: their
 * nine toString names are all different, an unlisted code such as 0x84 gets a name none of them
 * uses, and the self-trigger hardware mode reads exactly "Hardware (self trigger)".
 */
package com.ralvadex.omnidriver.constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * The trigger mode names shown to the user come from the constants resource bundle.
 */
public class ExternalTriggerModeNameTest {

    @Test
    public void eachModeHasItsOwnNameAndOtherCodesAreUnknown() {
        int[] modes = {ExternalTriggerMode.EXTERNAL_TRIGGER_NORMAL, ExternalTriggerMode.EXTERNAL_TRIGGER_SOFTWARE,
                ExternalTriggerMode.EXTERNAL_TRIGGER_SYNCHRONIZATION, ExternalTriggerMode.EXTERNAL_TRIGGER_HARDWARE,
                ExternalTriggerMode.TRIGGER_SINGLE_SHOT, ExternalTriggerMode.SELF_TRIGGER_NORMAL,
                ExternalTriggerMode.SELF_TRIGGER_SOFTWARE, ExternalTriggerMode.SELF_TRIGGER_SYNCHRONIZATION,
                ExternalTriggerMode.SELF_TRIGGER_HARDWARE};
        Set<String> names = new HashSet<String>();
        // A set drops duplicates, so two modes sharing a name would leave it smaller than
        // modes.length.
        for (int mode : modes) {
            names.add(new ExternalTriggerMode(mode).toString());
        }
        assertEquals(modes.length, names.size());
        // Whatever 0x84 shows, it must not reuse the name of any listed mode.
        assertFalse(names.contains(new ExternalTriggerMode(0x84).toString()));
        assertEquals("Hardware (self trigger)",
                new ExternalTriggerMode(ExternalTriggerMode.SELF_TRIGGER_HARDWARE).toString());
    }
}
