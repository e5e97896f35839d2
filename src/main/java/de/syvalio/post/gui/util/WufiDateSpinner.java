/*
 * Shows a date either as one fully editable spinner or as a fixed day-and-month label beside a
 * spinner that changes only the year. Each spinner has its own WufiSpinnerDateModel, and setDate
 * writes the date into both, so either view starts from the same value when the mode switches.
 * setDate picks the mode, getDate reads the model of whichever spinner is visible, and change
 * listeners go on both spinners. Each of the three date formats is given a WufiCalendar.
 */
package de.syvalio.post.gui.util;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.syvalio.post.util.Formats;
import de.syvalio.util.DateUtil;
import de.syvalio.util.WufiCalendar;
import de.syvalio.util.spinner.WufiSpinnerDateModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeListener;
import javax.swing.text.DateFormatter;
import javax.swing.text.DefaultCaret;
import javax.swing.text.DefaultFormatterFactory;

public class WufiDateSpinner extends JPanel {

	private final JSpinner dateSpinner;
	private final JSpinner dateYearSpinner;
	private final SpinnerDateModel dateModel;
	private final SpinnerDateModel dateYearModel;
	private final JLabel dateYearField;
	private JPanel dateYear;
	private SimpleDateFormat dayMonthFormat;
	private boolean isDateEditable;

	public WufiDateSpinner() {
		super();

		// Initialize variables
		String datePattern = Formats.getDateFormatPattern();
		// Drops the last four characters of the pattern, so a pattern such as dd.MM.yyyy becomes
		// dd.MM.
		String dayMonthPattern = datePattern.substring(0, datePattern.length() - 4);
		dayMonthFormat = new SimpleDateFormat(dayMonthPattern);
		dayMonthFormat.setCalendar(new WufiCalendar());
		dateYearField = new JLabel(dayMonthFormat.format(DateUtil.getInitialDate()), null, JLabel.RIGHT);

		// Initialize dateYear Spinner
		dateYearModel = new WufiSpinnerDateModel();
		dateYearSpinner = new JSpinner(dateYearModel);
		JSpinner.DateEditor dateYearEditor = new JSpinner.DateEditor(dateYearSpinner, "yyyy");
		// The DateEditor installs a DateFormatter backed by a SimpleDateFormat for yyyy; that
		// format is reused below with a WufiCalendar.
		DateFormatter dateYearFormatter = (DateFormatter) dateYearEditor.getTextField().getFormatter();
		SimpleDateFormat dateYearFormat = (SimpleDateFormat) dateYearFormatter.getFormat();
		// Set Calendar to WufiCalendar
		dateYearFormat.setCalendar(new WufiCalendar());
		DefaultFormatterFactory dateYearDFF = new DefaultFormatterFactory();
		// Parsing takes the year model's current date and replaces only its year: with the model
		// at 15 March 2020, the text 2024 yields 15 March 2024. Text that is not an integer
		// becomes a ParseException, which the formatted field treats as an invalid edit.
		DateFormatter dfYear = new DateFormatter(dateYearFormat) {
			private static final long serialVersionUID = -2527097440774828183L;

			@Override
			public Object stringToValue(String text) throws ParseException {
				Calendar cal;
				cal = new WufiCalendar();
				cal.setTimeInMillis(dateYearModel.getDate().getTime());
				try {
					cal.set(Calendar.YEAR, Integer.parseInt(text));
				} catch (NumberFormatException e) {
					throw new ParseException(text, 0);
				}
				return cal.getTime();
			}
		};
		// The same formatter serves display and editing, so typed years always go through the
		// override above.
		dateYearDFF.setDefaultFormatter(dfYear);
		dateYearDFF.setEditFormatter(dfYear);
		dateYearEditor.getTextField().setFormatterFactory(dateYearDFF);
		dateYearSpinner.setEditor(dateYearEditor);

		// Initialize date Spinner
		dateModel = new WufiSpinnerDateModel();
		dateSpinner = new JSpinner(dateModel);
		JSpinner.DateEditor dateEditor = new JSpinner.DateEditor(dateSpinner, datePattern);
		JFormattedTextField dateEditorTextField = dateEditor.getTextField();
		DateFormatter dateFormatter = (DateFormatter) dateEditorTextField.getFormatter();
		SimpleDateFormat dateFormat = (SimpleDateFormat) dateFormatter.getFormat();
		dateFormat.setCalendar(new WufiCalendar());
		DefaultFormatterFactory dateDFF = new DefaultFormatterFactory();
		DateFormatter df = new DateFormatter(dateFormat);
		dateDFF.setDefaultFormatter(df);
		dateDFF.setEditFormatter(df);
		dateEditorTextField.setFormatterFactory(dateDFF);

		// set DefaultDateCaret
		dateEditorTextField.setCaret(new DefaultDateCaret());

		dateSpinner.setEditor(dateEditor);

		// The day-month and year panel sits in column 2 and the full date spinner in column 4;
		// setDate shows one and hides the other.
		setLayout(new FormLayout("left:4dlu:noGrow,right:p:noGrow,right:p:noGrow,right:p:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow"));
		CellConstraints cc = new CellConstraints();
		// Add date Spinner
		add(dateSpinner, cc.xy(4, 1));

		// Prepare dateYear
		dateYear = new JPanel();
		dateYear.setLayout(new FormLayout("right:p:noGrow,fill:max(d;4px):noGrow,right:p:noGrow", "center:p:noGrow"));
		dateYear.setOpaque(true);
		dateYear.setRequestFocusEnabled(true);

		// Add dateYear-Panel
		add(dateYear, cc.xy(2, 1, CellConstraints.FILL, CellConstraints.DEFAULT));

		// Add dateYear Spinner
		dateYearSpinner.setVisible(false);
		dateYear.add(dateYearSpinner, cc.xy(3, 1));

		// Add dateYear Label
		dateYearField.setHorizontalAlignment(SwingConstants.RIGHT);
		dateYearField.setText("01.10.");
		dateYearField.setVisible(false);
		dateYear.add(dateYearField, cc.xy(1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));
	}

