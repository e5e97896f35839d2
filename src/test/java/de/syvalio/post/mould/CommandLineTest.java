/*
 * Runs the program in a separate JVM with a temporary home folder and checks the command-line
 * export against an in-process computation, the exit codes for bad arguments, and the language
 * option. Other tests run the program inside the test JVM to check the font option, that a second
 * start passes its climate file to the running window, and that --NOMUTEX lets a second instance
 * run.
 */
package de.syvalio.post.mould;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.syvalio.post.gui.model.CaseTreeNode;
import de.syvalio.post.mould.MouldGrowthModel.Sensitivity;
import de.syvalio.post.util.TextFileInterpreter;
import de.syvalio.post.util.TextFileScanner;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The command line: automatic export, hand-over to a running program, language and font. */
class CommandLineTest {

	/**
	 * The example files are resolved against the working directory the tests run in.
	 */
	private static final File PROJECT = new File("examples/project.mix");
	private static final File CLIMATE = new File("examples/climate.txt");

	/**
	 * Passed as user.home, so whatever the program reads or writes in the user's home stays in a
	 * fresh folder for each test.
	 */
	@TempDir
	Path home;

	/** Runs Mould Index in a JVM of its own and answers its exit code. */
	private Process start(String... args) throws IOException {
		// Uses the same java binary and class path as the tests, and merges stderr into stdout so
		// one stream carries all output. The process is returned still running.
		List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-Duser.home=" + home, "-cp", System.getProperty("java.class.path"), MouldPostProcessor.class.getName()));
		command.addAll(List.of(args));
		return new ProcessBuilder(command).redirectErrorStream(true).start();
	}

	private int run(String... args) throws Exception {
		Process process = start(args);
		// Draining the output before waitFor keeps the child from blocking on a full pipe.
		process.getInputStream().transferTo(System.out);
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		return process.exitValue();
	}

	@Test
	void exportsTheMouldIndexOfTheClimateWithTheProjectsInputs() throws Exception {
		File out = home.resolve("out.csv").toFile();
		Process process = start("--export", out.getPath(), "--parameters", PROJECT.getPath(), CLIMATE.getPath());
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, process.exitValue(), output);
		assertTrue(output.contains("Successfully exported to '" + out + "'."), output);

		List<String> lines = Files.readAllLines(out.toPath());
		assertEquals("\ufeffTime;Wall corner", lines.get(0));
		// The expected values come from the same model, run in this JVM with VERY_SENSITIVE on the
		// example climate.
		double[] expected = MouldGrowthModel.compute(new TextFileInterpreter(new TextFileScanner(CLIMATE)).getData(),
				Sensitivity.VERY_SENSITIVE);
		// A header line, then a line starting with Time [h], then one line per value.
		assertEquals(expected.length + 2, lines.size());
		String[] last = lines.get(lines.size() - 1).split(";");
		// Decimal commas are turned into points before parsing.
		assertEquals(expected[expected.length - 1], Double.parseDouble(last[1].replace(',', '.')), 1e-6);
	}

	@Test
	void exitCodesTellWhatIsMissing() throws Exception {
		String out = home.resolve("out.csv").toString();
		// Exit codes: 2 without --parameters, 3 without a climate file, 4 when the export folder
		// does not exist, and 5 when a given file is not of the expected kind.
		assertEquals(2, run("--export", out, CLIMATE.getPath()));
		assertEquals(3, run("--export", out, "--parameters", PROJECT.getPath()));
		assertEquals(4, run("--export", home.resolve("no/out.csv").toString(), "--parameters", PROJECT.getPath(), CLIMATE.getPath()));
		assertEquals(5, run("--export", out, "--parameters", CLIMATE.getPath(), CLIMATE.getPath()));
		assertEquals(5, run("--export", out, "--parameters", PROJECT.getPath(), PROJECT.getPath()));
	}

	@Test
	void exportWithoutParameterFileFails() throws Exception {
		// Here the processor runs in this JVM, so user.home is set on it directly.
		System.setProperty("user.home", home.toString());
		MouldPostProcessor processor = new MouldPostProcessor(new MouldConfig(), new MouldVersion(), new String[] { "--NOMUTEX" });
		assertFalse(processor.export(null, CLIMATE, home.resolve("out.csv").toFile()));
		// Waits for the main window the constructor opened and disposes it on the event thread.
		Gui.edt(Gui.window(MouldMain.class, w -> true)::dispose);
	}

	@Test
	void languagePicksAProgramTranslation() throws Exception {
		String out = home.resolve("out.csv").toString();
		assertEquals(0, run("/L", "de", "--export", out, "--parameters", PROJECT.getPath(), CLIMATE.getPath()));
		assertTrue(Files.readAllLines(Path.of(out)).get(1).startsWith("Zeit [h]"));
		// With fr the header line is expected in English, unlike with de.
		assertEquals(0, run("--language=fr", "--export", out, "--parameters", PROJECT.getPath(), CLIMATE.getPath()));
		assertTrue(Files.readAllLines(Path.of(out)).get(1).startsWith("Time [h]"));
	}

	@Test
	void secondStartHandsItsFilesToTheRunningProgram() throws Exception {
		System.setProperty("user.home", home.toString());
		MouldPostProcessor.main(new String[] { "--font", "DejaVu Serif" });
		MouldMain main = waitForMain();
		assertEquals("DejaVu Serif", UIManager.getFont("Label.font").getFamily());

		// The second start is expected to exit with 1 after passing the file on. The running
		// window then shows a maximum that no longer ends in ": 0", polled for up to 20 s.
		assertEquals(1, run(CLIMATE.getAbsolutePath()));
		long until = System.currentTimeMillis() + 20_000;
		while (maximum(main).endsWith(": 0") && System.currentTimeMillis() < until) {
			Thread.sleep(200);
		}
		assertTrue(!maximum(main).endsWith(": 0"), maximum(main));

		// With --NOMUTEX nothing is handed over: a process still alive after 8 s means a second
		// window runs.
		Process second = start("--NOMUTEX");
		assertTrue(!second.waitFor(8, TimeUnit.SECONDS), "a second window runs beside the first");
		second.destroy();
	}

	/**
	 * Polls all frames every 100 ms for up to 30 s.
	 */
	private static MouldMain waitForMain() throws InterruptedException {
		long until = System.currentTimeMillis() + 30_000;
		while (System.currentTimeMillis() < until) {
			for (Frame frame : Frame.getFrames()) {
				if (frame instanceof MouldMain && frame.isShowing()) {
					return (MouldMain) frame;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no main window");
	}

	/** The highest index shown in the result panel of the first case. */
	private static String maximum(MouldMain main) throws Exception {
		// A one-element array carries the text out of the event-thread lambda.
		String[] text = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) find(main, JTree.class).getModel().getRoot();
			// The third child of the first case node holds the result pane.
			DefaultMutableTreeNode result = (DefaultMutableTreeNode) root.getChildAt(0).getChildAt(2);
			text[0] = ((MouldResultsPane) ((CaseTreeNode) result.getUserObject()).getDialog()).maximum.getText();
		});
		return text[0];
	}

	/**
	 * Depth-first search; returns null when no component of the type exists.
	 */
	private static <C> C find(Container container, Class<C> type) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				C found = find((Container) c, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
