/*
 * Package-private base for provision events that holds a transfer id and a label, both required to
 * be non-null at construction and fixed afterwards. Subclasses add their own fields through
 * toStringHelper, which the final toString renders, for example Name{transferId=t1,
 * label=app.jar}.
 */
package de.mitalio.updater.utils.datasource.impl;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

abstract class AbstractProvisionEvent {

    private final String transferId;
    private final String label;

    public AbstractProvisionEvent(final String transferId, final String label) {
        super();
        this.transferId = Preconditions.checkNotNull(transferId, "missing transfer id");
        this.label = Preconditions.checkNotNull(label, "missing label");
    }

    /**
     * @return the transferId
     */
    public String getTransferId() {
        return this.transferId;
    }

    /**
     * @return the label
     */
    public String getLabel() {
        return this.label;
    }

    protected MoreObjects.ToStringHelper toStringHelper() {
        return MoreObjects.toStringHelper(this).add("transferId", this.transferId).add("label", this.label);
    }

    @Override
    public final String toString() {
        return toStringHelper().toString();
    }

}
