package com.ralvadex.omnidriver.features.currentout;

import java.io.IOException;

/**
 * Control of an analog current output driven by a DAC.
 * <p>
 * Access to counts is in standard units.
 * Access to current is in milliamps.
 *
 */
public interface CurrentOut
{

	/**
   * sets the DAC to output counts (no scaling)
	 * @param counts the output you want
	 * @throws IOException on communication failure
	 */
	public void setDACCounts(int counts) throws IOException;
  /**
   * returns last value set
   * @return value
   */
  public Integer getDACCounts();

  /**
   * gets the min allowable count
   */
  public int getDACMinimum();
  /**
   * gets the max allowable count
   */
  public int getDACMaximum();
  /**
   * gets the recommended increment of counts
   */
  public int getDACIncrement();
  /**
   * converts DAC counts to the output current in milliamps
   */
  public double analogOutCountsToMilliamps(int counts);
}
