/*
 * Immutable value describing a provision that has finished, made of the data source, provision id
 * and label. The constructor rejects any null argument with NullPointerException before storing
 * anything. getProvisionId returns the value passed as transferId, and toString shows all three
 * fields.
 */
package de.mitalio.updater.utils.datasource.impl;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import de.mitalio.updater.utils.datasource.DataSource;
import de.mitalio.updater.utils.datasource.ProvisionCompletedEvent;

final class DefaultProvisionCompletedEvent implements ProvisionCompletedEvent {
    private final DataSource dataSource;
    private final String transferId;
    private final String label;

    public DefaultProvisionCompletedEvent(DataSource dataSource, final String transferId, final String label) {
        Preconditions.checkNotNull(dataSource, "missing datasource");
        Preconditions.checkNotNull(transferId, "missing transfer id");
        Preconditions.checkNotNull(label, "missing label");
        this.dataSource = dataSource;
        this.transferId = transferId;
        this.label = label;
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
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("source", this.dataSource)
            .add("transfer", this.transferId)
            .add("label", this.label)
            .toString();
    }
}
