/*
 * Builds the input panel of a Mould Index case: two combo boxes, for the sensitivity class and the
 * exposition class, laid out in a two-column grid. Each combo starts on the case's current value.
 * Each later choice is written straight into the case's JavaFX property, so the case and the panel
 * stay in step without a separate save step.
 */
package de.syvalio.post.mould;

import de.syvalio.gui.JTranslatedLabel;
import de.syvalio.post.data.ExpositionClass;
import de.syvalio.post.data.SignalModel;
import de.syvalio.post.gui.InputDialog;
import de.syvalio.post.mould.MouldGrowthModel.Sensitivity;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The inputs of a case: the sensitivity class of the surface and the exposition class that grades the result.
 */
public class MouldInputDialog extends InputDialog {

	private static final long serialVersionUID = 4190125463210593641L;

	/**
	 * The lists hold every enum constant in declaration order, so a new constant shows up here
	 * without touching this class.
	 */
	final JComboBox<Sensitivity> sensitivity = new JComboBox<>(Sensitivity.values());
	final JComboBox<SignalModel> exposition = new JComboBox<>(SignalModel.values());

	/**
	 * Creates the panel and keeps it in step with the case.
	 *
	 * @param caseType the case
	 */
	public MouldInputDialog(MouldCaseType caseType) {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(4, 4, 4, 4);
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JTranslatedLabel("sensitivity"), c);
		c.gridx = 1;
		panel.add(sensitivity, c);
		c.gridx = 0;
		c.gridy = 1;
		panel.add(new JLabel(ExpositionClass.translation()), c);
		c.gridx = 1;
		panel.add(exposition, c);
		add(panel, BorderLayout.PAGE_START);

		// Selections are set before the listeners are added, so these initial calls do not write
		// back into the case.
		sensitivity.setSelectedItem(caseType.sensitivityProperty().get());
		exposition.setSelectedItem(caseType.expositionProperty().get());
		// The tooltip follows the chosen exposition; it is set here for the first value and
		// renewed in the listener below.
		exposition.setToolTipText(caseType.expositionProperty().get().tooltip());
		sensitivity.addActionListener(e -> caseType.sensitivityProperty().set((Sensitivity) sensitivity.getSelectedItem()));
		exposition.addActionListener(e -> {
			// The tooltip is changed before the property is set, so anything reacting to the
			// property already sees the panel showing the new model.
			SignalModel model = (SignalModel) exposition.getSelectedItem();
			exposition.setToolTipText(model.tooltip());
			caseType.expositionProperty().set(model);
		});
	}
}
