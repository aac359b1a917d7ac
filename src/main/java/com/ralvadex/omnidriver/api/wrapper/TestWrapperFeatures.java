/*
 * Drives every spectrometer the Wrapper opens through a fixed series of console checks: it prints
 * identity data, then calls a chain of static test methods, each given the same Wrapper and a
 * spectrometer index. Each test asks the Wrapper, or its extensions object, whether a feature is
 * supported, fetches that feature's controller, and prints what it reads. Writes that need a key
 * or change stored values sit behind the shared static flag allowSet. The tests share no other
 * state, but they share the device settings they leave behind, so call order matters: main sets a
 * short integration time before acquiring spectra and turns on electrical dark correction before
 * the temperature reads. An IOException escaping a test in main's loop closes all spectrometers
 * and exits with status 1; otherwise all are closed and the process exits with 0.
 */
package com.ralvadex.omnidriver.api.wrapper;

import com.ralvadex.omnidriver.features.advancedversion.AdvancedVersion;
import com.ralvadex.omnidriver.features.autonull.AutoNull;
import com.ralvadex.omnidriver.features.boardtemperature.BoardTemperature;
import com.ralvadex.omnidriver.features.buffer.DataBuffer;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe;
import com.ralvadex.omnidriver.features.dac.AnalogDac;
import com.ralvadex.omnidriver.features.gpio.GPIO;
import com.ralvadex.omnidriver.features.networkconfigure.NetworkConfigure;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobe;
import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectric;
import com.ralvadex.omnidriver.features.throughput.OBPSpectrum;
import com.ralvadex.omnidriver.features.throughput.Throughput;
import com.ralvadex.omnidriver.features.uvvislightsource.UV_VIS_LightSource;
import com.ralvadex.omnidriver.features.version.Version;
import com.ralvadex.omnidriver.features.visnirlightsource.VIS_NIR_LightSource;
import com.ralvadex.omnidriver.spectrometer.Coefficients;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Different purpose procedures to exercise a spectrometer.
 * Samples a collection of OmniDriver Wrapper functions and also
 * exercises the 'spectrometer feature' classes via the
 * Wrapper class.
 */

public class TestWrapperFeatures
{
    /**
     * Nothing in this class assigns it, so as written every branch it guards is skipped; calls
     * outside those branches, such as setIntegrationTime, the strobe setters and the lamp setters,
     * run regardless of its value.
     */
    static boolean allowSet = false; // Some wrapper functions allow instrument writes. These are guarded by this boolean.

    /**
     * Opens all devices once, tests indexes 0 to count-1 in turn, and closes them once at the end;
     * for example, with 3 devices, indexes 0, 1 and 2 are tested with the same Wrapper.
     */
    public static void main( String[] args )
    {
        Wrapper wrapper;
        int numberOfSpectrometers = 0;
        // Starts at 0 and is advanced only by the for loop below, whose initialiser is left empty.
        int spectrometerIndex = 0;

        wrapper = new Wrapper();
        // The API version is reported before any device is opened, so it prints even when no
        // spectrometer is found.
        System.out.println( "OmniDriver API version: " + wrapper.getApiVersion() );
        // The returned count bounds the index range used by every Wrapper call below; a result of
        // 0 or less takes the exit path just after.
        numberOfSpectrometers = wrapper.openAllSpectrometers();

        System.out.println("Number of spectrometers detected = " + numberOfSpectrometers);
        if (numberOfSpectrometers < 1)
       {
            System.out.println("No attached spectrometers, exiting.");
            // Exits with status 1 here, before the test loop and before the closing call at the
            // end of main.
            System.exit(1);
        }

       /*
               ==================================
                Test all the attached spectrometers
               ==================================
        */
 
      for (; spectrometerIndex < numberOfSpectrometers; spectrometerIndex++)
      {
           // name
           System.out.println( "\n\nspectrometer name: " + wrapper.getName(spectrometerIndex) );

           // serial number
           System.out.println( "serial number: " + wrapper.getSerialNumber(spectrometerIndex) );

           // firmware version
           System.out.println( "Host version: " + wrapper.getFirmwareVersion(spectrometerIndex) );

           // firmware model
           System.out.println( "Host Model name: " + wrapper.getFirmwareModel(spectrometerIndex) );

           // feature supported
           if ( wrapper.isFeatureSupportedVersion(spectrometerIndex) )
           {
                // Reads the version controller directly for a one-line summary; testVersion,
                // called further down, repeats a similar read but logs its failure instead of
                // printing a stack trace.
                Version vv = wrapper.getFeatureControllerVersion(spectrometerIndex);
                try
                {
                        System.out.println( "support ver: " + vv.getFirmwareVersion() );
                }
                catch( IOException ex )
                {
                        // A failed read prints the trace, and the loop continues with the
                        // remaining tests for this index.
                        ex.printStackTrace();
                }
           }
           // feature supported
           System.out.println( "Feature supported version: " + wrapper.isFeatureSupportedVersion(spectrometerIndex) );

           // exercise the spectrometer
           try
           {
               // Order matters: testIntegrationTimes sets the integration time to 10 before
               // testGetSpectrum and testEDC acquire, so their spectra use that setting, and
               // testEDC leaves electrical dark correction at 1 for the tests after it.
               testVersion(wrapper, spectrometerIndex);
               testAdvancedVersion(wrapper, spectrometerIndex);
               testIntegrationTimes(wrapper, spectrometerIndex);
               testAutonulling( wrapper, spectrometerIndex );
               testGetSpectrum( wrapper, spectrometerIndex );
               testEDC( wrapper, spectrometerIndex );
               testBoardTemp(wrapper, spectrometerIndex); //Board temperature
               // testTEC, like testVersion, testAdvancedVersion and testIntegrationTimes, declares
               // no IOException, so none of them can trigger the shutdown path below.
               testTEC( wrapper, spectrometerIndex ); // Advanced Cooling TEC test
            }
           catch( IOException ex )
           {
                // Reached only from testAutonulling, testGetSpectrum, testEDC or testBoardTemp;
                // the first such failure ends the whole run, so any spectrometers with higher
                // indexes are not tested.
                ex.printStackTrace();
                wrapper.closeAllSpectrometers(); // release the spectrometers before exiting
                System.exit(1);
           }
	} /* end for each attached spectrometer */

       /*
             ==================================
                terminate all spectrometers
             ==================================
        */
        wrapper.closeAllSpectrometers();
        // Reached after the loop has covered every index; exits with status 0 once all devices are
        // closed.
        System.exit(0);
    }
    
    /**
     * Test the Version feature if present
     * @param com the spectrometer
     */
    private static void testVersion( Wrapper com, int spectrometerIndex )
    {
        // Maximum intensity is printed only when the Version feature is supported, and it is still
        // printed if the firmware read fails, because the catch below only logs.
        System.out.println( "========== Testing Version ==========" );

        // is it available
        if ( com.isFeatureSupportedVersion(spectrometerIndex) )
        {
            System.out.println( "Version avail" );
            // retrieve the feature controller
            Version ver = com.getFeatureControllerVersion(spectrometerIndex);
            // read firmware
            try
            {
                System.out.println( "Firmware Version: " + ver.getFirmwareVersion() );
            }
            catch( IOException ex )
            {
                // Logging with a null message and continuing lets the maximum intensity line after
                // this block still run.
                Logger.getLogger( TestWrapperFeatures.class.getName()).log( Level.SEVERE, null, ex );
            }

            // maximum intensity
            System.out.println( "Maximum Intensity: " + com.getMaximumIntensity(spectrometerIndex) );
        }
        else // unavailable
        {
            System.out.println( "Advanced Version none" );
        }
    }

