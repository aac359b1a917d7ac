package com.ralvadex.omnidriver.spectrometer.mmsraman.features.calibration;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.mmsraman.constants.MMSRamanConstants;
import com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer.MMSRamanCalibration;
import com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer.MMSRamanSpectrometer;
import com.ralvadex.utilities.ByteRoutines;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Provides methods for getting a MMSRamanCalibration object
 * from the spectrometer to which this object is attached.
 *
 */
public class CalibrationImpl extends USBFeature implements CalibrationGUIProvider {

    /**
     * The constructor creates this one instance, and every read refills it in place. Callers
     * holding the returned object therefore see later reads.
     */
    private MMSRamanCalibration calibration;
    private MMSRamanSpectrometer spectrometer;
    /**
     * Both bytes start at 0x01 and become 0x02 once the firmware version is 3030 or higher.
     * Nothing sets them back to 0x01.
     */
    private byte schemaOut = MMSRamanConstants.DEFAULT_SCHEMA_NUMBER;
    private byte schemaIn = MMSRamanConstants.DEFAULT_SCHEMA_NUMBER;


    //gui stuff
    protected String featurePath = "mmsraman.calibration.CalibrationPanel";

    private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;Lcom/ralvadex/omnidriver/spectrometer/mmsraman/ramanspectrometer/MMSRamanSpectrometer;)V\nreadCalibrationFromSpectrometer,()V\nwriteCalibrationToSpectrometer,(Lcom/ralvadex/omnidriver/spectrometer/mmsraman/ramanspectrometer/MMSRamanCalibration;)V\ngetCalibration,()Lcom/ralvadex/omnidriver/spectrometer/mmsraman/ramanspectrometer/MMSRamanCalibration;\ngetFeatureGUIClassnames,()[Ljava/lang/String;\n";


    /**
     * The constructor performs a USB read. If the device does not answer, construction fails with
     * IOException. spec must not be null.
     */
    public CalibrationImpl(USBInterface usbInt, MMSRamanSpectrometer spec) throws IOException {
        super(usbInt);
        spectrometer = spec;
        calibration = new MMSRamanCalibration();
        readCalibrationFromSpectrometer();
    }
    
    /**
     * The field order and widths must mirror writeCalibrationToSpectrometer. If a count in the
     * reply runs past its end, indexing throws ArrayIndexOutOfBoundsException and fields already
     * set keep their new values.
     */
    public void readCalibrationFromSpectrometer() throws IOException {
        //firmware version 3030 and later uses schema 2
        if (spectrometer.getFirmwareVersionNumber() >= 3030) {
            schemaOut = 0x02;
            schemaIn = 0x02;
        }
        // Locks are taken on the inherited buffers, in before out, which is the same order the
        // upload uses. The response array declared below is a local that shadows the field only
        // within this block.
        synchronized(in) {
        synchronized(out) {
            //send the get calibration command and read in the response
            byte[] in = spectrometer.process(MMSRamanConstants.OP_GET_CALIBRATION, schemaOut, schemaIn);
            //pull calibration info out of response
            int j=MMSRamanConstants.PACKET_SIZE;
            // Java evaluates arguments left to right, so in[64] is passed before in[65]. Every
            // count is little-endian, so bytes 03 00 give 3.
            int numberOfMaskIndices = ByteRoutines.makeWordLE(in[j++],in[j++]);
            calibration.setMaskRatio(ByteRoutines.makeWordLE(in[j++],in[j++]));
            // The raw byte is sign-extended, so 0xFF becomes -1.
            calibration.setMaskFlipped((int) in[j++]);
            // Only the exact value 0x01 means flipped. Any other byte reads as false.
            calibration.setSpectraFlipped(in[j++]==(byte)0x01);
            //set the mask indices [4 bytes each]
            int[] maskIndices = new int[numberOfMaskIndices];
            // Each index takes 4 bytes, so 3 indices advance j by 12.
            for(int i=0; i < numberOfMaskIndices; i++) {
                maskIndices[i] = ByteRoutines.makeDWordLE(in[j],in[j+1],in[j+2],in[j+3]);
                j += 4;
            }
            calibration.setMaskIndices(maskIndices);
            //set the masked X alignemnt adjustments [2 bytes each]
            int numberOfXAlignments =  ByteRoutines.makeWordLE(in[j],in[j+1]);
            j += 2;
            int[] maskXAlign = new int[numberOfXAlignments];
            for(int i=0; i < numberOfXAlignments; i++){
                maskXAlign[i] = ByteRoutines.makeWordLE(in[j],in[j+1]);
                j += 2;
            }
            calibration.setMaskXAlignmentAdjustments(maskXAlign);
            //set the masked Y alignemnt adjustments [2 bytes each]
            int numberOfYAlignments =  ByteRoutines.makeWordLE(in[j],in[j+1]);
            j += 2;
            int[] maskYAlign = new int[numberOfYAlignments];
            for(int i=0; i < numberOfYAlignments; i++){
                maskYAlign[i] = ByteRoutines.makeWordLE(in[j],in[j+1]);
                j += 2;
            }
            calibration.setMaskYAlignmentAdjustments(maskYAlign);
            //set the source pixel
            calibration.setSourcePeaks(ByteRoutines.makeWordLE(in[j],in[j+1]));
            j += 2;
            //set the shifts [2 bytes each], one per mask index
            int[] shifts = new int[numberOfMaskIndices];
            for(int i=0; i<numberOfMaskIndices; i++){
                shifts[i] = (int) ByteRoutines.makeWordLE(in[j], in[j+1]);
                j += 2;
            }
            calibration.setShifts(shifts);
            //Set the polynomial order
            calibration.setPolynomialOrder(ByteRoutines.makeDWordLE(in[j],in[j+1],in[j+2],in[j+3]));
            j += 4;
            //set the observedPixels [4 bytes each]
            int numberOfPixels = ByteRoutines.makeDWordLE(in[j],in[j+1],in[j+2],in[j+3]);
            j += 4;
            float[] pixels = new float[numberOfPixels];
            for(int i=0; i < numberOfPixels; i++){
                // The bits are reinterpreted as an IEEE 754 float, not converted numerically.
                // Bytes 00 00 80 3F give 1.0f.
                pixels[i] = Float.intBitsToFloat(ByteRoutines.makeDWordLE(in[j],in[j+1],in[j+2],in[j+3]));
                j += 4;
            }
            calibration.setObservedPixels(pixels);
            //set the actual wavelengths [4 bytes each], same count as the observed pixels
            float[] wavelengths = new float[numberOfPixels];
            for(int i=0; i < numberOfPixels; i++){
                wavelengths[i] = Float.intBitsToFloat(ByteRoutines.makeDWordLE(in[j],in[j+1],in[j+2],in[j+3]));
                j += 4;
            }
            calibration.setActualWavelengths(wavelengths);
            //set dead pixels to the left
            calibration.setNumberOfDeadPixelColumnsLeft(ByteRoutines.makeWordLE(in[j],in[j+1]));
            j += 2;
            //set dead pixels to the right
            calibration.setNumberOfDeadPixelColumnsRight(ByteRoutines.makeWordLE(in[j],in[j+1]));
            j += 2;
            //pull out the name length 
            int nameLength = (int) ByteRoutines.makeWordLE(in[j], in[j+1]);
            j += 2;
            //pull out the name 
            String name = "";
            for(int i=0; i < nameLength; i++){
                // Each byte is sign-extended into a char, so only ASCII bytes below 0x80 map to
                // the same character.
                name += (char) in[j++];
            }
            calibration.setName(spectrometer.trimTrailingNulls(name));
            //pull out the mask length 
            int maskLength = (int) ByteRoutines.makeWordLE(in[j], in[j+1]);
            j += 2;
            //pull out the mask
            String mask = "";
            for(int i=0; i < maskLength; i++){
                mask += (char) in[j++];
            }
            calibration.setMask(spectrometer.trimTrailingNulls(mask));
            //pull out the number of spectral source characters
            int sSSize = (int) ByteRoutines.makeWordLE(in[j], in[j+1]);
            j += 2;
            //pull out the spectral source
            String spectralSource = "";
            for(int i=0; i < sSSize; i++){
                spectralSource += (char) in[j++];
            }
            calibration.setSpectralSource(spectrometer.trimTrailingNulls(spectralSource));
            //pull out the number of serial number characters
            int snSize = (int) ByteRoutines.makeWordLE(in[j], in[j+1]);
            j += 2;
            //pull out the serial number
            String sn = "";
            for(int i=0; i < snSize; i++){
                sn += (char) in[j++];
            }
            calibration.setSerialNumber(spectrometer.trimTrailingNulls(sn));
            
            logger.fine("Successfully read in Spectrometer Calibration.");
        }}
    }
    
	/**
	 * Uploads a new Calibration to the Spectrometer.
	 * @param cal the <code>MMSRamanCalibration</code> to upload to spectrometer
	 * @throws IOException if there are problems communicating with the spectrometer
	 */
	public void writeCalibrationToSpectrometer(MMSRamanCalibration cal) throws IOException {

        //firmware version 3030 and later uses schema 2
        if (spectrometer.getFirmwareVersionNumber() >= 3030) {
            schemaOut = 0x02;
            schemaIn = 0x02;
        }

        // Fields are written in the order and widths that readCalibrationFromSpectrometer parses,
        // low byte first. For example, 300 is sent as 2C 01.
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        //Add the Number Of Mask Indices
        data.write(ByteRoutines.getLowByte((short) cal.getMaskIndices().length));
        data.write(ByteRoutines.getHighByte((short) cal.getMaskIndices().length));
        //Add the Mask Ratio
        data.write(ByteRoutines.getLowByte((short) cal.getMaskRatio()));
        data.write(ByteRoutines.getHighByte((short) cal.getMaskRatio()));
        //Add flipped info
        data.write((byte) cal.getMaskFlipped());
        data.write( (cal.isSpectraFlipped()) ? 1 : 0 ); 
        //Add Mask Indices 
        int[] mi = cal.getMaskIndices(); 
        for(int i=0; i < mi.length; i++){
            data.write(ByteRoutines.getLowByte(ByteRoutines.getLowWord(mi[i])));
            data.write(ByteRoutines.getHighByte(ByteRoutines.getLowWord(mi[i])));
            data.write(ByteRoutines.getLowByte(ByteRoutines.getHighWord(mi[i])));
            data.write(ByteRoutines.getHighByte(ByteRoutines.getHighWord(mi[i])));            
        }
        //Add the mask X alignment adjustments
        int[] x = cal.getMaskXAlignmentAdjustments();
        data.write(ByteRoutines.getLowByte((short) x.length));        
        data.write(ByteRoutines.getHighByte((short) x.length));
        for(int i=0; i < x.length; i++){
            data.write(ByteRoutines.getLowByte((short) x[i]));
            data.write(ByteRoutines.getHighByte((short) x[i]));
        }
        //Add the mask Y alignment adjustments
        int[] y = cal.getMaskYAlignmentAdjustments();
        data.write(ByteRoutines.getLowByte((short) y.length));        
        data.write(ByteRoutines.getHighByte((short) y.length));
        for(int i=0; i < y.length; i++){
            data.write(ByteRoutines.getLowByte((short) y[i]));
            data.write(ByteRoutines.getHighByte((short) y[i]));
        }        
        //Add the source pixel 
        data.write(ByteRoutines.getLowByte((short) cal.getSourcePeaks()));
        data.write(ByteRoutines.getHighByte((short) cal.getSourcePeaks()));
        //Add shifts
        int[] shifts = cal.getShifts();
        // No count is written here. The reader uses the mask-index count, so shifts.length must
        // equal getMaskIndices().length.
        for(int i=0; i<shifts.length; i++){
            data.write(ByteRoutines.getLowByte((short) shifts[i]));
            data.write(ByteRoutines.getHighByte((short) shifts[i]));    
        }
        //Add the polynomial order [4 bytes]
        data.write(ByteRoutines.getLowByte(ByteRoutines.getLowWord(cal.getPolynomialOrder())));
        data.write(ByteRoutines.getHighByte(ByteRoutines.getLowWord(cal.getPolynomialOrder())));
        data.write(ByteRoutines.getLowByte(ByteRoutines.getHighWord(cal.getPolynomialOrder())));
        data.write(ByteRoutines.getHighByte(ByteRoutines.getHighWord(cal.getPolynomialOrder())));
        //Add observedPixels and actual wavelengths [4 bytes each]
        float[] pixels = cal.getObservedPixels();
        float[] wavelengths = cal.getActualWavelengths();
        //add the number of pixels 
        data.write(ByteRoutines.getLowByte(ByteRoutines.getLowWord(pixels.length)));
        data.write(ByteRoutines.getHighByte(ByteRoutines.getLowWord(pixels.length)));
        data.write(ByteRoutines.getLowByte(ByteRoutines.getHighWord(pixels.length)));
        data.write(ByteRoutines.getHighByte(ByteRoutines.getHighWord(pixels.length)));            
        //now add all the pixels 
        for(int i=0; i < pixels.length; i++){
            // floatToIntBits sends the IEEE 754 bits, and all NaNs become one canonical pattern.
            // 1.0f goes out as 00 00 80 3F.
            data.write(ByteRoutines.getLowByte(ByteRoutines.getLowWord(Float.floatToIntBits(pixels[i]))));
            data.write(ByteRoutines.getHighByte(ByteRoutines.getLowWord(Float.floatToIntBits(pixels[i]))));
            data.write(ByteRoutines.getLowByte(ByteRoutines.getHighWord(Float.floatToIntBits(pixels[i]))));
            data.write(ByteRoutines.getHighByte(ByteRoutines.getHighWord(Float.floatToIntBits(pixels[i]))));            
        }        
        //now add all the wavelengths 
        for(int i=0; i < wavelengths.length; i++){
            data.write(ByteRoutines.getLowByte(ByteRoutines.getLowWord(Float.floatToIntBits(wavelengths[i]))));
            data.write(ByteRoutines.getHighByte(ByteRoutines.getLowWord(Float.floatToIntBits(wavelengths[i]))));
            data.write(ByteRoutines.getLowByte(ByteRoutines.getHighWord(Float.floatToIntBits(wavelengths[i]))));
            data.write(ByteRoutines.getHighByte(ByteRoutines.getHighWord(Float.floatToIntBits(wavelengths[i]))));            
        }
        //Add the dead pixels 
        data.write(ByteRoutines.getLowByte((short) cal.getNumberOfDeadPixelColumnsLeft()));
        data.write(ByteRoutines.getHighByte((short) cal.getNumberOfDeadPixelColumnsLeft()));
        data.write(ByteRoutines.getLowByte((short) cal.getNumberOfDeadPixelColumnsRight()));
        data.write(ByteRoutines.getHighByte((short) cal.getNumberOfDeadPixelColumnsRight()));        
        //Add the name
        byte[] name = cal.getName().getBytes();
        data.write(ByteRoutines.getLowByte((short) (name.length + 1)));
        data.write(ByteRoutines.getHighByte((short) (name.length + 1)));        
        byte nullTerminator = (byte) 0x00;
        for(int i=0; i < name.length; i++) data.write(name[i]);
        data.write(nullTerminator);
        //Add the mask
        byte[] mask = cal.getMask().getBytes();
        data.write(ByteRoutines.getLowByte((short) (mask.length + 1)));
        data.write(ByteRoutines.getHighByte((short) (mask.length + 1)));        
        for(int i=0; i < mask.length; i++) data.write(mask[i]);
        data.write(nullTerminator);
        //Add the source
        byte[] source = cal.getSpectralSource().getBytes();        
        data.write(ByteRoutines.getLowByte((short) (source.length + 1)));
        data.write(ByteRoutines.getHighByte((short) (source.length + 1)));        
        for(int i=0; i < source.length; i++) data.write(source[i]);
        data.write(nullTerminator);
        //Add the Serial Number and null character
        byte[] sn = cal.getSerialNumber().getBytes();        
        data.write(ByteRoutines.getLowByte((short) (sn.length + 1)));
        data.write(ByteRoutines.getHighByte((short) (sn.length + 1)));        
        for(int i=0; i < sn.length; i++) data.write(sn[i]);
        data.write(nullTerminator);             

        //get all the buffers for the data
        byte[] dataArray = data.toByteArray();

        //upload to spectrometer
        synchronized(in) {
        synchronized(out) {
            // Bytes 6 to 63 of the shared out buffer are zeroed so an earlier command's contents
            // are not sent again in the header. Bytes 0 to 5 are left as they are.
            for(int i=6; i < MMSRamanConstants.PACKET_SIZE; i++){
                out[i] = 0x00;
            }
            // The total length is the 64-byte header plus the payload, so a 200-byte payload gives
            // 264.
            spectrometer.process(MMSRamanConstants.OP_SET_CALIBRATION, MMSRamanConstants.PACKET_SIZE + dataArray.length, dataArray, schemaOut, schemaIn);
        }}

        logger.fine("Successfully uploaded Spectrometer Calibration.");

    }

    /**
     * Gets the LAST READ or WRITTEN Calibration from the spectrometer.
     * @return spectrometer's MMSRamanCalibration object
     */
    public MMSRamanCalibration getCalibration() {
        // This returns the instance filled by readCalibrationFromSpectrometer. It is never null
        // after construction.
        return calibration;
    }    

    /**
     * The implementation of the GUIProvider methods
     */
    public String[] getFeatureGUIClassnames() {
        // There is one GUI class, whose name is panelPath, a dot, then featurePath. featurePath is
        // protected so subclasses can replace it.
        String[] s = new String[1];
        s[0] = panelPath + "." + featurePath;
        return s;
    }

}
