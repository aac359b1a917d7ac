package com.ralvadex.omnidriver.features;

import com.ralvadex.omnidriver.interfaces.FPGA;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.FPGARegisters;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * Reads and writes FPGA registers over USB.
 */
public abstract class FPGAImpl extends USBFeature implements FPGA
{
	private static final short DATA_OUT = 0x01;
	private static final short LOW_SPEED_DATA_IN = 0x81;
	private static final short MAX_PACKET_SIZE = 512;

	/**
	 * Both descriptors follow the standard USB endpoint layout: length 7, type 5 (endpoint), bulk
	 * attribute 2, 512-byte packets. 0x01 is OUT endpoint 1 and 0x81 is IN endpoint 1.
	 */
	public USBEndpointDescriptor dataOutEndPoint = new USBEndpointDescriptor((byte) 7, (byte) 5, DATA_OUT, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
	public USBEndpointDescriptor lowSpeedInEndPoint = new USBEndpointDescriptor((byte) 7, (byte) 5, LOW_SPEED_DATA_IN, (byte) 2, MAX_PACKET_SIZE, (byte) 0);

	/**
	 * FPGAImpl constructor.
	 * @param usbInt The USBInterface
	 */
	public FPGAImpl(USBInterface usbInt) {
		super(usbInt);
	}

	/**
	 * Set the FPGA
	 * @param reg The register to set
	 * @param value The value of the register
	 * @throws IOException
	 */
	public void setFPGA(byte reg, int value) throws IOException {
		// The out array is shared by every feature built on the same USBInterface, so the command
		// is assembled under its lock. Only the low 16 bits of value are sent, low byte first. For
		// example, 0x1234 sends 0x34 and then 0x12.
		synchronized (out) {
			out[0] = (byte) 0x6A;
			out[1] = reg;
			out[2] = ByteRoutines.getLowByte((short) value);
			out[3] = ByteRoutines.getHighByte((short) value);

			usb.bulkOut(dataOutEndPoint, out, 4);

			try {
				// The lock is held for the whole 200 ms pause. An interrupt is logged, the
				// command has already gone out, and the thread's interrupt flag is set again.
				Thread.sleep(200);
			} catch (InterruptedException e) {
				logger.severe("Interrupted during the pause after writing register " + reg);
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}
			logger.fine("Wrote " + value + " to register " + reg);
		}
	}

	/**
	 * Get the value of the specified FPGA Register
	 * @param reg The register to be read.
	 * @return The value of the register
	 * @throws IOException
	 */
	public int getFPGA(byte reg) throws IOException {
		// Both buffers are held so that another caller cannot interleave its own request between
		// this request and its reply.
		synchronized (in) {
			synchronized (out) {
				byte current = 0;
				byte delay;
				short filler = 0;

				out[0] = (byte) 0x6B;
				out[1] = reg;
				usb.bulkOut(dataOutEndPoint, out, 2);

				usb.bulkIn(lowSpeedInEndPoint, in, 3);

				// The packed data is in the same order as it was placed on the FPGA.
				// The MSB of the HSBs will be in the LSByte and the LSB of the HSBs
				// will be in the MSByte. So swap that result.

				logger.fine("Performed read on the FPGA register " + reg);

				current = in[1];
				delay = in[2];
				// in[0] of the 3-byte reply is skipped. in[1] and in[2] form one 16-bit word, and
				// the other word of the result is 0.
				return ByteRoutines.makeDWord(filler, ByteRoutines.makeWord(delay, current));
			}
		}
	}
	
	public int[] getAllFPGA() throws IOException
	{
		int value[];
		synchronized (in) {
			synchronized (out) {
				value = new int[FPGARegisters.FPGA_REGISTERS.length];
				byte current = 0;
				byte delay;
				short filler = 0;
				
				// This makes one request and one reply per register, with no pause between them.
				// value[i] belongs to FPGA_REGISTERS[i].
				for(int i=0; i<FPGARegisters.FPGA_REGISTERS.length; i++)
				{
					out[0] = (byte) 0x6B;
					out[1] = FPGARegisters.FPGA_REGISTERS[i];
					usb.bulkOut(dataOutEndPoint, out, 2);
	
					usb.bulkIn(lowSpeedInEndPoint, in, 3);
	
					// The packed data is in the same order as it was placed on the FPGA.
					// The MSB of the HSBs will be in the LSByte and the LSB of the HSBs
					// will be in the MSByte. So swap that result.
	
					current = in[1];
					delay = in[2];
					value[i] = ByteRoutines.makeDWord(filler, ByteRoutines.makeWord(delay, current));
				}
				
				logger.fine("Read the values from all of the FPGA registers.");

			}
		}
		return value;
	}
}
