/*
 * Exercises one spectrometer reached over the network. main builds a Wrapper, opens a remote
 * device whose address comes from the testnetwork.address system property (with a built-in
 * fallback), and passes the returned index with the Wrapper to a fixed sequence of helpers:
 * calibration coefficients, integration time, spectrum and wavelengths, data buffer, then the two
 * strobe queries. Settings changed by one helper stay in effect for the ones after it, so the
 * order matters. A negative index or an IOException from the sequence ends the process with status
 * 1; a full run exits with 0.
 */
package com.ralvadex.omnidriver.api.wrapper;

import com.ralvadex.omnidriver.features.buffer.DataBuffer;
import com.ralvadex.omnidriver.features.networkconfigure.NetworkConfigure;
import com.ralvadex.omnidriver.features.throughput.OBPSpectrum;
import com.ralvadex.omnidriver.features.throughput.Throughput;
import com.ralvadex.omnidriver.spectrometer.Coefficients;

import java.io.IOException;

public class TestNetwork
{
    /**
     * Gates the stop/start acquisition block in testDataBuffer; while false, that block is
     * skipped.
     */
    static boolean QEPro_use = false;

    public static void main(String args[])
    {
        Wrapper w = new Wrapper();
        int spectrometerIndex = 0;
        
        System.out.println("OmniDriver API version: " + w.getApiVersion());
        WrapperExtensions e = w.getWrapperExtensions();
        System.out.println(e.getNetworkInterface());
        
        // A negative return marks a failed open and is checked next; a non-negative value is the
        // index used by every later call.
        spectrometerIndex = w.getWrapperExtensions().openRemoteSpectrometer(System.getProperty("testnetwork.address", "192.168.1.145"), "OceanFX");
        if ( spectrometerIndex < 0 )
        {
            System.out.println("Problem with spectrometer construction");
            System.exit(1);
        }

        w.getNumberOfSpectrometersFound();
        System.out.println("\nserial number: " + w.getSerialNumber(spectrometerIndex));

        try
        {
            // An IOException from any helper skips all the helpers after it.
            testCoeffs(w, spectrometerIndex);
            testIntegrationTimes(w, spectrometerIndex);
            testGetSpectrum(w, spectrometerIndex);
            testDataBuffer(w, spectrometerIndex);
            testSingleStrobe(w, spectrometerIndex);
            testContStrobe(w, spectrometerIndex);
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            System.exit(1);
        }

        System.exit(0);
    }

    private static void testIntegrationTimes(Wrapper w, final int spectrometerIndex)
    {
        System.out.println("========== Testing Integration Time ==========");
        System.out.println("Minimum time: " +  w.getMinimumIntegrationTime(spectrometerIndex));
        System.out.println("Maximum time: " +  w.getMaximumIntegrationTime(spectrometerIndex));
        System.out.println("Step time: " +  w.getIntegrationStepIncrement(spectrometerIndex));
        System.out.println("integration time: " + w.getIntegrationTime(spectrometerIndex) + " usec");
        System.out.println("Changing integration time");
        // Sets 100000 usec (0.1 s), which stays in effect for the spectrum and data buffer tests
        // that follow.
        w.setIntegrationTime(spectrometerIndex, 100000);
        System.out.println("Present time: " + w.getIntegrationTime(spectrometerIndex) + " usec");
    }

