/*
 * A single-instance enum factory that hands out whatever S3DataSource.builder() returns for each
 * request.
 */
package de.mitalio.updater.utils.datasource.s3.impl;

import de.mitalio.updater.utils.datasource.s3.S3DataSourceBuilder;
import de.mitalio.updater.utils.datasource.s3.S3DataSourceFactory;

public enum DefaultS3DataSourceFactory implements S3DataSourceFactory {
    INSTANCE;

    @Override
    public S3DataSourceBuilder newS3DataSourceBuilder() {
        return S3DataSource.builder();
    }
}
