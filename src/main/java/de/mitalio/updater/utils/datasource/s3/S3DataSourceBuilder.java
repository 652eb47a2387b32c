package de.mitalio.updater.utils.datasource.s3;

import de.mitalio.updater.utils.datasource.DataSourceBuilder;

import javax.annotation.Nullable;

/**
 * Fluent builder for S3 data sources. Every setter returns the builder for chaining, and a null
 * argument falls back to a default. The self-type parameter makes setters inherited from
 * DataSourceBuilder also return S3DataSourceBuilder.
 */
public interface S3DataSourceBuilder extends DataSourceBuilder<S3DataSourceBuilder> {
    /**
     * Set the region.
     * @param region The region to set or null to get service default.
     * @return This instance.
     */
    S3DataSourceBuilder region(@Nullable String region);

    /**
     * Set the access key.
     * @param accessKey The access key to set or null to get service default.
     * @return This instance.
     */
    S3DataSourceBuilder accessKey(@Nullable String accessKey);

    /**
     * Set the secret key.
     * @param secretKey The secret key to set or null to get service default.
     * @return This instance.
     */
    S3DataSourceBuilder secretKey(@Nullable String secretKey);

    /**
     * Set the bucket name.
     * @param bucketName The bucket name to set or null to get service default.
     * @return This instance.
     */
    S3DataSourceBuilder bucketName(@Nullable String bucketName);

    /**
     * Set the prefix (e.g. folder).
     * @param prefix The prefix to set or null to get service default.
     * @return This instance.
     */
    S3DataSourceBuilder prefix(@Nullable String prefix);

    /**
     * Set the socket timeout.
     * @param timeout The timeout in millis to set or null to get service default.
     * @return This instance.
     */
    S3DataSourceBuilder socketTimeout(@Nullable Integer timeout);

    /**
     * Set the connection timeout.
     * @param timeout The timeout in millis to set or null to get service default.
     * @return This instance.
     */
    S3DataSourceBuilder connectionTimeout(@Nullable Integer timeout);

    /**
     * Set the request timeout.
     * @param timeout The timeout in millis to set or null to get service default.
     * @return This instance.
     */
    S3DataSourceBuilder requestTimeout(@Nullable Integer timeout);

    /**
     * Set the execution timeout.
     * @param timeout The timeout in millis to set or null to get service default.
     * @return This instance.
     */
    S3DataSourceBuilder executionTimeout(@Nullable Integer timeout);

    /**
     * Set the maximum number of retries.
     * @param retries The number of retries to set or null to get service default.
     * @return This instance.
     */
    S3DataSourceBuilder maxRetries(@Nullable Integer retries);

    /**
     * Set the TTL of the connection.
     * @param millis The TTL in millis to set or null to get service default.
     * @return This instance.
     */
    S3DataSourceBuilder connectionTimeToLive(@Nullable Long millis);
}
