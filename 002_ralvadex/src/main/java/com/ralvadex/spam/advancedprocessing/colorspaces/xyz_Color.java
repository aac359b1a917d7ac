package com.ralvadex.spam.advancedprocessing.colorspaces;

import com.ralvadex.spam.advancedprocessing.CIEColor;

/**
 * Chromaticity coordinates x, y, z: each tristimulus value's share of X+Y+Z.
 */
public class xyz_Color extends ColorSpaceDescriptor {

    private double x;
    private double y;
    private double z;

    public xyz_Color(CIEColor color) throws ColorConversionException {
        if (0.0 == color.getX() + color.getY() + color.getZ()) {
            throw new ColorConversionException("Cannot convert to x, y, z with X+Y+Z = 0");
        }
        x = color.getLittleX();
        y = color.getLittleY();
        z = color.getLittleZ();
    }

    public double get_x() {return x;}
    public double get_y() {return y;}
    public double get_z() {return z;}
}
