/*
 * Turns the events of a ProgressPublishingInputStream into provision notifications on a data
 * source: an IOExceptionEvent reports failure, a ClosedEvent reports completion, and each
 * CountEvent may report progress. Progress reports are throttled by three fields kept across calls
 * (last fraction, last byte count, last time), so one instance belongs to one transfer and its
 * stream. Events of any other type are ignored, and close() leaves the stream alone.
 */
package de.mitalio.updater.utils.datasource.local.impl;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import de.mitalio.updater.utils.datasource.impl.AbstractDataSource;
import de.mitalio.utils.io.EventPublisher;
import de.mitalio.utils.io.ProgressPublishingInputStream;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Internal publisher for tracking the progress of a stream being transferred and notifying the datasource about it.
 */
public final class ProgressPublisher implements EventPublisher<ProgressPublishingInputStream.StreamEvent> {
    private static final Logger LOGGER = LoggerFactory.getLogger(ProgressPublisher.class);
    private final String transferId;
    private final String transferLabel;
    private final Optional<Long> expectedBytes;
    private final AbstractDataSource datasource;
    /**
     * Holds a fraction from 0.0 to 1.0, not a percentage; it is the progress of the last report
     * sent.
     */
    private double progressPercentage = 0d;
    private long lastPublished = 0L;
    /**
     * Starts at construction time, so the time rule below first fires one interval after the
     * publisher was created.
     */
    private Long lastPublishedTimestamp = System.currentTimeMillis();

    /**
     * Create a new instance.
     * @param datasource The datasource to notify.
     * @param transferId The transfer id.
     * @param transferLabel The transfer label.
     * @param expectedBytes The number of bytes expected until EOF or Optional.absent() if number is unknown.
     */
    public ProgressPublisher(final AbstractDataSource datasource, final String transferId, final String transferLabel, final Optional<Long> expectedBytes) {
        this.transferId = Preconditions.checkNotNull(transferId);
        this.transferLabel = Preconditions.checkNotNull(transferLabel);
        this.datasource = Preconditions.checkNotNull(datasource);
        this.expectedBytes = Preconditions.checkNotNull(expectedBytes);
    }

    @Override
    public void publish(final ProgressPublishingInputStream.StreamEvent event) {
        // The event types are tested in turn, and an event matching none of the three falls
        // through with no notification.
        if (event instanceof ProgressPublishingInputStream.IOExceptionEvent) {
            LOGGER.debug("{}: failed", transferId);
            this.datasource.notifyProvisionFailure(transferId, transferLabel);
        } else if (event instanceof ProgressPublishingInputStream.CountEvent) {
            final ProgressPublishingInputStream.CountEvent countEvent = (ProgressPublishingInputStream.CountEvent) event;
            final double progress;
            // An absent or zero expected size gives progress 0.0, which avoids dividing by zero;
            // only the byte and time rules can then trigger a report.
            if (expectedBytes.isPresent() && expectedBytes.get() > 0L) {
                progress = (double) countEvent.getCount() / (double) expectedBytes.get();
            } else {
                // Can not report % progress for unknown size
                progress = 0d;
            }
            final long now = System.currentTimeMillis();
            // A count larger than the expected size fails here with IllegalStateException (1100 of
            // 1000 bytes gives 1.1), so expectedBytes must not understate the stream length.
            Preconditions.checkState(progress >= 0d, "progress=%s should be >= 0.0", progress);
            Preconditions.checkState(progress <= 1d, "progress=%s should be <= 1.0", progress);
            // Reports when progress has risen by at least one percentage point, 102400 bytes (100
            // KiB) have been read since the last report, or the notification interval has passed.
            // For example, with 10,000,000 expected and a last report at 0, a count of 102,400
            // meets the byte rule.
            if (progress >= this.progressPercentage + 0.01 //
                    || countEvent.getCount() - this.lastPublished >= 102400L //
                    || now - this.lastPublishedTimestamp >= AbstractNIODataSource.PROVISION_TIME_NOTIFICATION_INTERVAL //
            ) {
                LOGGER.trace("{}: {}%", transferId, (progress * 100));
                this.progressPercentage = progress;
                this.lastPublishedTimestamp = now;
                this.lastPublished = countEvent.getCount();
                // Passes the absolute byte count, not the fraction, to the data source.
                this.datasource.notifyProvisionProgress(transferId, transferLabel, lastPublished);
            }
        } else if (event instanceof ProgressPublishingInputStream.ClosedEvent) {
            LOGGER.trace("Stream closed after provision of {}", transferId);
            datasource.notifyProvisionDone(transferId, transferLabel);
        }
    }

    /**
     * Does nothing, so closing this publisher has no effect on the stream or the data source.
     */
    @Override
    public void close() throws IOException {
        // closing stream is not this publishers concern
    }
}
