/*
 * Manages pixel binning on an STS spectrometer. The constructor reads the wavelength calibration,
 * sets the device to the minimum factor and precomputes one wavelength table per supported factor,
 * and later calls look these tables up by factor. setPixelBinningFactor sends the factor to the
 * device, records it only after the send succeeds, then asks the spectrometer to refresh its own
 * binning state. The supported range runs from 0 up to the first byte of a capability query.
 */
package com.ralvadex.omnidriver.features.resolution;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.sts.STS;
import com.ralvadex.omnidriver.spectrometer.sts.SpectrometerChannelSTS;

import java.io.IOException;

public class PixelBinningImpl_STS extends USBFeature implements PixelBinningGUIProvider {
    
    private STS spectrometer;
    private int binningMode = 0;
    protected String featurePath = "resolution.PixelBinningPanel";
    private double [][] wavelengths;
    
    public PixelBinningImpl_STS(STS sts, USBInterface usbInt) {
        super(usbInt);
        spectrometer = sts;
        SpectrometerChannelSTS channel = null;
        int min = this.getMinimumBinningFactor();
        int max = this.getMaximumBinningFactor();
        // One table per factor from min to max; with min 0 and a reported max of 3 that makes four
        // tables.
        wavelengths = new double [(max - min) + 1][];

        try {
            channel = new SpectrometerChannelSTS(this.spectrometer, new Coefficients(), 0);
            channel.getCoefficientsFromSpectrometer();

            this.spectrometer.sendCommandToDevice(1114768, new byte[] { (byte) min});

            this.binningMode = 0;
            
                // Row 0 holds the unbinned wavelengths, one per pixel, taken from the channel's
                // calibration coefficients, and every binned row is derived from it.
                wavelengths[0] = new double[getPixelCountForBinningFactor(min)];
                for (int j = 0; j < wavelengths[0].length; j++) {
                    wavelengths[0][j] = channel.getWavelength( j );
                }
            
            // binned wavelengths are the average of the unbinned pixels they cover
            for (int i = 1; i < wavelengths.length; i++) {
                int factor = i + min;
                wavelengths[i] = new double[getPixelCountForBinningFactor(factor)];
                // Each binned pixel covers 2 to the power factor unbinned pixels; for factor 2
                // that is 4, so binned pixel 5 averages unbinned pixels 20 through 23.
                int pixelWidth = 1 << factor;
                for (int j = 0; j < wavelengths[i].length; j++) {
                    int offset = j * pixelWidth;
                    double averageWavelength = 0;
                    for (int k = 0; k < pixelWidth; k++) {
                        averageWavelength += wavelengths[0][offset + k];
                    }
                    wavelengths[i][j] = averageWavelength / (double) pixelWidth;
                }
            }
        } catch (IOException ioe) {
            // On a communication failure every table is still allocated at its proper length but
            // left at zeros, so lookups return arrays of zero wavelengths rather than null.
            this.binningMode = 0;
            ioe.printStackTrace();
            for (int i = 0; i < wavelengths.length; i++) {
                wavelengths[i] = new double [ getPixelCountForBinningFactor(i + min) ];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public int getPixelBinningFactor() {
        return this.binningMode;
    }
    public int getMaximumBinningFactor() {
        try {
            // get the caps
            byte retval [] = this.spectrometer.queryDevice(1114753, new byte[0]);
            // A missing or empty reply, like an IOException, yields 0, which leaves only the
            // unbinned table.
            if ( null == retval || 0 == retval.length ) {
                return 0;
            }
            
            return retval[0];
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return 0;
        }
    }
    public int getMinimumBinningFactor() {
        return 0;
    }
    public void setPixelBinningFactor(int factor) throws IOException {
        
        // The device is told first; binningMode changes only when the send reports success, and
        // otherwise an IOException leaves the recorded factor as it was.
        boolean success = this.spectrometer.sendCommandToDevice(1114768, new byte[] { (byte) factor } );
        if ( false == success ) {
            throw new IOException("Failed to set binning factor to " + factor);
        }
        this.binningMode = factor;
        this.spectrometer.updateBinningFactor();
    }
    public int getPixelCountForBinningFactor(int factor) {
        // Halves 1024 pixels per factor step: 0 gives 1024, 1 gives 512, 3 gives 128, and 10 gives
        // 1.
        return 1024 / (1 << factor);
    }
    public double [] getWavelengthsForBinningFactor( int factor ) {
        // Indexes directly by factor, which matches the table positions because the minimum factor
        // is 0.
        return this.wavelengths[factor];
    }
    
    public String[] getFeatureGUIClassnames() {
        String retval [] =  { this.panelPath + "." + this.featurePath };
        return retval;
    }

private static String __extern__ = "__extern__\n" +
		"<init>,(Lcom/ralvadex/omnidriver/spectrometer/sts/STS;Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n" +
		"getPixelBinningFactor,()I\n" +
		"getMaximumBinningFactor,()I\n" +
		"getMinimumBinningFactor,()I\n" +
		"setPixelBinningFactor,(I)V\n" +
		"getPixelCountForBinningFactor,(I)I\n" +
		"getWavelengthsForBinningFactor,(I)[D\n" +
		"getFeatureGUIClassnames,()[Ljava/lang/String;\n" +
		"";

}
