package com.ralvadex.spam.numericalmethods;

import java.util.Arrays;

public class LinearRegression {

	/**
	 * Only static methods are offered, so no instances are ever created.
	 */
	private LinearRegression() {
		;
	}

	/**
	 * Calculates a least-squares linear regression against the specified
	 * data, returning the fit polynomial's coefficients.  This linear
	 * regression assumes that errors are normally distributed with a
	 * variance of 1. The polynomial order must be zero or a positive
     * integer.
     *
	 * @param knownX   x-values of the data points in the linear regression
	 * @param knownY   y-values of the data ranges in the linear regression
	 * @param polynomialOrder     order of the polynomial
	 *
	 * @return         double array of coefficients arranged from lowest order
	 *                 term to highest.
	 *
	 * @throws NonInvertibleMatrixException if the function detects singularities
     *                 in the matrix and will not return a set of valid
     *                 coefficients.  This is generally only a problem where
     *                 there is a duplication or obvious correlation of the data
     *                 in one of the poly(x) columns.
	 *
	 * @see    #computeLinearRegression(double[], double[], int[])
	 * @see    #computeLinearRegression(Matrix, double[])
	 * @see    #computeLinearRegression(Matrix, Matrix)
	 */
	public static double[] computeLinearRegression(double[] knownX, double[] knownY, int polynomialOrder) 
		throws NonInvertibleMatrixException {

		// no validation here; knownX and knownY are assumed to share the same length

		double[][] xVals = new double[knownX.length][polynomialOrder + 1];
		// Column j holds x^j, so coefficient j multiplies x^j. For example x = 2 at order 2 gives
		// the row [1, 2, 4]. Math.pow(0, 0) is 1, so the constant column is all ones even where x
		// is 0.
		for (int i = 0; i < xVals.length; i++) {
			for (int j = 0; j < polynomialOrder + 1; j++) {
				xVals[i][j] = Math.pow(knownX[i], j);
			}			
		}

		Matrix X = new Matrix(xVals);

		// An empty knownX yields zero rows, which the Matrix constructor rejects with
		// IllegalArgumentException.
		return computeLinearRegression(X, knownY);		
	}



	/**
	 * Calculates a least-squares linear regression against the specified
	 * data, returning the fit polynomial's coefficients.  This linear
	 * regression assumes that errors are normally distributed with a
	 * variance of 1.  This version allows the caller to specify which
	 * orders of x may be fit by the estimator.  The orders must be zero
	 * or positive integers.
     *
	 * @param knownX   x-values of the data points in the linear regression
	 * @param knownY   y-values of the data ranges in the linear regression
	 * @param orders   orders of x permitted in the fit; sorted in place
	 *
	 * @return         double array of coefficients arranged from lowest order
	 *                 term up to the highest permitted order, indexed by
	 *                 order.  Coefficients of orders that were not fit are
	 *                 zero.
	 *
	 * @throws IllegalArgumentException if an order is specified more than once
	 * @throws NonInvertibleMatrixException if the function detects singularities
     *                 in the matrix and will not return a set of valid
     *                 coefficients.  This is generally only a problem where
     *                 there is a duplication or obvious correlation of the data
     *                 in one of the poly(x) columns.
	 *
	 * @see    #computeLinearRegression(double[], double[], int)
	 * @see    #computeLinearRegression(Matrix, double[])
	 * @see    #computeLinearRegression(Matrix, Matrix)
	 */
	public static double[] computeLinearRegression(double[] knownX, double[] knownY, int[] orders) 
		throws NonInvertibleMatrixException {

		// no validation here; knownX and knownY are assumed to share the same length

		Arrays.sort(orders);
		// check for duplications
		for (int i = 1; i < orders.length; i++) {
			// Sorting first puts equal orders next to each other, so comparing neighbours finds
			// every duplicate. The caller's array is left sorted.
			if (orders[i] == orders[i-1]) {
				throw new IllegalArgumentException(
					"Permitted orders can only be specified once each");
			}
		}

		// create our model, one column per permitted order, in ascending
		// numerical order
		double[][] xVals = new double[knownX.length][orders.length];
		for (int i = 0; i < xVals.length; i++) {
			for (int j = 0; j < orders.length; j++) {
				// Columns follow the sorted orders, so packedCoeffs[j] belongs to orders[j].
				xVals[i][j] = Math.pow(knownX[i], orders[j]);
			}			
		}

		// do the same regression operation we would otherwise
		Matrix X = new Matrix(xVals);
		// Too few distinct x values for the number of permitted orders makes the columns
		// dependent, and NonInvertibleMatrixException propagates.
		double[] packedCoeffs = computeLinearRegression(X, knownY);

		// unpack the fitted coefficients into a full coefficient array
		// indexed by order; orders that were not fit stay zero
		int maxOrder = orders[orders.length - 1];
		// Sized by the highest order, not by the number of fitted terms. For example orders {2, 0}
		// sort to {0, 2}, and the packed result [c0, c2] becomes [c0, 0, c2].
		double[] coeffs = new double[maxOrder + 1];

		// packedCoeffs has one entry per column, which is exactly orders.length.
		for (int i = 0; i < packedCoeffs.length; i++) {
			coeffs[orders[i]] = packedCoeffs[i];
		}

		return coeffs;
	}



