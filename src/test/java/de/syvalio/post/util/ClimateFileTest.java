/*
 * Covers the 365-day calendar of Formats, the post-import start date through an XML round trip,
 * and climate text files read by TextFileScanner and TextFileInterpreter. The text tests build
 * rows in memory, write them to a temp file and check what the interpreter detects: humidity in
 * percent or as a fraction, comment lines and a date line before the data, plain words, and dates
 * in the first column.
 */
package de.syvalio.post.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.syvalio.post.mould.MouldPostType;
import de.syvalio.post.types.WUFIImport;
import de.syvalio.post.types.WUFIPostType;
import de.syvalio.types.wufi1d.ClimateDataType;
import de.syvalio.util.WufiCalendar;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.bind.JAXBContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Dates in the 365-day calendar (Formats) and climate text files (TextFileScanner, TextFileInterpreter). */
class ClimateFileTest {

	private static final long HOUR = 3_600_000L;

	@TempDir
	Path dir;

	@Test
	void datesRoundTripInTheCalendarWithoutLeapDays() throws ParseException {
		assertEquals("2020-02-28 13:45:00", Formats.format(Formats.parse("2020-02-28 13:45:00")));
		Date feb28 = Formats.parseDate("28.02.2020 00:00");
		// In this calendar February 28 and March 1 of 2020 lie 24 hours apart, because there is no
		// February 29.
		assertEquals(24 * HOUR, Formats.parseDate("01.03.2020 00:00").getTime() - feb28.getTime());
		Date start = Formats.parse("2020-01-01 00:00:00");
		// 8760 hours from the start of 2020 reach 2021-01-01 here, where the Gregorian leap year
		// would end on December 31.
		assertEquals("2021-01-01 00:00:00", Formats.format(new Date(start.getTime() + 8760 * HOUR)));
		assertThrows(ParseException.class, () -> Formats.parseDate("no date"));
		// A US month/day/year date is also accepted and means the same day at midnight.
		assertEquals(Formats.parse("2021-12-25 00:00:00"), Formats.parseDate("12/25/2021"));

		// a date with a zone does not shift the next one without, in a calendar of another zone
		SimpleDateFormat zoned = Formats.ofPattern("yyyy-MM-dd HH:mm Z");
		zoned.setTimeZone(TimeZone.getTimeZone("GMT+01:00"));
		Date utc = zoned.parse("2021-01-01 00:00 +0000");
		zoned.applyPattern("yyyy-MM-dd HH:mm");
		// 01:00 read in the formatter's GMT+01:00 zone is the same instant as 00:00 +0000, so
		// parsing the zoned date did not change the zone used for the next one.
		assertEquals(utc, zoned.parse("2021-01-01 01:00"));
	}

	@Test
	void postImportXmlKeepsItsStartOfCalculation() throws Exception {
		MouldPostType post = new MouldPostType();
		Calendar start = new WufiCalendar();
		start.setTime(Formats.parse("2021-04-01 00:00:00"));
		post.setStartOfCalculation(start);
		StringWriter xml = new StringWriter();
		// Marshals the type with JAXB and reads the XML back through the import loader, so both
		// directions use the same calendar for the date.
		JAXBContext.newInstance(MouldPostType.class).createMarshaller().marshal(post, xml);
		WUFIPostType read = WUFIImport.load(new ByteArrayInputStream(xml.toString().getBytes(StandardCharsets.UTF_8)), MouldPostType.class);
		assertEquals(start.getTime(), read.getStartOfCalculation().getTime());
	}

	@Test
	void humidityInPercentAndAsFractionBothGiveFractions() throws IOException {
		// Both scales must give the same fractions: 55.000 % and 0.550 both become 0.55.
		for (double scale : new double[] { 100, 1 }) {
			TextFileInterpreter tfi = interpret(rows("", scale));
			assertTrue(tfi.isDetected(), "scale " + scale);
			List<ClimateDataType> data = tfi.getData();
			assertEquals(48, data.size());
			ClimateDataType second = data.get(1);
			// Row 1 has time 1, -2.5 + 1 = -1.5 degrees and 0.5 + 0.05 = 0.55 humidity.
			assertEquals(1.0f, second.getTime());
			assertEquals(-1.5f, second.getTe());
			assertEquals(0.55f, second.getRh(), 1e-6);
		}
	}

	@Test
	void firstLineDateAndCommentLines() throws IOException, ParseException {
		// Lines starting with #, // or a quote are skipped, and the date line that follows becomes
		// the file's date.
		String header = "# a comment\n// another one\n\"quoted comment\"\n2020-03-01 00:00:00\n";
		TextFileInterpreter tfi = interpret(rows(header, 1));
		assertTrue(tfi.isDetected());
		assertEquals(48, tfi.getData().size());
		assertEquals(Formats.parse("2020-03-01 00:00:00"), tfi.getDate());
	}

	@Test
	void textThatIsNoClimateDataIsNotDetected() throws IOException {
		// Rows of words alone must give no detection and an empty data list, not an exception.
		TextFileInterpreter tfi = interpret("This is not\nclimate data at\nall, just words\n");
		assertFalse(tfi.isDetected());
		assertTrue(tfi.getData().isEmpty());
	}

	@Test
	void shortFileWithDatesInTheFirstColumn() throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int h = 0; h < 24; h++) {
			// Only 24 rows, with a year-month-day date and time in the first column; row 1 lies
			// one hour after row 0.
			sb.append(String.format(Locale.ROOT, "2020-1-1 %d:0\t%.1f\t%.2f%n", h, 5.0 + h % 7, 0.5 + h % 5 / 10.0));
		}
		TextFileInterpreter tfi = interpret(sb.toString());
		assertTrue(tfi.isDetected());
		assertEquals(1.0f, tfi.getData().get(1).getTime());

		// whole numbers in the columns, and day.month.year dates
		sb.setLength(0);
		for (int h = 0; h < 48; h++) {
			// Day.month.year dates starting on 12 January, with whole-number temperature and
			// humidity columns.
			sb.append(String.format(Locale.ROOT, "%d.1.2020 %d:0\t%d\t%d%n", 12 + h / 24, h % 24, 5 + h % 7, 60 + h % 30));
		}
		tfi = interpret(sb.toString());
		assertTrue(tfi.isDetected());
		// Row 46 is 13 January 22:00, which is 46 hours after the first row.
		assertEquals(46.0f, tfi.getData().get(46).getTime());
		assertEquals(0.62f, tfi.getData().get(1).getRh(), 1e-6);
	}

	/** 48 hourly rows: time, temperature (-2.5, -1.5, ...), humidity (0.5, 0.55, ...) times the scale. */
	private static String rows(String header, double scale) {
		StringBuilder sb = new StringBuilder(header);
		for (int h = 0; h < 48; h++) {
			// Temperature cycles from -2.5 to 6.5 and humidity from 0.5 to 0.9 before the scale is
			// applied.
			sb.append(String.format(Locale.ROOT, "%d\t%.1f\t%.3f%n", h, -2.5 + h % 10, (0.5 + h % 9 * 0.05) * scale));
		}
		return sb.toString();
	}

	private TextFileInterpreter interpret(String content) throws IOException {
		Path file = Files.writeString(Files.createTempFile(dir, "climate", ".txt"), content);
		return new TextFileInterpreter(new TextFileScanner(file.toFile()));
	}
}
