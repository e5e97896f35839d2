/*
 * Checks IniFile reading from a path or a stream, saving and reading back, case-insensitive
 * section and key lookup, defaults for missing or non-numeric values, and the exceptions for a
 * missing file and an unwritable path.
 */
package de.syvalio.post.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Loading and saving ini files: comments, sections and keys regardless of case, missing and unwritable files. */
class IniFileTest {

	@TempDir
	Path dir;

	@Test
	void saveAndLoadRoundTrip() throws IOException {
		// Lines starting with ; and # are comments, and Home keeps everything after its first =,
		// so the value is /tmp/x=y.
		Path file = Files.writeString(dir.resolve("a.ini"), "; comment\n# comment\n[General]\nLanguage = de\n\n[Paths]\nHome=/tmp/x=y\n");
		IniFile ini = new IniFile(file.toString());
		// Writing to the lower-case section name reaches the existing [Paths] section.
		ini.setKeyValue("paths", "Last", "C:\\data");
		Path saved = dir.resolve("b.ini");
		ini.save(saved.toString());
		IniFile reloaded = new IniFile(saved.toString());
		assertEquals(ini.getSections(), reloaded.getSections());
		assertEquals("/tmp/x=y", reloaded.getKeyValue("Paths", "home"));
		assertEquals("C:\\data", reloaded.getKeyValue("PATHS", "LAST"));
	}

	@Test
	void missingOrUnwritableFileIsReported() {
		assertThrows(FileNotFoundException.class, () -> new IniFile(dir.resolve("missing.ini").toString()));
		// A path inside a folder that does not exist cannot be written, and save reports that as
		// an IOException.
		assertThrows(IOException.class, () -> new IniFile().save(dir.resolve("no/folder/a.ini").toString()));
	}

	@Test
	void sectionsAndKeysIgnoreCase() throws IOException {
		IniFile ini = new IniFile(Files.newInputStream(Files.writeString(dir.resolve("c.ini"), "[Sizes]\nWidth=640\nDepth=thin\n")));
		assertEquals(640, ini.getKeyIntValue("SIZES", "WIDTH"));
		// The default 7 is returned for a key the section does not have.
		assertEquals(7, ini.getKeyIntValue("sizes", "height", 7));
		// "thin" is not a number, so the double lookup gives an empty Optional instead of failing.
		assertFalse(ini.asDouble("sizes", "depth").isPresent());
		// Setting a key in a section that does not exist creates no section.
		ini.setKeyValue("Missing", "key", "value");
		assertNull(ini.getSection("missing"));
		ini.addSection("Missing");
		// Once the section exists, the key is stored whatever case the section name is given in.
		ini.setKeyValue("MISSING", "Key", "value");
		assertEquals("value", ini.getKeyValue("missing", "KEY"));
	}
}
