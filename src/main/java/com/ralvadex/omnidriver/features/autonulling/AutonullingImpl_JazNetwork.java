/*
 * Reads one channel's autonulling configuration from a networked Jaz. The selected channel is
 * first sent to the source's channel multiplexer. A two-byte request then goes out over the
 * source's data socket, and a fixed 17-byte reply is decoded into a new AutonullingConfiguration.
 */
package com.ralvadex.omnidriver.features.autonulling;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.jaz.JazNetwork;
import com.ralvadex.utilities.ByteRoutines;

import java.io.DataInputStream;
import java.io.IOException;

public class AutonullingImpl_JazNetwork extends AutonullingImpl_Jaz {

    private JazNetwork source;
    public AutonullingImpl_JazNetwork(USBInterface usbInt, int numChannels, JazNetwork source) {
        super(usbInt, numChannels);
        this.numChannels = numChannels;
        this.source = source;
    }

    public AutonullingConfiguration readAutonullingConfigurationFromSpectrometer() throws IOException {
        source.setChannelMux(selectedChannel);
        AutonullingConfiguration cfg = new AutonullingConfiguration();
        // Holding both buffer locks keeps the request bytes and the reply from being overwritten
        // by another exchange that uses these shared buffers.
        synchronized (in) {
            synchronized (out) {
                out[0] = (byte) 0x05;
                out[1] = (byte) 0x11;
                source
                    .getDataSocket()
                    .getOutputStream()
                    .write(out, 0, 2);

                // readFully blocks until all 17 bytes arrive and throws EOFException if the stream
                // ends first, so a short reply never yields a partly filled configuration.
                new DataInputStream(source
                    .getDataSocket()
                    .getInputStream())
                    .readFully(in, 0, 17);

                // Update autonulling elements
                cfg.setEnabled(in[2]);
                cfg.setTemperatureCompensationEnabled(in[3]);
                // Bytes 4 and 5 are passed to makeWord in reverse order. The saturation value
                // below is built the same way from bytes 6 and 7, with its two leading bytes fixed
                // at zero.
                cfg.setDarkValue(ByteRoutines.makeWord(in[5], in[4]));
                long temp = ByteRoutines.makeDWord((byte) 0, (byte) 0, in[7], in[6]);
                cfg.setSaturationValue(temp);
            }
        }
        return cfg;
    }
    private static String __extern__ =
        "__extern__\n" +
        "<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;ILcom/ralvadex/omnidriver/spectrometer/jaz/JazNetwork;)V\n" +
        "readAutonullingConfigurationFromSpectrometer,()Lcom/ralvadex/omnidriver/features/autonulling/AutonullingConfiguration;\n" +
        "";
}
