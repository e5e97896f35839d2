/*
 * Shows a scrollable window of the combined series: startIndex shifts which stored item becomes
 * item 0, and y values are reported relative to the value at that index. setStartIndex and
 * setEndIndex take hours and convert them into item indexes for this dataset and for each added
 * splitted dataset, using each one's step size and start time. They also set changed, so getYValue
 * re-reads the base value lazily. The x and y reads cast the owning dataset, so they expect every
 * combined dataset to be of this type.
 */
package de.syvalio.post.gui.model;

import java.awt.Color;
import java.util.List;

public class ResultsXYDatasetSplitted extends ResultsXYDataset {

    /**
     * First index of shown results
     */
    public int startIndex = 0;
    /**
     * Set from whichever series getYValue reads first after changed is set, then subtracted from
     * every series of this dataset.
     */
    public double startValue = 0;
    /**
     * Item index where the window ends; it is read back only through getEndIndex, clamped to the
     * stored items.
     */
    private int endIndex = 0;
    /**
     * @see #getYValue(int, int)
     */
    public boolean changed = true;

    public ResultsXYDatasetSplitted(int nSeries, String name, Color[] seriesColor) {
        super(nSeries, name, seriesColor);
    }

    public ResultsXYDatasetSplitted(int nSeries, String name, long startTime, String[] legend, Color[] seriesColor, List<Double> time) {
        super(nSeries, name, startTime, legend, seriesColor, time);
    }

    public ResultsXYDatasetSplitted(int nSeries, String name, long startTime, Color[] seriesColor, String[] legend) {
        super(nSeries, name, startTime, seriesColor, legend);
    }


    @Override
    public int getItemCount(int series) {
        int count = Integer.MAX_VALUE;

        ResultsXYDataset ds = getDataset4Series(series);
        // Own value lists are shortened by startIndex but time is counted whole, e.g. 100 values,
        // startIndex 30 and 100 timestamps give 70. With no value lists, the time size is
        // returned.
        for (List<Double> v : ds.data) {
            int index = 0;
            if (ds instanceof ResultsXYDatasetSplitted) index = ((ResultsXYDatasetSplitted) ds).startIndex;

            count = Math.min(v.size() - index, count);
        }
        return Math.max(Math.min(ds.time.size(), count), 0);
    }

    @Override
    public double getXValue(int series, int item) {
        return super.getXValue(series, item + ((ResultsXYDatasetSplitted) getDataset4Series(series)).startIndex);
    }

    @Override
    public double getYValue(int series, int item) {
        // The lock keeps the base value and the changed flag read and reset together.
        synchronized (dataSetLock) {
            ResultsXYDatasetSplitted ds = (ResultsXYDatasetSplitted) getDataset4Series(series);
            int index = getIndexOfSeries(series);
            List<Double> v = ds.data.get(index);
            if (v.size() <= item + ds.startIndex)
                return 0;
            // values are shown relative to the value at the start index
            if (ds.changed) {
                ds.startValue = v.get(ds.startIndex);
                ds.changed = false;
            }
            return v.get(item + ds.startIndex) - ds.startValue;
        }
    }

    /**
     * Begin of the shown data
     */
    public void setStartIndex(int index) {
        // This is the step size of series 0, which is this dataset.
        double stepSize = getStepSize();
        for (ResultsXYDataset ds : dataSet)
            if (ds instanceof ResultsXYDatasetSplitted) {
                ResultsXYDatasetSplitted rxy = (ResultsXYDatasetSplitted) ds;
                int localIndex = index;
                if (!rxy.time.isEmpty()) {
                    double localStepSize = rxy.getStepSize();
                    //convert to the step size of the added dataset
                    if (stepSize != 1)
                        localIndex /= localStepSize;
                    else
                        localIndex = (int) (index * stepSize / localStepSize);
                    // E.g. index 48 h with a local step of 0.25 h gives 192, and a start 2 h later
                    // than rxy's adds 2 / 0.25 = 8 items, giving 200; a negative result is raised
                    // to 0.
                    localIndex = (int) Math.max(localIndex + (int) ((startTime - rxy.startTime) / 3_600_000) / localStepSize, 0);//shift by the start time difference
                }

                rxy.startIndex = localIndex;
                rxy.changed = true;
            }

        int localIndex = index;
        if (time.size() > 1) {
            // Converts hours to items, e.g. 10 h at 0.5 h steps gives item 20.
            localIndex = (int) (index / stepSize);
        }
        startIndex = localIndex;
        changed = true;
    }

    /**
     * End of the shown data
     */
    public void setEndIndex(int index) {
        double stepSize = getStepSize();
        for (ResultsXYDataset ds : dataSet)
            if (ds instanceof ResultsXYDatasetSplitted) {
                ResultsXYDatasetSplitted rxy = (ResultsXYDatasetSplitted) ds;
                int localIndex = index;
                if (!rxy.time.isEmpty()) {
                    double localStepSize = rxy.getStepSize();
                    //convert to the step size of the added dataset
                    if (stepSize != 1)
                        localIndex /= localStepSize;
                    else
                        localIndex = (int) (index * stepSize / localStepSize);
                    localIndex = (int) Math.max(localIndex + (int) ((startTime - rxy.startTime) / 3_600_000) / localStepSize, 0);//shift by the start time difference
                }

                // A converted end that is not past one span of 8760 / step items is replaced by
                // rxy.startIndex plus that span, so the start from the latest setStartIndex is
                // used.
                rxy.endIndex = (localIndex <= 8760 / rxy.getStepSize()) ? (int) (rxy.startIndex + 8760 / rxy.getStepSize()) : localIndex;
                rxy.changed = true;
            }

        int localIndex = index;
        if (!time.isEmpty()) {
            localIndex = (int) (index / stepSize);
        }
        endIndex = localIndex;
        changed = true;
    }

    public int getStartIndex() {
        // Clamped to the last item counted by the base getItemCount, which ignores startIndex;
        // with no items this gives -1.
        return Math.min(startIndex, super.getItemCount(0) - 1);
    }

    public int getEndIndex() {
        return Math.min(endIndex, super.getItemCount(0) - 1);
    }

    @Override
    public int getDelta(int series) {
        // Hours between the series' start and this dataset's start, minus the hours already
        // scrolled past. E.g. starts 10 h apart, with startIndex 8 at 0.5 h steps, give 10 - 4 =
        // 6.
        if (series == 0) return 0;
        ResultsXYDataset ds = getDataset4Series(series);
        ResultsXYDataset ds0 = getDataset4Series(0);
        if (ds0 instanceof ResultsXYDatasetSplitted) {
            ResultsXYDatasetSplitted splitDs0 = (ResultsXYDatasetSplitted) ds0;
            return ds.startTime != 0 ? (int) ((ds.startTime - ds0.startTime) / 3_600_000d - splitDs0.getStartIndex() * ds0.getStepSize()) : 0;
        } else
            return 0;
    }
}
