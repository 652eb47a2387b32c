/*
 * Creates S3 upload strategies from a region, bucket, key prefix, credentials and connection and
 * socket timeouts.
 */
package de.mitalio.updater.application.main.sendback;

import com.amazonaws.regions.Regions;

public interface SendBackStrategyFactory {

	SendBackStrategy newS3SendBackStrategy(final Regions region, final String bucketName,
			final String prefix, final String accessKey, final String secretKey, final int connectionTimeout,
			final int socketTimeout);
}
