package com.ralvadex.spam.numericalmethods;

/**
 * A class implementing a model of time derivatives. Compute various levels
 * of derivative by simply storing several orders of samples of a signal and
 * computing derivatives.
 */
public class TimeDerivativeModel
	{

	private final int derivativeOrder;
	private final double[][] samples;
	private final int vectorLength;
	private int observations;


	/*
	 * Create time derivative accumulator for signals of a fixed length with the
	 * specified system order.
	 */
	public TimeDerivativeModel(int order, int length)
		{
		observations = 0;
		if (order < 0)
			{
			throw(new IllegalArgumentException("Order must be non-negative"));
			} // if
		derivativeOrder = order;
		vectorLength = length;
		samples = new double[derivativeOrder + 1][vectorLength];
		} // TimeDerivativeModel


	/*
	 * Return the order of signal which can be produced by the model.
	 */
	public int getDerivativeOrder()
		{
		return(derivativeOrder);
		} // getDerivativeOrder


	/*
	 * Accumulate one vector of samples
	 */
	public void accumulateVector(double[] vector)
		{
		// Shift older samples back, starting from the oldest
		for (int i = samples.length - 1; i > 0; i --)
			{
			// Moving rows from the oldest end means no row is overwritten before it has been
			// shifted.
			samples[i] = samples[i - 1];
			} // for
		// The caller's array is kept, not copied, so later changes to it alter the stored sample.
		// Row 0 is always the newest.
		samples[0] = vector;

		// Count how many observations have been collected
		if (observations < samples.length)
			{
			++observations;
			} // if
		} // accumulateVector


	/*
	 * Return the derivative signal for the specified order with
	 * the given time step in between samples. Null is returned if
	 * insufficient samples have been accumulated.
	 */
	public double[] computeDerivative(double deltaT)
		{
		// Needs order + 1 vectors; with order 0 the newest vector itself is returned.
		if (observations < samples.length)
			{
			return(null);
			} // if
		double[][] derivatives = samples;
		while (derivatives.length > 1)
			{
			derivatives = reduceDerivative(derivatives, deltaT);
			} // while
		return(derivatives[0]);
		} // computeDerivative


	private double[][] reduceDerivative(double[][] array, double deltaT)
		{
		// Rows are sized by the constructor length but filled over the newest vector's length, so
		// accumulated vectors are expected to have that length.
		double[][] retval = new double[array.length - 1][vectorLength];
		for (int x = 0; x < array.length - 1; x ++)
			{
			for (int i = 0; i < array[0].length; i ++)
				{
				// Newer minus older over deltaT. Each pass drops one row, so order 2 gives (s0 -
				// 2*s1 + s2)/deltaT^2.
				retval[x][i] = (array[x][i] - array[x + 1][i]) / deltaT;
				} // for
			} // for
		return(retval);
		} // reduceDerivative


	static private String __extern__ =
		"__extern__\n" +
		"<init>,(II)V\n" +
		"getDerivativeOrder,()I\n" +
		"accumulateVector,([D)V\n" +
		"computeDerivative,(D)[D\n";
	} // TimeDerivativeModel
