package com.ralvadex.spectralprocessing;

import com.ralvadex.highrestiming.HighResTimeStamp;

/**
 * Generic structure which will identify spectrum data (special
 * spectrum) by its source class and a serial number.
 * 
 * <br></br>
 * 
 * This class also tags the time stamp, when the certificate was created with 
 * a high resolution time stamp.
 * 
 */
public class 
			SpectrumCertificate
					extends NodeGraphCertificate
{
	// Internal variables.
	private int 					serialNumber;
	/**
	 * This class has its own serialNumber; the parent's private one is separate and never read
	 * here.
	 */
	private Class 					clazz;
	private HighResTimeStamp		timestamp;
	
	/**
	 * Creates a new SpectrumCertificate.
	 *
	 * @param newClass  - the source ProcessNode class
	 * @param serialNumber  - a serial number used to identify the ProcessNode
     * from within a peer group (Spectrometer object)
	 * 
	 */
	public 
			SpectrumCertificate(Class newClass,int serialNumber)
	{
		// Takes a fresh global serial in the parent, unrelated to the serialNumber argument.
		super(false);

		this.clazz = newClass;
		this.serialNumber = serialNumber;
		this.timestamp = new HighResTimeStamp();
	}

	/**
	 * Creates a new SpectrumCertificate from an existing certificate.
	 *
	 * @param template 
	 * 
	 */
	public 
			SpectrumCertificate(SpectrumCertificate template)
	{
		// A copy is transient in the parent but keeps the template's class and source id. Its
		// timestamp is new, not copied.
		super(true);

		this.clazz = template.clazz;
		this.serialNumber = template.serialNumber;
		this.timestamp = new HighResTimeStamp();
	}

	/**
	 * Returns the source ProcessNode class.
	 *
	 * @return the source ProcessNode class
	 * 
	 */
	public Class 
				getSourceClass()
	{
		return clazz;
	}
	
	/**
	 * Returns the id of this certificate within its source class.
	 *
	 * @return the id of this certificate within its source class
	 * 
	 */
	public int 
			getSourceID()
	{
		return serialNumber;	
	}
	
	/**
	 * Returns the timestamp when this certificate was created.
	 *
	 * @return the timestamp when this certificate was created
	 * 
	 */
	public HighResTimeStamp 
						getTimestamp()
	{
		return timestamp;
	}
	
	/**
	 * Compares this class's serialNumber, not the parent's, and the class by reference. A copy
	 * therefore equals its template. The timestamp is ignored.
	 */
	public boolean 
			equals(Object o)
	{
		if(o instanceof SpectrumCertificate) {
			SpectrumCertificate certificate = (SpectrumCertificate)o;
			if(serialNumber == certificate.serialNumber && clazz == certificate.clazz) {
				return true;
			}
		}
		return false;
	}
}
