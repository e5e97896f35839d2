package de.syvalio.post.gui;

import de.syvalio.post.EditableDataModel2;

import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;

public class DefaultSelectionComboBox2 <T extends Enum<T> & EditableDataModel2> extends JComboBox<T> {
	
	private static final long serialVersionUID = 2730095014308557960L;

	/**
	 * Constructor suitable for models with two double values for {@code EditableDataModel2}.
	 *
	 * @param t Enum type for the selection elements.
	 * @param textField1 field for the first model double value.
	 * @param textField2 field for the second model double value.
	 */
	public DefaultSelectionComboBox2(Class<T> t, JFormattedTextField textField1, JFormattedTextField textField2) {
		super(t.getEnumConstants());
		// Note: This approach only works if the textFields are already initialized:
		addActionListener(event -> {
			EditableDataModel2 selected = (EditableDataModel2) getSelectedItem();
			// Setting a field's value can trigger its listener below, which writes the same value
			// back into the newly selected model.
			textField1.setValue(selected.getValue());
			textField1.setEnabled(selected.isEditable());
			textField2.setValue(selected.getValue2());
			textField2.setEnabled(selected.isEditable());
		});
		// Listens on changes in the editable textFields values
		textField1.addPropertyChangeListener("value",
			evt -> {
				EditableDataModel2 selected = (EditableDataModel2) getSelectedItem();
				// Each field writes only its own value, textField1 through setValue and textField2
				// through setValue2; both values must be Doubles.
				selected.setValue((Double)textField1.getValue());
			}
		);
		textField2.addPropertyChangeListener("value",
			evt -> {
				EditableDataModel2 selected = (EditableDataModel2) getSelectedItem();
				selected.setValue2((Double)textField2.getValue());
			}
		);
	}
}