    private static void testGetSpectrum(Wrapper w, final int spectrometerIndex) throws IOException
    {
        System.out.println("========== Testing Get Spectrum Settings ==========");

        System.out.println("Test GetSpectrum command");
        double spectrum[] = w.getSpectrum(spectrometerIndex);
        // cnt is kept so the loop can print whether the spectrum length matches the pixel count.
        int cnt = w.getNumberOfPixels(spectrometerIndex);
        System.out.println("# of Pixels " + w.getNumberOfPixels(spectrometerIndex));
        // The bound of 1 makes this loop run exactly once.
        for( int i=0; i<1; i++)
        {
            spectrum = w.getSpectrum(spectrometerIndex);

            System.out.println("--------- " + (cnt == spectrum.length));
            for( int j=0; j<spectrum.length; j++)
            {
                // Prints every 128th pixel; with 2048 pixels that is indices 0, 128, …, 1920, so
                // 16 lines.
                if ( 0 == j % 128)
                    System.out.println("" + j + ": " + spectrum[j]);
            }
        }

        spectrum = w.getWavelengths(spectrometerIndex);
        System.out.println("Wavelengths");
        // Reads the first six wavelengths, so an array shorter than six throws
        // ArrayIndexOutOfBoundsException.
        for( int j=0; j<6; j++)
        {
            System.out.println("" + spectrum[j]);
        }
    }
    
    private static void testNetwork(Wrapper w, final int spectrometerIndex) throws IOException
    {
        System.out.println("Test Network Features");
        System.out.println("Network capability none");
    }

    private static void testCoeffs(Wrapper w, final int spectrometerIndex) throws IOException
    {
        System.out.println("Test Wavelength Coeffs command");
        w.insertKey("INSERT_KEY_HERE");
        // The key is inserted first, then one EEPROM read fills the wavelength polynomial terms
        // and the nonlinearity values; only terms 0, 1 and 7 of the nonlinearity set are printed.
        Coefficients c = w.getCalibrationCoefficientsFromEEProm(spectrometerIndex);
        System.out.println("WL Interc: " + c.getWlIntercept() +
                    "\nWL 1st: " + c.getWlFirst() +
                    "\nWL 2nd: " + c.getWlSecond() +
                    "\nWL 3rd: " + c.getWlThird() );

        System.out.println("Test Non-Linear Coeffs command");
        System.out.println(
                "NL Order: " + c.getNlOrder() +
                "\nNL 0th: " + c.getNlCoef0() +
                "\nNL 1st: " + c.getNlCoef1() +
                "\nNL 7th: " + c.getNlCoef7()
                 );
    }

    private static void testSingleStrobe(Wrapper w, final int spectrometerIndex)
    {
        System.out.println("========== Testing Single Strobe Settings ==========");
        // Only reports whether single strobe is supported; nothing is configured.
        if( w.isFeatureSupportedSingleStrobe(spectrometerIndex) )
        {
            System.out.println("Single Strobe avail");
        }
        else
            System.out.println("Single Strobe: none");
    }

    private static void testThruPut(Wrapper w, final int spectrometerIndex) throws IOException
    {
        System.out.println("========== Testing ThruPut ==========");
        if( w.getWrapperExtensions().isFeatureSupportedThroughput(spectrometerIndex))
        {
            System.out.println("Throughput avail");
            Throughput tr = w.getWrapperExtensions().getFeatureControllerThroughput(spectrometerIndex);
            // Sets a 10 usec integration time, enables and clears the buffer, and sets capacity to
            // 40000, so the timed loop starts empty.
            w.setIntegrationTime(spectrometerIndex, 10);
            tr.setBufferEnable(true);
            tr.clearBuffer();
            tr.setB2BCapacity(40000);

            System.out.println("integration time: " + w.getIntegrationTime(spectrometerIndex) + " usec");
            System.out.println("back-to-back: " + tr.getB2BCapacity() );
            System.out.println("Buffer set: " + tr.getBufferEnable() );

            // 1000*1000*1000 = 1,000,000,000 fits in an int, so the product does not overflow
            // before it is widened to long; it is compared against sw.elapsed().
            final long duration = 1000*1000*1000;
            
            int available = 0;
            StopWatch sw = new StopWatch();
            sw.start();
            // This first request, made before the loop, keeps one request outstanding ahead of
            // each get inside the loop.
            tr.requestSpectrumWithMetaData(15);
            do 
            {
                tr.requestSpectrumWithMetaData(15);
                OBPSpectrum[] data = tr.getSpectrumWithMetaData(15);
                // Only spectra returned inside the loop are counted; the get after the loop is not
                // added to available.
                available += data.length;
            } while( sw.elapsed() < duration );

            // Retrieves the results for the request still outstanding when the loop exits.
            tr.getSpectrumWithMetaData(15);
            sw.stop();
            System.out.println("Spectrum count: " + available);
            System.out.println("Elapsed Time: " + sw.toString());
            
            // Puts capacity back to 1, disables buffering and clears whatever remains.
            tr.setB2BCapacity(1);
            tr.setBufferEnable(false);
            tr.clearBuffer();
        }
    }
    private static void testContStrobe(Wrapper w, final int spectrometerIndex)
    {
        // Unlike the other helpers, this one prints no section header before its result.
        if( w.isFeatureSupportedContinuousStrobe(spectrometerIndex) )
        {
            System.out.println("Continuous Strobe avail");
        }
        else
            System.out.println("Continuous Strobe none");
    }

