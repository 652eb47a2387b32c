package de.mitalio.updater.utils.datasource.zipped;

import de.mitalio.updater.utils.datasource.DataSourceBuilder;
import de.mitalio.updater.utils.datasource.local.LocalDataSourceBuilder;

import java.nio.file.Path;
import java.util.function.Supplier;

import javax.annotation.Nullable;

/**
 * A {@linkplain ZippedDataSourceBuilder} reads zip files and may be used to create
 * {@linkplain #build() zipped} {@linkplain DataSource}s.
 *
 * <p>
 * The local path to unzip a given {@linkplain #zipFile(Path) zip file} into can be customized via {@linkplain #unpackedDirectory(Path)}.
 *
 * <p>
 * Instances are created via {@linkplain ZippedDataSource#builder() static factories}.
 *
 *
 */
public interface ZippedDataSourceBuilder extends DataSourceBuilder<ZippedDataSourceBuilder> {

    /**
     * Null is accepted here, but building fails with a NullPointerException if no zip file has
     * been set by then.
     */
    ZippedDataSourceBuilder zipFile(@Nullable Path file);

    /**
     * Parent directory only. The archive is unpacked into a subdirectory of it that is named after
     * the zip file.
     */
    ZippedDataSourceBuilder unpackedDirectory(@Nullable Path unpackedDirectory);

    ZippedDataSourceBuilder localDataSourceBuilderSupplier(@Nullable Supplier<LocalDataSourceBuilder> builderSupplier);
}
