/*
 * Lists the objects of one S3 bucket under a configured key prefix and downloads the selected ones
 * into a local directory, reporting each download's progress to the base class through its
 * notifyProvision methods. Instances are made only through the nested builder; the constructor
 * checks the bucket and prefix at once, but reads credentials and connection settings only when
 * the client is first requested. The client and the transfer manager are both memoized. Each
 * shutdown is registered on one shared Closer, which close() and finalize() release. provide()
 * walks an S3ObjectListingIterable, maps each selected key to a path under the target and
 * downloads it through a ProgressListenerAdapter.
 */
package de.mitalio.updater.utils.datasource.s3.impl;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;
import static com.google.common.base.Suppliers.memoize;
import static de.mitalio.updater.utils.datasource.s3.S3DataSourceConstants.DEFAULT_CONNECTION_TIMEOUT;
import static de.mitalio.updater.utils.datasource.s3.S3DataSourceConstants.DEFAULT_CONNECTION_TTL;
import static de.mitalio.updater.utils.datasource.s3.S3DataSourceConstants.DEFAULT_MAX_RETRIES;
import static de.mitalio.updater.utils.datasource.s3.S3DataSourceConstants.DEFAULT_REGION;
import static de.mitalio.updater.utils.datasource.s3.S3DataSourceConstants.DEFAULT_REQUEST_TIMEOUT;
import static de.mitalio.updater.utils.datasource.s3.S3DataSourceConstants.DEFAULT_SOCKET_TIMEOUT;
import static de.mitalio.updater.utils.datasource.s3.S3DataSourceConstants.ENDPOINT_PROPERTY;
import static org.slf4j.LoggerFactory.getLogger;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressEventType;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.amazonaws.services.s3.transfer.Download;
import com.amazonaws.services.s3.transfer.PersistableTransfer;
import com.amazonaws.services.s3.transfer.Transfer.TransferState;
import com.amazonaws.services.s3.transfer.TransferManager;
import com.amazonaws.services.s3.transfer.TransferManagerBuilder;
import com.amazonaws.services.s3.transfer.internal.S3ProgressListener;
import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.MoreObjects.ToStringHelper;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Splitter;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.Iterables;
import com.google.common.io.Closer;

import de.mitalio.updater.utils.datasource.DataSource;
import de.mitalio.updater.utils.datasource.impl.AbstractDataSource;
import de.mitalio.updater.utils.datasource.impl.AbstractDataSourceBuilder;
import de.mitalio.updater.utils.datasource.s3.S3DataSourceBuilder;
import de.mitalio.utils.nio.Files;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nullable;

import org.slf4j.Logger;

