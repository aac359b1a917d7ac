/*
 * Describes a light source as paired wavelength and value arrays with short and long descriptions
 * that may be resource keys. Each description getter looks its key up in the package's Bundle
 * resource and falls back to the stored text when the lookup fails. toString reuses the short
 * description.
 */
package com.ralvadex.spam.constants;

import java.util.Date;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * <p>Title: Illuminant</p>
 */
public class Illuminant {

    protected double[] wavelengths = null;
    protected double[] values = null;
    protected String shortDescription = null;
    protected String longDescription = null;
    protected Date creationDate = null;
    protected String creator = null;

    protected boolean isSourceOOI = false;

    /**
     * Leaves every field null and the source flag false, so subclasses must assign the protected
     * fields themselves.
     */
    protected Illuminant() {

    }

    public Illuminant(double[] wl, double[] vals, String shortDescOrLocalizer, String longDescOrLocalizer) {
        this.shortDescription = shortDescOrLocalizer;
        this.longDescription = longDescOrLocalizer;
        this.wavelengths = wl;
        this.values = vals;
        // The creator and creation time come from the running user and the clock at construction,
        // not from the caller.
        this.creator = System.getProperty("user.name");
        this.creationDate = new Date(System.currentTimeMillis());
    }

    public String getShortDescription() {
        String desc = null;
        try {
            // getString throws MissingResourceException whether the bundle or only the key is
            // missing, so either case returns the stored text. A null description makes getString
            // throw NullPointerException, which is not caught here.
            desc = ResourceBundle.getBundle("com.ralvadex.spam.constants.Bundle").getString(shortDescription);
        } catch (MissingResourceException mre) {
            desc = shortDescription;
        }
        return desc;
    }

    public String getLongDescription() {
        String desc = null;
        try {
            desc = ResourceBundle.getBundle("com.ralvadex.spam.constants.Bundle").getString(longDescription);
        } catch (MissingResourceException mre) {
            desc = longDescription;
        }
        return desc;
    }

    public double[] getWavelengths() {
        return this.wavelengths;
    }

    public void setWavelengths(double[] newWl) {
        this.wavelengths = newWl;
    }

    public double[] getValues() {
        return this.values;
    }

    public String getCreator() {
        return this.creator;
    }

    public Date getCreationDate() {
        return this.creationDate;
    }

    public boolean isFromOOI() {
        return this.isSourceOOI;
    }


    public String toString() {
        return getShortDescription();
    }

    private static String __extern__ = "__extern__\n<init>,([D[DLjava/lang/String;Ljava/lang/String;)V\ngetShortDescription,()Ljava/lang/String;\ngetLongDescription,()Ljava/lang/String;\ngetWavelengths,()[D\nsetWavelengths,([D)V\ngetValues,()[D\ngetCreator,()Ljava/lang/String;\ngetCreationDate,()Ljava/util/Date;\nisFromOOI,()Z\ntoString,()Ljava/lang/String;\n";

}
