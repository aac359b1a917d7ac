/*
 * Models the integration modes as three shared instances wrapping the integer codes 1 to 3,
 * created once in the static block. The private constructor keeps callers from making others.
 * Callers compare instances with equals or read the code back with getIntegrationMode, and
 * toString fetches a display name from the package's resource bundle.
 */
package com.ralvadex.spam.numericalmethods;

import java.util.ResourceBundle;

//
// A typesafe enum for the various SPAM integration modes.
//
public class IntegrationMethod
{
    // integer values of the integration modes
    public static final int INTEGRAL_MODE_RECTANGULAR = 1;
    public static final int INTEGRAL_MODE_TRAPEZOID = 2;
    public static final int INTEGRAL_MODE_SIMPSONS = 3;
    
    public static IntegrationMethod INTEGRAL_RECTANGULAR = null;
    public static IntegrationMethod INTEGRAL_TRAPEZOID = null;
    public static IntegrationMethod INTEGRAL_SIMPSONS = null;
    
    static
    {
        INTEGRAL_RECTANGULAR = new IntegrationMethod(INTEGRAL_MODE_RECTANGULAR);
        INTEGRAL_TRAPEZOID = new IntegrationMethod(INTEGRAL_MODE_TRAPEZOID);
        INTEGRAL_SIMPSONS = new IntegrationMethod(INTEGRAL_MODE_SIMPSONS);
    }    
    
    private int integrationMethod = 0;
    
    private IntegrationMethod(int method)
    {
        this.integrationMethod = method;
    }
    
    public int getIntegrationMode()
    {
        return this.integrationMethod;
    }
    
    /**
     * Compares mode codes. Because the parameter is IntegrationMethod, this overloads rather than
     * overrides Object.equals, and a null argument throws NullPointerException.
     */
    public boolean equals(IntegrationMethod that)
    {
        if (this.integrationMethod == that.integrationMethod)
        {
            return true;
        }
        return false;
    }
    
    public String toString()
    {
        // The bundle is looked up again on every call; any mode code outside 1–3 maps to the
        // TXT_unknown text.
        switch (this.integrationMethod)
        {
            case INTEGRAL_MODE_RECTANGULAR:
                return ResourceBundle.getBundle("com/ralvadex/spam/numericalmethods/Bundle").getString("TXT_rectangular");
            case INTEGRAL_MODE_TRAPEZOID:
                return ResourceBundle.getBundle("com/ralvadex/spam/numericalmethods/Bundle").getString("TXT_trapezoid");
            case INTEGRAL_MODE_SIMPSONS:
                return ResourceBundle.getBundle("com/ralvadex/spam/numericalmethods/Bundle").getString("TXT_simpsons");
            default:
                return ResourceBundle.getBundle("com/ralvadex/spam/numericalmethods/Bundle").getString("TXT_unknown");
        }
    }
}
