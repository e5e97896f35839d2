/*
 * Runs DefaultCmdLineParser.parse on sample argument arrays and checks the options it reads, the
 * arguments it leaves over, and which of those it keeps as files. Option forms covered are "-",
 * "--", "=" and "/" (with and without conversion); an unknown option is also covered.
 */
package de.syvalio.post;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The command line of the post processor: options in their forms, files among the remaining arguments. */
class DefaultCmdLineParserTest {

	@TempDir
	Path dir;

	@Test
	void readsOptionsAndKeepsExistingFiles() throws IOException {
		File climate = Files.createFile(dir.resolve("climate.txt")).toFile();
		// This file is never created. It stays among the remaining arguments but must be dropped
		// from getRemainingArgsAsFiles.
		String missing = "no-such-climate.txt";
		DefaultCmdLineParser parser = DefaultCmdLineParser.parse(
				new String[] { "-L", "de", "--font", "Dialog", "--NOMUTEX", climate.getPath(), missing });
		assertEquals("de", parser.language());
		assertEquals("Dialog", parser.font());
		assertTrue(parser.noMutex());
		assertArrayEquals(new String[] { climate.getPath(), missing }, parser.getRemainingArgs());
		assertEquals(List.of(climate), parser.getRemainingArgsAsFiles());
		// A long option also takes its value after "=".
		assertEquals("de", DefaultCmdLineParser.parse(new String[] { "--language=de" }).language());
	}

	@Test
	void slashFormBecomesAnOptionButAnExistingAbsolutePathStaysAFile() throws IOException {
		// Absolute, so where paths begin with "/" the test checks that an existing file is not
		// read as a slash option.
		File climate = Files.createFile(dir.resolve("climate.txt")).toFile().getAbsoluteFile();
		DefaultCmdLineParser parser = DefaultCmdLineParser.parse(
				new String[] { "/L", "de", "/NOMUTEX", climate.getPath() });
		assertEquals("de", parser.language());
		assertTrue(parser.noMutex());
		assertEquals(List.of(climate), parser.getRemainingArgsAsFiles());

		// With false as the second argument, "/" forms are not converted: "/L" stays a plain
		// argument and the language keeps its empty default.
		DefaultCmdLineParser unconverted = DefaultCmdLineParser.parse(new String[] { "/L", "de" }, false);
		assertEquals("", unconverted.language());
		assertArrayEquals(new String[] { "/L", "de" }, unconverted.getRemainingArgs());
	}

	@Test
	void unknownOptionIsLoggedAndParsingReturns() {
		// An unknown option ends parsing without an exception, leaving the defaults and no files.
		DefaultCmdLineParser parser = DefaultCmdLineParser.parse(new String[] { "--bogus" });
		assertEquals("", parser.language());
		assertFalse(parser.noMutex());
		assertTrue(parser.getRemainingArgsAsFiles().isEmpty());
	}
}
