package de.syvalio.post.mould;

import de.syvalio.gui.JTranslatedLabel;
import de.syvalio.gui.translation.Translator;
import de.syvalio.post.Config;
import de.syvalio.post.util.help.JavaHelp;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * The options of Mould Index: the initial axis scaling of the charts and the system information in the status bar.
 * A choice takes effect at once and is kept in the config file.
 */
public class MouldOptionsDialog extends JDialog {

	private static final long serialVersionUID = 2716263150398516127L;

	/** The axis scalings in the order of their ids in {@link Config}. */
	private static final String[] AXES = { "hours", "quarters", "months" };

	final JComboBox<String> axis = new JComboBox<>();
	final JCheckBox systemInformation = new JCheckBox(Translator.translate("options.system.information"));

	/**
	 * Creates the dialog with the current settings.
	 *
	 * @param owner the main window
	 */
	public MouldOptionsDialog(Frame owner) {
		super(owner, Translator.translate("options"));
		Config config = Config.getInstance();
		for (String key : AXES) {
			axis.addItem(Translator.translate(key));
		}
		axis.setSelectedIndex(config.getInitialAxis());
		axis.addActionListener(e -> config.setInitialAxis(axis.getSelectedIndex()));
		systemInformation.setSelected(config.showSystemInformation());
		systemInformation.addActionListener(e -> config.setShowSystemInformation(systemInformation.isSelected()));

		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(4, 4, 4, 4);
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JTranslatedLabel("options.axis"), c);
		c.gridx = 1;
		panel.add(axis, c);
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 2;
		panel.add(systemInformation, c);
		add(panel, BorderLayout.CENTER);

		JButton close = new JButton(Translator.translate("close"));
		close.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(close);
		add(buttons, BorderLayout.PAGE_END);
		JavaHelp.enableHelpKey(getContentPane());
	}
}
