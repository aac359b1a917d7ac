package com.ralvadex.omnidriver.spectrometer;

import com.ralvadex.omnidriver.interfaces.SpectrumConsumer;
import com.ralvadex.omnidriver.interfaces.SpectrumProducer;
import com.ralvadex.omnidriver.spectra.Spectrum;

import java.io.IOException;
import java.util.Vector;

/**
 * An abstract base class for things that process spectra. Incoming spectra
 * are queued according to the processing mode and taken out again with
 * <code>getNextUnprocessedDoubleSpectrum()</code>; a handler can also poll its
 * source directly with <code>pollSourceForSpectrum()</code>.
 */

@SuppressWarnings("serial")
abstract public class SpectrumHandler extends SpectrumProducerBase implements SpectrumConsumer{

	/**
	 * The default PROCESS_ALL keeps every spectrum; the queue then grows without limit if the
	 * consumer falls behind.
	 */
	public static final int PROCESS_ALL=0;
	public static final int PROCESS_ONLY_LATEST=1;
	public static final int BOUNDED_QUEUE=2;
	/**
	 * Also the lock and wait/notify monitor that newSpectrum and getNextUnprocessedDoubleSpectrum
	 * share.
	 */
	protected transient Vector unprocessedDoubleQueue = new Vector();
	/**
	 * Used only in BOUNDED_QUEUE mode.
	 */
	private int maximumQueueSize = 1;
	private int processingMode=PROCESS_ONLY_LATEST;
	protected SpectrumProducer doubleSource;

	public SpectrumHandler() {
	}

	public SpectrumHandler(int nP, int nD) {
		super(nP, nD);
	}

	/**
	 * If Bounded Queue is set, it is the user supplied maximum number of 
	 * elements in the Vector.
	 * @return the maximum queue size
	 */
	public int getMaximumQueueSize() {
		return maximumQueueSize;
	}

	/**
	 * If Bounded Queue is set, it is the user supplied maximum number of 
	 * elements in the Vector.
	 * @param maximumQueueSize the size must be >=1
	 */
	public void setMaximumQueueSize(int maximumQueueSize) {
		if (maximumQueueSize<1) throw new IllegalArgumentException("Maximum queue size must be >= 1.");
		this.maximumQueueSize = maximumQueueSize;
	}

	public int getProcessingMode() {
		return processingMode;
	}

	/**
	 * Not validated; a value outside the three constants queues like PROCESS_ALL.
	 */
	public void setProcessingMode(int processingMode) {
		this.processingMode = processingMode;
	}

	/*
	 * Queues a new spectrum, discarding older ones as the processing mode requires,
	 * and wakes up a waiting consumer.
	 */
	public void newSpectrum(Spectrum dspectrum) {
		synchronized (unprocessedDoubleQueue) { // prevent multiple threads modifying queue
			// Runs on the producer's thread while it holds the producer's lock, so it only queues
			// and never waits.
			switch (processingMode) {
			case PROCESS_ALL:
				break;
			case PROCESS_ONLY_LATEST:
				while(!unprocessedDoubleQueue.isEmpty()) unprocessedDoubleQueue.remove(0); //Discard old spectra.
				break;
			case BOUNDED_QUEUE:
				synchronized (unprocessedDoubleQueue) {
					// Drops oldest first until there is room, so size stays <= maximumQueueSize
					// after the add. With a maximum of 3 and 3 queued, one is dropped. If the
					// maximum was lowered from 5 to 2 with 5 queued, four are dropped.
					while(unprocessedDoubleQueue.size()>=maximumQueueSize)
						unprocessedDoubleQueue.remove(0); //Discard old spectra.
				}
				break;
			default:
				break;
			}
			unprocessedDoubleQueue.add(dspectrum);
			// notify wakes a single waiting consumer, which matches one spectrum added per call.
			unprocessedDoubleQueue.notify();
		}
	}

	/**
	 * Get the next Spectrum in line to process, waiting until one arrives. It may
	 * not be the oldest spectrum received if the older ones were discarded.
	 * Returns null if the wait is interrupted.
	 */
	protected Spectrum getNextUnprocessedDoubleSpectrum() {
		synchronized (unprocessedDoubleQueue) { // prevent multiple threads modifying queue
			// A loop rather than an if, because the queue can be empty again when the wait
			// returns.
			while(unprocessedDoubleQueue.isEmpty()) {
				try {
					unprocessedDoubleQueue.wait();
				} catch (InterruptedException e) {
					return null;
				}
			}
			Spectrum nextDSpectrum = (Spectrum)unprocessedDoubleQueue.remove(0);
			// Keeps numberOfPixels in step with what the source actually delivers. Only the pixel
			// count is updated; numberOfDarkPixels is left unchanged.
			if(!(nextDSpectrum.isOfSize(numberOfPixels,numberOfDarkPixels))){
				numberOfPixels = nextDSpectrum.getSpectrum().length;
			}
			return nextDSpectrum;
		}
	}

	/**
	 * Stores the source so that pollSourceForSpectrum(...) can work, and
	 * registers this handler as a listener of it.
	 * @param source - usually the Spectrometer or a Rotator.
	 */
	public void setSource(SpectrumProducer source) {
		// A null source fails the instanceof test and clears doubleSource. The listener stays
		// registered on any earlier source until removeSource is called for it.
		if (source instanceof SpectrumProducer && this instanceof SpectrumConsumer) {
			doubleSource = source;
			doubleSource.addSpectrumListener(this);
		}
		else {
			doubleSource = null;
		}
	}

	/**
	 * Stops listening to the given source.
	 * @param source - usually the Spectrometer or a Rotator.
	 */
	public void removeSource(SpectrumProducer source) {
		if(null==source) return;
		if (source instanceof SpectrumProducer && this instanceof SpectrumConsumer) {
			source.removeSpectrumListener(this);
		}
	}	

	/**
	 * Asks the source directly for a spectrum, filling the given one.
	 */
	protected Spectrum pollSourceForSpectrum(final Spectrum filler) throws IOException{
		// Unlike the no-argument overload, this does not check that a source has been set.
		return doubleSource.getSpectrum(filler);
	}

	protected Spectrum pollSourceForSpectrum() throws IOException{
		if(doubleSource==null) throw new IllegalStateException("A source for Spectra has not been set.");
		return doubleSource.getSpectrum(getUnfilledSpectrum());
	}

	private static String __extern__=
		"__extern__\n"+
		"<init>,()V\n"+
		"<init>,(II)V\n"+
		"getMaximumQueueSize,()I\n"+
		"setMaximumQueueSize,(I)V\n"+
		"getProcessingMode,()I\n"+
		"setProcessingMode,(I)V\n"+
		"newSpectrum,(Lcom/ralvadex/omnidriver/spectra/Spectrum;)V\n"+
		"setSource,(Lcom/ralvadex/omnidriver/interfaces/SpectrumProducer;)V\n"+
		"removeSource,(Lcom/ralvadex/omnidriver/interfaces/SpectrumProducer;)V\n";

}
