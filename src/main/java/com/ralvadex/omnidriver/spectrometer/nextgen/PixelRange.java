/*
 * Holds an inclusive pixel span and its length.
 */
package com.ralvadex.omnidriver.spectrometer.nextgen;

public class PixelRange {
    protected int pixels;
    protected int start;
    protected int finish;

    public PixelRange(int start, int finish) {
        this.start = start;
        this.finish = finish;
        // Inclusive count: start 10 and finish 19 give 10 pixels, and start equal to finish gives
        // 1.
        pixels = finish - start + 1;
    }

    public int getPixels() {
        return pixels;
    }

    public int getStartPixel() {
        return start;
    }

    public int getFinishPixel() {
        return finish;
    }

}
