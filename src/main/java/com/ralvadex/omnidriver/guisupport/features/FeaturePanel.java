/*
 * Base panel for device features that keeps a list of FeatureListener objects and lets subclasses
 * send status bar events to them. Listeners come and go through the public add and remove methods.
 * Subclasses call the protected fire methods, each of which walks the list in registration order
 * and calls one listener method. The list is created on the first add, so until then every fire
 * method does nothing.
 */
package com.ralvadex.omnidriver.guisupport.features;

import com.ralvadex.omnidriver.interfaces.Feature;
import com.ralvadex.omnidriver.interfaces.FeatureEvent;
import com.ralvadex.omnidriver.interfaces.FeatureListener;

import java.util.ArrayList;

import javax.swing.JPanel;

public abstract class FeaturePanel extends JPanel implements Feature {

    /**
     * Stays empty until a subclass sets it; getFeatureName returns it unchanged.
     */
    protected String featureName = "";
    
    public String getFeatureName () {
        return this.featureName;
    }

 
    protected ArrayList featureListenerList;
    public FeaturePanel () {
    }
    
    /**
     * The list allows duplicates, so a listener added twice is called twice per event, and one
     * remove takes out only one copy.
     */
    public void addFeatureListener(FeatureListener listener){
        if (featureListenerList == null)
            featureListenerList = new ArrayList();
        featureListenerList.add(listener);
    }
    
    public void removeFeatureListener(FeatureListener listener){
        if (featureListenerList != null)
            featureListenerList.remove(listener);            
    }

    /**
     * Fire methods are synchronized on the panel, so two of them never run at the same time. The
     * id is passed to each listener unchanged.
     */
    protected synchronized void fireAddToStatusBar(FeatureEvent e, long uniqueID){
        if (featureListenerList != null){
        for (int i= 0; i < featureListenerList.size(); i++){
            ((FeatureListener)featureListenerList.get(i)).addToStatusBar(e, uniqueID);
        }
    }
    }

    protected synchronized void fireAddToStatusBar(FeatureEvent e){
        if (featureListenerList != null){
            for (int i= 0; i < featureListenerList.size(); i++){
                ((FeatureListener)featureListenerList.get(i)).addToStatusBar(e);
            }
        }
    }

    protected synchronized void fireUpdateStatusText(FeatureEvent e){
    	
        if (featureListenerList != null){
            for (int i= 0; i < featureListenerList.size(); i++){
                ((FeatureListener)featureListenerList.get(i)).updateStatusText(e);
            }
        }
    }
    
   
    protected synchronized void fireClearStatusBar(){
        if (featureListenerList != null){
        for (int i= 0; i < featureListenerList.size(); i++){
            ((FeatureListener)featureListenerList.get(i)).clearStatusBar();
        }
    }}

    protected synchronized void fireClearStatusText(String key){
        if (featureListenerList != null){
        for (int i= 0; i < featureListenerList.size(); i++){
            ((FeatureListener)featureListenerList.get(i)).clearStatusText(key);
        }
    }}
}
