/*
 * Holds the integer message type codes for the Indy commands, in blocks of ten from 5000. Request
 * classes pass them to setMessageType, and a response can compare its messageType against them.
 * The class is package-private, so only this package reads the codes.
 */
package com.ralvadex.omnidriver.features.indy;

/**
 * Indy-specific message IDs
 */
class IndyProtocolMessages {
	
	// 5000 range
	
	public final static int INDY_DAEMON_ID = 5000;
	/**
	 * Has the same value, 5000, as INDY_DAEMON_ID, so checking a message type against either name
	 * gives the same result.
	 */
	public final static int GET_MODULE_COUNT = 5000;
	public final static int GET_FIXED_INFO = 5001;
	
	
	// 5010 range
	
	public final static int GET_GPIO_STATE = 5010;
	public final static int SET_GPIO_OUTPUT = 5011;
	public final static int CONFIGURE_GPIO = 5012;
	
	
	// 5020 range
	
	public final static int GET_SAMPLE_V_IN = 5020;
	public final static int SET_ANALOG_V_OUT_COUNTS = 5021;
	public final static int SET_ANALOG_V_OUT_VOLTS = 5022;
	public final static int GET_ANALOG_V_OUT = 5023;
	
	
	// 5030 range
	
	public final static int SET_ANALOG_420_OUT_COUNTS = 5030;
	public final static int SET_ANALOG_420_OUT_MA = 5031;
	public final static int GET_ANALOG_420_OUT = 5032;
	
	
	// 5040 range
	
	public final static int GET_SAMPLE_420_IN = 5040;
	public final static int GET_420_EXCITATION = 5041;
	public final static int SET_420_EXCITATION_ENABLE = 5042;
	public final static int SET_420_EXCITATION_VOLTAGE = 5043;
	public final static int SET_420_TX_ENABLE = 5044;
	
	
	// 5060 range
	
	public final static int SET_CALIBRATION_420_TX = 5060;
	public final static int GET_CALIBRATION_420_TX = 5061;
	
}
