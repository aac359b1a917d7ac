package com.ralvadex.omnidriver.spectrometer.sha;

import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.hr4000.HR4000;
import com.ralvadex.omnidriver.spectrometer.usb4000.USB4000;
import com.ralvadex.spam.numericalmethods.NumericalMethods;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Random;

//==============================================================================
public class SHAChannel extends SpectrometerChannel {
    //SHA coefficients, etc
    SHACoefficients shaCoefficients   = new SHACoefficients();
    /**
     * Set by each fitting run: true when the tallest detected peak exceeds 95% of the detector's
     * maximum count.
     */
    boolean sat = false;

    /**
     * Shared pivot source for the randomized quicksort in partition.
     */
    static final Random RANDOM = new Random();

    /**
     * One row per voltage step and one column per real detector pixel; filled by getScans and read
     * by generateHighResSpectrum, which walks numberVoltageSteps rows of it.
     */
    double[][] rawData;
    public double[][] adjustedData;     //dark subtracted
    /**
     * scanPeaksWL, scanPeaksVoltage and amplitudes are parallel arrays: entry k holds the pixel,
     * the voltage-step index and the dark-subtracted height of one peak, and swap keeps them
     * aligned while sorting.
     */
    int[] scanPeaksWL;
    int[] scanPeaksVoltage;
    double[] amplitudes;
    double[] interpolatedIntensities;
    double[] interpolatedWavelengths;
    /**
     * processedData and processedWL hold the sampled fringe heights and their wavelengths in the
     * order the order walk visits them; both have length size.
     */
    protected double[] processedData;
    protected double[] processedWL;

    double voltageStart = 0;
    double voltageEnd = 5;           //these should be static or private eventually
    public int numberVoltageSteps = 101; //these should be static or private eventually
    /**
     * Computed once when the object is built: (5 - 0) / (101 - 1) = 0.05 V per step. Assigning
     * numberVoltageSteps later leaves this step unchanged, so the scanned range then no longer
     * ends at voltageEnd.
     */
    double voltageStep = (voltageEnd - voltageStart) / (numberVoltageSteps - 1.0);

    /**
     * Real detector pixel count, copied in the constructor before numberOfPixels is enlarged for
     * the output grid; per-pixel arrays and the calibration search use this value.
     */
    int numberOfSpectrometerPixels = -1;
    private NumericalMethods nm = new NumericalMethods();

    // Default values, replaced by those read from the adapter
    public String serialNumber = "04125004";
    /**
     * Replaced by EEPROM slot 1 in getSHACoefficientsFromDevice; only the value 1.01.00 enables
     * the extra constants and the phase table file.
     */
    private String firmwareVersion = "1.01.00";//max string = 16 characters
    /**
     * Wavelength of each selected peak, indexed like the sorted peak arrays.
     */
    double[] interpolatedWL;
    /**
     * Count of valid points in processedData and processedWL after the last
     * generateHighResSpectrum call.
     */
    int size;

    //==============================================================================
    public SHAChannel(Spectrometer spectrometer,
        Coefficients coefficients,
        int channelIndex) throws IOException {
        super(spectrometer,coefficients,channelIndex);

        setSource(spectrometer);
        
        // Capture the detector's pixel count before numberOfPixels is reused as the capacity of
        // the interpolated output.
        numberOfSpectrometerPixels = numberOfPixels;
        // Setting numberOfPixels larger means that space for more points will be declared
        numberOfPixels = 300000;
        // Must run before any fit: it fills the stored length coefficients and, for firmware
        // 1.01.00, the phase-table start, step and end that getPhase uses.
        getSHACoefficientsFromDevice();
        logger.fine("Version: " + firmwareVersion);
        // The phase table file is read only for this firmware string; otherwise getPhase works on
        // whatever phase points SHACoefficients already holds.
        if (firmwareVersion.equalsIgnoreCase("1.01.00"))
        {
            // Load the phase table from file
            getPhaseData();
        }
        // set to what it should be by default
        ((HR4000)spectrometer).setHyperAdapterDAC(0.0);
    }

    //==============================================================================
    //  Acquisition and interpolation are done while holding the spectrometer lock
    @Override
    public Spectrum getSpectrum(Spectrum spectrum) throws IOException {

        synchronized(spectrometer) {
            // getScans fills rawData and interpolateSpectrum reads it through
            // generateHighResSpectrum, so the two run as a pair under the same lock.
            getScans(numberVoltageSteps,spectrum);
            return interpolateSpectrum();
        }
    }

    //==============================================================================
    //  Acquisition and interpolation are done while holding the spectrometer lock
    @Override
    public Spectrum getSpectrum() throws IOException {

        synchronized(spectrometer) {
            // No spectrum is supplied, so getScans obtains an unfilled one from the spectrometer
            // and reuses it for every step.
            getScans(numberVoltageSteps,null);
            return interpolateSpectrum();
        }
    }

    //==============================================================================
    public double[][] getScans(int numVoltageSteps,Spectrum spectrum) throws IOException {

        // A caller-supplied spectrum is reused as the acquisition buffer for every step.
        if(spectrum==null) {
            spectrum = spectrometer.getUnfilledSpectrum();
        }
        // Allocated fresh on each call with numVoltageSteps rows and the real detector width, not
        // the enlarged numberOfPixels.
        rawData = new double[numVoltageSteps][numberOfSpectrometerPixels];

        double voltage = voltageStart;
        ((HR4000)spectrometer).setHyperAdapterDAC(voltageStart);
        // Scan i is taken at voltageStart + i·voltageStep: the DAC already holds that value when
        // the spectrum is read and is advanced only afterwards. With 101 steps of 0.05 V the last
        // scan is at 5.0 V, and the DAC is set to about 5.05 V before being returned to
        // voltageStart.
        for (int i=0; i<numVoltageSteps; i++) {
            spectrum = spectrometer.getSpectrum(spectrum);
            voltage += voltageStep;
            ((HR4000)spectrometer).setHyperAdapterDAC(voltage);
            // Copying after the DAC change does not affect this scan because its intensities were
            // already acquired; only the first numberOfSpectrometerPixels values are kept.
            System.arraycopy(spectrum.getSpectrum(),0,rawData[i],0,numberOfSpectrometerPixels);
        }
        ((HR4000)spectrometer).setHyperAdapterDAC(voltageStart);

        // The same array stays in the rawData field for the fit that follows.
        return rawData;

    }

    //==============================================================================
    protected Spectrum interpolateSpectrum() {
        // Rebuilds processedWL and processedData from the current rawData and refits the working
        // length coefficients.
        generateHighResSpectrum();
        
        // Linear interpolation of the sampled fringe heights onto the channel's wavelengths array,
        // so the result has one value per entry of wavelengths rather than one per sampled fringe.
        interpolatedIntensities = nm.linearSpline(processedWL,processedData,wavelengths);
       
        Spectrum processedSpectrum;

        // The intensities go into a new Spectrum, not the one used for acquisition.
        processedSpectrum = new Spectrum(interpolatedIntensities.length,0);
        processedSpectrum.setSpectrum(interpolatedIntensities);

        return processedSpectrum;
    }

    // Pads the processed spectrum with its last point
    private void generatePaddedSpectrum() {
        // Entries from size to the end take the last real point, so the tail is flat in both
        // intensity and wavelength; size must be at least 1. When the arrays hold exactly size
        // points nothing is copied.
        for (int j = size; j < processedData.length; j++) {
            processedData[j] = processedData[size - 1];
            processedWL[j] = processedWL[size - 1];
        }
        
        // After this, interpolatedIntensities and the channel wavelengths refer to the processed
        // arrays themselves, so later writes to processedData or processedWL show through both.
        interpolatedIntensities = processedData;
        wavelengths = processedWL;
        getSpectrometerChannelInfo().setChannelWavelengths(processedWL);
    }

