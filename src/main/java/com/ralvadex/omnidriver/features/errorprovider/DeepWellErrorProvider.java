/*
 * Deep well error source exposing the minimum integration time and registration of
 * acquisition-property listeners.
 */
package com.ralvadex.omnidriver.features.errorprovider;

import com.ralvadex.omnidriver.interfaces.AcquisitionPropertiesListener;

/**
 * Getting the deep well mode minimum integration time
 */
public interface DeepWellErrorProvider extends ErrorProvider
{

	/**
	 * DeepWellErrorProviderImpl reads this once at construction; in deep well mode, checked times
	 * below it flag error 16.
	 */
	public int getDeepWellMinimumIntegrationTime();

	public void addAcquisitionPropertiesListener(AcquisitionPropertiesListener aPL);

	public void removeAcquisitionPropertiesListener(AcquisitionPropertiesListener aPL);

}
