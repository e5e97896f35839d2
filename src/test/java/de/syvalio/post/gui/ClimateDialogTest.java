/*
 * Starts the whole program with one case, selects the case's climate node and drives its panel as
 * a user would, through the Gui helpers. The tests choose or drop generated climate files, answer
 * option panes, edit the start date and use the chart popup. The program, tree, dialog and files
 * are kept in static fields set up once, so each test first loads the file it needs and then
 * checks the case data and charts. Exceptions thrown on any thread without its own handler are
 * collected and fail the test they follow.
 */
package de.syvalio.post.gui;

import static de.syvalio.post.mould.Gui.all;
import static de.syvalio.post.mould.Gui.answer;
import static de.syvalio.post.mould.Gui.button;
import static de.syvalio.post.mould.Gui.choose;
import static de.syvalio.post.mould.Gui.click;
import static de.syvalio.post.mould.Gui.edt;
import static de.syvalio.post.mould.Gui.first;
import static de.syvalio.post.mould.Gui.get;
import static de.syvalio.post.mould.Gui.only;
import static de.syvalio.post.mould.Gui.start;
import static de.syvalio.post.mould.Gui.waitFor;
import static de.syvalio.post.mould.Gui.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import de.syvalio.gui.translation.Translator;
import de.syvalio.post.Config;
import de.syvalio.post.gui.model.CaseTreeNode;
import de.syvalio.post.gui.util.WufiDateSpinner;
import de.syvalio.post.mould.Gui;
import de.syvalio.post.util.Formats;
import de.syvalio.post.util.TextFileDataDialog;
import de.syvalio.types.wufi1d.ClimateDataType;
import de.syvalio.types.wufi1d.DefaultCaseType;
import de.syvalio.unit.UnitDescriptions;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.dnd.DropTarget;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.axis.WUFIPeriodAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.xy.XYIntervalSeriesCollection;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The climate panel of a case as the user drives it in the running program: load, check and chart a climate file. */
class ClimateDialogTest {

	/**
	 * One hour in chart milliseconds. A year step moves x values by 8760 of these (365 × 24).
	 */
	private static final long HOUR = 3_600_000L;
	/**
	 * Rows per generated file: one 365-day year of hourly values.
	 */
	private static final int ROWS = 8760;

	@TempDir
	static Path dir;
	private static DefaultMain<?, ?> main;
	private static JTree tree;
	private static ClimateDialog climate;
	private static File plain, dated, four, two, text;
	private static final List<Throwable> uncaught = new CopyOnWriteArrayList<>();

	@BeforeAll
	static void startWithACase() throws Exception {
		// Set before the program starts, so its settings go to the temp dir and not the real home.
		System.setProperty("user.home", dir.toString());
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
		// plain has three columns and no header; dated has the same columns after a start-date
		// line; four adds the counter column; two keeps only hour and temperature; text holds no
		// numbers.
		plain = write("plain.txt", "", 3);
		dated = write("dated.txt", "2021-10-01 00:00:00\n", 3);
		four = write("four.txt", "", 4);
		two = write("two.txt", "", 2);
		text = Files.writeString(dir.resolve("text.txt"), "This is not\nclimate data at\nall, just words\n").toFile();
		main = start();
		tree = get(() -> only(main, JTree.class));
		// The second child of the first case is expected to be the translated "climate" node.
		DefaultMutableTreeNode node = get(() -> (DefaultMutableTreeNode) ((DefaultMutableTreeNode) tree.getModel().getRoot()).getChildAt(0).getChildAt(1));
		assertEquals(t("climate"), node.toString());
		// Selecting the node on the event thread makes the tree show that node's dialog, which is
		// taken from its user object.
		climate = get(() -> {
			tree.setSelectionPath(new TreePath(node.getPath()));
			return (ClimateDialog) ((CaseTreeNode) node.getUserObject()).getDialog();
		});
		// The tests click inside the panel, so it must be on screen first.
		waitFor(climate::isShowing);
	}

	@AfterEach
	void nothingFailedOnTheEventThread() {
		assertEquals(List.of(), uncaught);
	}