    //==============================================================================
    //take data, and put it onto a highres spectrum
    protected void generateHighResSpectrum() {

        // 16384 counts for the two supported models, giving a saturation cutoff of (int)(0.95 ·
        // 16384) = 15564.
        int maxCounts = getMaxNumberOfCounts();
        int satCount = (int)(0.95 * maxCounts);

        //add something for min/max counts
        int pixels = numberOfSpectrometerPixels;
        int darkPixels = numberOfDarkPixels;
        // Wavelength range of the real detector from the cubic pixel calibration.
        double startWL = getWavelength(0);
        double endWL = getWavelength(pixels-1);

        // Every fit starts from the stored length coefficients, so one call's correction does not
        // build up into the next.
        shaCoefficients.setIntercept(shaCoefficients.getLenIntercept());
        shaCoefficients.setFirst(shaCoefficients.getLenFirst());
        shaCoefficients.setSecond(shaCoefficients.getLenSecond());

        //strip dark
        double maxDark = 0; //only used for peak finding
        double avgDark = 0; //uniformly subtracted
        // Dark level from the last dark pixels of every scan: avgDark averages two of them per
        // scan over all steps, 202 readings for 101 steps; maxDark is raised from the same pixels
        // and later sets the peak floor.
        for (int i=0; i<numberVoltageSteps; ++i) {
            if (rawData[i][darkPixels-2] > maxDark) {
                maxDark = rawData[i][darkPixels-1];
            }
            if (rawData[i][darkPixels-3] > maxDark) {
                maxDark = rawData[i][darkPixels-2];
            }
            avgDark += rawData[i][darkPixels-1] + rawData[i][darkPixels-2];
        }
        avgDark = avgDark / (2.0*numberVoltageSteps);

        // The same uniform dark level is removed from every pixel of every scan, dark pixels
        // included.
        adjustedData = new double[numberVoltageSteps][pixels];
        for (int i=0; i<numberVoltageSteps; ++i) {
            for (int j=0; j<pixels; ++j) {
                adjustedData[i][j] = rawData[i][j] - avgDark;
            }
        }

        //Stores raw peak data for all peaks found
        //Worst case size = scan pixels * steps / 5
        //Decrease array sizes if memory problems start
        int nStart = (int)Math.ceil(2000.0 * getLength(0) / startWL - getPhase(startWL) / Math.PI);
        // nStart and nEnd are the interference orders at the two ends of the detector at 0 V, from
        // 2·(1000·length)/λ = n + phase/π.
        int nEnd = (int)Math.ceil(2000.0 * getLength(0) / endWL - getPhase(endWL) / Math.PI);
        // nStart - nEnd counts the fringes across the detector; times the step count and divided
        // by 5 it caps the stored peaks, e.g. 50 orders · 101 steps / 5 = 1010. Once full, no
        // further peaks are saved.
        int maxPoints = (nStart - nEnd)*numberVoltageSteps;
        int numPeaks = 0; //stores number of peaks
        scanPeaksWL = new int[maxPoints/5];
        scanPeaksVoltage = new int[maxPoints/5];
        amplitudes = new double[maxPoints/5]; //maybe don't need to store this

        // Edge rows and edge pixels are skipped so the four neighbour comparisons stay inside the
        // array. A candidate must exceed its neighbours in both pixel and voltage and be above 1.5
        // times maxDark.
        for (int i=1; i<numberVoltageSteps-1; ++i) {
            for (int j=darkPixels+1; j<pixels-1; ++j) {
                if (adjustedData[i][j] > maxDark*1.5f &&
                        numPeaks < maxPoints/5 &&
                        adjustedData[i][j] > adjustedData[i][j+1] &&
                        adjustedData[i][j] > adjustedData[i][j-1] &&
                        adjustedData[i][j] > adjustedData[i-1][j] &&
                        adjustedData[i][j] > adjustedData[i+1][j]
                        ) {
                    //required peak found
                    //check if this peak needs to be saved, and if so, save it
                    boolean foundPeak = false;

                    // Pixels are scanned left to right within a row, so when the last saved peak
                    // has this row index it is the nearest saved peak to the left.
                    if (numPeaks == 0 || scanPeaksVoltage[numPeaks-1] != i) {
                        //first peak of column
                        foundPeak = true;
                    }
                    else {
                        //calculate the approximate spacing (in pixels) between etalon fringes
                        double currentWL = getWavelength(j);
                        // Fringe spacing in wavelength is λ²/(2·1000·intercept); dividing by the
                        // local pixel width gives pixels, less 2 as a margin. For λ = 500,
                        // intercept 10 and a pixel 0.25 wide: 12.5 / 0.25 = 50, so 48 pixels.
                        double wlSpacing = (currentWL*currentWL / 2 / shaCoefficients.getIntercept() / 1000);
                        int spacing = (int) (wlSpacing / (currentWL - getWavelength(j-1)));
                        spacing -= 2;

                        // A peak farther than one fringe from the previous one is added as a new
                        // entry; a closer one replaces the previous entry only if it is taller, by
                        // stepping numPeaks back and overwriting that slot.
                        if (j - scanPeaksWL[numPeaks-1] > spacing) {
                            foundPeak = true;
                        }
                        else if (adjustedData[i][j] > amplitudes[numPeaks-1]) {
                            //replace old peak
                            --numPeaks;
                            foundPeak = true;
                        }
                    }

                    //save the peak data
                    if (foundPeak) {
                        scanPeaksWL[numPeaks] = j;
                        scanPeaksVoltage[numPeaks] = i;
                        amplitudes[numPeaks] = adjustedData[i][j];
                        ++numPeaks;
                    }
                }
            }
        }

        //sort peaks by amplitude, largest first
        sortPeaks(numPeaks);

        //mark whether the largest peak is saturated
        if (amplitudes[0] > satCount) {
            sat = true;
        }
        else {
            sat = false;
        }

        int peaks = 0;
        // The first cut keeps peaks taller than 10% of the headroom above maxDark, e.g. 0.1 ·
        // (16384 - 1000) = 1538.4; the peaks are sorted, so counting stops at the first one below.
        double threshold = 0.1 * (maxCounts - maxDark);

        while (peaks < numPeaks && amplitudes[peaks] > threshold) {
            ++peaks;
        }

        // Too few strong peaks: with at least one, the threshold drops to a third (512.8 in the
        // example) and up to 6 are kept; with none, to a sixth (256.4) and up to 10 are kept.
        if (peaks < 4) {
            if (peaks > 0) {
                threshold = threshold / 3.0d;
                while(peaks < numPeaks && peaks < 6 && amplitudes[peaks] > threshold) {
                    ++peaks;
                }
            }
            else {
                threshold = threshold / 6.0d;
                while(peaks < numPeaks && peaks < 10 && amplitudes[peaks] > threshold) {
                    ++peaks;
                }
            }
        }
        // If any peak was detected at all, at least the tallest one is used.
        if (peaks == 0 && numPeaks > 0) peaks = 1;

        //store interpolated values in an array
        interpolatedWL = new double[peaks];

        for (int i=0; i<peaks; ++i) {
            // findPeak gives a fractional pixel position, which the double overload of
            // getWavelength converts through the cubic calibration.
            interpolatedWL[i] = getWavelength(findPeak(adjustedData[scanPeaksVoltage[i]],scanPeaksWL[i]));
        }

        // With three or more peaks the intercept is corrected and then refined by a grid search;
        // with two or one only the intercept is shifted; with none the stored length coefficients
        // stay in force.
        if (peaks > 2) {
            double avg_wl = 0;
            double n_err_avg = 0;
            double n_err_sq = 0;
            double n_err_avg_plus = 0;
            double n_err_sq_plus = 0;

            for (int i=0; i<peaks; ++i) {
                avg_wl += interpolatedWL[i];
                // n_err is each peak's order computed from the current length at its voltage step,
                // minus the nearest integer, so it lies in [-0.5, 0.5]. A wrong intercept shifts
                // every order alike, since a change δ in length moves the order by 2000·δ/λ.
                double n_err = (2000.0 * getLength(scanPeaksVoltage[i]*voltageStep) / interpolatedWL[i]) - (getPhase(interpolatedWL[i]) / Math.PI);
                // A copy shifted by half an order is wrapped separately, so errors clustered near
                // ±0.5, which wrapping splits between both ends, gather around 0 in that frame
                // instead.
                double n_err_plus = n_err + 0.5;
                n_err -= Math.round(n_err);
                n_err_plus -= Math.round(n_err_plus);
                n_err_avg += n_err;
                n_err_avg_plus += n_err_plus;
                n_err_sq += n_err*n_err;
                n_err_sq_plus += n_err_plus*n_err_plus;
            }
            avg_wl /= peaks;
            n_err_avg /= peaks;
            n_err_avg_plus /= peaks;

            //we may be getting numerical errors here
            double std_err_plus = Math.sqrt( (n_err_sq_plus - n_err_avg_plus*n_err_avg_plus*peaks) / peaks  );
            double std_err = Math.sqrt( (n_err_sq - n_err_avg*n_err_avg*peaks) / peaks  );

            // The frame with the smaller spread is the one whose wrap did not split the cluster.
            // Its mean becomes a length shift of -λavg/2000 · mean, e.g. λavg = 600 and mean 0.1
            // give -0.03; in the shifted frame the 0.5 is added back to the mean first.
            if (std_err <= std_err_plus) {
                //this std error is most likely for either offset -0.5 zero
                shaCoefficients.setIntercept(shaCoefficients.getLenIntercept() - avg_wl/(2.0d*1000) * n_err_avg);
            }
            else {
                //this std error is most likely for either offset +0.5 zero
                shaCoefficients.setIntercept(shaCoefficients.getLenIntercept() - avg_wl/(2.0d*1000) * (0.5+n_err_avg_plus));
            }

            double min_err = 0.5;
            double min_err_mean = 0.0;
            int min_err_i = 0;
            int min_err_j = 0;
            // dd is the corrected intercept about which the grid is centred.
            double dd = shaCoefficients.getIntercept();

            // 11 × 11 grid: i shifts the intercept by (i - 5) · λavg/2000, exactly one order per
            // step, so ±1.5 for λavg = 600; j scales the first coefficient from 0.90 to 1.10 in 2%
            // steps. The second coefficient stays fixed, and each point is scored by the spread of
            // the wrapped order errors.
            for (int i=0; i<11; ++i) {
                for (int j=0; j<11; ++j) {
                    n_err_avg = 0;
                    n_err_sq = 0;

                    //estimate shift in length
                    shaCoefficients.setIntercept(dd + ((i-5) * (avg_wl / 1000.0) * 0.5));

                    //estimate what both length coefficients would be if there was a 2% discrepancy in their estimated ratio
                    shaCoefficients.setFirst(shaCoefficients.getLenFirst()*(1+(j-5)*0.02));

                    for (int k=0; k<peaks; ++k) {
                        double n_err = (2000.0 * getLength(scanPeaksVoltage[k]*voltageStep) / interpolatedWL[k]) - (getPhase(interpolatedWL[k]) / Math.PI);
                        n_err -= Math.round(n_err);
                        n_err_avg += n_err;
                        n_err_sq += n_err*n_err;
                    }
                    n_err_avg /= peaks;
                    std_err = Math.sqrt( (n_err_sq - n_err_avg*n_err_avg*peaks) / peaks  );

                    // The strict comparison keeps the first grid point among equal scores. If no
                    // point scores below the starting 0.5, the indices stay 0 and the final step
                    // uses the grid corner.
                    if (std_err < min_err) {
                        min_err = std_err;
                        min_err_mean = n_err_avg;
                        min_err_i = i;
                        min_err_j = j;
                    }
                }
            }

            if (min_err > 0.28) {
                if (!sat) {
                    //abort?
                }
            }
            if (min_err > 0.14) {
                //note std of n_err of (0,0.5) would be 0.288675
                if (!sat) {
                    //abort?
                }
            }

            // The grid loop leaves the last tried values in place, so the winning combination is
            // applied again here, and the intercept also takes the mean-error correction of the
            // winning point.
            shaCoefficients.setFirst(shaCoefficients.getLenFirst()*(1+(min_err_j-5)*0.02));
            shaCoefficients.setIntercept(dd - avg_wl/(2.0d*1000) * min_err_mean + (min_err_i-5)*(avg_wl / 1000.0) * 0.5);
        }
        else if (peaks == 2) {
            //figure out n_err based on shift from 0
            double n_err = (2000.0 * getLength(scanPeaksVoltage[0]*voltageStep) / interpolatedWL[0]) - (getPhase(interpolatedWL[0]) / Math.PI);
            // Two peaks: their order errors are summed, halved and wrapped, and the intercept
            // moves by that error times (λ0 + λ1)/4000, which equals λavg/2000.
            n_err += 2000.0 * getLength(scanPeaksVoltage[1]*voltageStep) / interpolatedWL[1] - (getPhase(interpolatedWL[1]) / Math.PI);
            n_err = (n_err/2.0 - Math.round(n_err/2.0));
             
            shaCoefficients.setIntercept(shaCoefficients.getIntercept() - (interpolatedWL[0]+interpolatedWL[1])/4000 * n_err);
            shaCoefficients.getIntercept();
        }
        else if (peaks == 1) {
            // A single peak gives one wrapped error, converted to a length shift with its own
            // wavelength.
            double n_err = (2000.0 * getLength(scanPeaksVoltage[0]*voltageStep) / interpolatedWL[0]) - (getPhase(interpolatedWL[0]) / Math.PI);
            n_err -= Math.round(n_err);

            shaCoefficients.setIntercept(shaCoefficients.getIntercept() - interpolatedWL[0]/2000 * n_err);
        }
        

        //perform interpolation
        int n0 = (int)Math.floor(2000.0 * getLength(voltageEnd) / startWL - getPhase(startWL) / Math.PI);
        // n0 is the order whose fringe sits at the start wavelength at the largest length
        // (voltageEnd), rounded down for the positive direction and up for the negative one.
        if (shaCoefficients.getScanDirection()==SHAConstants.NEGATIVE_SCAN_DIRECTION) {
            //scanning direction is reversed
            n0 = (int)Math.ceil(2000.0 * getLength(voltageEnd) / startWL - getPhase(startWL) / Math.PI);
        }

        // Length at which order n0 peaks exactly at startWL, and the voltage that reaches it,
        // floored at 0.
        double d_start = (n0 + getPhase(startWL) / Math.PI) * startWL / 2000.0;
        double voltage = getVoltage(d_start);

        if (voltage < 0.0f) {
            voltage = 0.0f;
        }
        // The walk begins at the first voltage step at or past that voltage, e.g. 1.23 V / 0.05 =
        // 24.6 gives step 25; the negative direction rounds down instead.
        long dstep = (long)Math.ceil(voltage/voltageStep);

        if (shaCoefficients.getScanDirection()==SHAConstants.NEGATIVE_SCAN_DIRECTION) {
            dstep = (long)Math.floor(voltage/voltageStep);
        }

        // Length at the chosen step, then the fringe wavelength of order n0 there, with startWL as
        // the first guess.
        double dd = getLength(dstep*voltageStep);

        //find smallest WL by using start, end, and phase of sampled WL end data...
        double wl = getEtalonPeakWl(n0,1000*dd,startWL);

        // One row per order, with 10% headroom over the order count plus one, and 101 columns, one
        // per voltage step at the default count; 50 orders give 56 rows.
        double[][] data = new double[(int)Math.ceil((nStart - nEnd)*1.1) + 1][101];
        double[][] hWL = new double[(int)Math.ceil((nStart - nEnd)*1.1) + 1][101];
        int order = 0;
        int point = 0;
        int totalPoints = 0;
        // stepsInOrder[k] records how many points row k holds, so the rows can be flattened
        // afterwards.
        int[] stepsInOrder = new int[(int)Math.ceil((nStart - nEnd)*1.1) + 1];

        //use double the largest error off the end, and find the next wl start
        double wlstart = getEtalonPeakWl(n0-1,1000*getLength(voltageEnd),wl);
        // Used by the negative direction: wlstart is where the next lower order begins at the
        // largest length, and stepstart is the step where order n0 reaches that wavelength, so the
        // order ends there and consecutive orders meet.
        double dstart = (n0 + getPhase(wlstart) / Math.PI) * wlstart / 2000.0;
        int stepstart = (int)Math.ceil(getVoltage(dstart)/voltageStep);

        int step = (int)dstep;

        double tempMax, peakTemp;

        // Each pass samples one fringe: wavelength wl of order n0 at the current step. Orders are
        // walked downward, and for a fixed length λ = 2d/(n + phase/π) grows as n falls, so the
        // walk moves toward endWL.
        while (wl < endWL)
        {
            // Expected pixel from the inverse of the quadratic calibration, truncated and floored
            // at 0.
            double peakPix = calcPixel(wl);
            if (peakPix < 0) peakPix = 0;

            int peak = 0;
            double peakInterp = 0;

            //fsrPixel is approximately the separation in pixels between adjacent etalon peaks
            double fsrPixel = wl*wl / 2.0d / 1000.0d / dd;
            // The free spectral range λ²/(2·1000·dd) is turned into a pixel distance by evaluating
            // calcPixel at both ends; half of it becomes the search radius.
            fsrPixel = calcPixel(wl + fsrPixel) - calcPixel(wl);

            //range is a number of pixels to check for peak finding
            double range = fsrPixel / 2.0d * 1.0d; //good chance this needs tuning

            int startPixel = (int)Math.round(peakPix-range);
            int endPixel = (int)Math.round(peakPix+range);

            // keep the search window inside the data
            if (startPixel < 1) startPixel = 1;
            // The window stays within [1, pixels - 2] so i - 1 and i + 1 remain valid; because i
            // is never 0, peak = 0 can mean that no peak was found.
            if (endPixel > pixels-2) endPixel = pixels-2;

            for (int i=startPixel; i<=endPixel; ++i) {
                    // A local maximum here may tie its right neighbour but must exceed its left
                    // one, and its refined position must lie within the radius of the expected
                    // pixel.
                    if (adjustedData[step][i] >= adjustedData[step][i+1]
                     && adjustedData[step][i] >  adjustedData[step][i-1]) {

                        peakTemp = findPeak(adjustedData[step], i);
                        if ((Math.abs(peakTemp - peakPix) < range)) {
                            if (peak > 0) {
                                // For later candidates, a height above 2·(maxDark - avgDark)
                                // counts as a real fringe and wins only by being taller; a smaller
                                // one wins only by lying closer to the expected pixel than the
                                // current choice.
                                if (adjustedData[step][i] > 2.0d*(maxDark - avgDark)) {
                                    //A big peak, not noise
                                    if (adjustedData[step][i] > adjustedData[step][peak]) {
                                        //Only bigger peaks matter when considering peaks that are not small
                                        peakInterp = peakTemp;
                                        peak = i;
                                    }
                                }
                                else {
                                    if (Math.abs(peakTemp - peakPix) < Math.abs(peakInterp - peakPix)) {
                                        //A small peak is only considered if it's closer in distance than the previous
                                        peakInterp = peakTemp;
                                        peak = i;
                                    }
                                }
                            }
                            else {
                                // The first candidate in the window is taken without further
                                // checks.
                                peakInterp = peakTemp;
                                peak = i;
                            }
                        }
                    }
            }
            // With no candidate, the height at the rounded expected pixel is recorded, so the
            // order still gets one point for this step.
            if (peak == 0) {
                //peak not located
                peak = (int)Math.round(peakPix);
                peakInterp = peak;
                tempMax = adjustedData[step][peak];
            }
            else {
                // offset is the refined position minus its nearest pixel, with 0.0001 subtracted
                // so an exact half rounds down. For peak 120, position 120.3 gives 0.3 and
                // averages pixels 120 and 121; position 119.8 gives -0.2 and uses 119 and 120. The
                // pair sum is scaled by 0.56.
                double offset = peakInterp - Math.round(peakInterp-0.0001d);

                //generate peak to save
                if (offset >= 0) tempMax = 0.56d * (adjustedData[step][peak] + adjustedData[step][peak+1]);
                else tempMax = 0.56d * (adjustedData[step][peak] + adjustedData[step][peak-1]);
            }

            // The point is stored at the predicted wl, not at the measured peak position.
            data[order][point] = tempMax;
            hWL[order][point] = wl;
            // The scan index moves up by one for the positive direction and down by one for the
            // negative.
            if (shaCoefficients.getScanDirection()==SHAConstants.NEGATIVE_SCAN_DIRECTION) {
                --step;
            }
            else {
                ++step;
            }
            ++point;
            ++totalPoints;

            //Scan is reversed
            if (shaCoefficients.getScanDirection()==SHAConstants.NEGATIVE_SCAN_DIRECTION) {
                // Reaching stepstart ends this order: the next one restarts at step
                // round(voltageEnd / voltageStep), 100 with the defaults, and its own stepstart is
                // found from the current wl.
                if (step <= stepstart) {
                    --n0;
                    stepsInOrder[order] = point;
                    point = 0;
                    ++order;
                    //step as close to numberVoltageSteps as possible
                    voltage = voltageEnd;
                    step = (int)Math.round(voltage/voltageStep);
                    //find the new start wavelength, using the old estimate

                    wlstart = getEtalonPeakWl(n0-1,1000*getLength(voltageEnd),wl);
                    dstart = (n0 + getPhase(wlstart) / Math.PI) * wlstart / 2000.0;
                    stepstart = (int)Math.ceil(getVoltage(dstart)/voltageStep);
                }
            }
            else { //Normal
                // Running past the last scan ends this order. The next one restarts at the voltage
                // where it would peak at the current wl, clamped to 0–5 V and rounded up to a
                // step, so its row picks up near the wavelength where the previous one stopped.
                if (step >= numberVoltageSteps) {
                    --n0;
                    stepsInOrder[order] = point;
                    point = 0;
                    ++order;

                    dd = (n0 + getPhase(wl) / Math.PI) * wl / 2000.0;
                    voltage = getVoltage(dd);

                    if (voltage < 0.0f) {
                        voltage = 0.0f;
                    }
                    if (voltage > 5.0f) {
                        voltage = 5.0f;
                    }

                    step = (int)Math.ceil(voltage/voltageStep);
                }
            }
            // Length at the new step and the fringe wavelength of n0 there, with the current wl as
            // the first guess.
            dd = getLength(step * voltageStep);
            wl = getEtalonPeakWl(n0,dd*1000,wl);
        }
        // Close the last row, which the loop leaves open.
        stepsInOrder[order] = point;
        ++order;
        point = 0;

        size = totalPoints;
        // numberOfPixels only grows here, so the output grid keeps the largest sample count seen
        // so far.
        if (size > numberOfPixels) {
            numberOfPixels = size;
        }
        
        processedData = new double[totalPoints];
        processedWL = new double[totalPoints];
        
        // Rows are joined in walk order; columns past each row's stepsInOrder count are skipped.
        for (int h = 0; h < order; ++h) {
            for (int i = 0; i < stepsInOrder[h]; ++i) {
                processedData[point] = data[h][i];
                processedWL[point] = hWL[h][i];
                point++;
            }
        }

    }

