/*
 * Joins the resume operation with GUIProvider in one interface type.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.resumeprogram;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface ResumeProgramGUIProvider extends ResumeProgram, GUIProvider {

}
