package com.ralvadex.omnidriver.features.errorprovider;

import com.ralvadex.omnidriver.constants.ErrorCode;
import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.AcquisitionPropertiesListener;
import com.ralvadex.omnidriver.interfaces.OmniDriverDispatchListener;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.adc1000usb.ADC1000USB;

import java.util.ArrayList;

/**
 * This class reports the error that the integration time is not optimal for deep well mode
 * The checkIntegration times assumes the integration time is set not smaller than the 
 * minimum deep well integration time
 */
public class DeepWellErrorProviderImpl extends USBFeature  
{
	private Spectrometer spectrometer;
	private int deepWellMinIntegrationTime;
	private ErrorCode errorCode;
	private int lastIntegrationTime = -1;
	private boolean ignore;
	
	/** The list of OmniDriverDispatchers. */ 
	protected transient ArrayList dispatchListenerList;
	
	public DeepWellErrorProviderImpl(USBInterface usbInt, Spectrometer spectrometer)
	{
		super(usbInt);
		
		this.spectrometer = spectrometer;
		// Code 16 starts ignored and ignore starts true. No error is dispatched until a check at
		// or above the minimum clears ignore.
		ignore = true;
		errorCode = new ErrorCode(16);
		errorCode.setCodeIgnored(16, true);
		// The spectrometer must also implement DeepWellErrorProvider, or this cast throws
		// ClassCastException.
		deepWellMinIntegrationTime = ((DeepWellErrorProvider)spectrometer).getDeepWellMinimumIntegrationTime();		
	}
	
	/**
	 * Dispatches an error code if the integration time is below the minimum  
	 * @param intTime the integration time in microseconds
	 */
	public void checkIntegrationTime(int intTime)
	{
		// Outside deep well mode nothing is checked, and lastIntegrationTime is left unchanged.
		if (this.isInDeepWellMode()){
			if(intTime < deepWellMinIntegrationTime)
			{
				if(errorCode != null)
				{
					errorCode.setErrorCode(16, true);
				}
				else
				{
					errorCode = new ErrorCode(16);
				}
				// While code 16 is ignored, the error fires once each time the time drops from at
				// or above the minimum to below it. Repeats of the same time, and further low
				// times, stay silent. When code 16 is not ignored, every low check fires.
				if(errorCode.isCodeIgnored(16)
					&& (intTime == lastIntegrationTime || ignore))
				{	
				}
				else
				{
					fireOmniDriverDispatchListener(errorCode, 16);
					ignore = true;
				}
			}
			else
			{
				ignore = false;
			}
			lastIntegrationTime = intTime;
		}
	}
	public boolean isInDeepWellMode()
	{
		// Only works when the spectrometer is an ADC1000USB; other types throw ClassCastException.
		return ((ADC1000USB)spectrometer).isDeepWell();		
	}
	/**
	 * Sets both the local latch and the code's ignored state. Passing false makes every
	 * below-minimum check dispatch.
	 */
	public void setIgnore(boolean doIgnore)
	{
		ignore = doIgnore;
		errorCode.getErrorCodes();
		errorCode.setCodeIgnored(16, doIgnore);
	}

	public void addOmniDriverDispatchListener(OmniDriverDispatchListener oDDL) 
    {
        // The list is created on first add. A listener added twice is notified twice.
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

	/**
	* Fire a new dispatch event
	*/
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
	
	/**
	 * The list of acquisition properties listeners.
	 */
	protected transient ArrayList acquisitionPropertiesListenerList;
	
	public void addAcquisitionPropertiesListener(AcquisitionPropertiesListener aPL) 
    {
        if (acquisitionPropertiesListenerList == null) 
        {
        	acquisitionPropertiesListenerList = new ArrayList();
        }
        acquisitionPropertiesListenerList.add(aPL);
    }

	public void removeAcquisitionPropertiesListener(AcquisitionPropertiesListener aPL)
    {
		if (acquisitionPropertiesListenerList != null) 
		{
		    acquisitionPropertiesListenerList.remove(aPL);
		}
    }

	/**
	* Notify listeners of an acquisition properties change
	*/
	public synchronized void fireAcquisitionPropertiesListener() 
	{
	    if ( acquisitionPropertiesListenerList != null ) 
	    {
		    for ( int i=0; i < acquisitionPropertiesListenerList.size(); i++ ) 
		    {
			    ((AcquisitionPropertiesListener)acquisitionPropertiesListenerList.get(i)).acquisitionPropertiesChange();
		    }
	    }
	}
    
	
}
