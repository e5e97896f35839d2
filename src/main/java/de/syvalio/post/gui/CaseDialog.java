/*
 * Shows editable fields for a case type's name, comment and colour and keeps them in sync with
 * that case type's properties. The private constructor only lays out the grid, and the public one
 * then sets the initial colour and creates the bindings. A colour picked in the JColorButton flows
 * into the local color property, which is bound in both directions to the case type.
 */
package de.syvalio.post.gui;

import de.syvalio.gui.BindingUtil;
import de.syvalio.gui.JColorButton;
import de.syvalio.gui.translation.Translator;
import de.syvalio.post.Config;
import de.syvalio.types.wufi1d.DefaultCaseType;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class CaseDialog extends JPanel{

	private static final long serialVersionUID = -2307565926003579474L;
	private JTextField tfCaseName  = new JTextField();
	private JTextArea  taComment   = new JTextArea(4,0);
	private final JColorButton colorB;
	private Property<Color> color;
	
	{
		// Instance initialisers run before the constructor body, so color already exists when the
		// button listener and setColor use it.
		color = new SimpleObjectProperty<>();
	}

	private CaseDialog() throws HeadlessException {
		super(new GridBagLayout());
		Border b = new EmptyBorder(2, 0, 0, 1);
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;
		c.ipadx = 8;
		c.ipady = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets= new Insets(4,0,4,0);
		setBorder(b);

		c.gridwidth=1;
		JLabel l1 = new JLabel(Translator.translate("case.description"));
		
		// Makes a bold variant at the label's own size, using the configured font name only when
		// Config enables it.
		Font boldFont = new Font(Config.isFontEnabled()?Config.getDefaultFontName():"Default",Font.BOLD,l1.getFont().getSize());
		l1.setFont(boldFont);
		
		c.gridx = 0;
		c.weightx = 1;
		c.gridwidth = 1;
		add(l1, c);
		JLabel l2 = new JLabel(Translator.translate("color"));
		l2.setFont(boldFont);
		l2.setHorizontalAlignment(SwingConstants.RIGHT);
		c.gridx = 1;
		add(l2, c);
		colorB = new JColorButton();
		// Makes the colour button a square whose side equals the colour label's preferred height.
		int h = (int) l2.getPreferredSize().getHeight();
		Dimension d = new Dimension(h, h);
		colorB.setPreferredSize(d);
		colorB.setMinimumSize(d);
		colorB.setMaximumSize(d);
		colorB.setContentAreaFilled(true);

		colorB.addPropertyChangeListener("color", evt -> color.setValue((Color) evt.getNewValue()));

		// GridBagConstraints.clone also copies the insets, so the button's tighter insets leave
		// the 4-pixel top and bottom gaps in c for the later rows.
		GridBagConstraints cc = (GridBagConstraints) c.clone();
		cc.gridx = 2;
		cc.weighty = 0;
		cc.weightx = 0;
		cc.insets.left  = 4;
		cc.insets.top   = 0;
		cc.insets.bottom= 0;
		add(colorB, cc);
		
		tfCaseName.setName("tfCaseName");
		c.gridx = 0;
		c.gridy ++;
		c.weightx = 1;
		c.gridwidth=3;
		add(tfCaseName, c);
		
		

		JLabel l11 = new JLabel(Translator.translate("comment"));
		l11.setVerticalAlignment (SwingConstants.TOP);
		c.gridx = 0;
		c.gridy ++;
		c.weightx = 0;
		c.gridwidth = 1;
		add(l11, c);

		JScrollPane sp11 = new JScrollPane(taComment);
		Dimension max=taComment.getMinimumSize();
		max.height += 2;
		sp11.setMaximumSize(max);
		c.gridx = 0;
		c.gridy ++;
		c.weightx = 1;
		c.gridwidth = 3;
		add(sp11, c);
		
		c.gridy++;
		c.gridx= 0;
		c.weighty = 1.;
		c.gridwidth = 3;
		c.fill = GridBagConstraints.BOTH;
		// This glue has weighty 1 and takes all spare vertical space, keeping the rows above
		// packed at the top.
		add(Box.createGlue(), c);
		
	}

	public CaseDialog(DefaultCaseType<?,?,?,?> caseType) {
		this();
		setColor(caseType.getColor());
		createBinding(caseType);
	}

	public void setColor(Color newColor) {
		color.setValue(newColor);
		colorB.setBackground(newColor);
	}
	
	private void createBinding(DefaultCaseType<?,?,?,?> caseType) {
		BindingUtil.bind(tfCaseName, caseType.nameProperty());
		BindingUtil.bind(taComment, caseType.commentProperty());
		
		// Special binding of the color 
		color.unbind();
		// bindBidirectional first copies the case type's colour into color. Unbinding beforehand
		// keeps a leftover one-way binding from rejecting the values the two-way binding sets.
		color.bindBidirectional(caseType.colorProperty());
	}
}
