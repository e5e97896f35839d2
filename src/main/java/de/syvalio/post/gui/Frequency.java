package de.syvalio.post.gui;

public class Frequency {
	private Double[] x;
	private Double[] y;

	/**
	 * Histogram of about ten bins with a rounded bin width. y holds the fraction of values per
	 * bin. values must not be empty, since values[0] is read when the length is at most 1.
	 */
	public static Frequency calcFrequency(double[] values) {
		Frequency result = new Frequency();
		int numberOfIntervals = 10;
		double maximum = Long.MIN_VALUE;
		double minimum = Long.MAX_VALUE;
		if (values.length > 1) {
			for (int i = 0; i < values.length; i++) {
				if (values[i] > maximum) {
					maximum = values[i];
				}
				if (values[i] < minimum) {
					minimum = values[i];
				}
			}
		} else {
			// A single value gets a range of 1 so the bin width is not zero.
			maximum = values[0] + 0.5;
			minimum = values[0] - 0.5;
		}
		double interval = (maximum - minimum) / numberOfIntervals;
		// Rounds the width up to the next step in this list. Widths of 50 and above stay as
		// computed. For example, values 3.7 to 10.2 give 0.65, which becomes 1.
		if (interval < 0.05) {
			interval = 0.05;
		} else if (interval < 0.1) {
			interval = 0.1;
		} else if (interval < 0.25) {
			interval = 0.25;
		} else if (interval < 0.5) {
			interval = 0.5;
		} else if (interval < 1) {
			interval = 1;
		} else if (interval < 2) {
			interval = 2;
		} else if (interval < 5) {
			interval = 5;
		} else if (interval < 10) {
			interval = 10;
		} else if (interval < 25) {
			interval = 25;
		} else if (interval < 50) {
			interval = 50;
		}
		// whole intervals; the small epsilon keeps values on a bin edge out of the bin below
		minimum = Math.floor(minimum / interval + 1e-9) * interval;
		// Continuing the example: minimum 3 and floor(7.2)+1 = 8 bins starting at 3, 4, ..., 10.
		numberOfIntervals = (int) Math.floor((maximum - minimum) / interval + 1e-9) + 1;
		result.x = new Double[numberOfIntervals];
		result.y = new Double[numberOfIntervals];
		for (int i = 0; i < numberOfIntervals; i++) {
			// Bin starts are rounded to two decimals for display only. Counting below uses the
			// unrounded minimum.
			result.x[i] = Math.round((minimum + i * interval) * 100) / 100.0;
			result.y[i] = 0.0;
		}
		int total = 0;
		for (double value : values) {
			int index = (int) Math.floor((value - minimum) / interval + 1e-9);
			if (index >= 0 && index < numberOfIntervals) {
				result.y[index]++;
				total++;
			}
		}
		for (int i = 0; i < result.y.length; i++) {
			result.y[i] /= total;
		}
		return result;
	}

	/**
	 * Each value is counted in the first bin whose upper limit is greater than it, so 0.03 falls
	 * in the 0.05 bin. Values of 10 or more are not counted and do not enter total.
	 */
	public static Frequency calcCorrosionFrequency(double[] corrosion) {
		Frequency result = defaultCorrosionFrequency();
		int total = 0;

		for (double aCorrosion : corrosion) {
			for (int intervalIndex = 0; intervalIndex < result.x.length; intervalIndex++) {
				if (aCorrosion < result.x[intervalIndex]) {
					result.y[intervalIndex]++;
					total++;
					break;
				}
			}
		}
		for (int i = 0; i < result.y.length; i++) {
			result.y[i] /= total;
		}
		return result;
	}

	public static Frequency defaultCorrosionFrequency() {
		Frequency result = new Frequency();
		// Upper bin limits, ascending. The first-match search above depends on this order.
		double[] interval = {0.01,0.025,0.05,0.075,0.1,0.25,0.5,0.75,1,2.5,5,10};
		result.x = new Double[interval.length];
		result.y = new Double[interval.length];
		for (int i = 0; i < interval.length; i++) {
			result.x[i] = interval[i];
			result.y[i] = 0.0;
		}
		return result;
	}

	public Double[] getX() {
		return x;
	}

	public Double[] getY() {
		return y;
	}

}
