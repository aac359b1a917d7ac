/*
 * Mutable support flag that starts false and changes only through setSupportedStatus.
 */
package com.ralvadex.omnidriver.api.wrapper;

public class SupportStatus
{
	private boolean supportedStatus;
	
	public SupportStatus()
	{
		supportedStatus = false;
	}
	
	public boolean isSupported()
	{
		
		return supportedStatus;
	}
	
	public void setSupportedStatus(boolean isSupported)
	{
		supportedStatus = isSupported;
	}
}
