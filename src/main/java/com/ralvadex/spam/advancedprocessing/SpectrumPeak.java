package com.ralvadex.spam.advancedprocessing;

import com.ralvadex.spam.numericalmethods.IntegrationMethod;
import com.ralvadex.spam.numericalmethods.NumericalMethods;

import java.awt.geom.Point2D;
import java.util.Vector;

/**
 * <p>Title: SpectrumPeak</p>
 * <p>Description: Class to represent a peak in a spectrum as well as common peak
 * calculations such as Full Width at Half Maximum.</p>
 */

public class SpectrumPeak {
  /** Private members */
  // Input data
  private double peakXValue = 0.0;
  // Computed measurements
  private double centerWavelength = 0.0;
  private double wavelengthFullWidthHalfMaximum = 0.0;
  private double wavelengthFullWidthQuarterMaximum = 0.0;
  private double pixelFullWidthHalfMaximum = 0.0;
  private double pixelFullWidthQuarterMaximum = 0.0;
  private double centroid = 0.0;
  private double integral = 0.0;
  // Half max crossing positions
  private double halfCrossingHigh_Half = 0.0;
  private double halfCrossingLow_Half = 0.0;
  private double pixelCrossingHigh_Half = 0.0;
  private double pixelCrossingLow_Half = 0.0;
  // Quarter max crossing positions
  private double halfCrossingHigh_Quarter = 0.0;
  private double halfCrossingLow_Quarter = 0.0;
  private double pixelCrossingHigh_Quarter = 0.0;
  private double pixelCrossingLow_Quarter = 0.0;
  // Input data
  private int pixelNumber = 0;
  //  Half max crossing positions
  private int leftXIndex_Half = 0;
  private int rightXIndex_Half = 0;
  //  Quarter max crossing positions
  private int leftXIndex_Quarter = 0;
  private int rightXIndex_Quarter = 0;
  // Booleans
  private boolean halfCrossingsComputed = false;
  private boolean quarterCrossingsComputed = false;
  // Limits
  private int startingXIndex = 0;
  private int endingXIndex = 0;
  // Broadening data - enclosingWidth is the region for "most" of the peak
  private double enclosingWidth = 0.0;
  private final double areaLowCutoff;


  /** Class constructor */
  public SpectrumPeak(int newPeakIndex, double[] xValues, double[] yValues) {
    // Get the x and y data
    this.pixelNumber = newPeakIndex;
    this.peakXValue = xValues[pixelNumber];
    this.areaLowCutoff = (yValues[pixelNumber] * 0.05);

    /* Compute the peak crossings for the half and quarter heights of the peak */
    computeHalfCrossings(xValues, yValues, pixelNumber);
    computeQuarterCrossings(xValues, yValues, pixelNumber);

    /* Compute the first measurements */
    computeFullWidthAtHalfMaximum();
    computeFullWidthAtQuarterMaximum();
    computeCenterWavelength();

    /* Compute the other measurements */
    computeCentroid(xValues, yValues, pixelNumber);
    computeIntegral(xValues, yValues, pixelNumber, IntegrationMethod.INTEGRAL_RECTANGULAR);
    computeEnclosingWidth(xValues, yValues, pixelNumber, 0.9);

  }

  /**
   * <p>Constructor that also sets the low area cutoff for peak
   * computations that require an area.</p>
   */
  public SpectrumPeak(int peakIndex,
                      double[] xValues,
                      double[] yValues,
                      double AreaLowCutoff,
                      IntegrationMethod integrationMethod) {
    // Save off the input value
    this.pixelNumber = peakIndex;
    this.peakXValue = xValues[peakIndex];
    this.areaLowCutoff = AreaLowCutoff;

    /* Compute the peak crossings for the half and quarter heights of the peak */
    computeHalfCrossings(xValues, yValues, peakIndex);
    computeQuarterCrossings(xValues, yValues, peakIndex);

    /* Compute the first measurements */
    computeFullWidthAtHalfMaximum();
    computeFullWidthAtQuarterMaximum();
    computeCenterWavelength();

    /* Compute the other measurements */
    computeCentroid(xValues, yValues, peakIndex);
    computeIntegral(xValues, yValues, peakIndex, integrationMethod);
    computeEnclosingWidth(xValues, yValues, peakIndex, 0.9);
  }

