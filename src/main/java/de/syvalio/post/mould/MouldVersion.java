package de.syvalio.post.mould;

import de.syvalio.post.gui.DefaultVersion;

/**
 * Name and version of Mould Index, read from {@code version.properties} next to this class.
 */
public class MouldVersion extends DefaultVersion {

	/**
	 * Reads the version.
	 */
	public MouldVersion() {
		super("Mould Index", MouldVersion.class);
	}
}
