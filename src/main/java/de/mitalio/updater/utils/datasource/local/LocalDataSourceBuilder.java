/*
 * Builder contract for path-rooted data sources, adding a path setter to the self-typed
 * DataSourceBuilder.
 */
package de.mitalio.updater.utils.datasource.local;

import de.mitalio.updater.utils.datasource.DataSourceBuilder;

import java.nio.file.Path;

import javax.annotation.Nullable;

public interface LocalDataSourceBuilder
        extends DataSourceBuilder<LocalDataSourceBuilder> {

    LocalDataSourceBuilder path(@Nullable Path path);

}
