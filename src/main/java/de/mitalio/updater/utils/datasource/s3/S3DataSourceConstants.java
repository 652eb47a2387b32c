package de.mitalio.updater.utils.datasource.s3;

import com.amazonaws.regions.Regions;

/**
 * Constants for the S3 data source.
 */
public final class S3DataSourceConstants {
    public static final Regions DEFAULT_REGION = Regions.EU_WEST_1;
    public static final String DEFAULT_REGION_NAME = DEFAULT_REGION.getName();
    public static final int DEFAULT_MAX_RETRIES = 3;
    /**
     * Timeouts are in milliseconds: 100_000 is 100 seconds and 20_000 is 20 seconds.
     */
    public static final Integer DEFAULT_SOCKET_TIMEOUT = 100_000;
    public static final Integer DEFAULT_CONNECTION_TIMEOUT = 20_000;
    public static final Integer DEFAULT_REQUEST_TIMEOUT = null;
    public static final Integer DEFAULT_EXECUTION_TIMEOUT = null;
    public static final Long DEFAULT_CONNECTION_TTL = -1L;
    public static final String PATH_SEPARATOR = "/";
    /**
     * System property with the endpoint URL of an S3 server to use instead of the region's host,
     * e.g. http://127.0.0.1:8080 for a local server. Set, it also turns on path-style access.
     */
    public static final String ENDPOINT_PROPERTY = "updater.s3.endpoint";

    /**
     * Throwing here blocks instantiation even through reflection.
     */
    private S3DataSourceConstants() {
        throw new AssertionError("no instance");
    }
}
