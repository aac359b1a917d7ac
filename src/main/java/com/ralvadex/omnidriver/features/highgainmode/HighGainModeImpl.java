package com.ralvadex.omnidriver.features.highgainmode;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.nirquest.NIRQuest;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * The common USB implementation for a high gain mode feature for spectrometers supporting the <code>High Gain</code>
 * mode. It is the client's responsibility to know what devices will support this interface. So when there is a doubt the
 * client can check for this interface, before asking the spectrometer to retrieve a feature that does not exist.
 **/
public class HighGainModeImpl extends USBFeature implements HighGainModeGUIProvider {
    private static final short DATA_OUT = 2;
    private static final short LOW_SPEED_DATA_IN = (short) 0x87;
    private static final short MAX_PACKET_SIZE = 64;
    /**
     * These endpoints are public and non-final so that a subclass can replace them in its
     * constructor.
     */
    public USBEndpointDescriptor dataOutEndPoint = new USBEndpointDescriptor((byte) 7, (byte) 5, DATA_OUT, (byte) 2,
            MAX_PACKET_SIZE, (byte) 0);
    public USBEndpointDescriptor lowSpeedInEndPoint = new USBEndpointDescriptor((byte) 7, (byte) 5, LOW_SPEED_DATA_IN,
            (byte) 2, MAX_PACKET_SIZE, (byte) 0);
    protected String featurePath = "highgainmode.HighGainModePanel";
    protected Spectrometer spec;

    /**
     * Constructor for HighGainModeImpl class.
     *
     * @param usb reference to the USB interface.
     * @param spec reference to the spectrometer.
     **/
    public HighGainModeImpl(USBInterface usb, Spectrometer spec) {
        super(usb);
        this.spec = spec;
    }

    /**
     * Set the InGaAs detector to be in the high gain mode (input: true = high gain mode; false = low gain mode).
     * NIRQuest spectrometers handle the request themselves.
     **/
    public void setHighGain(boolean gain) throws IOException {
        // NIRQuest instances handle the request through their own setHighGain, and the early
        // return keeps the USB command below from also being sent.
        if (spec instanceof NIRQuest) {
            ((NIRQuest) spec).setHighGain(gain);
            return;
        }

        // out is shared by the commands of this feature; holding its lock keeps another thread
        // from overwriting the buffer between filling it and bulkOut.
        synchronized (out) {
            /* Select the gain (high/low) mode */
            byte byteOn;
            if (gain)
                byteOn = (byte) 1;
            else
                byteOn = (byte) 0;

            out[0] = 0x0C;
            // byteOn is only 0 or 1, so the low byte carries the gain flag and the high byte is
            // always 0; true sends 0x0C 0x01 0x00.
            out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(byteOn));
            out[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(byteOn));
            // Only the first 3 bytes of out are sent, whatever is left in it from earlier
            // commands.
            usb.bulkOut(dataOutEndPoint, out, 3);
            logger.fine("InGaAs detector gain mode set to (0:Low, 1:High): " + byteOn);
        }
    }

    /**
     * Stores whether the high gain mode is on by default.
     **/
    public void setHighGainDefault(boolean gain) throws IOException {
        // info slot 17 holds the high gain mode default
        if (gain)
            spec.setInfo(17, "enabled");
        else
            spec.setInfo(17, "disabled");
    }

    /**
     * Retrieves the default high gain mode for the spectrometer.
     *
     * @return the high gain mode.
     * @throws IOException An error has occurred.
     **/
    public boolean getHighGainDefault() throws IOException {
        String result;
        // Slot 17 is the same slot setHighGainDefault writes. Only the exact strings "enabled" and
        // "disabled" are recognised; any other value reads as false.
        result = spec.getInfo(17);
        if (result.equals("enabled"))
            return true;
        else if (result.equals("disabled"))
            return false;
        else {
            System.out.println("No Default value for High Gain Mode enable found, defaulting to 'disabled'.");
            return false;
        }
    }

    /**
     * Is the feature supports the <i>default</i> feature.
     **/
    public boolean hasHighGainDefault() {
        // Always true here; subclasses inherit this answer unless they override it.
        return true;
    }

    /***************************************************************************
     * Methods for Pulugin support interface
     **************************************************************************/
    public String[] getFeatureGUIClassnames() {
        // panelPath comes from USBFeature; the result is panelPath followed by
        // ".highgainmode.HighGainModePanel".
        return new String[]{panelPath + "." + featurePath};
    }

    private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;Lcom/ralvadex/omnidriver/spectrometer/Spectrometer;)V\nsetHighGain,(Z)V\nsetHighGainDefault,(Z)V\ngetHighGainDefault,()Z\nhasHighGainDefault,()Z\ngetFeatureGUIClassnames,()[Ljava/lang/String;\n";
}