public final class S3DataSource extends
		AbstractDataSource implements DataSource {

	private static final Logger LOGGER = getLogger(S3DataSource.class);

	/**
	 * The prefix split on "/", with segments trimmed and empty ones dropped, so " releases//v2/ "
	 * gives [releases, v2]. It is used both to build remote names and to strip the prefix again
	 * from listed keys.
	 */
	private final List<String> prefixSegments;
	private final Regions region;
	private final String bucketName;
	/**
	 * Holds the shutdown of the client built here and of the transfer manager; Closer releases
	 * them in reverse order of registration.
	 */
	private final Closer closer = Closer.create();
	/**
	 * Either the builder's supplier, used as given, or a memoized one that builds a client on the
	 * first get(), so missing keys only fail at first use.
	 */
	private final Supplier<AmazonS3> clientSupplier;

	/**
	 * Creates an s3 {@link DataSource}-builder for a specific bucket to synchronize.
	 * 
	 * @return A builder. Never null.
	 */
	public static S3DataSourceBuilder builder() {
		return new S3DataSource.DefaultS3DataSourceBuilder();
	}

	/**
	 * Every field starts as null. In the constructor, null means a default for the region,
	 * timeouts, retries and TTL, and a NullPointerException for bucketName, prefix and, when no
	 * client supplier is set, the keys.
	 */
	static final class DefaultS3DataSourceBuilder extends
			AbstractDataSourceBuilder<S3DataSourceBuilder> implements S3DataSourceBuilder {

		@Nullable
		private Regions region = null;

		@Nullable
		private String accessKey = null;

		@Nullable
		private String secretKey = null;

		@Nullable
		private String bucketName = null;

		@Nullable
		private String prefix = null;

		@Nullable
		private Integer maxRetries = null;

		@Nullable
		private Long connectionTTL = null;

		@Nullable
		private Integer socketTimeout = null;

		@Nullable
		private Integer connectionTimeout = null;

		@Nullable
		private Integer executionTimeout = null;

		@Nullable
		private Integer requestTimeout = null;
		
		/**
		 * When set, the constructor uses it as given, and none of the credential, timeout, retry,
		 * TTL or region settings reach a client.
		 */
		@Nullable
		private Supplier<AmazonS3> clientSupplier = null;

		@Override
		public DefaultS3DataSourceBuilder accessKey(@Nullable String accessKey) {
			this.accessKey = accessKey;
			return this;
		}

		@Override
		public DefaultS3DataSourceBuilder secretKey(@Nullable String secretKey) {
			this.secretKey = secretKey;
			return this;
		}

		@Override
		public DefaultS3DataSourceBuilder bucketName(@Nullable String bucketName) {
			this.bucketName = bucketName;
			return this;
		}

		@Override
		public DefaultS3DataSourceBuilder prefix(@Nullable String prefix) {
			this.prefix = prefix;
			return this;
		}

		@Override
		public DefaultS3DataSourceBuilder socketTimeout(
				@Nullable Integer timeout) {
			this.socketTimeout = timeout;
			return this;
		}

		@Override
		public DefaultS3DataSourceBuilder connectionTimeout(
				@Nullable Integer timeout) {
			this.connectionTimeout = timeout;
			return this;
		}

		@Override
		public DefaultS3DataSourceBuilder executionTimeout(
				@Nullable Integer timeout) {
			this.executionTimeout = timeout;
			return this;
		}

		@Override
		public DefaultS3DataSourceBuilder requestTimeout(
				@Nullable Integer timeout) {
			this.requestTimeout = timeout;
			return this;
		}

		public DefaultS3DataSourceBuilder clientSupplier(
				@Nullable Supplier<AmazonS3> clientSupplier) {
			this.clientSupplier = clientSupplier;
			return this;
		}
		
		@Override
		public DefaultS3DataSourceBuilder region(@Nullable final String region) {
			// Null clears the region so the constructor falls back to DEFAULT_REGION; a name is
			// resolved once for the check and again to store it.
			Preconditions.checkArgument(region == null
					|| Regions.fromName(region) != null, "invalid region: %s",
					region);
			this.region = region == null ? null : Regions.fromName(region);
			return this;
		}

		@Override
		public DefaultS3DataSourceBuilder maxRetries(final Integer retries) {
			maxRetries = retries;
			return this;
		}

		@Override
		public DefaultS3DataSourceBuilder connectionTimeToLive(final Long millis) {
			connectionTTL = millis;
			return this;
		}

		@Override
		public S3DataSource build() {
			return new S3DataSource(this);
		}

		@Override
		protected DefaultS3DataSourceBuilder self() {
			return this;
		}

		@Override
		public MoreObjects.ToStringHelper toStringHelper() {
			// The secret key shows only as "***" when set, or as null when not.
			return super
					.toStringHelper()
					.add("bucketName", bucketName)
					.add("prefix", prefix)
					.add("accessKey", accessKey)
					.add("secretKey", secretKey == null ? null : "***")
					.add("socketTimeout", socketTimeout)
					.add("connectionTimeout", connectionTimeout)
					.add("requestTimeout", requestTimeout)
					.add("executionTimeout", executionTimeout)
					.add("region", region)
					.add("connectionTTL", connectionTTL)
					.add("maxRetries", maxRetries);
		}
	}

	/**
	 * Binds one transfer's id and label to the owning data source and forwards begin, progress,
	 * failure and completion to its notifyProvision methods, logging each at trace level.
	 */
	private static abstract class AbstractAWSEventAdapter {

		protected static final Logger EVENT_ADAPTER_LOGGER = getLogger(AbstractAWSEventAdapter.class);
		private final String transferId;
		private final String transferLabel;
		private final S3DataSource parent;

		protected AbstractAWSEventAdapter(
				final String transferId, final String transferLabel,
				final S3DataSource parent) {
			this.transferId = checkNotNull(transferId);
			this.transferLabel = checkNotNull(transferLabel);
			this.parent = checkNotNull(parent);

		}

		protected final S3DataSource getParent() {
			return this.parent;
		}

		/**
		 * Takes the running total for the transfer, not a delta; a negative total throws
		 * IllegalArgumentException.
		 */
		protected final void progress(final long totalTransfered) {
			checkArgument(totalTransfered >= 0);
			this.parent.notifyProvisionProgress(this.transferId,
					this.transferLabel, totalTransfered);
			EVENT_ADAPTER_LOGGER.trace("progress of {}: {}", this.transferId,
					totalTransfered);
		}

		protected final void fail() {
			this.parent.notifyProvisionFailure(this.transferId,
					this.transferLabel);
			EVENT_ADAPTER_LOGGER.trace("failure of {}", this.transferId);
		}

		protected final void begin(final Optional<Long> bytesToTransfer) {
			checkNotNull(bytesToTransfer);
			getParent().notifyProvisionBegin(this.transferId,
					this.transferLabel, bytesToTransfer);
			EVENT_ADAPTER_LOGGER.trace("begin of {} with total size of {}",
					this.transferId, bytesToTransfer);
		}

		protected final void done() {
			this.parent.notifyProvisionDone(this.transferId, this.transferLabel);
			EVENT_ADAPTER_LOGGER.trace("completion of {}", this.transferId);
		}

		protected final String getTransferId() {
			return this.transferId;
		}
		
		protected final String getTransferLabel() {
			return this.transferLabel;
		}
	}

	/**
	 * One instance per download, created in downloadAndAbortOnFailure, turning SDK progress events
	 * into the parent's notifications.
	 */
	static final class ProgressListenerAdapter extends
			AbstractAWSEventAdapter implements S3ProgressListener {

		private final Optional<Long> totalBytesToTransfer;
		/**
		 * Running byte count for the current attempt; reset to zero when the client retries the
		 * request.
		 */
		private long totalTransferedBytes = 0L;

		private ProgressListenerAdapter(final String transferId,
				final String transferLabel, final S3DataSource parent,
				final Optional<Long> totalBytesToTransfer) {
			super(checkNotNull(transferId), checkNotNull(transferLabel),
					checkNotNull(parent));
			this.totalBytesToTransfer = checkNotNull(totalBytesToTransfer);
		}

		@Override
		public void progressChanged(final ProgressEvent progressEvent) {
			EVENT_ADAPTER_LOGGER.trace("received event: {}", progressEvent);
			final ProgressEventType eventType = progressEvent.getEventType();
			// Byte events add up: events of 100 and 50 bytes report 100, then 150. After a retry
			// event the count restarts, so a following 30-byte event reports 30. Event types not
			// listed here are ignored.
			switch (eventType) {
			case TRANSFER_FAILED_EVENT:
			case TRANSFER_CANCELED_EVENT:
				fail();
				break;
			case TRANSFER_STARTED_EVENT:
				begin(this.totalBytesToTransfer);
				break;
			case CLIENT_REQUEST_RETRY_EVENT:
				// Without the reset, bytes of the failed attempt would be counted again by the
				// retried one. No progress is reported here; the next byte event reports from
				// zero.
				this.totalTransferedBytes = 0;
				LOGGER.warn("Reset of tranfer {} with label {}", getTransferId(), getTransferLabel());
				break;
			case TRANSFER_COMPLETED_EVENT:
				done();
				break;
			case RESPONSE_BYTE_TRANSFER_EVENT:
				this.totalTransferedBytes += progressEvent
						.getBytesTransferred();
				progress(this.totalTransferedBytes);
				break;
			default:
				break;
			}
		}

		/**
		 * Only logs; the transfer is not stored or resumed.
		 */
		@Override
		public void onPersistableTransfer(
				final PersistableTransfer persistableTransfer) {
			S3DataSource.LOGGER.info("Persistable transfer detected: {}",
					persistableTransfer);
		}
	}

	/**
	 * This initializer runs before the constructor body assigns clientSupplier, which works only
	 * because memoize defers createTransferManager until the first get() in provide().
	 */
	private final Supplier<TransferManager> transferManagerSupplier = memoize(this::createTransferManager);

	/**
	 * Bucket and prefix are checked here; a null for either throws NullPointerException with the
	 * builder's string in the message.
	 */
	private S3DataSource(final DefaultS3DataSourceBuilder builder) {
		super(checkNotNull(builder, "missing builder"));
		final Supplier<AmazonS3> clientSupplierFromBuilder  = builder.clientSupplier;
		this.region = Optional.fromNullable(builder.region).or(DEFAULT_REGION);
		this.bucketName = checkNotNull(builder.bucketName,
				"missing bucketname in %s", builder);
		// An empty prefix gives an empty list, so remote names then start at the bucket root.
		this.prefixSegments = Collections.unmodifiableList(Splitter.on("/")
				.trimResults().omitEmptyStrings()
				.splitToList(checkNotNull(builder.prefix, "missing prefix in %s", builder)));
		// The lambda reads the builder's fields when it first runs, not at build time. If it
		// throws, memoize keeps nothing and the next get() runs it again.
		this.clientSupplier = clientSupplierFromBuilder != null ? clientSupplierFromBuilder : Suppliers
				.memoize(() -> {
					final String secretKeyFromBuilder = checkNotNull(
							builder.secretKey, "missing secret key in %s",
							builder);
					final String accessKeyFromBuilder = checkNotNull(
							builder.accessKey, "missing access key in %s",
							builder);
					final Optional<Integer> socketTimeoutFromBuilder = Optional
							.fromNullable(builder.socketTimeout);
					final Optional<Integer> connectionTimeoutFromBuilder = Optional
							.fromNullable(builder.connectionTimeout);
					final Optional<Integer> maxRetriesFromBuilder = Optional
							.fromNullable(builder.maxRetries);
					final Optional<Long> connectionTTLFromBuilder = Optional
							.fromNullable(builder.connectionTTL);
					final AWSCredentials credentials = new BasicAWSCredentials(
							accessKeyFromBuilder, secretKeyFromBuilder);
					final ClientConfiguration clientConfiguration = new ClientConfiguration();
					clientConfiguration
							.withSocketTimeout(socketTimeoutFromBuilder
									.or(DEFAULT_SOCKET_TIMEOUT));
					clientConfiguration
							.withConnectionTimeout(connectionTimeoutFromBuilder
									.or(DEFAULT_CONNECTION_TIMEOUT));
					clientConfiguration.setConnectionTTL(connectionTTLFromBuilder
							.or(DEFAULT_CONNECTION_TTL));
					clientConfiguration.setMaxErrorRetry(maxRetriesFromBuilder
							.or(DEFAULT_MAX_RETRIES));

					final Optional<Integer> executionTimeoutFromBuilder = Optional
							.fromNullable(builder.executionTimeout).or(
									Optional
											.fromNullable(DEFAULT_REQUEST_TIMEOUT));
					if (executionTimeoutFromBuilder.isPresent()) {
						clientConfiguration
								.withClientExecutionTimeout(executionTimeoutFromBuilder
										.get());
					}

					// Set only when the builder value or DEFAULT_REQUEST_TIMEOUT is non-null;
					// otherwise the SDK's own request timeout stays.
					final Optional<Integer> requestTimeoutFromBuilder = Optional
							.fromNullable(builder.requestTimeout).or(
									Optional
											.fromNullable(DEFAULT_REQUEST_TIMEOUT));
					if (requestTimeoutFromBuilder.isPresent()) {
						clientConfiguration
								.withRequestTimeout(requestTimeoutFromBuilder
										.get());
					}

					final AmazonS3ClientBuilder clientBuilder = AmazonS3ClientBuilder
							.standard()
							.withClientConfiguration(clientConfiguration)
							.withCredentials(
									new AWSStaticCredentialsProvider(credentials));
					// An endpoint given by the system property replaces the region's host.
					final String endpoint = System.getProperty(ENDPOINT_PROPERTY);
					// With an endpoint set, the region's name is still passed as the signing
					// region, and path-style access puts the bucket in the URL path instead of the
					// host name.
					if (endpoint == null) {
						clientBuilder.withRegion(S3DataSource.this.region);
					} else {
						clientBuilder.withEndpointConfiguration(
								new EndpointConfiguration(endpoint, S3DataSource.this.region.getName()))
								.withPathStyleAccessEnabled(true);
					}
					final AmazonS3 client = clientBuilder.build();
					// Only a client built here is shut down by close(); a supplier given to the
					// builder keeps ownership of its client.
					this.closer.register(() -> client.shutdown());
					return client;
				});
	}

	/**
	 * Runs once through transferManagerSupplier. It requests the client first, so the client's
	 * shutdown is registered before the manager's and runs after it on close.
	 */
	private TransferManager createTransferManager() {
		checkState(this.clientSupplier != null, "missing client supplier");
		final TransferManager tm = TransferManagerBuilder
				.standard().withS3Client(this.clientSupplier.get()).build();
		// shutdownNow(false) leaves the S3 client running; that client is shut down by its own
		// registration when it was built here.
		this.closer.register(() -> tm.shutdownNow(false));
		return tm;
	}

	@Override
	public synchronized boolean isAvailable() throws IOException {
		try {
			final AmazonS3 client = this.clientSupplier.get();
			if (client.doesBucketExist(this.bucketName)) {
				// With no segments the remote name is the joined prefix alone, and an empty prefix
				// lists the whole bucket.
				final Iterable<S3ObjectSummary> childIterable = new S3ObjectListingIterable(
						this.clientSupplier.get(), this.bucketName,
						getRemoteName());
				final Iterator<S3ObjectSummary> childIterator = childIterable
						.iterator();
				return childIterator.hasNext();
			} else {
				return false;
			}
		} catch (final AmazonServiceException e) {
			LOGGER.error(
					"bucket='{}' is unavailable on amazon s3 due to an exception with message='{}', http-status='{}', aws-error='{}', error-type='{}' and request-id='{}'",
					this.bucketName, e.getMessage(), e.getStatusCode(),
					e.getErrorCode(), e.getErrorType(), e.getRequestId(), e);
			return false;
		} catch (final AmazonClientException e) {
			LOGGER.info("{} is unavailable due to an exception",
					this.bucketName, e);
			return false;
		}
	}

	@Override
	public boolean isRemote() {
		return true;
	}

	/**
	 * Joins the prefix segments and the given segments with "/", without a trailing slash.
	 * Example: prefixSegments [releases, v2] plus ("app") gives "releases/v2/app".
	 */
	private String getRemoteName(final String... segments) {
		final Iterable<String> remoteNameSegments = Iterables.concat(
				this.prefixSegments, Arrays.asList(checkNotNull(segments)));
		return Joiner.on("/").join(remoteNameSegments);
	}

	/**
	 * Blocks until one object is written to target and rethrows the download's failure. Locking on
	 * tm runs at most one download at a time on that manager.
	 */
	private void downloadAndAbortOnFailure(
			final TransferManager tm, final S3ObjectSummary toDownload,
			final Path target, final String label) throws AmazonServiceException,
			AmazonClientException, InterruptedException, IOException {
		checkNotNull(tm, "missing tm");
		checkNotNull(toDownload, "missing toDownload");
		checkNotNull(target, "missing target");
		checkNotNull(label, "missing label");
		synchronized (tm) {
			final Optional<Long> size = Optional.fromNullable(toDownload
					.getSize());
			// The transfer id joins key and target, for example
			// "releases/v2/app/x.jar#/opt/app/x.jar", so the same key sent to two targets gets two
			// ids.
			final S3ProgressListener listener = new ProgressListenerAdapter(
					toDownload.getKey() + "#" + target.toString(), label, this, size);
			Download download = null;
			try {
				final GetObjectRequest request = new GetObjectRequest(
						toDownload.getBucketName(), toDownload.getKey());

				download = tm.download(request, target.toFile(), listener);
				LOGGER.trace("Will now wait for completion of download for {}.",
						toDownload.getKey());
				download.waitForCompletion();
				LOGGER.debug("Provided {} to {}.", toDownload.getKey(), target);
			} finally {
				// Reached on success as well as on failure or interruption: an unfinished download
				// is aborted, and a target that did not complete is deleted so no partial file
				// stays behind.
				if (download != null) {
					if (!download.isDone()) {
						download.abort();
					}
					if (!download.getState().equals(TransferState.Completed)) {
						Files.deleteAnyway(target);
					}
				}
			}
		}
	}

	/**
	 * Drops the prefix and requested-root segments from a key's segments by count alone. Example:
	 * prefixSegments [releases, v2], root [app], key segments [releases, v2, app, lib, x.jar] gives [lib,
	 * x.jar]. The check fails when the key has fewer segments than prefix plus root.
	 */
	private String[] relativizeRemotePath(final String[] remoteRoot,
			final String[] remotChild) {
		checkNotNull(remoteRoot, "missing remoteRoot");
		checkNotNull(remotChild, "missing remotChild");
		final int startIndex = this.prefixSegments.size() + remoteRoot.length;
		final int endIndex = remotChild.length;
		checkState(startIndex <= endIndex, "invalid indices: [%s-%s)",
				startIndex, endIndex);
		return Arrays.copyOfRange(remotChild, startIndex, endIndex);
	}

	/**
	 * Resolves remote segments under root on root's own file system. [lib, x.jar] under /opt/app
	 * gives /opt/app/lib/x.jar; an empty array, produced when the key equals the requested name
	 * itself, gives root.
	 */
	private Path relativeRemotePathToLocalPath(final Path root,
			final String[] remotePath) {
		checkNotNull(root, "missing path");
		checkNotNull(remotePath, "missing remotePath");
		if (remotePath.length == 0) {
			return root;
		} else if (remotePath.length == 1) {
			return root.resolve(root.getFileSystem().getPath(remotePath[0]));
		} else {
			return root.resolve(root.getFileSystem().getPath(remotePath[0],
					Arrays.copyOfRange(remotePath, 1, remotePath.length)));
		}
	}

	@Override
	public synchronized void provide(final String[] relativePath, final Path target, final Predicate<? super String[]> selector, String label)
			throws IOException {
		checkNotNull(target);
		checkNotNull(selector);
		checkNotNull(label);
		final Closer closer = Closer.create();
		try {
			final TransferManager tm = this.transferManagerSupplier.get();
			try {
				int providedObjects = 0;
				for (final S3ObjectSummary child : new S3ObjectListingIterable(
				this.clientSupplier.get(), this.bucketName, getRemoteName(relativePath))) {
					// Splitting keeps empty segments, unlike the prefix split, so
					// "releases/v2/app/" yields a trailing "".
					final String[] segments = Iterables.toArray(Splitter.on("/")
							.split(child.getKey()), String.class);
					if (selector.apply(segments)) {
						if (LOGGER.isDebugEnabled()) {
							LOGGER.debug("Going to provide {}.", Arrays.deepToString(segments));
						}
						// The listing only yields keys equal to or below the joined prefix and
						// relativePath, so dropping that many leading segments leaves the part
						// below the requested root.
						final String[] relativeRemotePath = relativizeRemotePath(
								relativePath, segments);
						final Path childTarget = relativeRemotePathToLocalPath(target, relativeRemotePath);
						// Both sides are made absolute and normalized before comparing, so a key
						// with ".." segments, such as [releases, v2, app, .., .., etc] under
						// /opt/app, resolving to /opt/etc, throws before anything is downloaded
						// for it.
						if (!childTarget.toAbsolutePath().normalize()
								.startsWith(target.toAbsolutePath().normalize())) {
							throw new IOException(Arrays.deepToString(segments)
									+ " resolves outside of " + target + ".");
						}
						downloadAndAbortOnFailure(tm, child, childTarget, label);
					} else if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("{} does not need to be provided", Arrays.deepToString(segments));
					}
					// Counts every listed object, including those the selector skips, so the
					// exception below means the listing was empty, not that nothing was selected.
					providedObjects++;
				}
				if (providedObjects == 0) {
					throw new IOException(Arrays.deepToString(relativePath) + " cannot be provided not exist.");
				}
			} catch (final AmazonServiceException e) {
				LOGGER.error(
						"Failed to download '{}' from amazon s3 with message='{}', http-status='{}', aws-error='{}', error-type='{}' and request-id='{}'",
						Arrays.deepToString(relativePath), e.getMessage(), e.getStatusCode(),
						e.getErrorCode(), e.getErrorType(), e.getRequestId(), e);
				throw new IOException(Arrays.deepToString(relativePath) + " cannot be provided.", e);
			} catch (final AmazonClientException e) {
				throw new IOException(Arrays.deepToString(relativePath) + " cannot be provided.", e);
			} catch (final InterruptedException e) {
				throw new IOException(Arrays.deepToString(relativePath) + " cannot be provided.", e);
			}
		} finally {
			closer.close();
		}
	}

	@Override
	public synchronized boolean isProvidable(String[] relativePath) throws IOException {
		try {
			final Iterable<S3ObjectSummary> childIterable = new S3ObjectListingIterable(
					this.clientSupplier.get(), this.bucketName,
					getRemoteName(relativePath));
			final Iterator<S3ObjectSummary> childIterator = childIterable
					.iterator();
			return childIterator.hasNext();
		} catch (final AmazonClientException e) {
			throw new IOException("Failed to detect if " + Arrays.deepToString(relativePath) + " can be provided.", e);
		}
	}

	@Override
	public void finalize() throws Throwable {
		super.finalize();
		close();
	}

	@Override
	public void close() throws IOException {
		this.closer.close();
	}

	@Override
	public ToStringHelper toStringHelper() {
		return super.toStringHelper().add("region", this.region)
				.add("bucket", this.bucketName);
	}
}
