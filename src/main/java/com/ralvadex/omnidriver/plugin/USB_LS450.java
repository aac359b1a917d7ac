/*
 * Adds an LS-450 plug-in to a spectrometer by building three feature objects that suit the
 * spectrometer model, then forwarding every CurrentOut, ExternalTemperature and LS450_Functions
 * call to one of them. Construction runs the superclass first, then picks the implementations:
 * USB4000 and USB2000+ get the 4000 variants, USB2000 gets the 2000 variants, and any other model
 * ends in an IOException. The features depend on each other during construction, so they must be
 * built in a fixed order. getGUIFeatures hands the same three objects to a GUI.
 */
package com.ralvadex.omnidriver.plugin;

import com.ralvadex.omnidriver.features.currentout.CurrentOut;
import com.ralvadex.omnidriver.features.currentout.CurrentOutGUIProvider;
import com.ralvadex.omnidriver.features.currentout.CurrentOutImpl_LS450;
import com.ralvadex.omnidriver.features.externaltemperature.ExternalTemperature;
import com.ralvadex.omnidriver.features.externaltemperature.ExternalTemperatureGUIProvider;
import com.ralvadex.omnidriver.features.externaltemperature.ExternalTemperatureImpl_LS450;
import com.ralvadex.omnidriver.features.externaltemperature.ExternalTemperatureImpl_LS450_2000;
import com.ralvadex.omnidriver.features.externaltemperature.ExternalTemperatureImpl_LS450_4000;
import com.ralvadex.omnidriver.features.ls450functions.LS450_Functions;
import com.ralvadex.omnidriver.features.ls450functions.LS450_FunctionsGUIProvider;
import com.ralvadex.omnidriver.features.ls450functions.LS450_FunctionsImpl_2000;
import com.ralvadex.omnidriver.features.ls450functions.LS450_FunctionsImpl_4000;
import com.ralvadex.omnidriver.interfaces.FeatureProvider;
import com.ralvadex.omnidriver.interfaces.GUIProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;
import com.ralvadex.omnidriver.spectrometer.usb2000.USB2000;
import com.ralvadex.omnidriver.spectrometer.usb2000plus.USB2000Plus;
import com.ralvadex.omnidriver.spectrometer.usb4000.USB4000;

import java.io.IOException;

