/*
 * Checks that a value counts in the first class whose upper limit it stays below: 0.01 goes to
 * 0.025, and 10 and 20 reach no limit, so the shares are sixths.
 */
package de.syvalio.post.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

/** Corrosion values sorted into the classes of the corrosion frequency. */
class CorrosionFrequencyTest {

	@Test
	void sortsValuesIntoTheClassBelowTheirUpperLimit() {
		Frequency f = Frequency.calcCorrosionFrequency(new double[] { 0.005, 0.01, 0.03, 0.049, 0.8, 9.9, 10, 20 });
		assertArrayEquals(new Double[] { 0.01, 0.025, 0.05, 0.075, 0.1, 0.25, 0.5, 0.75, 1.0, 2.5, 5.0, 10.0 }, f.getX());
		assertArrayEquals(new Double[] { 1 / 6d, 1 / 6d, 2 / 6d, 0d, 0d, 0d, 0d, 0d, 1 / 6d, 0d, 0d, 1 / 6d }, f.getY());
	}
}