    //==============================================================================
    //based on peakDistance method, except not using smooth function and adjusted to work on an array rather than spectrum...
    public double findPeak(double[] data, int pos) {
        // Needs pos ≥ 1 and pos + 1 < data.length.
        double v0 = data[pos-1];
        double v1 = data[pos];
        double v2 = data[pos+1];

        // A negative value would make a log ratio undefined, so the integer position is returned
        // as is.
        if (v0 < 0.0f || v1 < 0.0f || v2 < 0.0f) {//just using data this routine might
            return pos;                              //be used after subtracting variable background
        }

        double l10 = Math.log(v1/v0);
        double l12 = Math.log(v1/v2);

        // Fits a Gaussian through three points using log ratios. Equal neighbours give pos; v0 =
        // 25, v1 = 100, v2 = 50 give l10 = ln 4, l12 = ln 2 and pos + 0.5·(2·1.386/2.079 - 1) ≈
        // pos + 0.167, toward the taller neighbour. For a true local maximum the shift stays
        // within ±0.5.
        double d = pos + 0.5d * (2.0d*l10 / (l10+l12) - 1.0d);
        return d;

    }

    //==============================================================================
    //function to sort peak data by amplitude (largest to smallest)
    private void swap(int i,int j) {
        // The three peak arrays are swapped together so each entry keeps its pixel, step and
        // height.
        double temp = amplitudes[i];

        amplitudes[i] = amplitudes[j];
        amplitudes[j] = temp;
        int tempi = scanPeaksWL[i];

        scanPeaksWL[i]=scanPeaksWL[j];
        scanPeaksWL[j]=tempi;
        tempi = scanPeaksVoltage[i];
        scanPeaksVoltage[i]=scanPeaksVoltage[j];
        scanPeaksVoltage[j]=tempi;
    }

