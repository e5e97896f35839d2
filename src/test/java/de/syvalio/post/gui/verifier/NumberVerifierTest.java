/*
 * Checks that the verifier refuses values outside 0 to 10, replaces them with the nearer limit and
 * marks the field red. For text that is not a number it restores the last valid value.
 */
package de.syvalio.post.gui.verifier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.text.NumberFormat;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

import org.junit.jupiter.api.Test;

/** The verifier keeps a field's number inside its range. */
class NumberVerifierTest {

	@Test
	void refusesAndClampsValuesOutsideTheRange() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JTextField field = new JTextField();
			Border border = field.getBorder();
			NumberVerifier verifier = new NumberVerifier(field, 0, 10);
			// Texts are built with the verifier's own format, so they parse whatever the locale's
			// decimal separator is.
			NumberFormat format = verifier.getFormat();

			field.setText(format.format(12.5));
			assertFalse(verifier.verify(field));
			assertFalse(verifier.shouldYieldFocus(field));
			assertEquals(format.format(10), field.getText());
			assertEquals(Color.RED, ((LineBorder) field.getBorder()).getLineColor());

			field.setText(format.format(-3));
			assertFalse(verifier.shouldYieldFocus(field));
			assertEquals(format.format(0), field.getText());

			field.setText(format.format(2.25));
			assertTrue(verifier.shouldYieldFocus(field));
			assertEquals(2.25, verifier.getValue());
			// A valid value puts the field's original border back.
			assertEquals(border, field.getBorder());

			field.setText("abc");
			assertFalse(verifier.shouldYieldFocus(field));
			// Unparsable text is replaced by the last accepted value, 2.25.
			assertEquals(format.format(2.25), field.getText());
		});
	}
}
