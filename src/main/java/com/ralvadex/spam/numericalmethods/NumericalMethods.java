package com.ralvadex.spam.numericalmethods;

import java.awt.geom.Point2D;

/**
 * A class implementing basic numerical manipulation. These methods are intended
 * to be called "statically." 
 */
public class NumericalMethods
	{

	// Constructor
	public NumericalMethods()
		{
		// A seed of 0 makes nrHunt bisect the whole array.
		lastHuntValue = 0;
		} // NumericalMethods


	// Find index of value in array closest to input
	public static int findNearestElement(double [] array, double value)
		{

		// A binary search finds the element just below the value, then the
		// closer of that element and its successor is chosen.
		int roughGuessElement = findNearestElementLessThan(array, value);
		if (roughGuessElement + 1 >= array.length)
			{
			return(roughGuessElement);
			} // if
		double large = array[roughGuessElement];
		double small = array[roughGuessElement + 1];
		double smallDiff = Math.abs(small - value);
		double largeDiff = Math.abs(large - value);
		// A tie goes to the later element: in {1,2,3,4}, 2.5 returns index 2.
		if (smallDiff > largeDiff)
			{
			return(roughGuessElement);
			} // if
		return(roughGuessElement + 1); 
		} // findNearestElement


	// Find index of value in array closest and less than input
	public static int findNearestElementLessThan(double[]array, double value)
		{
		// Expects at least two elements, all ordered one way. Direction comes from the two ends,
		// and equal ends count as descending. For ascending data the result is the low end of the
		// bracketing pair, in 0 to length - 2, and values outside the range clamp to the end pair.
		int upper = array.length - 1;
		int lower = 0;
		boolean ascending = (array[upper] > array[lower]);
		while ((upper - lower) != 1) 
			{
			int j = upper + lower >> 1;
			// The comparison is strict, so a value equal to an element falls to the upper side and
			// the index before it is returned. In {1,2,3,4}, 2 gives 0 and 2.5 gives 1.
			if (value > array[j] == ascending)
				{
				lower = j;
				}
			else
				{
				upper = j;
				} // if
			} // while
		int closest;
		if (true == ascending)
			{
			closest = lower;
			}
		else
			{
			closest = upper;
			} // if
		return(closest);
		} // findNearestElementLessThan


	// Find index of value in array closest and greater than input
	public static int findNearestElementGreaterThan(double[]array, double value)
		{
		int upper = array.length - 1;
		int lower = 0;
		boolean ascending = (array[upper] > array[lower]);
		while ((upper - lower) != 1) 
			{
			int j = upper + lower >> 1;
			if (value > array[j] == ascending)
				{
				lower = j;
				}
			else
				{
				upper = j;
				} // if
			} // while
		int closest;
		if (true == ascending)
			{
			closest = upper;
			}
		else
			{
			closest = lower;
			} // if
		return(closest);
		} // findNearestElementGreaterThan


	// Return first index of element in array >= element
	public static int binarySearch(double array[], double element, int len)
		{

		// Expects the first len elements in ascending order. Returns the first index whose value
		// is >= element, or len - 1 when none is, never len. A len of 0 or less returns 0. In
		// {1,3,5}, both 4 and 6 give 2.
		int low = 0;
		int high = len - 1;

		if (high < 0)
			{
			return(0);
			}
		while (high > low)
			{
			int mid = ((high + low) / 2);
			if (element > array[mid])
				{
				low = mid + 1;
				}
			else
				{
				high = mid;
				} // if
			} // while
		if ( (element > array[low]) && ( low != (len - 1)) )
			{
			return(low + 1);
			}
		return(low);
		} // binarySearch


	// Determine index of smallest point in array
	public static int findSmallestElement(double[] array)
		{
		// Ties keep the first index; an empty array throws.
		int smallest = 0;
		double dSmallest = array[smallest];
		for (int i = 1; i < array.length; ++i)
			{
			if (array[i] < dSmallest)
				{
				smallest = i;
				dSmallest = array[smallest];
				} // if ...
			} // for ...
		return(smallest);
		} // findSmallestElement


	// Determine index of largest point in array
	public static int findLargestElement(double[] array)
		{
		int largest = 0;
		double dLargest = array[largest];
		for (int i = 1; i < array.length; ++i)
			{
			if (array[i] > dLargest)
				{
				largest = i;
				dLargest = array[largest];
				} // if ...
			} // for ...
		return(largest);
		} // findLargestElement


	// Find average of given points in array
	public static double average(double[] array)
		{
		return (average(array, 0, array.length - 1));
		} // average


	// Find average of given points in array
	public static double average(double[] array, int lowLimit, int highLimit)
		{
		double sum1 = 0;
		int low = lowLimit;
		int high = highLimit;
		// Limits are inclusive and may come in either order: average({2,4,6}, 2, 0) is 4.
		if (high < low)
			{
			int temp = low;
			low = high;
			high = temp;
			} // if
		for (int i = low; i <= high; ++i)
			{
			sum1 = sum1 + array[i];
			} // for
		return (sum1 / (high - low + 1));
		} // average


	// Find average of given points in array
	public double average(double[] x, double[] array, double lowLimit, double highLimit)
		{
		int low;
		int high;

		// nrHunt returns the lower point of the bracketing pair for each limit. It reads
		// per-instance state, which is why this overload is not static.
		low = nrHunt(x, lowLimit);
		high = nrHunt(x, highLimit);

		return(NumericalMethods.average(array, low, high));
		} // average


	// Find standard deviation of given points in array
	public static double standardDeviation(double[] array)
		{
		return (standardDeviation(array, 0, array.length - 1));
		} // standardDeviation


	// Find standard deviation of given points in array
	public static double standardDeviation
		(double[] array, int lowLimit, int highLimit)
		{
		double sumX = 0;
		double sumX2 = 0;

		int low = lowLimit;
		int high = highLimit;
		if (high < low)
			{
			int temp = low;
			low = high;
			high = temp;
			} // if
		for (int i = low; i <= high; ++i)
			{
			double x = array[i];
			sumX += x;
			sumX2 += x * x;
			} // for

		int n = high - low + 1;
		double mean = sumX / n;
		// Population variance in one pass, dividing by n, not n - 1. Rounding can leave it
		// slightly negative for near-constant data, hence the clamp to 0. For {1,3}: mean 2,
		// sumX2/n 5, variance 1.
		double variance = sumX2 / n - (mean * mean);
		double standardDeviation;
		if (variance > 0)
			{
			standardDeviation = Math.sqrt(variance);
			}
		else
			{
			standardDeviation = 0;
			} // if
		return (standardDeviation);
		} // standardDeviation


	// Find standard deviation of given points in array
	public double standardDeviation
			(double[] x, double [] array, double lowLimit, double highLimit)
		{
		int low;
		int high;

		low = nrHunt(x, lowLimit);
		high = nrHunt(x, highLimit);

		return(NumericalMethods.standardDeviation(array, low, high));
		} // standardDeviation


	// Compute combinatorial value for specified number (n) and selection (r)
	public static long computeCombinations(int n, int r)
		{
		if (r > n)
			{
			return(0);
			} // if

		// An n of 0 returns 0 even when r is 0.
		if (0 == n)
			{
			return(0);
			} // if

		// Use symmetry to save time and avoid overflow
		if (r < (n-r))
			{
			return(computeCombinations(n, n-r));
			} // if

		// After step j, c holds C(r+j, j). For example, C(5,2) becomes C(5,3): 4/1 = 4, then
		// 4*5/2 = 10. Every division is exact, since the product before dividing is j*C(r+j, j).
		long c = 1;
		for (int j = 1; j <= (n - r); ++j)
			{
			c = c * (r + j) / j;
			} // for
		return(c);
		} // computeCombinations


	// Compute combinatorial permutations for specified number (n) and selection (r)
	public static long computePermutations(int n, int r)
		{
		if (r > n)
			{
			return(0);
			} // if

		if (0 == n)
			{
			return(0);
			} // if

		// Multiplies the r largest factors up to n: P(5,2) = 4*5 = 20. An r of 0 leaves the loop
		// empty and returns 1.
		long c = 1;
		for (int j = n-r+1; j <= n; ++j)
			{
			c *= j;
			} // for
		return(c);
		} // computePermutations


	// Integrate linear, quadratic, or cubic spline over interval x
	public double integrate(double[] x, double[] y, double startX,
				double endX, int integraltype)
		{
		int startPix;
		int endPix;

		startPix = nrHunt(x, startX);
		endPix = nrHunt(x, endX);

		if (startPix < 0) startPix = 0;
		if (startPix < x.length - 1 && x[startPix + 1] == startX) startPix++;
		// Each interval index i reads x[i + 1], so the last usable interval is length - 2, and a
		// limit past the last point is pulled back to it. Only whole intervals are summed.
		if (endPix >= (x.length - 1) ) endPix = x.length - 2;

		return(NumericalMethods.integrate(x, y, startPix, endPix, integraltype));
		} // integrate


	// Integrate linear, quadratic, or cubic spline over interval x
	public static double integrate(double[] x, double[] y, int startX,
				int endX, int integraltype)
		{
		double integral = 0.0;
		int i;

		// Type 1 sums y[i] times each width. Type 2 averages the two ends (trapezoid). Type 3
		// (Simpson) takes the intervals in pairs, weighting y[i], y[i+1], y[i+2] by 1/3, 4/3, 1/3
		// over half the pair's width; an odd last interval is left out. Any other type
		// returns 0. For x {0,1,2}, y {0,1,2}, type 2 over 0..1 gives 0.5 + 1.5 = 2.
		switch (integraltype)
			{
			case IntegrationMethod.INTEGRAL_MODE_RECTANGULAR:
				for (i = startX; i <= endX; i++)
					{
					integral += y[i]*(x[i+1] - x[i]);
					} // for
				break;
			case IntegrationMethod.INTEGRAL_MODE_TRAPEZOID:
				for (i = startX; i <= endX; i++)
					{
					integral += (0.5*y[i] + 0.5*y[i+1])*(x[i+1] - x[i]);
					} // for
				break;
			case IntegrationMethod.INTEGRAL_MODE_SIMPSONS:
				for (i = startX; i < endX; i += 2)
					{
					integral += ( ((1.0/3.0)*y[i]) + ((4.0/3.0)*y[i+1]) + ((1.0/3.0)*y[i+2]) )
							*(x[i+2] - x[i]) /2.0;
					} // for
				break;
			default: ;
			} // switch

		return(integral);
		} // integrate


	// Integrate linear, quadratic, or cubic spline over interval x
	public static double integrate(double[] x, double[] y, int integraltype)
		{
		// Interval indexes run from 0 to length - 2, one per adjacent pair of points.
		return(NumericalMethods.integrate(x, y, 0, x.length - 2, integraltype));
		} // integrate


	public static double evaluatePolynomial (double input, double[] coeff)
						throws IllegalArgumentException
		{
		double evaluateValue = 0.0;

		if (null != coeff)
			{
			// coeff[i] multiplies input^i, lowest order first: {1,2,3} at 2 gives 1 + 4 + 12 = 17.
			// An empty array gives 0.
			for (int i = 0; i < coeff.length; i ++)
				{
				evaluateValue += coeff[i] * Math.pow(input, i);
				} // for
			return(evaluateValue);
			}
		else
			{
			throw(new IllegalArgumentException("Unable to evaluate the "+
					"polynomial in method evaluatePolynomial. Null coefficient"+
					" array input detected."));
			} // if

		} // evaluatePolynomial


	private int lastHuntValue;

	// Locates nearest lower bin of input val within array x
	private int nrHunt(double[] x, double val)
		{
		int		jm;
		int		inc;
		int		n;
		int		jhi;
		int		jlo;
		boolean	ascnd;

		// The stored index seeds the search. A seed of 0 or outside 1..n skips hunting and bisects
		// the whole range, with jhi one past the end. The result lies in 0..n, and n means val is
		// beyond the last point.
		jlo = lastHuntValue;
		n = x.length - 1;
		// Direction is taken from x[0] and x[n], so at least two points are needed.
		ascnd = ((x[n] > x[0]) ? true : false);
		if ((jlo <= 0) || (jlo > n))
			{
			jlo = 0;
			jhi = n+1;
			}
		else
			{
			inc = 1;
			if (val >= x[jlo] == ascnd)
				{
				if (jlo == n) return(jlo);
				jhi = jlo+1;
				// Steps away from the seed in doubling sizes (1, 2, 4, ...) until val is
				// bracketed; the bisection below then narrows the pair.
				while (val >= x[jhi] == ascnd)
					{
					jlo = jhi;
					inc <<= 1;
					jhi = jlo + inc;
					if (jhi > n)
						{
						jhi = n+1;
						break;
						}
					} // while
				}
			else
				{
				if (jlo == 1)
					{
					jlo = 0;
					return(jlo);
					} // if
				jhi = jlo--;
				while (val < x[jlo] == ascnd)
					{
					jhi = jlo;
					inc <<= 1;
					if (inc >= jhi)
						{
						jlo = 0;
						break;
						}
					else
						{
						jlo = jhi - inc;
						} // if
					} // while
				} // if
			} // if
		while (jhi - jlo != 1)
			{
			jm = jhi + jlo >> 1;
			// The comparison is strict, so a val equal to x[jm] falls on the upper side.
			if (val > x[jm] == ascnd)
				{
				jlo = jm;
				}
			else
				{
				jhi = jm;
				} // if
			} // while

		return(jlo);
		} // nrHunt


	/**
	 * computes second derivatives of the interpolating function for tabulated
	 * function y_i=f(x_i), with x_1<x_2<...<x_n. dx0 and dxn are the first
	 * derivatives at points 0 and n respectively.
	 */
	private double [] nrSpline(double[] x, double[] y, double dx0, double dxn)
   	{
	// If dx0 or dxn is greater than 9.9e29, the corresponding endpoint gets a
	// second derivative of zero; otherwise the first derivative at that
	// endpoint is set to the given value.
		int k, i, n;
		double p;
		double qn;
		double sig;
		double un;
		double[] u;
		double[] y2;

		n = x.length - 1;				// Index of the last point
		u  = new double[x.length];
		y2 = new double[x.length];
		// A slope above 9.9e29 gives a zero second derivative at that end; any smaller value fixes
		// the first derivative there.
		if (dx0 > 9.9e29)					// Lower boundary condition set to be "double linear"
			{
			u [0] = 0.0;
			y2[0] = 0.0;
			} // if
		else								// Otherwise, set lower boundary to a specified value
			{
			y2[0] = -0.5;
			u [0] = (3.0 / (x[1] - x[0]) ) *
					( (y[1] - y[0]) / (x[1] - x[0]) - dx0);
			} // if
		for (i = 1; i < n; i++)		// Decomposition loop of the tridiagonal algorithm
			{
			sig= (x[i] - x[i-1]) / (x[i+1] - x[i-1]);
			p = sig*y2[i-1] + 2.0;
			y2[i] = (sig - 1.0) / p;
			u [i] = (y[i+1] - y[i]) / (x[i+1] - x[i]) -
					 (y[i] - y[i-1]) / (x[i] - x[i-1]);
			u [i] = (6.0*u[i] / (x[i+1] - x[i-1]) - sig*u[i-1]) / p;
			} // for
		if (dxn > 9.9e29)					// Upper boundary condition set to be "double linear"
			{
			qn = 0.0;
			un = 0.0;
	   		} // if
		else								// Otherwise, set upper boundary to a specified value
			{
			qn = 0.5;
			un = (3.0 / (x[n] - x[n-1]) ) *(dxn - (y[n] - y[n-1]) / (x[n] - x[n-1]) );
	   		} // if
		y2[n] = (un - qn*u[n-1]) / (qn*y2[n-1] + 1.0);
		for (k = (n - 1); k >= 0; k--)		// Backsubstitution loop of the tridiagonal algorithm
			{
			y2[k] = y2[k]*y2[k+1] + u[k];
			} // for

		return(y2);
		} // nrSpline


	/**
	 * Given the arrays xa[0..n-1] and ya[0..n-1], which tabulate a function (with
	 * the xai ’s in order), and given the array y2a[0..n-1], which is the output
	 * from spline above, and given a value of x, this routine returns a cubic-spline
	 * interpolated value y.
	 */
	private double nrSplint(double[] xa, double[] ya, double[] y2a, 
			double val)
      {
		int khi;
		int klo;
		int k;
		int n;
		double a;
		double b;
		double h;
		double retval;

		n = xa.length - 1;
		klo = nrHunt(xa, val);
		// Beyond the last point the last y is returned unchanged. Below the first point, the first
		// interval's cubic is extended.
		if (klo >= (xa.length - 1) )
			{
			return(ya[xa.length-1]);
			} // if
		khi = klo + 1;
		h = xa[khi] - xa[klo];
		// Points closer than 1e-9 in x yield 0.0 rather than dividing by the width.
		if (h <= 1e-09)
			{
			return(0.0);				// The xa's must be distinct
			} // if
		// a + b = 1, so at val = xa[klo] the result is ya[klo] and the curvature term vanishes.
		a = (xa[khi] - val) / h;         // Cubic spline polynomial is now evaluated
		b = (val - xa[klo]) / h;
		retval = a*ya[klo] + b*ya[khi] +
				((a*a*a - a) * y2a[klo] + (b*b*b - b) * y2a[khi]) * (h * h) / 6.0;
		return(retval);
      } // nrSplint


   /**
    * Cubic spline interpolation. yOut is an array of the size of xOut where
    * each y(x) is found by application of the spline method.
    */
   public double[] cubicSpline(double[] xIn, double[] yIn, double[] xOut)
      {
   		double [] yOut;
		double yp[];

   		yOut = new double[xOut.length];
   		// End slopes of 0.0 clamp both ends flat. Zero curvature at the ends would need values
   		// above 9.9e29.
   		yp = nrSpline(xIn, yIn, 0.0, 0.0);
		for (int i = 0; i < xOut.length; i ++)
			{
			yOut[i] = nrSplint(xIn, yIn, yp, xOut[i]);
			} // for
		return(yOut);
      } // cubicSpline


	public static double[] linearSpline (double [] xIn, double[] yIn, double[] xOut)
		{
		double [] yOut;

		yOut = new double[xOut.length];

		// An empty input yields an empty array whatever the length of xOut.
		if (xIn.length == 0)
			{
			return(new double [0]);
			} // if

		// A single input point yields a constant output
		if (xIn.length == 1)
			{
			for (int i = 0; i < yOut.length; i ++)
				{
				yOut[i] = yIn[0];
				} // for
			return(yOut);
			} // if

		// Determine the direction of the input domain
		boolean incremental = true;
		// Direction comes from the end points only, and equal ends take the descending branch.
		if (xIn[0] < xIn[xIn.length - 1])
			{
			incremental = true;
			}
		else
			{
			incremental = false;
			} // if

		if (incremental)
			{
			for (int i = 0; i < xOut.length; i ++)
				{
				int smaller = findNearestElementLessThan(xIn, xOut[i]);

				// Handle low boundary condition
				if (0 == smaller)
					{
					// Index 0 covers values below xIn[0] and also values inside the first
					// interval. Extending from xIn[0] along the first non-zero-width slope gives
					// the same result as interpolating inside that interval.
					boolean foundRealDelta = false;
					double smallEndSlope = 0;
					for (int x = 0; x < (xIn.length - 1); x ++)
						{
						if (xIn[x + 1] != xIn[x])
							{
							foundRealDelta = true;
							smallEndSlope = (yIn[x + 1] - yIn[x]) / 
									(xIn[x + 1] - xIn[x]);
							break;
							} // if
						} // for
					double padding = xIn[0] - xOut[i];
					double value = yIn[0] - padding * smallEndSlope;
					yOut[i] = value;
					continue;
					} // if

				// Handle high boundary conditions
				if ( (xIn.length - 2) == smaller)
					{
					boolean foundRealDelta = false;
					double bigEndSlope = 0;
					for (int x = (xIn.length - 2); x >= 0; x--)
						{
						if (xIn[x + 1] != xIn[x])
							{
							foundRealDelta = true;
							bigEndSlope = (yIn[x + 1] - yIn[x]) /
									(xIn[x + 1] - xIn[x]);
							break;
							} // if
						} // for
					double padding = xOut[i] - xIn[xIn.length - 1];
					double value = yIn[xIn.length - 1] + (padding * bigEndSlope);
					yOut[i] = value;
					continue;
					} // if

				// Handle general case
				double lower = xIn[smaller];
				double higher = xIn[smaller + 1];
				double deltaX = higher - lower;
				// bias is the weight of the lower point. Between 10 and 20, xOut 12 gives bias
				// 0.8, so the value is 0.8*yIn[smaller] + 0.2*yIn[smaller + 1].
				double bias = (higher - xOut[i])/deltaX;
				double value;
				value = bias * yIn[smaller] + (1. - bias)*yIn[smaller + 1];
				yOut[i] = value;
				} // for
			}
		else
			{
			for (int i = 0; i < xOut.length; i ++)
				{
				// In a descending xIn this is the lower index of the bracketing pair, which holds
				// the larger x; bigger + 1 holds the smaller x.
				int bigger = findNearestElementGreaterThan(xIn, xOut[i]);

				// Handle low boundary condition
				if (0 == bigger)
					{
					boolean foundRealDelta = false;
					double bigEndSlope = 0;
					for (int x = 0; x < (xIn.length - 1); x ++)
						{
						if (xIn[x + 1] != xIn[x])
							{
							foundRealDelta = true;
							bigEndSlope = (yIn[x] - yIn[x + 1]) / 
									(xIn[x] - xIn[x + 1]);
							break;
							} // if
						} // for
					double padding = xOut[i] - xIn[0];
					double value = yIn[0] + (padding * bigEndSlope);
					yOut[i] = value;
					continue;
					} // if

				// Handle high boundary conditions
				if ( (xIn.length - 2) == bigger)
					{
					boolean foundRealDelta = false;
					double smallEndSlope = 0;
					for (int x = (xIn.length - 2); x >= 0; x--)
						{
						if (xIn[x + 1] != xIn[x])
							{
							foundRealDelta = true;
							smallEndSlope = (yIn[x] - yIn[x + 1]) /
									(xIn[x] - xIn[x + 1]);
							break;
							} // if
						} // for
				double padding = xIn[xIn.length - 1] - xOut[i];
				double value = yIn[xIn.length - 1] - padding * smallEndSlope;
				yOut[i] = value;
				continue;
				} // if

				// Handle general case
				double higher = xIn[bigger];
				double lower = xIn[bigger + 1];
				double deltaX = higher - lower;
				double bias = (higher - xOut[i])/deltaX;
				double value;
				value = bias * yIn[bigger + 1] + (1. - bias)*yIn[bigger];
				yOut[i] = value;
				} // for
			} // if

		return(yOut);
		} // linearSpline


	/**
	 * This method finds the intersection of two lines (each given by
	 * two points). If the lines are parallel, or the segments
	 * themselves do not cross, then this method returns null to indicate this.
	 */
	public static Point2D computeIntersection(Point2D P1, Point2D P2,
		Point2D P3, Point2D P4)
		{
		// Input the coordinates of the four end points
		double x1 = P1.getX(); double x2 = P2.getX();
		double x3 = P3.getX(); double x4 = P4.getX(); 
		double y1 = P1.getY(); double y2 = P2.getY();
		double y3 = P3.getY(); double y4 = P4.getY();

		// Parallel lines have a zero denominator
		if ( (y4-y3)*(x2-x1) == (x4-x3)*(y2-y1) ) return(null);

		// Compute the intersection point
		double s = ( (x4-x3)*(y1-y3) - (y4-y3)*(x1-x3) ) /
			((y4-y3)*(x2-x1) - (x4-x3)*(y2-y1));
		double t = ( (x2-x1)*(y1-y3) - (y2-y1)*(x1-x3) ) /
			((y4-y3)*(x2-x1) - (x4-x3)*(y2-y1));

		// s is the position along P1-P2 and t the position along P3-P4. Both within 0..1, ends
		// included, means the segments meet. P1(0,0)-P2(2,2) against P3(0,2)-P4(2,0) gives s = 0.5
		// and the point (1,1).
		boolean segmentsIntersect = ( (s >= 0) && (s <= 1) 
			&& (t >= 0) && (t <= 1) );
		if (!segmentsIntersect) return(null);

		double intX, intY;
		intX = x1 + s*(x2-x1);
		intY = y1 + s*(y2-y1);

		return(new Point2D.Double(intX, intY));
		} // computeIntersection


	/**
	 * Compute the derivative of the given order by repeatedly applying a
	 * forward difference to the samples. The last element keeps its input value.
	 *
	 * @param xArray Array of x points a function is sampled at to produce y
	 * @param yArray Result of function
	 * @param order Order of derivative desired. For first order derivative use 1
	 * @return Derivatives of given order
	 * @throws IllegalArgumentException If options are not correct
	 */
	public static double[] derivative(double[] xArray, double[] yArray, int order)
		{
		if (xArray.length != yArray.length)
			{
			throw new IllegalArgumentException("Array lengths must match and do"
				+ " not (" + yArray.length + " != " + xArray.length);
			} // if
		if (order <= 0)
			{
			throw new IllegalArgumentException("Order must be > 0, was " + order);
			} // if
		double[] retval = new double[xArray.length];
		System.arraycopy(yArray, 0, retval, 0, yArray.length);
		for (int o = order; o > 0; o--)
			{
			for (int i = 0; i < xArray.length - 1; i++)
				{
				// Running i upward means retval[i + 1] still holds the previous order's value when
				// slot i is overwritten. For x {0,1,2} and y {0,1,4}, order 1 gives {1,3,4}, and
				// the last slot keeps its input value.
				retval[i] = (retval[i + 1] - retval[i]) /
						(xArray[i + 1] - xArray[i]);
				} // for
			} // for
		return(retval);
		} // derivative



	/**
	 * Compute the nth order derivative of the provided array. Interior points
	 * use the average of the slopes to the two adjacent points; the endpoints
	 * use one-sided differences. Higher orders apply the result back into the
	 * same computation.
	 * 
	 * @param xArray Array of x points a function is sampled at to produce y
	 * @param yArray Result of function
	 * @param order How many times the outputs should be applied back into the model
	 * @return Derivatives of given order
	 * @throws IllegalArgumentException If options are not correct
	 */
	public static double[] twoSidedDerivative(double[] xArray, double[] yArray,
		int order)
		{
		// All inputs must be valid
		if (xArray.length != yArray.length)
			{
			throw new IllegalArgumentException("Array lengths must match and do"
				+ " not (" + yArray.length + " != " + xArray.length);
			} // if
		if (order <= 0)
			{
			throw new IllegalArgumentException("Order must be > 0, was " + order);
			} // if

		// One-sided derivatives at the endpoints, two-sided in between
		double[] retval = new double[xArray.length];
		// Needs at least two points. For x {0,1,2}, y {0,1,4} the result is {1,2,3}: each end uses
		// its single neighbour, and the middle averages slopes 1 and 3.
		retval[0] = (yArray[1] - yArray[0]) / (xArray[1] - xArray[0]);
		retval[xArray.length - 1] = (yArray[xArray.length - 1]
			- yArray[xArray.length - 2]) /
			(xArray[xArray.length - 1] - xArray[xArray.length - 2]);
		for (int i = 1; i < xArray.length - 1; i++) 
			{
			retval[i] = (.5) * ((yArray[i + 1] - yArray[i]) /
				(xArray[i + 1] - xArray[i]) +
				(yArray[i] - yArray[i - 1]) / (xArray[i] - xArray[i - 1]));
			} // for

		// Each recursion differentiates the previous result once more, so order 2 on the example
		// above differentiates {1,2,3}.
		if (0 < --order)
			{
			retval= twoSidedDerivative(xArray, retval, order);
			} // if

		return(retval);
		} // twoSidedDerivative


	/**
	 * Equals the order-1 result of the overload above, without the order check.
	 */
	public static double[] twoSidedDerivative(double[] xArray, double[] yArray)
		{
		// All inputs must be valid
		if (xArray.length != yArray.length)
			{
			throw new IllegalArgumentException("Array lengths must match and do"
				+ " not (" + yArray.length + " != " + xArray.length);
			} // if

		// One-sided derivatives at the endpoints, two-sided in between
		double[] retval = new double[xArray.length];
		retval[0] = (yArray[1] - yArray[0]) / (xArray[1] - xArray[0]);
		retval[xArray.length - 1] = (yArray[xArray.length - 1]
			- yArray[xArray.length - 2]) /
			(xArray[xArray.length - 1] - xArray[xArray.length - 2]);
		for (int i = 1; i < yArray.length - 1; i++) 
			{
			retval[i] = 0.5 * ((yArray[i + 1] - yArray[i]) /
				(xArray[i + 1] - xArray[i]) +
				(yArray[i] - yArray[i - 1]) / (xArray[i] - xArray[i - 1]));
			} // for

		return(retval);
		} // twoSidedDerivative


	/**
	 * Find a y position along a line. To find a position use the same function with Y as the desired
	 * X location. To find X position use this function where targetY is the Y value and X values are
	 * given in the place of what normally would be Y values.
	 */
	public static double linearInterpolation(double targetX, double x2, double x1, double y2, double y1)
			throws IllegalArgumentException
		{
		// The second point comes before the first in the arguments. For points (0,0) and (10,20),
		// targetX 5 gives 10, and targets outside the points extrapolate. Only an exact zero width
		// throws.
		if ( (x2 - x1) != 0.)
			{
			double slope = (y2 - y1) / (x2 - x1);
			double targetY = slope * (targetX - x1) + y1;
			return(targetY);
			}
		else
			{
			throw(new IllegalArgumentException("Division by zero.  Cannot find"
				+ " slope of regression line for two data points with identical"
				+ " x values."));
			} // if
		} // linearInterpolation


	/**
	 * Compute the standard deviation on an interval given a domain range.
	 */
	public static double standardDeviationOnInterval(double[] domain, double[]
			inputPoints, double startX, double endX)
		{
		// Locate the first and last pixels in the array
		int firstPixel = findNearestElementLessThan(domain, startX);
		// On an ascending domain the range widens outward: the first index is at or below startX
		// and the last at or above endX, both included.
		int lastPixel = findNearestElementGreaterThan(domain, endX);

		// Compute the standard deviation of only the specified pixels
		double standardDeviation =
			NumericalMethods.standardDeviation(inputPoints, firstPixel, lastPixel);

		return(standardDeviation);
		} // standardDeviationOnInterval


static private String __extern__ =
"__extern__\n" +
"<init>,()V\n" +
"findNearestElement,([DD)I\n" +
"findNearestElementLessThan,([DD)I\n" +
"findNearestElementGreaterThan,([DD)I\n" +
"binarySearch,([DDI)I\n" +
"findSmallestElement,([D)I\n" +
"findLargestElement,([D)I\n" +
"average,([D)D\n" +
"average,([DII)D\n" +
"average,([D[DDD)D\n" +
"standardDeviation,([D)D\n" +
"standardDeviation,([DII)D\n" +
"standardDeviation,([D[DDD)D\n" +
"computeCombinations,(II)J\n" +
"computePermutations,(II)J\n" +
"integrate,([D[DDDI)D\n" +
"integrate,([D[DIII)D\n" +
"integrate,([D[DI)D\n" +
"evaluatePolynomial,(D[D)D\n" +
"cubicSpline,([D[D[D)[D\n" +
"linearSpline,([D[D[D)[D\n" +
"computeIntersection,(Ljava/awt/geom/Point2D;Ljava/awt/geom/Point2D;Ljava/awt/geom/Point2D;Ljava/awt/geom/Point2D;)Ljava/awt/geom/Point2D;\n" +
"derivative,([D[DI)[D\n" +
"twoSidedDerivative,([D[DI)[D\n" +
"twoSidedDerivative,([D[D)[D\n" +
"linearInterpolation,(DDDDD)D\n" +
"standardDeviationOnInterval,([D[DDD)D\n";
	} // NumericalMethods
