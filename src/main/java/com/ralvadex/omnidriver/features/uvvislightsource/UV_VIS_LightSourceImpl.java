package com.ralvadex.omnidriver.features.uvvislightsource;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;

import java.io.IOException;

/**
 * The vanilla implementation class; sufficient for 2000 type products.
 */
public abstract class UV_VIS_LightSourceImpl extends USBFeature implements UV_VIS_LightSourceGUIProvider {
    
    public UV_VIS_LightSourceImpl(USBInterface usbInt) 
    {
        super(usbInt);
        // The endpoints start out null. A subclass that relies on the bulk transfers in this class
        // must assign both in its constructor before any POT command runs.
        dataOutEndPoint = null;
        lowSpeedInEndPoint = null;
    }
    
    /**
     * Sets the power to both uv and vis lamps.
     * 
     * @param lampOn <tt>true</tt> to power both uv and vis, <tt>false</tt> otherwise
     * @throws java.io.IOException
     */
    @Override
    public void setLampOn(boolean lampOn) throws java.io.IOException {
        // Power for both lamps is driven through POT 3, using this class's 63 for on and 0 for
        // off.
        if (lampOn) 
            setPOTValue(POT_BOTHPOWER, POT_MAX); // All pots on
        else
            setPOTValue(POT_BOTHPOWER, POT_MIN); // All pots off
    }
    
    /**
     * Gets the power state of the uv and vis lamps.
     * 
     * @return <tt>true</tt> if both uv and vis are powered, <tt>false</tt> otherwise
     * @throws java.io.IOException
     */
    @Override
    public boolean isLampOn() throws java.io.IOException {
        byte[] potValues = getPOTValues();
        // All four POT bytes are read from the device on every call. Only the POT_BOTHPOWER entry
        // is examined.
        if (potValues[POT_BOTHPOWER] != POT_MIN)
            return true;
        return false;
    }
    
    /**
     * Gets the power state of the vis lamp.
     * 
     * @return <tt>true</tt> if vis lamp is powered, <tt>false</tt> otherwise
     * @throws java.io.IOException
     */
    @Override
    public boolean isVisLampOn() throws java.io.IOException {
        byte[] potValues = getPOTValues();
        // This reads the device the same way, and only the POT_VISPOWER entry is examined.
        if (potValues[POT_VISPOWER] != POT_MIN)
            return true;
        return false;
    }
    
    /**
     * Sets the power to the vis lamp.
     * 
     * @param lampOn <tt>true</tt> to power the vis lamp, <tt>false</tt> otherwise
     * @throws java.io.IOException
     */
    @Override
    public void setVisLampOn(boolean lampOn) throws java.io.IOException {
        if (lampOn)
            setPOTValue(POT_VISPOWER, POT_MAX);
        else
            setPOTValue(POT_VISPOWER, POT_MIN);
    }
    
    /**
     * Gets the the intensity level of the visible lamp.
     * 
     * @return the intensity of the vis led.
     * @throws java.io.IOException
     */
    @Override
    public short getVisLampIntensity() throws IOException {
        byte[] potValues = getPOTValues();
        // The cast sign-extends the byte. Values 0-63 come back unchanged.
        return (short) potValues[POT_VISINTENSITY];
    }
    
    /**
     * Attempts to set the intensity level of the visible lamp.
     * The range of acceptable values is based on the current POT resolution:
     *      VisIntensity: 0-63
     * Note: If an invalid (out of range) value is passed, the
     * lowest (0) or highest (63) POT value is used instead.
     * 
     * @param intens the intensity level of the vis led
     * @throws java.io.IOException
     */
    @Override
    public void setVisLampIntensity(short intens) throws IOException {
        // Clamping keeps out-of-range input from reaching the device. For example, 100 becomes 63
        // and -5 becomes 0.
        if (intens > MAX_INTENSITY)
            intens = MAX_INTENSITY;
        
        if (intens < MIN_INTENSITY)
            intens = MIN_INTENSITY;
        
        // The short widens to int unchanged.
        setPOTValue(POT_VISINTENSITY, intens);
    }
    
    /**
     * Attempts to set the intensity level of the ultra-violet lamp.
     * The range of acceptable values is based on the current POT resolution:
     *      UVIntensity: 0-63
     * Note: If an invalid (out of range) value is passed, the
     * lowest (0) or highest (63) POT value is used instead.
     * 
     * @param intens the intensity level for the uv led
     * @throws java.io.IOException
     */
    @Override
    public void setUVLampIntensity(short intens) throws IOException {
        if (intens > MAX_INTENSITY)
            intens = MAX_INTENSITY;
        
        if (intens < MIN_INTENSITY)
            intens = MIN_INTENSITY;
        
        setPOTValue(POT_UVINTENSITY, intens);
    }
    
    /**
     * Gets the the intensity level of the ulta-violet lamp.
     * 
     * @return the intensity of the uv led.
     * @throws java.io.IOException
     */
    @Override
    public short getUVLampIntensity() throws IOException {
        byte[] potValues = getPOTValues();
        return (short) potValues[POT_UVINTENSITY];
    }
        
