package com.ralvadex.omnidriver.features.shutterclock;

import java.io.IOException;

/**
 * Contains methods for getting and setting the shutter clock divisor.
 */
public interface ShutterClock {

    /**
     * Retrieves the shutter clock divisor
     * 
     * @return the shutter clock divisor
     */
    int getShutterClock() throws IOException;
    
    /**
     * Sets the shutter clock divisor
     * 
     * @param divisor the shutter clock divisor
     */
    void setShutterClock(int divisor) throws IOException;
}
