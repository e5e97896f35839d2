package de.syvalio.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * File system helpers.
 */
public final class FileUtils {

	private static final Logger logger = LoggerFactory.getLogger(FileUtils.class);

	private FileUtils() {
	}

	/**
	 * Deletes a file, or a folder with all its content. A path that does not exist is left
	 * alone; what can not be deleted is logged and skipped.
	 *
	 * @param path the file or folder to delete
	 */
	public static void deleteFilesAndFolder(Path path) {
		if (path == null || !Files.exists(path)) {
			return;
		}
		try (Stream<Path> paths = Files.walk(path)) {
			paths.sorted(Comparator.reverseOrder()).forEach(p -> {
				try {
					Files.deleteIfExists(p);
				} catch (IOException e) {
					logger.warn("can not delete {}: {}", p, e.getMessage());
				}
			});
		} catch (IOException e) {
			logger.warn("can not delete {}: {}", path, e.getMessage());
		}
	}
}
