package com.ralvadex.spam.numericalmethods;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 28: numerical methods checked against values known independently. */
public class SpamNumericalMethodsTest {

    @Test
    public void splinesAndIntegration() {
        // clamped cubic spline (zero end slopes) through a symmetric hump
        double[] s = new NumericalMethods().cubicSpline(new double[] {0, 1, 2, 3, 4}, new double[] {0, 1, 2, 1, 0},
            new double[] {0.5, 1.5, 2.5, 3.5});
        assertArrayEquals(new double[] {0.3125, 1.6875, 1.6875, 0.3125}, s, 1e-12);
        // linear interpolation between neighbours, whatever the number of output points
        double[] x = {0, 1, 2, 3, 4, 5};
        double[] y = {0, 1, 4, 9, 16, 25};
        assertArrayEquals(new double[] {0.5, 6.5, 12.5, 27.25},
            NumericalMethods.linearSpline(x, y, new double[] {0.5, 2.5, 3.5, 5.25}), 1e-12);
        // trapezoid rule of x^2 on a unit grid: 0.5 + 2.5 + 6.5 + 12.5 + 20.5
        assertEquals(42.5, NumericalMethods.integrate(x, y, IntegrationMethod.INTEGRAL_MODE_TRAPEZOID), 1e-12);
        assertEquals(184756, NumericalMethods.computeCombinations(20, 10));
        assertEquals(10897286400L, NumericalMethods.computePermutations(15, 10));
    }

    /** Two ascending points are taken as ascending, and C(30, 15) fits a long on the way to its value. */
    @Test
    public void twoPointSplineAndCombinationsOfThirty() {
        // clamped flat at both ends, the curve through (0, 0) and (1, 1) is 3t^2 - 2t^3
        double[] s = new NumericalMethods().cubicSpline(new double[] {0, 1}, new double[] {0, 1}, new double[] {0.25, 0.5});
        assertArrayEquals(new double[] {0.15625, 0.5}, s, 1e-12);
        assertEquals(155117520L, NumericalMethods.computeCombinations(30, 15));
    }

    private static double[][] squares(int n) {
        double[][] xy = new double[2][n + 1];
        for (int i = 0; i <= n; i++) {
            xy[0][i] = i;
            xy[1][i] = i * i;
        }
        return xy;
    }

    /** x^2 on 0..10 from 2 to 8 by trapezoids: 6.5 + 12.5 + 20.5 + 30.5 + 42.5 + 56.5 = 169. */
    @Test
    public void integrationBetweenLimitsStartsAtTheStartLimit() {
        double[][] xy = squares(10);
        assertEquals(169, new NumericalMethods().integrate(xy[0], xy[1], 2.0, 8.0, IntegrationMethod.INTEGRAL_MODE_TRAPEZOID), 1e-12);
    }

    /** Simpson's rule is exact for x^2: 8^3 / 3 over 0..8. */
    @Test
    public void simpsonsRuleOverAWholeArray() {
        double[][] xy = squares(8);
        assertEquals(512 / 3.0, NumericalMethods.integrate(xy[0], xy[1], IntegrationMethod.INTEGRAL_MODE_SIMPSONS), 1e-12);
    }

    @Test
    public void matrixInverseDeterminantAndRegression() throws Exception {
        Matrix m = new Matrix(new double[][] {{4, 7}, {2, 6}});
        assertEquals(10, m.getDeterminant(), 1e-12);
        Matrix inv = m.getInverse();
        assertArrayEquals(new double[] {0.6, -0.7}, inv.getArray()[0], 1e-12);
        assertArrayEquals(new double[] {-0.2, 0.4}, inv.getArray()[1], 1e-12);
        try {
            new Matrix(new double[][] {{1, 2}, {2, 4}}).getInverse();
            fail("singular matrix");
        } catch (NonInvertibleMatrixException expected) {
        }

        double[] x = {0, 1, 2, 3, 4};
        double[] y = {1, 3.1, 4.9, 7.1, 8.9};
        double[] c = LinearRegression.computeLinearRegression(x, y, 1);
        assertArrayEquals(new double[] {1.04, 1.98}, c, 1e-9);
        assertEquals(1 - 0.036 / 39.24, LinearRegression.computeRSquared(x, y, c), 1e-9);
    }

    /** The transform of a unit impulse at index 1 is exp(+i 2 pi k / N). */
    @Test
    public void fftOfAnImpulse() {
        ComplexNumberList list = new ComplexNumberList();
        for (int i = 0; i < 8; i++)
            list.add(new ComplexNumber(1 == i ? 1 : 0, 0));
        list.fft(1);
        for (int k = 0; k < 8; k++) {
            ComplexNumber c = (ComplexNumber) list.get(k);
            assertEquals(Math.cos(Math.PI * k / 4), c.realPart, 1e-12);
            assertEquals(Math.sin(Math.PI * k / 4), c.imaginaryPart, 1e-12);
        }
    }
}
