package com.ralvadex.omnidriver.features.boardtemperature;

import java.io.IOException;

/**
 *   Internal interface to access board temperature feature.
 *
 */
public interface BoardTemperature
{
   /**
    * Implementations read the on-board sensor over USB and report USB or reply failures as
    * IOException.
    */
   public double getBoardTemperatureCelsius() throws IOException;
}
