/*
 * Runs the Mould Index window the way a user would, using the Gui helpers. @BeforeAll writes two
 * climate files, starts MouldMain with them as cases #1 and #2, and waits until both are loaded.
 * The tests run in @Order sequence on that one shared window, so later tests depend on state left
 * by earlier ones: the case renamed "Wall A" in test 4, the project named "Roof study" in test 5,
 * and the single case left by test 6. Component reads and changes go through Gui's get and edt,
 * and waitFor retries a condition until it holds. Components are found by their translated texts.
 */
package de.syvalio.post.mould;

import static de.syvalio.post.mould.Gui.all;
import static de.syvalio.post.mould.Gui.answer;
import static de.syvalio.post.mould.Gui.button;
import static de.syvalio.post.mould.Gui.choose;
import static de.syvalio.post.mould.Gui.click;
import static de.syvalio.post.mould.Gui.edt;
import static de.syvalio.post.mould.Gui.first;
import static de.syvalio.post.mould.Gui.get;
import static de.syvalio.post.mould.Gui.menuItem;
import static de.syvalio.post.mould.Gui.only;
import static de.syvalio.post.mould.Gui.start;
import static de.syvalio.post.mould.Gui.waitFor;
import static de.syvalio.post.mould.Gui.window;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.syvalio.gui.JColorButton;
import de.syvalio.gui.translation.Translator;
import de.syvalio.post.Config;
import de.syvalio.post.data.SignalLight.Status;
import de.syvalio.post.data.SignalModel;
import de.syvalio.post.gui.CaseDialog;
import de.syvalio.post.gui.ClimateDialog;
import de.syvalio.post.gui.MenuAction;
import de.syvalio.post.gui.ProjectDialog;
import de.syvalio.post.gui.model.CaseTreeNode;
import de.syvalio.post.gui.model.ResultsXYDataset;
import de.syvalio.post.gui.util.JStatusBar;
import de.syvalio.post.gui.util.SelectUIDialog;
import de.syvalio.post.mould.MouldGrowthModel.Sensitivity;
import de.syvalio.post.util.FindPath;
import de.syvalio.post.util.TextFileDataDialog;
import de.syvalio.post.util.help.JavaHelp;
import de.syvalio.types.wufi1d.ClimateDataType;
import de.syvalio.unit.UnitDescriptions;