    /**
     * Lomuto partition with a random pivot parked at end; entries greater than or equal to the
     * pivot move to the front, so the sort ends in descending order.
     */
    private int partition(int begin,int end) {
        int index = begin + RANDOM.nextInt(end-begin+1);
        double pivot = amplitudes[index];

        swap(index,end);
        // index is reset to begin here and marks the end of the region of entries at or above the
        // pivot.
        for (int i=index=begin;i<end;++i) {
            if(amplitudes[i] >= pivot) {
                swap(index++,i);
            }
        }
        // The pivot moves to its final slot, and that index is the split point.
        swap(index,end);

        return index;
    }

  /**
   * Sorts amplitudes[begin..end] inclusive; ranges of fewer than two entries return at once.
   */
  private void qSort(int begin,int end) {
        if (end > begin) {
            int index = partition(begin,end);
            qSort(begin,index-1);
            qSort(index+1,end);
        }
  }

  public void sortPeaks(int length) {
      // A length of 0 calls qSort(0, -1), which does nothing.
      qSort(0,length-1);
  }

    //==============================================================================
    //convert voltage to length in nm using fit params
    public double getLength(double voltage) {
      //get a solution using SHA coefficients & voltage   (in volts)
        double length = shaCoefficients.getIntercept() + voltage * shaCoefficients.getFirst() + voltage * voltage * shaCoefficients.getSecond();
            // Uses the working intercept, first and second coefficients, which the fitting
            // routines change, not the stored length coefficients from the EEPROM.
            return length;
    }

