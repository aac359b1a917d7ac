package com.ralvadex.omnidriver.spectrometer;

import com.ralvadex.omnidriver.interfaces.SpectrumListener;
import com.ralvadex.omnidriver.interfaces.SpectrumProducer;
import com.ralvadex.omnidriver.spectra.Spectrum;

import java.util.ArrayList;

/**
 * This class provides a basic implementation of the <code>SpectrumProducer</code> interface.  It manages
 * a set of <code>SpectrumListeners</code> and fires appropriate events when new spectra are produced.
 *
 * @see Spectrum
 * @see SpectrumListener
 */

public abstract class SpectrumProducerBase implements SpectrumProducer
{
    /**
     * The number of pixels for this spectrum; -1 while unknown.
     */
    protected int numberOfPixels = -1;

    /**
     * The number of dark pixels for this spectrum; 0 while unknown.
     */
    protected int numberOfDarkPixels = 0;

    /**
     * Stores the list of all interested SpectrumListeners.
     */
    protected transient java.util.ArrayList spectrumListenerList;

    /**
     * Default constructor.  Default value for numberOfPixels is -1,
     * default value for numberOfDarkPixels is 0.
     */
    public SpectrumProducerBase()
    {
    }

    /**
     *  Constructor for initializing the number of pixels and number of dark pixels.
     *
     * @param numPixels The number of pixels or columns for the <code>Spectrum</code> associated with
     * this data producer.
     * @param numDarkPixels The number of dark pixels or columns for the <code>Spectrum</code> associated
     * with this data producer.
     */
    public SpectrumProducerBase(int numPixels, int numDarkPixels)
    {
        // The counts are stored without any range check.
        numberOfPixels = numPixels;
        numberOfDarkPixels = numDarkPixels;
    }

    /**
     * Adds a SpectrumListener that is interested in hearing about new spectra
     * when they are produced.
     *
     * @param listener The interested listener that wants to be notified
     * when for newly produced spectra.
     * @see com.ralvadex.omnidriver.interfaces.SpectrumProducer#addSpectrumListener
     */
    public synchronized void addSpectrumListener(SpectrumListener listener)
    {
        // The list is created on the first add. A null list means no listener was ever added.
        if (spectrumListenerList == null)
        {
            spectrumListenerList = new ArrayList();
        }

        // Duplicates are kept, so a listener added twice receives each spectrum twice.
        // removeSpectrumListener deletes one occurrence per call.
        spectrumListenerList.add(listener);
    }

    /**
     * Removes the specified SpectrumListener from the list of those that listen for produced spectra.
     *
     * @param listener The SpectrumListener that is no longer interested in hearing about produced
     * spectra.
     */
    public synchronized void removeSpectrumListener(SpectrumListener listener)
    {
        // Does nothing before any add, or when the listener is absent.
        if (spectrumListenerList != null)
            spectrumListenerList.remove(listener);
    }

    /**
     *  Fires SpectrumListeners appropriately.  This is called when we know that a new spectrum
     * has been gathered.
     *
     * @param event The spectrum that is going to be delivered to this listener.
     * @see Spectrum
     * @see SpectrumListener
     */
    protected synchronized void fireSpectrumListenerNewSpectrum(Spectrum event)
    {
        // Listeners run on the caller's thread while this producer's lock is held. Other threads
        // calling add or remove wait until every listener has returned. size() is re-read on every
        // pass.
        if (spectrumListenerList != null)
        {
            for (int i = 0; i < spectrumListenerList.size(); i++)
            {
                ((SpectrumListener)spectrumListenerList.get(i)).newSpectrum(event);
            }
        }
    }

    /**
     * Unsynchronized itself; the locking happens in fireSpectrumListenerNewSpectrum.
     */
    protected void fireSpectrumToAllListeners(Spectrum spectrum)
    {
        fireSpectrumListenerNewSpectrum(spectrum);
    }


    /**
     * Returns an empty, unfilled instance of spectrum with the correct number of data points and dark points.
     *
     * @return An empty spectrum that does not contain valid data yet.
     */
    public Spectrum getUnfilledSpectrum()
    {
        // Before the counts are set this asks for a Spectrum of -1 pixels and 0 dark pixels.
        return new Spectrum(numberOfPixels, numberOfDarkPixels);
    }


    /**
     * Returns an empty, unfilled instance of spectrum with the correct number of data points in raw form 
     * without dark correction.
     *
     * @return An empty spectrum that does not contain valid data yet.
     */
    public Spectrum getUnfilledSpectrumRaw()
    {
        // The pixel count comes from getNumberOfRawPixels, which is -1 here unless overridden.
        return new Spectrum(getNumberOfRawPixels(), numberOfDarkPixels);
    }


    /**
     * Returns an empty, unfilled instance of spectrum with the specified number of pixels and dark pixels
     *
     * @param pixels The desired number of pixels
     * @param dark The desired number of dark pixels
     * @return An empty spectrum that does not contain valid data yet and has desired sizing.
     */
    public Spectrum getUnfilledSpectrum( int pixels, int dark )
    {
        return new Spectrum(pixels, dark);
    }


    /**
     * Hook for subclasses to settle the number of pixels; does nothing here.
     *
     * @see #getNumberOfPixels()
     */
    protected void fixNumberOfPixels()
    {
    }


    /**
     * Returns the current estimate for the number of pixels that will end up
     * in the <code>Spectrum</code> that this object returns.  This may change
     * over time, although the number of dark pixels should not change.
     *
     * @return The current estimate for the number points in
     * a spectrum.
     *
     * @see #fixNumberOfPixels()
     */
    public int getNumberOfPixels()
    {
        return numberOfPixels;
    }


    /**
     * Returns number of pixels in the raw spectrum produced by this <code>SpectrumProducer</code>.
     * Returns -1 here.
     *
     * @return The number of pixels in the spectrum produced,
     *
     * @see #getNumberOfPixels()
     */

    public int getNumberOfRawPixels()
    {  
	// The base value is -1, the same value numberOfPixels holds while unknown.
	return -1;
    }

    /**
     * The number of dark pixels on the beginning of spectrum may change.  This
     * should not occur after a scan has been taken.
     *
     * @return The number of dark pixels on the beginning of the returned spectrum.
     *
     * @see #getNumberOfPixels()
     */
    public int getNumberOfDarkPixels()
    {
        return numberOfDarkPixels;
    }



    /**
     * Member names with their JVM descriptors; getUnfilledSpectrum is listed twice, once for each
     * overload.
     */
    private static String __extern__ =
    "__extern__\n"+
    "<init>,()V\n"+
    "<init>,(II)V\n"+
    "addSpectrumListener,(Lcom/ralvadex/omnidriver/interfaces/SpectrumListener;)V\n"+
    "removeSpectrumListener,(Lcom/ralvadex/omnidriver/interfaces/SpectrumListener;)V\n"+
    "getUnfilledSpectrum,()Lcom/ralvadex/omnidriver/spectra/Spectrum;\n"+
    "getUnfilledSpectrumRaw,()Lcom/ralvadex/omnidriver/spectra/Spectrum;\n"+
    "getUnfilledSpectrum,(II)Lcom/ralvadex/omnidriver/spectra/Spectrum;\n"+
    "getNumberOfPixels,()I\n"+
    "getNumberOfRawPixels,()I\n"+
    "getNumberOfDarkPixels,()I\n"+
    "";
}