import java.awt.Color;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.PeriodAxis;
import org.jfree.chart.plot.XYPlot;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** Mould Index as a user runs it: its window, the project and its cases with their panels, options, about and help. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MouldMainTest {

	/**
	 * This directory is shared by all tests. It also becomes user.home, so the program's files
	 * under the home directory point here.
	 */
	@TempDir
	static Path dir;

	/** A year whose index on sensitive surfaces rises to between 1 and 2 (A), one whose index stays lower (B). */
	private static final List<ClimateDataType> A = climate(0.95f), B = climate(0.9f);
	/**
	 * These are written once and reloaded by later tests through openClimate.
	 */
	private static File fileA, fileB;
	private static MouldMain main;
	private static JTree tree;

	@BeforeAll
	static void startWithTwoClimates() throws Exception {
		// This must happen before start so that the program sees the temporary folder as its home.
		System.setProperty("user.home", dir.toString());
		fileA = write("a.txt", A);
		fileB = write("b.txt", B);
		main = start(fileA.getPath(), fileB.getPath());
		tree = get(() -> only(main, JTree.class));
		// dataset(1) is the chart of case #2, whose series 0 is that case's own index. All 8760
		// values there mean its result has been computed.
		waitFor(() -> root().getChildCount() == 2 && dataset(1).getItemCount(0) == A.size());
	}

	@Test
	@Order(1)
	void startShowsTheWindowWithMenusToolbarCaseTreeAndStatusBar() throws Exception {
		assertEquals("Mould Index 1.0", get(main::getTitle));
		JMenuBar bar = get(() -> only(main, JMenuBar.class));
		assertEquals(List.of(t("file"), t("help")), List.of(bar.getMenu(0).getText(), bar.getMenu(1).getText()));
		// The File menu lists its items in this order, separators excluded.
		assertEquals(texts("new", "open", "project.load", "open.re", "save", "save.as", "options", "quit"), items(bar.getMenu(0)));
		assertEquals(List.of(Translator.translate("help.to", "Mould Index"), t("about")), items(bar.getMenu(1)));
		// Toolbar buttons are identified by the NAME of their action, not by any visible text.
		assertEquals(texts("new", "open", "save", "case.delete", "case.add"), get(() -> all(only(main, JToolBar.class), AbstractButton.class)
				.stream().map(b -> (String) b.getAction().getValue(Action.NAME)).toList()));

		assertEquals(t("project"), get(() -> root().toString()));
		// A case with no name shows its number after the "#".
		assertEquals(List.of(t("case") + ": #1", t("case") + ": #2"), get(() -> children(root())));
		// Every case has three children: input, climate and result. The helpers rely on this order
		// by using node(c, 1) for the climate panel and panel(..., c, 2) for the results.
		assertEquals(texts("input", "climate", "result"), get(() -> children(node(1))));
		JStatusBar statusBar = get(() -> only(main, JStatusBar.class));
		assertTrue(labels(statusBar).contains(t("authors") + ": " + t("mould.authors")));

		// the placeholder icons of the toolbar, the File menu, the tree and the window
		assertTrue(get(() -> all(only(main, JToolBar.class), AbstractButton.class).stream().allMatch(b -> b.getIcon() != null)));
		// JMenu extends JMenuItem, so submenus are filtered out and only the plain items must
		// carry an icon.
		assertTrue(get(() -> Arrays.stream(bar.getMenu(0).getMenuComponents()).filter(m -> m instanceof JMenuItem && !(m instanceof JMenu))
				.allMatch(m -> ((JMenuItem) m).getIcon() != null)));
		assertTrue(get(() -> Stream.of(root(), node(0, 0), node(0, 1), node(0, 2)).allMatch(n -> item(n).getIcon() != null)));
		assertFalse(get(main::getIconImages).isEmpty());

		// a mnemonic set on a menu action is the key of its menu item
		MenuAction open = new MenuAction("open") {
			@Override
			public void actionPerformed(ActionEvent e) {
			}
		};
		open.setMnemonic(KeyEvent.VK_O);
		// The mnemonic of the action becomes the mnemonic of a JMenuItem built from it.
		assertEquals(KeyEvent.VK_O, get(() -> new JMenuItem(open).getMnemonic()));
	}

	@Test
	@Order(2)
	void resultShowsTheIndexOfEveryCaseExportsAndCopiesItAndFollowsTheClimate() throws Exception {
		// These reference indices come straight from the model with SENSITIVE, which the results
		// must show for a new case; test 3 then changes the sensitivity.
		double[] a = MouldGrowthModel.compute(A, Sensitivity.SENSITIVE), b = MouldGrowthModel.compute(B, Sensitivity.SENSITIVE);
		MouldResultsPane pane = results(0);
		ResultsXYDataset dataset = dataset(0);
		XYPlot plot = plot(0);
		assertEquals(2, get(dataset::getSeriesCount));
		assertArrayEquals(a, get(() -> values(dataset, 0)), 1e-9);
		assertArrayEquals(b, get(() -> values(dataset, 1)), 1e-9);
		assertEquals(List.of("#1", "#2"), get(() -> List.of(dataset.getSeriesKey(0).toString(), dataset.getSeriesKey(1).toString())));
		// A series is painted in the colour that the case's colour button holds.
		assertEquals(get(() -> color(0)), get(() -> plot.getRenderer().getSeriesPaint(0)));
		assertEquals(get(() -> color(1)), get(() -> plot.getRenderer().getSeriesPaint(1)));
		// The maximum label is filled asynchronously, so the test waits for it before checking the
		// signal light.
		waitFor(() -> pane.maximum.getText().equals(maximum(a)));
		assertSame(Status.ORANGE.image(), get(() -> signal(pane)));

		File export = dir.resolve("case.csv").toFile();
		click(get(() -> button(pane, t("export.case"))));
		choose(export);
		// waitFor yields the lines once the file exists. Until then it gets null and keeps
		// polling.
		List<String> lines = waitFor(() -> export.exists() ? Files.readAllLines(export.toPath(), StandardCharsets.UTF_8) : null);
		// The export starts with a UTF-8 byte order mark and a header of hour unit and case name.
		// The next line holds the full unit name, and then comes one row per hour, 2 + 8760 lines
		// in all.
		assertEquals("\ufeff" + UnitDescriptions.name(UnitDescriptions.HOUR) + ";#1", lines.get(0));
		assertTrue(lines.get(1).startsWith(UnitDescriptions.full(UnitDescriptions.HOUR) + ";"));
		assertEquals(2 + a.length, lines.size());
		// Finds the hour of the highest index; on a tie ">=" keeps the earlier hour.
		int peak = IntStream.range(0, a.length).reduce((i, j) -> a[i] >= a[j] ? i : j).getAsInt();
		String[] row = lines.get(2 + peak).split(";");
		// Climate times start at 0, so the hour column equals the row's offset.
		assertEquals(peak, Double.parseDouble(row[0]));
		// Values are written in the system locale, so they are parsed with the same NumberFormat.
		assertEquals(a[peak], NumberFormat.getInstance(Config.SYSTEM_LOCALE).parse(row[1]).doubleValue(), 1e-6);

		String[] copied = copy(pane, "copy.all");
		// "copy.all" copies tab-separated rows for every case, here the hour and two index
		// columns.
		assertEquals(UnitDescriptions.name(UnitDescriptions.HOUR) + "\t#1\t#2", copied[0]);
		assertEquals(2 + a.length, copied.length);
		assertEquals(3, copied[2 + peak].split("\t").length);

		// the climate of case #2 changes to A: its index is computed again, also in the chart of case #1
		openClimate(1, fileA, "OptionPane.yesButtonText");
		// Loading A into case #2 recomputes its index. The chart of case #1 picks up the new
		// values as series 1.
		waitFor(() -> results(1).maximum.getText().equals(maximum(a)));
		assertArrayEquals(a, get(() -> values(dataset, 1)), 1e-9);

		// a third case with a shorter climate: all cases, exported or copied from any case, give every hour of the longest
		JToolBar toolBar = get(() -> only(main, JToolBar.class));
		AbstractButton add = tool(toolBar, "case.add"), delete = tool(toolBar, "case.delete");
		edt(add::doClick);
		// This third case gets only the first 200 hours of A.
		openClimate(2, write("short.txt", A.subList(0, 200)), "OptionPane.yesButtonText");
		// Series 0 of the third case's chart is its own 200-hour index.
		waitFor(() -> dataset(2).getItemCount(0) == 200);
		File all = dir.resolve("all.csv").toFile();
		click(get(() -> button(results(2), t("export.all"))));
		choose(all);
		List<String> exported = waitFor(() -> all.exists() ? Files.readAllLines(all.toPath(), StandardCharsets.UTF_8) : null);
		assertEquals(2 + a.length, exported.size());
		// A limit of -1 keeps trailing empty fields, so rows past hour 199 still count four fields
		// (hour and three cases) with the short case left empty.
		assertTrue(exported.stream().allMatch(line -> line.split(";", -1).length == 4), exported::toString);
		for (int c = 0; c < 3; c++) {
			List<String> rows = Arrays.asList(copy(results(c), "copy.all"));
			assertEquals(2 + a.length, rows.size());
			assertTrue(rows.stream().allMatch(line -> line.split("\t", -1).length == 4));
			// Whichever case the copy starts from, the last row is hour 8759, the end of the
			// longest climate.
			assertEquals(a.length - 1, Double.parseDouble(rows.get(rows.size() - 1).split("\t")[0]));
		}
		// Removes the third case so that later tests again see two cases.
		edt(() -> select(node(2)));
		edt(delete::doClick);
		waitFor(() -> root().getChildCount() == 2);
	}

	@Test
	@Order(3)
	void inputOfTheCaseGradesAndComputesTheIndexAgain() throws Exception {
		MouldInputDialog input = panel(MouldInputDialog.class, 0, 0);
		MouldResultsPane pane = results(0);
		// Changing the exposition alone changes the signal light without any recomputation of the
		// index.
		edt(() -> input.exposition.setSelectedItem(SignalModel.OTHER));
		waitFor(() -> signal(pane) == Status.GREEN.image());
		assertEquals(SignalModel.OTHER.tooltip(), get(pane.signal::getToolTipText));
		assertEquals(SignalModel.OTHER.tooltip(), get(input.exposition::getToolTipText));

		double[] very = MouldGrowthModel.compute(A, Sensitivity.VERY_SENSITIVE);
		// A new sensitivity recomputes the index; the chart and the maximum must match the model's
		// VERY_SENSITIVE result.
		edt(() -> input.sensitivity.setSelectedItem(Sensitivity.VERY_SENSITIVE));
		waitFor(() -> pane.maximum.getText().equals(maximum(very)));
		assertArrayEquals(very, get(() -> values(dataset(0), 0)), 1e-9);
		assertSame(Status.RED.image(), get(() -> signal(pane)));
	}

	@Test
	@Order(4)
	void caseNameCommentAndColourShowInTheTreeAndTheCharts() throws Exception {
		CaseDialog dialog = panel(CaseDialog.class, 0);
		edt(() -> {
			// The name field is picked by its component name because the dialog holds more than
			// one JTextField.
			first(dialog, JTextField.class, f -> "tfCaseName".equals(f.getName())).setText("Wall A");
			only(dialog, JTextArea.class).setText("north\nground floor");
		});
		click(get(() -> only(dialog, JColorButton.class)));
		// The colour chooser has no known title, so it is found as the JDialog that contains a
		// JColorChooser.
		JDialog chooser = window(JDialog.class, d -> !all(d, JColorChooser.class).isEmpty());
		edt(() -> {
			only(chooser, JColorChooser.class).setColor(Color.MAGENTA);
			// The OK text comes from UIManager for the chooser's locale, so the button is found in
			// any language.
			button(chooser, UIManager.getString("ColorChooser.okText", chooser.getLocale())).doClick();
		});

		waitFor(() -> node(0).toString().equals(t("case") + ": Wall A"));
		// Line breaks in the comment become <br> in the HTML tooltip of the tree row.
		assertEquals("<html>north<br>ground floor</html>", get(() -> ((JComponent) tree.getCellRenderer()
				.getTreeCellRendererComponent(tree, node(0), false, true, false, 1, false)).getToolTipText()));
		BufferedImage icon = (BufferedImage) get(() -> ((ImageIcon) item(node(0)).getIcon()).getImage());
		// The tree icon of the case is painted in its colour; pixel (8, 7) lies inside the
		// coloured area.
		assertEquals(Color.MAGENTA.getRGB(), icon.getRGB(8, 7));
		assertEquals(Color.MAGENTA, get(() -> plot(0).getRenderer().getSeriesPaint(0)));
		// In the chart of case #2, case #1 is series 1, and it is recoloured there too.
		assertEquals(Color.MAGENTA, get(() -> plot(1).getRenderer().getSeriesPaint(1)));
		assertEquals("Wall A", get(() -> dataset(1).getSeriesKey(1).toString()));
		// Row 1 of "copy.case" holds the full hour unit and then the case name.
		assertEquals(UnitDescriptions.full(UnitDescriptions.HOUR) + "\tWall A", copy(results(0), "copy.case")[1]);
	}

	@Test
	@Order(5)
	void projectNameShowsAboveThePanels() throws Exception {
		ProjectDialog dialog = get(() -> (ProjectDialog) item(root()).getDialog());
		edt(() -> select(root()));
		// The name field is the component that follows the "project name" label in its parent.
		JTextField name = get(() -> (JTextField) next(first(dialog, JLabel.class, l -> t("project.name").equals(l.getText()))));
		edt(() -> name.setText("Roof study"));
		waitFor(() -> "Roof study".equals(projectName().getText()));
	}

	@Test
	@Order(6)
	void newProjectAsksForUnsavedChangesAndCasesAreAddedAndDeleted() throws Exception {
		JToolBar toolBar = get(() -> only(main, JToolBar.class));
		AbstractButton newProject = tool(toolBar, "new"), add = tool(toolBar, "case.add"), delete = tool(toolBar, "case.delete");
		String question = t("message.confirm.save");
		// Cancel on the save question leaves the project, its name and its two cases as they were.
		click(newProject);
		answer(question, "OptionPane.cancelButtonText");
		assertEquals("Roof study", get(() -> projectName().getText()));
		assertEquals(2, get(() -> root().getChildCount()));
		// Quit asks the same question; Cancel keeps the window open.
		click(get(() -> menuItem(main, t("quit"))));
		answer(question, "OptionPane.cancelButtonText");
		assertTrue(get(main::isShowing));

		// Yes saves the project, which has no file yet, with the save dialog
		click(newProject);
		answer(question, "OptionPane.yesButtonText");
		// Choosing "study" writes "study.mix", so the file chooser or the save adds the extension.
		choose(dir.resolve("study").toFile());
		// A new project starts with no name and a single unnamed case.
		waitFor(() -> projectName().getText().isEmpty() && children(root()).equals(List.of(t("case") + ": #1")));
		String saved = Files.readString(dir.resolve("study.mix"));
		assertTrue(saved.contains("Roof study") && saved.contains("Wall A"), saved);
		edt(add::doClick);
		waitFor(() -> children(root()).equals(List.of(t("case") + ": #1", t("case") + ": #2")));
		edt(() -> select(node(1)));
		edt(delete::doClick);
		waitFor(() -> children(root()).equals(List.of(t("case") + ": #1")));
		// nothing changed: New asks nothing
		assertTrue(Gui.clickWithoutQuestion(newProject));
		// a climate loaded into the case is a change
		openClimate(0, fileB, "OptionPane.yesButtonText");
		click(newProject);
		// Loading the climate must bring the question back; here it is answered with No.
		answer(question, "OptionPane.noButtonText");
	}

	@Test
	@Order(7)
	void aboutShowsNameVersionAuthorsAndLinksToTheLog() throws Exception {
		edt(() -> menuItem(main, t("about")).doClick());
		MouldAbout about = window(MouldAbout.class, w -> true);
		List<String> texts = get(() -> labels(about));
		// The about box shows the three-part version, while the title shows "1.0".
		assertTrue(texts.stream().anyMatch(s -> s.contains("Mould Index 1.0.0")), texts::toString);
		assertTrue(texts.stream().anyMatch(s -> s.contains(t("authors") + ": " + t("mould.authors"))), texts::toString);
		assertTrue(texts.containsAll(texts("log.file", "log.folder")), texts::toString);
		edt(() -> about.setVisible(false));
		Path log = FindPath.getLogPath().resolve(Config.getInstance().getProjectLogFileName());
		assertTrue(Files.isDirectory(FindPath.getLogPath()));
		// The log is read as ISO-8859-1 bytes, so any byte sequence decodes without error.
		assertTrue(new String(Files.readAllBytes(log), StandardCharsets.ISO_8859_1).contains("starting Mould Index 1.0.0"));
	}

	@Test
	@Order(8)
	void helpOpensAtThePageOfThePanelInUse() throws Exception {
		edt(() -> {
			select(node(0, 1));
			main.toFront();
			tree.requestFocus();
		});
		// F1 reaches the tree only when it owns the keyboard focus, so the test waits for focus
		// first.
		waitFor(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == tree);
		edt(() -> tree.dispatchEvent(new KeyEvent(tree, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_F1, KeyEvent.CHAR_UNDEFINED)));
		// With the climate node selected, F1 opens help at the climate panel's page.
		helpShows("panel.climate");
		edt(() -> menuItem(main, Translator.translate("help.to", "Mould Index")).doClick());
		helpShows("top");
		// the column dialog of the climate panel
		openClimate(0, fileB, "OptionPane.noButtonText");
		TextFileDataDialog columns = window(TextFileDataDialog.class, d -> true);
		edt(() -> button(columns, t("help")).doClick());
		helpShows("dialog.data.columns");
		edt(() -> button(columns, t("cancel")).doClick());
	}

	@Test
	@Order(9)
	void lookAndFeelButtonOfTheStatusBarAppliesTheChoice() throws Exception {
		AbstractButton button = get(() -> only(only(main, JStatusBar.class), AbstractButton.class));
		// The status bar holds exactly one button, and this is its command.
		assertEquals("changeui", button.getActionCommand());
		chooseLookAndFeel(button, "Nimbus", "OK");
		// Nimbus is built on Synth, so a tree UI class named "…Synth…" shows the components were
		// updated and not just the UIManager setting.
		waitFor(() -> "Nimbus".equals(UIManager.getLookAndFeel().getName())
				&& tree.getUI().getClass().getName().contains("Synth"));
		// the rows are as wide as their text
		assertTrue(get(() -> IntStream.range(0, tree.getRowCount()).allMatch(i -> tree.getRowBounds(i).width >= tree.getCellRenderer()
				.getTreeCellRendererComponent(tree, tree.getPathForRow(i).getLastPathComponent(), false, true, false, i, false)
				.getPreferredSize().width)));
		// Cancel must leave Nimbus in place; OK then goes back to Metal for the remaining test.
		chooseLookAndFeel(button, "Metal", "Cancel");
		assertEquals("Nimbus", get(() -> UIManager.getLookAndFeel().getName()));
		chooseLookAndFeel(button, "Metal", "OK");
		waitFor(() -> "Metal".equals(UIManager.getLookAndFeel().getName()));
	}

	/** Last: it reads the config file into a new config, which becomes the program's. */
	@Test
	@Order(10)
	void optionsSetAxisAndSystemInformationAndAreKept() throws Exception {
		// Before the options change, the chart's domain axis is a PeriodAxis.
		assertInstanceOf(PeriodAxis.class, get(() -> plot(0).getDomainAxis()));
		JStatusBar statusBar = get(() -> only(main, JStatusBar.class));
		String runningOn = String.format(t("runningon"), System.getProperty("os.name"), System.getProperty("os.version"),
				System.getProperty("os.arch"));
		// The "running on" label is built from the same format and system properties, so its
		// absence means system information is off.
		assertFalse(get(() -> labels(statusBar).stream().anyMatch(s -> s.startsWith(runningOn))));

		click(get(() -> menuItem(main, t("options"))));
		MouldOptionsDialog options = window(MouldOptionsDialog.class, d -> true);
		edt(() -> options.axis.dispatchEvent(new KeyEvent(options.axis, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
				KeyEvent.VK_F1, KeyEvent.CHAR_UNDEFINED)));
		helpShows("menus.view.options");
		edt(() -> {
			options.axis.setSelectedIndex(Config.DEFAULT_AXIS);
			options.systemInformation.doClick();
			button(options, t("close")).doClick();
		});
		// The change reaches the live config at once; the chart axis and the status bar follow
		// asynchronously.
		assertEquals(Config.DEFAULT_AXIS, Config.getInstance().getUsedAxis());
		waitFor(() -> plot(0).getDomainAxis() instanceof NumberAxis);
		waitFor(() -> labels(statusBar).stream().anyMatch(s -> s.startsWith(runningOn)));

		// A fresh MouldConfig reads the config file, so these values prove the choices were
		// written out, not just held in memory.
		Config read = new MouldConfig();
		assertEquals(Config.DEFAULT_AXIS, read.getInitialAxis());
		assertTrue(read.showSystemInformation());
	}

	private static void chooseLookAndFeel(AbstractButton button, String name, String choice) throws Exception {
		click(button);
		SelectUIDialog dialog = window(SelectUIDialog.class, d -> true);
		edt(() -> {
			// Picks the look and feel by its display name among the installed ones; orElseThrow
			// fails the test if none matches.
			only(dialog, JList.class).setSelectedValue(Arrays.stream(UIManager.getInstalledLookAndFeels())
					.filter(l -> l.getName().equals(name)).findFirst().orElseThrow(), true);
			button(dialog, choice).doClick();
		});
		// The chosen look and feel is applied only after the dialog closes, so the test waits for
		// it to close first.
		waitFor(() -> !dialog.isShowing());
		get(() -> null); // the choice is applied after the dialog closed
	}

	/** Waits for the help at the page and hides it. */
	private static void helpShows(String id) throws Exception {
		// JavaHelp.hb is one help window shared by all tests. Hiding it after each check lets the
		// next helpShows wait for a fresh display.
		waitFor(() -> JavaHelp.hb.isDisplayed() && id.equals(JavaHelp.hb.getCurrentID().getIDString()));
		edt(() -> JavaHelp.hb.setDisplayed(false));
	}

	/** Chooses a climate file with the button of the case's climate panel and confirms it with the button of the UIManager key. */
	private static void openClimate(int c, File file, String key) throws Exception {
		// The climate panel is the second child of the case. Selecting its node comes before
		// clicking the "..." button.
		ClimateDialog climate = panel(ClimateDialog.class, c, 1);
		edt(() -> select(node(c, 1)));
		click(get(() -> button(climate, "...")));
		choose(file);
		answer(t("confirm"), key);
	}

	/** Clicks the copy button of the key; @return the lines copied */
	private static String[] copy(MouldResultsPane pane, String key) throws Exception {
		edt(() -> button(pane, t(key)).doClick());
		// The clipboard text is split on Config.NEWLINE, giving one entry per copied row including
		// the two header rows.
		return ((String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor)).split(Config.NEWLINE);
	}

	private static String t(String key) {
		return Translator.translate(key);
	}

	private static List<String> texts(String... keys) {
		return Arrays.stream(keys).map(Translator::translate).toList();
	}

	private static String maximum(double[] index) {
		// This builds the label text the results pane should show: the highest index formatted in
		// the default locale inside the translated message.
		return Translator.translate("mould.index.max", NumberFormat.getInstance().format(Arrays.stream(index).max().orElseThrow()));
	}

	private static List<String> items(JMenu menu) throws Exception {
		return get(() -> Arrays.stream(menu.getMenuComponents()).filter(JMenuItem.class::isInstance)
				.map(m -> ((JMenuItem) m).getText()).toList());
	}

	private static AbstractButton tool(JToolBar toolBar, String key) throws Exception {
		return get(() -> first(toolBar, AbstractButton.class, b -> t(key).equals(b.getAction().getValue(Action.NAME))));
	}

	private static List<String> labels(Component root) {
		return all(root, JLabel.class).stream().map(l -> Objects.toString(l.getText(), "")).toList();
	}

	/** @return the label that shows the project name next to "Project:" */
	private static JLabel projectName() {
		// The name label is the component right after the label "Project:" in the main window.
		return (JLabel) next(first(main, JLabel.class, l -> (t("project") + ":").equals(l.getText())));
	}

	private static Component next(Component component) {
		List<Component> siblings = Arrays.asList(component.getParent().getComponents());
		// This returns the sibling that follows in the parent's component order; it throws if the
		// component is the last one.
		return siblings.get(siblings.indexOf(component) + 1);
	}

	private static DefaultMutableTreeNode root() {
		return (DefaultMutableTreeNode) tree.getModel().getRoot();
	}

	/**
	 * Each int selects a child index one level deeper, so node(0, 1) is the climate node of case
	 * #1.
	 */
	private static DefaultMutableTreeNode node(int... path) {
		DefaultMutableTreeNode node = root();
		for (int i : path) {
			node = (DefaultMutableTreeNode) node.getChildAt(i);
		}
		return node;
	}

	private static List<String> children(DefaultMutableTreeNode node) {
		return IntStream.range(0, node.getChildCount()).mapToObj(i -> node.getChildAt(i).toString()).toList();
	}

	private static CaseTreeNode item(DefaultMutableTreeNode node) {
		return (CaseTreeNode) node.getUserObject();
	}

	private static void select(DefaultMutableTreeNode node) {
		tree.setSelectionPath(new TreePath(node.getPath()));
	}

	private static <T> T panel(Class<T> type, int... path) throws Exception {
		// The panel is the dialog held by the tree node's CaseTreeNode, cast to the expected type.
		return get(() -> type.cast(item(node(path)).getDialog()));
	}

	private static MouldResultsPane results(int c) throws Exception {
		return panel(MouldResultsPane.class, c, 2);
	}

	private static XYPlot plot(int c) throws Exception {
		return only(results(c), ChartPanel.class).getChart().getXYPlot();
	}

	private static ResultsXYDataset dataset(int c) throws Exception {
		return (ResultsXYDataset) plot(c).getDataset();
	}

	/** @return the case's colour, as its colour button shows it */
	private static Color color(int c) throws Exception {
		return only(panel(CaseDialog.class, c), JColorButton.class).getColor();
	}

	private static Object signal(MouldResultsPane pane) {
		return ((ImageIcon) pane.signal.getIcon()).getImage();
	}

	private static double[] values(ResultsXYDataset dataset, int series) {
		return IntStream.range(0, dataset.getItemCount(series)).mapToDouble(i -> dataset.getYValue(series, i)).toArray();
	}

	/**
	 * One year of hourly values at constant humidity. Temperature is 18 °C for the first 12 hours
	 * of each day and 22 °C for the rest.
	 */
	private static List<ClimateDataType> climate(float rh) {
		List<ClimateDataType> climate = new ArrayList<>();
		for (int h = 0; h < 8760; h++) {
			ClimateDataType value = new ClimateDataType();
			value.setTime(h);
			value.setTe(h % 24 < 12 ? 18 : 22);
			value.setRh(rh);
			climate.add(value);
		}
		return climate;
	}

	private static File write(String name, List<ClimateDataType> climate) throws Exception {
		StringBuilder text = new StringBuilder();
		for (ClimateDataType value : climate) {
			// Locale.ROOT writes a dot as the decimal sign; each line holds time, temperature and
			// humidity as a fraction, for example "5\t18.0\t0.95".
			text.append(String.format(Locale.ROOT, "%.0f\t%.1f\t%.2f%n", value.getTime(), value.getTe(), value.getRh()));
		}
		return Files.writeString(dir.resolve(name), text).toFile();
	}
}
