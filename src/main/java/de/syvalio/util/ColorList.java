package de.syvalio.util;

import java.awt.Color;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A fixed list of well distinguishable colours that hands out the colours not yet in use,
 * e.g. one for each case shown in a chart.
 */
public class ColorList {

	private static final List<Color> COLORS = Arrays.asList(
			new Color(0, 0, 255),
			new Color(255, 0, 0),
			new Color(0, 150, 0),
			new Color(255, 140, 0),
			new Color(160, 0, 160),
			new Color(0, 170, 170),
			new Color(140, 90, 40),
			new Color(255, 0, 255),
			new Color(100, 100, 100),
			new Color(150, 150, 0));

	private final Set<Color> used = new HashSet<>();

	/** Creates a list with all colours unused. */
	public ColorList() {
	}

	/**
	 * Answers the first colour of the list that is not yet used and marks it used. When all
	 * colours are used, all are made available again and the first one is answered.
	 *
	 * @return the colour
	 */
	public Color next() {
		for (Color color : COLORS) {
			if (used.add(color)) {
				return color;
			}
		}
		used.clear();
		used.add(COLORS.get(0));
		return COLORS.get(0);
	}

	/**
	 * Marks a colour as used (one that is not in the list changes nothing).
	 *
	 * @param color the colour that is in use
	 */
	public void useColor(Color color) {
		if (COLORS.contains(color)) {
			used.add(color);
		}
	}

	/** Makes all colours available again. */
	public void reset() {
		used.clear();
	}
}
