package com.ralvadex.utilities;

import java.text.NumberFormat;
import java.text.ParsePosition;

/**
 * Reads numbers that are written either in Java's plain form ("0.5", "1.2E-3") or in the
 * form of the user's locale (for example "0,5" where the comma is the decimal separator).
 */
public class Localization
{
    private Localization()
    {
    }

    /**
     * Parses a number written in Java's plain form or, failing that, in the default locale's form.
     * @throws NumberFormatException if the whole text is neither
     */
    public static double parseLocalizedDouble(String text)
    {
        String s = text.trim();
        try
        {
            return Double.parseDouble(s);
        }
        catch (NumberFormatException e)
        {
            ParsePosition position = new ParsePosition(0);
            Number n = NumberFormat.getInstance().parse(s, position);
            if (n == null || position.getIndex() != s.length())
            {
                throw e;
            }
            return n.doubleValue();
        }
    }
}
