/*
 * Holds one current channel's number together with its raw counts and its milliamps value, and has
 * no setters. The constructor takes counts before milliamps.
 */
package com.ralvadex.omnidriver.features.indy;

public class IndyCurrentSample {
	
	protected int channel;
	protected float milliamps;
	protected int counts;

	public IndyCurrentSample(int channel, int counts, float milliamps) {
		this.channel = channel;
		this.milliamps = milliamps;
		this.counts = counts;
	}
	
	public int getChannel() {
		return channel;
	}
	public int getCounts() {
		return counts;
	}
	public float getMilliamps() {
		return milliamps;
	}

	private static String __extern__ = "__extern__\n"
+"<init>,(IIF)V\n"
+"getChannel,()I\n"
+"getCounts,()I\n"
+"getMilliamps,()F\n";
}
