package de.syvalio.post.gui;

import de.syvalio.gui.translation.Translator;
import de.syvalio.post.Config;
import de.syvalio.post.gui.model.ClimateDataXYDataset;
import de.syvalio.post.gui.util.AbstractNumberAxis;
import de.syvalio.post.gui.util.MyNumberAxis;
import de.syvalio.post.gui.util.WufiDateSpinner;
import de.syvalio.post.util.Formats;
import de.syvalio.post.util.TextFileDataDialog;
import de.syvalio.post.util.TextFileInterpreter;
import de.syvalio.post.util.TextFileScanner;
import de.syvalio.types.wufi1d.ClimateDataType;
import de.syvalio.types.wufi1d.DefaultCaseType;
import de.syvalio.unit.UnitDescriptions;
import de.syvalio.util.DateUtil;
import de.syvalio.util.dnd.FileDrop;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.DoubleSummaryStatistics;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.xy.XYErrorRenderer;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.data.Range;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.time.WufiMillisecond;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYIntervalSeries;
import org.jfree.data.xy.XYIntervalSeriesCollection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClimateDialog extends JPanel
		implements ActionListener, ChangeListener {
	private static final long serialVersionUID = 3996085286581583634L;
	private static final Logger logger = LoggerFactory
			.getLogger(ClimateDialog.class);

	private final static int INDEX_TEMPERATURE = 0;
	private final static int INDEX_HUMIDITY = 1;
	private final DefaultCaseType<?, ?, ?, ?> caseType;
	private final ListProperty<ClimateDataType> cliData = new SimpleListProperty<>();
	private final ButtonTextField btf;
	private final JLabel hint;
	private final ChartPanel chartTAvg;
	private final ChartPanel chartRHAvg;
	private final XYDataset[] ds = { new ClimateDataXYDataset(),
			new ClimateDataXYDataset() };
	private final XYIntervalSeriesCollection dsTAvg = new XYIntervalSeriesCollection();
	private final XYIntervalSeriesCollection dsRHAvg = new XYIntervalSeriesCollection();
	private final DefaultCategoryDataset dsTFreq = new DefaultCategoryDataset();
	private final DefaultCategoryDataset dsRHFreq = new DefaultCategoryDataset();
	private final NumberFormat _format;
	private final Property<Date> dateProperty = new SimpleObjectProperty<>(
			DateUtil.getInitialDate());
	private final BooleanProperty isDateEditable = new SimpleBooleanProperty(
			true);
	private final IntegerProperty axisProperty = new SimpleIntegerProperty(
			Config.getInstance().getUsedAxis());
	private final ChartPanel chartPanel;

	public ClimateDialog(DefaultCaseType<?, ?, ?, ?> caseType, String[] hint)
			throws HeadlessException {
		this(caseType);
		// hint[0] is ignored here. With exactly two entries, hint[1] replaces the label text and
		// the file chooser is hidden. With three or more, hint[1] is taken as the data file path.
		if (hint != null && hint.length > 1 && !hint[1].isEmpty()) {
			if (hint.length < 3) {
				this.hint.setText(hint[1]);
				this.btf.setVisible(false);
			} else {
				caseType.setDataFile(hint[1]);
			}
		}
	}

	public ClimateDialog(DefaultCaseType<?, ?, ?, ?> caseType)
			throws HeadlessException {
		super(new GridBagLayout());
		this.caseType = caseType;
		// Locale-dependent, with at least one fraction digit.
		_format = NumberFormat.getNumberInstance();
		_format.setMinimumFractionDigits(1);
		setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));

		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(4, 0, 0, 0);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weighty = 0.;
		c.weightx = 1.;
		hint = new JLabel(Translator.translate("file.source")); //$NON-NLS-1$
		c.gridy = 0;
		c.gridx = 0;
		add(hint, c);

		caseType.dataFileProperty().addListener((o, oldValue, newValue) -> logger
				.debug("changed file property from {} to {}", oldValue, //$NON-NLS-1$
						newValue));

		// The text field edits the case's data file property directly.
		btf = new ButtonTextField(caseType.dataFileProperty());
		btf.addActionListener(this);
		btf.setToolTipText(Translator.translate("file.source.tooltip")); //$NON-NLS-1$
		c.gridy++;
		c.insets.top = 0;
		add(btf, c);

		String[] yAxesLabels = new String[] {
				UnitDescriptions.full(UnitDescriptions.TEMPERATURE),
				UnitDescriptions.full(UnitDescriptions.RELATIVE_HUMIDITY) };
		NumberAxis[] yAxes = new NumberAxis[] { new MyNumberAxis(),
				new MyNumberAxis() };
		NumberAxis domainAxis = new NumberAxis(
				UnitDescriptions.full(UnitDescriptions.HOUR));
		domainAxis.setAutoRangeIncludesZero(false);
		chartPanel = ChartUtil.createChart("", //$NON-NLS-1$
				UnitDescriptions.full(UnitDescriptions.HOUR), yAxesLabels,
				domainAxis, yAxes, ds, null, null, true, true);
		chartPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		chartPanel.setRangeZoomable(true);
		chartPanel.setDomainZoomable(true);
		Dimension minD = new Dimension(300, 200);
		Dimension minDT = new Dimension(200, 120);
		Dimension minDB = new Dimension(200, 120);
		chartPanel.setPreferredSize(minDT);
		chartPanel.setMinimumSize(minDT);

		XYPlot xyPlot = chartPanel.getChart().getXYPlot();
		xyPlot.setInsets(new RectangleInsets(9, 8, 4, 8));

		xyPlot.getRenderer(INDEX_TEMPERATURE).setSeriesPaint(0,
				WUFIColors.TEMP_COLOR);
		xyPlot.getRenderer(INDEX_HUMIDITY).setSeriesPaint(0,
				WUFIColors.RH_COLOR);

		NumberAxis yAxisT = new NumberAxis(
				UnitDescriptions.full(UnitDescriptions.TEMPERATURE));
		String frequencyLabel = Translator.translate("events.number") + " " //$NON-NLS-1$ //$NON-NLS-2$
				+ UnitDescriptions.unit(UnitDescriptions.NONE);
		XYErrorRenderer errorRenderer = new XYErrorRenderer();
		errorRenderer.setDrawXError(false);
		xyPlot = ChartUtil.createXYPlot(dsTAvg, domainAxis, yAxisT,
				errorRenderer, null, new Range(0.6, 1.0));
		chartTAvg = ChartUtil.createChart("", xyPlot, true); //$NON-NLS-1$
		chartTAvg.setRangeZoomable(true);
		chartTAvg.setDomainZoomable(true);
		RectangleInsets insetsAvg = new RectangleInsets(9, 4, 4, 8);
		RectangleInsets insetsFreq = new RectangleInsets(9, 4, 4, 8);
		xyPlot.setInsets(insetsAvg);
		errorRenderer.setSeriesPaint(0, WUFIColors.TEMP_COLOR);
		yAxisT.setAutoRange(true);

		BarRenderer barRenderer = new BarRenderer();
		CategoryPlot categoryPlot = ChartUtil.createCategoryPlot(dsTFreq,
				new CategoryAxis(
						UnitDescriptions.full(UnitDescriptions.TEMPERATURE)),
				new NumberAxis(frequencyLabel), barRenderer, null);
		ChartPanel chartTFreq = ChartUtil.createChart("", categoryPlot, false); //$NON-NLS-1$
		chartTFreq.setRangeZoomable(true);
		chartTFreq.setDomainZoomable(true);
		xyPlot.setInsets(insetsFreq);
		barRenderer.setSeriesPaint(0, WUFIColors.TEMP_COLOR);

		String yAxisLabel = UnitDescriptions
				.full(UnitDescriptions.RELATIVE_HUMIDITY);
		NumberAxis yAxisRH = new NumberAxis(yAxisLabel);
		errorRenderer = new XYErrorRenderer();
		errorRenderer.setDrawXError(false);
		xyPlot = ChartUtil.createXYPlot(dsRHAvg, domainAxis, yAxisRH,
				errorRenderer, null, new Range(0.6, 1.0));
		chartRHAvg = ChartUtil.createChart("", xyPlot, true); //$NON-NLS-1$
		chartRHAvg.setRangeZoomable(true);
		chartRHAvg.setDomainZoomable(true);
		yAxisRH.setAutoRange(true);
		domainAxis.setAutoRangeMinimumSize(1.0);
		domainAxis.setAutoRange(true);
		xyPlot.setInsets(insetsAvg);
		errorRenderer.setSeriesPaint(0, WUFIColors.RH_COLOR);

		barRenderer = new BarRenderer();

		CategoryAxis categoryAxis = new CategoryAxis(yAxisLabel);
		categoryPlot = ChartUtil.createCategoryPlot(dsRHFreq, categoryAxis,
				new NumberAxis(frequencyLabel), barRenderer, new Range(0., 1.));
		ChartPanel chartRHFreq = ChartUtil.createChart("", categoryPlot, false); //$NON-NLS-1$
		chartRHFreq.setRangeZoomable(true);
		chartRHFreq.setDomainZoomable(true);
		xyPlot.setInsets(insetsFreq);
		barRenderer.setSeriesPaint(0, WUFIColors.RH_COLOR);

		JTabbedPane tb = new JTabbedPane();
		tb.setPreferredSize(minDB);
		tb.setMinimumSize(minDB);
		tb.addChangeListener(this);

		JPanel ppTemp = new JPanel();
		JPanel ppRH = new JPanel();

		JSplitPane climateHtbT = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		climateHtbT.setResizeWeight(.5);
		climateHtbT.setLeftComponent(chartTAvg);
		climateHtbT.setRightComponent(chartTFreq);

		JSplitPane climateHtbRH = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		climateHtbRH.setResizeWeight(.5);
		climateHtbRH.setLeftComponent(chartRHAvg);
		climateHtbRH.setRightComponent(chartRHFreq);

		ppTemp.add(climateHtbT);
		ppRH.add(climateHtbRH);

		JSplitPane climateV = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		climateV.setPreferredSize(minD);
		climateV.setResizeWeight(.5);
		climateV.setLeftComponent(chartPanel);
		climateV.setRightComponent(tb);
		c.gridy++;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1.;
		c.insets.top = 12;
		c.gridwidth = 2;
		add(climateV, c);

		// Tab order is relied on by stateChanged: temperature must be tab 0 and humidity tab 1.
		tb.add(UnitDescriptions.name(UnitDescriptions.TEMPERATURE),
				climateHtbT);
		tb.add(UnitDescriptions.name(UnitDescriptions.RELATIVE_HUMIDITY),
				climateHtbRH);

		final WufiDateSpinner dateSpinner = new WufiDateSpinner();
		c.insets.top = 0;
		c.gridy = 1;
		c.insets.left = 11;
		c.gridx = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_END;
		c.weighty = 0.;
		c.weightx = 0.;
		c.gridwidth = 1;
		add(dateSpinner, c);

		JLabel lStartDate = new JLabel(Translator.translate("calculation.start")); //$NON-NLS-1$
		c.gridy = 0;
		c.anchor = GridBagConstraints.LINE_START;
		c.weightx = 0.;
		add(lStartDate, c);

		// Dropped files are loaded one by one; each accepted file replaces the previous data, so
		// the last accepted one wins.
		new FileDrop(ClimateDialog.this,
				files -> Arrays.stream(files).forEach(this::setSourceFile));

		// The axis and datasets must be attached before the bindings below trigger the first
		// fireDataUpdated.
		setAxis(Config.getInstance().getUsedAxis());

		// JavaFX copies the second property's value into the first at bind time, so the case's
		// values win.
		Bindings.bindBidirectional(isDateEditable, caseType.isStartDateEditableProperty());
		DateBindingUtil.bindBidirectional(caseType.startDateProperty(), dateProperty);

		dateSpinner.addChangeListener(e -> {
			if (logger.isDebugEnabled())
				logger.debug("{}: spinner changed date to {}", caseType.getName(), Formats.getDateFormat().format(dateSpinner.getDate())); //$NON-NLS-1$
			dateProperty.setValue(dateSpinner.getDate());
		});

		dateProperty.addListener((o,  oldValue,  newValue) -> {
			if (logger.isDebugEnabled())
				logger.debug("{}: setting new date {}", caseType.getName(), Formats.getDateFormat().format(newValue)); //$NON-NLS-1$
			// Errors are logged rather than thrown back into the spinner or the binding that
			// changed the date.
			try {
				dateSpinner.setDate(newValue, isDateEditable.get());
				fireDataUpdated();
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		});

		isDateEditable.addListener((o,  oldValue,  newValue) -> {
			dateSpinner.setDate(dateProperty.getValue(), newValue);
		});

		// The listeners above were added after the bindings, so the spinner is synced once by
		// hand.
		dateSpinner.setDate(dateProperty.getValue(), isDateEditable.get());

		String sourceFile = caseType.getDataFile();
		// A stored path whose file no longer exists is shown in red. An empty or null path leaves
		// the default colour.
		if (sourceFile != null && !sourceFile.isEmpty()) {
			File file = new File(sourceFile);
			if (file.exists())
				this.btf.setForeground(Color.BLACK);
			else
				this.btf.setForeground(Color.RED);
		}

		// The listener is registered before binding. Taking over the case's list at bind time
		// therefore already fills the charts.
		cliData.addListener((o,  oldValue,  newValue) -> {
			fireDataUpdated();
		});
		Bindings.bindBidirectional(cliData, caseType.getData().observableItems());

		// Same order as the data: binding to the configured axis fires fireDataUpdated whenever
		// the value differs.
		axisProperty.addListener((o, oldValue, newValue) -> fireDataUpdated());
		axisProperty.bind(Config.getInstance().usedAxes());
	}

	private void updateSelectedClimate(int index) {
		XYPlot plot = chartPanel.getChart().getXYPlot();
		switch (index) {
		case INDEX_TEMPERATURE: {
			// In JFreeChart, REVERSE draws dataset 0 last, so the temperature curve is on top;
			// FORWARD puts humidity (index 1) on top. Tab indices are passed in directly, so the
			// tab order must match INDEX_TEMPERATURE and INDEX_HUMIDITY.
			plot.setDatasetRenderingOrder(DatasetRenderingOrder.REVERSE);
			break;
		}
		case INDEX_HUMIDITY: {
			plot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
			break;
		}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Config config = Config.getInstance();
		if (e.getActionCommand().equalsIgnoreCase(ButtonTextField.BUTTON_CLICKED)) { //$NON-NLS-1$
			String initialDir = caseType.getDataFile();
			if (initialDir == null || initialDir.isEmpty()) {
				initialDir = config.getLastOpenDir();
			}
			JFileChooser fc = new JFileChooser(initialDir);
			if (fc.showOpenDialog(JOptionPane.getRootFrame()) == JFileChooser.APPROVE_OPTION) {
				File file = fc.getSelectedFile();
				setSourceFile(file);
				// Remembered so the chooser opens in the same directory when no data file is set.
				config.setLastOpenDir(file.getParent());
			}
		}
	}

	private void setSourceFile(File selectedFile) {
		try {
			TextFileScanner tfs = new TextFileScanner(selectedFile);

			TextFileInterpreter tfi = new TextFileInterpreter(tfs);
			// The humidity column is labelled in percent when the file's factor is below 1.
			final String rh = UnitDescriptions
					.full((tfi.getFiFactor() < 1) ? UnitDescriptions.RELATIVE_HUMIDITY_PERCENT
							: UnitDescriptions.RELATIVE_HUMIDITY);
			if (tfi.isInvalid()) {
				JOptionPane.showMessageDialog(JOptionPane.getRootFrame(),
						String.format(Translator.translate("file.invalid"), //$NON-NLS-1$
								selectedFile.getName()),
						Translator.translate("info"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$
			} else {
				// Time, temperature and humidity need at least three columns.
				if (tfi.getNCols() < 3) {
					JOptionPane.showMessageDialog(JOptionPane.getRootFrame(),
							String.format(
									Translator.translate("file.columns.few"), //$NON-NLS-1$
									selectedFile.getName(), 3),
							Translator.translate("info"), //$NON-NLS-1$
							JOptionPane.INFORMATION_MESSAGE);
				} else {
					// If file has more than 3 columns, ask for confirmation
					if (tfi.getNCols() > 3) {
						if (JOptionPane.showConfirmDialog(
								JOptionPane.getRootFrame(),
								String.format(Translator
										.translate("file.interpretation"), //$NON-NLS-1$
										selectedFile.getName()),
								Translator.translate("confirm"), JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE) == JOptionPane.NO_OPTION) { //$NON-NLS-1$
							// Only an explicit No aborts; closing the dialog goes on with loading.
							return;
						}
					}

					if (tfi.isDetected()) {
						// Entries are placed by detected column position, so the message lists
						// them in file order. Each detected index must lie in 0..2 and be
						// distinct.
						String columns[] = new String[3];
						columns[tfi.getColFi()] = Translator.translate(
								"file.scanner.column", //$NON-NLS-1$
								tfi.getColFi() + 1, rh);
						columns[tfi.getColTime()] = Translator.translate(
								"file.scanner.column", //$NON-NLS-1$
								tfi.getColTime() + 1,
								UnitDescriptions.full(UnitDescriptions.HOUR));
						columns[tfi.getColTeta()] = Translator.translate(
								"file.scanner.column", //$NON-NLS-1$
								tfi.getColTeta() + 1,
								UnitDescriptions.full(
										UnitDescriptions.TEMPERATURE));

						if (JOptionPane.showConfirmDialog(
								JOptionPane.getRootFrame(),
								String.format(Translator
										.translate("file.scanner"), //$NON-NLS-1$
										selectedFile.getName(), columns[0],
										columns[1], columns[2]),
								Translator.translate("confirm"), //$NON-NLS-1$
								JOptionPane.YES_NO_OPTION,
								JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
							caseType.setDataFile(selectedFile.getAbsolutePath());
							this.btf.setForeground(Color.BLACK);
							final Date date = tfi.getDate();
							// A date read from the file fixes the start date and locks the
							// spinner. A file without a date keeps the current date and leaves it
							// editable.
							isDateEditable.set(date == null);
							if (date != null) {
								dateProperty.setValue(date);
							}
							cliData.setAll(tfi.getData());
							return;
						}
					}

					// Reached when detection fails or the proposed mapping is declined; the user
					// picks columns by hand in a modal dialog.
					final TextFileDataDialog dataDialog = new TextFileDataDialog(
							JOptionPane.getRootFrame(), true, tfs);
					dataDialog
					.setLocationRelativeTo(JOptionPane.getRootFrame());
					dataDialog.setTitle(Translator.translate("datadialog")); //$NON-NLS-1$
					dataDialog.setVisible(true);
					// Cancelling leaves the data file and the data unchanged.
					if (dataDialog.getResult() == TextFileDataDialog.OK_OPTION) {
						caseType.setDataFile(selectedFile.getAbsolutePath());
						this.btf.setForeground(Color.BLACK);
						cliData.setAll(dataDialog.getData());
					}
				}
			}
		} catch (IOException | UncheckedIOException e) {
			logger.error(e.getMessage(), e);
			JOptionPane.showMessageDialog(JOptionPane.getRootFrame(),
					String.format(Translator.translate("file.invalid"), selectedFile.getName()), //$NON-NLS-1$
					Translator.translate("error"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
		}
	}

	private void fireDataUpdated() {

		// The axis type may have changed, so the domain axis is reapplied before any data is
		// mapped.
		final int usedAxis = axisProperty.get();
		setAxis(usedAxis);
		// Hour values count from the start date. This is that date as a millisecond offset
		// relative to WufiMillisecond.EPOCH_OFFSET.
		long timeOffset = dateProperty.getValue().getTime()
				- WufiMillisecond.EPOCH_OFFSET;

		if (cliData == null || cliData.isEmpty()) {
			Range r;
			switch (usedAxis) {
			case Config.QUARTER_AXIS:
			case Config.MONTH_AXIS:
				// With no data, calendar axes show a 1 ms span at the start date. The hour axis
				// shows 0..1.
				r = new Range(timeOffset, timeOffset + 1);
				break;
			default:
				r = new Range(0., 1.);
				break;
			}
			((ClimateDataXYDataset) ds[0]).setData(null);
			((ClimateDataXYDataset) ds[1]).setData(null);
			dsTAvg.removeAllSeries();
			dsRHAvg.removeAllSeries();
			dsTFreq.clear();
			dsRHFreq.clear();
			ValueAxis a = chartPanel.getChart().getXYPlot().getDomainAxis();
			// setRange after setAutoRange leaves the placeholder as a fixed range. Auto-ranging is
			// off afterwards.
			a.setDefaultAutoRange(r);
			a.setAutoRange(true);
			a.setRange(r);
		} else {
			double time[] = cliData.stream().mapToDouble( v -> v.getTime()).toArray();
			// Keeps the hour-based times, because time is rescaled in place below. The statistics
			// need hours, since assignStatistics applies the millisecond conversion itself;
			// converting twice would misplace every point.
			double timeBackup[] = Arrays.copyOf(time, time.length);
			double rh[] = cliData.stream().mapToDouble(v -> v.getRh()).toArray();
			double teta[] = cliData.stream().mapToDouble(v -> v.getTe()).toArray();

			DoubleSummaryStatistics timeStatistics = Arrays.stream(time).summaryStatistics();
			DoubleSummaryStatistics tetaStatistics = Arrays.stream(teta).summaryStatistics();

			switch (usedAxis) {
			case Config.QUARTER_AXIS:
			case Config.MONTH_AXIS:
				for (int i = 0; i < time.length; i++) {
					// For quarter and month axes the stored hours become epoch milliseconds: 3.6e6
					// ms per hour plus timeOffset. For example, hour 24 lands 86,400,000 ms after
					// the start date. The array is overwritten in place.
					time[i] = time[i] * 3.6e6 + timeOffset;
				}
				break;
			}

			XYIntervalSeries temperatur = new XYIntervalSeries("AvgTemp"); //$NON-NLS-1$
			List<StatisticalData> temperaturStatistics = StatisticalData.computeStatistic(timeBackup, teta, 730.);
			assignStatistics(usedAxis, temperaturStatistics, temperatur, timeOffset);
			dsTAvg.removeAllSeries();
			dsTAvg.addSeries(temperatur);

			XYIntervalSeries humidity = new XYIntervalSeries("AvgRH"); //$NON-NLS-1$
			List<StatisticalData> humidityStatistics = StatisticalData.computeStatistic(timeBackup, rh, 730.);
			assignStatistics(usedAxis, humidityStatistics, humidity, timeOffset);
			dsRHAvg.removeAllSeries();
			dsRHAvg.addSeries(humidity);

			dsTFreq.clear();
			Frequency dataFrequency = Frequency.calcFrequency(teta);
			assignFrequency(dataFrequency, dsTFreq);

			dsRHFreq.clear();
			dataFrequency = Frequency.calcFrequency(rh);
			assignFrequency(dataFrequency, dsRHFreq);

			double delta = 0.;

			Range timeRange = new Range(timeStatistics.getMin(), timeStatistics.getMax());
			final Range rhRange = new Range(0., 1.);
			// Rounds the temperature span outward to even degrees. For example, -3.4..27.1 becomes
			// -4..28.
			Range tempRange = new Range(Math.floor(tetaStatistics.getMin() / 2.) * 2.,
					Math.ceil(tetaStatistics.getMax() / 2.) * 2.);
			// Aims for ten ticks across the temperature axis. One tenth of the span is kept as the
			// step if it is 0.5, 1, 2.5, 5 or 10. Otherwise 0.5 is added and the result is cut
			// down to a multiple of 0.5. For example, -4..28 gives l = 3.2, then 3.7, so delta =
			// 3.5.
			double l = tempRange.getLength() / 10;
			if (l != 0.5 && l != 1 && l != 2.5 && l != 5 && l != 10) {
				l += 0.5;
				delta = (((int) (l * 2)) / 2.);
				// The int casts truncate toward zero, so negative lower bounds are stepped down
				// once more. Continuing the example: (int)(-4 / 3.5) = -1, then -2, and up = 8,
				// giving -7..28.
				int lw = (int) ((int) tempRange.getLowerBound() / delta);
				if (tempRange.getLowerBound() < 0) {
					lw--;
				}
				int num = 10;
				int up = num + lw;
				tempRange = new Range(delta * lw, delta * up);
			}

			double[][] dataRH = new double[][] { time, rh };
			((ClimateDataXYDataset) ds[1]).setData(dataRH);

			double[][] dataTemp = new double[][] { time, teta };
			((ClimateDataXYDataset) ds[0]).setData(dataTemp);

			setDatasets();

			XYPlot plot = chartPanel.getChart().getXYPlot();
			ValueAxis domainAxis = plot.getDomainAxis();
			// Only AbstractNumberAxis instances get tick units fitted to the time range.
			if (domainAxis instanceof AbstractNumberAxis) {
				((AbstractNumberAxis) domainAxis)
						.adjustDomainTickUnits(timeRange);
			}
			domainAxis.setDefaultAutoRange(timeRange);
			domainAxis.setRange(timeRange);

			ChartUtil.setPadding(chartTAvg);
			ChartUtil.setPadding(chartRHAvg);

			// The cast relies on the range axes being the MyNumberAxis instances created in the
			// constructor.
			NumberAxis rHAxis = (MyNumberAxis) plot
					.getRangeAxis(INDEX_HUMIDITY);
			// A fixed 0.1 step on the 0..1 humidity scale. _format forces at least one fraction
			// digit, so 1 shows as 1.0.
			NumberTickUnit rHTickUnit = new NumberTickUnit(0.1, _format);
			rHAxis.setTickUnit(rHTickUnit);
			rHAxis.setDefaultAutoRange(rhRange);

			for (NumberAxis tempAxis : new NumberAxis[] {
					(MyNumberAxis) plot.getRangeAxis(INDEX_TEMPERATURE),
					(NumberAxis) chartTAvg.getChart().getXYPlot()
							.getRangeAxis() }) {
				tempAxis.setDefaultAutoRange(tempRange);
				tempAxis.setRange(tempRange);
			}

			// In JFreeChart a non-positive percent switches auto-ranging back on, after setRange
			// turned it off.
			domainAxis.resizeRange(0, 0);
			rHAxis.resizeRange(0, 0);
		}
	}

	private void assignStatistics(int axisType, List<StatisticalData> statisticalValues, XYIntervalSeries series, double offset) {
		for (StatisticalData statisticalValue : statisticalValues) {
			double staTime = statisticalValue.getTime();
			switch (axisType) {
			case Config.DEFAULT_AXIS: {
				// x, xLow and xHigh are equal, so no horizontal error is drawn; avg sits between
				// the min and max whiskers. Axis types not listed add nothing.
				series.add(staTime, staTime, staTime, statisticalValue.getAvg(), statisticalValue.getMin(),
						statisticalValue.getMax());
				break;
			}
			case Config.QUARTER_AXIS:
			case Config.MONTH_AXIS: {
				double timeCal = staTime * 3.6e6 + offset;
				series.add(timeCal, timeCal, timeCal, statisticalValue.getAvg(), statisticalValue.getMin(), statisticalValue.getMax());
				break;
			}
			}
		}
	}

	private void assignFrequency(Frequency dataFrequency, DefaultCategoryDataset categorySet) {
		final Double[] x = dataFrequency.getX();
		final Double[] y = dataFrequency.getY();
		for (int i = 0; i < dataFrequency.getX().length; i++) {
			// The first bin value is the row key for every bar, so all bars form one series. That
			// series is the one coloured by setSeriesPaint(0). Each bin value is a column.
			categorySet.addValue(y[i], x[0], x[i]);
		}
	}

	private void setAxis(int usedAxis) {
		ValueAxis xAxis = ChartUtil.getDomainAxis(usedAxis);
		final Font labelFont, tickFont;
		if (Config.isFontEnabled()) {
			labelFont = tickFont = new Font(Config.getDefaultFontName(),
					Font.PLAIN, 12);
		} else {
			labelFont = ChartUtil.CHART_AXIS_LABEL_FONT;
			tickFont = ChartUtil.CHART_AXIS_TICK_LABEL_FONT;
		}
		xAxis.setLabelFont(labelFont);
		xAxis.setTickLabelFont(tickFont);

		XYPlot xyPlot = chartPanel.getChart().getXYPlot();
		// The same axis object is set on all three XY plots, so they share its range.
		xyPlot.setDomainAxis(xAxis);

		xyPlot = chartTAvg.getChart().getXYPlot();
		xyPlot.setDomainAxis(xAxis);

		xyPlot = chartRHAvg.getChart().getXYPlot();
		xyPlot.setDomainAxis(xAxis);

		setDatasets();
	}

	private void setDatasets() {
		XYPlot xyPlot = chartPanel.getChart().getXYPlot();
		// Dataset indices must match INDEX_TEMPERATURE and INDEX_HUMIDITY. The renderer colours
		// and range axes are looked up by those indices.
		xyPlot.setDataset(0, ds[0]);
		xyPlot.setDataset(1, ds[1]);

		chartTAvg.getChart().getXYPlot().setDataset(dsTAvg);
		chartRHAvg.getChart().getXYPlot().setDataset(dsRHAvg);
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		if (e.getSource() instanceof JTabbedPane) {
			updateSelectedClimate(((JTabbedPane) e.getSource())
					.getSelectedIndex());
		}
	}

}
