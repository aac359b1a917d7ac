/*
 * Getters and setters for a base offset and a saturation value, a maximum saturation query, and
 * recordSettings.
 */
package com.ralvadex.omnidriver.features.autonull;

public interface AutoNull
{
  public abstract int getBaseOffsetValue();
  public abstract void setBaseOffsetValue(int darkValue);
  public abstract double getSaturationValue();
  public abstract void setSaturationValue(double saturationValue);
  public abstract int getMaxSaturationValue();
  public abstract void recordSettings();
}
