/*
 * Declares the operations a driver offers for Indy modules, each addressed by a moduleIndex and,
 * for per-channel operations, also by a channel. It covers channel counts per module, sampling
 * inputs, reading back outputs, GPIO vectors, excitation settings and current-output calibration,
 * with matching setters for writable values.
 */
package com.ralvadex.omnidriver.features.indy;

import java.io.IOException;

/**
 * An interface for working with Indy modules.
 *
 */
public interface Indy {

	
	/**
	 * The count methods report how many channels of each kind a module has, which bounds the
	 * channel arguments a caller passes to the per-channel methods.
	 */
	public int getNumberOfIndyModules()
		throws IOException;
	public int getNumberOfVoltageOutputs(int moduleIndex)
		throws IOException;
	public int getNumberOfVoltageInputs(int moduleIndex)
		throws IOException;
	public int getNumberOfCurrentOutputs(int moduleIndex)
		throws IOException;
	public int getNumberOfCurrentInputs(int moduleIndex)
		throws IOException;
	public int getNumberOfIndyGPIO(int moduleIndex)
		throws IOException;

	/**
	 * These two methods and getExcitationVoltageOptions declare no IOException, unlike the rest of
	 * the interface, so implementations must answer them without a checked I/O failure.
	 */
	public int getVoltageOutputMaximumCounts(int moduleIndex, int channel);
	public int getCurrentOutputMaximumCounts(int moduleIndex, int channel);

	public IndyVoltageSample[] sampleVoltageInputs(int moduleIndex)
		throws IOException;
	public IndyVoltageSample[] getVoltageOutputs(int moduleIndex)
		throws IOException;
	public IndyCurrentSample[] sampleCurrentInputs(int moduleIndex)
		throws IOException;
	public IndyCurrentSample[] getCurrentOutputs(int moduleIndex)
		throws IOException;
	public boolean[] getCurrentOutputEnables(int moduleIndex)
		throws IOException;
	public boolean[] getCurrentOutputEnergized(int moduleIndex)
		throws IOException;

	/**
	 * GPIO input values, output values and output enables are each exchanged as a single int
	 * vector rather than per-pin values.
	 */
	public int getIndyGPIOInputValues(int moduleIndex)
		throws IOException;
	public int getIndyGPIOOutputValues(int moduleIndex)
		throws IOException;
	public int getIndyGPIOOutputEnables(int moduleIndex)
		throws IOException;
	
	public boolean getExcitationEnable(int moduleIndex, int channel)
		throws IOException;
	public float getExcitationVoltage(int moduleIndex, int channel)
		throws IOException;
	public float[] getExcitationVoltageOptions(int moduleIndex, int channel);
	
	public int getCurrentOutputCalibration4mA(int moduleIndex, int channel)
		throws IOException;
	public int getCurrentOutputCalibration20mA(int moduleIndex, int channel)
		throws IOException;

	/**
	 * Each output can be set either in physical units, volts or milliamps, or in raw counts.
	 */
	public void setVoltageOutputVolts(int moduleIndex, int channel, float volts)
		throws IOException;
	public void setVoltageOutputCounts(int moduleIndex, int channel, int counts)
		throws IOException;
	public void setCurrentOutputMilliamps(int moduleIndex, int channel, float milliamps)
		throws IOException;
	public void setCurrentOutputCounts(int moduleIndex, int channel, int counts)
		throws IOException;

	/**
	 * Configuration sets both output values and output enables under one mask, while
	 * setIndyGPIOOutputValues sets values only.
	 */
	public void setIndyGPIOConfiguration(int moduleIndex, int mask, int outputValueVector, int outputEnableVector)
		throws IOException;
	public void setIndyGPIOOutputValues(int moduleIndex, int mask, int outputValueVector)
		throws IOException;

	public void setCurrentOutputEnable(int moduleIndex, int channel, boolean enable)
		throws IOException;
	public void setExcitationVoltage(int moduleIndex, int channel, float volts)
		throws IOException;
	public void setExcitationEnable(int moduleIndex, int channel, boolean enabled)
		throws IOException;

	/**
	 * The 4 mA and 20 mA calibration points are set as raw counts and read back through the
	 * matching getters above.
	 */
	public void setCurrentOutputCalibration4mA(int moduleIndex, int channel, int counts)
		throws IOException;
	public void setCurrentOutputCalibration20mA(int moduleIndex, int channel, int counts)
		throws IOException;

	
}
