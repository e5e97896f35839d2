/*
 * Ties Mould Index cases to their views. Each case becomes a MouldData, with plain WUFI cases
 * turned into MouldCaseType copies first. The data's case then feeds the input panel, and the data
 * feeds the results pane.
 */
package de.syvalio.post.mould;

import de.syvalio.post.PostProject;
import de.syvalio.post.gui.InputDialog;
import de.syvalio.post.gui.ImageLoader;
import de.syvalio.post.gui.ResultsPane;
import de.syvalio.types.wufi1d.ComponentType;
import de.syvalio.types.wufi1d.DefaultCaseType;
import de.syvalio.types.wufi1d.LayerType;
import de.syvalio.types.wufi1d.MaterialType;
import de.syvalio.types.wufi1d.ScalarType;

import java.awt.Color;

import javax.swing.ImageIcon;

/**
 * The cases of a Mould Index project with their panels.
 */
public class MouldProject extends PostProject<MouldData> {

	@Override
	protected ImageIcon getIcon() {
		return ImageLoader.loadIcon("res/project16.png");
	}

	@Override
	protected MouldData createData(
			DefaultCaseType<ScalarType, MaterialType<ScalarType>, LayerType<ScalarType, MaterialType<ScalarType>>, ComponentType<ScalarType, MaterialType<ScalarType>, LayerType<ScalarType, MaterialType<ScalarType>>>> caseType) {
		// A case that already is a MouldCaseType is used as it is, keeping its classes. Any other
		// case is copied, sharing its climate data, with the default classes.
		return new MouldData(caseType instanceof MouldCaseType ? (MouldCaseType) caseType : new MouldCaseType(caseType));
	}

	@Override
	protected InputDialog createInputDialog(MouldData data) {
		// The dialog edits the very case held by the data, so its choices change that case
		// directly.
		return new MouldInputDialog(data.getCaseType());
	}

	@Override
	protected ResultsPane createResultsPane(MouldData data, String name, long startTime, Color color) {
		// Only the data and colour are used; the name and start time are ignored.
		return new MouldResultsPane(data, color);
	}
}
