/*
 * Wavelength lookup for one channel: the constructor asks the transport once for the wavelength
 * table and the pixel count, and getWavelength then serves pixels from that cached table. Both
 * requests send the transport's current server-side index.
 */
package com.ralvadex.omnidriver.spectrometer.arcoptix;

import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;

import java.io.IOException;

public class SpectrometerChannelArcoptix extends SpectrometerChannel
{
    private double[] _wavelengthArray;
    private int _numberOfPixels;
    private ArcoptixTransport _transport;

    public SpectrometerChannelArcoptix(Spectrometer spectrometer,
                                   ArcoptixTransport transport,
                                   Coefficients coefficients, int index) throws IOException
    {
        super(spectrometer, coefficients, index);

        _transport = transport;

		_wavelengthArray = _transport.getWavelengths( );
		_numberOfPixels = _transport.getTotalNumberOfPixels( );
    }

    public double getWavelength(int pixel)
    {
        // The bound is the descriptor's pixel count, so with 2048 pixels valid arguments run 0 to
        // 2047; a count of -1 from a failed descriptor rejects every pixel.
        if (pixel < 0 || pixel >= _numberOfPixels)
            throw new IllegalArgumentException("Pixel must betwen 0 and " 
                                                + (_numberOfPixels-1) + "; argument was: " 
                                                + pixel);
        return _wavelengthArray[pixel];
    }

    private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/omnidriver/spectrometer/Spectrometer;Lcom/ralvadex/omnidriver/spectrometer/arcoptix/ArcoptixTransport;Lcom/ralvadex/omnidriver/spectrometer/Coefficients;I)V\ngetWavelength,(I)D\n";
}