	@Test
	void chosenFileIsDetectedConfirmedAndChartedInTheCase() throws Exception {
		// "Yes" accepts the detected columns; the returned text is the question that was asked.
		String question = open(plain, "OptionPane.yesButtonText");
		// Expected detection in file order: hour, temperature, relative humidity.
		assertEquals(String.format(t("file.scanner"), "plain.txt", column(1, UnitDescriptions.HOUR),
				column(2, UnitDescriptions.TEMPERATURE), column(3, UnitDescriptions.RELATIVE_HUMIDITY)), question);
		// Both the case and the panel's file field must end up with the absolute path.
		waitFor(() -> plain.getAbsolutePath().equals(caseType().getDataFile()));
		waitFor(() -> plain.getAbsolutePath().equals(only(only(climate, ButtonTextField.class), JTextField.class).getText()));

		List<ClimateDataType> data = get(() -> new ArrayList<>(caseType().getData().getItem()));
		assertEquals(ROWS, data.size());
		// Worked values: te(5) = 5 − 10.5 = −5.5 and rh(5) = 0.5 + 0.05 = 0.55.
		assertEquals(te(5), data.get(5).getTe());
		assertEquals(rh(5), data.get(5).getRh());
		// Charts by index as this test uses them: 0 is the hourly chart (dataset 0 temperature,
		// dataset 1 humidity); 1 and 3 are interval charts; 2 and 4 are frequency charts.
		List<ChartPanel> charts = get(() -> all(climate, ChartPanel.class));
		XYPlot plot = charts.get(0).getChart().getXYPlot();
		assertEquals(ROWS, get(() -> plot.getDataset(0).getItemCount(0)));
		assertEquals(te(7), get(() -> plot.getDataset(0).getYValue(0, 7)), 1e-6);
		assertEquals(rh(7), get(() -> plot.getDataset(1).getYValue(0, 7)), 1e-6);

		// averages of the first 730 hours with their minimum and maximum
		double avg = 0, min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		// The first 730 hours form the first average. te repeats every 30 hours, so the expected
		// minimum is −10.5 and the maximum 29 − 10.5 = 18.5.
		for (int h = 0; h < 730; h++) {
			avg += te(h) / 730.;
			min = Math.min(min, te(h));
			max = Math.max(max, te(h));
		}
		XYIntervalSeriesCollection averages = (XYIntervalSeriesCollection) charts.get(1).getChart().getXYPlot().getDataset();
		// A looser tolerance here, because the expected mean adds up 730 float fractions.
		assertEquals(avg, get(() -> averages.getYValue(0, 0)), 1e-4);
		assertEquals(min, get(() -> averages.getStartYValue(0, 0)), 1e-6);
		assertEquals(max, get(() -> averages.getEndYValue(0, 0)), 1e-6);
		assertTrue(get(() -> ((XYIntervalSeriesCollection) charts.get(3).getChart().getXYPlot().getDataset()).getItemCount(0)) > 0);
		// the relative frequencies of temperature and humidity, on their tabs
		for (int c : new int[] { 2, 4 }) {
			CategoryDataset frequency = charts.get(c).getChart().getCategoryPlot().getDataset();
			// Relative frequencies of one chart must sum to 1.
			assertEquals(1.0, get(() -> IntStream.range(0, frequency.getColumnCount())
					.mapToDouble(i -> frequency.getValue(0, i).doubleValue()).sum()), 1e-9);
		}
		// The temperature tab comes first and holds chart 2; the humidity tab holds chart 4.
		JTabbedPane tabs = get(() -> only(climate, JTabbedPane.class));
		assertEquals(List.of(UnitDescriptions.name(UnitDescriptions.TEMPERATURE), UnitDescriptions.name(UnitDescriptions.RELATIVE_HUMIDITY)),
				get(() -> List.of(tabs.getTitleAt(0), tabs.getTitleAt(1))));
		assertTrue(get(() -> SwingUtilities.isDescendingFrom(charts.get(2), tabs.getComponentAt(0))
				&& SwingUtilities.isDescendingFrom(charts.get(4), tabs.getComponentAt(1))));
	}

