package com.ralvadex.spam.advancedprocessing.colorspaces;

/**
 * Chromaticity coordinates x, y, z, one of the color spaces that ColorSpaceDescriptor lists by
 * class name. The x, y, z values themselves come from CIEColor (getLittleX/Y/Z).
 */
public class xyz_Color extends ColorSpaceDescriptor {
}
