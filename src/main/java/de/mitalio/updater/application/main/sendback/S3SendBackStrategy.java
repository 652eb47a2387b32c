/*
 * Uploads local files and directories to an S3 bucket under a fixed key prefix, mirroring each
 * path's position below the first path's parent directory. sendBack resolves each path to key
 * segments, then sends directories through a multi-file upload and regular files through a single
 * upload, waiting for each to finish before the next. The AWS client and transfer manager are
 * built lazily by suppliers, and each one's shutdown is registered with a shared Closer. close()
 * then releases everything created so far.
 */
package de.mitalio.updater.application.main.sendback;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.internal.StaticCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.transfer.MultipleFileUpload;
import com.amazonaws.services.s3.transfer.PersistableTransfer;
import com.amazonaws.services.s3.transfer.TransferManager;
import com.amazonaws.services.s3.transfer.Upload;
import com.amazonaws.services.s3.transfer.internal.S3ProgressListener;
import com.amazonaws.services.s3.transfer.model.UploadResult;
import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableList;
import com.google.common.io.Closer;

import de.mitalio.updater.utils.datasource.s3.S3DataSourceConstants;

import java.io.Closeable;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class S3SendBackStrategy implements SendBackStrategy {

	/**
	 * Separator between S3 key segments, whatever the local file system's separator is.
	 */
	private static final String SEPARATOR = "/";

	/**
	 * Logs progress events of one upload, using the upload's description to identify it; event
	 * types other than the five handled ones are ignored.
	 */
	private final class SLF4JS3UploadProgressListener implements S3ProgressListener {

		private final Upload upload;

		private SLF4JS3UploadProgressListener(final Upload subUpload) {
			this.upload = subUpload;
		}

		@Override
		public void progressChanged(final ProgressEvent progressEvent) {
			switch (progressEvent.getEventType()) {
			case TRANSFER_COMPLETED_EVENT:
				LOGGER.info("Completed upload of {}", this.upload.getDescription());
				break;
			case TRANSFER_PART_COMPLETED_EVENT:
				LOGGER.info("Completed upload of part {}", this.upload.getDescription());
				break;
			case TRANSFER_FAILED_EVENT:
				LOGGER.error("Failed upload of {}", this.upload.getDescription());
				break;
			case TRANSFER_PART_FAILED_EVENT:
				LOGGER.error("Failed upload of part {}", this.upload.getDescription());
				break;
			case TRANSFER_CANCELED_EVENT:
				LOGGER.warn("Canceled upload of {}", this.upload.getDescription());
				break;
			// $CASES-OMITTED$
			default:
				break;
			}
		}

		@Override
		public void onPersistableTransfer(final PersistableTransfer persistableTransfer) {
			LOGGER.debug("Persistable transfer detected " + this.upload.getDescription());
		}

	}

	private static final Logger LOGGER = LoggerFactory.getLogger(S3SendBackStrategy.class);

	private final Regions region;

	private final int connectionTimeout;

	private final int socketTimeout;

	private final String bucketName;

	private final String prefix;

	private final String accessKey;

	private final String secretKey;

	/**
	 * Collects shutdown hooks for every client and transfer manager the suppliers create; Guava's
	 * Closer runs them in reverse order of registration, so a transfer manager is shut down before
	 * its client.
	 */
	private final Closer closer = Closer.create();

	/**
	 * Memoized, so the credentials object is built once on first use and shared by every client
	 * created afterwards.
	 */
	private final Supplier<AWSCredentials> credentialProvider = Suppliers
			.memoize(new Supplier<AWSCredentials>() {

				@Override
				public AWSCredentials get() {
					return new BasicAWSCredentials(S3SendBackStrategy.this.accessKey,
							S3SendBackStrategy.this.secretKey);
				}
			});

	/**
	 * Not memoized: each get() builds a new client with the configured timeouts and region and
	 * registers its own shutdown with the closer.
	 */
	private final Supplier<AmazonS3> clientProvider = new Supplier<AmazonS3>() {

		@Override
		public AmazonS3 get() {
			final ClientConfiguration clientConfig = new ClientConfiguration()
					.withConnectionTimeout(S3SendBackStrategy.this.connectionTimeout)
					.withSocketTimeout(S3SendBackStrategy.this.socketTimeout);
			final AmazonS3Client client = Region.getRegion(S3SendBackStrategy.this.region)
					.createClient(AmazonS3Client.class,
							new StaticCredentialsProvider(S3SendBackStrategy.this.credentialProvider.get()),
							clientConfig);
			// An endpoint given by the system property replaces the region's host.
			final String endpoint = System.getProperty(S3DataSourceConstants.ENDPOINT_PROPERTY);
			if (endpoint != null) {
				client.setEndpoint(endpoint);
				// Path-style access puts the bucket name in the URL path instead of the host name,
				// so a custom endpoint needs no per-bucket host.
				client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
			}
			S3SendBackStrategy.this.closer.register(new Closeable() {

				@Override
				public void close() throws IOException {
					client.shutdown();
				}
			});
			return client;
		}
	};

	/**
	 * Each get() creates a new transfer manager on top of a freshly built client, so each upload
	 * call in this class adds one manager and one client to the closer.
	 */
	private final Supplier<TransferManager> tmProvider = new Supplier<TransferManager>() {

		@Override
		public TransferManager get() {
			final TransferManager tm = new TransferManager(S3SendBackStrategy.this.clientProvider.get());
			S3SendBackStrategy.this.closer.register(new Closeable() {

				@Override
				public void close() throws IOException {
					// false leaves the underlying client running; the client's own registered hook
					// shuts it down afterwards.
					tm.shutdownNow(false);
				}
			});
			return tm;
		}
	};

	public S3SendBackStrategy(final Regions region,
			final String bucketName,
			final String prefix,
			final String accessKey,
			final String secretKey,
			final int connectionTimeout,
			final int socketTimeout) {
		// Each string argument must be non-null and non-empty, and both timeouts must be zero or
		// greater; otherwise the constructor throws before any field is set.
		checkNotNull(region, "missing region");
		checkNotNull(bucketName, "missing bucketName");
		checkArgument(!Strings.isNullOrEmpty(bucketName), "empty bucketName");
		checkNotNull(prefix, "missing prefix");
		checkArgument(!Strings.isNullOrEmpty(prefix), "empty prefix");
		checkNotNull(accessKey, "missing accessKey");
		checkArgument(!Strings.isNullOrEmpty(accessKey), "empty accessKey");
		checkNotNull(secretKey, "missing secretKey");
		checkArgument(!Strings.isNullOrEmpty(secretKey), "empty secretKey");
		checkArgument(connectionTimeout >= 0, "invalid connectionTimeout: %s", connectionTimeout);
		checkArgument(socketTimeout >= 0, "invalid socketTimeout: %s", socketTimeout);
		this.region = region;
		this.bucketName = bucketName;
		this.prefix = prefix;
		this.accessKey = accessKey;
		this.secretKey = secretKey;
		this.connectionTimeout = connectionTimeout;
		this.socketTimeout = socketTimeout;
	}

	@Override
	public void close() throws IOException {
		this.closer.close();
	}

	/**
	 * Builds the S3 key as the prefix, a slash, then the target segments joined by slashes with
	 * null segments dropped; prefix "logs" with target ["run1", "a.txt"] gives "logs/run1/a.txt".
	 */
	private final String toVirtualDirectoryPrefix(final String... target) {
		return this.prefix + SEPARATOR + Joiner.on(SEPARATOR).skipNulls().join(checkNotNull(target, "missing target"));
	}

	/**
	 * Puts the mandatory first path in front of the varargs paths so that all of them can be
	 * handled in one loop.
	 */
	private final List<Path> all(final Path path, final Path... paths) {
		return ImmutableList.<Path> builder().add(path).addAll(Arrays.asList(paths)).build();
	}

	/**
	 * Turns a path into key segments relative to basePath. The separator is quoted because on
	 * Windows "\" is a regex escape. Example: base /tmp/out and path /tmp/out/logs/a.txt give
	 * ["logs", "a.txt"].
	 */
	private final String[] extractTarget(final Path basePath, final Path path) {
		return basePath.relativize(path).toString().split(Pattern.quote(path.getFileSystem().getSeparator()));
	}

	private final void sendbackDirectory(final Path directory, final String... target)
			throws AmazonServiceException, AmazonClientException, InterruptedException {
		checkNotNull(directory, "missing directory");
		checkNotNull(target, "missing target");
		checkArgument(Files.exists(directory), "%s does not exist", directory);
		checkArgument(Files.isDirectory(directory), "%s is no directory", directory);
		LOGGER.info("Going to upload directory {} to {} via multifile upload", directory, target);
		// The final true includes subdirectories, so the whole tree is uploaded below the
		// directory's key prefix.
		final MultipleFileUpload upload = this.tmProvider.get().uploadDirectory(this.bucketName,
				this.toVirtualDirectoryPrefix(target), directory.toFile(), true);
		// Listeners are attached before any wait, so completion and failure events of each
		// sub-upload can be logged while the loop below blocks.
		for (final Upload subUpload : upload.getSubTransfers()) {
			subUpload.addProgressListener(new SLF4JS3UploadProgressListener(subUpload));
		}
		for (final Upload subUpload : upload.getSubTransfers()) {
			// Blocks until this sub-upload ends and rethrows its failure, which makes the loop
			// stop at the first failing file.
			final UploadResult result = subUpload.waitForUploadResult();
			LOGGER.info("Upload of {} to {} has been completed. ETag: {}", result.getKey(), target, result.getETag());
		}
		// Waits for the overall transfer after all sub-uploads have returned, so the method only
		// returns once the whole directory upload has finished.
		upload.waitForCompletion();
	}

	private final void sendbackFile(final Path file, final String... target)
			throws AmazonServiceException, AmazonClientException, InterruptedException {
		checkNotNull(file, "missing file");
		checkNotNull(target, "missing target");
		checkArgument(Files.exists(file), "%s does not exist", file);
		checkArgument(Files.isRegularFile(file), "%s is no regular file", file);
		LOGGER.info("Going to upload file {} to {} via single file upload", file, target);
		final Upload upload = this.tmProvider.get().upload(
				new PutObjectRequest(this.bucketName, this.toVirtualDirectoryPrefix(target), file.toFile()));
		upload.addProgressListener(new SLF4JS3UploadProgressListener(upload));
		// Blocks until the upload ends; a failed or interrupted upload surfaces here as an
		// exception.
		final UploadResult result = upload.waitForUploadResult();
		LOGGER.info("Upload of {}  to {} has been completed. ETag: {}", result.getKey(), result.getBucketName(),
				result.getETag());
		upload.waitForCompletion();
	}

	@Override
	public boolean sendBack(final Path file, final Path... files) throws IOException {
		// Every path is placed relative to the first path's parent, so the first path and its
		// siblings keep their names as top-level segments under the prefix.
		final Path basePath = file.getParent();
		for (final Path fileOrDirectory : this.all(file, files)) {
			final String[] target = this.extractTarget(basePath, fileOrDirectory);
			try {
				// Anything that is neither a directory nor a regular file, such as a missing path,
				// is rejected with an IOException before any upload starts for it.
				if (Files.isDirectory(fileOrDirectory)) {
					this.sendbackDirectory(fileOrDirectory, target);
				} else if (Files.isRegularFile(fileOrDirectory)) {
					this.sendbackFile(fileOrDirectory, target);
				} else {
					throw new IOException("Unsupported path to upload to " + this.bucketName + ": " + fileOrDirectory);
				}
			} catch (final AmazonServiceException e) {
				throw new IOException("Failed to upload " + fileOrDirectory + " to " + Arrays.toString(target), e);
			} catch (final AmazonClientException e) {
				throw new IOException("Failed to upload " + fileOrDirectory + " to " + Arrays.toString(target), e);
			} catch (final InterruptedException e) {
				throw new IOException("Failed to upload " + fileOrDirectory + " to " + Arrays.toString(target), e);
			}
		}
		// Returns true once all paths have been uploaded; any failure ends the method with an
		// exception instead.
		return true;
	}

	@Override
	public final String toString() {
		// The secret key is printed as a fixed mask, while the other settings are printed as they
		// are.
		return MoreObjects.toStringHelper(this)
				.add("region", this.region)
				.add("bucketName", this.bucketName)
				.add("prefix", this.prefix)
				.add("accessKey", this.accessKey)
				.add("secretKey", "****")
				.add("connectionTimeout", this.connectionTimeout)
				.add("socketTimeout", this.socketTimeout)
				.toString();
	}
}
