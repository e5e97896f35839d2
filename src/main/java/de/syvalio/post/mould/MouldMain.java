/*
 * Main window of Mould Index, built on the shared post-processing frame. The frame's constructor
 * calls these factory methods to get this program's project type, cases, project, dialogs, help
 * file and version. Plain WUFI cases are turned into MouldCaseType copies by the last method, so
 * every case handled here carries a sensitivity and an exposition class.
 */
package de.syvalio.post.mould;

import de.syvalio.post.Config;
import de.syvalio.post.PostProject;
import de.syvalio.post.gui.DefaultAbout;
import de.syvalio.post.gui.DefaultMain;
import de.syvalio.post.gui.DefaultVersion;
import de.syvalio.post.gui.ImageLoader;
import de.syvalio.post.util.IniFile;
import de.syvalio.types.wufi1d.ComponentType;
import de.syvalio.types.wufi1d.DefaultCaseType;
import de.syvalio.types.wufi1d.LayerType;
import de.syvalio.types.wufi1d.MaterialType;
import de.syvalio.types.wufi1d.PostProjectType;
import de.syvalio.types.wufi1d.ScalarType;

import java.awt.Image;
import java.util.List;

import javax.swing.JDialog;

/**
 * The main window of Mould Index.
 */
public class MouldMain extends DefaultMain<MouldData, MouldCaseType> {

	private static final long serialVersionUID = -1725386337364530517L;

	/** Read before the window's fields are set: the framework's constructor asks for it. */
	private static final DefaultVersion VERSION = new MouldVersion();

	/**
	 * Creates the main window with a new project.
	 *
	 * @param ini settings handed to the project
	 */
	public MouldMain(IniFile ini) {
		// The framework constructor can call the overrides below before this class's instance
		// fields exist, which is why the version is a static field.
		super(ini);
	}

	@Override
	protected PostProjectType createProjectType() {
		return new MouldProjectType();
	}

	@Override
	protected MouldCaseType createCaseType() {
		return new MouldCaseType();
	}

	@Override
	protected ComponentType<ScalarType, MaterialType<ScalarType>, LayerType<ScalarType, MaterialType<ScalarType>>> createComponentType() {
		return new ComponentType<>();
	}

	@Override
	protected PostProject<MouldData> createPostProject(IniFile ini) {
		// The ini settings are not passed on; MouldProject takes no arguments.
		return new MouldProject();
	}

	@Override
	protected void updateProject(PostProjectType postProjectType) {
		// the project file has one version only
	}

	@Override
	protected PostProjectType createPostProjectType(PostProjectType wptSrc) {
		// The source project type is returned as it is, with no conversion or copy.
		return wptSrc;
	}

	@Override
	protected String getHelpFileName() {
		return "de/syvalio/post/mould/help/MouldIndex.hs";
	}

	@Override
	protected List<Image> getIcons() {
		return ImageLoader.getIcons();
	}

	@Override
	protected Config getConfig() {
		// MouldConfig's constructor stores itself as this instance, so once one exists this
		// returns it.
		return Config.getInstance();
	}

	@Override
	protected Class<?>[] projectTypeClasses() {
		// The case subclass is listed beside the project type, next to the framework's own
		// classes.
		return new Class<?>[] { MouldProjectType.class, MouldCaseType.class };
	}

	@Override
	protected Class<?>[] postTypeClasses() {
		return new Class<?>[] { MouldPostType.class };
	}

	@Override
	protected JDialog createOptionsDialog() {
		return new MouldOptionsDialog(this);
	}

	@Override
	protected DefaultAbout createAboutDialog() {
		// The About dialog and defaultVersion share the one VERSION object, so the version is read
		// once.
		return new MouldAbout(VERSION);
	}

	@Override
	protected DefaultVersion defaultVersion() {
		return VERSION;
	}

	@Override
	protected MouldCaseType createCaseType(
			DefaultCaseType<ScalarType, MaterialType<ScalarType>, LayerType<ScalarType, MaterialType<ScalarType>>, ComponentType<ScalarType, MaterialType<ScalarType>, LayerType<ScalarType, MaterialType<ScalarType>>>> caseType) {
		// The copy takes the plain case's fields and shares its climate data. Sensitivity and
		// exposition stay at SENSITIVE and INTERIOR unless the source already is a MouldCaseType.
		return new MouldCaseType(caseType);
	}
}