    //math for the stuff going on here: (length is constant)
    //(length in nm) = first*voltage + second*voltage^2 + int + 0
    //second*voltage^2 + first*voltage + 0 - (length in nm) = 0
    //x0 = (-first - sqrt(first^2 - 4(second)(intercept - length in nm))) / 2*second
    private double getVoltage(double length) {
      //get a solution using SHA coefficients & length   (in nm)
            double voltage;

            // A negative discriminant gives NaN, which neither clamp below catches, so NaN is
            // returned.
            if (shaCoefficients.getScanDirection()==SHAConstants.NEGATIVE_SCAN_DIRECTION) {
                voltage = (-shaCoefficients.getFirst() - Math.sqrt(4.0d * shaCoefficients.getSecond() * (length-shaCoefficients.getIntercept()) + shaCoefficients.getFirst()*shaCoefficients.getFirst()))/2.0d/shaCoefficients.getSecond();
            }
            else {
                voltage = (-shaCoefficients.getFirst() - Math.sqrt(4.0d * shaCoefficients.getSecond() * (length-shaCoefficients.getIntercept()) + shaCoefficients.getFirst()*shaCoefficients.getFirst()))/2.0d/shaCoefficients.getSecond();
            }

            // Clamped to the 0 to 5 V range.
            if (voltage < 0.0d) {
            voltage = 0.0d;
            }
            if (voltage > 5.0f) {
            voltage = 5.0f;
            }

            return voltage;
    }

    //==============================================================================
    //retrieve phase data to be interpolated over and used
    protected void getPhaseData() {

        String num=null;
        // The path is built from the working directory, so the file is looked up relative to where
        // the program was started.
        String curDir=System.getProperty("user.dir");
        FileReader in;
        try {
            File infilef=new File(curDir+"/config/phaseHR4000.txt");
            System.out.println("file path: " + infilef.getAbsolutePath());
            logger.fine("file path: " + infilef.getAbsolutePath());
            in = new FileReader(infilef);
            try {
                num = null;
                BufferedReader br = new BufferedReader(in);
                int i = 0;
                // Each line must hold one number; values go in file order into the array returned
                // by getPhasePoints, and no setter is called afterwards.
                double[] phasePoints = shaCoefficients.getPhasePoints();
                while((num = br.readLine()) != null) {
                    phasePoints[i] = Double.parseDouble(num);
                    i++;
                }
            } finally {
                // The reader is closed even when parsing throws.
                in.close();
            }
        } catch(IOException e) {
            // Only IOException is handled, and the phase points then keep their previous values. A
            // line that is not a number, or more lines than the array holds, throws out to the
            // constructor.
            System.out.println("Unable to load adapter phase data.\nMake sure that phaseHR4000.txt file is in the program directory.");
            logger.severe("Unable to load adapter phase data.\nMake sure that phaseHR4000.txt file is in the program directory.");
        }
    }

    //==============================================================================
    private double getEtalonPeakWl(int order,double d,double swl) {

        double tolerance = 0.2; //using this until it is proven to need further adjustment

        // Fixed-point solve of 2d/λ = order + phase(λ)/π, where the phase itself depends on λ: it
        // starts from swl and iterates until successive wavelengths differ by at most 0.2 or 10
        // iterations have run, returning the last estimate either way.
        double wl = 2.0d*d / (order + getPhase(swl) / Math.PI);
        int i = 0;
        while (Math.abs(wl-swl) > tolerance && i < 10) {
            swl = wl;
            wl = 2.0d*d / (order + getPhase(swl) / Math.PI);
            ++i;
        }

        return wl;
    }

    //==============================================================================
    //linear interpolation in the phase table
    public double getPhase(double wl) {
        double[] phasePoints = shaCoefficients.getPhasePoints();
        // Wavelengths outside the table take its first or last entry.
        if (wl <=  shaCoefficients.getPhaseStart()) {
            return shaCoefficients.getPhasePoints()[0];//rather than extrapolating, usually you can just approximate phase at these ranges
        }
        if (wl >= shaCoefficients.getPhaseEnd()) {
            return phasePoints[shaCoefficients.getNumberOfPhasePoints()-1];
        }

        // Fractional table index: start 400, step 10 and wl 423 give 2.3, so the result is
        // 0.7·p[2] + 0.3·p[3].
        double index = (wl - shaCoefficients.getPhaseStart())/shaCoefficients.getPhaseStep();
        int ind1 = (int)index;
        double ind2 = (index - Math.floor(index));
        // ind1 + 1 is read, so any wl below phaseEnd must map below the table's last index.
        double d = (1-ind2) * phasePoints[ind1] + phasePoints[ind1+1]*ind2;
        return d;
    }

    //==============================================================================
    public int getMaxNumberOfCounts() {
        int counts = 0;
        // Any other spectrometer type returns 0, which makes satCount 0.
        if (spectrometer instanceof HR4000 || spectrometer instanceof USB4000) {
            counts = 16384;
        }
        return counts;
    }

