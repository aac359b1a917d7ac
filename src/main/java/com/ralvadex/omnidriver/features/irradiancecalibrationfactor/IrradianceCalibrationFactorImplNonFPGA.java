/*
 * Uses the base class's block transfers unchanged and only supplies the two endpoint descriptors
 * they send to and read from, built from DATA_OUT and LOW_SPEED_DATA_IN, both with
 * MAX_PACKET_SIZE.
 */
package com.ralvadex.omnidriver.features.irradiancecalibrationfactor;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;

public class IrradianceCalibrationFactorImplNonFPGA extends IrradianceCalibrationFactorImpl {
    private static final short DATA_OUT = 2;
    private static final short MAX_PACKET_SIZE = 64;
    private static final short LOW_SPEED_DATA_IN = (short) 0x87;

    public IrradianceCalibrationFactorImplNonFPGA(USBInterface usb, int numberOfPixels) {
        super(usb, numberOfPixels);
        // The endpoints are set in the constructor because the base methods pass these fields
        // straight to bulkOut and bulkIn, which would otherwise get null.
        dataOutEndPoint = new USBEndpointDescriptor((byte) 7,
                (byte) 5, DATA_OUT, (byte) 2,
                MAX_PACKET_SIZE, (byte) 0);

        lowSpeedInEndPoint = new USBEndpointDescriptor((byte) 7,
                (byte) 5, LOW_SPEED_DATA_IN, (byte) 2,
                MAX_PACKET_SIZE, (byte) 0);
    }

}
