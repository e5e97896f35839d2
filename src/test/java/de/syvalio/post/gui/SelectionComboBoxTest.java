/*
 * Selecting a constant in the one-field and two-field boxes fills the fields with its values and
 * enables them only for an editable constant. Committing an edit writes it into the selected
 * constant. The enum constants are shared, so an edit made through one box shows up in the other.
 */
package de.syvalio.post.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.syvalio.post.EditableDataModel2;

import javax.swing.JFormattedTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The selection boxes fill their text fields from the selected constant and write edits back to it. */
class SelectionComboBoxTest {

	/** Selection constants as a caller of the framework defines them. */
	enum Material implements EditableDataModel2 {
		/**
		 * USER is editable and BRICK is not, so the test sees both the enabled and the disabled
		 * field state.
		 */
		USER(1, 2, true), BRICK(3, 4, false);

		/**
		 * Not final because the boxes write committed edits back through the setters.
		 */
		private double value;
		private double value2;
		private final boolean editable;

		Material(double value, double value2, boolean editable) {
			this.value = value;
			this.value2 = value2;
			this.editable = editable;
		}

		@Override
		public double getValue() {
			return value;
		}

		@Override
		public void setValue(double value) {
			this.value = value;
		}

		@Override
		public boolean isEditable() {
			return editable;
		}

		@Override
		public double getValue2() {
			return value2;
		}

		@Override
		public void setValue2(double value2) {
			this.value2 = value2;
		}
	}

	@Test
	void fieldsFollowTheSelectionAndEditsWriteBack() throws Exception {
		// The Swing components are built and driven on the event thread.
		SwingUtilities.invokeAndWait(() -> {
			JFormattedTextField f1 = new JFormattedTextField(0.0);
			JFormattedTextField f2 = new JFormattedTextField(0.0);
			JFormattedTextField single = new JFormattedTextField(0.0);
			DefaultSelectionComboBox2<Material> box2 = new DefaultSelectionComboBox2<>(Material.class, f1, f2);
			DefaultSelectionComboBox<Material> box = new DefaultSelectionComboBox<>(Material.class, single);

			box2.setSelectedItem(Material.BRICK);
			assertEquals(3.0, f1.getValue());
			assertEquals(4.0, f2.getValue());
			assertFalse(f1.isEnabled() || f2.isEnabled());
			box2.setSelectedItem(Material.USER);
			assertTrue(f1.isEnabled() && f2.isEnabled());
			commit(f1, "7");
			commit(f2, "8");
			assertEquals(7, Material.USER.getValue());
			assertEquals(8, Material.USER.getValue2());
			// Edits go only to the constant that was selected when they were committed.
			assertEquals(4, Material.BRICK.getValue2());

			box.setSelectedItem(Material.BRICK);
			assertEquals(3.0, single.getValue());
			assertFalse(single.isEnabled());
			box.setSelectedItem(Material.USER);
			// Shows 7, the value written into USER through the other box above.
			assertEquals(7.0, single.getValue());
			commit(single, "9");
			assertEquals(9, Material.USER.getValue());
		});
	}

	/**
	 * Setting the text alone leaves the field's value unchanged; commitEdit parses the text and
	 * sets the value. The checked ParseException becomes an AssertionError because the Runnable
	 * cannot throw it.
	 */
	private static void commit(JFormattedTextField field, String text) {
		field.setText(text);
		try {
			field.commitEdit();
		} catch (java.text.ParseException e) {
			throw new AssertionError(e);
		}
	}
}
