package de.syvalio.post.mould;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import de.syvalio.gui.translation.Translator;
import de.syvalio.post.PostProject;
import de.syvalio.post.data.SignalModel;
import de.syvalio.post.gui.DefaultMain;
import de.syvalio.post.gui.model.CaseTreeNode;
import de.syvalio.post.mould.MouldGrowthModel.Sensitivity;
import de.syvalio.types.wufi1d.ClimateDataType;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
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
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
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

	private static final String PROJECT_1D = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<WUFI1D>\n<Characteristics><ProjectName>%s</ProjectName>"
			+ "<Customer>ACME</Customer></Characteristics>\n<Cases>%s</Cases>\n</WUFI1D>\n";

	@TempDir
	static Path dir;

	private static MouldMain main;

	@BeforeAll
	static void start() throws Exception {
		System.setProperty("user.home", Files.createDirectories(dir.resolve("home")).toString());
		Path climate = write("climate.txt", "2020-10-01 00:00:00\n" + rows(1));
		write("post.dat", rows(100));
		Path post = write("post.xml", postXml("post.dat", "North wall", false));
		MouldPostProcessor.main(new String[] { "--NOMUTEX", climate.toString(), post.toString() });
		main = waitFor(() -> Arrays.stream(Frame.getFrames()).filter(f -> f instanceof MouldMain && f.isVisible())
				.map(MouldMain.class::cast).findFirst().orElse(null));
		onEdt(() -> null);
	}

	/** A failed test leaves no dialog open for the next one. */
	@AfterEach
	void closeDialogs() throws Exception {
		onEdt(() -> {
			Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isVisible()).forEach(Window::dispose);
			return null;
		});
	}

	@Test
	@Order(1)
	void filesOnTheCommandLineAddClimateAndPostImportCases() throws Exception {
		List<MouldData> cases = onEdt(OpenSaveTest::cases);
		assertEquals(List.of("#1", "North wall"), cases.stream().map(d -> d.getCaseType().getName()).collect(Collectors.toList()));
		MouldCaseType climate = cases.get(0).getCaseType();
		assertEquals("2020-10-01 00:00:00", climate.getStartDate());
		assertEquals(dir.resolve("climate.txt").toString(), climate.getDataFile());
		MouldCaseType post = cases.get(1).getCaseType();
		assertEquals("2021-04-01 00:00:00", post.getStartDate());
		for (MouldData data : cases) {
			List<ClimateDataType> items = data.getClimateData();
			assertEquals(8760, items.size());
			assertEquals(temperature(5), items.get(5).getTe(), 1e-3);
			assertEquals(humidity(5), items.get(5).getRh(), 1e-5);
			assertEquals(8760, data.getLength());
			assertTrue(data.getMaximum() > 0.1);
		}
		String tooltip = Translator.translate("depth.tooltip") + ": 5 " + Translator.translate("cm") + "\n"
				+ Translator.translate("material.tooltip") + ": Mineral wool";
		assertEquals(tooltip, post.getComment());
		List<CaseTreeNode> nodes = onEdt(() -> {
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) find(JTree.class, main).getModel().getRoot();
			return Stream.of(0, 1).map(i -> (CaseTreeNode) ((DefaultMutableTreeNode) root.getChildAt(i)).getUserObject())
					.collect(Collectors.toList());
		});
		assertEquals(Translator.translate("case") + ": North wall", nodes.get(1).toString());
		assertEquals(tooltip, nodes.get(1).getToolTipText());
		assertNull(nodes.get(0).getToolTipText());
	}

	@Test
	@Order(2)
	void postImportDeletesItsFilesAfterLoadAndRefusesADataFileOutsideItsFolder() throws Exception {
		Path folder = Files.createDirectories(dir.resolve("import"));
		write("import/gone.dat", rows(1));
		Path xml = write("import/gone.xml", postXml("gone.dat", "Gone", true));
		onEdt(() -> load(xml));
		MouldData gone = onEdt(() -> find("Gone"));
		assertEquals(8760, gone.getClimateData().size());
		try (Stream<Path> left = Files.list(folder)) {
			assertEquals(List.of(), left.collect(Collectors.toList()));
		}

		Path outside = write("import/outside.xml", postXml("../climate.txt", "Outside", true));
		int before = onEdt(OpenSaveTest::cases).size();
		onEdt(() -> load(outside));
		assertNull(onEdt(() -> find("Outside")));
		assertEquals(before, onEdt(OpenSaveTest::cases).size());
		assertTrue(Files.exists(outside));
		assertTrue(Files.exists(dir.resolve("climate.txt")));
	}

	@Test
	@Order(3)
	void openAsksAboutChangesFirstAndAddsEverySelectedFile() throws Exception {
		onEdt(() -> {
			cases().get(0).getCaseType().setComment("changed");
			return null;
		});
		int before = onEdt(OpenSaveTest::cases).size();
		click("open");
		answer(Translator.translate("message.confirm.save"), JOptionPane.NO_OPTION);
		File[] files = { write("a.txt", rows(1)).toFile(), write("b.txt", rows(100)).toFile() };
		choose(files);
		List<MouldData> cases = waitFor(() -> onEdt(() -> {
			List<MouldData> all = cases();
			return all.size() == before + 2 && !main.getGlassPane().isVisible() ? all : null;
		}));
		List<MouldData> added = cases.subList(before, before + 2);
		assertEquals(List.of(files[0].getPath(), files[1].getPath()),
				added.stream().map(d -> d.getCaseType().getDataFile()).collect(Collectors.toList()));
		for (MouldData data : added) {
			assertTrue(data.getCaseType().getName().matches("#\\d+"));
			assertEquals(8760, data.getLength());
		}
	}

	@Test
	@Order(4)
	void wufi1dXmlGivesItsProjectDataAndCases() throws Exception {
		List<MouldData> before = onEdt(OpenSaveTest::cases);
		Path late = write("late.xml", String.format(PROJECT_1D, "Late", "").replace("<WUFI1D>", "\n\n<WUFI1D>"));
		onEdt(() -> load(late));
		assertEquals(before, onEdt(OpenSaveTest::cases));

		StringBuilder items = new StringBuilder();
		for (int h = 0; h < 48; h++) {
			items.append(String.format(Locale.ROOT, "<Item><Time>%d</Time><Te>%d</Te><RH>0.9</RH></Item>", h, 10 + h % 5));
		}
		String roofA = "<Case><Name>Roof A</Name><Component><Name>Flat roof</Name><Description>timber</Description></Component>"
				+ "<ControlParams><TimeProfiles><TimeProfile><Date>2019-01-01 00:00:00</Date></TimeProfile></TimeProfiles>"
				+ "</ControlParams><Data>" + items + "</Data></Case>";
		Path xml = write("project1d.xml", String.format(PROJECT_1D, "Roof study", roofA + "<Case><Name>Roof B</Name></Case>"));
		onEdt(() -> load(xml));
		List<MouldData> cases = onEdt(OpenSaveTest::cases);
		assertEquals("Roof study", onEdt(() -> project().getCharacteristics().getProjectName()));
		assertEquals("ACME", onEdt(() -> project().getCharacteristics().getCustomer()));
		waitFor(() -> onEdt(() -> "Roof study".equals(findLabel("Roof study"))));
		assertEquals(List.of("Roof A", "Roof B"), cases.stream().map(d -> d.getCaseType().getName()).collect(Collectors.toList()));
		MouldCaseType roof = cases.get(0).getCaseType();
		assertEquals("2019-01-01 00:00:00", roof.getStartDate());
		assertEquals(48, cases.get(0).getLength());
		assertEquals(14f, roof.getData().getItem().get(4).getTe());
		assertEquals(Translator.translate("innersurface"), cases.get(1).getCaseType().getComponent().getName());
		assertEquals(0, cases.get(1).getLength());
	}

	@Test
	@Order(5)
	void droppedArchiveGivesItsCaseTheClimateOfItsResultFile() throws Exception {
		Path archive = dir.resolve("study.w6p");
		try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(archive))) {
			entry(zip, "wufi1d.xml", String.format(PROJECT_1D, "Archive study", "<Case><Name>Wall</Name></Case>")
					.getBytes(StandardCharsets.UTF_8));
			entry(zip, "F1.tmp", resultFile(30));
		}
		onEdt(() -> {
			DropTarget target = main.getDropTarget();
			target.drop(new DropTargetDropEvent(target.getDropTargetContext(), new Point(), DnDConstants.ACTION_COPY,
					DnDConstants.ACTION_COPY) {
				private static final long serialVersionUID = 1L;

				@Override
				public boolean isDataFlavorSupported(DataFlavor flavor) {
					return DataFlavor.javaFileListFlavor.equals(flavor);
				}

				@Override
				public Transferable getTransferable() {
					return new Transferable() {
						@Override
						public DataFlavor[] getTransferDataFlavors() {
							return new DataFlavor[] { DataFlavor.javaFileListFlavor };
						}

						@Override
						public boolean isDataFlavorSupported(DataFlavor flavor) {
							return DataFlavor.javaFileListFlavor.equals(flavor);
						}

						@Override
						public Object getTransferData(DataFlavor flavor) {
							return List.of(archive.toFile());
						}
					};
				}

				@Override
				public void acceptDrop(int dropAction) {
					// no drag source
				}

				@Override
				public void dropComplete(boolean success) {
					// no drag source
				}
			});
			return null;
		});
		assertEquals("Archive study", onEdt(() -> project().getCharacteristics().getProjectName()));
		List<MouldData> cases = onEdt(OpenSaveTest::cases);
		assertEquals(1, cases.size());
		MouldData wall = cases.get(0);
		assertEquals("Wall", wall.getCaseType().getName());
		List<ClimateDataType> climate = wall.getClimateData();
		assertEquals(30, climate.size());
		for (int k = 0; k < 30; k++) {
			assertEquals(k, climate.get(k).getTime());
			assertEquals(12 + k % 7, climate.get(k).getTe());
			assertEquals((82 + k % 5) / 100f, climate.get(k).getRh(), 1e-6);
		}
		assertEquals(30, wall.getLength());
	}

	@Test
	@Order(6)
	void saveAsAndLoadProjectGiveBackTheProject() throws Exception {
		onEdt(() -> load(dir.resolve("climate.txt")));
		onEdt(() -> load(dir.resolve("post.xml")));
		onEdt(() -> {
			MouldCaseType post = find("North wall").getCaseType();
			post.sensitivityProperty().set(Sensitivity.VERY_SENSITIVE);
			post.expositionProperty().set(SignalModel.ASHRAE);
			post.setColor(new Color(0x12, 0x34, 0x56));
			find("Wall").getCaseType().setComment("from the archive");
			project().getCharacteristics().setProjectName("Saved project");
			return null;
		});
		List<String> saved = onEdt(OpenSaveTest::describe);
		Path file = dir.resolve("round.mix");
		saveAs("round");
		waitFor(() -> Files.exists(file));

		// saved: Load project asks nothing
		click("project.load");
		choose();

		onEdt(() -> {
			find("Wall").getCaseType().setComment("unsaved");
			return null;
		});
		saveAs("round.mix");
		answer(Translator.translate("confirm"), 1);
		onEdt(() -> null);
		assertFalse(Files.readString(file).contains("unsaved"));

		MouldData old = onEdt(() -> cases().get(0));
		click("project.load");
		answer(Translator.translate("message.confirm.save"), JOptionPane.NO_OPTION);
		choose(file.toFile());
		MouldData loaded = reloaded(old);
		assertEquals(saved, onEdt(OpenSaveTest::describe));
		assertEquals(4, saved.size());

		// loaded: Open asks nothing
		click("open");
		choose();

		JMenuItem recent = onEdt(() -> menuItem(file.toString()));
		SwingUtilities.invokeLater(recent::doClick);
		loaded = reloaded(loaded);
		assertEquals(saved, onEdt(OpenSaveTest::describe));

		// opened like any other file, with the second project extension
		Path xml = Files.copy(file, dir.resolve("round.mix.xml"));
		onEdt(() -> load(xml));
		reloaded(loaded);
		assertEquals(saved, onEdt(OpenSaveTest::describe));
	}

	@Test
	@Order(7)
	void aFileThatIsNoProjectShowsTheLoadError() throws Exception {
		List<MouldData> before = onEdt(OpenSaveTest::cases);
		Path bad = write("bad.mix", "not a project\n");
		onEdt(() -> load(bad));
		JOptionPane pane = answer(Translator.translate("project.load.error.title"), JOptionPane.OK_OPTION);
		assertTrue(pane.getMessage().toString().contains("\"bad.mix\""));
		onEdt(() -> null);
		assertEquals(before, onEdt(OpenSaveTest::cases));
	}

	/** The project, each case and its climate as text, with the highest mould index computed from it. */
	private static List<String> describe() throws ReflectiveOperationException {
		List<String> lines = new ArrayList<>();
		lines.add(project().getCharacteristics().getProjectName());
		for (MouldData data : cases()) {
			MouldCaseType c = data.getCaseType();
			String climate = data.getClimateData().stream().map(i -> i.getTime() + "/" + i.getTe() + "/" + i.getRh())
					.collect(Collectors.joining(" "));
			lines.add(String.join(" | ", c.getName(), c.getComment(), String.valueOf(c.getColor()), c.sensitivityProperty().get().name(),
					c.expositionProperty().get().name(), c.getStartDate(), c.getDataFile(), String.valueOf(climate.hashCode()),
					String.valueOf(data.getLength()), String.valueOf(data.getMaximum())));
		}
		return lines;
	}

	private static void saveAs(String name) throws Exception {
		click("save.as");
		choose(dir.resolve(name).toFile());
	}

	/** Waits until the project is loaded again: its first case is new and the wait is over. */
	private static MouldData reloaded(MouldData old) throws Exception {
		MouldData now = waitFor(() -> onEdt(() -> {
			List<MouldData> all = cases();
			return !all.isEmpty() && all.get(0) != old && !main.getGlassPane().isVisible() ? all.get(0) : null;
		}));
		assertNotSame(old, now);
		return now;
	}

	private static Void load(Path file) {
		main.load(file.toFile());
		return null;
	}

	private static void click(String key) throws Exception {
		JMenuItem item = onEdt(() -> menuItem(Translator.translate(key)));
		SwingUtilities.invokeLater(item::doClick);
	}

	/** Closes the next message dialog, which must carry the given title, with the given answer. */
	private static JOptionPane answer(String title, int option) throws Exception {
		JDialog dialog = dialog();
		return onEdt(() -> {
			assertEquals(title, dialog.getTitle());
			JOptionPane pane = find(JOptionPane.class, dialog);
			pane.setValue(pane.getOptions() == null ? Integer.valueOf(option) : pane.getOptions()[option]);
			return pane;
		});
	}

	/** Waits for the file chooser and approves the given files, or cancels it when none are given. */
	private static void choose(File... files) throws Exception {
		JDialog dialog = dialog();
		onEdt(() -> {
			JFileChooser chooser = find(JFileChooser.class, dialog);
			assertNotNull(chooser, "no file chooser but " + dialog.getTitle());
			if (files.length == 0) {
				chooser.cancelSelection();
				return null;
			}
			if (files.length == 1) {
				chooser.setSelectedFile(files[0]);
			} else {
				chooser.setSelectedFiles(files);
			}
			chooser.approveSelection();
			return null;
		});
	}

	/** The dialog on screen, waited for from the test thread. */
	private static JDialog dialog() throws Exception {
		return waitFor(() -> onEdt(() -> Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isVisible())
				.map(JDialog.class::cast).findFirst().orElse(null)));
	}

	private static JMenuItem menuItem(String text) {
		return menuItem(find(JMenuBar.class, main), text);
	}

	private static JMenuItem menuItem(MenuElement element, String text) {
		if (element instanceof JMenuItem && text.equals(((JMenuItem) element).getText())) {
			return (JMenuItem) element;
		}
		for (MenuElement sub : element.getSubElements()) {
			JMenuItem item = menuItem(sub, text);
			if (item != null) {
				return item;
			}
		}
		return null;
	}

	private static String findLabel(String text) {
		return find(JLabel.class, main.getContentPane(), l -> text.equals(l.getText())) == null ? null : text;
	}

	private static <C> C find(Class<C> type, Component component) {
		return find(type, component, c -> true);
	}

	private static <C> C find(Class<C> type, Component component, java.util.function.Predicate<C> test) {
		if (type.isInstance(component) && test.test(type.cast(component))) {
			return type.cast(component);
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				C found = find(type, child, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static PostProject<MouldData> project() throws ReflectiveOperationException {
		Field field = DefaultMain.class.getDeclaredField("project");
		field.setAccessible(true);
		return (PostProject<MouldData>) field.get(main);
	}

	private static List<MouldData> cases() throws ReflectiveOperationException {
		return new ArrayList<>(project().getData());
	}

	private static MouldData find(String name) throws ReflectiveOperationException {
		return cases().stream().filter(d -> name.equals(d.getCaseType().getName())).findFirst().orElse(null);
	}

	private static <T> T onEdt(Callable<T> callable) throws Exception {
		if (SwingUtilities.isEventDispatchThread()) {
			return callable.call();
		}
		FutureTask<T> task = new FutureTask<>(callable);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	private static <T> T waitFor(Callable<T> value) throws Exception {
		long end = System.currentTimeMillis() + 30_000;
		while (true) {
			T result = value.call();
			if (result != null && !Boolean.FALSE.equals(result)) {
				return result;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(50);
		}
	}

	private static Path write(String name, String content) throws IOException {
		return Files.writeString(dir.resolve(name), content);
	}

	private static double temperature(int h) {
		return 15 + 8 * Math.sin(2 * Math.PI * h / 8760) + 3 * Math.sin(2 * Math.PI * h / 24);
	}

	private static double humidity(int h) {
		return 0.8 + 0.12 * Math.sin(2 * Math.PI * h / 8760 + 1);
	}

	/** A year of hourly rows: time, temperature, humidity times the scale (1: fraction, 100: percent). */
	private static String rows(double scale) {
		StringBuilder sb = new StringBuilder();
		for (int h = 0; h < 8760; h++) {
			sb.append(String.format(Locale.ROOT, "%d\t%.3f\t%.5f%n", h, temperature(h), humidity(h) * scale));
		}
		return sb.toString();
	}

	private static String postXml(String dataFile, String caseName, boolean deleteAfterLoad) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<WUFIPost><DataFileName>" + dataFile + "</DataFileName>"
				+ "<ColumnIndex_Time>0</ColumnIndex_Time><ColumnIndex_Temp>1</ColumnIndex_Temp><ColumnIndex_RH>2</ColumnIndex_RH>"
				+ "<StartOfCalculation>2021-04-01 00:00:00</StartOfCalculation><CaseName>" + caseName + "</CaseName>"
				+ "<DeleteAfterLoad>" + deleteAfterLoad + "</DeleteAfterLoad><LayerName>Mineral wool</LayerName>"
				+ "<Depth>0.05</Depth></WUFIPost>\n";
	}

	private static void entry(ZipOutputStream zip, String name, byte[] content) throws IOException {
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
		ByteBuffer bb = ByteBuffer.allocate(1024 + blocks * 116).order(ByteOrder.LITTLE_ENDIAN);
		bb.put((byte) id.length).put(id);
		int headerPos = bb.position();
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
		bb.putLong(headerSizePos, bb.position() - headerPos);
		for (int k = 0; k < blocks; k++) {
			bb.put(new byte[16 * 4]);
			for (int i = 0; i < points - 1; i++) {
				bb.putFloat(10 + k % 7 + i).putFloat(5).putFloat(80 + i + k % 5);
			}
			bb.put(new byte[2 * 8]);
		}
		return Arrays.copyOf(bb.array(), bb.position());
	}
}
