package de.syvalio.post.util.SingleInstance;

import de.syvalio.post.util.FileChangeListener;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Watches files and tells listeners when one of them changes. Each file and listener pair gets its own
 * task on one timer (a daemon thread), which looks at the file's modification time and size at the
 * given period and calls {@link FileChangeListener#fileChanged(String)} on that thread when either has
 * changed since the last look. The size is looked at too because file times have a coarse clock: a
 * truncate and a following write may leave the same time.
 */
public class FileMonitor {

	private static final Logger logger = LoggerFactory.getLogger(FileMonitor.class);

	private static FileMonitor instance;

	private Timer timer;
	private final Map<String, Map<FileChangeListener, TimerTask>> tasks = new HashMap<>();

	private FileMonitor() {
	}

	/**
	 * @return the one file monitor of the program
	 */
	public static synchronized FileMonitor getInstance() {
		if (instance == null) {
			instance = new FileMonitor();
		}
		return instance;
	}

	/**
	 * Starts watching a file for a listener; the first look is one period from now. A listener already
	 * watching the file is watched at the new period instead.
	 *
	 * @param listener to be told of changes
	 * @param file     the file's path
	 * @param periodMs milliseconds between two looks at the file
	 */
	public synchronized void addFileChangeListener(FileChangeListener listener, String file, long periodMs) {
		removeFileChangeListener(listener, file);
		if (timer == null) {
			timer = new Timer("FileMonitor", true);
		}
		TimerTask task = new FileTask(listener, file);
		tasks.computeIfAbsent(file, f -> new HashMap<>()).put(listener, task);
		timer.schedule(task, periodMs, periodMs);
	}

	/**
	 * Stops watching a file for a listener.
	 *
	 * @param listener a listener added before
	 * @param file     the file's path, as it was added
	 */
	public synchronized void removeFileChangeListener(FileChangeListener listener, String file) {
		Map<FileChangeListener, TimerTask> byListener = tasks.get(file);
		if (byListener == null) {
			return;
		}
		TimerTask task = byListener.remove(listener);
		if (task != null) {
			task.cancel();
		}
		if (byListener.isEmpty()) {
			tasks.remove(file);
		}
	}

	/**
	 * Stops watching all files and ends the timer thread. Listeners added later start a new one.
	 */
	public synchronized void shutdown() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		tasks.clear();
	}

	/** Looks at one file for one listener. */
	private static final class FileTask extends TimerTask {
		private final FileChangeListener listener;
		private final String file;
		private final Path path;
		private Stamp last;

		FileTask(FileChangeListener listener, String file) {
			this.listener = listener;
			this.file = file;
			this.path = Paths.get(file);
			this.last = Stamp.of(path);
		}

		@Override
		public void run() {
			Stamp now = Stamp.of(path);
			if (Objects.equals(now, last)) {
				return;
			}
			last = now;
			if (now == null) {
				// the file is gone: nothing to read, a new file will count as a change
				return;
			}
			try {
				listener.fileChanged(file);
			} catch (RuntimeException e) {
				// keep the timer thread alive for the other files
				logger.error(e.getMessage(), e);
			}
		}
	}

	/** Modification time and size of a file. */
	private record Stamp(FileTime time, long size) {

		/** @return the file's stamp, {@code null} when it does not exist or cannot be read */
		static Stamp of(Path path) {
			try {
				BasicFileAttributes attributes = Files.readAttributes(path, BasicFileAttributes.class);
				return new Stamp(attributes.lastModifiedTime(), attributes.size());
			} catch (NoSuchFileException e) {
				return null;
			} catch (IOException e) {
				logger.warn("cannot read the attributes of {}: {}", path, e.getMessage());
				return null;
			}
		}
	}
}
