/*
 * Shared base for the autonull features: holds the cached enable flags, offset and saturation
 * value, and names the GUI panel class, while each subclass supplies the device-specific reads and
 * writes.
 */
package com.ralvadex.omnidriver.features.autonull;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;

public abstract class AutoNullImpl extends USBFeature
  implements AutoNullGUIProvider
{
  /**
   * Flag values are ints; AutoNullFX2 fills them from reply bytes and sends them back in each
   * write.
   */
  protected int enabled;
  protected int temperatureCompensatationEnabled;
  protected int darkValue;
  protected double saturationValue;

  /**
   * Joined after panelPath and a dot by getFeatureGUIClassnames, e.g. a panelPath of "a.b" gives
   * "a.b.autonull.AutoNullPanel".
   */
  protected String featurePath = "autonull.AutoNullPanel";

  public AutoNullImpl(USBInterface parent)
  {
    super(parent);
  }

  public String[] getFeatureGUIClassnames()
  {
    return new String[] { panelPath + "." + this.featurePath };
  }

  public abstract int getBaseOffsetValue();

  public abstract void setBaseOffsetValue(int darkValue);

  public abstract double getSaturationValue();

  public abstract void setSaturationValue(double saturationValue);

  public abstract int getMaxSaturationValue();

  public abstract void recordSettings();

  private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\ngetFeatureGUIClassnames,()[Ljava/lang/String;\ngetBaseOffsetValue,()I\nsetBaseOffsetValue,(I)V\ngetSaturationValue,()D\nsetSaturationValue,(D)V\ngetMaxSaturationValue,()I\nrecordSettings,()V\n";
}
