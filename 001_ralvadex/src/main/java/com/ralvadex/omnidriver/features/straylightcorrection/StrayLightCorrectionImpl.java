/*
 * Keeps stray light coefficients per channel in one of two places, chosen by index: a channel with
 * no SpectrometerChannel object (null array or null entry) has them cached here and stored in
 * spectrometer info slot 5, while any other channel keeps them in its object. Reads fill the cache
 * lazily and retry channels whose last info read threw. Writing to the device first places the new
 * values through setStrayLightCorrectionCoefficient, then pushes each channel.
 */
package com.ralvadex.omnidriver.features.straylightcorrection;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;

import java.io.IOException;

public class StrayLightCorrectionImpl extends USBFeature implements StrayLightCorrectionGUIProvider {

	private Spectrometer spectrometer = null;
	private Coefficients coefficients[] = null;
	/**
	 * True for a channel whose last info slot read threw an IOException; the setters clear it so a
	 * value set here is not replaced by a fresh read.
	 */
	private boolean infoReadFailed[] = null;
	private int numChannels = 0;

	protected String featurePath = "straylightcorrection.StrayLightCorrectionPanel";

	public StrayLightCorrectionImpl (USBInterface usbInt, Spectrometer spec) {
		super(usbInt);
		spectrometer = spec;
		// The channel count is taken once; both arrays keep this size and every loop and index
		// below assumes it.
		numChannels = spectrometer.getNumberOfChannels();
		coefficients = new Coefficients[numChannels];
		infoReadFailed = new boolean[numChannels];
	}

	/**
	 * Returns the internal array itself; for missing channels an entry already cached is kept and
	 * only an empty one, or one whose last read failed, is loaded from the device.
	 */
	public Coefficients[] readStrayLightCorrectionCoefficientFromSpectrometer() {
		SpectrometerChannel channels[] = spectrometer.getChannels();
		for (int i = 0; i < numChannels; i++) {
			if (channels == null || null == channels[i]) {
				// The helper already stores its result in the array; this line then replaces that
				// entry with a new Coefficients built from it.
				if (null == coefficients[i] || infoReadFailed[i])
					coefficients[i] = new Coefficients(getDisabledChannelsCoefficients(i));
			} else {
				coefficients[i] = new Coefficients(channels[i].getCoefficients());
			}
		}

		return coefficients;
	}

	public void writeStrayLightCoefficientToSpectrometer(Coefficients[] c)  throws IOException {
		SpectrometerChannel channels[] = spectrometer.getChannels();
		synchronized(in) {
			synchronized(out) {
				// c needs exactly numChannels entries: a shorter array fails in the loop below and
				// a longer one fails in the setter.
				setStrayLightCorrectionCoefficient(c);
				for (int i = 0; i < numChannels; i++) {
					if (channels == null || null == channels[i]) {
						// An IOException here leaves the loop, so later channels are not written
						// even though the setter already placed their new values.
						setDisabledChannelsCoefficients(i, c[i]);
					} else {
						channels[i].setStrayLightCorrection();
						channels[i].setSpectrometerChannelInfoCoefficients(c[i]);
					}
				}
			}
		}
	}

	public Coefficients[] getStrayLightCorrectionCoefficient() {
		return coefficients;
	}

	public void setStrayLightCorrectionCoefficient(Coefficients []c) {
		Coefficients temp[] = new Coefficients[c.length];
		SpectrometerChannel channels[] = spectrometer.getChannels();
		for (int i=0; i<c.length; i++) {
			temp[i] = new Coefficients(c[i]);
			if (channels == null || null == channels[i]) {
				coefficients[i] = temp[i];
				infoReadFailed[i] = false;
			} else {
				channels[i].setCoefficients(temp[i]);
				channels[i].setSpectrometerChannelInfoCoefficients(temp[i]);
			}
		}
	}

	/**
	 * For a channel without an object the cached entry must already be filled by a read or set, or
	 * this dereferences null.
	 */
	public double getStrayLight(int channel) {
		double sl = 0.0;
		SpectrometerChannel channels[] = spectrometer.getChannels();
		if (channels == null || null == channels[channel])
			sl = coefficients[channel].getStrayLight();
		else 
			sl = channels[channel].getCoefficients().getStrayLight();
		return sl;
	}
	
	public double getStrayLightSlope(int channel) {
		double sl = 0.0;
		SpectrometerChannel channels[] = spectrometer.getChannels();
		if (channels == null || null == channels[channel])
			sl = coefficients[channel].getStrayLightSlope();
		else 
			sl = channels[channel].getCoefficients().getStrayLightSlope();
		return sl;
	}

	/**
	 * Without a channel object only the cached Coefficients entry changes here; the info slot is
	 * written by writeStrayLightCoefficientToSpectrometer.
	 */
	public void setStrayLight (double sl, int channel) {
		SpectrometerChannel channels[] = spectrometer.getChannels();
		if (channels == null || null == channels[channel]) {
			coefficients[channel].setStrayLight(sl);
			infoReadFailed[channel] = false;
		} else {
			channels[channel].getCoefficients().setStrayLight(sl);
			channels[channel].setSpectrometerChannelInfoCoefficients(channels[channel].getCoefficients());
		}
	}

	public void setStrayLight (double intercept, double slope, int channel) {
		SpectrometerChannel channels[] = spectrometer.getChannels();
		if (channels == null || null == channels[channel]) {
			coefficients[channel].setStrayLight(intercept, slope);
			infoReadFailed[channel] = false;
		} else {
			channels[channel].getCoefficients().setStrayLight(intercept, slope);
			channels[channel].setSpectrometerChannelInfoCoefficients(channels[channel].getCoefficients());
		}
	}

	/**
	 * An unparsable slot 5 gives an intercept of zero; an IOException leaves c
	 * default-constructed, and either result is cached. After an IOException the channel is read
	 * again next time.
	 */
	private Coefficients getDisabledChannelsCoefficients (int channelIndex) {
		Coefficients c = new Coefficients ();
		// Cleared first so a successful read undoes an earlier failure.
		infoReadFailed[channelIndex] = false;
		try {
			try {
				c.setStrayLight(Double.parseDouble(spectrometer.getInfo(5)));
			} catch (NumberFormatException nfe) {
				logger.info("ERROR: cannot read stray light coefficient from spectrometer. Setting to zero.");
				// This reads slot 5 a second time; if that read throws, the outer catch handles
				// it.
				logger.info("Value was [" + spectrometer.getInfo(5) + "]");
				c.setStrayLight(0.0);
			}
		} catch (IOException io) {
			logger.warning("Error getting disabled channel's coefficients.");
			infoReadFailed[channelIndex] = true;
		}
		coefficients[channelIndex] = c;
		return c;
	}

	/**
	 * Only the intercept from getStrayLight is written to slot 5, and the cache is updated only
	 * after that write succeeds.
	 */
	private void setDisabledChannelsCoefficients(int channelIndex, Coefficients c) throws IOException {
		try {
			spectrometer.setInfo(5, Double.toString(c.getStrayLight()));
		} catch (IOException io) {
			logger.warning("Error writing disabled channel's coefficients.");
			throw io;
		}
		coefficients[channelIndex] = c;
	}

	public String[] getFeatureGUIClassnames() {
		return new String[] {panelPath+"."+featurePath};
	}

};
