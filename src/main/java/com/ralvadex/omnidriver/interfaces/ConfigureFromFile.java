/*
 * Lets an object load its configuration from a given File.
 */
package com.ralvadex.omnidriver.interfaces;

import java.io.File;
import java.io.IOException;

public interface ConfigureFromFile {
    public void getConfiguration(File configFile) throws IOException;
}
