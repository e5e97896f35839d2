/*
 * Holds RH_COLOR as dark green (RGB 0,127,0) and TEMP_COLOR as red.
 */
package de.syvalio.post.gui;

import java.awt.Color;

public class WUFIColors {

	public static Color RH_COLOR  = new Color(0,127,0);
	public static Color TEMP_COLOR = Color.RED;
}
