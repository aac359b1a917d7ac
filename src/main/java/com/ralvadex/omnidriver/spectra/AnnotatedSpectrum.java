package com.ralvadex.omnidriver.spectra;

import com.ralvadex.highrestiming.HighResTimeStamp;

/**
 * A class to store the data associated with one channel of a spectrometer.
 * 
 */
public class AnnotatedSpectrum {

    //Pixel element values
    private double []pixels;
    
    //Wavelength values
    private double []wavelengths;
    
    //True if the spectrum is saturated
	private boolean isSaturated;
	
	//integration time
	private int integrationTime;
	
	//true if strobe trigger is enabled
	private boolean isStrobeEnabled;
	
	//timestamp
	private HighResTimeStamp timestamp;
	
	//boxcar value
	private int boxcarWidth;
	
	//scans to average value
	private int scansToAverage;
	
	//true if electrical dark is to be corrected
	private boolean correctForElectricalDark;
	  /** Indicates whether to correct for the known non-linearity of the channel. */
    private boolean correctForNonLinearity;
    
    /** Indicates whether to correct for stray light. */
    private boolean correctForStrayLight;

    /** Indicates whether spectra should be rotated at 180 degrees */
    private boolean rotationEnabled;

    /** The serial number of the spectrometer to which this channel information belongs. */
    private String spectrometerSerialNumber;
    
    /** The channel number for the associated channel information. */
    private int channelNumber;
    
    /** user name for this spectrum */
    private String userName;

    /**
     * Creates a new instance of AnnotatedSpectrum, copying the pixel and
     * wavelength arrays, the timestamp and the strings passed in.
     */
    public AnnotatedSpectrum(double[] pixelArrayArgument, double[] wavelengthArrayArgument, boolean isSaturatedArgument,int integrationTimeArgument,
            boolean isStrobeEnabledArgument, HighResTimeStamp timestampArgument, int boxcarWidthArgument,
            int scansToAverageArgument, boolean correctForElectricalDarkArgument, boolean correctForNonLinearityArgument,
            boolean correctForStrayLightArgument, boolean rotationEnabledArgument, String spectrometerSerialNumberArgument,
            int channelNumberArgument, String userNameArgument) 
    {
        // Copy dynamic spectrum data parameters.
        pixels = new double[pixelArrayArgument.length];
        int index;
        // Copies element by element, so later writes to the caller's array do not reach this
        // spectrum. A null array has already failed with NullPointerException at the length read
        // above.
        for (index = 0; index < pixels.length; index++) {
            pixels[index] = pixelArrayArgument[index];
        }
        
        // The wavelength array's length is taken on its own. Nothing checks that it matches the
        // pixel count.
        wavelengths = new double[wavelengthArrayArgument.length];
        for (index = 0; index<wavelengths.length; index++)
        {
            wavelengths[index] = wavelengthArrayArgument[index];
        }
        
        isSaturated = isSaturatedArgument;
        integrationTime = integrationTimeArgument;
        isStrobeEnabled = isStrobeEnabledArgument;
        // A new HighResTimeStamp is built from the argument rather than keeping the caller's
        // reference.
        timestamp = new HighResTimeStamp(timestampArgument);
        boxcarWidth = boxcarWidthArgument;
        scansToAverage = scansToAverageArgument;
        correctForElectricalDark = correctForElectricalDarkArgument;
        correctForNonLinearity = correctForNonLinearityArgument;
        correctForStrayLight = correctForStrayLightArgument;
        rotationEnabled  = rotationEnabledArgument ;     
        // new String(...) throws NullPointerException for a null argument. Both the serial number
        // and the user name must therefore be non-null.
        spectrometerSerialNumber = new String(spectrometerSerialNumberArgument);
        channelNumber = channelNumberArgument;
        userName = new String(userNameArgument);
    }

    
    public int getBoxcarWidth()
    {
        return boxcarWidth;
    }
    
    public int getChannelNumber() 
    {
        return channelNumber;
    }

    /**
     * Returns the stored array itself, not a copy. Writes by the caller change this spectrum.
     */
    public double[] getChannelWavelengths()
    {
        return wavelengths;
    }
    
    public boolean getCorrectForElectricalDark()
    {
        return correctForElectricalDark;
    }
    
    public boolean getCorrectForNonLinearity()
    {
        return correctForNonLinearity;
    }
    
    public boolean getCorrectForStrayLight()
    
    {
        return correctForStrayLight;
    }
    
    public boolean isSaturated()
    {
        return isSaturated;
    }
    
    public boolean isStrobeEnabled()
    {
        return isStrobeEnabled;
    }
    
    /**
     * Returns the stored array, so the copy made in the constructor protects only against the
     * caller's original array.
     */
    public double[] getPixelValues() 
    {
        return pixels;
    }
    
    public HighResTimeStamp getAcquisitionTime() 
    {
        return timestamp;
    }

    public int getIntegrationTime() 
    {
        return integrationTime;
    }

    public int getScansToAverage() 
    {
        return scansToAverage;
    }

    /**
     * Returns the serial number of the spectrometer from which this spectrum
     * was collected.
     * 
     * @return the spectrometer serial number
     */
    public String getSpectrometerSerialNumber()
    {
        return spectrometerSerialNumber;
    }

    /**
     * Returns the user name stored in the metadata for the spectrum
     * @return a String indicating the user who recorded the spectrum
     */
    public String getUserName(){
        return userName;
    }    

}