	/**
	 * Registered on both spinners so a listener hears edits in either mode; the model updates in
	 * setDate can fire it too.
	 */
	public void addChangeListener(ChangeListener listener) {
		dateSpinner.addChangeListener(listener);
		dateYearSpinner.addChangeListener(listener);
	}

	public void removeChangeListener(ChangeListener listener) {
		dateSpinner.removeChangeListener(listener);
		dateYearSpinner.removeChangeListener(listener);
	}

	public void setDate(Date date) {
		setDate(date, false);
	}

	public void setDate(Date date, boolean editable) {

		// Null and the initial date force full editing, so an unset value never appears in the
		// year-only view; any other date with editable false gives the label plus year spinner.
		isDateEditable = editable || (date == null) || DateUtil.getInitialDate().equals(date);

		if (isDateEditable) {
			dateYear.setVisible(false);
			dateSpinner.setVisible(true);
			dateYearSpinner.setVisible(false);
			dateYearField.setVisible(false);
		} else {
			dateYear.setVisible(true);
			dateSpinner.setVisible(false);
			dateYearSpinner.setVisible(true);
			dateYearField.setVisible(true);
			// Date is non-null here because null forces the editable branch.
			dateYearField.setText(dayMonthFormat.format(date));
			// the shown (year) spinner first: its change event must read the new date
			dateYearSpinner.getModel().setValue(date);
		}
		// Both models get the value, with null replaced by the initial date, so either spinner
		// holds the same date after a mode switch.
		if (date != null) {
			dateSpinner.getModel().setValue(date);
			dateYearSpinner.getModel().setValue(date);
		} else {
			dateSpinner.getModel().setValue(DateUtil.getInitialDate());
			dateYearSpinner.getModel().setValue(DateUtil.getInitialDate());
		}
	}

	public Date getDate() {
		// Reads the visible spinner's model; in year-only mode that date differs from the one set
		// only in its year.
		return dateSpinner.isVisible() ? dateModel.getDate() : dateYearModel.getDate();
	}
	
	public boolean isDateEditable() {
		return isDateEditable;
	}

	/**
	 * A caret that would land at position 0 goes to the end of the text instead, while a drag that
	 * follows still anchors its selection at the start.
	 */
	private static class DefaultDateCaret extends DefaultCaret {

		private static final long serialVersionUID = 4370798701288577006L;
		private boolean diverted = false;

		/**
		 * If {@code dot} is {@code 0}, the caret is placed at the end of the
		 * document instead. A flag is set so that a subsequent call to
		 * {@link #moveDot(int)} first resets the dot to the beginning of the
		 * document (DOT index == 0).
		 */
		@Override
		public void setDot(int dot) {
			this.diverted = (dot == 0);
			if (this.diverted) {
				// set the Caret to the end of the formatted date-string
				dot = getComponent().getDocument().getLength();
			}
			super.setDot(dot);
		}

		@Override
		public void moveDot(int dot) {
			// Example with the text 15.03.2024 (length 10): setDot(0) puts the dot at 10; a
			// following moveDot(5) first resets the dot to 0 and then selects 0 to 5. Any other
			// setDot clears the flag.
			if (this.diverted) {
				super.setDot(0);
				this.diverted = false;
			}

			super.moveDot(dot);
		}

		@Override
		public DefaultDateCaret clone() {
			return (DefaultDateCaret) super.clone();
		}
	}

}
