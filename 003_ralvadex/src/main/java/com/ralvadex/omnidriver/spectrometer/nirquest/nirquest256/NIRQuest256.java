package com.ralvadex.omnidriver.spectrometer.nirquest.nirquest256;

import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Configuration;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.nirquest.NIRQuest;

import java.io.IOException;

/**
 * A communication routine is used to interface to the NIRQuest-256 spectrometers.
 * Also the handling of the proper configuration of the spectrometer.
 */
public class NIRQuest256
    extends NIRQuest
{
    /**
     * <code>NIRQuest256.scoreboard</code> is the unique array of <code>Spectrometer</code> objects connected and currently open.
     */
    static Spectrometer scoreboard[] = new Spectrometer[64];

/**
 * <code>NIRQuest256.getScoreboard</code> returns the unique array of <code>Spectrometer</code> objects connected and currently open.
 * @return the static variable <code>scoreboard</code>
 */
    protected Spectrometer[] getScoreboard()
    {
 	// Each model class keeps its own static table of 64 slots, so all instances of this model
 	// share one table that other models never see.
 	return scoreboard;   	    
    }
    	
/**
 * This is the default constructor for the <code>NIRQuest256</code> class.
 * @throws IOException
 */
    public NIRQuest256()
    throws java.io.IOException
    {
        //
        // See if we can open a spectrometer
        //
        try
        {
            // Set the sets of USB endpoints
            setEndpoints();
            
            // open the next available USB device
            openNextUnclaimedUSB();
        }
        catch (Exception e)
        {
        } // Not concerned. Save it for when a spectrometer is available.
    }

/**
 * This constructor opens the spectrometer at the given index.
 * @param specNumber
 * @throws IOException
 */
    public NIRQuest256(int specNumber)
    throws java.io.IOException
    {
        // Set the sets of USB endpoints
        setEndpoints();
        
        // Attempt to open
        openSpectrometer(specNumber);
    }

/**
 * <code>NIRQuest256.openSpectrometer</code> opens the NIRQuest-256  with address <code>specNumber</code>.
 * @param specNumber
 * @throws IOException
 */
    public void openSpectrometer(int specNumber)
    throws java.io.IOException
    {
        // Physical spectrometer parameters needed for a read request.  THIS MUST BE THE
        // FIRST CODE EXECUTED IN openSpectrometer TO ESTABLISH WHICH SPECTROMETER
        // THIS IS TO BE A REPLICA OF:
        integrationTimeMinimum    = 1000;      // absolute, in microseconds (mis) (= 1.0 ms)
        // 1600000000 µs is 1,600,000 steps of the 1000 µs base, and it stays below the Java int
        // limit of 2,147,483,647.
        integrationTimeMaximum    = 1600000000;// absolute, in mis (= 1600.0 s).
        integrationTimeIncrement  = 1000;      // absolute, in mis (= 1.0 ms)
        integrationTimeBase       = 1000;      // absolute, in mis (= 1.0 ms)
        numberOfCCDPixels         = 256;       // absolute
        numberOfDarkCCDPixels     = 0;         // absolute to CCDStartPixel index
        maxIntensity              = 65535;     // absolute
        // Two bytes per pixel plus one more: 256 × 2 + 1 = 513 bytes for one read.
        pipeSize                  = numberOfCCDPixels*2+1;
        // Sized from pipeSize, so it must come after pipeSize and numberOfCCDPixels are set.
        rawData                   = new byte[pipeSize];
        benchSlot                 = 0x0F;
        // This model fills spectrometerConfigSlot with 0x10, where the NIR classes fill
        // detectorSerialNumberSlot instead.
        spectrometerConfigSlot    = 0x10;
        
        // Open the physical USB spectrometer
        productID = 4136;
        usb.openDevice(vendorID, productID, specNumber);
        // Assigned only after openDevice returns, so a failed open leaves the previous index in
        // place.
        deviceIndex = specNumber;
        
        // Configure
        initialize();
        getFirmwareVersion();
        
        // Only one slot exists, so channelIndex must be 0 here or the next line throws
        // ArrayIndexOutOfBoundsException.
        channels = new SpectrometerChannel[1];
        channels[channelIndex] = new SpectrometerChannel(this, new Coefficients(), channelIndex);
    	
        logger.fine("NIRQuest-256 has been opened at index "+specNumber);
        
        // Read the device configuration
        super.initFeatures(usb);       
        // Read once and cached in the field, after super.initFeatures, which is called explicitly
        // so that any override of initFeatures is skipped.
        saturationIntensity = getSaturationIntensity();

        // Apply the default high gain setting
      	setHighGain(getHighGainDefault());
      	
        // Finish construction
        finishConstruction();

        // Create a configuration object for this spectrometer
        configuration = new Configuration(this);
    }

	private static String __extern__ = "__extern__\n<init>,()V\n<init>,(I)V\nopenSpectrometer,(I)V\n";
}
