package com.ralvadex.omnidriver.features.errorprovider;

/**
 * Getting the gating mode integration time
 */
public interface GatingErrorProvider extends ErrorProvider
{

	/**
	 * Integration times below this value mean the spectrometer is in gated mode.
	 */
	public int getGatingModeIntegrationTime();

}