  /** Get full width at half maximum in wavelengths */
  public double getWavelengthFullWidthAtHalfMaximum() {
    return this.wavelengthFullWidthHalfMaximum;
  }
  /** Get full width at quarter maximum in wavelengths */
  public double getWavelengthFullWidthAtQuarterMaximum() {
    return this.wavelengthFullWidthQuarterMaximum;
  }
  /** Get full width at half maximum in pixels */
  public double getPixelFullWidthAtHalfMaximum() {
    return this.pixelFullWidthHalfMaximum;
  }
  /** Get full width at quarter maximum in pixels */
  public double getPixelFullWidthAtQuarterMaximum() {
    return this.pixelFullWidthQuarterMaximum;
  }
  /** Get the center wavelength (between full width at half maximum) */
  public double getCenterWavelength() {
    return this.centerWavelength;
  }
  /** Get the centroid - note that it is in wavelengths not pixels */
  public double getCentroid() {
    return this.centroid;
  }
  /** Get the integral - in wavelengths - note that it is heavily dependent on the region */
  public double getIntegral() {
    return this.integral;
  }
  /** Get the pixel number of the peak  */
  public int getPixelNumber() {
    return this.pixelNumber;
  }
  /** Get the wavelength of the peak */
  public double getPeakXValue() {
    return this.peakXValue;
  }
  /**
   * <p>Get the enclosing width - indicates the region contained between areaLowCutoff to distance from the peak
   * required to enclose a certain fraction of the total peak area. </p>
   */
  public double getEnclosingWidth() {
    return this.enclosingWidth;
  }

  /**
   * <p>Determine the region of the peak containing a certain fraction of the total area.</p>
   *
   * <p>NOTE: this algorithm does not work well for asymmetric peaks since it steps out
   * symmetrically from the peak.
   * @param xValues wavelength values for the spectral data
   * @param yValues intensity values for the spectral data
   * @param mainPeakIndex index (pixel number) of the main peak
   * @param areaFraction amount of area to enclose (e.g. 0.9 will calculate from where you would
   * start to drop 90% of the total area of the peak
   *
   */
  private void computeEnclosingWidth(double[] xValues, double[] yValues, int mainPeakIndex, double areaFraction)
  {
    // TODO: The following algorithm is appropriate for symmetric peaks but will not
    // properly display asymmetric peaks.  We need to expand the algorithm to expand
    // preferentially in the "steepest" direction.
    /* Set indices to the current peak */
    double peakArea = this.getIntegral();
    double targetArea = peakArea * areaFraction;
    int upix = mainPeakIndex;
    int lpix = mainPeakIndex;
    /* Determine the maximum number of steps to take in either direction (upper or lower) */
    int maxSteps = Math.max(mainPeakIndex-startingXIndex,endingXIndex-mainPeakIndex);
    /* Start with the area of the current pixel */
    double dx = (xValues[Math.min(mainPeakIndex+1, xValues.length-1)]
                 - xValues[Math.max(mainPeakIndex-1, 0)])/2.0;
    double stepArea = yValues[mainPeakIndex]*dx;
    for (int i=1;i<maxSteps;i++) {
      // Once the target area is reached, the remaining steps do nothing
      if (stepArea<targetArea) {
        /* Set the current pixel numbers */
        upix = mainPeakIndex+i;
        lpix = mainPeakIndex-i;
        /* We have not reached the target area - continue stepping */
        if (upix<=endingXIndex) {
          // Take a step up the wavelength scale
          dx = (xValues[upix+1]-xValues[upix-1])/2.0;
          stepArea += (yValues[upix]*dx);
        } else {
          // We have reached the high limit value
          upix = endingXIndex;
        }
        if (lpix>=startingXIndex) {
          // Take a step down the wavelength scale
          dx = (xValues[lpix+1]-xValues[lpix-1])/2.0;
          stepArea += (yValues[lpix]*dx);
        } else {
          // We have reached the lower limit value
          lpix = startingXIndex;
        }
      }
    }
    /* Set the amount of spectrum contained in the area */
    this.enclosingWidth = (xValues[upix] - xValues[lpix]);
  }

