/*
 * Drives one running mould program window through its file handling, from command-line files to
 * dropped archives and project files. A single window is started in @BeforeAll with a climate file
 * and a post-import XML, and every test works on that same window and project. The @Order numbers
 * therefore matter, because later tests rely on files written earlier and on the cases left
 * behind. Helpers write input files into the shared temp folder, press menu items by their
 * translated labels and answer dialogs and file choosers through Gui. The project's cases are read
 * through reflection, and describe turns them into text so a save-and-load round trip can be
 * compared as a whole.
 */
package de.syvalio.post.mould;

import static de.syvalio.post.mould.Gui.all;
import static de.syvalio.post.mould.Gui.answer;
import static de.syvalio.post.mould.Gui.choose;
import static de.syvalio.post.mould.Gui.edt;
import static de.syvalio.post.mould.Gui.get;
import static de.syvalio.post.mould.Gui.menuItem;
import static de.syvalio.post.mould.Gui.only;
import static de.syvalio.post.mould.Gui.start;
import static de.syvalio.post.mould.Gui.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.syvalio.gui.translation.Translator;
import de.syvalio.post.PostProject;
import de.syvalio.post.data.SignalModel;
import de.syvalio.post.gui.DefaultMain;
import de.syvalio.post.gui.model.CaseTreeNode;
import de.syvalio.post.mould.MouldGrowthModel.Sensitivity;
import de.syvalio.types.wufi1d.ClimateDataType;

import java.awt.Color;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** Opening climate files, post import XML, WUFI 1D XML and archives, saving and loading project files in the running program. */
@TestMethodOrder(OrderAnnotation.class)
class OpenSaveTest {

	/**
	 * Project XML template whose first %s is the project name and whose second is the raw case
	 * XML; tests 4 and 5 fill it in.
	 */
	private static final String PROJECT_1D = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<WUFI1D>\n<Characteristics><ProjectName>%s</ProjectName>"
			+ "<Customer>ACME</Customer></Characteristics>\n<Cases>%s</Cases>\n</WUFI1D>\n";

	/**
	 * Static, so one folder serves the whole class and files written by one test are still there
	 * for the later ones.
	 */
	@TempDir
	static Path dir;

	/**
	 * The one program window shared by all tests, so each test sees what the tests before it
	 * loaded.
	 */
	private static MouldMain main;

	@BeforeAll
	static void startWithTwoFiles() throws Exception {
		// Points user.home at a fresh folder before the program starts, so whatever it writes
		// under the home folder stays inside the temp dir.
		System.setProperty("user.home", Files.createDirectories(dir.resolve("home")).toString());
		// The climate file starts with a date line and gives humidity as a fraction (scale 1).
		Path climate = write("climate.txt", "2020-10-01 00:00:00\n" + rows(1));
		// The post data gives humidity in percent (scale 100), so loading has to divide it by 100
		// to match the climate file.
		write("post.dat", rows(100));
		// deleteAfterLoad is false here, so post.dat and post.xml survive and test 6 can load
		// post.xml again.
		Path post = write("post.xml", postXml("post.dat", "North wall", false));
		main = start(climate.toString(), post.toString());
	}

