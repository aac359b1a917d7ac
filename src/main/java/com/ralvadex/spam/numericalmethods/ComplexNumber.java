/*
 * Represents a mutable complex value as public real and imaginary doubles. Arithmetic methods
 * return new objects, while the setEqualTo methods overwrite this one in place. Division and phase
 * work in polar form, with phase kept in [0, 2π). The two bit-pattern fields serve the list's FFT:
 * setBitPatterns records an index and its 31-bit reversal, and compareTo orders numbers by that
 * reversal, so sorting a list puts its elements in bit-reversed index order.
 */
package com.ralvadex.spam.numericalmethods;

/**
 *
 * <p>A simple complex number class with double components.</p>
 */
public class ComplexNumber implements Comparable
{
    public double realPart;
    public double imaginaryPart;
    public int bitPattern; // used only in the FFT
    public int reverseBitPattern; // used only in the FFT
    
    public ComplexNumber ()
    {
        realPart = 0; // default constructor
        imaginaryPart = 0;
    }
    
    public ComplexNumber (double real, double imaginary)
    {
        realPart = real;
        imaginaryPart = imaginary;
    }

    /**
     * Copies both components, so later changes to c do not affect this number.
     */
    public ComplexNumber (ComplexNumber c)
    {
        realPart = c.realPart;
        imaginaryPart = c.imaginaryPart;
    }
    
    /**
     * Unlike the arithmetic methods, these overwrite this object in place; the FFT uses them to
     * update its working temp and twiddle values without allocating.
     */
    public void setEqualTo (double real, double imaginary)
    {
        realPart = real;
        imaginaryPart = imaginary;
    }

    public void setEqualTo (ComplexNumber c)
    {
        realPart = c.realPart;
        imaginaryPart = c.imaginaryPart;
    }

    /**
     * Returns a new number and leaves this one unchanged; the same holds for every arithmetic
     * method below, and for conjugate.
     */
    public ComplexNumber add (double real, double imaginary)
    {
        double newReal = this.realPart + real;
        double newImaginary = this.imaginaryPart + imaginary;
        return new ComplexNumber(newReal, newImaginary);
    }
    
    public ComplexNumber add (ComplexNumber c)
    {
        double newReal = this.realPart + c.realPart;
        double newImaginary = this.imaginaryPart + c.imaginaryPart;
        return new ComplexNumber(newReal, newImaginary);
    }

    public ComplexNumber subtract (double real, double imaginary)
    {
        double newReal = this.realPart - real;
        double newImaginary = this.imaginaryPart - imaginary;
        return new ComplexNumber(newReal, newImaginary);
    }
    
    public ComplexNumber subtract (ComplexNumber c)
    {
        double newReal = this.realPart - c.realPart;
        double newImaginary = this.imaginaryPart - c.imaginaryPart;
        return new ComplexNumber(newReal, newImaginary);
    }

    public ComplexNumber multiply (double real, double imaginary)
    {
        // Expands (a+bi)(c+di) = (ac−bd) + (bc+ad)i; e.g. (1,2)×(3,4) gives (−5,10).
        double newReal = this.realPart * real - this.imaginaryPart * imaginary;
        double newImaginary = this.imaginaryPart * real + this.realPart * imaginary;
        return new ComplexNumber(newReal, newImaginary);
    }

    public ComplexNumber multiply (ComplexNumber c)
    {
        double newReal = this.realPart * c.realPart - this.imaginaryPart * c.imaginaryPart;
        double newImaginary = this.imaginaryPart * c.realPart + this.realPart * c.imaginaryPart;
        return new ComplexNumber(newReal, newImaginary);
    }

    public double getMagnitude ()
    {
        return Math.sqrt(realPart * realPart + imaginaryPart * imaginaryPart);
    }
    
    public double getPhase ()
    {
        // atan2 returns a value in (−π, π]; adding 2π to negatives maps the result into [0, 2π),
        // and the origin gives 0.
        double phase = Math.atan2(imaginaryPart, realPart);
        if (phase < 0)
        {
            phase += 2 * Math.PI;
        }
        return phase;
    }
    
    public ComplexNumber divideBy (double real, double imaginary)
    {
        // Divides in polar form: magnitudes are divided and phases subtracted, with the divisor's
        // phase normalized as in getPhase; e.g. (0,2)/(0,1) gives magnitude 2 and phase 0, so
        // (2,0).
        double denominatorPhase = Math.atan2(imaginary, real);
        if (denominatorPhase < 0)
        {
            denominatorPhase += 2 * Math.PI;
        }
        double resultantMagnitude = getMagnitude() / Math.sqrt(real * real + imaginary * imaginary);
        double resultantPhase = getPhase() - denominatorPhase;
        double resultantRealPart = resultantMagnitude * Math.cos(resultantPhase);
        double resultantImagPart = resultantMagnitude * Math.sin(resultantPhase);
        return new ComplexNumber(resultantRealPart, resultantImagPart);
    }
    
    public ComplexNumber divideBy (ComplexNumber c)
    {
        // Same polar division using c's magnitude and phase, so the result is rebuilt through cos
        // and sin rather than the algebraic formula.
        double resultantMagnitude = getMagnitude() / c.getMagnitude();
        double resultantPhase = getPhase() - c.getPhase();
        double resultantRealPart = resultantMagnitude * Math.cos(resultantPhase);
        double resultantImagPart = resultantMagnitude * Math.sin(resultantPhase);
        return new ComplexNumber(resultantRealPart, resultantImagPart);        
    }
    
    public ComplexNumber conjugate ()
    {
        return new ComplexNumber(realPart, -1 * imaginaryPart);
    }
    
    // For setting a bit pattern for the even/odd sort to operate on. 
    public void setBitPatterns(int pattern)
    {
        bitPattern = pattern;
        // Takes the low 31 bits of pattern from the bottom and shifts each into reverseBitPattern
        // from the top, so pattern 1 becomes 1<<30 and pattern 2 becomes 1<<29.
        for (int i = 0; i < 31; i ++)
        {
            reverseBitPattern <<= 1;
            if (((bitPattern & 1) == 1))
            {
                reverseBitPattern |= 1;
            }
            bitPattern >>= 1;
        }
        // The shifts consumed bitPattern, so the original index is restored here.
        bitPattern = pattern;
    }
    
    // for implementing the Comparable interface
    public int compareTo(Object o)
    {
        // A non-ComplexNumber argument throws ClassCastException; only reverseBitPattern is
        // compared, so the complex values play no part in the ordering.
        ComplexNumber c = (ComplexNumber)o;
        
        if (this.reverseBitPattern > c.reverseBitPattern)
        {
            return 1;
        }
        else if (this.reverseBitPattern < c.reverseBitPattern)
        {
            return -1;
        }
        else
        {
            return 0;
        }
    }
    
    public void toStdOut ()
    {
        System.out.println("(" + realPart + ", " + imaginaryPart + ")");
    }
}
