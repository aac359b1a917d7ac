/*
 * Carries out SPI read/write for the QEPro by wrapping the message in one query command to the
 * parent spectrometer, instead of the raw bulk transfers the base class uses. The GUI class name
 * comes from this class's own featurePath.
 */
package com.ralvadex.omnidriver.features.spibus;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.qepro.QEPro;

import java.io.IOException;

public class SPIBusImpl_QEPro extends SPIBusImpl {
    protected QEPro spectrometer;
    
    protected String featurePath = "spibus.SPIBusPanel";

    public SPIBusImpl_QEPro(QEPro qe, USBInterface usb) {
       super(usb);
       spectrometer = qe;
    }

    public byte[] getSPIBytes(byte[] message, int length) throws IOException {
       // Clamps to the bytes actually available; a 3-byte message with length 8 gives a 5-byte
       // payload.
       int len = Math.min(message.length, length);
       
       byte[] payload = new byte[len + 2];
       payload[0] = 0x00; // No address
       payload[1] = 0x00; // Also no address
       System.arraycopy(message, 0, payload, 2, len);
       
       // SPI transfer command
       int cmd = 0x00500010;
       
       // The reply is returned as queryDevice gives it, without trimming to length.
       return spectrometer.queryDevice(cmd, payload);
    }
    
    public String[] getFeatureGUIClassnames() {
        return new String[]{panelPath + "." + featurePath};
    }

    private static String __extern__ =
    "__extern__\n<init>,(Lcom/ralvadex/omnidriver/spectrometer/qepro/QEPro;Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\ngetSPIBytes,([BI)[B\ngetFeatureGUIClassnames,()[Ljava/lang/String;\n";
}

// ExternEnd
