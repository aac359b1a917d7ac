/*
 * Opens every attached spectrometer through a Wrapper and, for each one, prints its name and
 * serial number and then probes six optional features in a fixed order: board temperature, data
 * buffer, GPIO, light source, continuous strobe and thermoelectric cooling. Each probe asks the
 * wrapper whether the feature is supported at that index before fetching its controller, so an
 * unsupported feature only prints a "none" line. The data buffer probe also changes buffer
 * capacity and integration time and sleeps 13 seconds in total. All output goes to standard out,
 * and the process ends through System.exit.
 */
package com.ralvadex.omnidriver.api.wrapper;

import com.ralvadex.omnidriver.features.boardtemperature.BoardTemperature;
import com.ralvadex.omnidriver.features.buffer.DataBuffer;
import com.ralvadex.omnidriver.features.gpio.GPIO;
import com.ralvadex.omnidriver.features.lightsource.LightSource;
import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectricWrapper;

import java.io.IOException;

public class TestWrapperFeatures
{
    
    public static void main(String[] args)
    {
        // Wrapper object to access Java API.
        Wrapper wrapper = new Wrapper();
        // Number of spectrometers detected by API.
        int numSpec = 0;
        // Index into spectrometer array to get a given spectrometer.
        int index = 0;
        
        // Attempt to open all attached spectrometers.
        numSpec = wrapper.openAllSpectrometers();
        System.out.println("Number of spectrometers detected = " + numSpec);
        // A count of zero, or anything below one, ends the run with exit status 1 before any probe
        // runs.
        if (numSpec < 1)
        {
            System.out.println("No attached spectrometers, exiting.");
            System.exit(1);
        }
        
        // Print out all info for each spectrometer.
        for(index = 0; index < numSpec; index ++)
        {
            // Just to prove that the driver is actually talking to a local spectrometer.
            System.out.println("\n\nspectrometer name: " + wrapper.getName(index));    
            System.out.println("serial number: " + wrapper.getSerialNumber(index));

            // All probes for one spectrometer share this try. An IOException from any of them
            // skips the remaining probes and exits with status 1, so later spectrometers are never
            // probed.
            try
            {
                testBoardTemp(wrapper, index);
                testDataBuffer(wrapper, index);
                testGPIO(wrapper, index);
                testLightSource(wrapper, index);
                testContStrobe(wrapper, index);
                testTEC(wrapper, index);
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
                System.exit(1);
            }
        }
        
        // Exit status 0 is reached only after every spectrometer's probes have finished without an
        // IOException.
        System.exit(0);
    }
    
    
    /**
     * The board temperature controller is fetched only after the support check passes, and its
     * reading is printed in Celsius.
     */
    private static void testBoardTemp(Wrapper wrapper, int index) throws IOException
    {
        if (wrapper.isFeatureSupportedBoardTemperature(index))
        {
            System.out.println("Board Temp avail");
            BoardTemperature bt = wrapper.getFeatureControllerBoardTemperature(index);
            System.out.println("Board Temperature: " + bt.getBoardTemperatureCelsius());
        }
        else
        {
            System.out.println("BoardTemp none");
        }
    }
    
    
    private static void testDataBuffer(Wrapper wrapper, int index) throws IOException
    {
        if (wrapper.isFeatureSupportedDataBuffer(index))
        {
            System.out.println("DataBuffer avail");
            DataBuffer db = wrapper.getFeatureControllerDataBuffer(index);
            System.out.println("Buffer Min: " + db.getBufferCapacityMinimum());
            System.out.println("Buffer Max: " + db.getBufferCapacityMaximum());
            
            // Prints the capacity read back from the buffer right after asking for 1000, not the
            // requested value itself.
            db.setBufferCapacity(1000);
            System.out.println("Set Buffer to 1000: " + db.getBufferCapacity());
            try
            {
                // Waits 10 seconds so the buffer can collect data before its element count is
                // read. If the sleep is interrupted, the probe ends early without clearing the
                // buffer or running the stop/start check.
                Thread.sleep(10000);
            }
            catch (InterruptedException ex)
            {
                ex.printStackTrace();
                return;
            }
            System.out.println("Buffer #elements: " + db.getNumberOfElements());
            // Clearing is followed by a second count so the two printed counts can be compared.
            db.clearBuffer();
            System.out.println("Clearing Buffer");
            System.out.println("Buffer #elements: " + db.getNumberOfElements());
            //
            // stop / start acquisition test
            System.out.println("Validate stop/start acquisition");
            // The stop/start check below runs with the buffer shrunk to a single element.
            db.setBufferCapacity(1);
            // just wait for the block time since we wish to validate not getting unwanted
            // data from the spectrometer
            wrapper.setIntegrationTime(index, 1000000);
            
                try
                {
                    System.out.println("Waiting 3 sec");
                    // The 3 second wait happens while the integration time set above is in effect.
                    Thread.sleep(3000);
                }
                catch (InterruptedException ex)
                {
                    ex.printStackTrace();
                    return;
                }

            // Aborting and then clearing discards anything gathered during the wait, so the timed
            // section starts from an empty buffer.
            db.abortAcquisition();
            db.clearBuffer();

            // The printed delta covers startAcquisition plus one getSpectrum call, in
            // milliseconds. For example, clk 1000 and clk2 1500 prints 500.
            long clk = System.currentTimeMillis();
            db.startAcquisition();
            
            
            wrapper.getSpectrum(index);
            long clk2 = System.currentTimeMillis();
            System.out.println("delta acquisition time = " + (clk2-clk));
            
            
        }
        else
        {
            System.out.println("DataBuffer none");
        }

    }
    
    
    /**
     * Only the pin count is read from the GPIO controller.
     */
    private static void testGPIO(Wrapper wrapper, int index) throws IOException
    {
        if (wrapper.isFeatureSupportedGPIO(index))
        {
            System.out.println("GPIO avail");
            GPIO gp = wrapper.getFeatureControllerGPIO(index);
            System.out.println("# pins: " + gp.getNumberOfPins());
        }
        else
        {
            System.out.println("GPIO none");
        }
    }
    
    
    /**
     * Only the module count is read from the light source controller.
     */
    private static void testLightSource(Wrapper wrapper, int index) throws IOException
    {
        if (wrapper.isFeatureSupportedLightSource(index))
        {
            System.out.println("Light Source avail");
            LightSource ls = wrapper.getFeatureControllerLightSource(index);
            System.out.println("module cnt: " + ls.getLightSourceModuleCount());
        }
        else
        {
            System.out.println("Light Source none");
        }
    }


    /**
     * Declares no IOException because it only checks support and prints the result.
     */
    private static void testContStrobe(Wrapper wrapper, int index)
    {
        if (wrapper.isFeatureSupportedContinuousStrobe(index))
        {
            System.out.println("ContinuousStrobe avail");
            // continuous strobe doesn't offer anything interesting beyond its support
        }
        else
        {
            System.out.println("ContinuousStrobe none");
        }
    }
    
    
    /**
     * Prints fan enable, TEC enable and detector set point in that order. Unlike the earlier data
     * probes, it declares no IOException.
     */
    private static void testTEC(Wrapper wrapper, int index)
    {
        if (wrapper.isFeatureSupportedThermoElectric(index))
        {
            System.out.println("TEC avail");
            ThermoElectricWrapper thermoElectric;
            thermoElectric = wrapper.getFeatureControllerThermoElectric(index);
            System.out.println("TEC fan enable: " + thermoElectric.getFanEnable());
            System.out.println("TEC thermo enable: " + thermoElectric.getTECEnable());
            System.out.println("TEC detector set point temperature: " + thermoElectric.getDetectorSetPointCelsius());
        }
        else
        {
            System.out.println("TEC none");
        }
    }
    
    
}
