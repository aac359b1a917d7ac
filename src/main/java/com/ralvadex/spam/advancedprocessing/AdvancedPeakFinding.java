package com.ralvadex.spam.advancedprocessing;

import java.util.Vector;

/**
@brief Find peaks in a spectrum.

<h3>Description</h3>
<p> {@code AdvancedPeakFinding} has methods that find peaks in a spectum and 
to match wavelengths to those peaks.
<p>
  Two values control peak identification: the baseline below which an element 
  is not considered a peak, and the minimum number of array indicies between 
  two peaks.
*/

public class AdvancedPeakFinding
{
	//No default constructor.
	private AdvancedPeakFinding(){}

	/** 
	@brief Find all peak locations (as indicies in the input array).
	@note There is no peak value smoothing for you; any noise in the input 
	array will show itself in the peaks you find.
	@param values Input to search for peaks.
	@param minIndicesBetweenPeaks "Neighbor" range criterion to be considered a peak
	@param baseline Threshold below which an element will not be considered a peak
	@return An array containing all of the peak indicies in {@code values}
	*/
	public static int[] getPeakIndices(double[] values, int minIndicesBetweenPeaks, double baseline) 
	{
		//Create a "peaks" vector. We use objects because Java doesn't have a
		//vector of primitives.
		Vector peaks = new Vector();

		//Make sure we have an "index range" value that actually checks neighbors.
		//Again, closed range on both sides of the array index.
		if(minIndicesBetweenPeaks < 1)
			minIndicesBetweenPeaks = 1;

		//This is a flag that tells us if there are any peaks.
		boolean peakFound = false;

		//Go through the input data one index at a time.
		for(int i = 0; i < values.length; i++) {
			//If this element is not below the baseline...
			if(!(values[i] < baseline)) {
				//Guess that there is no element in the "index range" that is
				//greater than the current index.
				boolean foundGreater = false;
				//Check every neighbor within the minimum peak range.
				for(int j = -minIndicesBetweenPeaks;
					j <= minIndicesBetweenPeaks; j++)
				{
					//If the neighbor at j indices away is not at the current index, 
					//and doesn't extend past the top and bottom of the array...
					if( 0 != j && (i+j) >= 0 && (i+j) < values.length ) {
						//If the element j values away is higher than the 
						//current element, make a note of that fact...
						if(values[i+j] > values[i]) {
							// Only a strictly greater neighbour disqualifies index i. Equal
							// neighbours do not, so every index of a flat plateau above baseline
							// is reported as a peak.
							foundGreater = true;
							// peakFound only records that some above-baseline point differs from a
							// neighbour. For constant data, indices are collected but the empty
							// array is returned.
							peakFound = true;
						//...and if we've found a neighbor that is less than the 
						//current element, re-affirm that there are peaks above
						//the baseline.
						} else if (values [i+j] < values[i]) {
							// A lower neighbour also proves the data is not flat, even though it
							// does not decide whether i is a peak.
							peakFound = true;
						}
					}
				}
				//If we have not found a higher element up to minIndicesBetweenPeaks away in 
				//either direciton...
				if(!foundGreater) {
					//Add this index to our peaks list
					peaks.add(new Integer(i));
				}
			}
		}

		//If we found no peaks above baseline, return an empty array.
		if(!peakFound)
			return new int[0];

		//Convert the peaks Vector into an int[].
		int[] retval = new int[peaks.size()];
		// Indices were added while scanning upward, so the result is in ascending order. The
		// next/previous searches below depend on this order.
		for(int i = 0; i < retval.length; i++) {
			Integer index = (Integer)peaks.get(i);
			retval[i] = index.intValue();
		}

		//return the int[] of peak indices.
		return retval;
	}

