/*
 * Keeps the integration time in two FPGA registers, 24 (timer) and 16 (base clock), and caches
 * both values so the time can be reported without a USB read. The constructor reads both
 * registers. setAdvancedIntegrationTime chooses a register pair, writes it through the inherited
 * setFPGA and updates the cache. getIntegrationTime turns the cached pair back into microseconds
 * as timer*(baseClock+1)/48.
 */
package com.ralvadex.omnidriver.features.advancedintegrationclock;

import com.ralvadex.omnidriver.features.FPGAImpl;
import com.ralvadex.omnidriver.interfaces.MasterClockDivisorListener;
import com.ralvadex.omnidriver.interfaces.USBInterface;

import java.io.IOException;

/**
 * Integration clock using FPGA registers 24 (timer) and 16 (base clock).
 */
public class AdvancedIntegrationClockImpl extends FPGAImpl 
			implements AdvancedIntegrationClock, MasterClockDivisorListener {

	/**
	 * The limit is in microseconds. Only the millisecond branch of setAdvancedIntegrationTime
	 * checks it, because the fine branch only handles requests below about 741,456.
	 */
	private final long MAX_INTEGRATION_TIME = 64000000; // 64 seconds
	private final long MIN_INTEGRATION_TIME = 1;

	/**
	 * This is the step size reported to callers: 1 after a fine setting and 1000 after a
	 * millisecond one. It stays 1 until a set call changes it.
	 */
	private long advancedIntegrationTimeIncrement = 1;    
	private Long delay = null;
	private Long baseClock = null;

	public AdvancedIntegrationClockImpl(USBInterface usbInt) throws IOException {
		super(usbInt);
		init();
	}

	private void init() throws IOException {
		// Filling the cache from the device makes getIntegrationTime correct before any set call.
		// An IOException here makes construction fail.
		delay = new Long(getFPGA((byte) 24));
		baseClock = new Long(getFPGA((byte) 16));
	}
	
	public int getIntegrationClockTimer() throws IOException {
		logger.fine("Integration clock timer: 24");
		return getFPGA((byte) 24);
	}

	public int getIntegrationTimeBaseClock() throws IOException {
		logger.fine("Integration time base clock: 16");
		return getFPGA((byte) 16);
	}

	public Long getIntegrationTime(){
		
		if(null != delay && null != baseClock)
		{
			// The division truncates. For example, a timer of 48000 and a base clock of 2 give
			// 48000*3/48 = 3000 microseconds.
			return new Long((delay.longValue()*(baseClock.longValue()+1))/48);
		}
		return null;
	}

	public void setAdvancedIntegrationTime(long delayMicros) throws IOException {
		int timerValue = 48;
		int baseClockValue = 0;


		// This is log2 of the request, rounded. A result below 20 means a request under 2^19.5,
		// about 741,456 microseconds, and that takes the fine branch.
		int bits = (int)Math.round(Math.log(delayMicros)/Math.log(2));
		if(bits <20)
		{
			// For example, 3000 gives baseClock = 3000/1024 = 2 and timer = 48*3000/(2+1) =
			// 48000.
			baseClockValue=(int)(delayMicros/1024);
			// Because base+1 is larger than delay/1024, the timer stays at or below 48*1024 =
			// 49152, so it fits in the 16 bits that setFPGA sends.
			timerValue=(int)Math.round(48.0*delayMicros/(baseClockValue+1));
			advancedIntegrationTimeIncrement = 1;
		}
		else if(delayMicros > MAX_INTEGRATION_TIME)
		{
			throw new IllegalArgumentException("Input integration time too large (" + delayMicros + " > "
					+ MAX_INTEGRATION_TIME + ")");
		}
		else //millisecond resolution
		{
			// For example, 2,000,000 gives timer 48000 and baseClock 1999.
			timerValue=48000;
			// The largest allowed time, 64,000,000, gives 63999, which still fits in 16 bits. Any
			// part of the request below one millisecond is dropped.
			baseClockValue=(int)(delayMicros/1000)-1;
			advancedIntegrationTimeIncrement = 1000;			
		}

		// Each setFPGA call pauses 200 ms while holding the output buffer, so a set takes at least
		// 400 ms. The cache is updated only after both writes return.
		setFPGA((byte) 24, timerValue);
		setFPGA((byte) 16, baseClockValue);		
		delay = new Long(timerValue);
		baseClock = new Long(baseClockValue);
	}

	public long getAdvancedIntegrationTimeMinimum(){
		return MIN_INTEGRATION_TIME;
	}

	public long getAdvancedIntegrationTimeMaximum(){
		return MAX_INTEGRATION_TIME;
	}

	public long getAdvancedIntegrationTimeIncrement(){
		return advancedIntegrationTimeIncrement;
	}

	public void masterClockChanged(long newValue) { }

}
