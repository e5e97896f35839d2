/*
 * Abstract base for result panels that turns a collection of ExportResult series into a delimited
 * text table. The table can go to a file or to the system clipboard. Subclasses supply the series
 * through currentResult and allResults. copyData builds the table for both paths: tab-separated
 * for the clipboard, and semicolon-separated with a UTF-8 byte order mark for files. exportAsFile
 * repeats the save dialog until a write succeeds or the user cancels, and it stores the chosen
 * directory in Config.
 */
package de.syvalio.post.gui;

import de.syvalio.gui.translation.Translator;
import de.syvalio.post.Config;
import de.syvalio.post.gui.model.ResultsXYDataset;
import de.syvalio.post.gui.model.ResultsXYDatasetSplitted;
import de.syvalio.post.gui.util.GuiUtil;
import de.syvalio.unit.UnitDescriptions;

import java.awt.BorderLayout;
import java.awt.LayoutManager;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ResultsPane extends JPanel {
	private static final Logger LOG = LoggerFactory.getLogger(ResultsPane.class);
	private static final long serialVersionUID = -5024038889533642885L;

	
	protected ResultsPane(){
		this(new BorderLayout(2,2));
	}
	protected ResultsPane(LayoutManager layout) {
		super(layout);
	}

	/**
	 * Answering No to the overwrite prompt reopens the chooser with that file preselected. Cancel
	 * or closing the prompt ends the loop. After an IOException, OK in the error dialog opens the
	 * chooser again, while Cancel or closing the dialog stops.
	 */
	protected void exportAsFile(Collection <ExportResult> datasets) {
		JFileChooser fc = new JFileChooser(Config.getInstance().getLastExportDir());
		File file = null;
		boolean askAgain = true;
		do {
			if(file!=null) {
				fc.setSelectedFile(file);		
			}
			if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
				file = fc.getSelectedFile();
				if (file.exists()) {
					int ret = GuiUtil.showOverwriteDialog(this);
					if (ret == JOptionPane.CANCEL_OPTION || ret == JOptionPane.CLOSED_OPTION) {
						askAgain = false;
						continue;
					} else if (ret == JOptionPane.NO_OPTION) {
						// ask for another file
						continue;
					}
				}
				// The directory is stored before the write, so it is kept even when the write
				// fails.
				Config.getInstance().setLastExportDir(file.getParent());
				try {
					exportData(file,datasets);
					askAgain = false;
				} catch (IOException e) {
					LOG.error(e.getMessage(), e);
					int ret = JOptionPane.showConfirmDialog(this, e.getLocalizedMessage(), Translator.translate("error"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE);
					if (ret == JOptionPane.CANCEL_OPTION || ret == JOptionPane.CLOSED_OPTION) {
						askAgain = false;
					}
				}
			} else {
				askAgain = false;
			}
		} while (askAgain);
	}
	
	protected abstract Collection<ExportResult> currentResult();
	protected abstract Collection<ExportResult> allResults();
	
	protected void copyToClipboard(Collection <ExportResult> datasets) {
		StringSelection stringSelection = new StringSelection(String.valueOf(copyData("\t",datasets)));
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		clipboard.setContents(stringSelection, stringSelection);
	}
	private void exportData(File file, Collection <ExportResult> datasets) throws IOException {
		try (BufferedWriter bw = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
			// The byte order mark lets programs that read the file detect the UTF-8 encoding.
			bw.append("\ufeff");		
			bw.append(copyData(";",datasets));
		}
	}
	protected CharSequence copyData(String columnSeparator, Collection <ExportResult> datasets) {

		// Values are formatted in the system locale with 3 to 6 fraction digits, rounding half up
		// and no grouping. For example, 1.5 gives "1.500" and 0.1234567 gives "0.123457" under a
		// point-decimal locale. nullToString is zero in this format.
		NumberFormat nf = DecimalFormat.getInstance(Config.SYSTEM_LOCALE);
		nf.setRoundingMode(RoundingMode.HALF_UP);
		nf.setMaximumFractionDigits(6);
		nf.setMinimumFractionDigits(3);
		nf.setGroupingUsed(false);
		String nullToString = nf.format(0);

		// Each series is one column. nItems[k] holds {item count, start offset}, and the offset is
		// non-zero only for ResultsXYDatasetSplitted.
		int count = datasets.stream().mapToInt(ExportResult::getMaxLoop).sum();
		// per column: item count and start index
		int[][] nItems = new int[count][2];
		int maxItems = 0;
		List<Double> timeCol = null;

		int k =0;
		for(ExportResult exportResult: datasets) {
			ResultsXYDataset d = exportResult.getDataset();
			for (int j = 0; j < exportResult.getMaxLoop(); j++) {
				nItems[k][0] = d.getItemCount(j);
				if(d instanceof ResultsXYDatasetSplitted) {
					nItems[k][1]  = ((ResultsXYDatasetSplitted)d).getStartIndex();
				}
				// Without exportAll, a column spans its count plus its offset. The time column
				// comes from the series with the largest span, and on ties the first one found
				// wins.
				int items = exportResult.isExportAll() ? nItems[k][0] : nItems[k][0] + nItems[k][1];
				if (items > maxItems) {
					// the time of the longest curve
					maxItems = items;
					timeCol = d.getDataset4Series(j).time;
				}
				k++;
			}
		}

		StringBuilder appendable = new StringBuilder(maxItems*8*count);
		StringBuilder sb = new StringBuilder(128);
		int m=0;
		for(ExportResult exportResult: datasets) {
			// Writes two header lines. The first holds the short hour unit and then each series
			// key. The second holds the full hour unit and then the dataset name for each column.
			// m only keeps the time heading from being written more than once.
			if(m==0) {
				appendable.append(UnitDescriptions.name(UnitDescriptions.HOUR));
				sb.append(UnitDescriptions.full(UnitDescriptions.HOUR));	
			}
			ResultsXYDataset d = exportResult.getDataset();
			int maxLoop = exportResult.getMaxLoop();
			for (int j = 0; j <maxLoop; j++) {
				appendable.append(columnSeparator).append(d.getSeriesKey(j));
				sb.append(columnSeparator).append(d.getName());
				m++;
			}
		}
		appendable.append(Config.NEWLINE);
		appendable.append(sb.append(Config.NEWLINE));

		for (int i = 0; i < maxItems; i++) {
			int column = 0;
			// The time comes from the longest curve, or from the row index when no column was
			// found. It is appended with StringBuilder.append(double), not with nf.
			double time = timeCol == null ? i : timeCol.get(i);
			appendable.append(time);
			for(ExportResult exportResult: datasets) {
				ResultsXYDataset d = exportResult.getDataset();
				int maxLoop = exportResult.getMaxLoop();
				for (int j = 0; j <maxLoop; j++) {
					// Example with offset 2 and count 3: rows 0 and 1 print zero, rows 2 to 4
					// print y values 0 to 2, and row 5 onward print empty cells.
					if (i < nItems[column][1]) {
						appendable.append(columnSeparator).append(nullToString);
					}else if (i >= nItems[column][0] + nItems[column][1]) {
						appendable.append(columnSeparator);
					}else {
						double y = d.getYValue(j,i - nItems[column][1]);
						appendable.append(columnSeparator).append(nf.format(y));
					}
					column++;
				}	
			}
			appendable.append(Config.NEWLINE);
		}
		return appendable;
	}

}
