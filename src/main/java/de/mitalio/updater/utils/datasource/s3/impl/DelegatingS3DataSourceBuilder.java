/*
 * Base class for S3 builders that wrap another S3DataSourceBuilder. Each setter forwards its value
 * unchanged to the wrapped builder, then returns self(), which is this wrapper. Chained calls
 * therefore stay on the wrapper instead of moving on to the delegate. Subclasses can override
 * individual setters to change or intercept values before passing them on.
 */
package de.mitalio.updater.utils.datasource.s3.impl;

import com.google.common.base.Preconditions;

import de.mitalio.updater.utils.datasource.impl.AbstractDelegatingDataSourceBuilder;
import de.mitalio.updater.utils.datasource.s3.S3DataSourceBuilder;

abstract class DelegatingS3DataSourceBuilder extends AbstractDelegatingDataSourceBuilder<S3DataSourceBuilder> implements S3DataSourceBuilder {
    protected DelegatingS3DataSourceBuilder(final S3DataSourceBuilder delegate) {
        // A null delegate fails at construction with NullPointerException, so later getDelegate()
        // calls never see null.
        super(Preconditions.checkNotNull(delegate, "missing getDelegate()"));
    }

    @Override
    public S3DataSourceBuilder region(final String region) {
        getDelegate().region(region);
        // The delegate's own return value is discarded; returning self() keeps the chain on this
        // wrapper.
        return self();
    }

    @Override
    public S3DataSourceBuilder identifier(final String identifier) {
        getDelegate().identifier(identifier);
        return self();
    }

    @Override
    public S3DataSourceBuilder accessKey(final String accessKey) {
        getDelegate().accessKey(accessKey);
        return self();
    }

    @Override
    public S3DataSourceBuilder secretKey(final String secretKey) {
        getDelegate().secretKey(secretKey);
        return self();
    }

    @Override
    public S3DataSourceBuilder bucketName(final String bucketName) {
        getDelegate().bucketName(bucketName);
        return self();
    }

    @Override
    public S3DataSourceBuilder prefix(final String prefix) {
        getDelegate().prefix(prefix);
        return self();
    }

    @Override
    public S3DataSourceBuilder socketTimeout(final Integer timeout) {
        getDelegate().socketTimeout(timeout);
        return self();
    }

    @Override
    public S3DataSourceBuilder connectionTimeout(final Integer timeout) {
        getDelegate().connectionTimeout(timeout);
        return self();
    }

    @Override
    public S3DataSourceBuilder executionTimeout(final Integer timeout) {
        getDelegate().executionTimeout(timeout);
        return self();
    }

    @Override
    public S3DataSourceBuilder maxRetries(final Integer retries) {
        getDelegate().maxRetries(retries);
        return self();
    }

    @Override
    public S3DataSourceBuilder connectionTimeToLive(final Long millis) {
        getDelegate().connectionTimeToLive(millis);
        return self();
    }

    @Override
    public S3DataSourceBuilder requestTimeout(final Integer timeout) {
        getDelegate().requestTimeout(timeout);
        return self();
    }

    /**
     * Declared final so subclasses cannot redirect the chain; every setter here returns exactly
     * this object.
     */
    @Override
    public final S3DataSourceBuilder self() {
        return this;
    }
}
