package com.ralvadex.spam.constants;

import java.util.Date;

/**
 * Daylight Spectral Power Distribution (SPD) factors for standard phases of daylight.
 * Based on CIE standard 15.2 1986.  These data are necessary to calculate
 * daylight illuminants.
 */
public class CIEDaylightSPDFactors
{
   /**
    * Mean Daylight Common to All Phases, mean component
    */
   private double[] S0  = null;

   /**
    * Mean Daylight Common to All Phases, first eigenvector
    */
   private double[] S1 = null;

   /**
    * Mean Daylight Common to All Phases, second eigenvector
    */
   private double[] S2 = null;

   /**
    * Wavelengths at which the daylight SPD eigenvectors and mean vector are
    * specified.
    */
   private double[] wavelengths = null;

   /**
    * citation or reference
    */
   private String reference = null;

   /**
    * true if these factors are from our creation (ocean optics)
    */
   private boolean isSourceOOI = true;

   /**
    * Date of creation of objects
    */
   private Date creationDate = null;

   /**
    * person who created the object
    */
   private String creator = null;

   /**
    * retrieve the mean component of daylight spd factors
    *
    * @return S0	mean component of daylight spd factors
    */
   public double[] getS0Factors()
   {
      // Returns the stored array itself. Changes made by the caller alter these factors.
      return S0;
   }

   /**
    * retrieve the first eigenvector factors
    *
    * @return S1	S1 factor component of daylight spd
    */
   public double[] getS1Factors()
   {
      return S1;
   }

   /**
    * retrieve the 2nd eigenvector factors
    *
    * @return S2	S2 factor component of daylight spd
    */
   public double[] getS2Factors()
   {
      return S2;
   }

   /**
    * retrieve the wavelengths at which the daylight factors
    * are specified
    *
    * @return wavelengths	array of wavelengths that correspond to measurements of
    *				daylight factors
    */
   public double[] getWavelengths()
   {
      return wavelengths;
   }

   /**
    * sets factors for daylight spds
    *
    * @param wl	nanometer wavelengths at which daylight factors exist
    * @param s0	mean component of daylight factors
    * @param s1	first eigenvector component of daylight factors
    * @param s2	second eigenvector component of daylight factors
    */
   public void setFactors(
      double[] wl, double[] s0, double[] s1, double[] s2)
   {
      // Arrays are kept by reference, not copied. They are indexed in parallel, so each of s0, s1
      // and s2 must be at least as long as wl.
      wavelengths = wl;
      S0 = s0;
      S1 = s1;
      S2 = s2;

      // Every call stamps a new creation date and the fixed creator and reference, replacing any
      // earlier values.
      creationDate = new Date();
      creator = new String("Ocean Optics, Inc.");
      reference = new String("CIE 15.2 1986");
   }

   /**
    * Writes one tab-separated line per wavelength. For example, 380.0 with factors 1.0, 2.0 and
    * 3.0 gives "380.0 \t1.0 \t2.0 \t3.0\n". Throws NullPointerException if setFactors has not been
    * called.
    */
   public String toString()
   {
      String retval = new String();
      for (int i = 0; i < wavelengths.length; i++) {
         retval = retval + wavelengths[i] +
                           " \t" + S0[i] +
                           " \t" + S1[i] +
                           " \t" + S2[i] + "\n";
      }
      return retval;
   }
}
