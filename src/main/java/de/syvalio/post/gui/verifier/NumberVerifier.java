package de.syvalio.post.gui.verifier;

import de.syvalio.gui.translation.Translator;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Checks that a text field holds a number in the locale's format and, when a range is set, lies
 * within it, marking a failing field with a red line border and restoring its saved border once
 * the text passes. Focus loss and action events also rewrite the text in formatted or clamped
 * form; document edits only recolour the border. lastValue keeps the last number that parsed.
 */
public class NumberVerifier extends InputVerifier implements ActionListener, DocumentListener, PropertyChangeListener {
	/**
	 * With both bounds at -1, or any pair where max is not above min, the range check in
	 * checkField is off.
	 */
	double minValue = -1;
	double maxValue = -1;
	private NumberFormat format;


	private double lastValue;
	private Border border;
	private JComponent component;
	
	
	public double getValue() {
		return lastValue;
	}
	public NumberVerifier(JComponent textField) {
		this.component = textField;
		format=NumberFormat.getNumberInstance(Translator.usedLocale());
		format.setRoundingMode(RoundingMode.HALF_UP);
		format.setMaximumFractionDigits(6);
	}
	public NumberFormat getFormat() {
		return format;
	}
	public NumberVerifier(JComponent textField, double minValue, double maxValue) {
		this(textField);
		if (minValue>maxValue)
			throw new RuntimeException("min.gt.max");
		this.minValue=minValue;
		this.maxValue=maxValue;
	}
	public NumberVerifier(JComponent textField, NumberFormat format, double minValue, double maxValue) {
		this(textField, minValue, maxValue);
		this.format=format;
	}



	@Override
	public boolean shouldYieldFocus(JComponent input) {
		return shouldYieldFocus(input, true);
	}
	/**
	 * The border listener is removed around setBorder so the red border set here is not saved as
	 * the field's own; a border set from elsewhere while listening replaces the saved one.
	 */
	public boolean shouldYieldFocus(JComponent input, boolean reformat) {
		boolean inputOK = verify(input);
		if(reformat){
			makeItPretty(input);
		}
		JTextField field=(JTextField) input;
		field.removePropertyChangeListener("border", this);
		if(border == null) {
			border = field.getBorder();
		}
		if (inputOK) {
			field.setBorder(border);
			field.addPropertyChangeListener("border",this);
			return true;
		} else {
			field.setBorder(BorderFactory.createLineBorder(Color.red));
			field.addPropertyChangeListener("border",this);
			return false;
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if("border".equals(evt.getPropertyName())) {
			border = (Border) evt.getNewValue();
		}

	}
	@Override
	public boolean verify(final JComponent input) {
		return checkField(input, false);
	}

	protected void makeItPretty(JComponent input) {
		checkField(input, true);
	}

	protected boolean checkField(JComponent input, boolean changeIt) {
		final JTextField field = (JTextField) input;

		boolean wasValid = true;
		double amount;
		amount = lastValue;
		try {
			// NumberFormat.parse reads only a leading number, so 12abc counts as 12; on failure
			// amount keeps lastValue, so a reformat writes back the last good number.
			amount = format.parse(field.getText()).doubleValue();
			lastValue=amount;
		} catch(ParseException pe) {
			wasValid = false;
		}

		// Example with range 0 to 100: 150 fails, and when changeIt is set the text becomes 100
		// and is selected.
		if (maxValue>minValue
				&& (amount < minValue || amount > maxValue)) {
			wasValid = false;
			if (changeIt) {
				if (amount < minValue) {
					amount = minValue;
				} else {
					amount = maxValue;
				}
			}
		}

		if (changeIt) {
			field.setText(format.format(amount));
			if (!wasValid) field.selectAll();
		}

		return wasValid;
	}

	
	
	@Override
	public void actionPerformed(ActionEvent e) {
		final Object source = e.getSource();
		if(source instanceof JComponent) {
			shouldYieldFocus((JComponent)source);
		}	
	}
	
    @Override
    public void changedUpdate(DocumentEvent e) {
    	// No reformat here: Swing does not allow a document to be changed from inside its own
    	// listener.
    	shouldYieldFocus(component, false);
    }
    @Override
    public void insertUpdate(DocumentEvent e) {
    	shouldYieldFocus(component, false);
    }
    @Override
    public void removeUpdate(DocumentEvent e) {
    	shouldYieldFocus(component, false);
    }
	
	
}
