/*
 * Keeps one running copy of the program by holding an exclusive lock on a lock file, and forwards
 * the arguments of later launches to it through a companion ".arg" file. A later launch that finds
 * the lock taken writes its arguments into that file and reports that an instance is running. The
 * holding instance is registered with FileMonitor as a listener for that file, so it reads the
 * file on each change and passes the lines to fireNewActivation. The lock, its channel and the
 * lock file's path are static: isRunning sets them and a shutdown hook from the constructor
 * releases them.
 */
package de.syvalio.post.util.SingleInstance;

import de.syvalio.post.Config;
import de.syvalio.post.util.FileChangeListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SIFileLock extends SingleInstance implements FileChangeListener {
    private static final Logger logger = LoggerFactory.getLogger(SIFileLock.class);

    protected final File argFile;

    /**
     * Set only while this process holds the lock, so releaseLock deletes the lock file only in the
     * holding process.
     */
    private static File lockFile;
    private static FileLock lock;
    private static FileChannel channel;

    private void releaseLock() {
        try {
            FileMonitor.getInstance().removeFileChangeListener(this, argFile.getAbsolutePath());

            if (Objects.nonNull(lock)) {
                lock.release();
            }
            if (Objects.nonNull(channel)) {
                channel.close();
                channel = null;
            }

            // The file is deleted only after the lock is released and its channel closed; a failed
            // delete is logged, not thrown.
            if (Objects.nonNull(lockFile) && lockFile.exists() && !lockFile.delete()) {
                logger.warn("Could not delete lock file {}", lockFile.getAbsolutePath());
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    public final boolean isRunning(String[] args, File lockFile) {
        try {
            channel = new RandomAccessFile(lockFile, "rw").getChannel();

            try {
                // tryLock returns null when another process holds the lock and throws
                // OverlappingFileLockException when this JVM already holds it; both count as an
                // instance running.
                lock = channel.tryLock();
                if (lock == null) {

                    // try to store the args
                    RandomAccessFile raf = new RandomAccessFile(argFile, "rws");
                    FileChannel fc = raf.getChannel();
                    // The exclusive lock waits for any reader's shared lock to go, and truncating
                    // before writing means only this launch's arguments remain, joined by
                    // arrayToString with a "\n" separator.
                    FileLock loc = fc.lock();
                    fc.truncate(0);
                    fc.write(ByteBuffer.wrap(arrayToString(args, "\n").getBytes(StandardCharsets.UTF_8)));
                    loc.release();
                    fc.close();
                    raf.close();
                    channel.close();
                    // Cleared so this launch's shutdown hook does not delete the lock file that
                    // the running instance holds.
                    SIFileLock.lockFile = null;
                    return true;
                } else {
                    // Lock and channel stay open for the life of the process, since the held lock
                    // is what later launches test.
                    SIFileLock.lockFile = lockFile;
                    return false;
                }
            } catch (OverlappingFileLockException e) {
                logger.error(e.getMessage(), e);
                return true;
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            // Any other failure reports no running instance, so this launch carries on as the
            // first one.
            return false;
        }
    }

    public SIFileLock(Config config) {

        // The argument file sits in the configuration home, named after the lock file plus ".arg";
        // createNewFile leaves an existing file untouched.
        argFile = new File(config.getConfigHome(), config.getLockFileName() + ".arg");
        try {
            argFile.createNewFile();
            FileMonitor.getInstance().addFileChangeListener(this, argFile.getAbsolutePath(), 1000);
            Runtime.getRuntime().addShutdownHook(new Thread(this::releaseLock));
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

    }

    @Override
    public void fileChanged(String fileName) {

        try (RandomAccessFile raf = new RandomAccessFile(fileName, "r");
             FileChannel channel = raf.getChannel();
             FileLock lock = channel.tryLock(0, 1, true)) {

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ByteBuffer dst = ByteBuffer.allocate(64);
            channel.position(0);
            while (channel.read(dst) > 0) {
                bytes.write(dst.array(), 0, dst.position());
                dst.clear();
            }
            if (lock != null) lock.release();
            // An empty file, as right after creation or truncation, fires no activation.
            if (bytes.size() == 0) return;
            // decode all bytes at once: a character may span two reads
            String[] params = stringToArray(bytes.toString(StandardCharsets.UTF_8), "\n");
            fireNewActivation(params);
        } catch (FileNotFoundException ignored) {
            // missing file: nothing to read
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        }
    }

}