public class USB_LS450 extends SpectrometerPlugIn implements CurrentOut,
        ExternalTemperature, FeatureProvider, LS450_Functions {
    
    /**
     * Only toString reads this object. It is built here, separately from the coefficients held by
     * ls450Functions, which the coefficient getters and setters use.
     */
    private LS450Coefficients ls450Coefficients;
    /**
     * These three features are built for a USB4000, USB2000+ or USB2000; on any other model the
     * constructor throws IOException, as the superclass does for a spectrometer without plug-in
     * support.
     */
    private LS450_FunctionsGUIProvider ls450Functions;
    private CurrentOutGUIProvider currentOut;
    private ExternalTemperatureGUIProvider extTemp;

	public USB_LS450(USBSpectrometer s, USBInterface usbInt)
			throws IOException {
		super(s, 2);
		
		// If initFeatures throws, construction stops and no plug-in is returned, so no feature
		// object is ever used half-built.
		initFeatures(usbInt, s);
		ls450Coefficients = new LS450Coefficients();
	}
    
    // features are only created for USB4000, USB2000+ and USB2000 spectrometers
    private void initFeatures(USBInterface usb, USBSpectrometer s) 
            throws IOException {
        if(s instanceof USB4000 || s instanceof USB2000Plus) {
            // The functions object receives this plug-in while the constructor is still running,
            // before ls450Coefficients has been assigned.
            ls450Functions = new LS450_FunctionsImpl_4000(usb, this);
            // The temperature feature takes the functions object, so ls450Functions has to be
            // created first.
            extTemp = new ExternalTemperatureImpl_LS450_4000(usb, ls450Functions);
            // The current output writes through the data-out endpoint of the temperature feature,
            // so extTemp has to exist first. The cast works only while both temperature
            // implementations are ExternalTemperatureImpl_LS450 objects; otherwise it throws
            // ClassCastException.
            currentOut = new CurrentOutImpl_LS450(usb, ((ExternalTemperatureImpl_LS450)extTemp).getDataOutEndPoint());
        }
        else if(s instanceof USB2000) {
            ls450Functions = new LS450_FunctionsImpl_2000(usb, this);
            extTemp = new ExternalTemperatureImpl_LS450_2000(usb, ls450Functions);
            currentOut = new CurrentOutImpl_LS450(usb, ((ExternalTemperatureImpl_LS450)extTemp).getDataOutEndPoint());
        }
        else {
            // The message joins this plug-in's getName with the spectrometer's name.
            throw new IOException(getName() + " is not supported on " + s.getName());
        }
    }

    //implementation of FeatureProvider
    @Override
    public GUIProvider[] getGUIFeatures() {
        // Always three entries in this order.
        return new GUIProvider[] {ls450Functions, currentOut, extTemp};
    }

	@Override
	public String toString(){
		String s = "USB-LS450\n";
		
		// Concatenation calls the coefficients' toString, so the result reads "USB-LS450", a blank
		// line, then a tab and "LS-450 Coefficients: " followed by that text.
		s += "\n\tLS-450 Coefficients: "
		    + ls450Coefficients;
		
		return s;
	}
	
	//implementation of LS450_Functions
	@Override
	public void setLEDMode(boolean pulsed) throws IOException{
	    ls450Functions.setLEDMode(pulsed);
	}
	
	@Override
	public LS450Coefficients getLS450Coefficients() {
	    // The result comes from ls450Functions, not from the ls450Coefficients field of this
	    // class.
	    return ls450Functions.getLS450Coefficients();
	}

    @Override
    public void setLS450Coefficients(LS450Coefficients coeffs) {
        // Coefficients set here go to ls450Functions, so toString does not show them.
        ls450Functions.setLS450Coefficients(coeffs);
    }
    
    @Override
    public void setLS450Info(int address, String text) throws IOException {
        ls450Functions.setLS450Info(address, text);
    }
    
    @Override
    public String getLS450Info(int address) throws IOException {
        return ls450Functions.getLS450Info(address);
    }
    
    @Override
    public void saveInfo() throws IOException {
        ls450Functions.saveInfo();
    }
    
    @Override
    public void loadInfo() throws IOException {
        ls450Functions.loadInfo();
    }
    
    @Override
    public void setAllLS450Info(LS450Coefficients allDeviceInfo) throws IOException{
        ls450Functions.setAllLS450Info(allDeviceInfo);
    }
	
    @Override
    public LS450Coefficients getAllLS450Info() throws IOException {
        return ls450Functions.getAllLS450Info();
    }
    
    @Override
    public void loadLS450CoefficientsFromEEPROM() throws IOException {
        ls450Functions.loadLS450CoefficientsFromEEPROM();
    }
    
    @Override
    public double[] getO2ProbeCalibrationCoefficients(){
        return ls450Functions.getO2ProbeCalibrationCoefficients();
    }
    
    @Override
    public void setO2ProbeCalibrationCoefficients(double[] coefs){
        ls450Functions.setO2ProbeCalibrationCoefficients(coefs);
    }

    
    //implementation of CurrentOut
    @Override
    public void setDACCounts(int value) throws IOException{
        // The valid range and step are whatever getDACMinimum, getDACMaximum and getDACIncrement
        // of the same currentOut report.
        currentOut.setDACCounts(value);
    }
    
    @Override
    public double analogOutCountsToMilliamps(int dacCounts){
        return currentOut.analogOutCountsToMilliamps(dacCounts);
    }
    
    @Override
    public int getDACMinimum(){
        return currentOut.getDACMinimum();
    }
    
    @Override
    public int getDACMaximum(){
        return currentOut.getDACMaximum();
    }
    
    @Override
    public int getDACIncrement(){
        return currentOut.getDACIncrement();
    }
    
    @Override
    public Integer getDACCounts(){
        return currentOut.getDACCounts();
    }
    
    //implementation of ExternalTemperature
    @Override
    public double getExternalTemperatureCelsius() throws IOException{
        // The reading comes from the temperature feature built for this model in initFeatures.
        return extTemp.getExternalTemperatureCelsius();
    }
}
