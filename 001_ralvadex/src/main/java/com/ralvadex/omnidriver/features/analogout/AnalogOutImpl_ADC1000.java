/*
 * Drives a multi-channel DAC over bulk USB commands, gated by a firmware revision number and by
 * DAC detection. The constructor checks the firmware, probes for the DAC, then initialises it and
 * caches channel 0's counts. That order matters because isDACPresent and initDAC both need
 * firmwareValid, and initDAC also needs dacPresent. Reads and writes reach only channels below
 * numDACPins, and only once a DAC was found; otherwise they are skipped. Detection can record the
 * DAC in an EEPROM info slot, which postInitDACCheck reads back.
 */
package com.ralvadex.omnidriver.features.analogout;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

public class AnalogOutImpl_ADC1000
extends AnalogOutImpl {

    /**
     * Field initializers have already run when this body starts, so dacPresent is false and
     * lastCounts is null before the probes. An IOException from any step is printed and swallowed,
     * leaving the object built with whatever flags were set so far.
     */
    public AnalogOutImpl_ADC1000(USBInterface usbInt,int fw, int pins) {

        super(usbInt);

        firmware    = fw;

        numDACPins  = pins;

        try{
           firmwareValid   = isFirmwareValid();

           dacPresent      =  isDACPresent();

           initDAC();
        }
        catch (IOException e){
            e.printStackTrace();
        }
    }

    public boolean isFirmwareValid() {
        // We must have firmware rev => 1.01.00
        if (firmware < 1001000){
            logger.severe("Firmware must be at least 1.01.0");
            firmwareValid=false;
        }
        else
            firmwareValid=true;

        return firmwareValid;
    }
    public boolean isDACPresent() throws IOException{
        synchronized(in){
            synchronized(out){
                // Probes only while the DAC is not yet known to be present; after a true result,
                // the cached flag is returned without any USB traffic.
                if (firmwareValid && !dacPresent){
                    // Determine if a DAC is present
                    dacPresent = preInitDACCheck();

                    // If no DAC was found, check the DAC info slot in EEPROM
                    if (!dacPresent)
                      dacPresent = postInitDACCheck();
                }

                return dacPresent;
            }
        }
    }

    private boolean preInitDACCheck() throws IOException{
        synchronized(in){
            synchronized(out){
                out[0] = 0x51;
                out[1] = 0x0;
                usb.bulkOut(dataOutEndPoint, out, 2);
                usb.bulkIn(lowSpeedInEndPoint, in, 3);
                // Converts the signed byte so it can be compared with 0xF0; compared raw, the byte
                // would be -16.
                int result = ByteRoutines.signedByteToUnsignedByte(in[1]);
                if (result == 0xF0) {
                    // Records the find in the EEPROM info slot before reporting success.
                    persistDAC();
                    return true;
                }

                return false;
            }
        }
    }

    private boolean postInitDACCheck() throws IOException{
        synchronized(in){
            synchronized(out){
                 out[0] = 0x05;
                 out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(DAC_INFO_SLOT));
                 usb.bulkOut(dataOutEndPoint, out, 2);
                 usb.bulkIn(lowSpeedInEndPoint, in, 17);

                 // Offset 2 is where persistDAC places its 0x01 marker, after the command and slot
                 // bytes.
                 if (0x01 == in[2])
                     return true;

                 return false;
            }
        }
    }

    private void initDAC() throws IOException{
        synchronized(in){
            synchronized(out){
                if (firmwareValid && dacPresent){
                    out[0] = 0x50;
                    usb.bulkOut(dataOutEndPoint, out, 1);
                    // Caches channel 0; if numDACPins is 0, the read is refused and -1 is stored.
                    lastCounts = new Integer(readDACCounts(0));
                }
                else
                    lastCounts = null;
            }
        }
    }

//////////////////////////////////////////////////////////////////
//
//Protocol for setting the DAC is: 0x52,channel,HiByte,LoByte
//
/////////////////////////////////////////////////////////////////

    public void setDACCounts(int counts, int channel)
    throws IOException{
        // Only out is locked because no reply is read.
        synchronized(out) {

            // An invalid channel or a missing DAC makes this a silent no-op, and counts are not
            // checked against MIN_COUNTS or MAX_COUNTS.
            if (isChannelValid(channel) && dacPresent){

                out[0] = 0x52;
                out[1] = (byte)(channel & 0xFF);
                // Only the low 16 bits are sent, high byte first: 4095 (0x0FFF) goes out as 0x0F,
                // 0xFF.
                out[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(counts));
                out[3] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(counts));

                usb.bulkOut(dataOutEndPoint, out, 4);

                logger.fine("DAC " + channel + " set to " + counts);

                lastCounts = new Integer(counts);
            }
        }
    }

