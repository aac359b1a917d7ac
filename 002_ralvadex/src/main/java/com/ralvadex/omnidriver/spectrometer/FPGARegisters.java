/*
 * Holds the byte addresses of FPGA registers as constants, a table listing those addresses in a
 * fixed order, and a parallel table of display labels. toString walks the label table and prints
 * each label beside the address at the same index, so the two tables are matched by position only.
 */
package com.ralvadex.omnidriver.spectrometer;

public class FPGARegisters {
	public static final byte FPGA_MASTER_CLOCK 			= 0X00;
	public static final byte FPGA_FIRMWARE 				= 0X04;
	public static final byte FPGA_CSTROBE_INT 			= 0X08;
	public static final byte FPGA_CSTROBE_CLOCK 	= 0X0C;
	public static final byte FPGA_INT_BASE_CLOCK 	= 0X10;
	public static final byte FPGA_INT_CLOCK 	    = 0X18;
	public static final byte FPGA_SHUTTER_CLOCK 	= 0X20;
	public static final byte FPGA_HARDWARE_TRIG_DELAY 	= 0X28;
	public static final byte FPGA_HARDWARE_TRIG_MODE 		= 0X2C;
	public static final byte FPGA_INTERRUPT_COUNT 	= 0X30;
	public static final byte FPGA_SINGLE_STROBE_HIGH 	= 0X38;
	public static final byte FPGA_SINGLE_STROBE_LOW 	= 0X3C;
	public static final byte FPGA_STROBE_ENABLE 	= 0X40;
	public static final byte FPGA_GPIO_MUX 	        = 0X48;
	public static final byte FPGA_GPIO_ENABLE		= 0X50;
	public static final byte FPGA_GPIO_DATA_REG     = 0X54;
	public static final byte FPGA_ADC_TRIGGER_DELAY = 0X58;
	/**
	 * Order must match fpgaDescriptions entry for entry; both hold 17 items.
	 */
	public static final byte FPGA_REGISTERS[] = 	{
		FPGA_MASTER_CLOCK,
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
		FPGA_ADC_TRIGGER_DELAY
	};
	/**
	 * Unlike the static address table, this is an instance field. toString loops over this array's
	 * length and indexes FPGA_REGISTERS with it, so a label added without an address throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String[] fpgaDescriptions = {"Master Clock",
		"FPGA Firware Version",
		"Continuous Strobe",
		"CS Base Clock",
		"Integration B Clock",
		"Integration Clock",
		"Shutter Clock",
		"Hardware Trigger Delay",
		"Trigger Mode",
		"ADC Int Cnt",
		"S Strobe High",
		"S Strobe Low",
		"Strobe Enable",
		"GPIO Mux",
		"GPIO Output Enable",
		"GPIO Data",
		"ADC Trigger Delay"
	};
               
    public static final byte INPUT = 0;
    public static final byte OUTPUT = 1;
	public String toString(){
		String s = "FPGA Register Information:";
		for(int i = 0; i < fpgaDescriptions.length; i++){
			// The byte is appended as a signed decimal, so FPGA_ADC_TRIGGER_DELAY (0X58) prints as
			// 88, not in hex.
			s += "\n\t"
				+ fpgaDescriptions[i]
				+ ": "
				+ FPGA_REGISTERS[i];
		}
		return s;
	}
}
