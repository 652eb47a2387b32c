/*
 * Adds the label-strategy accessors to the forwarding DOProvider, passing them to the same
 * getDelegate result. The setter rejects a null strategy before it touches the delegate, while the
 * getter returns whatever the delegate holds, including null.
 */
package de.mitalio.updater.utils.dataprovisioning;

import static com.google.common.base.Preconditions.checkNotNull;

public abstract class AbstractDelegatingDataProvisionManager<T extends DataProvisionManager> extends AbstractDelegatingDOProvider<T> implements DataProvisionManager {

    @Override
    public void setDataProvisionLabelGenerationStrategy(DataProvisionLabelGenerationStrategy labelGenerationStrategy) {
        checkNotNull(labelGenerationStrategy, "missing label generation strategy");
        checkNotNull(this.getDelegate(), "missing delegate").setDataProvisionLabelGenerationStrategy(labelGenerationStrategy);
    }

    @Override
    public DataProvisionLabelGenerationStrategy getDataProvisionLabelGenerationStrategy() {
        return checkNotNull(this.getDelegate(), "missing delegate").getDataProvisionLabelGenerationStrategy();
    }

}
