/*
 * Declares laser configuration for the MMS Raman spectrometer. It covers indexed access to an
 * array of Laser objects sized by a supported-laser count, per-index exchange of laser state with
 * the device, and temperature and power regulation flags with minimum and maximum setpoints.
 * Implementations pair this with GUIProvider through LaserGUIProvider.
 */
package com.ralvadex.omnidriver.spectrometer.mmsraman.features.laser;

import com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer.Laser;

import java.io.IOException;

/**
 * Interface for Laser Configuration.
 */
public interface LaserProvider {

    public Laser getLaser(int laserIndex);

    public Laser[] getLasers();

    public void setLasers(Laser[] lasers);

    public int getNumberOfEnabledLasers();

	public int getNumberOfSupportedLasers();

	public void setNumberOfSupportedLasers(int numberOfSupportedLasers);

	/**
	 * Moves one laser's state between its Laser object and the device by array index. In the shown
	 * implementation the index must lie within the array allocated by setNumberOfSupportedLasers
	 * or given to setLasers.
	 */
	public void getLaserInfo(int laserIndex) throws IOException;

	public void setLaserInfo(int laserIndex) throws IOException;

	public void setDefaultLaser(int defaultLaser);

	public int getDefaultLaser();

	public boolean isLaserTemperatureRegulation();

	public void setLaserTemperatureRegulation(boolean laserTemperatureRegulation);

	public void getLaserTemperatureInfo();

	public void setLaserTemperatureInfo();

	public int getMinimumLaserSetpoint();

	public void setMinimumLaserSetpoint(int minimumLaserSetpoint);

	public int getMaximumLaserSetpoint();

	public void setMaximumLaserSetpoint(int maximumLaserSetpoint);

	public int getLaserPowerInfo();

	public void setLaserPowerInfo(int laserPower);

	public boolean isLaserPowerRegulation();

	public void setLaserPowerRegulation(boolean laserPowerRegulation);

	public int getMinimumLaserPowerSetpoint();

	public void setMinimumLaserPowerSetpoint(int minimumLaserPowerSetpoint);

	public int getMaximumLaserPowerSetpoint();

	public void setMaximumLaserPowerSetpoint(int maximumLaserPowerSetpoint);

}
