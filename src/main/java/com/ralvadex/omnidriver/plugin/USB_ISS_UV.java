package com.ralvadex.omnidriver.plugin;

import com.ralvadex.omnidriver.features.uvvislightsource.UV_VIS_LightSource;
import com.ralvadex.omnidriver.features.uvvislightsource.UV_VIS_LightSourceGUIProvider;
import com.ralvadex.omnidriver.features.uvvislightsource.UV_VIS_LightSourceImpl_2000;
import com.ralvadex.omnidriver.features.uvvislightsource.UV_VIS_LightSourceImpl_4000;
import com.ralvadex.omnidriver.interfaces.FeatureProvider;
import com.ralvadex.omnidriver.interfaces.GUIProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;
import com.ralvadex.omnidriver.spectrometer.usb2000.USB2000;
import com.ralvadex.omnidriver.spectrometer.usb2000plus.USB2000Plus;
import com.ralvadex.omnidriver.spectrometer.usb4000.USB4000;

import java.io.IOException;

/**
 * UV/VIS light source plugin
 * 
 */
public class USB_ISS_UV extends SpectrometerPlugIn implements UV_VIS_LightSource, FeatureProvider {

    /**
     * Built only on a USB4000, USB2000+ or USB2000; on any other model the constructor throws
     * IOException, as the superclass does for a spectrometer without plug-in support.
     */
    private UV_VIS_LightSourceGUIProvider ls;
    
    public USB_ISS_UV(USBSpectrometer spectrometer, USBInterface usb)
            throws IOException {
        super(spectrometer, 3);

        // the light source feature is only created for USB4000, USB2000+ and USB2000 spectrometers
        if(spectrometer instanceof USB4000 || spectrometer instanceof USB2000Plus) {
            // The feature is built on the given USB interface. The spectrometer object is only
            // used for the model check above.
            ls = new UV_VIS_LightSourceImpl_4000(usb);
        }
        else if(spectrometer instanceof USB2000) {
            ls = new UV_VIS_LightSourceImpl_2000(usb);
        }
        else {
            throw new IOException(getName() + " is not supported on " + spectrometer.getName());
        }

    }

    //implementation of FeatureProvider
    @Override
    public GUIProvider[] getGUIFeatures() {
        // The array always has exactly one element, the light source.
        return new GUIProvider[] { ls };
    }

    /**
     * Set POT Values to Start UP values
     * 
     * @throws IOException
     */
    @Override
    public void setPowerUpPOTValues() throws IOException {
        ls.setPowerUpPOTValues();
    }

    /**
     * Sets the POT values
     * 
     * @param pot POT to set
     * @param val POT value to set
     * @throws IOException
     */
    @Override
    public void setPOTValue(int pot, int val) throws IOException {
        // pot and val are passed on unchanged. No range check is done at this level.
        ls.setPOTValue(pot, val);
    }

    @Override
    public byte[] getPOTValues() throws IOException {
        return ls.getPOTValues();
    }

    /**
     * Turn the UV lamp on or off.
     * 
     * @param on turn the lamp on
     * @throws IOException
     *             this exception is thrown when a USB communication error is
     *             detected.
     */
    @Override
    public void setLampOn(boolean on) throws IOException {
        ls.setLampOn(on);
    }

    /**
     * Ask UV lamp if it is on or not
     * 
     * @return true if the lamp is on, false if it is off.
     * @throws IOException
     *             this exception is thrown when a USB communication error is
     *             detected.
     */
    @Override
    public boolean isLampOn() throws IOException {
        return ls.isLampOn();
    }

    /**
     * Turn the Visible lamp on or off.
     * 
     * @param on turn the visible lamp on
     * @throws IOException
     *             this exception is thrown when a USB communication error is
     *             detected.
     */
    @Override
    public void setVisLampOn(boolean on) throws IOException {
        ls.setVisLampOn(on);
    }

    /**
     * Ask Visible lamp if it is on or not
     * 
     * @return true if the visible lamp is on, false if it is off.
     * @throws IOException
     *             this exception is thrown when a USB communication error is
     *             detected.
     */
    @Override
    public boolean isVisLampOn() throws IOException {
        return ls.isVisLampOn();
    }

    /**
     * Set the intensity of the visible lamp.
     * 
     * @param intens
     *            intensity of the visible lamp
     * @throws IOException
     *             this exception is thrown when a USB communication error is
     *             detected.
     */
    @Override
    public void setVisLampIntensity(short intens) throws IOException {
        // intens is passed on unchanged. It is not checked here against getLampIntensityMinimum,
        // getLampIntensityMaximum or getLampIntensityIncrement.
        ls.setVisLampIntensity(intens);
    }

    /**
     * Fetch the intensity of the visible lamp
     * 
     * @return intensity of the visible lamp
     */
    @Override
    public short getVisLampIntensity() throws IOException {
        return ls.getVisLampIntensity();
    }

    /**
     * Set the intensity of the UV lamp.
     * 
     * @param intens
     *            intensity of the UV lamp
     * @throws IOException
     *             this exception is thrown when a USB communication error is
     *             detected.
     */
    @Override
    public void setUVLampIntensity(short intens) throws IOException {
        // Same as the visible lamp: the value is forwarded without any check against the reported
        // minimum, maximum or increment.
        ls.setUVLampIntensity(intens);
    }

    /**
     * Fetch the intensity of the UV lamp
     * 
     * @return intensity of the UV lamp
     */
    @Override
    public short getUVLampIntensity() throws IOException {
        return ls.getUVLampIntensity();
    }

    /**
     * Get the minimum lamp intensity
     * 
     * @return minimum lamp intensity
     */
    @Override
    public int getLampIntensityMinimum() {
        return ls.getLampIntensityMinimum();
    }

    /**
     * Get the maximum lamp intensity
     * 
     * @return maximum lamp intensity
     */
    @Override
    public int getLampIntensityMaximum() {
        return ls.getLampIntensityMaximum();
    }

    /**
     * Get the lamp intensity increment
     * 
     * @return lamp intensity increment
     */
    @Override
    public int getLampIntensityIncrement() {
        return ls.getLampIntensityIncrement();
    }

    @Override
    public void initialize() {
        // This declares no IOException.
        ls.initialize();
    }

    @Override
    public String toString() {
        // A fixed label, the same for every spectrometer model.
        return "USB-ISS-UV/VIS";
    }
}