    //==============================================================================
    //get the constants from the hyperadapter
    public void getSHACoefficientsFromDevice() {
        try {
            // Slots 0–10 are read for every firmware, in the order saveSHACoefficients writes
            // them.
            serialNumber = getConstant(0);
            firmwareVersion = getConstant(1);
            //Length coefficients
            shaCoefficients.setLenIntercept(Double.parseDouble(getConstant(2)));
            shaCoefficients.setLenFirst(Double.parseDouble(getConstant(3)));
            shaCoefficients.setLenSecond(Double.parseDouble(getConstant(4)));
            //Phase coefficients
            shaCoefficients.setPhaseIntercept(Double.parseDouble(getConstant(5)));
            shaCoefficients.setPhaseFirst(Double.parseDouble(getConstant(6)));
            shaCoefficients.setPhaseSecond(Double.parseDouble(getConstant(7)));
            shaCoefficients.setPivotWavelength(Double.parseDouble(getConstant(8)));
            shaCoefficients.setPhaseRangeStart(Double.parseDouble(getConstant(9)));
            shaCoefficients.setPhaseRangeEnd(Double.parseDouble(getConstant(10)));

            //Extra constants for firmware 1.01.00
            if (firmwareVersion.equals("1.01.00")) {
                // Slots 11–17 are read only for firmware 1.01.00, and saveSHACoefficients does not
                // write them back.
                shaCoefficients.setDefaultIntercept(Double.parseDouble(getConstant(12)));
                shaCoefficients.setDefaultFirst(Double.parseDouble(getConstant(13)));
                shaCoefficients.setDefaultSecond(Double.parseDouble(getConstant(14)));

                shaCoefficients.setPhaseStep(Double.parseDouble(getConstant(15)));
                shaCoefficients.setPhaseStart(Double.parseDouble(getConstant(16)));
                shaCoefficients.setPhaseEnd(Double.parseDouble(getConstant(17)));

                // Any text other than "negative" in slot 11 selects the positive direction.
                String direction = getConstant(11);
                if (direction.equals("negative")) {
                    shaCoefficients.setScanDirection(SHAConstants.NEGATIVE_SCAN_DIRECTION);
                }
                else {
                    //assume unspecified direction
                    shaCoefficients.setScanDirection(SHAConstants.POSITIVE_SCAN_DIRECTION);
                }

                // Table size from its range, e.g. 400 to 1000 in steps of 2 gives 1 + 300 = 301
                // points; rounding absorbs small floating error.
                shaCoefficients.setNumberOfPhasePoints(1+(int)Math.round((shaCoefficients.getPhaseEnd() - shaCoefficients.getPhaseStart()) / shaCoefficients.getPhaseStep()));
            }

            // Working coefficients start equal to the stored length coefficients.
            shaCoefficients.setIntercept(shaCoefficients.getLenIntercept());
            shaCoefficients.setFirst(shaCoefficients.getLenFirst());
            shaCoefficients.setSecond(shaCoefficients.getLenSecond());
        }
        catch (NumberFormatException e) {
            // A slot that does not parse stops reading there: values already read are kept, and
            // the working coefficients are not copied from the length coefficients.
            e.printStackTrace();
            System.out.println("Unable to read Adapter Parameters.");
            logger.warning("Unable to read Adapter Parameters.");
        }

    }

    /**
     * Grows the output grid to the processed point count when needed and rebuilds the even
     * wavelength grid; processedData must already exist, so generateHighResSpectrum has to run
     * first.
     */
    @Override
    protected void fixNumberOfPixels() {
        int pix = processedData.length;
        int dark = numberOfDarkPixels;
        if (pix > numberOfPixels || dark != numberOfDarkPixels) {
            numberOfPixels = pix;
            numberOfDarkPixels = dark;

            logger.finer("Resizing Spectrum");
            wavelengths = getAllWavelengths();
            spectrometerChannelInfo.setChannelWavelengths(wavelengths);
        }
    }

    @Override
    public int getPixel(double wl) {
        int i = 0;
        // Linear search for the first real pixel whose wavelength reaches wl; returns
        // numberOfSpectrometerPixels when none does.
        while (getWavelength(i) < wl && i < numberOfSpectrometerPixels) {
            ++i;
        }
        return i;
    }

    public int calcPixel(double wl) {
        // Inverts only the quadratic part of the calibration, ignoring the third coefficient, and
        // truncates toward zero; a negative discriminant gives NaN, which the int cast turns into
        // 0.
        double pix = (-coefficients.getWlFirst() + Math.sqrt(4.0d*coefficients.getWlSecond()*(wl-coefficients.getWlIntercept()) + coefficients.getWlFirst()*coefficients.getWlFirst()))/2.0d/coefficients.getWlSecond();
        return (int)pix;
    }

    /**
     * Cubic pixel-to-wavelength calibration; the double overload below takes the fractional
     * positions that findPeak returns.
     */
    @Override
    public double getWavelength(int pixel) {
        double dp = pixel;
        //use of doubles increases number of digits
        return coefficients.getWlIntercept() + dp * coefficients.getWlFirst() + dp*dp * coefficients.getWlSecond() +
            dp*dp*dp* coefficients.getWlThird();
    }
    public double getWavelength(double pixel) {
        double dp = pixel;
        //use of doubles increases number of digits
        return coefficients.getWlIntercept() + dp * coefficients.getWlFirst() + dp*dp * coefficients.getWlSecond() +
            dp*dp*dp* coefficients.getWlThird();
    }

    @Override
    public double[] getAllWavelengths() {
        // numberOfPixels evenly spaced points from the starting wavelength to the wavelength of
        // the last real pixel; 300000 points over a 600-unit span give a step of about 0.002.
        wavelengths = new double[numberOfPixels];

        wavelengths[0] = getStartingWavelength();
        wavelengths[numberOfPixels - 1] = getWavelength(numberOfSpectrometerPixels - 1);
        
        // Evenly spaced wavelengths between the first and last
        double step = (wavelengths[numberOfPixels - 1] - wavelengths[0]) / (numberOfPixels - 1);
        // The loop also rewrites the last entry by accumulation, so it may differ from the value
        // set above by rounding.
        for(int i = 1; i < wavelengths.length; i++) {
            wavelengths[i] = wavelengths[i - 1] + step;
        }

        return wavelengths;
    }

    // wavelengths of the first given number of spectrometer pixels
    private double[] getWavelengths(int pixels) {
        // Calibration of each real detector pixel, used where wavelengths are looked up by
        // whole-pixel index.
        double[] wl = new double[pixels];
        for(int i=0;i<pixels;++i) {
            wl[i] = getWavelength(i);
        }
        return wl;
    }

    //==============================================================================
    public SHACoefficients getSHACoefficients() {
        return shaCoefficients;
    }

    //==============================================================================
    public int getNumberOfVoltageSteps() {
        return this.numberVoltageSteps;
    }
    //==============================================================================
    protected double getSHAWavelength(int pixel) {
        // Valid only for indices below size after generateHighResSpectrum.
        return processedWL[pixel];
    }
    //==============================================================================
    public int getNumberOfSpectrometerPixels() {
        return numberOfSpectrometerPixels;
    }
    //==============================================================================
    public String getSHASerialNumber() {
        return serialNumber;
    }
    //==============================================================================
    public String getSHAFirmwareVersion() {
        return firmwareVersion;
    }