    /**
     * Test AdvancedVersioning feature if present
     * @param com the spectrometer
     */
    private static void testAdvancedVersion( Wrapper com, int spectrometerIndex )
    {
        // All reads go through getWrapperExtensions rather than the Wrapper itself, for both the
        // support check and the controller.
        System.out.println( "========== Testing Advanced Versioning ==========" );

        // is it available
        if ( com.getWrapperExtensions().isFeatureSupportedAdvancedVersion(spectrometerIndex) )
        {
            System.out.println( "Advanced Version avail" );
            // retrieve the feature controller
            AdvancedVersion av = com.getWrapperExtensions().getFeatureControllerAdvancedVersion(spectrometerIndex);

            // read firmware
            try
            {
                // The three reads share one try, so an IOException on the CPU version skips the
                // sub-version and FPGA lines and goes straight to the log.
                System.out.println( "CPU Version: "      + av.getCpuVersion()         );
                System.out.println( "CPU Sub-Version: "  + av.getCpuSubVersion()      );
                System.out.println( "FPGA Version: "     + av.getFPGAFirmwareVersion());
            }
            catch( IOException ex )
            {
                Logger.getLogger( TestWrapperFeatures.class.getName()).log( Level.SEVERE, null, ex );
            }
        }
        else // unavailable
        {
            System.out.println( "Advanced Version none" );
        }
    }

    /**
     * Prints the allowed minimum, maximum and step, then the current time, then sets the time to
     * 10 and prints it again; the new value stays in effect for the tests main runs after this
     * one.
     */
    private static void testIntegrationTimes( Wrapper com, int spectrometerIndex ) {
                System.out.println( "========== Testing Integration Time ==========" );

        System.out.println( "Minimum time: " + com.getMinimumIntegrationTime(spectrometerIndex) );
        System.out.println( "Maximum time: " + com.getMaximumIntegrationTime(spectrometerIndex) );
        System.out.println( "Step time: " + com.getIntegrationStepIncrement(spectrometerIndex) );

        System.out.println( "integration time: " + com.getIntegrationTime(spectrometerIndex) + " usec" );
        System.out.println( "Changing integration time" );
        // The value 10 is passed without being checked against the minimum, maximum or step
        // printed above; the read on the next line shows what the device reports afterwards.
        com.setIntegrationTime( spectrometerIndex, 10 );
        System.out.println( "Present time: " + com.getIntegrationTime(spectrometerIndex) + " usec" );

    }

    /**
     * Test getting and setting number of scans to average
     * @param com the spectrometer
     */
    private static void testScansToAve( Wrapper com, int spectrometerIndex )
    {
        // Prints the current scans-to-average value, sets it to 10, and reads it back so the two
        // Get lines show the value before and after.
        System.out.println( "========== Testing Scans-To-Ave Settings ==========" );

        System.out.println( "Test Get Scans-To_Ave command" );
        System.out.println( "Get Scans-To_Ave = " + com.getScansToAverage(spectrometerIndex) );

        System.out.println( "Set Scans-To_Ave at 10 " );
        // The new count of 10 stays set on this index after the method returns.
        com.setScansToAverage( spectrometerIndex, 10 );
        System.out.println( "Get Scans-To_Ave = " + com.getScansToAverage(spectrometerIndex) );
    }

    /**
     * Test the network settings feature
     * @param com the spectrometer
     */
    private static void testNetworkSettings( Wrapper com, int spectrometerIndex )
    {
        // Reads MAC address 0 when the network feature is supported, and writes and then reads
        // index 1 only when allowSet is true.
        System.out.println( "========== Testing Network Settings ==========" );

        // network is available
        if ( com.isFeatureSupportedNetworkConfigure(spectrometerIndex) )
        {
            // retrieve the network configure
            NetworkConfigure nc = com.getFeatureControllerNetworkConfigure(spectrometerIndex);

            System.out.println( "Read MAC addresses" );
            // A failure reading MAC 0 is logged, and the write branch below still runs.
            try
            {
                // read mac address in hex format XX:XX:XX:XX:XX:XX
                System.out.println( "MAC-0 address " + nc.readMACAddress(0) ); // hex format
            }
            catch( IOException e )
            {
               Logger.getLogger( TestWrapperFeatures.class.getName()).log( Level.SEVERE, null, e );
            }
            // The guarded write targets MAC index 1, unlike the read above, and the read on the
            // next line also uses index 1, so it shows the value just written.
            if ( allowSet )
            {
                System.out.println( "Write MAC addresses" );
                // set MAC address to 00:23:A7:1D:15:21 as an example
                try
                {
                        nc.writeMACAddress( 1, "00:23:a7:1d:15:21" ); // hex format
                        System.out.println( "MAC-0 address " + nc.readMACAddress(1) ); // hex format
                }
                catch( IOException ex )
                {
                        // A write or read-back failure prints the trace, and the method then
                        // returns normally.
                        ex.printStackTrace();
                }
            }
        }
        else // no networkconfigure feature
        {
            // not present
            System.out.println( "Network capability none" );
        }
    }

    /**
     * Test reading and writing the polynomial calibration coefficients
     *   from the EEPROM
     * @param com the spectrometer
     * @throws IOException
     */
    private static void testCoeffs( Wrapper com, int spectrometerIndex ) throws IOException
    {
        // Reads the calibration from EEPROM and prints part of it; the write and second read
        // happen only inside the allowSet branch.
        System.out.println( "========== Testing Coeffs Settings ==========" );

        System.out.println( "Test Wavelength Coeffs command" );

        // read coefficients from EEPROM
        Coefficients c = com.getCalibrationCoefficientsFromEEProm(spectrometerIndex);
        // Prints the four wavelength polynomial terms (intercept, first, second and third) and
        // four of the non-linearity fields: the order and coefficients 0, 1 and 7.
        System.out.println( "WL Interc: " + c.getWlIntercept() + "\nWL 1st: " + c.getWlFirst() + "\nWL 2nd: " + c.getWlSecond() + "\nWL 3rd: " + c.getWlThird() );
        System.out.println( "NL Order: " + c.getNlOrder() + "\nNL 0th: " + c.getNlCoef0() + "\nNL 1st: " + c.getNlCoef1() + "\nNL 7th: " + c.getNlCoef7() );

        // key must be present before writing; normally protected
        if ( allowSet )
        {
            // The key is inserted on every pass through this branch, immediately before the
            // Coefficients object is built and written.
            com.insertKey( "YOUR_CALIBRATION_KEY");

            System.out.println( "Test Coeffs write" );
            // set the wavelength coefficients and write to EEPROM
            Coefficients n = new Coefficients();
            // Only the four wavelength fields of the fresh object are set; its non-linearity
            // fields keep whatever defaults Coefficients gives them when it is written.
            n.setWlIntercept( 158.73100d );
            n.setWlFirst(     1.0d       );
            n.setWlSecond(     -0.0000214300d );
            n.setWlThird(      1.12e-12d );
            // save to mem
            com.setCalibrationCoefficientsIntoEEProm(spectrometerIndex, n, true, false, false);

            // test
            c = com.getCalibrationCoefficientsFromEEProm(spectrometerIndex);
            // Reading back from EEPROM after the write lets the printout be compared with the
            // values set above, for example an intercept of 158.731 and a first-order term of 1.0.
            System.out.println( "WL Interc: " + c.getWlIntercept() + "\nWL 1st: " + c.getWlFirst() + "\nWL 2nd: " + c.getWlSecond() + "\nWL 3rd: " + c.getWlThird() );
        }
    }

