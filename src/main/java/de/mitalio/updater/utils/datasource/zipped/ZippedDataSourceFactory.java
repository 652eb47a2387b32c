package de.mitalio.updater.utils.datasource.zipped;

/**
 * DataSource factory for zipped data sources.
 *
 *
 */
public interface ZippedDataSourceFactory {

    /**
     * Creates a new {@linkplain ZippedDataSourceBuilder builder} for creating a zipped data source.
     *
     * @return Builder instance.
     */
    public ZippedDataSourceBuilder newZippedDataSourceBuilder();
}
