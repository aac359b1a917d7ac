/*
 * Copies STS bench and detector settings between the device and the bench and detector objects
 * held by Configuration. getConfigurationFromSpectrometer builds a new STSBench and fills it, and
 * updates the detector, using private read helpers that turn raw device bytes or integers into
 * strings. setConfigurationToSpectrometer sends the same fields back through write helpers that
 * encode strings as US-ASCII or parse numbers into shorts. Each helper talks to the device only
 * when the parent spectrometer is an STS. The write path casts bench to STSBench, so bench must
 * already hold one, as a prior read leaves it.
 */
package com.ralvadex.omnidriver.spectrometer.sts;

import com.ralvadex.omnidriver.spectrometer.Configuration;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;

import java.io.IOException;

/**
 * Defines how to read/write the STS configuration
 */
public class STSConfiguration extends Configuration {


    public STSConfiguration(Spectrometer parent) throws IOException {
        super(parent);
    }

    public void getConfigurationFromSpectrometer() throws IOException {

        // A new bench replaces any earlier one, so values set on the old bench before this call
        // are discarded.
        bench = new STSBench();
        STSBench _bench = (STSBench)bench;

        _bench.setSlitSize(readBenchSlitWidth());
        _bench.setFiberDiameter(readBenchFiberDiameter());
        _bench.setFilterWavelength(readBenchFilter());
        _bench.setGrating(readBenchGrating());
        _bench.setID(readBenchID());
        _bench.setUsableShutter(readShutterUsable());
        // The detector is not recreated here, only updated, so the inherited detector object must
        // already exist. Its serial number comes from the bench serial number field on the device.
        detector.setArrayCoatingMfg(readDetectorCoating());
        detector.setSerialNumber(readBenchSerialNumber());
    }

    public void setConfigurationToSpectrometer() throws IOException {
        

        // Fields that are null locally are skipped. The shutter flag has no null state, so it is
        // always written, even when false.
        writeBenchSlitWidth();
        writeBenchFiberDiameter();
        writeBenchFilter();
        writeBenchGrating();
        writeBenchID();
        writeBenchSerialNumber();
        writeShutterUsable();
        writeDetectorCoating();
    }



   /**
     * @return the id of the bench where the STS is mounted
     */
    private String readBenchID() throws IOException {

        // A non-STS parent yields null, while an STS that returns no bytes yields an empty string.
        // This lets callers tell the two cases apart.
        if (spectrometer instanceof STS) {
            byte[] benchID = ((STS)spectrometer).readBenchID();
            if (benchID == null) {
                return "";
            }

            String retval = new String();
            // Each byte is cast straight to a char, so 0x41 gives 'A'. A negative byte
            // sign-extends, so -1 becomes U+FFFF rather than a Latin-1 character.
            for (int i = 0; i < benchID.length; i++) {
                retval = retval + (char) benchID[i];
            }
            return retval;
        }

        return null;
    }

    private void writeBenchID() throws IOException {

        STSBench _bench = (STSBench)bench;

        if (spectrometer instanceof STS) {
            String id =  _bench.getID();
            if (null != id) {
                // US-ASCII encoding replaces characters it cannot map with '?' rather than
                // throwing.
                byte[] bytes = id.getBytes("US-ASCII");
                ((STS)spectrometer).writeBenchID(bytes);
            }
        }
    }

    /**
     * The spectrometer device configuration identifier, contained in a short string.
     */
    private String readBenchSerialNumber() throws IOException {

        if (spectrometer instanceof STS) {
            byte[] sn = ((STS)spectrometer).readBenchSerialNumber();
            if (sn == null) {
                return "";
            }

            String retval = new String();
            for (int i = 0; i < sn.length; i++) {
                retval = retval + (char) sn[i];
            }
            return retval;
        }

        return null;
    }

    private void writeBenchSerialNumber() throws IOException {

        if (spectrometer instanceof STS) {

            // The serial number is taken from the detector, not the bench, which mirrors where
            // getConfigurationFromSpectrometer stores it.
            String sn = detector.getSerialNumber();
            if (null != sn) {
                byte[] bytes = sn.getBytes("US-ASCII");
                ((STS)spectrometer).writeBenchSerialNumber(bytes);
            }
        }
    }


    /**
     * @return the slit width, specified in an integer quantity of microns.
     * For example, the value 100 means 100 microns.
     */
    private String readBenchSlitWidth() throws IOException {

        if (spectrometer instanceof STS) {
            Integer width = ((STS)spectrometer).readSlitWidthMicrons();
            // A missing width gives null, unlike the byte-string fields, which give an empty
            // string.
            if (null == width) {
                return null;
            }

            // An Integer of 100 becomes "100", meaning 100 microns.
            return (width.toString());
        }

        return null;
    }

    private void writeBenchSlitWidth() throws IOException {

        STSBench _bench = (STSBench)bench;

        if (spectrometer instanceof STS) {
            String slit =  _bench.getSlitSize();
            if (null != slit) {
                try {
                    // Short.parseShort accepts only whole numbers from -32768 to 32767. "100"
                    // gives 100, while "50.5" or "40000" throws NumberFormatException.
                    short value = Short.parseShort(slit);
                    ((STS)spectrometer).writeSlitWidthMicrons(value);
                }
                catch (NumberFormatException ioe) {
                    // On a parse failure the slit width is not written and the remaining writes
                    // still run.
                    ioe.printStackTrace();
                }
            }
        }
    }

