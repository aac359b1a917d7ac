package com.ralvadex.spam.numericalmethods;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;

/**
 * A raw LinkedList of ComplexNumber. get and replace by index walk the list, so the index loops
 * below take time quadratic in size.
 */
public final class ComplexNumberList extends LinkedList
{
    /**
     * Tags each element with its current index and sorts by reverseBitPattern. Collections.sort is
     * stable, so elements with equal patterns keep their relative order.
     */
    public void evenOddSort()
    {
        for (int i = 0; i < size(); i++)
        {
            ((ComplexNumber)get(i)).setBitPatterns(i);
        }
        Collections.sort(this);
    }
    
    public void toStdOut()
    {
        for (int i = 0; i < size(); i ++)
            ((ComplexNumber)get(i)).toStdOut();
    }
    
    /**
     * This will do an in-place FFT on the list in order to calculate its Discrete Fourier Transform.
     * The input is first reordered by the even/odd (bit reversal) sort.
     * 
     * @param signOfI the sign of the exponentiation for the Euler's formula that the DFT really is
     */
    public void fft(int signOfI)
    {
        int butterflyInput1, butterflyInput2, butterflyPosition;
        ComplexNumber w = new ComplexNumber();
        ComplexNumber temp = new ComplexNumber();
        double theta, w_temp;
        int m, butterflyWidth;
        
        // No 1/N scaling is applied for either sign; correlate and convolve apply their own
        // factors.
        evenOddSort();
        
        butterflyWidth = 1;
        // butterflyWidth doubles each pass (1, 2, 4, ...) while below size(), so butterflies pair
        // up fully only when size() is a power of two. Empty and single-element lists skip the
        // loop.
        while (size() > butterflyWidth) // we will perform log_2(length) passes
        {
            m = 2 * butterflyWidth; // m: how large the butterfly gets each pass
            theta = (double)signOfI * (Math.PI/(double)butterflyWidth);
            w_temp = Math.sin(0.5*theta);
            // w advances by w += w * w_p after each butterfly position, one multiply-add instead
            // of a sin and cos per factor. w restarts at 1 each pass.
            ComplexNumber w_p = new ComplexNumber(-2.0*w_temp*w_temp, Math.sin(theta));
            w = new ComplexNumber(1, 0);
            for (butterflyPosition = 0; butterflyPosition < butterflyWidth; butterflyPosition++)
            {
                for (butterflyInput1 = butterflyPosition; butterflyInput1 < (size() - butterflyWidth); butterflyInput1 = butterflyInput1 + m)
                {
                    butterflyInput2 = butterflyInput1 + butterflyWidth;
                    // temp takes w times the second input before either slot changes.
                    temp.setEqualTo(w.multiply((ComplexNumber)get(butterflyInput2)));
                    // Must run before the next line, which overwrites the first input that this
                    // line reads.
                    replace(butterflyInput2, ((ComplexNumber)get(butterflyInput1)).subtract(temp));
                    replace(butterflyInput1, ((ComplexNumber)get(butterflyInput1)).add(temp));
                }
                // w trigonometric recurrence
                w_temp = w.realPart;
                w.setEqualTo(w.multiply(w_p).add(w));
            }
            butterflyWidth = butterflyWidth * 2;
        }
    }
    
    /**
     * Zero-pad the list on the end with given number of zeros.
     * 
     * @param zeros the number of zeros to pad with
     */
    public void zeroPadEnd(int zeros)
    {
        // Zero or negative counts add nothing.
        for (; zeros > 0; zeros--)
        {
            this.add(new ComplexNumber(0.0, 0.0));
        }
    }
    
    /**
     * Zero-pad the list on the front with given number of zeros.
     * 
     * @param zeros the number of zeroes to pad with
     */
    public void zeroPadFront(int zeros)
    {
        for (; zeros > 0; zeros--)
        {
            // Each zero is inserted at the head, which is constant time on a linked list.
            this.add(0, new ComplexNumber(0.0, 0.0));
        }
    }
    
    //
    // Correlation of two lists of equal size.
    //
    public static ComplexNumberList correlate(ComplexNumberList a, ComplexNumberList b)
        throws Exception
    {
        ComplexNumberList output = new ComplexNumberList();
        
        // Inputs are taken as already transformed. Pairwise products are halved, then transformed
        // with sign -1. Example: (1,1) and (1,-1) give (2,0), stored as (1,0). Equal empty lists
        // give an empty result.
        if (a.size() != b.size())
        {
            throw new Exception("Unequal ComplexNumberList sizes detected in call to correlation function.");
        }

        for (int i = 0; i < a.size(); i++)
        {
            ComplexNumber outputElement = new ComplexNumber();
            outputElement.setEqualTo(((ComplexNumber)a.get(i)).multiply((ComplexNumber)b.get(i))); // multiply each FFT'd pair together to get inv FFT
            outputElement.setEqualTo(outputElement.multiply(0.5, 0));
            output.add(outputElement);
        }
        output.fft(-1);
        return output;
    }
    
