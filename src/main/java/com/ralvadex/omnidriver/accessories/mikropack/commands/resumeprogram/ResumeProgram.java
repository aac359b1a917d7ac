/*
 * Declares one operation that acts on a given node and may throw IOException.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.resumeprogram;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

public interface ResumeProgram {
	
	public void resumeProgram(Node node) throws IOException;

}