    private static void testNetworkSettings(Wrapper w, final int spectrometerIndex)
    {
        System.out.println("========== Testing Network Settings ==========");
        if( w.isFeatureSupportedNetworkConfigure(spectrometerIndex))
        {
            NetworkConfigure nc = w.getFeatureControllerNetworkConfigure(spectrometerIndex);
            System.out.println("Running Network self-test on interface 0");
            try
            {
                System.out.println("May take two minutes for results.. ");
                // Interface 0 is tested; the IOException is caught here, so a failure prints the
                // trace but does not end the program.
                System.out.println("Results " + nc.runSelfTest(0));
            }
            catch(IOException ex)
            {
                System.out.println("test can only be run via Ethernet (wired or wireless)");
                ex.printStackTrace();
            }
        }
    }

    private static void testDataBuffer(Wrapper w, final int spectrometerIndex) throws IOException
    {
        System.out.println("========== Testing Data Buffer Settings ==========");
        if( w.isFeatureSupportedDataBuffer(spectrometerIndex))
        {
            System.out.println("DataBuffer avail");
            
            DataBuffer db = w.getFeatureControllerDataBuffer(spectrometerIndex);
            // The buffer is enabled before its limits are read and before its capacity is set to
            // 40000.
            db.enableBuffer(true);
            System.out.println("Buffer Min: " + db.getBufferCapacityMinimum());
            System.out.println("Buffer Max: " + db.getBufferCapacityMaximum());
            db.setBufferCapacity(40000);
            System.out.println("Set Buffer to 40000: " + db.getBufferCapacity());

            // The 5 s pause lets the buffer collect spectra; an interruption prints the trace and
            // returns, skipping the rest of the test.
            try {Thread.sleep(5000);}catch(InterruptedException ex){ex.printStackTrace();return;}

            System.out.println("Buffer #elements: " + db.getNumberOfElements());
            // Clearing between the two counts lets the second print show the effect of
            // clearBuffer.
            db.clearBuffer();
            System.out.println("Clearing Buffer");
            System.out.println("Buffer #elements: " + db.getNumberOfElements());


            if (QEPro_use)
            {
                System.out.println("Validate stop/start acquisition");
                // With capacity 1 and a 1,000,000 usec (1 s) integration time, the 3 s wait covers
                // at least one full integration before the abort.
                db.setBufferCapacity(1);
                w.setIntegrationTime(spectrometerIndex, 1000000);
                try{System.out.println("Waiting 3 sec");Thread.sleep(3000);}catch(InterruptedException ex){ex.printStackTrace();return;}
                db.abortAcquisition();
                db.clearBuffer();
                // The clock spans startAcquisition through the first getSpectrum, so the printed
                // delta is in milliseconds.
                long clk = System.currentTimeMillis();
                db.startAcquisition();
                w.getSpectrum(spectrometerIndex);
                long clk2 = System.currentTimeMillis();
                System.out.println("delta acquisition time = " + (clk2 - clk));
            }
        }
        else
            System.out.println("DataBuffer none");
    }

    private static String __extern__ = "__extern__\n<init>,()V\nmain,([Ljava/lang/String;)V\n";
}
