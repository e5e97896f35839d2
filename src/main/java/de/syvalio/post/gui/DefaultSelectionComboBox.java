package de.syvalio.post.gui;

import de.syvalio.post.EditableDataModel;

import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;

public class DefaultSelectionComboBox <T extends Enum<T> & EditableDataModel> extends JComboBox<T> {
	
	private static final long serialVersionUID = 2730095014308557960L;

	public DefaultSelectionComboBox(Class<T> t, JFormattedTextField textField) {
		super(t.getEnumConstants());
		// Note: This approach only works if the textField is already initialized:
		addActionListener(event -> {
			EditableDataModel selected = (EditableDataModel) getSelectedItem();
			// Selecting an item copies its value into the field and enables the field only for
			// editable models.
			textField.setValue(selected.getValue());
			textField.setEnabled(selected.isEditable());
		});
		// Listens on changes in the editable textField value
		textField.addPropertyChangeListener("value",
			evt -> {
				EditableDataModel selected = (EditableDataModel) getSelectedItem();
				// Field edits go into whichever item is selected at that moment; the field value
				// must be a Double.
				selected.setValue((Double)textField.getValue());
			}
		);
	}
}