    /**
     * Test reading the polynomial calibration coefficients from the
     *      buffer and writing them to the EEPROM
     * @param com the spectrometer
     * @throws IOException
     */
    private static void testCoeffsFromBuffer( Wrapper com, int spectrometerIndex ) throws IOException
    {
        // Mirrors testCoeffs, but the initial values come from the buffer, and the guarded branch
        // makes two EEPROM writes instead of one.
        System.out.println( "========== Testing Coeffs From Buffer Settings ==========" );
        System.out.println( "Test Wavelength Coeffs command" );

        // read coefficients from buffer
        Coefficients c = com.getCalibrationCoefficientsFromBuffer(spectrometerIndex);
        // The printout matches the one in testCoeffs, but the values come from
        // getCalibrationCoefficientsFromBuffer rather than the EEPROM read.
        System.out.println( "WL Interc: " + c.getWlIntercept() + "\nWL 1st: " + c.getWlFirst() + "\nWL 2nd: " + c.getWlSecond() + "\nWL 3rd: " + c.getWlThird() );
        System.out.println( "NL Order: " + c.getNlOrder() + "\nNL 0th: " + c.getNlCoef0() + "\nNL 1st: " + c.getNlCoef1() + "\nNL 7th: " + c.getNlCoef7() );

        // key must be present before writing; normally protected
        if ( allowSet )
        {
            com.insertKey( "YOUR_CALIBRATION_KEY" );

            System.out.println( "Test Coeffs write" );
            // set the wavelength coefficients and write to EEPROM
            Coefficients n = new Coefficients();
            n.setWlIntercept( 158.73100d );
            n.setWlFirst(      1.0d       );
            n.setWlSecond(     -0.0000214300d );
            n.setWlThird(      1.12e-12d );
            // save to mem
            com.setCalibrationCoefficientsIntoEEProm(spectrometerIndex, n, true, false, false);

            // The same object n is reused, so its four wavelength values are still set when the
            // non-linearity coefficients are added and the second write is made with the last flag
            // true instead of the first.
            System.out.println( "Test Non-Linear Coeffs write" );
            // set the non-linearity coefficients and write to EEPROM
            n.setNlCoef0( 12.10000d );
            n.setNlCoef1(  0.03400d );
            n.setNlCoef2( -0.00001450d );
            n.setNlCoef3(  0.00000001390d );
            n.setNlCoef4(  1.4002e-12d );
            n.setNlCoef5(  1.523e-13d );
            n.setNlCoef6(  0.000016d );
            n.setNlCoef7(  1.7d );
            // save to mem
            com.setCalibrationCoefficientsIntoEEProm(spectrometerIndex, n, false, false, true);

            // test
            c = com.getCalibrationCoefficientsFromEEProm(spectrometerIndex);
            System.out.println( "WL Interc: " + c.getWlIntercept() + "\nWL 1st: " + c.getWlFirst() + "\nWL 2nd: " + c.getWlSecond() + "\nWL 3rd: " + c.getWlThird() );
            // Prints all eight non-linearity coefficients, 0 through 7, after the wavelength
            // terms, so both writes can be checked in one read.
            System.out.println( "NL Order: " + c.getNlOrder() + "\nNL 0th: " + c.getNlCoef0() + "\nNL 1st: " + c.getNlCoef1() + "\nNL 2nd: " + c.getNlCoef2() + "\nNL 3th: " + c.getNlCoef3() + "\nNL 4th: " + c.getNlCoef4() + "\nNL 5th: " + c.getNlCoef5() + "\nNL 6th: " + c.getNlCoef6() + "\nNL 7th: " + c.getNlCoef7() );
        }
    }

    /**
     * Read and write the non-linearity coefficients in the EEPROM
     * @param com the spectrometer
     * @throws IOException
     */
    private static void testNonLinearityCoeffs( Wrapper com, int spectrometerIndex ) throws IOException
    {
        // Reads and prints the full non-linearity set from EEPROM, and, when allowSet is true,
        // writes a new set and reads the EEPROM again.
        System.out.println( "========== Testing Coeffs Settings ==========" );

        System.out.println( "Test Wavelength Coeffs command" );

        // read coefficients from EEPROM
        Coefficients c = com.getCalibrationCoefficientsFromEEProm(spectrometerIndex);
        // Prints the order and all eight coefficients, index 0 through 7, one per line.
        System.out.println( "NL Order: "  +c.getNlOrder()  + "\n" +
                            "NL 0th: "   +c.getNlCoef0()  + "\n" +
                            "NL 1st: "   +c.getNlCoef1()  + "\n" +
                            "NL 2nd: "   +c.getNlCoef2()  + "\n" +
                            "NL 3th: "   +c.getNlCoef3()  + "\n" +
                            "NL 4th: "   +c.getNlCoef4()  + "\n" +
                            "NL 5th: "   +c.getNlCoef5()  + "\n" +
                            "NL 6th: "   +c.getNlCoef6()  + "\n" +
                            "NL 7th: "   +c.getNlCoef7()
                          );
        // key must be present before writing; normally protected
        if ( allowSet )
        {
            com.insertKey( "YOUR_CALIBRATION_KEY" );

            // A fresh object is used, with only the eight non-linearity fields set; the flag
            // pattern false, false, true matches the non-linearity write in testCoeffsFromBuffer.
            Coefficients n = new Coefficients();

            System.out.println( "Test Non-Linear Coeffs write" );
            // set the non-linearity coefficients and write to EEPROM
            n.setNlCoef0(  0.954504d );
            n.setNlCoef1(  0.00000372408d );
            n.setNlCoef2(  1.55124e-10d );
            n.setNlCoef3( -3.0734e-14d );
            n.setNlCoef4(  1.50235e-18d );
            n.setNlCoef5( -3.45853e-23d );
            n.setNlCoef6(  3.88894e-28d );
            n.setNlCoef7( -1.72263e-33d );
            // save to mem
            com.setCalibrationCoefficientsIntoEEProm(spectrometerIndex, n, false, false, true);

            // test
            c = com.getCalibrationCoefficientsFromEEProm(spectrometerIndex);
            // Reads back from EEPROM after the write, printing the same nine lines as before the
            // write for a direct comparison.
            System.out.println( "NL Order: " + c.getNlOrder() + "\nNL 0th: " + c.getNlCoef0() + "\nNL 1st: " + c.getNlCoef1() + "\nNL 2nd: " + c.getNlCoef2() + "\nNL 3th: " + c.getNlCoef3() + "\nNL 4th: " + c.getNlCoef4() + "\nNL 5th: " + c.getNlCoef5() + "\nNL 6th: " + c.getNlCoef6() + "\nNL 7th: " + c.getNlCoef7() );
        }
    }

