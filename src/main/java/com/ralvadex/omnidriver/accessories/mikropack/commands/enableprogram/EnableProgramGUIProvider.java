/*
 * Merges EnableProgram with GUIProvider into one type for implementers.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.enableprogram;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface EnableProgramGUIProvider extends EnableProgram, GUIProvider {
}
