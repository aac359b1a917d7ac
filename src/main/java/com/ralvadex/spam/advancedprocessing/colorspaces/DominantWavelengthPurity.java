package com.ralvadex.spam.advancedprocessing.colorspaces;

import com.ralvadex.spam.advancedprocessing.AdvancedColor;
import com.ralvadex.spam.advancedprocessing.CIEColor;
import com.ralvadex.spam.constants.CIEObserver;
import com.ralvadex.spam.constants.Illuminant;
import com.ralvadex.spam.numericalmethods.NumericalMethods;

import java.awt.geom.Point2D;
import java.text.DecimalFormat;

/**
 * Finds the dominant wavelength and purity of a color. A ray is cast from the illuminant's white
 * point through the sample until it crosses the spectral locus. If the ray hits the purple line
 * between the two locus ends instead, the complementary wavelength is used.
 */
public class DominantWavelengthPurity extends ColorSpaceDescriptor {
    private PerimeterPoint[] perimeter = null;
    private double dominantWavelength = 0;
    private double purity = 0.0; 
    private Point2D intersection = null;
    
    /**
     * Chromaticity coordinates lie in [0,1], so no locus point is more than about 1.41 from the
     * white point. A ray of length 2.0 therefore always reaches past the locus.
     */
    private final double projectionDistance = 2.0;
    
    public DominantWavelengthPurity(CIEColor color) throws ColorConversionException
    {
        if (  null == color.getIlluminant() 
           || null == color.getObserver()) {
            throw new ColorConversionException("Color must define illuminant and observer");
        }
        // Must run first, since every later step walks the perimeter built here.
        computeBoundary(color.getObserver(), color.getIlluminant());
        computeDominantWavelengthAndPurity(color);
    }
    
    
    public double getDominantWavelength()
    {
        return dominantWavelength;
    }
    
    public double getPurity()
    {
        return purity;
    }
    
    public Point2D getIntersection()
    {
        return intersection;
    }
    