    /**
     * Read the non-linearity coefficients from the buffer and write them to the EEPROM
     * @param com the spectrometer
     * @throws IOException
     */
    private static void testNonLinearityCoeffsFromBuffer( Wrapper com, int spectrometerIndex ) throws IOException
    {
        // Starts from the buffer copy of the coefficients rather than the EEPROM, then writes the
        // same fixed non-linearity set as testNonLinearityCoeffs when allowSet is true.
        System.out.println( "========== Testing Coeffs Settings ==========" );

        System.out.println( "Test Wavelength Coeffs command" );

        // read coefficients from buffer
        Coefficients c = com.getCalibrationCoefficientsFromBuffer(spectrometerIndex);
        System.out.println( "NL Order: "  +c.getNlOrder()  + "\n" +
                            "NL 0th: "   +c.getNlCoef0()  + "\n" +
                            "NL 1st: "   +c.getNlCoef1()  + "\n" +
                            "NL 2nd: "   +c.getNlCoef2()  + "\n" +
                            "NL 3th: "   +c.getNlCoef3()  + "\n" +
                            "NL 4th: "   +c.getNlCoef4()  + "\n" +
                            "NL 5th: "   +c.getNlCoef5()  + "\n" +
                            "NL 6th: "   +c.getNlCoef6()  + "\n" +
                            "NL 7th: "   +c.getNlCoef7()
                          );

        // key must be present before writing; normally protected
        if ( allowSet )
        {
            // The key is inserted immediately before the object is built and written, as in the
            // other EEPROM writers in this class.
            com.insertKey( "YOUR_CALIBRATION_KEY" );

            Coefficients n = new Coefficients();

            System.out.println( "Test Non-Linear Coeffs write" );
            // set the non-linearity coefficients and write to EEPROM
            n.setNlCoef0(  0.954504d );
            n.setNlCoef1(  0.00000372408d );
            n.setNlCoef2(  1.55124e-10d );
            n.setNlCoef3( -3.0734e-14d );
            n.setNlCoef4(  1.50235e-18d );
            n.setNlCoef5( -3.45853e-23d );
            n.setNlCoef6(  3.88894e-28d );
            n.setNlCoef7( -1.72263e-33d );
            // save to mem
            com.setCalibrationCoefficientsIntoEEProm(spectrometerIndex, n, false, false, true);

            // test
            c = com.getCalibrationCoefficientsFromBuffer(spectrometerIndex);
            // Reads back from the buffer, not the EEPROM, so this printout shows the buffer's copy
            // after the write.
            System.out.println( "NL Order: "  +c.getNlOrder()  + "\n" +
                                "NL 0th: "   +c.getNlCoef0()  + "\n" +
                                "NL 1st: "   +c.getNlCoef1()  + "\n" +
                                "NL 2nd: "   +c.getNlCoef2()  + "\n" +
                                "NL 3th: "   +c.getNlCoef3()  + "\n" +
                                "NL 4th: "   +c.getNlCoef4()  + "\n" +
                                "NL 5th: "   +c.getNlCoef5()  + "\n" +
                                "NL 6th: "   +c.getNlCoef6()  + "\n" +
                                "NL 7th: "   +c.getNlCoef7()
                              );
        }
    }

    /**
     * get and print a spectrum
     * @param com the spectrometer
     */
    private static void testGetSpectrum( Wrapper com, int spectrometerIndex ) throws IOException
    {
           // Acquires and samples two spectra, then prints the start of the wavelength array; any
           // IOException from these calls propagates to the caller.
           System.out.println( "========== Testing Get Spectrum ==========" );

           com.getNumberOfPixels(spectrometerIndex);
           System.out.println( "# of Pixels " + com.getNumberOfPixels(spectrometerIndex) );

           double[] spectrum;
           // Acquires two spectra in a row, and each one is printed by sampling every 128th pixel.
           for( int i = 0; i < 2; ++i )
           {
                   com.isSpectrumValid(spectrometerIndex);
                   spectrum = com.getSpectrum(spectrometerIndex);

                   for( int j = 0; j < spectrum.length; ++j)
                   {
                           // Prints the pixels whose index is a multiple of 128: with 2048 pixels
                           // that is 0, 128, ..., 1920, or 16 lines per spectrum, while a spectrum
                           // shorter than 128 pixels prints only pixel 0.
                           if ( 0 == j%128 )
                                System.out.println( "" + j + ": " + spectrum[j] );
                   }
           }

            // present the wavelengths
           spectrum = com.getWavelengths(spectrometerIndex);
           System.out.println( "Wavelengths");
           // Prints only the first six wavelengths, reusing the spectrum variable for the
           // wavelength array; an array with fewer than six entries would throw
           // ArrayIndexOutOfBoundsException.
           for( int j = 0; j < 6; ++j)
                   System.out.println( "" + spectrum[j] );
    }

    /**
     * Test electric dark correction.
     * @param com the spectrometer
     */
    private static void testEDC( Wrapper com, int spectrometerIndex ) throws IOException
    {
        // Acquires one spectrum with electrical dark correction off and one with it on, printing
        // the first 20 pixels of each for side-by-side comparison.
        System.out.println( "========== Testing EDC Settings ==========" );

        System.out.println( "# of Pixels " + com.getNumberOfPixels(spectrometerIndex) );
        System.out.println( "Without ElectricDark" );
        // Correction is turned off (0) before the first acquisition, so the two printouts differ
        // only in this setting.
        com.setCorrectForElectricalDark(spectrometerIndex, 0);
        double[] spectrum = com.getSpectrum(spectrometerIndex);
        // Prints pixels 0 to 19; a spectrum with fewer than 20 pixels would throw
        // ArrayIndexOutOfBoundsException.
        for( int j = 0; j < 20; ++j)
           System.out.println( "" + spectrum[j] );

        System.out.println( "Using ElectricDark" );
        // Correction is left on (1) when the method returns, so later acquisitions on this index
        // keep it unless another call changes it.
        com.setCorrectForElectricalDark(spectrometerIndex, 1);
        spectrum = com.getSpectrum(spectrometerIndex);
        for( int j = 0; j < 20; ++j)
            System.out.println( "" + spectrum[j] );
    }


    /**
     * Board Temp
     * @param com the spectrometer
     */
    private static void testBoardTemp( Wrapper com, int spectrometerIndex ) throws IOException
   {
        // Prints the board temperature in Celsius when the feature is supported, otherwise a none
        // line.
        System.out.println( "========== Testing Temperature Settings ==========" );

        // it supported
        if ( com.isFeatureSupportedBoardTemperature(spectrometerIndex) )
        {
            System.out.println( "Board Temp avail" );
            // retrieve the feature controller
            BoardTemperature bt = com.getFeatureControllerBoardTemperature(spectrometerIndex);
            // An IOException from this read is declared rather than caught, so when called from
            // main it ends the whole run.
            System.out.println( "Board Temperature: " + bt.getBoardTemperatureCelsius() );
        }
        else // not available
        {
            System.out.println( "BoardTemp none" );
        }
    }


