package com.ralvadex.spam.constants;

/**
 * This class contains physical constants. This class exists so they do not
 * have to be repeated in several places within this software.
 */

 public class PhysicalConstants {

/**
 * The value of 'h'. The units are Joule Seconds.
 */
final static public double PLANCK_CONSTANT_h = 6.6260693E-34;

/**
 * the value of 'k'. The units are Joules per degree Kelvin.
 */
final static public double BOLTZMANN_CONSTANT_k = 1.3806505E-23;

/**
 * the value of c_0 (the speed of light). The units are meters per second.
 */
final static public double SPEED_OF_LIGHT_c = 2.99792458E+8;

/**
 * Avagadro's Number. The symbol is N_A. The units are unitless.
 */
final static public double AVOGADRO_NUMBER_N_A = 6.0221415E23;

/**
 * Conversion factor JOULES_PER_ELECTRON_VOLT. The symbol is
 * JOULES_PER_ELECTRON_VOLT. The units are Joules.
 */
final static public double JOULES_PER_ELECTRON_VOLT = 1.60218E-19;




/**
 *The value of 'h'. The units are Joule Seconds.
 * @return double value h
 */
static public final double getPlancksConstant() {
    // With c and k this gives hc/k = 6.6260693E-34 × 2.99792458E8 / 1.3806505E-23 ≈ 0.0143878 m·K.
    // That is the 14387.75 µm·K used in the blackbody calculation.
    return PLANCK_CONSTANT_h;
}

/**
 * the value of 'k'. The units are Joules per degree Kelvin.
 * @return double - value of k
 */
static public final  double getBoltzmannsConstant() {
    return BOLTZMANN_CONSTANT_k;
}

/**
 * the value of c_0 (the speed of light). The units are meters per second.
 * @return double value of c_0
 */
static public final  double getSpeedOfLight()  {
    // In metres per second, so wavelengths in nm must be scaled by 1E-9 before use with this
    // value.
    return SPEED_OF_LIGHT_c;
}

/**
 * Avagadro's Number. The symbol is N_A. The units are unitless.
 * @return double unitless N_A
 */
static public final  double getAvagadrosNumber()   {
    return AVOGADRO_NUMBER_N_A;
}

/**
 * Conversion factor JOULES_PER_ELECTRON_VOLT. The symbol is
 * JOULES_PER_ELECTRON_VOLT. The units are Joules.
 * @return double Joules / eV
 */
static public final  double getJoulesPerElectronVolt()   {
   // Dividing Joules by this gives electron volts. For example, a 500 nm photon has hc/λ =
   // 1.98645E-25 / 5E-7 = 3.9729E-19 J ≈ 2.48 eV.
   return JOULES_PER_ELECTRON_VOLT;
}

private static String __extern__ = "__extern__\n<init>,()V\ngetPlancksConstant,()D\ngetBoltzmannsConstant,()D\ngetSpeedOfLight,()D\ngetAvagadrosNumber,()D\ngetJoulesPerElectronVolt,()D\n";

}
