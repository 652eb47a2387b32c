package de.mitalio.updater.utils.datasource.local.impl;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.io.Closer;

import de.mitalio.updater.utils.datasource.DataSource;
import de.mitalio.updater.utils.datasource.impl.AbstractDataSource;
import de.mitalio.updater.utils.datasource.impl.AbstractDataSourceBuilder;
import de.mitalio.utils.io.ProgressPublishingInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.NotDirectoryException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An {@link AbstractNIODataSource} provides its resources from a local or remote {@link FileSystem}
 */
abstract class AbstractNIODataSource
        extends AbstractDataSource
        implements DataSource {

    /**
     * After at least this amount of bytes were transferred, a new progress notification is sent.
     */
    static final int PROVISION_TRANSFEREDAMOUNT_NOTIFICATION_INTERVAL = 100 * 1024;

    /**
     * At most every n milliseconds a new progress notification is sent, independent of the amount of transferred data
     * (n = 2 seconds).
     */
    static final long PROVISION_TIME_NOTIFICATION_INTERVAL = TimeUnit.SECONDS.toMillis(2);

    /**
     * After the amount of bytes to be transferred is known, a progress notification interval is computed in order to
     * ensure the given percentage steps.
     */
    static final double PROVISION_PROGRESS_NOTIFICATION_INTERVAL = 0.01D;
    /**
     * Shared with subclasses, which log their copy steps through it.
     */
    protected static final Logger LOGGER = LoggerFactory.getLogger(AbstractNIODataSource.class);

    protected AbstractNIODataSource(final AbstractDataSourceBuilder<?> builder) {
        super(Preconditions.checkNotNull(builder, "missing builder"));
    }

    /**
     * Used by the "template" method {@link #createPath(String[])} to compute the effective path for the
     * {@link #getBasePath()}.
     *
     * @return The base path - never null.
     */
    protected abstract Path getBasePath();

    /**
     * Used in {@link #getSeparator()} and all other method that access the file system.
     *
     * @return The filesystem - never null.
     */
    protected abstract FileSystem getFileSystem();

    /**
     * Copies a file from source to target.
     *
     * @param sourcePath not null. Must denote an existing file on the {@link #getFileSystem()} of the
     * {@link AbstractNIODataSource}, e.g. a local or remote file system.
     * @param targetPath not null. Must denote a file on the local file system. An existing local file will be
     * overwritten and the data copied from source.
     * @param label A service facing label describing what is copied (like 'iso' or 'jar' or whatever).
     * @throws IOException In case of I/O errors.
     */
    protected abstract void fileCopy(String label, Path sourcePath, Path targetPath) throws IOException;

    /**
     * Recursively copies the required files and directories to the target file system.
     *
     * @param label The label describing the source.
     * @param sourcePath Source path on the {@link #getFileSystem()} of the {@link AbstractNIODataSource} - not null.
     * @param targetPath Target path on the local file system - not null.
     * @param selector Given an array representing path segments of a file, determine if the resource with this path
     * should be copied - not null.
     * @throws IOException In case of I/O errors.
     */
    protected abstract void recursiveCopy(String label, Path sourcePath, Path targetPath,
                                          final Predicate<? super String[]> selector) throws IOException;

    /**
     * Determine if the {@link #getFileSystem()} of the {@link AbstractNIODataSource} is still open.
     *
     * For the local file system, this method always returns true because the
     * {@link java.nio.file.FileSystems#getDefault()} is always open and never closed.
     */
    @Override
    public synchronized boolean isAvailable() throws IOException {

        // Synchronized like provide and isProvidable, so the check never interleaves with a
        // provision on the same instance.
        return getFileSystem().isOpen();
    }

    /**
     * Create a Path on the {@link #getFileSystem()} from the effective base path as returned from
     * {@link #getBasePath()} to a resource whose path relative to this basepath is given by the argument
     * relativePathSegments.
     *
     * @param relativePathSegments A non-null array of path segments relative to the effective base path of this
     * {@link AbstractNIODataSource}.
     * @return A path, never null.
     */
    private Path createPath(final String[] relativePathSegments) {
        Preconditions.checkNotNull(relativePathSegments, "missing relative path");
        // Segments are joined with the file system's separator and resolved against the base path.
        // For example, base /data with {"lib","a.jar"} gives /data/lib/a.jar on a "/" system. An
        // empty array joins to "", which resolves to the base path itself.
        return getBasePath().resolve(Joiner.on(getSeparator()).join(relativePathSegments));
    }

    /**
     * If the resource defined by relativePathSegments against the effective base path is a file it is copied to the
     * denoted target path on the local NIO filesystem (path not null). If the resource is a directory it is copied
     * recursively for all files that are accepted by a predicate, onto the local target path.
     *
     * @throws IOException In case of I/O errors, especially if the required resource does not exist.
     */
    @Override
    public final synchronized void provide(final String[] relativePathSegments, final Path target,
                                           final Predicate<? super String[]> selector, final String label)
            throws IOException {
        // All four arguments are required before any file system access.
        Preconditions.checkNotNull(relativePathSegments, "missing relative path");
        Preconditions.checkNotNull(target, "missing target");
        Preconditions.checkNotNull(selector, "missing selector");
        Preconditions.checkNotNull(label, "missing label");
        final Closer closer = Closer.create();
        try {

            final Path sourcePath = createPath(relativePathSegments);
            // A missing source raises NoSuchFileException, an IOException, rather than a runtime
            // exception.
            if (!Files.exists(sourcePath)) {
                throw new NoSuchFileException(sourcePath.toString());
            } else {
                if (Files.isDirectory(sourcePath)) {
                    try (DirectoryStream<Path> ds = Files.newDirectoryStream(sourcePath)) {
                        // Counting consumes the stream, which is closed before copying starts. An
                        // empty source directory is refused before anything is created at the
                        // target.
                        if (Iterables.size(ds) == 0) {
                            throw new IOException("Cannot provide empty directory " + sourcePath + " to " + target);
                        }
                    }
                    // A missing target directory is created with its parents. An existing regular
                    // file at the target raises NotDirectoryException and is left untouched.
                    if (!Files.exists(target)) {
                        Files.createDirectories(target);
                    } else if (!Files.isDirectory(target)) {
                        throw new NotDirectoryException(target.toString());
                    }
                    this.recursiveCopy(label, sourcePath, target, selector);
                } else {
                    // For a single file only the parent directories are created. A target with no
                    // parent, such as a bare file name, skips this step.
                    final Path parent = target.getParent();
                    if (parent != null) {
                        Files.createDirectories(parent);
                    }
                    this.fileCopy(label, sourcePath, target);
                }
            }
            // Both branches must leave the target in place, otherwise IllegalStateException. A
            // directory copy whose selector accepted nothing still passes, because the target
            // directory was created above.
            Preconditions.checkState(Files.exists(target));
        } finally {
            closer.close();
        }
    }

    /**
     * Checks for the requested relativePathSegments. The check is successful if the resolved path points to an existing
     * resource.
     *
     * @throws IOException If an I/O error occurs.
     */

    @Override
    public final synchronized boolean isProvidable(final String[] relativePathSegments) throws IOException {

        Preconditions.checkNotNull(relativePathSegments, "missing relative path");

        final Path path = createPath(relativePathSegments);
        // The guard avoids building the deepToString text when trace logging is off.
        if (LOGGER.isTraceEnabled()) {
            LOGGER.trace("{}: Will use {} to check if {} is providable", this, path, Arrays.deepToString(
                    relativePathSegments));
        }
        // Only existence counts here, so any existing directory reports true, including an empty
        // one.
        final boolean providable = Files.exists(path);
        LOGGER.debug("{}: Does '{}' exist? {}", this, path, providable);
        return providable;
    }

    /**
     * Used by the "template" method {@link #createPath(String[])} to join path segments on the
     * {@link #getFileSystem()}.
     *
     * @return The separator of the file system - not null.
     */
    private final String getSeparator() {

        // This is the separator of the source file system, which may differ from the local one.
        return getFileSystem().getSeparator();
    }

    /**
     * Wraps the given input steam such that the reading progress is published via
     * {@link #notifyProvisionBegin(String, String, com.google.common.base.Optional)} and a {@link ProgressPublisher}.
     *
     * @param inputStream The InputStream being watched. The resulting InputStream wraps it and has to be used for
     * reading.
     * @param transferId A transfer id to be used in the event - not null.
     * @param label A label describing what is transferred - not null.
     */
    protected ProgressPublishingInputStream watchProgress(final InputStream inputStream, final String transferId,
                                                          final String label) throws IOException {

        Preconditions.checkNotNull(inputStream, "missing input stream to watch progress for");
        Preconditions.checkNotNull(transferId, "missing transferid");
        Preconditions.checkNotNull(label, "missing label");

        // available() gives only an estimate. A value of 0 is treated as unknown and yields an
        // absent Optional rather than an expected size of zero.
        final long available = inputStream.available();
        final Optional<Long> expectedBytes = Optional.fromNullable(available == 0 ? null : available);

        // Sent before the wrapped stream is returned, so the begin event precedes any progress
        // event from reading.
        notifyProvisionBegin(transferId, label, expectedBytes);
        return new ProgressPublishingInputStream(inputStream, new ProgressPublisher(this, transferId, label,
                                                                                    expectedBytes));
    }

}
