/*
 * Declares disableDrive(Node), the one operation implementers provide, which may throw
 * IOException.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.disabledrive;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

public interface DisableDrive {
     void disableDrive(Node node)
       throws IOException;
}
