/*
 * Splits a time series into consecutive windows of length period and records each window's
 * minimum, maximum, mean and midpoint time.
 */
package de.syvalio.post.gui;

import java.util.ArrayList;

public class StatisticalData {

	private double time;
	private double min;
	private double max;
	private double avg;
	
	public double getTime() {
		return time;
	}
	public double getMin() {
		return min;
	}
	public double getMax() {
		return max;
	}
	public double getAvg() {
		return avg;
	}
	
	/**
	 * A window starts at its first sample and takes the following samples whose time is less than
	 * start plus period; its reported time is start + period/2. For example, times 0,1,2,3 with
	 * data 4,2,6,8 and period 2 give {time 1, min 2, max 4, avg 3} and {time 3, min 6, max 8, avg
	 * 7}. Empty arrays throw at index 0.
	 */
	public static ArrayList<StatisticalData> computeStatistic(double [] time, double [] data, double period) {
		StatisticalData statisticalData = new StatisticalData();
		statisticalData.time 	= time[0];
		statisticalData.min 	= data[0];
		statisticalData.max 	= data[0];
		statisticalData.avg 	= data[0];

		double countValues = 1;
		ArrayList<StatisticalData> statisticalValues = new ArrayList<StatisticalData>();
		for(int i = 1; i < time.length; i++) {
			if(time[i] - statisticalData.time < period) {			
				if(statisticalData.min > data[i]) statisticalData.min = data[i];
				if(statisticalData.max < data[i]) statisticalData.max = data[i];
				statisticalData.avg = statisticalData.avg + data[i];
				countValues++;
			} else {
				statisticalData.avg = statisticalData.avg / countValues;
				statisticalData.time = statisticalData.time + period/2;
				statisticalValues.add(statisticalData);

				statisticalData = new StatisticalData();
				countValues = 1;
				statisticalData.time 	= time[i];
				statisticalData.min 	= data[i];
				statisticalData.max 	= data[i];
				statisticalData.avg 	= data[i];
				
			}
		}
		statisticalData.avg = statisticalData.avg / countValues;
		statisticalData.time = statisticalData.time + period/2;
		statisticalValues.add(statisticalData);
		return  statisticalValues;
	}

}
