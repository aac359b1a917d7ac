/*
 * Contract for commands whose parameter is read and set as a string.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands;

public interface TakesStringParameter {
    public String getParameterValue(); 
    public void setParameterValue(String n);
    
}
