/*
 * Holds one channel's reading as raw counts and as volts; the voltage reply parsers fill it, and
 * nothing can change it afterwards.
 */
package com.ralvadex.omnidriver.features.indy;

/**
 * Voltage sample
 *
 */
public class IndyVoltageSample {

	private int channel;
	private int counts;
	private float volts;
	
	
	public IndyVoltageSample(int chan, int c, float v) {
		channel = chan;
		counts = c;
		volts = v;
	}
	
	
	public int getCounts() {
		return counts;
	}
	
	
	public float getVolts() {
		return volts;
	}
	
	
	public int getChannel() {
		return channel;
	}
	
}
