/*
 * Reads and writes a Raman spectrometer's CCD temperature control over USB and caches the results
 * in fields. The constructor reads the device state at once and, if regulation is on, writes it
 * back. getCCDTemperatureInfo fills the cached regulation flag, setpoint, thermistor reading,
 * fault flag and lock flag from one reply, while setCCDTemperatureInfo sends the regulation flag
 * and setpoint. The getters and plain setters touch only the cache, so values are only as fresh as
 * the last read or write. Both transfers share the inherited in/out buffers and lock them in the
 * same order.
 */
package com.ralvadex.omnidriver.spectrometer.mmsraman.features.ccdtemperature;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer.MMSRamanSpectrometer;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

public class CCDTemperatureImpl extends USBFeature implements CCDTemperatureGUIProvider {

    private MMSRamanSpectrometer spectrometer;

    protected boolean temperatureRegulation;

    protected float ccdSetpoint;

    /**
     * Last thermistor value from the device, refreshed only by a successful getCCDTemperatureInfo.
     */
    protected float thermistor;

    protected boolean thermFault;

    protected boolean tempLock;
    
	protected String featurePath = "mmsraman.ccdtemperature.CCDTemperaturePanel";
    
    /**
     * The setpoint bounds are stored only through their setters; no transfer here reads or sends
     * them.
     */
    protected int minimumCCDSetpoint;
    
    protected int maximumCCDSetpoint;
    

    /**
     * Constructor for CCDTemperatureImpl.
     */
    public CCDTemperatureImpl(USBInterface usbInt, MMSRamanSpectrometer spec) throws java.io.IOException {
        // The constructor performs USB transfers, so any IOException from them aborts
        // construction.
        super(usbInt);
        spectrometer = spec;
        getCCDTemperatureInfo();
        // if regulation is already on, resend it with the setpoint just read
        if (temperatureRegulation)
            setCCDTemperatureInfo(true, ccdSetpoint);
    }

    /**
     * @see com.ralvadex.omnidriver.spectrometer.mmsraman.features.ccdtemperature.CCDTemperature#getCCDTemperatureInfo()
     */
    public void getCCDTemperatureInfo() throws IOException {
        boolean status;
        final int size = 6;

        synchronized (in) {
            synchronized (out) {
                // command byte, then the message length as a little-endian 32-bit value
                out[0] = (byte) 0x03;
                out[1] = ByteRoutines.getLowByte(ByteRoutines
                        .getLowWord(size));
                out[2] = ByteRoutines.getHighByte(ByteRoutines
                        .getLowWord(size));
                out[3] = ByteRoutines.getLowByte(ByteRoutines
                        .getHighWord(size));
                out[4] = ByteRoutines.getHighByte(ByteRoutines
                        .getHighWord(size));
                out[5] = (byte) 0x01;

                // Sends the six-byte request and reads up to 64 reply bytes into in.
                usb.bulkOut(spectrometer.getEndpoint(1), out, size);
                usb.bulkIn(spectrometer.getEndpoint(3), in, 64);

                // Byte 6 is the status; on failure every cached field keeps its prior value, and
                // only stderr shows the problem.
                status = (in[6] == (byte) 0x01);
                if (status) {
                    temperatureRegulation = (in[7] == 0x01);
                    // Bytes 8-11 hold the setpoint's float bits, least significant byte first; for
                    // example, 00 00 20 C1 gives 0xC1200000, which is -10.0.
                    ccdSetpoint = Float.intBitsToFloat(ByteRoutines
                            .makeDWordLE(in[8], in[9], in[10], in[11]));
                    thermistor = Float.intBitsToFloat(ByteRoutines
                            .makeDWordLE(in[12], in[13], in[14], in[15]));
                    // Bytes 16 and 17 are flags, true only when they equal exactly 1.
                    thermFault = (in[16] == (byte) 0x01);
                    tempLock = (in[17] == (byte) 0x01);
                } else
                    System.err.println("Error reading CCD temperature information from spectrometer.");
            }
        }

    }

