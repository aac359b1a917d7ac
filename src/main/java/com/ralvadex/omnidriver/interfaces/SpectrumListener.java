/*
 * Event listener handed a Spectrum through newSpectrum when one is produced.
 */
package com.ralvadex.omnidriver.interfaces;

import com.ralvadex.omnidriver.spectra.Spectrum;

import java.util.EventListener;

public interface SpectrumListener extends EventListener {
    void newSpectrum(Spectrum spec);
}