    /**
     * Check for the OceanSPI feature
     * @param com the spectrometer
     */
    private static void testOceanSPI( Wrapper com, int spectrometerIndex ) throws IOException
   {
        // Only reports whether the SPI feature is supported, through the extensions object; no
        // controller is fetched, and nothing is read or written.
        System.out.println( "========== Testing SPI Settings ==========" );

        // it supported
        if ( com.getWrapperExtensions().isFeatureSupportedOceanSPI(spectrometerIndex) )
        {
            System.out.println( "OceanSPI avail" );
        }
        else // not available
        {
            System.out.println( "OceanSPI none" );
        }

    }


    /**
     * set/test mode settings
     * @param com the spectrometer
     */
    private static void testTriggerMode( Wrapper com, int spectrometerIndex ) throws IOException
    {
        System.out.println( "========== Testing Trigger Settings ==========" );

        // Prints a fixed message without querying the Wrapper; this body has no call that can
        // throw the declared IOException.
        System.out.println( "Hardware Trigger none" );
    }

    /**
     * Read spectra with meta-data for one second and report the data buffer element count
     * @param tr the throughput feature controller
     * @param db the data buffer feature controller
     */

    private static void showDataBufferNumberElement( Throughput tr, DataBuffer db )
    {
        // One second expressed in nanoseconds, 1,000,000,000; the loop below keeps running while
        // sw.elapsed() is less than this.
        long duration = 1000000000L; //in nano-second (1sec)
        // Holds the element count from the last successful pass only, since it is overwritten on
        // each pass rather than summed.
        int available = 0;
        int totalSpectrumRead = 0;
        // The watch starts right before the loop, so the one-second limit covers only the
        // request/read passes.
        StopWatch sw = new StopWatch();
        sw.start();

        /*
           Keep requesting for data packet until it reaches specified duration. Each
           packet contains multiple spectrum data where the spectrum count is set
           by getSpectrumWithMetaData() call.
       */
        System.out.println("Requesting/Reading raw spectra with meta-data to populate buffer");
        // A do-while, so at least one request/read pair is made even if the limit has already
        // passed.
        do
        {
            try
            {
                // Each pass queues a request for 15 spectra and then fetches 15; the returned
                // array length, not 15, is what gets summed, so 40 passes each returning 15 add up
                // to 600.
                tr.requestSpectrumWithMetaData( 15 );
                OBPSpectrum[] data = tr.getSpectrumWithMetaData( 15 );
                totalSpectrumRead += data.length;
                // Read after each successful fetch, so it reflects the buffer state after the
                // latest pass.
                available = db.getNumberOfElements();
            }
            catch( Exception ex )
            {
                // Any exception is reported and the loop goes on, so a pass that failed after its
                // fetch still added to the total while leaving available at the earlier value.
                System.out.println("showDataBufferNumberElement() call exception =  "+ ex.getMessage());
            }
        }
        while( sw.elapsed() < duration );

        System.out.println("Buffer Spectra Count:  "+ available);
        System.out.println("Total Spectrum Read :  "+ totalSpectrumRead);
        System.out.println("Time Elapse         :  "+ sw.toString());

    }

    /**
     * Runs three one-second read phases against the data buffer, each after a different buffer
     * state: disabled and cleared, enabled with both buffers cleared, then cleared again while
     * still enabled. The throughput settings made first apply to all three phases and are put back
     * at the end.
     */
    private static void testFXDataBuffer( Wrapper com, int spectrometerIndex) throws IOException
    {
        //retrieve both data buffer and throughput instances of the software
        //Get Burst interface, Set integration and auto-write mode for Clearing buffer
        Throughput tr    = com.getWrapperExtensions().getFeatureControllerThroughput(spectrometerIndex);
        DataBuffer db = com.getFeatureControllerDataBuffer(spectrometerIndex);
        // Pauses 100 ms before the first throughput settings; delay swallows an interrupt, so the
        // method carries on either way.
        delay(100);
        // Sets integration to 10, turns buffering on and sets the back-to-back capacity to 50000,
        // then clears, so the first phase starts empty.
        tr.setIntegration(10);
        tr.setBufferEnable( true );
        tr.setB2BCapacity( 50000 );
        tr.clearBuffer();

        System.out.println("------------------------------------");
        System.out.println("**** Disable/Clear Data Buffer ****");
        
        // The data buffer is disabled, with capacity 30000, while throughput buffering stays on,
        // so the first phase reports the element count in that state.
        db.enableBuffer(false);        //disable
        db.setBufferCapacity(30000);   //buffer capacity

        db.clearBuffer();              //clear means maintain size but empty data
        showDataBufferNumberElement(tr, db);

        System.out.println("------------------------------------");
        System.out.println("**** Enable/Clear Data Buffer ****");
        delay(100);

        // Both buffers are cleared here, the data buffer first and then the throughput one, before
        // the second one-second phase.
        db.enableBuffer(true);
        db.clearBuffer();
        tr.clearBuffer();              //clear buffer using raw spectrum interface

        showDataBufferNumberElement( tr, db );

        System.out.println("------------------------------------");
        System.out.println("**** Clearing Data Buffer Again ****");
        delay(100);
        // Only the data buffer is cleared before the third phase; the throughput buffer keeps
        // whatever the second phase left in it.
        db.clearBuffer();
        showDataBufferNumberElement( tr, db );

        // Set back to original setting
        delay(100);
        // Restores integration to 100000000, buffering off and back-to-back capacity 1; an
        // IOException earlier in the method leaves before this restore runs.
        tr.setIntegration(100000000);
        tr.setBufferEnable( false );
        tr.setB2BCapacity(  1 );


    }