	/** A failed test leaves no dialog open for the next one. */
	@AfterEach
	void closeDialogs() throws Exception {
		edt(() -> Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isVisible()).forEach(Window::dispose));
	}

	@Test
	@Order(1)
	void filesOnTheCommandLineAddClimateAndPostImportCases() throws Exception {
		// Cases appear in the order the files were given on the command line.
		List<MouldData> cases = get(OpenSaveTest::cases);
		// The climate text file has no case name of its own and gets a "#n" name, while the post
		// import takes its CaseName.
		assertEquals(List.of("#1", "North wall"), cases.stream().map(d -> d.getCaseType().getName()).toList());
		MouldCaseType climate = cases.get(0).getCaseType();
		// The climate case takes its start from the file's first line; the post case takes it from
		// StartOfCalculation.
		assertEquals("2020-10-01 00:00:00", climate.getStartDate());
		assertEquals(dir.resolve("climate.txt").toString(), climate.getDataFile());
		MouldCaseType post = cases.get(1).getCaseType();
		assertEquals("2021-04-01 00:00:00", post.getStartDate());
		for (MouldData data : cases) {
			List<ClimateDataType> items = data.getClimateData();
			assertEquals(8760, items.size());
			// Hour 5 gives about 17.93 degrees and 0.9012 humidity from both files, which shows
			// the percent column was scaled to a fraction. The tolerances match the 3 and 5
			// decimals rows() writes.
			assertEquals(temperature(5), items.get(5).getTe(), 1e-3);
			assertEquals(humidity(5), items.get(5).getRh(), 1e-5);
			assertEquals(8760, data.getLength());
			assertTrue(data.getMaximum() > 0.1);
		}
		// Depth 0.05 in the post XML is shown as 5 cm, followed by the LayerName on its own line.
		String tooltip = t("depth.tooltip") + ": 5 " + t("cm") + "\n" + t("material.tooltip") + ": Mineral wool";
		assertEquals(tooltip, post.getComment());
		List<CaseTreeNode> nodes = get(() -> {
			// The tree root's first two children hold the CaseTreeNode objects of the two cases as
			// user objects.
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) only(main, JTree.class).getModel().getRoot();
			return Stream.of(0, 1).map(i -> (CaseTreeNode) ((DefaultMutableTreeNode) root.getChildAt(i)).getUserObject()).toList();
		});
		assertEquals(t("case") + ": North wall", nodes.get(1).toString());
		assertEquals(tooltip, nodes.get(1).getToolTipText());
		// Only the post-import case carries a tooltip; the plain climate file gives none.
		assertNull(nodes.get(0).getToolTipText());
	}

	@Test
	@Order(2)
	void postImportDeletesItsFilesAfterLoadAndRefusesADataFileOutsideItsFolder() throws Exception {
		Path folder = Files.createDirectories(dir.resolve("import"));
		write("import/gone.dat", rows(1));
		// With deleteAfterLoad true, both the XML and its data file must be gone once the case is
		// in.
		load(write("import/gone.xml", postXml("gone.dat", "Gone", true)));
		MouldData gone = get(() -> find("Gone"));
		assertEquals(8760, gone.getClimateData().size());
		try (Stream<Path> left = Files.list(folder)) {
			assertEquals(List.of(), left.toList());
		}

		// A data file given as ../climate.txt lies outside the XML's folder, so the load must be
		// refused even though deleteAfterLoad is true.
		Path outside = write("import/outside.xml", postXml("../climate.txt", "Outside", true));
		int before = get(OpenSaveTest::cases).size();
		load(outside);
		assertNull(get(() -> find("Outside")));
		assertEquals(before, get(OpenSaveTest::cases).size());
		// A refused load deletes nothing, neither its own XML nor the file it pointed to.
		assertTrue(Files.exists(outside));
		assertTrue(Files.exists(dir.resolve("climate.txt")));
	}

	@Test
	@Order(3)
	void openAsksAboutChangesFirstAndAddsEverySelectedFile() throws Exception {
		// Changes a comment so the project counts as modified and Open has to ask about saving
		// first.
		edt(() -> cases().get(0).getCaseType().setComment("changed"));
		int before = get(OpenSaveTest::cases).size();
		List<Boolean> onEventThread = new CopyOnWriteArrayList<>();
		// Records for every tree model event whether it arrived on the event dispatch thread; all
		// four callbacks feed the same list.
		edt(() -> only(main, JTree.class).getModel().addTreeModelListener(new TreeModelListener() {
			@Override
			public void treeStructureChanged(TreeModelEvent e) {
				onEventThread.add(SwingUtilities.isEventDispatchThread());
			}

			@Override
			public void treeNodesRemoved(TreeModelEvent e) {
				treeStructureChanged(e);
			}

			@Override
			public void treeNodesInserted(TreeModelEvent e) {
				treeStructureChanged(e);
			}

			@Override
			public void treeNodesChanged(TreeModelEvent e) {
				treeStructureChanged(e);
			}
		}));
		click("open");
		// Answers the save question with the button whose Swing UIManager text key is
		// OptionPane.noButtonText, so nothing is saved.
		answer(t("message.confirm.save"), "OptionPane.noButtonText");
		// One file with fractional humidity and one with percent, neither starting with a date
		// line.
		File[] files = { write("a.txt", rows(1)).toFile(), write("b.txt", rows(100)).toFile() };
		choose(files);
		// Loading is finished once both cases are present and the glass pane that covers the
		// window during the work is hidden again.
		List<MouldData> cases = waitFor(() -> {
			List<MouldData> all = cases();
			return all.size() == before + 2 && !main.getGlassPane().isVisible() ? all : null;
		});
		// New cases are appended after the existing ones, in the order the files were selected.
		List<MouldData> added = cases.subList(before, before + 2);
		assertEquals(List.of(files[0].getPath(), files[1].getPath()),
				added.stream().map(d -> d.getCaseType().getDataFile()).toList());
		for (MouldData data : added) {
			assertTrue(data.getCaseType().getName().matches("#\\d+"));
			assertEquals(8760, data.getLength());
		}
		// the tree changed on the event thread alone
		assertFalse(onEventThread.isEmpty());
		assertFalse(onEventThread.contains(false));
	}

	@Test
	@Order(4)
	void wufi1dXmlGivesItsProjectDataAndCases() throws Exception {
		List<MouldData> before = get(OpenSaveTest::cases);
		// A project with no cases, whose root element is pushed down by two blank lines, must
		// leave the case list as it was.
		load(write("late.xml", String.format(PROJECT_1D, "Late", "").replace("<WUFI1D>", "\n\n<WUFI1D>")));
		assertEquals(before, get(OpenSaveTest::cases));

		StringBuilder items = new StringBuilder();
		for (int h = 0; h < 48; h++) {
			// Te runs through 10 + h % 5, so item 4 has 14 degrees, as checked below.
			items.append(String.format(Locale.ROOT, "<Item><Time>%d</Time><Te>%d</Te><RH>0.9</RH></Item>", h, 10 + h % 5));
		}
		// Roof A has a component and a time profile whose first date becomes the case start; Roof
		// B has only a name.
		String roofA = "<Case><Name>Roof A</Name><Component><Name>Flat roof</Name><Description>timber</Description></Component>"
				+ "<ControlParams><TimeProfiles><TimeProfile><Date>2019-01-01 00:00:00</Date></TimeProfile></TimeProfiles>"
				+ "</ControlParams><Data>" + items + "</Data></Case>";
		// After a project with cases is loaded, the list holds only its two cases, so the earlier
		// cases are replaced.
		load(write("project1d.xml", String.format(PROJECT_1D, "Roof study", roofA + "<Case><Name>Roof B</Name></Case>")));
		List<MouldData> cases = get(OpenSaveTest::cases);
		assertEquals("Roof study", get(() -> project().getCharacteristics().getProjectName()));
		assertEquals("ACME", get(() -> project().getCharacteristics().getCustomer()));
		// Waits until some label in the content pane shows the new project name.
		waitFor(() -> all(main.getContentPane(), JLabel.class).stream().anyMatch(l -> "Roof study".equals(l.getText())));
		assertEquals(List.of("Roof A", "Roof B"), cases.stream().map(d -> d.getCaseType().getName()).toList());
		MouldCaseType roof = cases.get(0).getCaseType();
		assertEquals("2019-01-01 00:00:00", roof.getStartDate());
		assertEquals(48, cases.get(0).getLength());
		assertEquals(14f, roof.getData().getItem().get(4).getTe());
		// A case without a component gets the translated "innersurface" component name and no
		// data.
		assertEquals(t("innersurface"), cases.get(1).getCaseType().getComponent().getName());
		assertEquals(0, cases.get(1).getLength());
	}

	@Test
	@Order(5)
	void droppedArchiveGivesEachCaseTheClimateOfItsResultFile() throws Exception {
		// The archive holds the project XML and one result file per case, F1.tmp to F3.tmp, with
		// 30, 31 and 32 blocks.
		Path archive = dir.resolve("study.w6p");
		try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(archive))) {
			entry(zip, "wufi1d.xml", String.format(PROJECT_1D, "Archive study", "<Case><Name>Wall</Name></Case><Case><Name>Roof</Name></Case>"
					+ "<Case><Name>Floor</Name></Case>").getBytes(StandardCharsets.UTF_8));
			for (int i = 1; i <= 3; i++) {
				entry(zip, "F" + i + ".tmp", resultFile(29 + i));
			}
		}
		Gui.drop(main.getDropTarget(), archive.toFile());
		assertEquals("Archive study", get(() -> project().getCharacteristics().getProjectName()));
		List<MouldData> cases = get(OpenSaveTest::cases);
		// The lengths 30, 31 and 32 show that case k took Fk.tmp in order.
		assertEquals(List.of(30, 31, 32), cases.stream().map(MouldData::getLength).toList());
		MouldData wall = cases.get(0);
		assertEquals("Wall", wall.getCaseType().getName());
		List<ClimateDataType> climate = wall.getClimateData();
		assertEquals(30, climate.size());
		for (int k = 0; k < 30; k++) {
			assertEquals(k, climate.get(k).getTime());
			// Each value comes from the third point of block k; for k = 8 that is 10 + 8 % 7 + 2 =
			// 13 degrees.
			assertEquals(12 + k % 7, climate.get(k).getTe());
			// The stored percent 82 + k % 5 is read back as a fraction, for example 0.84 for k =
			// 2.
			assertEquals((82 + k % 5) / 100f, climate.get(k).getRh(), 1e-6);
		}
		assertEquals(30, wall.getLength());
	}

	@Test
	@Order(6)
	void saveAsAndLoadProjectGiveBackTheProject() throws Exception {
		// Adds the climate and post cases back beside the three archive cases, so describe gives
		// the name plus five case lines.
		load(dir.resolve("climate.txt"));
		load(dir.resolve("post.xml"));
		edt(() -> {
			MouldCaseType post = find("North wall").getCaseType();
			// Values differing from the defaults, so the round trip shows that each of them is
			// saved and read back.
			post.sensitivityProperty().set(Sensitivity.VERY_SENSITIVE);
			post.expositionProperty().set(SignalModel.ASHRAE);
			post.setColor(new Color(0x12, 0x34, 0x56));
			find("Wall").getCaseType().setComment("from the archive");
			project().getCharacteristics().setProjectName("Saved project");
		});
		// Snapshot of the project as saved, compared with the project after each later load.
		List<String> saved = get(OpenSaveTest::describe);
		Path file = dir.resolve("round.mix");
		// Saved as "round" without an extension; the wait below expects round.mix, so the
		// extension is added.
		saveAs("round");
		waitFor(() -> Files.exists(file));

		// saved: Load project asks nothing
		click("project.load");
		// Just after saving, Load project asks nothing and goes straight to the chooser, which is
		// left with nothing selected.
		choose();

		edt(() -> find("Wall").getCaseType().setComment("unsaved"));
		// Saving over the existing file asks for confirmation; answering No must leave the file as
		// it was, without the unsaved comment.
		saveAs("round.mix");
		answer(t("confirm"), "OptionPane.noButtonText");
		get(() -> null);
		assertFalse(Files.readString(file).contains("unsaved"));

		// Kept so reloaded can tell the freshly loaded first case from this one by identity.
		MouldData old = get(() -> cases().get(0));
		click("project.load");
		answer(t("message.confirm.save"), "OptionPane.noButtonText");
		choose(file.toFile());
		MouldData loaded = reloaded(old);
		// The unsaved comment is gone after loading, because the project came back exactly as it
		// was saved.
		assertEquals(saved, get(OpenSaveTest::describe));
		assertEquals(6, saved.size());

		// loaded: Open asks nothing
		click("open");
		choose();

		// The recent-files menu lists the saved file by its full path; choosing it loads the
		// project again.
		Gui.click(get(() -> menuItem(main, file.toString())));
		loaded = reloaded(loaded);
		assertEquals(saved, get(OpenSaveTest::describe));

		// opened like any other file, with the second project extension
		load(Files.copy(file, dir.resolve("round.mix.xml")));
		reloaded(loaded);
		assertEquals(saved, get(OpenSaveTest::describe));
	}

	@Test
	@Order(7)
	void aFileThatIsNoProjectShowsTheLoadError() throws Exception {
		List<MouldData> before = get(OpenSaveTest::cases);
		load(write("bad.mix", "not a project\n"));
		// The error dialog names the file in double quotes; answer returns the dialog's text.
		assertTrue(answer(t("project.load.error.title"), "OptionPane.okButtonText").contains("\"bad.mix\""));
		get(() -> null);
		// A failed load leaves the earlier cases untouched.
		assertEquals(before, get(OpenSaveTest::cases));
	}

	/** The project, each case and its climate as text, with the highest mould index computed from it. */
	private static List<String> describe() throws ReflectiveOperationException {
		// The first line is the project name, then one line per case; describe is called through
		// get, the same way the tests read the cases.
		List<String> lines = new ArrayList<>();
		lines.add(project().getCharacteristics().getProjectName());
		for (MouldData data : cases()) {
			MouldCaseType c = data.getCaseType();
			// The climate series is reduced to its hash so each case stays on one comparable line.
			String climate = data.getClimateData().stream().map(i -> i.getTime() + "/" + i.getTe() + "/" + i.getRh())
					.collect(Collectors.joining(" "));
			lines.add(String.join(" | ", c.getName(), c.getComment(), String.valueOf(c.getColor()), c.sensitivityProperty().get().name(),
					c.expositionProperty().get().name(), c.getStartDate(), c.getDataFile(), String.valueOf(climate.hashCode()),
					String.valueOf(data.getLength()), String.valueOf(data.getMaximum())));
		}
		return lines;
	}

	private static void saveAs(String name) throws Exception {
		// Opens Save as and picks the file in the temp folder; any question that follows is left
		// to the caller.
		click("save.as");
		choose(dir.resolve(name).toFile());
	}

	/** Waits until the project is loaded again: its first case is new and the wait is over. */
	private static MouldData reloaded(MouldData old) throws Exception {
		// A loaded project holds new case objects, so a first case that is not the same object as
		// the old one, with the glass pane hidden, means loading has ended.
		MouldData now = waitFor(() -> {
			List<MouldData> all = cases();
			return !all.isEmpty() && all.get(0) != old && !main.getGlassPane().isVisible() ? all.get(0) : null;
		});
		assertNotSame(old, now);
		return now;
	}

	private static void load(Path file) throws Exception {
		// Loads the file by calling main.load inside edt, the same load as Open.
		edt(() -> main.load(file.toFile()));
	}

	private static void click(String key) throws Exception {
		// Menu items are looked up by their translated label, so the test follows the current
		// language.
		Gui.click(get(() -> menuItem(main, t(key))));
	}

	@SuppressWarnings("unchecked")
	private static PostProject<MouldData> project() throws ReflectiveOperationException {
		// The project lives in the private field project of DefaultMain and is read by reflection
		// from the running window.
		Field field = DefaultMain.class.getDeclaredField("project");
		field.setAccessible(true);
		return (PostProject<MouldData>) field.get(main);
	}

	private static List<MouldData> cases() throws ReflectiveOperationException {
		// A copy, so callers keep a fixed list while the program goes on changing its own.
		return new ArrayList<>(project().getData());
	}

	private static MouldData find(String name) throws ReflectiveOperationException {
		// Returns null when no case has that name, which test 2 uses to check a refused load.
		return cases().stream().filter(d -> name.equals(d.getCaseType().getName())).findFirst().orElse(null);
	}

	private static String t(String key) {
		return Translator.translate(key);
	}

	private static Path write(String name, String content) throws IOException {
		return Files.writeString(dir.resolve(name), content);
	}

	private static double temperature(int h) {
		// A yearly wave plus a daily one around 15 degrees; h = 5 gives 15 + 0.029 + 2.898 ≈
		// 17.93.
		return 15 + 8 * Math.sin(2 * Math.PI * h / 8760) + 3 * Math.sin(2 * Math.PI * h / 24);
	}

	private static double humidity(int h) {
		// A yearly wave around 0.8, shifted by one radian; h = 5 gives about 0.9012.
		return 0.8 + 0.12 * Math.sin(2 * Math.PI * h / 8760 + 1);
	}

	/** A year of hourly rows: time, temperature, humidity times the scale (1: fraction, 100: percent). */
	private static String rows(double scale) {
		StringBuilder sb = new StringBuilder();
		for (int h = 0; h < 8760; h++) {
			// %n writes the platform line separator, so the climate readers see both line ends
			// across platforms.
			sb.append(String.format(Locale.ROOT, "%d\t%.3f\t%.5f%n", h, temperature(h), humidity(h) * scale));
		}
		return sb.toString();
	}

	private static String postXml(String dataFile, String caseName, boolean deleteAfterLoad) {
		// The data columns are time 0, temperature 1 and humidity 2, and Depth is given in metres.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<WUFIPost><DataFileName>" + dataFile + "</DataFileName>"
				+ "<ColumnIndex_Time>0</ColumnIndex_Time><ColumnIndex_Temp>1</ColumnIndex_Temp><ColumnIndex_RH>2</ColumnIndex_RH>"
				+ "<StartOfCalculation>2021-04-01 00:00:00</StartOfCalculation><CaseName>" + caseName + "</CaseName>"
				+ "<DeleteAfterLoad>" + deleteAfterLoad + "</DeleteAfterLoad><LayerName>Mineral wool</LayerName>"
				+ "<Depth>0.05</Depth></WUFIPost>\n";
	}

	private static void entry(ZipOutputStream zip, String name, byte[] content) throws IOException {
		// Each entry is closed before the next one is opened, so the entries are written one after
		// another in call order.
		zip.putNextEntry(new ZipEntry(name));
		zip.write(content);
		zip.closeEntry();
	}

	/**
	 * A WUFI result file of version 3.3.4.0: 4 grid points, one material, and blocks whose surface values
	 * (grid point 2) are 12 + k % 7 degrees and 82 + k % 5 percent.
	 */
	private static byte[] resultFile(int blocks) {
		int points = 4;
		byte[] id = "@WUFI-SOFT:WUFISIMULATION VERSION:3.3.4.0".getBytes(StandardCharsets.US_ASCII);
		// Leaves 1024 bytes for the header, plus 116 bytes per block: 64 + 3 × 12 + 16.
		ByteBuffer bb = ByteBuffer.allocate(1024 + blocks * 116).order(ByteOrder.LITTLE_ENDIAN);
		// The id string is written with its length in front as one byte.
		bb.put((byte) id.length).put(id);
		int headerPos = bb.position();
		// Zero placeholders; the long at headerSizePos is filled in once the header is complete.
		bb.putInt(0).putLong(0);
		int headerSizePos = bb.position();
		bb.putLong(0).putLong(0);
		bb.putShort((short) 4).putShort((short) 4).put(Arrays.copyOf("wall\0test".getBytes(StandardCharsets.US_ASCII), 255));
		bb.put((byte) 3).put(Arrays.copyOf("kli".getBytes(StandardCharsets.US_ASCII), 255)).put((byte) 0).put((byte) 0);
		bb.putInt(points);
		for (int i = 0; i < points; i++) {
			bb.putFloat(i * 0.01f);
		}
		for (int i = 1; i < points; i++) {
			bb.putInt(1);
		}
		bb.putInt(1).putInt(5).put("brick".getBytes(StandardCharsets.US_ASCII)).putInt(0xff0000);
		bb.putFloat(1900).putFloat(0.24f).putFloat(850).putFloat(190).put(new byte[5 * 4]); // no tables
		bb.put(new byte[8]); // control flags
		for (int side = 0; side < 2; side++) {
			bb.putFloat(17).putFloat(0).putFloat(0.4f).putFloat(0.9f).putFloat(0.7f).putFloat(0.9f).put(new byte[4]);
		}
		bb.putInt(0);
		for (int i = 1; i < 2 * points - 1; i++) {
			bb.putFloat(20);
		}
		bb.put(new byte[8 * 8 + 4 * 8]); // min and max; calculation, start, view and system time
		// Absolute put that writes the byte count from headerPos to the end of the header without
		// moving the position, so the blocks follow the header.
		bb.putLong(headerSizePos, bb.position() - headerPos);
		for (int k = 0; k < blocks; k++) {
			bb.put(new byte[16 * 4]);
			for (int i = 0; i < points - 1; i++) {
				// Point i gets 10 + k % 7 + i degrees and 80 + i + k % 5 percent, so point 2 holds
				// the values the archive test expects.
				bb.putFloat(10 + k % 7 + i).putFloat(5).putFloat(80 + i + k % 5);
			}
			bb.put(new byte[2 * 8]);
		}
		// Cuts the unused end of the buffer so the file has only the bytes written.
		return Arrays.copyOf(bb.array(), bb.position());
	}
}