	@Test
	void startDateOfTheFileIsFixedAndEditingTheDateMovesTheCharts() throws Exception {
		// Config is shared by all tests, so the axis kind is set before the file loads.
		edt(() -> Config.getInstance().setUsedAxis(Config.MONTH_AXIS));
		open(dated, "OptionPane.yesButtonText");
		// A date line in the file becomes the case's start date, and that date is not editable.
		waitFor(() -> "2021-10-01 00:00:00".equals(caseType().getStartDate()));
		assertFalse(get(() -> caseType().isStartDateEditable()));
		WufiDateSpinner spinner = get(() -> only(climate, WufiDateSpinner.class));
		// The helper picks a spinner by its editor pattern. For a fixed date only the year spinner
		// shows; the whole-date spinner is hidden.
		JSpinner day = spinner(spinner, false), year = spinner(spinner, true);
		assertTrue(get(() -> year.isShowing() && !day.isShowing()));
		// day and month fixed, the year in its spinner
		String date = Formats.ofPattern(Formats.getDateFormatPattern()).format(Formats.parse("2021-10-01 00:00:00"));
		// The label holds day and month, and the year spinner holds the year. Together they must
		// read as the start date in the program's date pattern.
		assertEquals(date, get(() -> only(spinner, JLabel.class).getText() + ((JSpinner.DefaultEditor) year.getEditor()).getTextField().getText()));

		List<ChartPanel> charts = get(() -> all(climate, ChartPanel.class));
		double start = firstX(charts.get(0)), average = firstX(charts.get(1));
		// One click on the year arrow moves the start date one year on and shifts the first x of
		// charts 0 and 1 by 8760 hours.
		edt(() -> arrow(year).doClick());
		waitFor(() -> "2022-10-01 00:00:00".equals(caseType().getStartDate()));
		assertEquals(start + 8760 * HOUR, firstX(charts.get(0)));
		assertEquals(average + 8760 * HOUR, firstX(charts.get(1)));

		// a file without a start date: the date stays editable
		open(plain, "OptionPane.yesButtonText");
		// plain has no date line, so the date becomes editable and the spinners swap visibility.
		waitFor(() -> caseType().isStartDateEditable() && day.isShowing() && !year.isShowing());
		String before = get(() -> caseType().getStartDate());
		start = firstX(charts.get(0));
		edt(() -> arrow(day).doClick());
		// Returning null keeps waitFor polling; it ends with the new start date once that differs.
		String after = waitFor(() -> before.equals(caseType().getStartDate()) ? null : caseType().getStartDate());
		// The chart moves by exactly the time between the two dates, whatever step the day spinner
		// took.
		assertEquals(start + Formats.parse(after).getTime() - Formats.parse(before).getTime(), firstX(charts.get(0)));
	}

