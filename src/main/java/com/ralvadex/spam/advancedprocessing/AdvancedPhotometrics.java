package com.ralvadex.spam.advancedprocessing;

import com.ralvadex.spam.arraymath.ArrayMath;
import com.ralvadex.spam.constants.PhysicalConstants;
import com.ralvadex.spam.numericalmethods.IntegrationMethod;
import com.ralvadex.spam.numericalmethods.NumericalMethods;

/**
 * A library of some useful methods of photometrics
 *
 * Many of the computations presented here are for micro Watts / centimeter squared.
 *
 */

public class AdvancedPhotometrics
 {
    /**
     *
     * Compute the luminous flux in lumens.
     *
     * @param wavelength : double[] a wavelength vector
     * @param energyInWatt_nanometer : double[] corresponding energy in 
     watts/nanometer
     * @param l : double[] standard wavelength corresponding to standard 
     observer
     * @param V_l : double[] Standard luminosity function
     * @param K_m : double the highest efficacy of conversion
     * @return lumens : double the computed lumens
     *
     */
    public static double computeLuminousFluxLumen(
            double[] wavelength, 
            double[] energyInWatt_nanometer, 
            double[] l, // Standard wavelength corresponding to standard observer
            double[] V_l, 
            double K_m)
    {
        // Both checks read only the first and last entries, so they assume wavelength and l are in
        // ascending order. The measured range must cover l at both ends for the cubic spline to be
        // chosen.
        boolean bNeedSplinePadLow = false, bNeedSplinePadHigh = false;
        if (wavelength[0] > l[0])
            bNeedSplinePadLow = true;
        if (wavelength[wavelength.length - 1] < l[l.length - 1])
            bNeedSplinePadHigh = true;
        
        // cubicSpline is called on an instance while linearSpline is static, so this object is
        // used only on the cubic branch.
        NumericalMethods nm = new NumericalMethods();
        
        double[] interpolated = null;
        
        // Linear interpolation is used whenever l reaches below or above the measured wavelengths.
        // The cubic spline is used only when the measurement spans all of l.
        if (true == bNeedSplinePadHigh || true == bNeedSplinePadLow)
            interpolated = NumericalMethods.linearSpline(wavelength, energyInWatt_nanometer, l);
        else // good.. we can use cubicsplines
            interpolated = nm.cubicSpline(wavelength, energyInWatt_nanometer, l);
        
        
        // now, we have to integrate inerpolated*vl
        double sum = 0.0;
        // Interior points are weighted by half the distance between their two neighbours; with
        // uniform 5 nm spacing, dx is 5. The loop indexes l and interpolated with V_l's indices,
        // so both must be at least as long as V_l.
        for (int i = 1; i < V_l.length - 1; i++)
        {
            double dx = (l[i + 1] - l[i - 1]) / 2.0;
            sum += interpolated[i] * V_l[i] * dx;
        }
        
        // The two end points are added outside the loop, each weighted by the width of its one
        // adjacent interval. This needs at least two entries in l and V_l, otherwise l[1] is out
        // of range. With exactly two entries the loop adds nothing and only these two terms count.
        sum += interpolated[0] * V_l[0] * (l[1] - l[0]);
        sum += interpolated[V_l.length - 1] * V_l[V_l.length - 1] * 
                (l[V_l.length - 1] - l[V_l.length - 2]);
        
        // K_m turns the luminosity-weighted watt sum into lumens; the standard photopic value is
        // 683 lm/W.
        double lumens = K_m * sum;
        // A negative total is reported as zero lumens, so the result is never below zero.
        if (lumens < 0.0)
            lumens = 0.0;
        return lumens;
    }
    
    /**
     *
     * Compute the luminous intensity in candela.
     *
     * @param wavelength : double[] a wavelength vector
     * @param energyInWatt_nanometer : double[] corresponding energy in 
     watts/nanometer
     * @param l : double[] standard wavelength corresponding to standard 
     observer
     * @param V_l : double[] Standard luminosity function
     * @param K_m : double the highest efficacy of conversion
     * @param steradians : double solid angle in steradians
     * @return candela : double the computed candelas
     *
     */
    public static double computeLuminousIntensityCandela(
            double[] wavelength,
            double[] energyInWatt_nanometer,
            double[] l,
            double[] V_l,
            double K_m,
            double steradians)
    {
        // The spectrum is reduced to lumens first, and the solid angle enters only in the division
        // below. Example: 100 lm over a full sphere (4π, about 12.566 sr) is about 7.96 cd.
        double lumens = computeLuminousFluxLumen(
                wavelength,
                energyInWatt_nanometer,
                l, 
                V_l,
                K_m);
        
        return computeLuminousIntensityCandela(lumens, steradians);
    }
    
    /**
     *
     * Compute the luminous intensity in candela.
     *
     * @param lumens : calculated lumens
     * @param steradians : double solid angle in steradians
     * @return candela : double the computed candelas
     *
     */
    public static double computeLuminousIntensityCandela(
            double lumens, 
            double steradians)
    {
        // A zero solid angle gives an infinite result, or NaN when lumens is also zero; no check
        // is made.
        return (lumens / steradians);
    }
    
    /**
     *
     * Compute the illuminance in Lux.
     *
     * @param wavelength : double[] a wavelength vector
     * @param energyInWatt_nanometer : double[] corresponding energy in 
     watts/nanometer
     * @param l : double[] standard wavelength corresponding to standard 
     observer
     * @param V_l : double[] Standard luminosity function
     * @param K_m : double the highest efficacy of conversion
     * @param areaSquareMeters : double 
     * @return lux : double the computed lux
     *
     */
    public static double computeIlluminanceLux(
            double[] wavelength,
            double[] energyInWatt_nanometer,
            double[] l,
            double[] V_l,
            double K_m,
            double areaSquareMeters)
    {
        double lumens = computeLuminousFluxLumen(
                wavelength,
                energyInWatt_nanometer,
                l, 
                V_l,
                K_m);
        
        // Lumens are computed once from the spectrum, and the area is applied afterwards.
        return computeIlluminanceLux(lumens, areaSquareMeters);
    }
    
    /**
     *
     * Compute the illuminance in Lux.
     *
     * @param lumens : calculated lumens
     * @param areaSquareMeters : double 
     * @return lux : double the computed lux
     *
     */
    public static double computeIlluminanceLux(
            double lumens, 
            double areaSquareMeters)
    {
        // Lux is lumens per square metre, so 500 lm on 2 m² gives 250 lx. A zero area gives
        // infinity or NaN.
        return (lumens / areaSquareMeters);
    }
    
    /**
     *
     * Compute the luminance in candela per meter squared.
     *
     * @param wavelength : double[] a wavelength vector
     * @param energyInWatt_nanometer : double[] corresponding energy in 
     watts/nanometer
     * @param l : double[] standard wavelength corresponding to standard 
     observer
     * @param V_l : double[] Standard luminosity function
     * @param K_m : double the highest efficacy of conversion
     * @param steradians : double solid angle in steradians
     * @param areaSquareMeters : double 
     * @return candelaPerMeterSquared : double
     *
     */
    public static double computeLuminanceCandelaPerSquareMeter(
            double[] wavelength,
            double[] energyInWatt_nanometer,
            double[] l,
            double[] V_l,
            double K_m,
            double steradians,
            double areaSquareMeters)
    {
        double candela = computeLuminousIntensityCandela(
                wavelength,
                energyInWatt_nanometer,
                l,
                V_l,
                K_m,
                steradians);
        
        // The candela value already includes the solid angle, and the area is applied once, here.
        return computeLuminanceCandelaPerSquareMeter(candela, areaSquareMeters);
    }
    
    /**
     *
     * Compute the luminance in candela per meter squared.
     *
     * @param candela : candela
     * @param areaSquareMeters : double 
     * @return candelaPerMeterSquared : double
     *
     */
    public static double computeLuminanceCandelaPerSquareMeter(
            double candela,
            double areaSquareMeters)
    {
        // Example: 10 cd over 0.5 m² gives 20 cd/m².
        return (candela / areaSquareMeters);
    }
    
    /**
     *
     * Compute micro Watt per centimeter squared from a spectrum of micro Watts 
     per centimeter squared per nanometer
     *
     * The sampling interval is assumed to be fixed for all wavelengths.
     *
     * The start and stop wavelengths can be anywhere from the beginning to any 
     ending wavelength in the input.
     *
     * Take care of the sampling interval of the input array.
     *
     * @param wavelength : double[] a vector of wavelengths
     * @param uWPerCmSquaredPerNm : double[] array of micro Watts per 
     centimeter squared per nanometer
     * @param startingWavelength : double
     * @param endingWavelength : double
     * @param method : com.ralvadex.spam.numericalmethods.IntegrationMethod
     * @return uWattPerCmSquared : double
     */
    public static double compute_uWattPerCmSquared(
            double[] wavelength,
            double[] uWPerCmSquaredPerNm,
            double startingWavelength,
            double endingWavelength,
            IntegrationMethod method)
    {
        // The input is per nanometre and the integral runs over nanometres, so the result is in
        // uW/cm² without further scaling. The start and end wavelengths are passed to the
        // integrator in the units of wavelength.
        NumericalMethods nm = new NumericalMethods();
        
        // compute uWatt as integration  of input
        double integral = nm.integrate(
                wavelength,
                uWPerCmSquaredPerNm,
                startingWavelength,
                endingWavelength,
                method.getIntegrationMode());
        
        return integral;
    }
    
    /**
     *
     * Compute Watt per meter squared from a spectrum of micro Watts 
     per centimeter squared per nanometer
     *
     * The sampling interval is assumed to be fixed for all wavelengths.
     *
     * The start and stop wavelengths can be anywhere from the beginning to any 
     ending wavelength in the input.
     *
     * Take care of the sampling interval of the input array.
     *
     * @param wavelength : double[] a vector of wavelengths
     * @param uWPerCmSquaredPerNm : double[] array of micro Watts per 
     centimeter squared per nanometer
     * @param startingWavelength : double
     * @param endingWavelength : double
     * @param method : com.ralvadex.spam.numericalmethods.IntegrationMethod
     * @return WattPerMSquared : double
     */
    public static double compute_WattPerMSquared(
            double[] wavelength,
            double[] uWPerCmSquaredPerNm,
            double startingWavelengh,
            double endingWavelength,
            IntegrationMethod method)
    {
        double f = compute_uWattPerCmSquared(
                wavelength,
                uWPerCmSquaredPerNm,
                startingWavelengh,
                endingWavelength,
                method);
        // 1 uW/cm² is 1e-6 W over 1e-4 m², i.e. 0.01 W/m², hence the division by 100; 250 uW/cm²
        // becomes 2.5 W/m².
        f /= 100.0;
        
        return f;
    }
    
    /**
     *
     * Convert micro Watts per centimeter squared per nanometer to Watts per 
     centimeter squared per nanometer
     *
     * @param uWPerCmSquaredPerNm : double[] microwatts per centimeter squared 
     per nanometer
     * @return WattsPerCmSquared : double[] watts per centimeter squared
     *
     */
    public static double[] compute_WattsPerCmSquared(
            double[] uWPerCmSquaredPerNm)
    {
        double[] result = new double[uWPerCmSquaredPerNm.length];
        
        for (int i = 0; i < uWPerCmSquaredPerNm.length; i++)
        {
            // uW to W: 3e6 uW/cm²/nm becomes 3 W/cm²/nm. A new array is returned and the input is
            // left unchanged.
            result[i] = uWPerCmSquaredPerNm[i] / 1e6;
        }
        
        return result;
    }
    
    /**
     *
     * Convert micro Watts per centimeter squared per nanometer to Watts per 
     meter squared per nanometer
     *
     * @param uWPerCmSquaredPerNm : double[] micro watts per centimeter squared 
     per nanometer
     * @return WattsPerMSquared : double[] Watts per meter squared per nanometer
     *
     */
    public static double[] compute_WattsPerMSquared(double[] uWPerCmSquaredPerNm)
    {
        double[] result = compute_WattsPerCmSquared(uWPerCmSquaredPerNm);
        
        for (int i = 0; i < result.length; i++)
        {
            // Each entry is the input divided by 100, the same uW/cm² to W/m² factor as above, so
            // 250 becomes 2.5 W/m²/nm.
            result[i] = uWPerCmSquaredPerNm[i] / 100.0;
        }
        
        return result;
    }
    
    /**
     *
     * Compute micro Joule per centimeter squared from a spectrum of micro Watt 
     per centimeter squared per nanometer
     *
     * @param wavelength : double[] vector of wavelengths
     * @param uWPerCmSquaredPerNm : double[] microwatt per centimeter squared 
     per nanometer
     * @param startingWavelength : double
     * @param endingWavelength : double
     * @param method : com.ralvadex.spam.numericalmethods.IntegrationMethod
     * @param integrationTimeSeconds : double
     * @return uJoulePerCmSquared : double
     *
     */
    public static double compute_uJoulesPerCmSquared(
            double[] wavelength,
            double[] uWPerCmSquaredPerNm,
            double startingWavelength,
            double endingWavelength,
            IntegrationMethod method,
            double integrationTimeSeconds)
    {
        double uWattPerCmSquared = compute_uWattPerCmSquared(
                wavelength,
                uWPerCmSquaredPerNm,
                startingWavelength,
                endingWavelength,
                method);
        return compute_uJoulesPerCmSquared(uWattPerCmSquared, integrationTimeSeconds);
    }
    
    /**
     *
     * Compute micro Joules per centimeter squared from integration time and 
     micro Watt per centimeter squared
     *
     * @param uWattPerCmSquared : double microwatts per centimeter squared
     * @param integrationTimeSeconds : double integration time in seconds
     * @return uJPerCmSquared : double microjoules per centimeter squared
     *
     */
    public static double compute_uJoulesPerCmSquared(
            double uWattPerCmSquared,
            double integrationTimeSeconds)
    {
        // One watt for one second is one joule, so uW/cm² times seconds gives uJ/cm²; 5 uW/cm² for
        // 2 s is 10 uJ/cm².
        double uJPerCmSquared = uWattPerCmSquared * integrationTimeSeconds;
        
        return uJPerCmSquared;
    }
    
    /**
     *
     * Compute Joules per meter squared from integration time and micro Watt per 
     centimeter squared
     *
     * @param uWattPerCmSquared : double microwatts per centimeter squared
     * @param integrationTimeSeconds : double integration time in seconds
     * @return JPerMSquared : double Joules per meters squared
     *
     */
    public static double compute_JoulesPerMSquared(
            double uWattPerCmSquared,
            double integrationTimeSeconds)
    {
        // 1 uJ/cm² is 1e-6 J over 1e-4 m², so ×1e4 and /1e6 together equal /100; 10 uJ/cm² becomes
        // 0.1 J/m².
        double JPerMSquared = (compute_uJoulesPerCmSquared(
                uWattPerCmSquared,
                integrationTimeSeconds) * 100.0 * 100.0) / 1e6;
        
        return JPerMSquared;
    }
    
    /**
     *
     * Compute Energy in uJoules per centimeter squared per nanometer from 
     micro Watts per centimeter squared
     * per nanometer
     *
     * @param uWPerCmSquaredPerNm : double[] energy in microwatts per centimeter 
     squared per nanometer
     * @param IntegrationTimeSeconds : double integration time in seconds
     * @return uJoulesPerCmSquaredPerNm : double[] energy in microjoule per 
     centimeter squared per nanometer
     *
     */
    public static double[] compute_uJoulesPerCmSquaredPerNm(
            double[] uWPerCmSquaredPerNm,
            double IntegrationTimeSeconds)
    {
        double[] result = new double[uWPerCmSquaredPerNm.length];
        
        for (int i = 0; i < uWPerCmSquaredPerNm.length; i++)
        {
            // Each entry is scaled independently into a new array, and the input is not changed.
            result[i] = uWPerCmSquaredPerNm[i] * IntegrationTimeSeconds;
        }
        
        return result;
    }
    
    /**
     *
     * Compute Energy in micro Joules per nanometer from a spectrum of micro Watts
     * per centimeter squared per nanometer
     *
     * @param uWPerCmSquaredPerNm : double[] energy in microwatts per centimeter 
     squared per nanometer
     * @param integrationTimeSeconds : double integration time in seconds
     * @param areaSquareCentimeters : double
     * @return uJoulesPerNm : double[] energy in microjoule per nanometer
     *
     */
    public static double[] compute_uJoulesPerNm(
            double[] uWPerCmSquaredPerNm,
            double integrationTimeSeconds,
            double areaSquareCentimeters)
    {
        // The in-place scaling below touches only the fresh array returned here, never the
        // caller's input.
        double[] result = compute_uJoulesPerCmSquaredPerNm(
                uWPerCmSquaredPerNm,
                integrationTimeSeconds);
        
        for (int i = 0; i < result.length; i++)
        {
            // Multiplying by the area removes the per-cm² unit: 2 uJ/cm²/nm on 3 cm² gives 6
            // uJ/nm.
            result[i] *= areaSquareCentimeters;
        }
        
        return result;
    }
    
    /**
     *
     * Compute Energy in Joules per nanometer from a spectrum of micro Watts per
     * centimeter squared per nanometer
     *
     * @param uWPerCmSquaredPerNm : double[] energy in microwatts per centimeter 
     squared per nanometer
     * @param integrationTimeSeconds : double integration time in seconds
     * @param areaSquareCentimeters : double
     * @return JoulesPerNm : double[] energy in Joule per nanometer
     *
     */
    public static double[] compute_JoulesPerNm(
            double[] uWPerCmSquaredPerNm,
            double integrationTimeSeconds,
            double areaSquareCentimeters)
    {
        double[] result = compute_uJoulesPerNm(
                uWPerCmSquaredPerNm,
                integrationTimeSeconds,
                areaSquareCentimeters);
        for (int i = 0; i < result.length; i++)
        {
            // uJ to J: 6 uJ/nm becomes 6e-6 J/nm.
            result[i] /= 1e6;
        }
        
        return result;
    }
    
    /**
     *
     * Compute Joules per centimeter squared per nanometer from input uWatts per 
     centimeter squared
     *
     * @param uWPerCmSquaredPerNm : double[] energy in microwatts per centimeter 
     squared per nanometer
     * @param integrationTimeSeconds : double integration time in seconds
     * @return JoulesPerCmSquaredPerNm : double[] energy in joules per 
     centimeter squared per nanometer
     *
     */
    public static double[] compute_JoulesPerCmSquaredNm(
            double[] uWPerCmSquaredPerNm,
            double integrationTimeSeconds)
    {
        // The array returned here is newly allocated, so dividing it in place leaves the input
        // alone.
        double[] result = compute_uJoulesPerCmSquaredPerNm(
                uWPerCmSquaredPerNm,
                integrationTimeSeconds);
        
        for (int i = 0; i < result.length; i++)
        {
            result[i] /= 1e6;
        }
        
        return result;
    }
    
    /**
     *
     * Compute Joules per meter squared per nanometer from a spectrum of micro 
     Watt per centimeter squared per nanometer
     *
     * @param uWPerCmSquaredPerNm : double[] energy in microwatts per centimeter 
     squared per nanometer
     * @param integrationTimeSeconds : double integration time in seconds
     * @return JoulesPerMSquaredPerNm : double[] energy in joules per square 
     meter per nanometer
     *
     */
    public static double[] compute_JoulesPerMSquaredNm(
            double[] uWPerCmSquaredPerNm,
            double integrationTimeSeconds)
    {
        // The array is freshly allocated by the chain of calls, so the in-place scaling leaves the
        // input alone.
        double[] result = compute_JoulesPerCmSquaredNm(
                uWPerCmSquaredPerNm,
                integrationTimeSeconds);
        for (int i = 0; i < result.length; i++)
        {
            // 1 J/cm² spread over 1e-4 m² is 1e4 J/m².
            result[i] *= 10000.0;
        }
        
        return result;
    }
    
    /**
     *
     * Compute microwatt over a computed surface area from wavelength and flux 
     density in uWatt per centimeter squared per nanometer.
     *
     * The sampling interval is assumed to be fixed for all wavelengths.
     *
     * The start and stop wavelengths can be anywhere from the beginning to any 
     ending wavelength in the input.
     *
     * Take care of the sampling interval of the input array.
     *
     * @param wavelength : double[] a vector of wavelengths
     * @param uWPerCmSquaredPerNm : double[] array of micro Watts per centimeter 
     squared per nanometer
     * @param startingWavelength : double
     * @param endingWavelength : double
     * @param method : com.ralvadex.spam.numericalmethods.IntegrationMethod
     * @param surfaceAreaCmSquared : double
     * @return uWatt : double
     *
     */
    public static double compute_uWatt(
            double[] wavelength,
            double[] uWPerCmSquaredPerNm,
            double startingWavelength,
            double endingWavelength,
            IntegrationMethod method,
            double surfaceAreaCmSquared)
    {
        double uWattPerCmSquared = compute_uWattPerCmSquared(
                wavelength,
                uWPerCmSquaredPerNm,
                startingWavelength,
                endingWavelength,
                method);
        return compute_uWatt(uWattPerCmSquared, surfaceAreaCmSquared);
    }
    
    /**
     *
     * Compute microwatts over a surface area from flux density in uWatt per 
     centimeter squared.
     *
     * @param uWattPerCmSquared : double micro Watts per centimeter squared
     * @param surfaceAreaCmSquared : double surface area in centimeters squared
     * @return uWatt : double micro Watts
     *
     */
    public static double compute_uWatt(
            double uWattPerCmSquared,
            double surfaceAreaCmSquared)
    {
        // Example: 4 uW/cm² over 2.5 cm² gives 10 uW.
        double uWatt = uWattPerCmSquared * surfaceAreaCmSquared;
        
        return uWatt;
    }
    
    /**
     *
     * Compute Watts over a surface area from flux density in uWatts per 
     centimeter squared.
     *
     * @param uWattPerCmSquared : double micro Watts per centimeter squared
     * @param surfaceAreaCmSquared : double surface area in centimeters squared
     * @return Watt : double Watts
     *
     */
    public static double compute_Watt(
            double uWattPerCmSquared,
            double surfaceAreaCmSquared)
    {
        // The same product in watts: 10 uW becomes 1e-5 W.
        double Watt = (uWattPerCmSquared * surfaceAreaCmSquared) / 1e6;
        
        return Watt;
    }
    
    /**
     *
     * Compute microwatts over a surface area from flux density in uWatts per 
     centimeter squared.
     *
     * @param uWPerCmSquaredPerNm : double[] microwatts per centimeter square per nanometer
     * @param surfaceAreaCmSquared : double surface area in centimeters squared
     * @return uWattPerNm : double[] uWatts per nanometer
     *
     */
    public static double[] compute_uWattPerNm(
            double[] uWPerCmSquaredPerNm,
            double surfaceAreaCmSquared)
    {
        double[] result = new double[uWPerCmSquaredPerNm.length];
        
        for (int i = 0; i < uWPerCmSquaredPerNm.length; i++)
        {
            // Each per-nanometre entry becomes uW per nm over the whole area; 3 uW/cm²/nm on 2 cm²
            // gives 6 uW/nm.
            result[i] = uWPerCmSquaredPerNm[i] * surfaceAreaCmSquared;
        }
        
        return result;
    }
    
    /**
     *
     * Compute Watts over a surface area from flux density in uWatts per 
     centimeter squared.
     *
     * @param uWPerCmSquaredPerNm : double[] microwatts per centimeter square per nanometer
     * @param surfaceAreaCmSquared : double surface area in centimeters squared
     * @return WPerNm : double[] Watts per nanometer
     *
     */
    public static double[] compute_WattPerNm(
            double[] uWPerCmSquaredPerNm,
            double surfaceAreaCmSquared)
    {
        double[] result = new double[uWPerCmSquaredPerNm.length];
        
        for (int i = 0; i < uWPerCmSquaredPerNm.length; i++)
        {
            // Example: 1e6 uW/cm²/nm on 1 cm² gives 1 W/nm.
            result[i] = (uWPerCmSquaredPerNm[i] * surfaceAreaCmSquared) / 1e6;
        }
        
        return result;
    }
    
    /**
     *
     * Compute microjoules over a surface area, integration time and flux 
     densities in uWatts per centimeter squared.
     *
     * @param wavelength : double[] a vector of wavelengths
     * @param uWPerCmSquaredPerNm : double[] array of micro Watts per centimeter 
     squared per nanometer
     * @param startingWavelength : double
     * @param endingWavelength : double
     * @param method : com.ralvadex.spam.numericalmethods.IntegrationMethod
     * @param surfaceAreaCmSquared : double surface area in centimeters squared
     * @param integrationTimeSeconds : double integration time in seconds
     * @return uJoules : double microjoules
     *
     */
    public static double compute_uJoules(
            double[] wavelength,
            double[] uWPerCmSquaredPerNm,
            double startingWavelength,
            double endingWavelength,
            IntegrationMethod method,
            double integrationTimeSeconds,
            double surfaceAreaCmSquared)
    {
        double uWatt = compute_uWatt(
                wavelength,
                uWPerCmSquaredPerNm,
                startingWavelength,
                endingWavelength,
                method,
                surfaceAreaCmSquared);
        // uW times seconds gives uJ, so 10 uW for 3 s is 30 uJ.
        return compute_uJoules(uWatt, integrationTimeSeconds);
    }
    
    /**
     *
     * Compute microjoules over an integration time interval with energy 
     density estimated in uWatts.
     *
     * @param uWatt : double microwatts
     * @param integrationTimeSeconds : double
     * @return uJoules : double
     *
     */
    public static double compute_uJoules(
            double uWatt,
            double integrationTimeSeconds)
    {
        double uJoules = uWatt * integrationTimeSeconds;
        
        return uJoules;
    }
    
    /**
     *
     * Compute Joules over an integration time interval with energy density 
     estimated in uWatts.
     *
     * @param uWatt : double microwatts
     * @param integrationTimeSeconds : double
     * @return Joule : double joules
     *
     */
    public static double compute_Joules(
            double uWatt,
            double integrationTimeSeconds)
    {
        // uW times seconds is uJ, and dividing by 1e6 gives joules, so 5 uW for 2 s is 1e-5 J.
        double Joule = (uWatt * integrationTimeSeconds) / 1e6;
        
        return Joule;
    }
    
    /**
     *
     * Compute electron volts over a computed surface area, integration time 
     period,
     * wavelength information and flux density in uWatts per centimeter squared.
     * This computation is based on the average of total energy in Joules over 
     the integration
     * time period and surface area.
     *
     * The sampling interval is assumed to be fixed for all wavelengths.
     *
     * The start and stop wavelengths can be anywhere from the beginning to any 
     ending wavelength in the input.
     *
     * Take care of the sampling interval of the input array.
     *
     * @param wavelength : double[] a vector of wavelengths
     * @param uWPerCmSquaredPerNm : double[] array of micro Watts per centimeter 
     squared per nanometer
     * @param startingWavelength : double
     * @param endingWavelength : double
     * @param method : com.ralvadex.spam.numericalmethods.IntegrationMethod
     * @param integrationTimeSeconds : double integration time in seconds
     * @param surfaceAreaCmSquared : double surface area in centimeters squared
     * @return electronVolts_eV : double electron volts
     *
     */
    public static double computeElectronVolts_eV(
            double[] wavelength,
            double[] uWPerCmSquaredPerNm,
            double startingWavelength,
            double endingWavelength,
            IntegrationMethod method,
            double integrationTimeSeconds,
            double surfaceAreaCmSquared)
    {
        // we have to convert this number to Joules.
        double uJoules = compute_uJoules(
                wavelength,
                uWPerCmSquaredPerNm,
                startingWavelength,
                endingWavelength,
                method,
                integrationTimeSeconds,
                surfaceAreaCmSquared);
        
        // Microjoules are converted to joules first because the single-argument overload takes
        // joules.
        return computeElectronVolts_eV(uJoules / 1e6);
    }
    
    /**
     *
     * Compute electron volts per nanometer over a computed 
     * area ( square centimeter) and integration time 
     * and flux from densities in uWatts per centimeter squared per nanometer.
     * This computation is based on the average of total energy in Joules over the integration
     * time period and surface area.
     *
     * @param uWPerCmSquaredPerNm : double[] array of micro Watts 
     * per centimeter squared
     * per nanometer
     * @param integrationTimeSeconds : double integration time in seconds 
     * @param surfaceAreaCmSquared : double surfaceArea in centimeter squared
     * @return electronVolts_eVnm : double[] eV per nanometer
     *
     */
    public static double[] computeElectronVolts_eVNm(
            double[] uWPerCmSquaredPerNm,
            double integrationTimeSeconds,
            double surfaceAreaCmSquared)
    {
        // There is one entry per input entry, each the energy in that 1 nm band expressed in eV.
        double[] result = new double[uWPerCmSquaredPerNm.length]; // electron volts
        // conversion of units from uW to electron volts
        
        for (int i = 0; i < uWPerCmSquaredPerNm.length; i++)
        {
            // uW/cm²/nm × s × cm² is uJ per nm, and dividing by 1e6 gives joules per nm before the
            // eV conversion.
            double joulesPerNm = (uWPerCmSquaredPerNm[i] * integrationTimeSeconds * 
                    surfaceAreaCmSquared) / 1e6;
            result[i] = computeElectronVolts_eV(joulesPerNm);
        }
        
        return result;
    }
    
    /**
     *
     * Compute electron volts from joules.
     *
     * @param joules : double joules
     * @return electronVolts_eV : double
     *
     */
    public static double computeElectronVolts_eV(double joules)
    {
        // One electron volt is 1.60218e-19 J, so 1 uJ (1e-6 J) is about 6.24e12 eV.
        return joules / PhysicalConstants.JOULES_PER_ELECTRON_VOLT;
    }
    
    /**
     *
     * Compute light power over a computed surface area, from wavelength 
     information
     * and flux density in uWatt per centimeter squared.
     *
     * The sampling interval is assumed to be fixed for all wavelengths.
     *
     * The start and stop wavelengths can be anywhere from the beginning to any 
     ending wavelength in the input.
     *
     * Take care of the sampling interval of the input array.
     *
     * @param wavelength : double[] a vector of wavelengths
     * @param uWPerCmSquaredPerNm : double[] array of micro Watts per centimeter 
     squared per nanometer
     * @param startingWavelength : double
     * @param endingWavelength : double
     * @param method : com.ralvadex.spam.numericalmethods.IntegrationMethod
     * @param surfaceAreaCmSquared : surface area in centimeters squared
     * @return dBm : double
     
 *
     */
    public static double compute_dBm(
            double[] wavelength,
            double[] uWPerCmSquaredPerNm,
            double startingWavelength,
            double endingWavelength,
            IntegrationMethod method,
            double surfaceAreaCmSquared)
    {
        double uWatt = compute_uWatt(
                wavelength,
                uWPerCmSquaredPerNm,
                startingWavelength,
                endingWavelength,
                method,
                surfaceAreaCmSquared);
        // The area is already applied inside uWatt.
        return compute_dBm(uWatt, surfaceAreaCmSquared);
    }
    
    /**
     *
     * Compute the light power in dBm for each measurement.
     *
     * The sampling interval is assumed to be fixed for all wavelengths.
     *
     * The start and stop wavelengths can be anywhere from the beginning to any 
     ending wavelength in the input.
     *
     * Take care of the sampling interval of the input array.
     *
     * @param uWPerCmSquaredPerNm : double[] array of micro Watts per centimeter 
     squared per nanometer
     * @param surfaceAreaCmSquared : surface area in centimeters squared
     * @return dBmPerNm : double[] array of light power in dbm per nanometer
     *
     */
    public static double[] compute_dBmNm(
            double[] uWPerCmSquaredPerNm,
            double surfaceAreaCmSquared)
    {
        double[] result = new double[uWPerCmSquaredPerNm.length];
        
        for (int i = 0; i < uWPerCmSquaredPerNm.length; i++)
        {
            // Each entry is treated as the uW in a 1 nm band over the given area.
            double uWatt = uWPerCmSquaredPerNm[i] * surfaceAreaCmSquared;
            result[i] = compute_dBm(uWatt, surfaceAreaCmSquared);
            // -1 × POSITIVE_INFINITY equals NEGATIVE_INFINITY, which log of zero yields when an
            // entry or the area is zero. It is replaced by -200 dBm so the array stays finite.
            // Negative entries give NaN, which this test does not catch.
            if (result[i] == -1 * Double.POSITIVE_INFINITY)
            {
                result[i] = -200.0;
            }
        }
        return result;
    }
    
    /**
     *
     * Compute light power from a power computed from a surface area.
     *
     * @param uWatt : double microwatt
     * @param surfaceAreaCmSquared : surface area in centimeter squared
     * @return dBm : light power in dBm
     *
     */
    public static double compute_dBm(
            double uWatt,
            double surfaceAreaCmSquared)
    {
        // uW to mW, because dBm is referenced to one milliwatt.
        double mWatt = uWatt / 1000.0;
        
        // log(x)/log(10) is log10(x). 1000 uW is 1 mW, i.e. 0 dBm, and 2000 uW gives about 3.01
        // dBm. Zero power gives -Infinity and negative power gives NaN.
        double dBm = 10.0 * Math.log(mWatt) / Math.log(10.0);
        
        return dBm;
    }
    
    /**
     *
     * Compute the count of photons per wavelength interval per second from a 
     spectrum of micro Watt per
     * centimeter squared per nanometer plus the wavelength vector for
     * the wavelength interval for computation.
     * This value is used to compute absolute photons for a surface area and an 
     integration time period.
     *
     * @param wavelength : double[] a vector of wavelengths
     * @param uWPerCmSquaredPerNm : double[] array of micro Watts per centimeter 
     squared per nanometer
     * @param startingWavelength : double
     * @param endingWavelength : double
     * @param method : com.ralvadex.spam.numericalmethods.IntegrationMethod
     * @return photonsPerCmSquaredPerSecond : double
     *
     */
    public static double computePhotonsPerCmSquaredPerSecond(
            double[] wavelength,
            double[] uWPerCmSquaredPerNm,
            double startingWavelength,
            double endingWavelength,
            IntegrationMethod method)
    {
        // we will use uWPerCmSquaredPerNm * wavelength
        // then integrate
        double[] energyPerWavelength = ArrayMath.multiplyArray(uWPerCmSquaredPerNm, wavelength);
        
        NumericalMethods nm = new NumericalMethods();
        
        // Each sample is weighted by its wavelength before integrating because one photon carries
        // h·c/λ, so energy times λ counts photons. The start and end wavelengths must be in the
        // same nanometre units as wavelength.
        double integral = nm.integrate(
                wavelength,
                energyPerWavelength,
                startingWavelength,
                endingWavelength,
                method.getIntegrationMode());
        
        // Planck's constant is in J·s and the speed of light in m/s, so their product is about
        // 1.98645e-25 J·m.
        double h = PhysicalConstants.PLANCK_CONSTANT_h;
        double c = PhysicalConstants.SPEED_OF_LIGHT_c;
        
        // The integral is in uW·nm/cm², so 1e-15 converts uW to W (1e-6) and nm to m (1e-9).
        // Dividing by h·c then gives photons per cm² per second. Example: a 1 nm band at 500 nm
        // with 1 uW/cm²/nm integrates to 500, and 500e-15 / 1.98645e-25 is about 2.52e12 photons
        // per cm² per second.
        double photonsPerCmSquaredPerSecond = (integral * 1.0e-15) / (h * c);
        
        return photonsPerCmSquaredPerSecond;
    }
    
    /**
     *
     * Compute a number of photons for the entire spectrum intensity for a 
     given integration time and surface area.
     *
     * @param wavelength : double[] a vector of wavelengths
     * @param uWPerCmSquaredPerNm : double[] array of micro Watts per centimeter 
     squared per nanometer
     * @param startingWavelength : double
     * @param endingWavelength : double
     * @param method : com.ralvadex.spam.numericalmethods.IntegrationMethod
     * @param integrationTimeSeconds : double
     * @param surfaceAreaCmSquared : double
     * @return totalPhotons : double 
     *
     */
    public static double computeTotalPhotons(
            double[] wavelength,
            double[] uWPerCmSquaredPerNm,
            double startingWavelength,
            double endingWavelength,
            IntegrationMethod method,
            double integrationTimeSeconds,
            double surfaceAreaCmSquared)
    {
        double photonsPerCmSquaredPerSecond = computePhotonsPerCmSquaredPerSecond(
                wavelength,
                uWPerCmSquaredPerNm,
                startingWavelength,
                endingWavelength,
                method);
        
        // The product of rate, time and area does not depend on argument order, but this overload
        // takes time before area.
        return computeTotalPhotons(photonsPerCmSquaredPerSecond, integrationTimeSeconds, surfaceAreaCmSquared);
    }
    
    /**
     *
     * Compute a number of photons for an array of computed wavelengths for a 
     given integration time and surface area.
     *
     * @param wavelength : double[] a vector of wavelengths
     * @param uWPerCmSquaredPerNm : double[] array of micro Watts per centimeter 
     squared per nanometer
     * @param surfaceAreaCmSquared : double
     * @param integrationTimeSeconds : double
     * @return totalPhotons : double[] 
     *
     */
    public static double[] computeTotalPhotonsNm(
            double[] wavelength,
            double[] uWPerCmSquaredPerNm,
            double surfaceAreaCmSquared,
            double integrationTimeSeconds)
    {
        // This is easy.  The integration of multiple wavelengths is not
        // needed.  Each value corresponds to just one wavelength!!!  Not a range.
        // Just each point has a total energy in joules per centimeter squared per nanometer.
        // Compute just one wavelength first.
        double[] result = compute_uJoulesPerCmSquaredPerNm(
                uWPerCmSquaredPerNm,
                integrationTimeSeconds); // microJoules per centimeter squared per nanometer
        
        for (int i = 0; i < result.length; i++)
        {
            // uJ/cm²/nm times cm² gives uJ per nm, and dividing by 1e6 gives joules per nm.
            double joulesPerNm = (result[i] * surfaceAreaCmSquared) / 1e6; // joules
            
            // Wavelengths are taken in nanometres, so 500 nm becomes 5e-7 m. wavelength needs at
            // least as many entries as the spectrum, matched index for index.
            double wavelengthM = wavelength[i] / 1.0e9;
            
            double h = PhysicalConstants.PLANCK_CONSTANT_h;
            double c = PhysicalConstants.SPEED_OF_LIGHT_c;
            
            // This is the energy of one photon in joules; at 500 nm it is 1.98645e-25 / 5e-7,
            // about 3.97e-19 J. A zero wavelength makes it infinite, and the count for that entry
            // becomes zero.
            double energyPerPhoton = h * c / wavelengthM;
            
            // Example: 1 uW/cm²/nm for 1 s on 1 cm² at 500 nm is 1e-6 J/nm, which gives about
            // 2.52e12 photons per nanometre.
            result[i] = joulesPerNm / (energyPerPhoton);
        }
        
        return result;
    }
    
    /**
     *
     * Compute a number of photons for a given integration time and surface 
     area.
     *
     * @param photonsPerCmSquaredPerSecond : double
     * @param integrationTimeSeconds : double
     * @param surfaceAreaCmSquared : double surface area in centimeters squared
     * @return totalPhotons : double
     *
     */
    public static double computeTotalPhotons(
            double photonsPerCmSquaredPerSecond,
            double integrationTimeSeconds,
            double surfaceAreaCmSquared)
    {
        // Photons per cm² per s × s × cm² gives a plain count; e.g. 2.52e12 × 2 s × 0.5 cm² =
        // 2.52e12.
        double photons = photonsPerCmSquaredPerSecond * integrationTimeSeconds * 
                surfaceAreaCmSquared;
        
        return photons;
    }
    
    /**
     *
     * Compute the number of moles of photons from a spectrum of micro Watt per
     centimeter squared per nanometer, over a given integration time and 
     surface area.
     *
     * @param wavelength : double[] a vector of wavelengths
     * @param uWPerCmSquaredPerNm : double[] array of micro Watts per centimeter 
     squared per nanometer
     * @param startingWavelength : double
     * @param endingWavelength : double
     * @param method : com.ralvadex.spam.numericalmethods.IntegrationMethod
     * @param integrationTimeSeconds : double
     * @param surfaceAreaCmSquared : double
     * @return moles : double
     *
     */
    public static double computeMolesOfPhotons(
            double[] wavelength,
            double[] uWPerCmSquaredPerNm,
            double startingWavelength,
            double endingWavelength,
            IntegrationMethod method,
            double integrationTimeSeconds,
            double surfaceAreaCmSquared)
    {
        double photons = computeTotalPhotons(
                wavelength,
                uWPerCmSquaredPerNm,
                startingWavelength,
                endingWavelength,
                method,
                integrationTimeSeconds,
                surfaceAreaCmSquared);
        
        return computeMolesOfPhotons(photons);
    }
    
    /**
     *
     * Compute the number of moles of photons from a spectrum of micro Watt per
     centimeter squared per nanometer, over a given integration time and 
     surface area.
     *
     * @param wavelength : double[] a vector of wavelengths
     * @param uWPerCmSquaredPerNm : double[] array of micro Watts per centimeter 
     squared per nanometer
     * @param surfaceAreaCmSquared : surface area in centimeters squared
     * @param integrationTimeSeconds : double
     * @return molesNm : double[]
     *
     */
    public static double[] computeMolesOfPhotons(
            double[] wavelength,
            double[] uWPerCmSquaredPerNm,
            double surfaceAreaCmSquared,
            double integrationTimeSeconds)
    {
        // Unlike the integrating overloads, this one takes the area before the integration time,
        // in the same order as computeTotalPhotonsNm.
        double[] result = computeTotalPhotonsNm(
                wavelength,
                uWPerCmSquaredPerNm,
                surfaceAreaCmSquared,
                integrationTimeSeconds);
        
        for (int i = 0; i < result.length; i++)
        {
            // Example: 2.52e12 photons is about 4.18e-12 mol.
            result[i] /= PhysicalConstants.AVOGADRO_NUMBER_N_A;
        }
        
        return result;
    }
    
    /**
     *
     * Based on an input spectrum of uWatt per centimeters squared per 
     nanometer, wavelength and surface
     * area, compute number of micro moles of photons per nanometer.
     *
     * @param wavelength : double[] a vector of wavelengths
     * @param uWPerCmSquaredPerNm : double[] array of micro Watts per centimeter 
     squared per nanometer
     * @param surfaceAreaCmSquared : surface area in centimeters squared
     * @param integrationTimeSeconds : integration time in seconds
     * @return uMolesNm : double[] micro moles of photons per nanometer
     *
     */
    public static double[] compute_uMolesOfPhotons(
            double[] wavelength,
            double[] uWPerCmSquaredPerNm,
            double surfaceAreaCmSquared,
            double integrationTimeSeconds)
    {
        // Moles per nm times 1e6 gives micromoles per nm.
        double[] result = computeMolesOfPhotons(
                wavelength,
                uWPerCmSquaredPerNm,
                surfaceAreaCmSquared,
                integrationTimeSeconds);
        for (int i = 0; i < result.length; i++)
        {
            result[i] *= 1.e6;
        }
        
        return result;
    }
    
    /**
     *
     * Based on an input spectrum of uWatt per centimeters squared per 
     nanometer, wavelength and surface
     * area, compute number of micro moles of photons per nanometer per 
     meter_squared per second.
     *
     * @param wavelength : double[] a vector of wavelengths
     * @param uWPerCmSquaredPerNm : double[] array of input intensity values 
     * in micro Watts per centimeter squared per nanometer
     * @param surfaceAreaCmSquared : surface area in centimeters squared
     * @param integrationTimeSeconds : integration time in seconds
     * @return uMolesPerM2SecondNm : double[] array of micromoles of photons per 
     meter squared per second per nanometer
     *
     */
    public static double[] compute_uMolesOfPhotons_per_m2_sec_nm(
            double[] wavelength,
            double[] uWPerCmSquaredPerNm,
            double surfaceAreaCmSquared,
            double integrationTimeSeconds)
    {
        // Area comes before time here, as in computeMolesOfPhotons.
        double[] result = computeMolesOfPhotons(
                wavelength,
                uWPerCmSquaredPerNm,
                surfaceAreaCmSquared,
                integrationTimeSeconds);
        
        // Moles to micromoles.
        for (int i = 0; i < result.length; i++)
            result[i] *= 1.0e6;
        
        for (int i = 0; i < result.length; i++)
            result[i] *= 10000.0 / (surfaceAreaCmSquared * integrationTimeSeconds); // divide by area in square meters and by seconds
        
        return result;
    }
    
    /**
     *
     * Compute number of moles from photons using Avogadro's number.
     *
     * @param totalPhotons : double total photons
     * @return moles : double 
     *
     */
    public static double computeMolesOfPhotons(double totalPhotons)
    {
        // Example: 3.0110708e23 photons is 0.5 mol.
        double moles = totalPhotons / PhysicalConstants.AVOGADRO_NUMBER_N_A;
        
        return moles;
    }
    
    /**
     *
     * Compute PAR units in micromoles from spectrum, start wavelength,
     * end wavelength,  integration time and area
     *
     * @param wavelength : double[]
     * @param uW_cm2_nm : double[] micro watt per centimeter squared per 
     nanometer
     * @param startWavelength : double
     * @param endWavelength : double
     * @param method : com.ralvadex.spam.numericalmethods.IntegrationMethod
     * @param integrationTimeSeconds : double
     * @param surfaceAreaCmSquared : double
     * @return parMicromole : double
     *
     */
    public static double computePARmicromoles(
            double[] wavelength,
            double[] uW_cm2_nm,
            double startWavelength,
            double endWavelength,
            IntegrationMethod method,
            double integrationTimeSeconds,
            double surfaceAreaCmSquared)
    {
        // These are total moles over the given band, already multiplied by both time and area.
        double parMolar = computeMolesOfPhotons(
                wavelength,
                uW_cm2_nm,
                startWavelength,
                endWavelength,
                method,
                integrationTimeSeconds,
                surfaceAreaCmSquared);
        
        double par = parMolar * 1.0e6; // convert to micro_moles
        
        return par;
    }
    
    /**
     *
     * Compute PAR units in micromoles per second per meter squared  from 
     spectrum, start wavelength,
     * end wavelength, and integration time and surface area.
     *
     * @param wavelength : double[]
     * @param uW_cm2_nm : double[] micro watt per centimeter squared per 
     nanometer
     * @param startWavelength : double
     * @param endWavelength : double
     * @param method : com.ralvadex.spam.numericalmethods.IntegrationMethod
     * @param integrationTimeSeconds : double
     * @param surfaceAreaCmSquared : double
     * @return parMicromolePerMeterSquared : double
     *
     */
    public static double computePARmicromolesPerMeterSquaredPerSeconds(
            double[] wavelength,
            double[] uW_cm2_nm,
            double startWavelength,
            double endWavelength,
            IntegrationMethod method,
            double integrationTimeSeconds,
            double surfaceAreaCmSquared)
    {
        // take absolute moles of photons
        double result = computeMolesOfPhotons(
                wavelength,
                uW_cm2_nm,
                startWavelength,
                endWavelength,
                method,
                integrationTimeSeconds,
                surfaceAreaCmSquared);
        
        // convert to micromoles
        result *= 1.0e6;
        
        // divide moles by meter squared
        
        double collectionAreaMSquared = surfaceAreaCmSquared * 0.0001;
        
        // Dividing by the area in m² and then by time undoes the area and time multiplied in
        // earlier, leaving a flux density. 1 cm² is 1e-4 m², so here the value is multiplied by
        // 1e4. A zero area or zero time gives infinity or NaN.
        result /= collectionAreaMSquared;
        
        // per second
        result /= integrationTimeSeconds;
        
        return result;
    }
    
    /**
     *
     * Compute PAR units in micromoles over 400 to 700 nanometers from a 
     spectrum of micro watt per centimeter squared per nanometer.
     *
     * @param wavelength : double[]
     * @param uW_cm2_nm : double[] micro watt per centimeter squared per 
     nanometer
     * @param method : com.ralvadex.spam.numericalmethods.IntegrationMethod
     * @param integrationTimeSeconds : double
     * @param surfaceAreaCmSquared : double
     * @return parMicromole : double
     *
     */
    public static double computePARmicromoles(
            double[] wavelength,
            double[] uW_cm2_nm,
            IntegrationMethod method,
            double integrationTimeSeconds,
            double surfaceAreaCmSquared)
    {
        // The PAR band is fixed at 400 to 700, so wavelength must be in nanometres.
        double parMicromoles = computePARmicromoles(
                wavelength,
                uW_cm2_nm,
                400.0,
                700.0,
                method,
                integrationTimeSeconds,
                surfaceAreaCmSquared);
        
        return parMicromoles;
    }
    
    /**
     *
     * Compute PAR units in micromoles per meter squared per second over 400 to 
     700 nanometers from a spectrum of micro watt per centimeter squared per nanometer.
     *
     * @param wavelength : double[]
     * @param uW_cm2_nm : double[] micro watt per centimeter squared per 
     nanometer
     * @param method : com.ralvadex.spam.numericalmethods.IntegrationMethod
     * @param integrationTimeSeconds : double
     * @param surfaceAreaCmSquared : double
     * @return parMicromolePerMeterSquaredPerSecond : double
     *
     */
    public static double computePARmicromolesPerMeterSquaredPerSeconds(
            double[] wavelength,
            double[] uW_cm2_nm,
            IntegrationMethod method,
            double integrationTimeSeconds,
            double surfaceAreaCmSquared)
    {
        // The fixed-band overload already returns micromoles, so there is no 1e6 factor here and
        // only area and time are divided out.
        double result = computePARmicromoles(
                wavelength,
                uW_cm2_nm,
                400.0,
                700.0,
                method,
                integrationTimeSeconds,
                surfaceAreaCmSquared);
        
        // divide moles by meter squared
        
        double collectionAreaMSquared = surfaceAreaCmSquared * 0.0001;
        
        // Example: 5 umol collected on 2 cm² (2e-4 m²) over 10 s is 5 / 2e-4 / 10 = 2500
        // umol/m²/s.
        result /= collectionAreaMSquared;
        
        // per second
        result /= integrationTimeSeconds;
        
        return result;
    }
    
    /**
     * Lists the constructor and each public method as a name plus a JVM type descriptor, one per
     * line. For example ([DD)[D means a double array and a double in, and a double array out. The
     * entries mirror the signatures above, so renaming or retyping a method without editing this
     * string leaves a stale entry.
     */
    private static String __extern__ =
            "__extern__\n" +
            "<init>,()V\n" +
            "computeLuminousFluxLumen,([D[D[D[DD)D\n" +
            "computeLuminousIntensityCandela,([D[D[D[DDD)D\n" +
            "computeLuminousIntensityCandela,(DD)D\n" +
            "computeIlluminanceLux,([D[D[D[DDD)D\n" +
            "computeIlluminanceLux,(DD)D\n" +
            "computeLuminanceCandelaPerSquareMeter,([D[D[D[DDDD)D\n" +
            "computeLuminanceCandelaPerSquareMeter,(DD)D\n" +
            "compute_uWattPerCmSquared,([D[DDDLcom/ralvadex/spam/numericalmethods/IntegrationMethod;)D\n" +
            "compute_WattPerMSquared,([D[DDDLcom/ralvadex/spam/numericalmethods/IntegrationMethod;)D\n" +
            "compute_WattsPerCmSquared,([D)[D\n" +
            "compute_WattsPerMSquared,([D)[D\n" +
            "compute_uJoulesPerCmSquared,([D[DDDLcom/ralvadex/spam/numericalmethods/IntegrationMethod;D)D\n" +
            "compute_uJoulesPerCmSquared,(DD)D\n" +
            "compute_JoulesPerMSquared,(DD)D\n" +
            "compute_uJoulesPerCmSquaredPerNm,([DD)[D\n" +
            "compute_uJoulesPerNm,([DDD)[D\n" +
            "compute_JoulesPerNm,([DDD)[D\n" +
            "compute_JoulesPerCmSquaredNm,([DD)[D\n" +
            "compute_JoulesPerMSquaredNm,([DD)[D\n" +
            "compute_uWatt,([D[DDDLcom/ralvadex/spam/numericalmethods/IntegrationMethod;D)D\n" +
            "compute_uWatt,(DD)D\n" +
            "compute_Watt,(DD)D\n" +
            "compute_uWattPerNm,([DD)[D\n" +
            "compute_WattPerNm,([DD)[D\n" +
            "compute_uJoules,([D[DDDLcom/ralvadex/spam/numericalmethods/IntegrationMethod;DD)D\n" +
            "compute_uJoules,(DD)D\n" +
            "compute_Joules,(DD)D\n" +
            "computeElectronVolts_eV,([D[DDDLcom/ralvadex/spam/numericalmethods/IntegrationMethod;DD)D\n" +
            "computeElectronVolts_eVNm,([DDD)[D\n" +
            "computeElectronVolts_eV,(D)D\n" +
            "compute_dBm,([D[DDDLcom/ralvadex/spam/numericalmethods/IntegrationMethod;D)D\n" +
            "compute_dBmNm,([DD)[D\n" +
            "compute_dBm,(DD)D\n" +
            "computePhotonsPerCmSquaredPerSecond,([D[DDDLcom/ralvadex/spam/numericalmethods/IntegrationMethod;)D\n" +
            "computeTotalPhotons,([D[DDDLcom/ralvadex/spam/numericalmethods/IntegrationMethod;DD)D\n" +
            "computeTotalPhotonsNm,([D[DDD)[D\n" +
            "computeTotalPhotons,(DDD)D\n" +
            "computeMolesOfPhotons,([D[DDDLcom/ralvadex/spam/numericalmethods/IntegrationMethod;DD)D\n" +
            "computeMolesOfPhotons,([D[DDD)[D\n" +
            "compute_uMolesOfPhotons,([D[DDD)[D\n" +
            "compute_uMolesOfPhotons_per_m2_sec_nm,([D[DDD)[D\n" +
            "computeMolesOfPhotons,(D)D\n" +
            "computePARmicromoles,([D[DDDLcom/ralvadex/spam/numericalmethods/IntegrationMethod;DD)D\n" +
            "computePARmicromolesPerMeterSquaredPerSeconds,([D[DDDLcom/ralvadex/spam/numericalmethods/IntegrationMethod;DD)D\n" +
            "computePARmicromoles,([D[DLcom/ralvadex/spam/numericalmethods/IntegrationMethod;DD)D\n" +
            "computePARmicromolesPerMeterSquaredPerSeconds,([D[DLcom/ralvadex/spam/numericalmethods/IntegrationMethod;DD)D\n";
}
