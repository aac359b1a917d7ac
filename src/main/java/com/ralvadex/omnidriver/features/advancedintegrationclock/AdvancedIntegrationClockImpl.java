package com.ralvadex.omnidriver.features.advancedintegrationclock;

import com.ralvadex.omnidriver.features.FPGAImpl;
import com.ralvadex.omnidriver.interfaces.MasterClockDivisorListener;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.FPGARegisters;

import java.io.IOException;

public class AdvancedIntegrationClockImpl
  extends FPGAImpl implements AdvancedIntegrationClock, MasterClockDivisorListener {
  private final long MAX_INTEGRATION_TIME = 64000000l;
  private final long MIN_INTEGRATION_TIME = 1l;
  private long advancedIntegrationTimeIncrement = 1l;
  private Long delay = null;
	private Long baseClock = null;

  public AdvancedIntegrationClockImpl(USBInterface usbInt) throws IOException {
    super(usbInt);    
    // Construction reads two registers over USB, so it throws IOException when no device is open.
    init();
  }
  
  // Registers: 24 = integration clock timer, 16 = integration time base clock
  private void init() throws IOException{
		delay = new Long(getFPGA(FPGARegisters.FPGA_INT_CLOCK));
		baseClock = new Long(getFPGA(FPGARegisters.FPGA_INT_BASE_CLOCK));
	}

  public int getIntegrationClockTimer() throws IOException {
    logger.fine("Integration clock timer: 24");
    return getFPGA(FPGARegisters.FPGA_INT_CLOCK);
  }

  public int getIntegrationTimeBaseClock() throws IOException {
    logger.fine("Integration time base clock: 16");
    return getFPGA(FPGARegisters.FPGA_INT_BASE_CLOCK);
  }

  /**
	 * Returns the integration time based on the values for TimerClock and
	 * base clock. The result is returned in microseconds
	 * 
	 * @return the integration time in microseconds, or null if the timer
	 * 			or base clock value is not known
	 */
	public Long getIntegrationTime(){
		
		if (null != delay && null != baseClock){
			// Integer division truncates. For example, timer 48 and base clock 9 give 48 * 10 / 48
			// = 10 microseconds.
			return new Long(delay.longValue() * (baseClock.longValue() + 1l) / 48l);
		}
		return null;
	}
  
	/**
	 * Sets the timer and base clock registers for the desired integration time.
	 * Inputs whose rounded base-2 logarithm is below 20 use a base clock of the quotient
	 * by 1024 and the timer that gives the input with it.  Larger inputs up to the maximum
	 * use a timer of 48,000 and a base clock of one less than the input in 1000 microsecond steps.
	 * 
	 * @param delayMicros is the desired integration time in microseconds
	 */
	public void setAdvancedIntegrationTime(long delayMicros) throws IOException {
		int timerValue = 48;
		int baseClockValue = 0;
		
		// Zero gives log -infinity and a negative input gives NaN. Both end up as bits 0 and take
		// the first branch.
		int bits = (int) Math.round (Math.log(delayMicros)/ Math.log (2.0)); 
		if (bits < 20){
			// For example, 1500 microseconds gives base clock 1500 / 1024 = 1 and timer
			// 48 * 1500 / 2 = 36000.
			baseClockValue = (int) (delayMicros / 1024l);
			timerValue = (int) Math.round(48.0 * delayMicros / (baseClockValue + 1));
			/* Only acceptable increments are 1,2,3,4 ...*/
			advancedIntegrationTimeIncrement = 1;
		} else if (delayMicros > MAX_INTEGRATION_TIME){
			throw new IllegalArgumentException("Input integration time too large (" + delayMicros + " > " 
					+ MAX_INTEGRATION_TIME + ")");
		} else {
			/* Otherwise, allowable values are to the 1ms increment */
			timerValue = 48 * 1000;
			// For example, 2,000,000 microseconds rounds to 21 bits and gives timer 48000 and base
			// clock 1999.
			baseClockValue = (int)(delayMicros / 1000l) - 1;
			advancedIntegrationTimeIncrement = 1000;
		}
		
		// The timer is written before the base clock. The cached values change only after both
		// writes succeed, so an IOException leaves the earlier ones.
		setFPGA(FPGARegisters.FPGA_INT_CLOCK, timerValue);
		setFPGA(FPGARegisters.FPGA_INT_BASE_CLOCK, baseClockValue);
		// Update internal values to reflect what we just wrote
		delay = new Long(timerValue);
		baseClock = new Long(baseClockValue);
	}
	
	public long getAdvancedIntegrationTimeMinimum() {
		return MIN_INTEGRATION_TIME;
	}

	public long getAdvancedIntegrationTimeMaximum() {
		return MAX_INTEGRATION_TIME;
	}

	/**
	 * This reflects the branch last taken by setAdvancedIntegrationTime, and is 1 until it is
	 * first called.
	 */
	public long getAdvancedIntegrationTimeIncrement() {
		return advancedIntegrationTimeIncrement;
	}

	public void masterClockChanged(long newValue) {
		
	}
  
	private static String __extern__ =
		"__extern__\n" +
		"<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n" +
		"getIntegrationClockTimer,()I\n" +
		"getIntegrationTimeBaseClock,()I\n" +
		"getIntegrationTime,()Ljava/lang/Long;\n" +
		"setAdvancedIntegrationTime,(J)V\n" +
		"getAdvancedIntegrationTimeMinimum,()J\n" +
		"getAdvancedIntegrationTimeMaximum,()J\n" +
		"getAdvancedIntegrationTimeIncrement,()J\n" +
		"masterClockChanged,(J)V\n";
}
