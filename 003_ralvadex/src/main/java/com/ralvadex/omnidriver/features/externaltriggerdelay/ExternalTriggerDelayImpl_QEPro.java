/*
 * Gives the QE Pro external trigger delay a scale of one count per microsecond and a range of 0 to
 * 1,000,000 microseconds. Setting and reading the delay are inherited from
 * ExternalTriggerDelayImpl_OBP, which packs the count into four bytes and sends it through the
 * device given to the constructor.
 */
package com.ralvadex.omnidriver.features.externaltriggerdelay;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.qepro.QEPro;

/**
	<code>ExternalTriggerDelayImpl_QEPro</code> external trigger delay for the QE Pro.
*/
public class ExternalTriggerDelayImpl_QEPro
extends ExternalTriggerDelayImpl_OBP
{
	private static final int DELAY_MAX_USEC = 1000000 ;
	private static final int DELAY_MIN_USEC = 0 ;
	private static final int DELAY_INCREMENT_USEC = 1 ; /* 1 uSec */
	
	/**
	 * One count equals one microsecond, so counts and the reported limits share the same unit.
	 */
	private static final float USEC_PER_COUNT = 1.0f ;
	
	
	/**
		<code>ExternalTriggerDelayImpl_QEPro</code> constructor.
		
		@param	QEPro qe
		@param	USBInterface usbInt
	*/
	public ExternalTriggerDelayImpl_QEPro( QEPro qe, USBInterface usbInt ) { 
	
		// The QEPro object also serves as the OceanBinaryProtocolProvider that the inherited
		// setter sends its command through.
		super( qe, usbInt ) ;
	}
	
	
	/**
	<code>triggerDelayCountsToMicroseconds</code> Converts trigger delay counts to microseconds.
	
	@param int counts
	*/
	public double triggerDelayCountsToMicroseconds( int counts ) { 
	
		// An int divided by a float gives a float, which is then widened to double, so 250 counts
		// gives 250.0. A float holds every integer up to 16,777,216 exactly, which covers the
		// whole reported range.
		return( counts / USEC_PER_COUNT ) ; 
	}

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
		+	"<init>,(Lcom/ralvadex/omnidriver/spectrometer/qepro/QEPro;Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n"
		+	"triggerDelayCountsToMicroseconds,(I)D\n"
		+	"getExternalTriggerDelayMinimum,()I\n"
		+	"getExternalTriggerDelayMaximum,()I\n"
		+	"getExternalTriggerDelayIncrement,()I\n"
		;
}
