package com.ralvadex.spam.constants;

import com.ralvadex.spam.iostreams.CIEConstantFileReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.zip.ZipInputStream;

/*
 * <code>CIEConstants</code> provides access to the various 
 * CIE predefined constants and data.
 */
public class CIEConstants
{

   /**
    * The loader thread fills these fields and the getters read them. Each getter waits until its
    * loaded flag is set.
    */
   private static volatile Vector illuminants = null;
   
   private static volatile Vector observers = null;
   
   private static volatile CIEDaylightSPDFactors daylightSPDFactors = null;
   
   private static volatile Vector testColorSamples = null;
   
   /**
    * Each flag is set in a finally block. A failed load still ends the getters' wait, and they
    * return whatever was read.
    */
   private static volatile boolean illuminantsLoaded = false;
   
   private static volatile boolean observersLoaded = false;
   
   private static volatile boolean spdFactorsLoaded = false;

   private static volatile boolean testColorSamplesLoaded = false;

   // constants are loaded in the background; the getters wait until loading is done
   static {
      
      // Loading starts the first time this class is initialised. The getters below poll instead of
      // loading on demand.
      final Thread loader = new Thread () {
         public void run () {
            loadConstants ();
         }
      };
      
      // Lowest priority, so the loading competes as little as possible with other threads.
      loader.setPriority (Thread.MIN_PRIORITY);
      loader.setName ("Constant loader thread");
      loader.start ();
   }
   
   /**
    * Method to return a reference to a daylight SPD factors object.
    *
    * @return	CIEDaylightSPDFactors object containing CIE-defined
    *			factors with which to calculate the Standard Phases of
    *			Daylight Illuminants D.
    *
    */
   public static CIEDaylightSPDFactors getDaylightSPDFactors()
   {
      // Polls every 100 ms until the loader has marked the factors loaded. Null is returned when
      // none were found.
      if (!spdFactorsLoaded) {
         do {
            try {
               System.out.println ("i'm sleeping");
               Thread.sleep (100);
            } catch (InterruptedException ioe) { 
               // An interrupt does not end the wait. It is only printed, and polling continues.
               ioe.printStackTrace ();
            }
         } while (!spdFactorsLoaded);
      }
      return daylightSPDFactors;
   }

   /**
    * method to get a test color sample.  A TCS is a CIE spectrum
    * which, under a particular illuminant, induces a particular
    * color viewed by the CIE 1931 or CIE 1976 2 deg observer.
    *
    * @param cieIndex	an index into one of the CIE test color samples.
    *
    * @return TCS		the Test Color Sample referred to by the index that
    *			was passed in as an argument.
    */
   public static CIETestColorSample getTestColorSample(int cieIndex)
   {
      // Linear search. The first sample whose number equals cieIndex wins, and null is returned
      // when none matches.
      CIETestColorSample[] samples = getTestColorSamples();
      for (int i = 0; i < samples.length; i++) {
         if (cieIndex == samples[i].getSampleNumber())
            return samples[i];
      }
      return null;
   }

   /**
    * method to get a list of test color sample.  A TCS is a CIE spectrum
    * which, under a particular illuminant, induces a particular
    * color viewed by the CIE 1931 or CIE 1976 2 deg observer.
    *
    * @return TCS	array of test color samples
    *
    */
   public static CIETestColorSample[] getTestColorSamples()
   {
      // The list is created empty before loading begins. After a load error it may be partial or
      // empty once the flag is set.
      if ((null == testColorSamples) || !testColorSamplesLoaded) {
         do {
            try {
               Thread.sleep (100);
            } catch (InterruptedException ioe) {
               ioe.printStackTrace ();
            }
         } while ((null == testColorSamples) || !testColorSamplesLoaded);
      }
      // toArray builds a new array on each call. Changing the returned array leaves the stored
      // list unchanged, but the elements themselves are shared.
      return (CIETestColorSample[])testColorSamples.toArray(new CIETestColorSample[0]);
   }

   /**
    * method to retrieve a CIE illuminant by name
    *
    * @param name	 name of an illuminant to retrieve
    *
    * @return illuminant	CIEIlluminant with the given name;
    *			null if name does not match any known CIEIlluminants
    *
    */
   public static CIEIlluminant getIlluminant(String name)
   {
   
      // Matches on the short description, ignoring case. The first match wins, and null is
      // returned when none matches.
      CIEIlluminant[] illu = getIlluminants();
      for (int i = 0; i < illu.length; i++)
         if (illu[i].getShortDescription().compareToIgnoreCase(name) == 0)
            return illu[i];
         
      return null;
   }