//////////////////////////////////////////////////////////////////////////////////////////////
//
// Protocol for reading is: 0x51, channel, Response 0x51, HiByte, LoByte
// The 0xF000 mask bits of the response are disregarded.
//
//////////////////////////////////////////////////////////////////////////////////////////////

    public int readDACCounts(int channel) throws IOException{
        synchronized(in){
            synchronized(out){
                if (isChannelValid(channel) && dacPresent){
                    out[0] = 0x51;
                    out[1] = (byte)(channel & 0xFF);
                    usb.bulkOut(dataOutEndPoint, out, 2);
                    usb.bulkIn(lowSpeedInEndPoint, in, 3);

                    // Together the two masks keep the low 12 bits: a reply word of 0xF123 yields
                    // 0x123, which is 291.
                    int counts =
                        (ByteRoutines.makeWord(in[1], in[2]) & 0xFFFF) & 0xFFFF0FFF;
                    logger.fine("DAC " + channel + ": " + counts);

                    return counts;
                }

                // -1 signals an invalid channel or no DAC; callers get no exception.
                return -1;
            }
        }
    }

    private boolean isChannelValid(int channel) {

            // Valid channels run from 0 to numDACPins - 1. With 2 pins, channels 0 and 1 pass and
            // 2 fails; with 0 pins, none pass.
            if ((channel < 0) || (channel > (numDACPins - 1))) {
                return false;
            }

            return true;
    }

    public double analogOutCountsToVolts(int counts){
        // COUNTS_PER_VOLT is 4095 / 5.0 = 819, so 4095 counts give 5.0 V and 819 counts give 1.0
        // V.
        return counts/COUNTS_PER_VOLT;
    }

    public Integer getDACCounts(int channel){
 	    // When the channel or DAC check fails, the method returns whatever the last set or read
 	    // left in lastCounts, possibly from another channel. An I/O failure returns null.
 	    if (isChannelValid(channel) && dacPresent)
            try{
                lastCounts = new Integer(readDACCounts(channel));
            }
            catch(IOException e){
                e.printStackTrace();
                lastCounts = null;
            }
        return lastCounts;
    }

    public int getDACMinimum() {
        return MIN_COUNTS;
    }

    public int getDACMaximum() {
        return MAX_COUNTS;
    }

    public int getDACIncrement() {
        return COUNTS_STEP;
    }

    public int getDACPins() {
        return numDACPins;
    }

// Persist the current dac in EEPROM
// 0x01  should be set if a valid info block
// start slot = 43

// 43 in binary is 00000000 00101011 0x00 0x2B
    private void persistDAC() throws IOException{
            // A fifteen-byte info block whose first byte, 0x01, marks it valid; the rest stays
            // zero.
            byte[] dac = new byte[15];

            dac[0] = 0x01;

            // Locks only out; when called from preInitDACCheck, both locks are already held.
            synchronized(out){
                out[0] = 0x06;
                out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(DAC_INFO_SLOT));
                for (int i = 0 ; i < dac.length ; i++ )
                     out[2+i] = dac[i];

                // Sends 17 bytes: command 0x06, slot byte 0x2B, then the 15-byte block.
                usb.bulkOut(dataOutEndPoint, out, 17);

                try{
                    // Gives the EEPROM write time to finish; an interrupt becomes an IOException
                    // because completion is then unknown.
                    Thread.sleep(200);
                }
                catch(InterruptedException e){
                    logger.severe("EEPROM write might not have completed. Please verify.");
                    throw new IOException("EEPROM write might not have completed. Please verify.");
                }
            }
    }

    public String[] getFeatureGUIClassnames() {
        return new String[] { panelPath + "." + featurePath };
    }

    public USBEndpointDescriptor dataOutEndPoint =
        new USBEndpointDescriptor(
                (byte) 7,
                (byte) 5,
                DATA_OUT, (byte) 2,
                MAX_PACKET_SIZE, (byte) 0);

    public USBEndpointDescriptor lowSpeedInEndPoint =
        new USBEndpointDescriptor(
                (byte) 7,
                (byte) 5,
                LOW_SPEED_DATA_IN, (byte) 2,
                MAX_PACKET_SIZE, (byte) 0);

    protected String featurePath = "analogout.AnalogOutPanel";

    /**
     * Null until initDAC reads a value or a set succeeds, and reset to null when initDAC finds no
     * valid DAC or a read fails.
     */
    private Integer lastCounts = null;
    private boolean dacPresent = false;
    private int firmware = 000000000;
    private boolean firmwareValid = false;
    private int numDACPins = 0;

    private int MIN_COUNTS  = 0;
    private int MAX_COUNTS  = 4095;
    private int COUNTS_STEP = 1;
    
    /**
     * Only its low byte, 43 = 0x2B, goes on the wire.
     */
    private final int DAC_INFO_SLOT   = 43;

    private final static short DATA_OUT             = 0x02;

    private final static short MAX_PACKET_SIZE      = 64;

    private final static short LOW_SPEED_DATA_IN    = 0x0087;

    // Full scale is 5 volts
    private double COUNTS_PER_VOLT = MAX_COUNTS/5.0;
}