  /**
   * Compute half maximum crossing points for the peak.
   *
   * @param xValues the x values for the spectral data
   * @param yValues the y values for the spectral data
   * @param peakIndex index of the peak */
  private void computeHalfCrossings(double[] xValues, double[] yValues, int peakIndex) {
    /* Determine the threshold values for half the maximum */
    double maximumValue = yValues[peakIndex];
    double threshold = maximumValue / 2.0;

    /* Determine now the point is to get the upper part of the center peak */
    rightXIndex_Half = findNextCrossingInnerIndex(xValues, yValues, peakIndex, threshold);
    halfCrossingHigh_Half = findNextCrossingValue(xValues, yValues, rightXIndex_Half, threshold);
    pixelCrossingHigh_Half = findNextCrossingPixel(yValues, rightXIndex_Half, threshold);

    /* Now find the lower crossing value */
    leftXIndex_Half = findPreviousCrossingInnerIndex(xValues, yValues, peakIndex, threshold);
    halfCrossingLow_Half = findPreviousCrossingValue(xValues, yValues, leftXIndex_Half, threshold);
    pixelCrossingLow_Half = findPreviousCrossingPixel(yValues, leftXIndex_Half, threshold);

    // Indicate that we have actually computed the crossings
    this.halfCrossingsComputed = true;
  }

  /** Compute the crossings for the quarter MAX points */
  private void computeQuarterCrossings(double[] xValues, double[] yValues, int peakIndex) {
    /* Determine the threshold values for quarter the maximum */
    double maximumValue = yValues[peakIndex];
    double threshold = maximumValue / 4.0;

    /* Determine now the point is to get the upper part of the center peak */
    rightXIndex_Quarter = findNextCrossingInnerIndex(xValues, yValues, peakIndex, threshold);
    halfCrossingHigh_Quarter = findNextCrossingValue(xValues, yValues, rightXIndex_Quarter, threshold);
    pixelCrossingHigh_Quarter = findNextCrossingPixel(yValues, rightXIndex_Quarter, threshold);

    /* Now find the lower crossing value */
    leftXIndex_Quarter = findPreviousCrossingInnerIndex(xValues, yValues, peakIndex, threshold);
    halfCrossingLow_Quarter = findPreviousCrossingValue(xValues, yValues, leftXIndex_Quarter, threshold);
    pixelCrossingLow_Quarter = findPreviousCrossingPixel(yValues, leftXIndex_Quarter, threshold);

    // Indicate that we have actually computed the crossings
    this.quarterCrossingsComputed = true;
  }

  /** Compute the full width at half maximum */
  private void computeFullWidthAtHalfMaximum() {
    /* Check that the crossings have been computed */
    if (!this.halfCrossingsComputed) {
      throw new IllegalStateException("Cannot find FWHM before crossings are found");
    }

    /* Determine the full width at half maximum */
    this.wavelengthFullWidthHalfMaximum = halfCrossingHigh_Half - halfCrossingLow_Half;
    this.pixelFullWidthHalfMaximum = pixelCrossingHigh_Half - pixelCrossingLow_Half;
  }

  /** Compute the full width at quarter maximum */
  private void computeFullWidthAtQuarterMaximum() {
    /* Check that the crossings have been computed */
    if (!this.quarterCrossingsComputed) {
      throw new IllegalStateException("Cannot find FWQM before crossings are found");
    }

    /* Determine the full width at quarter maximum */
    this.wavelengthFullWidthQuarterMaximum = halfCrossingHigh_Quarter - halfCrossingLow_Quarter;
    this.pixelFullWidthQuarterMaximum = pixelCrossingHigh_Quarter - pixelCrossingLow_Quarter;
  }

