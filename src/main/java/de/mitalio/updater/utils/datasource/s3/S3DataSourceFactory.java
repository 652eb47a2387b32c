package de.mitalio.updater.utils.datasource.s3;

/**
 * Implementations must return a non-null builder on every call.
 */
public interface S3DataSourceFactory {
    /**
     * <p>Create a new S3 data source builder.</p>
     * @return A new {@code S3DataSourceBuilder}, never null.
     */
    S3DataSourceBuilder newS3DataSourceBuilder();
}
