/*
 * Extracts a zip file into a local directory on first use and serves its contents through a local
 * data source built over that directory. The builder only collects the zip path, the unpack parent
 * directory and a supplier of local builders. The constructor validates these settings and creates
 * the wrapped local source. Before each provide or isProvidable call runs, a one-time cache check
 * compares the zip's MD5 with a checksum file stored beside the extracted content, and re-extracts
 * the zip if the file is missing or does not match. These calls are synchronized on the instance.
 */
package de.mitalio.updater.utils.datasource.zipped.impl;

import com.google.common.base.Charsets;
import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;

import de.mitalio.updater.utils.datasource.DataSource;
import de.mitalio.updater.utils.datasource.impl.AbstractDataSourceBuilder;
import de.mitalio.updater.utils.datasource.impl.IdentifiableDelegatingDatasource;
import de.mitalio.updater.utils.datasource.local.LocalDataSourceBuilder;
import de.mitalio.updater.utils.datasource.zipped.ZippedDataSourceBuilder;
import de.mitalio.utils.ChecksumUtils;
import de.mitalio.utils.compress.impl.ZipUtils;
import de.mitalio.utils.nio.FileVisitors;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@linkplain ZippedDataSource} contains a datasource from a zip file and lazily unpacks it for further use.
 *
 *
 */
final class ZippedDataSource extends IdentifiableDelegatingDatasource implements DataSource {

    /**
     * Names the wrapped local source after the zipped one, e.g. identifier "app" gives
     * "app_wrapped".
     */
    private static final String WRAPPED_LOCAL_DS_IDENTIFIER_SUFFIX = "_wrapped";

    /**
     * Empty builder to create {@linkplain ZippedDataSource zipped DataSources}.
     */
    public static ZippedDataSourceBuilder builder() {
        return new DefaultZippedDataSourceBuilder();
    }

    /**
     * Runs inside the super(...) arguments, so it executes before the zip file itself is checked.
     * With unpackedDirectory /cache and zipFile /dl/data.zip, it points the local source at
     * /cache/data.zip. The constructor later uses that same path as localCacheDirectory, so
     * extraction and serving share one directory.
     */
    private static final DataSource createLocalDataSource(DefaultZippedDataSourceBuilder builder) throws IOException {
        Preconditions.checkNotNull(builder, "missing builder");
        // A null supplier, unpack directory or zip path fails here, and the message includes the
        // builder's toString.
        final LocalDataSourceBuilder localDSBuilder = Preconditions.checkNotNull(builder.localDataSourceBuilderSupplier, "missing localDataSourceBuilderSupplier in %s", builder).get();
        localDSBuilder
        .identifier(builder.getIdentifier() + WRAPPED_LOCAL_DS_IDENTIFIER_SUFFIX)
        .path(
                prepareLocalParentDirectory(Preconditions.checkNotNull(builder.unpackedDirectory, "missing unpackedDirectory in %s", builder))
                .resolve(Preconditions.checkNotNull(builder.zipFile, "missing zipFile in %s", builder).getFileName())
        );
        return localDSBuilder
                .build();
    }

    /**
     * Creates the directory and any missing ancestors if it is absent, then requires a writable
     * directory. A path naming an existing regular file fails the isDirectory check with
     * IllegalArgumentException.
     */
    private static final Path prepareLocalParentDirectory(Path parentDirectory) throws IOException {
        Preconditions.checkNotNull(parentDirectory, "missing local parent directory");

        if (!Files.exists(parentDirectory)) {
            Files.createDirectories(parentDirectory);
        }

        Preconditions.checkArgument(Files.isDirectory(parentDirectory), "%s is no directory", parentDirectory);
        Preconditions.checkArgument(Files.isWritable(parentDirectory), "%s is not writable", parentDirectory);
        return parentDirectory;
    }

    /**
     * Plain mutable holder of settings with every field initially null; it validates nothing
     * itself, and all checks happen when build() hands it to the constructor.
     */
    private static class DefaultZippedDataSourceBuilder extends AbstractDataSourceBuilder<ZippedDataSourceBuilder> implements ZippedDataSourceBuilder {

        @Nullable
        private Path zipFile = null;
        @Nullable
        private Path unpackedDirectory = null;
        @Nullable
        private Supplier<LocalDataSourceBuilder> localDataSourceBuilderSupplier = null;

        @Override
        public DataSource build() throws IOException {
            return new ZippedDataSource(this);
        }

        @Override
        public ZippedDataSourceBuilder zipFile(@Nullable Path file) {
            this.zipFile = file;
            return this;
        }

        @Override
        public ZippedDataSourceBuilder unpackedDirectory(@Nullable Path unpackedDirectory) {
            this.unpackedDirectory = unpackedDirectory;
            return this;
        }

        @Override
        public ZippedDataSourceBuilder localDataSourceBuilderSupplier(Supplier<LocalDataSourceBuilder> builderSupplier) {
            this.localDataSourceBuilderSupplier = builderSupplier;
            return this;
        }

        @Override
        protected ZippedDataSourceBuilder self() {
            return this;
        }

        /**
         * This description is what the precondition messages print when a setting is missing.
         */
        @Override
        protected MoreObjects.ToStringHelper toStringHelper() {
            return super.toStringHelper()
                    .add("zipFile", zipFile)
                    .add("unpackedDirectory", unpackedDirectory)
                    .add("localDataSourceBuilderSupplier", localDataSourceBuilderSupplier);
        }
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(ZippedDataSource.class);

    /**
     * Same path as the wrapped source's path; it holds the extracted entries and the checksum
     * file.
     */
    private final Path localCacheDirectory;
    private final Path zipFile;

