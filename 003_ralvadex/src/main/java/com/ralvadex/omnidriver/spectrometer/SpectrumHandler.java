/*
 * Buffers spectra pushed in by an upstream producer and hands them, one at a time, to a processing
 * thread in a subclass. newSpectrum is the producer side: under the queue's lock it trims the
 * queue according to the processing mode, appends the spectrum, and wakes one waiter.
 * getNextUnprocessedDoubleSpectrum is the consumer side and blocks until an item exists. The
 * queue's monitor is the lock both sides share. setSource must run before the no-argument poll
 * methods, which otherwise throw IllegalStateException.
 */
package com.ralvadex.omnidriver.spectrometer;

import com.ralvadex.omnidriver.interfaces.SpectrumConsumer;
import com.ralvadex.omnidriver.interfaces.SpectrumProducer;
import com.ralvadex.omnidriver.spectra.Spectrum;

import java.io.IOException;
import java.util.Vector;

/**
 * A SpectrumHandler is a {@link SpectrumProducer} that has the ability to perform
 * "down-stream" processing on a Spectrum.
 */

public abstract class  SpectrumHandler extends SpectrumProducerBase implements SpectrumConsumer
{


	/**
	 * Modes read by newSpectrum; any value other than 1 or 2, including PROCESS_ALL, lets the
	 * queue grow without limit.
	 */
	public final static int PROCESS_ALL = 0;
	public final static int PROCESS_ONLY_LATEST = 1;
	public final static int BOUNDED_QUEUE = 2;

	protected transient Vector unprocessedDoubleQueue = new Vector();

	/**
	 * Only consulted in BOUNDED_QUEUE mode; the setter keeps it at 1 or more.
	 */
	private int maximumQueueSize = 1;

	private int processingMode = PROCESS_ONLY_LATEST;

    /** Creates a new instance of SpectrumHandler */
	public SpectrumHandler()
	{
	}

	public SpectrumHandler(int pixels, int darkPixels)
	{
		super(pixels,darkPixels);
	}

	public int getMaximumQueueSize(){
		return maximumQueueSize;
	}

	public void setMaximumQueueSize(int maximumQueueSize){
		if (maximumQueueSize < 1){
			throw new IllegalArgumentException("Maximum queue size must be >= 1.");
		}
		this.maximumQueueSize = maximumQueueSize;
	}

	public int getProcessingMode(){
		return processingMode;
	}

	public void setProcessingMode(int processingMode){
		this.processingMode = processingMode;
	}

	public void newSpectrum(Spectrum spectrum){
		synchronized(unprocessedDoubleQueue){
			if (processingMode == PROCESS_ONLY_LATEST) {
				// Empties the queue so the spectrum added below is the only one waiting.
				while (!unprocessedDoubleQueue.isEmpty()) {
					unprocessedDoubleQueue.remove(0);
				}
			}
			else if (processingMode == BOUNDED_QUEUE) {
					synchronized(unprocessedDoubleQueue){
						// Drops the oldest entries until one slot is free: with a maximum of 3 and
						// 3 queued, one is removed, so after the add 3 remain.
						while (unprocessedDoubleQueue.size() >= maximumQueueSize ){
							unprocessedDoubleQueue.remove(0);
						}
					}
			}

			unprocessedDoubleQueue.add(spectrum);
			// notify, not notifyAll, wakes a single waiting consumer for each added spectrum.
			unprocessedDoubleQueue.notify();
		}
	}

	protected Spectrum getNextUnprocessedDoubleSpectrum(){
		Spectrum returnValue;

		synchronized(unprocessedDoubleQueue){
			while (unprocessedDoubleQueue.isEmpty()) {
				try{
					unprocessedDoubleQueue.wait();
				}
				catch(InterruptedException ie){
					// An interrupt returns null instead of a spectrum, so callers must check for
					// it.
					return null;
				}
			}
			returnValue = (Spectrum)unprocessedDoubleQueue.remove(0);
		}

		//Fix the number of pixels if necessary
		if ( returnValue.isOfSize(numberOfPixels, numberOfDarkPixels) == false ){
			// Adopts the incoming array length as the light-pixel count, so unfilled spectra made
			// later match what the source sends.
			numberOfPixels = returnValue.getSpectrum().length;
		}

		return returnValue;
	}

	protected SpectrumProducer doubleSource;

	public void setSource(SpectrumProducer source){
		// A null source fails the instanceof test and clears doubleSource.
		if(source instanceof SpectrumProducer && this instanceof SpectrumConsumer){
			doubleSource = (SpectrumProducer)source;
			doubleSource.addSpectrumListener((SpectrumConsumer)this);
		}
		else{
			doubleSource = null;
		}
	}
	
	public void removeSource(SpectrumProducer src){
		if(null == src){
			return;
		}
		if(src instanceof SpectrumProducer && this instanceof SpectrumConsumer){
			((SpectrumProducer)src).removeSpectrumListener((SpectrumConsumer)this);
		}
	}

	protected Spectrum pollSourceForSpectrum(Spectrum s) throws IOException {
		return doubleSource.getSpectrum(s);
	}

	protected Spectrum pollSourceForSpectrumRaw(Spectrum s) throws IOException {
		return doubleSource.getSpectrumRaw(s);
	}

	protected Spectrum pollSourceForSpectrum() throws IOException {

		if(doubleSource == null) {
			throw new IllegalStateException("A source for Spectra has not been set.");
		}
		return doubleSource.getSpectrum(getUnfilledSpectrum());
	}

	protected Spectrum pollSourceForSpectrumRaw() throws IOException {

		if(doubleSource == null) {
			throw new IllegalStateException("A source for Spectra has not been set.");
		}
		// Request a raw spectrum sized for the raw pixel count
		Spectrum spec = new Spectrum(this.getNumberOfRawPixels(), numberOfDarkPixels);
		Spectrum returnSpectrum= doubleSource.getSpectrumRaw(spec);
		return returnSpectrum;
	}

	/**
	 * Lists the constructors and public methods as name and JVM descriptor pairs, one per line
	 * after the header line.
	 */
	private static String __extern__ = "__extern__\n" 
            + "<init>,()V\n"
            + "<init>,(II)V\n"
            + "getMaximumQueueSize,()I\n"
            + "setMaximumQueueSize,(I)V\n"
            + "getProcessingMode,()I\n"
            + "setProcessingMode,(I)V\n"
            + "newSpectrum,(Lcom/ralvadex/omnidriver/spectra/Spectrum;)V\n"
            + "setSource,(Lcom/ralvadex/omnidriver/interfaces/SpectrumProducer;)V\n"
            + "removeSource,(Lcom/ralvadex/omnidriver/interfaces/SpectrumProducer;)V\n"
                
            ;

}
