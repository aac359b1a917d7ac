/*
 * Computes a color's CIE 1976 u', v' chromaticity once, in the constructor, and rejects any color
 * whose X+15Y+3Z is exactly zero.
 */
package com.ralvadex.spam.advancedprocessing.colorspaces;

import com.ralvadex.spam.advancedprocessing.CIEColor;

/**
 * CIE 1976 UCS chromaticity: u' = 4X/(X+15Y+3Z), v' = 9Y/(X+15Y+3Z).
 */
public class uvwPrime extends ColorSpaceDescriptor {

    private double uPrime;
    private double vPrime;

    public uvwPrime(CIEColor color) throws ColorConversionException {
        double denom = color.getX() + 15.0 * color.getY() + 3.0 * color.getZ();
        if (0.0 == denom) {
            throw new ColorConversionException("Cannot convert to CIE 1976 u', v' with X+15Y+3Z = 0");
        }
        uPrime = 4.0 * color.getX() / denom;
        // v' is 1.5 times the 1960 v; for X=Y=Z=1, u'=4/19≈0.2105 and v'=9/19≈0.4737.
        vPrime = 9.0 * color.getY() / denom;
    }

    public double get_uPrime() {return uPrime;}
    public double get_vPrime() {return vPrime;}
}