	@Test
	void fileWithMoreColumnsAsksFirstAndFilesWithFewerOrNoClimateAreRefused() throws Exception {
		open(plain, "OptionPane.yesButtonText");
		waitFor(() -> plain.getAbsolutePath().equals(caseType().getDataFile()));

		// The order checks each refusal: four columns triggers an interpretation question answered
		// "no"; two columns is refused with a minimum of 3; text gets an invalid-file message.
		assertEquals(String.format(t("file.interpretation"), "four.txt"), open(four, "OptionPane.noButtonText"));
		assertEquals(String.format(t("file.columns.few"), "two.txt", 3), open(two, "OptionPane.okButtonText"));
		assertEquals(String.format(t("file.invalid"), "text.txt"), open(text, "OptionPane.okButtonText"));
		// A short binary file with a .png name must also be refused as invalid.
		File png = Files.write(dir.resolve("image.png"), new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' }).toFile();
		assertEquals(String.format(t("file.invalid"), "image.png"), open(png, "OptionPane.okButtonText"));
		// After all refusals the case still holds plain; te(9) = 9 − 10.5 = −1.5.
		assertEquals(plain.getAbsolutePath(), get(() -> caseType().getDataFile()));
		assertEquals(te(9), get(() -> caseType().getData().getItem().get(9).getTe()));
	}

	@Test
	void columnsThatAreNotDetectedAreAssignedInTheColumnDialogWhoseOkRefusesAWrongAssignment() throws Exception {
		// Answering "yes" to the interpretation question opens the column dialog.
		open(four, "OptionPane.yesButtonText");
		TextFileDataDialog columns = window(TextFileDataDialog.class, d -> true);
		assertEquals(t("datadialog"), get(columns::getTitle));
		JTable table = get(() -> only(columns, JTable.class));
		// Column 3 (the counter) is set to hours a second time. OK must refuse this and keep the
		// dialog open.
		edt(() -> table.setValueAt(UnitDescriptions.full(UnitDescriptions.HOUR), 0, 3));
		click(get(() -> button(columns, t("ok"))));
		assertEquals(t("invalid.column.type.selected"), answer("OptionPane.okButtonText"));
		assertTrue(get(columns::isShowing));

		edt(() -> {
			// Marking the counter unused makes OK accept and load the file; rh(11) = 0.61.
			table.setValueAt(t("unused"), 0, 3);
			button(columns, t("ok")).doClick();
		});
		waitFor(() -> four.getAbsolutePath().equals(caseType().getDataFile()));
		assertFalse(get(columns::isShowing));
		assertEquals(ROWS, get(() -> caseType().getData().getItem().size()));
		assertEquals(rh(11), get(() -> caseType().getData().getItem().get(11).getRh()));
	}

	@Test
	void droppedFileLoadsLikeAChosenOne() throws Exception {
		File dropped = write("dropped.txt", "", 3);
		DropTarget target = get(climate::getDropTarget);
		assertNotNull(target);
		// The returned flag tells whether the drop finished; it is read only after the question is
		// answered.
		AtomicBoolean completed = Gui.drop(target, dropped);
		assertTrue(answer("OptionPane.yesButtonText").contains("dropped.txt"));
		waitFor(() -> dropped.getAbsolutePath().equals(caseType().getDataFile()));
		assertTrue(completed.get());
		assertEquals(ROWS, get(() -> caseType().getData().getItem().size()));
	}

	@Test
	void popupSwitchesTheTimeAxisOfEveryClimateChartAndNamesTheCaseDates() throws Exception {
		open(dated, "OptionPane.yesButtonText");
		waitFor(() -> "2021-10-01 00:00:00".equals(caseType().getStartDate()));
		List<ChartPanel> charts = get(() -> all(climate, ChartPanel.class));
		// The axis-scaling submenu is found by its translated text.
		JMenu scaling = get(() -> first(charts.get(0).getPopupMenu(), JMenu.class, m -> t("axis.scaling.x").equals(m.getText())));
		// Expected month label as the default locale prints it; the 15th lies inside the start
		// month.
		String october = new SimpleDateFormat("MMM. yyyy").format(new GregorianCalendar(2021, Calendar.OCTOBER, 15).getTime());
		// The list order matches the axis index Config stores: hours 0, quarters 1, months 2.
		List<String> keys = List.of("hours", "quarters", "months");
		for (String key : keys) {
			edt(() -> button(scaling, t(key)).doClick());
			assertEquals(keys.indexOf(key), Config.getInstance().getUsedAxis());
			assertTrue(get(() -> button(scaling, t(key)).isSelected()));
			ValueAxis domain = get(() -> charts.get(0).getChart().getXYPlot().getDomainAxis());
			for (int c : new int[] { 1, 3 }) {
				// Charts 1 and 3 must share chart 0's domain axis object, so one switch changes
				// all three.
				assertSame(domain, get(() -> charts.get(c).getChart().getXYPlot().getDomainAxis()), key);
			}
			// Chart 0 is printed to PostScript, and its texts are compared.
			List<String> printed = printed(charts.get(0));
			switch (key) {
			case "hours":
				assertInstanceOf(NumberAxis.class, domain);
				assertTrue(printed.contains(UnitDescriptions.full(UnitDescriptions.HOUR)), printed::toString);
				// the hours of the narrow average charts do not overlap
				List<Printed> hours = printed(charts.get(1), 100, 45).stream().filter(p -> p.text().matches("[\\d,.]+"))
						.collect(Collectors.groupingBy(Printed::y)).values().stream().max(Comparator.comparingInt(List::size)).orElseThrow()
						.stream().sorted(Comparator.comparingDouble(Printed::x)).toList();
				// From a 100 × 45 mm print of the average chart, the numeric texts are grouped by
				// baseline y. The largest group is taken as the hour tick row, sorted by x.
				assertTrue(hours.size() > 2, hours::toString);
				for (int i = 1; i < hours.size(); i++) {
					// Each label must end before the next one starts.
					assertTrue(hours.get(i - 1).x() + hours.get(i - 1).width() <= hours.get(i).x(), hours::toString);
				}
				break;
			case "quarters":
				assertInstanceOf(WUFIPeriodAxis.class, domain);
				// A start in the last quarter gives roman quarter labels and the years of both the
				// start year and the next.
				assertTrue(printed.containsAll(List.of("IV", "I", "2021", "2022")), printed::toString);
				break;
			default:
				assertInstanceOf(WUFIPeriodAxis.class, domain);
				// The first "word year" text is expected to be the start month's label, on chart 0
				// and on the average chart.
				assertEquals(october, printed.stream().filter(s -> s.matches("\\S+ \\d{4}")).findFirst().orElse(null), printed::toString);
				assertTrue(printed(charts.get(1)).contains(october));
			}
		}

		// a bar chart with the changeable axis shows its popup without the axis scaling
		ChartPanel bars = get(() -> ChartUtil.createChart("", new CategoryPlot(new DefaultCategoryDataset(), new CategoryAxis(), new NumberAxis(),
				new BarRenderer()), true));
		JFrame frame = get(() -> new JFrame());
		edt(() -> {
			frame.add(bars);
			frame.pack();
			frame.setVisible(true);
		});
		waitFor(bars::isShowing);
		// A synthetic right-button press with its popup flag set opens the panel's popup.
		edt(() -> bars.mousePressed(new MouseEvent(bars, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, 20, 20, 1, true, MouseEvent.BUTTON3)));
		assertTrue(get(bars.getPopupMenu()::isVisible));
		// The submenu exists but is hidden on a category chart.
		assertFalse(get(() -> first(bars.getPopupMenu(), JMenu.class, m -> t("axis.scaling.x").equals(m.getText())).isVisible()));
		edt(frame::dispose);
	}

	@Test
	void popupSavesThePngAfterAskingToOverwriteCopiesAndPrintsTheChart() throws Exception {
		// The hours axis, so the print shows the tick "0" and the hour label.
		edt(() -> Config.getInstance().setUsedAxis(Config.DEFAULT_AXIS));
		open(plain, "OptionPane.yesButtonText");
		ChartPanel chart = get(() -> all(climate, ChartPanel.class).get(0));
		// The target already exists, so saving must first ask to overwrite it.
		File png = Files.writeString(dir.resolve("chart.png"), "old").toFile();
		click(get(() -> command(chart, "SAVE_AS_PNG")));
		choose(png);
		assertEquals(t("file.overwrite"), answer("OptionPane.yesButtonText"));
		// An unreadable file gives null, so this waits until the new PNG is written.
		Image saved = waitFor(() -> ImageIO.read(png));
		// The saved image is as wide as the panel; the copied one is as wide as the panel minus
		// its insets.
		assertEquals((int) get(chart::getWidth), saved.getWidth(null));

		edt(() -> command(chart, "COPY").doClick());
		Image copied = (Image) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.imageFlavor);
		assertEquals((int) get(() -> chart.getWidth() - chart.getInsets().left - chart.getInsets().right), copied.getWidth(null));

		// printed: the chart with its axes (here into PostScript)
		List<String> printed = printed(chart);
		assertTrue(printed.containsAll(List.of("0", UnitDescriptions.full(UnitDescriptions.HOUR))), printed::toString);
		// the popup's print asks for a printer; without one it says so and nothing fails
		assumeTrue(PrintServiceLookup.lookupPrintServices(null, null).length == 0, "a printer exists");
		click(get(() -> command(chart, "PRINT")));
		// The message saying no printer is found.
		answer("OptionPane.okButtonText");
		get(() -> null);
	}

