/*
 * Starts a second Java process that tries to start while the first SIFileLock holds the lock, and
 * checks that the arguments it wrote arrive unchanged at the first one's listener. handOver builds
 * the config inside the temp home, takes the lock, launches SecondStart with the lock file and a
 * UTF-8 file of arguments, then waits for the exit code and for the listener. Both tests use
 * non-ASCII characters in a path to check the arguments' encoding.
 */
package de.syvalio.post.util.SingleInstance;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.syvalio.post.mould.MouldConfig;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The single-instance handshake: a second start, in its own JVM (file locks are per JVM), finds the
 * lock held and writes its arguments; the first one's listener receives them through FileMonitor.
 */
class SIFileLockTest {

	@TempDir
	Path home;

	@Test
	void secondStartHandsItsArgumentsToTheFirst() throws Exception {
		// The path holds a non-ASCII character, so the arguments must survive the trip through a
		// file unchanged.
		String[] args = { "-L", "de", "/data/M\u00fcller climate.txt" };
		assertArrayEquals(args, handOver(args));
	}

	@Test
	void argumentsWithACharacterAcrossTheReadBufferBorder() throws Exception {
		String[] args = { "-L", "de", "/data/" + "x".repeat(51) + "\u00e4.txt" }; // a-umlaut takes bytes 63 and 64
		assertArrayEquals(args, handOver(args));
	}

	private String[] handOver(String[] args) throws Exception {
		String userHome = System.getProperty("user.home");
		MouldConfig config;
		// MouldConfig reads user.home while it is being built, so its config home and lock file
		// land in the temp folder; the finally restores the property for other tests.
		System.setProperty("user.home", home.toString());
		try {
			config = new MouldConfig();
		} finally {
			System.setProperty("user.home", userHome);
		}
		File lockFile = new File(config.getConfigHome(), config.getLockFileName() + ".lck");
		SIFileLock first = new SIFileLock(config);
		CountDownLatch delivered = new CountDownLatch(1);
		AtomicReference<String[]> received = new AtomicReference<>();
		first.addSingleInstanceListener(a -> {
			received.set(a);
			delivered.countDown();
		});
		try {
			// The first start finds no other instance holding the lock.
			assertFalse(first.isRunning(new String[0], lockFile));
			// A separate JVM with the same classpath, headless, with user.home pointing at the
			// same temp folder so its MouldConfig finds the same lock.
			List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
					"-Djava.awt.headless=true", "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"),
					SecondStart.class.getName(), lockFile.getPath(),
					Files.write(home.resolve("args.txt"), Arrays.asList(args)).toString())); // UTF-8 whatever the locale
			Path log = home.resolve("second.log");
			// The second process's output goes to a log file, which is shown only when the exit
			// code is wrong.
			Process second = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log.toFile()).start();
			assertTrue(second.waitFor(60, SECONDS), "second start did not end");
			// Exit code 0 means the second start found the first one running.
			assertEquals(0, second.exitValue(), () -> "second start did not find the first: " + read(log));
			// The arguments arrive later through FileMonitor, so the test waits on the latch
			// instead of reading them right away.
			assertTrue(delivered.await(10, SECONDS), "no arguments delivered");
			return received.get();
		} finally {
			// Removes the listener from the shared FileMonitor instance, so it gets no file events
			// after this test.
			FileMonitor.getInstance().removeFileChangeListener(first, first.argFile.getAbsolutePath());
		}
	}

	private static String read(Path log) {
		try {
			return Files.readString(log);
		} catch (Exception e) {
			return e.toString();
		}
	}

	/** The second start (lock file, file of its arguments): exits with 0 when it found a first one running. */
	public static final class SecondStart {
		public static void main(String[] args) throws Exception {
			// Files.readAllLines reads UTF-8, matching how the test wrote the argument file.
			String[] itsArgs = Files.readAllLines(Path.of(args[1])).toArray(new String[0]);
			// The second start builds its config from the user.home passed on its command line and
			// reports through its exit code.
			System.exit(new SIFileLock(new MouldConfig()).isRunning(itsArgs, new File(args[0])) ? 0 : 1);
		}
	}
}
