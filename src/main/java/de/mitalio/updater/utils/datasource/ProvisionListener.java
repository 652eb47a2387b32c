package de.mitalio.updater.utils.datasource;

import com.google.common.base.Optional;

import javax.annotation.Nullable;

/**
 * Callbacks for provisions of a data source. The transfer id links the started, progress and done
 * or failure calls of one transfer. Progress reports the running total, not an increment: two
 * 4096-byte chunks give 4096, then 8192. Labels may be null except in done.
 */
public interface ProvisionListener {

    /**
     * Notify the failure of the transfer of the label with the given transferId.
     * 
     * @param transferId
     *            The id of the transfer.
     * @param label
     *            The label of the transfer that is used in log and exception messages.
     */
    public void failure(final String transferId, final @Nullable String label);

    /**
     * Notify the progress while provision the specified label.
     * 
     * @param transferId
     *            The id of the transfer.
     * @param label
     *            The label of the transfer that is used in log and exception messages.
     * @param bytes
     *            The total amount of provided bytes.
     */
    public void progress(final String transferId, final @Nullable String label, final long bytes);

    /**
     * Notify that the provision of the specified label has been started.
     * 
     * @param transferId
     *            The id of the transfer.
     * @param label
     *            The label of the transfer that is used in log and exception messages.
     * @param expectedBytes
     *            The expected size in bytes of the to be provided target.
     */
    public void started(final String transferId, final @Nullable String label, final Optional<Long> expectedBytes);

    /**
     * Notify that the provision of the specified label has been completed.
     * 
     * @param transferId
     *            The id of the transfer.
     * @param label
     *            The label of the transfer that is used in log and exception messages.
     */
    public void done(final String transferId, final String label);
}
