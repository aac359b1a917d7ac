package com.ralvadex.omnidriver.features;

import com.ralvadex.omnidriver.interfaces.FPGA;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.FPGARegisters;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
*  This is the implementation class for <code>FPGA</code> . For more information
*  regarding the commands implemented, please see the protocol documentation.
*/
public abstract class FPGAImpl extends USBFeature implements FPGA {
  public USBEndpointDescriptor dataOutEndPoint;
  public USBEndpointDescriptor lowSpeedInEndPoint;
  private final static short DATA_OUT = 0x01;
  /**
   * 0x81 is endpoint 1 with the IN direction bit set.
   */
  private final static short LOW_SPEED_DATA_IN = (short) 0x81;
  private final static short MAX_PACKET_SIZE = 512;
  
  /**
   * Constructor called from USBFeatureFactory
   * @param usbInt a handle to a valid and open USBInterface
   */
  public FPGAImpl(USBInterface usbInt) {
    super(usbInt);
    // The arguments follow the standard USB endpoint descriptor layout: length 7, type 5
    // (endpoint), address, attributes 2 (bulk), max packet 512, interval 0.
    dataOutEndPoint = new USBEndpointDescriptor((byte)0x07, (byte)0x05,
    	DATA_OUT, (byte)0x02, MAX_PACKET_SIZE, (byte)0x00);
    lowSpeedInEndPoint = new USBEndpointDescriptor((byte)0x07, (byte)0x05,           
    	LOW_SPEED_DATA_IN, (byte)0x02, MAX_PACKET_SIZE, (byte)0x00);
  }


  
  /**
   * Writes a value to one of the FPGA registers
   * @param reg the FPGA register to write
   * @param value unsigned short value (only 2 bytes) to write to the register 
   */
  public void setFPGA(byte reg, int value) throws IOException {
    // The lock is held through the 200 ms pause, so each other user of out waits at least that
    // long per write.
    synchronized(out) {
      out[0] = 106; // register write command
      out[1] = reg;
      // Only the low 16 bits are sent, low byte first. For example, 0x12345 writes 0x2345.
      out[2] = ByteRoutines.getLowByte((short) value);
      out[3] = ByteRoutines.getHighByte((short) value);

      usb.bulkOut(dataOutEndPoint, out, 4);
      
      try{
    	  // An interrupt ends the pause early. The write has already been sent and no exception
    	  // reaches the caller.
    	  Thread.sleep(200);
    	 
      }catch(InterruptedException e){
    	  // Log that the pause after the write was interrupted
			logger.severe("Interrupted during the pause after writing register " + reg);
    	  
      	e.printStackTrace();
      	Thread.currentThread().interrupt();
      }
      logger.fine("Wrote " + value + " to register " + reg);
    }
  } 

  
  /**
   * Reads the value of one of the FPGA registers
   * @param reg the FPGA register to read
   * @return unsigned short value (only 2 bytes) in the register
   */
  public int getFPGA(byte reg) throws IOException {
    // Lock order is in then out, the same as in getAllFPGA. Keep it that way so the two cannot
    // deadlock each other.
    synchronized(in) {
      synchronized(out) {
        out[0] = 107; // register read command
        out[1] = reg;
        short filler = 0x0000;  //We have room for a 4-byte returnable value
        
        // Request the FPGA read
        usb.bulkOut(dataOutEndPoint, out, 2);
  
        // Data goes back via low-speed "interrupt" endpoint
        usb.bulkIn(lowSpeedInEndPoint, in, 3);
        logger.fine("Performed read on the FPGA register " + reg);
        // Only bytes 1 and 2 of the 3-byte reply form the value; byte 0 is not used.
        return ByteRoutines.makeDWord(filler, 
          ByteRoutines.makeWord(in[2], in[1]));
      }
    }
  } 


  /**
   * Reads all FPGA registers
   * @return array of values from the FPGA registers (16 bits each)
   */
  public int[] getAllFPGA() throws IOException{
    int[] value;
    synchronized(in) {
      synchronized(out) {
        value = new int[FPGARegisters.FPGA_REGISTERS.length];
        short filler = 0x0000;
        // Send requests one at a time
        for (int i = 0; i < FPGARegisters.FPGA_REGISTERS.length; i++) {
          out[0] = 107; // register read command
          out[1] = FPGARegisters.FPGA_REGISTERS[i];
          usb.bulkOut(dataOutEndPoint, out, 2);
          usb.bulkIn(lowSpeedInEndPoint, in, 3);
          value[i] = ByteRoutines.makeDWord(filler, 
            ByteRoutines.makeWord(in[2], in[1]));
        }
        logger.fine("Read the values from all of the FPGA registers.");
      }
    }
    return value;
  }
  
  private static String __extern__ =
          "__extern__\n" +
          "<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n" +
          "setFPGA,(BI)V\n" +
          "getFPGA,(B)I\n" +
          "getAllFPGA,()[I\n";
}