    /**
     * Chooses between the throughput-based test and a timed acquisition by whether the throughput
     * feature is supported; a device with a data buffer but no throughput takes the else branch.
     */
    private static void testDataBuffer( Wrapper com, int spectrometerIndex )throws IOException
    {
        System.out.println( "========== Testing Data Buffer Settings ==========" );

        // supported
        if ( com.isFeatureSupportedDataBuffer(spectrometerIndex) )
        {
            boolean burstMode = com.getWrapperExtensions().isFeatureSupportedThroughput(spectrometerIndex);
            System.out.println( "DataBuffer avail" );
            System.out.println("Burst mode supported:  "+burstMode );

            if ( burstMode )
            {
                testFXDataBuffer( com,  spectrometerIndex );
            }
            else
            {
                /* retrieve the feature controller */
                DataBuffer db = com.getFeatureControllerDataBuffer( spectrometerIndex );

                /* set up for the test */
                com.setIntegrationTime(spectrometerIndex, 10000);   // integration time 10000 usec
                db.enableBuffer(true);                              // enable data buffer
                db.setBufferCapacity(1250);                         // set the capacity
                db.clearBuffer();                                   // be safe and clear when enabling buffers

                System.out.println("------------------------------------");
                System.out.println("**** Disable/Clear Data Buffer ****");
                System.out.println("Buffer Enabled     :  "+ db.isEnableBuffer());
                System.out.println("Buffer Min         :  "+ db.getBufferCapacityMinimum());
                System.out.println("Buffer Max         :  "+ db.getBufferCapacityMaximum());
                System.out.println("Set Buffer to 1250 :  "+ db.getBufferCapacity());
                // Element count right after the clear, before acquisition starts, as a baseline
                // for the count printed after the ten-second run.
                System.out.println("Buffer #elements   :  "+ db.getNumberOfElements());

                /* Acquire data for 10 seconds */
                db.startAcquisition();
                // 10000 ms, or ten seconds; with the 10000 usec integration set above, that spans
                // 1000 integration periods, fewer than the capacity of 1250.
                delay(10000);
                db.abortAcquisition();               // turn off for next validation

                System.out.println("------------------------------------");
                System.out.println("**** Enable/Clear Data Buffer ****");
                System.out.println("Buffer enabled     : "+ db.isEnableBuffer());
                // Count read after abortAcquisition, so it shows what the ten-second run left in
                // the buffer.
                System.out.println("Buffer #elements   : "+ db.getNumberOfElements());
                
                System.out.println("------------------------------------");
                System.out.println("**** Clear/Populate Data Buffer ****");

                db.clearBuffer();                        // just in case for next test
                // A 100 ms pause after the clear before the element count is read again.
                delay(100);
                System.out.println("Buffer #elements   : "+ db.getNumberOfElements());

                if( allowSet )
                {
                    System.out.println("Validate stop/start acquisition");
                    /* Validate intermittent stop/start of data */
                    db.setBufferCapacity(1);        // lower the size
                    com.setIntegrationTime(spectrometerIndex, 1000000);    // 1 second integration
                    /* wait */
                    try
                    {
                        System.out.println("Waiting 3 sec"); 
                        Thread.sleep(3000);            // 3 seconds ==> 3 samples @ 1/sec
                    }
                    catch(InterruptedException ex)
                    {
                        ex.printStackTrace();
                        // Returning here skips the abort, the final clear and the integration time
                        // restore below, leaving capacity 1 and a one-second integration in place.
                        return;
                    }

                    db.abortAcquisition();               // turn off
                    db.clearBuffer();
                    // Wall-clock milliseconds around startAcquisition plus one getSpectrum call
                    // are printed as the delta; the spectrum itself is discarded.
                    long clk  = System.currentTimeMillis();
                    db.startAcquisition();
                    com.getSpectrum(spectrometerIndex);
                    long clk2 = System.currentTimeMillis();
                    System.out.println("delta acquisition time = " + (clk2-clk));
                }

                db.clearBuffer();                         // just in case for next test
                com.setIntegrationTime(spectrometerIndex, 100000); // restore default value
           }
        }
        else // not available
        {
            System.out.println( "DataBuffer none" );
        }
    }

    /**
     * Test GPIO if present
     * @param com the spectrometer
     */
    private static void testGPIO( Wrapper com, int spectrometerIndex) throws IOException
    {
        // Reads only the pin count; no pin direction or value is touched.
        System.out.println( "========== Testing GPIO Settings ==========" );

        // available
        if ( com.isFeatureSupportedGPIO(spectrometerIndex) )
        {
            System.out.println( "GPIO avail" );

           // retrieve the feature controller
           GPIO gp = com.getFeatureControllerGPIO(spectrometerIndex);

            // how many lines
            System.out.println( "# pins: " + gp.getNumberOfPins() );
        }
        else // not available
        {
            System.out.println( "GPIO none" );
        }
    }


    /**
     * Light source for UV-VIS instruments
     * @param com the spectrometer
     */
    private static void testUVLightSource( Wrapper com, int spectrometerIndex) throws IOException
    {
        // Fetches the controller and prints the result of isVisLampOn; nothing is written to the
        // light source.
        System.out.println( "========== Testing UV/VIS Light Source Settings ==========" );

        // it supported
        if ( com.isFeatureSupported_UV_VIS_LightSource(spectrometerIndex) )
        {
            System.out.println( "Light Source avail" );
            // retrieve the feature controller
            UV_VIS_LightSource ls = com.getFeatureController_UV_VIS_LightSource(spectrometerIndex);
            System.out.println( "module cnt: " + ls.isVisLampOn() );
        }
        else // not available
        {
            System.out.println( "Light Source none" );
        }
    }

    /**
     * Light source for VIS-NIR instruments
     */
    private static void testNIRLightSource( Wrapper com, int spectrometerIndex) throws IOException
    {
        // Exercises both lamps and the NIR intensity, takes spectra with them on, then switches
        // both lamps off; it does nothing beyond a none line when the feature is absent.
        System.out.println("========== Testing VIS/NIR Light Source Settings ==========");

        // it supported
        if ( com.getWrapperExtensions().isFeatureSupported_VIS_NIR_LightSource(spectrometerIndex) )
        {
            // The controller is taken from the extensions object, matching the support check
            // above, not from the Wrapper directly.
            VIS_NIR_LightSource ls = com.getWrapperExtensions().getFeatureController_VIS_NIR_LightSource(spectrometerIndex);

            try
            {
                System.out.println( "Light Source avail" );
                // Strobe enable is set to 1 before initialize, and it is set to 1 again after the
                // lamp toggles.
                com.setStrobeEnable(spectrometerIndex, 1);
                ls.initialize();

                // lamp on ?
                ls.setVisLampOn(false);
                // Each lamp is switched off, held off for 1000 ms, then switched on before its
                // state is read back.
                Thread.sleep(1000);
                ls.setVisLampOn(true);
                System.out.println( "Vis Lamp ON?: " + ls.isVisLampOn() );

                // led on ?
                ls.setNIRLampOn(false);
                Thread.sleep(1000);
                ls.setNIRLampOn(true);
                System.out.println("NIR Lamp ON?: " + ls.isNIRLampOn() );
                
                com.setStrobeEnable(spectrometerIndex, 1);

                //led increment i.e. number of counts
                Thread.sleep(1000);
                // Steps the NIR intensity through 50, 100 and 200, with a one-second wait before
                // each step and after the last; with the two lamp waits, that makes six seconds of
                // sleeping when uninterrupted.
                ls.setNIRLampIntensity((short) 50); // one
                Thread.sleep(1000);
                ls.setNIRLampIntensity((short)100); // two
                Thread.sleep(1000);
                ls.setNIRLampIntensity((short)200); // three
                Thread.sleep(1000);
            }
            catch( InterruptedException ex )
            {
                // An interrupt ends the try early and skips its remaining steps, but the spectrum
                // test and the lamp cleanup after it still run.
                Logger.getLogger( TestWrapperFeatures.class.getName()).log( Level.SEVERE, null, ex );
            }

            // accumulate
            testGetSpectrum( com, spectrometerIndex);

            // Cleanup
            ls.setNIRLampOn(false);
            // The Vis lamp is switched off after the NIR lamp and both are read back next; an
            // IOException from testGetSpectrum leaves the method before this cleanup.
            ls.setVisLampOn(false);
            System.out.println( "Vis Lamp ON?: " + ls.isVisLampOn() );
            System.out.println( "NIR Lamp ON?: " + ls.isNIRLampOn() );
        }
        else // not available
        {
            System.out.println( "Light Source none" );
        }
    }

