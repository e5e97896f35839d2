/*
 * Builds a form panel for project metadata in a four-column GridBagLayout, reusing one
 * GridBagConstraints object that is changed before each add. GridBagLayout keeps a copy of the
 * constraints at each add, so later changes to c, including its insets, only affect components
 * added afterwards. setData binds each text component to the matching CharacteristicsType property
 * through BindingUtil. It also connects the date spinner to the project date in both directions.
 * Dates pass between the spinner and the data as "yyyy-MM-dd HH:mm:ss" strings: getDate formats
 * them and setDate parses them.
 */
package de.syvalio.post.gui;

import de.syvalio.gui.BindingUtil;
import de.syvalio.gui.JTranslatedLabel;
import de.syvalio.post.Config;
import de.syvalio.post.util.Formats;
import de.syvalio.types.wufi1d.CharacteristicsType;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class ProjectDialog extends JPanel {
	private static final long serialVersionUID = 8771785716047414366L;
	private final SpinnerDateModel dateModel;
	private final JTextField tfProjectName;
	private final JTextField tfProjectNumber;
	private final JTextField tfCustomer;

	private final JTextField tfEMail;
	private final JTextField tfStreet;
	private final JTextField tfAreaCode;
	private final JTextField tfPhone;
	private final JTextField tfFax;
	private final JTextArea tfEditor;
	private final JTextArea tfRemarks;
	private final JTextField tfContactPerson;
	private final JSpinner dateSpinner;

	/**
	 * Each thread gets its own formatter because SimpleDateFormat keeps mutable state while it
	 * parses and formats. The fixed offset of one hour ahead of UTC makes strings without a zone
	 * read back as the same instant they were written as.
	 */
	private static final ThreadLocal<DateFormat> dateFormat = ThreadLocal.withInitial(() -> {
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone(ZoneId.of("UTC+1")));
		return format;
	});

	/**
	 * Formats the spinner model's current Date in the fixed-offset pattern; this is the string
	 * that setData writes back into the project data.
	 */
	public String getDate() {
		return dateFormat.get().format(dateModel.getDate());
	}

	/**
	 * A null value leaves the spinner unchanged. A parse failure in either format sets the current
	 * time instead. A first result earlier than Integer.MIN_VALUE milliseconds (about 24.8 days
	 * before the 1970 epoch) is parsed again with Formats.getDateFormat().
	 */
	public void setDate(String value) {
		if (value != null) {
			Date date;
			try {
				date = dateFormat.get().parse(value);
				if (date.getTime() < Integer.MIN_VALUE) {
					date = Formats.getDateFormat().parse(value);
				}
			} catch (ParseException e) {
				date = new Date();
			}
			dateModel.setValue(date);
		}
	}

	public ProjectDialog() throws HeadlessException {
		super(new GridBagLayout());
		Border b = new EmptyBorder(0, 0, 0, 0);
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.ipadx = 8;
		c.ipady = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(4, 0, 4, 0);
		setBorder(b);

		c.gridwidth = 1;
		JLabel l1 = new JTranslatedLabel("project.name");
		// The bold font uses the configured font name when fonts are enabled, and the logical name
		// "Default" otherwise. It takes its size from the label's own font and is shared by the
		// two section headings, l1 and l3.
		Font boldFont = new Font(Config.isFontEnabled() ? Config.getDefaultFontName() : "Default", Font.BOLD, l1.getFont().getSize());
		l1.setFont(boldFont);
		c.gridx = 0;
		c.weightx = 0.0;
		c.gridwidth = 1;
		add(l1, c);

		// A one-column preferred width keeps the field from sizing to its text, so the weightx
		// values decide how wide the columns are.
		tfProjectName = new JTextField(1);
		c.gridx = 1;
		c.weightx = 0.5;
		c.gridwidth = 3;
		add(tfProjectName, c);

		JLabel l2 = new JTranslatedLabel("project.number");
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.gridwidth = 1;
		add(l2, c);

		tfProjectNumber = new JTextField();
		c.gridx = 1;
		c.weightx = 0.5;
		c.insets.left = 0;
		c.insets.right = 0;
		add(tfProjectNumber, c);

		JLabel l12 = new JTranslatedLabel("date");
		l12.setHorizontalAlignment(SwingConstants.RIGHT);
		c.gridx = 2;
		c.weightx = 0.0;
		c.gridwidth = 1;
		// Labels in column 2 get a 12 px gap on the left and 8 px on the right. The insets go back
		// to 0 before the next field, so only the label gets these gaps.
		c.insets.left = 12;
		c.insets.right = 8;
		add(l12, c);

		// date range: 100 years before and after today
		Calendar calendar = Calendar.getInstance();
		Date initDate = calendar.getTime();
		calendar.add(Calendar.YEAR, -100);
		Date earliestDate = calendar.getTime();
		calendar.add(Calendar.YEAR, 200);
		Date latestDate = calendar.getTime();

		// Calendar.YEAR is the initial field that the spinner's arrows step. The range is limited
		// to the 100 years on either side of construction time.
		dateModel = new SpinnerDateModel(initDate, earliestDate, latestDate, Calendar.YEAR);
		dateSpinner = new JSpinner(dateModel);
		dateSpinner.setEditor(new JSpinner.DateEditor(dateSpinner, Formats.getDateFormatPattern()));
		// Gives the spinner the project number field's preferred size so that both halves of the
		// row line up.
		dateSpinner.setPreferredSize(tfProjectNumber.getPreferredSize());
		c.gridx = 3;
		c.weightx = 0.5;
		c.gridwidth = 1;
		c.insets.left = 0;
		c.insets.right = 0;
		add(dateSpinner, c);

		c.insets.top *= 3;

		JLabel l3 = new JTranslatedLabel("client");
		l3.setFont(boldFont);
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.gridwidth = 1;
		add(l3, c);

		tfCustomer = new JTextField();
		c.gridx = 1;
		c.weightx = 1.0;
		c.gridwidth = 3;
		add(tfCustomer, c);

		c.insets.top = c.insets.bottom;

		JLabel l4 = new JTranslatedLabel("contact");
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.gridwidth = 1;
		add(l4, c);

		tfContactPerson = new JTextField();
		c.gridx = 1;
		c.weightx = 1.0;
		c.gridwidth = 3;
		add(tfContactPerson, c);

		JLabel l5 = new JTranslatedLabel("street");
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.gridwidth = 1;
		add(l5, c);

		tfStreet = new JTextField();
		c.gridx = 1;
		c.weightx = 0.5;
		add(tfStreet, c);

		JLabel l6 = new JTranslatedLabel("cityzip");
		l6.setHorizontalAlignment(SwingConstants.RIGHT);
		c.gridx = 2;
		c.weightx = 0.0;
		c.insets.left = 12;
		c.insets.right = 8;
		add(l6, c);

		tfAreaCode = new JTextField();
		c.insets.left = 0;
		c.insets.right = 0;
		c.gridx = 3;
		c.weightx = 0.5;
		add(tfAreaCode, c);

		JLabel l7 = new JTranslatedLabel("phone");
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.gridwidth = 1;
		add(l7, c);

		tfPhone = new JTextField();
		c.gridx = 1;
		c.weightx = 0.5;
		add(tfPhone, c);

		JLabel l8 = new JTranslatedLabel("fax");
		l8.setHorizontalAlignment(SwingConstants.RIGHT);
		c.gridx = 2;
		c.weightx = 0.0;
		c.insets.left = 12;
		c.insets.right = 8;
		add(l8, c);

		tfFax = new JTextField();
		c.insets.left = 0;
		c.insets.right = 0;
		c.gridx = 3;
		c.weightx = 0.5;
		add(tfFax, c);

		JLabel l9 = new JTranslatedLabel("email");
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.gridwidth = 1;
		add(l9, c);

		tfEMail = new JTextField();
		c.gridx = 1;
		c.weightx = 1.0;
		c.gridwidth = 3;
		add(tfEMail, c);

		// Again triples the top inset from 4 to 12 px, this time before the responsible and
		// observations text areas.
		c.insets.top *= 3;

		JLabel l10 = new JTranslatedLabel("responsible");
		l10.setVerticalAlignment(SwingConstants.TOP);
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.gridwidth = 1;
		// From here on, fill is BOTH, so the top-aligned labels and the scroll panes stretch
		// vertically within their cells.
		c.fill = GridBagConstraints.BOTH;
		add(l10, c);

		tfEditor = new JTextArea(4, 0);
		JScrollPane sp10 = new JScrollPane(tfEditor);
		// The text area's minimum size plus 2 px becomes the maximum size of both scroll panes.
		// Both panes share this one Dimension object.
		Dimension max = tfEditor.getMinimumSize();
		max.height += 2;
		sp10.setMaximumSize(max);
		c.gridx = 1;
		c.weightx = 1.0;
		c.gridwidth = 3;
		add(sp10, c);

		JLabel l11 = new JTranslatedLabel("observations");
		l11.setVerticalAlignment(SwingConstants.TOP);
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.gridwidth = 1;
		add(l11, c);

		tfRemarks = new JTextArea(4, 0);
		JScrollPane sp11 = new JScrollPane(tfRemarks);
		sp11.setMaximumSize(max);
		c.gridx = 1;
		c.weightx = 1.0;
		c.gridwidth = 3;
		add(sp11, c);

		// An empty component in the last row with weighty 1.0 takes all leftover height, which
		// keeps the rows above packed at the top.
		JComponent spacer = new JComponent() {
		};

		c.gridy++;
		c.gridx = 0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		add(spacer, c);

	}

	/**
	 * Each call adds new bindings and listeners and removes none. The spinner is filled by setDate
	 * before its change listener exists, so this first fill does not write back into the data.
	 * Later, spinner edits set the property through getDate, and property changes come back
	 * through setDate.
	 */
	public void setData(CharacteristicsType data) {
		BindingUtil.bindBidirectional(tfProjectName, data.projectNameProperty());
		BindingUtil.bindBidirectional(tfProjectNumber, data.projectNumberProperty());
		BindingUtil.bindBidirectional(tfCustomer, data.customerProperty());
		BindingUtil.bindBidirectional(tfContactPerson, data.contactPersonProperty());
		BindingUtil.bindBidirectional(tfStreet, data.streetProperty());
		BindingUtil.bindBidirectional(tfAreaCode, data.areaCodeProperty());
		BindingUtil.bindBidirectional(tfPhone, data.phoneProperty());
		BindingUtil.bindBidirectional(tfFax, data.faxProperty());
		BindingUtil.bindBidirectional(tfEMail, data.eMailProperty());

		BindingUtil.bindBidirectional(tfEditor, data.editorProperty());
		BindingUtil.bindBidirectional(tfRemarks, data.remarksProperty());

		setDate(data.getDateOfProject());
		dateSpinner.addChangeListener((e) -> data.dateOfProjectProperty().set(getDate()));
		data.dateOfProjectProperty().addListener((observable, oldValue, newValue) -> setDate(newValue));
	}
}
