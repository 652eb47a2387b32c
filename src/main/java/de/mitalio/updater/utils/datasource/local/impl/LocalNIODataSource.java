/*
 * Serves resources from a directory on the default local file system, supplying the base path,
 * file system and the two copy steps to the NIO base class. A file copy announces begin with the
 * source size, clears the target, copies the bytes and then announces done; files of 1 MiB or more
 * are streamed through a progress-publishing stream so that intermediate progress is reported. A
 * directory copy walks the tree, mirrors every subdirectory and copies each file the selector
 * accepts through the file copy. Those per-file events are wrapped in begin and done events for
 * the whole directory. Closing releases nothing.
 */
package de.mitalio.updater.utils.datasource.local.impl;

import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Splitter;
import com.google.common.io.Closer;

import de.mitalio.updater.utils.datasource.DataSource;
import de.mitalio.updater.utils.datasource.impl.AbstractDataSourceBuilder;
import de.mitalio.updater.utils.datasource.local.LocalDataSourceBuilder;
import de.mitalio.utils.io.ProgressPublishingInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;

import javax.annotation.Nullable;

final class LocalNIODataSource
        extends AbstractNIODataSource {

    /**
     * Threshold in bytes: 1 * 1024 * 1024 = 1,048,576. A file of 1,048,575 bytes is copied
     * directly with only begin and done events; from 1,048,576 bytes on, progress events are
     * published while copying.
     */
    private static final long MINIMUM_PROGRESS_PUBLISH_FILE_SIZE = 1 * 1024 * 1024; // 1 MByte

    public static LocalDataSourceBuilder builder() {

        return new LocalNIODataSourceBuilder();
    }

    private static class LocalNIODataSourceBuilder
            extends AbstractDataSourceBuilder<LocalDataSourceBuilder>
            implements LocalDataSourceBuilder {

        @Nullable
        private Path path = null;

        @Override
        public DataSource build() {
            return new LocalNIODataSource(this);
        }

        @Override
        public LocalNIODataSourceBuilder path(@Nullable final Path path) {
            this.path = path;
            return this;
        }

        @Override
        protected LocalNIODataSourceBuilder self() {
            return this;
        }

        @Override
        protected MoreObjects.ToStringHelper toStringHelper() {
            return super.toStringHelper().add("path", path);
        }

    }

    private final Path path;

    private LocalNIODataSource(final LocalNIODataSourceBuilder builder) {
        super(Preconditions.checkNotNull(builder, "missing builder"));

        // The path is required; build() throws NullPointerException naming the builder if path()
        // was never called or was given null.
        this.path = Preconditions.checkNotNull(builder.path, "missing path in %s", builder);
    }

    @Override
    public boolean isRemote() {

        return false;
    }

    @Override
    public MoreObjects.ToStringHelper toStringHelper() {

        return super.toStringHelper().add("path", path);
    }

    @Override
    public void close() throws IOException {
        // No resources to release in this case.
    }

    @Override
    protected Path getBasePath() {

        return path;
    }

    @Override
    protected FileSystem getFileSystem() {

        // The JVM default file system is never closed, so the base class's isAvailable check stays
        // true.
        return FileSystems.getDefault();
    }

    @Override
    protected void fileCopy(final String label, final Path sourcePath, final Path targetPath) throws IOException {
        Preconditions.checkNotNull(sourcePath, "missing source path");
        Preconditions.checkNotNull(targetPath, "missing target path");
        Preconditions.checkArgument(Files.exists(sourcePath), "'%s' does not exist", sourcePath);

        final Closer closer = Closer.create();
        // The transfer id joins source and target, e.g. "/srv/a.jar#/tmp/a.jar"; the same string
        // identifies the begin, progress and done events of this copy.
        final String transferId = sourcePath + "#" + targetPath;
        notifyProvisionBegin(transferId, label, Optional.of(Files.size(sourcePath)));

        // The target is cleared first because both Files.copy variants below are called without
        // REPLACE_EXISTING and fail when the target already exists.
        de.mitalio.utils.nio.Files.deleteAnyway(targetPath);
        final InputStream in = Files.newInputStream(sourcePath);
        closer.register(in);
        try {
            if (Files.size(sourcePath) < MINIMUM_PROGRESS_PUBLISH_FILE_SIZE) {
                Files.copy(sourcePath, targetPath);
            } else {
                // Progress is reported under the same transfer id and label, with the file size
                // passed as the expected total.
                final InputStream inPub = new ProgressPublishingInputStream(in, new ProgressPublisher(this,
                        sourcePath.toString() + "#" + targetPath.toString(), label, Optional.of(Files.size(sourcePath))));
                closer.register(inPub);

                Files.copy(inPub, targetPath);
            }

        } finally {
            // The Closer closes the source stream and, for large files, the wrapping stream as
            // well, even when the copy throws.
            closer.close();
        }

        // Reached only when the copy and the closing succeeded; an exception skips the done event.
        notifyProvisionDone(transferId, label);

    }

    @Override
    protected void recursiveCopy(final String label, final Path sourcePath, final Path targetPath,
                                 final Predicate<? super String[]> selector) throws IOException {
        Preconditions.checkNotNull(sourcePath, "missing sourcePath");
        Preconditions.checkNotNull(targetPath, "missing targetPath");
        Preconditions.checkNotNull(selector, "missing selector");
        Preconditions.checkNotNull(label, "missing label");

        final String transferId = sourcePath + "#" + targetPath;
        // This directory-level begin event encloses the begin and done events that each fileCopy
        // below emits under its own transfer id.
        notifyProvisionBegin(transferId, label, Optional.of(Files.size(sourcePath)));

        Files.walkFileTree(sourcePath, new SimpleFileVisitor<Path>() {

            @Override
            public FileVisitResult preVisitDirectory(final Path dir, final BasicFileAttributes attrs)
                    throws IOException {
                // Mirrors the source subtree under the target. For the start directory the
                // relative path is empty, so it resolves to targetPath, which provide has already
                // created. Directories are created whether or not any of their files pass the
                // selector.
                final Path resolvedTarget = targetPath.resolve(sourcePath.relativize(dir).toString());
                if (!Files.exists(resolvedTarget)) {
                    Files.createDirectory(resolvedTarget);
                }
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) throws IOException {
                // Compute path segments for use in the selector
                final List<String> segments = Splitter.on(file.getFileSystem().getSeparator()).splitToList(file.toString());

                // The selector receives the segments of the file's full path string, not of its
                // path relative to sourcePath. For /srv/data/x.jar on a Unix-like system it gets
                // {"", "srv", "data", "x.jar"}, with the leading empty string coming from the root
                // separator.
                if (selector.apply(segments.toArray(new String[segments.size()]))) {
                    final Path relativeSourcePath = sourcePath.relativize(file);
                    final Path parent = relativeSourcePath.getParent();
                    if (parent != null) {
                        // Resolving through a string lets the relative source path be resolved
                        // against targetPath even if the two paths belong to different file system
                        // providers.
                        Files.createDirectories(targetPath.resolve(parent.toString()));
                    }
                    final Path target = targetPath.resolve(relativeSourcePath.toString());
                    LOGGER.debug("Copying {} to {}", file, target);
                    fileCopy(label, file, target);
                }

                return FileVisitResult.CONTINUE;
            }
        });

        // As with fileCopy, the directory done event is sent only when the whole walk completed
        // without an exception.
        notifyProvisionDone(transferId, label);
    }

}
