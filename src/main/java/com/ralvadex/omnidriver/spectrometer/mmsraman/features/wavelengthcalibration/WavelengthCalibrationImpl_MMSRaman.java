package com.ralvadex.omnidriver.spectrometer.mmsraman.features.wavelengthcalibration;

import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationImpl;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer.MMSRamanChannel;
import com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer.MMSRamanSpectrometer;

import java.io.IOException;

/**
 * MMS Raman implementation of wavelength calibration.
 */
public class WavelengthCalibrationImpl_MMSRaman
    extends WavelengthCalibrationImpl {
    private MMSRamanSpectrometer spectrometer;
    /**
     * Creates the object.
     */
    public WavelengthCalibrationImpl_MMSRaman(USBInterface usb,
					      MMSRamanSpectrometer s) {
	super(usb, s);
	spectrometer = s;
	// This is set after super, so it replaces whatever path the superclass chose. The GUI class
	// name becomes panelPath, a dot, and this path.
	this.featurePath = "wavelengthcalibration.WavelengthCalibrationPanel";
    }

    public void writeWavelengthCoefficientsToSpectrometer(Coefficients[] coefficients)
    throws IOException {
    }

    /**
     * Only channel 0 is read. If the read fails, the error is printed and swallowed, and the
     * coefficients the channel already held are returned instead.
     */
    public Coefficients[] readWavelengthCalibrationCoefficientsFromSpectrometer() {
	MMSRamanChannel channel = (MMSRamanChannel) spectrometer.getChannels()[0];
	try {
	    channel.getCoefficientsFromSpectrometer();
	} catch (IOException ex) {
	    ex.printStackTrace();
	}
	return new Coefficients[] {channel.getCoefficients()};
    }

    /**
     * Only c[0] is used, so an empty array throws ArrayIndexOutOfBoundsException. The same new
     * Coefficients object is given to both the channel and its channel info.
     */
    public void setWavelengthCalibrationCoefficients(Coefficients[] c) {
	MMSRamanChannel channel = (MMSRamanChannel) spectrometer.getChannels()[0];
	Coefficients temp = new Coefficients();
	temp = new Coefficients(c[0]);
	channel.setCoefficients(temp);
	channel.setSpectrometerChannelInfoCoefficients(temp);
    }
    
    /**
     * Returns channel 0's held coefficients without talking to the device. Use
     * readWavelengthCalibrationCoefficientsFromSpectrometer for a fresh read.
     */
    public Coefficients[] getWavelengthCalibrationCoefficients() {
	MMSRamanChannel channel = (MMSRamanChannel) spectrometer.getChannels()[0];
	return new Coefficients[] {channel.getCoefficients()};
    }
    /**
     * Get the wavelength calibration coefficients of the first channel.
     * @param index  The channel index (not used; the first channel is always read).
     * @return a double[] containing the wavelength calibration coefficients.
     */
    public double[] getWavelengths(int index) {
	MMSRamanChannel channel = (MMSRamanChannel) spectrometer.getChannels()[0];
	return channel.getCoefficients().getWlCoefficients();
	}
    /**
     * Set the wavelength calibration coefficients of the first channel.
     * @param wavelengths - a double[] containing the wavelength calibration coefficients.
     * @param index The channel index (not used; the first channel is always set).
     */
    public void setWavelengths(double[] wavelengths,int index) {
	MMSRamanChannel channel = (MMSRamanChannel) spectrometer.getChannels()[0];
	// Changes channel 0's coefficients in place, then pushes them into the channel info so both
	// hold the same values.
	channel.getCoefficients().setWlCoefficients(wavelengths);
	channel.setSpectrometerChannelInfoCoefficients(channel.getCoefficients());
    }

    /**
     * Returns the class names of the Swing GUIs that visually represent
     * their associated features in the spectrometer.
     *
     * @return the fully qualified classnames of the associated Swing GUIs.
     */
    public String[] getFeatureGUIClassnames() {
	String[] classnames = {panelPath + "." + featurePath};
	return classnames;
    }
    
    static private String __extern__ = """
	__extern__
	<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;Lcom/ralvadex/omnidriver/spectrometer/mmsraman/ramanspectrometer/MMSRamanSpectrometer;)V
	writeWavelengthCoefficientsToSpectrometer,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V
	readWavelengthCalibrationCoefficientsFromSpectrometer,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;
	setWavelengthCalibrationCoefficients,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V
	getWavelengthCalibrationCoefficients,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;
	getWavelengths,(I)[D
	setWavelengths,([DI)V
	getFeatureGUIClassnames,()[Ljava/lang/String;
	""";
}
