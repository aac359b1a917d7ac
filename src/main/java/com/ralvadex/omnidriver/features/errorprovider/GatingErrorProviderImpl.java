package com.ralvadex.omnidriver.features.errorprovider;

import com.ralvadex.omnidriver.constants.ErrorCode;
import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.OmniDriverDispatchListener;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;

import java.util.ArrayList;

/**
 * This class reports the error that the integration time is not optimal for gating mode
 * The checkIntegration times assumes the integration time is set not smaller than the 
 * minimum gating integration time
 */
public class GatingErrorProviderImpl extends USBFeature  
{
	private Spectrometer spectrometer;
	private int gatingModeIntegrationTime;
	private ErrorCode errorCode;
	private int lastIntegrationTime = -1;
	private boolean ignore;
	
	/** The list of OmniDriverDispatchers. */ 
	protected transient ArrayList dispatchListenerList;
	
	public GatingErrorProviderImpl(USBInterface usbInt, Spectrometer spectrometer)
	{
		super(usbInt);
		
		this.spectrometer = spectrometer;
		// The spectrometer must also implement GatingErrorProvider, or this cast throws
		// ClassCastException. errorCode starts null and ignore starts false.
		gatingModeIntegrationTime = ((GatingErrorProvider)spectrometer).getGatingModeIntegrationTime();		
	}
	
	/**
	 * Dispatches an error code if the integration time is below the minimum  
	 * @param intTime the integration time in microseconds
	 */
	public void checkIntegrationTime(int intTime)
	{
		if(intTime < gatingModeIntegrationTime)
		{
			if(errorCode != null)
			{
				errorCode.setErrorCode(4, true);
			}
			else
			{
				errorCode = new ErrorCode(4);
			}
			// While code 4 is ignored, the error fires once each time the time drops from at or
			// above the threshold to below it. Otherwise every low check fires.
			if(errorCode.isCodeIgnored(4)
				&& (intTime == lastIntegrationTime || ignore))
			{	
			}
			else
			{
				fireOmniDriverDispatchListener(errorCode, 4);
				ignore = true;
			}
		}
		else
		{
			ignore = false;
		}
		lastIntegrationTime = intTime;
	}

	/**
	 * Dispatches an error code if an external trigger mode (2 or 3) is used
	 */
	public void checkTriggerNotification(int triggerMode)
	{
		// No once-only latch applies here. Code 8 fires on every call with mode 2 or 3 unless it
		// is ignored. It shares the errorCode object with code 4.
		if(triggerMode == 2 
			|| triggerMode == 3 )
		{
			if(errorCode != null)
			{
				errorCode.setErrorCode(8, true);
			}
			else
			{
				errorCode = new ErrorCode(8);
			}
			if(!errorCode.isCodeIgnored(8))
			{	
				fireOmniDriverDispatchListener(errorCode, 8);
			}
		}
	}
	
	
	public boolean isInGatedMode()
	{
		// Uses the spectrometer's actual integration time, not the last value passed to
		// checkIntegrationTime.
		return spectrometer.getActualIntegrationTime() < gatingModeIntegrationTime;
	}
	

	public void addOmniDriverDispatchListener(OmniDriverDispatchListener oDDL) 
    {
        if (dispatchListenerList == null) 
        {
        	dispatchListenerList = new ArrayList();
        }
        dispatchListenerList.add(oDDL);
    }

	public void removeOmniDriverDispatchListener(OmniDriverDispatchListener oDDL)
    {
		if (dispatchListenerList != null) 
		{
		    dispatchListenerList.remove(oDDL);
		}
    }

	// Fire a new dispatch event
	protected synchronized void fireOmniDriverDispatchListener(ErrorCode ec, int errorNumber) 
	{
	    if ( dispatchListenerList != null ) 
	    {
		    for ( int i=0; i < dispatchListenerList.size(); i++ ) 
		    {
			    ((OmniDriverDispatchListener)dispatchListenerList.get(i)).dispatchError(ec, errorNumber);
		    }
	    }
	}
	

}
