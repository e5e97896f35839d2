/*
 * Holds one or more value series sampled on a shared list of hour timestamps and exposes them to
 * JFreeChart, followed by the series of any further datasets appended with addDataset. Global
 * series indexes run through this dataset's own series first and then through each added dataset
 * in insertion order. getDataset4Series and getIndexOfSeries turn a global index into the owning
 * dataset and its local index, and the data accessors go through them. Once a chart is attached
 * with setChart, adding, removing or recoloring datasets repaints the renderer at the same global
 * offsets, and fireDatasetChanged notifies the listeners of this dataset and of each added one.
 */
package de.syvalio.post.gui.model;

import it.unimi.dsi.fastutil.doubles.DoubleArrayList;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jfree.chart.JFreeChart;
import org.jfree.data.DomainOrder;
import org.jfree.data.general.DatasetChangeEvent;
import org.jfree.data.general.DatasetChangeListener;
import org.jfree.data.general.DatasetGroup;
import org.jfree.data.xy.XYDataset;

/**
 * {@link XYDataset} with a time index in h that can combine further datasets into one chart
 */
public class ResultsXYDataset implements XYDataset {
    /**
     * Timestamp in h
     */
    public List<Double> time = new DoubleArrayList();
    /**
     * Values in matching indexes of {@link #time}
     */
    public List<List<Double>> data = new ArrayList<>();

    DatasetGroup datasetGroup = new DatasetGroup();
    /**
     * A concurrent queue lets fireDatasetChanged iterate while listeners are added or removed
     * elsewhere; addChangeListener skips a listener that is already present.
     */
    private Collection<DatasetChangeListener> listeners = new ConcurrentLinkedQueue<>();
    /**
     * Number of series
     */
    protected int nSeries;
    private String[] legend;

    /**
     * Datasets combined into this chart; their series follow this dataset's own nSeries in list
     * order. Edits in addDataset and removeDataset hold dataSetLock.
     */
    protected List<ResultsXYDataset> dataSet = new ArrayList<>();

    protected JFreeChart chart;
    private String name;
    /**
     * Colors of the series
     */
    protected Color[] seriesColor;
    /**
     * Guards changes to dataSet and to the renderer colors tied to it; the splitted subclass also
     * reads values under it.
     */
    protected final Object dataSetLock = new Object();

    /**
     * Start timestamp in ms, 0 if the time is not absolute
     */
    protected long startTime;
    /**
     * Time difference to other data-sets in h
     */
    protected int diff;

    /**
     * Builds default legend texts and one empty value list per series, while time starts empty;
     * e.g. name "Load" with three series gives "Load", "Load 1" and "Load 2".
     */
    public ResultsXYDataset(int nSeries, String name, Color[] seriesColor) {
        this.nSeries = nSeries;
        this.name = name;
        this.seriesColor = seriesColor;
        legend = new String[nSeries];
        for (int i = 0; i < nSeries; i++) {
            if (i > 0)
                legend[i] = name + " " + i;
            else
                legend[i] = name;
        }
        for (int i = 0; i < nSeries; i++)
            data.add(new DoubleArrayList());
    }

    /**
     * Legend entries beyond nSeries are ignored, and a shorter array leaves the remaining default
     * texts in place. setStartTime runs before any dataset can be added, so diff stays 0 here.
     */
    public ResultsXYDataset(int nSeries, String name, long startTime, Color[] seriesColor, String[] legend) {
        this(nSeries, name, seriesColor);
        setStartTime(startTime);
        if (legend != null) System.arraycopy(legend, 0, this.legend, 0, Math.min(legend.length, nSeries));
    }


    /**
     * Uses the given list itself as time, so later changes to that list show in the chart. In this
     * signature the legends come before the colors, unlike the five-argument constructor.
     */
    @SuppressWarnings("SameParameterValue")
    public ResultsXYDataset(int nSeries, String name, long startTime, String[] legends, Color[] seriesColor, List<Double> givenXValues) {
        this(nSeries, name, startTime, seriesColor, legends);
        time = givenXValues;
    }

