package com.ralvadex.spam.constants;

import java.awt.geom.Point2D;
import java.util.Date;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The <code>CIEObserver</code> contains standard human observer traits as
 * recommended by the Commission Internationale de L'Eclairage.  
 * CIE observer data is used to transform spectral color specification 
 * into a tristimulous color model.
 */
public final class CIEObserver 
{
   /**
    * X bar data for tristimulus.
    */
   private double[] xbar = null;

   /**
    *	Y bar data for tristimulus
    */
   private double[] ybar = null;

   /**
    * Z bar data for tristimulus
    */
   private double[] zbar = null;

   /**
    * array of nanometer wavelengths at which the CIE standards are specified.
    */
   private double[] wavelengths = null;

   /**
    * "luminosity factor" - this factor defines the relative contribution of
    * light of a particular wavelength to the total luminosity of the spd.
    */
   private double[] V = null;

   /**
    * factor to which the SPD energy is scaled to directly represent
    * photometric values.
    */
   private double Km = 0;

   /**
    * Short name describing the CIE observer.
    */
   private String shortDescription = null;

   /**
    * Long description of the CIE observer.
    */
   private String longDescription = null;

   /**
    * string citing the source of this observer from publication
    */
   private String reference = null;

   /**
    * boolean indicating whether this object was created by Ocean Optics
    */
   private boolean isSourceOOI = false;

   /**
    * date and time of creation
    */
   private Date creationDate = null;

   /**
    * name of the user who created the object
    */
   private String creator = null;

   /**
    * point containing the x and y chromaticity coordinates of the CIE 
    * observer at lowest wavelengths.
    */
   private Point2D lowWavelengthXYChromaticity = null;

   /**
    * point containing the x and y chromaticity coordinates of the CIE 
    * observer at highest wavelengths.
    */
   private Point2D highWavelengthXYChromaticity = null;

   /**
    * declared private to preclude the creation
    * of an object with no tristimulus data.
    */
   private CIEObserver(){}

   /**
    * constructor for CIEObserver object
    *
    * @param wl			spectral wavelengths associated with the each of the obsever tristimulus
    * @param x_bar			CIE 1931 standard curve associated with the x component for color specification
    * @param y_bar			CIE 1931 standard curve associated with the y component for color specification
    * @param z_bar			CIE 1931 standard curve associated with the z component for color specification
    * @param shortDescOrLocalizingString	unique identifying name of the observer type
    * @param longDescOrLocalizer	extended name of observer
    * @param sourceReference		citation of the publication the observer was derived from
    */
   public CIEObserver(
      double[] wl,
      double[] x_bar,
      double[] y_bar,
      double[] z_bar,
      String shortDescOrLocalizingString,
      String longDescOrLocalizer,
      String sourceReference)
   {

      // Arrays are kept by reference, not copied. wl, x_bar, y_bar and z_bar are meant to be
      // parallel, one entry per wavelength. The constructor leaves V, Km, isSourceOOI and both
      // chromaticity points at their defaults.
      wavelengths = wl;
      xbar = x_bar;
      ybar = y_bar;
      zbar = z_bar;
      reference = sourceReference;
      // Records the current user from the user.name system property. The value is null when that
      // property is not set.
      creator = System.getProperty("user.name");
      creationDate = new Date(System.currentTimeMillis());
      shortDescription = shortDescOrLocalizingString;
      longDescription = longDescOrLocalizer;
   }

   /**
    * retrieve the wavelengths that define the tristimulus
    *
    * @return wavelengths chromaticities at which the standard defines chromatic characteristics.
    */
   public double[] getWavelengths()
   {
      // Returns the stored array itself. Changes made by the caller alter this observer.
      return wavelengths;
   }

   /**
    * retrieve the x component of the tristimulus
    *
    * @return xbar x component that defines the CIE observer.
    */
   public double[] getXBar()
   {
      return xbar;
   }

   /**
    * retrieve the y component of the tristimulus
    *
    * @return ybar y component that defines the CIE observer.
    */
   public double[] getYBar()
   {
      return ybar;
   }

   /**
    * retrieve the z component of the tristimulus
    *
    * @return zbar z component that defines the CIE observer.
    */
   public double[] getZBar()
   {
      return zbar;
   }

