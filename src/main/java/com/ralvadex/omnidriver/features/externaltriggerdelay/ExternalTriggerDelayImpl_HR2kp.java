package com.ralvadex.omnidriver.features.externaltriggerdelay;

import com.ralvadex.omnidriver.interfaces.USBInterface;

/**
	<code>ExternalTriggerDelayImpl_HR2kp</code> external trigger delay for the HR2000+.
*/
public class ExternalTriggerDelayImpl_HR2kp
extends ExternalTriggerDelayImpl
{
	/**
	 * Two counts per microsecond, so one count is 0.5 microseconds.
	 */
	private double countsPerMicros = 2.0 ;

	public ExternalTriggerDelayImpl_HR2kp( USBInterface usbInt ) { 
	
		super( usbInt ) ;
	}
	
	/**
	<code>triggerDelayCountsToMicroseconds</code> Converts trigger delay counts to microseconds.
	
	@param int counts
	*/
	public double triggerDelayCountsToMicroseconds( int counts ) { 
	
		// The cast to double keeps the fraction: 5 counts give 2.5 microseconds. There is no range
		// check, so negative counts give negative times.
		return( (double)counts / countsPerMicros ) ; 
	}

	/*******************************************************************************
	*	
	*	ANT EXTERN START
	*
	*******************************************************************************/
	private static String __extern__ =
		"__extern__\n"
		+	"<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n"
		+	"triggerDelayCountsToMicroseconds,(I)D\n"
		;
}
