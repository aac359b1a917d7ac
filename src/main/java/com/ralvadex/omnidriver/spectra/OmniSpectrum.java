package com.ralvadex.omnidriver.spectra;

import com.ralvadex.highrestiming.HighResTimeStamp;
import com.ralvadex.spectralprocessing.SpectrumCertificate;

import java.util.Vector;

/**
 * The data associated with a single sample.
 * Contains array of pixel values and timing information.
 * 
 */
public class OmniSpectrum extends SpectrometerChannelInfo
{

	/** True if the spectrum is saturated. */
	private boolean saturated;
	
	/** integration time. */
	private int integrationTime;
	
	/** true if strobe trigger is enabled. */
	private boolean strobeEnabled;
	
	/** strobe delay. */
	private int strobeDelay;
	
	/** The pixel value for this sample spectrum. */
	private double[] pixelValues;
	
	/** The timestamp for the beginning of this sample. */
	private HighResTimeStamp acquisitionTime;
	
	/** The boxcar value for smoothing this sample. */
	private int boxcarWidth;
	
	/** The scans to average value for the collection of this sample. */
	private int scansToAverage;
	
	/** Indicates whether to correct for electrical dark in this sample. */
	private boolean correctForElectricalDark;
	  /** Indicates whether to correct for the known non-linearity of the channel. */
    private boolean correctForNonLinearity;
    
    /** Indicates whether to correct for stray light. */
    private boolean correctForStrayLight;

    /** Indicates whether spectra should be rotated at 180 degrees */
    private boolean rotationEnabled;
    
    /** A vector of spectrum certificate that accompany this sample spectrum. */
    private Vector certificates;
    
    /** user name for this spectrum */
    private String userName;
    
	/**
	 * Creates a new instance of OmniSpectrum copying all values from another
	 * OmniSpectrum. The pixel values and the certificates collection are shared.
	 * 
	 * @param omniSpectrum The spectrum to copy.
	 */
	public OmniSpectrum(OmniSpectrum omniSpectrum) {
	    // A shallow copy: pixelValues, acquisitionTime and certificates end up as the same objects
	    // in both instances.
	    super (omniSpectrum);		
		// Copy dynamic spectrum data parameters.
        saturated = omniSpectrum.saturated;
        integrationTime = omniSpectrum.integrationTime;
        strobeEnabled = omniSpectrum.strobeEnabled;
        strobeDelay = omniSpectrum.strobeDelay;
        // The array is shared, so a write to one spectrum's pixels shows in the other.
        pixelValues = omniSpectrum.pixelValues;
        acquisitionTime = omniSpectrum.acquisitionTime;
        boxcarWidth = omniSpectrum.boxcarWidth;
        scansToAverage = omniSpectrum.scansToAverage;
        correctForElectricalDark = omniSpectrum.correctForElectricalDark;
        correctForNonLinearity = omniSpectrum.correctForNonLinearity;
        correctForStrayLight = omniSpectrum.correctForStrayLight;
        rotationEnabled  = omniSpectrum.rotationEnabled ;    
        // The same Vector is used by both instances. A certificate added to either appears in
        // both; use getCopyWithUniqueCertificates to separate them.
        certificates = omniSpectrum.certificates;
        // Strings are immutable, so sharing this reference cannot change either instance.
        userName = omniSpectrum.userName;
	}

	/**
	 * Creates a new instance of OmniSpectrum by copying the fixed information
	 * (not date related) from the Channel Information parameter.
	 * 
	 * @param spectrometerChannelInfo The extended information about a channel that does
	 * not change based upon sample processing.
	 */
	public OmniSpectrum(SpectrometerChannelInfo spectrometerChannelInfo) {
	    super (spectrometerChannelInfo);
		saturated = false;
        integrationTime = 0;
        strobeEnabled = false;
        strobeDelay = 0;
        // A zero-length array rather than null, so getPixelValues().length and toString work and
        // report 0 pixels.
        pixelValues = new double[0];
        acquisitionTime = new HighResTimeStamp();
        boxcarWidth = 0;
        scansToAverage = 0;
        correctForElectricalDark = false;
        correctForNonLinearity = false;
        correctForStrayLight = false;
        rotationEnabled  = false;
        certificates = new Vector();
        // An empty string rather than null.
        userName = new String();
	}
    
    /**
     * Creates a new instance of OmniSpectrum.
     * 
     * @param spectrometerChannelInfo Indicates the spectrometer that recorded this spectrum and
     * information about how the spectrometer is currently configured.
     * @param spectrum The spectrum captured from the spectrometer.
     * @param saturated True if any pixel in the spectrum is saturated.
     * @param integrationTime The amount of time that the pixels are integrated.
     * @param acquisitionTime The High Resolution timestamp that represents the beginning of the sample.
     * @param boxcarWidth The width value to use for smoothing.
     * @param scansToAverage The number of scans to average.
     * @param correctForElectricalDark True if the electrical dark should be used in processing.
     * @param correctForNonLinearity True if the pixel values should be corrected for the non-linearity of the channel.
     * @param correctForStrayLight True if the pixel values should be corrected for stray light.
     * @param strobeEnabled Is strobe enabled for this sample.
     * @param strobeDelay The amount of delay to include after triggering the strobe.
     * @param rotationEnabled True if spectra should be rotated at 180 degrees.
     * @param userName The user name for this spectrum.
     */
    public OmniSpectrum(SpectrometerChannelInfo spectrometerChannelInfo, double[] spectrum, boolean saturated, int integrationTime,
            HighResTimeStamp acquisitionTime, int boxcarWidth, int scansToAverage, boolean correctForElectricalDark,
            boolean correctForNonLinearity,
            boolean correctForStrayLight,
            boolean strobeEnabled, int strobeDelay,
            boolean rotationEnabled, 
            String userName) 
    {
        super(spectrometerChannelInfo);

        // Copy dynamic spectrum data parameters.
        this.saturated = saturated;
        this.integrationTime = integrationTime;
        this.strobeEnabled = strobeEnabled;
        this.strobeDelay = strobeDelay;
        // The caller's array is stored by reference, not copied. Later writes to it change this
        // spectrum.
        pixelValues = spectrum;
        // Stored as given, so a null timestamp is kept as null.
        this.acquisitionTime = acquisitionTime;
        this.boxcarWidth = boxcarWidth;
        this.scansToAverage = scansToAverage;
        this.correctForElectricalDark = correctForElectricalDark;
        this.correctForNonLinearity = correctForNonLinearity;
        this.correctForStrayLight = correctForStrayLight;
        this.rotationEnabled  = rotationEnabled;     
        this.userName = userName;
        // Always starts with an empty certificate list; certificates are not taken from the
        // arguments.
        this.certificates = new Vector();
    }

