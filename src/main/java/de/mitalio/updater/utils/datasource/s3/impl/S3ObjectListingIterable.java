package de.mitalio.updater.utils.datasource.s3.impl;

import static com.google.common.base.Preconditions.checkNotNull;
import static org.slf4j.LoggerFactory.getLogger;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.google.common.collect.Iterators;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.slf4j.Logger;

/**
 * Iterates every object summary under a key prefix across paged listings: the key equal to the
 * prefix and the keys below prefix + "/". Each iterator() call issues a fresh listing request.
 */
public final class S3ObjectListingIterable implements
		Iterable<S3ObjectSummary> {

	private static final Logger LOGGER = getLogger(S3ObjectListingIterable.class);

	/**
	 * Iterates over truncated listings, fetching the next batch on demand.
	 */
	private static class S3ObjectListingIterator implements
			Iterator<S3ObjectSummary> {

		private final AmazonS3 client;
		/**
		 * -1 points before the first summary of the current page, because next() pre-increments.
		 */
		private int index = -1;

		private ObjectListing currentListing;

		public S3ObjectListingIterator(final ObjectListing listing,
				final AmazonS3 client) {
			this.currentListing = checkNotNull(listing);
			this.client = checkNotNull(client);
		}

		@Override
		public boolean hasNext() {
			// The next page is fetched inside hasNext(), which resets the index. Repeated
			// hasNext() calls on a non-empty page do not fetch again.
			if (this.index < this.currentListing.getObjectSummaries().size() - 1) {
				return true;
			} else if (this.currentListing.isTruncated()) {
				try {
					this.index = -1;
					this.currentListing = this.client
							.listNextBatchOfObjects(this.currentListing);
					return this.currentListing.getObjectSummaries().size() > 0;
				} catch (final AmazonServiceException e) {
					LOGGER.error(
							"Failed while receiving listing number {} with message='{}', http-status='{}', aws-error='{}', error-type='{}' and request-id='{}'",
							this.currentListing, e.getMessage(), e.getStatusCode(),
							e.getErrorCode(), e.getErrorType(), e.getRequestId(), e);
					throw e;
				} catch (final AmazonClientException e) {
					LOGGER.error(
							"Failed while receiving listing number {}",
							this.currentListing, e);
					throw e;
				}
			} else {
				return false;
			}
		}

		@Override
		public S3ObjectSummary next() {
			if (hasNext()) {
				return this.currentListing.getObjectSummaries().get(
						++this.index);
			} else {
				throw new NoSuchElementException();
			}
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException("Read only iterator.");
		}

	}

	private final AmazonS3 client;
	private final String bucketName;
	private final String prefix;

	public S3ObjectListingIterable(final AmazonS3 client, final String bucketName, final String prefix) {
		this.client = checkNotNull(client);
		this.bucketName = checkNotNull(bucketName);
		this.prefix = checkNotNull(prefix);
	}

	@Override
	public Iterator<S3ObjectSummary> iterator() {
		final ObjectListing listing = this.client.listObjects(this.bucketName, this.prefix);

		// A listing that is not truncated needs no paging. The filter below returns an
		// unmodifiable iterator, so remove() throws as in the paging iterator.
		final Iterator<S3ObjectSummary> summaries;
		if (listing.isTruncated()) {
			summaries = new S3ObjectListingIterator(listing, this.client);
		} else {
			summaries = listing.getObjectSummaries().iterator();
		}
		// The prefix names a path: only the key itself and keys below it count, so "a/docs" does
		// not yield "a/docs_old/x" and "a/1.zip" not "a/10.zip".
		return Iterators.filter(summaries, summary -> this.prefix.isEmpty()
				|| summary.getKey().equals(this.prefix) || summary.getKey().startsWith(this.prefix + "/"));

	}
}
