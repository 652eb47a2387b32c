/*
 * Immutable value describing the start of a provision: the data source, provision id, label and
 * the optional expected byte count. The constructor checks every argument for null before any
 * field is set, so a constructed event never holds a null. getProvisionId returns the id passed to
 * the constructor as transferId. toString lists all four values for logging.
 */
package de.mitalio.updater.utils.datasource.impl;

import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import de.mitalio.updater.utils.datasource.DataSource;
import de.mitalio.updater.utils.datasource.ProvisionBeginEvent;

final class DefaultProvisionBeginEvent implements ProvisionBeginEvent {
    private final DataSource dataSource;
    private final String transferId;
    private final String label;
    private final Optional<Long> expectedBytes;

    public DefaultProvisionBeginEvent(DataSource dataSource, final String transferId, final String label, Optional<Long> expectedBytes) {
        Preconditions.checkNotNull(dataSource, "missing datasource");
        Preconditions.checkNotNull(transferId, "missing transfer id");
        Preconditions.checkNotNull(label, "missing label");
        // An unknown size must be passed as Optional.absent(); null fails with
        // NullPointerException.
        Preconditions.checkNotNull(expectedBytes, "missing expectedBytes");
        this.dataSource = dataSource;
        this.transferId = transferId;
        this.label = label;
        this.expectedBytes = expectedBytes;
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
    public Optional<Long> getExpectedBytes() {
        return this.expectedBytes;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("source", this.dataSource)
            .add("transfer", this.transferId)
            .add("label", this.label)
            .add("expectedBytes", this.expectedBytes)
            .toString();
    }
}
