/*
 * Opens an NIR256 constructed with argument 0, prints its serial number and each bad pixel read
 * from the device, then replaces the bad-pixel list with the single pixel 62 and writes it back.
 */
package com.ralvadex.tests;

import com.ralvadex.omnidriver.spectrometer.nir.nir256.NIR256;

import java.io.IOException;

public class NIRPixelTest {
	
	public NIRPixelTest() {
		try {
			NIR256 spec = new NIR256 (0);
			System.err.println("sn is " + spec.getSerialNumber());

			int[] pix = spec.getBadPixelsFromSpectrometer();
			for (int i = 0; i < pix.length; i++)
				System.err.println("pixel " + i + " is " + pix[i]);

			int[] n = new int[1];
			n[0] = 62;
			spec.setBadPixels(n);
			spec.setBadPixelsToSpectrometer();
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}		
	}
	
	public static void main(String[] args) {
		new NIRPixelTest();
	}
}