   /**
    * retrieve the luminosity factor of the observer.  This
    * factor describes the relative contribution of light
    * of particular wavelengths to the total luminosity of the SPD.
    *
    * @return V	CIE factor that describes the relative contributions of light
    *           at chromaticities to the total luminosity of the SPD
    */
   public double[] getV()
   {
      // Returns the stored array. For objects built by the public constructor this is null.
      return V;
   }

   /**
    * factor for converting SPD to photometric units
    *
    * @return double for spd to photometric conversion
    */
   public double getKm()
   {
      // For objects built by the public constructor this is 0.
      return Km;
   }

   /**
    * retrieve a reference to a publication describing the observer.
    *
    * @return reference	citation of publication where data about CIE observers was first
    *		published (or in some cases descriptive information about interpreting
    *		the properties of the object.
    */
   public String getReference()
   {
      return reference;
   }

   /**
    * if the short description is a unique key (i.e. localized through
    * a resource bundle), this method retrieves the localized form of the name for
    * the CIE observer.
    *
    * @return name	if short description is a unique name, returns the localized form of the
    *		name string for the CIE observer.  If not a unique name, the short descriiption
    *		constant is returned.
    */
   public String getShortDescription()
   {
      String desc = null;
      try {
         // shortDescription is first tried as a bundle key, and the raw text is the fallback.
         // CIEConstants.getObserver compares names against this result.
         desc = ResourceBundle.getBundle
                  ("com.ralvadex.spam.constants.Bundle")
                     .getString(shortDescription);
      } catch (MissingResourceException mre) {
         desc = shortDescription;
      }
      return desc;
   }

   /**
    * if the long description is a unique key (i.e. localized through
    * a resource bundle), this method retrieves the localized form of
    * the description for the CIEObserver.
    *
    * @return description if long description is a unique key, the localized form of
    *		 of the description of CIEObserver is returned.
    *		 If not a unique key, the long descriiption constant is returned.
    */
   public String getLongDescription()
   {
      String desc = null;
      try {
         // longDescription is first tried as a bundle key. When the key is absent, the text is
         // returned unchanged.
         desc = ResourceBundle.getBundle
                  ("com.ralvadex.spam.constants.Bundle")
                     .getString(longDescription);
      } catch (MissingResourceException mre) {
         desc = longDescription;
      }
      return desc;
   }

   /**
    * retrieves the source xy chromaticity values of the CIE observer at the
    * lowest wavelengths.
    *
    * @return Point2D	x, y chromaticity values at the lowest wavelengths of a CIE observer.
    */
   public Point2D getLowWavelengthXYChromaticity()
   {
      // Returns a copy, so callers cannot move the stored point. Throws NullPointerException if
      // the point was never set.
      return new Point2D.Double(
         lowWavelengthXYChromaticity.getX(),
         lowWavelengthXYChromaticity.getY());
   }

   /**
    * retrieves the source xy chromaticity values of the CIEObserver at the
    * highest wavelengths.
    *
    * @return Point2D	x, y chromaticity values at the highest wavelengths of a CIE observer.
    */
   public Point2D getHighWavelengthXYChromaticity()
   {
      // Returns a copy, so callers cannot move the stored point. Throws NullPointerException if
      // the point was never set.
      return new Point2D.Double(
         highWavelengthXYChromaticity.getX(),
         highWavelengthXYChromaticity.getY());
   }

   /**
    * retrieves the creator of the observer.  This item can be null.
    *
    * @return creator	name of the user who created the observer
    */
   public String getCreator()
   {
      return creator;
   }

   /**
    * retrieves the time and date that this object was created.
    *
    * @return creationDate	Date object indicating the date and time of creation of the observer.
    */
   public Date getCreationDate()
   {
      return creationDate;
   }

   /**
    * checks to see if the observer came from Ocean Optics, Inc.
    *
    * @return	isFromOOI	true if this observer was created by Ocean Optics.  False if
    *                        it is from another source.
    */
   public boolean isFromOOI()
   {
      // False for objects built by the public constructor, which never changes this field.
      return isSourceOOI;
   }

   /**
    * retrieves a String concattenation of the object.
    *
    * @return String	String concattenation of the object's short description
    */
   public String toString()
   {
      // Gives the same text as getShortDescription, so displayed names match the names used for
      // lookup.
      String desc = null;
      try {
         desc = ResourceBundle.getBundle
                  ("com.ralvadex.spam.constants.Bundle")
                     .getString(shortDescription);
      } catch (MissingResourceException mre) {
         desc = shortDescription;
      }
      return desc;
   }
}
