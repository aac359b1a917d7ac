package com.ralvadex.omnidriver.accessories.mikropack.exceptions;

/**
 * Thrown if any of the blocking or polling methods doesn't 
 * return within a certain amount of time.
 * 
 */
public class TimeoutException extends Exception
{
	public TimeoutException(){}
	public TimeoutException(String message){super(message);}
	public TimeoutException(Throwable cause){super(cause);}
	/**
	 * Keeps the underlying failure as the cause, so its stack trace is reported as well.
	 */
	public TimeoutException(String message, Throwable cause)
	{
		super(message, cause);
	}
	
		
	
}
