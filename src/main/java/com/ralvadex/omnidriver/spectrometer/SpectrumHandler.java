package com.ralvadex.omnidriver.spectrometer;

import com.ralvadex.omnidriver.interfaces.SpectrumConsumer;
import com.ralvadex.omnidriver.interfaces.SpectrumProducer;
import com.ralvadex.omnidriver.spectra.Spectrum;

import java.io.IOException;
import java.util.Vector;

/**
 * Specializes a spectrum producer and spectrum consumer 
 * into a filter type object that consumes and produces spectrum.  
 *
 * SpectrumHandler objects can be set to place spectra in queue in order to 
 * gather spectra before they are processed.  The processing mode allows the 
 * user to control how the queue is handled when a spectrum arrives.
 * <br>
 *  -The <em>PROCESS_ALL</em> mode gathers all spectrum in the queue.
 * <br>
 * -The <em>PROCESS_ONLY_LATEST</em> mode only processes spectra after 
 * clearing out all other spectra in queue.
 * <br>
 *  -The <em>BOUNDED_QUEUE</em> mode works like PROCESS_ALL but 
 * assures that the queue doesn't get bigger than a size 
 * specified by the user.
 *
 * @see SpectrumProducer
 * @see SpectrumConsumer
 * @see Spectrum
 * @see SpectrumProducerBase
 */

public abstract class SpectrumHandler extends SpectrumProducerBase implements SpectrumConsumer
{

    /**
     * The handler should process all spectra introduced to it.
     */
    public static final int PROCESS_ALL = 0;

    /**
     * The handler should process only the latest spectrum 
     * introduced to it.
     */
    public static final int PROCESS_ONLY_LATEST = 1;

    /**
     * The queue should be bounded by a certain size.
     */
    public static final int BOUNDED_QUEUE = 2;

    /**
     * Possibly contains the spectra that the filter hasn't processed yet.
     */
    protected transient Vector unprocessedDoubleQueue = new Vector();

    /**
     * If bounding the queue, this holds the maximum queue size.
     */
    private int maximumQueueSize = 1;

    /**
     * Controls how the unprocessedDoubleQueue is managed.
     */
    private int processingMode = PROCESS_ONLY_LATEST;

    /**
     * The source of the Spectrum for this filter.  Generally, there will be one
     * source per filter.
     */
    protected SpectrumProducer doubleSource;


    /**
     * Creates a SpectrumHandler with the default number of pixels (-1)
     * and dark pixels (0).
     */
    public SpectrumHandler()
    {
        // numberOfPixels stays at -1 until a subclass sets it or getNextUnprocessedDoubleSpectrum
        // corrects it from a received spectrum.
        super();
    }

    /**
     * Creates a SpectrumHandler with the specified number of light and dark pixels.
     *
     * @param numLightPixels The number of light pixels this filter
     * outputs.
     * @param numDarkPixels The number of dark pixels this filter 
     * outputs.
     */
    public SpectrumHandler(int numLightPixels, int numDarkPixels)
    {
        super(numLightPixels, numDarkPixels);
    }

    /**
     * Gets the maximum number of spectra that can be queued in a thread-safe
     * way for processing.  This may not apply to every spectrum consumer.
     *
     * <p>NOTE: The size defaults to 1 and is always at least 1.
     *
     * @return the maximum size of the queue that can exist in the <code>SpectrumConsumer</code>
     * @see #setMaximumQueueSize
     * @see #getProcessingMode()
     * @see #setProcessingMode(int mode)
     * @see #PROCESS_ALL
     * @see #PROCESS_ONLY_LATEST
     * @see #BOUNDED_QUEUE
     */
    public int getMaximumQueueSize()
    {
        return maximumQueueSize;
    }

    /**
     * Sets the maximum number of spectra that can be queued in a thread-safe
     * way for processing.  This only needs to be set if the PROCESSING_MODE
     * has been set to BOUNDED_QUEUE.
     *
     * @param maximumQueueSize The maximum size of the queue that can exist in
     * the <code>SpectrumConsumer</code>, must be greater than 0.
     * @see #getMaximumQueueSize
     * @see #getProcessingMode()
     * @see #setProcessingMode(int mode)
     * @see #PROCESS_ALL
     * @see #PROCESS_ONLY_LATEST
     * @see #BOUNDED_QUEUE
     */
    public void setMaximumQueueSize(int maximumQueueSize)
    {
        // Rejects 0 and negative values. The size is read only in the BOUNDED_QUEUE branch of
        // newSpectrum.
        if (maximumQueueSize < 1)
            throw new IllegalArgumentException("Maximum queue size must be >= 1.");

        this.maximumQueueSize = maximumQueueSize;
    }


