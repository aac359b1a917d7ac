package com.ralvadex.omnidriver.features.autonulling;

/**
 * The autonulling settings a spectrometer keeps in its EEPROM: whether autonulling and its
 * temperature compensation are enabled, the dark level it nulls to and the raw count that is
 * taken as saturation.
 */
public class AutonullingConfiguration
{
	private int enabled;
	private int temperatureCompensationEnabled;
	private int darkValue;
	private long saturationValue;

	/** Creates an empty configuration (everything 0). */
	public AutonullingConfiguration()
	{
	}

	/**
	 * Creates a configuration from the values read from a spectrometer.
	 * @param enabled non-zero if autonulling is enabled
	 * @param temperatureCompensationEnabled non-zero if temperature compensation is enabled
	 * @param darkValue the dark level in counts
	 * @param saturationValue the raw count taken as saturation
	 */
	public AutonullingConfiguration(int enabled, int temperatureCompensationEnabled,
		int darkValue, long saturationValue)
	{
		this.enabled = enabled;
		this.temperatureCompensationEnabled = temperatureCompensationEnabled;
		this.darkValue = darkValue;
		this.saturationValue = saturationValue;
	}

	/** Returns the raw count that is taken as saturation. */
	public double getSaturationValue()
	{
		return saturationValue;
	}

	/** Sets the raw count that is taken as saturation. */
	public void setSaturationValue(long saturationValue)
	{
		this.saturationValue = saturationValue;
	}

	/** Sets the dark level in counts. */
	public void setDarkValue(short darkValue)
	{
		this.darkValue = darkValue;
	}

	/** Sets whether autonulling is enabled (non-zero: enabled). */
	public void setEnabled(byte enabled)
	{
		this.enabled = enabled;
	}

	/** Sets whether temperature compensation is enabled (non-zero: enabled). */
	public void setTemperatureCompensationEnabled(byte enabled)
	{
		this.temperatureCompensationEnabled = enabled;
	}

}
