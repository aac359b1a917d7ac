/*
 * Contract for commands whose parameter is read and set as an int.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands;

public interface TakesIntegerParameter {
    public int getParameterValue(); 
    public void setParameterValue(int n);
    
}