    private void computeBoundary(CIEObserver obs, Illuminant illu)
    {
        double[] wavelengths = obs.getWavelengths();
        
        // One point per observer wavelength, in the observer's order. Interpolation assumes
        // neighbouring indices are neighbours on the locus.
        perimeter = new PerimeterPoint[wavelengths.length];
        
        // the low wavelength point
        perimeter[0] = new PerimeterPoint();
        // The two end points come from the observer's stored chromaticities, not from the
        // narrow-band computation used for the interior points.
        perimeter[0].point = obs.getLowWavelengthXYChromaticity();
        perimeter[0].wavelength = wavelengths[0];
        // the high wavelength point
        perimeter[wavelengths.length - 1] = new PerimeterPoint();    
        perimeter[wavelengths.length - 1].point = obs.getHighWavelengthXYChromaticity();
        perimeter[wavelengths.length - 1].wavelength = wavelengths[wavelengths.length - 1];
        
        // now for each of the other wavelengths, compute a narrow band  
        // emissive color, with regard to the given illuminant.  That's  
        // the Nth point on the perimeter of the CIE spectrum.
        for (int i=1; i<perimeter.length-1; i++) {
            // A fresh array each pass keeps every other entry zero, giving a single-wavelength
            // source. x and y are ratios, so only the position of the nonzero entry matters.
            double[] energy = new double[wavelengths.length];   
            energy[i] = 10.0;  
            CIEColor c = AdvancedColor.computeEmissiveChromaticity(wavelengths, energy, obs, illu);
            Point2D point = new Point2D.Double(c.getLittleX(), c.getLittleY());
            perimeter[i] = new PerimeterPoint();
            perimeter[i].point = point;
            perimeter[i].wavelength = wavelengths[i]; 
        }
        
    }
    
    
    private void computeDominantWavelengthAndPurity(CIEColor color)
            throws ColorConversionException
    {
        Illuminant illu = color.getIlluminant();
        CIEObserver obs = color.getObserver();
        
        //compute the white point
        CIEColor white = AdvancedColor.computeEmissiveChromaticity
            (illu.getWavelengths(), 
            illu.getValues(), 
            obs, 
            illu);

        Point2D whitePoint = new Point2D.Double(white.getLittleX(), white.getLittleY());
        Point2D sample = new Point2D.Double(color.getLittleX(), color.getLittleY());

        // The dominant wavelength is tried first. Only if the forward ray misses the locus is the
        // complementary route taken.
        boolean found = computePerimeterIntersection(whitePoint, sample, projectionDistance);
        if (!found) {
            found = computeComplementaryWavelength(whitePoint, sample);
            if (!found) {
                throw new ColorConversionException
                    ("Cannot compute dominant or complementary wavelength");
            }
        }

    }

    
    /**
     * Returns the point on the ray from white through sample that lies targetLength from white. A
     * negative length points the opposite way. Example: white (0.3,0.3), sample (0.4,0.3), length
     * 2.0 gives factor 20 and the point (2.3,0.3); length -2.0 gives (-1.7,0.3).
     */
    private Point2D getProjectedEndpoint(Point2D whitePoint, Point2D sample, double targetLength)
    throws ColorConversionException
    {
        
        double whiteSampleDistance = sample.distance(whitePoint);
        // A sample exactly at the white point has no direction. Only exact equality is rejected.
        if (0.0 == whiteSampleDistance) {
            throw new ColorConversionException
                ("Cannot compute dominant wavelength or purity for the illuminant's white point");            
        }
        double extendedDistance = targetLength/whiteSampleDistance;
        
        Point2D projectedEndpoint = new Point2D.Double
            (  (sample.getX() - whitePoint.getX())*extendedDistance + whitePoint.getX(),
               (sample.getY() - whitePoint.getY())*extendedDistance + whitePoint.getY());
        
        return projectedEndpoint;
    }
    
    
    /**
     * Walks the perimeter in order, tracking which side of the ray each point lies on. A sign
     * change between consecutive points means the ray crosses that segment. On success, sets
     * dominantWavelength, purity and intersection.
     */
    private boolean computePerimeterIntersection
        (Point2D whitePoint, Point2D sample, double projectionDistance)
        throws  ColorConversionException
    {
        Point2D projectedPoint = getProjectedEndpoint(whitePoint,sample,projectionDistance);
        double lastOrientation = computeOrientation(whitePoint, projectedPoint, perimeter[0].point);

        for (int i=0; i<perimeter.length; i++) {
            Point2D testPoint = perimeter[i].point;
            double orientation = computeOrientation(whitePoint, projectedPoint, testPoint);
            double dot = computeDotProduct(whitePoint, projectedPoint, testPoint);
            // The point lies behind the white point. Its side is still recorded so the next
            // comparison uses it.
            if (dot < 0.0) {
             // testPoint is in the wrong direction from whitePoint; hence we won't cross
             // that segment
             lastOrientation = orientation;
            } else {
            // The threshold is on the signed area, which equals ray length times perpendicular
            // distance. With length 2.0 this accepts points within 5e-7 of the ray.
            if (Math.abs(orientation) < 1.0E-6) {
                // testPoint is on the same side of whitePoint and projectedPoint as
                // sample is, and it is very close to the line through whitePoint
                // and projectedPoint
                dominantWavelength = perimeter[i].wavelength;
                computePurity(whitePoint, sample, testPoint);
                intersection = testPoint;
                return true;
            } else {
                // A positive ratio means both points are on the same side. A zero lastOrientation
                // gives 0 and is treated as a crossing. The divisor is at least 1e-6 here.
                double relativeOrientation = lastOrientation/orientation;
                lastOrientation = orientation;
                if (relativeOrientation > 0.0) {
                    // continue to the next wavelength on the CIE
                    continue;
                } else {
                    // find the intersection, and see if it's valid
                    if (0 == i) {
                        return false;
                    }
                    // A null result lets the walk continue to later segments.
                    Point2D intersect = NumericalMethods.computeIntersection
                        (whitePoint, projectedPoint, perimeter[i-1].point, perimeter[i].point);
                    
                    if (null != intersect) {
                        // we have found a valid intersection
                        interpolateIntersectedWavelength(intersect,i-1);
                        computePurity(whitePoint,sample, intersect);
                        intersection = intersect;
                        return true;
                    }
                }
            }
            }
        }
        
        // we have made it through the loop without finding a line intersection, so we 
        // must not intersect.
        return false;
    }


