package com.ralvadex.omnidriver.guisupport.features.exposureimage;

/**
 * Listener for exposure image pixel pick events.
 *
 */
public interface PixelPickListener {
    /**
     * Invoked when a user "picks" a pixel in the exposure image panel.
     *
     * @param column the column that was picked
     * @param row the row that was picked
     */
    public void pixelPicked(int column, int row);
	
}
