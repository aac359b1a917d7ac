package com.ralvadex.omnidriver.features.uvvislightsource;

import com.ralvadex.omnidriver.features.i2cbus.I2CBus;
import com.ralvadex.omnidriver.features.i2cbus.I2CBusImplFPGA;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Represents the ability to control the UV-VIS Light Source accessory.
 */
public class UV_VIS_LightSourceImpl_Flame extends UV_VIS_LightSourceImpl
{
  
    public UV_VIS_LightSourceImpl_Flame(USBInterface usbInt) 
    {
        super(usbInt);
        // Same descriptor layout as the 2000 class, but using endpoints 0x01 and 0x81 with
        // 512-byte packets, the USB high-speed bulk maximum.
        dataOutEndPoint = new USBEndpointDescriptor(
            (byte)(7),          // bLength
            (byte)(5),           // bDescriptorType
            DATA_OUT,    // bEndpointAdress
            (byte)(0x02),        // bmAttributes
            MAX_PACKET_SIZE, // wMaxPacketSize
            (byte)(0x00)         // bInterval
        );
        lowSpeedInEndPoint = new USBEndpointDescriptor(
            (byte)(7),          // bLength
            (byte)(5),           // bDescriptorType
            LOW_SPEED_DATA_IN,    // bEndpointAdress
            (byte)(0x02),       // bmAttributes
            MAX_PACKET_SIZE, // wMaxPacketSize
            (byte)(0x00)                // bInterval
        );
        
        // The cache holds the last written level per channel: index 0 for vis, 1 for UV. It starts
        // at 0, which this class treats as full power.
        potsValues = new int[2];
    }
    
    @Override
    public void initialize(){
        // i2cBus is created only here. Calling setPOTValue before initialize() throws
        // NullPointerException.
        i2cBus = new I2CBusImplFPGA(usb);
        
        byte[] request = new byte[]{0x3f,0,01};
        try{
            // The request goes to I2C target 0x0c, the same target setPOTValue writes to.
            i2cBus.setI2CBytes((byte)0xc, (byte)request.length, request);         
            // Failures and interrupts are only logged, so initialize() returns normally either
            // way.
            Thread.sleep(200);
        } catch (IOException ex) {
            Logger.getLogger(UV_VIS_LightSourceImpl_Flame.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InterruptedException ex) {
            Logger.getLogger(UV_VIS_LightSourceImpl_Flame.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Sets the power of the uv lamp.
     * (max power = 0, min power = 4095)
     * @param lampOn <tt>true</tt> to power the uv lamp, <tt>false</tt> otherwise
     * @throws java.io.IOException
     */
    @Override
    public void setLampOn(boolean lampOn) throws java.io.IOException {
        // On this hardware, 0 is full power and 4095 is off, so on and off map the reverse way
        // from the base class. This acts on the UV channel.
        if (lampOn) {
            setPOTValue(POT_UVINTENSITY, POT_MIN); // Lamp on
        } else {
            setPOTValue(POT_UVINTENSITY, POT_MAX); // Lamp off
        }
    }
    
    /**
     * Gets the power state of the uv lamp.
     * 
     * @return <tt>true</tt> if the uv lamp is powered, <tt>false</tt> otherwise
     * @throws java.io.IOException
     */
    @Override
    public boolean isLampOn() throws java.io.IOException {
        // Answered from the cache, without a device read. It reflects only what this object last
        // wrote.
        return (potsValues[POT_UVINTENSITY] == POT_MIN);
    }
    
    /**
     * Sets the power to the vis lamp.
     * (max power = 0, min power = 4095)
     * 
     * @param lampOn <tt>true</tt> to power the vis lamp, <tt>false</tt> otherwise
     * @throws java.io.IOException
     */
    @Override
    public void setVisLampOn(boolean lampOn) throws java.io.IOException {
        if (lampOn)
            setPOTValue(POT_VISINTENSITY, POT_MIN);
        else
            setPOTValue(POT_VISINTENSITY, POT_MAX);
    }
    
    /**
     * Gets the power state of the vis lamp.
     * 
     * @return <tt>true</tt> if the vis lamp is powered, <tt>false</tt> otherwise
     * @throws java.io.IOException
     */
    @Override
    public boolean isVisLampOn() throws java.io.IOException {
        return (potsValues[POT_VISINTENSITY] == POT_MIN);
    }
    
    /**
     * Sets the value of a UV/VIS intensity level (value is between range 0-4095).
     * @param pot VIS/UV identifier (0-1), or 2 for both
     * @param value Value to set intensity at (0-4095)
     * @throws java.io.IOException
     */
    @Override
    public void setPOTValue(int pot, int value) throws IOException {
        // Set up opcode for read/write
        byte opcode = (byte)0x10;             
        // Opcode by pot: 1 gives 0x11, 2 gives 0x17, and 0 or any other value gives 0x10.
        if(pot == POT_UVINTENSITY)opcode = (byte)0x11;                      
        else if (pot == POT_VISPOWER)opcode = (byte)0x17;                   
        
        //setup byte array to transfer;
        byte msb = (byte)((value >> 8) & 0xff);
        // The value goes low byte first. For example, 4095 = 0x0FFF becomes {opcode, FF, 0F}. Bits
        // above 16 are dropped.
        byte lsb = (byte)(value & 0xff);
        byte[] request = new byte[3];
            
        request[0] = opcode;
        request[1] = lsb;
        request[2] = msb;
       
        // Read I2C and write
        i2cBus.getI2CBytes((byte)0xc, (byte)0x3);    
        i2cBus.setI2CBytes((byte)0xc, (byte)request.length, request);            
        try{
            Thread.sleep(10);
        } catch (java.lang.InterruptedException e) {
            e.printStackTrace();
        }
        // The cache changes only after the I2C calls return without throwing. Pot 2 sets both
        // entries, and any other pot outside 0-2 leaves the cache untouched.
        switch (pot) {
            case POT_VISINTENSITY:
            case POT_UVINTENSITY:
                potsValues[pot] = value;
                break;
                
            case POT_VISPOWER:
                potsValues[POT_VISINTENSITY] = value;
                potsValues[POT_UVINTENSITY] = value;
                break;
        }
    }
      
    protected int[] potsValues;
    protected I2CBus i2cBus;
    /**
     * 4095 is the largest 12-bit value. These hide the base class's 63 and 0 for code in this
     * class only.
     */
    protected static final short POT_MAX = 4095;
    protected static final short POT_MIN = 0;
    
    private static final short DATA_OUT = 0x0001;
    private static final short LOW_SPEED_DATA_IN = 0x0081;
    private static final short MAX_PACKET_SIZE = 512;
   
    private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\ninitialize,()V\nsetLampOn,(Z)V\nisLampOn,()Z\nsetVisLampOn,(Z)V\nisVisLampOn,()Z\nsetPOTValue,(II)V\n";
}