	/**
	 * Calculates a least-squares linear regression against the specified
	 * data, returning the fit polynomial's coefficients.  This linear
	 * regression assumes that errors are normally distributed with a
	 * variance of 1. It requires an n x m matrix and n y-values.
     *
	 * @param X        matrix of defined x values used to gauge selected polynomials
	 * @param knownY   y-values of the data ranges in the linear regression
	 *
	 * @return         double array of coefficients, one per column of X.
	 *
	 * @throws IllegalArgumentException if the matrix dimensions do not agree
	 * @throws NonInvertibleMatrixException if the function detects singularities
     *                 in the matrix and will not return a set of valid
     *                 coefficients.  This is generally only a problem where
     *                 there is a duplication or obvious correlation of the data
     *                 in one of the poly(x) columns.
	 *
	 * @see    #computeLinearRegression(double[], double[], int)
	 * @see    #computeLinearRegression(double[], double[], int[])
	 * @see    #computeLinearRegression(Matrix, Matrix)
	 */
	public static double[] computeLinearRegression(Matrix X, double[] knownY) 
		throws NonInvertibleMatrixException {

		// convert the y values into an n x 1 column vector
		double[][] yVals = new double[knownY.length][];
		for (int i = 0; i < yVals.length; i++) {
			// Each row is a one-element array, which makes Y an n x 1 column. An empty knownY is
			// rejected by the Matrix constructor.
			yVals[i] = new double[] {knownY[i]};
		}

		Matrix Y = new Matrix(yVals);

		// compute using the matrix preloaded with the poly terms
		Matrix coeffs = computeLinearRegression(X, Y);
		
		// and convert coeffs to double[]
		double[][] cArray = coeffs.getArray();
		double[] vec = new double[cArray.length];
		for (int i = 0; i < vec.length; i++) {
			// The result has one row per column of X and a single column, so only index 0 is read.
			vec[i] = cArray[i][0];
		}

		return vec;
	}


	
	/**
	 * Calculates a least-squares linear regression against the specified
	 * data, returning the fit polynomial's coefficients.  This linear
	 * regression assumes that errors are normally distributed with a
	 * variance of 1. It requires an n x m matrix and a n x 1 column vector.
     *
	 * @param X   matrix of defined x values used to gauge selected polynomial
	 * @param Y   matrix of y-values of the data ranges in the linear regression
	 *
	 * @return         column vector of coefficients, one per column of X.
	 *
	 * @throws IllegalArgumentException if the matrix dimensions do not agree
	 * @throws NonInvertibleMatrixException if the function detects singularities
     *                 in the matrix and will not return a set of valid
     *                 coefficients.  This is generally only a problem where
     *                 there is a duplication or obvious correlation of the data
     *                 in one of the poly(x) columns.
	 *
	 * @see    #computeLinearRegression(double[], double[], int)
	 * @see    #computeLinearRegression(double[], double[], int[])
	 * @see    #computeLinearRegression(Matrix, double[])
	 */
	public static Matrix computeLinearRegression(Matrix X, Matrix Y) 
		throws NonInvertibleMatrixException {

		// minimal error checking on inputs handled by Matrix class

		// normal equations: coeffs = (Xt X)^-1 Xt Y

		Matrix Xt = X.getTranspose();
		// XtX is square, one row and column per term, whatever the number of data points. For
		// example 100 points fitted at order 2 give a 3 x 3 matrix.
		Matrix XtX = Xt.timesMatrix(X);
		// Throws NonInvertibleMatrixException when the LU decomposition reports the matrix
		// singular, so no coefficients are returned in that case.
		Matrix XtXInv = XtX.getInverse();
		Matrix XtXInvXt = XtXInv.timesMatrix(Xt);
		// A knownY count that differs from the row count of X is caught here by timesMatrix's
		// inner-dimension check.
		Matrix coeffs = XtXInvXt.timesMatrix(Y);
		
		return coeffs;
		
	}



