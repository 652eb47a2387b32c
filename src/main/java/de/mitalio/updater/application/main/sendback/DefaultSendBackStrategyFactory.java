package de.mitalio.updater.application.main.sendback;

import static com.google.common.base.Preconditions.checkNotNull;

import com.amazonaws.regions.Regions;

/**
 * This factory creates {@link SendBackStrategy}s.
 * 
 * @see DefaultSendBackStrategyFactory#newS3SendBackStrategy(Regions, String,
 *      String, String, String, int, int)
 */
public enum DefaultSendBackStrategyFactory implements SendBackStrategyFactory {
	/**
	 * There is only one instance of this factory. It is thread-safe and used
	 * singleton.
	 */
	INSTANCE;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public SendBackStrategy newS3SendBackStrategy(final Regions region, final String bucketName, final String prefix,
			final String accessKey, final String secretKey, final int connectionTimeout, final int socketTimeout) {

		// Region and all strings must be non-null, otherwise NullPointerException is thrown with
		// the field name. The timeouts are passed on unchecked.
		return new S3SendBackStrategy(checkNotNull(region, "missing region"), checkNotNull(bucketName, "missing bucketName"),
				checkNotNull(prefix, "missing prefix"), checkNotNull(accessKey, "missing accessKey"),
				checkNotNull(secretKey, "missing secretKey"), connectionTimeout, socketTimeout);
	}
}