    /**
     * Confirms the forward ray crosses the purple line, then casts the ray backwards to find the
     * locus crossing. The backward search leaves the complementary wavelength in
     * dominantWavelength and the locus point in intersection.
     */
    private boolean computeComplementaryWavelength(Point2D whitePoint, Point2D sample)
        throws ColorConversionException    
    {
        
        // first make sure complementary wavelengths are a factor

        // we do this by extending the line from the white point through the sample
        // and comparing that line with the line between the blue (idx 0) and red (idx n-1)
        // wavelengths.
        Point2D projectedPoint = getProjectedEndpoint(whitePoint,sample,projectionDistance);
        
        Point2D purpleIntersection = 
            NumericalMethods.computeIntersection(whitePoint, 
                                                 projectedPoint, 
                                                 perimeter[0].point, 
                                                 perimeter[perimeter.length-1].point);
        // Throws rather than returning false, so the caller's own message is not reached in this
        // case.
        if (null == purpleIntersection) {
            // no intersection
            throw new ColorConversionException
                ("Complementary wavelength condition is not satisfied");
        }

        // now let's try and find the complementary wavelength.
        boolean found = computePerimeterIntersection(whitePoint,sample,-projectionDistance);
        if (!found) {
            // complementary wavelengths are in effect, but could not be computed
            return false;
        }
        // Must follow the backward search, whose purity is measured against the locus. Purity is
        // overwritten here to measure against the purple line.
        computePurity(whitePoint,sample,purpleIntersection);
        return true;        
    }
    
    
    /**
     * Purity is the sample's fraction of the way from white to the boundary. Example: 0.1 / 0.4 =
     * 0.25.
     */
    private void computePurity(Point2D white, Point2D sample, Point2D intersection)
    {
        double whiteToSample = white.distance(sample);
        double whiteToIntersection = white.distance(intersection);
        purity = whiteToSample/whiteToIntersection;
    }
    
    
    // interpolate between perimeter points, at the lower end "leftIndex."
    // So, if the intersection lies between perimeter[1] and perimeter[2], then
    // call this method with leftIndex=1.
    //
    private void interpolateIntersectedWavelength
        (Point2D intersection, int leftIndex)
    {
        PerimeterPoint leftPoint = perimeter[leftIndex];
        PerimeterPoint rightPoint = perimeter[leftIndex+1];
        
        double leftDistance = leftPoint.point.distance(intersection);
        double rightDistance = rightPoint.point.distance(intersection);
        
        // The intersection lies on the segment, so this is its fraction of the way from left to
        // right. Example: distances 0.01 and 0.03 give 0.25; 500 and 510 nm then give 502.5 nm.
        double leftness = leftDistance/(leftDistance+rightDistance);
        
        dominantWavelength = leftPoint.wavelength*(1.0-leftness) + rightPoint.wavelength*leftness;
    }
    
    
    // Computes the signed area of ABC.  If C is on the left side of the oriented line AB, the
    // value returned will be positive.
    //
    private double computeOrientation(Point2D a, Point2D b, Point2D c)
    {
        // 2D cross product, equal to twice the triangle's signed area.
        return (b.getX()-a.getX())*(c.getY()-a.getY()) - (b.getY()-a.getY())*(c.getX()-a.getX());
    }
    
    
    // This is a dot product of AB and AC.  If positive, the vectors
    // point in the same general direction; if zero, they are perpendicular.
    // If negative, they point away from each other
    //
    private double computeDotProduct(Point2D start, Point2D a, Point2D b)
    {
        return (a.getX() - start.getX())*(b.getX() - start.getX()) +
               (a.getY() - start.getY())*(b.getY() - start.getY());
    }

    
    /**
     * Builds reflective accessors for the two values. If a getter is not found, an empty array is
     * returned.
     */
    public static ColorSpaceValue[] getColorSpaceValues()
    {
        ColorSpaceValue[] retval = new ColorSpaceValue[0];

        try {
            Class[] nullArgs = {};
            Object[] nullObjs = {};
            ColorSpaceValue domVal = new ColorSpaceValue(DominantWavelengthPurity.class,
                                                        DominantWavelengthPurity.class.getMethod("getDominantWavelength",nullArgs),
                                                        nullObjs,
                                                        "Dominant Wavelength") {
                 public Object getValueFrom(ColorSpaceDescriptor target)
                 {
                    Object o = super.getValueFrom(target);
                    // Example: 502.46 becomes "502.5 nm". The " nm" suffix is added even to
                    // non-numeric values.
                    String value = new String(o.toString());
                    if (o instanceof Number) {
                        DecimalFormat format = new DecimalFormat("##0.0");
                        value = format.format(o);
                    }
                    value = value + " nm";
                    return value;
                }
            };
            
            ColorSpaceValue purityVal = new ColorSpaceValue(DominantWavelengthPurity.class,
                                                        DominantWavelengthPurity.class.getMethod("getPurity",nullArgs),
                                                        nullObjs,
                                                        "Purity") {
                 public Object getValueFrom(ColorSpaceDescriptor target)
                 {
                    Object o = super.getValueFrom(target);
                    String value = new String(o.toString());
                    if (o instanceof Number) {
                        // Three decimals, e.g. 0.25 becomes "0.250".
                        DecimalFormat format = new DecimalFormat("0.000");
                        value = format.format(o);
                    }
                    return value;
                }
            };
        
            retval = new ColorSpaceValue[] {domVal, purityVal};
        } catch (NoSuchMethodException nsme) {
            nsme.printStackTrace();
        }
            
        return retval;
    }
    
    /**
     * Pairs a locus chromaticity with its wavelength.
     */
    private class PerimeterPoint {
       public Point2D point = new Point2D.Double();
       public double wavelength = 0.0;
    }
}