    //==============================================================================
    //get the constant for a specified line and return it as a string
    public String getConstant(int slot) {
        //EEPROM is broken into 16 character slots
        String str = "";
        // Each constant occupies a 16-byte slot at offset slot·16. Bytes are read up to the first
        // zero, one char per byte, so a slot with no zero yields all 16.
        byte[] data = new byte[16];
        ((HR4000)spectrometer).readHyperAdapterEEPROM(data,slot*16,16);
        for(int i=0;i<16 && data[i]!=0;i++) {
            str += (char)data[i];
        }
        return str;
    }
    //==============================================================================
    //save SHA coefficients
    public void saveSHACoefficients() {
        // Slots 0–10 only; the direction, default and phase-table constants of slots 11–17 stay as
        // stored.
        saveConstant(0,serialNumber);
        saveConstant(1,firmwareVersion);
        //save length coefficients to the hyper adapter
        saveConstant(2,Double.toString(shaCoefficients.getLenIntercept()));
        saveConstant(3,Double.toString(shaCoefficients.getLenFirst()));
        saveConstant(4,Double.toString(shaCoefficients.getLenSecond()));
        //save phase coefficients to the hyper adapter
        saveConstant(5,Double.toString(shaCoefficients.getPhaseIntercept()));
        saveConstant(6,Double.toString(shaCoefficients.getPhaseFirst()));
        saveConstant(7,Double.toString(shaCoefficients.getPhaseSecond()));
        saveConstant(8,Double.toString(shaCoefficients.getPivotWavelength()));
        saveConstant(9,Double.toString(shaCoefficients.getPhaseRangeStart()));
        saveConstant(10,Double.toString(shaCoefficients.getPhaseRangeEnd()));

    }
    //==============================================================================
    //save the constants to the hyper adapter
    public int saveConstant(int slot, String str) {
        // The buffer starts zero-filled, so a shorter string ends in a zero that getConstant stops
        // at. More than 16 ASCII bytes would index past the buffer and throw
        // ArrayIndexOutOfBoundsException.
        int status= -1;
        //EEPROM is broken into 16 character slots
        byte[] dataOut = new byte[16];
        for(int i=0;i<16;i++) {
            dataOut[i]=0;
        }
        try {
            // US-ASCII is a charset every Java platform must support, so the empty catch is not
            // reached in practice.
            byte[] data = str.getBytes("US-ASCII");
            for(int i=0;i<data.length;i++) {
                dataOut[i] = data[i];
            }
        }catch(UnsupportedEncodingException e) {
        }
        //save the constant to the specified slot
        status = ((HR4000)spectrometer).writeHyperAdapterEEPROM(dataOut,slot*16,16);
        return status;
    }
    //==============================================================================

    // now get the calibration constants from the returned data
    public double getCalibrationConstants(double[][] rawData) {

        // Takes scans in the layout of rawData and fits intercept, first and second coefficients.
        // It returns the final spread of the wrapped order errors, or -1 when fewer than 100 peaks
        // pass the cut or the grid search does not settle within 100 passes.
        int maxCounts = getMaxNumberOfCounts();
        int satCount = (int)(0.95 * maxCounts);

        int pixels = getNumberOfSpectrometerPixels();
        int darkPixels = numberOfDarkPixels;
        // Wavelengths are computed once per pixel because this routine looks them up by integer
        // index.
        double[] wl = getWavelengths(pixels);
        double startWL = wl[0];
        double endWL = wl[pixels-1];

        shaCoefficients.setIntercept(shaCoefficients.getLenIntercept());
        shaCoefficients.setFirst(shaCoefficients.getLenFirst());
        shaCoefficients.setSecond(shaCoefficients.getLenSecond());

        //strip dark
        double maxDark = 0; //only used for peak finding
        double avgDark = 0; //uniformly subtracted
        for (int i=0; i<numberVoltageSteps; ++i) {
            if (rawData[i][darkPixels-1] > maxDark) {
                maxDark = rawData[i][darkPixels-2];
            }
            if (rawData[i][darkPixels-2] > maxDark) {
                maxDark = rawData[i][darkPixels-3];
            }
            avgDark += rawData[i][darkPixels-1] + rawData[i][darkPixels-2];
        }

        avgDark = avgDark / (2.0f*numberVoltageSteps);

        // Stored in the adjustedData field, replacing the one from the last spectrum.
        adjustedData = new double[numberVoltageSteps][pixels];
        for (int i=0; i<numberVoltageSteps; ++i) {
            for (int j=0; j<pixels; ++j) {
                adjustedData[i][j] = rawData[i][j] - avgDark;
            }
        }

        //Stores raw peak data for all peaks found
        //Worst case size = scan pixels * steps / 5
        //Decrease array sizes if memory problems start
        int nStart = (int)Math.ceil(2000.0 * getLength(0) / startWL - getPhase(startWL) / Math.PI);
        int nEnd = (int)Math.ceil(2000.0 * getLength(0) / endWL - getPhase(endWL) / Math.PI);
        int maxPoints = (nStart - nEnd)*numberVoltageSteps;
        int numPeaks = 0; //stores number of peaks
        scanPeaksWL = new int[maxPoints/5];
        scanPeaksVoltage = new int[maxPoints/5];
        amplitudes = new double[maxPoints/5]; //maybe don't need to store this

        for (int i=1; i<numberVoltageSteps-1; ++i) {
            for (int j=darkPixels+1; j<pixels-1; ++j) {
                if (adjustedData[i][j] > maxDark*1.5f &&
                        numPeaks < maxPoints/5 &&
                        adjustedData[i][j] > adjustedData[i][j+1] &&
                        adjustedData[i][j] > adjustedData[i][j-1] &&
                        adjustedData[i][j] > adjustedData[i-1][j] &&
                        adjustedData[i][j] > adjustedData[i+1][j]
                        ) {
                    //required peak found
                    //check if this peak needs to be saved, and if so, save it
                    boolean foundPeak = false;

                    //calculate the approximate spacing (in pixels) between etalon fringes
                    double currentWL = wl[j];
                    // Fringe spacing in pixels, as in generateHighResSpectrum but without the
                    // 2-pixel margin.
                    double wlSpacing = (currentWL*currentWL / 2 / shaCoefficients.getIntercept() / 1000);
                    int spacing = (int) (wlSpacing / (currentWL - wl[j-1]));

                    // Keeps the left window starting at pixel 1: spacing = 2j - 1 makes spacing/2
                    // = j - 1 in integer division, so j = 10 gives 19 and a window start of 1.
                    if ((j - spacing/2) < 1) spacing = 2*j-1; //We can't be finding peaks before the start of the spectrum

                    //keep the peak only if no larger peak lies within half a fringe to the left
                    if (getLargestPeak(adjustedData[i],j-1,j-spacing/2) < adjustedData[i][j]) {
                        foundPeak = true;

                        // If the previous saved peak is in this row and lies within spacing - 2
                        // pixels, it is dropped and this one takes its slot.
                        if (numPeaks > 0 && scanPeaksVoltage[numPeaks-1] == i) {
                            //replace old peak
                            if (j - spacing+2 < scanPeaksWL[numPeaks-1]) {
                                --numPeaks;
                            }
                        }
                    }

                    //save the peak data
                    if (foundPeak) {
                        scanPeaksWL[numPeaks] = j;
                        scanPeaksVoltage[numPeaks] = i;
                        amplitudes[numPeaks] = adjustedData[i][j];
                        ++numPeaks;
                    }
                }
            }
        }

        //sort peaks by amplitude, largest first
        sortPeaks(numPeaks);

        if (amplitudes[0] > satCount) {
            sat = true;
        }
        else {
            sat = false;
        }

        int peaks = 0;
        // Here the cut is 10% of the tallest peak, and at least 100 peaks must pass it.
        double threshold = 0.1d * amplitudes[0];

        // A negative tallest peak would give a negative threshold, so it is floored at zero.
        if (threshold < 0.0) threshold = 0.0;

        while (peaks < numPeaks && amplitudes[peaks] > threshold) {
            ++peaks;
        }

        if (peaks < 100) {
            return -1.0d; //Errored
        }

        //store interpolated values in an array
        interpolatedWL = new double[peaks];
        for (int i=0; i<peaks; ++i) {
            // The refined position is truncated to a whole pixel before lookup, so these are
            // pixel-centre wavelengths.
            interpolatedWL[i] = wl[(int)findPeak(adjustedData[scanPeaksVoltage[i]],scanPeaksWL[i])];
        }

        double avg_wl = 0;
        double n_err_avg = 0;
        double n_err_sq = 0;
        double n_err_avg_plus = 0;
        double n_err_sq_plus = 0;

        for (int i=0; i<peaks; ++i) {
            avg_wl += interpolatedWL[i];
            double n_err = (2000.0 * getLength(scanPeaksVoltage[i]*voltageStep) / interpolatedWL[i]) - (getPhase(interpolatedWL[i]) / Math.PI);
            double n_err_plus = n_err + 0.5;
            n_err -= Math.round(n_err);
            n_err_plus -= Math.round(n_err_plus);
            n_err_avg += n_err;
            n_err_avg_plus += n_err_plus;
            n_err_sq += n_err*n_err;
            n_err_sq_plus += n_err_plus*n_err_plus;
        }
        avg_wl /= peaks;
        n_err_avg /= peaks;
        n_err_avg_plus /= peaks;

        //we may be getting numerical errors here
        double std_err_plus = Math.sqrt( (n_err_sq_plus - n_err_avg_plus*n_err_avg_plus*peaks) / peaks  );
        double std_err = Math.sqrt( (n_err_sq - n_err_avg*n_err_avg*peaks) / peaks  );

        // Same half-order frame choice and intercept correction as in generateHighResSpectrum.
        if (std_err <= std_err_plus) {
            //this std error is most likely for either offset -0.5 zero
            shaCoefficients.setIntercept(shaCoefficients.getLenIntercept() - avg_wl/(2.0f*1000) * n_err_avg);
        }
        else {
            //this std error is most likely for either offset +0.5 zero
            shaCoefficients.setIntercept(shaCoefficients.getLenIntercept() - avg_wl/(2.0d*1000) * (0.5d+n_err_avg_plus));
        }

        boolean atMin = false;
        int ioffset = 0;
        int joffset = 0;
        int poffset = 0;
        int count = 0;
        double min_err = 0;
        double dd = 0;
        // ddBase is the corrected intercept, and each pass restarts from it.
        double ddBase = shaCoefficients.getIntercept();
        int min_err_i = 0;
        int min_err_j = 0;
        int min_err_p = 0;
        // Each pass scores an 11 × 11 × 11 grid, 1331 coefficient sets each checked over every
        // peak: intercept shifts of one order per step, and first and second coefficients scaled
        // in 1% steps, all offset by the accumulated ioffset, joffset and poffset.
        while(!atMin && count < 100) {
            min_err = 0.5d;
            double min_err_mean = 0;
            min_err_i = 0;
            min_err_j = 0;
            min_err_p = 0;
            
            dd = ddBase;
            for (int i=0; i<11; ++i) {
                for (int j=0; j<11; ++j) {
                    for (int p = 0; p<11; ++p) {
                        n_err_avg = 0;
                        n_err_sq = 0;
                        //estimate shift in length
                        shaCoefficients.setIntercept(dd + (((i+ioffset)-5) * (avg_wl / 1000.0f) * 0.5));
                        //estimate what both length coefficients would be if there was a 1% discrepancy in their estimated ratio
                        shaCoefficients.setFirst(shaCoefficients.getLenFirst()*(1+(j+joffset-5)*0.01));
                        shaCoefficients.setSecond(shaCoefficients.getLenSecond()*(1+(p+poffset-5)*0.01));

                        for (int k=0; k<peaks; ++k) {
                            double n_err = (2000.0 * getLength(scanPeaksVoltage[k]*voltageStep) / interpolatedWL[k]) - (getPhase(interpolatedWL[k]) / Math.PI);
                            n_err -= Math.round(n_err);
                            n_err_avg += n_err;
                            n_err_sq += n_err*n_err;
                        }

                        n_err_avg /= peaks;
                        std_err = Math.sqrt( (n_err_sq - n_err_avg*n_err_avg*peaks) / peaks  );

                        if (std_err < min_err) {
                            min_err = std_err;
                            min_err_mean = n_err_avg;
                            min_err_i = i;
                            min_err_j = j;
                            min_err_p = p;
                        }
                    }
                }
            }

            //a minimum on the edge of the search grid means the grid has to move
            if ((min_err_i == 0 || min_err_j == 0) || (min_err_i == 10 || min_err_j == 10) || (min_err_p == 0 || min_err_p == 10)) {
                // The next grid is recentred on the best point: a best index of 10 moves that
                // offset by +5, one of 0 by -5. The search ends once the best point is interior in
                // all three directions.
                ioffset += min_err_i - 5;
                joffset += min_err_j - 5;
                poffset += min_err_p - 5;
                //atMin is false - we need another iteration
                count++;
            }
            else {
                atMin = true;
            }

            // dd is reset to the starting intercept at the top of each pass, so this correction
            // only matters for the final assignment below.
            dd -= avg_wl * min_err_mean / (2000.0d);

        } //end while loop to convergence

            //Set the coefficients
            shaCoefficients.setSecond(shaCoefficients.getLenSecond()*(1+(min_err_p+poffset-5)*0.01));
            // The coefficients are set from the last pass even when the search did not settle,
            // before the status is returned.
            shaCoefficients.setFirst(shaCoefficients.getLenFirst()*(1+(min_err_j+joffset-5)*0.01));
            // dd is ddBase minus the mean-error correction of the last pass's best point.
            shaCoefficients.setIntercept(dd + ((min_err_i+ioffset)-5)*(avg_wl / 1000.0d) * 0.5);

        if (!atMin) {
            return -1.0d; //Errored
        }
        else {
            return min_err; //Success
        }
    }

