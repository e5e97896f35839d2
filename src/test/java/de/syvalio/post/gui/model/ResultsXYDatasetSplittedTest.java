/*
 * Checks that a start index shortens the series and shifts each value by the one at that index.
 */
package de.syvalio.post.gui.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;

import org.junit.jupiter.api.Test;

/** A window of results shown from its start index, relative to the value there. */
class ResultsXYDatasetSplittedTest {

	@Test
	void showsValuesRelativeToItsStartIndex() {
		ResultsXYDatasetSplitted ds = new ResultsXYDatasetSplitted(1, "case", new Color[] { Color.RED });
		for (int h = 0; h < 100; h++) {
			ds.time.add((double) h);
			ds.data.get(0).add(5.0 + 2 * h);
		}
		ds.setStartIndex(10);
		assertEquals(90, ds.getItemCount(0));
		assertEquals(10, ds.getXValue(0, 0));
		assertEquals(0, ds.getYValue(0, 0));
		// Item 7 is hour 17: 5 + 2·17 = 39, minus 25 at hour 10, gives 14. Item 90 lies past the
		// end and gives 0.
		assertEquals(14, ds.getYValue(0, 7));
		assertEquals(0, ds.getYValue(0, 90));

		ds.setStartIndex(40);
		assertEquals(60, ds.getItemCount(0));
		assertEquals(45, ds.getXValue(0, 5));
		assertEquals(10, ds.getYValue(0, 5));
		assertEquals(40, ds.getStartIndex());
	}
}
