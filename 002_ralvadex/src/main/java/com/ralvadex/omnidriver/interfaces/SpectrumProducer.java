package com.ralvadex.omnidriver.interfaces;

import com.ralvadex.omnidriver.spectra.Spectrum;

import java.io.IOException;

/**
 * Interface for defining the required methods for classes that produce
 * spectra.
 */
public interface SpectrumProducer {

    /**
     * Register a consumer with this producer.
     * @param consumer The consumer that is listening to this producer.
     */
    public void addSpectrumListener(SpectrumListener consumer);

    /**
     * Remove a previously registered consumer.
     * @param consumer The consumer that was previously registered.
     */
    public void removeSpectrumListener(SpectrumListener consumer);
    /**
     * Can fail with IOException, unlike the pixel-count getters below.
     */
    public Spectrum getSpectrum(Spectrum oldSpectrum) throws IOException;
    /**
     * Consumers given this producer through setSource can read the pixel count here.
     */
    public int getNumberOfPixels();
    public int getNumberOfDarkPixels();
}