    /**
     * @return the fiber diameter, specified as an integer quantity of microns.
     * For example, the value 200 means 200 microns.
     */
    private String readBenchFiberDiameter() throws IOException {

        if (spectrometer instanceof STS) {
            Integer dia = ((STS)spectrometer).readFiberDiameterMicrons();
            if (null == dia) {
                return null;
            }

            return (dia.toString());
        }

        return null;
    }

    private void writeBenchFiberDiameter() throws IOException {

        STSBench _bench = (STSBench)bench;

        if (spectrometer instanceof STS) {
            String dia =  _bench.getFiberDiameter();
            if (null != dia) {
                try {
                    // The same range applies as for slit width: "200" becomes 200, while a
                    // non-integer or a value above 32767 is rejected.
                    short value = Short.parseShort(dia);
                    ((STS)spectrometer).writeFiberDiameterMicrons(value);
                }
                catch (NumberFormatException ioe) {
                    // A bad diameter string is printed and skipped, and the other fields are still
                    // written.
                    ioe.printStackTrace();
                }
            }
        }
    }

    /**
     * The short string describing the filter assembly in the STS
     */
    private String readBenchFilter() throws IOException {


        if (spectrometer instanceof STS) {
            byte[] filter = ((STS)spectrometer).readFilter();
            if (filter == null) {
                return "";
            }

            String retval = new String();
            for (int i = 0; i < filter.length; i++) {
                retval = retval + (char) filter[i];
            }
            return retval;
        }

        return null;
    }

    private void writeBenchFilter() throws IOException {

        STSBench _bench = (STSBench)bench;

        if (spectrometer instanceof STS) {
            // The filter text is stored on the bench under the filter wavelength property, so
            // getFilterWavelength returns the string read by readBenchFilter.
            String filter =  _bench.getFilterWavelength();
            if (null != filter) {
                byte[] bytes = filter.getBytes("US-ASCII");
                ((STS)spectrometer).writeFilter(bytes);
            }
        }
    }


    /**
     * The short string describing the grating assembly in the STS.
     */
    private String readBenchGrating() throws IOException {


        if (spectrometer instanceof STS) {
            byte[] grating = ((STS)spectrometer).readGrating();
            if (grating == null) {
                return "";
            }

            String retval = new String();
            for (int i = 0; i < grating.length; i++) {
                retval = retval + (char) grating[i];
            }
            return retval;
        }

        return null;
    }

    private void writeBenchGrating() throws IOException {

        STSBench _bench = (STSBench)bench;

        if (spectrometer instanceof STS) {
            String grating =  _bench.getGrating();
            if (null != grating) {
                byte[] bytes = grating.getBytes("US-ASCII");
                ((STS)spectrometer).writeGrating(bytes);
            }
        }
    }



    /**
     * Both a non-STS parent and a null device answer become false, so the bench then reports no
     * usable shutter.
     */
    private boolean readShutterUsable() throws IOException {

        if (spectrometer instanceof STS) {
            Boolean usable = ((STS)spectrometer).readShutterUsable();
            if (null == usable) {
                return false;
            }

            return (usable.booleanValue());
        }

        return false;
    }

    private void writeShutterUsable() throws IOException {

        STSBench _bench = (STSBench)bench;

        if (spectrometer instanceof STS) {
            boolean usable = _bench.hasShutter();
            ((STS)spectrometer).writeShutterUsable(usable);
        }
    }



    /**
     * The short string describing the coating of the detector in the STS
     */
    private String readDetectorCoating() throws IOException {


        if (spectrometer instanceof STS) {
            byte[] coating = ((STS)spectrometer).readCoating();
            if (coating == null) {
                return "";
            }

            String retval = new String();
            for (int i = 0; i < coating.length; i++) {
                retval = retval + (char) coating[i];
            }
            return retval;
        }

        return null;
    }

    private void writeDetectorCoating() throws IOException {

        STSBench _bench = (STSBench)bench;

        if (spectrometer instanceof STS) {
            // The coating comes from the detector object, matching where readDetectorCoating's
            // result is stored.
            String coating =  detector.getArrayCoatingMfg();
            if (null != coating) {
                byte[] bytes = coating.getBytes("US-ASCII");
                ((STS)spectrometer).writeCoating(bytes);
            }
        }
    }



    /**
     * @return true if the common information has been defined. The bench and detector may
     * have unique requirements that we don't want to enforce here.
     */
    public boolean isBenchDefined()                 {return true;}
    /**
     * These answers are fixed and do not look at any values read from the device. The CPLD version
     * and detector serial number are always reported as undefined, and the spectrometer
     * configuration as defined.
     */
    public boolean isCPLDVersionDefined()           {return false;}
    public boolean isDetectorSerialNumberDefined()  {return false;}
    public boolean isSpectrometerConfigurationDefined() {return true;}




} // End of class STSConfiguration
