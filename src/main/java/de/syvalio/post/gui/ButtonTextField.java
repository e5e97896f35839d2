/*
 * Builds a one-row panel with a text field bound to a StringProperty and a "..." button to its
 * right, and callers react to the button through addActionListener.
 */
package de.syvalio.post.gui;

import de.syvalio.gui.BindingUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;

import javafx.beans.property.StringProperty;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ButtonTextField extends JPanel {

	private static final long serialVersionUID = 8299631503431192639L;
	private JTextField textField;
	private JButton button;
	GridBagConstraints c;
	public final static String BUTTON_CLICKED = "button_clicked";
	private GridBagLayout layout;

	public ButtonTextField(StringProperty text) {
		super(new GridBagLayout());
		layout = (GridBagLayout) getLayout();
		c = new GridBagConstraints();
		c.gridy = 0;
		// Starts at -1 because add() increments gridx before using it, which places the first
		// component in column 0.
		c.gridx = -1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.;

		textField = new JTextField();
		BindingUtil.bindBidirectional(textField, text);
		button = new JButton("...");

		add(textField);
		// The text field was added with weightx 1 and takes the extra width, while the button,
		// added with 0, keeps its preferred width.
		c.weightx = 0;
		add(button);
	}
	
	public void addActionListener(ActionListener l) {
		button.addActionListener(l);
		button.setActionCommand(BUTTON_CLICKED);
	}

	@Override
	public Component add(Component component) {
		c.gridx++;
		layout.setConstraints(component, c);
		return super.add(component);
	}
	
	@Override
	public void setForeground(Color fg) {
		super.setForeground(fg);
		// This can run from the JPanel constructor before textField is assigned, hence the null
		// check.
		if (textField != null) {
			textField.setForeground(fg);
		}
	}

	@Override
	public void setToolTipText(String text) {
		button.setToolTipText(text);
		textField.setToolTipText(text);
	}

}