	private static String t(String key) {
		return Translator.translate(key);
	}

	/**
	 * One column entry of the detection question.
	 */
	private static String column(int column, UnitDescriptions unit) {
		return Translator.translate("file.scanner.column", column, UnitDescriptions.full(unit));
	}

	private static float te(int h) {
		// Temperature of hour h, rounded as in the file so it compares as an exact float. For
		// example h = 7 gives −3.5; values run from −10.5 to 18.5 and repeat every 30 hours.
		return Float.parseFloat(String.format(Locale.ROOT, "%.1f", h % 30 - 10.5));
	}

	private static float rh(int h) {
		// Humidity of hour h: 0.5 + (h mod 40)/100. For example h = 11 gives 0.61; values run from
		// 0.5 to 0.89.
		return Float.parseFloat(String.format(Locale.ROOT, "%.2f", 0.5 + h % 40 / 100.));
	}

	/** 8760 hourly rows of time, temperature, humidity and a counter, in as many columns as given. */
	private static File write(String name, String header, int columns) throws Exception {
		StringBuilder sb = new StringBuilder(header);
		for (int h = 0; h < ROWS; h++) {
			// Fields are hour, temperature, humidity and counter h mod 50. copyOf keeps the first
			// columns fields, so two gives hour and temperature.
			String row = String.format(Locale.ROOT, "%d\t%.1f\t%.2f\t%d", h, te(h), rh(h), h % 50);
			sb.append(String.join("\t", Arrays.copyOf(row.split("\t"), columns))).append('\n');
		}
		return Files.writeString(dir.resolve(name), sb).toFile();
	}

