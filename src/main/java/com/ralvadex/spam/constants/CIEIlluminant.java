package com.ralvadex.spam.constants;

/**
 * The <code>CIEIlluminant</code> class is an <code>Illuminant</code> class
 * which encompasses all CIE defined Illuminants.  It differs
 * from the Illuminant superclass by providing a reference String, 
 * which in the case of CIE illuminants refers to a citation for
 * the results of the CIE illuminants.
 */
public class CIEIlluminant extends Illuminant
{

   /** 
    * Reference to source of reference for the Illuminant.  For CIE illuminants,
    * this reference refers to the device or technique that approximates
    * the CIE spectral power distribution for the illuminant in question.
    */
   private String reference = null;

   /**
    * Default constructor - This method is declared private to preclude the creation
    * of a CIEIlluminant with none of the required data members.
    */
   private CIEIlluminant(){}

   /**
    * Constructor for a CIEIlluminant object.
    *
    * @param wl				spectral wavelengths associated with the spd values
    * @param values			light energy as defined by the SPD of the illuminant
    * @param shortDescOrLocalizer	short name for the illuminant
    * @param longDescOrLocalizer	long name describing the function of the illuminant
    * @param sourceReference		reference describing how the illuminant spd was created or approximated
    */
   public CIEIlluminant(double[] wl, 
                        double[] values,
                        String shortDescOrLocalizer,
                        String longDescOrLocalizer,
                        String sourceReference)
   {
      // The wavelengths, values and both descriptions go to the Illuminant constructor. Only the
      // reference is kept by this class.
      super(wl, values, shortDescOrLocalizer, longDescOrLocalizer);
      // Stored as given and may be null. It adds no checks on the illuminant data.
      reference = sourceReference;
   }

   /**
    * retrieve the reference of this CIE illuminant - the reference
    * contains information regarding how the CIE illuminant spd was 
    * created or approximated
    *
    * @return reference 	 refernce string for the approximation of the CIE illuminant by 
    *				some known technique.
    */
   public String getReference()
   {
      // May be null when the constructor received null.
      return reference;
   }
}
