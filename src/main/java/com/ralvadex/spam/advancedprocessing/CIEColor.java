package com.ralvadex.spam.advancedprocessing;

import com.ralvadex.spam.advancedprocessing.colorspaces.XYZColor;
import com.ralvadex.spam.constants.CIEObserver;
import com.ralvadex.spam.constants.Illuminant;

import java.awt.Color;
import java.awt.color.ColorSpace;

/**
 * <p>Description: CIEColor is used to represent the result of a color calculation.  It is
 * possible to reconstruct the graphic representation of a spectrum using a CIEColor and
 * the CIE system that produced it.  The true color can not be perfectly reconstructed unless
 * it is in the range of displayable colors. In that case, the closest displayable approximation
 * is calculated.</p>
 */
public class CIEColor extends XYZColor {
  /** Private members */
  private double XReference = 0.0;
  private double YReference = 0.0;
  private double ZReference = 0.0;
  private double[] wavelengths = null;
  private double[] energySpectrum = null;
  private CIEObserver observer = null;
  private Illuminant illuminant = null;

  /** Class constructor */
  public CIEColor(double X,
                  double Y,
                  double Z,
                  double XReference,
                  double YReference,
                  double ZReference,
                  double[] wavelengths,
                  double[] energySpectrum,
                  CIEObserver observer,
                  Illuminant illuminant) {
    // Call the parent class's constructor
    super(X, Y, Z);
    this.XReference = XReference;
    this.YReference = YReference;
    this.ZReference = ZReference;
    this.wavelengths = wavelengths;
    this.energySpectrum = energySpectrum;
    this.observer = observer;
    this.illuminant = illuminant;
  }

  /** Copy constructor */
  public CIEColor(CIEColor that) {
    super(that);
    this.XReference = that.XReference;
    this.YReference = that.YReference;
    this.ZReference = that.ZReference;
    this.illuminant = that.illuminant;
    this.observer = that.observer;
    this.wavelengths = that.wavelengths;
    this.energySpectrum = that.energySpectrum;
  }

  /** Get the Illuminant used to derive this value */
  public Illuminant getIlluminant() {
    return this.illuminant;
  }

  /** Get the CIEObserver used to derive this value */
  public CIEObserver getObserver() {
    return this.observer;
  }

  /** Get XReference value */
  public double getXReference() {
    return this.XReference;
  }

  /** Get YReference value */
  public double getYReference() {
    return this.YReference;
  }

  /** Get ZReference value */
  public double getZReference() {
    return this.ZReference;
  }

  /** Get wavelengths that were used to derive this value */
  public double[] getWavelengths() {
    return this.wavelengths;
  }

  /** Get energy spectrum used to derive this value */
  public double[] getEnergySpectrum() {
    return this.energySpectrum;
  }

  /** Possible modes for getDisplayColor(...) */
  public static final int DISPLAY_2_DEGREE_D65_WHITE = 51;
  public static final int DISPLAY_ICC_200_LUX_D50_WHITE = 52;

  /** Default color to display in */
  public static final int DISPLAY_DEFAULT = DISPLAY_2_DEGREE_D65_WHITE;

  /**
   * Get a color suitable for displaying the color that this class represents.
   * @param displayMode display mode to represent the color in
   * @return an RGB Color that represents this value
   */
  public Color getDisplayColor(int displayMode) {
    float r = 0.0f;
    float g = 0.0f;
    float b = 0.0f;

    switch (displayMode) {
      case DISPLAY_2_DEGREE_D65_WHITE:
        // Convert the XYZ values to values in the 2 degree, D65 white
        // display space.
        r=(float)(( 3.240479 * X)+(-1.537150 * Y)+(-0.498535 * Z));
        g=(float)((-0.969256 * X)+( 1.875992 * Y)+( 0.041556 * Z));
        b=(float)(( 0.055648 * X)+(-0.204043 * Y)+( 1.057311 * Z));
        break;

      case DISPLAY_ICC_200_LUX_D50_WHITE:
        // Use the ICC library to convert the CIE XYZ components to RGB
        ColorSpace icccs = ColorSpace.getInstance(ColorSpace.CS_CIEXYZ);
        float[] rgb = icccs.toRGB(new float[] {(float)X,(float)Y,(float)Z});
        // Store the result
        r = rgb[0];
        g = rgb[1];
        b = rgb[2];
        break;

      default:
        throw new IllegalArgumentException("displayMode did not match any supported values");
    }

    // Normalize the color component values (necessary for trichromatic displays).
    System.out.println("before -- r: "+r+", g: "+g+", b: "+b);
    float sum = r + g + b;
    // Black (sum 0) stays black instead of becoming 0/0.
    if (sum == 0.0f) sum = 1.0f;
    r = r / sum;
    g = g / sum;
    b = b / sum;
    System.out.println("after -- r: "+r+", g: "+g+", b: "+b);

    // Before we set the colors, we need to make sure they're within range.
    // The values are clipped, so we could be losing a lot of information here.
    if (r>1.0f) r = 1.0f;
    if (r<0.0f) r = 0.0f;
    if (g>1.0f) g = 1.0f;
    if (g<0.0f) g = 0.0f;
    if (b>1.0f) b = 1.0f;
    if (b<0.0f) b = 0.0f;

    // Create a Color from the RGB representation
    return new Color(r,g,b);
  }

  /*
   * DO NOT EDIT AFTER THIS LINE
   */
  private static String __extern__ = "__extern__\n<init>,(DDDDDD[D[DLcom/ralvadex/spam/constants/CIEObserver;Lcom/ralvadex/spam/constants/Illuminant;)V\n<init>,(Lcom/ralvadex/spam/advancedprocessing/CIEColor;)V\ngetIlluminant,()Lcom/ralvadex/spam/constants/Illuminant;\ngetObserver,()Lcom/ralvadex/spam/constants/CIEObserver;\ngetXReference,()D\ngetYReference,()D\ngetZReference,()D\ngetWavelengths,()[D\ngetEnergySpectrum,()[D\ngetDisplayColor,(I)Ljava/awt/Color;\n";

}
