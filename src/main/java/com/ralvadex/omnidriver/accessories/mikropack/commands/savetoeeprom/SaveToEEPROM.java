/*
 * Declares one operation that acts on a given node and may throw IOException.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.savetoeeprom;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

public interface SaveToEEPROM {
	
	public void saveToEEPROM(Node node) throws IOException;

}
