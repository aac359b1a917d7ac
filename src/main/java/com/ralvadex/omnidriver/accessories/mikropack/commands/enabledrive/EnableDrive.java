/*
 * Declares enableDrive(Node), the one operation implementers provide, which may throw IOException.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.enabledrive;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

public interface EnableDrive {
     void enableDrive(Node node)
       throws IOException;
}
