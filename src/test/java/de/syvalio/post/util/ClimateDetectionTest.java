/*
 * Checks the pieces the climate panel rests on: how TextFileInterpreter finds the time,
 * temperature and humidity columns by their values, how WufiSpinnerDateModel steps days and years
 * in a calendar without leap days, and how DateBindingUtil keeps a case's start date text and a
 * Date property in step. Each test builds its input in memory or writes 48 generated rows to a
 * temp file through interpret, so the tests share no state.
 */
package de.syvalio.post.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.syvalio.post.gui.DateBindingUtil;
import de.syvalio.types.wufi1d.ClimateDataType;
import de.syvalio.util.DateUtil;
import de.syvalio.util.spinner.WufiSpinnerDateModel;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.function.IntFunction;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The branches the climate panel rests on: which column is which, and the case's start date. */
class ClimateDetectionTest {

	/**
	 * Milliseconds in one hour.
	 */
	private static final long HOUR = 3_600_000L;

	@TempDir
	Path dir;

	@Test
	void columnsAreFoundByTheirValuesNotByTheirPlace() throws IOException {
		// temperature first, then time, then humidity in %
		TextFileInterpreter tfi = interpret(h -> String.format(Locale.ROOT, "%.1f\t%d\t%.1f", h % 20 - 5.5, h, 60. + h % 30));
		// The column getters return indexes into the row, so temperature is found at 0 even though
		// time usually comes first.
		assertArrayEquals(new int[] { 0, 1, 2 }, new int[] { tfi.getColTeta(), tfi.getColTime(), tfi.getColFi() });
		ClimateDataType third = tfi.getData().get(3);
		assertArrayEquals(new float[] { 3, -2.5f, 0.63f }, new float[] { third.getTime(), third.getTe(), third.getRh() }, 1e-6f);

		// indoors the temperature never drops below zero: it is the column left over
		tfi = interpret(h -> String.format(Locale.ROOT, "%d\t%.1f\t%.2f", h, 18. + h % 6, 0.4 + h % 20 / 100.));
		assertTrue(tfi.isDetected());
		assertArrayEquals(new int[] { 0, 1, 2 }, new int[] { tfi.getColTime(), tfi.getColTeta(), tfi.getColFi() });
		assertEquals(21f, tfi.getData().get(3).getTe());
	}

	@Test
	void spinnerStepsDaysAndYearsOfTheCalendarWithoutLeapDays() throws ParseException {
		WufiSpinnerDateModel model = new WufiSpinnerDateModel();
		// 2024 is a leap year, yet the next day after February 28 is March 1, and stepping back
		// from it returns February 28.
		model.setValue(Formats.parse("2024-02-28 00:00:00"));
		assertEquals("2024-03-01 00:00:00", Formats.format((Date) model.getNextValue()));
		model.setValue(model.getNextValue());
		assertEquals("2024-02-28 00:00:00", Formats.format((Date) model.getPreviousValue()));

		Date start = Formats.parse("2021-10-01 00:00:00");
		model.setValue(start);
		model.setCalendarField(Calendar.YEAR);
		// A year step is exactly 8760 hours, the 365-day year.
		assertEquals(start.getTime() + 8760 * HOUR, ((Date) model.getNextValue()).getTime());
		model.setEnd(start);
		// With the end set to the current value there is no next value, so the model returns null.
		assertNull(model.getNextValue());
	}

	@Test
	void startDateOfTheCaseIsKeptAsTextAndFallsBackToTheInitialDate() throws ParseException {
		StringProperty text = new SimpleStringProperty("2021-10-01 00:00:00");
		ObjectProperty<Date> date = new SimpleObjectProperty<>();
		DateBindingUtil.bindBidirectional(text, date);
		assertEquals(Formats.parse("2021-10-01 00:00:00"), date.get());
		// Changes on the date side are written back into the text in the yyyy-MM-dd HH:mm:ss form.
		date.set(Formats.parse("2022-03-01 06:00:00"));
		assertEquals("2022-03-01 06:00:00", text.get());
		// Text that cannot be parsed sets the date to DateUtil.getInitialDate().
		text.set("no date");
		assertEquals(DateUtil.getInitialDate(), date.get());

		ObjectProperty<Date> unset = new SimpleObjectProperty<>();
		// An empty text property still gives a date, here 2000-10-01 at midnight.
		DateBindingUtil.bindBidirectional(new SimpleStringProperty(), unset);
		assertEquals("2000-10-01 00:00:00", Formats.format(unset.get()));
	}

	/** Interprets 48 rows made by the function of the hour. */
	private TextFileInterpreter interpret(IntFunction<String> row) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int h = 0; h < 48; h++) {
			sb.append(row.apply(h)).append('\n');
		}
		// Each call writes a new temp file in the per-test folder, so two calls in one test never
		// overwrite each other.
		Path file = Files.writeString(Files.createTempFile(dir, "climate", ".txt"), sb);
		return new TextFileInterpreter(new TextFileScanner(file.toFile()));
	}
}
