/*
 * Checks that FileCharsetHelper.detect tells a UTF-8 file from an ISO-8859-1 one, and reports a
 * quoted header line and the number of lines to skip only when the header is the file's first
 * line.
 */
package de.syvalio.post.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The charset and the quoted header line of a data file. */
class FileCharsetHelperTest {

	@Test
	void detectsCharsetAndQuotedHeader(@TempDir Path dir) throws Exception {
		// The degree sign is encoded differently in UTF-8 and ISO-8859-1, which gives detection
		// something to tell the two apart.
		String header = "\"Time [h]\";\"Temperature [°C]\"";
		Path utf8 = Files.writeString(dir.resolve("utf8.txt"), header + "\n0;20.5\n", StandardCharsets.UTF_8);
		FileCharsetHelper h = FileCharsetHelper.detect(utf8);
		assertEquals(StandardCharsets.UTF_8, h.charset());
		assertEquals(header, h.headerLine());
		assertEquals(1, h.skipLines());

		// The quoted header is on the second line here, so no header is reported and nothing is
		// skipped.
		Path latin1 = Files.writeString(dir.resolve("latin1.txt"), "0;20.5 °C\n" + header + "\n", StandardCharsets.ISO_8859_1);
		h = FileCharsetHelper.detect(latin1);
		assertEquals(StandardCharsets.ISO_8859_1, h.charset());
		assertNull(h.headerLine());
		assertEquals(0, h.skipLines());
	}
}
