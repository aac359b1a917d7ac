/*
 * Declares disableProgram(Node), the one operation implementers provide, which may throw
 * IOException.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.disableprogram;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

public interface DisableProgram {
     void disableProgram(Node node)
       throws IOException;
}
