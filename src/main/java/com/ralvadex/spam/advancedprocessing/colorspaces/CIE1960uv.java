/*
 * Computes a color's CIE 1960 u, v chromaticity once, in the constructor, and rejects any color
 * whose X+15Y+3Z is exactly zero.
 */
package com.ralvadex.spam.advancedprocessing.colorspaces;

import com.ralvadex.spam.advancedprocessing.CIEColor;

/**
 * CIE 1960 UCS chromaticity: u = 4X/(X+15Y+3Z), v = 6Y/(X+15Y+3Z).
 */
public class CIE1960uv extends ColorSpaceDescriptor {

    private double u;
    private double v;

    public CIE1960uv(CIEColor color) throws ColorConversionException {
        double denom = color.getX() + 15.0 * color.getY() + 3.0 * color.getZ();
        // Only an exact zero is rejected; for X=Y=Z=1 the denominator is 19, so u=4/19≈0.2105 and
        // v=6/19≈0.3158.
        if (0.0 == denom) {
            throw new ColorConversionException("Cannot convert to CIE 1960 u, v with X+15Y+3Z = 0");
        }
        u = 4.0 * color.getX() / denom;
        v = 6.0 * color.getY() / denom;
    }

    public double get_u() {return u;}
    public double get_v() {return v;}
}