   public static Illuminant getIlluminantByName (String name) {
      // CIEIlluminant extends Illuminant, so this cast always succeeds. A null result passes
      // through unchanged.
      return (Illuminant)getIlluminant (name);
   }
   
   /**
    * method to retrieve an array of all available CIE illuminants
    *
    *
    * @return illuminants	an array of all defined CIEIlluminants
    *
    */
   public static CIEIlluminant[] getIlluminants()
   {
      // Polls every 100 ms until the illuminant list exists and is marked loaded.
      if ((null == illuminants) || !illuminantsLoaded) {
         do {
            try {
               Thread.sleep (100);
            } catch (InterruptedException ioe) {
               ioe.printStackTrace ();
            }
         } while ((null == illuminants) || !illuminantsLoaded);
      }
      // Returns a new array on each call, so indexes stay stable only while the stored list is
      // unchanged.
      return (CIEIlluminant[])illuminants.toArray(new CIEIlluminant[0]);
   }

   /** 
    * get the number of illuminants providing by the api
    *
    * @return the number of illuminants 
    */
   public static int getNumberOfIlluminants()
   {
      // Blocks until the illuminants are loaded.
      return getIlluminants().length;
   }

   /**
    * method to retrieve
    * an CIEIlluminant at the given index of an array
    * of all possible CIEIlluminants.
    *
    * @param index		an index into the array of illuminants that are
    *				defined by CIE constants
    *
    * @return illuminant	a CIEIlluminant referred to by the given index
    *				null if index does not refer to a CIEIlluminant
    *
    */
   public static CIEIlluminant getCIEIlluminantByIndex(int index)
   {
      CIEIlluminant[] illuminantArray = getIlluminants();
      // An out-of-range index, including a negative one, returns null instead of throwing.
      if ((index < illuminantArray.length) && (index >= 0))
         return illuminantArray[index];
      else
         return null;
   }

   /**
    * method to retrieve an Illuminant, not CIEIlluminant by index.
    * no distinction between the two is made when retrieving
    * by index.
    *
    * @param	index	a reference to an Illuminant specified in an array
    *
    * @return	Illuminant	the Illuminant whose index was passed in
    */
   public static Illuminant getIlluminantByIndex(int index)
   {
      return (Illuminant)getCIEIlluminantByIndex(index);
   }

   /**
    * method to retrieve an observer by name
    *
    * @param name	name of observer to retrieve
    *
    * @return observer	CIEObserver corresponding to the
    *			name given to the method;
    *			null if a match is not found
    *
    */
   public static CIEObserver getObserver(String name)
   {
      // getShortDescription returns the bundle-localised name when a bundle entry exists. name
      // must match that text, ignoring case. The first match wins, and null is returned when none
      // matches.
      CIEObserver[] obs = getObservers();
      for (int i = 0; i < obs.length; i++)
         if (obs[i].getShortDescription().compareToIgnoreCase(name) == 0)
            return obs[i];
         
      return null;
   }

   /**
    * method to retrieve an array of all available CIEObservers
    *
    * @return observers	an array of all available CIEObservers
    *
    */
   public static CIEObserver[] getObservers()
   {
      // Polls every 100 ms until the observer list exists and is marked loaded.
      if ((null == observers) || !observersLoaded) {
         do {
            try {
               Thread.sleep(100);
            } catch (InterruptedException ioe) {
               ioe.printStackTrace ();
            }
         } while ((null == observers) || !observersLoaded);
      }
      return (CIEObserver[])observers.toArray(new CIEObserver[0]);
   }

   /**
    * method to get the number of available CIEObservers
    *
    * @return int	The number of CIEObservers defined as CIE standards
    *
    */
   public static int getNumberOfObservers()
   {
      return getObservers().length;
   }

   /**
    * method to return the observer located at the specified index
    * in an array of observers.
    *
    * @param index		index of desired CIEObserver
    *
    * @return observer	CIEObserver whose index is passed in
    *				as an argument.
    *
    */
   public static CIEObserver getCIEObserverByIndex(int index)
   {
      CIEObserver[] observerArray = getObservers();
      // An out-of-range index, including a negative one, returns null instead of throwing.
      if ((index < observerArray.length) && (index >= 0))
         return observerArray[index];
      else
         return null;
   }