	/**
	@brief Match a wavelength value to a peak in the error array.
	@param wavelengths Wavelengths array that can be searched for target peak.
	@param errors Error array where peak can be found.
	@param peakWavelength the wavelength to match to a peak index.
	@param minIndicesBetweenPeaks Minimum number of indices above adjacent peaks to be 
		considered a peak.
	@param baseline Baseline value that peaks must exceed to be considered.
	@return The index of the peak in the error array whose wavelength is closest to peakWavelength.
	@throws NoPeakFoundException Index could not be matched to a peak in error array.
	*/
	public static int getPeakIndexClosestToWavelength(
		double[] wavelengths,
		double[] errors,
		double peakWavelength,
		int minIndicesBetweenPeaks,
		double baseline)
		throws NoPeakFoundException
	{
		//Find our peak indicies.
		int[] peaks = getPeakIndices(errors, minIndicesBetweenPeaks, baseline);

		//If the peaks array is null or empty, then there are no 
		//peaks. Throw a NoPeakFoundException.
		if(null == peaks || 0 == peaks.length) {
			// getPeakIndices never returns null, so only the empty case reaches this throw.
			throw new NoPeakFoundException("Input spectrum has no peaks, cannot match to wavelength");
		}
   
		//Loop through our array of peak indices, and record the index that is
		//closest to the target wavelength.

		//We will keep track of the smallest difference between our target 
		//wavelength and the peak index we are processing.
		double leastDifference = Double.MAX_VALUE;
		//We will store the index of the peak that has the smallest
		//difference between wavelength position and target values.
		int bestIndex = 0;
		//Loop through peak indices, one at a time.
		for(int i = 0; i < peaks.length; i++) {
			//Look up the wavelength at this peak index.
			double wl = wavelengths[peaks[i]];
			//Find the difference between the target wavelength and the
			//wavelength at this peak.
			double delta = Math.abs(wl - peakWavelength);
			//If the value we're currently processing is smaller than all the
			//others, store this peak index and difference.
			if(delta < leastDifference) {
				// The strict < keeps the first peak in index order on ties. For a target of 500 nm
				// with peaks at 499 and 501 nm, the 499 nm peak wins.
				bestIndex = peaks[i];
				leastDifference = delta;
			}
		}

		//return the index of the closest peak.
		return bestIndex;
	}

	/**
	@brief Match an index value to a peak index in the input spectrum.
	@param errors Error array where peak can be found.
	@param target Target index for which a peak should be found.
	@param minIndicesBetweenPeaks Minimum number of indices above adjacent peaks to 
		be considered a peak
	@param baseline Baseline value that peaks must exceed to be considered
	@return The peak index in {@code errors} closest to {@code target}
	@throws NoPeakFoundException Index could not be matched to a peak in error array.
	*/
	public static int getPeakIndexClosestToIndex(
		double[] errors,
		int target,
		int minIndicesBetweenPeaks,
		double  baseline)
		throws NoPeakFoundException
	{
		//Find our peak indicies.
		int[] peaks = getPeakIndices(errors, minIndicesBetweenPeaks, baseline);

		//If the peaks array is null or empty, then there are no 
		//peaks. Throw a NoPeakFoundException.
		if(null == peaks || 0 == peaks.length) {
			throw new NoPeakFoundException("Input spectrum has no peaks, cannot match closest index.");
		}
	
		//Loop through our array of peak indices, and record the index that is
		//closest to the target index.

		//We will keep track of the smallest difference between our target 
		//index and the peak index we are processing.
		int leastDifference = Integer.MAX_VALUE;
		//We will store the index of the peak that has the smallest
		//difference to the target index.
		int bestIndex = 0;
		//Loop through peak indices, one at a time.
		for(int i = 0; i < peaks.length; i++) {
			//Look up the peak index.
			int index = peaks[i];
			//Find the difference between the target index and this peak index.
			int delta = Math.abs(index - target);
			//If the value we're currently processing is smaller than all the
			//others, store this peak index and difference.
			if(delta < leastDifference) {
				// On ties the lower index wins, e.g. a target of 10 with peaks at 8 and 12 returns
				// 8.
				bestIndex = peaks[i];
				leastDifference = delta;
			}
		}

		//return the index of the closest peak.
		return bestIndex;
	}

