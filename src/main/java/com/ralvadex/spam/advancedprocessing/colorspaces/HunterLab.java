/*
 * Converts a CIE XYZ color into Hunter L, a and b in the constructor, using the formulas below,
 * and keeps them as fixed values. The three getters expose them. The static getColorSpaceValues
 * builds reflective descriptors that look up those getters by name and turn their results into
 * one-decimal strings for display.
 */
package com.ralvadex.spam.advancedprocessing.colorspaces;

import com.ralvadex.spam.advancedprocessing.CIEColor;

import java.text.DecimalFormat;

public class HunterLab extends ColorSpaceDescriptor {

    // 
    // L = 10*sqrt(Y)
    // a = 17.5*(1.02X - Y)/sqrt(Y)
    // b = 7.0*(Y-0.847Z)/sqrt(Y)
    // 
    private double L;
    private double a;
    private double b;
    
    public HunterLab(CIEColor color)
        throws com.ralvadex.spam.advancedprocessing.colorspaces.ColorConversionException
    {
        double X = color.getX();
        double Y = color.getY();
        double Z = color.getZ();
        
        // Y must be positive because its square root divides both a and b. Zero would divide by
        // zero, and a negative Y would give NaN. Worked example: X=Y=Z=100 gives rootY=10, L=100,
        // a=17.5*(102-100)/10=3.5 and b=7*(100-84.7)/10=10.71.
        if (0.0 >= Y) {
            throw new ColorConversionException
                (
                "Cannot convert to Hunter Lab with Y <= 0 (got " + Y + ")"
                );
        }
        
        // The square root is taken once and shared by all three formulas.
        double rootY = Math.sqrt(Y);
        L = 10.0 * rootY;
        a = 17.5 * (1.02*X - Y)/rootY;
        b = 7.0 * (Y - 0.847*Z)/rootY;
    }
    
    public double get_L() {return L;}
    public double get_a() {return a;}
    public double get_b() {return b;}
    
    public static ColorSpaceValue[] getColorSpaceValues()
    {
        // Starts as an empty array, so a failed getter lookup returns no values instead of null.
        ColorSpaceValue[] retval = new ColorSpaceValue[] {};
        
        try {
            Class[] nullArgs = {};
            Object[] nullObjs = {};
            // Each descriptor names its getter through getMethod with an empty parameter list.
            // Renaming a getter makes this throw NoSuchMethodException, which is caught below.
            ColorSpaceValue LVal  = new ColorSpaceValue(HunterLab.class,
                                                        HunterLab.class.getMethod("get_L", nullArgs),
                                                        nullObjs,
                                                        "Hunter L") 
            {
                // A Number result is formatted with "##0.0", one decimal, so 10.71 shows as
                // "10.7". Any other result keeps its toString text.
                public Object getValueFrom(ColorSpaceDescriptor target)
                {
                    Object o = super.getValueFrom(target);
                    String value = new String(o.toString());
                    if (o instanceof Number) {
                        DecimalFormat format = new DecimalFormat("##0.0");
                        value = format.format(o);
                    }
                    return value;
                }
            };
        
            ColorSpaceValue aVal  = new ColorSpaceValue(HunterLab.class,
                                                        HunterLab.class.getMethod("get_a", nullArgs),
                                                        nullObjs,
                                                        "Hunter a") 
            {
                public Object getValueFrom(ColorSpaceDescriptor target)
                {
                    Object o = super.getValueFrom(target);
                    String value = new String(o.toString());
                    if (o instanceof Number) {
                        DecimalFormat format = new DecimalFormat("##0.0");
                        value = format.format(o);
                    }
                    return value;
                }
            };

            ColorSpaceValue bVal  = new ColorSpaceValue(HunterLab.class,
                                                        HunterLab.class.getMethod("get_b", nullArgs),
                                                        nullObjs,
                                                        "Hunter b") 
            {
                public Object getValueFrom(ColorSpaceDescriptor target)
                {
                    Object o = super.getValueFrom(target);
                    String value = new String(o.toString());
                    if (o instanceof Number) {
                        DecimalFormat format = new DecimalFormat("##0.0");
                        value = format.format(o);
                    }
                    return value;
                }
            };
            
            // The array is assigned only after all three lookups succeed. A failure in any one of
            // them leaves the empty array in place.
            retval = new ColorSpaceValue[] {LVal, aVal, bVal};
        } catch (NoSuchMethodException nsme) {
            nsme.printStackTrace();
        }
    
        return retval;
    }
    
}
