/*
 * Contract for sending the digital-output command to one addressed node; sending may throw
 * IOException.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.setdigitaloutput;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

public interface SetDigitalOutput {
    public void setDigitalOutput(Node address) throws IOException;
}
