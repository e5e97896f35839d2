package de.syvalio.post.mould;

import de.syvalio.post.Config;

/**
 * The settings of Mould Index, kept in its config file.
 */
public class MouldConfig extends Config {

	/**
	 * Creates the settings and makes them the instance of {@link Config}.
	 */
	public MouldConfig() {
		instance = this;
	}

	@Override
	public String getLockFileName() {
		return "MouldIndex";
	}

	@Override
	protected String getConfigSubDir() {
		return "MouldIndex";
	}

	@Override
	protected String getConfigRoot() {
		return "MouldIndex";
	}

	@Override
	protected String getConfigFileName() {
		return "MouldIndex.xml";
	}

	@Override
	public String getProjectFileExtension() {
		return ".mix";
	}

	@Override
	public String getProjectFileXMLExtension() {
		return ".mix.xml";
	}

	@Override
	public String getProjectLogFileName() {
		return "MouldIndex.log";
	}
}