    /**
     * @see com.ralvadex.omnidriver.spectrometer.mmsraman.features.ccdtemperature.CCDTemperature#setCCDTemperatureInfo(boolean,
     *      float)
     */
    public void setCCDTemperatureInfo(boolean regulation, float setpoint) throws IOException {
        boolean status;
        // Six header bytes plus one regulation byte and four setpoint bytes, so the length field
        // becomes 0B 00 00 00.
        final int size = 11;

        // The cache is updated before the transfer, so it holds the requested values even if the
        // device reports failure or a transfer throws.
        setTemperatureRegulation(regulation);
        setCCDSetpoint(setpoint);

        synchronized (in) {
            synchronized (out) {
                out[0] = (byte) 0x04;
                out[1] = ByteRoutines.getLowByte(ByteRoutines
                        .getLowWord(size));
                out[2] = ByteRoutines.getHighByte(ByteRoutines
                        .getLowWord(size));
                out[3] = ByteRoutines.getLowByte(ByteRoutines
                        .getHighWord(size));
                out[4] = ByteRoutines.getHighByte(ByteRoutines
                        .getHighWord(size));
                out[5] = (byte) 0x01;
                // The regulation flag goes out as 1 or 0.
                out[6] = (regulation) ? (byte) 0x01
                        : (byte) 0x00;
                // setpoint float bits, little-endian
                out[7] = ByteRoutines
                        .getLowByte(ByteRoutines.getLowWord(Float
                                .floatToIntBits(setpoint)));
                // For a setpoint of -10.0f the bits are 0xC1200000, so out[7] to out[10] are 00 00
                // 20 C1.
                out[8] = ByteRoutines
                        .getHighByte(ByteRoutines.getLowWord(Float
                                .floatToIntBits(setpoint)));
                out[9] = ByteRoutines
                        .getLowByte(ByteRoutines.getHighWord(Float
                                .floatToIntBits(setpoint)));
                out[10] = ByteRoutines.getHighByte(ByteRoutines
                        .getHighWord(Float.floatToIntBits(setpoint)));

                usb.bulkOut(spectrometer.getEndpoint(1), out, size);
                usb.bulkIn(spectrometer.getEndpoint(3), in, 64);

                // A failed status is only logged as a warning; no exception is raised, and the
                // cached values stay as requested.
                status = (in[6] == (byte) 0x01);
                if (status)
                    logger.fine("CCD temperature information successfully set.");
                else
                    logger
                            .warning("Error reading CCD temperature information from spectrometer.");
            }
        }

    }

    /**
     * @param temperatureRegulation
     *                  The temperatureRegulation to set.
     */
    public void setTemperatureRegulation(boolean temperatureRegulation) {
        // Changes the cache only; call setCCDTemperatureInfo to send it to the device.
        this.temperatureRegulation = temperatureRegulation;
    }

    public boolean isTemperatureRegulation() {
        return temperatureRegulation;
    }

    /**
     * @return Returns the cCDSetpoint.
     */
    public float getCCDSetpoint() {
        return ccdSetpoint;
    }

    /**
     * @param setpoint
     *                  The cCDSetpoint to set.
     */
    public void setCCDSetpoint(float setpoint) {
        // Changes the cache only; the device sees it only once setCCDTemperatureInfo is called.
        ccdSetpoint = setpoint;
    }

    
    /**
     * @return Returns the minimumCCDSetpoint.
     */
    public int getMinimumCCDSetpoint() {
        return minimumCCDSetpoint;
    }

    
    /**
     * @param setpoint The minimumCCDSetpoint to set.
     */
    public void setMinimumCCDSetpoint(int setpoint) {
        minimumCCDSetpoint = setpoint;
    }

    
    /**
     * @return Returns the maximumCCDSetpoint.
     */
    public int getMaximumCCDSetpoint() {
        return maximumCCDSetpoint;
    }

    
    /**
     * @param setpoint The maximumCCDSetpoint to set.
     */
    public void setMaximumCCDSetpoint(int setpoint) {
        maximumCCDSetpoint = setpoint;
    }
    
    /**
     * @return Returns the thermistor.
     */
    public float getThermistor() {
        // Returns the value from the last successful getCCDTemperatureInfo; the device is not
        // re-read here.
        return thermistor;
    }

    /**
     * @return Returns the thermFault.
     */
    public boolean isThermFault() {
        return thermFault;
    }

    /**
     * @return Returns the tempLock.
     */
    public boolean isTempLock() {
        return tempLock;
    }
    
    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // Builds a multi-line report from the cached fields only, without a device query.
        String returnString;

        returnString = "\nCCD Temperature Information:" + "\n" + "\tTemperature Regulation: " +
                temperatureRegulation  + "\n" + 
                "\tCCD Set point: " +ccdSetpoint + "\n"+
                "\tMinimum CCD Temperature set point: " + minimumCCDSetpoint + "\n" +
                "\tMaximum CCD Temperature set point: " + maximumCCDSetpoint + "\n" +
                "\tThermistor: " + thermistor + "\n" +
                "\tThermistor Fault: " + thermFault + "\n" +
                "\tTemp Lock: " + tempLock;

        return returnString;
    }

 


    
    /** 
     * @return Returns the feature GUI class names.
     */
    public String[] getFeatureGUIClassnames() {
        // Same panel-name join as the shutter feature, but pointing at the temperature panel.
        return new String[] { panelPath + "." + featurePath };
    }
}
