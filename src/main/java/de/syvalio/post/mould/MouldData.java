package de.syvalio.post.mould;

import de.syvalio.post.Config;
import de.syvalio.post.PostData;
import de.syvalio.post.gui.model.ResultsXYDataset;
import de.syvalio.post.util.Formats;
import de.syvalio.post.wufi1d.UpdateListener;
import de.syvalio.types.wufi1d.ClimateDataType;
import de.syvalio.util.DateUtil;

import java.awt.Color;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentLinkedQueue;

import javafx.beans.InvalidationListener;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;

import javax.swing.SwingUtilities;
import javax.swing.tree.MutableTreeNode;

import org.jfree.data.time.WufiMillisecond;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One case of Mould Index: its case type with the climate, and the mould growth index computed from them again
 * whenever the climate or the inputs change. The result's dataset also shows the series of the partner cases.
 */
public class MouldData implements PostData {

	private static final Logger logger = LoggerFactory.getLogger(MouldData.class);

	private final MouldCaseType caseType;
	private final ResultsXYDataset dataset;
	/**
	 * A concurrent queue, so listeners can be added or removed from other threads while compute()
	 * walks the queue; iterating it never throws ConcurrentModificationException.
	 */
	private final Collection<UpdateListener> updateListeners = new ConcurrentLinkedQueue<>();
	private final List<MouldData> partners = new ArrayList<>();
	private final IntegerProperty usedAxis = new SimpleIntegerProperty();
	/**
	 * The listeners are kept in fields so that removeListeners() removes the very instances that
	 * were added. A new lambda there would match nothing.
	 */
	private final InvalidationListener computeListener = o -> compute();
	private final InvalidationListener startTimeListener = o -> updateStartTime();
	private final InvalidationListener legendListener = o -> {
		getDataset().setName(getCaseType().getName());
		getDataset().setLegend(getCaseType().getName());
	};
	private MutableTreeNode treeNode;
	private String backup;
	private List<ClimateDataType> climateBackup;
	/**
	 * Volatile because it is written on the event thread and getMaximum() may be read from any
	 * thread.
	 */
	private volatile double maximum;

	/**
	 * Creates the case and computes its mould growth index.
	 *
	 * @param caseType the case
	 */
	public MouldData(MouldCaseType caseType) {
		this.caseType = caseType;
		// A case without a colour is drawn in black.
		Color color = Objects.requireNonNullElse(caseType.getColor(), Color.BLACK);
		dataset = new ResultsXYDataset(1, caseType.getName(), new Color[] { color });
		caseType.getData().observableItems().addListener(computeListener);
		caseType.sensitivityProperty().addListener(computeListener);
		caseType.startDateProperty().addListener(startTimeListener);
		caseType.nameProperty().addListener(legendListener);
		usedAxis.bind(Config.getInstance().usedAxes());
		// Switching the axis scaling moves the start time between the hour axis and the date axis.
		usedAxis.addListener(startTimeListener);
		updateStartTime();
		compute();
		// Taken after the first compute, so a newly created case counts as unchanged.
		resetHasProjectChanged();
	}

	/**
	 * @return the dataset of the mould growth index with the partner cases' series
	 */
	public ResultsXYDataset getDataset() {
		return dataset;
	}

	/**
	 * @return the highest mould growth index of the climate
	 */
	public double getMaximum() {
		return maximum;
	}

	/**
	 * @return the number of hourly values of the mould growth index
	 */
	public int getLength() {
		return dataset.time.size();
	}

	/**
	 * Sets the time of the dataset's first value: 0 for the hour axis, else the case's start date on the chart time.
	 */
	private void updateStartTime() {
		long start = 0;
		if (usedAxis.get() != Config.DEFAULT_AXIS) {
			try {
				// A missing start date (null) or one that does not parse falls back to the initial
				// date.
				start = Formats.parse(caseType.getStartDate()).getTime();
			} catch (ParseException | NullPointerException e) {
				start = DateUtil.getInitialDate().getTime();
			}
			start -= WufiMillisecond.EPOCH_OFFSET;
		}
		dataset.setStartTime(start);
		dataset.fireDatasetChanged();
	}

