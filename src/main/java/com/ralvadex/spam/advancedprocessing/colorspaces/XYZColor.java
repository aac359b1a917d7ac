/*
 * Holds a color as X, Y and Z tristimulus values, copied from raw numbers, another XYZColor or a
 * CIEColor. From these it computes a straight-line difference between two colors and the x, y, z
 * chromaticity coordinates. Its static getColorSpaceValues builds reflective descriptors that call
 * getX, getY and getZ by name and show each with two decimals.
 */
package com.ralvadex.spam.advancedprocessing.colorspaces;

import com.ralvadex.spam.advancedprocessing.CIEColor;

import java.text.DecimalFormat;

public class XYZColor extends ColorSpaceDescriptor {
    /**
     * These are protected, so subclasses can read and set the components directly.
     */
    protected double X = 0.0;
    protected double Y = 0.0;
    protected double Z = 0.0;
    
    public XYZColor (double newX, double newY, double newZ)
    {
        X = newX;
        Y = newY;
        Z = newZ;
    }
    
    public XYZColor(XYZColor that)
    {
        X = that.X;
        Y = that.Y;
        Z = that.Z;
    }
    
    /**
     * Reads the CIEColor's X, Y and Z fields directly. Its illuminant and observer are not kept.
     */
    public XYZColor(CIEColor that)
    {
        X = that.X;
        Y = that.Y;
        Z = that.Z;        
    }
    
    public double getX() {return X;}
    public double getY() {return Y;}
    public double getZ() {return Z;}
    
    /**
     * Gives the Euclidean distance in XYZ space. For example, (1,2,3) against (4,6,3) gives
     * sqrt(9+16+0)=5.
     */
    public double getColorDifference(XYZColor that)
    {
        double distance  = Math.sqrt(Math.pow(X - that.X,2.0)
                        + Math.pow(Y - that.Y, 2.0)
                        + Math.pow(Z - that.Z, 2.0));
        return distance;
    }
    
    /**
     * Each chromaticity divides one component by X+Y+Z, so x, y and z sum to 1. For example, X=20,
     * Y=30, Z=50 gives x=0.2. A zero sum gives NaN or infinity in double arithmetic.
     */
    public double getLittleX()
    {
        return X/(X+Y+Z);
    }

    public double getLittleY()
    {
        return Y/(X+Y+Z);
    }
    
    public double getLittleZ()
    {
        return Z/(X+Y+Z);
    }
        

    public String toString()
    {
        return new String("X: " + X + ", Y: " + Y + ", Z: " + Z);
    }

    public static ColorSpaceValue[] getColorSpaceValues()
    {
        // Starts as an empty array, so a failed lookup returns no values instead of null.
        ColorSpaceValue[] retval = new ColorSpaceValue[] {};
        
        try {
            Class[] nullArgs = {};
            Object[] nullObjs = {};
            ColorSpaceValue xVal = new ColorSpaceValue(XYZColor.class,
                                                        XYZColor.class.getMethod("getX", nullArgs),
                                                        nullObjs,
                                                        "X") 
            {
                // A Number result is formatted with "##0.00", two decimals, so 95.047 shows as
                // "95.05". Any other result keeps its toString text.
                public Object getValueFrom(ColorSpaceDescriptor target)
                {
                    Object o = super.getValueFrom(target);
                    String value = new String(o.toString());
                    if (o instanceof Number) {
                        DecimalFormat format = new DecimalFormat("##0.00");
                        value = format.format(o);
                    }
                    return value;
                }
            };
        
            ColorSpaceValue yVal  = new ColorSpaceValue(XYZColor.class,
                                                        XYZColor.class.getMethod("getY", nullArgs),
                                                        nullObjs,
                                                        "Y") 
            {
                public Object getValueFrom(ColorSpaceDescriptor target)
                {
                    Object o = super.getValueFrom(target);
                    String value = new String(o.toString());
                    if (o instanceof Number) {
                        DecimalFormat format = new DecimalFormat("##0.00");
                        value = format.format(o);
                    }
                    return value;
                }
            };

            ColorSpaceValue zVal  = new ColorSpaceValue(XYZColor.class,
                                                        XYZColor.class.getMethod("getZ", nullArgs),
                                                        nullObjs,
                                                        "Z") 
            {
                public Object getValueFrom(ColorSpaceDescriptor target)
                {
                    Object o = super.getValueFrom(target);
                    String value = new String(o.toString());
                    if (o instanceof Number) {
                        DecimalFormat format = new DecimalFormat("##0.00");
                        value = format.format(o);
                    }
                    return value;
                }
            };
            
            // The array is assigned only after all three getMethod calls succeed.
            retval = new ColorSpaceValue[] {xVal, yVal, zVal};
        } catch (NoSuchMethodException nsme) {
            nsme.printStackTrace();
        }
    
        return retval;
    }
    
}
