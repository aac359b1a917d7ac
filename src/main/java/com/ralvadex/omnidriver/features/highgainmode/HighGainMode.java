package com.ralvadex.omnidriver.features.highgainmode;

import java.io.IOException;

/**
 * The common interface for a high gain mode feature for spectrometers supporting the <code>High Gain</code> mode. It is
 * the client's responsibility to know what devices will support this interface. So when there is a doubt the client can
 * check for this interface, before asking the spectrometer to retrieve a feature that does not exist.
 **/
public interface HighGainMode {
    /**
     * If supported by the USB device this method is used to set the high gain mode to be used.
     *
     * @param gain <b>true</b> for high gain mode, <b>false</b> for low gain mode.
     * @throws IOException An error has occurred.
     **/
    public void setHighGain(boolean gain) throws IOException;

    /**
     * If supported by the USB device this method is used to store the high gain setting state as the default on the
     * ROM. After invoking this function the spectrometer will automatically turn on the high gain setting after power
     * reset.
     *
     * @param gain is the tell if the gain should be set or not.
     * @throws IOException An error has occurred.
     **/
    public abstract void setHighGainDefault(boolean gain) throws java.io.IOException;

    /**
     * If supported by the USB device this method is used to retrieve the default state for the high gain mode. It
     * informs if the spectrometer will turn on the gain feature after power reset.
     *
     * @return <b>false</b> if the device will start in low gain mode after power reset, or <b>true</b> if it will start
     * in high gain mode.
     * @throws IOException An error has occurred.
     **/
    public abstract boolean getHighGainDefault() throws java.io.IOException;

    /**
     * Used to query if the feature supports the <i>default</i> settings.
     **/
    public abstract boolean hasHighGainDefault();
}