    // This is a crude adaptation into Java of NR method convlv. zeroPadFront must be called on smaller of {a, b}, 
    // which must then be the same size as the larger.  
    public static ComplexNumberList convolve(ComplexNumberList a, ComplexNumberList b, int signOfI)
        throws Exception
    {
        ComplexNumberList answer = new ComplexNumberList();
        // temp has a.size() zero slots, so b must be non-empty and no longer than a for the wrap
        // below to fit.
        ComplexNumberList temp = new ComplexNumberList();        
        
        System.out.println("Size of listA " + a.size());
        System.out.println("Size of listB " + b.size());
        
        // initialize a vector of complex numbers for convlv to work on
        while (temp.size() < a.size())
        {
            temp.add(new ComplexNumber(0.0, 0.0));
        }

        // Wrap b around into temp: first half at the front, second half at the end
        temp.replace(0, new ComplexNumber((ComplexNumber)b.get(0)));
        
        // Example: a.size() 8 and b.size() 5 run i = 1 and 2, putting b[1], b[2] at 1, 2 and b[4],
        // b[3] at 7, 6. b[0] is at 0 and slots 3 to 5 stay zero.
        for (int i = 1; i < (b.size() + 1)/2; i++)
        {
            temp.replace(i, new ComplexNumber((ComplexNumber)b.get(i)));
            temp.replace((a.size() - i), new ComplexNumber((ComplexNumber)b.get(b.size() - i)));
        }
        
        // answer holds copies of a's elements, so the in-place work below leaves a unchanged.
        for (int i = 0; i < a.size(); i++)
        {
            answer.add(new ComplexNumber((ComplexNumber)a.get(i)));
        }
        
        answer.fft(1);
        System.out.println("Check1");
        answer.toStdOut();
        
        temp.fft(1);
        System.out.println("Check2");
        temp.toStdOut();
        
        // Integer division: size 8 gives 4, while size 1 gives 0 and therefore infinite or NaN
        // results.
        int normalization = a.size()/2;
        
        if (signOfI == 1) // this is a convolution
        {
            // Index 0 is handled after the loop part by part, real with real and imaginary with
            // imaginary, not as a complex product.
            for (int i = 1; i < a.size(); i++)
            {
                ((ComplexNumber)answer.get(i)).setEqualTo(((ComplexNumber)answer.get(i)).conjugate().multiply((ComplexNumber)temp.get(i)));
                ((ComplexNumber)answer.get(i)).setEqualTo(((ComplexNumber)answer.get(i)).divideBy((double)normalization, 0.0));
            }
            ((ComplexNumber)answer.get(0)).realPart = (((ComplexNumber)answer.get(0)).realPart * ((ComplexNumber)temp.get(0)).realPart) / normalization;
            ((ComplexNumber)answer.get(0)).imaginaryPart = (((ComplexNumber)answer.get(0)).imaginaryPart * ((ComplexNumber)temp.get(0)).imaginaryPart) / normalization; 
        }
        else if (signOfI == -1) // this is a deconvolution
        {
            for (int i = 1; i < a.size(); i++)
            {
                // Checked up front, since divideBy would return infinite or NaN instead of
                // failing.
                if (((ComplexNumber)temp.get(i)).getMagnitude() == 0)
                {
                    System.out.println("Division by zero error in deconvolution at index " + i);
                    throw new Exception("Division by zero error in deconvolution at index " + i);
                }                                               
                
                ((ComplexNumber)answer.get(i)).setEqualTo(((ComplexNumber)answer.get(i)).conjugate().divideBy((ComplexNumber)temp.get(i)));                 
                ((ComplexNumber)answer.get(i)).setEqualTo(((ComplexNumber)answer.get(i)).divideBy(((ComplexNumber)temp.get(i)).getMagnitude(), 0.0));                
                ((ComplexNumber)answer.get(i)).setEqualTo(((ComplexNumber)answer.get(i)).divideBy((double)normalization, 0.0));
            }
            
            // Index 0 divides each part separately, so a zero in either part is rejected even when
            // the magnitude is non-zero.
            if (((ComplexNumber)temp.get(0)).realPart == 0 || ((ComplexNumber)temp.get(0)).imaginaryPart == 0) // check both in this one case
            {
                System.out.println("Division by zero error in deconvolution at index 0 or 1.");
                throw new Exception("Division by zero error in deconvolution at index 0 or 1.");
            }            
            
            ((ComplexNumber)answer.get(0)).realPart = ( ((ComplexNumber)answer.get(0)).realPart / ((ComplexNumber)temp.get(0)).realPart ) / normalization;
            ((ComplexNumber)answer.get(0)).imaginaryPart = ( ((ComplexNumber)answer.get(0)).imaginaryPart / ((ComplexNumber)temp.get(0)).imaginaryPart ) / normalization;
        }
        else
        {
            throw new Exception("Invalid argument for signOfI in function convolve in ComplexNumberList.java");
        }
        
        answer.fft(-1);
        return answer;
    }
    
    // Replace a complex number with another, assuming the indices are valid.
    private void replace(int index, ComplexNumber c)
    {
        // index must be in [0, size()); remove throws IndexOutOfBoundsException otherwise.
        remove(index);
        add(index, c);
        return;
    }
    
    //
    // Writes index, real part, imaginary part, magnitude and phase of each element, one per line.
    //
    void toFileOut(String fileName) throws IOException
    {
        // FileWriter replaces any existing file. Phase is in radians within [0, 2π).
        File file = new File(fileName);
        FileWriter fwriter = new FileWriter(file);
        BufferedWriter bw = new BufferedWriter(fwriter);
        
        try
        {
            for (int i = 0; i < size(); i++)
            {
                ComplexNumber c = new ComplexNumber();
                c.setEqualTo((ComplexNumber)get(i));
                bw.write(i + "," + Double.toString(c.realPart) + "," + Double.toString(c.imaginaryPart) + "," + c.getMagnitude() + "," + c.getPhase());
                bw.newLine();
            }
            bw.flush();
        }
        finally
        {
            bw.close();
        }
    }
}
