package com.ralvadex.omnidriver.features.thermoelectric;

/**
 * Declares no methods. ThermoElectricImpl_QE65000 implements it and ThermoElectricImpl_NIR does
 * not.
 */
public interface ThermoElectricShowFanControl
{
// Marker interface for thermoelectric features that expose fan control
}