    /**
     * Set once a provide or isProvidable call has successfully checked the cache. Because those
     * methods are synchronized, the cache check and unpacking run at most once per instance.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Checks run in this order: builder and identifier, then (inside createLocalDataSource)
     * supplier, unpack directory and zip path, then the zip file on disk. A missing zip raises
     * NoSuchFileException, and a directory or other non-regular path raises a plain IOException.
     * Nothing is extracted here; that waits for the first access.
     */
    private ZippedDataSource(DefaultZippedDataSourceBuilder builder) throws IOException {
        super(
                Preconditions.checkNotNull(
                        Preconditions.checkNotNull(builder, "missing builder").getIdentifier(),
                        "missing identifier in %s", builder
                        ),
                createLocalDataSource(builder)
                );
        this.zipFile = Preconditions.checkNotNull(builder.zipFile, "missing zipFile in %s", builder);
        if (!Files.exists(this.zipFile)) {
            throw new NoSuchFileException(this.zipFile.toString());
        } else if (!Files.isRegularFile(this.zipFile)) {
            throw new IOException("Expected " + this.zipFile + " to be a regular file");
        }

        // createLocalDataSource has already dereferenced unpackedDirectory, so it is non-null
        // here; createDirectories does nothing if the directory already exists.
        this.localCacheDirectory = builder.unpackedDirectory.resolve(this.zipFile.getFileName());
        Files.createDirectories(this.localCacheDirectory);
    }

    /**
     * Every access method holds the instance lock while it checks the cache and then delegates.
     * Another thread using this instance therefore cannot read while resetCache deletes and
     * re-extracts.
     */
    @Override
    public synchronized void provide(String[] pathSegments, Path target) throws IOException {
        initializeIfRequired();
        super.provide(pathSegments, target);
    };

    @Override
    public synchronized void provide(String[] pathSegments, Path target, String label) throws IOException {
        initializeIfRequired();
        super.provide(pathSegments, target, label);
    }

    @Override
    public synchronized void provide(String[] relativePath, Path target, Predicate<? super String[]> selector) throws IOException {
        initializeIfRequired();
        super.provide(relativePath, target, selector);
    };

    @Override
    public synchronized void provide(String[] relativePath, Path target, Predicate<? super String[]> selector, String label) throws IOException {
        initializeIfRequired();
        super.provide(relativePath, target, selector, label);
    };

    @Override
    public synchronized boolean isProvidable(String[] relativePath) throws IOException {
        initializeIfRequired();
        return super.isProvidable(relativePath);
    };

    /**
     * Marks the instance as initialized only after updateCache completes.
     */
    private void initializeIfRequired() throws IOException {
        // If updateCache throws, the flag stays false and the next call repeats the full check and
        // extraction.
        if (!initialized.get()) {
            updateCache();
            initialized.set(true);
        }
    }

    private Path updateCache() throws IOException {
        // Hashes the whole zip, but only on first access; changes to the zip after that are not
        // seen by this instance.
        final String checksum = ChecksumUtils.md5Checksum(this.zipFile);
        LOGGER.debug("Calculated zip file checksum for {}: {}", this.zipFile, checksum);
        final Path cacheChecksumFile = getChecksumFilePath();
        if (Files.exists(cacheChecksumFile)) {
            // Files.write below stores the checksum as one line plus a line separator, and
            // readAllLines drops that separator, so a single-line file joins back to exactly the
            // stored checksum. Any extra lines are joined with "\n" and never match, which forces
            // a reset.
            String cacheChecksum = Joiner.on("\n").join(Files.readAllLines(cacheChecksumFile, Charsets.UTF_8));
            if (!checksum.equals(cacheChecksum)) {
                LOGGER.debug("Going to reset cache because of checksum missmatch for zip={}", zipFile);
                resetCache(checksum);
            }
        } else {
            LOGGER.debug("Going to init cache for zip={}", zipFile);
            resetCache(checksum);
        }
        return this.localCacheDirectory;
    }

    private Path getChecksumFilePath() {
        // Lives inside the cache directory, e.g. /cache/data.zip/data.zip.chk, so the recursive
        // delete in resetCache removes it as well.
        return this.localCacheDirectory.resolve(this.zipFile.getFileName().toString() + ".chk");
    }

    /**
     * Deleting all previous content first means entries missing from a new zip do not linger among
     * the extracted files.
     */
    private void resetCache(String checksum) throws IOException {
        Preconditions.checkNotNull(checksum, "missing checksum");
        try {
            if (Files.exists(this.localCacheDirectory)) {
                Files.walkFileTree(this.localCacheDirectory, FileVisitors.newDeleteRecursiveVisitor());
            }

            Files.createDirectories(this.localCacheDirectory);
            ZipUtils.unzipFile(this.zipFile, this.localCacheDirectory);
            // Written only after a successful unzip. An interrupted reset therefore leaves no
            // checksum file or the old mismatching one, and the next initialization resets again.
            Files.write(getChecksumFilePath(), ImmutableList.of(checksum), Charsets.UTF_8);
        } catch (IOException e) {
            // Keeps the original exception as the cause and adds the cache directory, zip path and
            // checksum.
            throw new IOException("Failed to reset cache in " + localCacheDirectory + " from " + zipFile + ", where checksum=" + checksum, e);
        }
    }

    @Override
    public MoreObjects.ToStringHelper toStringHelper() {
        return super.toStringHelper()
                .add("zip", zipFile)
                .add("delegate", getDelegate())
                ;
    }
}