   public static void loadAllConstants ()
   {
   }
   
   /**
    * The groups load one after another in this order. A getter for a later group therefore also
    * waits for every earlier group to finish.
    */
   private static void loadConstants () 
   {
      loadIlluminants ();
      loadObservers ();
      loadDaylightSPDFactors();
      loadTestColorSamples ();
   }
   
   private static void loadIlluminants ()
   {
      // Created before the try, so the error message and the getters always see a list, even when
      // loading fails.
      illuminants = new Vector ();
      try {
         // The bundle key names an index resource. A missing key throws MissingResourceException,
         // which is handled below. A missing resource gives null, and the list stays empty.
         InputStream illuIndex =
                  CIEConstants.class.getResourceAsStream (
                     ResourceBundle.getBundle 
                        ("com.ralvadex.spam.constants.Bundle")
                           .getString ("FILE_illuminant_index_file"));
                           
         if (null != illuIndex) {
         
            InputStreamReader isr = new InputStreamReader (illuIndex);
            BufferedReader lines = new BufferedReader (isr);
            try {
            
            // Each line of the index names a zipped constant resource. Lines naming resources that
            // cannot be found are skipped.
            while (lines.ready ()) {
               
               String filename = lines.readLine ();
               InputStream entry =
                  CIEConstants.class.getResourceAsStream (filename);
                  
               if (null != entry) {                  
                  ZipInputStream zis = new ZipInputStream (entry);
                  CIEConstantFileReader reader = new CIEConstantFileReader ();
                  reader.openStream (zis);
                  
                  // A constant may be a single illuminant or an array of them. Constants of any
                  // other type are ignored.
                  for (int i = 0; i < reader.getNumberOfConstants (); i++) {
                     Object constant = reader.readConstant (i);
                     if (constant instanceof CIEIlluminant) {
                        CIEIlluminant illu = (CIEIlluminant)constant;
                        illuminants.add (illu);
                     }
                     else if (constant instanceof CIEIlluminant[]) {
                        CIEIlluminant illus[] = (CIEIlluminant[])constant;
                        for (int k = 0; k < illus.length; k++)
                           illuminants.add (illus[k]);
                     }
                  }

                  reader.close ();
               }
            }
            } finally {
               lines.close ();
            }
         }
      } catch (IOException ioe) {
         ioe.printStackTrace ();
         System.err.println ("Failed to load illuminant files: " + ioe.getMessage ());
         // Reports how many illuminants were kept before the failure. Those entries remain
         // available.
         System.err.println ("had read " + illuminants.size () + " before error");
      } catch (MissingResourceException mre) {
         mre.printStackTrace ();
         System.err.println ("Failed to find illuminant resources: " + mre.getMessage ());
      } finally {
         // Marks loading finished whether it succeeded, failed or found nothing.
         illuminantsLoaded = true;
      }
   }
 
   private static void loadObservers ()
   {      
      observers = new Vector ();
      try {
         InputStream obsIndex = 
                  CIEConstants.class.getResourceAsStream 
                     (java.util.ResourceBundle.getBundle 
                        ("com.ralvadex.spam.constants.Bundle")
                           .getString ("FILE_observer_index_file"));
                           

         if (null != obsIndex) {
            InputStreamReader isr = new InputStreamReader (obsIndex);
            BufferedReader lines = new BufferedReader (isr);
            try {
            
            while (lines.ready ()) {
              
                  String filename = lines.readLine ();
                  InputStream entry =
                     CIEConstants.class.getResourceAsStream (filename);
                  
                  if (null != entry) {            
                     ZipInputStream zis = new ZipInputStream (entry);
                     CIEConstantFileReader reader = new CIEConstantFileReader ();
                     reader.openStream (zis);
                     
                     for (int i = 0; i < reader.getNumberOfConstants (); i++) {
                        Object constant = reader.readConstant (i);
                        // A constant may be a single observer or an array of them. Constants of
                        // any other type are ignored.
                        if (constant instanceof CIEObserver) {
                           CIEObserver obs = (CIEObserver)constant;
                           observers.add (obs);
                        }
                        else if (constant instanceof CIEObserver[]) {
                           CIEObserver[] obsArray = (CIEObserver[])constant;
                           for (int j = 0; j < obsArray.length; j++)
                              observers.add (obsArray[j]);
                        }
                     }
      
                     reader.close ();
                  }
            }
            } finally {
               lines.close ();
            }
         }
      } catch (IOException ioe) {
         ioe.printStackTrace ();
         System.err.println ("Failed to load observer files: " + ioe.getMessage ());
         System.err.println ("had read " + observers.size () + " before error");
      } catch (MissingResourceException mre) {
         mre.printStackTrace ();
         System.err.println ("Failed to find observer resources: " + mre.getMessage ());
      } finally {
         // Marks loading finished whether it succeeded, failed or found nothing.
         observersLoaded = true;
      }
   }
 
