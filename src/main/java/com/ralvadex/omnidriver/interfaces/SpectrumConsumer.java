package com.ralvadex.omnidriver.interfaces;

/**
 * Interface for defining the required methods for classes that consume
 * spectra.
 */
public interface SpectrumConsumer extends SpectrumListener
{
    /**
     * Tell the object about its source by which it can usually figure out
     * the number of pixels and what wavelength corresponds to each pixel.
     * @param producer The producer of spectra.
     */
    public void setSource(SpectrumProducer producer);
}
