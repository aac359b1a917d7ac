package com.ralvadex.utilities;

/**
 * Converts temperatures between the scales the temperature panels display.
 */
public class TemperatureConversion
{
    private TemperatureConversion()
    {
    }

    /** Converts degrees Celsius to degrees Fahrenheit. */
    public static double celsiusToFahrenheit(double celsius)
    {
        return celsius * 9.0 / 5.0 + 32.0;
    }

    /** Converts degrees Fahrenheit to degrees Celsius. */
    public static double fahrenheitToCelsius(double fahrenheit)
    {
        return (fahrenheit - 32.0) * 5.0 / 9.0;
    }

    /** Converts degrees Celsius to kelvins. */
    public static double celsiusToKelvin(double celsius)
    {
        return celsius + 273.15;
    }

    /** Converts kelvins to degrees Celsius. */
    public static double kelvinToCelsius(double kelvin)
    {
        return kelvin - 273.15;
    }
}