    /**
     * Returns the current processing mode of the SpectrumHandler.
     * <ul>
     * <li><em>PROCESS_ALL</em></li>
     * <li><em>PROCESS_ONLY_LATEST</em></li>
     * <li><em>BOUNDED_QUEUE</em></li>
     * </ul>
     * @return the processingMode of the <code>SpectrumConsumer</code>.
     * @see #setProcessingMode(int mode)
     * @see #getMaximumQueueSize()
     * @see #setMaximumQueueSize(int maximumQueueSize)
     * @see #PROCESS_ALL
     * @see #PROCESS_ONLY_LATEST
     * @see #BOUNDED_QUEUE
     */
    public int getProcessingMode()
    {
        return processingMode;
    }

    /**
     * Sets the current processing mode for the SpectrumConsumer so that it
     * can be appropriately used in threaded applications.
     * <ul>
     * <li><em>PROCESS_ALL</em>: All spectrum will be processed.  This could lead to
     * an unbounded queue, so its only recommended if the inputs into the spectrum
     * consumer are bounded already.</li>
     * <li><em>PROCESS_ONLY_LATEST</em>: Only the latest spectrum will be processed.
     * This is the easiest way to do threaded operation, but some spectrum may 
     * be lost in the process.</li>
     * <li><em>BOUNDED_QUEUE</em>: Same as PROCESS_ALL, but it is assured that the queue will
     * never exceed <code>maximumQueueSize</code>.  NOTE: <code>maximumQueueSize</code> 
     * must be set via {@link #setMaximumQueueSize(int)} 
     * in order to assure reliable operation.</li>
     * </ul>
     * @param mode The processing mode for the <code>SpectrumConsumer</code>.
     * @see #getProcessingMode()
     * @see #getMaximumQueueSize()
     * @see #setMaximumQueueSize(int maximumQueueSize)
     * @see #PROCESS_ALL
     * @see #PROCESS_ONLY_LATEST
     * @see #BOUNDED_QUEUE
     */
    public void setProcessingMode(int mode)
    {
        // Any int is accepted without checking. PROCESS_ALL and any unrecognised value both append
        // without trimming the queue.
        processingMode = mode;
    }



    /**
     * When a new spectrum is produced from a SpectrumProducer, the SpectrumProducer is responsible
     * for notifying each of its SpectrumListeners that a new spectrum is available
     * by calling this method.  The spectrum is added to the queue, subject to the
     * current processing mode, and a waiting consumer is notified.
     *
     * @param spectrum The spectrum that has just become available.
     * @see com.ralvadex.omnidriver.interfaces.SpectrumListener#newSpectrum
     */
    public void newSpectrum(Spectrum spectrum)
    {
        // Every access to the queue locks the Vector itself; this is the same monitor that
        // getNextUnprocessedDoubleSpectrum waits on.
        synchronized(unprocessedDoubleQueue)
        {
            //
            // Pre-add operations to make the queue manageable.
            // They can be thought of as filters.
            //
            if (processingMode == PROCESS_ONLY_LATEST)
            {
                // Empties the queue so that after the add it holds only the newest spectrum.
                while (!unprocessedDoubleQueue.isEmpty())
                    unprocessedDoubleQueue.remove(0);
            }
            else if (processingMode == BOUNDED_QUEUE)
            {
                // This monitor is already held by the enclosing block. Java monitors are
                // reentrant, so this does not block.
                synchronized(unprocessedDoubleQueue)
                {
                    // Drops from the head until there is room. For example, with a maximum of 3
                    // and 3 queued, the oldest is dropped and the size returns to 3 after the add.
                    // If the maximum was lowered, several spectra are dropped at once.
                    while(unprocessedDoubleQueue.size() >= maximumQueueSize)
                        unprocessedDoubleQueue.remove(0);

                }
            }

            unprocessedDoubleQueue.add(spectrum);
            // notify wakes only one waiting consumer per spectrum added.
            unprocessedDoubleQueue.notify();
        }
    }

