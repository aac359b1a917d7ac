/*
 * Contract for sending the DIGOUT command to one addressed node; sending may throw IOException.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.setoutputdigital;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

public interface SetOutputDigital {
    public void setOutputDigital(Node address) throws IOException;
}
