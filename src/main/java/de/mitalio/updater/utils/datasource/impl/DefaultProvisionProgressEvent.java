/*
 * Immutable value reporting a byte count for a running provision, along with the data source,
 * provision id and label. The constructor rejects null references and a negative count before any
 * field is set. getTotalProvidedBytes returns exactly the count passed in, and toString shows all
 * four values.
 */
package de.mitalio.updater.utils.datasource.impl;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import de.mitalio.updater.utils.datasource.DataSource;
import de.mitalio.updater.utils.datasource.ProvisionProgressEvent;

final class DefaultProvisionProgressEvent implements ProvisionProgressEvent {
    private final DataSource dataSource;
    private final String transferId;
    private final String label;
    private final long bytes;

    public DefaultProvisionProgressEvent(DataSource dataSource, final String transferId, final String label, long bytes) {
        Preconditions.checkNotNull(dataSource, "missing datasource");
        Preconditions.checkNotNull(transferId, "missing transfer id");
        Preconditions.checkNotNull(label, "missing label");
        // The check allows zero but rejects negative counts: 0 passes, and -1 throws
        // IllegalArgumentException.
        Preconditions.checkArgument(bytes >= 0, "byte=%s should be >= 0", bytes);
        this.dataSource = dataSource;
        this.transferId = transferId;
        this.label = label;
        this.bytes = bytes;
    }

    @Override
    public String getProvisionId() {
        return this.transferId;
    }

    @Override
    public String getLabel() {
        return this.label;
    }

    @Override
    public DataSource getDataSource() {
        return this.dataSource;
    }

    @Override
    public long getTotalProvidedBytes() {
        return this.bytes;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("source", this.dataSource)
            .add("transfer", this.transferId)
            .add("label", this.label)
            .add("bytes", this.bytes)
            .toString();
    }
}
