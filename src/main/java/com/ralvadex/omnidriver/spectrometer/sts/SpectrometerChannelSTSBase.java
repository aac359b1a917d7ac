/*
 * A spectrometer channel whose pixel count and wavelengths follow the owning STSBase's current
 * pixel binning factor rather than a fixed array. Both getters read the factor on every call and
 * ask the spectrometer for the matching values. updateWavelengths pushes the current wavelengths
 * into the channel info.
 */
package com.ralvadex.omnidriver.spectrometer.sts;

import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;

import java.io.IOException;

public class SpectrometerChannelSTSBase extends SpectrometerChannel {
    public SpectrometerChannelSTSBase(STSBase spectrometer, Coefficients coefficients, int index) throws IOException {
        super(spectrometer, coefficients, index);
    }

    public double[] getAllWavelengths() {
        // The cast relies on the spectrometer held by the superclass being the STSBase passed to
        // the constructor.
        STSBase sts = (STSBase) spectrometer;
        return sts.getWavelengthsForBinningFactor(sts.getPixelBinningFactor());
    }

    public int getNumberOfPixels() {
        STSBase sts = (STSBase) spectrometer;
        return sts.getPixelCountForBinningFactor(sts.getPixelBinningFactor());
    }

    /**
     * The stored channel wavelengths reflect the binning factor in effect at the moment of this
     * call.
     */
    public void updateWavelengths() {
        spectrometerChannelInfo.setChannelWavelengths(getAllWavelengths());
    }

	private static String __extern__ = new String() +
		"__extern__\n" +
		"<init>,(Lcom/ralvadex/omnidriver/spectrometer/sts/STSBase;Lcom/ralvadex/omnidriver/spectrometer/Coefficients;I)V\n" +
		"getAllWavelengths,()[D\n" +
		"getNumberOfPixels,()I\n" +
		"updateWavelengths,()V\n" +
		"";

}
