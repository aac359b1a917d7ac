/*
 * Gives the STS external trigger delay a scale of one count per microsecond and reports a range of
 * 0 to 335,500 microseconds. Sending and remembering the delay are inherited from
 * ExternalTriggerDelayImpl_OBP, which packs the count into four bytes for the device's binary
 * protocol.
 */
package com.ralvadex.omnidriver.features.externaltriggerdelay;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.sts.STS;

/**
	<code>ExternalTriggerDelayImpl_STS</code> external trigger delay for the STS.
*/
public class ExternalTriggerDelayImpl_STS
extends ExternalTriggerDelayImpl_OBP
{
	private static final int DELAY_MAX_USEC = 335500 ;
	private static final int DELAY_MIN_USEC = 0 ;
	private static final int DELAY_INCREMENT_USEC = 1 ; /* 1 uSec */
	
	/**
	 * Because one count equals one microsecond, the limits below bound counts and microseconds
	 * alike.
	 */
	private static final float USEC_PER_COUNT = 1.0f ;
	
	
	/**
		<code>ExternalTriggerDelayImpl_STS</code> constructor.
		
		@param	STS sts
		@param	USBInterface usbInt
	*/
	public ExternalTriggerDelayImpl_STS( STS sts, USBInterface usbInt ) { 
	
		// The STS object also serves as the OceanBinaryProtocolProvider that the inherited setter
		// sends through.
		super( sts, usbInt ) ;
	}
	
	
	/**
	<code>triggerDelayCountsToMicroseconds</code> Converts trigger delay counts to microseconds.
	
	@param int counts
	*/
	public double triggerDelayCountsToMicroseconds( int counts ) { 
	
		// The division runs in float and is then widened to double; for example, the maximum of
		// 335500 counts gives 335500.0, which is exact because it is well under 16,777,216.
		return( counts / USEC_PER_COUNT ) ; 
	}

	/**
	 * These limits are in microseconds, which here are also counts, with a step of one.
	 */
	public int getExternalTriggerDelayMinimum() { return DELAY_MIN_USEC ; }
	public int getExternalTriggerDelayMaximum() { return DELAY_MAX_USEC ; }
	public int getExternalTriggerDelayIncrement() { return DELAY_INCREMENT_USEC ; }
	
	
	/*******************************************************************************
	*	
	*	ANT EXTERN START
	*
	*******************************************************************************/
	private static String __extern__ =
		"__extern__\n"
		+	"<init>,(Lcom/ralvadex/omnidriver/spectrometer/sts/STS;Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n"
		+	"triggerDelayCountsToMicroseconds,(I)D\n"
		+	"getExternalTriggerDelayMinimum,()I\n"
		+	"getExternalTriggerDelayMaximum,()I\n"
		+	"getExternalTriggerDelayIncrement,()I\n"
		;
}