	// assume zero validation, verification, error checking
	/**
	 * Calculates the residuals for a set of data and a candidate coefficients
	 * set.  Residuals are defined as the difference between the actual y-value
	 * of (x, y) in the set and what the model's coefficients predict.
	 *
	 * @param x                vector of x values (typically that which the
	 *                         regression is performed)
	 * @param y                vector of actual y-values at each corresponding x
	 * @param coefficients     polynomial coefficients arrange in like-ordered
	 *                         double array, starting at zero-order and ending
	 *                         at array.length
     *
	 * @return                 double array of residuals at corresponding x
	 *
	 * @throws IllegalArgumentException many sources of these
	 */
	public static double[] computeResiduals(double[] x, double[] y, double[] coefficients) 
		throws IllegalArgumentException {

		// generate our residual predictions for each x
		double[] retval = new double[y.length];

		// The loop runs over y.length, so x must have at least as many entries as y.
		for (int i = 0; i < retval.length; i++) {
			double predicted = NumericalMethods.evaluatePolynomial(x[i], coefficients);
			// The sign is actual minus predicted, so a point above the curve gives a positive
			// residual.
			retval[i] = y[i] - predicted;
		}

		return retval;

	}



	/**
	 * Calculates the coefficient of determination--the proportion of the
	 * variability explained by the model.  If R^2=0 then the model predicts
	 * no better than the mean does.  If R^2=1, then the model fits the
	 * data exactly.
	 *
	 * @param x                vector of x values (typically that which the
	 *                         regression is performed)
	 * @param y                vector of actual y-values at each corresponding x
	 * @param coefficients     polynomial coefficients arrange in like-ordered
	 *                         double array, starting at zero-order and ending
	 *                         at array.length
     *
	 * @return                 coefficient of determination
	 *
	 * @throws IllegalArgumentException if the residuals or the mean cannot
	 *                         be computed from the given data
	 *
	 * @see    #computeResiduals(double[], double[], double[])
	 */
	public static double computeRSquared(double[] x, double[] y, double[] coefficients)
		throws IllegalArgumentException {

		// we need the sum-of-squares of the residuals
		// we need the sum-of-squares of the mean value subtracted from y[]
		// R^2 = 1 - ( sum of squares of residuals / sum squares of mean-subtracted_y

		double temp;
		double[] e = computeResiduals(x, y, coefficients);

		// The mean is taken over y alone, which is the baseline the model is compared against.
		double yMean = NumericalMethods.average(y);

		double sumSquaredResiduals = 0.;
		double sumSquaredDelta_y = 0.;
		for (int i = 0; i < y.length; i++) {
			sumSquaredResiduals += e[i] * e[i];
			sumSquaredDelta_y += (y[i] - yMean) * (y[i] - yMean);
		}
		
		// Example: y = {1, 2, 3} has mean 2 and a total of 2 for the squared deviations. Residuals
		// {0.1, -0.1, 0} sum to 0.02 when squared, so R^2 = 1 - 0.01 = 0.99. A fit worse than the
		// mean makes the result negative. If every y is equal the divisor is zero, giving NaN or
		// -Infinity.
		temp = sumSquaredResiduals / sumSquaredDelta_y;
		return 1 - temp;

	}



	// exported method signatures
    private static String __extern__ = 
        "__extern__\n" + 
        "computeLinearRegression,([D[DI)[D\n" + 
        "computeLinearRegression,([D[D[I)[D\n" + 
        "computeLinearRegression,(Lcom/ralvadex/spam/numericalmethods/Matrix;[D)[D\n" + 
        "computeLinearRegression,(Lcom/ralvadex/spam/numericalmethods/Matrix;Lcom/ralvadex/spam/numericalmethods/Matrix;)Lcom/ralvadex/spam/numericalmethods/Matrix;\n" + 
        "computeResiduals,([D[D[D)[D\n" + 
        "computeRSquared,([D[D[D)D\n" + 
        "";

	}
