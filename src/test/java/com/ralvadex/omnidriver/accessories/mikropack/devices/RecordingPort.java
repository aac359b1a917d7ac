package com.ralvadex.omnidriver.accessories.mikropack.devices;

import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: the serial port opened on a device file of src/test/resources/mikropack, keeping
 * every request written to it.
 */
class RecordingPort extends UniRS232 {

    final List<String> sent = new ArrayList<String>();

    RecordingPort(String deviceFile) throws IOException {
        System.setProperty("unirs232.device", "src/test/resources/mikropack/" + deviceFile);
        openPort("COM1");
        setReadTimeout(1000);
    }

    @Override
    public int write(byte[] data) throws IOException {
        sent.add(new String(data, StandardCharsets.US_ASCII));
        return super.write(data);
    }

    /** Returns the position loaded by the last goTo (the LA sent before NP and M). */
    String lastLoad() {
        return sent.get(sent.size() - 3);
    }
}