	private static DefaultCaseType<?, ?, ?, ?> caseType() {
		// The project's first case.
		return main.project.getData().get(0).getCaseType();
	}

	/** Clicks "..." of the climate panel, chooses the file and answers the question with the button of the UIManager key; @return the question */
	private static String open(File file, String key) throws Exception {
		// "..." opens the file chooser.
		click(get(() -> button(climate, "...")));
		choose(file);
		return answer(key);
	}

	private static double firstX(ChartPanel chart) throws Exception {
		// x of the first item of the first series.
		return get(() -> chart.getChart().getXYPlot().getDataset().getXValue(0, 0));
	}

	/** @return the date spinner's spinner of the year alone, or of the whole date */
	private static JSpinner spinner(WufiDateSpinner spinner, boolean year) throws Exception {
		// The year spinner is the one whose editor pattern is "yyyy"; any other pattern means the
		// whole date.
		return get(() -> first(spinner, JSpinner.class, s -> year == "yyyy".equals(((JSpinner.DateEditor) s.getEditor()).getFormat().toPattern())));
	}

	private static JButton arrow(JSpinner spinner) {
		// The up arrow has Swing's component name "Spinner.nextButton".
		return first(spinner, JButton.class, b -> "Spinner.nextButton".equals(b.getName()));
	}

	private static JMenuItem command(ChartPanel chart, String command) {
		// Popup items are matched by ChartPanel action command.
		return first(chart.getPopupMenu(), JMenuItem.class, m -> command.equals(m.getActionCommand()));
	}

	/** A text the chart printed: where it starts and how wide it is. */
	private record Printed(String text, double width, double x, double y) {
	}

	/** @return the texts of the chart printed into PostScript on a page of that size, where the JDK writes each text as a hex string */
	private static List<Printed> printed(ChartPanel chart, float widthMm, float heightMm) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The first PostScript stream service prints into memory, so no printer is needed.
		DocPrintJob job = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(DocFlavor.SERVICE_FORMATTED.PRINTABLE,
				"application/postscript")[0].getPrintService(out).createPrintJob();
		HashPrintRequestAttributeSet page = new HashPrintRequestAttributeSet();
		// A smaller printable area prints a narrower chart, as the hour-overlap check needs.
		page.add(new MediaPrintableArea(10, 10, widthMm, heightMm, MediaPrintableArea.MM));
		edt(() -> job.print(new SimpleDoc(chart, DocFlavor.SERVICE_FORMATTED.PRINTABLE, null), page));
		// Each text-drawing command gives the text in hex, then width, x and y, in the order the
		// record takes them.
		Matcher hex = Pattern.compile("<([0-9a-fA-F]+)> (\\S+) (\\S+) (\\S+) S").matcher(out.toString(StandardCharsets.ISO_8859_1));
		List<Printed> texts = new ArrayList<>();
		while (hex.find()) {
			texts.add(new Printed(new String(HexFormat.of().parseHex(hex.group(1)), StandardCharsets.ISO_8859_1),
					Double.parseDouble(hex.group(2)), Double.parseDouble(hex.group(3)), Double.parseDouble(hex.group(4))));
		}
		return texts;
	}

	private static List<String> printed(ChartPanel chart) throws Exception {
		// A 180 × 100 mm page, keeping the texts only.
		return printed(chart, 180, 100).stream().map(Printed::text).toList();
	}
}