  /** Compute the peak's center wavelength */
  private void computeCenterWavelength() {
    /* Check that the crossings have been computed */
    if (!this.halfCrossingsComputed) {
      throw new IllegalStateException("Cannot compute center wavelength before crossings are found");
    }

    /* We use the half crossings for this calculation */
    this.centerWavelength = (halfCrossingHigh_Half+halfCrossingLow_Half)/2.0;
  }

  /** Compute the intensity-weighted centroid over the region above areaLowCutoff */
  private void computeCentroid(double[] xValues, double[] yValues, int peakIndex) {
    int startingX = findPreviousCrossingInnerIndex(xValues, yValues, peakIndex, areaLowCutoff);
    int endingX = findNextCrossingInnerIndex(xValues, yValues, peakIndex, areaLowCutoff);
    double numer = 0, denom = 0;
    for(int i = startingX; i <= endingX; i++) {
      numer += xValues[i] * yValues[i];
      denom += yValues[i];
    }
    this.centroid = (numer/denom);
  }

  /**
   * <p>Compute the integral for the peak.  We limit the region over which the integral
   * applies since the peak would otherwise gain area in the background, depending on
   * how wide the spectrum is. Note that as the integration region gets larger, the
   * precision becomes highly dependent on the background level of the spectrum.   </p>
   */
  private void computeIntegral(double[] xValues, double[] yValues, int peakIndex, IntegrationMethod method) {
    /* Find the limits of the region to compute the integral */
    startingXIndex = findPreviousCrossingInnerIndex(xValues, yValues, peakIndex, areaLowCutoff);
    // Keep the start off the first element
    if (0 == startingXIndex) {
      startingXIndex++;
    }
    endingXIndex = findNextCrossingInnerIndex(xValues, yValues, peakIndex, areaLowCutoff);
    // Keep the end off the last element
    if (xValues.length-1 == endingXIndex) {
      endingXIndex--;
    }

    NumericalMethods nm = new NumericalMethods();
    this.integral = nm.integrate(xValues, yValues, startingXIndex, endingXIndex,
                                 method.getIntegrationMode());
  }

  /** Find the next crossing inner index */
  private static int findNextCrossingInnerIndex(double[] xVals, double[] yVals, int peakIndex,
                                                double threshold) {
    int upperInner = 0;
    for (upperInner=peakIndex;
         upperInner<xVals.length-1 &&
         !( (yVals[upperInner]>=threshold) && (yVals[upperInner+1]<threshold) );
         upperInner++) { /* continue looking */
    }
    return upperInner;
  }

  /** Find the next crossing x-value */
  private static double findNextCrossingValue(double[] xVals, double[] yVals, int innerIndex, double threshold) {
    if (innerIndex == (xVals.length-1)) {
      // We over-stepped - use the last value
      return xVals[innerIndex];
    } else {
      // Found the threshold - get the crossing point
      return getXCrossingY(xVals[innerIndex], yVals[innerIndex], xVals[innerIndex+1], yVals[innerIndex+1], threshold);
    }

  }

  /** Find the previous x-crossing inner index */
  private static int findPreviousCrossingInnerIndex(double[] xVals, double[] yVals, int startingIndex, double threshold) {
    int lowerInner = 0;
    for (lowerInner=startingIndex;
         lowerInner>0 && !( (yVals[lowerInner]>=threshold) && (yVals[lowerInner-1]<threshold) );
         lowerInner--) {
         /* Continue looking */
    }
    return lowerInner;
  }

  /** Find the x value corresponding to the previous crossing */
  private static double findPreviousCrossingValue(double[] xVals, double[] yVals, int innerIndex, double threshold) {
    if (0 == innerIndex) {
      // We have over-stepped the region in the low direction
      return xVals[0];
    } else {
      // Found the threshold - get the crossing point
      return getXCrossingY(xVals[innerIndex-1], yVals[innerIndex-1], xVals[innerIndex], yVals[innerIndex], threshold);
    }
  }

