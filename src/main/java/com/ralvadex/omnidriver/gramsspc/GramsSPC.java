/*
 * Builds a complete GRAMS SPC file as a byte array from one annotated spectrum, using the default
 * version byte throughout. It writes a header, the x (wavelength) array, a single subheader, the y
 * (pixel value) array, and a text log, in that order. The header records the log's byte offset, so
 * the sizes of the other parts must be known before the header is turned into bytes.
 * generateLogBytes builds the log from the spectrum's acquisition settings, correction flags and
 * user name.
 */
package com.ralvadex.omnidriver.gramsspc;

import com.ralvadex.omnidriver.spectra.AnnotatedSpectrum;

import java.util.Date;

public class GramsSPC
{

    /**
	    Generate an array of bytes containing a SPC file built from the
	    information contained in annotatedSpectrum.

	    @param annotatedSpectrum a spectrum captured by the spectrometer with
	    comentary by the capture agent (usually an instance of DefaultAnnotatedSpectrum).
    */
    public static byte[] getSPCByteStream(
    			AnnotatedSpectrum annotatedSpectrum )
    {
	// xArray must not be empty, because its first and last values are read below.
	double[] xArray = annotatedSpectrum.getChannelWavelengths();
	double[] yArray = annotatedSpectrum.getPixelValues();
	int length = xArray.length;
	byte version = GramsSPCConstants.VERSION_DEFAULT;

	GramsSPCHeader header = new GramsSPCHeader( version );
	header.setNumberOfPoints( length );
	header.setFirstPointX( xArray[0] );
	header.setLastPointX( xArray[length - 1] );
	header.setXType( (byte) GramsSPCConstants.X_NANOMETERS );
	header.setYType( (byte) GramsSPCConstants.Y_COUNTS );
	header.setDate( new Date(annotatedSpectrum.getAcquisitionTime().
	                getTimeMillis()) );
	header.setSourceDescription( annotatedSpectrum.getSpectrometerSerialNumber() );
	// A single subfile is used, so there is one subheader and one y array.
	header.setNumberOfSubfiles( 1 );
	// Explicit x values are stored.
	header.setFlags( (byte) GramsSPCConstants.TXVALS );
	header.setExperiment( (byte) GramsSPCConstants.SPC_GENERAL );

	GramsSPCSubHeader subHeader = new GramsSPCSubHeader( version );
	byte[] subHeaderBytes = subHeader.getByteStream();

	byte[] xBytes = GramsSPCUtils.encodeDataArray( xArray, version );
	byte[] yBytes = GramsSPCUtils.encodeDataArray( yArray, version );
	byte[] log = generateLogBytes( annotatedSpectrum, version );
	// The offset is the sum of the parts written before the log. For example, sizes of 10 for the
	// header, 40 for x, 5 for the subheader and 40 for y give 95.
	header.setLogOffset( header.getLength() + xBytes.length +
			    subHeaderBytes.length + yBytes.length );
	// The header is turned into bytes only after the log offset is set, so the offset is included.
	byte[] headerBytes = header.getByteStream();

	int offset = 0;
	int returnSize = headerBytes.length + subHeaderBytes.length + xBytes.length +
			yBytes.length + log.length;
	byte[] retval = new byte[ returnSize ];
	// Each call returns the next write position, and the order here must match the sum used for
	// the log offset.
	offset = GramsSPCUtils.addToStream( headerBytes, retval, offset );
	offset = GramsSPCUtils.addToStream( xBytes, retval, offset );
	offset = GramsSPCUtils.addToStream( subHeaderBytes, retval, offset );
	offset = GramsSPCUtils.addToStream( yBytes, retval, offset );
	offset = GramsSPCUtils.addToStream( log, retval, offset );

	return retval;
    }

    /**
	    Generate the bytes for the log in a GRAMS SPC file.
    */
    protected static byte[] generateLogBytes(
			AnnotatedSpectrum annotatedSpectrum,
			byte version )
    {
	// Builds three CRLF-ended lines, MEMO, COMMENT and USER, which are stored as the text log.
	String comment = new String();

	// memo lines
	comment += "MEMO = ";
	comment += "Int Time: " + annotatedSpectrum.getIntegrationTime() + "us, ";
	comment += "Averages: " + annotatedSpectrum.getScansToAverage() + ", ";
	comment += "Boxcar: " + annotatedSpectrum.getBoxcarWidth() + "\r\n";

	// comment lines
	comment += "COMMENT = ";
	comment += "Spectrometer: " + annotatedSpectrum.getSpectrometerSerialNumber();
	comment += ", Channel " + annotatedSpectrum.getChannelNumber();
	comment += ", Electric dark correction: ";
	    comment += annotatedSpectrum.getCorrectForElectricalDark()?
	                "yes":"no";
	comment += ", Non-linearity correction: ";
	    comment += annotatedSpectrum.getCorrectForNonLinearity()?
	                "yes":"no";
	comment += ", Stray light correction: ";
	    comment += annotatedSpectrum.getCorrectForStrayLight()?
	                "yes":"no";
	comment += ", Detector saturated: ";
	    comment += annotatedSpectrum.isSaturated()?
	                "yes":"no";
	comment += ", Strobe/lamp enabled: ";
	    comment += annotatedSpectrum.isStrobeEnabled()?
	                "yes":"no";
	comment += " [Ocean Optics SpectraSuite]\r\n";

	// user lines
	comment += "USER = ";
	// String concatenation turns a null user name into the text "null".
	comment += annotatedSpectrum.getUserName() + "\r\n";

	GramsSPCLog log = new GramsSPCLog( version );
	log.setTextLog( comment );
	return log.getByteStream();

    }

}
