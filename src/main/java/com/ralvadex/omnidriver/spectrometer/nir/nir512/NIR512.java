package com.ralvadex.omnidriver.spectrometer.nir.nir512;

import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Configuration;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.nir.NIR;

import java.io.IOException;

/**
 * A communication routine is used to interface to the NIR512 spectrometers.
 */
public class NIR512
    extends NIR
{
    /**
     * <code>NIR512.scoreboard</code> is the unique array of <code>Spectrometer</code> objects connected and currently open.
     */
    static Spectrometer scoreboard[] = new Spectrometer[64];

/**
 * <code>NIR512.getScoreboard</code> returns the unique array of <code>Spectrometer</code> objects connected and currently open.
 * @return the static variable <code>scoreboard</code>
 */
    protected Spectrometer[] getScoreboard()
    {
 	// Each model class keeps its own static table of 64 slots, so all instances of this model
 	// share one table that other models never see.
 	return scoreboard;   	    
    }
    	
/**
 * This is the default constructor for the <code>NIR512</code> class.
 * @throws IOException
 */
    public NIR512()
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
    public NIR512(int specNumber)
    throws java.io.IOException
    {
        // Set the sets of USB endpoints
        setEndpoints();
        
        // Attempt to open
        openSpectrometer(specNumber);
    }

/**
 * <code>NIR512.openSpectrometer</code> opens the NIR512 with address <code>specNumber</code>.
 * @param specNumber
 * @throws IOException
 */
    public void openSpectrometer(int specNumber)
    throws java.io.IOException
    {
        // Physical spectrometer parameters needed for a read request.  THIS MUST BE THE
        // FIRST CODE EXECUTED IN openSpectrometer TO ESTABLISH WHICH SPECTROMETER
        // THIS IS TO BE A REPLICA OF:
        integrationTimeMinimum    = 1000;     // absolute, in microseconds (mis) (= 1.0 ms)
        // 65535000 µs is 65535 steps of the 1000 µs base, the largest count that fits in 16 bits.
        integrationTimeMaximum    = 65535000; // absolute, in mis (= 65.535 s).
        integrationTimeIncrement  = 1000;     // absolute, in mis (= 1.0 ms)
        integrationTimeBase       = 1000;     // absolute, in mis (= 1.0 ms)
        numberOfCCDPixels         = 512;      // absolute
        numberOfDarkCCDPixels     = 0;        // absolute to CCDStartPixel index
        maxIntensity              = 65535;    // absolute
        // Two bytes per pixel plus one more: 512 × 2 + 1 = 1025 bytes for one read.
        pipeSize                  = numberOfCCDPixels*2+1;
        // Sized from pipeSize, so it must come after pipeSize and numberOfCCDPixels are set.
        rawData                   = new byte[pipeSize];
        benchSlot                 = 0x0F;
        detectorSerialNumberSlot  = 0x10;
        
        // Open the physical USB spectrometer
        productID = 4108;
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
    	
        // A later step can still throw after this message is logged, so the message alone does not
        // mean setup finished.
        logger.fine("NIR512 has been opened at index "+specNumber);
        
        // Read the device configuration
        initFeatures(usb);       

        // Apply the default high gain setting
      	setHighGain(getHighGainDefault());
      	
        // Finish construction
        finishConstruction();

        // Create a configuration object for this spectrometer
        configuration = new Configuration(this);
    }


    private static String __extern__ = "__extern__\n<init>,()V\n<init>,(I)V\nopenSpectrometer,(I)V\n";
}