  /** Find the previous crossing in pixels */
  private static double findPreviousCrossingPixel(double[] yVals, int innerIndex, double threshold) {
    if (0 == innerIndex) {
      // Overstepped the region in the low direction
      return 0.0;
    } else {
      // Found the threshold - get the crossing point
      return getXCrossingY((double)(innerIndex-1), yVals[innerIndex-1],
                           (double)(innerIndex  ), yVals[innerIndex  ],
                           threshold);
    }
  }

  /** Find the next crossing in pixels */
  private static double findNextCrossingPixel(double[] yVals, int innerIndex, double threshold) {
    if (yVals.length-1 ==innerIndex) {
      // Overstepped the region in the positive direction
      return (double)innerIndex;
    } else {
      // Found the threshold
      return getXCrossingY((double)(innerIndex),  yVals[innerIndex],
                           (double)(innerIndex+1),yVals[innerIndex+1],
                           threshold);
    }
  }

  /** Get the x crossing y point */
  private static double getXCrossingY(double x1, double y1, double x2, double y2, double targetY)
  {
    Point2D P1 = new Point2D.Double(x1,y1);
    Point2D P2 = new Point2D.Double(x2,y2);
    Point2D P3 = null;
    Point2D P4 = null;
    // Check to see which direction we are sampling from
    if (P1.getX()<=P2.getX()) {
      P3 = new Point2D.Double(x1-1,targetY);
      P4 = new Point2D.Double(x2+1,targetY);
    } else {
      P3 = new Point2D.Double(x1+1,targetY);
      P4 = new Point2D.Double(x2-1,targetY);
    }
    Point2D intersection = NumericalMethods.computeIntersection(P1,P2,P3,P4);
    if (null == intersection) {
      System.out.println("No intersection found between points: " + P1 + "\n" + P2 + "\n" +
          P3 + "\n" + P4);
    }
    return intersection.getX();
  }


  /**
   * Calculate all spectrum peaks, using the x and y values for the data, the minimum pixels between
   * peaks and the baseline.  Each peak uses an area lower cutoff of 5% of its height.
   *
   * @return all peaks found in the data
   */
  public static SpectrumPeak[] getAllPeaks(double[] xValues, double[] yValues, int minPixelsBetweenPeaks, double baseLine) {
    // First, determine the peak indices
    int[] peakIndices = AdvancedPeakFinding.getPeakIndices(yValues, minPixelsBetweenPeaks, baseLine);
    // Set up the vector that will hold the peaks
    Vector peaks = new Vector();
    // Now, characterize each peak
    for (int i=0; i<peakIndices.length; i++) {
      SpectrumPeak peak = new SpectrumPeak(peakIndices[i],xValues,yValues);
      peaks.add(peak);
    }
    // Finally, create an array to return the peak information
    return (SpectrumPeak[])peaks.toArray(new SpectrumPeak[] {});
  }

  /** Set up a representation for the peak */
  public String toString() {
    return new String(
    "Peak: pixel "+this.pixelNumber+", wavelength: "+this.peakXValue
    +", center wavelength: "+this.centerWavelength
    +", FWHM (pixel/wavelength): "+this.pixelFullWidthHalfMaximum+"/"+this.wavelengthFullWidthHalfMaximum
    +", integral: "+this.integral+", centroid: "+this.centroid
    );
  }


  /*
   * DO NOT EDIT AFTER THIS LINE
   */
  private static String __extern__ = "__extern__\n<init>,(I[D[D)V\n<init>,(I[D[DDLcom/ralvadex/spam/numericalmethods/IntegrationMethod;)V\ngetWavelengthFullWidthAtHalfMaximum,()D\ngetWavelengthFullWidthAtQuarterMaximum,()D\ngetPixelFullWidthAtHalfMaximum,()D\ngetPixelFullWidthAtQuarterMaximum,()D\ngetCenterWavelength,()D\ngetCentroid,()D\ngetIntegral,()D\ngetPixelNumber,()I\ngetPeakXValue,()D\ngetEnclosingWidth,()D\ngetAllPeaks,([D[DID)[Lcom/ralvadex/spam/advancedprocessing/SpectrumPeak;\ntoString,()Ljava/lang/String;\n";

}
