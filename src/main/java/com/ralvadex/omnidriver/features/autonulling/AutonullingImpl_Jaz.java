package com.ralvadex.omnidriver.features.autonulling;

import com.ralvadex.omnidriver.interfaces.USBInterface;

import java.io.IOException;

/**
 * Per-channel autonulling state kept in memory. Calls without a channel argument act on
 * selectedChannel, which defaults to 0. Nothing in this class talks to the device.
 */
public class AutonullingImpl_Jaz extends AutonullingImpl {

    /**
     * Track the status of an ongoing autonulling scan, per channel.
     */
    private int [] scanStatus = null;
    /**
     * Track the value retrieved on an autonulling scan, per channel.
     */
    private int [] scanValue = null;
    /**
     * Stores the autonulling configuration, per channel.
     */
    private AutonullingConfiguration [] configuration;
    /**
     * The number of channels of data
     */
    protected int numChannels;
    public AutonullingImpl_Jaz(USBInterface usbInt, int numChannels) {
        super(usbInt);
        this.numChannels = numChannels;

        // These arrays keep the size given here. Any channel outside 0 to numChannels-1 throws
        // ArrayIndexOutOfBoundsException in every accessor.
        scanStatus = new int[numChannels];
        scanValue = new int[numChannels];
        // Entries start as null, so getAutonullingConfiguration returns null until a configuration
        // is set for that channel.
        configuration = new AutonullingConfiguration[numChannels];
    }
    /**
     * @see Autonulling#getNumChannels()
     */
    public int getNumChannels() {
        return numChannels;
    }
    /**
     * Selects the channel that the calls without a channel argument refer to.
     */
    public void setSelectedChannel(int channel) {
        // The value is not checked here. A bad channel fails only at the next call without a
        // channel argument.
        selectedChannel = channel;
    }
    /**
     * Return the channel that is currently selected.
     *
     * @return The selected channel.
     */
    public int getSelectedChannel() {
        return selectedChannel;
    }
    /**
     * Get the status of the last autonulling scan on the selected channel.
     *
     * @return Autonulling status of last autonull.
     */
    public int getAutonullingScanStatus() {
        // Scan status and scan value start at 0 for every channel until they are set.
        return scanStatus[selectedChannel];
    }
    /**
     * Get the status of the last autonulling scan on the given channel.
     *
     * @return Autonulling status of last autonull.
     */
    public int getAutonullingScanStatus(int channel) {
        return scanStatus[channel];
    }
    /**
     * Get the value retrieved from the scan.
     *
     * @return Value retrieved from the autonulling scan.
     */
    public int getAutonullingScanValue() {
        return scanValue[selectedChannel];
    }
    /**
     * Get the value retrieved from the scan.
     *
     * @return Value retrieved from the autonulling scan.
     */
    public int getAutonullingScanValue(int channel) {
        return scanValue[channel];
    }
    /**
     * Get the data object that represents the autonulling configuration.
     *
     * @return Autonulling configuration.
     */
    public AutonullingConfiguration getAutonullingConfiguration() {
        return configuration[selectedChannel];
    }
    /**
     * Get the data object that represents the autonulling configuration.
     *
     * @return Autonulling configuration.
     */
    public AutonullingConfiguration getAutonullingConfiguration(int channel) {
        return configuration[channel];
    }
    /**
     * @see Autonulling#setAutonullingConfiguration(AutonullingConfiguration)
     */
    public void setAutonullingConfiguration(AutonullingConfiguration configuration) {
        // This stores the given reference in the selected channel's slot.
        this.configuration[selectedChannel] = configuration;
    }
    /**
     * Set/update the configuration object.  Does not write changes
     * to the spectrometer.
     *
     * @param configuration Autonulling element.
     */
    public void setAutonullingConfiguration(AutonullingConfiguration configuration, int channel) {
        this.configuration[channel] = configuration;
    }
    /**
     * Does nothing on this device.
     */
    public void writeAutonullingConfigurationToSpectrometer() throws IOException {
    }
    /**
     * Does nothing on this device.
     */
    public void writeAutonullingConfigurationToSpectrometer(int channel) throws IOException {
    }
    /**
     * Set (and override) the scan status value with one from another source.
     *
     * @param value The new value for the scan status.
     */
    public void setAutonullingScanStatus(int value) {
        scanStatus[selectedChannel] = value;
    }
    /**
     * Set (and override) the scan status value with one from another source.
     *
     * @param value The new value for the scan status.
     */
    public void setAutonullingScanStatus(int value, int channel) {
        scanStatus[channel] = value;
    }
    /**
     * Set (and override) the scan value with one from another source.
     *
     * @param value The new value for the scan value.
     */
    public void setAutonullingScanValue(int value) {
        scanValue[selectedChannel] = value;
    }
    /**
     * Set (and override) the scan value with one from another source.
     *
     * @param value The new value for the scan value.
     */
    public void setAutonullingScanValue(int value, int channel) {
        scanValue[channel] = value;
    }

    /**
     * Channel used by the calls without a channel argument.
     */
    protected int selectedChannel = 0;

    private static String __extern__ =
        "__extern__\n" +
        "<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;I)V\n" +
        "getNumChannels,()I\n" +
        "setSelectedChannel,(I)V\n" +
        "getSelectedChannel,()I\n" +
        "getAutonullingScanStatus,()I\n" +
        "getAutonullingScanStatus,(I)I\n" +
        "getAutonullingScanValue,()I\n" +
        "getAutonullingScanValue,(I)I\n" +
        "getAutonullingConfiguration,()Lcom/ralvadex/omnidriver/features/autonulling/AutonullingConfiguration;\n" +
        "getAutonullingConfiguration,(I)Lcom/ralvadex/omnidriver/features/autonulling/AutonullingConfiguration;\n" +
        "setAutonullingConfiguration,(Lcom/ralvadex/omnidriver/features/autonulling/AutonullingConfiguration;)V\n" +
        "setAutonullingConfiguration,(Lcom/ralvadex/omnidriver/features/autonulling/AutonullingConfiguration;I)V\n" +
        "writeAutonullingConfigurationToSpectrometer,()V\n" +
        "writeAutonullingConfigurationToSpectrometer,(I)V\n" +
        "setAutonullingScanStatus,(I)V\n" +
        "setAutonullingScanStatus,(II)V\n" +
        "setAutonullingScanValue,(I)V\n" +
        "setAutonullingScanValue,(II)V\n" +
        "";
}