	/**
	@brief Find the wavelengths of the peaks in the error spectrum.
	@param wavelengths Array whose indices correspond to the errors array.
	@param errors Error array in which to find the peaks
	@param minIndicesBetweenPeaks Minimum number of indices above adjacent peaks to 
		be considered a peak
	@param baseline Baseline value that peaks must exceed to be considered
	@return Array of all the peak wavelengths in {@code errors}
	@throws NoPeakFoundException no peak found.
	*/
	public static double[] getPeakWavelengths(
		double[] wavelengths, 
		double[] errors,
		int minIndicesBetweenPeaks,
		double baseline)
		throws NoPeakFoundException
	{
		//Find the peaks indices. We will use this to index into the wavelengths
		//array.
		int[] peaks = getPeakIndices(errors, minIndicesBetweenPeaks, baseline);

		//Create an array that will store the peak wavelengths.
		double[] retval = new double[peaks.length];

		//Loop through the indices we found above, and for each one find
		//the peak wavelenth and store it in retval.
		for(int i = 0; i < retval.length; i++) {
			// Peak indices come from errors and are used directly here, so wavelengths must be at
			// least as long as errors.
			retval[i] = wavelengths[peaks[i]];
		}

		//return the peak wavelengths.
		return retval;
	}

	/**
	@brief Find the wavelength of the peak closest to a wavelength in the input spectrum.
	@param wavelengths Array whose indices correspond to the errors array.
	@param error Error array in which to find the peak
	@param peakWavelength Wavelength to be used to match to a peak
	@param minIndicesBetweenPeaks Minimum number of indices above adjacent peaks to be 
		considered a peak
	@param baseline Baseline value that peaks must exceed to be considered
	@return The peak wavelength closest to peakWavelength.
	@throws NoPeakFoundException No peak found.
	*/
	public static double getPeakWavelengthClosestToWavelength(
		double[] wavelengths,
		double[] error,
		double peakWavelength,
		int minIndicesBetweenPeaks,
		double baseline)
		throws NoPeakFoundException
	{
		//Find the index of the peak wavelength value.
		int closestIndex = getPeakIndexClosestToWavelength(
			wavelengths, 
			error, 
			peakWavelength, 
			minIndicesBetweenPeaks, 
			baseline);

		//Return the peak wavelength.
		return wavelengths[closestIndex];
	}

	/**
	@brief Find the next peak after startingIndex in an error array.
	@param errors Error array in which to find the next peak
	@param startingIndex Starting index of the error array.
	@param minIndicesBetweenPeaks Minimum number of indices above adjacent peaks to be 
		considered a peak
	@param baseline Baseline value that peaks must exceed to be considered
	@return The next peak after startingIndex.
	@throws NoPeakFoundException No peaks after startingIndex.
	*/
	public static int getNextPeakIndex(double[] errors,
		int startingIndex,
		int minIndicesBetweenPeaks,
		double baseline
		) throws NoPeakFoundException
	{
		int[] peaks = getPeakIndices(errors, minIndicesBetweenPeaks, baseline);
    
		if(null == peaks || 0 == peaks.length)
			throw new NoPeakFoundException("Input has no peaks, cannot find next peak");
    
		for(int i = 0; i < peaks.length; i++) {
			// The peak must lie strictly after startingIndex, so a peak at startingIndex itself is
			// skipped.
			if(peaks[i] > startingIndex)
				return peaks[i];
		}

		throw new NoPeakFoundException("Found no peaks beyond index " + startingIndex);
	}

	/**
	@brief Find the index of the previous peak in the errors array whose index is 
	lower than startingIndex.
	@param errors Error array from which to find the previous peak.
	@param startingIndex Starting index of the error array.
	@param minIndicesBetweenPeaks Minimum number of indices above adjacent peaks to be 
		considered a peak
	@param baseline Baseline value that peaks must exceed to be considered
	@return The index of the peak value previous to startingIndex
	@throws NoPeakFoundException No peak found.
	*/
	public static int getPreviousPeakIndex(
		double[] errors, 
		int startingIndex,
		int minIndicesBetweenPeaks,
		double baseline
		) throws NoPeakFoundException
	{
		int[] peaks = getPeakIndices(errors, minIndicesBetweenPeaks, baseline);
    
		if(null == peaks || 0 == peaks.length) {
			throw new NoPeakFoundException("Input has no peaks, cannot find previous peak");
		}
    
		for(int i = peaks.length - 1; i >= 0; i--) {
		 	// Scanning from the end of the ascending list returns the nearest peak strictly below
		 	// startingIndex.
		 	if(peaks[i] < startingIndex)
		 		return peaks[i];
		}
    
		throw new NoPeakFoundException("Found no peaks at indices smaller than " + startingIndex);
	}

