package com.ralvadex.omnidriver.spectrometer;

import java.io.IOException;

/**
 * The bench and detector configuration that a spectrometer keeps in two information slots.
 * The bench slot holds the grating (2 characters), the filter wavelength (3) and the slit size
 * (3), in that order. The spectrometer configuration slot holds the array wavelength, the lens
 * flag ('1' when installed), the array coating, the CPLD version and the detector serial number,
 * separated by commas. A slot number below zero means that the spectrometer has no such slot.
 */
public class Configuration
{
    protected USBSpectrometer spectrometer;
    protected Bench bench = new Bench();
    protected Detector detector = new Detector();
    protected String cpldVersion;

    /**
     * Reads the configuration of the given spectrometer.
     */
    public Configuration(Spectrometer spectrometer) throws IOException
    {
        this.spectrometer = (USBSpectrometer) spectrometer;
        getConfigurationFromSpectrometer();
    }

    /**
     * Updates this configuration with the slots read from the spectrometer.
     */
    public void getConfigurationFromSpectrometer() throws IOException
    {
        if (isBenchDefined()) {
            String b = spectrometer.getInfo(spectrometer.benchSlot);
            bench.setGrating(field(b, 0, 2));
            bench.setFilterWavelength(field(b, 2, 5));
            bench.setSlitSize(field(b, 5, 8));
        }
        if (isSpectrometerConfigurationDefined()) {
            String[] c = (spectrometer.getInfo(spectrometer.spectrometerConfigSlot) + ",,,,").split(",", -1);
            detector.setArrayWavelength(c[0]);
            detector.setLensInstalled(Boolean.valueOf("1".equals(c[1])));
            detector.setArrayCoatingMfg(c[2]);
            cpldVersion = c[3];
            detector.setSerialNumber(c[4]);
        }
    }

    private static String field(String s, int from, int to)
    {
        return s.substring(Math.min(from, s.length()), Math.min(to, s.length())).trim();
    }

    /**
     * Writes this configuration to the slots of the spectrometer.
     */
    public void setConfigurationToSpectrometer() throws IOException
    {
        if (isBenchDefined())
            spectrometer.setInfo(spectrometer.benchSlot, String.format("%-2.2s%-3.3s%-3.3s",
                text(bench.getGrating()), text(bench.getFilterWavelength()), text(bench.getSlitSize())));
        if (isSpectrometerConfigurationDefined())
            spectrometer.setInfo(spectrometer.spectrometerConfigSlot, text(detector.getArrayWavelength())
                + "," + (detector.isLensInstalled() ? "1" : "0") + "," + text(detector.getArrayCoatingMfg())
                + "," + text(cpldVersion) + "," + text(detector.getSerialNumber()));
    }

    private static String text(String s)
    {
        return (null == s) ? "" : s;
    }

    public Bench getBench() { return bench; }
    public Detector getDetector() { return detector; }
    /** @return the CPLD version, or null when the spectrometer does not store it */
    public String getCpldVersion() { return cpldVersion; }
    public void setCpldVersion(String cpldVersion) { this.cpldVersion = cpldVersion; }

    /** @return true if the spectrometer has a bench slot */
    public boolean isBenchDefined() { return spectrometer.benchSlot >= 0; }
    /** @return true if the spectrometer has a configuration slot, which holds the CPLD version */
    public boolean isCPLDVersionDefined() { return isSpectrometerConfigurationDefined(); }
    /** @return true if the spectrometer has a configuration slot */
    public boolean isSpectrometerConfigurationDefined() { return spectrometer.spectrometerConfigSlot >= 0; }

    public String toString()
    {
        return "Grating: " + bench.getGrating() + "\nFilter: " + bench.getFilterWavelength()
            + "\nSlit: " + bench.getSlitSize() + "\nDetector: " + detector.getSerialNumber()
            + "\nCPLD: " + cpldVersion;
    }
}
