/*
 * Presents a simulated spectrometer as a feature. The pixel and spectrum-type methods pass
 * straight through to the Simulation object, and getFeatureGUIClassnames names one panel class.
 */
package com.ralvadex.omnidriver.features.simulation;

import com.ralvadex.omnidriver.spectrometer.simulation.Simulation;

import java.io.IOException;
import java.util.Vector;

public class SimulationImpl implements SimulationGUIProvider {
    
    /**
     * Set once in the constructor and used by every forwarded call, so a null argument causes a
     * NullPointerException on the first call.
     */
    private Simulation spectrometer;
    
    protected String panelPath = "com.ralvadex.omnidriver.guisupport.features";
    protected String featurePath = "simulation.SimulationPanel";
    protected String featurePath2 = "simulation.SimulationPanel2";
    public SimulationImpl(Simulation spectrometer) {
        this.spectrometer = spectrometer;
    }

    /**
     * Any IOException comes from the Simulation call and is passed on unchanged.
     */
    public void setNumberOfPixels(int nbrPixels, int nbrDarkPixels) throws IOException {
        spectrometer.setNumberOfPixels(nbrPixels, nbrDarkPixels);
        
    }

    public void setSpectrumType(int spectrumType) {
        spectrometer.setSpectrumType(spectrumType);
    }
    
    public int getNumberOfPixels() {
            return spectrometer.getNumberOfPixels();
    }
    
    public int getNumberOfDarkPixels() {
        return spectrometer.getNumberOfDarkPixels();
    }

    /**
     * The single entry returned is
     * "com.ralvadex.omnidriver.guisupport.features.simulation.SimulationPanel2".
     */
    public String[] getFeatureGUIClassnames() {
        // The Vector holds one element, so the returned array has length 1.
        Vector v = new Vector ();
        v.add(panelPath+"."+featurePath2);
        return (String[])v.toArray(new String[] {});
    }
}
