package com.ralvadex.spam.advancedprocessing.colorspaces;

import com.ralvadex.spam.advancedprocessing.CIEColor;

/**
 * CIE 1976 L*a*b*, relative to the color's reference white (XReference, YReference, ZReference):
 * L* = 116 f(Y/Yn) - 16, a* = 500 (f(X/Xn) - f(Y/Yn)), b* = 200 (f(Y/Yn) - f(Z/Zn)), where
 * f(t) = t^(1/3) above (6/29)^3 and t/(3 (6/29)^2) + 4/29 below.
 */
public class CIELAB extends ColorSpaceDescriptor {

    private double L;
    private double a;
    private double b;

    public CIELAB(CIEColor color) throws ColorConversionException {
        if ((0.0 >= color.getXReference()) || (0.0 >= color.getYReference()) || (0.0 >= color.getZReference())) {
            throw new ColorConversionException("Cannot convert to CIELAB without a positive reference white");
        }
        double fx = f(color.getX() / color.getXReference());
        double fy = f(color.getY() / color.getYReference());
        double fz = f(color.getZ() / color.getZReference());
        L = 116.0 * fy - 16.0;
        a = 500.0 * (fx - fy);
        b = 200.0 * (fy - fz);
    }

    private static double f(double t) {
        double delta = 6.0 / 29.0;
        return (t > delta * delta * delta) ? Math.cbrt(t) : t / (3.0 * delta * delta) + 4.0 / 29.0;
    }

    public double get_L() {return L;}
    public double get_a() {return a;}
    public double get_b() {return b;}
}