	/**
	@brief Find the wavelength of the next peak in error array whose wavelength is larger
	than startingWavelength.
	@param wavelengths Array whose indices correspond to the errors array.
	@param errors Error array from which to find the next peak
	@param startingWavelength Starting wavelength in the wavelengths array
	@param minIndicesBetweenPeaks Minimum number of indices above adjacent peaks to be 
		considered a peak
	@param baseline Baseline value that peaks must exceed to be considered
	@return The next peak wavelength after startingWavelength.
	@throws NoPeakFoundException no peak found.
	*/
	public static double getNextPeakWavelength(
		double[] wavelengths, 
		double[] errors,
		double startingWavelength,
		int minIndicesBetweenPeaks,
		double baseline
		) throws NoPeakFoundException
	{
		// Peak wavelengths come out in index order. The first one past startingWavelength is the
		// nearest only if the wavelengths rise with index.
		double[] peakWavelengths = getPeakWavelengths(wavelengths, errors, minIndicesBetweenPeaks, baseline);
    
		if(null == peakWavelengths || 0 == peakWavelengths.length)
			throw new NoPeakFoundException("Input has no peaks, cannot find next peak");
    
		for(int i = 0; i < peakWavelengths.length; i++) {
			// Written as !(<=), this treats a NaN peak wavelength, or a NaN startingWavelength, as
			// lying beyond the start.
			if(!(peakWavelengths[i] <= startingWavelength)) {
				return peakWavelengths[i];
			}
		}
    
		throw new NoPeakFoundException("Found no peaks beyond wavelength " + startingWavelength);
	
	}

	/**
	@brief Find the wavelength of the peak in the error array previous to 
	startingWavelength.
	@param wavelengths Wavelengths array whose indices correspond to the errors array.
	@param errors Error array from which to find the previous peak.
	@param startingWavelength Starting wavelength in the wavelengths array.
	@param minIndicesBetweenPeaks Minimum number of indices above adjacent peaks to 
		be considered a peak
	@param baseline Baseline value that peaks must exceed to be considered
	@return The previous peak wavelength before startingWavelength.
	@throws NoPeakFoundException No peak found.
	*/
	public static double getPreviousPeakWavelength(
		double[] wavelengths,
		double[] errors,
		double startingWavelength,
		int minIndicesBetweenPeaks,
		double baseline
		) throws NoPeakFoundException
	{
		double[] peakWavelengths = getPeakWavelengths(wavelengths, errors, minIndicesBetweenPeaks, baseline);
    
		if(null == peakWavelengths || 0 == peakWavelengths.length)
			throw new NoPeakFoundException("Input has no peaks,cannot find previous peak");
    
		for(int i = peakWavelengths.length - 1; i >= 0; i--) {
			// As in the next-peak search, NaN passes this test, and the nearest result assumes
			// wavelengths rise with index.
			if(!(peakWavelengths[i] >= startingWavelength)) {
				return peakWavelengths[i];
			}
		}
    
		throw new NoPeakFoundException("Found no peaks at wavelengths smaller than " + startingWavelength);
	}
	
	//Member names and JVM descriptors.
	private static String __extern__ = 
		"__extern__\n" +
		"getPeakIndices,([DID)[I\n" +
		"getPeakIndexClosestToWavelength,([D[DDID)I\n" +
		"getPeakIndexClosestToIndex,([DIID)I\n" + 
		"getPeakWavelengths,([D[DID)[D\n" + 
		"getPeakWavelengthClosestToWavelength,([D[DDID)D\n" +
		"getNextPeakIndex,([DIID)I\n" + 
		"getPreviousPeakIndex,([DIID)I\n" + 
		"getNextPeakWavelength,([D[DDID)D\n" + 
		"getPreviousPeakWavelength,([D[DDID)D\n";
}
