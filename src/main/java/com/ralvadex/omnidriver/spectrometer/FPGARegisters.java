/*
 * Gives symbolic names to FPGA register addresses as byte constants and pairs them with readable
 * labels for display. FPGA_REGISTERS and fpgaDescriptions are parallel arrays, so entry i of one
 * is labelled by entry i of the other, and toString walks them together to print each label with
 * its address.
 */
package com.ralvadex.omnidriver.spectrometer;

public class FPGARegisters
{
	public static final byte FPGA_MASTER_CLOCK 			= 0;
	public static final byte FPGA_FIRMWARE 	    		= 4;
	public static final byte FPGA_CSTROBE_INT   		= 8;
	/**
	 * The MSW and LSW names repeat the offsets of CSTROBE_INT (8) and CSTROBE_CLOCK (12), so they
	 * address the same registers; only the INT and CLOCK names appear in the table.
	 */
	public static final byte FPGA_CSTROBE_MSW   		= 8;
	public static final byte FPGA_CSTROBE_CLOCK   		= 12;
	public static final byte FPGA_CSTROBE_LSW   		= 12;
	public static final byte FPGA_INT_BASE_CLOCK   		= 16;	
	public static final byte FPGA_INT_CLOCK   			= 24;
	public static final byte FPGA_SHUTTER_CLOCK   		= 32;
	public static final byte FPGA_HARDWARE_TRIG_DELAY   = 40;
	public static final byte FPGA_HARDWARE_TRIG_MODE    = 44;
	public static final byte FPGA_INTERRUPT_COUNT   	= 48;
	public static final byte FPGA_SINGLE_STROBE_HIGH	= 56;
	public static final byte FPGA_SINGLE_STROBE_LOW   	= 60;
	public static final byte FPGA_STROBE_ENABLE   		= 64;
	public static final byte FPGA_GPIO_MUX   			= 72;
	public static final byte FPGA_GPIO_ENABLE   		= 80;
	public static final byte FPGA_GPIO_DATA_REG   		= 84;	
	public static final byte FPGA_ADC_TRIGGER_DELAY   	= 88;	
	/**
	 * Order and length must match fpgaDescriptions, 17 entries each, so an added register needs a
	 * label at the same index.
	 */
	public static final byte[] FPGA_REGISTERS = {FPGA_MASTER_CLOCK,
								 FPGA_FIRMWARE,
								 FPGA_CSTROBE_INT,
								 FPGA_CSTROBE_CLOCK,
								 FPGA_INT_BASE_CLOCK, 
								 FPGA_INT_CLOCK,									   
								 FPGA_SHUTTER_CLOCK,
								 FPGA_HARDWARE_TRIG_DELAY,
								 FPGA_HARDWARE_TRIG_MODE, 
								 FPGA_INTERRUPT_COUNT,
								 FPGA_SINGLE_STROBE_HIGH,
								 FPGA_SINGLE_STROBE_LOW,
								 FPGA_STROBE_ENABLE,
								 FPGA_GPIO_MUX,
								 FPGA_GPIO_ENABLE,
								 FPGA_GPIO_DATA_REG,
								 FPGA_ADC_TRIGGER_DELAY};
	
	public String fpgaDescriptions[] = {"Master Clock",
							 			"FPGA Firware Version",
							 			"Continuous Strobe",
							 			"CS Base Clock",
							 			"Integration B Clock",
							 			"Integration Clock",
							 			"Shutter Clock",
							 			"Hardware Trigger Delay",
							 			"Trigger Mode" ,
							 			"ADC Int Cnt",
							 			"S Strobe High",
							 			"S Strobe Low",
							 			"Strobe Enable",
							 			"GPIO Mux",
							 			"GPIO Output Enable",
							 			"GPIO Data",
							 			"ADC Trigger Delay"};
	
	public static final byte INPUT = 0;
	public static final byte OUTPUT = 1;

	public String toString()
	{
		String result = new String("FPGA Register Information:");
		// The loop is bounded by the label array but also indexes FPGA_REGISTERS, so a longer
		// label array throws ArrayIndexOutOfBoundsException. Each byte prints in decimal; for
		// example, index 7 appends a line reading Hardware Trigger Delay: 40.
		for(int i=0; i < fpgaDescriptions.length; i++)
		{
			result += "\n\t" + 
			fpgaDescriptions[i] +
			": " +
			FPGA_REGISTERS[i];
		}
		return result;
	}
}
