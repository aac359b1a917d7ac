/*
 * Passes pixel-count settings and readings straight through to the Simulation spectrometer given
 * at construction, and names the GUI panel class that edits them. The three provider methods add
 * no checks or state of their own, so the spectrometer decides validation, and a null spectrometer
 * only fails when one of them is first called.
 */
package com.ralvadex.omnidriver.features.simulation;

import com.ralvadex.omnidriver.spectrometer.simulation.Simulation;

import java.io.IOException;
import java.util.Vector;

public class SimulationImpl implements SimulationGUIProvider {
    //--------------------------------------------------------------------------
    // Member Variables
    //--------------------------------------------------------------------------
    protected String panelPath = "com.ralvadex.omnidriver.guisupport.features";
    protected String featurePath = "simulation.SimulationPanel";
    protected String featurePath2 = "simulation.SimulationPanel2";
    private Simulation spectrometer;    
    
    
    //--------------------------------------------------------------------------
    // Constructors
    //--------------------------------------------------------------------------
    public SimulationImpl(Simulation s)
    {
        spectrometer = s;
    }
    
    
    //--------------------------------------------------------------------------
    // Implemented SimulationProvider Methods
    //--------------------------------------------------------------------------
    
    
    public void setNumberOfPixels(int pixels, int dark) throws IOException
    {
        // Both counts go through unchanged in one call, and any IOException from the spectrometer
        // reaches the caller.
        spectrometer.setNumberOfPixels(pixels, dark);
    }
    
    public int getNumberOfPixels()
    {
        return spectrometer.getNumberOfPixels();    
    }
    
    public int getNumberOfDarkPixels()
    {
        return spectrometer.getNumberOfDarkPixels();
    }
    
    
    //--------------------------------------------------------------------------
    // Implemented SimulationGUIProvider Methods
    //--------------------------------------------------------------------------
    public String[] getFeatureGUIClassnames()
    {
        // Only featurePath2 is listed, giving one name:
        // com.ralvadex.omnidriver.guisupport.features.simulation.SimulationPanel2. featurePath
        // is not returned.
        Vector features = new Vector();
        features.add(panelPath + "." + featurePath2);
        
        // Passing a String[0] makes toArray return a String array, so the cast holds; the
        // no-argument toArray returns Object[] and this cast would throw.
        return (String[])features.toArray(new String[0]);
    }
}
