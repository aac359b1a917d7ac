package com.ralvadex.omnidriver.guisupport.features.mmsraman.laser;

import static com.ralvadex.omnidriver.guisupport.GuiScreens.*;
import static org.junit.Assert.assertEquals;

import com.ralvadex.omnidriver.spectrometer.mmsraman.features.laser.LaserProvider;
import com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer.Laser;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The laser panel against a provider of two enabled lasers whose default is laser 1.
 */
public class LaserPanelsTest {

    private int defaultLaser = 1;

    @Before
    public void setUp() {
        assumeDisplay();
    }

    @After
    public void tearDown() throws Exception {
        disposeAll();
    }

    private LaserProvider provider() {
        Laser[] lasers = { new Laser(null, 0), new Laser(null, 1) };
        return (LaserProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { LaserProvider.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getLaser":
                            return lasers[(Integer) args[0]];
                        case "getNumberOfEnabledLasers":
                        case "getNumberOfSupportedLasers":
                            return lasers.length;
                        case "getDefaultLaser":
                            return defaultLaser;
                        case "setDefaultLaser":
                            defaultLaser = (Integer) args[0];
                            return null;
                        default:
                            return null;
                    }
                });
    }

    @Test
    public void openingThePanelKeepsTheDefaultLaser() throws Exception {
        onEdt(() -> new LaserPanel(provider()));
        assertEquals(1, defaultLaser);
    }
}
