package com.ralvadex.omnidriver.spectrometer;

import com.ralvadex.omnidriver.interfaces.SpectrumListener;
import com.ralvadex.omnidriver.interfaces.SpectrumProducer;
import com.ralvadex.omnidriver.spectra.Spectrum;

import java.util.ArrayList;

/**
 * Basic implementation of some of the functions of the SpectrumProducer 
 * interface. Subclass this in an effort not to have to write a 
 * lot of boiler plate code.
 * 
 */

abstract public class SpectrumProducerBase implements SpectrumProducer{

	/**
	 * Stays -1 unless the two-argument constructor or a subclass sets it.
	 */
	protected int numberOfPixels=-1;
	protected int numberOfDarkPixels=0;
	
	/**
	 * Created lazily on the first add. Being transient, it is null again after deserialization
	 * until a listener is added.
	 */
	protected transient ArrayList spectrumListenerList;
	
	public SpectrumProducerBase() {}

    public SpectrumProducerBase(int nP, int nD) {
        numberOfPixels = nP;
        numberOfDarkPixels = nD;
    }
	/*
	 * Adds to the list of SpectrumListeners who will get updated
	 * when a new spectrum is gotten from the driver.
	 */
	synchronized public void addSpectrumListener(SpectrumListener dPL) {
		if (spectrumListenerList == null) spectrumListenerList = new java.util.ArrayList();
		spectrumListenerList.add(dPL);
	}

	/*
	 * Removes  a  SpectrumListener who will get updated
	 * when a new spectrum is gotten from the driver.
	 */
	synchronized public void removeSpectrumListener(SpectrumListener dPL) {
		if (spectrumListenerList != null) spectrumListenerList.remove(dPL);
	}


	/* 	PRE: Event should be equivalent to a new reading
	 *  POST: Informs all (if any) SpectrumListeners who are interested
	 * 			Of the new event.
	 */
	protected synchronized void fireSpectrumListenerNewSpectrum(Spectrum event) {
		if (spectrumListenerList != null)
			for (int i=0; i<spectrumListenerList.size(); i++) {
				SpectrumListener dPL = (SpectrumListener)spectrumListenerList.get(i);
				dPL.newSpectrum(event);
			}
	}

	protected void fireSpectrumToAllListeners(Spectrum aSpectrum){
		fireSpectrumListenerNewSpectrum(aSpectrum); //Inform all that update has occurred.
	}
	

	public Spectrum getUnfilledSpectrum() {
		return new Spectrum(numberOfPixels, numberOfDarkPixels);
	}

	public Spectrum getUnfilledSpectrum(int nP, int nD) {
		return new Spectrum(nP, nD);
	}

	/**
	 * Hook for subclasses that derive their pixel counts; it does nothing here.
	 */
	protected void fixNumberOfPixels() {}

    public int getNumberOfPixels() {
        return numberOfPixels;
    }

    public int getNumberOfDarkPixels() {
        return numberOfDarkPixels;
    }

 
 	private static String __extern__=
		"__extern__\n"+
		"<init>,()V\n"+
		"<init>,(II)V\n"+
		"addSpectrumListener,(Lcom/ralvadex/omnidriver/interfaces/SpectrumListener;)V\n"+
		"removeSpectrumListener,(Lcom/ralvadex/omnidriver/interfaces/SpectrumListener;)V\n"+
		"getUnfilledSpectrum,()Lcom/ralvadex/omnidriver/spectra/Spectrum;\n"+	
		"getUnfilledSpectrum,(II)Lcom/ralvadex/omnidriver/spectra/Spectrum;\n"+	
		"getNumberOfPixels,()I\n"+
		"getNumberOfDarkPixels,()I\n";
}