    /**
     * Retrieves the next (oldest) unprocessed spectrum from the queue.  This method
     * blocks until a spectrum is available.
     *
     * @return The next unprocessed spectrum on the queue, or null if interrupted while waiting.
     */
    protected Spectrum getNextUnprocessedDoubleSpectrum()
    {
        Spectrum s;
        synchronized(unprocessedDoubleQueue)
        {
            // The loop re-checks after waking, which covers spurious wakeups and another consumer
            // taking the item first.
            while(unprocessedDoubleQueue.isEmpty())
            {
                try
                {

                    unprocessedDoubleQueue.wait();
                }
                catch (InterruptedException ex)
                {
                    // Callers must handle null. The thread's interrupt flag is already cleared
                    // when InterruptedException is thrown.
                    return null;
                }
            }
            // Takes the oldest spectrum first. After the lock is released, a spectrum whose size
            // disagrees with the stored counts resets numberOfPixels to its array length.
            // numberOfDarkPixels is never adjusted here.
            s = (Spectrum)unprocessedDoubleQueue.remove(0);
        }
        //
        // Sanity check.
        //
        if (!s.isOfSize(numberOfPixels, numberOfDarkPixels))
            numberOfPixels = s.getSpectrum().length;

        return s;
    }


    /**
     * Sets the source <code>SpectrumProducer</code> and registers this handler as its listener.
     */
    public void setSource(SpectrumProducer producer)
    {
        // The instanceof checks are false only for a null producer, because this class always
        // implements SpectrumConsumer. A null producer clears doubleSource. Any earlier source
        // stays registered; call removeSource on it to stop its deliveries.
        if (producer instanceof SpectrumProducer &&
            this instanceof SpectrumConsumer)
        {
            doubleSource = producer;
            doubleSource.addSpectrumListener((SpectrumConsumer)this);
        }
        else
            doubleSource = null;
    }

    /**
     * Unregisters this handler as a listener of the given <code>SpectrumProducer</code>.
     */
    public void removeSource(SpectrumProducer producer)
    {
        if (null == producer)
            return;

        // For a non-null producer this always unregisters; doubleSource itself is left unchanged.
        if (producer instanceof SpectrumProducer &&
            this instanceof SpectrumConsumer)
            producer.removeSpectrumListener((SpectrumConsumer)this);
    }

    /**
     * Polls the source for the next spectrum, filling the given spectrum.
     *
     * @return The next spectrum in the set.
     * @exception java.io.IOException if any usb or other
     * communication error occurs.
     */

    protected Spectrum pollSourceForSpectrum(Spectrum reuse)
        throws java.io.IOException
    {
        // There is no null check here, unlike the no-argument overload. An unset source gives a
        // NullPointerException.
        return doubleSource.getSpectrum(reuse);
    }


    protected Spectrum pollSourceForSpectrumRaw(Spectrum reuse)
        throws java.io.IOException
    {
        return doubleSource.getSpectrumRaw(reuse);
    }

    /**
     * Polls the source for the next spectrum.
     *
     * @return The next spectrum in the set.
     * @exception java.io.IOException if any usb or other
     * communication error occurs.
     */

    protected Spectrum pollSourceForSpectrum()
        throws java.io.IOException
    {
        if (doubleSource == null)
            throw new IllegalStateException("A source for Spectra has not been set.");

        // The buffer is sized from the current numberOfPixels and numberOfDarkPixels, which may
        // still be -1 and 0.
        return doubleSource.getSpectrum(getUnfilledSpectrum());
    }


    protected Spectrum pollSourceForSpectrumRaw()
        throws java.io.IOException
    {
        if (doubleSource == null)
            throw new IllegalStateException("A source for Spectra has not been set.");

	// getNumberOfRawPixels is -1 in SpectrumProducerBase unless a subclass overrides it.
	Spectrum spec = new Spectrum(getNumberOfRawPixels(), numberOfDarkPixels);
	return doubleSource.getSpectrumRaw(spec);
    }


    /**
     * Member names with their JVM descriptors; <init>,(II)V is the two-int constructor.
     */
    private static String __extern__ =
    "__extern__\n"+
    "<init>,()V\n"+
    "<init>,(II)V\n"+
    "getMaximumQueueSize,()I\n"+
    "setMaximumQueueSize,(I)V\n"+
    "getProcessingMode,()I\n"+
    "setProcessingMode,(I)V\n"+
    "newSpectrum,(Lcom/ralvadex/omnidriver/spectra/Spectrum;)V\n"+
    "setSource,(Lcom/ralvadex/omnidriver/interfaces/SpectrumProducer;)V\n"+
    "removeSource,(Lcom/ralvadex/omnidriver/interfaces/SpectrumProducer;)V\n"+
    "";
}
