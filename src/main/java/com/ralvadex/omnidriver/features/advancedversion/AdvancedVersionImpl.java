/*
 * Reads version numbers from the device and formats them as dotted hex strings.
 * getFPGAFirmwareVersion reads one register through the inherited getFPGA. getPSOCVersion sends a
 * request, pauses, sends a fetch command and reads two bytes. Both pass a byte pair to
 * makeVersionString. The CPU version methods return the PSoC version, or the literal "invalid" for
 * the sub-version.
 */
package com.ralvadex.omnidriver.features.advancedversion;

import com.ralvadex.omnidriver.features.FPGAImpl;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.FPGARegisters;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * Reads the FPGA firmware and PSoC versions.
 */
public class AdvancedVersionImpl extends FPGAImpl implements AdvancedVersion {

	public AdvancedVersionImpl(USBInterface usbInt) {
		super(usbInt);
	}
	
	public String getFPGAFirmwareVersion() throws IOException {		
		int version = getFPGA(FPGARegisters.FPGA_FIRMWARE);
		
		// Only the low 16 bits of the register value are used, split into their low and high
		// bytes.
		byte lo = ByteRoutines.getLowByte(ByteRoutines.getLowWord(version));
		byte hi = ByteRoutines.getHighByte(ByteRoutines.getLowWord(version));

		String version1 = makeVersionString(lo, hi);
		logger.fine("FPGA Firmware: " + version1);
			
		return version1;
	}
	
	/**
	 * The CPU of these devices is the PSoC.
	 */
	public String getCpuVersion() throws IOException {
		return getPSOCVersion();
	}

	/**
	 * The PSoC reports no sub-version.
	 */
	public String getCpuSubVersion() throws IOException {
		return "invalid";
	}

	public String getPSOCVersion() throws IOException 
	{
		synchronized (out)
		{
			// Both buffers stay locked across the two writes and the read. Any other feature built
			// on the same USBInterface gets the same arrays, so without the locks it could
			// overwrite the command or the reply in the middle of the exchange.
			synchronized (in)
			{				
				String version = "invalid";
				
				// Prepare the command for PSoC MBC
				out[0] = (byte) 0x69;
				out[1] = (byte) 0x10;
				out[2] = (byte) 0x02;
				out[3] = (byte) 0x01;
				out[4] = (byte) 0x03;				

				// PSoC
				usb.bulkOut(dataOutEndPoint, out, 5);
				
				try
				{
					// The pause comes before the fetch command. If the thread is interrupted, the
					// interrupt is logged and the exchange carries on.
					Thread.sleep(10);
				} 
				catch (InterruptedException e)
				{
					logger.severe("PSoOC read error.");
					e.printStackTrace();
				}

				// Prepare the command for the PSoC MBC
				// Command to get the data.
				out[0] = (byte) 0x68;
				
				usb.bulkOut(dataOutEndPoint, out, 1);

				usb.bulkIn(lowSpeedInEndPoint, in, 2);
				
				version = makeVersionString(in[0], in[1]);
				logger.fine("PSoC Version: " + version);				
				return version;			
			}
		}
	}
	
	private String makeVersionString(byte lo, byte hi)
	{
		String version = "invalid";

		logger.finest("Making version string.");
		
		// Print out the version string
		String low = Integer.toHexString(lo & 0xFF);
		String high = Integer.toHexString(hi & 0xFF);

		try
		{
			// Each byte becomes unsigned hex, split after its first digit. For example, hi 0x12
			// and lo 0x34 give "1.23.4", and hi 0x01 and lo 0x23 give "1.2.3".
			version = new StringBuffer().append(high.substring(0, 1)).append(".").append(high.substring(1, high.length())).append(low.substring(0, 1)).append(".")
					.append(low.substring(1, low.length())).toString();
		} catch (NumberFormatException ne)
		{
			version = new StringBuffer().append(high).append(low).toString();
		}
		
		return version;	
	}
}
