package com.ralvadex.omnidriver.features.flgated;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.usb2000.USB2000;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;
import java.util.ArrayList;

/**
 * This class implements gating for spectrometers that have fluorescence gating
 * capabilities.
 *
 */
public class FlGatedImpl extends USBFeature implements FlGatedGUIProvider
{
    /** This is the path to the class that implements the GUI for this feature. */
    protected String featurePath = "flgated.FlGatedPanel";

    /** This is the minimum gate value reported to callers. */
    private final int GATE_MIN = 5;
    
    /** This is the maximum gate value reported to callers. */
    private final int GATE_MAX = 514;
    
    /** This is the step size between gate values. */
    private final int GATE_STEP = 1; 

    /** This is a reference to the spectrometer on which we are implemented */
    USB2000 spectrometer;
    
    /** This maintains a list of gate delay value change listeners. */
    private transient ArrayList gateDelayListenerList;

    /**
     * @param usbInt the USB interface on which to send commands
     * @param spec a reference to the spectrometer on which we are being implemented
     */
    public FlGatedImpl(USBInterface usbInt, USB2000 spec) throws IOException
    {
        // panelPath is not set in this class, so getFeatureGUIClassnames uses the value USBFeature
        // gives it.
        super(usbInt);
        spectrometer = spec;
    }

    /**
     * @return the number of steps per gate value.
     */
    public int getGateIncrement()
    {
        return GATE_STEP;
    }

    /**
     * This returns the maximum gate value.
     *
     * @return the maximum allowed gate delay.
     */
    public int getGateMaximum()
    {
        return GATE_MAX;
    }

    /**
     * This returns the minimum gate value.
     *
     * @return the minimum allowed gate delay.
     */
    public int getGateMinimum()
    {
        return GATE_MIN;
    }

    /**
     * This sets the gate frequency.
     *
     * @param freq the number of gate delay steps.
     */
    public void setGateFrequency(int freq) throws IOException
    {
        // out is the feature's shared output buffer. Holding its lock stops another command from
        // overwriting bytes 0-2 before bulkOut sends them.
        synchronized(out)
        {
            // Ensure within upper and lower bounds.
            if(freq < GATE_MIN)
                freq = GATE_MIN;

            // Values below 5 are raised to 5 and values above 514 are cut to 514. Listeners
            // receive this clamped value, not the argument.
            if(freq > GATE_MAX)
                freq = GATE_MAX;

            System.out.println("Setting Gate Delay to: "+freq);

            // This is a three-byte command: 0x0E, then the value low byte first. For 300 (0x012C)
            // the bytes sent are 0E 2C 01.
            out[0] = (byte) 0x0E;
            out[1] = ByteRoutines.getLowByte( ByteRoutines.getLowWord(freq) );
            out[2] = ByteRoutines.getHighByte( ByteRoutines.getLowWord(freq) );

	    usb.bulkOut (spectrometer.getEndpoint(0), out, 3);
        }

        // Fire listener outside of the synchronized section.
        fireGateDelayListener(freq);
    }

    /**
     * This gets the gate frequency.
     *
     * @return the current number of gate delay steps.
     */
    public int getGateFrequency()
    {
        // The value comes from the spectrometer object; this class keeps no copy of the last value
        // it sent.
        return spectrometer.getGateFrequency();

    }

    /**
     * Add a GateDelayListener. This listener will be notified if the
     * gate delay changes for any reason
     * @param x the listener.
     */
    public synchronized void addGateDelayListener(GateDelayListener x)
    {
        // The list is created on first registration, so null means no listener was ever added. The
        // field is transient, so a deserialised instance starts with no listeners.
        if (gateDelayListenerList == null)
            gateDelayListenerList = new ArrayList();
        gateDelayListenerList.add(x);
    }

    /**
     * This removes a GateDelayListener from the list.
     * @param x the listener.
     */
    public synchronized void removeGateDelayListener(GateDelayListener x)
    {
        // Removing a listener before any was added does nothing.
        if (gateDelayListenerList != null)
            gateDelayListenerList.remove(x);
    }

    /**
     * This notifies the gate delay listeners that the value has changed.
     */
    private void fireGateDelayListener(int event)
    {
        ArrayList clone;

        synchronized (this)
        {
            if(gateDelayListenerList == null)
                return;

            // The list is copied under the lock so a listener can add or remove listeners during
            // notification without disturbing the loop below.
            clone = (ArrayList) gateDelayListenerList.clone();
        }

        // Listeners run on the caller's thread in registration order. An exception from one stops
        // the rest from being called.
        for(int i=0; i<clone.size(); i++) ((GateDelayListener)clone.get(i)).gateDelayValueChanged(event);
    }

    /**
     * This returns the classnames of the User Interface classes we offer interfaces for.
     * @return the path to our interface class.
     */
    public String[] getFeatureGUIClassnames()
    {
        String interfaceClassname = panelPath + "." + featurePath;
        String[] userInterfaces = new String[] {interfaceClassname};

        return userInterfaces;
    }
    
    
    
    
    /**
     * Each line pairs a member name with its JVM type descriptor and matches the signatures
     * declared above.
     */
    private static String __extern__=
                "__extern__\n"+
                "<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;Lcom/ralvadex/omnidriver/spectrometer/usb2000/USB2000;)V\n"+
                "getGateIncrement,()I\n"+
                "getGateMaximum,()I\n"+
                "getGateMinimum,()I\n"+
                "setGateFrequency,(I)V\n"+
                "getGateFrequency,()I\n"+
                "addGateDelayListener,(Lcom/ralvadex/omnidriver/features/flgated/GateDelayListener;)V\n"+
                "removeGateDelayListener,(Lcom/ralvadex/omnidriver/features/flgated/GateDelayListener;)V\n"+
                "getFeatureGUIClassnames,()[Ljava/lang/String;\n";
}
