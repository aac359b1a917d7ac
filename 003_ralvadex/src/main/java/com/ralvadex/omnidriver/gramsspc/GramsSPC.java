/*
 * Builds a single-subfile SPC byte stream from an AnnotatedSpectrum, with wavelengths as the X
 * array, pixel values as the Y array and acquisition settings as a text log. The header,
 * subheader, X data, Y data and log are each encoded on their own, then copied into one array in
 * the order header, X, subheader, Y, log. The header is turned into bytes last because its log
 * offset depends on the encoded sizes of the other parts.
 */
package com.ralvadex.omnidriver.gramsspc;

import com.ralvadex.omnidriver.spectra.AnnotatedSpectrum;

import java.util.Date;

/**
* Utility class to provide a spectrum encoded in GRAMS type SPC format.
*/
public class GramsSPC {


  /**
	 * Static method to transform an <code>AnnotatedSpectrum</code> object into SPC format
   * 
   * @param annotatedSpectrum The AnnotatedSpectrum object to be transformed
   * @return byte[] of SPC data
   */
	public static byte[] getSPCByteStream(AnnotatedSpectrum annotatedSpectrum) {
    double[] xArray = annotatedSpectrum.getChannelWavelengths();
    double[] yArray = annotatedSpectrum.getPixelValues();
    // The point count and the first and last X come from the wavelength array alone. An empty
    // array makes xArray[0] throw ArrayIndexOutOfBoundsException.
    int length = xArray.length;
    // The same version byte goes to the header, the subheader, both data encodings and the log, so
    // every part is written for one format version.
    byte version = (byte) 0x4B;

    GramsSPCHeader header = new GramsSPCHeader(version);
    header.setNumberOfPoints(length);
    header.setFirstPointX(xArray[0]);
    header.setLastPointX(xArray[length-1]);
    header.setXType((byte) 3);
    header.setYType((byte) 4);
    header.setDate(new Date(annotatedSpectrum.getAcquisitionTime().getTimeMillis()));
    header.setSourceDescription(annotatedSpectrum.getSpectrometerSerialNumber() );
    header.setNumberOfSubfiles(1);
    header.setFlags((byte) 0x80);
    header.setExperiment((byte) 0);
    
    GramsSPCSubHeader subHeader = new GramsSPCSubHeader(version);
    
  	// get byte streams
    byte[] subHeaderBytes = subHeader.getByteStream();
  	byte[] xBytes = GramsSPCUtils.encodeDataArray(xArray, version); 
    byte[] yBytes = GramsSPCUtils.encodeDataArray(yArray, version);

    byte[] log = generateLogBytes(annotatedSpectrum, version);
    // calculate log offset & construct header byte stream
    header.setLogOffset(header.getLength() + xBytes.length + subHeaderBytes.length + yBytes.length);
    byte[] headerBytes = header.getByteStream();
    
    // construct SPC byte stream
    int offset = 0;
    // The output is sized to hold all five parts exactly, so every addToStream call below fits.
    int returnSize = headerBytes.length + subHeaderBytes.length + xBytes.length + yBytes.length + log.length;
    byte[] retval = new byte[returnSize];
    // Each call's returned offset is passed to the next, and that keeps the parts contiguous in
    // this order.
    offset = GramsSPCUtils.addToStream(headerBytes, retval, offset);
    offset = GramsSPCUtils.addToStream(xBytes, retval, offset);
    offset = GramsSPCUtils.addToStream(subHeaderBytes, retval, offset);
    offset = GramsSPCUtils.addToStream(yBytes, retval, offset);
    offset = GramsSPCUtils.addToStream(log, retval, offset);
    
    return retval;
  }
  
  
  /**
   * Writes the MEMO, COMMENT and USER lines, each ended by CRLF, with yes/no for each boolean
   * setting, and wraps the text in a GramsSPCLog of the given version.
   */
  protected static byte[] generateLogBytes(AnnotatedSpectrum annotatedSpectrum, byte version) {
    String comment = new String();
    comment = comment + "MEMO = Int Time: " + annotatedSpectrum.getIntegrationTime()+"us, ";
    comment = comment + "Averages: " + annotatedSpectrum.getScansToAverage()+", ";
    comment = comment + "Boxcar: " + annotatedSpectrum.getBoxcarWidth()+"\r\n";
    comment = comment + "COMMENT = Spectrometer: " + annotatedSpectrum.getSpectrometerSerialNumber() + ", ";
    comment = comment + "Channel " + annotatedSpectrum.getChannelNumber() + ", ";
    comment = comment + "Electric dark correction: " + (annotatedSpectrum.getCorrectForElectricalDark()?"yes, ":"no, ");
    comment = comment + "Non-linearity correction: " + (annotatedSpectrum.getCorrectForNonLinearity()?"yes, ":"no, ");
    comment = comment + "Stray light correction: " + (annotatedSpectrum.getCorrectForStrayLight()?"yes, ":"no, ");
    comment = comment + "Detector saturated: " + (annotatedSpectrum.isSaturated()?"yes, ":"no, ");
    comment = comment + "Strobe/lamp enabled: " + (annotatedSpectrum.isStrobeEnabled()?"yes":"no");
    comment = comment + " [Ocean Optics SpectraSuite]" + "\r\n";
    comment = comment + "USER = " + annotatedSpectrum.getUserName() + "\r\n";
    GramsSPCLog log = new GramsSPCLog(version);
    log.setTextLog(comment);
    return log.getByteStream();
  }
	

  private static String __extern__ = 
	  "__extern__\n" +
	  "<init>,()V\n" +
	  "getSPCByteStream,(Lcom/ralvadex/omnidriver/spectra/AnnotatedSpectrum;)[B\n";

}
