/*
 * Sets the runtime key, opens every attached spectrometer, and for each one that has an STS bench
 * prints the stored bench and detector details. It then writes a fixed set of new bench and
 * detector values and saves them to the device. All spectrometers are closed at the end.
 */
package com.ralvadex.tests;

import com.ralvadex.omnidriver.api.wrapper.Wrapper;
import com.ralvadex.omnidriver.spectrometer.Detector;
import com.ralvadex.omnidriver.spectrometer.sts.STSBench;

public class STSBenchTest
{

 public static void main(String[] arg)
 {
  	boolean shutter_usable = false;
   	Wrapper wrapper = new Wrapper();
  	STSBench bench;
  	Detector detector;
   	String std_key = "YOUR_RUNTIME_KEY";
  	
   	/* Set the run-time key */
   	wrapper.insertKey(std_key);
   	
  	/* scan for connected devices */
  	int nSpecs = wrapper.openAllSpectrometers();
  	
  	// Indices 0 to nSpecs-1 match the order in which the wrapper opened the devices.
  	for(int j=0; j<nSpecs; j++)
  	{
  		bench = wrapper.getSTSBench(j);
  		
  		// Devices without an STS bench get null here and are left untouched.
  		if(null != bench)
  		{
  			// Uses detector 0 of spectrometer j.
  			detector = wrapper.getDetector(j,0);
  	   		/* Read existing parameters */
  			System.out.println("Reading existing bench info...");
  			String fiber = bench.getFiberDiameter();
  			String filter = bench.getFilterWavelength();
  			String grating = bench.getGrating();
  			String slit = bench.getSlitSize();
  			String id = bench.getID();
  			shutter_usable = bench.hasShutter();
  			                      	    detector.getArrayCoatingMfg(); 
  			String serial = detector.getSerialNumber();
  			System.out.println("Bench info:");
  			System.out.println("serial number: " + serial);
  			System.out.println("ID: " + id);
  			System.out.println("slit: " + slit);
  			System.out.println("grating: " + grating);
  			System.out.println("filter: " + filter);
  			System.out.println("fiber: " + fiber);
  			System.out.println("shutter: " + shutter_usable);
  			
  			/* Set new STS bench parameters */
  			bench.setFiberDiameter("1000");
  			bench.setSlitSize("100");
  			bench.setFilterWavelength("350nm");

  			bench.setGrating("STS-NIR");
  			bench.setID("STS-GEN1-SN6");
  			// Turns the shutter off no matter what hasShutter reported above.
  			bench.setUsableShutter(false);
  			detector.setArrayCoatingMfg("Uncoated");
  			detector.setSerialNumber("SN6");

  			/* Save the new parameters to the device */
  			boolean success = wrapper.saveSTSConfiguration(j);
  			if(false == success)
  			{
  				System.out.println("Failed to save STS parameters.");
  			}
  			else
  			{
  				System.out.println("New parameters were successfully saved.");
  			}
  		}
  	}
  	
   	/* close it, good practice */
   	wrapper.closeAllSpectrometers();

   }
}
