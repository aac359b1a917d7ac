/*
 * Wraps an ExternalTemperature so callers need not handle IOException; a failed read returns 9999
 * instead of throwing.
 */
package com.ralvadex.omnidriver.features.externaltemperature;

import java.io.IOException;

public class ExternalTemperatureWrapper 
{
    ExternalTemperature wrappedExternalTemperatureObject;

    public ExternalTemperatureWrapper(ExternalTemperature externalTemperatureObject) 
    {
        wrappedExternalTemperatureObject = externalTemperatureObject;
    }

    public double getExternalTemperatureCelsius() 
	{
        try
        {
            // A true reading of exactly 9999 looks the same as a failure, and exceptions other
            // than IOException still reach the caller.
            return wrappedExternalTemperatureObject.getExternalTemperatureCelsius();
        }
        catch(IOException exception)
        {
            // 9999 marks a failed read
            return 9999;
        }
	}

	// Parameter info for all public methods and constructors.
	private static String __extern__ = 
    "__extern__\n" +
	"<init>,(Lcom/ralvadex/omnidriver/features/externaltemperature/ExternalTemperature;)V\n" +
	"getExternalTemperatureCelsius,()D\n" ;
}