    /**
     * Sleeps for ms milliseconds; an interrupt is logged and the method returns early, with the
     * interrupted status cleared by the catch, so callers cannot tell a short wait from a full
     * one.
     */
    private static void delay( int ms )
    {
       try
       {
                Thread.sleep(ms);
       }
       catch( InterruptedException ex )
       {
                Logger.getLogger( TestWrapperFeatures.class.getName()).log( Level.SEVERE, null, ex );
       }
    }

    /**
     * When supported, measures throughput in two modes, three blocking reads with buffering off
     * and then a one-second loop with buffering on, and finally restores integration 100000,
     * back-to-back capacity 1 and buffering off.
     */
    private static void testThruPut( Wrapper com, int spectrometerIndex) throws IOException
    {
        boolean burstMode = com.getWrapperExtensions().isFeatureSupportedThroughput(spectrometerIndex);
        System.out.println("========== Testing ThruPut ==========");
        System.out.println("Burst mode supported:  "+burstMode );

         if ( burstMode )
         {
             System.out.println("Throughput - reading spectra with meta-data");
             // Pauses 500 ms before the throughput controller is fetched and configured.
             delay(500);

             /* retrieve the feature controller */
             Throughput tr = com.getWrapperExtensions().getFeatureControllerThroughput(spectrometerIndex);

             // Uses the same one-second limit in nanoseconds as showDataBufferNumberElement,
             // compared against the watch started below.
             long duration = 1000000000L; //in nano-second (1sec)
             int available = 0;

             System.out.println("------------------------------------");
             System.out.println("**** Disable/Clear Buffer: BLOCKING MODE (15 spectrum per read) ****");
             // Buffering is turned off and cleared before the capacity is set to 50000 for the
             // blocking phase.
             tr.setIntegration(10);
             tr.setBufferEnable(false);
             tr.clearBuffer();
             tr.setB2BCapacity(50000);

             /* repeat for a set only */
             for (int i=0; i<3; i++)
             {
                 tr.requestSpectrumWithMetaData(15); // placing a request onto the queue - return immediately
                 OBPSpectrum[] data = tr.getSpectrumWithMetaData(15); // retrieve data from the buffer - possibly block until buffered period
                 // Sums the returned lengths over three passes; if each pass returns 15 spectra,
                 // the printed count is 45.
                 available += data.length;
             }

             System.out.println("Get B2B Capacity      :  "+tr.getB2BCapacity());
             System.out.println("Buffer Enabled        :  "+tr.getBufferEnable());
             System.out.println("Spectrum count(3 read):  "+available);

             /*
                ***** NON-Blocking Mode ***
                - The requested spectrum from buffer is returned immediately regardless if it
                   is currently available or not. This is accomplished by populating the spectrum
                   buffer before attempting to retrieve.
             */
             available = 0;
             // The order here is enable, clear, then capacity 36000 for the non-blocking phase,
             // and available was reset to 0 just above so the two phases are counted separately.
             tr.setBufferEnable(true);
             tr.clearBuffer();
             tr.setB2BCapacity(36000);

             System.out.println("------------------------------------");
             System.out.println("**** Enable/Clear Buffer: NON-BLOCKING MODE (around 4000 spectrum)****");
             System.out.println("New Set B2B Capacity:  "+ tr.getB2BCapacity());

             StopWatch sw = new StopWatch();
             sw.start();

            /*
                 Keep requesting for data packet until it reaches specified duration. Each
                 packet contains multiple spectrum data where the spectrum count is set
                 by getSpectrumWithMetaData() call.
               */
             tr.requestSpectrumWithMetaData(15); //to load the buffer
             // Because one request is queued before the loop, each pass stays one request ahead of
             // its fetch; after N passes, N+1 requests have been made and N fetches done, and the
             // fetch after the loop balances them.
             do
             {
                 tr.requestSpectrumWithMetaData(15); // placing a request onto the queue - return immediately
                 OBPSpectrum[] data = tr.getSpectrumWithMetaData(15); // retrieve data from the buffer - possibly block until buffered period
                 available += data.length;
             }
             while( sw.elapsed() < duration );
             // Collects the spectra from the extra request queued before the loop and adds them to
             // the count before the watch stops.
             available += tr.getSpectrumWithMetaData(15).length;
             // Stopped after the final fetch, so the printed time covers that read as well as the
             // loop.
             sw.stop();

             System.out.println("Spectrum count:  " + available);
             System.out.println("Elapsed Time  :  " + sw.toString());

             delay( 100 );

             System.out.println("------------------------------------");
             System.out.println("**** Disable/Clear Buffer *****");
             /* put back to default values */
             tr.setIntegration( 100000);
             // Settings are restored in the order integration, capacity 1, buffering off, clear,
             // and then read back for the three lines below.
             tr.setB2BCapacity(1);
             tr.setBufferEnable( false);
             tr.clearBuffer();

             System.out.println("back-to-back    :  "+tr.getB2BCapacity() );
             System.out.println("integration time:  "+tr.getIntegration() + " usec");
             System.out.println("Buffer set      :  "+tr.getBufferEnable() );
         }
        else //not available
        {
            System.out.println("Thru-put not available - none");
        }
    }


    /**
     * Autonulling calls
     * @param com the spectrometer
     */
    private static void testAutonulling( Wrapper com, int spectrometerIndex )throws IOException
    {
        // Prints auto-null values when the feature is supported; the key is inserted first, and
        // nothing in this method writes an auto-null setting.
        System.out.println( "========== Testing AutoNulling Settings ==========" );
        // The key is inserted before the support check, so it is present whether or not the
        // feature exists.
        com.insertKey("YOUR_GENERAL_KEY"); // general key

        // supported ?
        if ( com.getWrapperExtensions().isFeatureSupportedAutonull(spectrometerIndex) )
        {
            System.out.println( "Autonulling avail" );
            AutoNull autoNull = com.getWrapperExtensions().getFeatureControllerAutonull(spectrometerIndex);

            // Printed from the Wrapper for comparison with the auto-null saturation values read
            // next.
            System.out.println( "Maximum Intensity: " + com.getMaximumIntensity(spectrometerIndex));

            // This branch sets nothing: it reads three values, pauses 100 ms, then reads the base
            // offset and the saturation level again.
            System.out.println( "Setting some values" );
            // just test
            System.out.println( "Sat. Intensity Value: " + autoNull.getMaxSaturationValue() );
            System.out.println( "BaseOffset Value: " + autoNull.getBaseOffsetValue() );
            System.out.println( "Sat. Level: " + autoNull.getSaturationValue() );

            delay(100);

            System.out.println( "Dark Value after: " + autoNull.getBaseOffsetValue() );
            System.out.println( "Sat. Level after: " + autoNull.getSaturationValue() );

        }
        else
        {
            System.out.println( "AutoNulling none" );
        }
    }