	/**
	 * Computes the mould growth index of the climate and hands it to the dataset on the event thread.
	 */
	private void compute() {
		for (UpdateListener listener : updateListeners) {
			listener.calcStarted();
		}
		// Copied so that the update below pairs index[i] with the same climate entries the index
		// was computed from, even if the live list changes before it runs. The index must not be
		// longer than the climate.
		List<ClimateDataType> climate = new ArrayList<>(getClimateData());
		double[] index = MouldGrowthModel.compute(climate, caseType.sensitivityProperty().get());
		Runnable update = () -> {
			dataset.time.clear();
			dataset.data.get(0).clear();
			for (int i = 0; i < index.length; i++) {
				dataset.time.add((double) climate.get(i).getTime());
				dataset.data.get(0).add(index[i]);
			}
			// An empty climate gives a maximum of 0.
			maximum = Arrays.stream(index).max().orElse(0);
			dataset.fireDatasetChanged();
			for (UpdateListener listener : updateListeners) {
				listener.calcFinished(true);
			}
		};
		// invokeAndWait may not be called on the event thread, so the update runs directly there.
		// Otherwise compute() blocks until the dataset is updated. If the wait is interrupted or
		// the update fails, the error is only logged and calcFinished is not called.
		if (SwingUtilities.isEventDispatchThread()) {
			update.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(update);
			} catch (InterruptedException | InvocationTargetException e) {
				logger.error(e.getMessage(), e);
			}
		}
	}

	@Override
	public void setClimateData(List<ClimateDataType> climateData) {
		// setAll replaces the items in one change, so compute() runs once.
		caseType.getData().observableItems().setAll(new ArrayList<>(climateData));
	}

	@Override
	public List<ClimateDataType> getClimateData() {
		return caseType.getData().getItem();
	}

	@Override
	public boolean isClimateAssigned() {
		return !getClimateData().isEmpty();
	}

	@Override
	public MutableTreeNode getTreeNode() {
		return treeNode;
	}

	@Override
	public void setTreeNode(MutableTreeNode node) {
		treeNode = node;
	}

	@Override
	public void addData(PostData data) {
		// Partners must be MouldData; any other PostData throws ClassCastException.
		partners.add((MouldData) data);
		dataset.addDataset(((MouldData) data).dataset);
	}

	@Override
	public void removeData(PostData data) {
		partners.remove(data);
		dataset.removeDataset(((MouldData) data).dataset);
	}

	@Override
	public void removeAllData() {
		// Iterates over a copy because removeData() changes the partner list.
		for (MouldData data : new ArrayList<>(partners)) {
			removeData(data);
		}
	}

	@Override
	public MouldCaseType getCaseType() {
		return caseType;
	}

	@Override
	public void abortCalculation() {
		// the computation runs at once on the caller's thread
	}

	@Override
	public void removeListeners() {
		caseType.getData().observableItems().removeListener(computeListener);
		caseType.sensitivityProperty().removeListener(computeListener);
		caseType.startDateProperty().removeListener(startTimeListener);
		caseType.nameProperty().removeListener(legendListener);
		usedAxis.unbind();
	}

	@Override
	public void addUpdateListener(UpdateListener listener) {
		updateListeners.add(listener);
	}

	@Override
	public void removeUpdateListener(UpdateListener listener) {
		updateListeners.remove(listener);
	}

	@Override
	public void removeUpdateListeners() {
		updateListeners.clear();
	}

	/**
	 * @return the inputs of the case that are saved in the project file, climate aside
	 */
	private String inputs() {
		// Turned into a string for the comparison with the backup; a null input shows as "null".
		return Arrays.asList(caseType.getName(), caseType.getComment(), caseType.getColor(), caseType.getStartDate(),
				caseType.getSensitivityId(), caseType.getExpositionId()).toString();
	}

	@Override
	public boolean hasProjectChanged() {
		return !inputs().equals(backup) || !getClimateData().equals(climateBackup);
	}

	@Override
	public void resetHasProjectChanged() {
		backup = inputs();
		// A snapshot, so later edits to the live list count as changes.
		climateBackup = List.copyOf(getClimateData());
	}
}
