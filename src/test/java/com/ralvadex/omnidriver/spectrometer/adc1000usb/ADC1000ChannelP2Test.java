package com.ralvadex.omnidriver.spectrometer.adc1000usb;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * ADC1000Channel as ADC1000USB creates it, on a stand-in ADC1000-USB written here: channels 0-2
 * present, channel c calibrated 300 + 10 c + 0.5 p (slots 2 + 4 c to 5 + 4 c).
 */
public class ADC1000ChannelP2Test {

    private Path folder;
    private ADC1000USB adc;

    @Before
    public void open() throws IOException {
        folder = Files.createTempDirectory("adc1000");
        StringBuilder s = new StringBuilder("vendor 0x2457\nproduct 0x1004\nstring 2 ADC1000USB 1.10.0\n");
        String[] slots = new String[43];
        slots[0] = "ADC1";
        slots[1] = "7";
        slots[42] = "0";
        for (int c = 0; c < 8; c++) {
            slots[2 + 4 * c] = Integer.toString(300 + 10 * c);
            slots[3 + 4 * c] = "0.5";
            slots[4 + 4 * c] = "0";
            slots[5 + 4 * c] = "0";
        }
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null) {
                s.append(String.format("> 05 %02X\n< 05 %02X", i, i));
                byte[] text = slots[i].getBytes(StandardCharsets.US_ASCII);
                for (int j = 0; j < 15; j++)
                    s.append(String.format(" %02X", j < text.length ? text[j] : 0));
                s.append('\n');
            }
        }
        Files.write(folder.resolve("adc1000.txt"), s.toString().getBytes(StandardCharsets.US_ASCII));
        System.setProperty("uniusb.devices", folder.toString());
        adc = new ADC1000USB(0);
    }

    @After
    public void close() throws IOException {
        adc.close();
        System.clearProperty("uniusb.devices");
        Files.delete(folder.resolve("adc1000.txt"));
        Files.delete(folder);
    }

    @Test
    public void eachChannelReadsItsOwnCoefficientSlots() {
        ADC1000Channel channel = (ADC1000Channel) adc.getChannels()[2];
        assertEquals(320 + 0.5 * 100, channel.getWavelength(100), 1e-9);
        assertEquals(2048, channel.getAllWavelengths().length);
        assertEquals(300.0, adc.getChannels()[0].getWavelength(0), 0);
        assertEquals(3, adc.getNumberOfEnabledChannels());
    }

    @Test
    public void deepWellHalvesThePixelsAndDoublesTheSensorIndex() throws IOException {
        ADC1000Channel channel = (ADC1000Channel) adc.getChannels()[1];
        adc.setDeepWell(true);
        assertEquals(1024, channel.getAllWavelengths().length);
        assertEquals(310 + 0.5 * 20, channel.getWavelength(10), 1e-9);
        adc.setDeepWell(false);
        assertEquals(2048, channel.getAllWavelengths().length);
    }
}
