/*
 * Checks period statistics and value histograms on small series whose results can be worked out by
 * hand.
 */
package de.syvalio.post.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Period averages (StatisticalData) and value histograms (Frequency) of the climate dialog. */
class StatisticsTest {

	private static final double[] NINE_HOURS = { 0, 1, 2, 3, 4, 5, 6, 7, 8 };

	@Test
	void periodsGiveMidTimeMinimumMaximumAndAverage() {
		// Periods of four: values 1, 4, 2, 3 at hours 0 to 3 give time 2, min 1, max 4 and average
		// 2.5; values 8, 5, 7, 6 at hours 4 to 7 give time 6, min 5, max 8 and average 6.5.
		List<StatisticalData> stats = StatisticalData.computeStatistic(NINE_HOURS, new double[] { 1, 4, 2, 3, 8, 5, 7, 6, 9 }, 4);
		assertPeriod(stats.get(0), 2, 1, 4, 2.5);
		assertPeriod(stats.get(1), 6, 5, 8, 6.5);
	}

	@Test
	void lastPeriodIsKept() {
		// With eight values the second period of four is complete and must appear as the last
		// entry.
		List<StatisticalData> stats = StatisticalData.computeStatistic(Arrays.copyOf(NINE_HOURS, 8), new double[] { 1, 2, 3, 4, 5, 6, 7, 8 }, 4);
		assertEquals(2, stats.size());
		assertPeriod(stats.get(1), 6, 5, 8, 6.5);
	}

	@Test
	void frequenciesOfRoundIntervalsSumToOne() {
		// Classes of width 1 from 0 to 9: 0.2 and 0.4 make 2 of 5 values in class 0, and 9.9 falls
		// into the last class, 9.
		Frequency f = Frequency.calcFrequency(new double[] { 0.2, 0.4, 1.1, 3.7, 9.9 });
		assertArrayEquals(new Double[] { 0., 1., 2., 3., 4., 5., 6., 7., 8., 9. }, f.getX());
		assertArrayEquals(new Double[] { .4, .2, 0., .2, 0., 0., 0., 0., 0., .2 }, f.getY());
	}

	@Test
	void everyValueFallsIntoItsInterval() {
		Frequency top = Frequency.calcFrequency(new double[] { 0.0, 0.1 });
		assertArrayEquals(new Double[] { .5, 0., .5 }, top.getY());
		// Classes of width 0.1 from 0.3 to 0.9; 0.95 counts in the top class, 0.9.
		Frequency rh = Frequency.calcFrequency(new double[] { 0.3, 0.5, 0.7, 0.95 });
		assertArrayEquals(new Double[] { .3, .4, .5, .6, .7, .8, .9 }, rh.getX());
		assertArrayEquals(new Double[] { .25, 0., .25, 0., .25, 0., .25 }, rh.getY());
	}

	private static void assertPeriod(StatisticalData period, double time, double min, double max, double avg) {
		assertEquals(time, period.getTime());
		assertEquals(min, period.getMin());
		assertEquals(max, period.getMax());
		// Only the average carries a tolerance, as it comes from a division.
		assertEquals(avg, period.getAvg(), 1e-12);
	}
}
