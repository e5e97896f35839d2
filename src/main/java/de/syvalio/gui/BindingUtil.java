package de.syvalio.gui;

import javafx.beans.property.Property;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Binds Swing components to JavaFX properties. Swing is touched on the event dispatch thread only.
 * A component holds one binding at a time: binding it again releases the former binding.
 */
public final class BindingUtil {

	/** Client property under which a component keeps its binding. */
	private static final String BINDING_KEY = BindingUtil.class.getName() + ".binding";

	private BindingUtil() {
	}

	/**
	 * Lets the label show the value of the property, kept current when the value changes.
	 *
	 * @param property the property shown; null values show as empty text
	 * @param label    the label
	 */
	public static void bind(Property<?> property, JLabel label) {
		LabelBinding binding = new LabelBinding(property, label);
		install(label, binding);
		property.addListener(binding);
		onEventThread(binding::update);
	}

	/**
	 * Keeps the text of the component and the property in step both ways; the component first shows
	 * the property's value. The same as {@link #bindBidirectional(JTextComponent, Property)}.
	 *
	 * @param component the text component
	 * @param property  the property
	 */
	public static void bind(JTextComponent component, Property<String> property) {
		bindBidirectional(component, property);
	}

	/**
	 * Keeps the text of the component and the property in step both ways: typing sets the property,
	 * a change of the property sets the text. The component first shows the property's value.
	 *
	 * @param component the text component
	 * @param property  the property
	 */
	public static void bindBidirectional(JTextComponent component, Property<String> property) {
		TextBinding binding = new TextBinding(component, property);
		install(component, binding);
		property.addListener(binding);
		component.getDocument().addDocumentListener(binding);
		onEventThread(binding::propertyToText);
	}

	/** Releases the component's former binding and records the new one. */
	private static void install(JComponent component, Binding binding) {
		Object former = component.getClientProperty(BINDING_KEY);
		if (former instanceof Binding) {
			((Binding) former).release();
		}
		component.putClientProperty(BINDING_KEY, binding);
	}

	private static String textOf(Object value) {
		return value == null ? "" : value.toString();
	}

	private static void onEventThread(Runnable runnable) {
		if (SwingUtilities.isEventDispatchThread()) {
			runnable.run();
		} else {
			SwingUtilities.invokeLater(runnable);
		}
	}

	/**
	 * A binding of one component; once released, updates still queued for it do nothing.
	 */
	private abstract static class Binding {

		private volatile boolean released;

		void release() {
			released = true;
			removeListeners();
		}

		boolean isReleased() {
			return released;
		}

		abstract void removeListeners();
	}

	/**
	 * Shows a property's value in a label.
	 */
	private static final class LabelBinding extends Binding implements ChangeListener<Object> {

		private final Property<?> property;
		private final JLabel label;

		LabelBinding(Property<?> property, JLabel label) {
			this.property = property;
			this.label = label;
		}

		/** Shows the property's value. Runs on the event thread. */
		void update() {
			if (!isReleased()) {
				label.setText(textOf(property.getValue()));
			}
		}

		@Override
		public void changed(ObservableValue<?> observable, Object oldValue, Object newValue) {
			onEventThread(this::update);
		}

		@Override
		void removeListeners() {
			property.removeListener(this);
		}
	}

	/**
	 * Keeps a text component and a property in step; the flags stop changes from echoing back.
	 */
	private static final class TextBinding extends Binding implements DocumentListener, ChangeListener<String> {

		private final JTextComponent component;
		private final Property<String> property;
		/** The text is being set from the property: the document events are ours. */
		private boolean settingText;
		/** The property is being set from the text: the document is notifying and may not change. */
		private boolean settingProperty;

		TextBinding(JTextComponent component, Property<String> property) {
			this.component = component;
			this.property = property;
		}

		/** Shows the property's value where it differs from the text. Runs on the event thread. */
		void propertyToText() {
			String value = textOf(property.getValue());
			if (isReleased() || value.equals(component.getText())) {
				return;
			}
			settingText = true;
			try {
				component.setText(value);
			} finally {
				settingText = false;
			}
		}

		private void textToProperty() {
			if (settingText || isReleased() || property.isBound()) {
				return;
			}
			String text = component.getText();
			if (!text.equals(textOf(property.getValue()))) {
				settingProperty = true;
				try {
					property.setValue(text);
				} finally {
					settingProperty = false;
				}
			}
		}

		@Override
		public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
			if (settingProperty) {
				// the change comes from the text; the document is notifying and may not change now
				if (!textOf(newValue).equals(component.getText())) {
					SwingUtilities.invokeLater(this::propertyToText);
				}
			} else if (!SwingUtilities.isEventDispatchThread()) {
				SwingUtilities.invokeLater(this::propertyToText);
			} else {
				propertyToText();
			}
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			textToProperty();
		}

		/**
		 * Hands a removal on later: {@code setText} removes the old text before it inserts the new
		 * one, and the property should not pass through the empty text in between.
		 */
		@Override
		public void removeUpdate(DocumentEvent e) {
			if (!settingText) {
				SwingUtilities.invokeLater(this::textToProperty);
			}
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			// attribute changes leave the text as it is
		}

		@Override
		void removeListeners() {
			property.removeListener(this);
			component.getDocument().removeDocumentListener(this);
		}
	}
}
