package com.ralvadex.omnidriver.features.multichannelprovider;

import java.io.IOException;
import java.util.EventListener;

/**
 * Callbacks that report channel additions and removals by index.
 */
public interface MultiChannelListener extends EventListener {
    /**
     * Called when a channel is added.
     */
    public void addChannel(int index) throws IOException;

    /**
     * Called when a channel is removed.
     */
    public void removeChannel(int index) throws IOException;
}
