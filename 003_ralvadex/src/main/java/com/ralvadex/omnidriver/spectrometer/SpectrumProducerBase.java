package com.ralvadex.omnidriver.spectrometer;

import com.ralvadex.omnidriver.interfaces.SpectrumListener;
import com.ralvadex.omnidriver.interfaces.SpectrumProducer;
import com.ralvadex.omnidriver.spectra.Spectrum;

import java.util.ArrayList;

public abstract class SpectrumProducerBase implements SpectrumProducer {
	/**
	 * Stays -1 unless the two-argument constructor or a subclass sets it. getUnfilledSpectrum
	 * passes it on unchanged.
	 */
	protected int numberOfPixels = -1;
    protected int numberOfDarkPixels = 0;

	protected transient ArrayList spectrumListenerList;

	public SpectrumProducerBase() { }

    public SpectrumProducerBase(int pixels, int darkPixels){
		numberOfPixels = pixels;
		numberOfDarkPixels = darkPixels;
	}

    public synchronized void addSpectrumListener(SpectrumListener l) {
		if(spectrumListenerList == null){
			spectrumListenerList = new ArrayList();
		}
		// Duplicates are allowed. A listener added twice is called twice per spectrum, and each
		// removeSpectrumListener removes one copy.
		spectrumListenerList.add(l);
    }

    public synchronized void removeSpectrumListener(SpectrumListener l) {
		if(spectrumListenerList != null) {
			spectrumListenerList.remove(l);
		}
    }

    synchronized protected void fireSpectrumListenerNewSpectrum(Spectrum s) {
		if(spectrumListenerList != null) {
			// Listeners run while this object's lock is held. A listener that adds or removes
			// listeners inside newSpectrum changes who is called later in this same loop.
			for (int i = 0; i < spectrumListenerList.size(); i++)
				((SpectrumListener)spectrumListenerList.get(i)).newSpectrum(s);
		}
    }

	//A protected non-synchronized way to push a spectrum to all listeners.
	protected void fireSpectrumToAllListeners(Spectrum currentSpectrum){
		// This method is not synchronized itself, but it still takes the object lock through this
		// call.
		fireSpectrumListenerNewSpectrum(currentSpectrum);
	}

	/**
	 * returns a spectrum of the appropriate dimension for getSpectrum().
	 */
	public Spectrum getUnfilledSpectrum(){
		return new Spectrum(numberOfPixels,numberOfDarkPixels);
	}

	/**
	 * Returns an unfilled spectrum sized for the raw pixel count.
	 */
	public Spectrum getUnfilledSpectrumRaw(){
		return new Spectrum(this.getNumberOfRawPixels(),numberOfDarkPixels);
	}

	/**
	 * Returns an unfilled spectrum of given pixel number and number of dark pixels.
	 */
	public Spectrum getUnfilledSpectrum(int pixels, int darkPixels){
		return new Spectrum(pixels,darkPixels);
	}

	/**
	 * Hook for spectrometers that need special initialization to know the number
	 * of pixels reliably. Empty in this implementation.
	 */
	protected void fixNumberOfPixels(){
	}

	/**
	 * Returns the number of light pixels that each spectrum returned by
	 * this object will have.
	 */
	public int getNumberOfPixels(){
		return numberOfPixels;
	}

	/**
	 * Returns the number of light pixels that each raw spectrum returned by
	 * this object will have.
	 */
	public int getNumberOfRawPixels(){
        // Returns -1 here. Subclasses that produce raw spectra must override it, because
        // getUnfilledSpectrumRaw sizes its spectrum from this value.
        return -1;
	}


	/**
	 * Returns the number of dark pixels that each spectrum return by 
	 * this object will have.
	 */
	public int getNumberOfDarkPixels(){
		return numberOfDarkPixels;
	}

	private static String __extern__ = "__extern__\n" 
            + "<init>,()V\n"
            + "<init>,(II)V\n"
            + "addSpectrumListener,(Lcom/ralvadex/omnidriver/interfaces/SpectrumListener;)V\n"
            + "removeSpectrumListener,(Lcom/ralvadex/omnidriver/interfaces/SpectrumListener;)V\n"
            + "getUnfilledSpectrum,()Lcom/ralvadex/omnidriver/spectra/Spectrum;\n"
            + "getUnfilledSpectrumRaw,()Lcom/ralvadex/omnidriver/spectra/Spectrum;\n"
            + "getUnfilledSpectrum,(II)Lcom/ralvadex/omnidriver/spectra/Spectrum;\n"
                + "getNumberOfPixels,()I\n"
                + "getNumberOfRawPixels,()I\n"
                + "getNumberOfDarkPixels,()I\n"
            ;
}
