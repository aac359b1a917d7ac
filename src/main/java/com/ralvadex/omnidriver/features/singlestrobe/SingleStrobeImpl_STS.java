package com.ralvadex.omnidriver.features.singlestrobe;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.sts.STS;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * Single Strobe/Lamp Enable for STS.
 *
 */
public class SingleStrobeImpl_STS extends SingleStrobeImpl {
	/* The delay before the strobe or lamp enable pulse goes high, in microseconds */
	private int highDelay_usec = 10;

	/* The period of the strobe or lamp enable pulse, in microseconds */
	private int lowDelay_usec = 20;

	/**
	 * Limits and step reported through the getters below, in microseconds. The setters in this
	 * class do not check against them.
	 */
	private static final int DELAY_MINIMUM_USEC = 5;
	private static final int DELAY_MAXIMUM_USEC = 335500;
	private static final int DELAY_INCREMENT_USEC = 1;

	/**
	 * One count is one microsecond, so counts and microseconds are the same value here. For
	 * example, 250 counts is 250 usec.
	 */
	private static final int COUNTS_PER_USEC = 1;

	/**
	 * The spectrometer this feature is a part of
	 */
	protected STS spectrometer;

	/**
	 * Create the SingleStrobe/LampEnable object. The highDelay_usec and lowDelay_usec
	 * values should be initialized as a result of this call.
	 *
	 * @param sts	the parent spectrometer
	 * @param usbInt the interface this spectrometer was created from
	 */
	public SingleStrobeImpl_STS(STS sts, USBInterface usbInt) {
		super(usbInt);
		spectrometer = sts;
	}

	/**
	 * Sends the value as four bytes, least significant byte first. For example, 300 (0x12C) goes
	 * out as 2C 01 00 00. Throws if the device reports failure.
	 */
	private void writePulseDelay(int usec) throws IOException {
        byte[] data = new byte[4];
        data[0] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(usec));
        data[1] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(usec));
        data[2] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(usec));
        data[3] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(usec));

        boolean success = spectrometer.sendCommandToDevice(0x00300010,data);
        if(false == success) {
        	throw new IOException("Failed to write single strobe pulse delay.");
        }
    }

	/**
	 * Same byte order as writePulseDelay, under the pulse width message id.
	 */
	private void writePulseWidth(int usec) throws IOException {
        byte[] data = new byte[4];
        data[0] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(usec));
        data[1] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(usec));
        data[2] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(usec));
        data[3] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(usec));

        boolean success = spectrometer.sendCommandToDevice(0x00300011,data);
        if(false == success) {
        	throw new IOException("Failed to write single strobe pulse width.");
        }
    }

	/**
	 * Returns the length of time to wait, in spectrometer units, before a high voltage is applied to
	 * the Single Strobe signal. This is from the start of this period.
	 *
	 * @return the single strobe high value in ADC counts
	 */
	public int getSingleStrobeHigh() throws IOException {
		return highDelay_usec;
	}

	/**
	 * Sets the delay before the strobe/lamp enable goes high.
	 *
	 * @param counts	the single strobe high value in ADC counts
	 */
	public void setSingleStrobeHigh(int counts) throws IOException {
		// A delay longer than the period is dropped silently and nothing is written. This keeps
		// the width (period minus delay) from going negative.
		if ((counts / COUNTS_PER_USEC) > lowDelay_usec) return;
		// The field changes before the writes, so if a write throws, the getter still reports the
		// new delay.
		highDelay_usec = counts / COUNTS_PER_USEC;

		writePulseDelay(highDelay_usec);
		// The width is recomputed because the period stays fixed. For example, period 20 and delay
		// 10 give width 10.
		writePulseWidth(lowDelay_usec - highDelay_usec);
	}

	/**
	 * Returns the length of the period between consecutive pulses, in spectrometer units.
	 *
	 * @return the single strobe/lamp enable low value in ADC counts
	 */
	public int getSingleStrobeLow() throws IOException {
		return lowDelay_usec;
	}

	/**
	 * Sets the period of the strobe/lamp enable pulse.
	 *
	 * @param counts	the single strobe low value in ADC counts
	 */
	public void setSingleStrobeLow(int counts) throws IOException {
		// A period shorter than the current delay is dropped silently.
		if ((counts / COUNTS_PER_USEC) < highDelay_usec) return;
		lowDelay_usec = counts / COUNTS_PER_USEC;
		int width_usec = lowDelay_usec - highDelay_usec;

		// Only the width is written, since the delay is unchanged. For example, delay 10 and
		// period 50 give width 40.
		writePulseWidth(width_usec);
	}


	/**
	 * Return the minimum delay of the strobe/lamp enable pulse.
	 *
	 * @return The minimum delay
	 */
	public int getSingleStrobeMinimum() {
		return DELAY_MINIMUM_USEC;
	}

	/**
	 * Return the maximum delay of the strobe/lamp enable pulse.
	 *
	 * @return The maximum delay
	 */
	public int getSingleStrobeMaximum() {
		return DELAY_MAXIMUM_USEC;
	}

	/**
	 * Return the delay increment for the strobe/lamp enable pulse.
	 *
	 * @return The delay increment, 1 for STS
	 */
	public int getSingleStrobeIncrement() {
		return DELAY_INCREMENT_USEC;
	}

	/**
	 * Converts a value in spectrometer counts to microseconds.
	 *
	 * @return	the given counts in microseconds
	 */
	public double getSingleStrobeCountsToMicros(int counts) {
		// The cast to double keeps fractional results instead of integer division.
		return (counts/(double)(COUNTS_PER_USEC));
	}

	//ExternMethod
	private static String __extern__ =
	  "__extern__\n<init>,(Lcom/ralvadex/omnidriver/spectrometer/sts/STS;Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\ngetSingleStrobeHigh,()I\nsetSingleStrobeHigh,(I)V\ngetSingleStrobeLow,()I\nsetSingleStrobeLow,(I)V\ngetSingleStrobeMinimum,()I\ngetSingleStrobeMaximum,()I\ngetSingleStrobeIncrement,()I\ngetSingleStrobeCountsToMicros,(I)D\n";

}

// ExternEnd
