/*
 * Converts a nanometre axis of 500 and 800 into other units and checks each result.
 */
package com.ralvadex.spam.wavelengthprocessing;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 29: wavelength axes converted to other units. */
public class SpamWavelengthTest {

    @Test
    public void axisConversions() {
        double[] nm = {500, 800};
        // Wavenumber in cm^-1 is 1e7 / nm, so 500 nm gives 20000.
        assertArrayEquals(new double[] {20000, 12500}, Wavenumbers.processSpectrum(nm), 1e-9);
        assertArrayEquals(new double[] {0.5, 0.8}, Microns.processSpectrum(nm), 1e-12);
        assertArrayEquals(new double[] {599584.916, 374740.5725}, Gigahertz.processSpectrum(nm), 1e-3);
        assertArrayEquals(new double[] {0, 1}, Pixels.processSpectrum(nm), 0);
        // Raman shift is 1e7/785 - 1e7/nm: 12738.854 - 20000 = -7261.146.
        assertArrayEquals(new double[] {-7261.146, 238.854}, RamanShift.processSpectrum(nm, 785), 1e-3);
    }
}
