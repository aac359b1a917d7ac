/*
 * Declares enableProgram(Node), the one operation implementers provide, which may throw
 * IOException.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.enableprogram;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

public interface EnableProgram {
     void enableProgram(Node node)
       throws IOException;
}