   /**
    * No empty default is created here. daylightSPDFactors is assigned only when a constant of that
    * type is read.
    */
   private static void loadDaylightSPDFactors ()
   {
      try {
         InputStream spdIndex = 
                  CIEConstants.class.getResourceAsStream (java.util.ResourceBundle.getBundle ("com.ralvadex.spam.constants.Bundle").getString ("FILE_daylightspd_index_file"));

         if (null != spdIndex) {
            InputStreamReader isr = new InputStreamReader (spdIndex);
            BufferedReader lines = new BufferedReader (isr);
            try {
            
            while (lines.ready ()) {
               
               String filename = lines.readLine ();
               InputStream entry =
                  CIEConstants.class.getResourceAsStream (filename);
                  
               if (null != entry) {                  
                  ZipInputStream zis = new ZipInputStream (entry);
                  CIEConstantFileReader reader = new CIEConstantFileReader ();
                  reader.openStream (zis);
                  
                  for (int i = 0; i < reader.getNumberOfConstants (); i++) {
                     Object constant = reader.readConstant (i);
                     // When several files hold factors, the last one read replaces the earlier
                     // ones.
                     if (constant instanceof CIEDaylightSPDFactors)
                        daylightSPDFactors = (CIEDaylightSPDFactors)constant;
                  }

                  reader.close ();
               }
            }
            } finally {
               lines.close ();
            }
         }
      } catch (java.io.IOException ioe) {
         ioe.printStackTrace ();
         System.err.println ("Failed to load daylight SPD files: " + ioe.getMessage ());
      } catch (MissingResourceException mre) {
         mre.printStackTrace ();
         System.err.println ("Failed to find daylight SPD resources: " + mre.getMessage ());
      } finally {
         // Marks loading finished whether or not any factors were found.
         spdFactorsLoaded = true;
      }
   }
   
   private static void loadTestColorSamples () 
   {
      testColorSamples = new Vector ();
      try {
         InputStream tcsIndex = 
                  CIEConstants.class.getResourceAsStream 
                     (java.util.ResourceBundle.getBundle 
                        ("com.ralvadex.spam.constants.Bundle")
                           .getString ("FILE_test_color_sample_index_file"));
                           

         if (null != tcsIndex) {
            InputStreamReader isr = new InputStreamReader (tcsIndex);
            BufferedReader lines = new BufferedReader (isr);
            try {
            
            while (lines.ready ()) {
              
                  String filename = lines.readLine ();
                  InputStream entry =
                     CIEConstants.class.getResourceAsStream (filename);
                  
                  if (null != entry) {            
                     ZipInputStream zis = new ZipInputStream (entry);
                     CIEConstantFileReader reader = new CIEConstantFileReader ();
                     reader.openStream (zis);
                     
                     for (int i = 0; i < reader.getNumberOfConstants (); i++) {
                        Object constant = reader.readConstant (i);
                        // A constant may be a single sample or an array of them. Constants of any
                        // other type are ignored.
                        if (constant instanceof CIETestColorSample)
                           testColorSamples.add (constant);
                        else if (constant instanceof CIETestColorSample[]) {
                           CIETestColorSample[] tcsArray = (CIETestColorSample[])constant;
                           for (int z = 0; z < tcsArray.length; z++) 
                              testColorSamples.add (tcsArray[z]);
                        }
                     }

                     reader.close ();
                  }
            }
            } finally {
               lines.close ();
            }
         }
      } catch (IOException ioe) {
         ioe.printStackTrace ();
         System.err.println ("Failed to load TCS files: " 
                                   + ioe.getMessage ());
      } catch (MissingResourceException mre) {
         mre.printStackTrace ();
         System.err.println ("Failed to find TCS resources: " 
                                   + mre.getMessage ());
      } finally {
         // Marks loading finished whether it succeeded, failed or found nothing.
         testColorSamplesLoaded = true;
      }
   }
}
