/*
 * Opens all attached spectrometers through a Wrapper and prints the name and serial number of the
 * first one; when none is found it returns instead of exiting. A helper writes a spectrum array to
 * a text file, one value per line. A private routine checks acquisition timeouts on the first
 * spectrometer. It sets a timeout, integration time and external trigger mode, takes a spectrum
 * and reports whether it timed out, then repeats in trigger mode 0.
 */
package com.ralvadex.omnidriver.api.wrapper;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class Main
{
	public static void main(String[] args)
	{
        Wrapper wrapper = new Wrapper();
        int index = 0;
        
        int numSpec = 0;
        numSpec = wrapper.openAllSpectrometers();
        System.out.println("Number of spectrometers detected = " + numSpec);
        if (numSpec < 1)
        {
            System.out.println("No attached spectrometers, exiting.");
            return;
        }
        
        // Only index 0 is reported, even when several spectrometers were opened.
        System.out.println("spectrometer name: " + wrapper.getName(index));
        System.out.println("serial number: " + wrapper.getSerialNumber(index));
	}
	
    /**
     * Writes each element on its own line in index order, so the line count equals the array
     * length and an empty array yields an empty file. A null array fails with NullPointerException
     * when its length is read.
     */
    public static void saveSpectrumToFile(String pathname, double[] spectrum)
    {
        PrintStream outputStream = null;
        try
        {
            // Constructing the FileOutputStream creates or truncates the file at pathname before
            // any value is written.
            outputStream = new PrintStream(new BufferedOutputStream(new FileOutputStream(pathname)));
            int numberOfPixels = spectrum.length;
            for (int x = 0; x < numberOfPixels; x++)
            {
                outputStream.println(spectrum[x]);
            }
            outputStream.close();
        }
        catch (FileNotFoundException ex)
        {
            // The caller is told when the file cannot be opened; nothing is written and the
            // exception is rethrown unchecked.
            throw new RuntimeException("Cannot open file for writing: " + pathname, ex);
        }
        finally
        {
            // The null check covers the case where the file could not be opened and outputStream
            // was never assigned.
            if (outputStream != null)
            {
                outputStream.close();
            }
        }
    }

	 private static void testTimeoutFeature()
	 {
		 Wrapper wrapper = new Wrapper();
		 int value;
		 int timeoutMilliseconds;
		 int numSpec;
		 int index;
		
		 System.out.println("Test Timeout Feature");
		
		 numSpec = wrapper.openAllSpectrometers();
		 System.out.println("Number of spectrometers detected = " + numSpec);
		 if (numSpec == 0)
		 {
		    System.out.println("No attached spectrometers, exiting.");
		    return;
		 }
		
		 // test only first attached spectrometer
		 index = 0;
		
		 // just to prove that the driver is actually talking to a local
		 // spectrometer
		 System.out.println("name: " + wrapper.getName(index));
		 System.out.println("serial number = " + wrapper.getSerialNumber(index));
		 System.out.println("FX2 firmware version = " + wrapper.getFirmwareVersion(index));
		
		 // A single case is run: a 5000 ms timeout with integration value 10000 and trigger mode
		 // 1.
		 timeoutMilliseconds = 5000;
		 value = 10000;
		 performTimeoutTestCase(wrapper, index, timeoutMilliseconds, value, 1);
	
	 }

	 /**
	  * Settings are applied in the order timeout, integration time, trigger mode before the first
	  * getSpectrum. isTimeout is read immediately after each getSpectrum call.
	  */
	 private static void performTimeoutTestCase(Wrapper wrapper, int index, int timeoutMilliseconds, int integrationTime, int triggerMode)
	 {
		 System.out.println();
		 System.out.println("Test conditions: integrationTime:" + integrationTime + "  timeoutMilliseconds:" + timeoutMilliseconds + "  externalTriggerMode:" + triggerMode);
			
		 wrapper.setTimeout(index, timeoutMilliseconds);
		 wrapper.setIntegrationTime(index, integrationTime);
		 wrapper.setExternalTriggerMode(index, triggerMode);
		
		 // call in the requested trigger mode
		 System.out.println("getSpectrum() called");
		 wrapper.getSpectrum(index);
		 System.out.println("is timeout: " + wrapper.isTimeout(index));
		
		 // call in normal mode
		 wrapper.setExternalTriggerMode(index, 0);
		 System.out.println("getSpectrum() called, normal mode");
		 wrapper.getSpectrum(index);
		 System.out.println("is timeout: " + wrapper.isTimeout(index));
	 }

	
	
}
