/*
 * Acquires spectra from one spectrometer channel and turns them into processed spectra. Scans are
 * summed into an accumulator array and divided by scansToAverage, then corrected in a fixed order:
 * stored-dark or electrical-dark subtraction, nonlinearity, stray light, re-adding the stored
 * dark, and boxcar smoothing. getSpectrum pulls every scan itself and returns the result. With
 * threading on, ProcessingThread takes queued spectra and hands each to processSpectrum, which
 * builds one batch across calls and fires a listener event when the batch completes. Both paths
 * share the accumulator, the device settings, coefficients refreshed from the channel and a small
 * ring buffer of electrical dark averages.
 */
package com.ralvadex.spectralprocessing;

import com.ralvadex.highrestiming.HighResTimeStamp;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTrigger;
import com.ralvadex.omnidriver.interfaces.SpectrumConsumer;
import com.ralvadex.omnidriver.interfaces.SpectrumProducer;
import com.ralvadex.omnidriver.spectra.OmniSpectrum;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.SpectrumHandler;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;
import com.ralvadex.omnidriver.spectrometer.hr2.HR2;
import com.ralvadex.omnidriver.spectrometer.hr4.HR4;
import com.ralvadex.omnidriver.spectrometer.hr4000.HR4000;
import com.ralvadex.omnidriver.spectrometer.mayapro.MayaPro;
import com.ralvadex.omnidriver.spectrometer.nextgen.NextGenNetwork;
import com.ralvadex.omnidriver.spectrometer.nextgen.NextGenUSB;
import com.ralvadex.omnidriver.spectrometer.nextgen.PixelRange;
import com.ralvadex.omnidriver.spectrometer.qe65000.QE65000;
import com.ralvadex.omnidriver.spectrometer.qepro.QEPro;
import com.ralvadex.omnidriver.spectrometer.sr2.SR2;
import com.ralvadex.omnidriver.spectrometer.sr4.SR4;
import com.ralvadex.omnidriver.spectrometer.st.ST;
import com.ralvadex.omnidriver.spectrometer.sts.STS;
import com.ralvadex.omnidriver.spectrometer.usb2kp.USB2kp;
import com.ralvadex.omnidriver.spectrometer.usb4000.USB4000;
import com.ralvadex.spam.numericalmethods.NumericalMethods;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A class to handle spectral data.  Allows you to configure how you get the
 * spectral data.  Collects the data and processes (averages, has stray light
 * correction, has detector non linearity correction, has 
 * electrical dark noise correction, boxcar smoothing).  Can operate 
 * asynchronously (by creating a thread as a daemon) which takes spectrums
 * from the spectrometer channel and then fires a spectrum listener event.  Can
 * operate synchronously by calling {@link #getSpectrum} directly.
 */

public class SpectralProcessor extends SpectrumHandler implements
        SpectrumConsumer, SpectrumProducer {
    /** The number of spectra that have been added to accumulatorSpectrum */
    private int numSpectraAccumulated;
    /** the pixels of the spectrum currently being processed */
    private double[] spectrumPixels;
    /** the pixels of the accumulatorSpectrum at the lowest level. Used to increase speed */
    private double[] accumulatorSpectrumPixels;
    /** flag saying to stop processing */
    protected boolean stop;
    /** the spectrum that is used to store the sums of the spectra gotten from getSpectrum. */
    private Spectrum accumulator;
    /**
     * Result built by processSpectrum and passed to listeners by ProcessingThread; a new object is
     * allocated at the start of each batch, so an earlier event's spectrum is not overwritten.
     */
    private Spectrum averagedSpectrum;
    /** the number of spectra to average */
    private int scansToAverage = 1;
    /** if true stop averaging, and return a spectrum with the proper information */
    protected boolean stopAverage;

    /** True if detector nonlinearity should be corrected for by the processor */
    private boolean correctForDetectorNonlinearity;
    /**
     * Half-width of the boxcar window: n gives a window of 2n+1 pixels; zero or negative turns
     * smoothing off.
     */
    private int smoothingWindowSize;
    /** True if electrical dark should be corrected for by processor*/
    private boolean correctForElectricalDark;
    /**
     * Selects how the dark ring buffer is averaged: true averages every slot, false only the slots
     * filled so far. The constructor and the one-argument setter set it to true.
     */
    private boolean electricalDarkCorrectionCompatabilityMode;
    /**
     * True if stray light should be corrected for by processor
     */
    private boolean correctForStrayLight;

    /**
     * Set to null by destroyProcessor and detachSource; the acquisition and correction methods all
     * dereference it.
     */
    private SpectrometerChannel spectrometerChannel;
    /**
     * Replaced from the channel at the start of each acquisition; stray light and nonlinearity
     * correction read their constants from it.
     */
    private Coefficients coefficients;
    /** The Non Linearity Coefficients */
    private double nlCoeff0, nlCoeff1, nlCoeff2, nlCoeff3, nlCoeff4, nlCoeff5,
            nlCoeff6, nlCoeff7;
    /** The number of non linearity coefficients to use */
    private int nlOrder;
    /**
     * boxcarAverage smooths only while this is null.
     */
    private double[] smoothingWindowWeights = null;
    /**
     * When true, the strobe is raised for an acquisition and lowered again after it, even if
     * strobeEnable is false.
     */
    private boolean automaticallyToggleStrobeEnable = false;
    /**
     * Raised by processSpectrum when averagedSpectrum holds a finished result; ProcessingThread
     * fires the event and lowers it.
     */
    private boolean generateEvent;
    /**
     * Pushed to the device at the start of every acquisition rather than when set.
     */
    private boolean strobeEnable = false;
    /**
     * Unlike the strobe enable flag, setStrobeDelay sends this to the device as soon as it
     * changes.
     */
    private int strobeDelay = 0;
    /**
     * Passed unchanged to the device's setIntegrationTime before each acquisition.
     */
    private int integrationTime = 3000;
    /**
     * Ring buffer of per-spectrum dark averages; allocated on first use by
     * correctForElectricalDarkSignal.
     */
    private double[] electricalDarkBuffer;
    /**
     * Slot count of the ring buffer, so the running dark average spans up to 15 spectra.
     */
    private int electricalDarkBufferSize = 15;
    /** number of filled slots in the electrical dark ring buffer */
    private int electricalDarkBufferSlotsFilled = 0;
    /** next write position in the electrical dark ring buffer */
    private int electricalDarkBufferLocation = 0;
    /**
     * Sent only to devices that implement HardwareTrigger, again before each acquisition.
     */
    private int externalTriggerMode = 0;
    /**
     * Read from the user.name system property and stored in each OmniSpectrum built by
     * getOmniSpectrum.
     */
    private String userName;
    /**
     * A dark spectrum that can be set by the programmer.  This will only be a dark spectrum for the purposes of nl correction and 
     * stray light correction.
     */
    private OmniSpectrum darkSpectrum = null;
    /** Used to process the spectra */
    ProcessingThread processingThread = null;

    /**
     * Creates a spectral processor that takes spectra from one spectrometer
     * channel.  If doThreading is true, a daemon thread processes incoming
     * spectra asynchronously.
     * @throws IOException
     */
    public SpectralProcessor(SpectrometerChannel spectrometerChannel, boolean doThreading) throws IOException {
        // The handler is sized from the channel's current pixel and dark pixel counts.
        super(spectrometerChannel.getNumberOfPixels(), spectrometerChannel.getNumberOfDarkPixels());
        this.spectrometerChannel = spectrometerChannel;

        // Registers the channel as this handler's source; ProcessingThread takes its spectra from
        // the handler's queue.
        setSource(spectrometerChannel);
        // instanceof is false for null, so coefficients stays null when the channel has none; the
        // nonlinearity and stray light setters then refuse to enable their corrections.
        if (this.spectrometerChannel.getCoefficients() instanceof Coefficients)
            coefficients = this.spectrometerChannel.getCoefficients();
        userName = System.getProperty("user.name");
        // Allocates the accumulator, which must exist before the first accumulate call.
        fixNumberOfPixels();
        
        // As a daemon, the processing thread does not keep the JVM alive once other threads end.
        if (doThreading) {
            processingThread = new ProcessingThread("SpectralProcessor.ProcessingThread");
            processingThread.setDaemon(true);
            processingThread.start();
        }

        // Compatibility averaging is the default until a two-argument setter picks otherwise.
        electricalDarkCorrectionCompatabilityMode = true;
        electricalDarkBufferSlotsFilled = 0;
    }

    /**
     * Stops the thread, unregisters the channel and drops the channel and accumulator. Any
     * acquisition after this dereferences the null channel, so the processor is not meant to be
     * used again.
     */
    public void destroyProcessor() {
        stop();
        removeSource(spectrometerChannel);
        this.spectrometerChannel = null;
        this.accumulatorSpectrumPixels = null;
        this.accumulator = null;
    }

    /**
     * Wraps one fully processed synchronous spectrum together with the settings that produced it.
     * Returns null when acquisition yields nothing or the channel has no info object.
     */
    public OmniSpectrum getOmniSpectrum() throws IOException {
        
        Spectrum ds = getSpectrum(null);
        
        if(ds == null)
            return null;
        
        if(null == getSpectrometerChannel() || 
            null == getSpectrometerChannel().getSpectrometerChannelInfo())
            return null;
        
        // The time stamp is created after acquisition returns, so it marks completion, not the
        // start of the scans.
        return new OmniSpectrum(getSpectrometerChannel().getSpectrometerChannelInfo(), 
                ds.getSpectrum(), 
                ds.isSaturated(), 
                getIntegrationTime(), 
                new HighResTimeStamp(), 
                getSmoothingWindowSize(), 
                getScansToAverage(), 
                isCorrectForElectricalDark(), 
                isCorrectForDetectorNonlinearity(), 
                isCorrectForStrayLight(), 
                getStrobeEnable(),
                getStrobeDelay(),
                false, 
                userName);
    }
    
/**
 * Sets the USB timeout of the underlying spectrometer. This should only be
 * necessary for very long integration times.
 *   
 * @param timeoutMilliseconds the new USB Timeout value in milliseconds. 
 * @return the result of the spectrometer, or -1 if the spectrometer is not
 *       a USB spectrometer.
 */
    public int setTimeout(int timeoutMilliseconds){
        // Only USBSpectrometer devices take a timeout; every other device type gives -1 and
        // nothing changes.
        Spectrometer spectrometer = spectrometerChannel.getSpectrometer();
        if(spectrometer instanceof USBSpectrometer){
            return ((USBSpectrometer)spectrometer).setTimeout(timeoutMilliseconds);
        }
        return -1;
    }

    /**
     * Return a processed spectrum.  Averaging, electrical dark correction, stray light 
     * correction, nonlinear correction and boxcar smoothing are all done only 
     * if the flags are set appropriately.  This will retrieve
     * the number of scans set by scansToAverage and do processing and return a
     * spectrum.<br>
     * If the given spectrum is null or the wrong size, a new one is created
     * by calling getUnfilledSpectrum(numberOfPixels, numberOfDarkPixels).<br>
     * This function is synchronous, meaning that it does not return until the
     * spectrum has been acquired.  
     * @return A spectrum acquired, averaged, electdrk/stray light corrected, 
     * non-linearity corrected and smoothed.
     */
    @Override
    public Spectrum getSpectrum(Spectrum spectrum) throws IOException {
        // Holds each raw scan read from the channel.
        Spectrum  s;
        boolean saturated = false;
        boolean usingStoredDark = false;

        // Clearing the flag here stops a stopAveraging call made between acquisitions from cutting
        // this one short.
        stopAverage = false;

        Spectrometer dev = spectrometerChannel.getSpectrometer();

        // The stored dark is used only when the channel reports no dark pixels, a dark spectrum
        // was set, and nonlinearity or stray light correction is on; in that case it takes the
        // place of electrical dark correction.
        if (0 == numberOfDarkPixels && null != darkSpectrum && 
                (correctForDetectorNonlinearity || correctForStrayLight ) )
            usingStoredDark = true;

        // Refreshed on every call, so coefficient changes on the channel take effect at the next
        // acquisition.
        coefficients = spectrometerChannel.getCoefficients();
        
        dev.setIntegrationTime(getIntegrationTime());
        // With both strobe flags set, the strobe is raised and one scan is read and dropped before
        // averaging starts, so the averaged scans are all taken with the strobe on.
        if (this.strobeEnable && this.automaticallyToggleStrobeEnable) {            
            dev.setStrobeEnable(true);
            s = spectrometerChannel.getSpectrum();            
            s = null;
        } else {
            dev.setStrobeEnable(getStrobeEnable());
        }
        // Trigger mode is applied per acquisition, and only for devices that support it.
        if (dev instanceof HardwareTrigger) {            
            ((HardwareTrigger) dev).setExternalTriggerMode(getExternalTriggerMode());
        }

        // Resyncs pixel counts with the channel and installs a new accumulator, so sums from a
        // previous call do not leak into this one.
        fixNumberOfPixels();
        
        // The caller's spectrum is reused only if its length matches the current pixel count;
        // otherwise a new one is returned in its place.
        if (spectrum == null || spectrum.getSpectrum().length != numberOfPixels) 
            spectrum = super.getUnfilledSpectrum(numberOfPixels, numberOfDarkPixels);
        
        // stopAverage is checked before each scan, so a stopAveraging call from another thread
        // ends the loop at the next scan. The spectrum is then returned without division or
        // corrections, and scansToAverage stays at 1 for later calls.
        for (int i = 0; i < scansToAverage; i++) {
            if (stopAverage) {
                stopAverage = false;
                scansToAverage = 1;
                return spectrum;
                }
            // A null scan ends the call with null; the partial sums are discarded by the next
            // fixNumberOfPixels.
            s = spectrometerChannel.getSpectrum();            
            if (s == null)
                return null;
            
            // Saturation is ORed across scans, so one saturated scan marks the whole average.
            accumulate(s);
            if (s.isSaturated())
                saturated = true;
        }
        spectrum.setSaturated(saturated);
        // Each pixel becomes sum / scansToAverage; with three scans reading 100, 102 and 104 at a
        // pixel, the result there is 306 / 3 = 102.
        divide(spectrum);
        // Dark removal comes first so that nonlinearity and stray light correction work on
        // dark-free counts.
        if (usingStoredDark)
            subtractDark(spectrum, darkSpectrum);
        else if (correctForElectricalDark)
            correctForElectricalDarkSignal(spectrum, dev);
        
        if (correctForDetectorNonlinearity)
            correctForDetectorNonlinearity(spectrum);
        
        if (correctForStrayLight)
            correctForStrayLight(spectrum );
        
        // Adding the stored dark back after stray light correction leaves the result at its
        // original dark level; only the two corrections saw dark-free counts.
        if (usingStoredDark)
            addDark(spectrum, darkSpectrum);
        
        // Smoothing runs last, on the fully corrected values.
        if (smoothingWindowSize > 0) 
            boxcarAverage(spectrum);
         
        // The strobe is lowered whenever auto-toggle is on, whether or not this call raised it.
        if (automaticallyToggleStrobeEnable) {
            dev.setStrobeEnable(false); 
        }
        return spectrum;
    }

    /*
     * This method mimics the getSpectrum method but works on raw pixels and 
     * does not perform averaging, electrical dark correction or smoothing.    
     */
    @Override
    public Spectrum getSpectrumRaw(Spectrum spectrum) throws IOException {
        // Holds each raw scan read from the channel.
        Spectrum s;
        // Saturation is ORed across every scan read.
        boolean saturated = false; 
        stopAverage = false;

        // Device settings are pushed exactly as in getSpectrum before any scan is read.
        Spectrometer spectrometer = spectrometerChannel.getSpectrometer(); 
        coefficients = spectrometerChannel.getCoefficients();
        spectrometer.setIntegrationTime(getIntegrationTime());
        if (this.strobeEnable && this.automaticallyToggleStrobeEnable) {
            spectrometer.setStrobeEnable(true);
            s = spectrometerChannel.getSpectrumRaw();
            s = null;
        } else {
            spectrometer.setStrobeEnable(getStrobeEnable());
        }
        if (spectrometer instanceof HardwareTrigger) {
            ((HardwareTrigger) spectrometer).setExternalTriggerMode(getExternalTriggerMode());
        }

        // The length is checked against the channel's raw pixel count, but a replacement is sized
        // from the spectrometer's raw pixel count.
        if (spectrum == null || spectrum.getSpectrum().length != 
            spectrometerChannel.getNumberOfRawPixels()) {            
            spectrum = super.getUnfilledSpectrum(spectrometer.getNumberOfRawPixels(), numberOfDarkPixels);            
        }
        
        // Each pass copies the latest raw scan over the result, so it ends holding the final scan
        // while saturation reflects all of them; a stopAveraging call behaves as in getSpectrum.
        for (int i = 0; i < scansToAverage; i++) {
            if (stopAverage) {
                stopAverage = false;
                scansToAverage = 1;
                return spectrum;
            }
            s = spectrometerChannel.getSpectrumRaw();
            if (s == null)
                return null;
            spectrum.setSpectrum(s.getSpectrum());
            if (s.isSaturated())
                saturated = true;
        }
        spectrum.setSaturated(saturated);
        // Raw spectra get only nonlinearity and stray light correction, in that order.
        if (correctForDetectorNonlinearity) 
            correctForDetectorNonlinearity(spectrum);
        // The raw variant scales by the array length, since a raw spectrum's length can differ
        // from the channel's processed pixel count.
        if (correctForStrayLight)
            correctForStrayLightRaw(spectrum);
        // Strobe is lowered under the same rule as in getSpectrum.
        if (automaticallyToggleStrobeEnable)
            spectrometer.setStrobeEnable(false); 
        return spectrum;
    }

    /**
     * Called by ProcessingThread once per queued spectrum. A batch spans scansToAverage calls,
     * with the running sums kept in the accumulator between calls, and generateEvent is raised
     * only on the call that completes the batch.
     */
    public void processSpectrum(Spectrum spectrum) {
        boolean usingStoredDark = false;
        
        // Same stored-dark rule as getSpectrum.
        if (0 == numberOfDarkPixels && null != darkSpectrum && (correctForDetectorNonlinearity || correctForStrayLight ) )
            usingStoredDark = true;
        
        // Refreshed on every call, as in getSpectrum.
        coefficients = spectrometerChannel.getCoefficients();
        
        try {
            // Device settings are pushed on every incoming spectrum, so setter changes reach the
            // hardware with the next spectrum processed.
            spectrometerChannel.getSpectrometer().setStrobeEnable(getStrobeEnable());
            spectrometerChannel.getSpectrometer().setIntegrationTime(getIntegrationTime());
            if (spectrometerChannel.getSpectrometer() instanceof HardwareTrigger)
                ((HardwareTrigger) spectrometerChannel.getSpectrometer()).setExternalTriggerMode(getExternalTriggerMode());
        }
        catch (IOException e) {
        }
        // Only the first numberOfPixels values are read, so the incoming spectrum must hold at
        // least that many.
        spectrumPixels = spectrum.getSpectrum();
        // Without averaging, each call copies the pixels into a new averagedSpectrum and finishes
        // the batch at once.
        if (scansToAverage == 1) {
            averagedSpectrum = getUnfilledSpectrum();
            double[] averagedSpectrumPixels = averagedSpectrum.getSpectrum();
            for (int ii = 0; ii < numberOfPixels; ii++)
                averagedSpectrumPixels[ii] = spectrumPixels[ii];
            generateEvent = true;
        }
        else {
            // With scansToAverage 4, calls one to three only accumulate and raise the counter from
            // 0 to 3; the fourth call falls through to close the batch. averagedSpectrum is
            // allocated on the first call of each batch.
            if (numSpectraAccumulated < (scansToAverage - 1)) {
                if(numSpectraAccumulated == 0)
                    averagedSpectrum = getUnfilledSpectrum();
                accumulate(spectrum );
                numSpectraAccumulated++;
                return;
            }
            // The batch is closed by adding its last spectrum, dividing the sums into
            // averagedSpectrum, and resetting the counter and the accumulator.
            accumulate(spectrum);
            divide(averagedSpectrum);
            numSpectraAccumulated = 0;
            // Installing a new accumulator here is what clears the sums before the next batch.
            fixNumberOfPixels();
            generateEvent = true;
        }
        // Same correction order as getSpectrum, applied to the finished averagedSpectrum.
        if (usingStoredDark)
            subtractDark(averagedSpectrum, darkSpectrum);
        else if (correctForElectricalDark)
            correctForElectricalDarkSignal(averagedSpectrum, spectrometerChannel.getSpectrometer());

        if (correctForDetectorNonlinearity)
            correctForDetectorNonlinearity(averagedSpectrum);

        if (correctForStrayLight)
            correctForStrayLight(averagedSpectrum );
        
        if (usingStoredDark)
            addDark(averagedSpectrum, darkSpectrum);

        if (smoothingWindowSize > 0)
            boxcarAverage(averagedSpectrum); 
    }

    /**
     * Only sets a flag; the acquisition loops in getSpectrum and getSpectrumRaw check it before
     * each scan.
     */
    public void stopAveraging() {
        stopAverage = true;
    }

    /**
     * Adds one spectrum into the running sums pixel by pixel. A spectrum longer than the
     * accumulator triggers ArrayIndexOutOfBoundsException; the accumulator is then rebuilt at the
     * channel's current size and averaging drops to one scan, which throws away the partial sums.
     */
    private void accumulate(Spectrum spectrum) {
        // This shared field is overwritten as a side effect; processSpectrum reads it only before
        // calling here.
        spectrumPixels  = spectrum.getSpectrum();
        try {
            for (int ii = spectrumPixels.length - 1; ii >= 0; ii--)
                accumulatorSpectrumPixels[ii] += spectrumPixels[ii];
        } catch(ArrayIndexOutOfBoundsException ae) {
            // Resizing to the channel's current pixel count lets the next spectrum of the new size
            // fit.
            fixNumberOfPixels();
            scansToAverage = 1;
            System.out.println("Restarting " + scansToAverage + " scans to average.");
        }
    }

    /**
     * Writes sum / scansToAverage into every pixel of the target; the target must not be longer
     * than the accumulator.
     */
    private void divide(Spectrum spectrum) {        
        double[] pixels = spectrum.getSpectrum();
        for (int ii = 0; ii < pixels.length; ii++) 
            pixels[ii] = accumulatorSpectrumPixels[ii] / scansToAverage;
    }

    /**
     * Replaces each pixel with the mean of the 2n+1 pixels centered on it, where n is
     * smoothingWindowSize. The first and last n pixels keep their values, and if n is at least
     * half the length no pixel changes.
     */
    public void boxcarAverage(Spectrum spectrum) {
        double count, accumulator;
        count = 2 * smoothingWindowSize + 1;
        double[] pixels = spectrum.getSpectrum();
        double[] temp = new double[pixels.length];
        // Windows read from this copy, so already-smoothed pixels never feed into later windows.
        System.arraycopy(pixels, 0, temp, 0, pixels.length);
        if (smoothingWindowWeights == null) {
            int end = pixels.length;
            // With n = 2, pixel 10 becomes the mean of original pixels 8 through 12, five values.
            for (int i = smoothingWindowSize; i < end - smoothingWindowSize;
                                              i++) {
                accumulator = 0;
                for (int j = -smoothingWindowSize; j < smoothingWindowSize + 1;
                     j++ ) {
                    accumulator += temp[i + j];
                }
                accumulator = accumulator / (2 * smoothingWindowSize + 1);
                pixels[i] = accumulator;
            }
            spectrum.setSpectrum(pixels);
        }
    }

    /**
     * Subtracts a term proportional to total signal: ratio = sum of all pixels / (max intensity ×
     * channel pixel count). Pixel i loses strayLight × ratio + slope × i × ratio. With max 1000,
     * 100 pixels and a sum of 50000 the ratio is 0.5; with strayLight 2 and slope 0.01, pixel 0
     * loses 1.0 and pixel 99 loses 1.495. Requires non-null coefficients.
     */
    public void correctForStrayLight(Spectrum spectrum) {
        double equivalent = spectrometerChannel.getMaxIntensity() *
                            spectrometerChannel.getNumberOfPixels();
        double[] pixels = spectrum.getSpectrum();
        // The sum starts with pixel 0 because the loop below stops before index 0.
        double sum = pixels[0];
        for (int i = pixels.length - 1; i > 0; i--) {
            sum = sum + pixels[i];
        }
        double correction = coefficients.getStrayLight() * sum /
                            equivalent;
        double slope = coefficients.getStrayLightSlope();
        // The sum is fully computed before any pixel changes, so every pixel gets a correction
        // based on the uncorrected total.
        for (int i = pixels.length - 1; i >= 0; i--) {
            pixels[i] = pixels[i] - (correction + slope * i * sum / equivalent);
        }
    }

    /**
     * Same formula as correctForStrayLight, but the full-scale denominator uses the array's own
     * length in place of the channel's pixel count.
     */
    public void correctForStrayLightRaw(Spectrum spectrum) {

        double[] pixels = spectrum.getSpectrum();
        double equivalent = spectrometerChannel.getMaxIntensity() *
                            pixels.length;
        double sum = pixels[0];
        for (int i = pixels.length - 1; i > 0; i--)
            sum += pixels[i];

        double correction = coefficients.getStrayLight() * sum /
                            equivalent;
        double slope = coefficients.getStrayLightSlope();

        for (int i = pixels.length - 1; i >= 0; i--)
            pixels[i] -= (correction + slope * i * sum /
                                  equivalent);
    }

    /**
     * Sums every pixel inside each optical dark range the device reports, endpoints included, then
     * divides by the spectrum's dark pixel count. With no dark pixels in the spectrum, nothing is
     * corrected and the ring buffer is left unchanged.
     */
    private void doCorrectForEdcOcean(Spectrum spectrum, Spectrometer dev) {
        double[] pixels = spectrum.getSpectrum();
        double[] darkPixels = spectrum.getDarkPixels();
        double avgDark = 0;
        int index;
        if (dev instanceof NextGenUSB) {
            PixelRange pr[];
            try {
                pr = ((NextGenUSB) dev).getODCPixelRanges();
                for (int i = 0; i < pr.length; i++) {
                    for (index = pr[i].getStartPixel(); index < pr[i].getFinishPixel() + 1; index++) {
                        avgDark += pixels[index];
                    }
                }
            } catch (IOException ex) {
                // After a failed range query the sum stays at zero or partial, and the method goes
                // on to the division below.
                Logger.getLogger(SpectralProcessor.class.getName()).log(Level.SEVERE, null, ex);
            }

        } else if (dev instanceof NextGenNetwork) {
            PixelRange pr[];
            try {
                pr = ((NextGenNetwork) dev).getODCPixelRanges();
                for (int i = 0; i < pr.length; i++) {
                    for (index = pr[i].getStartPixel(); index < pr[i].getFinishPixel() + 1; index++) {
                        avgDark += pixels[index];
                    }
                }
            } catch (IOException ex) {
                Logger.getLogger(SpectralProcessor.class.getName()).log(Level.SEVERE, null, ex);
            }

        }

        if (darkPixels.length > 0) {
            avgDark /= (double)darkPixels.length;
            applyElectricalDarkCorrection(avgDark, pixels);
        }
    }

    /**
     * Do correction for electrical dark noise the way it should be done for
     * HR4000 type spectrometers. 
     * @param spectrum
     */
    private void doCorrectForElectricalDarkHR4000(Spectrum spectrum) {
        // Averages the 13 pixels at indices 5 through 17 and feeds that value to the ring-buffer
        // correction, which leaves pixel 0 untouched.
        double[] pixels = spectrum.getSpectrum();
        double avgDark = 0;
        avgDark += pixels[5];
        avgDark += pixels[6];
        avgDark += pixels[7];
        avgDark += pixels[8];
        avgDark += pixels[9];
        avgDark += pixels[10];
        avgDark += pixels[11];
        avgDark += pixels[12];
        avgDark += pixels[13];
        avgDark += pixels[14];
        avgDark += pixels[15];
        avgDark += pixels[16];
        avgDark += pixels[17];
        avgDark = avgDark / 13;
        applyElectricalDarkCorrection(avgDark, pixels);
    }

    /**
     * Do correction for electrical dark noise the way it should be done for
     * Maya type spectrometers. 
     * @param spectrum
     */
    private void doCorrectForElectricalDarkMaya2000(Spectrum spectrum) {
        // Averages 16 pixels, indices 0 to 7 and 2072 to 2079, so the spectrum needs at least 2080
        // pixels.
        double[] pixels = spectrum.getSpectrum();
        double avgDark = 0;
        int darkPixelCount = 0;
        avgDark += pixels[0];darkPixelCount++;
        avgDark += pixels[1];darkPixelCount++;
        avgDark += pixels[2];darkPixelCount++;
        avgDark += pixels[3];darkPixelCount++;
        avgDark += pixels[4];darkPixelCount++;
        avgDark += pixels[5];darkPixelCount++;
        avgDark += pixels[6];darkPixelCount++;
        avgDark += pixels[7];darkPixelCount++;
        // Maya has a max of 2080 pixels, 8 dark are on the left last 8 on the right of the 2080.
        avgDark += pixels[2072];darkPixelCount++;
        avgDark += pixels[2073];darkPixelCount++;
        avgDark += pixels[2074];darkPixelCount++;
        avgDark += pixels[2075];darkPixelCount++;
        avgDark += pixels[2076];darkPixelCount++;
        avgDark += pixels[2077];darkPixelCount++;
        avgDark += pixels[2078];darkPixelCount++;
        avgDark += pixels[2079];darkPixelCount++;
        avgDark = avgDark / (double)darkPixelCount;
        applyElectricalDarkCorrection(avgDark, pixels);
    }

    /**
     * Averages 16 consecutive pixels starting at index 6. The starting index moves to 5 for one
     * model string, and two other model strings skip correction entirely, leaving the ring buffer
     * unchanged.
     */
    private void doCorrectForEDCUSB2000Plus(Spectrum spectrum) {
        double avgDark = 0;
        int darkPixelCount = 16;
        int startPix = 6;
        double[] pixels = spectrum.getSpectrum();
        String fm[] = null;
        try {
            fm = spectrometerChannel.getSpectrometer().getFirmwareVersion().split(" ");
        } catch (IOException e) {
        }
        // The model is the first space-separated word of the firmware version; if the query fails
        // it is empty and the default start is used.
        String fModel = (fm == null) ? "" : fm[0];

        if (fModel.equalsIgnoreCase("Flame-S"))
            startPix = 5;
        else if ((fModel.equalsIgnoreCase("Flame-F")) || fModel.equalsIgnoreCase("Flame-NIR128"))
            return;

        // With start 6 this reads pixels 6 through 21.
        for (int i = startPix; i < (startPix + darkPixelCount); i++) {
            avgDark += pixels[i];
        }
        avgDark /= (double) darkPixelCount;

        applyElectricalDarkCorrection(avgDark, pixels);
    }


    /**
     * Averages 12 consecutive pixels starting at index 5 (pixels 5 through 16). One model string
     * from the firmware version moves the start to 4.
     */
    private void doCorrectForEDCUSB4000(Spectrum spectrum) {
        double avgDark = 0;
        int darkPixelCount = 12;
        int startPix = 5;
        double[] pixels = spectrum.getSpectrum();
        String fm[] = null;
        try {
            fm = spectrometerChannel.getSpectrometer().getFirmwareVersion().split(" ");
        } catch (IOException e) {
        }
        String fModel = (fm == null) ? "" : fm[0];

        if (fModel.equalsIgnoreCase("Flame-T"))
            startPix = 4;
        for (int i = startPix; i < (startPix + darkPixelCount); i++) {
            avgDark += pixels[i];
        }
        avgDark /= (double) darkPixelCount;

        applyElectricalDarkCorrection(avgDark, pixels);
    }

    /**
     * Electrical dark correction as it should be done with MayaPro.
     * @param spectrum
     */
    private void doCorrectForElectricalDarkMayaPro(Spectrum spectrum) {
        // Averages seven values: pixels 1 to 3 and the four at the top end. Pixel 0 is left out.
        double[] pixels = spectrum.getSpectrum();
        double avgDark = 0;
        avgDark += pixels[1];
        avgDark += pixels[2];
        avgDark += pixels[3];
        //MayaPro spectrometers have 2068 pixels.  The optical black pixels used here go from 2064 to 2067 inclusive.
        avgDark += pixels[2064];
        avgDark += pixels[2065];
        avgDark += pixels[2066];
        avgDark += pixels[2067];
        avgDark = avgDark / 7.0;
        applyElectricalDarkCorrection(avgDark,pixels);
    }

    /**
     * Averages eight values, pixels 0 to 3 and 1040 to 1043, so the spectrum needs at least 1044
     * pixels.
     */
    private void doCorrectForElectricalDarkQEPro(Spectrum spectrum) {
        double[] pixels = spectrum.getSpectrum();
        double avgDark = 0;
        avgDark += pixels[0];
        avgDark += pixels[1];
        avgDark += pixels[2];
        avgDark += pixels[3];

        // pixels from 1040 to 1043 are the end

        avgDark += pixels[1040];
        avgDark += pixels[1041];
        avgDark += pixels[1042];
        avgDark += pixels[1043];

        avgDark = avgDark / 8.0;
        applyElectricalDarkCorrection(avgDark, pixels);
    }
    
    /**
     * Electrical dark correction as it should be done with QE65000.
     * @param spectrum
     */
    private void doCorrectForElectricalDarkQE65000(Spectrum spectrum) {
        // Averages the three pixels at indices 1025 to 1027, inclusive.
        double[] pixels = spectrum.getSpectrum();
        double avgDark = 0;
        for (int i = 1025 ; i <=1027 ; i++) {
            avgDark+=  pixels[i];           
        }
        avgDark = avgDark/3.0;
        applyElectricalDarkCorrection(avgDark,pixels );
    }

    /**
     * Averages the 13 pixels from 1503 through 1515 and uses the Mod variant, which also corrects
     * pixel 0.
     */
    private void doCorrectForElectricalDarkST(Spectrum spectrum) {    
        double[] pixels = spectrum.getSpectrum();           
        int startEDC = 1503;
        double edc = 13;
        double avgDark = 0;
        for (int i = 0; i < edc; i++)
            avgDark += pixels[startEDC + i];
        avgDark = avgDark / edc;
        applyElectricalDarkCorrectionMod(avgDark, pixels);
    }

    /**
     * A locked-version device uses pixels 0 to 15. Otherwise the first optical dark range gives
     * the start, and the count is its finish pixel plus one; for a range 0 to 9 this reads pixels
     * 0 through 9. If the range query fails, the error is logged and the spectrum and buffer are
     * left unchanged.
     */
    private void doCorrectForElectricalDarkSR2(Spectrum spectrum,Spectrometer dev) {    
        double[] pixels = spectrum.getSpectrum();
        SR2 sr2 = (SR2)dev;   
        int startEDC = 0;
        double edc = 16;
        double avgDark = 0;
        if(!sr2.isLockedVersion()){
            PixelRange pix[] = null;
            try {
                pix = sr2.getODCPixelRanges();
            } catch (IOException ex) {
                Logger.getLogger(SpectralProcessor.class.getName()).log(Level.SEVERE, null, ex);
                return;
            }
            startEDC = pix[0].getStartPixel();
            edc = pix[0].getFinishPixel() + 1;
        }
        for (int i = 0; i < edc; i++){
            avgDark += pixels[startEDC + i];
        }
        avgDark = avgDark / edc;
        applyElectricalDarkCorrectionMod(avgDark, pixels);
    }

    /**
     * Uses only the first optical dark range reported; count is its finish pixel plus one, read
     * from the range's start, and the result also corrects pixel 0. A failed query leaves
     * everything unchanged.
     */
    private void doCorrectForElectricalDarkSR4(Spectrum spectrum,Spectrometer dev) {    
        double[] pixels = spectrum.getSpectrum();
        SR4 sr4 = (SR4)dev;      
        PixelRange pix[] = null;
        try {
            pix = sr4.getODCPixelRanges();
        } catch (IOException ex) {
            Logger.getLogger(SpectralProcessor.class.getName()).log(Level.SEVERE, null, ex);
            return;
        }
        int startEDC = pix[0].getStartPixel();
        double edc = pix[0].getFinishPixel() + 1;
        double avgDark = 0;
        for (int i = 0; i < edc; i++)
            avgDark += pixels[startEDC + i];
        avgDark = avgDark / edc;
        applyElectricalDarkCorrectionMod(avgDark, pixels);
    }

    /**
     * Same procedure as the SR4 variant: first optical dark range, finish pixel plus one values,
     * Mod correction, and no change on a failed query.
     */
    private void doCorrectForElectricalDarkHR2(Spectrum spectrum,Spectrometer dev) {    
        double[] pixels = spectrum.getSpectrum();
        HR2 hr2 = (HR2)dev;      
        PixelRange pix[] = null;
        try {
            pix = hr2.getODCPixelRanges();
        } catch (IOException ex) {
            Logger.getLogger(SpectralProcessor.class.getName()).log(Level.SEVERE, null, ex);
            return;
        }
        int startEDC = pix[0].getStartPixel();
        double edc = pix[0].getFinishPixel() + 1;
        double avgDark = 0;
        for (int i = 0; i < edc; i++)
            avgDark += pixels[startEDC + i];
        avgDark = avgDark / edc;
        applyElectricalDarkCorrectionMod(avgDark, pixels);
    }

    /**
     * Same procedure as the SR4 and HR2 variants, using the first optical dark range this device
     * reports.
     */
    private void doCorrectForElectricalDarkHR4(Spectrum spectrum,Spectrometer dev) {    
        double[] pixels = spectrum.getSpectrum();
        HR4 hr4 = (HR4)dev;     
        PixelRange pix[] = null;
        try {
            pix = hr4.getODCPixelRanges();
        } catch (IOException ex) {
            Logger.getLogger(SpectralProcessor.class.getName()).log(Level.SEVERE, null, ex);
            return;
        }
        int startEDC = pix[0].getStartPixel();
        double edc = pix[0].getFinishPixel() + 1;
        double avgDark = 0;
        for (int i = 0; i < edc; i++)
            avgDark += pixels[startEDC + i];
        avgDark = avgDark / edc;
        applyElectricalDarkCorrectionMod(avgDark, pixels);
    }
    /**
     * Correct for electrical dark.  Subtracts off a number equal to the 
     * average of the electrical dark readings kept in a 15 slot ring buffer.
     * @param spectrum
     */
    public void correctForElectricalDarkSignal(Spectrum spectrum, Spectrometer dev) {    
        // Chooses a dark-averaging rule by device type and subtracts a running average of those
        // dark values from the spectrum in place.
        double[] pixels = spectrum.getSpectrum();           
        /*
         * STS is special because there are no dark pixels assigned by this index
         * and the electrical dark is  fixed at 1500.
         */
        if (dev instanceof STS) {
            // For STS devices a fixed 1500 comes off every pixel; the ring buffer is neither used
            // nor allocated on this path.
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] -= 1500;
            }
            return;
        }

        // Allocated lazily so the buffer exists before any helper writes a slot; slots start at
        // zero.
        if (null == electricalDarkBuffer) {
            electricalDarkBuffer = new double[electricalDarkBufferSize];
            for (int ii = 0; ii < electricalDarkBufferSize; ii++) {
                electricalDarkBuffer[ii] = 0;
                electricalDarkBufferLocation = 0;
            }
        }
        // The first matching instanceof wins, so a device type that extends another listed type
        // must appear before it to get its own rule.
        if (dev instanceof HR4000) {
            doCorrectForElectricalDarkHR4000(spectrum);
            return;
        }else if (dev instanceof QE65000) {
            doCorrectForElectricalDarkQE65000(spectrum);
            return;
        } else if (dev instanceof MayaPro) {
            doCorrectForElectricalDarkMayaPro(spectrum);
            return;
        } else if (dev instanceof QEPro) {
            doCorrectForElectricalDarkQEPro(spectrum);
            return;
        } else if(dev instanceof ST){
            // ST devices get no electrical dark correction here.
            return;
        } else if(dev instanceof SR2){
            doCorrectForElectricalDarkSR2(spectrum,dev);
            return;
        } else if(dev instanceof SR4){
            doCorrectForElectricalDarkSR4(spectrum,dev);
            return;
        }else if(dev instanceof HR2){
            doCorrectForElectricalDarkHR2(spectrum,dev);
            return;
        }else if(dev instanceof HR4){
            doCorrectForElectricalDarkHR4(spectrum,dev);
            return;
        } else if (dev instanceof USB2kp) {
            doCorrectForEDCUSB2000Plus(spectrum);
            return;
        } else if (dev instanceof USB4000) {
            doCorrectForEDCUSB4000(spectrum);
            return;
        }else if (dev instanceof NextGenUSB || dev instanceof NextGenNetwork) {
            doCorrectForEdcOcean(spectrum, dev);
            return;
        }else{
            //previous default
            int numDarkPixels = spectrum.getNumberOfDarkPixels();
            // The default rule needs at least three dark pixels, because pixels 0 and 1 are not
            // included in the average.
            if (numDarkPixels < 3)// Do nothing if no dark pixels.
                return;
            double avgDark = 0;
            // With 10 dark pixels this averages pixels 2 through 9, eight values.
            for(int i = 2; i < numDarkPixels; i++){
                avgDark += pixels[i];
            }       
            avgDark = avgDark / (numDarkPixels - 2);
            applyElectricalDarkCorrection(avgDark, pixels);
            // After correction pixel 0 takes corrected pixel 1's value, because the correction
            // below skips index 0.
            pixels[0] = pixels[1];
        }
    }

    /**
     * Writes the new dark average into the current slot, averages the buffer, advances the slot
     * with wrap-around, and subtracts the average from every pixel except index 0.
     */
    private void applyElectricalDarkCorrection(double averageDarkPixelValue, double[] pixels ) {
        double ringBufferAverage;
        if (electricalDarkCorrectionCompatabilityMode) {
            // Compatibility mode averages all 15 slots, including ones never written. A first dark
            // value of 1500 gives 1500 / 15 = 100 until the buffer fills.
            electricalDarkBuffer[electricalDarkBufferLocation] = averageDarkPixelValue;
            ringBufferAverage = NumericalMethods.average(electricalDarkBuffer);
            electricalDarkBufferLocation++;
            if (electricalDarkBufferLocation == electricalDarkBufferSize)
                electricalDarkBufferLocation = 0;
            for(int index = 1; index < pixels.length; index++)
                pixels[index] -= ringBufferAverage;            
        }
        else {
            electricalDarkBuffer[electricalDarkBufferLocation] = averageDarkPixelValue;
            // The filled count stops at the buffer size; setIntegrationTime resets it and the
            // write position to 0, so a fresh run fills slots from 0 upward.
            electricalDarkBufferSlotsFilled++;
            if (electricalDarkBufferSlotsFilled > electricalDarkBufferSize)
                electricalDarkBufferSlotsFilled = electricalDarkBufferSize;
            // Only slots 0 to filled-1 are passed; after three calls since a reset, the average
            // covers slots 0, 1 and 2.
            ringBufferAverage = NumericalMethods.average(electricalDarkBuffer,0,electricalDarkBufferSlotsFilled-1);
            electricalDarkBufferLocation++;
            if (electricalDarkBufferLocation == electricalDarkBufferSize)
                electricalDarkBufferLocation = 0;
            for(int index = 1; index < pixels.length; index++)                   
                pixels[index] -= ringBufferAverage;            
        }
    }
    
    /**
     * Same ring-buffer logic as applyElectricalDarkCorrection, except the subtraction also covers
     * pixel 0.
     */
    private void applyElectricalDarkCorrectionMod(double averageDarkPixelValue, double[] pixels ) {
        double ringBufferAverage;
        if (electricalDarkCorrectionCompatabilityMode) {
            electricalDarkBuffer[electricalDarkBufferLocation] = averageDarkPixelValue;
            ringBufferAverage = NumericalMethods.average(electricalDarkBuffer);
            electricalDarkBufferLocation++;
            if (electricalDarkBufferLocation == electricalDarkBufferSize)
                electricalDarkBufferLocation = 0;
            for(int index = 0; index < pixels.length; index++)
                pixels[index] -= ringBufferAverage;            
        }
        else {
            electricalDarkBuffer[electricalDarkBufferLocation] = averageDarkPixelValue;
            electricalDarkBufferSlotsFilled++;
            if (electricalDarkBufferSlotsFilled > electricalDarkBufferSize)
                electricalDarkBufferSlotsFilled = electricalDarkBufferSize;
            ringBufferAverage = NumericalMethods.average(electricalDarkBuffer,0,electricalDarkBufferSlotsFilled-1);
            electricalDarkBufferLocation++;
            if (electricalDarkBufferLocation == electricalDarkBufferSize)
                electricalDarkBufferLocation = 0;
            for(int index = 0; index < pixels.length; index++)                   
                pixels[index] -= ringBufferAverage;            
        }
    }

    /**
     * Sums nonlinearity coefficients 0 to 4, and 5 to 7 only when the order is 7, and reports true
     * for a non-zero total. Requires non-null coefficients.
     */
    public boolean hasNonlinearityCorrectionCoefficients() {
        double sum=coefficients.getNlCoef0();
        sum+=coefficients.getNlCoef1();
        sum+=coefficients.getNlCoef2();
        sum+=coefficients.getNlCoef3();
        sum+=coefficients.getNlCoef4();
        if (coefficients.getNlOrder() == 7) {
            sum+=coefficients.getNlCoef5();
            sum+=coefficients.getNlCoef6();
            sum+=coefficients.getNlCoef7();
        }
        if (sum == 0)
            return false;
        else
            return true;
    }
    
    /**
     * Divides each pixel by a polynomial in its own value, c0 + c1·p + c2·p² + c3·p³ + c4·p⁴,
     * extended to p⁷ when the order is 7. With c0 = 1, c1 = 0.0001 and the rest zero, p = 1000
     * gives a factor of 1.1 and a result of about 909.09.
     */
    public void correctForDetectorNonlinearity(Spectrum spectrum) {
        double[] pixels = spectrum.getSpectrum();
        nlCoeff0 = coefficients.getNlCoef0();
        nlCoeff1 = coefficients.getNlCoef1();
        nlCoeff2 = coefficients.getNlCoef2();
        nlCoeff3 = coefficients.getNlCoef3();
        nlCoeff4 = coefficients.getNlCoef4();
        nlCoeff5 = coefficients.getNlCoef5();
        nlCoeff6 = coefficients.getNlCoef6();
        nlCoeff7 = coefficients.getNlCoef7();
        
        for(int i = 0; i < pixels.length; i++){
            double factor = nlCoeff0;
            double pixel, accumulator;
            // The running power starts at p and is multiplied by p after each term, so the
            // fourth-order sum takes no pow calls.
            accumulator = pixel = pixels[i];
            factor += accumulator * nlCoeff1;
            accumulator *= pixel;
            factor += accumulator * nlCoeff2;
            accumulator *= pixel;
            factor += accumulator * nlCoeff3;
            accumulator *= pixel;
            factor += accumulator * nlCoeff4;
            accumulator *= pixel;
            if (coefficients.getNlOrder() == 7) {
                factor += accumulator * nlCoeff5;
                accumulator *= pixel;
                factor += accumulator * nlCoeff6;
                accumulator *= pixel;
                factor += accumulator * nlCoeff7;
            } 
            pixels[i] = pixel / factor;
        }
    }

    public int getScansToAverage() {
        return scansToAverage;
    }

    /**
     * Values below 1 become 1, so the division in divide has a divisor of at least one.
     */
    public void setScansToAverage(int scansToAverage) {
        if (scansToAverage < 1)
            scansToAverage = 1;
            // This runs for every value despite its indentation, because the if above has no
            // braces.
            this.scansToAverage = scansToAverage;
    }

    public boolean isCorrectForDetectorNonlinearity() {
        return correctForDetectorNonlinearity;
    }

    /**
     * Enabling is ignored when the channel supplied no coefficients; disabling always takes
     * effect.
     */
    public void setCorrectForDetectorNonlinearity(boolean correctForDetectorNonlinearity) {
        if (correctForDetectorNonlinearity && coefficients == null)
            return;
        this.correctForDetectorNonlinearity = correctForDetectorNonlinearity;
    }

    public int getSmoothingWindowSize() {
        return smoothingWindowSize;
    }

    /**
     * No range check; any value of zero or less turns smoothing off.
     */
    public void setSmoothingWindowSize(int newSmoothingWindowSize) {
            smoothingWindowSize = newSmoothingWindowSize;

    }

    public boolean isCorrectForElectricalDark() {
        return correctForElectricalDark;
    }

    /**
     * Also returns averaging to compatibility mode.
     */
    public void setCorrectForElectricalDark(boolean correctForElectricalDark) {
        electricalDarkCorrectionCompatabilityMode = true;
        this.correctForElectricalDark = correctForElectricalDark;
    }

    /**
     * Sets the electrical dark correction to be correct for electrical dark 
     * and if we want to be compatible or not.
     * Note:  in compatibility mode the average is taken over the whole 15 slot 
     * buffer of previous electrical dark values; otherwise only over the slots 
     * filled so far.
     * @param compatabilityMode If true, uses old algorithm for computing averages.
     */
    public void setCorrectForElectricalDark(boolean correctForElectricalDark, 
            boolean compatabilityMode) {
        electricalDarkCorrectionCompatabilityMode = compatabilityMode;
        this.correctForElectricalDark = correctForElectricalDark;
    }

    public boolean isCorrectForStrayLight() {
        return correctForStrayLight;
    }
    
    /**
     * Enabling is ignored when there are no coefficients, as for nonlinearity.
     */
    public void setCorrectForStrayLight(boolean correctForStrayLight) {
        if (correctForStrayLight && coefficients == null)
            return;
        this.correctForStrayLight = correctForStrayLight;
    }

    public double[] getSmoothingWindowWeights() {
        return smoothingWindowWeights;
    }
    
    /**
     * Rejects arrays longer than half the channel pixel count minus one; for 2048 pixels the limit
     * is 1023. A rejected call keeps the previous weights.
     */
    public void setSmoothingWindowWeights(double[] smoothingWindowWeights) {
        if (smoothingWindowWeights.length > spectrometerChannel.getNumberOfPixels() / 2 -
             1)
            return;
        this.smoothingWindowWeights = smoothingWindowWeights;
    }
    
    /**
     * Subtracts pixel by pixel, and only when both arrays have the same length; otherwise the
     * spectrum is left as is.
     */
    private void subtractDark( Spectrum spectrum, OmniSpectrum darkSpec )
    {
        double counts[] = spectrum.getSpectrum();
        double dark[] = darkSpec.getPixelValues();
        
        if( dark.length != counts.length )
            return;

        for( int i = 0; i < counts.length; i++ )
            counts[i] -= dark[i];
    }

    /**
     * Mirrors subtractDark under the same length rule, so a mismatched dark is neither removed nor
     * added back.
     */
    private void addDark( Spectrum spectrum, OmniSpectrum darkSpec )
    {
        double counts[] = spectrum.getSpectrum();
        double dark[] = darkSpec.getPixelValues();
        
        if( dark.length != counts.length )
            return;

        for( int i = 0; i < counts.length; i++ )
            counts[i] += dark[i];
    }
    
    /**
     * Setting null turns off the stored-dark path, and electrical dark correction applies again.
     */
    public void setDarkSpectrum( OmniSpectrum dark )
    {
        darkSpectrum = dark;
    }
    
    
    /**
     * Returns the mode last set; it reaches the device only at the next acquisition.
     */
    public int getExternalTriggerMode() {
        return externalTriggerMode;
    }


    public void setExternalTriggerMode(int mode) {
        externalTriggerMode = mode;
    }


    /**
     * Returns the stored time, which the device receives at the next acquisition.
     */
    public int getIntegrationTime() {
        return integrationTime;
    }

    public void setIntegrationTime(int newIntegrationTime) {
        // Changing the integration time clears the filled count, so the non-compatibility average
        // restarts. Buffer contents are kept and the write position returns to 0.
        if (newIntegrationTime != integrationTime) {
            electricalDarkBufferSlotsFilled = 0;
            electricalDarkBufferLocation = 0;
        }
        integrationTime = newIntegrationTime;
    }

    public boolean getStrobeEnable() {
        return strobeEnable;
    }

    public boolean getAutoToggleStrobeLampEnable() {
        return automaticallyToggleStrobeEnable;
    }

    /**
     * Takes effect at the next acquisition, not immediately.
     */
    public void setStrobeEnable(boolean enable) {
        strobeEnable = enable;
    }

    /**
     * When on, each acquisition raises the strobe for its duration and lowers it afterwards.
     */
    public void setAutoToggleStrobeLampEnable(boolean enable) {
        automaticallyToggleStrobeEnable = enable;
    }
    
    public int getStrobeDelay() {
        return strobeDelay;
    }

    /**
     * The value is stored and sent to the device at once; if sending fails the trace is printed
     * and the stored value stays.
     */
    public void setStrobeDelay(int newDelay) {
        strobeDelay = newDelay;
        try {
            spectrometerChannel.getSpectrometer().setStrobeDelay(newDelay);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Calls each setter in turn. Electrical dark comes before integration time, so compatibility
     * mode goes back to true, and a changed integration time then resets the ring buffer's
     * position and filled count.
     */
    public void setParameters(int sta, boolean ced, boolean cnl, boolean csl, int bcw, int it, boolean se, int sd, int etm, boolean atl){
        setScansToAverage(sta);
        setCorrectForElectricalDark(ced);
        setCorrectForDetectorNonlinearity(cnl);
        setCorrectForStrayLight(csl);
        setSmoothingWindowSize(bcw);
        setIntegrationTime(it);
        setStrobeEnable(se);
        setStrobeDelay(sd);
        setExternalTriggerMode(etm);
        setAutoToggleStrobeLampEnable(atl);
    }

    /**
     * Same as the shorter overload, except electrical dark averaging mode is given explicitly
     * instead of reset to compatibility mode.
     */
    public void setParameters(int sta, boolean ced, boolean electricDarkCompat, boolean cnl, boolean csl, int bcw, 
        int it, boolean se, int sd, int etm, boolean atl){
        setScansToAverage(sta);
        setCorrectForElectricalDark(ced, electricDarkCompat);
        setCorrectForDetectorNonlinearity(cnl);
        setCorrectForStrayLight(csl);
        setSmoothingWindowSize(bcw);
        setIntegrationTime(it);
        setStrobeEnable(se);
        setStrobeDelay(sd);
        setExternalTriggerMode(etm);
        setAutoToggleStrobeLampEnable(atl);
    }

    @Override
    protected void fixNumberOfPixels() {
        // After the base update, the counts are taken from the channel again so they match what
        // the channel now reports.
        super.fixNumberOfPixels();
        this.numberOfPixels = spectrometerChannel.getNumberOfPixels();
        this.numberOfDarkPixels = spectrometerChannel.getNumberOfDarkPixels();
        //The accumulator should only be as big as the spectrum.  Any smaller, storing the spectrum 
        //runs out of bounds.  Any larger, and it leaves a dead zone.
        accumulator  = new Spectrum(spectrometerChannel.getNumberOfPixels(),spectrometerChannel.getNumberOfDarkPixels());
        // Cached so accumulate and divide work on the raw array directly.
        accumulatorSpectrumPixels = accumulator.getSpectrum();
    }

    public SpectrometerChannel getSpectrometerChannel() {
        return spectrometerChannel;
    }

    /**
     * Registers any handler as an extra source; the channel field is not changed.
     */
    public void attachSource(SpectrumHandler source) {
        setSource(source);
    }

    /**
     * Unregisters the channel and clears the field, as destroyProcessor does, without stopping the
     * thread.
     */
    public void detachSource() {
        removeSource(spectrometerChannel);
        spectrometerChannel = null;
    }
    
    /**
     * Loops until stop is set: each pass takes the next queued spectrum, processes it, and fires
     * the averaged result once a batch is complete.
     */
    class ProcessingThread extends Thread {
        ProcessingThread(String name) {
            super(name);
        }
        
        @Override
        public void run() {
            while (!stop) {
                Spectrum spectrum = getNextUnprocessedDoubleSpectrum();
                // A null from the queue just starts the next pass of the loop.
                if (spectrum == null)
                    continue;
                processSpectrum(spectrum);
                if (generateEvent) {
                    // Listeners get the shared averagedSpectrum object; the next batch allocates a
                    // new one rather than reusing it.
                    fireSpectrumListenerNewSpectrum(averagedSpectrum);
                    generateEvent = false;
                }
            }
        }
    }
    
    /**
     * Sets the flag the thread's loop checks, interrupts the thread, and drops the reference; the
     * loop ends at its next check.
     */
    public void stop() {
        stop = true;
        if (processingThread != null) {
            processingThread.interrupt();
            processingThread = null;
        }
    }   
    
    /**
     * Runs the same teardown as stop followed by detachSource.
     */
    @Override
    public void finalize() {
        stop();
        detachSource();
    }

/**
 * Lists the class's public methods and constructor, one per line after a header line, each as a
 * name followed by its JVM type descriptor.
 */
static private String __extern__ =
    "__extern__\n"
    + "<init>,(Lcom/ralvadex/omnidriver/spectrometer/SpectrometerChannel;Z)V\n"
    + "destroyProcessor,()V\n"
    + "getOmniSpectrum,()Lcom/ralvadex/omnidriver/spectra/OmniSpectrum;\n"
    + "setTimeout,(I)I\n"
    + "getSpectrum,(Lcom/ralvadex/omnidriver/spectra/Spectrum;)" +
        "Lcom/ralvadex/omnidriver/spectra/Spectrum;\n"
    + "getSpectrumRaw,(Lcom/ralvadex/omnidriver/spectra/Spectrum;)" +
        "Lcom/ralvadex/omnidriver/spectra/Spectrum;\n"
    + "processSpectrum,(Lcom/ralvadex/omnidriver/spectra/Spectrum;)V\n"
    + "stopAveraging,()V\n"
    + "boxcarAverage,(Lcom/ralvadex/omnidriver/spectra/Spectrum;)V\n"
    + "correctForStrayLight,(Lcom/ralvadex/omnidriver/spectra/Spectrum;)V\n"
    + "correctForStrayLightRaw,(Lcom/ralvadex/omnidriver/spectra/Spectrum;)V\n"
    + "correctForElectricalDarkSignal,(Lcom/ralvadex/omnidriver/spectra/" +
      "Spectrum;Lcom/ralvadex/omnidriver/spectrometer/Spectrometer;)V\n"
    + "hasNonlinearityCorrectionCoefficients,()Z\n"
    + "correctForDetectorNonlinearity,(Lcom/ralvadex/omnidriver/spectra/" +
      "Spectrum;)V\n"
    + "getScansToAverage,()I\n"
    + "setScansToAverage,(I)V\n"
    + "isCorrectForDetectorNonlinearity,()Z\n"
    + "setCorrectForDetectorNonlinearity,(Z)V\n"
    + "getSmoothingWindowSize,()I\n"
    + "setSmoothingWindowSize,(I)V\n"
    + "isCorrectForElectricalDark,()Z\n"
    + "setCorrectForElectricalDark,(Z)V\n"
    + "setCorrectForElectricalDark,(ZZ)V\n"
    + "isCorrectForStrayLight,()Z\n"
    + "setCorrectForStrayLight,(Z)V\n"
    + "getSmoothingWindowWeights,()[D\n"
    + "setSmoothingWindowWeights,([D)V\n"
    + "setDarkSpectrum,(Lcom/ralvadex/omnidriver/spectra/OmniSpectrum;)V\n"
    + "getExternalTriggerMode,()I\n"
    + "setExternalTriggerMode,(I)V\n"
    + "getIntegrationTime,()I\n"
    + "setIntegrationTime,(I)V\n"
    + "getStrobeEnable,()Z\n"
    + "getAutoToggleStrobeLampEnable,()Z\n"
    + "setStrobeEnable,(Z)V\n"
    + "setAutoToggleStrobeLampEnable,(Z)V\n"
    + "getStrobeDelay,()I\n"
    + "setStrobeDelay,(I)V\n"
    + "setParameters,(IZZZIIZIIZ)V\n"
    + "setParameters,(IZZZZIIZIIZ)V\n"
    + "getSpectrometerChannel,()Lcom/ralvadex/omnidriver/spectrometer/" +
      "SpectrometerChannel;\n"
    + "attachSource,(Lcom/ralvadex/omnidriver/spectrometer/SpectrumHandler;)V\n"
    + "detachSource,()V\n"
    + "stop,()V\n"
    + "finalize,()V\n";

}