    /**
     * Sets the value of the power-up potentiometer values.
     * 
     * Do not call this unless you are sure you want to change those values.
     * 
     * @throws java.io.IOException
     */
    @Override
    public void setPowerUpPOTValues() throws IOException {
        // Holding the lock on out stops other commands in this class from rewriting the buffer
        // between filling it and sending it.
        synchronized(out) {
            out[0] = 0x41;
            out[1] = 0x01;
            out[2] = (byte)0x80;
            
            // Only the first three bytes of out are sent.
            usb.bulkOut(dataOutEndPoint, out, 3);
            
            try {
                // The 350 ms pause happens while the lock is held, so other POT commands wait it
                // out. An interrupt ends the pause early and is kept set for the caller; the
                // method still returns normally.
                Thread.sleep(350);
            } catch (java.lang.InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }
        System.out.println("Set power-up pot values.");
    }
    
    /**
     * Returns current POT values. 
     * Format: [POT0]=[BYTE0], [POT1]=[BYTE1], [POT2]=[BYTE2], [POT3]=[BYTE3]
     * 
     * @return Byte array of POT values.
     * @throws java.io.IOException
     */
    @Override
    public byte [] getPOTValues() throws IOException {
        
        // Grab streams.
        synchronized(in) {
	    // The locks are taken as in, then out. Any code that takes both must use the same order,
	    // or two threads can deadlock.
	    synchronized (out) {
	        // A new array is made on every call, so callers never share a result.
	        byte [] values = new byte[4];
        
	        // Set up our command.
	        out[0] = 0x42;
	        out[1] = 0x00;
        
	        // Send and return data.
	        usb.bulkOut(dataOutEndPoint, out, 2);
	        // Reads four bytes, one per POT index 0-3.
	        usb.bulkIn(lowSpeedInEndPoint, values, 4);
        
	        return values;
	    }
	}
    }
  
    /**
     * Sets the value of a potentiometer (value range is hardware dependant; usually between 0 and 63).
     * 
     * @param pot POT identifier (0-3)
     * @param value Value to set POT at (0-63)
     * @throws java.io.IOException
     */
    @Override
    public void setPOTValue(int pot, int value) throws IOException {
	synchronized (out) {
            if(pot < 0 || pot > 3)
                throw new IllegalArgumentException("Invaild POT value. Must be between 0-3.");
            
            // Set up our command.
            out[0] = 0x40;
            // Both pot and value are truncated to a byte. For example, a value of 300 is sent as
            // 44.
            out[1] = (byte)pot;
            out[2] = (byte)value;
        
            // Send data.
            usb.bulkOut(dataOutEndPoint, out, 3);
            try {
                // The 10 ms pause under the lock spaces out back-to-back POT writes.
                Thread.sleep(10);
            } catch (java.lang.InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }
    }
  
    /**
     * Discovers the lowest acceptable intensity value.
     * @return The lowest acceptable value.
     */
    @Override
    public int getLampIntensityMinimum() {
        return MIN_INTENSITY;
    }
    
    /**
     * Discovers the highest acceptable intensity value.
     * @return The highest acceptable value.
     */
    @Override
    public int getLampIntensityMaximum() {
        return MAX_INTENSITY;
    }
    
    /**
     * Discovers the increment between acceptable intensity
     * values.
     * @return The increment between acceptable values.
     */
    @Override
    public int getLampIntensityIncrement() {
        return INTENSITY_STEP;
    }
    
    /**
     * @see com.ralvadex.omnidriver.interfaces.GUIProvider#getFeatureGUIClassnames()
     */
    @Override
    public String[] getFeatureGUIClassnames() {
        // The name is built from panelPath and featurePath. A subclass that replaces featurePath
        // changes the panel named here.
        return new String[]{panelPath +"."+featurePath};
    }
    
    protected USBEndpointDescriptor dataOutEndPoint, lowSpeedInEndPoint;
    /**
     * MIN_INTENSITY, MAX_INTENSITY and INTENSITY_STEP define the range used for clamping and
     * reported by the getters. It matches POT_MIN..POT_MAX, which is 0-63.
     */
    private final int MIN_INTENSITY = 0;
    private final int MAX_INTENSITY = 63;
    private final int INTENSITY_STEP = 1;
    protected String featurePath = 
            "uvvislightsource.UV_VIS_LightSourcePanel";
  
    /**
     * POT indices also index the four-byte array from getPOTValues.
     */
    protected static final byte POT_VISINTENSITY = 0;
    protected static final byte POT_UVINTENSITY = 1;
    
    protected static final byte POT_VISPOWER = 2;
    protected static final byte POT_BOTHPOWER = 3;
    
    /**
     * A subclass that declares its own POT_MAX or POT_MIN only hides these. Methods in this class
     * still use 63 and 0.
     */
    protected static final byte POT_MAX = 63; 
    protected static final byte POT_MIN = 0;
    
    private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\nsetLampOn,(Z)V\nisLampOn,()Z\nisVisLampOn,()Z\nsetVisLampOn,(Z)V\ngetVisLampIntensity,()S\nsetVisLampIntensity,(S)V\nsetUVLampIntensity,(S)V\ngetUVLampIntensity,()S\nsetPowerUpPOTValues,()V\ngetPOTValues,()[B\nsetPOTValue,(II)V\ngetLampIntensityMinimum,()I\ngetLampIntensityMaximum,()I\ngetLampIntensityIncrement,()I\ngetFeatureGUIClassnames,()[Ljava/lang/String;\n";
}
