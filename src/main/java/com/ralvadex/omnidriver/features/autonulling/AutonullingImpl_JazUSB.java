/*
 * Reads the autonulling configuration on a USB-attached Jaz. It first points the source's channel
 * multiplexer at selectedChannel and then runs the inherited read, so the reply describes that
 * channel.
 */
package com.ralvadex.omnidriver.features.autonulling;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.jaz.JazUSB;

import java.io.IOException;

public class AutonullingImpl_JazUSB extends AutonullingImpl_Jaz {

    private JazUSB source = null;
    public AutonullingImpl_JazUSB(USBInterface usbInt, int numChannels, JazUSB source) {
        super(usbInt, numChannels);
        this.source = source;
    }
    /**
     * Reads the spectrometer's autonulling configuration.
     *
     * @throws IOException If we can't read from the EEPROM
     */
    public AutonullingConfiguration readAutonullingConfigurationFromSpectrometer() throws IOException {
        // This must run before the inherited read. Otherwise the configuration returned belongs to
        // whatever channel the multiplexer was last set to.
        source.setChannelMux(selectedChannel);
        return super.readAutonullingConfigurationFromSpectrometer();
    }
    private static String __extern__ =
        "__extern__\n" +
        "<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;ILcom/ralvadex/omnidriver/spectrometer/jaz/JazUSB;)V\n" +
        "readAutonullingConfigurationFromSpectrometer,()Lcom/ralvadex/omnidriver/features/autonulling/AutonullingConfiguration;\n" +
        "";
}