    /**
     * Clones the OmniSpectrum.  The new instance will have new certificates collection
     * that can be changed without affecting the original instance.
     * @return the new instance of OmniSpectrum with its own copy of the certificates collection
     */
    public OmniSpectrum getCopyWithUniqueCertificates() {
        // The copy constructor still shares pixelValues and acquisitionTime; only the certificate
        // list is replaced below.
        OmniSpectrum os = new OmniSpectrum(this);
        // A new list holding the same certificate objects. Adding or removing on os leaves this
        // spectrum's list alone, but changing a certificate object affects both.
        os.certificates = new Vector(os.certificates);
        return os;
    }
	
	public boolean isSaturated()
    {
        return saturated;
    }

	public void setSaturated(boolean saturated)
    {
        this.saturated = saturated;
    }

	public int getIntegrationTime()
    {
        return integrationTime;
    }

	public void setIntegrationTime(int integrationTime)
    {
        this.integrationTime = integrationTime;
    }

	public boolean isStrobeEnabled()
    {
        return strobeEnabled;
    }

	public void setStrobeEnabled(boolean strobeEnabled)
    {
        this.strobeEnabled = strobeEnabled;
    }

	public int getStrobeDelay()
    {
        return strobeDelay;
    }

	public void setStrobeDelay(int strobeDelay)
    {
        this.strobeDelay = strobeDelay;
    }

	public double[] getPixelValues()
    {
        return pixelValues;
    }

	/**
	 * Stores the reference. A null here makes toString fail.
	 */
	public void setPixelValues(double[] pixelValues)
    {
        this.pixelValues = pixelValues;
    }

	public HighResTimeStamp getAcquisitionTime()
    {
        return acquisitionTime;
    }

	public void setAcquisitionTime(HighResTimeStamp acquisitionTime)
    {
        this.acquisitionTime = acquisitionTime;
    }

	public int getBoxcarWidth()
    {
        return boxcarWidth;
    }

	public void setBoxcarWidth(int boxcarWidth)
    {
        this.boxcarWidth = boxcarWidth;
    }

	public int getScansToAverage()
    {
        return scansToAverage;
    }

	public void setScanToAverage(int scansToAverage)
    {
        this.scansToAverage = scansToAverage;
    }

	public boolean isCorrectForElectricalDark()
    {
        return correctForElectricalDark;
    }

	public void setCorrectForElectricalDark(boolean sampleProcessing)
    {
        this.correctForElectricalDark = sampleProcessing;
    }

    public boolean isCorrectForNonLinearity()
    {
        return correctForNonLinearity;
    }

    public void setCorrectForNonLinearity(boolean sampleProcessing)
    {
        this.correctForNonLinearity = sampleProcessing;
    }

    public boolean isCorrectForStrayLight()
    {
        return correctForStrayLight;
    }

    public void setCorrectForStrayLight(boolean sampleProcessing)
    {
        this.correctForStrayLight = sampleProcessing;
    }
    
    public boolean isRotationEnabled(){
        return rotationEnabled;
    }
    
    public void setRotationEnabled(boolean enabled){
        rotationEnabled = enabled;
    }
    
    /**
     * @return the user name for this spectrum
     */
    public String getUserName() {
        return userName;
    }

    /**
     * @param string the user name for this spectrum
     */
    public void setUserName(String string) {
        userName = string;
    }

    /**
     * Fetch the vector of spectrum certificates that accompany this spectrum.
     * Use care when messing with the contents of the certificates since those objects
     * might be shared with other spectrum.
     *  
     * @return vector of spectrum certificates
     */
    public Vector getCertificates() {
        // Returns the live Vector. Adding through it skips the copy that addCertificate makes.
        return certificates;
    }
    
    /**
     * Add a copy of a spectrum certificate to this spectrum.
     * @param cert the certificate to copy and add
     */
    public void addCertificate( SpectrumCertificate cert) {
        // Stores a new SpectrumCertificate built from cert, not cert itself.
        certificates.add(new SpectrumCertificate(cert));
    }
    
    /**
     * Returns a simple string description of the spectrum.
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // getPixelValues().length throws NullPointerException if the pixel array was set to null.
        return "OmniSpectrum: \nIntegration time: " + this.getIntegrationTime() + 
            "\nNumber of pixels: " + this.getPixelValues().length + 
            "\nScans to average: " + this.getScansToAverage();
    }
}