    /**
     * test Continuous Strobe calls
     * @param com the spectrometer
     */
    private static void testContStrobe( Wrapper com, int spectrometerIndex)
    {
        // Writes the continuous strobe period and enables it when the feature is supported; the
        // strobe is left running when the method returns.
        System.out.println( "========== Testing Continuous Strobe Settings ==========" );

        // supported ?
        if ( com.isFeatureSupportedContinuousStrobe(spectrometerIndex) )
        {
            System.out.println( "Continuous Strobe avail" );

            // These fns directly write to the instrument

            // get the strobe feature controller
            ContinuousStrobe cs = com.getFeatureControllerContinuousStrobe(spectrometerIndex);
            try
            {
                // Period 200 is written before enabling, and if the period write throws, the
                // enable call is skipped and the failure is logged.
                cs.setContinuousStrobePeriod( 200 );
                cs.setContinuousEnable( true );
            }
            catch ( IOException ex )
            {
                Logger.getLogger( TestWrapperFeatures.class.getName()).log( Level.SEVERE, null, ex );
            }
        }
        else
        {
            System.out.println( "Continuous Strobe none" );
        }
    }

    /**
     * test Single Strobe calls
     * @param com the spectrometer
     */
    private static void testSingleStrobe( Wrapper com, int spectrometerIndex)
    {
        // Toggles single strobe enable, sets the high and low counts, and prints one count-to-time
        // conversion, all within one try.
        System.out.println( "========== Testing Single Strobe Settings ==========" );

        // supported ?
        if ( com.isFeatureSupportedSingleStrobe(spectrometerIndex) )
        {
            System.out.println( "Single Strobe avail" );

            // These fns directly write to the instrument

            // get the strobe feature controller
            SingleStrobe ss = com.getFeatureControllerSingleStrobe(spectrometerIndex);
            try
            {
                // Enable is toggled true, false, true, false, with a read-back after each, so the
                // strobe ends disabled.
                ss.setSingleStrobeEnable( true );
                System.out.println( "SS Enable: " + ss.getSingleStrobeEnable() );

                ss.setSingleStrobeEnable( false );
                System.out.println( "SS Enable: " + ss.getSingleStrobeEnable() );

                ss.setSingleStrobeEnable( true );
                System.out.println( "SS Enable: " + ss.getSingleStrobeEnable() );

                ss.setSingleStrobeEnable( false );
                System.out.println( "SS Enable: " + ss.getSingleStrobeEnable() );

                // High is set to 300 and low to 1000 counts, then both are read back.
                ss.setSingleStrobeHigh( 300 );
                ss.setSingleStrobeLow( 1000 );
                System.out.println( "Hi counts: " + ss.getSingleStrobeHigh() );
                System.out.println( "Lo counts: " + ss.getSingleStrobeLow() );
                // Converts a fixed count of 400, not the high or low value set above, to
                // microseconds.
                System.out.println( "Counts to usec: " + ss.getSingleStrobeCountsToMicros(400) );
            }
            catch ( IOException ex )
            {
                // One IOException anywhere in the sequence skips all the steps after it.
                Logger.getLogger( TestWrapperFeatures.class.getName()).log( Level.SEVERE, null, ex );
            }
        }
        else
        {
            System.out.println( "Single Strobe: none" );
        }
    }

    /**
     * Test Analog DAC front end
     * @param com the spectrometer
     */
    private static void testAnalogFront( Wrapper com, int spectrometerIndex)
    {
        // Inserts the key and checks for the analog DAC feature; all device reads and writes below
        // sit inside the allowSet branch.
        System.out.println( "========== Testing Analog DAC front end ==========" );
        com.insertKey("YOUR_GENERAL_KEY"); // general key needed - allow command

        // supported ?
        if ( com.getWrapperExtensions().isFeatureSupportedAnalogDac(spectrometerIndex) )
        {
            System.out.println( "Analog front end avail" );
            AnalogDac  dac = com.getWrapperExtensions().getFeatureControllerAnalogDac(spectrometerIndex);
            System.out.println( "Read some values" );
            try
            {
                // Every read and write here is inside allowSet, so with it false the method prints
                // only the header, the avail line and "Read some values".
                if ( allowSet )
                {
                    System.out.println( "----------------------" );
                    System.out.println( "ADC Offset count: " + dac.getOffsetCount() );
                    // The offset is written three times, with 2000, 2002 and 2354, each followed
                    // by a read-back, after the starting value is printed first.
                    dac.setOffsetCount( 2000);
                    System.out.println( "ADC Offset count: " + dac.getOffsetCount() );
                    dac.setOffsetCount( 2002);
                    System.out.println( "ADC Offset count: " + dac.getOffsetCount() );
                    dac.setOffsetCount( 2354);
                    System.out.println( "ADC Offset count: " + dac.getOffsetCount() );
                    // getOffsetConstraints is called once per printed limit, four calls in all,
                    // and the reference constraints below are fetched the same way.
                    System.out.println( "max offset dac: " + dac.getOffsetConstraints().getMaxOffsetValueDAC());
                    System.out.println( "min offset dac: " + dac.getOffsetConstraints().getMinOffsetValueDAC());
                    System.out.println( "max offset volts: " + dac.getOffsetConstraints().getMaxOffsetValueVolts());
                    System.out.println( "min offset volts: " + dac.getOffsetConstraints().getMinOffsetValueVolts());
                    System.out.println( "----------------------" );

                    // The reference count is only read, not written.
                    System.out.println( "ADC Ref count: " + dac.getReferenceCount() );

                    System.out.println( "max ref dac: " + dac.getReferenceConstraints().getMaxReferenceValueDAC());
                    System.out.println( "min ref dac: " + dac.getReferenceConstraints().getMinReferenceValueDAC());
                    System.out.println( "max ref volts: " + dac.getReferenceConstraints().getMaxReferenceValueVolts());
                    System.out.println( "min ref volts: " + dac.getReferenceConstraints().getMinReferenceValueVolts());
                    System.out.println( "----------------------" );
                }

            }
            catch ( IOException ex )
            {
                Logger.getLogger( TestWrapperFeatures.class.getName()).log( Level.SEVERE, null, ex );
            }
        }
        else
        {
            System.out.println( "AutoNulling none" );
        }
    }


    /**
     * Thermal Electric Cooling device
     * @param com the spectrometer
     */
    private static void testTEC( Wrapper com, int spectrometerIndex)
    {
        // Prints cooler and fan state plus detector temperatures when supported; the final none
        // line covers both the unsupported case and a failed read.
        System.out.println( "========== Testing ThermoElectric Cooling ==========" );

        // supported ?
        if ( com.isFeatureSupportedThermoElectric(spectrometerIndex) )
        {
            try
            {
                System.out.println( "TEC avail" );

                // Reads fan enable, cooler enable, the current detector temperature and two
                // set-point values; nothing is written to the cooler.
                ThermoElectric thermoElectric = com.getFeatureControllerThermoElectric(spectrometerIndex);
                System.out.println( "TEC fan enable: " + thermoElectric.getFanEnable() );
                System.out.println( "TEC thermo enable: " + thermoElectric.getTECEnable() );
                System.out.println( "TEC detector temperature: " + thermoElectric.getDetectorTemperatureCelsius() );
                System.out.println( "TEC detector set point temperature: " + thermoElectric.getDetectorTemperatureSetPointCelsius() );
                System.out.println( "TEC detector set point: " + thermoElectric.getDetectorSetPointCelsius() );
                // Without this return, a successful read would also print the none message below.
                return;
            }
            catch ( IOException ex )
            {
                Logger.getLogger( TestWrapperFeatures.class.getName()).log( Level.SEVERE, null, ex );
            }

        }

        // not supported, or reading failed
        System.out.println( "TEC: none" );
    }

}
