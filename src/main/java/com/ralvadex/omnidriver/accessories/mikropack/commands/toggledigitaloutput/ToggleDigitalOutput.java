package com.ralvadex.omnidriver.accessories.mikropack.commands.toggledigitaloutput;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

/**
 * Interface for the MikroPack (Faulhaber) command that toggles the
 * digital output of a node. The command is sent without waiting for a
 * response value.
 *
 * @see com.ralvadex.omnidriver.interfaces.GUIProvider
 * @see ToggleDigitalOutputImpl
 */

public interface ToggleDigitalOutput {
  /**
   * Sends the toggle command to the given node and returns once it is sent; no reply value is
   * read.
   */
  public void toggleDigitalOutput(Node n) throws IOException;
}
