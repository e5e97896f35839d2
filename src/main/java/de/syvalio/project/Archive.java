package de.syvalio.project;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.ProviderNotFoundException;
import java.util.Map;
import java.util.zip.ZipException;

/**
 * Access to WUFI project archives (.w5p, .w6p, .w7p), which are zip files.
 */
public final class Archive {

	private Archive() {
	}

	/**
	 * Opens an archive as a read-only zip file system (the JDK's zip file system
	 * provider). The caller closes it.
	 *
	 * @param archive the archive file
	 * @return the file system of the archive's content
	 * @throws IOException if the file does not exist, cannot be read or is no zip
	 *                     file
	 */
	public static FileSystem openZipFileSystem(Path archive) throws IOException {
		try {
			return FileSystems.newFileSystem(archive, Map.of("accessMode", "readOnly"));
		} catch (ProviderNotFoundException e) {
			ZipException ze = new ZipException("not a zip file: " + archive);
			ze.initCause(e);
			throw ze;
		}
	}
}
