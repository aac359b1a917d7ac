/*
 * Sets up the inherited command-only base with a serial port and the fixed text RESUME.
 * resumeProgram forwards the node to the inherited sendCommandOnly, and any IOException reaches
 * the caller.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.resumeprogram;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandOnly;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class ResumeProgramImpl extends FaulhaberCommandOnly
		implements ResumeProgramGUIProvider {

	public ResumeProgramImpl(UniRS232 serPort) throws IOException {
		super(serPort);
		// The constructor's IOException can only come from super; this assignment follows it.
		commandBase = new String("RESUME");
	}

    public void resumeProgram(Node node) throws IOException
    {
        sendCommandOnly(node);
    }

    private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\nresumeProgram,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n";

}
