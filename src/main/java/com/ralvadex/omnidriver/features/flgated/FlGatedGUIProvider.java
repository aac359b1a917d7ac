package com.ralvadex.omnidriver.features.flgated;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
 * <p>
 * Interface for generating a TTL signal with frequency determined from the
 * integration time setting.</br> The signal generated in PWM with the high
 * period equal to integration time and low period equal 1/3 of period of the
 * generated signal.
 * 
 */
public interface FlGatedGUIProvider extends FlGated, GUIProvider {

}
