package com.ralvadex.omnidriver.features.buffer;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
 * Interface for GUI providers that are also data buffers
 */
public interface DataBufferGUIProvider extends DataBuffer, GUIProvider
{
}
