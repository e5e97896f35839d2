/*
 * Pairs a results dataset with a flag choosing whether all of its series are exported or just one;
 * getMaxLoop turns that flag into a series count.
 */
package de.syvalio.post.gui;

import de.syvalio.post.gui.model.ResultsXYDataset;

public class ExportResult {

	private final ResultsXYDataset dataset;
	private final boolean exportAll;

	public ExportResult(ResultsXYDataset dataset, boolean exportAll) {
		this.dataset = dataset;
		this.exportAll = exportAll;
	}

	public ResultsXYDataset getDataset() {
		return dataset;
	}

	public boolean isExportAll() {
		return exportAll;
	}

	public int getMaxLoop() {
		return exportAll ? dataset.getSeriesCount() : 1;
	}
}