    /**
     * Returns the tallest local maximum among data[start..end], one above its left neighbour and
     * at least its right, or 0 when start > end or none is positive. It reads data[start - 1] and
     * data[end + 1], so start ≥ 1 and end + 1 < data.length are required.
     */
    private double getLargestPeak(double[] data, int end, int start) {
        if (start > end) return 0.0d;

        double prev = 0.0d;
        double curr = 0.0d;
        double next = 0.0d;

        double peakval = 0.0d;
        curr = data[start-1];
        next = data[start];
        for (int j=start; j<=end; ++j) {
            prev = curr;
            curr = next;
            next = data[j+1];

            // curr is data[j], so a value is kept only when it is a local maximum taller than any
            // kept so far.
            if (curr > prev && curr >= next && data[j] > peakval) {
                peakval = data[j];
            }
        }
        return peakval;
    }
    
    private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/omnidriver/spectrometer/Spectrometer;Lcom/ralvadex/omnidriver/spectrometer/Coefficients;I)V\ngetSpectrum,(Lcom/ralvadex/omnidriver/spectra/Spectrum;)Lcom/ralvadex/omnidriver/spectra/Spectrum;\ngetSpectrum,()Lcom/ralvadex/omnidriver/spectra/Spectrum;\ngetScans,(ILcom/ralvadex/omnidriver/spectra/Spectrum;)[[D\nfindPeak,([DI)D\nsortPeaks,(I)V\ngetLength,(D)D\ngetPhase,(D)D\ngetMaxNumberOfCounts,()I\ngetSHACoefficientsFromDevice,()V\ngetConstant,(I)Ljava/lang/String;\nsaveSHACoefficients,()V\nsaveConstant,(ILjava/lang/String;)I\ngetPixel,(D)I\ncalcPixel,(D)I\ngetWavelength,(I)D\ngetWavelength,(D)D\ngetAllWavelengths,()[D\ngetSHACoefficients,()Lcom/ralvadex/omnidriver/spectrometer/sha/SHACoefficients;\ngetNumberOfVoltageSteps,()I\ngetNumberOfSpectrometerPixels,()I\ngetSHASerialNumber,()Ljava/lang/String;\ngetSHAFirmwareVersion,()Ljava/lang/String;\ngetCalibrationConstants,([[D)D\n";
}