    /**
     * Empties the value lists of this dataset's own series, skipping local indexes found in
     * toIgnore; null clears them all. Timestamps and added datasets are left as they are.
     */
    public void clear(Set<Integer> toIgnore) {
        for (int i = 0; i < nSeries; i++)
            if (toIgnore == null || !toIgnore.contains(i))
                data.get(i).clear();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public DomainOrder getDomainOrder() {
        return DomainOrder.ASCENDING;
    }

    @Override
    public int getItemCount(int series) {
        ResultsXYDataset ds = getDataset4Series(series);

        // The count is the shortest of the owning dataset's value lists and its time list, so no
        // item lacks either a timestamp or a value. Time is always in the stream, so the minimum
        // always exists.
        return Stream.concat(ds.data.stream(), Stream.of(ds.time)).mapToInt(List::size).min().orElse(0);
    }

    @Override
    public Number getX(int series, int item) {
        return getXValue(series, item);
    }

    @Override
    public double getXValue(int series, int item) {
        ResultsXYDataset ds = getDataset4Series(series);
        int size = ds.time.size();
        // An item past the last timestamp resets a splitted dataset's window to indexes 0 through
        // 8760, notifies listeners and yields 0.
        if (size <= item) {
            if (ds instanceof ResultsXYDatasetSplitted) {
                ((ResultsXYDatasetSplitted) ds).setStartIndex(0);
                ((ResultsXYDatasetSplitted) ds).setEndIndex(8760);
            }
            ds.fireDatasetChanged();
            return 0;
        }

        // With startTime 0 the x value stays in hours; otherwise, e.g. startTime 1,000 ms and time
        // 2 h give 1,000 + 7,200,000 = 7,201,000 ms.
        double time = ds.time.get(item);
        // hours are converted to ms relative to the start timestamp
        return ds.startTime == 0 ? time : ds.startTime + time * 3_600_000;
    }

    @Override
    public Number getY(int series, int item) {
        return getYValue(series, item);
    }

    @Override
    public double getYValue(int series, int item) {
        ResultsXYDataset ds = getDataset4Series(series);
        int index = getIndexOfSeries(series);
        List<Double> v = ds.data.get(index);
        // A missing value reads as 0 instead of throwing.
        if (v.size() <= item) return 0;
        return v.get(item);
    }

    @Override
    public int getSeriesCount() {
        // Counts this dataset's own series plus those of each non-null added dataset.
        int ns = nSeries;
        for (ResultsXYDataset ds : dataSet)
            if (ds != null) ns += ds.nSeries;
        return ns;
    }


    @Override
    public Comparable<LegendItem> getSeriesKey(int series) {
        ResultsXYDataset ds = getDataset4Series(series);
        // The key carries the global series index, so two series with the same legend text still
        // get distinct keys.
        return new LegendItem(ds.legend[getIndexOfSeries(series)], series);
    }

    @Override
    public int indexOf(Comparable comparable) {
        // Text lookups search only this dataset's own legend and return a local index. Integer
        // keys are returned unchanged, LegendItem keys give their global index, and anything else
        // gives -1.
        String comp;
        if (comparable instanceof String) {
            comp = (String) comparable;
            for (int i = 0; i < legend.length; i++)
                if (comp.compareTo(legend[i]) == 0) return i;
        }
        if (comparable instanceof Integer) return (Integer) comparable;
        if (comparable instanceof LegendItem) return ((LegendItem) comparable).index;
        return -1;
    }

    /**
     * Walks the added datasets, subtracting each one's series count. E.g. with 2 own series and
     * added datasets of 3 and 4 series, index 6 becomes 4, then 1, and falls in the second added
     * dataset; an index past the total falls back to this.
     */
    public ResultsXYDataset getDataset4Series(int i) {

        if (i < nSeries) {
            return this;
        }
        i -= nSeries;
        for (ResultsXYDataset ds : dataSet) {
            if (i < ds.nSeries) {
                return ds;
            }
            i -= ds.nSeries;
        }
        return this;
    }

    /**
     * Mirrors getDataset4Series and returns the remainder, so index 6 in that example gives local
     * index 1. Past the total, the remainder is returned without any bound.
     */
    public int getIndexOfSeries(int i) {
        if (i < nSeries) return i;
        i -= nSeries;
        for (ResultsXYDataset ds : dataSet) {
            if (i < ds.nSeries) return i;
            i -= ds.nSeries;
        }
        return i;
    }

    @Override
    public void addChangeListener(DatasetChangeListener datasetChangeListener) {
        if (!listeners.contains(datasetChangeListener)) listeners.add(datasetChangeListener);
    }

    @Override
    public DatasetGroup getGroup() {
        return datasetGroup;
    }

    @Override
    public void removeChangeListener(DatasetChangeListener datasetChangeListener) {
        listeners.remove(datasetChangeListener);
    }

    @Override
    public void setGroup(DatasetGroup datasetGroup) {
        this.datasetGroup = datasetGroup;
    }


    public void fireDatasetChanged() {
        for (DatasetChangeListener listener : listeners)
            listener.datasetChanged(new DatasetChangeEvent(this, this));

        // Events always name this dataset as their source, even when sent to an added dataset's
        // listeners; added datasets are walked from last to first.
        for (int d = dataSet.size() - 1; d >= 0; d--) {
            ResultsXYDataset ds = dataSet.get(d);
            for (DatasetChangeListener listener : ds.listeners)
                listener.datasetChanged(new DatasetChangeEvent(this, this));
        }
    }

    public void addDataset(ResultsXYDataset ds) {
        // Null is ignored, and a dataset already present keeps its place.
        if (ds == null) return;

        synchronized (dataSetLock) {
            if (!dataSet.contains(ds)) dataSet.add(ds);

            if (chart != null) {
                // The offset is the global index of the dataset's first series, e.g. 2 own series
                // and one earlier added dataset of 3 give offset 5. Series beyond the color array
                // reuse its last color.
                int index = dataSet.indexOf(ds);
                int offset = nSeries;
                for (int i = 0; i < index; i++)
                    offset += dataSet.get(i).nSeries;


                for (int i = 0; i < ds.nSeries; i++)
                    if (i < ds.seriesColor.length)
                        chart.getXYPlot().getRenderer().setSeriesPaint(offset + i, ds.seriesColor[i]);
                    else
                        chart.getXYPlot().getRenderer().setSeriesPaint(offset + i, ds.seriesColor[ds.seriesColor.length - 1]);
            }
        }
    }

    public void removeDataset(ResultsXYDataset ds) {
        synchronized (dataSetLock) {
            dataSet.remove(ds);

            // Removal shifts later datasets down, so all remaining added series are repainted
            // starting at offset nSeries. The change event is fired after the lock is released.
            if (chart != null) {
                int offset = nSeries;
                for (ResultsXYDataset ds2 : dataSet) {
                    for (int i = 0; i < ds2.nSeries; i++)
                        chart.getXYPlot().getRenderer().setSeriesPaint(offset + i, ds2.seriesColor[Math.min(i, ds2.seriesColor.length - 1)]);
                    offset += ds2.nSeries;
                }
            }
        }
        fireDatasetChanged();
    }

    /**
     * Only this dataset's own colors are applied here, by series index; datasets added before this
     * call keep whatever paint the renderer already had.
     */
    public void setChart(JFreeChart chart) {
        this.chart = chart;

        for (int i = 0; i < seriesColor.length; i++) {
            chart.getXYPlot().getRenderer().setSeriesPaint(i, seriesColor[i]);
        }
    }

    /**
     * Gives every one of this dataset's own series the same legend text, then notifies listeners.
     */
    public void setLegend(String newValue) {
        for (int i = 0; i < legend.length; i++)
            legend[i] = newValue;
        fireDatasetChanged();
    }

    /**
     * Sets the start timestamp in ms and the difference in h to the earliest added dataset
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
        // diff becomes the whole hours between this start and the earliest start among added
        // datasets, e.g. 0 and 7,200,000 ms give 2. With no added datasets, diff keeps its value.
        if (!dataSet.isEmpty()) {
            long minST = Long.MAX_VALUE;
            for (ResultsXYDataset ds : dataSet) minST = Math.min(ds.startTime, minST);
            if (minST == Long.MAX_VALUE) diff = 0;
            else
                diff = (int) Math.min(Math.abs(minST - startTime) / 3_600_000, Integer.MAX_VALUE);
        }
    }

    public double getStepSize() {
        return getStepSize(0);
    }

    /**
     * Get step size in h for a given series e.g. (<i>0</i>)
     */
    public double getStepSize(int i) {
        double stepSize = 1;
        ResultsXYDataset ds = getDataset4Series(i);
        // The step is taken from the first two timestamps of the owning dataset, so even spacing
        // is assumed; fewer than two timestamps give 1 h.
        if (ds.time.size() > 1) {
            stepSize = (ds.time.get(1) - ds.time.get(0));
        }
        return stepSize;
    }

    /**
     * Difference of the start time to the first series in h
     */
    public int getStartDelta(int series) {
        if (series == 0) return 0;
        ResultsXYDataset ds = getDataset4Series(series);
        ResultsXYDataset ds0 = getDataset4Series(0);
        // Whole hours, truncated toward zero, between the owning dataset's start and the start of
        // series 0, which is always this dataset; e.g. 5,400,000 ms gives 1. A start of 0
        // (relative time) gives 0.
        return ds.startTime != 0 ? (int) ((ds.startTime - ds0.startTime) / 3_600_000) : 0;
    }

    /**
     * Here this equals getStartDelta; the splitted subclass also subtracts the hours already
     * scrolled past.
     */
    public int getDelta(int series) {
        return getStartDelta(series);
    }


    /**
     * Recolors this dataset's own series in place and on the chart, then recolors each added
     * dataset's series at their global offsets.
     */
    public void setColor(Color color) {
        for (int i = 0; i < seriesColor.length; i++)
            seriesColor[i] = color;
        for (int i = 0; chart != null && i < seriesColor.length; i++)
            chart.getXYPlot().getRenderer().setSeriesPaint(i, seriesColor[i]);

        for (ResultsXYDataset ds : dataSet)
            ds.setColor(color, this);
    }

    /**
     * Writes the color into the added dataset's array and into the renderer only while a chart is
     * set; the offset is found as in addDataset.
     */
    private void setColor(Color color, ResultsXYDataset ds) {
        synchronized (dataSetLock) {
            if (chart != null) {
                int index = dataSet.indexOf(ds);
                int offset = nSeries;
                for (int i = 0; i < index; i++)
                    offset += dataSet.get(i).nSeries;


                for (int i = 0; i < ds.nSeries; i++) {
                    ds.seriesColor[i] = color;
                    chart.getXYPlot().getRenderer().setSeriesPaint(offset + i, color);
                }
            }
        }
    }

    /**
     * Series key with the legend text, ordered by series index
     */
    private static final class LegendItem implements Comparable<LegendItem> {
        private final String legend;
        private final int index;

        @Override
        public int compareTo(@NotNull LegendItem li) {
            //order by series index, then by legend text
            if (index == li.index)
                return legend.compareTo(li.legend);
            return index < li.index ? -1 : 1;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof LegendItem)) return false;

            LegendItem that = (LegendItem) o;

            // Equal when both the index and the legend text match, with two null texts counting as
            // equal; hashCode combines the same two fields.
            return index == that.index && (legend != null ? legend.equals(that.legend) : that.legend == null);
        }

        @Override
        public int hashCode() {
            int result = legend != null ? legend.hashCode() : 0;
            result = 31 * result + index;
            return result;
        }

        public LegendItem(String legend, int index) {
            this.legend = legend;
            this.index = index;
        }

        @Override
        public String toString() {
            // A null legend prints as empty text.
            if (legend == null) return "";
            return legend;
        }
    }
}
